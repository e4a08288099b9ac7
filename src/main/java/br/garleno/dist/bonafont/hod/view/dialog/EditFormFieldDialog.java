/*
 * Full-screen blurred panel for editing one profile field (full name, e-mail or phone) and handing
 * the text back through an OnSaveListener. showDialog packs the field's label, placeholder,
 * keyboard type, optional mask and current text into the fragment arguments. loadComponents reads
 * them back, wires the views and slides the panel up. Every text change and every focus loss
 * re-runs the check for the stored type, which enables or disables the save button and toggles the
 * error icon. Save, close and a downward drag all end in a slide-down animation whose end
 * dismisses the dialog.
 */
package br.garleno.dist.bonafont.hod.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;
import br.garleno.dist.bonafont.hod.BonafontApplication;
import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.OnSwipeTouchHandler;
import br.garleno.dist.bonafont.hod.interfaces.ShortAnimationListener;
import br.garleno.dist.bonafont.hod.lib.SupportBlurDialogFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditFormFieldDialog extends SupportBlurDialogFragment implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener, OnSwipeTouchHandler.OnSwipeListener {
    /**
     * Chooses both the argument set built in showDialog and the validation branch in updateButton.
     */
    public enum Types {
        FullName,
        Email,
        Phone
    }

    private LinearLayout lnContent;
    private RelativeLayout rlInput;
    private TextView tvInput;
    private EditText etInput;
    private ImageView ivErrorInput;
    private Button btnSave;
    private ImageButton btnClose;

    /**
     * Running sum of drag distances from verticalUpdate, kept at or below zero; its negation is
     * the panel's downward offset.
     */
    private float translationY;
    /**
     * Whether the label above the input is shown; updateVisibility flips it on each call.
     */
    private boolean isShowing;
    private OnSaveListener listener;
    private Types type;
    /**
     * Null unless the field is a phone number; when set, a masking text watcher is attached ahead
     * of this class's own watcher.
     */
    private String mask;

    /**
     * Opens the dialog at once on the activity's support fragment manager and returns it, so the
     * caller can attach a listener afterwards. Everything the view needs goes into the arguments,
     * which lets a recreated fragment rebuild the same field. text must not be null, since
     * toString is called on it.
     */
    public static EditFormFieldDialog showDialog(AppCompatActivity activity, Editable text, Types type) {
        final EditFormFieldDialog dialog = new EditFormFieldDialog();
        final Bundle bundle = new Bundle();

        final String currentText = text.toString();
        String placeholder = "", hint = "", mask = null;
        // Phone sets no input type of its own, so it keeps this numeric keyboard.
        int inputType = InputType.TYPE_CLASS_NUMBER;

        switch (type) {
            case FullName:
                placeholder = "Nome completo";
                hint = "NOME COMPLETO";
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                break;
            case Email:
                placeholder = "E-mail";
                hint = "E-MAIL";
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case Phone:
                placeholder = "Telefone";
                hint = "TELEFONE";
                mask = "(##) #####-####";
                break;
        }

        bundle.putInt("inputType", inputType);
        bundle.putString("mask", mask);
        bundle.putString("hint", hint);
        bundle.putString("placeholder", placeholder);
        bundle.putSerializable("type", type);
        bundle.putString("text", currentText);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "EditFormFieldDialog");
        return dialog;
    }

    public static boolean validateEmail(final String email_str) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN =
                "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";
        pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(email_str);
        return matcher.find();
    }

    /**
     * Called from both onCreateDialog and onStart, so the full-screen size and the dim are applied
     * again once the framework has set up the dialog's window.
     */
    private void load(final Dialog dialog) {
        // The window is full-screen with a transparent background and an 87% dim behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.dimAmount = .87f;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * With no listener, save still closes the panel but the entered text goes nowhere.
     */
    public void setListener(OnSaveListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        load(dialog);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        load(getDialog());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_form_field_dialog, container, false);
        loadComponents(view);
        return view;
    }

    /**
     * The arguments must be those written by showDialog; a missing "type" leaves type null, and
     * updateButton would then fail on its switch.
     */
    private void loadComponents(final View view) {
        final int inputType = getArguments().getInt("inputType");
        mask = getArguments().getString("mask");
        final String hint = getArguments().getString("hint");
        final String placeholder = getArguments().getString("placeholder");
        type = (Types) getArguments().getSerializable("type");
        final String text = getArguments().getString("text");

        btnClose = view.findViewById(R.id.btnClose);
        rlInput = view.findViewById(R.id.rlInput);
        tvInput = view.findViewById(R.id.tvInput);
        etInput = view.findViewById(R.id.etInput);
        ivErrorInput = view.findViewById(R.id.ivErrorInput);
        btnSave = view.findViewById(R.id.btnSave);
        lnContent = view.findViewById(R.id.lnContent);

        btnSave.setOnClickListener(this);

        tvInput.setText(hint);
        // The text is set before the watchers are attached, so the prefilled value does not
        // trigger afterTextChanged or a validation.
        etInput.setText(text);
        etInput.setHint(placeholder);
        etInput.setInputType(inputType);

        btnClose.setOnClickListener(this);

        // The mask watcher is added first, so it runs before this class's own afterTextChanged.
        if (mask != null) {
            etInput.addTextChangedListener(new MaskEditTextChangedListener(mask, etInput));
        }

        etInput.addTextChangedListener(this);
        etInput.setOnFocusChangeListener(this);

        // The entry animation starts while the view is still being built, so it runs as soon as
        // the panel is first drawn.
        slideUp();

        // Drags on the whole root view reach verticalUpdate and onSwipeDown.
        view.setOnTouchListener(new OnSwipeTouchHandler(getContext(), this));
    }

    /**
     * Slides the panel down by its own full height in 500 ms, with a short lift first from the
     * anticipate curve, then dismisses the dialog when the animation ends.
     */
    public void slideDown() {

        final TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

        translate.setDuration(500);

        translate.setInterpolator(new AnticipateInterpolator());

        translate.setAnimationListener(new ShortAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                getDialog().dismiss();
            }
        });

        lnContent.startAnimation(translate);
    }

    /**
     * Same 500 ms drop as slideDown but with a decelerating curve and no lift, used after a drag
     * has already moved the panel.
     */
    public void slideFreeDown() {

        final TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

        translate.setDuration(500);

        translate.setInterpolator(new DecelerateInterpolator());

        translate.setAnimationListener(new ShortAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                getDialog().dismiss();
            }
        });

        lnContent.startAnimation(translate);
    }

    /**
     * The panel starts one full height below its place and rises with an overshoot of tension 1.5.
     * The set's 250 ms duration and curve apply to the translation, which waits 150 ms before it
     * starts.
     */
    private void slideUp() {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new OvershootInterpolator(1.5f));
        animationSet.setDuration(250);

        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translate.setStartOffset(150);

        animationSet.addAnimation(translate);
        lnContent.startAnimation(animationSet);
    }

    @Override
    public void onSwipeUp(float distance) {

    }

    @Override
    public void onSwipeDown(float distanceY) {
        slideFreeDown();
    }

    @Override
    public void verticalUpdate(float distanceY) {
        // measure(0, 0) measures with unspecified size, so the quarter-height threshold below is
        // computed from the panel's own content height.
        lnContent.measure(0, 0);

        // Positive sums are cut back to zero, so the panel never moves above its resting place.
        translationY += distanceY;
        if (translationY > 0) {
            translationY = 0;
        }
        lnContent.setTranslationY(-translationY);
        // Integer division: a 410-pixel panel gives 410 / 4 = 102, so a sum of -102 or less starts
        // slideFreeDown. Each later move past that point calls it again.
        if (translationY <= -lnContent.getMeasuredHeight() / 4) {
            onSwipeDown(distanceY);
        }
    }

    @Override
    public void onSwipeLeft(float distanceX) {

    }

    @Override
    public void onSwipeRight(float distanceX) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                slideDown();
                break;

            case R.id.btnSave:
                // Records the tap under a fixed tag before the text is handed on.
                BonafontApplication.get(getContext()).tagButtonClick("Profile_ViewAccount_Salvar");

                // The save button is only enabled after the last check passed, so the text sent
                // here met the rule for its type at that moment.
                if (listener != null) {
                    listener.onSave(etInput.getText().toString());
                }

                slideDown();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(final Editable s) {
        // The label is shown when the field gains its first character and hidden when it becomes
        // empty again. updateVisibility is called only on those two changes, so isShowing stays in
        // step with the label.
        final boolean isEmpty = s.toString().length() <= 0;

        if (isShowing) {
            if (isEmpty) {
                updateVisibility(View.GONE);
            }
        } else {
            if (!isEmpty) {
                updateVisibility(View.VISIBLE);
            }
        }

        // Validation runs after every edit, including those made by the mask watcher.
        updateButton();
    }

    /**
     * The top padding is chosen from isShowing before it is flipped. Hiding the label uses the
     * padding_bottom dimension, and showing it uses padding_top, so the text moves to leave room
     * for the label.
     */
    private void updateVisibility(final int visibility) {
        final int top;

        if (isShowing) {
            top = getResources().getDimensionPixelOffset(R.dimen.form_edit_text_padding_bottom);
        } else {
            top = getResources().getDimensionPixelOffset(R.dimen.form_edit_text_padding_top);
        }

        tvInput.setVisibility(visibility);
        isShowing = !isShowing;

        etInput.setPadding(etInput.getPaddingLeft(), top, etInput.getPaddingRight(), etInput.getPaddingBottom());
    }

    /**
     * For Phone the full mask "(##) #####-####" has 15 characters, so a length below 14 counts as
     * incomplete. For FullName, "Ana" splits into one word and fails, "Ana Souza" into two and
     * passes, and an empty field keeps -1 and fails.
     */
    private void updateButton() {
        switch (type) {
            case Email:
                if (!validateEmail(etInput.getText().toString())) {
                    displayError();
                } else {
                    hideError();
                }
                break;
            case Phone:
                if (etInput.getText().length() < 14) {
                    displayError();
                } else {
                    hideError();
                }
                break;
            case FullName:
                final String name = etInput.getText().toString();
                int length = -1;

                if (name.length() > 0) {
                    // split drops trailing empty strings, so "Ana " counts one word.
                    length = name.split(" ").length;
                }

                if (length < 2) {
                    displayError();
                } else {
                    hideError();
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus switches between the focus and plain backgrounds, which replaces any error
        // background shown before.
        etInput.setBackground(getResources().getDrawable(hasFocus ? R.drawable.shape_edit_text_focus : R.drawable.bg_edit_text));

        // On losing focus the check runs again, so an error background lost to the plain
        // background comes back.
        if (!hasFocus) {
            updateButton();
        }
    }

    /**
     * A disabled save button is the only thing that blocks onSave for invalid text.
     */
    private void displayError() {
        etInput.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_error_hard));
        ivErrorInput.setVisibility(View.VISIBLE);
        btnSave.setEnabled(false);
    }

    /**
     * Uses the focus background whether or not the field has focus.
     */
    private void hideError() {
        etInput.setBackground(getResources().getDrawable(R.drawable.shape_edit_text_focus));
        ivErrorInput.setVisibility(View.GONE);
        btnSave.setEnabled(true);
    }

    /**
     * Settings passed to the blur base class; here the down-scale factor is 4 and the radius 8.
     */
    @Override
    protected boolean isActionBarBlurred() {
        return true;
    }

    @Override
    protected boolean isRenderScriptEnable() {
        return true;
    }

    @Override
    protected float getDownScaleFactor() {
        return 4;
    }

    @Override
    protected int getBlurRadius() {
        return 8;
    }
}
