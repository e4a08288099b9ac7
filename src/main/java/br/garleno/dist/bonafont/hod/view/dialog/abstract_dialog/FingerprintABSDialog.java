/*
 * Base for dialogs whose content sits in llContainerFingerprint: a full-screen, bottom-anchored
 * window that darkens the screen behind it, with a container that slides down to close and can be
 * dragged down to dismiss. Subclasses inflate the view and must assign llContainerFingerprint in
 * loadComponents, because dismissDialog and verticalUpdate move that container. It follows
 * BlurDialog step for step except for three things: half dimming, a transparent_black background
 * colour, and a showDialog that lets exceptions from show reach the caller.
 */
package br.garleno.dist.bonafont.hod.view.dialog.abstract_dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.OnSwipeTouchHandler;
import br.garleno.dist.bonafont.hod.interfaces.ShortAnimationListener;
import br.garleno.dist.bonafont.hod.lib.SupportBlurDialogFragment;

public abstract class FingerprintABSDialog extends SupportBlurDialogFragment implements OnSwipeTouchHandler.OnSwipeListener {

    private float translationY;
    /**
     * The container that drags and the slide-out move. It is null until the subclass's
     * loadComponents sets it.
     */
    protected LinearLayout llContainerFingerprint;

    //region Life cycle
    public void showDialog(AppCompatActivity activity, String tag){
        // Exceptions from show are not caught here, such as a commit made after the activity saved
        // its state, so they reach the caller.
        show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // creating the fullscreen dialog
        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Half dimming darkens the screen behind the window, in addition to the background colour
        // set in onStart.
        params.dimAmount = 0.5f;
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setLayout(params.MATCH_PARENT, params.MATCH_PARENT);
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The window background is a colour resource rather than transparent, so the area
            // around the container is tinted too.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_black)));
        }
    }

    @Nullable
    @Override
    public abstract View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState);

    protected abstract void loadComponents(View view);

    public void dismissDialog() {
        // The same accelerating slide down by one parent height over 500 ms as BlurDialog, and the
        // dialog is dismissed when it ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f);
        translateAnimation.setDuration(500);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setAnimationListener(new ShortAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                getDialog().dismiss();
            }
        });
        llContainerFingerprint.startAnimation(translateAnimation);
    }

    @Override
    public void verticalUpdate(float dy) {
        llContainerFingerprint.measure(0, 0);
        // Drag deltas accumulate and are clamped at 0, so the container only moves down from its
        // rest place, shifted by -translationY.
        translationY += dy;
        if (translationY > 0) {
            translationY = 0;
        }
        llContainerFingerprint.setTranslationY(-translationY);
        // Dismisses after a pull of a quarter of the natural height, measured with unspecified
        // specs. Because of integer division, a 201 px container triggers at -50.
        if (translationY <= -llContainerFingerprint.getMeasuredHeight()/4) {
            onSwipeDown(dy);
        }
    }

    @Override
    public void onSwipeUp(float y) {

    }

    @Override
    public void onSwipeDown(float y) {
        dismissDialog();
    }

    @Override
    public void onSwipeLeft(float x) {

    }

    @Override
    public void onSwipeRight(float x) {

    }

    /**
     * Blur values requested by the base class, the same 8 as in BlurDialog.
     */
    @Override
    protected int getBlurRadius() {
        return 8;
    }

    @Override
    protected float getDownScaleFactor() {
        return 8f;
    }
    //endregion Life cycle
}
