/*
 * Declares the Retrofit endpoints the app calls on its backend. They cover token retrieval,
 * account flows (registration, passwords, profile data, photos, terms) and order handling
 * (listing, details, accepting, declining, timing, linking a deliverer, confirming delivery). Each
 * method returns an unexecuted Call that the caller runs with execute or enqueue, and paths
 * resolve against the base URL of the Retrofit instance. Most replies come inside ResponseWrapper
 * with the payload type as its generic argument. Request bodies are plain maps that the converter
 * installed on the Retrofit builder serializes.
 */
package br.garleno.dist.bonafont.hod.service

import br.garleno.dist.bonafont.hod.model.Access
import br.garleno.dist.bonafont.hod.model.Consumer
import br.garleno.dist.bonafont.hod.model.DelivererResponse
import br.garleno.dist.bonafont.hod.model.DeliveryTime
import br.garleno.dist.bonafont.hod.model.Evaluation
import br.garleno.dist.bonafont.hod.model.MediaModel
import br.garleno.dist.bonafont.hod.model.OAuth
import br.garleno.dist.bonafont.hod.model.Order
import br.garleno.dist.bonafont.hod.model.OrdersResponse
import br.garleno.dist.bonafont.hod.model.User

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface IBackendApi {

    /**
     * Sends the credentials as form-encoded fields rather than a JSON body. The reply is parsed
     * straight into OAuth, not into a ResponseWrapper.
     */
    @FormUrlEncoded
    @POST("auth")
    fun postAuth(
        @Field("grant_type") grantType: String,
        @Field("username") username: String,
        @Field("password") password: String,
    ): Call<OAuth>

    @POST("distribuidor/force-register")
    fun forceRegister(
        @Body body: Map<String, String>
    ): Call<ResponseWrapper<String>>

    @POST("distribuidor/autenticacao")
    fun postAuthentication(
        @Body body: Map<String, String>
    ): Call<ResponseWrapper<Access>>

    @PUT("distribuidor/senha/reset")
    fun putPasswordReset(
        @Body body: Map<String, String>
    ): Call<ResponseWrapper<String>>

    @PUT("distribuidor/senha")
    fun putPassword(
        @Body body: Map<String, String>
    ): Call<ResponseWrapper<String>>

    /**
     * This has the same verb and path as putPassword, and only the reply wrapper differs. Callers
     * pick whichever matches the response shape they expect to parse.
     */
    @PUT("distribuidor/senha")
    fun putPasswordnew(
        @Body body: Map<String, String>
    ): Call<ResponseWrapperNew<String>>

    @PUT("distribuidor/senha/primeira")
    fun putFirstAccess(
        @Body body: Map<String, String>
    ): Call<ResponseWrapper<String>>

    @POST("distribuidor/validacao/email")
    fun postEmailValidation(
        @Body body: Map<String, String>
    ): Call<ResponseWrapper<String>>

    @POST("distribuidor/validacao/codigo")
    fun postValidationCode(
        @Body body: Map<String, String>
    ): Call<ResponseWrapper<String>>

    @PUT("distribuidor/cadcpfdtnasc")
    fun putForceRegister(
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResponseWrapper<User>>

    @PUT("distribuidor/dadosPessoais")
    fun putPersonalData(
        @Body body: Map<String, String>
    ): Call<ResponseWrapper<String>>

    @GET("distribuidor/{tipoUsuario}/foto")
    fun getUserPhoto(
        @Path("tipoUsuario") userType: String
    ): Call<ResponseWrapper<String>>

    @GET("consumidor/termos/{tipo}")
    fun getTerms(
        @Path("tipo") type: String
    ): Call<ResponseWrapper<String>>

    @GET("distribuidor/dadosDistribuidor")
    fun getDistribuitorUser(): Call<ResponseWrapper<User>>

    @PUT("distribuidor/{tipoUsuario}/cadastro")
    fun putDistribuitorUser(
        @Path("tipoUsuario") userType: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResponseWrapper<User>>

    @PUT("distribuidor/entregador/senha/primeira")
    fun putDelivererFirstAccess(
        @Body body: Map<String, String>
    ): Call<ResponseWrapper<String>>

    @GET("distribuidor/dadosEntregador")
    fun getDelivererUser(): Call<ResponseWrapper<User>>

    @PUT("distribuidor/dadosEntregador")
    fun putDelivererUser(
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResponseWrapper<User>>

    /**
     * This listing returns the orders as a bare list inside the wrapper. The deliverer listing
     * below returns them inside OrdersResponse instead.
     */
    @GET("distribuidor/pedidos/{status}")
    fun getOrdersByStatus(
        @Path("status") orderStatus: String
    ): Call<ResponseWrapper<List<Order>>>

    @GET("distribuidor/pedidos/entregador/{status}")
    fun getDelivererOrders(
        @Path("status") orderStatus: String
    ): Call<ResponseWrapper<OrdersResponse>>

    @GET("distribuidor/pedido/detalhe/{id}")
    fun getOrderDetails(
        @Path("id") orderId: String
    ): Call<ResponseWrapper<Order>>

    @POST("distribuidor/pushtoken")
    fun postPushToken(
        @Body body: Map<String, String>
    ): Call<ResponseWrapper<String>>

    @PUT("distribuidor/pedido/confirmarentrega/{id}")
    fun putConfirmDelivery(
        @Path("id") orderId: String,
        @Body body: Map<String, String>
    ): Call<ResponseWrapper<String>>

    @PUT("distribuidor/pedido/cancelar/{id}")
    fun putCancelOrder(
        @Path("id") orderId: String,
        @Body body: Map<String, String>
    ): Call<ResponseWrapper<String>>

    /**
     * Declining sends a body with mixed value types and, like accepting, gets back a list of
     * DeliveryTime.
     */
    @PUT("distribuidor/pedido/recusar/{id}")
    fun putDeclineOrder(
        @Path("id") orderId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResponseWrapper<List<DeliveryTime>>>

    /**
     * Accepting sends no body; the order id in the path is the only input.
     */
    @PUT("distribuidor/pedido/aceitar/{id}")
    fun putAcceptOrder(
        @Path("id") orderId: String
    ): Call<ResponseWrapper<List<DeliveryTime>>>

    /**
     * Tempo is put in as an Int, so it serializes as a JSON number, not a string.
     */
    @PUT("distribuidor/pedido/informar-tempo/{id}")
    fun putDeliveryTime(
        @Path("id") orderId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResponseWrapper<String>>

    @GET("distribuidor/pedidos/entregadores/{id}")
    fun getDeliverer(
        @Path("id") id: String
    ): Call<ResponseWrapper<DelivererResponse>>

    @GET("distribuidor/media/{id}")
    fun getAverageRating(
        @Path("id") id: String
    ): Call<ResponseWrapper<MediaModel>>

    /**
     * Returns the list of DeliveryTime entries with no path or body input.
     */
    @GET("distribuidor/pedido/tempos-entrega")
    fun getDeliveryTime(): Call<ResponseWrapper<List<DeliveryTime>>>

    @GET("distribuidor/avaliacoes")
    fun getAssessments(): Call<ResponseWrapper<List<Evaluation>>>

    @POST("distribuidor/pedido/vincularentregador/{id}")
    fun postLinkDeliverer(
        @Path("id") id: String,
        @Body body: Map<String, String>
    ): Call<ResponseWrapper<String>>

    @GET("distribuidor/consumidor-favoritos")
    fun getMyFavorites(): Call<ResponseWrapper<List<Consumer>>>

    /**
     * An unsuccessful delivery is reported with POST, while a successful one goes through
     * putConfirmDelivery with PUT.
     */
    @POST("distribuidor/pedido/confirmarentregamalsucedida/{id}")
    fun postUndeliveredOrder(
        @Path("id") orderId: String,
        @Body body: Map<String, String>
    ): Call<ResponseWrapper<String>>


}
