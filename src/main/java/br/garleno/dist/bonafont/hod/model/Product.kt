/*
 * Product is one line of an order: ids, description, quantity, empty gallons and three monetary
 * values as doubles. It maps from JSON keys and travels as a Parcelable. Its parcel read and write
 * sequences must stay field-for-field identical.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Product() : Parcelable {

    @Expose
    @SerializedName("PedidoID")
    var orderId: Int = 0

    @Expose
    @SerializedName("ProdutoID")
    var productId: Int = 0

    @Expose
    @SerializedName("Descricao")
    var name: String = ""

    @Expose
    @SerializedName("Quantidade")
    var amount: Int = 0

    @Expose
    @SerializedName("GaloesVazios")
    var emptyGallon: Int = 0

    /**
     * Money is held as a double, so sums of these values can carry binary rounding error.
     */
    @Expose
    @SerializedName("PrecoUnitario")
    var individualPrice: Double = 0.00

    @Expose
    @SerializedName("Subtotal")
    var total: Double = 0.00

    /**
     * Maps the "ValorComodato" key and is parceled last.
     */
    @Expose
    @SerializedName("ValorComodato")
    var valorComodato: Double = 0.00

    /**
     * Reads int, int, string, int, int, then three doubles, exactly as writeToParcel writes them;
     * reading a double where an int was written would corrupt everything after it.
     */
    constructor(parcel: Parcel) :this() {
        orderId = parcel.readInt()
        productId = parcel.readInt()
        // A null name in the parcel becomes the text "null" rather than an empty string.
        name = parcel.readString().toString()
        amount = parcel.readInt()
        emptyGallon = parcel.readInt()
        individualPrice = parcel.readDouble()
        total = parcel.readDouble()
        valorComodato = parcel.readDouble()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(orderId)
        parcel.writeInt(productId)
        parcel.writeString(name)
        parcel.writeInt(amount)
        parcel.writeInt(emptyGallon)
        parcel.writeDouble(individualPrice)
        parcel.writeDouble(total)
        parcel.writeDouble(valorComodato)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product {
            return Product(parcel)
        }

        override fun newArray(size: Int): Array<Product?> {
            return arrayOfNulls(size)
        }
    }

}
