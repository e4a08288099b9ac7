/*
 * Runs the first-access screen on which a user replaces their current password. The user types a
 * new password twice, and the form recolours the fields as they type and enables the submit button
 * only when the input passes isValid. The submit button triggers callback, which sends the old and
 * new passwords through RegistrationService. On success it stores the new credentials in
 * SessionManager and opens OrdersActivity. The session user is loaded in loadComponents before any
 * click can reach callback, and the isOnPassword flag set by focus changes decides whether typing
 * recolours the password field.
 */
package br.garleno.dist.bonafont.hod.view.access.firstaccess;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.helper.UtilHelper;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.service.RegistrationService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.service.ResponseWrapperNew;
import br.garleno.dist.bonafont.hod.utils.FormTextWatcher;
import br.garleno.dist.bonafont.hod.utils.KeyboardUtils;
import br.garleno.dist.bonafont.hod.view.BaseActivity;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;
import br.garleno.dist.bonafont.hod.view.dialog.SuccessDialog;
import br.garleno.dist.bonafont.hod.view.orders.OrdersActivity;

import java.io.UnsupportedEncodingException;

import com.google.gson.Gson;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity registers itself as the click, text-change and focus listener for its own views, so
 * each callback below switches on the view id or reads both fields directly.
 */
public class PasswordFirstAccessActivity extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {
    /**
     * Set true whenever etPassword gains or loses focus and false for etConfirmPassword;
     * afterTextChanged reads it to decide whether to recolour the password field.
     */
    boolean isOnPassword;

    /**
     * Sends the password change and reports the outcome in a dialog; pw is the plain text already
     * checked against the confirmation field by onClick.
     */
    private void callback(String pw) {
        LoadingDialog.show(this);
        String oldPassword = "";
        try {
            // The session user holds its password Base64-encoded, the same form the success
            // listener below writes, so it is decoded to plain UTF-8 text before being sent as the
            // old password.
            oldPassword = new String(android.util.Base64.decode(this.user.getPassword(), android.util.Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Both onResponse and onFailure hide the loading dialog first, so it is dismissed on every
        // outcome of the request.
        new RegistrationService(this).putFirstAcess(oldPassword, pw, this.user.getType(), new retrofit2.Callback<ResponseWrapper<String>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<String>> call, Response<ResponseWrapper<String>> response) {
                LoadingDialog.hide();
                if(response.isSuccessful()) {
                    SuccessDialog pwdSuccessFragment = new SuccessDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("icon", R.drawable.recover_code);
                    bundle.putString("title", getResources().getString(R.string.recoverpass_dialog_title_success));
                    bundle.putString("subtitle", getResources().getString(R.string.pwd_dialog_first_access_message));
                    bundle.putString("btn", getResources().getString(R.string.pwd_dialog_first_dialog_btn));
                    pwdSuccessFragment.setArguments(bundle);
                    // The session is only updated when the user taps the dialog button, not when
                    // the response arrives, so closing the dialog another way leaves the stored
                    // credentials unchanged.
                    pwdSuccessFragment.setOnClickListener(view -> {
                        String login;
                        try {
                            login = getIntent().getStringExtra("login");
                            // The login comes from the launching intent's "login" extra rather
                            // than the session user; login and new password are stored
                            // Base64-encoded with DEFAULT flags, matching the decode used for the
                            // old password.
                            PasswordFirstAccessActivity.this.user.setUser(android.util.Base64.encodeToString(login.getBytes("UTF-8"), android.util.Base64.DEFAULT));
                            PasswordFirstAccessActivity.this.user.setPassword(android.util.Base64.encodeToString(pw.getBytes("UTF-8"), android.util.Base64.DEFAULT));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        SessionManager.getInstance(PasswordFirstAccessActivity.this).setUser(PasswordFirstAccessActivity.this.user);
                        // The "user_id" extra is forwarded unchanged, and finish removes this
                        // screen so going back from the orders screen does not return here.
                        startActivity(new Intent(PasswordFirstAccessActivity.this, OrdersActivity.class).putExtra("user_id", getIntent().getStringExtra("user_id")));
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        finish();
                    });
                    pwdSuccessFragment.showDialog(PasswordFirstAccessActivity.this, "dialog");
                } else if(response.code() == 417) {
                    ErrorDialog.showErrorDialog(getSupportFragmentManager(), new Gson().fromJson(response.errorBody().charStream(), ResponseWrapperNew.class).getMessage());
                } else {
                    try {
                        // Any other failed status is read as a JSON object with a "Mensagem" key;
                        // if the body is absent, not JSON, or lacks that key, the exception's own
                        // message is shown instead.
                        JSONObject object = new JSONObject(response.errorBody().string());
                        ErrorDialog.showErrorDialog(getSupportFragmentManager(), object.getString("Mensagem"));
                    } catch (Exception e) {
                        ErrorDialog.showErrorDialog(getSupportFragmentManager(), e.getMessage());
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {
                LoadingDialog.hide();
                // Network or conversion failures never reach onResponse, so the throwable's
                // message is the only text available here.
                ErrorDialog.showErrorDialog(getSupportFragmentManager(), t.getMessage());
            }
        });
    }


    //Region Init

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_first_access);

        // Screen name used by BaseActivity, for example when tagButtonClickAppendingScreenName
        // records the submit click.
        screenName = "NewPassword";
        loadComponents();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Runs after every edit in either field, so the button state always reflects the current
        // contents of both.
        if (isValid()) {
            btnSingnin.setEnabled(true);
        } else {
            btnSingnin.setEnabled(false);
        }

        // Typing in the confirmation field after it last had focus does not recolour the password
        // field.
        if (isOnPassword) {
            validatePassword();
        }

    }

    public boolean isValid() {

        // The password strength must be at least 3 and the two fields must be equal; for example,
        // if getPasswordStrength returns 2, this is false even when both fields match.
        return !isAnyEmpty() && UtilHelper.getPasswordStrength(etPassword.getText().toString()) >= 3 && etConfirmPassword.getText().toString().equals(etPassword.getText().toString());
    }

    private boolean isAnyEmpty() {

        return isEmpty(etPassword) || isEmpty(etConfirmPassword);

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {


        // On focus the password field only switches to the focus shape while empty, so a non-empty
        // field keeps the strength colour set by validatePassword.
        if (hasFocus) {
            if (v.getId() == R.id.etPassword) {
                tooglePass.setVisibility(View.VISIBLE);
                if (isEmpty((EditText) v)) {
                    v.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_focus));
                }
            } else {
                toogleConfirm.setVisibility(View.VISIBLE);
                v.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_focus));
            }
        } else {
            // Every blur first sets the warning shape; the switch below may then override it with
            // the hard error shape or with the strength colour.
            v.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_warning));
            switch (v.getId()) {
                case R.id.etPassword:
                    if (tooglePass.getVisibility() == View.VISIBLE) {
                        tooglePass.setVisibility(View.GONE);
                    }
                    break;
                case R.id.etConfirmPassword:
                    if (toogleConfirm.getVisibility() == View.VISIBLE) {
                        toogleConfirm.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        // Runs for both focus and blur after the background handling above, and records which
        // field was last involved in isOnPassword.
        switch (v.getId()) {
            case R.id.etPassword:
                isOnPassword = true;

                if (hasFocus) {
                    errorPassword.setVisibility(View.GONE);
                } else {
                    if (isEmpty(etPassword)) {
                        etPassword.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_error_hard));
                        passwordIndicator.setVisibility(View.GONE);
                    } else {
                        errorPassword.setVisibility(View.GONE);
                        validatePassword();
                    }
                }
                break;

            case R.id.etConfirmPassword:
                isOnPassword = false;
                if (hasFocus) {
                    errorConfirmPassword.setVisibility(View.GONE);
                } else {

                    // Applies the same rules as isValid to the confirmation field: it gets the
                    // hard error shape when empty, too weak, or different from the password.
                    if (isEmpty(etConfirmPassword) || UtilHelper.getPasswordStrength(etConfirmPassword.getText().toString()) < 3 || !etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                        etConfirmPassword.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_error_hard));
                    } else {
                        errorConfirmPassword.setVisibility(View.GONE);
                    }

                }
                break;
        }

    }

    private void validatePassword() {

        // A password shorter than 6 characters gets the error shape whatever its strength; for
        // example, a 5-character password is marked as an error even if it would score 3.
        if(!isEmpty(etPassword) && etPassword.getText().toString().length() >= 6) {
            // When the fields match, the confirmation field's background is reset to the warning
            // shape, clearing any hard error set on an earlier blur.
            if (etConfirmPassword.getText().toString().equals(etPassword.getText().toString())) {
                etConfirmPassword.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_warning));
            }

            // Only values 0 to 3 change the colour; any other value leaves the background as it
            // was.
            switch (UtilHelper.getPasswordStrength(etPassword.getText().toString())) {

                case 0:
                case 1:
                    etPassword.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_error));

                    break;

                case 2:

                    etPassword.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_warning));
                    break;

                case 3:
                    etPassword.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_success));
                    break;

            }
        } else {
            etPassword.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_error));
        }

    }

    private boolean isEmpty(EditText editText) {
        return editText.getText().toString().isEmpty();
    }

    private void loadComponents() {

        // Loads the session user that callback reads the stored password and type from.
        user = SessionManager.getInstance(this).getUser();

        ivBackArrow = findViewById(R.id.ivBackArrow);
        tvTitle = findViewById(R.id.tvTitle);
        tvSubtitle = findViewById(R.id.tvSubtitle);
        rlPassword = findViewById(R.id.rlPassword);
        labelPassword = findViewById(R.id.labelPassword);
        etPassword = findViewById(R.id.etPassword);
        errorPassword = findViewById(R.id.errorPassword);
        rlConfirmPassword = findViewById(R.id.rlConfirmPassword);
        labelConfirmPassword = findViewById(R.id.labelConfirmPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        errorConfirmPassword = findViewById(R.id.errorConfirmPassword);
        btnSingnin = findViewById(R.id.btnSingnin);
        ivBackground = findViewById(R.id.ivBackground);
        passwordIndicator = findViewById(R.id.passwordIndicator);
        llRoot = findViewById(R.id.llRoot);

        tooglePass = findViewById(R.id.tooglePass);
        tooglePass.setOnClickListener(this);

        toogleConfirm = findViewById(R.id.toogleConfirm);
        toogleConfirm.setOnClickListener(this);

        // FormTextWatcher is added before the activity's own watcher, so for password edits it
        // runs first and afterTextChanged here runs after it.
        etPassword.addTextChangedListener(new FormTextWatcher(this, etPassword, labelPassword, errorPassword));

        ivBackArrow.setOnClickListener(this);
        btnSingnin.setOnClickListener(this);

        etConfirmPassword.setOnFocusChangeListener(this);
        etPassword.setOnFocusChangeListener(this);

        etPassword.addTextChangedListener(this);
        etConfirmPassword.addTextChangedListener(this);

        // The Done key on the confirmation field moves focus to the root layout, which fires the
        // blur validation in onFocusChange, and then hides the keyboard; returning true only for
        // Done leaves other actions to the default handling.
        etConfirmPassword.setOnEditorActionListener((textView, actionId, event) -> {
            boolean isDone = actionId == EditorInfo.IME_ACTION_DONE;
            if (isDone) {
                llRoot.requestFocus();
                KeyboardUtils.hideKeyboard(this);

            }
            return isDone;
        });

    }


    //Endregion

    //Region View

    boolean bTooglePass = false;
    /**
     * Each flag is true while its field shows the password in plain text.
     */
    boolean bToogleConfirm = false;

    protected ImageButton ivBackArrow;
    protected ImageView ivBackground, errorPassword, errorConfirmPassword;
    ImageView tooglePass, toogleConfirm;

    protected TextView tvTitle, tvSubtitle, labelPassword, labelConfirmPassword, passwordIndicator;

    protected LinearLayout llRoot;

    protected RelativeLayout rlPassword, rlConfirmPassword;

    protected EditText etPassword, etConfirmPassword;

    protected Button btnSingnin;

    //Endregion

    //Region Logic

    User user;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBackArrow:
                // Calls the superclass directly, skipping this class's onBackPressed, so the
                // slide-left transition is not applied on this path.
                super.onBackPressed();
                break;
            case R.id.btnSingnin:
                // Only equality is checked here, because strength is already enforced by the
                // button being enabled only while isValid holds.
                if (etConfirmPassword.getText().toString().equals(etPassword.getText().toString())) {
                    callback(etPassword.getText().toString());
                } else {
                    ErrorDialog.showErrorDialog(getSupportFragmentManager(), "Senhas n\u00e3o conferem!");
                }

                // The click is tagged in both branches, whether the request is sent or the
                // mismatch dialog is shown.
                tagButtonClickAppendingScreenName("Salvar nova senha");
                break;
            case R.id.toogleConfirm:
                // Switching between the password and visible-password variations masks or reveals
                // the text, and the icon is swapped to match the new state.
                if (bToogleConfirm) {
                    bToogleConfirm = false;
                    toogleConfirm.setBackgroundResource(R.drawable.ver_senha);
                    etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                } else {
                    bToogleConfirm = true;
                    toogleConfirm.setBackgroundResource(R.drawable.ver_senha_off);
                    etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            case R.id.tooglePass:
                // Same toggle as above for the password field, using bTooglePass.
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

    //Endregion
}
