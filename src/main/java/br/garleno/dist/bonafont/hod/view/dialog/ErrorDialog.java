/*
 * Bottom-anchored error message dialog that shows one message at a time and queues the rest. Each
 * show path checks the static instance: while a dialog is up, the body is appended to the static
 * queue; otherwise a new ErrorDialog is created with the body in its arguments, stored as instance
 * and shown. A tap or a downward drag runs dismissDialog, whose slide-out clears instance and
 * shows the first queued body before closing. A dismissal by the framework goes through onDismiss,
 * which does the same. Queued messages are shown through the FragmentManager overload, so they
 * carry no OnDismissListener.
 */
package br.garleno.dist.bonafont.hod.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.OnSwipeTouchHandler;
import br.garleno.dist.bonafont.hod.interfaces.ShortAnimationListener;
import br.garleno.dist.bonafont.hod.lib.SupportBlurDialogFragment;

import java.util.ArrayList;

public class ErrorDialog extends SupportBlurDialogFragment implements OnSwipeTouchHandler.OnSwipeListener, View.OnClickListener {
    //Lista de mensagens de erro
    public static ArrayList<String> queue = new ArrayList<>();

    /**
     * The dialog currently on screen, or null; every show path reads it to decide between showing
     * and queueing.
     */
    public static ErrorDialog instance = null;

    protected LinearLayout lnContent;

    /**
     * Running sum of drag distances, kept at or below zero by verticalUpdate.
     */
    private float translationY;

    /**
     * Called once per dialog, either by dismissDialog or by onDismiss, never by both.
     */
    private OnDismissListener onDismissListener;

    /**
     * Set by the first call to dismissDialog; later calls return at once.
     */
    private boolean dismissing;

    public static void showErrorDialog(final FragmentActivity activity, final String body, final OnDismissListener onDismissListener) {
        initFragmentActivity(activity, body, onDismissListener);
    }

    public static void showErrorDialog(final FragmentActivity activity, final String body) {
        initFragmentActivity(activity, body, null);
    }

    /**
     * Unlike initActivity, this path does not check whether the activity is finishing.
     */
    private static void initFragmentActivity(final FragmentActivity activity, final String body, final OnDismissListener onDismissListener) {
        if (instance != null) {
            queue.add(body);
        } else {
            try {
                final ErrorDialog instanceDialog = new ErrorDialog();
                instanceDialog.onDismissListener = onDismissListener;
                Bundle args = new Bundle();
                args.putString("body", body);
                instanceDialog.setArguments(args);
                // instance is set before show, so a message arriving while this one is being shown
                // is queued instead of opening a second dialog.
                instance = instanceDialog;
                instance.show(activity.getSupportFragmentManager(), "ErrorDialog");
            } catch (Exception ex) {
                ex.printStackTrace();
                // Nothing is shown, so later messages must not wait behind it.
                instance = null;
            }
        }
    }

    /**
     * AppCompatActivity extends FragmentActivity, so a caller holding an AppCompatActivity
     * reference reaches this overload, which queues like the other one.
     */
    public static void showErrorDialog(final AppCompatActivity activity, final String body, final OnDismissListener onDismissListener) {
        initActivity(activity, body, onDismissListener);
    }

    public static void showErrorDialog(final AppCompatActivity activity, final String body) {
        initActivity(activity, body, null);
    }

    /**
     * Skipped when the activity is null or finishing. While a dialog is up, only the text is queued.
     */
    private static void initActivity(final AppCompatActivity activity, final String body, final OnDismissListener onDismissListener) {
        if (instance != null) {
            queue.add(body);
            return;
        }
        try {
            if (activity != null && !activity.isFinishing()) {
                final ErrorDialog instanceDialog = new ErrorDialog();
                instanceDialog.onDismissListener = onDismissListener;
                Bundle args = new Bundle();
                args.putString("body", body);
                instanceDialog.setArguments(args);
                instance = instanceDialog;
                instance.show(activity.getSupportFragmentManager(), "ErrorDialog");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            instance = null;
        }
    }

    /**
     * Full size, no title, anchored to the bottom, with no dim.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        params.dimAmount = 0f;
        // dimAmount 0 leaves the screen behind undimmed.
        params.gravity = Gravity.BOTTOM;

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    /**
     * The dialog's own dismiss listener belongs to the fragment, so a dismissal by the back key or
     * a touch outside arrives here. A dismissal that dismissDialog already handed on finds another
     * instance, or none, and does nothing.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (instance == this) {
            // The manager is read before instance is cleared, so the next queued message opens on
            // the same fragment manager.
            final FragmentManager manager = instance.getFragmentManager();
            instance = null;

            if (queue.size() > 0) {
                // instance is already null here, so this call shows the message instead of
                // queueing it again. The message is removed from the queue even if showing it
                // throws.
                showErrorDialog(manager, queue.get(0));
                queue.remove(0);
            }

            // Reached only when dismissDialog did not run first, since dismissDialog hands
            // instance on before the dialog closes.
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
        }
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroyed with its activity, the dialog is no longer up: later messages show again.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Overload used for queued messages, with no listener and no activity check.
     */
    public static void showErrorDialog(final FragmentManager fragmentManager, final String body) {
        if (instance != null) {
            queue.add(body);
        } else {
            try {
                final ErrorDialog instanceDialog = new ErrorDialog();
                Bundle args = new Bundle();
                args.putString("body", body);
                instanceDialog.setArguments(args);
                instance = instanceDialog;
                instanceDialog.show(fragmentManager, "ErrorDialog");
            } catch (Exception ex) {
                ex.printStackTrace();
                instance = null;
            }
        }
    }

    /**
     * The transparent background lets the blurred screen show around the panel.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();

        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_error_dialog, container, false);
        // Drags anywhere on the root view go to verticalUpdate and onSwipeDown.
        v.setOnTouchListener(new OnSwipeTouchHandler(getActivity().getBaseContext(), this));
        loadComponents(v);
        return v;
    }

    /**
     * The panel enters from one full height below while shrinking from 1.5 times to normal size
     * about its centre, over 400 ms with an overshoot of tension 1.5.
     */
    protected void loadComponents(final View v) {

        lnContent = v.findViewById(R.id.lnContent);//get linear Layout

        TextView tvText = v.findViewById(R.id.tvText);//get text
        tvText.setText(getArguments().getString("body"));

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new OvershootInterpolator(1.5f));
        animationSet.setDuration(400);

        Animation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        Animation scale = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animationSet.addAnimation(translate);
        animationSet.addAnimation(scale);

        lnContent.startAnimation(animationSet);

        // A tap on the panel closes it.
        lnContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismissDialog();
    }

    public void dismissDialog() {
        // A drag past the threshold calls this on every move; the slide-out runs once.
        if (dismissing) {
            return;
        }
        dismissing = true;

        // Slides the panel down by its own height in 500 ms, speeding up as it goes.
        final TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

        translate.setDuration(500);

        translate.setInterpolator(new AccelerateInterpolator());

        translate.setAnimationListener(new ShortAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The next queued message is opened before this dialog is dismissed, so onDismiss
                // then finds instance pointing elsewhere and skips its own handling.
                if (instance != null) {
                    FragmentManager manager = instance.getFragmentManager();
                    instance = null;

                    if (queue.size() > 0) {
                        showErrorDialog(manager, queue.get(0));
                        queue.remove(0);
                    }
                }

                // getDialog may already be null if the fragment was removed during the animation.
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        lnContent.startAnimation(translate);

        // The listener fires as the slide-out starts, not when the dialog has closed.
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    /**
     * Same drag handling as the edit panel: with a 300-pixel panel the threshold is 300 / 4 = 75,
     * so a sum of -75 or less starts dismissDialog, and the dismissing flag absorbs later moves.
     */
    @Override
    public void verticalUpdate(float distanceY) {
        lnContent.measure(0, 0);

        translationY += distanceY;
        if (translationY > 0) {
            translationY = 0;
        }

        lnContent.setTranslationY(-translationY);
        if (translationY <= -lnContent.getMeasuredHeight() / 4) {
            onSwipeDown(distanceY);
        }
    }

    @Override
    public void onSwipeDown(float distanceY) { dismissDialog(); }

    @Override
    public void onSwipeUp(float distanceY) {

    }

    @Override
    public void onSwipeLeft(float distanceX) {

    }

    @Override
    public void onSwipeRight(float distanceX) {

    }

    /**
     * Down-scale factor 8 here against 4 in EditFormFieldDialog; the blur radius is 8 in both.
     */
    @Override
    protected float getDownScaleFactor() {
        return 8;
    }

    @Override
    protected int getBlurRadius() {
        return 8;
    }

    /**
     * Callback run when an error dialog closes, on any of its dismissal paths.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
