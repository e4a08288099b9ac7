/*
 * Full-screen dialog over a blurred background that slides a panel up and asks whether to take a
 * picture or pick one from the gallery. The choice reaches TypeCallback as true for picture and
 * false for gallery, then the dialog closes at once. The close button slides the panel out before
 * dismissing. Dragging moves the panel with the finger, and a drag past a quarter of its height
 * starts a slide-out that runs only once. The blur settings are supplied through overrides that
 * the base class reads.
 */
package br.garleno.dist.bonafont.hod.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.OnSwipeTouchHandler;
import br.garleno.dist.bonafont.hod.interfaces.ShortAnimationListener;
import br.garleno.dist.bonafont.hod.lib.SupportBlurDialogFragment;

public class ChangePicDialog extends SupportBlurDialogFragment implements View.OnClickListener, OnSwipeTouchHandler.OnSwipeListener {
    protected Context context;

    protected Button btnPic, btnFromGallery;
    protected ImageButton ivClose;

    private LinearLayout lnContent;

    /**
     * Running drag offset, kept at 0 or below; the panel is shifted by its negation, so it only
     * moves down from its resting place.
     */
    private int translationY;
    private TypeCallback callback;
    // Set once the drag has started the slide-out, which further drags must not restart.
    private boolean slidingOut;

    /**
     * Shows the dialog with empty arguments; set the callback on the returned instance. With no
     * callback, the buttons just dismiss.
     */
    public static ChangePicDialog showDialog(AppCompatActivity activity) {
        ChangePicDialog dialog = new ChangePicDialog();
        dialog.setArguments(new Bundle());
        dialog.show(activity.getSupportFragmentManager(), "ChangePicDialog");
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        load(dialog);

        return dialog;
    }

    private void load(Dialog dialog) {
        // Clear window background, full-screen size and a 0.87 dim behind the panel.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.87f;
        dialog.getWindow().setAttributes(params);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reapplies the window settings once the dialog is starting, not only when it is created.
        load(getDialog());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.change_picture_dialog, container, false);

        loadComponents(view);

        return view;
    }

    protected void loadComponents(View view) {

        lnContent = view.findViewById(R.id.llContainer);

        btnPic = view.findViewById(R.id.btnPic);
        btnFromGallery = view.findViewById(R.id.btnFromGallery);
        ivClose = view.findViewById(R.id.ivClose);

        btnFromGallery.setOnClickListener(this);
        btnPic.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        // Starts the entry slide before the touch listener is attached; the whole root view
        // receives swipes.
        slideUp();
        view.setOnTouchListener(new OnSwipeTouchHandler(getContext(), this));
    }

    private void slideUp() {

        // true makes the children share the set's overshoot interpolator, so the panel passes its
        // spot and settles back. It starts one parent height below, begins after 150 ms and lasts
        // 250 ms.
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new OvershootInterpolator(1.5f));
        set.setDuration(250);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
        translateAnimation.setStartOffset(150);
        set.addAnimation(translateAnimation);
        lnContent.startAnimation(set);
    }


    @Override
    protected float getDownScaleFactor() {
        return 4;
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPic: {
                // true marks the camera choice; the dialog is dismissed with no slide-out.
                if (callback != null) callback.onResponse(true);
                dismiss();
                break;
            }
            case R.id.btnFromGallery: {
                if (callback != null) callback.onResponse(false);
                dismiss();
                break;
            }
            case R.id.ivClose: {

                // Close animates the panel out first, and the dialog is dismissed when that
                // animation ends.
                slideDown();

                break;
            }
        }
    }

    /**
     * Moves the panel from rest to one parent height down in 500 ms, and the anticipate curve
     * pulls it back slightly before it leaves.
     */
    public void slideDown() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f);
        animation.setDuration(500);
        animation.setInterpolator(new AnticipateInterpolator());
        animation.setAnimationListener(new ShortAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                Dialog dialog = getDialog();
                // Gone already when the fragment was dismissed or destroyed during the slide.
                if (dialog != null) dialog.dismiss();
            }
        });
        lnContent.startAnimation(animation);
    }

    @Override
    public void onSwipeUp(float dY) {

    }

    @Override
    public void onSwipeDown(float dY) {
        slideFreeDown();

    }

    @Override
    public void onSwipeLeft(float dX) {

    }

    @Override
    public void onSwipeRight(float dX) {

    }

    /**
     * measure(0, 0) uses unspecified specs, giving the panel's natural height. Example: for height
     * 400 the limit is -400/4 = -100, so drags of -60 and then -50 reach -110 and start the
     * slide-out. A positive dY brings the panel back toward 0 and stops there.
     */
    @Override
    public void verticalUpdate(float dY) {
        lnContent.measure(0, 0);
        translationY += dY;
        if (translationY > 0) translationY = 0;
        lnContent.setTranslationY(-translationY);

        if (translationY <= (-lnContent.getMeasuredHeight() / 4)) {
            // Called on every update past the limit, so slideFreeDown must ignore repeats.
            onSwipeDown(dY);
        }
    }


    public void slideFreeDown() {
        if (slidingOut) return;
        slidingOut = true;
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f);
        animation.setDuration(500);
        // Decelerate, unlike slideDown's anticipate curve, so the panel continues smoothly from
        // the drag.
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new ShortAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Dialog dialog = getDialog();
                // Gone already when the fragment was dismissed or destroyed during the slide.
                if (dialog != null) dialog.dismiss();
            }
        });
        lnContent.startAnimation(animation);
    }

    public void setCallback(TypeCallback callback) {
        this.callback = callback;
    }

    /**
     * isPic is true for the camera button and false for the gallery button.
     */
    public interface TypeCallback {
        void onResponse(boolean isPic);
    }
}
