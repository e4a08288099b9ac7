/*
 * Holds what Gson reads for a user's access: the first-access flag, user type, ID and name.
 */
package br.garleno.dist.bonafont.hod.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Access {
    @Expose
    @SerializedName("PrimeiroAcesso")
    var firstAccess = false

    @Expose
    @SerializedName("TipoUsuario")
    var userType = ""

    @Expose
    @SerializedName("ID")
    var userId = ""

    @Expose
    @SerializedName("Nome")
    var name = ""
}
