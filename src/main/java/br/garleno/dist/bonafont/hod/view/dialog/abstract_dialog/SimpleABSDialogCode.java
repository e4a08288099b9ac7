/*
 * Gives subclasses a title-less dialog with a transparent window, pinned to the top of the screen.
 * onCreateDialog sets the window's features, then onStart widens it to the full screen width.
 * Subclasses build the content in onCreateView and bind its widgets in loadComponents.
 */
package br.garleno.dist.bonafont.hod.view.dialog.abstract_dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base for the small hint bubble shown at the top of the screen. It is a platform DialogFragment,
 * shown with the Activity's own getFragmentManager().
 */
public abstract class SimpleABSDialogCode extends DialogFragment {

    public void showDialog(FragmentManager manager, String tag) {
        // Any exception from show is only printed, such as the IllegalStateException thrown when
        // the activity has already saved its state, so callers never see a failure.
        try {
            show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // This has to be requested before the dialog's content is set, and DialogFragment sets
        // that content after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.TOP);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void loadComponents(View view);
}
