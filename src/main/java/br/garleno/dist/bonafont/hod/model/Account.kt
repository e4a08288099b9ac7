/*
 * Holds a user account's name, login, password, email, CPF and promotions opt-in, which Gson fills
 * from or writes to JSON.
 */
package br.garleno.dist.bonafont.hod.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Account {
    @Expose
    @SerializedName("Nome")
    var name = ""

    @Expose
    @SerializedName("Login")
    var login = ""

    @Expose
    @SerializedName("Senha")
    var password = ""

    @Expose
    @SerializedName("Email")
    var email = ""

    @Expose
    @SerializedName("CPF")
    var cpf = ""

    @Expose
    @SerializedName("Promocoes")
    var promotions = false
}
