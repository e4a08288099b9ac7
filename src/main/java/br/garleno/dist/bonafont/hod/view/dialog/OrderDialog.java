/*
 * Presents an order, passed as a parcelable argument, in a full-screen framework dialog and
 * reports the user's accept or refuse choice through an OrderDialogListener. showDialog builds and
 * shows the dialog. loadComponents fills the number, distance, address and two product lists from
 * the order, and a scroll listener fades a gradient as the content nears its end. Both choice
 * buttons call the listener if one is set, tag a click under the screen name, and dismiss; the
 * screen name is also tagged on each resume.
 */
package br.garleno.dist.bonafont.hod.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.garleno.dist.bonafont.hod.BonafontApplication;
import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.adapter.OrderItemsAdapter;
import br.garleno.dist.bonafont.hod.model.Order;
import br.garleno.dist.bonafont.hod.model.Product;

import java.util.ArrayList;

public class OrderDialog extends DialogFragment implements View.OnClickListener {
    private Order order;
    private TextView titleDevolution;
    RecyclerView rvBottles;
    /**
     * Screen name used both for the screen tag in onResume and for the button-click tags.
     */
    private String firebaseScreenName = "NewOrder_Splash";

    /**
     * Returns null instead of throwing when the dialog can't be shown, so callers must check the
     * result before calling setListener.
     */
    public static OrderDialog showDialog(Activity context, Order order) {
        try {
            OrderDialog dialog = new OrderDialog();
            Bundle args = new Bundle();
            args.putParcelable("order", order);
            dialog.setArguments(args);
            dialog.show(context.getFragmentManager(), "OrderDialog");
            return dialog;
        } catch (Exception e) {
            return null;
        }
    }

    private void initDialog(Dialog dialog) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();
        wlmp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlmp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(wlmp);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back dismisses the dialog, but touches outside it do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        initDialog(dialog);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Repeats the settings from onCreateDialog when the dialog starts, so the window keeps its
        // full-screen size.
        initDialog(getDialog());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_dialog, container, false);
        loadComponents(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        BonafontApplication
                .get(getActivity())
                .tagScreen(firebaseScreenName);
    }

    private void updateScrollIndicator(NestedScrollView scrollView, ImageView ivGradient) {
        try {
            // Offset divided by scrollable distance gives a whole percent. For example, offset
            // 150, extent 500 and range 800 make totalHeight 300 and scroll 50, so alpha is 0.5;
            // at the bottom, scroll is 100 and the gradient is fully transparent.
            int scrollY = scrollView.computeVerticalScrollOffset();
            int scrollHeight = scrollView.computeVerticalScrollExtent();
            int totalHeight = scrollView.computeVerticalScrollRange() - scrollHeight;

            // Integer division: with nothing to scroll it throws, and the catch hides the gradient.
            int scroll = scrollY * 100 / totalHeight;
            float alpha = 1f - scroll / 100f;
            ivGradient.setAlpha(alpha);
            ivGradient.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            ivGradient.setVisibility(View.GONE);
        }
    }

    private void loadComponents(View view) {
        // Requires the order argument and non-null items, distance and address; a missing one
        // throws while the view is being built.
        order = getArguments().getParcelable("order");
        titleDevolution = view.findViewById(R.id.titleDevolution);
        rvBottles = view.findViewById(R.id.rvBottleReturn);
        for (int i = 0; i < order.getItems().size(); i++) {
            Log.d("itemName", order.getItems().get(i).getName());
        }
        TextView tvOrderNumber = view.findViewById(R.id.tvOrderNumber);
        tvOrderNumber.setText("#" + order.getOrderNumber());

        TextView tvDistance = view.findViewById(R.id.tvDistance);
        // An empty distance hides the view instead of showing a blank line.
        if (order.getDistance().isEmpty())
            tvDistance.setVisibility(View.GONE);
        else
            tvDistance.setText(order.getDistance());

        TextView tvAddress = view.findViewById(R.id.tvAddress);
        tvAddress.setText(order.getAddress().getAddress());

        ImageButton btnClose = view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener((v -> {
            getDialog().dismiss();
        }));
        // Both lists hold the same products in the same order; they are shown with different row
        // layouts for items and bottles.
        ArrayList<Product> items = new ArrayList<>();
        ArrayList<Product> bottles = new ArrayList<>();
        for (Product p : order.getItems()) {
            items.add(p);
            bottles.add(p);
        }

        OrderItemsAdapter itemsAdapter = new OrderItemsAdapter(getActivity(), items, R.layout.row_order_item);
        OrderItemsAdapter bottlesAdapter = new OrderItemsAdapter(getActivity(), bottles, R.layout.row_order_bottle);
        RecyclerView rvOrderItems = view.findViewById(R.id.rvOrderItems);

        rvOrderItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvOrderItems.setAdapter(itemsAdapter);

        rvBottles.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvBottles.setAdapter(bottlesAdapter);


        Button btnRefuse = view.findViewById(R.id.btnRefuse);
        btnRefuse.setOnClickListener(this);
        Button btnAccept = view.findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(this);

        ImageView ivGradient = view.findViewById(R.id.ivGradient);
        NestedScrollView scrollView = view.findViewById(R.id.nestedScrollView);

        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> updateScrollIndicator(scrollView, ivGradient));
        // This first call sets the gradient before any scroll event arrives.
        updateScrollIndicator(scrollView, ivGradient);
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                // The listener runs first, then the click is tagged and the dialog is closed; an
                // exception at any step still dismisses the dialog.
                case R.id.btnRefuse:
                    if (listener != null) listener.onRefuse();
                    BonafontApplication.get(getActivity()).tagButtonClick(firebaseScreenName, "Recusar");
                    getDialog().dismiss();
                    break;
                case R.id.btnAccept:
                    if (listener != null) listener.onAccept();
                    BonafontApplication.get(getActivity()).tagButtonClick(firebaseScreenName, "Aceitar");
                    getDialog().dismiss();
                    break;
                default:

            }
        } catch (Exception e) {
            e.printStackTrace();
            getDialog().dismiss();
        }
    }

    /**
     * Optional; when it is null, the buttons only tag the click and dismiss.
     */
    private OrderDialogListener listener;

    public void setListener(OrderDialogListener listener) {
        this.listener = listener;
    }
}
