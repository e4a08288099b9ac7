/*
 * Shows payment error messages one at a time in a full-screen dialog whose card slides up from the
 * bottom, and sends the user to the orders screen from its OK button. The static instance field
 * marks the dialog that is up, and while it is set every showErrorDialog overload only appends its
 * message to the static queue. When the dialog goes away, either through the dismissDialog
 * slide-out or through a dismissal that reaches onDismiss, the closing dialog's fragment manager
 * is used to show the oldest queued message, and that sets instance again. Failed shows and
 * onDestroy also clear instance.
 */
package br.garleno.dist.bonafont.hod.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.OnSwipeTouchHandler;
import br.garleno.dist.bonafont.hod.interfaces.ShortAnimationListener;
import br.garleno.dist.bonafont.hod.lib.SupportBlurDialogFragment;
import br.garleno.dist.bonafont.hod.view.orders.OrdersActivity;

import java.util.ArrayList;

public class PaymentErrorDialog extends SupportBlurDialogFragment implements OnSwipeTouchHandler.OnSwipeListener, View.OnClickListener{
    private float translationY;
    protected LinearLayout lnContent;
    /**
     * Messages waiting for the current dialog to close, oldest at index 0. Because the list is
     * static, every activity shares it.
     */
    public static ArrayList<String> queue = new ArrayList<String>();
    /**
     * Set before show is called, so a call that arrives while the first dialog is still being
     * committed is queued as well.
     */
    public static PaymentErrorDialog instance = null;

    //region static
    public static void showErrorDialog(AppCompatActivity activity, String message){
        // An AppCompatActivity is also a FragmentActivity, so Java picks this overload for that
        // static type. Only this overload skips a null or finishing activity, and in that case it
        // shows nothing and leaves instance null.
        if(instance != null) {
            queue.add(message);
            return;
        }

        try{
            if(activity != null && !activity.isFinishing())
            {
                PaymentErrorDialog dialogErrorFragment = new PaymentErrorDialog();
                Bundle bucket = new Bundle();
                bucket.putString("body", message);
                dialogErrorFragment.setArguments(bucket);
                instance = dialogErrorFragment;
                dialogErrorFragment.show(activity.getSupportFragmentManager(), "ErrorDialog");
            }
        }catch(Exception e){
            e.printStackTrace();
            // Nothing is shown, so later messages must not wait behind it.
            instance = null;
        }
    }

    /**
     * Works like the AppCompatActivity overload but has no finishing check. With a null activity,
     * getSupportFragmentManager throws inside the try, so instance is reset and nothing is shown.
     */
    public static void showErrorDialog(FragmentActivity activity, String message){
        if(instance != null) {
            queue.add(message);
            return;
        }

        try{
            PaymentErrorDialog dialogErrorFragment = new PaymentErrorDialog();
            Bundle bucket = new Bundle();
            bucket.putString("body", message);
            dialogErrorFragment.setArguments(bucket);
            instance = dialogErrorFragment;
            dialogErrorFragment.show(activity.getSupportFragmentManager(), "ErrorDialog");
        }catch(Exception e){
            e.printStackTrace();
            // Nothing is shown, so later messages must not wait behind it.
            instance = null;
        }
    }

    /**
     * The queue hand-off uses this overload and passes the manager of the dialog that just closed.
     * The caller removes the message from the queue whether or not this call manages to show it.
     */
    public static void showErrorDialog(FragmentManager fragmentManager, String message){
        if(instance != null) {
            queue.add(message);
            return;
        }

        try{
            PaymentErrorDialog dialogErrorFragment = new PaymentErrorDialog();
            Bundle bucket = new Bundle();
            bucket.putString("body", message);
            dialogErrorFragment.setArguments(bucket);
            instance = dialogErrorFragment;
            dialogErrorFragment.show(fragmentManager, "ErrorDialog");
        }catch(Exception e){
            e.printStackTrace();
            // Nothing is shown, so later messages must not wait behind it.
            instance = null;
        }
    }
    //endregion static

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // creating the fullscreen dialog
        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The window is full size, anchored at the bottom and not dimmed, so only the card inside
        // the inflated layout looks like a dialog.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A window feature has to be requested before the dialog receives its content view, which
        // is why this call sits here and not in onStart.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        params.dimAmount = 0f;
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setLayout(params.MATCH_PARENT, params.MATCH_PARENT);
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    /**
     * The dialog's own dismiss listener belongs to the fragment, so a dismissal by the back key or
     * a touch outside arrives here. One that dismissDialog already handed on finds another
     * instance, or none.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        //se tiver queue, manda a primeira
        if(instance == this) {
            // The manager is read from this fragment before instance is cleared, so the oldest
            // queued message opens in the same manager. showErrorDialog then points instance at
            // the new dialog, and the message is removed from the queue afterwards.
            FragmentManager fm = instance.getFragmentManager();
            instance = null;
            if(queue.size() > 0) {
                showErrorDialog(fm, queue.get(0));
                queue.remove(0);
            }
        }
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroyed with its activity, the dialog is no longer up: later messages show again.
        if(instance == this) instance = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The layout is applied again once the dialog is started. The transparent background
            // leaves only the inflated layout visible.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_error_dialog2, parent, false);
        // Drags on the root view reach verticalUpdate and the swipe callbacks below. getActivity
        // is used without a check here.
        view.setOnTouchListener(new OnSwipeTouchHandler(getActivity().getBaseContext(), this));
        loadComponents(view);
        return view;
    }

    protected void loadComponents(View view) {
        lnContent = view.findViewById(R.id.lnContent);

        TextView tvText = view.findViewById(R.id.tvText);
        // The text comes from the "body" argument set by showErrorDialog. Fragment arguments are
        // kept when the fragment is recreated, so a restored dialog shows the same message.
        tvText.setText(getArguments().getString("body"));

        Button button = view.findViewById(R.id.btnOkError);
        // The slide-out hands on the queue and closes the dialog after 500 ms, while the orders
        // screen is started straight away.
        button.setOnClickListener(v -> {
            dismissDialog();
            startActivity(new Intent(getActivity(), OrdersActivity.class));
        });


        // Passing true makes both children share the set's overshoot interpolator and its 400 ms
        // duration. The card rises from one parent height below while shrinking from 1.5 to 1.0
        // scale about its centre, and it overshoots slightly before settling.
        AnimationSet animation = new AnimationSet(true);
        animation.setInterpolator(new OvershootInterpolator(1.5f));
        animation.setDuration(400);

        TranslateAnimation animationTrans = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
        ScaleAnimation animationZoom = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animation.addAnimation(animationTrans);
        animation.addAnimation(animationZoom);
        lnContent.startAnimation(animation);

        // Tapping the card itself also closes the dialog, but unlike the OK button it does not
        // open the orders screen.
        lnContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        dismissDialog();
    }

    public void dismissDialog() {
        // Moves the card from its rest place down by one parent height over 500 ms, speeding up as
        // it goes. The dialog is dismissed only when this animation ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f);
        translateAnimation.setDuration(500);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setAnimationListener(new ShortAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The hand-off runs before the dismiss below. As a result, onDismiss finds that
                // instance has already moved on and does not start a second queued dialog.
                if(instance != null) {
                    FragmentManager fm = instance.getFragmentManager();
                    instance = null;
                    if (queue.size() > 0) {
                        showErrorDialog(fm, queue.get(0));
                        queue.remove(0);
                    }
                }
                // Guarded because the fragment may no longer have a dialog by the time the 500 ms
                // animation ends.
                if (getDialog() != null) getDialog().dismiss();
            }
        });
        lnContent.startAnimation(translateAnimation);
    }

    @Override
    public void verticalUpdate(float dy) {
        // Measuring with unspecified specs (0) gives the card's natural height for the threshold
        // below.
        lnContent.measure(0, 0);
        // translationY is the sum of drag deltas, clamped at 0, so the card can only be pulled
        // below its rest place. It is drawn shifted down by -translationY.
        translationY += dy;
        if (translationY > 0) {
            translationY = 0;
        }
        lnContent.setTranslationY(-translationY);
        // The threshold uses integer division. For example, a card measuring 402 px has a limit of
        // 402 / 4 = 100, so a translationY of -100 or less dismisses it.
        if (translationY <= - lnContent.getMeasuredHeight() / 4) {
            onSwipeDown(dy);
        }
    }

    /**
     * Only downward movement has an effect; swipes up, left and right are ignored.
     */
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
     * Blur values requested by the base class; both are 8 here.
     */
    @Override
    protected int getBlurRadius() {
        return 8;
    }

    @Override
    protected float getDownScaleFactor() {
        return 8f;
    }

}
