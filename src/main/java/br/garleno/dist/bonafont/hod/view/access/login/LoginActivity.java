/*
 * Runs the login screen. It binds the form views, checks the fields as the user types and when a
 * field loses focus, and posts the credentials through RegistrationService. On success it stores
 * the Base64-encoded login and password and the returned user data in SessionManager, then opens
 * either the first-access password screen or the orders screen. On API 23+, when a user is stored
 * and fingerprint is enabled, it asks for the fingerprint permission, shows a FingerprintDialog,
 * creates an AES key in the Android Keystore and starts authentication through FingerprintHelper.
 * On a first login, goToHome first routes through the fingerprint opt-in dialog, whose dismissal
 * clears isFirstLogin and calls goToHome again.
 */
package br.garleno.dist.bonafont.hod.view.access.login;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.firebase.IdManager;
import br.garleno.dist.bonafont.hod.helper.FingerprintHelper;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.helper.UtilHelper;
import br.garleno.dist.bonafont.hod.interfaces.DialogListener;
import br.garleno.dist.bonafont.hod.model.Access;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.service.RegistrationService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.utils.FormTextWatcher;
import br.garleno.dist.bonafont.hod.view.BaseActivity;
import br.garleno.dist.bonafont.hod.view.access.firstaccess.PasswordFirstAccessActivity;
import br.garleno.dist.bonafont.hod.view.access.recover_password.RecoverPasswordActivity;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.FingerprintDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;
import br.garleno.dist.bonafont.hod.view.orders.OrdersActivity;

import java.security.KeyStore;

import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens itself for clicks, for focus changes on both fields and for text edits; the text-watcher
 * callbacks drive whether the sign-in button is enabled.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

    protected ImageView ivDeliveryIcon;

    protected TextView tvTitle;

    protected TextView tvSubtitle;

    protected RelativeLayout rlEmail;

    protected TextView labelEmail;

    protected EditText etEmail;

    protected ImageView errorEmail;

    protected RelativeLayout rlPassword;

    protected TextView labelPassword;

    protected EditText etPassword;

    protected ImageView errorPassword;

    protected TextView btnForgotPassword;

    protected Button btnSingnIn;

    ScrollView svLogin;

    ImageView tooglePass;

    /**
     * Alias shared by generateKey, which creates the key under it, and initCipher, which looks it
     * up, so both must use the same value.
     */
    static final String KEY_NAME = "bonafont_consumidor";
    KeyStore keyStore;
    Cipher cipher;
    KeyGenerator keyGenerator;
    FingerprintManager.CryptoObject cryptoObject;
    KeyguardManager keyguardManager;
    FingerprintHelper helper;
    FingerprintDialog dialog;
    FingerprintManager manager;
    /**
     * Set to false before the opt-in dialog is shown; the dialog button enables fingerprint only
     * while it is false, and nothing in this class sets it to true.
     */
    boolean dismiss;
    /**
     * Holds the most recently focused field, updated in onFocusChange together with lastFocus.
     */
    View viewClick;
    /**
     * True while the password is shown as plain text; flipped by each tap on tooglePass.
     */
    boolean bTooglePass = false;
    View lastFocus;

    /**
     * Filled only by a successful login response; goToHome reads getFirstAccess from it, so it
     * must be non-null before navigation.
     */
    private Access access;
    /**
     * True when no user is stored and fingerprint is off. It sends goToHome into the opt-in dialog
     * until that dialog is dismissed or no sensor is found.
     */
    boolean isFirstLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        screenName = "Login";
        loadComponents();
    }

    private void loadComponents() {
        ivDeliveryIcon = findViewById(R.id.ivDeliveryIcon);
        tvTitle = findViewById(R.id.tvTitle);
        tvSubtitle = findViewById(R.id.tvSubtitle);
        rlEmail = findViewById(R.id.rlEmail);
        labelEmail = findViewById(R.id.labelEmail);
        etEmail = findViewById(R.id.etEmail);
        errorEmail = findViewById(R.id.errorEmail);
        rlPassword = findViewById(R.id.rlPassword);
        labelPassword = findViewById(R.id.labelPassword);
        etPassword = findViewById(R.id.etPassword);
        errorPassword = findViewById(R.id.errorPassword);
        btnForgotPassword = findViewById(R.id.btnForgotPassword);
        btnSingnIn = findViewById(R.id.btnSingnin);
        svLogin = findViewById(R.id.svLogin);
        tooglePass = findViewById(R.id.tooglePass);
        tooglePass.setOnClickListener(this);
        btnSingnIn.setOnClickListener(this);
        // Starts enabled; the first edit in either field recomputes this in afterTextChanged.
        btnSingnIn.setEnabled(true);
        btnForgotPassword.setOnClickListener(this);
        // Each field gets two watchers: FormTextWatcher for its label and error icon, and this
        // activity, whose afterTextChanged re-evaluates the sign-in button.
        etEmail.addTextChangedListener(new FormTextWatcher(this, etEmail, labelEmail, errorEmail));
        etPassword.addTextChangedListener(new FormTextWatcher(this, etPassword, labelPassword, errorPassword));
        etEmail.setOnFocusChangeListener(this);
        etPassword.setOnFocusChangeListener(this);
        etEmail.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);

        /* No stored user and fingerprint not yet enabled means this is the first access. */
        isFirstLogin = isFirstAccess();

        etEmail.requestFocus();
        // FingerprintManager exists only from API 23. Authentication is offered at start only when
        // fingerprint was enabled earlier and a user is already saved; getSystemService may return
        // null on devices without the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (SessionManager.getInstance(this).getFingerprintEnabled() && SessionManager.getInstance(this).getUser() != null) {
                if (manager != null) {
                    requestPermissions();
                }
            }
        }

        // Returning false leaves the long press unconsumed, so it has no effect beyond normal
        // handling.
        ivDeliveryIcon.setOnLongClickListener(v -> {
            return false;
        });
    }

    /**
     * Both conditions must hold. For example, a stored user with fingerprint off gives false, so
     * no opt-in dialog appears after login.
     */
    private boolean isFirstAccess() {
        return SessionManager.getInstance(this).getUser() == null && !SessionManager.getInstance(this).getFingerprintEnabled();
    }

    /**
     * Creates an AES/CBC/PKCS7 key under KEY_NAME that requires user authentication, so the cipher
     * built on it can be used only after a fingerprint match. It is called on every
     * setupFingerprint. Failures are printed and swallowed; initCipher then returns false and
     * authentication never starts.
     */
    private void generateKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The AndroidKeyStore instance must be loaded before it is used; the null parameter is
            // the standard way to load this provider.
            keyStore.load(null);
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupFingerprint() {
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Keys that require user authentication cannot be created without a secure lock screen, so
        // the method stops before key generation and no authentication starts.
        if (!keyguardManager.isKeyguardSecure()) {
            return;
        }

        generateKey();

        // Authentication starts only if the cipher was initialised with the key; the helper is
        // given the same dialog that requestFingerprint showed.
        if (initCipher()) {
            cryptoObject = new FingerprintManager.CryptoObject(cipher);
            helper = new FingerprintHelper(this);
            helper.attachDialog(dialog);
            helper.startAuth(manager, cryptoObject);
        }
    }

    private boolean initCipher() {
        try {
            // The three constants form the transformation "AES/CBC/PKCS7Padding", which must match
            // the block mode and padding the key was generated with.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);

        } catch (Exception e) {
            return false;
        }

        // Returns false on any failure: a null keyStore after a failed generateKey, a missing key
        // under KEY_NAME, or a key the platform no longer accepts.
        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            // In encrypt mode the keystore picks a random IV itself, so none is passed here.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isFingerprintAvailable() {
        // Assumes manager is non-null; requestFingerprint checks that before calling.
        return manager.isHardwareDetected();
    }

    private void requestPermissions() {

        // If permission was denied earlier and the platform wants a rationale shown, neither the
        // request nor the dialog happens. The request code 1 must match the check in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.USE_FINGERPRINT))
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.USE_FINGERPRINT}, 1);
        } else {
            requestFingerprint();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // A cancelled request arrives with an empty grantResults array and takes the dismiss
            // branch like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestFingerprint();
            } else {
                dialog.dismissDialog();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses only a dialog that is currently attached, and not while the activity is
        // finishing.
        if (dialog != null && dialog.isAdded() && !isFinishing()) {
            dialog.dismissDialog();
        }
    }

    /**
     * Shows one of two dialogs. The opt-in dialog ("fingerprint_attach") appears after a first
     * login. The authentication dialog ("fingerprint_access") appears for a returning user,
     * followed by setupFingerprint, which starts the sensor.
     */
    private void requestFingerprint() {
        if (manager != null && isFingerprintAvailable()) {
            dialog = new FingerprintDialog();
            Bundle args = new Bundle();
            if (isFirstLogin) {
                dismiss = false;
                args.putString("title", getResources().getString(R.string.fingerprint_login_via));
                args.putString("subtitle", getResources().getString(R.string.fingerprint_info_inactive));
                args.putString("btn", getResources().getString(R.string.fingerprint_permiss_link));
                args.putInt("icon", R.drawable.fingerprint_permission);
                dialog.setArguments(args);
                // Tapping the button saves the fingerprint preference, so on the next launch
                // onCreate takes the authentication path.
                dialog.setOnClickListener(v -> {
                    if (!dismiss) {
                        SessionManager.getInstance(LoginActivity.this).setFingerprintEnabled(true);
                        Toast.makeText(LoginActivity.this, "Em seu próximo login, será solicitado fingerprint.", Toast.LENGTH_LONG).show();
                    }
                    dialog.dismissDialog();
                    tagButtonClick("Login_Biometry_Permitir vincular minha digital");
                });
                dialog.setDialogListener(new DialogListener() {
                    @Override
                    public void onDialogDismiss() {

                        // Cleared before goToHome so that call skips the permission branch and
                        // navigates instead of reopening this dialog.
                        isFirstLogin = false;
                        goToHome();
                    }
                });
                dialog.showDialog(this, "fingerprint_attach");
            } else {
                args.putString("title", getResources().getString(R.string.fingerprint_login_via));
                args.putString("subtitle", getResources().getString(R.string.fingerprint_info_active));
                args.putString("btn", getResources().getString(R.string.fingerprint_dismiss_dialog));
                args.putInt("icon", R.drawable.fingerprint_request);
                dialog.setArguments(args);
                // The button only closes the dialog, leaving the password form for a normal login.
                dialog.setOnClickListener(v -> {
                    tagButtonClick("Login_Biometry_Fazer login com senha");
                    dialog.dismissDialog();
                });
                dialog.showDialog(this, "fingerprint_access");
                setupFingerprint();
            }
        } else {
            // With no sensor, the opt-in step is skipped for good, so goToHome navigates directly
            // after a login.
            isFirstLogin = false;
            // At start, with a stored user and no sensor, nobody has logged in yet: the screen stays.
            if (access != null) {
                goToHome();
            }
        }
    }

    /**
     * State 0 applies the error background and shows the error icon; state 1 restores the normal
     * look. Any other value changes nothing.
     */
    private void swapPassword(int state) {
        switch (state) {
            case 0:
                etPassword.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_error_hard));
                errorPassword.setVisibility(View.VISIBLE);
                break;
            case 1:
                etPassword.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
                errorPassword.setVisibility(View.GONE);
                break;
        }
    }

    private void swapEmail(int state) {
        switch (state) {
            case 0:
                etEmail.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_error_hard));
                errorEmail.setVisibility(View.VISIBLE);
                break;
            case 1:
                etEmail.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
                errorEmail.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSingnin:
                requestLogin(etEmail.getText().toString(), etPassword.getText().toString());
                tagButtonClickAppendingScreenName("Entrar");
                break;
            case R.id.btnForgotPassword:
                startActivity(new Intent(this, RecoverPasswordActivity.class));
                tagButtonClickAppendingScreenName("Esqueceu?");
                break;
            case R.id.ivBackArrow:
                onBackPressed();
                break;
            // Changing the input type between password and visible-password is what masks or
            // reveals the typed text; the icon is swapped to match.
            case R.id.tooglePass:
                if (bTooglePass) {
                    bTooglePass = false;
                    tooglePass.setBackgroundResource(R.drawable.ver_senha);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    bTooglePass = true;
                    tooglePass.setBackgroundResource(R.drawable.ver_senha_off);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
        }
    }

    /**
     * Shows the loading dialog and posts the credentials. On success it keeps the Access, saves a
     * User with the login and password Base64-encoded, syncs IdManager and navigates. The loading
     * dialog is hidden on every path, including failures.
     */
    public void requestLogin(String login, String senha) {
        LoadingDialog.show(this);
        new RegistrationService(this).postAuthentication(login, senha, new Callback<ResponseWrapper<Access>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Access>> call, Response<ResponseWrapper<Access>> response) {
                if (response.isSuccessful()) {
                    try {
                        // A success response with an empty body makes this throw; the catch below
                        // then shows the exception message.
                        access = response.body().getResponse();

                        // Base64.DEFAULT ends its output with a newline; for example, "abc" is
                        // stored as "YWJj\n", not "YWJj".
                        User user = new User(Base64.encodeToString(login.getBytes("UTF-8"), Base64.DEFAULT), Base64.encodeToString(senha.getBytes("UTF-8"), Base64.DEFAULT), access.getUserType(), access.getUserId(), access.getName());
                        SessionManager.getInstance(LoginActivity.this).setUser(user);

                        IdManager.syncWithBackend(LoginActivity.this);
                        goToHome();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorDialog.showErrorDialog(LoginActivity.this, e.getMessage());
                    }
                } else {
                    try {
                        // Expects a JSON error body with a "Mensagem" field. A non-JSON body or a
                        // missing key falls to the catch, which shows the exception message
                        // instead.
                        ErrorDialog.showErrorDialog(LoginActivity.this, new JSONObject(response.errorBody().string()).getString("Mensagem"));
                    } catch (Exception e) {
                        ErrorDialog.showErrorDialog(LoginActivity.this, e.getMessage());
                    }
                }
                LoadingDialog.hide();
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Access>> call, Throwable t) {
                ErrorDialog.showErrorDialog(LoginActivity.this, t.getMessage());
                LoadingDialog.hide();
                t.printStackTrace();
            }
        });

    }

    /**
     * A first login on API 23+ with a fingerprint service is diverted to the opt-in dialog, and
     * goToHome runs again when that dialog closes. Otherwise the first-access flag picks
     * PasswordFirstAccessActivity, passing the typed login, or OrdersActivity, and this screen is
     * finished.
     */
    private void goToHome() {

        if (manager != null && isFirstLogin && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions();
            return;
        }

        if (access.getFirstAccess()) {
            startActivity(new Intent(this, PasswordFirstAccessActivity.class).putExtra("login", etEmail.getText().toString()));
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            finish();
        } else {
            startActivity(new Intent(this, OrdersActivity.class));
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            finish();
        }
        if (manager != null && isFirstLogin && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus records the field and reveals the password toggle. Losing focus updates
        // the toggle and the error styling.
        if (hasFocus) {
            lastFocus = v;
            this.viewClick = v;
            if (v.getId() == R.id.etPassword) {
                tooglePass.setVisibility(View.VISIBLE);
            }
        } else {
            switch (v.getId()) {
                case R.id.etEmail:
                    // hasFocus is always false in this branch, so only emptiness decides between
                    // the error and normal look.
                    if (!hasFocus && etEmail.getText().toString().isEmpty()) {
                        swapEmail(0);
                    } else {
                        swapEmail(1);
                    }
                    break;
                case R.id.etPassword:
                    // The toggle stays visible only while the password is non-empty; an empty
                    // field hides it.
                    if (tooglePass.getVisibility() == View.VISIBLE) {
                        if (etPassword.getText().toString().isEmpty()) {
                            tooglePass.setVisibility(View.GONE);
                        }
                    } else {
                        if (!etPassword.getText().toString().isEmpty()) {
                            tooglePass.setVisibility(View.VISIBLE);
                        }
                    }
                    // The error look appears when the field is empty or when the strength is
                    // anything other than exactly 3. For example, a non-empty password rated 2
                    // still gets the error style.
                    if ((!hasFocus && etPassword.getText().toString().isEmpty()) || UtilHelper.getPasswordStrength(etPassword.getText().toString()) != 3) {
                        swapPassword(0);
                    } else {
                        swapPassword(1);
                    }
                    break;
            }
        }
    }

    /**
     * Adds a slide transition to every launch from this activity, including those in onClick and
     * goToHome.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after edits in either field, but only the password is examined. The button is enabled
     * when the strength is at least 3 and the length at least 8; a 7-character password disables
     * it whatever its strength, and any exception disables it too.
     */
    @Override
    public void afterTextChanged(Editable s) {
        try {
            boolean valid = UtilHelper.getPasswordStrength(etPassword.getText().toString()) >= 3 && etPassword.getText().toString().length() >= 8 ? true : false;
            btnSingnIn.setEnabled(valid);
        } catch (Exception e) {
            e.printStackTrace();
            btnSingnIn.setEnabled(false);
        }
    }
}
