package br.garleno.dist.bonafont.hod;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start: runs the app in its host, Robolectric, the way a phone starts it. It launches the
 * manifest's launcher intent against the backend stand-in, lets each screen run on, and prints the
 * activity and the texts of every screen it reaches. With -Dlogin=... -Dpassword=... it signs in on
 * the log-in screen. Not a *Test, so the test run leaves it out; the README's start command runs it.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String login = System.getProperty("login"), password = System.getProperty("password");
        // Fingerprint is granted at install; location is the one the user allows when the orders screen asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        for (int screens = 0; intent != null && screens < 4; screens++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle(activity);
            System.out.println("== " + type.getSimpleName() + "\n   " + String.join("\n   ", screenTexts(activity)));
            if (login != null && activity.findViewById(R.id.btnSingnin) != null) {
                ((EditText) activity.findViewById(R.id.etEmail)).setText(login);
                ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
                activity.findViewById(R.id.btnSingnin).performClick();
                login = null;
                settle(activity);
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Runs a screen on until it opens another, or shows texts that stay the same for a second. */
    private static void settle(Activity activity) {
        long[] since = {System.currentTimeMillis()};
        List<?>[] last = {screenTexts(activity)};
        waitUntil(() -> {
            advance(100);
            List<String> now = screenTexts(activity);
            if (!now.equals(last[0])) {
                last[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null
                    || !now.isEmpty() && System.currentTimeMillis() - since[0] > 1_000;
        });
    }
}
