/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which needs Google's servers;
 * they can't be had here. The "server" is a setting of this machine: the Java system property
 * firebase.remoteconfig.<key> holds the value of <key>. fetchAndActivate() takes the current values, and
 * getString() reads the activated ones; a key with no value reads as "", as in the library.
 */
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {

    private var activated: Map<String, String> = emptyMap()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    /** The task's result is true when the fetched values differ from the ones active before. */
    @Synchronized
    fun fetchAndActivate(): Task<Boolean> {
        val fetched = System.getProperties().stringPropertyNames()
            .filter { it.startsWith(PREFIX) }
            .associate { it.removePrefix(PREFIX) to System.getProperty(it) }
        val changed = fetched != activated
        activated = fetched
        return Tasks.forResult(changed)
    }

    @Synchronized
    fun getString(key: String): String = activated[key] ?: ""

    companion object {
        private const val PREFIX = "firebase.remoteconfig."

        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
