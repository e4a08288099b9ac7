/*
 * Wraps each order and deliverer endpoint of IBackendApi in a method that first asks the shared
 * ApiHelper to build an API client. Only inside that build's onSuccess does it have ApiHelper
 * execute the chosen call, which hands the response to the caller's Retrofit Callback. Request
 * bodies are plain maps with Portuguese keys, and they are filled before the build starts. When
 * the build fails, displayError is called with the message and "OAuth", and the caller's listener
 * is never handed on, so callers must not wait on it for that failure.
 */
package br.garleno.dist.bonafont.hod.service

import android.content.Context

import br.garleno.dist.bonafont.hod.helper.ApiHelper
import br.garleno.dist.bonafont.hod.helper.ServiceManager
import br.garleno.dist.bonafont.hod.interfaces.RequestListener
import br.garleno.dist.bonafont.hod.model.DelivererResponse
import br.garleno.dist.bonafont.hod.model.DeliveryTime
import br.garleno.dist.bonafont.hod.model.Order
import br.garleno.dist.bonafont.hod.model.OrdersResponse

import retrofit2.Callback

/**
 * Holds no state of its own, since context comes from ServiceManager; each method returns at once
 * and delivers its result only through the listener it is given.
 */
class OrderService(context: Context) : ServiceManager(context) {

    /**
     * Returns immediately; the order list arrives later through listener, and only if the build
     * step succeeds.
     */
    fun getOrdersByStatus(orderStatus : String,
                          listener: Callback<ResponseWrapper<List<Order>>>) {

        // Every method in this class passes the same value 60 to build. execute is called only
        // within onSuccess because the api instance exists only once build hands it over.
        ApiHelper.getInstance(context).build(60, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.getOrdersByStatus(orderStatus), listener)
            }

            override fun onError(error: String) {
                // A build error ends the request here: listener is never passed to execute, so it
                // receives neither a response nor a failure.
                displayError(error, "OAuth")
            }
        })
    }

    fun getDelivererOrders(orderStatus: String,
                           listener: Callback<ResponseWrapper<OrdersResponse>>) {

        ApiHelper.getInstance(context).build(60, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.getDelivererOrders(orderStatus), listener)
            }

            override fun onError(error: String) {
                displayError(error, "OAuth")
            }
        })
    }

    fun getOrderDetails(orderId: String,
                        listener: Callback<ResponseWrapper<Order>>){
        ApiHelper.getInstance(context).build(60, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.getOrderDetails(orderId), listener)
            }

            override fun onError(error: String) {
                displayError(error, "OAuth")
            }
        })
    }

    fun getDeliverer(id: String,
                     listener: Callback<ResponseWrapper<DelivererResponse>>){
        ApiHelper.getInstance(context).build(60, object : RequestListener{
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.getDeliverer(id), listener)
            }

            override fun onError(error: String) {
                displayError(error, "OAuth")
            }
        })
    }

    fun postLinkDeliverer(orderId: String,
                          delivererId: String,
                          listener: Callback<ResponseWrapper<String>>){

        // The body has a single key, EntregadorID; orderId travels separately as its own argument
        // to postLinkDeliverer.
        val param = HashMap<String, String>().apply {
            put("EntregadorID", delivererId)
        }
        ApiHelper.getInstance(context).build(60, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.postLinkDeliverer(orderId, param), listener)
            }
            override fun onError(error: String) {
                displayError(error, "OAuth")
            }
        })
    }

    fun postCancelOrder(orderId: String,
                        reason: String,
                        desc: String,
                        listener: Callback<ResponseWrapper<String>>){

        // Both reason and desc always go into the body here, even when empty, unlike
        // postUndeliveredOrder, which drops an empty description.
        val param = HashMap<String, String>().apply {
            put("Motivo", reason)
            put("Descricao", desc)
        }
        ApiHelper.getInstance(context).build(60, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                // The request is made through the API's putCancelOrder method with orderId and the
                // two-key body.
                ApiHelper.getInstance(context).execute(api.putCancelOrder(orderId, param), listener)
            }
            override fun onError(error: String) {
                displayError(error, "OAuth")
            }
        })

    }

    fun postUndeliveredOrder(orderId: String, reason: String, desc: String?, listener: Callback<ResponseWrapper<String>>){

        // Example: reason "A" with desc null or "" gives {Motivo=A}; reason "A" with desc "B"
        // gives {Motivo=A, Descricao=B}.
        var param = HashMap<String, String>().apply {
            put("Motivo", reason)
        }

        // isNullOrEmpty lets the compiler treat desc as a non-null String inside this block, which
        // the String-valued map requires.
        if (!desc.isNullOrEmpty()){
            param["Descricao"] = desc
        }

        ApiHelper.getInstance(context).build(60, object : RequestListener{
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.postUndeliveredOrder(orderId, param), listener)
            }
            override fun onError(error: String) {
                displayError(error, "OAuth")
            }
        })
    }

    fun putDeliveryTime(orderId: String,
                        chosenTime: Int,
                        listener: Callback<ResponseWrapper<String>>){

        // The map is typed Any so Tempo stays an Int in the body rather than text; for example,
        // chosenTime 30 goes in as the number 30.
        val param = HashMap<String, Any>().apply {
            put("Tempo", chosenTime)
        }
        ApiHelper.getInstance(context).build(60, object : RequestListener{
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.putDeliveryTime(orderId, param), listener)
            }
            override fun onError(error: String) {
                displayError(error, "OAuth")
            }
        })

    }

    /**
     * Sends no order id and no body; the DeliveryTime list comes back through listener.
     */
    fun getDeliveryTime(listener: Callback<ResponseWrapper<List<DeliveryTime>>>){

        ApiHelper.getInstance(context).build(60, object : RequestListener{
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.getDeliveryTime(), listener)
            }

            override fun onError(error: String) {
                displayError(error, "OAuth")
            }
        })
    }

    fun putAcceptOrder(orderId: String,
                       listener: Callback<ResponseWrapper<List<DeliveryTime>>>){

        ApiHelper.getInstance(context).build(60, object : RequestListener{
            override fun onSuccess(api: IBackendApi) {
                // Only the orderId is sent; this call has no body map.
                ApiHelper.getInstance(context).execute(api.putAcceptOrder(orderId), listener)
            }

            override fun onError(error: String) {
                displayError(error, "OAuth")
            }
        })
    }

    fun putDeclineOrder(orderId: String,
                        description: String,
                        listener: Callback<ResponseWrapper<List<DeliveryTime>>>){
        // Motivo is fixed to RecusouPedido for every decline; only Descricao varies from call to
        // call.
        val param = HashMap<String, Any>().apply {
            put("Motivo", "RecusouPedido")
            put("Descricao", description)
        }
        ApiHelper.getInstance(context).build(60, object : RequestListener{
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.putDeclineOrder(orderId, param), listener)
            }

            override fun onError(error: String) {
                displayError(error, "OAuth")
            }
        })

    }

    fun putConfirmDelivery(orderId: String, paymentMethod: String, listener: Callback<ResponseWrapper<String>>){
        // The payment method string is sent as given under FormaPagamento, with no check on its
        // value.
        val param = HashMap<String, String>().apply {
            put("FormaPagamento", paymentMethod)
        }
        ApiHelper.getInstance(context).build(60, object : RequestListener{
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.putConfirmDelivery(orderId, param), listener)
            }

            override fun onError(error: String) {
                displayError(error, "OAuth")
            }
        })
    }
}
