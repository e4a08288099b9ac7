package br.garleno.dist.bonafont.hod.utils;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

public final class KeyboardUtils {

    /**
     * Uses the decor view's window, so it works with no focused view.
     */
    public static void hideKeyboard(Activity activity) {
        UIUtil.hideKeyboard(activity);
    }

    /**
     * Opens the keyboard for the focused field; call it after requestFocus.
     */
    public static void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view instanceof EditText) {
            UIUtil.showKeyboard(activity, (EditText) view);
        }
    }
}
