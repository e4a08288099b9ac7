/*
 * Represents a delivery offset in minutes with a selection flag, and can be passed as a Parcel.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DeliveryTime() : Parcelable{

    @Expose
    @SerializedName("Tempo")
    var time: Int = 0

    var isChecked: Boolean = false

    constructor(parcel: Parcel) : this() {
        time = parcel.readInt()
        isChecked = parcel.readByte() != 0.toByte()
    }

    constructor(time: Int, isChecked: Boolean): this(){
        this.time = time
        this.isChecked = isChecked
    }

    /**
     * Adds time minutes to the current device clock and formats the result as 24-hour hour and
     * minute. For example, 45 at 13:30 gives 14:15, and 20 at 23:50 gives 00:10, dropping the
     * change of day.
     */
    fun getTimeInFuture(): String {
        val date: Calendar = Calendar.getInstance()
        date.add(Calendar.MINUTE, time)
        return SimpleDateFormat("HH:mm", Locale.getDefault()).format(date.time)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(time)
        parcel.writeByte(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeliveryTime> {
        override fun createFromParcel(parcel: Parcel): DeliveryTime {
            return DeliveryTime(parcel)
        }

        override fun newArray(size: Int): Array<DeliveryTime?> {
            return arrayOfNulls(size)
        }
    }
}
