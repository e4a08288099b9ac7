package br.garleno.dist.bonafont.hod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendStub;
import br.garleno.dist.bonafont.hod.model.Access;
import br.garleno.dist.bonafont.hod.service.RegistrationService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import br.garleno.dist.bonafont.hod.firebase.NotificationManager;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;
import br.garleno.dist.bonafont.hod.view.dialog.PaymentErrorDialog;

/** Base of the app's tests: a fresh backend stand-in per test, with Constants.BASE_URL pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        // The dialogs keep the one on screen in static fields, which outlive a test in this JVM.
        ErrorDialog.instance = null;
        ErrorDialog.queue.clear();
        PaymentErrorDialog.instance = null;
        PaymentErrorDialog.queue.clear();
        for (String name : new String[]{"instance", "loadingInstances"}) {
            Field field = LoadingDialog.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("instance") ? null : 0);
        }
        // Images come from the stand-in only: the team list's stock avatars name outside hosts.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new OkHttp3Downloader(
                new OkHttpClient.Builder().addInterceptor(chain -> {
                    if (!chain.request().url().host().equals("127.0.0.1")) throw new IOException("outside host");
                    return chain.proceed(chain.request());
                }).build())).build());
        backend = BackendStub.start();
        Constants.BASE_URL = backend.baseUrl();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Idles the main looper until done holds, while the stand-in answers on its own threads (10 s at most). */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Runs the main looper's clock on, for the screens' delayed steps. */
    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Stores a signed-in user the way the log-in screen does (Base64 login and password). */
    protected static void storeUser(String login, String password, String type, String id, String name) {
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setUser(new User(
                Base64.encodeToString(login.getBytes(), Base64.DEFAULT),
                Base64.encodeToString(password.getBytes(), Base64.DEFAULT), type, id, name));
    }

    /**
     * Signs in as the log-in screen does, through the app's own RegistrationService: the stand-in binds
     * the user to the app's token, and the session holds the user. Returns the server's Access.
     */
    protected static Access signIn(String login, String password) {
        AtomicReference<Response<ResponseWrapper<Access>>> answer = new AtomicReference<>();
        new RegistrationService(RuntimeEnvironment.getApplication()).postAuthentication(login, password,
                new Callback<ResponseWrapper<Access>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Access>> call, Response<ResponseWrapper<Access>> response) {
                        answer.set(response);
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Access>> call, Throwable t) {
                        throw new AssertionError(t);
                    }
                });
        waitUntil(() -> answer.get() != null);
        Access access = answer.get().body().getResponse();
        storeUser(login, password, access.getUserType(), access.getUserId(), access.getName());
        return access;
    }

    /** Hands a push to the app's messaging service, as Firebase does. */
    protected static void push(Map<String, String> data) {
        Robolectric.buildService(NotificationManager.class).create().get().onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The task's top activity, as the system reports it. */
    protected static void onTop(Class<? extends Activity> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), activity);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(List.of(task));
    }

    /** The new-order popup's view, once the screen shows it. */
    protected static View popup(Activity activity) {
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag("OrderDialog") != null
                && activity.getFragmentManager().findFragmentByTag("OrderDialog").getView() != null);
        return activity.getFragmentManager().findFragmentByTag("OrderDialog").getView();
    }

    protected static View dialogView(FragmentActivity activity, String tag, int id) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().findViewById(id);
    }

    /** Taps the error message away, as a user does. */
    protected static void tapError(FragmentActivity activity) {
        dialogView(activity, "ErrorDialog", R.id.lnContent).performClick();
        advance(1_000);
    }

    /** Every text shown under a view, in tree order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** Texts of the activity's window and of every dialog fragment it shows. */
    public static List<String> screenTexts(Activity activity) {
        List<String> out = texts(activity.getWindow().getDecorView());
        if (activity instanceof FragmentActivity)
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null)
                    out.addAll(texts(((DialogFragment) f).getDialog().getWindow().getDecorView()));
        return out;
    }
}
