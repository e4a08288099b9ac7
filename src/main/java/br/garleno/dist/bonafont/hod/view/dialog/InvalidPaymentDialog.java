/*
 * Shows a blurred dialog about an invalid payment; its root view reacts to swipes and its conclude
 * button opens the orders screen.
 */
package br.garleno.dist.bonafont.hod.view.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.OnSwipeTouchHandler;
import br.garleno.dist.bonafont.hod.view.dialog.abstract_dialog.BlurDialog;
import br.garleno.dist.bonafont.hod.view.orders.OrdersActivity;

import java.util.Objects;

public class InvalidPaymentDialog extends BlurDialog {

    Button btnConclude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.invalid_payment_dialog, container, false);
        // The swipe handler receives the activity's base context and this dialog itself;
        // requireNonNull throws if the fragment is not attached to an activity when the view is
        // created.
        view.setOnTouchListener(new OnSwipeTouchHandler(Objects.requireNonNull(getActivity()).getBaseContext(),this) );
        loadComponents(view);
        return view;
    }

    @Override
    protected void loadComponents(View view) {
        btnConclude = view.findViewById(R.id.btnConclude);

        btnConclude.setOnClickListener((v)->{
            // Starts OrdersActivity without dismissing this dialog.
            Intent intent = new Intent(getContext(),OrdersActivity.class);
            startActivity(intent);
        });
    }
}
