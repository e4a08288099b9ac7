/*
 * First recovery step: takes an email or a CPF in one field and asks the server to send a
 * validation code. Text containing "@" is sent as typed. Otherwise exactly 11 characters are
 * reformatted into the dotted CPF pattern and sent, and any other length shows an error. On
 * success it shows a SuccessDialog and stores the raw field text in its arguments under "email",
 * where the activity reads it for resending. The dialog's button is routed back to onClick and
 * advances the activity to the code step after a short delay. Keyboard visibility is forwarded to
 * RecoverPasswordActivity, so the title and scroll position follow the keyboard.
 */
package br.garleno.dist.bonafont.hod.view.access.recover_password.recoverpasswordfragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;
import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.interfaces.BaseFragment;
import br.garleno.dist.bonafont.hod.interfaces.FragmentActivity;
import br.garleno.dist.bonafont.hod.service.RegistrationService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.utils.FormTextWatcher;
import br.garleno.dist.bonafont.hod.view.access.recover_password.RecoverPasswordActivity;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;
import br.garleno.dist.bonafont.hod.view.dialog.SuccessDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecoverEmailFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    ScrollView scrollView;
    TextView tvForgotPassword;
    TextView tvForgotSubPassword;
    TextView tvRegister;
    EditText etEmail;
    Button btnSubmit;
    SuccessDialog dialog;
    MaskEditTextChangedListener cpf;
    private String cpfMask;

    /**
     * Holds the field text at submit time, replaced by the formatted CPF when the input is one.
     */
    String emailcep;

    boolean isCpf;
    /**
     * This field is static, so the last formatted CPF outlives this instance and is visible to any
     * caller of getCPF.
     */
    private static String CPF;

    public RecoverEmailFragment() {
        this.screenName = "ForgottenPassword";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recover_email, container, false);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View v) {
        tvForgotPassword = v.findViewById(R.id.tvForgotPassword);
        tvForgotSubPassword = v.findViewById(R.id.tvForgotSubPassword);
        etEmail = v.findViewById(R.id.etEmail);
        // Two watchers run on this field: FormTextWatcher gets the label and error views, and this
        // fragment's own watcher toggles the submit button.
        etEmail.addTextChangedListener(new FormTextWatcher(getContext(), etEmail, v.findViewById(R.id.labelEmail), v.findViewById(R.id.errorEmailCpf)));
        btnSubmit = v.findViewById(R.id.btnSubmit);
        scrollView = v.findViewById(R.id.scrollView);

        btnSubmit.setOnClickListener(this);
        etEmail.addTextChangedListener(this);
        // The listener is registered on the activity and can fire after this fragment is detached,
        // so isAdded guards both the cast and the call. The cast requires the host to be
        // RecoverPasswordActivity.
        KeyboardVisibilityEvent.setEventListener(getActivity(), isOpen -> {
            if (isAdded()) {
                ((RecoverPasswordActivity) getActivity()).keyboardAction(isOpen, scrollView);
            }
        });
        scrollView.requestFocus();
    }

    /**
     * setOnClickListener hands this fragment to the dialog, and the btnDialog case in onClick
     * dismisses it through the dialog field. That is why the dialog is kept in a field.
     */
    private void displayDialog() {
        dialog = new SuccessDialog();
        Bundle args = new Bundle();
        args.putInt("icon", R.drawable.recover_code);
        args.putString("title", getContext().getResources().getString(R.string.recoverpass_dialog_title));
        args.putString("subtitle", getContext().getResources().getString(R.string.recoverpass_dialog_subtitle));
        args.putString("btn", getContext().getResources().getString(R.string.recoverpass_dialog_btn));
        dialog.setArguments(args);
        dialog.setOnClickListener(this);
        dialog.showDialog((AppCompatActivity) getActivity(), "dialog");
    }

    public static void setCPF(@NonNull String CPF) {
        RecoverEmailFragment.CPF = CPF;
    }

    public static String getCPF() {
        return CPF;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.btnSubmit):
                emailcep = etEmail.getText().toString();
                // Any text containing "@" is treated as an email with no further checks.
                if (emailcep.contains("@")) {
                    // Verificação de e-mail no rest
                    callbackValidateEmailCep(emailcep);
                    tagButtonClickAppendingScreenName("Enviar");
                } else {
                    // Only the length is checked. Example: "12345678901" becomes "123.456.789-01",
                    // and that string is sent.
                    if (emailcep.length() == 11) {
                        setCPF(emailcep.substring(0, 3) + "." + emailcep.substring(3, 6) + "." + emailcep.substring(6, 9) + "-" + emailcep.substring(9, 11));
                        emailcep = getCPF();
                        callbackValidateEmailCep(emailcep);
                        tagButtonClickAppendingScreenName("Enviar");
                        Log.d("É CPF", "CPF");
                    } else {
                        ErrorDialog.showErrorDialog(getActivity(), "O CPF deve conter 11 dígitos");
                    }
                }
                break;

            // Runs when the success dialog's button is pressed. The step change waits 500 ms, and
            // the null check covers the fragment being detached during that wait. Any exception is
            // printed and reported to Crashlytics rather than crashing the app.
            case (R.id.btnDialog):
                dialog.dismissDialog();
                tagButtonClick("NewPassword_SendedValidationCode_Digitar código");
               new Handler().postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       try {
                           if (getActivity() != null) {
                               ((FragmentActivity) getActivity()).next();
                           }
                       } catch (Exception e){
                           e.printStackTrace();
                           FirebaseCrashlytics.getInstance().recordException(e);
                       }
                   }
               }, 500);

                break;
        }
    }

    /**
     * The second argument is always sent empty. A loading dialog covers the request and is hidden
     * first in both callbacks. A 417 with a body shows the body's message. Other errors show the
     * "Mensagem" field of the JSON error body, falling back to the exception message.
     */
    private void callbackValidateEmailCep(String email) {
        LoadingDialog.show((AppCompatActivity) getActivity());
        new RegistrationService(getActivity()).postEmailValidation(email, "", new Callback<ResponseWrapper<String>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseWrapper<String>> call, @NonNull Response<ResponseWrapper<String>> response) {
                LoadingDialog.hide();
                // A fragment left meanwhile has no context for a dialog.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    displayDialog();
                    // This requires the fragment's arguments to be already set. It stores the raw
                    // field text, not the formatted CPF, which the activity later re-sends.
                    getArguments().putString("email", etEmail.getText().toString());
                } else {
                    if (response.body() != null) {
                        if (response.code() == 417){
                            ErrorDialog.showErrorDialog(getActivity(), response.body().getMessage());
                        } else try {
                            ErrorDialog.showErrorDialog(getActivity(), new JSONObject(response.errorBody().string()).getString("Mensagem"));
                        } catch (Exception e) {
                            dialog.showDialog((AppCompatActivity) getActivity(), "Login");
                            ErrorDialog.showErrorDialog(getActivity(), e.getMessage());
                        }
                    } else {
                        try {
                            ErrorDialog.showErrorDialog(getActivity(), new JSONObject(response.errorBody().string()).getString("Mensagem"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorDialog.showErrorDialog(getActivity(), e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseWrapper<String>> call, @NonNull Throwable t) {
                LoadingDialog.hide();
                ErrorDialog.showErrorDialog(getActivity(), t.getMessage());
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Submit is enabled for any non-empty text; the format checks happen only on click.
        btnSubmit.setEnabled(editable.length() > 0);
    }
}
