/*
 * Collects a five-part recovery code spread over five EditTexts and sends it for validation. Focus
 * changes record which box was focused last. Each text change uses that box to move focus one box
 * forward when text is entered, or one box back when a box is emptied. It then enables or dims the
 * continue button depending on whether all five boxes are filled. The button joins the boxes in
 * order, passes the code to ActivityUtils.setCode and posts it. A successful response moves the
 * host activity to the next step and empties the boxes.
 */
package br.garleno.dist.bonafont.hod.view.access.recover_password.recoverpasswordfragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.interfaces.BaseFragment;
import br.garleno.dist.bonafont.hod.interfaces.FragmentActivity;
import br.garleno.dist.bonafont.hod.service.RegistrationService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.utils.ActivityUtils;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecoverCodeFragment extends BaseFragment implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    TextView tvTitleCode;
    TextView tvSubtitleCode;
    LinearLayout llCode;
    Button btnNext;
    EditText idN1, idN2, idN3, idN4, idN5;
    ScrollView scrollView;
    /**
     * The box that last gained focus. It is null until one does, and getNext and getPrevious both
     * map null to idN1.
     */
    View lastFocus;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recover_code, container, false);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View v) {
        scrollView = v.findViewById(R.id.scrollView);
        tvTitleCode = v.findViewById(R.id.tvTitleCode);
        tvSubtitleCode = v.findViewById(R.id.tvSubtitleCode);
        llCode = v.findViewById(R.id.llCode);
        idN1 = v.findViewById(R.id.idN1);
        idN2 = v.findViewById(R.id.idN2);
        idN3 = v.findViewById(R.id.idN3);
        idN4 = v.findViewById(R.id.idN4);
        idN5 = v.findViewById(R.id.idN5);
        btnNext = v.findViewById(R.id.btnNext);

        idN1.addTextChangedListener(this);
        idN2.addTextChangedListener(this);
        idN3.addTextChangedListener(this);
        idN4.addTextChangedListener(this);
        idN5.addTextChangedListener(this);

        idN1.setOnFocusChangeListener(this);
        idN2.setOnFocusChangeListener(this);
        idN3.setOnFocusChangeListener(this);
        idN4.setOnFocusChangeListener(this);
        idN5.setOnFocusChangeListener(this);

        btnNext.setOnClickListener(this);
    }

    /**
     * Maps each box to the one before it. idN1, null and any other view fall back to idN1, so
     * emptying the first box keeps focus there.
     */
    private EditText getPrevious(View view) {
        if (view != null) {
            switch (view.getId()) {
                case (R.id.idN2):
                    return idN1;
                case (R.id.idN3):
                    return idN2;
                case (R.id.idN4):
                    return idN3;
                case (R.id.idN5):
                    return idN4;
            }
        }
        return idN1;
    }

    /**
     * Maps each box to the one after it. idN5 and any other non-null view map to idN5, and null
     * maps to idN1. Example: text typed while idN3 has focus moves focus to idN4.
     */
    private EditText getNext(View view) {
        if (view != null) {
            switch (view.getId()) {
                case (R.id.idN1):
                    return idN2;
                case (R.id.idN2):
                    return idN3;
                case (R.id.idN3):
                    return idN4;
                case (R.id.idN4):
                    return idN5;
            }
            return idN5;
        }
        return idN1;
    }

    /**
     * Each setText(null) fires afterTextChanged, so clearing also moves focus backwards and
     * disables the button.
     */
    private void clearEditText() {
        idN1.setText(null);
        idN2.setText(null);
        idN3.setText(null);
        idN4.setText(null);
        idN5.setText(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.btnNext):
                tagButtonClick("NewPassword_SendedValidationCode_Continuar");
                // The boxes are joined from idN1 to idN5, so 1, 2, 3, 4, 5 gives "12345". The
                // button is enabled only when no box is empty.
                String code = idN1.getText().toString() + idN2.getText().toString() + idN3.getText().toString() +
                        idN4.getText().toString() + idN5.getText().toString();
                ActivityUtils.setCode(code);
                callbackValidate(code);
                break;
        }
    }

    /**
     * A loading dialog covers the request and is hidden in both callbacks. On success the activity
     * advances before the boxes are cleared, and the cast requires the host to implement
     * FragmentActivity. On an error the message comes from the "Mensagem" field of the JSON error
     * body, or from the exception if reading or parsing that fails.
     */
    private void callbackValidate(String code) {
        LoadingDialog.show((AppCompatActivity) getActivity());
        new RegistrationService(getActivity()).postValidationCode(code, new Callback<ResponseWrapper<String>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseWrapper<String>> call, @NonNull Response<ResponseWrapper<String>> response) {
                LoadingDialog.hide();
                if (response.isSuccessful()) {
                    ((FragmentActivity) getActivity()).next();
                    clearEditText();
                } else {
                    try {
                        ErrorDialog.showErrorDialog(getActivity(), new JSONObject(response.errorBody().string()).getString("Mensagem"));
                    } catch (Exception e) {
                        ErrorDialog.showErrorDialog(getActivity(), e.getMessage());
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

    private boolean codeIsIncomplete() {
        return idN1.getText().toString().isEmpty() || idN2.getText().toString().isEmpty() ||
                idN3.getText().toString().isEmpty() || idN4.getText().toString().isEmpty() ||
                idN5.getText().toString().isEmpty();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Empty text means a box was emptied, so focus moves back; otherwise it moves forward.
        // Both moves start from lastFocus.
        if (editable.toString().isEmpty()) {
            getPrevious(lastFocus).requestFocus();
        } else {
            getNext(lastFocus).requestFocus();
        }
        // Colour, enabled state and alpha all follow the same check. With all five boxes filled
        // the button is colorPrimary, enabled and fully opaque; otherwise it is white, disabled
        // and at 0.8 alpha.
        if (!codeIsIncomplete()) {
            btnNext.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            btnNext.setTextColor(getResources().getColor(R.color.white));
        }
        btnNext.setEnabled(!codeIsIncomplete());
        btnNext.setAlpha(codeIsIncomplete() ? 0.8f : 1f);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            lastFocus = v;
        }
    }
}
