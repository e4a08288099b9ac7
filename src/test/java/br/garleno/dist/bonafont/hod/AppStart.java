package br.garleno.dist.bonafont.hod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        for (int screens = 0; intent != null && screens < 4; screens++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            advance(5_000);
            waitUntil(() -> activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null
                    || !screenTexts(activity).isEmpty());
            advance(1_000);
            waitUntil(() -> true);
            System.out.println("== " + type.getSimpleName() + "\n   " + String.join("\n   ", screenTexts(activity)));
            if (login != null && activity.findViewById(R.id.btnSingnin) != null) {
                ((EditText) activity.findViewById(R.id.etEmail)).setText(login);
                ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
                activity.findViewById(R.id.btnSingnin).performClick();
                login = null;
                waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || screenTexts(activity).size() > 0);
                advance(1_000);
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
