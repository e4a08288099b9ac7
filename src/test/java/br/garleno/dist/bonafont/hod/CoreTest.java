package br.garleno.dist.bonafont.hod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import br.garleno.dist.bonafont.hod.helper.OnSwipeTouchHandler;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.model.Access;
import br.garleno.dist.bonafont.hod.model.OAuth;
import br.garleno.dist.bonafont.hod.model.Order;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.service.ProfileService;
import br.garleno.dist.bonafont.hod.service.RegistrationService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.utils.FormatUtils;
import br.garleno.dist.bonafont.hod.utils.StringUtils;
import br.garleno.dist.bonafont.hod.utils.kotlin.CustomURL;
import br.garleno.dist.bonafont.hod.view.access.login.LoginActivity;
import br.garleno.dist.bonafont.hod.view.access.recover_password.RecoverPasswordActivity;
import br.garleno.dist.bonafont.hod.view.access.recover_password.recoverpasswordfragments.RecoverCodeFragment;
import br.garleno.dist.bonafont.hod.view.access.recover_password.recoverpasswordfragments.RecoverEmailFragment;
import br.garleno.dist.bonafont.hod.view.access.recover_password.recoverpasswordfragments.RecoverPasswordFragment;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.PaymentErrorDialog;
import br.garleno.dist.bonafont.hod.view.profile.MyProfileActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The core the jobs rest on: remote base URL, services and session, step controller, swipes and masks. */
public class CoreTest extends AppTest {

    @Test
    public void remoteConfigSetsTheBaseUrlAndFallsBackWhenEmpty() {
        try {
            Constants.BASE_URL = Constants.DISTRITOR_PROD;
            System.setProperty("firebase.remoteconfig.URL", backend.baseUrl());
            new CustomURL().getURLFirebase();
            // Idling the main looper lets any work that getURLFirebase posted there run before
            // BASE_URL is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(backend.baseUrl(), Constants.BASE_URL);

            // An empty value must not be taken as a URL; the test expects the fixed fallback
            // address instead.
            System.setProperty("firebase.remoteconfig.URL", "");
            new CustomURL().getURLFirebase();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("https://staging-server.example/api/", Constants.BASE_URL);
        } finally {
            System.clearProperty("firebase.remoteconfig.URL");
            Constants.BASE_URL = backend.baseUrl();
        }
    }

    @Test
    public void logInTokenServesTheLaterCalls() {
        signIn("distribuidor@exemplo.com", "Senha123");

        // The stand-in binds the user to the token of the log-in, so this call passes only with that same token.
        Response<ResponseWrapper<User>> answer = call(cb -> new ProfileService(app()).getDistribuitorUser(cb));
        assertTrue(answer.isSuccessful());
        assertEquals("Carlos Andrade", answer.body().getResponse().getName());
        assertEquals("12345678000195", answer.body().getResponse().getDocument());
    }

    @Test
    public void serverErrorsReachTheCallerWithTheServersMessage() {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        new RegistrationService(app()).postAuthentication("distribuidor@exemplo.com", "Errada123",
                new Callback<ResponseWrapper<Access>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Access>> call, Response<ResponseWrapper<Access>> response) {
                        // A wrong password must not come back as a normal response; this service
                        // reports it through onFailure, carrying the server's message.
                        throw new AssertionError("answered " + response.code());
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Access>> call, Throwable t) {
                        failure.set(t);
                    }
                });
        waitUntil(() -> failure.get() != null);
        assertEquals("Login ou senha inválidos", failure.get().getMessage());

        signIn("distribuidor@exemplo.com", "Senha123");
        // Unlike the log-in, this refusal arrives in onResponse as HTTP 417, which is why call,
        // which fails on onFailure, can be used here.
        Response<ResponseWrapper<String>> answer = call(cb -> new RegistrationService(app()).putPassword("Errada123", "Nova1234", cb));
        assertEquals(417, answer.code());
        assertEquals("A senha atual não confere", message(answer));
        assertEquals("Senha123", backend.user("distribuidor@exemplo.com").get("Senha").getAsString());
    }

    @Test
    public void storedUserSurvivesANewSessionAndClearEmptiesIt() {
        signIn("distribuidor@exemplo.com", "Senha123");
        SessionManager.getInstance(app()).setFingerprintEnabled(true);

        User user = SessionManager.getInstance(app()).getUser();
        // The session keeps the login Base64-encoded, as storeUser does, so it is decoded before
        // comparing.
        assertEquals("distribuidor@exemplo.com", new String(Base64.decode(user.getUser(), Base64.DEFAULT)));
        assertEquals("distribuidor", user.getType());
        assertEquals("42", user.getId());
        assertTrue(SessionManager.getInstance(app()).getFingerprintEnabled());

        // clear must drop both the user and the fingerprint flag; a flag left behind would survive
        // into the next person's session.
        SessionManager.getInstance(app()).clear();
        assertNull(SessionManager.getInstance(app()).getUser());
        assertFalse(SessionManager.getInstance(app()).getFingerprintEnabled());
    }

    @Test
    public void offlineLogInShowsTheNoConnectionMessage() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen must stop before any request, so no next activity is
        // ever started.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etEmail)).setText("distribuidor@exemplo.com");
        ((EditText) activity.findViewById(R.id.etPassword)).setText("Senha123");
        activity.findViewById(R.id.btnSingnin).performClick();

        waitUntil(() -> screenTexts(activity).contains("Você está desconectado!"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A tap on the message slides it away, which also frees ErrorDialog's single slot for the next message.
        ErrorDialog.instance.getView().findViewById(R.id.lnContent).performClick();
        advance(1000);
        assertFalse(screenTexts(activity).contains("Você está desconectado!"));
        assertNull(ErrorDialog.instance);
    }

    @Test
    public void errorDialogsShowOneMessageAtATimeAndFreeTheirSlot() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        // a message that cannot be shown once the screen has stopped keeps no slot
        controller.pause().stop();
        ErrorDialog.showErrorDialog(activity, "Perdida");
        PaymentErrorDialog.showErrorDialog(activity, "Perdida");
        assertNull(ErrorDialog.instance);
        assertNull(PaymentErrorDialog.instance);
        controller.start().resume();

        // a second message waits behind the first, from an AppCompatActivity too
        AtomicInteger closed = new AtomicInteger();
        ErrorDialog.showErrorDialog(activity, "Primeira", closed::incrementAndGet);
        ErrorDialog.showErrorDialog(activity, "Segunda");
        PaymentErrorDialog.showErrorDialog(activity, "Pagamento");
        PaymentErrorDialog.showErrorDialog(activity, "Pagamento de novo");
        // The first payment message takes the slot, and only the second waits in the queue.
        assertEquals(List.of("Pagamento de novo"), PaymentErrorDialog.queue);
        // Showing a dialog fragment is queued on the main looper, so its texts are visible only
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screenTexts(activity).contains("Primeira"));
        assertFalse(screenTexts(activity).contains("Segunda"));

        // dragging on past the threshold closes it once
        ErrorDialog first = ErrorDialog.instance;
        // Two drags past the threshold call the close callback once: the second drag finds the
        // dialog already closing.
        first.verticalUpdate(-2000);
        first.verticalUpdate(-2000);
        assertEquals(1, closed.get());
        // Running the clock a second lets the slide-out finish, after which the queued second
        // message is shown.
        advance(1000);
        assertTrue(screenTexts(activity).contains("Segunda"));

        // the back key closes a message too, and frees the slot for the next one
        ErrorDialog.instance.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ErrorDialog.instance);
        ErrorDialog.showErrorDialog(activity, "Terceira");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screenTexts(activity).contains("Terceira"));
    }

    @Test
    public void anOrderAndItsPromotionKeepEveryFieldThroughAParcel() {
        Order order = new Order();
        order.setOrderNumber("1002");
        order.setOrderStatus("pedidoConfirmado");
        order.setValueFrete(3.0);
        order.setCarregaPopup(true);
        order.setLastStatusTimestamp("2025-06-02T09:40:00");
        order.setDatahoraAgendamentoI("2025-06-03T08:00:00");
        order.setDatahoraAgendamentoF("2025-06-03T12:00:00");
        order.getPromotion().setTitle("Semana da água");
        order.getPromotion().setCodigo("AGUA5");
        order.getPromotion().setDiscount(5.0);
        order.getPromotion().setRemainingUses(2);

        // Each field set above is compared after the round trip, so a field missing from
        // writeToParcel or from the creator shows up as a mismatch.
        Order copy = parcelled(order, Order.CREATOR);
        assertEquals(3.0, copy.getValueFrete(), 0);
        assertTrue(copy.getCarregaPopup());
        assertEquals("2025-06-02T09:40:00", copy.getLastStatusTimestamp());
        assertEquals("2025-06-03T08:00:00", copy.getDatahoraAgendamentoI());
        assertEquals("2025-06-03T12:00:00", copy.getDatahoraAgendamentoF());
        Order.Promotion promotion = parcelled(order.getPromotion(), Order.Promotion.CREATOR);
        assertEquals("Semana da água", promotion.getTitle());
        assertEquals("AGUA5", promotion.getCodigo());
        assertEquals(5.0, promotion.getDiscount(), 0);
        assertEquals(2, promotion.getRemainingUses());

        // the same order in another status is found in a set
        Order later = new Order();
        later.setOrderNumber("1002");
        later.setOrderStatus("aCaminho");
        // The set lookup passes only if equals and hashCode agree on two orders with the same
        // number whatever their status.
        assertTrue(new HashSet<>(List.of(order)).contains(later));
    }

    @Test
    public void aTokenExpiringLaterTodayInGmtHasExpiredBehindGmtToo() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Sao Paulo lies behind GMT, so local time and GMT can fall on different days: at
            // 01:00 GMT the local time is 22:00 of the previous day.
            TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
            SimpleDateFormat day = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
            // The day is formatted in GMT so the date always matches the GMT suffix of the token
            // times, whatever the default zone.
            day.setTimeZone(TimeZone.getTimeZone("GMT"));
            long now = System.currentTimeMillis();
            // Tomorrow is now plus 86,400,000 ms, exactly 24 hours, formatted in GMT.
            String today = day.format(new Date(now)), tomorrow = day.format(new Date(now + 86_400_000L));
            // This token expires later today in GMT, for example 13 hours ahead at 10:00 GMT, yet
            // validate must report it as expired; one expiring tomorrow must still validate.
            assertFalse(new OAuth("t", "bearer", 86_400L, "app", today + " 00:00:00 GMT", today + " 23:00:00 GMT").validate());
            assertTrue(new OAuth("t", "bearer", 86_400L, "app", today + " 00:00:00 GMT", tomorrow + " 23:00:00 GMT").validate());
        } finally {
            // The default time zone is JVM-wide, so it is put back even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void stepControllerSharesOneBundleAndMovesOneStepPerCall() {
        RecoverPasswordActivity activity = Robolectric.buildActivity(RecoverPasswordActivity.class).setup().get();
        Fragment first = step(activity);
        assertTrue(first instanceof RecoverEmailFragment);
        // The email is written into the first step's arguments to check that the next step reads
        // the same Bundle.
        first.getArguments().putString("email", "distribuidor@exemplo.com");

        activity.next();
        Fragment second = step(activity);
        assertTrue(second instanceof RecoverCodeFragment);
        assertSame(first.getArguments(), second.getArguments());
        assertEquals("distribuidor@exemplo.com", second.getArguments().getString("email"));

        activity.next();
        // One back press from the last step lands on the code step, so the second of these two
        // calls leaves the last step in place.
        activity.next();
        assertTrue(step(activity) instanceof RecoverPasswordFragment);

        activity.onBackPressed();
        assertTrue(step(activity) instanceof RecoverCodeFragment);
        activity.previous();
        // Likewise the second previous stays on the first step, and only a back press there
        // finishes the activity.
        activity.previous();
        assertTrue(step(activity) instanceof RecoverEmailFragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipeHandlerReportsFlingsDragsAndTaps() {
        List<String> calls = new ArrayList<>();
        View view = new View(app());
        view.setOnClickListener(v -> calls.add("click"));
        view.setOnTouchListener(new OnSwipeTouchHandler(app(), new OnSwipeTouchHandler.OnSwipeListener() {
            @Override
            public void onSwipeUp(float value) {
                calls.add("up " + (value < 0));
            }

            @Override
            public void onSwipeDown(float value) {
                calls.add("down " + (value > 0));
            }

            @Override
            public void onSwipeLeft(float value) {
                calls.add("left " + (value < 0));
            }

            @Override
            public void onSwipeRight(float value) {
                calls.add("right " + (value > 0));
            }

            @Override
            public void verticalUpdate(float value) {
                calls.add(value < 0 ? "drag down" : value > 0 ? "drag up" : "drag flat");
            }
        }));

        // A press and release 10 ms apart with no movement is a tap, so only the click listener
        // fires.
        gesture(view, 10, 0, 0, 0);
        assertEquals(List.of("click"), calls);
        // Each fling moves 300 px in 30 ms; drag reports that come with the fling are dropped, so
        // only the fling direction is compared.
        int[][] flings = {{300, 0}, {-300, 0}, {0, -300}, {0, 300}};
        String[] expected = {"right true", "left true", "up true", "down true"};
        for (int i = 0; i < flings.length; i++) {
            calls.clear();
            gesture(view, 10, flings[i][0], flings[i][1], 0);
            calls.removeIf(c -> c.startsWith("drag"));
            assertEquals(List.of(expected[i]), calls);
        }
        calls.clear();
        // Moving 120 px down in three 40 px steps a second apart is too slow for a fling, so only
        // three drag updates arrive, each with a negative value.
        gesture(view, 1000, 0, 120, 1000);
        assertEquals(List.of("drag down", "drag down", "drag down"), calls);
        calls.clear();
        gesture(view, 1000, 0, -120, 1000);
        assertEquals(List.of("drag up", "drag up", "drag up"), calls);
    }

    @Test
    public void unmaskStripsTheCpfMask() {
        assertEquals("12345678909", StringUtils.unmask(FormatUtils.formatCPF("12345678909")));
    }

    @Test
    public void phoneFieldMasksTheTypedDigits() {
        signIn("distribuidor@exemplo.com", "Senha123");
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        activity.findViewById(R.id.rlPhone).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View dialog = activity.getSupportFragmentManager().findFragmentByTag("EditFormFieldDialog").getView();
        EditText input = dialog.findViewById(R.id.etInput);
        Button save = dialog.findViewById(R.id.btnSave);
        input.setText("");
        for (char digit : "1198".toCharArray()) input.append(String.valueOf(digit));
        assertEquals("(11) 98", input.getText().toString());
        assertFalse(save.isEnabled());
        for (char digit : "7654321".toCharArray()) input.append(String.valueOf(digit));
        assertEquals("(11) 98765-4321", input.getText().toString());
        assertTrue(save.isEnabled());
    }

    /**
     * Writes the value into a pooled Parcel and reads it back through the creator.
     */
    private static <T extends Parcelable> T parcelled(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // The read must start from the beginning; after writing, the position sits at the end
            // and the creator would read nothing.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // The Parcel came from the pool through obtain, so it is returned in finally even when
            // reading throws.
            parcel.recycle();
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Fragment step(RecoverPasswordActivity activity) {
        // Fragment transactions from next, previous and back are committed on the main looper, so
        // it is idled before flContent is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** A press at the middle, moved by (dx, dy) in three equal steps stepMillis apart, released holdMillis later. */
    private static void gesture(View view, long stepMillis, int dx, int dy, long holdMillis) {
        // All events share one down time so the view treats them as a single gesture.
        long down = SystemClock.uptimeMillis();
        float x = 500, y = 500;
        send(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        long t = down;
        // Moves are sent only when there is a distance; with dx 300 and stepMillis 10 they reach x
        // 600, 700 and 800 at +10, +20 and +30 ms.
        for (int i = 1; i <= 3 && (dx != 0 || dy != 0); i++) {
            t += stepMillis;
            send(view, MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x + dx * i / 3f, y + dy * i / 3f, 0));
        }
        // The release comes at least one step after the last move, so it never shares a timestamp
        // with it; in the fling example it lands at +40 ms.
        t += Math.max(holdMillis, stepMillis);
        send(view, MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static void send(View view, MotionEvent event) {
        // Events from MotionEvent.obtain are pooled, so each one is recycled once dispatched.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Lets a test pass any service method that takes a callback as a lambda, for example cb ->
     * service.getDistribuitorUser(cb).
     */
    private interface Request<T> {
        void send(Callback<T> callback);
    }

    /** Sends a request through a service and waits for the response its onResponse gets. */
    private static <T> Response<T> call(Request<T> request) {
        AtomicReference<Response<T>> answer = new AtomicReference<>();
        request.send(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                answer.set(response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Every request sent through call expects an HTTP response, including error
                // statuses such as 417, so a transport failure ends the test at once.
                throw new AssertionError(t);
            }
        });
        waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    private static String message(Response<?> response) {
        try {
            // The error body is read as JSON and its Mensagem field returned; the body can be read
            // only once per response.
            return JsonParser.parseString(response.errorBody().string()).getAsJsonObject().get("Mensagem").getAsString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
