/*
 * MediaModel pairs an id with a float average, filled by Gson from JSON and passed around as a
 * Parcelable whose read and write order must match.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MediaModel : Parcelable {

    @SerializedName("Distribuidor_ID")
    @Expose
    var id: Int = 0

    @SerializedName("Media")
    @Expose
    var media: Float = 0f

    constructor()

    /**
     * Reads the int id and then the float average, mirroring writeToParcel; swapping them would
     * misread both.
     */
    constructor(parcel: Parcel) {
        id = parcel.readInt()
        media = parcel.readFloat()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeFloat(media)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MediaModel> {
        override fun createFromParcel(parcel: Parcel): MediaModel {
            return MediaModel(parcel)
        }

        override fun newArray(size: Int): Array<MediaModel?> {
            return arrayOfNulls(size)
        }
    }

}
