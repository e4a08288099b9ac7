/*
 * Plain fragment that shows an Order passed as a parcelable argument, using its toString() text as
 * the subtitle, with a close button whose clicks go to the hosting context.
 */
package br.garleno.dist.bonafont.hod.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.model.Order;

public class ModalFragment extends Fragment {

    TextView tvGLobalSubtitle;
    Button btnClose;

    Order order;

    /**
     * Use this factory so the order is kept in the arguments bundle when the fragment is
     * re-created.
     */
    public static ModalFragment newInstance(Order order) {
        ModalFragment fragment = new ModalFragment();
        Bundle args = new Bundle();
        args.putParcelable("order", order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            order = getArguments().getParcelable("order");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modal, container, false);
        loadComponents(view);
        return view;
    }

    private void loadComponents(View view){
        btnClose = view.findViewById(R.id.btnClose);
        tvGLobalSubtitle = view.findViewById(R.id.tvGLobalSubtitle);

        // The host context must implement View.OnClickListener, otherwise this cast throws
        // ClassCastException.
        btnClose.setOnClickListener((View.OnClickListener) getContext());

        // Shows empty text when the fragment was created without an order argument.
        tvGLobalSubtitle.setText(order != null ? order.toString() : "");
    }
}
