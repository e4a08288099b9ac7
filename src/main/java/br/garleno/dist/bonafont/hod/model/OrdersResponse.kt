/*
 * OrdersResponse wraps a page of orders: a total count and a list of DelivererOrder items. It is
 * read from JSON and passed as a Parcelable, with the list written and rebuilt through
 * DelivererOrder's creator.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class OrdersResponse() : Parcelable {

    @SerializedName("Total")
    @Expose
    var total: Int = 0

    @SerializedName("Lista")
    @Expose
    var results: List<DelivererOrder> = ArrayList()

    /**
     * The total is read first, then the typed list, matching writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        total = parcel.readInt()
        // Uses DelivererOrder's companion as the creator; the !! throws if the parcel holds a null
        // list.
        results = parcel.createTypedArrayList(DelivererOrder)!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(total)
        parcel.writeTypedList(results)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrdersResponse> {
        override fun createFromParcel(parcel: Parcel): OrdersResponse {
            return OrdersResponse(parcel)
        }

        override fun newArray(size: Int): Array<OrdersResponse?> {
            return arrayOfNulls(size)
        }
    }

}
