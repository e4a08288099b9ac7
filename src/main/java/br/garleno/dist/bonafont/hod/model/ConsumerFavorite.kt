/*
 * Holds only the CriadoEm date string of a consumer's favorite entry. Gson reads it from the key
 * of the same name, and it is parceled inside Consumer.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ConsumerFavorite() : Parcelable{

    @SerializedName("CriadoEm")
    @Expose
    var CriadoEm: String = ""

    /**
     * Reads back the one string that writeToParcel writes, so any new field must be added to both
     * in the same position.
     */
    constructor(parcel: Parcel) : this(){
        CriadoEm = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(CriadoEm)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConsumerFavorite> {
        override fun createFromParcel(parcel: Parcel): ConsumerFavorite {
            return ConsumerFavorite(parcel)
        }

        override fun newArray(size: Int): Array<ConsumerFavorite?> {
            return arrayOfNulls(size)
        }
    }
}
