/*
 * Stand-in for FirebaseInstanceId of Firebase Instance ID (com.google.firebase:firebase-iid), which needs Google's
 * servers and Play services; they can't be had here. The token is a random id made once per install and kept in
 * the app's SharedPreferences. Like the library, getInstance() takes no Context, so the application is found
 * through the process's ActivityThread.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFERENCES = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            SharedPreferences preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String token = preferences.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_TOKEN, token).apply();
            }
            final String result = token;
            return Tasks.<InstanceIdResult>forResult(() -> result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
