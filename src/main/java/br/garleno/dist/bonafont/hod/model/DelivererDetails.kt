/*
 * Carries the same six deliverer strings as Deliverer, but reads the image from the JSON key img
 * rather than Imagem and has no selection flag. Gson fills it from JSON, the static from builds it
 * from plain values, and the Parcel pair moves it between components in the order img, nome, cpf,
 * email, phone, id.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmStatic

class DelivererDetails() : Parcelable {

    @SerializedName(value = "img")
    @Expose
    var img: String = ""

    @SerializedName(value = "Nome")
    @Expose
    var nome: String = ""

    @SerializedName(value = "CPF")
    @Expose
    var cpf: String = ""

    @SerializedName(value = "Email")
    @Expose
    var email: String = ""

    @SerializedName(value = "Telefone")
    @Expose
    var phone: String = ""

    @SerializedName(value = "ID")
    @Expose
    var id: String = ""

    /**
     * Must read in the same order that writeToParcel writes: img first, id last.
     */
    constructor(parcel: Parcel) : this(){
        img = parcel.readString().toString()
        nome = parcel.readString().toString()
        cpf = parcel.readString().toString()
        email = parcel.readString().toString()
        phone = parcel.readString().toString()
        id = parcel.readString().toString()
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

    companion object CREATOR : Parcelable.Creator<DelivererDetails> {
        override fun createFromParcel(parcel: Parcel): DelivererDetails {
            return DelivererDetails(parcel)
        }

        /**
         * JvmStatic exposes from as a static method on DelivererDetails for Java callers, not only
         * through the companion.
         */
        @JvmStatic
        fun from(img: String, nome: String, cpf: String, email: String, phone: String, id: String): DelivererDetails{
            val delivererDetails = DelivererDetails()
            // Inside run, this is the new object while the unqualified names are the parameters,
            // so each line copies a parameter into the field of the same name.
            delivererDetails.run {
                this.nome = nome
                this.cpf = cpf
                this.email = email
                this.phone = phone
                this.img = img
                this.id = id
            }
            return delivererDetails
        }

        override fun newArray(size: Int): Array<DelivererDetails?> {
            return arrayOfNulls(size)
        }
    }


}
