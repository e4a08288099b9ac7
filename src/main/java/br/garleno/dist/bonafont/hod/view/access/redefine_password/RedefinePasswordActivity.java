/*
 * A password-change screen where the user types the current password, a new one and a
 * confirmation. Each field's text watcher and focus listener re-run that field's check, which sets
 * its background and shows or hides its eye toggle, and then call updateButton. Save is enabled
 * only when the current field is non-empty, the new password scores at least 3 on
 * UtilHelper.getPasswordStrength and it equals the confirmation. Save calls changePasswordNew,
 * which sends the current and new passwords through RegistrationService. On success, the dialog's
 * button writes the new password, Base64-encoded, into the session user and finishes the activity;
 * on failure an ErrorDialog shows the server's message.
 */
package br.garleno.dist.bonafont.hod.view.access.redefine_password;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.helper.UtilHelper;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.service.RegistrationService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.service.ResponseWrapperNew;
import br.garleno.dist.bonafont.hod.utils.FormTextWatcher;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;
import br.garleno.dist.bonafont.hod.view.dialog.SuccessDialog;

import java.io.UnsupportedEncodingException;

import com.google.gson.Gson;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles its own clicks and focus changes: every clickable view and password field registers this
 * activity as its listener, and the handlers switch on the view id.
 */
public class RedefinePasswordActivity extends AppCompatActivity implements
        View.OnClickListener,
        View.OnFocusChangeListener {

    /**
     * One flag per field, true while that field's text is shown in clear; onClick flips it
     * together with the toggle icon and input type.
     */
    boolean previewCurrentPasswordToggled = false;
    boolean previewNewPasswordToggled     = false;
    boolean previewConfirmPasswordToggled = false;

    private ScrollView       scrollView;
    private RelativeLayout   rlRoot;
    private TextView         tvInfoPass;
    private RelativeLayout   rlPass;
    private TextView         labelPassword;
    private EditText         etPassword;
    private ImageView        errorPassword;
    private ImageButton      togglePass;
    private RelativeLayout   rlNewPass;
    private TextView         labelNewPassword;
    private EditText         etNewPassword;
    private ImageView        errorNewPassword;
    private ImageButton      toggleNewPass;
    private RelativeLayout   rlConfirmPass;
    private TextView         labelConfirmPassword;
    private EditText         etConfirmPassword;
    private ImageView        errorConfirmPassword;
    private ImageButton      toggleConfirm;
    private Button           btnSavePass;
    /**
     * Font captured once from etPassword and reapplied after every setInputType call, since
     * changing a field's input type can change its typeface; this keeps all three fields in the
     * same font whichever mode they are in.
     */
    private Typeface         passwordTypeface;
    private ImageView        ivBackArrow;
    private TextView         tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redefine_password);
        // All views are looked up and listeners attached here, so the other methods can assume
        // non-null view fields only after this returns.
        loadComponents();
    }

    private void loadComponents() {

        scrollView           = findViewById(R.id.scrollView);
        rlRoot               = findViewById(R.id.rlRoot);
        tvInfoPass           = findViewById(R.id.tvInfoPass);
        rlPass               = findViewById(R.id.rlPass);
        labelPassword        = findViewById(R.id.labelPassword);
        etPassword           = findViewById(R.id.etPassword);
        errorPassword        = findViewById(R.id.errorPassword);
        togglePass           = findViewById(R.id.tooglePass);
        rlNewPass            = findViewById(R.id.rlNewPass);
        labelNewPassword     = findViewById(R.id.labelNewPassword);
        etNewPassword        = findViewById(R.id.etNewPassword);
        errorNewPassword     = findViewById(R.id.errorNewPassword);
        toggleNewPass        = findViewById(R.id.toogleNewPass);
        rlConfirmPass        = findViewById(R.id.rlConfirmPass);
        labelConfirmPassword = findViewById(R.id.labelConfirmPassword);
        etConfirmPassword    = findViewById(R.id.etConfirmPassword);
        errorConfirmPassword = findViewById(R.id.errorConfirmPassword);
        toggleConfirm        = findViewById(R.id.toogleConfirm);
        btnSavePass          = findViewById(R.id.btnSavePass);
        ivBackArrow          = findViewById(R.id.ivBackArrow);
        tvTitle              = findViewById(R.id.tvTitle);

        // Read before any toggle has changed an input type, so it holds the field's starting font.
        passwordTypeface = etPassword.getTypeface();

        // Each field gets a FormTextWatcher bound to its own label and error icon, in addition to
        // the validation watchers added below.
        etPassword.addTextChangedListener(new FormTextWatcher(this, etPassword, labelPassword, errorPassword));
        etNewPassword.addTextChangedListener(new FormTextWatcher(this, etNewPassword, labelNewPassword, errorNewPassword));
        etConfirmPassword.addTextChangedListener(new FormTextWatcher(this, etConfirmPassword, labelConfirmPassword, errorConfirmPassword));

        ivBackArrow.setOnClickListener(this);
        btnSavePass.setOnClickListener(this);
        togglePass.setOnClickListener(this);
        toggleNewPass.setOnClickListener(this);
        toggleConfirm.setOnClickListener(this);
        // Focus listeners let onFocusChange refresh a field's styling and the button when the user
        // enters or leaves it, even with no edit.
        etPassword.setOnFocusChangeListener(this);
        etNewPassword.setOnFocusChangeListener(this);
        etConfirmPassword.setOnFocusChangeListener(this);

        // Only afterTextChanged does work: after each edit it refreshes the toggle's visibility,
        // then the Save button, in that order.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateCurrentPassword();
                updateButton();
            }
        });

        // After each edit to the new password, recolour that field and re-evaluate Save, since
        // strength and matching both depend on it.
        etNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateNewPassword();
                updateButton();
            }
        });

        // Typing in the confirmation changes whether it matches, so both its background and the
        // Save button are refreshed.
        etConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateConfirmPassword();
                updateButton();
            }
        });
    }

    /**
     * Treats a missing field, missing text or zero-length text alike as empty.
     */
    private boolean isEmpty(EditText editText){
        return editText == null
                || editText.getText() == null
                || editText.getText().length() <= 0;
    }

    /**
     * The current password gets no colour here; only its eye toggle appears once it has at least
     * one character.
     */
    private void validateCurrentPassword(){
        togglePass.setVisibility(etPassword.getText().length() > 0 ?
                View.VISIBLE :
                View.GONE);
    }

    /**
     * Sets the new-password background from its length and strength; it does not enable or disable
     * anything.
     */
    private void validateNewPassword(){

        toggleNewPass.setVisibility(etNewPassword.getText().length() > 0 ?
                View.VISIBLE :
                View.GONE);

        // Anything shorter than 6 characters is marked as an error before strength is consulted,
        // so "abc12" (5 characters) is red whatever its score.
        if (isEmpty(etNewPassword) || etNewPassword.getText().length() < 6){
            etNewPassword.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_error));
        }else{
            // Strength 0 or 1 is an error, 2 a warning and 3 success; a score outside 0–3 matches
            // no case and leaves the previous background in place.
            switch(UtilHelper.getPasswordStrength(etNewPassword.getText().toString())){

                case 0:
                case 1:
                    etNewPassword.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_error));
                    break;
                case 2:
                    etNewPassword.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_warning));
                    break;
                case 3:
                    etNewPassword.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_success));
                    break;
            }
        }
    }

    /**
     * Enabled only if the new password is valid and the current field is non-empty; with a
     * strength-3 new password matching its confirmation but an empty current field, Save stays
     * disabled.
     */
    private void updateButton(){

        btnSavePass.setEnabled(isValidNewPassword()
                                    &&
                                  etPassword.getText().length() > 0);
    }

    /**
     * Valid means strength 3 or more and an exact, case-sensitive match with the confirmation. The
     * 6-character rule in validateNewPassword affects only the colour, not this result. For
     * example, a matching pair scoring 2 gives false.
     */
    private boolean isValidNewPassword(){

        return UtilHelper.getPasswordStrength(etNewPassword.getText().toString()) >= 3 &&
                etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString());
    }

    /**
     * Colours the confirmation green only when it is non-empty and equals the new password.
     * Otherwise it uses the focus style, not the error style, so a partly typed confirmation is
     * not shown as wrong.
     */
    private void validateConfirmPassword() {

        toggleConfirm.setVisibility(etConfirmPassword.getText().length() > 0 ?
                View.VISIBLE :
                View.GONE);

        if(etConfirmPassword.getText().length() > 0 &&
           etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())){

                etConfirmPassword.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_success));
        }else{
            etConfirmPassword.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_focus));
        }
    }

    /**
     * Only the current and new passwords are sent; the confirmation is checked locally in onClick
     * and never leaves the screen.
     */
    private void doRequests(){
         changePasswordNew(
             etPassword.getText().toString(),
             etNewPassword.getText().toString()
        );
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.btnSavePass:
                // Re-checks the match at click time before any request; on a mismatch an error
                // dialog opens and nothing is sent.
                if(etConfirmPassword.getText().toString().equals(etNewPassword.getText().toString())){
                    doRequests();
                }else{
                    ErrorDialog.showErrorDialog(getSupportFragmentManager(), "Senhas não conferem!");
                }
                break;
            case R.id.ivBackArrow:
                onBackPressed();
                break;
            // The three toggle cases follow one pattern. If the field is shown, clicking masks it
            // again with the text-password type and the ver_senha icon. If it is hidden, clicking
            // switches to the visible-password variation and the ver_senha_off icon. The typeface
            // is reapplied either way.
            case R.id.tooglePass:
                if(previewCurrentPasswordToggled){
                    previewCurrentPasswordToggled = false;
                    togglePass.setImageDrawable(getResources().getDrawable(R.drawable.ver_senha));
                    this.etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    this.etPassword.setTypeface(passwordTypeface);
                }else{
                    previewCurrentPasswordToggled = true;
                    togglePass.setImageDrawable(getResources().getDrawable(R.drawable.ver_senha_off));
                    this.etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    this.etPassword.setTypeface(passwordTypeface);
                }
                break;
            case R.id.toogleNewPass:
                if(previewNewPasswordToggled){
                    previewNewPasswordToggled = false;
                    toggleNewPass.setImageDrawable(getResources().getDrawable(R.drawable.ver_senha));
                    this.etNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    this.etNewPassword.setTypeface(passwordTypeface);
                }else{
                    previewNewPasswordToggled = true;
                    toggleNewPass.setImageDrawable(getResources().getDrawable(R.drawable.ver_senha_off));
                    this.etNewPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    this.etNewPassword.setTypeface(passwordTypeface);
                }
                break;
            case R.id.toogleConfirm:
                if(previewConfirmPasswordToggled){
                    previewConfirmPasswordToggled = false;
                    toggleConfirm.setImageDrawable(getResources().getDrawable(R.drawable.ver_senha));
                    this.etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    this.etConfirmPassword.setTypeface(passwordTypeface);
                }else{
                    previewConfirmPasswordToggled = true;
                    toggleConfirm.setImageDrawable(getResources().getDrawable(R.drawable.ver_senha_off));
                    this.etConfirmPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    this.etConfirmPassword.setTypeface(passwordTypeface);
                }
                break;
        }
    }

    /**
     * Only the current-password field swaps between focus and normal backgrounds here; the other
     * two get their backgrounds from their validate methods, so their colour reflects content
     * rather than focus.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()){
            case R.id.etPassword:
                if(hasFocus){
                    etPassword.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_focus));
                }else{
                    etPassword.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
                }
                validateCurrentPassword();
                updateButton();
                break;
            case R.id.etNewPassword:
                validateNewPassword();
                updateButton();
                break;
            case R.id.etConfirmPassword:
                validateConfirmPassword();
                updateButton();
                break;
        }
    }

    /**
     * Shows a loading dialog, then sends the change through RegistrationService.putPassword and
     * handles the reply asynchronously on a ResponseWrapper callback; its handling mirrors
     * changePasswordNew.
     */
    private void changePassword(String password, String newPassword){
        LoadingDialog.show(RedefinePasswordActivity.this);
        new RegistrationService(RedefinePasswordActivity.this).putPassword(password, newPassword, new Callback<ResponseWrapper<String>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<String>> call, Response<ResponseWrapper<String>> response) {
                // Hidden first so the loading dialog is dismissed on every successful-transport
                // path before a success or error dialog appears.
                LoadingDialog.hide();
                if (response.isSuccessful()) {

                    // The success dialog is configured entirely through a Bundle with icon, title,
                    // subtitle and button-text keys that SuccessDialog reads.
                    SuccessDialog dialog = new SuccessDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("icon", R.drawable.recover_code);
                    bundle.putString("title", getResources().getString(R.string.recoverpass_dialog_title_success));
                    bundle.putString("subtitle", getResources().getString(R.string.pwd_dialog_first_access_message));
                    bundle.putString("btn", getResources().getString(R.string.pwd_dialog_dialog_btn));
                    dialog.setArguments(bundle);

                    // The session update and finish() run only when the dialog's button is
                    // clicked, not as soon as the response arrives.
                    dialog.setOnClickListener(v -> {
                        User user = SessionManager.getInstance(RedefinePasswordActivity.this).getUser();
                        try {
                            // The stored password is the new one as UTF-8 bytes in Base64; UTF-8
                            // must be supported on every Java platform, so the catch is not
                            // reached in practice, and if it were the session user would keep its
                            // old password.
                            user.setPassword(Base64.encodeToString(newPassword.getBytes("UTF-8"), Base64.DEFAULT));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        SessionManager.getInstance(RedefinePasswordActivity.this).setUser(user);
                        finish();
                    });
                    dialog.showDialog(RedefinePasswordActivity.this, "dialog");
                } else {
                    // toString() on the error body only describes the object and does not consume
                    // it, so the body can still be read once below.
                    Log.i("teste", "cpde: " + response.code() + " - " + response.errorBody().toString());
                    // HTTP 417 bodies are parsed with Gson as ResponseWrapperNew and its message
                    // shown. Any other status is read as JSON and its "Mensagem" field shown.
                    if (response.code() == 417) {
                        ErrorDialog.showErrorDialog(getSupportFragmentManager(), new Gson().fromJson(response.errorBody().charStream(), ResponseWrapperNew.class).getMessage());
                    } else {
                        // string() consumes the error body, and a non-JSON body or missing key
                        // throws; either way the exception's own message is shown instead.
                        try {
                            ErrorDialog.showErrorDialog(
                                    getSupportFragmentManager(),
                                    new JSONObject(response.errorBody().string()).getString("Mensagem")
                            );
                        } catch (Exception e) {
                            ErrorDialog.showErrorDialog(getSupportFragmentManager(), e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {
                LoadingDialog.hide();
                ErrorDialog.showErrorDialog(getSupportFragmentManager(), t.getMessage());
            }
        });
    }

    /**
     * Same flow as changePassword, but the request goes through putPasswordNew with a
     * ResponseWrapperNew callback; this is the method Save actually reaches via doRequests.
     */
    private void changePasswordNew(String password, String newPassword){
        LoadingDialog.show(RedefinePasswordActivity.this);
        new RegistrationService(RedefinePasswordActivity.this).putPasswordNew(password, newPassword, new Callback<ResponseWrapperNew<String>>() {
            @Override
            public void onResponse(Call<ResponseWrapperNew<String>> call, Response<ResponseWrapperNew<String>> response) {
                LoadingDialog.hide();
                // Any 2xx status counts as success; the response body itself is not inspected.
                if (response.isSuccessful()) {

                    SuccessDialog dialog = new SuccessDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("icon", R.drawable.recover_code);
                    bundle.putString("title", getResources().getString(R.string.recoverpass_dialog_title_success));
                    bundle.putString("subtitle", getResources().getString(R.string.pwd_dialog_first_access_message));
                    bundle.putString("btn", getResources().getString(R.string.pwd_dialog_dialog_btn));
                    dialog.setArguments(bundle);

                    // As in changePassword, the session user is rewritten only when the user
                    // confirms the success dialog, and the activity then closes.
                    dialog.setOnClickListener(v -> {
                        User user = SessionManager.getInstance(RedefinePasswordActivity.this).getUser();
                        try {
                            user.setPassword(Base64.encodeToString(newPassword.getBytes("UTF-8"), Base64.DEFAULT));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        SessionManager.getInstance(RedefinePasswordActivity.this).setUser(user);
                        finish();
                    });
                    dialog.showDialog(RedefinePasswordActivity.this, "dialog");
                } else {
                    Log.i("teste", "cpde: " + response.code() + " - " + response.errorBody().toString());
                    // Same error split: 417 bodies are read with Gson, and others as JSON via the
                    // "Mensagem" key.
                    if (response.code() == 417) {
                        ErrorDialog.showErrorDialog(getSupportFragmentManager(), new Gson().fromJson(response.errorBody().charStream(), ResponseWrapperNew.class).getMessage());
                    } else {
                        try {
                            ErrorDialog.showErrorDialog(
                                    getSupportFragmentManager(),
                                    new JSONObject(response.errorBody().string()).getString("Mensagem")
                            );
                        } catch (Exception e) {
                            // Parsing or reading failures fall back to the exception message, so
                            // some error dialog is always shown for a non-2xx response.
                            ErrorDialog.showErrorDialog(getSupportFragmentManager(), e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapperNew<String>> call, Throwable t) {
                LoadingDialog.hide();
                ErrorDialog.showErrorDialog(getSupportFragmentManager(), t.getMessage());
            }
        });
    }
}
