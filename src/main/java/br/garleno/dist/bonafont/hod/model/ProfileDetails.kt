/*
 * ProfileDetails carries a user's profile: responsible name, document number, company and trading
 * names, contact data and an avatar. Gson maps it from JSON, and it is passed as a Parcelable with
 * eight strings. The read and write order of the parcel must be the same.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProfileDetails() : Parcelable {

    @Expose
    @SerializedName("NomeResponsavel")
    var name: String = ""

    /**
     * Gson fills this from either the "CNPJ" or the "CPF" key; if both appear, the last one read
     * wins. Serializing always writes "CNPJ".
     */
    @Expose
    @SerializedName("CNPJ", alternate = ["CPF"])
    var document: String = ""

    @Expose
    @SerializedName("RazaoSocial")
    var companyName: String = ""

    @Expose
    @SerializedName("NomeFantasia")
    var tradingName: String = ""

    @Expose
    @SerializedName("Email")
    var email: String = ""

    @Expose
    @SerializedName("TelefoneComercial")
    var phone: String = ""

    /**
     * The "Telefone" key fills cellphone, while "TelefoneComercial" above fills phone.
     */
    @Expose
    @SerializedName("Telefone")
    var cellphone: String = ""

    @Expose
    @SerializedName("Foto")
    var avatar: String = ""

    /**
     * Reads the eight strings in the order writeToParcel writes them; any null read becomes the
     * text "null".
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString().toString()
        document = parcel.readString().toString()
        companyName = parcel.readString().toString()
        tradingName = parcel.readString().toString()
        email = parcel.readString().toString()
        phone = parcel.readString().toString()
        // The seventh string is cellphone, matching its position in writeToParcel.
        cellphone = parcel.readString().toString()
        avatar = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(document)
        parcel.writeString(companyName)
        parcel.writeString(tradingName)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(cellphone)
        parcel.writeString(avatar)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfileDetails> {
        override fun createFromParcel(parcel: Parcel): ProfileDetails {
            return ProfileDetails(parcel)
        }

        override fun newArray(size: Int): Array<ProfileDetails?> {
            return arrayOfNulls(size)
        }
    }

}
