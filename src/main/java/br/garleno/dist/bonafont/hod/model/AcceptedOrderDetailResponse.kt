/*
 * Holds one accepted order's details, which Gson fills from the server's JSON keys, and lets the
 * object travel between Android components as a Parcelable. Gson builds it through the no-argument
 * constructor and sets the fields directly. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order, and CREATOR calls that constructor to rebuild a copy.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AcceptedOrderDetailResponse() : Parcelable{

    @Expose
    @SerializedName("ID")
    var id = ""

    @Expose
    @SerializedName("Status")
    var status = ""

    @Expose
    @SerializedName("NomeConsumidor")
    var consumerName = ""

    @Expose
    @SerializedName("DataHoraAceite")
    var acceptedDate = ""

    @Expose
    @SerializedName("DataHoraRealizacao")
    var realizationDate= ""

    @Expose
    @SerializedName("CriadoEm")
    var createdDate = ""

    @Expose
    @SerializedName("ConsumidorID")
    var consumerID = 0

    @Expose
    @SerializedName("PagamentoDinheiro")
    var isCashPayment = false

    @Expose
    @SerializedName("PagamentoDebito")
    var isPaymentInDebit = false

    @Expose
    @SerializedName("Endereco")
    var address: Address? = null

    /**
     * Not written to or read from the parcel, so a parcelled copy always has this as null.
     */
    @Expose
    @SerializedName("EnderecoEntrega")
    var deliverAddress: AddressDelivery? = null

    /**
     * Reads values in exactly the order writeToParcel writes them; moving or adding a field on
     * only one side shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        // The string template turns the nullable result of readString into the non-null String
        // type these fields use.
        id = "${parcel.readString()}"
        status = "${parcel.readString()}"
        consumerID = parcel.readInt()
        consumerName = "${parcel.readString()}"
        acceptedDate = "${parcel.readString()}"
        realizationDate = "${parcel.readString()}"
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        isCashPayment = parcel.readByte() != 0.toByte()
        isPaymentInDebit = parcel.readByte() != 0.toByte()
        address = parcel.readParcelable(Address::class.java.classLoader)
        createdDate = "${parcel.readString()}"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(status)
        parcel.writeInt(consumerID)
        parcel.writeString(consumerName)
        parcel.writeString(acceptedDate)
        parcel.writeString(realizationDate)
        parcel.writeByte(if (isCashPayment) 1 else 0)
        parcel.writeByte(if (isPaymentInDebit) 1 else 0)
        parcel.writeParcelable(address, flags)
        parcel.writeString(createdDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this companion through its CREATOR name when it rebuilds the object from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AcceptedOrderDetailResponse> {
        override fun createFromParcel(parcel: Parcel): AcceptedOrderDetailResponse {
            return AcceptedOrderDetailResponse(parcel)
        }

        override fun newArray(size: Int): Array<AcceptedOrderDetailResponse?> {
            return arrayOfNulls(size)
        }
    }

}
