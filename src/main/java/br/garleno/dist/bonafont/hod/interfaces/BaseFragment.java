/*
 * Base class for the app's fragments that tracks whether the fragment is visible and reports
 * screen views and clicks to the application. onResume calls onShow to set the showing flag, then
 * tags the screen with screenName, so a subclass must set screenName before the fragment resumes.
 * onPause calls onHide, which clears the flag and hides the soft keyboard. A subclass that
 * overrides onShow or onHide without calling super leaves isShowing out of step.
 */
package br.garleno.dist.bonafont.hod.interfaces;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import br.garleno.dist.bonafont.hod.BonafontApplication;
import br.garleno.dist.bonafont.hod.utils.KeyboardUtils;

public abstract class BaseFragment extends Fragment {
    private boolean showing;

    protected String screenName;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow();
        BonafontApplication.get(getContext()).tagScreen(screenName);
    }

    @Override
    public void onPause() {
        super.onPause();
        onHide();
    }

    public void onHide() {
        showing = false;
        KeyboardUtils.hideKeyboard(getActivity());
    }


    public void onShow() {
        showing = true;
    }

    protected boolean isShowing() {
        return showing;
    }

    public void clearView(ViewGroup layout) {
        if (layout != null) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                View v = layout.getChildAt(i);
                if (v instanceof EditText) {
                    ((EditText) v).setText(null);
                }
                // Nested groups are searched too, so an EditText at any depth is emptied.
                if (v instanceof ViewGroup)
                    clearView((ViewGroup) v);
            }
        }
    }

    /**
     * Sends screenName together with the event, while tagButtonClick below passes only its
     * argument.
     */
    protected void tagButtonClickAppendingScreenName(String buttonEvent) {
        BonafontApplication.get(getContext()).tagButtonClick(screenName, buttonEvent);
    }

    protected void tagButtonClick(String screen) {
        BonafontApplication.get(getContext()).tagButtonClick(screen);
    }
}
