/*
 * Holds one delivery address that Gson fills from JSON keys such as CEP, Endereco and Bairro, and
 * that Android can pass between components as a Parcelable. writeToParcel writes the seven string
 * fields in a fixed order, and the Parcel constructor reads them back in that same order, so both
 * lists must change together.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AddressDelivery() :Parcelable{
    @SerializedName("CEP")
    @Expose
    var cep: String = ""

    @SerializedName("Endereco")
    @Expose
    var address: String = ""

    @SerializedName("Numero")
    @Expose
    var number: String = ""

    @SerializedName(value = "Complemento")
    @Expose
    var complement: String = ""

    @SerializedName(value = "Bairro")
    @Expose
    var district: String = ""

    @SerializedName(value = "Cidade")
    @Expose
    var city: String = ""

    @SerializedName(value = "Estado")
    @Expose
    var state: String = ""

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Every field is a non-null
     * String, so readString has no null to return here; toString only turns its nullable result
     * into a String.
     */
    constructor(parcel: Parcel) : this(){
        cep = parcel.readString().toString()
        address = parcel.readString().toString()
        number = parcel.readString().toString()
        complement = parcel.readString().toString()
        district = parcel.readString().toString()
        city = parcel.readString().toString()
        state = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cep)
        parcel.writeString(address)
        parcel.writeString(number)
        parcel.writeString(complement)
        parcel.writeString(district)
        parcel.writeString(city)
        parcel.writeString(state)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddressDelivery> {
        override fun createFromParcel(parcel: Parcel): AddressDelivery {
            return AddressDelivery(parcel)
        }

        override fun newArray(size: Int): Array<AddressDelivery?> {
            return arrayOfNulls(size)
        }
    }

}
