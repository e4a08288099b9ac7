/*
 * Robolectric tests that drive the access screens through their views: splash routing, log-in and
 * its field rules, fingerprint opt-in and the fingerprint log-in on the next start, first-access
 * password change, and password recovery by e-mail or CPF. Each test builds activities, types into
 * their EditTexts and clicks their buttons. It then checks the started Intents, the visible texts,
 * the stored session and the state of the test backend. advance() moves time forward, and
 * waitUntil() blocks until an asynchronous answer has landed. The AndroidKeyStoreStandIn provider
 * is installed only by the fingerprint test and removed after every test.
 */
package br.garleno.dist.bonafont.hod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.security.keystore.KeyGenParameterSpec;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;
import br.garleno.dist.bonafont.hod.view.access.firstaccess.PasswordFirstAccessActivity;
import br.garleno.dist.bonafont.hod.view.access.login.LoginActivity;
import br.garleno.dist.bonafont.hod.view.access.recover_password.RecoverPasswordActivity;
import br.garleno.dist.bonafont.hod.view.access.splash.SplashSalmonActivity;
import br.garleno.dist.bonafont.hod.view.orders.OrdersActivity;

/** The start and the access jobs: splash, log-in, fingerprint, first access and password recovery. */
public class AccessJobsTest extends AppTest {

    /**
     * The tests later check that DA logs in with "Senha123" to id "42" and type "distribuidor".
     * DEL is the account the recovery tests send codes to, and the CPF "98765432100" reaches it
     * too.
     */
    private static final String DA = "distribuidor@exemplo.com", DEL = "entregador@exemplo.com";

    @Before
    public void setUpDevice() {
        // A phone grants this normal permission of the manifest at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
    }

    @After
    public void removeKeyStore() {
        // Runs after every test, so a provider added by one test cannot serve the next;
        // removeProvider does nothing when the name is not installed.
        Security.removeProvider("AndroidKeyStore");
    }

    @Test
    public void startWithoutStoredUserOpensLogIn() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher Intent from the manifest must point at the splash, and the application
        // object must be BonafontApplication.
        assertEquals(SplashSalmonActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(app instanceof BonafontApplication);

        // setup() moves the splash through create, start, postCreate, resume and visible, so its
        // timing starts here.
        ActivityController<SplashSalmonActivity> controller = Robolectric.buildActivity(SplashSalmonActivity.class, launch).setup();
        Activity splash = controller.get();
        // leaving and coming back within the delay still opens one log-in screen
        advance(1_000);
        controller.pause().resume();
        advance(4_000);
        // After 5 000 ms in total, LoginActivity has been started once; the null from the second
        // next() shows the pause and resume did not queue another start.
        assertEquals(LoginActivity.class, next(splash));
        assertNull(next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startLogsStoredUserInAgainAndRegistersPushToken() {
        // The type, id and name are empty, so the "distribuidor" and "42" checked below can only
        // come from the renewed log-in.
        storeUser(DA, "Senha123", "", "", "");
        Activity splash = Robolectric.buildActivity(SplashSalmonActivity.class).setup().get();
        advance(4_000);
        // peekNextStartedActivity leaves the Intent in place, so next() below can still take it.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(OrdersActivity.class, next(splash));
        User user = SessionManager.getInstance(splash).getUser();
        assertEquals("distribuidor", user.getType());
        assertEquals("42", user.getId());
        // Push registration is awaited on its own because it follows the log-in; the backend
        // records the token against UsuarioID "42".
        waitUntil(() -> !backend.pushTokens().isEmpty());
        assertEquals("42", backend.pushTokens().get(0).get("UsuarioID").getAsString());
    }

    @Test
    public void startWithRejectedStoredLoginClearsSessionAndOpensLogIn() {
        // The stored password "Errada123" is one the backend rejects, so the automatic log-in
        // fails with the server's message.
        storeUser(DA, "Errada123", "distribuidor", "42", "Distribuidor");
        FragmentActivity splash = Robolectric.buildActivity(SplashSalmonActivity.class).setup().get();
        advance(4_000);
        waitUntil(() -> screenTexts(splash).contains("Login ou senha inválidos"));

        // The session and the started activity are checked after the error dialog is tapped away,
        // by which point the user is gone and LoginActivity is open.
        tapError(splash);
        assertNull(SessionManager.getInstance(splash).getUser());
        assertEquals(LoginActivity.class, next(splash));
    }

    @Test
    public void storedFingerprintUserWithoutASensorLogsInWithThePassword() {
        storeUser(DA, "Senha123", "distribuidor", "42", "Distribuidor");
        // The fingerprint flag is on, but this test never marks sensor hardware as present, so the
        // password path has to work.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setFingerprintEnabled(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Nothing is started on creation, so the screen does not skip ahead because of the stored
        // user.
        assertNull(shadowOf(login).getNextStartedActivity());

        logIn(login, DA, "Senha123");
        assertEquals(OrdersActivity.class, next(login));
    }

    @Test
    public void logInOpensOrdersScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, DA, "Senha123");

        assertEquals(OrdersActivity.class, next(login));
        User user = SessionManager.getInstance(login).getUser();
        // The session keeps the login as Base64 text; decoding gives back the typed e-mail.
        assertEquals(DA, decode(user.getUser()));
        assertEquals("42", user.getId());
        waitUntil(() -> !backend.pushTokens().isEmpty());
        assertEquals("42", backend.pushTokens().get(0).get("UsuarioID").getAsString());
    }

    @Test
    public void logInFieldRulesAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.btnSingnin);
        EditText password = login.findViewById(R.id.etPassword);
        assertTrue(button.isEnabled());
        // The texts show the rule by example: "senha123" has no capital letter, "Senha12" has only
        // seven characters, and "Senha123" passes.
        password.setText("senha123");
        assertFalse(button.isEnabled());
        password.setText("Senha12");
        assertFalse(button.isEnabled());
        password.setText("Senha123");
        assertTrue(button.isEnabled());

        // Leaving an empty login or a weak password turns the field red.
        login.findViewById(R.id.etEmail).requestFocus();
        password.setText("senha123");
        password.requestFocus();
        assertEquals(View.VISIBLE, login.findViewById(R.id.errorEmail).getVisibility());
        login.findViewById(R.id.etEmail).requestFocus();
        assertEquals(View.VISIBLE, login.findViewById(R.id.errorPassword).getVisibility());

        // The first click shows the password as visible text; the second returns it to hidden
        // input.
        login.findViewById(R.id.tooglePass).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        login.findViewById(R.id.tooglePass).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // A rejected log-in shows the server's message, starts no activity and stores no user.
        logIn(login, DA, "Errada123");
        assertTrue(screenTexts(login).contains("Login ou senha inválidos"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SessionManager.getInstance(login).getUser());
    }

    @Test
    public void fingerprintOptInThenFingerprintLogInOnNextStart() throws Exception {
        // The provider lets key generation under the "AndroidKeyStore" name work on the JVM. A
        // detected sensor and a secure keyguard are both set, which is the state in which the app
        // is expected to offer the fingerprint option.
        Security.addProvider(new AndroidKeyStoreStandIn());
        Context app = RuntimeEnvironment.getApplication();
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);

        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity first = controller.get();
        logIn(first, DA, "Senha123");
        assertTrue(screenTexts(first).contains("Permitir vincular minha digital"));
        // dialogView finds the button inside the dialog tagged "fingerprint_attach", the opt-in
        // prompt shown after a successful log-in.
        dialogView(first, "fingerprint_attach", R.id.btnFingerprint).performClick();
        controller.pause();
        // The flag, the toast and the start of OrdersActivity are checked after pause(); the null
        // from the second next() shows only one start.
        assertTrue(SessionManager.getInstance(app).getFingerprintEnabled());
        assertEquals("Em seu próximo login, será solicitado fingerprint.", ShadowToast.getTextOfLatestToast());
        assertEquals(OrdersActivity.class, next(first));
        assertNull(next(first));

        Activity splash = Robolectric.buildActivity(SplashSalmonActivity.class).setup().get();
        advance(4_000);
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // This time the splash goes to LoginActivity, and that same Intent builds the next log-in
        // screen so its extras carry over.
        Intent toLogIn = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogIn.getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, toLogIn).setup().get();
        // 100 ms gives the screen time to show the fingerprint prompt before the text check.
        advance(100);
        assertTrue(screenTexts(again).contains("Toque no sensor de digital para entrar."));

        // authenticationSucceeds() makes the shadow sensor report a match to the pending
        // authenticate call. The advance and the wait let the resulting log-in finish and start
        // OrdersActivity.
        sensor.authenticationSucceeds();
        advance(3_000);
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(OrdersActivity.class, next(again));
    }

    @Test
    public void firstAccessFromLogInSetsOwnPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "novo@exemplo.com", "Temp1234");
        // A login the backend marks as first access opens PasswordFirstAccessActivity instead of
        // orders, with the typed login in the "login" extra.
        Intent toFirstAccess = shadowOf(login).getNextStartedActivity();
        assertEquals(PasswordFirstAccessActivity.class.getName(), toFirstAccess.getComponent().getClassName());
        assertEquals("novo@exemplo.com", toFirstAccess.getStringExtra("login"));

        FragmentActivity screen = Robolectric.buildActivity(PasswordFirstAccessActivity.class, toFirstAccess).setup().get();
        View save = screen.findViewById(R.id.btnSingnin);
        // "novasenha1" has no capital letter and the second pair does not match; only the equal,
        // valid pair enables save.
        setPasswords(screen, "novasenha1", "novasenha1");
        assertFalse(save.isEnabled());
        setPasswords(screen, "NovaSenha1", "NovaSenha2");
        assertFalse(save.isEnabled());
        setPasswords(screen, "NovaSenha1", "NovaSenha1");
        assertTrue(save.isEnabled());
        save.performClick();
        waitUntil(() -> screenTexts(screen).contains("Sua senha foi alterada com sucesso."));

        // The button of the success dialog tagged "dialog" leads on to OrdersActivity.
        dialogView(screen, "dialog", R.id.btnDialog).performClick();
        assertEquals(OrdersActivity.class, next(screen));
        // The new password is checked in the local session as Base64 and on the backend, where
        // PrimeiroAcesso becomes false.
        assertEquals("NovaSenha1", decode(SessionManager.getInstance(screen).getUser().getPassword()));
        assertEquals("NovaSenha1", backend.user("novo@exemplo.com").get("Senha").getAsString());
        assertFalse(backend.user("novo@exemplo.com").get("PrimeiroAcesso").getAsBoolean());
    }

    @Test
    public void delivererFirstAccessUsesItsOwnEndpoint() {
        signIn("paula@exemplo.com", "Temp1234");
        // Both screens below are built from this Intent with the same "login" extra; only the
        // password stored with storeUser differs between them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordFirstAccessActivity.class)
                .putExtra("login", "paula@exemplo.com");
        // a temporary password the server no longer takes is refused with its message
        storeUser("paula@exemplo.com", "Errada123", "entregador", "53", "Paula Souza");
        FragmentActivity refused = Robolectric.buildActivity(PasswordFirstAccessActivity.class, intent).setup().get();
        setPasswords(refused, "Paula2025", "Paula2025");
        refused.findViewById(R.id.btnSingnin).performClick();
        waitUntil(() -> screenTexts(refused).contains("A senha atual não confere"));
        tapError(refused);
        // PrimeiroAcesso still true shows that the refused attempt changed nothing on the backend.
        assertTrue(backend.user("paula@exemplo.com").get("PrimeiroAcesso").getAsBoolean());

        storeUser("paula@exemplo.com", "Temp1234", "entregador", "53", "Paula Souza");
        FragmentActivity screen = Robolectric.buildActivity(PasswordFirstAccessActivity.class, intent).setup().get();
        setPasswords(screen, "Paula2025", "Paula2025");
        screen.findViewById(R.id.btnSingnin).performClick();
        waitUntil(() -> screenTexts(screen).contains("Sua senha foi alterada com sucesso."));

        // With "Temp1234" stored, the same request goes through and the backend keeps the new
        // password.
        assertEquals("Paula2025", backend.user("paula@exemplo.com").get("Senha").getAsString());
        assertFalse(backend.user("paula@exemplo.com").get("PrimeiroAcesso").getAsBoolean());
    }

    @Test
    public void recoverPasswordByEmailSetsNewPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnForgotPassword).performClick();
        Intent toRecover = shadowOf(login).getNextStartedActivity();
        assertEquals(RecoverPasswordActivity.class.getName(), toRecover.getComponent().getClassName());
        FragmentActivity screen = Robolectric.buildActivity(RecoverPasswordActivity.class, toRecover).setup().get();

        sendCode(screen, DEL);
        // resetCode reads the code the backend issued for DEL, so the test types the code the user
        // would receive.
        String code = backend.resetCode(DEL);
        assertNotNull(code);
        typeCode(screen, code);
        // The text "Salvar nova senha" appearing marks the step where the new password is entered.
        waitUntil(() -> screenTexts(screen).contains("Salvar nova senha"));

        setPasswords(screen, "NovaSenha9", "NovaSenha8");
        // Mismatched passwords keep the save button disabled.
        assertFalse(screen.findViewById(R.id.btnSavePass).isEnabled());
        // showing the password keeps a text field
        screen.findViewById(R.id.tooglePass).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) screen.findViewById(R.id.etPassword)).getInputType());
        setPasswords(screen, "NovaSenha9", "NovaSenha9");
        screen.findViewById(R.id.btnSavePass).performClick();
        waitUntil(() -> screenTexts(screen).contains("Senha salva!"));
        dialogView(screen, "dialog", R.id.btnDialog).performClick();
        // The 600 ms advance comes before the checks that LoginActivity was started with
        // slide_right_in and that the screen is finishing.
        advance(600);

        assertEquals(LoginActivity.class, next(screen));
        assertEquals(R.anim.slide_right_in, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
        assertTrue(screen.isFinishing());
        assertEquals("NovaSenha9", backend.user(DEL).get("Senha").getAsString());
        // Once the password is saved, the backend holds no code for DEL.
        assertNull(backend.resetCode(DEL));
    }

    @Test
    public void recoverPasswordByCpfAndResendFromToolbar() {
        FragmentActivity screen = Robolectric.buildActivity(RecoverPasswordActivity.class).setup().get();
        // The 11-digit CPF leads to a code stored under DEL, so the CPF and that e-mail share one
        // account.
        sendCode(screen, "98765432100");
        assertNotNull(backend.resetCode(DEL));

        // On the code step, tvInfo is shown with the resend text and acts as the resend control.
        View resend = screen.findViewById(R.id.tvInfo);
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertTrue(screenTexts(screen).contains("Reenviar código"));
        resend.performClick();
        // The resend confirmation is a platform DialogFragment, so it is found through
        // getFragmentManager() and its text is read from its own window's decor view.
        waitUntil(() -> screen.getFragmentManager().findFragmentByTag("dialog") != null);
        android.app.DialogFragment resent = (android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(texts(resent.getDialog().getWindow().getDecorView()).contains("Código reenviado!"));
        assertNotNull(backend.resetCode(DEL));
    }

    @Test
    public void recoverPasswordErrorsShowTheirMessages() {
        FragmentActivity screen = Robolectric.buildActivity(RecoverPasswordActivity.class).setup().get();
        EditText field = screen.findViewById(R.id.etEmail);
        field.setText("ninguem@exemplo.com");
        screen.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> screenTexts(screen).contains("E-mail ou CPF não cadastrado"));
        tapError(screen);

        // "9876543210" has only ten digits, so it is refused with the 11-digit message and no code
        // is issued.
        field.setText("9876543210");
        screen.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> screenTexts(screen).contains("O CPF deve conter 11 dígitos"));
        tapError(screen);
        assertNull(backend.resetCode(DEL));

        sendCode(screen, DEL);
        // Picks a code that differs from the issued one: "00000", or "11111" if "00000" was
        // issued.
        typeCode(screen, backend.resetCode(DEL).equals("00000") ? "11111" : "00000");
        waitUntil(() -> screenTexts(screen).contains("Código inválido"));
        // btnSavePass is absent, which shows the screen stayed on the code step.
        assertNull(screen.findViewById(R.id.btnSavePass));

        // a screen left before the code is sent shows nothing when the answer comes
        ActivityController<RecoverPasswordActivity> left = Robolectric.buildActivity(RecoverPasswordActivity.class).setup();
        ((EditText) left.get().findViewById(R.id.etEmail)).setText(DA);
        left.get().findViewById(R.id.btnSubmit).performClick();
        // The activity is destroyed while its request is still out. Reaching zero loadings shows
        // the loading count is released anyway, and the backend still issued the code for DA.
        left.pause().stop().destroy();
        waitUntil(() -> loadings() == 0);
        assertNotNull(backend.resetCode(DA));
    }

    /** How many requests the loading dialog still waits for. */
    private static int loadings() {
        // Reads LoadingDialog's private static int loadingInstances by reflection. If the field is
        // missing or unreadable, the test fails with an AssertionError instead of seeing zero.
        try {
            Field count = LoadingDialog.class.getDeclaredField("loadingInstances");
            count.setAccessible(true);
            return count.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // Helpers

    private static void logIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.etEmail)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnSingnin).performClick();
        // Returns once an activity has been started or a dialog other than "loading_dialog" is
        // showing, which covers success, first access and error answers alike.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null || login.getSupportFragmentManager().getFragments()
                .stream().anyMatch(f -> f instanceof DialogFragment && !"loading_dialog".equals(f.getTag())));
    }

    /** Step 0 of the recovery: sends the e-mail or CPF, then goes on from the "code sent" dialog to the code step. */
    private static void sendCode(FragmentActivity screen, String emailOrCpf) {
        ((EditText) screen.findViewById(R.id.etEmail)).setText(emailOrCpf);
        screen.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> screenTexts(screen).contains("Código enviado!"));
        dialogView(screen, "dialog", R.id.btnDialog).performClick();
        // The advance lets the screen move to the code step before the wait for "Digite o código".
        advance(1_000);
        waitUntil(() -> screenTexts(screen).contains("Digite o código"));
    }

    private static void typeCode(FragmentActivity screen, String code) {
        int[] boxes = {R.id.idN1, R.id.idN2, R.id.idN3, R.id.idN4, R.id.idN5};
        // The code fills five boxes with one character each, so it needs at least five characters
        // or substring throws.
        for (int i = 0; i < boxes.length; i++)
            ((EditText) screen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        screen.findViewById(R.id.btnNext).performClick();
        advance(1_000);
    }

    private static void setPasswords(Activity screen, String password, String confirmation) {
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
        ((EditText) screen.findViewById(R.id.etConfirmPassword)).setText(confirmation);
    }

    private static Class<?> next(Activity activity) {
        // getNextStartedActivity takes the Intent off the queue, so a second call returns the
        // following start or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        try {
            return intent == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String decode(String base64) {
        // Decodes the Base64.DEFAULT text the session stores and turns the bytes into a String
        // with the platform charset.
        return new String(Base64.decode(base64, Base64.DEFAULT));
    }

    /**
     * Stands in for the platform's "AndroidKeyStore" provider, which Robolectric's JVM lacks: AES keys
     * generated with a KeyGenParameterSpec are kept in memory under the spec's alias.
     */
    public static final class AndroidKeyStoreStandIn extends Provider {
        /**
         * Static, so keys outlive provider instances and stay in the map for later tests in the
         * same JVM; removeKeyStore removes only the provider.
         */
        static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

        public AndroidKeyStoreStandIn() {
            super("AndroidKeyStore", "1.0", "AndroidKeyStore stand-in for tests");
            // Only a KeyStore type and an AES KeyGenerator are registered under the
            // "AndroidKeyStore" name.
            put("KeyStore.AndroidKeyStore", Keys.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static final class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override
            protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                // The spec must be a KeyGenParameterSpec; any other type throws
                // ClassCastException.
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }

            /**
             * Without a spec, alias stays null. generateKey then fails, because ConcurrentHashMap
             * rejects a null key and the catch rethrows it as IllegalStateException.
             */
            @Override
            protected void engineInit(SecureRandom random) {
            }

            @Override
            protected void engineInit(int keySize, SecureRandom random) {
            }

            @Override
            protected SecretKey engineGenerateKey() {
                try {
                    // The key comes from the JDK's SunJCE AES generator. It is returned and also
                    // kept under the alias so the Keys store can find it.
                    SecretKey key = KeyGenerator.getInstance("AES", "SunJCE").generateKey();
                    KEYS.put(alias, key);
                    return key;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        public static final class Keys extends KeyStoreSpi {
            @Override
            public Key engineGetKey(String alias, char[] password) {
                // The password is ignored, and an unknown alias gives null.
                return KEYS.get(alias);
            }

            @Override
            public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
                KEYS.put(alias, key);
            }

            @Override
            public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void engineSetCertificateEntry(String alias, Certificate cert) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void engineDeleteEntry(String alias) {
                KEYS.remove(alias);
            }

            /**
             * No certificates are kept, so every certificate query answers null or false and only
             * key entries exist.
             */
            @Override
            public Certificate[] engineGetCertificateChain(String alias) {
                return null;
            }

            @Override
            public Certificate engineGetCertificate(String alias) {
                return null;
            }

            @Override
            public Date engineGetCreationDate(String alias) {
                return null;
            }

            @Override
            public Enumeration<String> engineAliases() {
                return Collections.enumeration(KEYS.keySet());
            }

            @Override
            public boolean engineContainsAlias(String alias) {
                return KEYS.containsKey(alias);
            }

            @Override
            public int engineSize() {
                return KEYS.size();
            }

            @Override
            public boolean engineIsKeyEntry(String alias) {
                return KEYS.containsKey(alias);
            }

            @Override
            public boolean engineIsCertificateEntry(String alias) {
                return false;
            }

            @Override
            public String engineGetCertificateAlias(Certificate cert) {
                return null;
            }

            @Override
            public void engineStore(java.io.OutputStream stream, char[] password) {
                throw new UnsupportedOperationException();
            }

            /**
             * Loading does nothing, so KeyStore.load(null) succeeds and the stored keys stay as
             * they are.
             */
            @Override
            public void engineLoad(java.io.InputStream stream, char[] password) {
            }
        }
    }
}
