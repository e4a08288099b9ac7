/*
 * Evaluation holds one rating for an order (score, comment, chosen option text and a quantity),
 * mapped from JSON keys by Gson and passed between Android components as a Parcelable. The parcel
 * constructor and writeToParcel must keep the same field order.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Evaluation() : Parcelable {

    @Expose
    @SerializedName("Pedido")
    var pedidoId: Int = 0

    @Expose
    @SerializedName("Nota")
    var nota: Int = 0

    @Expose
    @SerializedName("Comentario")
    var comentario: String = ""

    @Expose
    @SerializedName("OpcaoTexto")
    var opcao: String = ""

    @Expose
    @SerializedName("Qtd")
    var quantidade: Int = 0

    /**
     * Reads int, int, string, string, int, in the same order writeToParcel writes them; any
     * reordering shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        pedidoId = parcel.readInt()
        nota = parcel.readInt()
        // A null read from the parcel becomes the four-letter text "null" through toString, not an
        // empty string.
        comentario = parcel.readString().toString()
        opcao = parcel.readString().toString()
        quantidade = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(pedidoId)
        parcel.writeInt(nota)
        parcel.writeString(comentario)
        parcel.writeString(opcao)
        parcel.writeInt(quantidade)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Evaluation> {
        override fun createFromParcel(parcel: Parcel): Evaluation {
            return Evaluation(parcel)
        }

        override fun newArray(size: Int): Array<Evaluation?> {
            return arrayOfNulls(size)
        }
    }

}
