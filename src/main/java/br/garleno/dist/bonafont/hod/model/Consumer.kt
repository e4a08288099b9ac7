/*
 * Models a consumer account that Gson maps from JSON keys such as Nome, Senha and CriadoEm, with
 * an optional nested ConsumerFavorite, and that Android can hand between components as a
 * Parcelable. writeToParcel and the Parcel constructor must walk the fields in one shared order,
 * which is not the declaration order: inactive and active come right after cpf, ahead of phone.
 * The nested favorite is parceled last through its own CREATOR.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Consumer() : Parcelable {
    @SerializedName("ID")
    @Expose
    var id: Int = 0

    @SerializedName("Nome")
    @Expose
    var name: String = ""

    @SerializedName("Login")
    @Expose
    var login: String = ""

    @SerializedName(value = "Senha")
    @Expose
    var password: String = ""

    @SerializedName(value = "Email")
    @Expose
    var email: String = ""

    @SerializedName(value = "CPF")
    @Expose
    var cpf: String = ""

    @SerializedName(value = "Telefone")
    @Expose
    var phone: String = ""

    @SerializedName(value = "CriadoEm")
    @Expose
    var createdDate: String = ""

    @SerializedName("CriadoPor")
    @Expose
    var createdBy: String = ""

    @SerializedName("ModificadoEm")
    @Expose
    var modifiedDate: String = ""

    @SerializedName("ModificadoPor")
    @Expose
    var modifiedBy: String = ""

    /**
     * inactive travels as an Int and active as a Boolean, each from its own JSON key. Nothing here
     * keeps the two in agreement.
     */
    @SerializedName("Inativo")
    @Expose
    var inactive: Int = 0

    @SerializedName("Ativo")
    @Expose
    var active: Boolean = false

    @SerializedName("consumidorFavorito")
    @Expose
    var consumidorFavorito: ConsumerFavorite? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString().toString()
        login = parcel.readString().toString()
        password = parcel.readString().toString()
        email = parcel.readString().toString()
        cpf = parcel.readString().toString()
        inactive = parcel.readInt()
        // active is stored as one byte: 1 reads back as true and 0 as false.
        active = parcel.readByte() != 0.toByte()
        phone = parcel.readString().toString()
        createdDate = parcel.readString().toString()
        createdBy = parcel.readString().toString()
        modifiedDate = parcel.readString().toString()
        modifiedBy = parcel.readString().toString()
        // The ConsumerFavorite class loader lets the platform find that class's CREATOR. If null
        // was written, this reads back null.
        consumidorFavorito = parcel.readParcelable(ConsumerFavorite::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(login)
        parcel.writeString(password)
        parcel.writeString(email)
        parcel.writeString(cpf)
        parcel.writeInt(inactive)
        parcel.writeByte(if (active) 1 else 0)
        parcel.writeString(phone)
        parcel.writeString(createdDate)
        parcel.writeString(createdBy)
        parcel.writeString(modifiedDate)
        parcel.writeString(modifiedBy)
        // A null favorite is written as a null marker, which readParcelable turns back into null.
        parcel.writeParcelable(consumidorFavorito, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Consumer> {
        override fun createFromParcel(parcel: Parcel): Consumer {
            return Consumer(parcel)
        }

        override fun newArray(size: Int): Array<Consumer?> {
            return arrayOfNulls(size)
        }
    }

}
