/*
 * Holds one entry of the accepted-orders list, with ID, status, distance and address filled by
 * Gson, and makes it Parcelable. The Parcel constructor must read in the same order that
 * writeToParcel writes: id, status, address, distance.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AcceptedOrdersResponse() : Parcelable {
    @Expose
    @SerializedName("Status")
    var status = ""

    @Expose
    @SerializedName("Distancia")
    var distance = ""

    @Expose
    @SerializedName("ID")
    var id = 0

    @Expose
    @SerializedName("Endereco")
    var address: Address? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        status = "${parcel.readString()}"
        // Address is nested as its own Parcelable and is rebuilt through Address.CREATOR using
        // Address's class loader.
        address = parcel.readParcelable(Address::class.java.classLoader)
        distance = "${parcel.readString()}"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(status)
        parcel.writeParcelable(address, flags)
        parcel.writeString(distance)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AcceptedOrdersResponse> {
        override fun createFromParcel(parcel: Parcel): AcceptedOrdersResponse {
            return AcceptedOrdersResponse(parcel)
        }

        override fun newArray(size: Int): Array<AcceptedOrdersResponse?> {
            return arrayOfNulls(size)
        }
    }

}
