/*
 * Holds one address as Gson reads it, and makes it Parcelable, including a nested Consumer. It
 * also builds display strings from its parts. The Parcel constructor mirrors writeToParcel field
 * by field, and consumer is the last field written. getAddressForMaps and getAddress join the same
 * parts and differ only in their separators.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Address : Parcelable {
    @Expose
    @SerializedName("ID")
    var id = 0

    @Expose
    @SerializedName("CEP")
    var cep = ""

    @Expose
    @SerializedName(value = "EnderecoTexto", alternate = ["Endereco", "Rua"])
    var addressLabel = ""

    @Expose
    @SerializedName("Numero")
    var number = ""

    @Expose
    @SerializedName("Complemento")
    var complement = ""

    @Expose
    @SerializedName("Bairro")
    var district = ""

    @Expose
    @SerializedName("Cidade")
    var city = ""

    @Expose
    @SerializedName("Estado")
    var state = ""

    @Expose
    @SerializedName("TelefoneResidencial")
    var phone = ""

    @Expose
    @SerializedName("TelefoneCelular")
    var cellphone = ""

    @Expose
    @SerializedName("ApelidoEndereco")
    var surname = ""

    @Expose
    @SerializedName("ConsumidorID")
    var consumerID = 0

    @Expose
    @SerializedName("Principal")
    var isMain = false

    @Expose
    @SerializedName("Consumidor")
    var consumer: Consumer? = null

    @Expose
    @SerializedName("Longitude")
    var longitude = ""

    @Expose
    @SerializedName("Latitude")
    var latitude = ""

    @Expose
    @SerializedName("CridadoEm")
    var createdDate = ""

    @Expose
    @SerializedName("CriadoPor")
    var createdBy = ""

    @Expose
    @SerializedName("ModifidacdoEm")
    var modifiedDate = ""

    @Expose
    @SerializedName("ModificadoPor")
    var modifiedBy = ""



    /**
     * No-argument constructor that Gson uses and that the Parcel constructor chains to before it
     * sets the fields.
     */
    constructor()
    /**
     * Reads the two Ints, the thirteen Strings and the isMain byte in the order writeToParcel
     * writes them, then reads consumer last. Any change to that order must be made on both sides.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        cep = "${parcel.readString()}"
        addressLabel = "${parcel.readString()}"
        number = "${parcel.readString()}"
        complement = "${parcel.readString()}"
        district = "${parcel.readString()}"
        city = "${parcel.readString()}"
        state = "${parcel.readString()}"
        phone = "${parcel.readString()}"
        cellphone = "${parcel.readString()}"
        surname = "${parcel.readString()}"
        consumerID = parcel.readInt()
        isMain = parcel.readByte() != 0.toByte()
        longitude = "${parcel.readString()}"
        latitude = "${parcel.readString()}"
        createdDate = "${parcel.readString()}"
        createdBy= "${parcel.readString()}"
        modifiedDate = "${parcel.readString()}"
        modifiedBy = "${parcel.readString()}"
        // Returns null when null was written, because writeParcelable accepts a null consumer.
        consumer = parcel.readParcelable(Consumer::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(cep)
        parcel.writeString(addressLabel)
        parcel.writeString(number)
        parcel.writeString(complement)
        parcel.writeString(district)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(phone)
        parcel.writeString(cellphone)
        parcel.writeString(surname)
        parcel.writeInt(consumerID)
        parcel.writeByte(if (isMain) 1 else 0)
        parcel.writeString(longitude)
        parcel.writeString(latitude)
        parcel.writeString(createdDate)
        parcel.writeString(createdBy)
        parcel.writeString(modifiedDate)
        parcel.writeString(modifiedBy)
        parcel.writeParcelable(consumer, flags)
    }

    //Endereço para o google maps.
    fun getAddressForMaps(): String {
        // One line for maps. For example, "Rua A", "10", empty complement, "Centro", "Recife",
        // "PE" gives "Rua A, 10 - Centro, Recife/PE". A complement of "Apto 2" gives "Rua A, 10,
        // Apto 2 - Centro, Recife/PE". Only an exactly empty complement is dropped; a blank one
        // still adds a comma.
        return if (complement.isEmpty()) {
            "$addressLabel, $number - $district, $city/$state"
        } else {
            "$addressLabel, $number, $complement - $district, $city/$state"
        }
    }

    //Endereço com pontuação e complemento tornando mais amigável para o usuario.
    fun getAddress(): String {
        // Same parts as getAddressForMaps, but a newline replaces " - ", which gives two lines:
        // "Rua A, 10" and then "Centro, Recife/PE".
        return if (complement.isEmpty()) {
            "$addressLabel, $number\n$district, $city/$state"
        } else {
            "$addressLabel, $number, $complement\n$district, $city/$state"
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion through its CREATOR name when it rebuilds an Address, including
     * when it is nested inside the order responses.
     */
    companion object CREATOR : Parcelable.Creator<Address> {
        override fun createFromParcel(parcel: Parcel): Address {
            return Address(parcel)
        }

        override fun newArray(size: Int): Array<Address?> {
            return arrayOfNulls(size)
        }
    }

}
