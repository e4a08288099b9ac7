/*
 * Steps an activity through an ordered array of BaseFragment screens inside R.id.flContent and
 * tracks the shown index in current. Every fragment gets the same arguments Bundle in the
 * constructor, so a value put there on one step can be read on the others through getArguments().
 * next() and previous() move by one position and do nothing at either end.
 */
package br.garleno.dist.bonafont.hod.helper;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.interfaces.BaseFragment;

/**
 * Shows one of a fixed list of fragments at a time in the activity's R.id.flContent, stepping
 * one index per call. Step 0 is shown at once, and every step shares one arguments Bundle.
 */
public class FragmentManager {

    private final AppCompatActivity activity;
    private final BaseFragment[] fragments;
    private final Bundle arguments = new Bundle();
    private int current;

    public FragmentManager(AppCompatActivity activity, BaseFragment[] fragments) {
        this.activity = activity;
        this.fragments = fragments;
        for (BaseFragment fragment : fragments) {
            fragment.setArguments(arguments);
        }
        // Resource ids of 0 mean the first screen appears without a custom animation.
        show(0, 0, 0);
    }

    public void next() {
        // At the last index the call is ignored: with three fragments, next() at index 2 leaves
        // index 2 shown.
        if (current < fragments.length - 1) {
            show(current + 1, R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

    public void previous() {
        previous(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void previous(int enterAnim, int exitAnim) {
        if (current > 0) {
            show(current - 1, enterAnim, exitAnim);
        }
    }

    public int getCurrent() {
        return current;
    }

    public boolean isFirst() {
        return current == 0;
    }

    public Bundle getArguments() {
        return arguments;
    }

    private void show(int index, int enterAnim, int exitAnim) {
        // current is updated before the commit, which runs later, so getCurrent() already reports
        // the new index.
        current = index;
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim)
                .replace(R.id.flContent, fragments[index])
                .commit();
    }
}
