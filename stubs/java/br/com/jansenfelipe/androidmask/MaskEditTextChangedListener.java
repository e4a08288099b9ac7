/*
 * Stand-in for MaskEditTextChangedListener of the androidmask library (br.com.jansenfelipe:androidmask), which is
 * not served here. It puts the digits typed into the '#' places of a mask such as "###.###.###-##" or
 * "(##) #####-####"; the mask's other characters are written only in front of a digit, and digits beyond the
 * mask are dropped.
 */
package br.com.jansenfelipe.androidmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaskEditTextChangedListener implements TextWatcher {

    private final String mask;
    private final EditText editText;
    private boolean isUpdating;

    public MaskEditTextChangedListener(String mask, EditText editText) {
        this.mask = mask;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isUpdating) {
            return;
        }

        String digits = s.toString().replaceAll("[^0-9]", "");
        StringBuilder masked = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            char c = mask.charAt(i);
            if (c == '#') {
                masked.append(digits.charAt(next++));
            } else {
                masked.append(c);
            }
        }

        if (!masked.toString().equals(s.toString())) {
            isUpdating = true;
            editText.setText(masked);
            editText.setSelection(editText.getText().length());
            isUpdating = false;
        }
    }
}
