/*
 * Shows a full-screen fingerprint prompt. Its title, subtitle, button text and icon come from the
 * fragment arguments and are bound to the views when the view is created. The caller supplies the
 * main button's click listener and can swap the subtitle and icon while a scan is in progress.
 * Calling onSuccess triggers a delayed login through the hosting LoginActivity, using the stored
 * Base64-encoded credentials. The finish button tags a cancel click and dismisses, and every
 * dismissal through dismissDialog also notifies the optional DialogListener.
 */
package br.garleno.dist.bonafont.hod.view.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.garleno.dist.bonafont.hod.BonafontApplication;
import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.interfaces.DialogListener;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.view.access.login.LoginActivity;
import br.garleno.dist.bonafont.hod.view.dialog.abstract_dialog.FingerprintABSDialog;

public class FingerprintDialog extends FingerprintABSDialog implements View.OnClickListener {

    LinearLayout llShapeFingerprint;
    RelativeLayout rlContainerCenterFingerprint;
    ImageView ivFingerprint;
    TextView tvTitleFingerprint, tvSubTitleFingerprint;
    Button btnFingerprint, btnFinishFingerprint;
    View divider;
    Drawable icon;
    String title, subtitle, btn;

    /**
     * This listener is handed to btnFingerprint only inside loadComponents, so setOnClickListener
     * must be called before the view is created; a later call never reaches the button.
     */
    View.OnClickListener listener;

    DialogListener dListener;

    public FingerprintDialog() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fingerprint_dialog, container, false);
        loadComponents(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window to the whole screen once the window exists, replacing the
        // default dialog size.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setOnClickListener(View.OnClickListener listener){
        this.listener = listener;
    }

    @Override
    protected void loadComponents(View view) {
        llContainerFingerprint = view.findViewById(R.id.llContainerFingerprint);
        rlContainerCenterFingerprint = view.findViewById(R.id.rlContainerCenterFingerprint);
        llShapeFingerprint = view.findViewById(R.id.llShapeFingerprint);

        tvTitleFingerprint = view.findViewById(R.id.tvTitleFingerprint);
        tvSubTitleFingerprint = view.findViewById(R.id.tvSubTitleFingerprint);

        ivFingerprint = view.findViewById(R.id.ivFingerprint);
        divider = view.findViewById(R.id.divider);
        btnFingerprint = view.findViewById(R.id.btnFingerprint);
        btnFinishFingerprint = view.findViewById(R.id.btnFinishFingerprint);

        // Arguments must be set with the keys title, subtitle, btn and icon, where icon is a
        // drawable resource id; with no arguments getArguments() returns null and this line
        // throws.
        title = getArguments().getString("title");
        subtitle = getArguments().getString("subtitle");
        btn = getArguments().getString("btn");
        icon = getContext().getResources().getDrawable(getArguments().getInt("icon"));

        ivFingerprint.setImageDrawable(icon);

        tvTitleFingerprint.setText(title);
        tvSubTitleFingerprint.setText(subtitle);

        btnFingerprint.setText(btn);
        btnFingerprint.setOnClickListener(listener);
        btnFinishFingerprint.setOnClickListener(this);
    }

    /**
     * subtitle must not be null, since toString() is called on it. The icon is swapped only while
     * the fragment is attached to an activity; otherwise only the text changes.
     */
    public void updateDialog(CharSequence subtitle, int icon){
        this.subtitle = subtitle.toString();
        tvSubTitleFingerprint.setText(this.subtitle);
        if (getActivity() != null && getActivity().getResources() != null) {
            this.icon = getActivity().getResources().getDrawable(icon);
            ivFingerprint.setImageDrawable(this.icon);
        }
    }

    public void onSuccess(){
        // Disabled so the button can't be pressed again while the login, delayed by 3000 ms, is
        // pending.
        btnFingerprint.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            LoginActivity activity = (LoginActivity) getActivity();
            try {
                User user = SessionManager.getInstance(getContext()).getUser();
                // The stored username and password are Base64 text; each is decoded as UTF-8 and
                // written back into the User object before both are passed to requestLogin.
                user.setUser(new String(Base64.decode(user.getUser(), Base64.DEFAULT), "UTF-8"));
                user.setPassword(new String(Base64.decode(user.getPassword(), Base64.DEFAULT), "UTF-8"));
                activity.requestLogin(user.getUser(), user.getPassword());
            } catch (Exception e) {
                e.printStackTrace();
                // No login was sent, so the button is given back.
                btnFingerprint.setEnabled(true);
            }
        }, 3000);
    }

    public void setDialogListener(DialogListener listener){
        this.dListener = listener;
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if (dListener != null) dListener.onDialogDismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the finish button is routed here; btnFingerprint uses the listener supplied from
        // outside.
        if (v.getId() == R.id.btnFinishFingerprint) {
            BonafontApplication
                    .get(getContext())
                    .tagButtonClick("Login_Biometry_Cancelar biometria");
            dismissDialog();
        }
    }
}
