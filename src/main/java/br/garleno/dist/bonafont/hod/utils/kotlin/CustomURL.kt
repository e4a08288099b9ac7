/*
 * Sets the global Constants.BASE_URL from the Firebase Remote Config key "URL" each time
 * getURLFirebase runs. The fetch is asynchronous, so BASE_URL changes only when the completion
 * listener fires, and any code that reads it earlier sees its previous value.
 */
package br.garleno.dist.bonafont.hod.utils.kotlin

import android.text.TextUtils

import br.garleno.dist.bonafont.hod.Constants

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

class CustomURL {

    private lateinit var remoteConfig: FirebaseRemoteConfig

    fun getURLFirebase() {
        remoteConfig = Firebase.remoteConfig

        val configSettings = remoteConfigSettings {
            // With a zero interval, each call may fetch from the server instead of reusing a
            // cached result.
            minimumFetchIntervalInSeconds = 0
        }
        remoteConfig.setConfigSettingsAsync(configSettings)

        // Falls back to the default base URL when the remote value is empty or the fetch fails
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val url = remoteConfig.getString("URL")

                    if (url != null && !TextUtils.isEmpty(url)) {
                        Constants.BASE_URL = url
                    } else {
                        Constants.BASE_URL = "https://staging-server.example/api/"
                    }

                } else {
                    Constants.BASE_URL = "https://staging-server.example/api/"
                }
            }
    }


}
