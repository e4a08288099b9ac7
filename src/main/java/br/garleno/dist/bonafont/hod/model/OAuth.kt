/*
 * OAuth holds a bearer token response from JSON and decides whether it is still usable. validate
 * compares the calendar day of the expires text with today's day in UTC, and it treats a missing
 * token or any parse failure as invalid.
 */
package br.garleno.dist.bonafont.hod.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class OAuth() {

    @SerializedName("access_token")
    @Expose
    var token: String? = null

    @SerializedName("token_type")
    @Expose
    var type: String? = null

    @SerializedName("expires_in")
    @Expose
    var expiresIn: Long? = null

    @SerializedName("userName")
    @Expose
    var username: String? = null

    @SerializedName(".issued")
    @Expose
    var issued: String? = null

    @SerializedName(".expires")
    @Expose
    var expires: String? = null

    constructor(
        token: String,
        type: String,
        expiresIn: Long,
        username: String,
        issued: String,
        expires: String
    ) : this() {
        this.token = token
        this.type = type
        this.expiresIn = expiresIn
        this.username = username
        this.issued = issued
        this.expires = expires
    }

    /**
     * Returns true only when the token is non-empty and its expiry falls on a later UTC day than
     * now; any exception yields false.
     */
    fun validate(): Boolean {

        try {

            // If token is null, the !! throws, and the catch below turns that into false.
            if (token?.length!! > 0) {

                //Valida timestamps
                val sdf = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US)
                sdf.timeZone = TimeZone.getTimeZone("GMT")
                var dayHodFormat = 0L
                var dayCurFormat = 0L

                //Converte data da API
                val date = sdf.parse(expires?.replace(" GMT", ""))
                //Objeto data atual
                val d = Date(System.currentTimeMillis())

                //Obtém o dia a partir dos milissegundos da API
                dayHodFormat = (date.time / 86400000L)

                //Obtém o dia a partir dos milissegundos locais
                dayCurFormat = (d.time / 86400000L)

                // Whole days since the epoch: expiry at 172,800,000 ms is day 2, now at
                // 100,000,000 ms is day 1, so 2 - 1 = 1 and the result is true. On the same day
                // the difference is 0, so the token is already invalid.
                return dayHodFormat - dayCurFormat > 0

            } else
                return false
        } catch (ex: Exception) {
            return false
        }

    }

}
