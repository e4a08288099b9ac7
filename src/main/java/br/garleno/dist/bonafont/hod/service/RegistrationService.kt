/*
 * Sends account requests to the backend: login, password change and reset, email validation, code
 * validation and first access. Each method puts its arguments into a string map keyed by the
 * server's field names. It then asks the shared ApiHelper to build an API client, passing 60. On
 * success it hands the matching IBackendApi call and the caller's Retrofit Callback to
 * ApiHelper.execute. If the build fails, the error text is shown in an ErrorDialog, so results
 * reach the caller only through the Callback and only when the build succeeds.
 */
package br.garleno.dist.bonafont.hod.service

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import br.garleno.dist.bonafont.hod.helper.ApiHelper
import br.garleno.dist.bonafont.hod.helper.ServiceManager
import br.garleno.dist.bonafont.hod.interfaces.RequestListener
import br.garleno.dist.bonafont.hod.model.Access
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog

import retrofit2.Callback

class RegistrationService(context: Context) : ServiceManager(context) {

    /**
     * Sends the credentials under the keys "Login" and "Senha", and the caller receives the reply
     * typed as ResponseWrapper<Access>.
     */
    fun postAuthentication(login: String, password: String, listener: Callback<ResponseWrapper<Access>>) {
        val body: HashMap<String, String> = HashMap()
        body["Login"] = login
        body["Senha"] = password

        // The build is asynchronous through RequestListener, so this method returns before the
        // request is sent. Every method in this class passes the same 60.
        ApiHelper.getInstance(context).build(60, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                // The body map is captured by the listener and read only when the build succeeds.
                ApiHelper.getInstance(context).execute(api.postAuthentication(body), listener)
            }

            override fun onError(error: String) {
                try {
                    // The cast throws when the context is not an AppCompatActivity, for example an
                    // application context. The catch below then only prints the trace, so no
                    // dialog appears and the listener is never called.
                    ErrorDialog.showErrorDialog(context as AppCompatActivity, error)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Sends the old and new password under "Anterior" and "Nova", and the reply is typed as
     * ResponseWrapper<String>.
     */
    fun putPassword(oldPassword: String, newPassword: String, listener: Callback<ResponseWrapper<String>>) {
        val body: HashMap<String, String> = HashMap()
        body["Anterior"] = oldPassword
        body["Nova"] = newPassword

        ApiHelper.getInstance(context).build(60, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.putPassword(body), listener)
            }

            override fun onError(error: String) {
                try {
                    ErrorDialog.showErrorDialog(context as AppCompatActivity, error)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Has the same body as putPassword but calls putPasswordnew, and the reply is parsed into
     * ResponseWrapperNew instead of ResponseWrapper.
     */
    fun putPasswordNew(oldPassword: String, newPassword: String, listener: Callback<ResponseWrapperNew<String>>) {
        val body: HashMap<String, String> = HashMap()
        body["Anterior"] = oldPassword
        body["Nova"] = newPassword

        ApiHelper.getInstance(context).build(60, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.putPasswordnew(body), listener)
            }

            override fun onError(error: String) {
                try {
                    ErrorDialog.showErrorDialog(context as AppCompatActivity, error)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * The single emailCpf argument is sent under "Email_CPF" next to "CEP". Which of the two
     * values it holds is up to the caller.
     */
    fun postEmailValidation(emailCpf: String, cep: String, listener: Callback<ResponseWrapper<String>>) {
        val body: HashMap<String, String> = HashMap()
        body["Email_CPF"] = emailCpf
        body["CEP"] = cep

        ApiHelper.getInstance(context).build(60, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.postEmailValidation(body), listener)
            }

            override fun onError(error: String) {
                try {
                    ErrorDialog.showErrorDialog(context as AppCompatActivity, error)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Carries the same two password keys as putPassword plus "Codigo", so the server receives
     * three fields in one request.
     */
    fun putPasswordReset(oldPassword: String, newPassword: String, code: String, listener: Callback<ResponseWrapper<String>>) {
        val body: HashMap<String, String> = HashMap()
        body["Anterior"] = oldPassword
        body["Nova"] = newPassword
        body["Codigo"] = code

        ApiHelper.getInstance(context).build(60, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.putPasswordReset(body), listener)
            }

            override fun onError(error: String) {
                try {
                    ErrorDialog.showErrorDialog(context as AppCompatActivity, error)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Sends only "Codigo", which makes it the smallest body in this class.
     */
    fun postValidationCode(code: String, listener: Callback<ResponseWrapper<String>>) {
        val body: HashMap<String, String> = HashMap()

        body["Codigo"] = code

        ApiHelper.getInstance(context).build(60, object : RequestListener {
            override fun onSuccess(api: IBackendApi) {
                ApiHelper.getInstance(context).execute(api.postValidationCode(body), listener)
            }

            override fun onError(error: String) {
                try {
                    ErrorDialog.showErrorDialog(context as AppCompatActivity, error)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Both branches send the same "Anterior" and "Nova" body and differ only in which endpoint
     * receives it.
     */
    fun putFirstAcess(oldPassword: String, password: String, type: String, callback: Callback<ResponseWrapper<String>>) {
        val body: HashMap<String, String> = HashMap()

        body["Anterior"] = oldPassword
        body["Nova"] = password

        // The match is exact and case-sensitive. "entregador" goes to putDelivererFirstAccess,
        // while any other value, including "Entregador" or an empty string, goes to
        // putFirstAccess.
        if (type == "entregador") {
            ApiHelper.getInstance(context).build(60, object : RequestListener {
                override fun onSuccess(api: IBackendApi) {
                    ApiHelper.getInstance(context).execute(api.putDelivererFirstAccess(body), callback)
                }

                // Here the error is typed as a nullable String, and it is passed to
                // showErrorDialog unchanged.
                override fun onError(error: String?) {
                    try {
                        ErrorDialog.showErrorDialog(context as AppCompatActivity, error)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } else {
            ApiHelper.getInstance(context).build(60, object : RequestListener {
                override fun onSuccess(api: IBackendApi) {
                    ApiHelper.getInstance(context).execute(api.putFirstAccess(body), callback)
                }

                override fun onError(error: String?) {
                    try {
                        ErrorDialog.showErrorDialog(context as AppCompatActivity, error)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }
    }
}
