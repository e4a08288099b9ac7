/*
 * Describes one working-day time window for a distributor. Gson fills it from JSON, and Android
 * components pass it to each other as a Parcelable. writeToParcel and the Parcel constructor must
 * visit the same fields in the same order with the same types, because a Parcel is read back by
 * position with no keys. CREATOR is the hook the framework uses to rebuild instances from a
 * Parcel.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WorkingDay : Parcelable {
    @Expose
    @SerializedName("ID")
    var id: Int = 0

    @Expose
    @SerializedName("Dia")
    var day: String = ""

    @Expose
    @SerializedName("DiaEnum")
    var dayEnum: String = ""

    @Expose
    @SerializedName("HorarioInicio")
    var startTime: String = ""

    @Expose
    @SerializedName("stringHorarioInicio")
    var stringStartTime: String = ""

    @Expose
    @SerializedName("HorarioFim")
    var endTime: String = ""

    @Expose
    @SerializedName("stringHorarioFim")
    var stringEndTime: String = ""

    @Expose
    @SerializedName("CriadoEm")
    var creationTimestamp: String = ""

    @Expose
    @SerializedName("CriadoPor")
    var creatorName: String = ""

    @Expose
    @SerializedName("ModificadoEm")
    var modifTimestamp: String = ""

    @Expose
    @SerializedName("ModificadoPor")
    var modifName: String = ""

    /**
     * The Boolean active and the Int inactive are stored separately, and neither is derived from
     * the other.
     */
    @Expose
    @SerializedName("Ativo")
    var active: Boolean = true

    @Expose
    @SerializedName("DistribuidorID")
    var distributorId: Int = 0

    @Expose
    @SerializedName("Inativo")
    var inactive: Int = 0


    constructor()

    /**
     * Reads fields in the exact order writeToParcel writes them, so distributorId comes right
     * after stringEndTime, not in declaration order. readString() can return null, and toString()
     * turns that null into the four-letter text "null" rather than an empty string.
     */
    constructor(parcel: Parcel) {
        id = parcel.readInt()
        day = parcel.readString().toString()
        dayEnum = parcel.readString().toString()
        startTime = parcel.readString().toString()
        stringStartTime = parcel.readString().toString()
        endTime = parcel.readString().toString()
        stringEndTime = parcel.readString().toString()
        distributorId = parcel.readInt()
        creationTimestamp = parcel.readString().toString()
        creatorName = parcel.readString().toString()
        modifTimestamp = parcel.readString().toString()
        modifName = parcel.readString().toString()
        inactive = parcel.readInt()
        // The Boolean travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back
        // as true.
        active = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(day)
        parcel.writeString(dayEnum)
        parcel.writeString(startTime)
        parcel.writeString(stringStartTime)
        parcel.writeString(endTime)
        parcel.writeString(stringEndTime)
        parcel.writeInt(distributorId)
        parcel.writeString(creationTimestamp)
        parcel.writeString(creatorName)
        parcel.writeString(modifTimestamp)
        parcel.writeString(modifName)
        parcel.writeInt(inactive)
        parcel.writeByte(if (active) 1 else 0)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a public static field with that name, which
     * is what the Parcelable contract looks up.
     */
    companion object CREATOR : Parcelable.Creator<WorkingDay> {
        override fun createFromParcel(parcel: Parcel): WorkingDay {
            return WorkingDay(parcel)
        }

        /**
         * Slots start as null and are filled by the framework as elements are unparceled.
         */
        override fun newArray(size: Int): Array<WorkingDay?> {
            return arrayOfNulls(size)
        }
    }
}
