/*
 * Generic envelope that Gson fills from backend JSON: a success flag, the typed payload under
 * "Retorno", a message, and two popup flags, each mapped through @SerializedName.
 */
package br.garleno.dist.bonafont.hod.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponseWrapper<T>(t: T) {
    @SerializedName("Sucesso")
    @Expose
    var success: Boolean = false

    @SerializedName("Retorno")
    @Expose
    var response: T = t

    @SerializedName("Mensagem")
    @Expose
    var message: String = ""

    @SerializedName("CarregaPopup")
    @Expose
    var forceRegister: Boolean = false

    @SerializedName("PopupLoja")
    @Expose
    var updateVersion = false
}
