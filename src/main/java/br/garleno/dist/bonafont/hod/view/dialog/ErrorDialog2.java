package br.garleno.dist.bonafont.hod.view.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.OnSwipeTouchHandler;
import br.garleno.dist.bonafont.hod.view.dialog.abstract_dialog.BlurDialog;

import java.util.Objects;

/**
 * Error panel that closes on a tap, a swipe, or after 4 seconds. The constructor puts the text in
 * the fragment arguments, so a recreated panel shows it again.
 */
public class ErrorDialog2 extends BlurDialog implements View.OnClickListener {

    private View rootView;

    private TextView tvText;

    /** For the framework, which recreates the panel after a rotation or a process restore. */
    public ErrorDialog2() {
    }

    public ErrorDialog2(final String text) {
        Bundle args = new Bundle();
        args.putString("text", text);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_error_dialog, container, false);
        rootView.setOnTouchListener(new OnSwipeTouchHandler(Objects.requireNonNull(getActivity()).getBaseContext(), this));
        rootView.setOnClickListener(this);

        lnContent = rootView.findViewById(R.id.lnContent);//get linear Layout
        // The panel is the content that slides in and closes on a tap.
        viewContent = lnContent;

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new OvershootInterpolator(1.5f));
        animationSet.setDuration(400);

        Animation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        Animation scale = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animationSet.addAnimation(translate);
        animationSet.addAnimation(scale);

        viewContent.startAnimation(animationSet);

        tvText = rootView.findViewById(R.id.tvText);
        tvText.setText(getArguments().getString("text"));

        // Both the root view and the content close the dialog when tapped.
        viewContent.setOnClickListener(this);

        final Handler handler = new Handler();
        // Posted on the Looper of the thread running onCreateView, so dismissDialog runs there
        // 4000 ms later.
        handler.postDelayed(() -> dismissDialog(), 4000);

        return rootView;
    }

    @Override
    protected void loadComponents(View v) {

    }

    @Override
    public void onClick(View v) {
        dismissDialog();
    }
}
