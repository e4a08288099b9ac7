/*
 * Shows a splash image and, on every resume, waits 3 seconds, fades the image out over 700 ms,
 * then decides where the user goes. If the session holds a saved user, its Base64 login and
 * password are decoded and sent to the authentication service. A successful reply stores the user
 * again and opens the login screen or the orders screen. A rejected call, or a failed call once
 * its error dialog is handled, clears the saved user and opens login. The isDisplaying flag and
 * the handler's pending callbacks are set on resume and cleared on pause, so a paused screen does
 * not navigate when a fade ends.
 */
package br.garleno.dist.bonafont.hod.view.access.splash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import br.garleno.dist.bonafont.hod.Constants;
import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.firebase.IdManager;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.model.Access;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.service.RegistrationService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.utils.kotlin.CustomURL;
import br.garleno.dist.bonafont.hod.view.access.login.LoginActivity;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.orders.OrdersActivity;

import com.google.firebase.FirebaseApp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashSalmonActivity extends AppCompatActivity {

    /**
     * True from resume until pause; the fade's end listener checks it so a fade that ends while
     * paused leaves the screen in place.
     */
    boolean isDisplaying;
    ImageView ivBonafontSalmon;
    // Holds the delayed animation, so a pause can take it back before the next resume posts it.
    final Handler handle = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instancia FIREBASE REMOTE CONFIG URL
        if (Constants.BASE_URL == null) {
            // Reached only while Constants.BASE_URL is still null, so the lookup is skipped once
            // the URL is known.
            new CustomURL().getURLFirebase();
        }
        setContentView(R.layout.activity_splash_salmon);
        FirebaseApp.initializeApp(this);
        isDisplaying = true;

        loadComponents();
    }

    private void loadComponents() {
        ivBonafontSalmon = findViewById(R.id.ivBonafontSalmon);
    }


    /**
     * Posts the fade 3000 ms ahead; onPause removes it, so each resume restarts the full wait
     * instead of keeping the time already spent.
     */
    private void run() {
        handle.postDelayed(() -> {
            animate();
        }, 3000);
    }

    /**
     * Plays once, so RESTART has no effect, and fades alpha from 1 to 0 in 700 ms, making the
     * splash last about 3.7 s after resume. Navigation happens in the end listener.
     */
    private void animate() {
        ObjectAnimator imageViewObjectAnimator = ObjectAnimator.ofFloat(ivBonafontSalmon, "alpha", 1f, 0f);
        imageViewObjectAnimator.setDuration(700); // duração

        imageViewObjectAnimator.setRepeatCount(0);
        imageViewObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        imageViewObjectAnimator.addListener(listener());
        imageViewObjectAnimator.start();
    }

    private AnimatorListenerAdapter listener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isDisplaying) finishScreen();
            }
        };
    }

    /**
     * The routing decision: a stored user leads to a login request, no user leads straight to the
     * login screen. If decoding throws, the exception is only printed and no screen is opened.
     */
    private void finishScreen() {
        Context context = getApplicationContext();
        if (context == null) return;
        User user = SessionManager.getInstance(context).getUser();
        if (user != null) {
            try {
                // The login and password are replaced on the User object by their decoded UTF-8
                // text before being sent.
                user.setUser(new String(Base64.decode(user.getUser(), Base64.DEFAULT), "UTF-8"));
                user.setPassword(new String(Base64.decode(user.getPassword(), Base64.DEFAULT), "UTF-8"));
                requestLogin(user.getUser(), user.getPassword());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            Intent it = new Intent(context, LoginActivity.class);

            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            finish();
        }
    }

    public void requestLogin(final String login, final String senha) {

        Context context = getApplicationContext();
        if (context == null) return;

        new RegistrationService(context).postAuthentication(login, senha, new Callback<ResponseWrapper<Access>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Access>> call, Response<ResponseWrapper<Access>> response) {
                if (response.isSuccessful()) {

                    try {
                        Access access = response.body().getResponse();
                        // Stores the plain credentials Base64-encoded again, the form that
                        // finishScreen decodes on the next launch.
                        User userSet = new User(
                                Base64.encodeToString(login.getBytes("UTF-8"), Base64.DEFAULT),
                                Base64.encodeToString(senha.getBytes("UTF-8"), Base64.DEFAULT),
                                access.getUserType(),
                                access.getUserId(),
                                access.getName()
                        );
                        SessionManager.getInstance(context).setUser(userSet);

                        IdManager.syncWithBackend(context);


                    } catch (Exception te) {
                        te.printStackTrace();
                    } finally {
                        // Inside finally, so a successful reply moves on even when reading the
                        // body or saving the user throws. Fingerprint users pass through the login
                        // screen, all others go straight to orders.
                        if (SessionManager.getInstance(context).getFingerprintEnabled()) {
                            startActivity(new Intent(SplashSalmonActivity.this, LoginActivity.class));
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                            finish();
                        } else {
                            startActivity(new Intent(context, OrdersActivity.class));
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                            finish();
                        }
                    }
                }
                else {
                    // A non-2xx reply drops the saved user, so the next launch opens login
                    // directly instead of retrying these credentials.
                    SessionManager.getInstance(context).setUser(null);
                    Intent it = new Intent(context, LoginActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Access>> call, Throwable t) {
                t.printStackTrace();
                if (getApplicationContext() != null) {
                    // Navigation waits for the error dialog's callback, which clears the saved
                    // user and opens login with CLEAR_TOP.
                    ErrorDialog.showErrorDialog(SplashSalmonActivity.this, t.getMessage(), () -> {
                        SessionManager.getInstance(context).setUser(null);
                        Intent it = new Intent(context, LoginActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        finish();
                    });
                }
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isDisplaying = true;
        // Called on every resume, so returning to the screen always schedules a fresh wait and
        // fade.
        run();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isDisplaying = false;
        // Removes only the delayed post; a fade already running is not stopped, which is why
        // isDisplaying is also cleared.
        handle.removeCallbacksAndMessages(null);
    }
}
