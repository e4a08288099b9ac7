/*
 * Shows a success message in the full-screen, bottom-anchored dialog built by BlurDialog, and
 * fills the icon, title, subtitle and button text from the fragment arguments. The caller must put
 * the strings "title", "subtitle" and "btn" and the drawable resource id "icon" into the
 * arguments. It must also call setOnClickListener before the view is created, because
 * loadComponents reads all of these once. Dragging the card down goes through BlurDialog's swipe
 * handling and ends in its slide-out dismissal.
 */
package br.garleno.dist.bonafont.hod.view.dialog;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.OnSwipeTouchHandler;
import br.garleno.dist.bonafont.hod.view.dialog.abstract_dialog.BlurDialog;

import java.util.Objects;

@SuppressLint("ResourceType")
public class SuccessDialog extends BlurDialog {

    Button btnDialog;
    TextView tvTitle, tvSubtitle;
    ImageView ivDialogImage;
    String title;
    String subtitle;
    String btn;
    Drawable icon;
    /**
     * The button's click handler. It is kept only in this field and applied in loadComponents, so
     * a listener set after the view exists is not attached.
     */
    View.OnClickListener listener;

    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_success, parent, false);
        // requireNonNull throws at once if the fragment has no activity. Through BlurDialog, this
        // fragment is also the swipe listener.
        view.setOnTouchListener(new OnSwipeTouchHandler(Objects.requireNonNull(getActivity()).getBaseContext(), this));
        loadComponents(view);
        return view;
    }

    @Override
    protected void loadComponents(View view) {
        // lnContent must be assigned here, because BlurDialog's dismissDialog and verticalUpdate
        // animate it.
        lnContent = view.findViewById(R.id.lnContent);
        ivDialogImage = view.findViewById(R.id.ivDialogImage);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvSubtitle = view.findViewById(R.id.tvSubtitle);
        btnDialog = view.findViewById(R.id.btnDialog);
        title = getArguments().getString("title");
        subtitle = getArguments().getString("subtitle");
        btn = getArguments().getString("btn");
        // A missing "icon" key reads as 0, which is not a resource id, so getDrawable throws.
        icon = getContext().getResources().getDrawable(getArguments().getInt("icon"));

        ivDialogImage.setImageDrawable(icon);
        tvTitle.setText(title);
        tvSubtitle.setText(subtitle);
        btnDialog.setText(btn);
        btnDialog.setOnClickListener(listener);

        // Slides the card up from one parent height below to its rest place over 400 ms at
        // constant speed, with no scaling or overshoot.
        TranslateAnimation translationAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 1f, TranslateAnimation.RELATIVE_TO_PARENT, 0f);
        translationAnimation.setDuration(400);
        translationAnimation.setInterpolator(new LinearInterpolator());

        lnContent.startAnimation(translationAnimation);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unlike BlurDialog.onStart, this does not check whether the dialog exists. It runs after
        // the base call, so the full-size layout is set twice.
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
