/*
 * Builds the first tab's screen by inflating its layout, attaching a swipe touch handler to the
 * root view, and wiring a settings icon and a new-request panel. A tap on the icon opens
 * SettingsActivity. A tap or a long press on the panel opens OrdersActivity. Each launch uses a
 * slide-right transition. The listeners are registered in loadComponents during onCreateView, so
 * no click can reach this fragment before its view exists.
 */
package br.garleno.dist.bonafont.hod.view.main.tabsfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.OnSwipeTouchHandler;
import br.garleno.dist.bonafont.hod.interfaces.BaseFragment;
import br.garleno.dist.bonafont.hod.view.main.MainActivity;
import br.garleno.dist.bonafont.hod.view.orders.OrdersActivity;
import br.garleno.dist.bonafont.hod.view.settings.SettingsActivity;

public class FirstTabFragment extends BaseFragment implements View.OnClickListener,View.OnLongClickListener {
    public static final int DA = 10;
    public static final int DELIVERER = 20;
    ImageView ivLogo;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_first_tab, container, false);
        loadComponents(v);
        return v;
    }
    ImageView ivBtnConfig;
    RelativeLayout rlBtnNewRequest;

    private void loadComponents(View view) {

        // The cast requires a MainActivity host; any other activity throws ClassCastException
        // here.
        view.setOnTouchListener(new OnSwipeTouchHandler(getContext(),(MainActivity) getActivity()));
        ivLogo = view.findViewById(R.id.ivLogo);
        ivBtnConfig = view.findViewById(R.id.ivBtnConfig);
        rlBtnNewRequest= view.findViewById(R.id.rlBtnNewRequest);
        ivBtnConfig.setOnClickListener(this);
        rlBtnNewRequest.setOnClickListener(this);
        // The panel also takes long presses so that holding it opens the orders screen instead of
        // being ignored.
        rlBtnNewRequest.setOnLongClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.ivBtnConfig:
                // overridePendingTransition is called right after startActivity so the slide
                // animation applies to this launch rather than a later one.
                startActivity(new Intent(getContext(), SettingsActivity.class));
                (getActivity()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

                break;
            case R.id.rlBtnNewRequest:
                startActivity(new Intent(getContext(), OrdersActivity.class));
                (getActivity()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;

        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()){


            case R.id.rlBtnNewRequest:
                startActivity(new Intent(getContext(), OrdersActivity.class));
                (getActivity()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                // Returning true consumes the long press, so no tap click follows it; views not
                // matched fall through to return false.
                return true;
        }
        return false;
    }
}
