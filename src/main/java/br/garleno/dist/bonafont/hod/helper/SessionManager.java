/*
 * Stores the logged-in User as Gson JSON and a fingerprint flag in the private "session"
 * SharedPreferences file. Each getInstance call wraps that same file, so all instances see the
 * same data. Writes use apply(), which updates the in-memory values at once and saves to disk in
 * the background.
 */
package br.garleno.dist.bonafont.hod.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import br.garleno.dist.bonafont.hod.model.User;

/**
 * The logged-in user and the fingerprint choice, kept in the app's SharedPreferences so they survive a restart.
 * getUser() decodes a new User on every call.
 */
public class SessionManager {

    private static final String PREFERENCES = "session";
    private static final String KEY_USER = "user";
    private static final String KEY_FINGERPRINT = "fingerprint_enabled";

    private final SharedPreferences preferences;

    private SessionManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SessionManager getInstance(Context context) {
        return new SessionManager(context);
    }

    public User getUser() {
        String json = preferences.getString(KEY_USER, null);
        // With no stored JSON the result is null, not an empty User.
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    public void setUser(User user) {
        // Passing null removes the key, so a later getUser() returns null while the fingerprint
        // flag is kept.
        if (user == null) {
            preferences.edit().remove(KEY_USER).apply();
        } else {
            preferences.edit().putString(KEY_USER, new Gson().toJson(user)).apply();
        }
    }

    public boolean getFingerprintEnabled() {
        // An unset flag reads as false.
        return preferences.getBoolean(KEY_FINGERPRINT, false);
    }

    public void setFingerprintEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_FINGERPRINT, enabled).apply();
    }

    public void clear() {
        // Removes both the user and the fingerprint flag in one edit.
        preferences.edit().clear().apply();
    }
}
