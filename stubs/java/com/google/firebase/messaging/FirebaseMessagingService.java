/*
 * Stand-in for FirebaseMessagingService of Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which
 * needs Google's servers and Play services; they can't be had here. It is a plain Service: nothing delivers
 * messages to it from outside, so a token or a message reaches the subclass only through onNewToken /
 * onMessageReceived called on it directly.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
