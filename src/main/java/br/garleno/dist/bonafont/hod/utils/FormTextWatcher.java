/*
 * Shows a floating hint above an EditText while it holds text and shifts the field's top padding
 * to make room. It also swaps backgrounds and an error icon as focus changes. Text events toggle
 * the hint only when the field goes from empty to non-empty or back, tracked by isShowing. Losing
 * focus validates the CPF, e-mail and birth-date fields, chosen by view id.
 */
package br.garleno.dist.bonafont.hod.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.UtilHelper;

public class FormTextWatcher implements TextWatcher, View.OnFocusChangeListener {

    private TextView hint;
    private EditText et;
    private Context context;
    private boolean isShowing;
    private boolean isFirst;
    private ImageView iv;

    /**
     * Registers only the focus listener; afterTextChanged runs only if the caller also adds this
     * object with addTextChangedListener. A hint that is not a TextView makes construction throw
     * ClassCastException.
     */
    public FormTextWatcher(Context context, EditText et, View hint) throws ClassCastException {
        this.context = context;
        this.et = et;
        if(hint instanceof TextView) {
            this.hint = (TextView)hint;
        }else{
            throw new ClassCastException(hint.getClass().getSimpleName()
                    + " não pode ser \"casteado\" para TextView!");
        }
        this.isFirst = true;
        this.isShowing = false;
        et.setOnFocusChangeListener(this);
    }

    /**
     * Only this constructor sets iv, the icon that a failed check shows and a passed check hides.
     */
    public FormTextWatcher(Context context, EditText et, View hint, View viewResource)
            throws ClassCastException {
        this(context, et ,hint);
        if(viewResource instanceof ImageView) {
            this.iv = (ImageView) viewResource;
        } else {
            throw new ClassCastException(hint.getClass().getSimpleName()
                    + " não pode ser \"casteado\" para ImageView!");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Acts only on a change of state: a shown hint hides when the text empties, and a hidden
        // hint appears when text arrives. Other edits do nothing.
        boolean isEmpty = s.toString().length() == 0;
        if(this.isShowing) {
            if(isEmpty) {
                updateVisibility(View.GONE);
            }
        }else{
            if(!isEmpty) {
                updateVisibility(View.VISIBLE);
            }
        }
    }

    private void updateVisibility(final int visibility) {
        // Padding is read before isShowing flips. Hiding uses the bottom-padding dimension as the
        // top padding, and showing uses the top-padding dimension. The other sides are kept.
        int padding = isShowing ?
                context.getResources().getDimensionPixelOffset(R.dimen.form_edit_text_padding_bottom) :
                context.getResources().getDimensionPixelOffset(R.dimen.form_edit_text_padding_top);
        hint.setVisibility(visibility);
        isShowing = !isShowing;
        et.setPadding(et.getPaddingLeft(), padding,
                et.getPaddingRight(), et.getPaddingBottom());
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        EditText input = (EditText) view;
        // The focused or plain background is set first, and a failed check below replaces it with
        // the error background.
        input.setBackground(context.getResources().getDrawable(hasFocus ?
                R.drawable.shape_edit_text_focus :
                R.drawable.bg_edit_text));

        if(!hasFocus) {
            // These branches use iv without a null check, so fields with these ids need the
            // four-argument constructor; other ids get only the background change.
            switch (view.getId()) {
                // Length 14 is a fully masked CPF, 11 digits plus three separators. An empty field
                // gets no icon change and no error.
                case R.id.etCpf:
                    if(!input.getText().toString().isEmpty() &&
                                input.getText().toString().length() >= 14 &&
                                UtilHelper.validateCpf(StringUtils.
                                        unmask(input.getText().toString()))) {
                        iv.setVisibility(View.GONE);
                    }else{
                        if(!input.getText().toString().isEmpty()) {
                            displayError(view);
                        }
                    }
                    break;
                case R.id.etEmail:
                    if(UtilHelper.isValidEmail(input.getText().toString())){
                        iv.setVisibility(View.GONE);
                    }else{
                        displayError(view);
                    }
                    break;
                case R.id.etBirthdate:
                    if(!input.getText().toString().isEmpty() &&
                                UtilHelper.validBirthdate(input.getText().toString())) {
                        iv.setVisibility(View.GONE);
                    }else{
                        if(!input.getText().toString().isEmpty()) {
                            displayError(view);
                        }
                    }
                    break;
            }
        }else {
            if(iv != null) {
                iv.setVisibility(View.GONE);
            }
        }
    }

    private void displayError(View view) {
        view.setBackground(context.getResources().
                getDrawable(R.drawable.shape_edit_text_error_hard));
        iv.setVisibility(View.VISIBLE);
    }
}
