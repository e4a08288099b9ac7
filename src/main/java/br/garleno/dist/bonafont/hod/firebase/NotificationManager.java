/*
 * Receives Firebase Cloud Messaging events for the app. onNewToken fetches the current instance ID
 * token and stores it in IdManager.token. onMessageReceived reads the "alert" text and the
 * "idpedido" order id from the data payload; when both are present, openDialog either broadcasts
 * the id locally to an OrdersActivity on top or falls back to sendNotification. Otherwise
 * sendNotification posts a system notification that opens OrdersActivity, with the order id
 * attached when there is one.
 */
package br.garleno.dist.bonafont.hod.firebase;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.view.orders.OrdersActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class NotificationManager extends FirebaseMessagingService {

    /**
     * Built from the package name and the raw resource id; used as the channel sound on Android O
     * and later and as the builder sound on earlier versions.
     */
    Uri NOTIFICATION_SOUND_URI = Uri.parse("android.resource://br.garleno.dist.bonafont.hod/" + R.raw.notification);

    @Override
    public void onNewToken(String s) {
        // The token argument is not read; the token is fetched again asynchronously, a failed task
        // leaves IdManager.token unchanged, and a null result stores an empty string.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    InstanceIdResult instanceIdResult = task.getResult();
                    String token = instanceIdResult != null ? instanceIdResult.getToken() : "";
                    IdManager.token = token;

                    Log.i("fcmtoken", "-----------------------------------------------------------------------fcmtoken=" + token);
                });

    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Map<String, String> payload = message.getData();

        // A missing "alert" key becomes an empty body.
        String body = payload.get("alert") != null ? payload.get("alert").toString() : "";

        // An "idpedido" of "0" counts as no order, so such a payload goes to sendNotification
        // without an order id extra.
        String notificationId = "";
        if (payload.get("idpedido") != null && !payload.get("idpedido").toString().equals("0")) {
            notificationId = payload.get("idpedido").toString();
        }

        if (body != null && !body.isEmpty() && notificationId != null && !notificationId.isEmpty()) {
            openDialog(body, notificationId);
        } else {
            sendNotification(body, notificationId);
        }

    }

    private void openDialog(String body, String notificationId) {
        try {
            User user = SessionManager.getInstance(getApplicationContext()).getUser();
            // Users whose type is "entregador" get neither a broadcast nor a notification from
            // this path.
            if (!user.getType().equals("entregador")) {
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // With no running task to look at, the message becomes a notification.
                if (am == null || am.getRunningTasks(1).isEmpty()) {
                    sendNotification(body, notificationId);
                    return;
                }
                // An exception here, such as a null user, is only printed, so the message is
                // dropped.
                ComponentName cn = am.getRunningTasks(1).get(0).topActivity;

                // When this app's OrdersActivity is on top, the order id goes out as a local
                // broadcast with action "messageReceive" and extra "idOrder" instead of a
                // notification.
                if (cn.getPackageName().contains("br.garleno.dist.bonafont")
                        && cn.getClassName().contains("OrdersActivity")) {
                    final Intent intent = new Intent("messageReceive");
                    intent.putExtra("idOrder", notificationId);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                } else {
                    sendNotification(body, notificationId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void sendNotification(String msgBody, String notificationId) {

        // On Android O and later the channel is created on every call; re-creating an existing
        // channel id does not change its sound or importance, so those settings take effect only
        // the first time.
        String CHANNEL_ID = "garleno_channel";

        NotificationCompat.Builder notificationBuilder;

        android.app.NotificationManager notificationManager;
        if ((notificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)) == null) {
            return;
        }

        int icon = R.drawable.push_icon;

        int color = ContextCompat.getColor(this, R.color.dark_orange);

        String contentText = msgBody;
        CharSequence name = "garleno";
        int importance = android.app.NotificationManager.IMPORTANCE_HIGH;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            @SuppressLint("WrongConstant") AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setSound(NOTIFICATION_SOUND_URI, audioAttributes);
            notificationManager.createNotificationChannel(mChannel);
        }

        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Bonafont")
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setContentText(contentText)
                .setSound(NOTIFICATION_SOUND_URI);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(icon);
            notificationBuilder.setColor(color);
        } else {
            notificationBuilder.setSmallIcon(icon);
        }

        Intent intent = new Intent(this, OrdersActivity.class);
        // A timestamp action makes each intent distinct under Intent.filterEquals, so with the
        // fixed request code and FLAG_UPDATE_CURRENT each notification gets its own PendingIntent
        // and keeps its own "idOrder" extra.
        intent.setAction(Long.toString(System.currentTimeMillis()));

        if (!notificationId.isEmpty()) {
            intent.putExtra("idOrder", notificationId);
        }

        // The same request code for every notification, derived from the package name.
        int requestCode = getPackageName().hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        notificationBuilder.setContentIntent(pendingIntent);

        // The current time truncated to int serves as the notification id, so notifications posted
        // in different milliseconds stack rather than replace each other.
        int id = (int) System.currentTimeMillis();
        notificationManager.notify(id, notificationBuilder.build());
    }

}
