/*
 * Wraps a list of Deliverer items and a total count read from JSON, and can be passed between
 * components as a Parcel.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class DelivererResponse() : Parcelable {
    @Expose
    @SerializedName("Lista")
    var list: List<Deliverer> = ArrayList()

    @Expose
    @SerializedName("Total")
    var total : Int = 0

    /**
     * The list is rebuilt with Deliverer.CREATOR, so it depends on Deliverer's own parcel format.
     * total is read after the list and kept as its own value rather than taken from the list size.
     */
    constructor(parcel: Parcel) : this() {
        list = parcel.createTypedArrayList(Deliverer.CREATOR)!!
        total = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(list)
        parcel.writeInt(total)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DelivererResponse> {
        override fun createFromParcel(parcel: Parcel): DelivererResponse {
            return DelivererResponse(parcel)
        }

        override fun newArray(size: Int): Array<DelivererResponse?> {
            return arrayOfNulls(size)
        }
    }

}
