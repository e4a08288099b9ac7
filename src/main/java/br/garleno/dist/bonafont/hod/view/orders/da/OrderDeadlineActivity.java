/*
 * Shows the delivery-time options for an order received in the launching intent under "order".
 * Confirming sends two requests in a chain: first the chosen time, then acceptance of the order.
 * getDeliverTimes starts from loadComponents and builds the adapter, and confirm does nothing
 * until that adapter exists and has a selected item. startLoading shows or hides the loading
 * dialog and disables or enables btnConfirm together, and it stays on from the time request until
 * the accept request returns. Success finishes with RESULT_OK, while any error shows a dialog
 * through displayErrorDialog and leaves the screen open.
 */
package br.garleno.dist.bonafont.hod.view.orders.da;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.adapter.DeliveryTimeAdapter;
import br.garleno.dist.bonafont.hod.model.DeliveryTime;
import br.garleno.dist.bonafont.hod.model.Order;
import br.garleno.dist.bonafont.hod.service.OrderService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.view.BaseActivity;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.InvalidPaymentDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;
import br.garleno.dist.bonafont.hod.view.dialog.PaymentErrorDialog;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDeadlineActivity extends BaseActivity implements View.OnClickListener {

    Intent intent;
    ImageView ivBackArrow;
    Button btnConfirm;
    /**
     * Read from the launching intent; setDeadline and acceptOrder both dereference it for the
     * order number, so the caller has to supply it.
     */
    Order order;
    RecyclerView rvDeliveryTimes;
    /**
     * Null until getDeliverTimes succeeds; onClick checks this before reading a selection.
     */
    DeliveryTimeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_deadline);
        loadComponents();
        // Set after loadComponents, which only starts an asynchronous request, so it is in place
        // before any click can be tagged with it.
        screenName = "NewOrder_EstimateDelivery";
    }

    private void loadComponents() {
        ivBackArrow = findViewById(R.id.ivBackArrow);
        rvDeliveryTimes = findViewById(R.id.rvDeliveryTimes);
        btnConfirm = findViewById(R.id.btnConfirm);
        intent = new Intent();
        order = getIntent().getParcelableExtra("order");
        ivBackArrow.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        // Called after btnConfirm is found, because startLoading(true) inside it disables that
        // button and would fail on a null field.
        getDeliverTimes();
    }

    /**
     * Runs only from setDeadline's success branch, where the loading dialog is still showing, so
     * every branch here starts by hiding it. Only the success flag and message of the body are
     * read.
     */
    private void acceptOrder() {
        OrderService orderService = new OrderService(this);
        orderService.putAcceptOrder(order.getOrderNumber(), new Callback<ResponseWrapper<List<DeliveryTime>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<List<DeliveryTime>>> call, Response<ResponseWrapper<List<DeliveryTime>>> response) {
                startLoading(false);
                if (response.isSuccessful()) {
                    if (response.body().getSuccess()) {
                        Intent intent = new Intent();
                        // The caller gets only RESULT_OK with an empty intent; no data about the
                        // chosen time is returned.
                        OrderDeadlineActivity.this.setResult(RESULT_OK, intent);
                        OrderDeadlineActivity.this.finish();
                    } else {
                        try {
                            displayErrorDialog(response.body().getMessage());
                        } catch (Exception e) {
                            displayErrorDialog(e.getMessage());
                        }
                    }
                } else {
                    try {
                        // A non-2xx error body is parsed as JSON and its "Mensagem" field shown;
                        // if the body is not JSON or lacks that field, the exception's message is
                        // shown instead.
                        JSONObject json = new JSONObject(response.errorBody().string());
                        displayErrorDialog(json.getString("Mensagem"));
                    } catch (Exception e) {
                        displayErrorDialog(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<List<DeliveryTime>>> call, Throwable t) {
                startLoading(false);
                // A failure whose message contains "Cancelado pelo sistema" opens the
                // invalid-payment dialog. Every other failure goes to userDisableError, and is
                // shown when that does not handle it.
                if (t.getMessage().contains("Cancelado pelo sistema"))
                    new InvalidPaymentDialog().showDialog(OrderDeadlineActivity.this,"");
                else if (!getUserUtil().userDisableError(OrderDeadlineActivity.this, t.getMessage()))
                    displayErrorDialog(t.getMessage());
            }
        });
    }

    /**
     * Attaches the adapter as a vertical list with dividers; called once per successful load from
     * getDeliverTimes.
     */
    private void setupList(RecyclerView rv, RecyclerView.Adapter adapter) {
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter.notifyDataSetChanged();
    }

    private void displayErrorDialog(String message) {
        // The null check keeps contains from throwing; a message with this payment phrase is
        // swapped for a fixed customer-facing text in PaymentErrorDialog, and any other message,
        // null included, goes to ErrorDialog as is.
        if (message != null && message.contains("Ocorreu um erro em seu pagamento"))
            PaymentErrorDialog.showErrorDialog(this, "Ops, a forma de pagamento deste cliente não foi aprovada e o pedido não pode ser aceito.");
        else
            ErrorDialog.showErrorDialog(this, message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirm:
                // Without a loaded list or a selected item the click sends nothing, but the button
                // tag below is still recorded.
                if (adapter != null && adapter.getSelectedItem() != null) {
                    setDeadline(adapter.getSelectedItem());
                }
                tagButtonClickAppendingScreenName("Confirmar");
                break;
            case R.id.ivBackArrow:
                onBackPressed();
                break;
        }
    }

    /**
     * First of the two chained requests. On success it calls acceptOrder without turning loading
     * off, so the dialog and disabled button carry over until acceptance finishes. For example,
     * time accepted, then order accepted, then finish. A time rejected by the server stops here
     * with an error dialog.
     */
    private void setDeadline(DeliveryTime deliveryTime) {
        startLoading(true);
        OrderService orderService = new OrderService(this);
        orderService.putDeliveryTime(order.getOrderNumber(), deliveryTime.getTime(), new Callback<ResponseWrapper<String>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<String>> call, Response<ResponseWrapper<String>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getSuccess()) {
                        acceptOrder();
                    } else {
                        // Each branch that does not continue to acceptOrder must turn loading off
                        // itself, or the button would stay disabled.
                        startLoading(false);
                        try {
                            displayErrorDialog(response.body().getMessage());
                        } catch (Exception e) {
                            displayErrorDialog(e.getMessage());
                        }
                    }
                } else {
                    startLoading(false);
                    try {
                        JSONObject json = new JSONObject(response.errorBody().string());
                        displayErrorDialog(json.getString("Mensagem"));
                    } catch (Exception e) {
                        displayErrorDialog(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {
                startLoading(false);
                displayErrorDialog(t.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so the closing uses the slide-left animation.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Fetches the time options without reference to the order; the order is only needed later,
     * when confirming.
     */
    private void getDeliverTimes() {
        startLoading(true);
        OrderService orderService = new OrderService(this);
        orderService.getDeliveryTime(new Callback<ResponseWrapper<List<DeliveryTime>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<List<DeliveryTime>>> call, Response<ResponseWrapper<List<DeliveryTime>>> response) {
                OrderDeadlineActivity.this.startLoading(false);
                if (response.isSuccessful()) {
                    if (response.body().getSuccess()) {
                        List<DeliveryTime> deliveryTimes = response.body().getResponse();
                        // With exactly one option, that option is marked checked up front; with
                        // two or more, none is marked here.
                        if (deliveryTimes.size() == 1 )
                            deliveryTimes.get(0).setChecked(true);
                        // Assigning the adapter here is what lets the confirm handler go ahead.
                        adapter = new DeliveryTimeAdapter(OrderDeadlineActivity.this, deliveryTimes);
                        setupList(rvDeliveryTimes, adapter);
                    } else {
                        try {
                            displayErrorDialog(response.body().getMessage());
                        } catch (Exception e) {
                            displayErrorDialog(e.getMessage());
                        }
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject(response.errorBody().string());
                        displayErrorDialog(json.getString("Mensagem"));
                    } catch (Exception e) {
                        displayErrorDialog(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<List<DeliveryTime>>> call, Throwable t) {
                startLoading(false);
                displayErrorDialog(t.getMessage());
            }
        });
    }

    /**
     * Ties the loading dialog and the confirm button together, so no second confirm can start
     * while a request is pending.
     */
    private void startLoading(boolean loading) {
        if (loading) {
            LoadingDialog.show(this);
            btnConfirm.setEnabled(false);
        } else {
            LoadingDialog.hide();
            btnConfirm.setEnabled(true);
        }
    }
}
