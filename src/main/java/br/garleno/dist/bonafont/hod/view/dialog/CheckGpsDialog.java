/*
 * Dialog over a blurred background asking the user to fix location access. A type of 0 opens the
 * device location settings; any other type shows instruction text and opens this app's details
 * settings. Cancel, close or a tap on the background dismisses the dialog and reports the type to
 * GPSInterface, while the settings button only starts the settings screen. The type is also kept
 * in the arguments, so onAttach can rebuild the caller and type when the framework recreates the
 * dialog.
 */
package br.garleno.dist.bonafont.hod.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.OnSwipeTouchHandler;
import br.garleno.dist.bonafont.hod.interfaces.GPSInterface;
import br.garleno.dist.bonafont.hod.view.dialog.abstract_dialog.BlurDialog;

import java.util.Objects;

public class CheckGpsDialog extends BlurDialog implements View.OnClickListener {
    Context context;
    GPSInterface call;
    int type;
    protected TextView tvInfoRequest;
    protected Button btnConfig, btnCancel;
    protected ImageView ivClose;
    protected RelativeLayout containerDialog;
    protected LinearLayout llContainer;

    /** For the framework, which recreates the dialog after a rotation or a process restore. */
    public CheckGpsDialog() {
    }

    @SuppressLint("ValidFragment")
    public CheckGpsDialog(GPSInterface call, int type) {
        this.call = call;
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Recreated by the framework, the dialog takes its caller and type back from the activity
        // and its arguments.
        if (call == null) {
            // Throws ClassCastException if the host activity does not implement GPSInterface.
            call = (GPSInterface) context;
            type = getArguments().getInt("type");
        }
    }

    @Override
    protected void loadComponents(View view) {
        lnContent = view.findViewById(R.id.llContainer);
        ivClose = view.findViewById(R.id.ivClose);
        btnConfig = view.findViewById(R.id.btnConfig);
        btnCancel = view.findViewById(R.id.btnCancel);
        containerDialog = view.findViewById(R.id.containerDialog);
        tvInfoRequest = view.findViewById(R.id.tvInfoRequest);

        // A non-zero type replaces the layout's text with steps to reach this app's location
        // permission.
        if(type!=0) {
            tvInfoRequest.setText("Para alterar as configurações de gps você precisa acessar as configurações do seu dispositivo.\n[Aplicativos -> Bonafont -> Permissões -> Localização]");
        }

        ivClose.setOnClickListener(this);
        btnConfig.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        containerDialog.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.check_gps_dialog, container, false);
        // requireNonNull fails fast with NullPointerException when there is no host activity.
        view.setOnTouchListener(new OnSwipeTouchHandler(Objects.requireNonNull(getActivity()).getBaseContext(), this));
        loadComponents(view);
        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnConfig:
                if( type == 0){
                    // Started through the activity, so the result reaches the activity's
                    // onActivityResult with request code 8, not this fragment.
                    getActivity().startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 8);

                }else{
                    // Opens this package's settings page; NO_HISTORY and EXCLUDE_FROM_RECENTS keep
                    // that page out of the back stack and the recents list. It uses request code
                    // 9.
                    Intent it = new Intent();
                    it.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    it.addCategory(Intent.CATEGORY_DEFAULT);
                    it.setData(Uri.parse("package:br.garleno.dist.bonafont.hod"));
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    it.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    getActivity().startActivityForResult(it, 9);

                }
                break;
            case R.id.btnCancel:
            case R.id.containerDialog:
            case R.id.ivClose:
                // The caller is notified after the dismiss request, with the same type the dialog
                // was built with.
                dismiss();
                call.callDialog(type);
                break;
        }


    }

}
