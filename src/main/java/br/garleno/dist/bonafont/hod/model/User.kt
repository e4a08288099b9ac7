/*
 * Holds one account's profile as Gson reads it from and writes it to JSON, plus a login user,
 * password and type that are filled only through the constructors or setters. Each constructor
 * fills a different subset of fields. The profile strings start empty, but a lateinit field that a
 * constructor skips must be assigned before it is read.
 */
package br.garleno.dist.bonafont.hod.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class User {
    @Expose
    @SerializedName("ID")
    var id: String = ""

    /**
     * Gson writes the key "NomeResponsavel" but accepts either "NomeResponsavel" or "Nome" when
     * reading, so both payload shapes fill name; the same applies to document and cellphone below.
     */
    @Expose
    @SerializedName(value = "NomeResponsavel", alternate = ["Nome"])
    var name: String = ""

    @Expose
    @SerializedName(value = "CNPJ", alternate = ["CPF"])
    var document: String = ""

    @Expose
    @SerializedName("RazaoSocial")
    var companyName: String = ""

    @Expose
    @SerializedName("NomeFantasia")
    var tradingName: String = ""

    @Expose
    @SerializedName("Email")
    var email: String = ""

    @Expose
    @SerializedName("TelefoneResidencial")
    var phone: String = ""

    @Expose
    @SerializedName(value = "TelefoneComercial", alternate = ["Telefone"])
    var cellphone: String = ""

    @Expose
    @SerializedName(value = "Imagem")
    var avatar: String = ""


    lateinit var user: String
    lateinit var password: String
    lateinit var type: String

    constructor()

    constructor(
        user: String,
        password: String,
        type: String,
        id: String,
        name: String
    ) {
        this.user = user
        this.password = password
        this.type = type
        this.id = id
        this.name = name
    }

    constructor(
        user: String,
        password: String
    ) {
        this.user = user
        this.password = password
    }

    constructor(
        user: String,
        password: String,
        type: String,
        id: String,
        name: String,
        document: String,
            cellphone: String,
        phone: String
    ) {
        this.user = user
        this.password = password
        this.type = type
        this.id = id
        this.name = name
        this.document = document
        this.cellphone = cellphone
        this.phone = phone
    }

}
