/*
 * OrderUpdate is one status entry in an order's history: a timestamp, a status, a reason code and
 * text, and a local check flag. It is read from JSON and passed as a Parcelable. The parcel
 * constructor and writeToParcel share a fixed field order.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OrderUpdate() : Parcelable {

    @Expose
    @SerializedName("DataHoraAtualizacao")
    var dateTime: String = ""

    @Expose
    @SerializedName("Status")
    var status: String = ""

    /**
     * Has no JSON annotations; it is set through the full constructor and kept across parcels as a
     * single byte.
     */
    var hasCheck: Boolean = false

    @Expose
    @SerializedName("Motivo")
    var motive: String = ""

    @Expose
    @SerializedName("DescricaoMotivo")
    var description: String = ""

    /**
     * Builds an entry directly, without JSON; the first argument fills dateTime.
     */
    constructor(time: String,
                status: String,
                hasCheck: Boolean,
                motive: String,
                description: String) : this() {
        dateTime = time
        this.status = status
        this.hasCheck = hasCheck
        this.motive = motive
        this.description = description
    }

    /**
     * Reads the fields in the order writeToParcel writes them: string, string, byte, string,
     * string. A null string read becomes the text "null".
     */
    constructor(parcel: Parcel) : this() {
        dateTime = parcel.readString().toString()
        status = parcel.readString().toString()
        // Any non-zero byte counts as true, matching the 1 or 0 written below.
        hasCheck = parcel.readByte() != 0.toByte()
        motive = parcel.readString().toString()
        description = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dateTime)
        parcel.writeString(status)
        parcel.writeByte(if (hasCheck) 1 else 0)
        parcel.writeString(motive)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderUpdate> {
        override fun createFromParcel(parcel: Parcel): OrderUpdate {
            return OrderUpdate(parcel)
        }

        override fun newArray(size: Int): Array<OrderUpdate?> {
            return arrayOfNulls(size)
        }
    }

}
