/*
 * Holds one order as exchanged with the server, mapped to and from JSON by Gson through the
 * serialized names, and passed between Android components as a Parcelable. An instance is filled
 * in one of four ways: by Gson, by the Parcel constructor, by the DelivererOrder constructor, or
 * by setData on an existing object. The Parcel constructor and writeToParcel share one fixed field
 * order, so the two must always be changed together. Equality and hashing depend only on
 * orderNumber, and the nested Promotion travels inside the parcel through Java serialization.
 */
package br.garleno.dist.bonafont.hod.model

import android.os.Parcel
import android.os.Parcelable
import br.garleno.dist.bonafont.hod.utils.DateUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The empty primary constructor gives Gson a no-argument constructor, so every key missing from
 * the JSON keeps the default written on its field.
 */
class Order() : Parcelable {
    @SerializedName("CarregaPopup")
    @Expose
    var carregaPopup = false

    @SerializedName("ValorFrete")
    @Expose
    var valueFrete = 0.0

    @SerializedName("ID")
    @Expose
    var orderNumber = ""


    @SerializedName("Status")
    @Expose
    var orderStatus = ""

    @SerializedName("StatusEnum")
    @Expose
    var deliveryStatus = ""


    @SerializedName("NomeConsumidor")
    @Expose
    var consumerName = ""

    /**
     * The address is read from either the "EnderecoEntrega" key or the "Endereco" key, so both
     * response shapes end up in the same field.
     */
    @SerializedName(value = "EnderecoEntrega", alternate = ["Endereco"])
    @Expose
    var address: Address = Address()


    @SerializedName("DataHoraUltimoStatus")
    @Expose
    var lastStatusTimestamp = ""

    @SerializedName("DataHoraRealizacao")
    @Expose
    var orderTimestamp: String = ""

    @SerializedName("DataHoraAgendamentoInicio")
    @Expose
    var datahoraAgendamentoI: String = ""

    @SerializedName("DataHoraAgendamentoFim")
    @Expose
    var datahoraAgendamentoF: String = ""


    @SerializedName("DataHoraAceite")
    @Expose
    var acceptTimestamp: String = ""


    @SerializedName("PagamentoDinheiro")
    @Expose
    var paymentMoney: Boolean = true


    @SerializedName("DataHora")
    @Expose
    var timestamp = ""

    @SerializedName("DistribuidorFavoritoID")
    @Expose
    var distribuidorFavoritoID = -1;

    @SerializedName("Latitude")
    @Expose
    var lat = ""

    @SerializedName("Longitude")
    @Expose
    var lng = ""

    @SerializedName("ItensPedido")
    @Expose
    var items = mutableListOf<Product>()


    @SerializedName("SubStatus")
    @Expose
    var subStatus = ""

    @SerializedName("SubStatusEnum")
    @Expose
    var subStatusEnum = ""


    @SerializedName("FormaPagamento")
    @Expose
    var paymentMethod = ""

    @SerializedName("FormaPagamentoEnum")
    @Expose
    var paymentMethodEnum = ""

    @SerializedName("Distancia")
    @Expose
    var distance = ""

    @SerializedName("HistoricoStatus")
    @Expose
    var orderUpdates = arrayListOf<OrderUpdate>()

    @SerializedName("Promocao")
    @Expose
    var promotion = Promotion()

    /**
     * This field has no serialized-name or expose annotation, unlike the fields around it. It is
     * filled only from the parcel and is read by toString.
     */
    var delivererName = ""

    @SerializedName("Total")
    @Expose
    var totalValue = 0.0

    @SerializedName("ConsumidorID")
    @Expose
    var consumerId = 0

    @SerializedName("PagamentoDebito")
    @Expose
    var paymentDebit: Boolean = false

    @SerializedName("FlagPedidoFavorito")
    @Expose
    var pedidoFavorito: Boolean = false

    @SerializedName("FlagAgendamento")
    @Expose
    var isAgendamento: Boolean = false

    @SerializedName("AvaliacaoID")
    @Expose
    var evaluationId = 0

    @SerializedName("DistribuidorID")
    @Expose
    var distributorId = 0

    @SerializedName("EntregadorID")
    @Expose
    var delivererId = 0

    @SerializedName("DescontoID")
    @Expose
    var discountId = 0

    @SerializedName("EnderecoID")
    @Expose
    var addressId = 0


    @SerializedName("Consumidor")
    @Expose
    var client: Client? = null


    @SerializedName("Distribuidor")
    @Expose
    var distributor: Distributor? = null


    @SerializedName("TempoEstimado")
    @Expose
    var estimatedTime: Int = 0

    @SerializedName("Troco")
    @Expose
    var change: Float = 0f

    @SerializedName("TotalAPagar")
    @Expose
    var totalAPagar: Double = 0.0

    @SerializedName("TemPromocao")
    @Expose
    var temPromocao: Boolean = false

    @SerializedName("ValorDesconto")
    @Expose
    var valorDesconto = 0.0

    @SerializedName("TotalComodato")
    @Expose
    var valorTotalComodato = 0.0

    /**
     * Reads fields in exactly the order writeToParcel writes them, and any mismatch shifts every
     * later value. A string field wrapped in a template turns a null read into the text "null",
     * not null. The address and items reads use !!, so this constructor throws if either is
     * absent. Client and distributor may stay null.
     */
    constructor(parcel: Parcel) : this() {
        totalValue = parcel.readDouble()
        orderNumber = "${parcel.readString()}"
        orderStatus = "${parcel.readString()}"
        deliveryStatus = "${parcel.readString()}"
        consumerId = parcel.readInt()
        consumerName = "${parcel.readString()}"
        address = (parcel.readParcelable(Address::class.java.classLoader)!!)
        orderTimestamp = "${parcel.readString()}"
        acceptTimestamp = "${parcel.readString()}"
        paymentMoney = parcel.readByte() != 0.toByte()
        paymentDebit = parcel.readByte() != 0.toByte()
        pedidoFavorito = parcel.readByte() != 0.toByte()
        isAgendamento = parcel.readByte() != 0.toByte()
        timestamp = "${parcel.readString()}"
        evaluationId = parcel.readInt()
        distributorId = parcel.readInt()
        delivererId = parcel.readInt()
        discountId = parcel.readInt()
        addressId = parcel.readInt()
        distribuidorFavoritoID = parcel.readInt()
        lat = "${parcel.readString()}"
        lng = "${parcel.readString()}"
        items = (parcel.createTypedArrayList(Product.CREATOR)!!)
        client = (parcel.readParcelable(Client::class.java.classLoader))
        distributor = (parcel.readParcelable(Distributor::class.java.classLoader))
        subStatus = "${parcel.readString()}"
        subStatusEnum = "${parcel.readString()}"
        estimatedTime = parcel.readInt()
        paymentMethod = "${parcel.readString()}"
        paymentMethodEnum = "${parcel.readString()}"
        distance = "${parcel.readString()}"
        change = parcel.readFloat()
        delivererName = "${parcel.readString()}"
        // This pairs with writeList, and the result is cast to an ArrayList of OrderUpdate.
        orderUpdates = parcel.readArrayList(OrderUpdate::class.java.classLoader)!! as ArrayList<OrderUpdate>
        totalAPagar = parcel.readDouble()
        temPromocao = parcel.readByte() != 0.toByte()
        // The promotion is read through Java serialization, not through Promotion's CREATOR,
        // because writeToParcel uses writeSerializable for it.
        promotion = parcel.readSerializable() as Promotion
        valorDesconto = parcel.readDouble()
        valorTotalComodato = parcel.readDouble()
        valueFrete = parcel.readDouble()
        carregaPopup = parcel.readByte() != 0.toByte()
        lastStatusTimestamp = "${parcel.readString()}"
        datahoraAgendamentoI = "${parcel.readString()}"
        datahoraAgendamentoF = "${parcel.readString()}"
    }

    /**
     * Builds an order from a DelivererOrder by copying only its number, status, coordinates,
     * distance and distributor ids. The flat address fields go into a fresh Address, and every
     * other field keeps its default.
     */
    constructor(order: DelivererOrder) : this() {
        orderNumber = order.orderNumber
        orderStatus = order.orderStatus
        lat = order.lat
        lng = order.lng
        distance = order.distance
        address = Address()
        address.addressLabel = order.addressStreet
        address.number = order.addressNumber
        address.complement = order.addressComplement
        address.district = order.addressDistrict
        address.city = order.addressCity
        address.state = order.addressState
        distribuidorFavoritoID = order.distribuidorFavoritoID
        distributorId = order.distribuidorID
    }

    /**
     * This hash matches equals, which also compares only orderNumber, so hash-based collections
     * treat orders with the same number as one entry.
     */
    override fun hashCode(): Int {
        return orderNumber.hashCode()
    }

    /**
     * Two orders are equal when their orderNumber strings match. For example, two orders built
     * without an ID both hold "" and compare equal. The cast requires the argument to be an Order
     * and throws for any other type or for null.
     */
    override fun equals(other: Any?): Boolean {
        return orderNumber == (other as Order).orderNumber
    }

    /**
     * Overwrites the identity, consumer, date and payment fields from an accepted-order response
     * and leaves all other fields as they were. The address is replaced only when the response
     * carries one, so a null address keeps the current value.
     */
    fun setData(details: AcceptedOrderDetailResponse) {
        orderNumber = details.id
        orderStatus = details.status
        consumerId = details.consumerID
        consumerName = details.consumerName
        acceptTimestamp = details.acceptedDate
        orderTimestamp = details.realizationDate
        paymentMoney = details.isCashPayment
        paymentDebit = details.isPaymentInDebit
        if (details.address != null) address = details.address!!
    }

    /**
     * The write order here is the contract for the Parcel constructor. A field added to one method
     * must go in at the same position in the other.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(totalValue)
        parcel.writeString(orderNumber)
        parcel.writeString(orderStatus)
        parcel.writeString(deliveryStatus)
        parcel.writeInt(consumerId)
        parcel.writeString(consumerName)
        // The address is always non-null on this object, so the matching read with !! succeeds
        // after a round trip.
        parcel.writeParcelable(address, flags)
        parcel.writeString(orderTimestamp)
        parcel.writeString(acceptTimestamp)
        parcel.writeByte(if (paymentMoney) 1 else 0)
        parcel.writeByte(if (paymentDebit) 1 else 0)
        parcel.writeByte(if (pedidoFavorito) 1 else 0)
        parcel.writeByte(if (isAgendamento) 1 else 0)
        parcel.writeString(timestamp)
        parcel.writeInt(evaluationId)
        parcel.writeInt(distributorId)
        parcel.writeInt(delivererId)
        parcel.writeInt(discountId)
        parcel.writeInt(addressId)
        parcel.writeInt(distribuidorFavoritoID)
        parcel.writeString(lat)
        parcel.writeString(lng)
        parcel.writeTypedList(items)
        parcel.writeParcelable(client, flags)
        parcel.writeParcelable(distributor, flags)
        parcel.writeString(subStatus)
        parcel.writeString(subStatusEnum)
        parcel.writeInt(estimatedTime)
        parcel.writeString(paymentMethod)
        parcel.writeString(paymentMethodEnum)
        parcel.writeString(distance)
        parcel.writeFloat(change)
        parcel.writeString(delivererName)
        parcel.writeList(orderUpdates)
        parcel.writeDouble(totalAPagar)
        parcel.writeByte(if (temPromocao) 1 else 0)
        // Promotion is written with Java serialization, so the whole object graph of the promotion
        // is serialized, not flattened by its own writeToParcel.
        parcel.writeSerializable(promotion)
        parcel.writeDouble(valorDesconto)
        parcel.writeDouble(valorTotalComodato)
        parcel.writeDouble(valueFrete)
        parcel.writeByte(if (carregaPopup) 1 else 0)
        parcel.writeString(lastStatusTimestamp)
        parcel.writeString(datahoraAgendamentoI)
        parcel.writeString(datahoraAgendamentoF)
    }

    /**
     * Formats a three-line label of deliverer name, time and order number. estimatedTime is
     * divided by 60 with integer division, and the result is shown as minutes. For example, 900
     * gives "15min", and 59 gives "0min". That minute count is also passed to DateUtils to build
     * the text after the dash.
     */
    override fun toString(): String {
        val minutes = (estimatedTime / 60)
        val expectedTime = DateUtils.getTimeDelayFromMinutes(minutes)
        return "$delivererName\n" +
                "${minutes}min - $expectedTime" +
                "\nPedido #$orderNumber"
    }

    /**
     * Returns 0 because nothing in the parcel needs special handling such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    open class Promotion() : Parcelable, Serializable {

        @SerializedName("Codigo")
        var codigo = ""

        @SerializedName("Titulo")
        var title = ""

        @SerializedName("Descricao")
        var description = ""

        @SerializedName("TipoDesconto")
        var discountTYpe = ""

        @SerializedName("DataInicio")
        var startDate = ""

        @SerializedName("DataFim")
        var endDate = ""

        @SerializedName("CriadoEm")
        var createDate = ""

        @SerializedName("TipoPromocao")
        var promotionType = ""

        @SerializedName("ID")
        var id: Long = 0

        @SerializedName("Desconto")
        var discount: Double = 0.0

        @SerializedName("TipoDescontoID")
        var idDiscountTYpe: Long = 0

        @SerializedName("DiasSemana")
        var weekDays: Long = 0

        @SerializedName("QtdUsoPromocao")
        var quantityUses: Long = 0

        @SerializedName("FlagLimiteUsoPorCliente")
        var limitUsesPerUser = false

        @SerializedName("TipoPromocaoID")
        var promotionTypeId: Long = 0

        @SerializedName("QtdCuponsRestantes")
        var globalRemainingUses: Long = 0

        @SerializedName("QtdCuponsRestantesClientes")
        var remainingUses: Long = 0

        /**
         * Reads in its own fixed order, starting with id and ending with remainingUses. This order
         * differs from the declaration order of the fields, so it must follow writeToParcel below.
         * Null strings become the text "null", as in Order.
         */
        constructor(parcel: Parcel) : this() {
            id = parcel.readLong()
            description = "${parcel.readString()}"
            title = "${parcel.readString()}"
            codigo = "${parcel.readString()}"
            discount = parcel.readDouble()
            idDiscountTYpe = parcel.readLong()
            discountTYpe = "${parcel.readString()}"
            startDate = "${parcel.readString()}"
            endDate = "${parcel.readString()}"
            weekDays = parcel.readLong()
            quantityUses = parcel.readLong()
            limitUsesPerUser = parcel.readByte() != 0.toByte()
            createDate = "${parcel.readString()}"
            promotionTypeId = parcel.readLong()
            promotionType = "${parcel.readString()}"
            globalRemainingUses = parcel.readLong()
            remainingUses = parcel.readLong()
        }

        /**
         * Writes fields in the same sequence the Parcel constructor reads them. Reordering either
         * method breaks restoring a Promotion from a parcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(id)
            parcel.writeString(description)
            parcel.writeString(title)
            parcel.writeString(codigo)
            parcel.writeDouble(discount)
            parcel.writeLong(idDiscountTYpe)
            parcel.writeString(discountTYpe)
            parcel.writeString(startDate)
            parcel.writeString(endDate)
            parcel.writeLong(weekDays)
            parcel.writeLong(quantityUses)
            parcel.writeByte(if (limitUsesPerUser) 1 else 0)
            parcel.writeString(createDate)
            parcel.writeLong(promotionTypeId)
            parcel.writeString(promotionType)
            parcel.writeLong(globalRemainingUses)
            parcel.writeLong(remainingUses)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion is named CREATOR, which produces the static CREATOR field that Android
         * looks up when it rebuilds a Promotion from a parcel.
         */
        companion object CREATOR : Parcelable.Creator<Promotion> {
            override fun createFromParcel(parcel: Parcel): Promotion {
                return Promotion(parcel)
            }

            override fun newArray(size: Int): Array<Promotion?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Naming the companion CREATOR exposes the static field Android needs to recreate an Order.
     * createFromParcel delegates to the Parcel constructor, and newArray returns a null-filled
     * array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            return Order(parcel)
        }

        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }
}
