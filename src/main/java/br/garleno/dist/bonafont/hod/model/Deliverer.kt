/*
 * Describes a deliverer as Gson maps it from keys such as Imagem and Nome, plus a local selection
 * flag, and lets it pass between components as a Parcelable. writeToParcel and the Parcel
 * constructor share one fixed order for the six annotated strings.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Deliverer():Parcelable{
    /**
     * Has no Gson annotations and is not written to the Parcel, so an unparceled Deliverer always
     * starts with false.
     */
    var isChecked = false

    @SerializedName("Imagem")
    @Expose
    var img: String = ""

    @SerializedName("Nome")
    @Expose
    var nome: String = ""

    @SerializedName("CPF")
    @Expose
    var cpf: String = ""

    @SerializedName("Email")
    @Expose
    var email: String = ""

    @SerializedName("Telefone")
    @Expose
    var phone: String = ""

    @SerializedName("ID")
    @Expose
    var id: String = ""

    constructor(parcel: Parcel) : this(){
        img = parcel.readString().toString()
        nome = parcel.readString().toString()
        cpf = parcel.readString().toString()
        email = parcel.readString().toString()
        phone = parcel.readString().toString()
        id = parcel.readString().toString()
    }

    /**
     * Sets only the name; all other fields keep their empty defaults.
     */
    constructor(name: String): this(){
        this.nome = name
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(img)
        parcel.writeString(nome)
        parcel.writeString(cpf)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Deliverer> {
        override fun createFromParcel(parcel: Parcel): Deliverer {
            return Deliverer(parcel)
        }

        override fun newArray(size: Int): Array<Deliverer?> {
            return arrayOfNulls(size)
        }
    }


}
