/*
 * Holds a distributor account and company record as exchanged in JSON through Gson field names,
 * and lets it be passed between Android components as a Parcel. Gson fills the fields through the
 * no-argument constructor, so every field carries a default. The Parcel constructor and
 * writeToParcel copy the scalar fields in a shared order that differs from the declaration order,
 * with id and inactive first. Booleans travel as single bytes, 1 for true and 0 for false.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class Distributor() : Parcelable {

    @Expose
    @SerializedName("Email")
    var email: String = ""

    @Expose
    @SerializedName("Senha")
    var password: String = ""

    /**
     * active and the integer inactive come from separate JSON keys; the code keeps them as
     * independent values and never derives one from the other.
     */
    @Expose
    @SerializedName("Ativo")
    var active: Boolean = true

    @Expose
    @SerializedName("CNPJ")
    var cnpj: String = ""

    @Expose
    @SerializedName("NomeEmpresa")
    var companyName: String = ""

    @Expose
    @SerializedName("NomeResponsavel")
    var inChargeName: String = ""

    @Expose
    @SerializedName("CPFResponsavel")
    var inChargeCpf: String = ""

    @Expose
    @SerializedName("TelefoneComercial")
    var companyPhone: String = ""

    @Expose
    @SerializedName("TelefoneResidencial")
    var homePhone: String = ""

    @Expose
    @SerializedName("Endereco")
    var address: String = ""

    @Expose
    @SerializedName("Numero")
    var number: String = ""

    @Expose
    @SerializedName("Complemento")
    var complement: String = ""

    @Expose
    @SerializedName("Cidade")
    var city: String = ""

    @Expose
    @SerializedName("Estado")
    var state: String = ""

    /**
     * cep and cepString are separate JSON keys and are stored and parceled separately.
     */
    @Expose
    @SerializedName("CEP")
    var cep: String = ""

    @Expose
    @SerializedName("stringCEP")
    var cepString: String = ""

    /**
     * Defaults to an empty list, so code reading it after Gson parsing sees no entries when the
     * key is absent.
     */
    @Expose
    @SerializedName("DiasFuncionamento")
    var workingDays: List<WorkingDay> = ArrayList()

    @Expose
    @SerializedName("NomeFantasia")
    var fantasyName: String = ""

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
     * firstAccess and firstAccessDb are kept apart: one is a Boolean and the other an Int from its
     * own JSON key, with no conversion between them here.
     */
    @Expose
    @SerializedName("PrimeiroAcesso")
    var firstAccess: Boolean = true

    @Expose
    @SerializedName("ID")
    var id: Int = 0

    @Expose
    @SerializedName("Inativo")
    var inactive: Int = 0

    @Expose
    @SerializedName("PrimeiroAcessoDB")
    var firstAccessDb: Int = 0

    /**
     * Reads in the same order writeToParcel writes, from id and inactive down to firstAccessDb and
     * firstAccess. A field added to one method must be added at the same position in the other, or
     * each later read takes the bytes of a different field.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        inactive = parcel.readInt()
        email = parcel.readString().toString()
        password = parcel.readString().toString()
        // Any byte other than 0 becomes true, matching the 1 or 0 that writeToParcel stores.
        active = parcel.readByte() != 0.toByte()
        cnpj = parcel.readString().toString()
        companyName = parcel.readString().toString()
        inChargeName = parcel.readString().toString()
        inChargeCpf = parcel.readString().toString()
        companyPhone = parcel.readString().toString()
        homePhone = parcel.readString().toString()
        address = parcel.readString().toString()
        number = parcel.readString().toString()
        complement = parcel.readString().toString()
        city = parcel.readString().toString()
        state = parcel.readString().toString()
        cep = parcel.readString().toString()
        cepString = parcel.readString().toString()
        fantasyName = parcel.readString().toString()
        creationTimestamp = parcel.readString().toString()
        creatorName = parcel.readString().toString()
        modifTimestamp = parcel.readString().toString()
        modifName = parcel.readString().toString()
        firstAccessDb = parcel.readInt()
        firstAccess = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(inactive)
        parcel.writeString(email)
        parcel.writeString(password)
        parcel.writeByte(if (active) 1 else 0)
        parcel.writeString(cnpj)
        parcel.writeString(companyName)
        parcel.writeString(inChargeName)
        parcel.writeString(inChargeCpf)
        parcel.writeString(companyPhone)
        parcel.writeString(homePhone)
        parcel.writeString(address)
        parcel.writeString(number)
        parcel.writeString(complement)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(cep)
        parcel.writeString(cepString)
        parcel.writeString(fantasyName)
        parcel.writeString(creationTimestamp)
        parcel.writeString(creatorName)
        parcel.writeString(modifTimestamp)
        parcel.writeString(modifName)
        parcel.writeInt(firstAccessDb)
        parcel.writeByte(if (firstAccess) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that the Android
     * Parcelable mechanism looks up to rebuild single objects and arrays.
     */
    companion object CREATOR : Parcelable.Creator<Distributor> {
        override fun createFromParcel(parcel: Parcel): Distributor {
            return Distributor(parcel)
        }

        override fun newArray(size: Int): Array<Distributor?> {
            return arrayOfNulls(size)
        }
    }

}
