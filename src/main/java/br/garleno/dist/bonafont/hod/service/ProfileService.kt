/*
 * Wraps the user-profile endpoints of IBackendApi: fetching distributor and deliverer users,
 * updating profile data, posting a push token, and reading the photo, terms, assessments, average
 * rating and favorites. Each method builds an API client through the shared ApiHelper and, only in
 * that build's onSuccess, hands the chosen call and the caller's Callback to ApiHelper.execute.
 * The first four methods pass 60 to build and the rest pass 180. A build error goes to
 * displayError with "OAuth" and never reaches the caller's callback.
 */
package br.garleno.dist.bonafont.hod.service

import android.content.Context
import android.provider.Settings

import br.garleno.dist.bonafont.hod.helper.ApiHelper
import br.garleno.dist.bonafont.hod.helper.ServiceManager
import br.garleno.dist.bonafont.hod.interfaces.RequestListener
import br.garleno.dist.bonafont.hod.model.Consumer
import br.garleno.dist.bonafont.hod.model.Evaluation
import br.garleno.dist.bonafont.hod.model.MediaModel
import br.garleno.dist.bonafont.hod.model.User

import retrofit2.Callback

class ProfileService(context: Context) : ServiceManager(context) {

    /**
     * The two user getters differ only in the API call, getDistribuitorUser versus
     * getDelivererUser, and both pass 60 to build.
     */
    fun getDistribuitorUser(listener: Callback<ResponseWrapper<User>>) {

        ApiHelper.getInstance(context).build(60, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.getDistribuitorUser(), listener)
            }

            override fun onError(error: String) {
                displayError(error, "OAuth")
            }
        })
    }

    fun getDelivererUser(listener: Callback<ResponseWrapper<User>>) {

        ApiHelper.getInstance(context).build(60, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.getDelivererUser(), listener)
            }

            override fun onError(error: String) {
                displayError(error, "OAuth")
            }
        })
    }

    /**
     * body goes unchanged to putForceRegister, so the caller decides every key and value. The map
     * is read only when the build succeeds, so any change the caller makes to it before then is
     * sent too.
     */
    fun putData(body: HashMap<String, Any>, listener: Callback<ResponseWrapper<User>>) {
        ApiHelper.getInstance(context).build(60, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.putForceRegister(body), listener)
            }

            override fun onError(error: String) {
                displayError(error, "OAuth")
            }
        })
    }

    fun putFieldData(userType: String,
                     key: String,
                     value: String,
                     listener: Callback<ResponseWrapper<User>>) {

        // Updates one field, with key under campo and value under valor; for example, key "k" and
        // value "v" give {campo=k, valor=v}, sent together with userType to putDistribuitorUser.
        val params = HashMap<String, Any>().apply {
            put("campo", key)
            put("valor", value)
        }
        ApiHelper.getInstance(context).build(60, object : RequestListener {

            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.putDistribuitorUser(userType, params), listener)
            }

            override fun onError(error: String) {
                displayError(error, "OAuth")
            }
        })
    }

    fun postPushToken(token: String, callback: Callback<ResponseWrapper<String>>){

        // The map is filled now, before build is called, so the device's ANDROID_ID is read once
        // per call on the calling thread.
        val params = HashMap<String, String>().apply {
            val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            put("Identificador", deviceId)
            put("Token", token)
            // The operating-system value is the fixed text android in every request.
            put("SistemaOperacional", "android")
        }

        ApiHelper.getInstance(context).build(180, object : RequestListener{
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.postPushToken(params), callback)
            }
            // This override accepts a null error: with null, nothing is displayed, and the
            // callback is still not called.
            override fun onError(error: String?) {
                error?.let {
                    displayError(it, "OAuth")
                }
            }
        })
    }

    /**
     * userType is forwarded as the sole argument to getUserPhoto, and the response body is typed
     * as a String.
     */
    fun getPhoto(userType: String, callback: Callback<ResponseWrapper<String>>){
        ApiHelper.getInstance(context).build(180, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.getUserPhoto(userType), callback)
            }

            override fun onError(error: String?) {
                error?.let {
                    displayError(it, "OAuth")
                }
            }
        })
    }

    fun getTerms(type: String, callback: Callback<ResponseWrapper<String>>){
        // On a build failure the caller's callback never fires; the error is shown instead.
        ApiHelper.getInstance(context).build(180, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.getTerms(type), callback)
            }

            override fun onError(error: String?) {
                error?.let {
                    displayError(it, "OAuth")
                }
            }
        })
    }

    fun getAssessments(callback: Callback<ResponseWrapper<List<Evaluation>>>){
        ApiHelper.getInstance(context).build(180, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.getAssessments(), callback)
            }

            override fun onError(error: String?) {
                error?.let {
                    displayError(it, "OAuth")
                }
            }
        })
    }

    /**
     * id is forwarded unchanged to getAverageRating; the reply arrives as a single MediaModel.
     */
    fun getAverageRating(id: String, callback: Callback<ResponseWrapper<MediaModel>>){
        ApiHelper.getInstance(context).build(180, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.getAverageRating(id), callback)
            }

            override fun onError(error: String?) {
                error?.let {
                    displayError(it, "OAuth")
                }
            }
        })
    }

    /**
     * Takes no arguments; the list of Consumer values comes back through callback only after a
     * successful build.
     */
    fun getMyFavorites(callback: Callback<ResponseWrapper<List<Consumer>>>){
        ApiHelper.getInstance(context).build(180, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.getMyFavorites(), callback)
            }

            override fun onError(error: String?) {
                error?.let {
                    displayError(it, "OAuth")
                }
            }
        })
    }

}
