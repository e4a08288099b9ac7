/*
 * Shows one shared, blurred, full-screen loading spinner that callers open with show and close
 * with hide. A static counter pairs the calls: only the first show creates and displays the
 * dialog, and only the hide that brings the count from one to zero dismisses it. Nested loads
 * therefore keep a single spinner up until the last one finishes. Neither back nor an outside
 * touch can cancel it.
 */
package br.garleno.dist.bonafont.hod.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.lib.SupportBlurDialogFragment;

public final class LoadingDialog extends SupportBlurDialogFragment {

    private static LoadingDialog instance;
    /**
     * Counts show calls not yet matched by hide. For example, show, show, hide leaves 1 and the
     * dialog stays visible; the next hide dismisses it and leaves 0.
     */
    private static int loadingInstances;

    public LoadingDialog() {
        super();
    }

    public static void show(AppCompatActivity context) {
        try {
            // Skipped for a null or finishing activity; any exception from showing is printed and
            // swallowed.
            if (context != null && !context.isFinishing()) {
                show(context.getSupportFragmentManager());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void show(FragmentManager fragmentManager) {
        // Showing after the manager has saved its state or been destroyed would fail, so the call
        // is dropped without touching the counter.
        if (fragmentManager.isDestroyed() || fragmentManager.isStateSaved()) {
            return;
        }

        if (instance == null) {
            instance = new LoadingDialog();
            instance.show(fragmentManager, "loading_dialog");
        }

        loadingInstances++;
    }

    public static void hide() {
        try {
            if (instance != null) {
                // With no open dialog, hide does nothing, so extra hides can't push the counter
                // below zero.
                if (loadingInstances == 1) {
                    instance.dismissAllowingStateLoss();
                    instance = null;
                }

                loadingInstances--;
            }
        } catch (Exception e){
            // The dismiss failed, e.g. on a detached fragment: nothing is left to hide.
            e.printStackTrace();
            instance = null;
            loadingInstances = 0;
        }
    }

    private void load(Dialog dialog) {
        // A transparent background and a zero dim amount mean the window itself draws no dark
        // overlay.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();
        wlmp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlmp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wlmp.dimAmount = 0f;
        dialog.getWindow().setAttributes(wlmp);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        load(dialog);
        return dialog;
    }

    private void rotateImage(View view) {
        // One full turn about the view's own center every 1000 ms, repeated forever at constant
        // speed through the linear interpolator.
        RotateAnimation rotation = new RotateAnimation( 0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setDuration(1000);
        rotation.setStartOffset(0);
        rotation.setStartTime(0);
        rotation.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotation);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same window settings run at creation and again at start, so the window stays
        // full-screen and non-cancelable.
        load(getDialog());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading_dialog, container, false);
        rotateImage(view.findViewById(R.id.infiniteLoader));
        return view;
    }

    @Override
    protected float getDownScaleFactor() {
        return 4.0f;
    }

    @Override
    protected int getBlurRadius() {
        return 8;
    }

    @Override
    protected boolean isActionBarBlurred() {
        return true;
    }

    @Override
    protected boolean isRenderScriptEnable() {
        return true;
    }

}
