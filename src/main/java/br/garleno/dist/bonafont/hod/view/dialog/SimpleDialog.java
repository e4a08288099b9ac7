/*
 * Shows a dialog whose message is a fixed string resource. The parent class supplies the dialog
 * behaviour, and this class inflates simple_dialog_code, binds its views and closes when the
 * llDialogCode area is tapped.
 */
package br.garleno.dist.bonafont.hod.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.view.dialog.abstract_dialog.SimpleABSDialogCode;

public class SimpleDialog extends SimpleABSDialogCode implements View.OnClickListener {

    RelativeLayout rlContanerDialog;
    LinearLayout llDialogCode;
    ImageView ivArrowDialog;
    RelativeLayout rlMensage;
    TextView tvInfoDialog;

    /**
     * Called from onCreateView on the freshly inflated view, so each lookup searches only this
     * dialog's layout.
     */
    @Override
    protected void loadComponents(View view) {
        llDialogCode = view.findViewById(R.id.llDialogCode);
        rlContanerDialog = view.findViewById(R.id.rlContanerDialog);
        ivArrowDialog = view.findViewById(R.id.ivArrowDialog);
        rlMensage = view.findViewById(R.id.rlMensage);
        tvInfoDialog = view.findViewById(R.id.tvInfoDialog);

        llDialogCode.setOnClickListener(this);

        tvInfoDialog.setText(getResources().getString(R.string.recoverpass_toolbar_dialog));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_dialog_code, container, false);
        loadComponents(view);
        return view;
    }

    @Override
    public void onClick(View v) {

        // Only llDialogCode is given this listener, so no view in this code reaches the default
        // branch. dismiss closes the dialog immediately, with no exit animation.
        switch (v.getId()){
            case R.id.llDialogCode:
                dismiss();
                break;


            default:
                break;

        }

    }
}
