package br.garleno.dist.bonafont.hod.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Like ResponseWrapper, but Gson can build it without a value for "Retorno"; only "Mensagem" is read.
 */
class ResponseWrapperNew<T> {
    @SerializedName("Mensagem")
    @Expose
    var message: String = ""
}
