/*
 * Robolectric tests for the settings screen, the password change, log out, the tabbed home screen,
 * the no-internet handling and push messages. Tests sign in, build a screen, act on its views and
 * then check session state, started intents, dialogs found by fragment tag, backend records and
 * posted notifications. Dialog lookups idle the main looper first, and the rotation test recreates
 * the activity to check that the dialogs come back. Small helpers at the end fill the password
 * fields, find the shown tab and send a swipe.
 */
package br.garleno.dist.bonafont.hod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import br.garleno.dist.bonafont.hod.firebase.IdManager;
import br.garleno.dist.bonafont.hod.firebase.NotificationManager;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.utils.InternetUtils;
import br.garleno.dist.bonafont.hod.view.access.login.LoginActivity;
import br.garleno.dist.bonafont.hod.view.access.redefine_password.RedefinePasswordActivity;
import br.garleno.dist.bonafont.hod.view.information_activity.failure_connect.InternetFailureActivity;
import br.garleno.dist.bonafont.hod.view.main.MainActivity;
import br.garleno.dist.bonafont.hod.view.main.tabsfragments.FirstTabFragment;
import br.garleno.dist.bonafont.hod.view.main.tabsfragments.SecondTabFragment;
import br.garleno.dist.bonafont.hod.view.main.tabsfragments.ThirdTabFragment;
import br.garleno.dist.bonafont.hod.view.menu.TermsActivity;
import br.garleno.dist.bonafont.hod.view.orders.OrdersActivity;
import br.garleno.dist.bonafont.hod.view.profile.MyProfileActivity;
import br.garleno.dist.bonafont.hod.view.settings.SettingsActivity;

/** Settings, change password, log out, the five-tab home, no internet and push (J8, J9, J34-J37, B1, B2). */
public class SettingsPushJobsTest extends AppTest {

    @Test
    public void settingsKeepTheFingerprintChoiceAndTagThePushSwitches() {
        signIn("distribuidor@exemplo.com", "Senha123");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("v.5.3.3", text(settings, R.id.appVersion));
        // Each tap flips the fingerprint choice and the session keeps it: the first tap enables it
        // and the second disables it.
        settings.findViewById(R.id.swFingerprint).performClick();
        assertTrue(SessionManager.getInstance(settings).getFingerprintEnabled());
        settings.findViewById(R.id.swFingerprint).performClick();
        assertFalse(SessionManager.getInstance(settings).getFingerprintEnabled());

        settings.findViewById(R.id.swOrderStatus).performClick();
        settings.findViewById(R.id.swPromo).performClick();
        // Each push switch tap writes one analytics log line ending with the push-notifications
        // label, so two taps give a count of 2; other lines under the same tag are not counted.
        long tags = ShadowLog.getLogsForTag("Bonafont-GA").stream()
                .filter(l -> l.msg.endsWith("Settings_Notificações de push")).count();
        assertEquals(2, tags);

        settings.findViewById(R.id.btnTerms).performClick();
        assertEquals(TermsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationSwitchAsksForThePermissionThenLeadsToTheSettings() {
        signIn("distribuidor@exemplo.com", "Senha123");
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is on but location permission is not yet granted, so the switch starts off.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat gps = settings.findViewById(R.id.swGps);
        assertFalse(gps.isChecked());

        gps.performClick();
        // The first tap only asks for fine location; the test grants it and replays the answer
        // with request code 1, after which the switch turns on.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        settings.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(gps.isChecked());

        // switching off only explains where the permission is changed; cancelling puts the switch back
        gps.performClick();
        // Switching off cannot revoke a permission, so the screen shows the CheckGPS dialog, which
        // points to the app's settings.
        View dialog = dialog(settings, "CheckGPS");
        assertTrue(text(dialog, R.id.tvInfoRequest).startsWith("Para alterar as configurações de gps"));
        dialog.findViewById(R.id.btnCancel).performClick();
        // Cancelling keeps the switch on, which matches the permission that is still granted.
        assertTrue(gps.isChecked());
        gps.performClick();
        dialog(settings, "CheckGPS").findViewById(R.id.btnConfig).performClick();
        Intent details = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The config button opens this app's own details page, addressed by its package name.
        assertEquals("package:br.garleno.dist.bonafont.hod", details.getDataString());

        // with the GPS off, switching on leads to the device's location settings
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS disabled, the same dialog's button leads to the device's location settings
        // instead.
        gps.performClick();
        dialog(settings, "CheckGPS").findViewById(R.id.btnConfig).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void changePasswordStoresTheNewOneOnTheServerAndInTheSession() {
        signIn("entregador@exemplo.com", "Senha123");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btnChangePassword).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        // The change-password screen is built from the intent that settings fired, so any extras
        // it carries reach the screen.
        RedefinePasswordActivity screen = Robolectric.buildActivity(RedefinePasswordActivity.class, next).setup().get();

        type(screen, "Senha123", "NovaSenha9", "NovaSenha9");
        // The right current password, a new one with upper and lower case and a digit, and a
        // matching confirmation enable the button.
        assertTrue(screen.findViewById(R.id.btnSavePass).isEnabled());
        screen.findViewById(R.id.btnSavePass).performClick();
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // The server already holds the new password when the success dialog appears, before that
        // dialog is confirmed.
        assertEquals("NovaSenha9", backend.user("entregador@exemplo.com").get("Senha").getAsString());
        advance(500);
        ((Fragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.btnDialog).performClick();
        // The session keeps the password Base64-encoded, so it is decoded before the check, which
        // runs after the dialog's button is tapped.
        assertEquals("NovaSenha9", new String(Base64.decode(SessionManager.getInstance(screen).getUser().getPassword(), Base64.DEFAULT)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changePasswordNeedsAStrongMatchingOneAndTheRightCurrentOne() {
        signIn("entregador@exemplo.com", "Senha123");
        RedefinePasswordActivity screen = Robolectric.buildActivity(RedefinePasswordActivity.class).setup().get();
        type(screen, "Senha123", "NovaSenha9", "NovaSenha8");
        // A confirmation that does not match keeps Save disabled.
        assertFalse(screen.findViewById(R.id.btnSavePass).isEnabled());
        type(screen, "Senha123", "novasenha", "novasenha");
        // An all-lowercase password without a digit is refused even when both fields match.
        assertFalse(screen.findViewById(R.id.btnSavePass).isEnabled());

        type(screen, "Errada123", "NovaSenha9", "NovaSenha9");
        screen.findViewById(R.id.btnSavePass).performClick();
        // A wrong current password passes the checks on the device, so the refusal comes from the
        // server, shown as its message, and the stored password stays as it was.
        waitUntil(() -> screenTexts(screen).contains("A senha atual não confere"));
        assertEquals("Senha123", backend.user("entregador@exemplo.com").get("Senha").getAsString());
    }

    @Test
    public void leavingTheAppClearsTheSessionAndOpensTheLogIn() {
        signIn("distribuidor@exemplo.com", "Senha123");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btnLeaveApp).performClick();
        // Leaving clears the session user, starts the login screen and finishes settings.
        assertNull(SessionManager.getInstance(settings).getUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void homeTabsAndSwipesMoveBetweenTheFragmentsAndTheFirstTabOpensSettingsAndOrders() {
        signIn("distribuidor@exemplo.com", "Senha123");
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The home screen opens on the first tab.
        assertTrue(shown(home) instanceof FirstTabFragment);

        home.findViewById(R.id.rlTap3).performClick();
        advance(300);
        assertTrue(shown(home) instanceof ThirdTabFragment);
        // The gray round marks each tab that is not selected: it is hidden for tab 3 and shown for
        // tab 1.
        assertEquals(View.GONE, home.findViewById(R.id.llRound3Gray).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llRound1Gray).getVisibility());
        // A swipe from x 100 to x 900 moves right and goes one tab back: from the third tab to the
        // second, then from the second to the first.
        swipe(shown(home).getView(), 100, 900);
        assertTrue(shown(home) instanceof SecondTabFragment);
        swipe(shown(home).getView(), 100, 900);
        assertTrue(shown(home) instanceof FirstTabFragment);

        shown(home).getView().findViewById(R.id.ivBtnConfig).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A tap and a long press on the new-request button both open the orders screen.
        shown(home).getView().findViewById(R.id.rlBtnNewRequest).performClick();
        assertEquals(OrdersActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shown(home).getView().findViewById(R.id.rlBtnNewRequest).performLongClick();
        assertEquals(OrdersActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // a tab chosen while the last one still slides leaves only itself selected
        home.findViewById(R.id.rlTap2).performClick();
        home.findViewById(R.id.rlTap4).performClick();
        advance(600);
        // Tab 2 is tapped and tab 4 right after it, during the transition; after 600 ms only tab 4
        // has the white selected background and tab 2 is transparent.
        assertEquals(Color.WHITE, ((ColorDrawable) home.findViewById(R.id.rlTap4).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) home.findViewById(R.id.rlTap2).getBackground()).getColor());
    }

    @Test
    public void withoutInternetTheAppSaysSoAndTheNoInternetScreenAnswersItsCaller() {
        signIn("distribuidor@exemplo.com", "Senha123");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network takes the device offline for this test.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // The profile load finds no connection and shows the disconnected message.
        waitUntil(() -> screenTexts(profile).contains("Você está desconectado!"));

        InternetFailureActivity retry = Robolectric.buildActivity(InternetFailureActivity.class).setup().get();
        assertTrue(screenTexts(retry).contains("Sem conexão com a internet"));
        retry.findViewById(R.id.btnRefresh).performClick();
        // Refresh answers the caller with RESULT_OK and the close icon with RESULT_CANCELED; both
        // finish the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(retry).getResultCode());
        assertTrue(retry.isFinishing());
        InternetFailureActivity close = Robolectric.buildActivity(InternetFailureActivity.class).setup().get();
        close.findViewById(R.id.ivClose).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(close).getResultCode());
        assertTrue(close.isFinishing());
    }

    @Test
    public void pushTokenIsRegisteredWithTheBackendAfterLogIn() {
        // A fixed device id is set so that the registration below can be matched against it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "8af3c2d1e0b94f67");
        NotificationManager service = Robolectric.buildService(NotificationManager.class).create().get();
        // The token passed in is not the one kept: the wait ends once IdManager.token holds a
        // value other than that argument.
        service.onNewToken("ignored");
        waitUntil(() -> IdManager.token != null && !IdManager.token.equals("ignored"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.etEmail)).setText("distribuidor@exemplo.com");
        ((TextView) login.findViewById(R.id.etPassword)).setText("Senha123");
        // Logging in through the real form is what triggers the token registration.
        login.findViewById(R.id.btnSingnin).performClick();
        waitUntil(() -> !backend.pushTokens().isEmpty());
        JsonObject registered = backend.pushTokens().get(0);
        assertEquals(IdManager.token, registered.get("Token").getAsString());
        assertEquals("android", registered.get("SistemaOperacional").getAsString());
        // The registration carries the token, the platform name, the signed-in distributor's user
        // id 42 and the device id set above.
        assertEquals("42", registered.get("UsuarioID").getAsString());
        assertEquals("8af3c2d1e0b94f67", registered.get("Identificador").getAsString());
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheOrders() {
        signIn("distribuidor@exemplo.com", "Senha123");
        // onTop brings settings to the front, so the app has a running task when the push arrives.
        onTop(SettingsActivity.class);
        push(Map.of("alert", "Novo pedido #1001", "idpedido", "1001"));
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Bonafont", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Novo pedido #1001", shadowOf(shown.get(0)).getContentText().toString());
        // The notification's pending intent opens the orders screen, with the idpedido value
        // passed on as idOrder.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(OrdersActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1001", open.getStringExtra("idOrder"));
        // The orders screen needs fine location, so it is granted before the screen is built from
        // the notification's intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, open).setup().get();
        assertTrue(screenTexts(orders).contains("Pedidos"));
        // Opening orders with that id shows the order in a popup.
        assertTrue(texts(popup(orders)).contains("#1001"));
    }

    @Test
    public void pushMessageRules() {
        signIn("entregador@exemplo.com", "Senha123");
        onTop(SettingsActivity.class);
        // a deliverer gets no new-order message
        push(Map.of("alert", "Novo pedido #1001", "idpedido", "1001"));
        // No notification is posted for the deliverer.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        // a message without an order is a plain notification, for anyone; it opens the orders without an id
        push(Map.of("alert", "Atualize o aplicativo", "idpedido", "0"));
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Atualize o aplicativo", shadowOf(shown).getContentText().toString());
        // An idpedido of 0 counts as no order, so the intent that opens orders has no idOrder
        // extra.
        assertFalse(shadowOf(shown.contentIntent).getSavedIntent().hasExtra("idOrder"));

        // a new order for a distributor while no task of the app runs is a notification too
        signIn("distribuidor@exemplo.com", "Senha123");
        ActivityManager tasks = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // With the task list empty the app has no running task, and a new order for a distributor
        // still produces a notification.
        shadowOf(tasks).setTasks(List.of());
        push(Map.of("alert", "Novo pedido #1002", "idpedido", "1002"));
        assertTrue(shadowOf(notifications()).getAllNotifications().stream()
                .anyMatch(n -> "Novo pedido #1002".equals(shadowOf(n).getContentText().toString())));
    }

    @Test
    public void theLocationAndNoInternetDialogsComeBackAfterARotation() {
        signIn("distribuidor@exemplo.com", "Senha123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.get().findViewById(R.id.swGps).performClick();
        // The dialog is shown before the recreate, so finding it again afterwards proves that it
        // is restored.
        dialog(controller.get(), "CheckGPS");
        controller.recreate();
        View gps = dialog(controller.get(), "CheckGPS");
        assertTrue(text(gps, R.id.tvInfoRequest).startsWith("Para alterar as configurações de gps"));
        gps.findViewById(R.id.btnCancel).performClick();
        // After the rotation, cancelling still keeps the switch on.
        assertTrue(((SwitchCompat) controller.get().findViewById(R.id.swGps)).isChecked());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // handleConnection returns true while offline, and the main looper is idled so that
        // whatever it posted runs before the recreate.
        assertTrue(InternetUtils.handleConnection(controller.get()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the recreate, the full no-internet message is still on screen.
        assertTrue(screenTexts(controller.get()).contains("Sem conexão com a internet. Verifique sua rede e tente novamente."));
    }

    private static android.app.NotificationManager notifications() {
        // The name is fully qualified because the imported NotificationManager in this file is the
        // app's push service, which has the same simple name.
        return (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void type(Activity screen, String current, String password, String confirm) {
        ((TextView) screen.findViewById(R.id.etPassword)).setText(current);
        ((TextView) screen.findViewById(R.id.etNewPassword)).setText(password);
        ((TextView) screen.findViewById(R.id.etConfirmPassword)).setText(confirm);
    }

    private static View dialog(AppCompatActivity activity, String tag) {
        // Idling the main looper lets pending fragment transactions commit before the dialog is
        // looked up by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static Fragment shown(MainActivity home) {
        // The current tab is whichever fragment sits in flContent.
        return home.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** A quick horizontal fling from fromX to toX, then the tab change that follows it. */
    private static void swipe(View view, float fromX, float toX) {
        // All three events share one down time; the move at the midpoint and the up 20 ms later
        // make a fast horizontal fling, so 100 to 900 moves through 500, all at y 500.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 500, 0));
        // Advancing 300 ms lets the tab change that follows the fling finish.
        advance(300);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        // This overload reads text inside a dialog's view rather than an activity.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
