/*
 * Base for full-screen, undimmed dialogs whose content card sits at the bottom of a transparent
 * window, slides down to close and can be dragged down to dismiss. Subclasses inflate their layout
 * in onCreateView, and their loadComponents must assign lnContent, because dismissDialog and
 * verticalUpdate animate it. A drag reported to verticalUpdate moves the card with the finger.
 * Once the card is pulled down a quarter of its height, verticalUpdate calls onSwipeDown, which
 * starts the same slide-out as dismissDialog.
 */
package br.garleno.dist.bonafont.hod.view.dialog.abstract_dialog;

import android.app.Dialog;
import android.graphics.Color;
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

import br.garleno.dist.bonafont.hod.helper.OnSwipeTouchHandler;
import br.garleno.dist.bonafont.hod.interfaces.ShortAnimationListener;
import br.garleno.dist.bonafont.hod.lib.SupportBlurDialogFragment;

import java.util.Objects;

public abstract class BlurDialog extends SupportBlurDialogFragment implements OnSwipeTouchHandler.OnSwipeListener {

    /**
     * Sum of drag deltas since the fragment was created, never above 0. More negative values mean
     * the card is pulled further down.
     */
    private float translationY;
    /**
     * The card that the animations and drags move. It is null until a subclass assigns it.
     */
    protected LinearLayout lnContent;
    protected ViewGroup viewContent;

    //region Life cycle
    public void showDialog(AppCompatActivity activity, String tag) {
        // An exception from show, for example when the activity has already saved its state, is
        // printed, and the dialog simply does not appear.
        try {
            show(activity.getSupportFragmentManager(), tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // creating the fullscreen dialog
        final WindowManager.LayoutParams params = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A window feature has to be requested before the dialog gets its content view, which is
        // why this call is here and not in onStart.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With no dimming, nothing behind the full-screen window is darkened.
        params.dimAmount = 0f;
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
            // The size is set again after the dialog starts. The transparent background leaves
            // only the subclass layout visible.
            Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Nullable
    @Override
    public abstract View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState);

    protected abstract void loadComponents(View view);

    /**
     * Moves lnContent down by one parent height over 500 ms, accelerating as it goes. The dialog
     * is dismissed only when the motion ends, so the card leaves the screen before the window
     * closes.
     */
    public void dismissDialog() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f);
        translateAnimation.setDuration(500);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setAnimationListener(new ShortAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                getDialog().dismiss();
            }
        });
        lnContent.startAnimation(translateAnimation);
    }

    @Override
    public void verticalUpdate(float dy) {
        // Measuring with unspecified specs (0) gives the card's natural height even before layout.
        lnContent.measure(0, 0);
        translationY += dy;
        if (translationY > 0) {
            translationY = 0;
        }
        lnContent.setTranslationY(-translationY);
        // The threshold uses integer division of the height. For example, a card measuring 402 px
        // is dismissed once translationY reaches -100.
        if (translationY <= -lnContent.getMeasuredHeight() / 4) {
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
     * Blur values requested by the base class; subclasses inherit 8 for both.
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
