/*
 * Inflates the second tab's layout and attaches a swipe touch handler to its root view, passing
 * the handler this fragment's context and its host activity.
 */
package br.garleno.dist.bonafont.hod.view.main.tabsfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.OnSwipeTouchHandler;
import br.garleno.dist.bonafont.hod.interfaces.BaseFragment;
import br.garleno.dist.bonafont.hod.view.main.MainActivity;

public class SecondTabFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_second_tab, container, false);

        // The cast requires the host to be a MainActivity; any other host activity throws
        // ClassCastException when the view is created.
        v.setOnTouchListener(new OnSwipeTouchHandler(getContext(),(MainActivity) getActivity()));

        return v;
    }



}
