/*
 * Fetches one category of orders from OrderService and shows them in a RecyclerView with a count
 * title, or an empty-state message when nothing usable comes back. The category name comes from
 * the fragment arguments and is mapped by configStatus to a server status, a title format and an
 * empty message, which the response callbacks then use. The same orders list object is handed to
 * OrdersAdapter and later changed by updateList. Tapping an order opens a detail or deliverer
 * screen for a result, using a request code derived from its status. loadComponents runs from
 * onViewCreated, so every view-touching method needs the view to exist first.
 */
package br.garleno.dist.bonafont.hod.view.orders.da;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.adapter.OrdersAdapter;
import br.garleno.dist.bonafont.hod.interfaces.BaseFragment;
import br.garleno.dist.bonafont.hod.model.Order;
import br.garleno.dist.bonafont.hod.service.OrderService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;
import br.garleno.dist.bonafont.hod.view.dialog.kotlin.DialogForceRegister;
import br.garleno.dist.bonafont.hod.view.dialog.kotlin.DialogUpdateVersion;
import br.garleno.dist.bonafont.hod.view.orders.OrdersActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrdersFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request codes passed to startActivityForResult by getResultCode and matched again in
     * updateList.
     */
    public static final int NEW = 10;
    public static final int CANCEL = 20;
    public static final int SET_DELIVERER = 30;

    SwipeRefreshLayout swipe;
    RecyclerView rvOrders;
    LinearLayout llNoOrders;
    TextView tvNoOrders, tvOrders;
    NestedScrollView group;
    OrdersAdapter adapter;
    private String msgEmpty;
    private String titleList;
    private String status;

    List<Order> orders = new ArrayList<>();
    /**
     * True from the moment a request is sent until finishConnection runs on response or failure.
     */
    boolean isLoading = false;

    /**
     * The list type is stored under "name", the key that loadList and updateList read back.
     */
    public static OrdersFragment newInstance(String listType){
        OrdersFragment oFragment = new OrdersFragment();

        Bundle args = new Bundle();
        args.putString("name", listType);

        oFragment.setArguments(args);

        return oFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadComponents(view);

    }

    private void loadComponents(View view){
        llNoOrders = view.findViewById(R.id.llNoOrders);
        tvNoOrders = view.findViewById(R.id.tvNoOrders);
        rvOrders = view.findViewById(R.id.rvOrders);
        tvOrders = view.findViewById(R.id.tvOrders);
        swipe = view.findViewById(R.id.swipe);
        group = view.findViewById(R.id.nsv);

        swipe.setOnRefreshListener(this);
    }

    /**
     * Inside this class only onRefresh triggers this; requireNonNull throws if the "name" argument
     * is absent, and the scroll group stays hidden until finishConnection shows it again.
     */
    public void loadList() {
        clearOrders();
        loadOrders(Objects.requireNonNull(getArguments().getString("name")));
        group.setVisibility(View.GONE);
    }

    /**
     * Emptying the list first keeps a refresh from appending the new response to the previous
     * orders.
     */
    private void clearOrders(){
        orders.clear();
        llNoOrders.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadOrders(String listType) {

        // Posting through the swipe view queues the dialog on the UI thread instead of showing it
        // in the middle of the current call.
        swipe.post(() -> LoadingDialog.show((AppCompatActivity)getActivity()));
        isLoading = true;

        // Must run before the request, because status is the query value and msgEmpty and
        // titleList are read inside the callbacks.
        configStatus(listType);

        try{
            // A detached fragment makes requireNonNull throw here; the exception is caught below
            // and reported to Crashlytics, so no request is sent.
            if (!Objects.requireNonNull(getActivity()).isFinishing()){
                new OrderService(getActivity()).getOrdersByStatus(status, new Callback<ResponseWrapper<List<Order>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<Order>>> call, Response<ResponseWrapper<List<Order>>> response) {
                        finishConnection();

                        // The update-version dialog takes precedence over force-register, and
                        // neither one stops the list handling below.
                        if (response.body() != null && response.body().getUpdateVersion()){
                            new DialogUpdateVersion(getContext()).showDialog();
                        } else if (response.body() != null && response.body().getForceRegister()){
                            new DialogForceRegister(getActivity()).showDialog(getActivity().getSupportFragmentManager(),null);
                        }

                        // Only an HTTP success whose body carries the success flag fills the list;
                        // every other outcome, including an empty order list, falls through to the
                        // empty state.
                        if (getActivity() != null && !getActivity().isFinishing()
                                && response.isSuccessful() && response.body() != null && response.body().getSuccess()) {
                            orders.addAll(response.body().getResponse());
                            if (orders.size() > 0) {
                                tvOrders.setVisibility(View.VISIBLE);
                                llNoOrders.setVisibility(View.GONE);
                                rvOrders.setVisibility(View.VISIBLE);
                                // titleList is a format string that receives the count, so three
                                // orders put 3 into the chosen title.
                                tvOrders.setText(String.format(titleList, orders.size()));
                                // A new adapter is built on each load and attached again by
                                // setupList.
                                adapter = new OrdersAdapter(getContext(), orders);
                                setupList(rvOrders, adapter);
                                adapter.notifyDataSetChanged();
                                // Returning here keeps setupForEmptyList below from hiding the
                                // list that was just shown.
                                return;
                            }
                        }
                        setupForEmptyList(msgEmpty);

                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseWrapper<List<Order>>> call, @NonNull Throwable t) {
                        finishConnection();
                        setupForEmptyList(msgEmpty);
                    }
                });
            }

        } catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }

    /**
     * Shared by both callbacks, so the spinner, the scroll group and the loading dialog are reset
     * whatever the outcome.
     */
    private void finishConnection() {
        isLoading = false;
        swipe.setRefreshing(false);
        group.setVisibility(View.VISIBLE);
        LoadingDialog.hide();
    }

    /**
     * Runs on every successful non-empty load, so the settings below are applied again each time.
     */
    private void setupList(RecyclerView recycler, RecyclerView.Adapter adapterRecyclerView) {
        Context context = getContext();
        // If the fragment has been detached by the time the response arrives, nothing is attached.
        if (context == null) return;

        recycler.setAdapter(adapterRecyclerView);
        recycler.setItemAnimator(new DefaultItemAnimator());
        // Each load comes through here; the divider is added once.
        if (recycler.getItemDecorationCount() == 0)
            recycler.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // Both scroll checks return false, so the RecyclerView itself never scrolls in either
        // direction.
        recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

    }

    /**
     * "confirmados" queries "meusPedidos", and any unknown name gets empty texts with the
     * "pedidoCancelado" status; a null name throws NullPointerException from the string switch.
     */
    private void configStatus(String listType){

        switch (listType) {
            case "realizados":
                msgEmpty = getString(R.string.pedido_realizado);
                titleList = getString(R.string.title_pedido_realizado);
                status = "pedidoRealizado";
                break;
            case "confirmados":
                msgEmpty = getString(R.string.pedido_confirmado);
                titleList = getString(R.string.title_pedido_confirmado);
                status = "meusPedidos";
                break;
            case "cancelados":
                msgEmpty = getString(R.string.pedido_cancelado);
                titleList = getString(R.string.title_pedido_cancelado);
                status = "pedidoCancelado";
                break;
            case "entregues":
                msgEmpty = getString(R.string.pedido_entregue);
                titleList = getString(R.string.title_pedido_entregue);
                status = "pedidoEntregue";
                break;
            default:
                msgEmpty = "";
                titleList = "";
                status = "pedidoCancelado";
        }
    }

    private void displayErrorDialog(String msg) {
        swipe.post(() -> ErrorDialog.showErrorDialog(getActivity(), msg));
    }

    /**
     * The message is lowercased and placed after a fixed prefix and a line break; with the default
     * empty message only the prefix is shown.
     */
    private void setupForEmptyList(String msg) {
        llNoOrders.setVisibility(View.VISIBLE);
        tvOrders.setVisibility(View.GONE);
        rvOrders.setVisibility(View.GONE);
        tvNoOrders.setText(String.format("Não possui nenhum \n%s", msg.toLowerCase()));
    }

    /**
     * For example "aCaminho" gives CANCEL (20) and "meusPedidos" gives SET_DELIVERER (30); an
     * unknown status gives 0.
     */
    private int getResultCode(Order order) {
        switch (order.getOrderStatus()) {
            case "entregaMalSucedida":
                return SET_DELIVERER;
            case "pedidoRealizado":
                return NEW;
            case "aCaminho":
                return CANCEL;
            case "pedidoConfirmado":
                return SET_DELIVERER;
            case "meusPedidos":
                return SET_DELIVERER;
            case "pedidoAndamento":
                return CANCEL;
            default:
                return 0;
        }
    }

    /**
     * Applies a screen result to the shown list; adapter must already exist, which only happens
     * after a load returned at least one order.
     */
    public void updateList(Order order, int resultCode) {
        switch (resultCode){
            case CANCEL:
                // CANCEL and OrdersActivity.CANCELED both remove the order from the adapter.
                adapter.removeOrder(order);
                break;
            case SET_DELIVERER:
                OrdersActivity act = (OrdersActivity) getActivity();
                if (act != null) act.displayModal(order);
                // The order returned by updateOrder is appended and reported at the last index, so
                // a list that grows to four orders notifies position 3.
                orders.add(adapter.updateOrder(order, "aCaminho", "aCaminho"));
                adapter.notifyItemInserted(orders.size() - 1);
                break;
            case OrdersActivity.CANCELED:
                adapter.removeOrder(order);
                break;
        }

        // Restores msgEmpty and titleList from the arguments so the texts below match this
        // fragment's category.
        if (getArguments() != null){
            configStatus(getArguments().getString("name"));
        }

        // An empty list switches to the empty state; otherwise only the count in the title is
        // refreshed.
        if (orders.size() == 0){
            setupForEmptyList(msgEmpty);
        } else {
            tvOrders.setText(String.format(titleList, orders.size()));
        }
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        // Each clickable view carries its Order in its tag.
        Order order = (Order) v.getTag();
        switch (v.getId()){
            case R.id.rlLayout:
                if (activity != null) {
                    // Started from the activity, so the result is delivered to the activity's
                    // onActivityResult rather than this fragment's.
                    activity.startActivityForResult(
                            new Intent(getContext(), OrderDetailsActivity.class).putExtra("order", order),
                            getResultCode(order)
                    );
                    activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                }
                break;
            // The full order is fetched first, and the deliverer screen opens only from the
            // callback.
            case R.id.tvChooseDelivery: // Deliverer details
                getOrderDetails(order);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh clears and reloads the same category.
        loadList();
    }

    public void getOrderDetails(Order order) {
        Activity activity;
        // The activity captured here is also used inside the callback.
        if ((activity = getActivity()) == null) return;

        new OrderService(activity).getOrderDetails(order.getOrderNumber(), new Callback<ResponseWrapper<Order>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseWrapper<Order>> call, @NonNull Response<ResponseWrapper<Order>> response) {
                if (response.isSuccessful()){
                    if (response.body() != null && response.body().getSuccess()){
                        Order responseOrder = response.body().getResponse();
                        // The request code comes from the freshly fetched order's status, not from
                        // the tapped copy.
                        activity.startActivityForResult(
                                new Intent(activity, OrderDelivererActivity.class).putExtra("order", responseOrder),
                                getResultCode(responseOrder)
                        );
                        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    } else {
                        try {
                            // A body without the success flag shows its own message, or an empty
                            // one when the body is null.
                            displayErrorDialog(response.body() != null ? response.body().getMessage() : "");
                        } catch (Exception e) {
                            displayErrorDialog(e.getMessage());
                        }
                    }
                } else {
                    try {
                        if (response.errorBody() != null)
                            displayErrorDialog(new JSONObject(response.errorBody().string()).getString("Mensagem"));
                    } catch (Exception e) {
                        displayErrorDialog(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseWrapper<Order>> call, @NonNull Throwable t) {
                // Network or conversion failures show the throwable's message.
                displayErrorDialog(t.getMessage());
                t.printStackTrace();
            }
        });
    }
}
