/*
 * TotalFavorite holds a single favorites count that Gson reads from the "TotalFavoritos" JSON key.
 */
package br.garleno.dist.bonafont.hod.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TotalFavorite {

    @Expose
    @SerializedName("TotalFavoritos")
    var totalFavorite: Int = 0

}
