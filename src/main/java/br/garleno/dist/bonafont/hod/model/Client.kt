/*
 * Wraps a client name so it can travel in a Parcel. Unlike the other models, it has no Gson
 * annotations, and its companion is named CREATOR so the platform finds it when unparceling.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable

class Client() : Parcelable{
    var name: String = ""

    constructor(name: String):this(){
        this.name = name
    }

    /**
     * Rebuilds a Client from the single string that writeToParcel writes.
     */
    constructor(parcel: Parcel):this(){
        name = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }


    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Client> {
        override fun createFromParcel(parcel: Parcel): Client {
            return Client(parcel)
        }

        override fun newArray(size: Int): Array<Client?> {
            return arrayOfNulls(size)
        }
    }


}
