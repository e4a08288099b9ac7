/*
 * Lists a deliverer's orders for one tab chosen by the "name" argument. "aberto" fetches status
 * "aCaminho", "entregue" fetches "pedidoEntregue", and any other name fetches nothing. Each load
 * clears the shared orders list, requests through OrderService, converts each DelivererOrder into
 * an Order, and appends them. It then refreshes one adapter, built over that list on the first
 * successful load. Swipe-to-refresh and outside callers re-run loadList, remove drops one order,
 * and tapping a row opens DelivererOrderDetailsActivity for the order in its tag.
 */
package br.garleno.dist.bonafont.hod.view.orders.deliverer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.adapter.DelivererOrdersAdapter;
import br.garleno.dist.bonafont.hod.model.DelivererOrder;
import br.garleno.dist.bonafont.hod.model.Order;
import br.garleno.dist.bonafont.hod.model.OrdersResponse;
import br.garleno.dist.bonafont.hod.service.OrderService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DelivererOrdersFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout swipe;
    RecyclerView rvOrders;
    LinearLayout llNoOrders;
    TextView tvNoOrders;

    DelivererOrdersAdapter adapter;
    /**
     * Created once in loadComponents, then cleared and refilled in place by every load, never
     * replaced.
     */
    List<Order> orders;

    public DelivererOrdersFragment() {
        // Required empty public constructor
    }

    /**
     * The name picks which orders loadList fetches, and it also appears lowercased in the
     * empty-list text.
     */
    public static DelivererOrdersFragment newInstance(String name) {

        DelivererOrdersFragment fragment = new DelivererOrdersFragment();

        Bundle bundle = new Bundle();
        bundle.putString("name", name);

        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_orders, parent, false);
        loadComponents(view);

        return view;
    }

    private void loadComponents(View view) {

        view.findViewById(R.id.tvOrders).setVisibility(View.GONE);

        llNoOrders = view.findViewById(R.id.llNoOrders);
        tvNoOrders = view.findViewById(R.id.tvNoOrders);
        rvOrders = view.findViewById(R.id.rvOrders);
        swipe = view.findViewById(R.id.swipe);

        // Must exist before loadList, which clears it.
        orders = new ArrayList<>();

        swipe.setOnRefreshListener(this);

        loadList();

    }

    public void loadList() {

        // The host must be an AppCompatActivity for this cast. The dialog is hidden by the chosen
        // request's callbacks.
        LoadingDialog.show((AppCompatActivity) getActivity());
        orders.clear();
        // The list shown is emptied too, so no layout pass binds a row that is gone.
        if (adapter != null) adapter.notifyDataSetChanged();

        Bundle args = getArguments();

        // Without arguments no request is made. If arguments exist, the name must be present,
        // because a switch on a null String throws.
        if (args != null) {

            String type = args.getString("name");

            switch (type) {
                case "aberto":
                    setupForAccepted();
                    break;
                case "entregue":
                    setupForDelivered();
                    break;
                default:
                    break;
            }

        }

    }

    private void setupForAccepted() {

        OrderService orderService = new OrderService(getContext());
        orderService.getDelivererOrders("aCaminho", new Callback<ResponseWrapper<OrdersResponse>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<OrdersResponse>> call, Response<ResponseWrapper<OrdersResponse>> response) {

                LoadingDialog.hide();
                swipe.setRefreshing(false);
                if (response.isSuccessful()) {
                    if (response.body().getSuccess()) {
                        orders.addAll(getOrderList(response.body().getResponse().getResults()));

                        for (Order order : orders) {
                            // Orders with an empty payment method are shown with "Dinheiro". A
                            // null payment method would throw here.
                            if (order.getPaymentMethod().isEmpty()) {
                                order.setPaymentMethod("Dinheiro");
                            }
                        }
                        llNoOrders.setVisibility(orders.size() == 0 ? View.VISIBLE : View.GONE);
                        // The adapter and the RecyclerView setup are created only on the first
                        // successful load; later loads reuse them.
                        if (adapter == null) {
                            adapter = new DelivererOrdersAdapter(getContext(), orders);
                            setupList();
                        }
                        // This tab calls order(1) after every load, while the delivered tab calls
                        // order(2) only when its adapter is first built.
                        adapter.order(1);
                        adapter.notifyDataSetChanged();

                        // The empty text uses the tab name. For example, "aberto" shows "Não
                        // possui nenhum pedido" with "aberto" on a second line.
                        if (orders.size() == 0) setupForEmptyList(getArguments().getString("name"));
                    } else {
                        try {
                            displayErrorDialog(response.body().getMessage());
                        } catch (Exception e) {
                            displayErrorDialog(e.getMessage());
                        }
                    }
                } else {
                    try {
                        displayErrorDialog(new JSONObject(response.errorBody().string()).getString("Mensagem"));
                    } catch (Exception e) {
                        displayErrorDialog(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<OrdersResponse>> call, Throwable t) {
                LoadingDialog.hide();
                swipe.setRefreshing(false);
                displayErrorDialog(t.getMessage());
            }
        });

    }

    /**
     * Returns a new list holding one Order per DelivererOrder, in the same order. An empty input
     * gives an empty list.
     */
    private List<Order> getOrderList(List<DelivererOrder> responseOrders) {

        List<Order> orders = new ArrayList<>();

        for (DelivererOrder delivererOrder : responseOrders) {
            orders.add(new Order(delivererOrder));
        }

        return orders;

    }

    private void displayErrorDialog(String error) {
        ErrorDialog.showErrorDialog(getActivity(), error);
    }

    /**
     * Removes only the first order equal to the given one and notifies that single position. The
     * adapter must already exist. llNoOrders stays as it is even if the list becomes empty.
     */
    public void remove(Order order, String orderStatus) {

        for (int i = 0; i < orders.size(); i++) {

            if (orders.get(i).equals(order)) {
                orders.remove(order);
                adapter.notifyItemRemoved(i);
                break;
            }
        }

    }

    private void setupForDelivered() {

        OrderService service = new OrderService(getContext());
        service.getDelivererOrders("pedidoEntregue", new Callback<ResponseWrapper<OrdersResponse>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<OrdersResponse>> call, Response<ResponseWrapper<OrdersResponse>> response) {

                LoadingDialog.hide();
                swipe.setRefreshing(false);

                if (response.isSuccessful()) {
                    if (response.body().getSuccess()) {

                        orders.addAll(getOrderList(response.body().getResponse().getResults()));

                        if (adapter == null) {
                            adapter = new DelivererOrdersAdapter(getContext(), orders);
                            adapter.order(2);
                            setupList();
                        }

                        adapter.notifyDataSetChanged();

                        // This tab sets the empty view only after a successful reply, through
                        // these two branches.
                        if (orders.size() == 0) {
                            setupForEmptyList(getArguments().getString("name"));
                        } else {
                            llNoOrders.setVisibility(View.GONE);
                        }
                    } else {
                        try {
                            displayErrorDialog(response.body().getMessage());
                        } catch (Exception e) {
                            displayErrorDialog(e.getMessage());
                        }
                    }
                } else {
                    try {
                        displayErrorDialog(new JSONObject(response.errorBody().string()).getString("Mensagem"));
                    } catch (Exception e) {
                        displayErrorDialog(e.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseWrapper<OrdersResponse>> call, Throwable t) {
                LoadingDialog.hide();
                swipe.setRefreshing(false);
                displayErrorDialog(t.getMessage());
            }
        });
    }

    private void setupList() {

        try {

            rvOrders.setAdapter(adapter);

            // Both scroll checks return false, so the RecyclerView never scrolls by itself.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }

                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }

            };

            rvOrders.setLayoutManager(layoutManager);

            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            rvOrders.setItemAnimator(itemAnimator);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            rvOrders.addItemDecoration(dividerItemDecoration);

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    private void setupForEmptyList(String type) {
        llNoOrders.setVisibility(View.VISIBLE);
        // Shows the empty message with the lowercased tab name on its own line, e.g. "Entregue"
        // shows as "entregue".
        tvNoOrders.setText(String.format("Não possui nenhum pedido\n%s", type.toLowerCase()));
    }

    @Override
    public void onClick(View v) {

        // Each row carries its Order as the view tag; a row with no tag gives null.
        Order order = (Order) v.getTag();

        switch (v.getId()) {
            case R.id.rlLayout:

                if (order != null && order.getOrderStatus().equalsIgnoreCase("pedidoEntregue")) {

                    // Both branches start the same details screen with request code 0 through the
                    // host activity. The result therefore goes to the activity's onActivityResult,
                    // not this fragment's.
                    getActivity().startActivityForResult(new Intent(getContext(), DelivererOrderDetailsActivity.class).putExtra("order", order), 0);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

                } else {

                    getActivity().startActivityForResult(new Intent(getContext(), DelivererOrderDetailsActivity.class).putExtra("order", order), 0);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

                }

                break;
        }

    }

    @Override
    public void onRefresh() {
        // Reloads the whole list; the refresh spinner is stopped in the request callbacks.
        loadList();
    }
}
