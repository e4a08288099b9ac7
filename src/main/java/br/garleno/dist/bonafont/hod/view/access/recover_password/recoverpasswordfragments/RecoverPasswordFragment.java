/*
 * Runs a screen where the user types a new password twice, then sends it to a reset service. Text
 * and focus listeners restyle both fields, toggle their error icons and enable the save button
 * only when both fields are filled, the first rates at least 3 in UtilHelper.getPasswordStrength
 * and the two match. Saving shows a loading dialog, calls RegistrationService with the code from
 * ActivityUtils.getCode() and, on success, shows a SuccessDialog whose button opens LoginActivity;
 * failures show an ErrorDialog. The shared flag isOnPassword, set by focus changes, decides
 * whether typing re-runs strength styling.
 */
package br.garleno.dist.bonafont.hod.view.access.recover_password.recoverpasswordfragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.UtilHelper;
import br.garleno.dist.bonafont.hod.interfaces.BaseFragment;
import br.garleno.dist.bonafont.hod.service.RegistrationService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.utils.ActivityUtils;
import br.garleno.dist.bonafont.hod.utils.FormTextWatcher;
import br.garleno.dist.bonafont.hod.utils.KeyboardUtils;
import br.garleno.dist.bonafont.hod.view.access.login.LoginActivity;
import br.garleno.dist.bonafont.hod.view.access.recover_password.RecoverPasswordActivity;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;
import br.garleno.dist.bonafont.hod.view.dialog.SuccessDialog;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is the single click, focus and text listener for its own views and for the success
 * dialog's button, so each callback branches on the view's id.
 */
public class RecoverPasswordFragment extends BaseFragment implements TextWatcher, View.OnFocusChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    TextView labelPassword, labelConfirmPassword, tvInfoPass;
    EditText etPassword, etConfirmPassword;
    Button btnSavePass;
    RelativeLayout rlConfirmPass, rlPass, rlRoot;
    SuccessDialog dialog;
    ScrollView scrollView;
    /**
     * A toggle flag is true while its field shows plain text; isOnPassword becomes true on any
     * focus change of etPassword and false on any of etConfirmPassword.
     */
    boolean bTooglePass = false, bToogleConfirm = false, isOnPassword;
    ImageView tooglePass, toogleConfirm, errorPassword, errorConfirmPassword;


    /**
     * Sets the screenName inherited from BaseFragment before any view exists.
     */
    public RecoverPasswordFragment() {
        this.screenName = "NewPassword";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_recover_password, container, false);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View v) {

        rlPass = v.findViewById(R.id.rlPass);
        labelPassword = v.findViewById(R.id.labelPassword);
        etPassword = v.findViewById(R.id.etPassword);
        errorPassword = v.findViewById(R.id.errorPassword);
        tvInfoPass = v.findViewById(R.id.tvInfoPass);
        rlConfirmPass = v.findViewById(R.id.rlConfirmPass);
        labelConfirmPassword = v.findViewById(R.id.labelConfirmPassword);
        etConfirmPassword = v.findViewById(R.id.etConfirmPassword);
        errorConfirmPassword = v.findViewById(R.id.errorConfirmPassword);
        btnSavePass = v.findViewById(R.id.btnSavePass);
        rlRoot = v.findViewById(R.id.rlRoot);
        scrollView = v.findViewById(R.id.scrollView);
        tooglePass = v.findViewById(R.id.tooglePass);
        toogleConfirm = v.findViewById(R.id.toogleConfirm);


        tooglePass.setOnClickListener(this);
        toogleConfirm.setOnClickListener(this);

        // Each field gets a FormTextWatcher bound to its own label and error icon, plus this
        // fragment as a second watcher for button state and strength styling.
        etPassword.addTextChangedListener(new FormTextWatcher(getContext(), etPassword, v.findViewById(R.id.labelPassword), v.findViewById(R.id.errorPassword)));
        etPassword.addTextChangedListener(this);
        etPassword.setOnFocusChangeListener(this);
        etConfirmPassword.addTextChangedListener(new FormTextWatcher(getContext(), etConfirmPassword, v.findViewById(R.id.labelConfirmPassword), v.findViewById(R.id.errorConfirmPassword)));
        etConfirmPassword.setOnFocusChangeListener(this);
        etConfirmPassword.addTextChangedListener(this);
        // Done on the confirm field moves focus to the root layout, which makes etConfirmPassword
        // lose focus and run its check in onFocusChange, then hides the keyboard; returning true
        // consumes the action, and any other action is left to default handling.
        etConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    rlRoot.requestFocus();
                    KeyboardUtils.hideKeyboard(getActivity());
                    return true;
                }
                return false;
            }
        });


        btnSavePass.setOnClickListener(this);

        // The listener is tied to the activity and can fire after the fragment is detached, hence
        // the isAdded check; the cast assumes the host is always a RecoverPasswordActivity.
        KeyboardVisibilityEvent.setEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isAdded()) {
                    ((RecoverPasswordActivity) getActivity()).keyboardAction(isOpen, scrollView);
                }

            }
        });

        // Gives the scroll view the initial focus, so neither text field starts focused when the
        // scroll view accepts focus.
        scrollView.requestFocus();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after an edit in either field, since both register this watcher. The button state is
     * recomputed from isValid on every change; for example, with the password filled and the
     * confirm field empty, isAnyEmpty is true and the button is disabled.
     */
    @Override
    public void afterTextChanged(Editable s) {

        if (isValid()) {
            btnSavePass.setEnabled(true);
        } else {
            btnSavePass.setEnabled(false);
        }
        // Strength styling runs only while the last focus event came from etPassword, so typing in
        // the confirm field after it gained focus leaves the password background alone.
        if (isOnPassword) {
            validatePassword();
        }

    }

    /**
     * Colours etPassword by length and strength. An empty password or one under 8 characters gets
     * the error background. From 8 characters up, a matching confirm field is reset to the warning
     * background with its icon hidden, then the strength picks the background: 0 or 1 error, 2
     * warning, 3 success; any other value leaves it as it was. A 10-character password rated 2
     * gets the warning background.
     */
    private void validatePassword() {

        if (!isEmpty(etPassword) && etPassword.getText().toString().length() >= 8) {

            if (etConfirmPassword.getText().toString().equals(etPassword.getText().toString())) {
                etConfirmPassword.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_warning));
                errorConfirmPassword.setVisibility(View.GONE);
            }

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
            isEmpty(etPassword);
        }

    }

    /**
     * True only for zero-length text; a value of spaces counts as filled.
     */
    private boolean isEmpty(EditText et) {
        if (et.getText().toString().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * SuccessDialog reads its icon, title, subtitle and button label from these argument keys;
     * registering this fragment as its listener routes the dialog's btnDialog click into onClick.
     */
    private void displayDialog() {
        dialog = new SuccessDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("icon", R.drawable.recover_code);
        bundle.putString("title", getContext().getResources().getString(R.string.recoverpass_dialog_title_success));
        bundle.putString("subtitle", getContext().getResources().getString(R.string.recoverpass_dialog_subtitle_success));
        bundle.putString("btn", getContext().getResources().getString(R.string.recoverpass_dialog_btn_success));
        dialog.setArguments(bundle);
        dialog.setOnClickListener(this);
        dialog.showDialog(((AppCompatActivity) getActivity()), "dialog");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both conditions are needed: unchecking always disables the button, and checking enables
        // it only when the form already passes isValid.
        if (isChecked && isValid()) {
            btnSavePass.setEnabled(true);
        } else {
            btnSavePass.setEnabled(false);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            if (view.getId() == R.id.etPassword) {
                if (isEmpty((EditText) view)) {
                    view.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_focus));
                }
            } else {
                view.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_focus));
            }

        } else {
            view.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_enabled));
        }


        switch (view.getId()) {
            case R.id.etPassword:

                isOnPassword = true;

                // Leaving an empty password shows the hard error and its icon; leaving a filled
                // one hides the icon and re-applies strength colours.
                if (!hasFocus) {
                    if (isEmpty(etPassword)) {
                        etPassword.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_error_hard));
                        errorPassword.setVisibility(View.VISIBLE);
                    } else {
                        errorPassword.setVisibility(View.GONE);
                        validatePassword();
                    }
                } else {
                    errorPassword.setVisibility(View.GONE);
                }
                break;
            case R.id.etConfirmPassword:

                isOnPassword = false;

                if (!hasFocus) {
                    // Leaving the confirm field passes only if it is filled, its own strength is
                    // at least 3 and it equals the password; anything else marks it with the hard
                    // error and shows its icon.
                    if (!isEmpty(etConfirmPassword) && UtilHelper.getPasswordStrength(etConfirmPassword.getText().toString()) >= 3 && etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                        errorConfirmPassword.setVisibility(View.GONE);
                    } else {
                        etConfirmPassword.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_error_hard));
                        errorConfirmPassword.setVisibility(View.VISIBLE);
                    }
                } else {
                    errorConfirmPassword.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Dispatches clicks from the dialog button, the save button and the two visibility toggles by
     * view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDialog:
                dialog.dismissDialog();
                // The dialog is dismissed at once, while the move to LoginActivity waits 500 ms;
                // finishing the activity keeps Back from returning to this screen. The tag call
                // below runs immediately, before the delayed code.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A fragment left or recreated meanwhile has no activity to leave from.
                        if (!isAdded()) {
                            return;
                        }
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        getActivity().finish();
                    }
                }, 500);

                tagButtonClickAppendingScreenName("Concluirr");
                break;
            case R.id.btnSavePass:
                // The button is only enabled while isValid holds, so the sent value is the
                // password both fields agree on.
                callback(etPassword.getText().toString());
                tagButtonClickAppendingScreenName("Salvar nova senha");
                break;
            case R.id.toogleConfirm:
                // setInputType replaces the whole input type, so each branch sets both the text
                // class and the password variation; the icon shows ver_senha_off while the text is
                // visible.
                if (bToogleConfirm) {
                    bToogleConfirm = false;
                    toogleConfirm.setBackgroundResource(R.drawable.ver_senha);
                    etConfirmPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    bToogleConfirm = true;
                    toogleConfirm.setBackgroundResource(R.drawable.ver_senha_off);
                    etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            case R.id.tooglePass:
                if (bTooglePass) {
                    bTooglePass = false;
                    tooglePass.setBackgroundResource(R.drawable.ver_senha);
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    bTooglePass = true;
                    tooglePass.setBackgroundResource(R.drawable.ver_senha_off);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
        }
    }

    /**
     * Shows the loading dialog, then sends the new password with the stored code, passing an empty
     * string as the first argument. Every response path hides the loading dialog before anything
     * else.
     */
    private void callback(String password) {
        LoadingDialog.show(((AppCompatActivity) getActivity()));
        String code = ActivityUtils.getCode();
            new RegistrationService(getActivity()).putPasswordReset("", password, code, new Callback<ResponseWrapper<String>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<String>> call, Response<ResponseWrapper<String>> response) {
                    LoadingDialog.hide();
                    // The success dialog is shown only if the fragment is still attached, since it
                    // needs the activity and context.
                    if (response.isSuccessful()) {
                        if(isAdded())
                        {
                            displayDialog();
                        }
                    } else {
                        if (response.body() != null) {
                            // A 417 status uses the message from the parsed body; other statuses
                            // read the error body as JSON and show its "Mensagem" field, falling
                            // back to the exception message if reading or parsing fails.
                            if (response.code() == 417) {
                                ErrorDialog.showErrorDialog(getActivity(), response.body().getMessage());
                            } else {
                                try {
                                    ErrorDialog.showErrorDialog(getActivity(), new JSONObject(response.errorBody().string()).getString("Mensagem"));
                                }
                                catch (Exception e) {
                                    ErrorDialog.showErrorDialog(getActivity(), e.getMessage());
                                }
                            }
                        } else {
                            // Error responses carry no body; the message comes from the error body
                            try {
                                ErrorDialog.showErrorDialog(getActivity(), new JSONObject(response.errorBody().string()).getString("Mensagem"));
                            }
                            catch (Exception e) {
                                // A read or parse failure shows the exception message instead.
                                e.printStackTrace();
                                ErrorDialog.showErrorDialog(getActivity(), e.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {
                    LoadingDialog.hide();
                    ErrorDialog.showErrorDialog(getActivity(), t.getMessage());
                }
            });
    }

    /**
     * Requires both fields filled, a password strength of at least 3 and an exact, case-sensitive
     * match between the two fields.
     */
    public boolean isValid() {
        return (!isAnyEmpty() && UtilHelper.getPasswordStrength(etPassword.getText().toString()) >= 3 && etConfirmPassword.getText().toString().equals(etPassword.getText().toString()));
    }

    /**
     * True when either field has zero-length text.
     */
    private boolean isAnyEmpty() {
        return (isEmpty(etPassword) || isEmpty(etConfirmPassword));
    }

}
