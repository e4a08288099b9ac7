/*
 * Requests an OAuth token by building ApiHelper with no arguments and sending postAuth with a
 * "password" grant and fixed client strings through nonAuthenticated, delivering the result to the
 * listener.
 */
package br.garleno.dist.bonafont.hod.service

import android.content.Context

import br.garleno.dist.bonafont.hod.helper.ApiHelper
import br.garleno.dist.bonafont.hod.helper.ServiceManager
import br.garleno.dist.bonafont.hod.model.OAuth

import retrofit2.Callback

class ValidationService(context: Context) : ServiceManager(context) {

    fun postAuth(listener: Callback<OAuth>) {

        ApiHelper.getInstance(context).build().nonAuthenticated(ApiHelper.api.postAuth("password", "CLIENT_ID_PLACEHOLDER", "CLIENT_SECRET_PLACEHOLDER"), listener)
    }
}
