/*
 * Holds one order as received from JSON through Gson field names, and lets it travel between
 * Android components as a Parcel. Gson fills the fields through the no-argument constructor. The
 * Parcel constructor and writeToParcel copy the same thirteen values in one fixed order, and the
 * CREATOR companion calls that constructor when the system rebuilds the object. getAddress joins
 * the separate address parts into a two-line display text.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DelivererOrder() : Parcelable {

    @Expose
    @SerializedName("ID")
    var orderNumber: String = ""

    @Expose
    @SerializedName("Status")
    var orderStatus: String = ""

    @Expose
    @SerializedName("EnderecoLogradouro")
    var addressStreet: String = ""

    @Expose
    @SerializedName("EnderecoNumero")
    var addressNumber: String = ""

    @Expose
    @SerializedName("EnderecoComplemento")
    var addressComplement: String = ""

    @Expose
    @SerializedName("EnderecoBairro")
    var addressDistrict: String = ""

    @Expose
    @SerializedName("EnderecoCidade")
    var addressCity: String = ""

    @Expose
    @SerializedName("EnderecoEstado")
    var addressState: String = ""

    /**
     * Coordinates and distance are kept as strings exactly as received; nothing here parses them
     * into numbers.
     */
    @Expose
    @SerializedName("Latitude")
    var lat: String = ""

    @Expose
    @SerializedName("Longitude")
    var lng: String = ""

    @Expose
    @SerializedName("Distancia")
    var distance: String = ""

    @Expose
    @SerializedName("DistribuidorFavoritoID")
    var distribuidorFavoritoID: Int = 0

    @Expose
    @SerializedName("DistribuidorID")
    var distribuidorID: Int = 0

    /**
     * Reads values in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one place without the other shifts every later read onto the wrong value.
     */
    constructor(parcel: Parcel) : this() {
        orderNumber = parcel.readString().toString()
        orderStatus = parcel.readString().toString()
        addressStreet = parcel.readString().toString()
        addressNumber = parcel.readString().toString()
        addressComplement = parcel.readString().toString()
        addressDistrict = parcel.readString().toString()
        addressCity = parcel.readString().toString()
        addressState = parcel.readString().toString()
        lat = parcel.readString().toString()
        lng = parcel.readString().toString()
        distance = parcel.readString().toString()
        distribuidorFavoritoID = parcel.readInt()
        distribuidorID = parcel.readInt()
    }

    /**
     * With street Rua A, number 10, complement apto 2, district Centro, city Recife and state PE,
     * this gives "Rua A, 10, apto 2", a newline, then "Centro, Recife/PE". An empty complement
     * drops it along with its comma, so the first line becomes "Rua A, 10".
     */
    fun getAddress(): String {
        return if (addressComplement.isNotEmpty()) {
            "$addressStreet, $addressNumber, $addressComplement\n$addressDistrict, $addressCity/$addressState"
        } else {
            "$addressStreet, $addressNumber\n$addressDistrict, $addressCity/$addressState"
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderNumber)
        parcel.writeString(orderStatus)
        parcel.writeString(addressStreet)
        parcel.writeString(addressNumber)
        parcel.writeString(addressComplement)
        parcel.writeString(addressDistrict)
        parcel.writeString(addressCity)
        parcel.writeString(addressState)
        parcel.writeString(lat)
        parcel.writeString(lng)
        parcel.writeString(distance)
        parcel.writeInt(distribuidorFavoritoID)
        parcel.writeInt(distribuidorID)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DelivererOrder> {
        override fun createFromParcel(parcel: Parcel): DelivererOrder {
            return DelivererOrder(parcel)
        }

        override fun newArray(size: Int): Array<DelivererOrder?> {
            return arrayOfNulls(size)
        }
    }
}
