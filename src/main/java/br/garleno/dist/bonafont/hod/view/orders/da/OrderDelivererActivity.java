/*
 * Lists the deliverers for the logged-in user and links the chosen one to the order received in
 * the launching intent. getDeliverers runs from loadComponents with the session user's id and
 * builds the adapter, and confirm posts the link for the selected deliverer. If the successful
 * body asks for a forced register, a DialogForceRegister is shown first, and finishConnecion
 * handles the result only after it is dismissed. On success the activity returns RESULT_OK with
 * the order, now holding the deliverer's name, and the name on its own.
 */
package br.garleno.dist.bonafont.hod.view.orders.da;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.adapter.DelivererAdapter;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.model.Deliverer;
import br.garleno.dist.bonafont.hod.model.DelivererResponse;
import br.garleno.dist.bonafont.hod.model.Order;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.service.OrderService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.view.BaseActivity;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;
import br.garleno.dist.bonafont.hod.view.dialog.kotlin.DialogForceRegister;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDelivererActivity extends BaseActivity implements View.OnClickListener {

    ImageView ivBackArrow;
    /**
     * Static, so each new instance's loadComponents overwrites it with its own view.
     */
    public static Button btnConfirm;
    public static RecyclerView rvDeliverer;
    public static androidx.core.widget.NestedScrollView sv;
    DelivererAdapter adapter;
    Order order;
    /**
     * Taken from the session in loadComponents; getDeliverers sends its id.
     */
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_deliverer);
        loadComponents();
        screenName = "NewOrder_ChooseDeliveryMan";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }
    private void loadComponents() {
        // Read before getDeliverers, which needs the user's id.
        user = SessionManager.getInstance(this).getUser();
        ivBackArrow = findViewById(R.id.ivBackArrow);
        rvDeliverer = findViewById(R.id.rvDeliverer);
        btnConfirm = findViewById(R.id.btnConfirm);
        sv = findViewById(R.id.scroll);
        ivBackArrow.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        order = getIntent().getParcelableExtra("order");
        // Started last, once the views and click listeners are in place.
        getDeliverers();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirm:
                // Without a loaded list or a selected item nothing is sent, but the tag below is
                // still recorded.
                if (adapter != null && adapter.getSelectedItem() != null) {
                    setDeliverer(adapter.getSelectedItem());
                }
                tagButtonClickAppendingScreenName("Confirmar");
                break;
            case R.id.ivBackArrow:
                onBackPressed();
                break;
        }
    }

    /**
     * Shared result handler for both paths in setDeliverer, run directly or after the
     * force-register dialog closes. It branches like the other requests: success finishes with a
     * result, and a rejection or error body shows a dialog.
     */
    private void finishConnecion(final Deliverer deliverer, Call<ResponseWrapper<String>> call, Response<ResponseWrapper<String>> response){
        if (response.isSuccessful()) {
            if (response.body().getSuccess()) {
                Intent intent = new Intent();
                // The order is read again from the launching intent and given the deliverer's name
                // before being returned under "order"; the name also goes alone under "name".
                Order order = getIntent().getParcelableExtra("order");
                order.setDelivererName(deliverer.getNome());
                intent.putExtra("order", order);
                intent.putExtra("name", deliverer.getNome());
                setResult(RESULT_OK, intent);
                finish();
                // Applied after finish so the closing uses the slide-left animation.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            } else {
                try {
                    displayErrorDialog(response.body().getMessage());
                } catch (Exception e) {
                    displayErrorDialog(e.getMessage());
                }
            }
        } else {
            try {
                // A non-2xx body is parsed as JSON for its "Mensagem" field; a parse failure or a
                // missing field shows the exception's message instead.
                JSONObject json = new JSONObject(response.errorBody().string());
                displayErrorDialog(json.getString("Mensagem"));
            } catch (Exception e) {
                displayErrorDialog(e.getMessage());
            }
        }
    }
    /**
     * Sends the order number and deliverer id. The loading dialog is hidden as soon as a response
     * or failure arrives, before any force-register dialog appears.
     */
    private void setDeliverer(final Deliverer deliverer) {
        LoadingDialog.show(this);
        OrderService orderService = new OrderService(this);
        orderService.postLinkDeliverer(order.getOrderNumber(),
                deliverer.getId(), new Callback<ResponseWrapper<String>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<String>> call,
                                           Response<ResponseWrapper<String>> response) {
                        LoadingDialog.hide();

                        // Error responses carry no body; let finishConnecion show the error
                        if (response.body() != null && response.body().getForceRegister()) {
                            DialogForceRegister dialogForceRegister = new DialogForceRegister(OrderDelivererActivity.this);
                            // Result handling waits for the user to dismiss the dialog, so the
                            // activity only finishes afterwards.
                            dialogForceRegister.showDialog(getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    finishConnecion(deliverer,call,response);
                                }
                            });
                        } else {
                            finishConnecion(deliverer, call, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {
                        LoadingDialog.hide();
                        displayErrorDialog(t.getMessage());
                    }
                });
    }

    /**
     * Attaches the adapter as a vertical list with dividers; called once per successful load.
     */
    private void setupList(RecyclerView rv, RecyclerView.Adapter adapter) {
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter.notifyDataSetChanged();
    }

    public void getDeliverers() {
        LoadingDialog.show(this);
        OrderService orderService = new OrderService(this);
        orderService.getDeliverer(user.getId(), new Callback<ResponseWrapper<DelivererResponse>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<DelivererResponse>> call, Response<ResponseWrapper<DelivererResponse>> response) {
                LoadingDialog.hide();
                if (response.isSuccessful()) {
                    if (response.body().getSuccess()) {
                        // The adapter is built from the list inside the response and enables the
                        // confirm handler.
                        adapter = new DelivererAdapter(OrderDelivererActivity.this, response.body().getResponse().getList());
                        setupList(rvDeliverer, adapter);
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
            public void onFailure(Call<ResponseWrapper<DelivererResponse>> call, Throwable t) {
                LoadingDialog.hide();
                displayErrorDialog(t.getMessage());
            }
        });
    }

    /**
     * Passes every message, null included, straight to ErrorDialog.
     */
    private void displayErrorDialog(String message) {
        ErrorDialog.showErrorDialog(this, message);
    }
}
