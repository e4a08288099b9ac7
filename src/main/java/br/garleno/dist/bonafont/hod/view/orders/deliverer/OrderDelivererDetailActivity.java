/*
 * Shows one order's details to a deliverer, fetching the full record from the server by the order
 * number passed in the launching intent. onCreate binds the fixed views and starts the fetch; the
 * callback then replaces the order field with the server's copy and fills payment, bottle return,
 * fees, distance, promotion, the update history and the item lists. It also styles the status
 * badge and reveals status-specific action rows. Button clicks read that shared order field and
 * either open a map or start the accept, decline or choose-deliverer screens with the order
 * attached.
 */
package br.garleno.dist.bonafont.hod.view.orders.deliverer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.adapter.OrderItemsAdapter;
import br.garleno.dist.bonafont.hod.adapter.OrderUpdatesAdapter;
import br.garleno.dist.bonafont.hod.model.Order;
import br.garleno.dist.bonafont.hod.model.Product;
import br.garleno.dist.bonafont.hod.service.OrderService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.utils.CurrencyFormat;
import br.garleno.dist.bonafont.hod.utils.LocationUtils;
import br.garleno.dist.bonafont.hod.view.BaseActivity;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;
import br.garleno.dist.bonafont.hod.view.orders.da.CancellationActivity;
import br.garleno.dist.bonafont.hod.view.orders.da.OrderDeadlineActivity;
import br.garleno.dist.bonafont.hod.view.orders.da.OrderDelivererActivity;
import br.garleno.dist.bonafont.hod.view.orders.da.OrderDetailsActivity;
import br.garleno.dist.bonafont.hod.view.orders.da.OrdersFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDelivererDetailActivity extends BaseActivity implements View.OnClickListener {

    TextView tvClientName;
    TextView tvDistance;
    TextView tvPaymentValue;
    Button btnOpenMap;
    TextView tvFullAddress;
    RecyclerView rvOrderItems;
    RecyclerView rvOrderUpdates;
    TextView tvOrderNumber;
    TextView tvOrderStatus;
    TextView tvPaymentMethod;
    TextView tvTitlePayment;
    LinearLayout llPaymentOnDelivery;
    TextView tvBottleReturn;
    RecyclerView rvBottleReturn;
    LinearLayout llNewOrderAcceptOrDecline;
    Button btnAccept;
    Button btnDecline;
    LinearLayout llCancelOrder;
    Button btnCancelOrder;
    LinearLayout llChooseDeliverer;
    Button btnChooseDeliverer;
    ImageView ivBack;
    Toolbar toolbar;
    LinearLayout llContainerRateGallon;
    TextView tvValueRate;
    TextView tvDiscountValue;
    LinearLayout llPromotion;
    TextView tvPromotionValue;
    TextView tvFreteValue;
    /**
     * Holds the intent's order until the details call succeeds, then the server's version. Clicks
     * made before the response arrives therefore act on the intent's copy.
     */
    Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before loadComponents, because every findViewById there reads
        // from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_deliverer_detail);
        loadComponents();
        screenName = "OrderDetail";
    }

    private void loadComponents() {
        toolbar = findViewById(R.id.toolbarSimple);
        ivBack = findViewById(R.id.ivBackArrow);
        tvOrderNumber = findViewById(R.id.tvOrderNumber);
        tvOrderStatus = findViewById(R.id.tvOrderStatus);
        tvClientName = findViewById(R.id.tvClientName);
        rvOrderUpdates = findViewById(R.id.rvOrderUpdates);
        tvFullAddress = findViewById(R.id.tvFullAddress);
        tvDistance = findViewById(R.id.tvDistance);
        btnOpenMap = findViewById(R.id.btnOpenMap);
        rvOrderItems = findViewById(R.id.rvOrderItems);
        tvPaymentValue = findViewById(R.id.tvPaymentValue);
        llContainerRateGallon = findViewById(R.id.llContainerRateGallon);
        tvValueRate = findViewById(R.id.tvValueRate);
        tvDiscountValue = findViewById(R.id.tvDiscountValue);
        llPromotion = findViewById(R.id.llPromotion);
        tvPromotionValue = findViewById(R.id.tvPromotionValue);
        tvFreteValue = findViewById(R.id.tvFreteValue);

        // Only the order number of this parcelled order is used to request the details; everything
        // shown on screen comes from the response.
        order = getIntent().getParcelableExtra("order");

        // Only the back arrow and map button get listeners here; the action buttons are found and
        // wired later, and only when the order's status calls for them.
        ivBack.setOnClickListener(this);
        btnOpenMap.setOnClickListener(this);

        loadOrder(order);
    }

    /**
     * Runs the details request asynchronously with a loading dialog shown. The dialog is hidden
     * first in both callbacks, so no path leaves it open.
     */
    private void loadOrder(Order order) {

        LoadingDialog.show(this);
        OrderService orderService = new OrderService(this);

        orderService.getOrderDetails(order.getOrderNumber(), new Callback<ResponseWrapper<Order>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Order>> call, Response<ResponseWrapper<Order>> response) {

                LoadingDialog.hide();

                // Two failure levels are handled: an HTTP error status (else branch below) and an
                // HTTP success whose wrapper reports success as false.
                if (response.isSuccessful()) {
                    if (response.body().getSuccess()) {
                        OrderDelivererDetailActivity.this.order = response.body().getResponse();

                        setupForPaymentOnDelivery();

                        // getBottleCount also fills bottleItems as a side effect, and
                        // setupForBottleReturn reads that list, so the count must run first.
                        if (getBottleCount(OrderDelivererDetailActivity.this.order.getItems()) > 0) {

                            setupForBottleReturn();
                        }
                        // Each item with a positive value makes the row visible and overwrites the
                        // text. If several items qualify, the last one's value is shown; if none
                        // does, the row keeps its layout visibility.
                        for(int i = 0; i < OrderDelivererDetailActivity.this.order.getItems().size(); i++){
                            if(OrderDelivererDetailActivity.this.order.getItems().get(i).getValorComodato() > 0 ){
                                Log.d("rolou","rolou");
                                llContainerRateGallon.setVisibility(View.VISIBLE);
                                tvValueRate.setText(String.format(Locale.getDefault(),"R$%.02f", OrderDelivererDetailActivity.this.order.getItems().get(i).getValorComodato())) ;
                            }
                        }
                        // The R$%.02f pattern gives two decimals with the default locale's
                        // separator, so for example 7.5 shows as R$7.50, or R$7,50 under a
                        // Portuguese locale.
                        tvFreteValue.setText(String.format(Locale.getDefault(),"R$%.02f", OrderDelivererDetailActivity.this.order.getValueFrete()));
                        tvOrderNumber.setText(String.format("#%s", OrderDelivererDetailActivity.this.order.getOrderNumber()));
                        tvOrderStatus.setText(getDeliveryStatus(OrderDelivererDetailActivity.this.order.getOrderStatus()));
                        tvClientName.setText(OrderDelivererDetailActivity.this.order.getConsumerName());
                        tvFullAddress.setText(OrderDelivererDetailActivity.this.order.getAddress().getAddress());

                        String distLbl = null;
                        // An empty distance string hides the label entirely instead of showing a
                        // zero.
                        if (OrderDelivererDetailActivity.this.order.getDistance().isEmpty()) {

                            tvDistance.setVisibility(View.GONE);

                        } else {

                            // Values under 1000 are metres; larger ones are divided by 1000 and
                            // shown in km. Whole numbers drop decimals and others keep one: 850
                            // gives "850m", 850.5 gives "850.5m", 3000 gives "3km" and 2500 gives
                            // "2.5km".
                            Double meters = LocationUtils.stringToDouble(OrderDelivererDetailActivity.this.order.getDistance());

                            if (meters < 1000) {

                                // Without an explicit Locale this format uses the default locale,
                                // so the decimal separator can be a comma.
                                distLbl = String.format(
                                        meters == Math.floor(meters) ? "%.0fm" : "%.1fm", meters
                                );

                            } else {

                                meters /= 1000;
                                distLbl = String.format(
                                        meters == Math.floor(meters) ? "%.0fkm" : "%.1fkm", meters);
                            }

                            tvDistance.setText(distLbl);
                        }


                        if(OrderDelivererDetailActivity.this.order.getTemPromocao())
                        {
                            llPromotion.setVisibility(View.VISIBLE);

                            // For a percentage-type promotion the discount is rounded to a whole
                            // percent, so 9.6 shows as "10%". Otherwise the label shows the amount
                            // to pay minus the total value, formatted as currency.
                            if(OrderDelivererDetailActivity.this.order.getPromotion().getDiscountTYpe().contains("Percentual")){

                                tvPromotionValue.setText(Math.round(OrderDelivererDetailActivity.this.order.getPromotion().getDiscount())+"%");
                            }else
                            {
                                tvPromotionValue.setText(CurrencyFormat.formatNumber(Locale.getDefault(), OrderDelivererDetailActivity.this.order.getTotalAPagar() - OrderDelivererDetailActivity.this.order.getTotalValue()));
                            }

                        }else
                        {
                            llPromotion.setVisibility(View.GONE);
                        }

                        tvPaymentValue.setText(String.format(Locale.getDefault(),"R$%.02f", OrderDelivererDetailActivity.this.order.getTotalAPagar()));
                        tvDiscountValue.setText(String.format(Locale.getDefault(),"R$%.02f", OrderDelivererDetailActivity.this.order.getValorDesconto()));

                        // The update history list is the only one drawn with divider lines (the
                        // third argument).
                        OrderUpdatesAdapter ouAdapter = new OrderUpdatesAdapter(OrderDelivererDetailActivity.this, OrderDelivererDetailActivity.this.order.getOrderUpdates());
                        setupList(rvOrderUpdates, ouAdapter, true);

                        OrderItemsAdapter oiAdapter = new OrderItemsAdapter(OrderDelivererDetailActivity.this,
                                                                            OrderDelivererDetailActivity.this.order.getItems(),
                                                                            R.layout.row_order_item);
                        setupList(rvOrderItems, oiAdapter, false);

                        // "entregaMalSucedida" and "pedidoConfirmado" both take the accepted-order
                        // path and show the choose-deliverer button. "pedidoRealizado" shows
                        // accept or decline. Any status not listed leaves the badge background and
                        // action rows untouched.
                        switch(OrderDelivererDetailActivity.this.order.getOrderStatus()) {
                            case "pedidoAndamento":
                            case "aCaminho":
                                setupForOnWayOrder();
                                break;
                            case "pedidoEntregue":
                                setupForDeliveredOrder();
                                break;
                            case "pedidoCancelado":
                                setupForCanceledOrder();
                                break;
                            case "pedidoRealizado":
                                setupForNewOrder();
                                break;
                            case "entregaMalSucedida":
                                setupForAcceptedOrder();
                                break;
                            case "pedidoConfirmado":
                                setupForAcceptedOrder();
                                break;
                        }

                    } else {

                        // If reading the message throws, the exception's own message is shown
                        // instead, so a dialog still appears.
                        try {

                            displayErrorDialog(response.body().getMessage());

                        } catch (Exception e) {

                            displayErrorDialog(e.getMessage());
                        }
                    }

                } else {

                    try {

                        // The error body is read as JSON and its "Mensagem" field is shown. A
                        // non-JSON body or a missing key throws, and the catch below shows that
                        // exception's message instead.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String msg = jsonObject.getString("Mensagem");

                        displayErrorDialog(msg);

                    } catch (Exception e) {

                        displayErrorDialog(e.getMessage());
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Order>> call, Throwable t) {

                LoadingDialog.hide();

                displayErrorDialog(t.getMessage());
                // A transport failure, such as no connection or a parse error, reaches this
                // callback instead of onResponse.
                t.printStackTrace();
            }
        });
    }

    /**
     * Views are looked up here instead of in loadComponents. The section is made visible for every
     * loaded order. A payment method other than the three handled keeps the layout's default
     * texts.
     */
    private void setupForPaymentOnDelivery() {

        llPaymentOnDelivery = findViewById(R.id.llPaymentOnDelivery);
        tvPaymentMethod = findViewById(R.id.tvPaymentMethod);
        tvTitlePayment = findViewById(R.id.tvTitlePayment);

        llPaymentOnDelivery.setVisibility(View.VISIBLE);

        switch(order.getPaymentMethod()) {
            case "Dinheiro":
                tvTitlePayment.setText("Pagamento na entrega");
                // Change is only mentioned when positive, for example 20.0 shows "Dinheiro (troco:
                // R$20.00)".
                if (order.getChange() > 0) {
                    tvPaymentMethod.setText(String.format(Locale.getDefault(), "Dinheiro (troco: R$%.2f)", order.getChange()));
                } else {
                    tvPaymentMethod.setText("Dinheiro");
                }
                break;
            case "CartaoDebito":
                tvTitlePayment.setText("Pagamento na entrega");
                tvPaymentMethod.setText("Cartão de Débito");
                break;
            case "CartaoCredito":
                // Credit card is titled as paid through the app, while cash and debit are titled
                // as paid on delivery.
                tvTitlePayment.setText("Pagamento pelo App");
                tvPaymentMethod.setText("Cartão de Crédito");
                break;
        }
    }

    /**
     * Filled by getBottleCount and handed to the bottle-return adapter, so it must be built before
     * setupForBottleReturn runs.
     */
    List<Product> bottleItems;

    /**
     * Rebuilds bottleItems on every call. Only items with empty gallons to return are included,
     * and an empty product list yields an empty list and 0.
     */
    private int getBottleCount(List<Product> products) {

        bottleItems = new ArrayList<>();

        for (Product p : products) {

            if (p.getEmptyGallon() > 0) {

                bottleItems.add(p);
            }
        }

        return bottleItems.size();
    }

    private void setupForBottleReturn() {

        // The bottle-return views are only looked up and shown when at least one item has empty
        // gallons. Otherwise they keep their layout visibility.
        tvBottleReturn = findViewById(R.id.tvBottleReturn);
        rvBottleReturn = findViewById(R.id.rvBottleReturn);

        tvBottleReturn.setVisibility(View.VISIBLE);
        rvBottleReturn.setVisibility(View.VISIBLE);

        // The bottle list uses the same adapter as the order items, but a different row layout.
        OrderItemsAdapter bottleAdapter = new OrderItemsAdapter(
                this, bottleItems, R.layout.row_order_bottle);

        setupList(rvBottleReturn, bottleAdapter, false);
    }

    /**
     * Maps the server's status code to the label shown on the badge. Two codes share "A caminho",
     * and an unknown code yields an empty string.
     */
    private String getDeliveryStatus(String status) {
        String res = "";
        switch(status) {
            case "pedidoAndamento":
            case "aCaminho":
                res = "A caminho";
                break;
            case "pedidoEntregue":
                res = "Entregue";
                break;
            case "pedidoCancelado":
                res = "Cancelado";
                break;
            case "entregaMalSucedida":
                res = "Entrega mal sucedida";
                break;
            case "pedidoRealizado":
                res = "Novo";
                break;
            case "pedidoConfirmado":
                res = "Confirmado";
                break;
        }
        return res;
    }

    /**
     * Attaches the adapter with a vertical LinearLayoutManager. Item decorations accumulate, so
     * calling this again on the same RecyclerView with showDivider true adds a second divider.
     */
    private void setupList(RecyclerView rv, RecyclerView.Adapter adapter, boolean showDivider) {

        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());

        if (showDivider) {

            rv.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        }

        // Makes the list draw the adapter's data immediately after attaching it.
        adapter.notifyDataSetChanged();
    }

    private void setupForOnWayOrder() {

        // Each status setup only swaps the badge background drawable; the badge text itself comes
        // from getDeliveryStatus.
        tvOrderStatus.setBackground(getResources().getDrawable(R.drawable.shape_delivery_going));
    }

    private void setupForDeliveredOrder() {

        tvOrderStatus.setBackground(getResources().getDrawable(R.drawable.shape_delivery_complete));
    }

    private void setupForCanceledOrder() {

        tvOrderStatus.setBackground(getResources().getDrawable(R.drawable.shape_delivery_canceled));
    }

    /**
     * New orders get the accept and decline buttons. Their listeners are attached only here, so
     * these buttons stay inert for any other status.
     */
    private void setupForNewOrder() {

        tvOrderStatus.setBackground(getResources().getDrawable(R.drawable.shape_delivery_new));

        llNewOrderAcceptOrDecline = findViewById(R.id.llNewOrderAcceptOrDecline);
        btnAccept = findViewById(R.id.btnAccept);
        btnDecline = findViewById(R.id.btnDecline);

        llNewOrderAcceptOrDecline.setVisibility(View.VISIBLE);
        btnAccept.setOnClickListener(this);
        btnDecline.setOnClickListener(this);
    }

    /**
     * Accepted and failed-delivery orders show the choose-deliverer button, which is found and
     * wired only on this path.
     */
    private void setupForAcceptedOrder() {

        tvOrderStatus.setBackground(getResources().getDrawable(R.drawable.bg_blue_button));

        llChooseDeliverer = findViewById(R.id.llChooseDeliverer);
        btnChooseDeliverer = findViewById(R.id.btnChooseDeliverer);

        llChooseDeliverer.setVisibility(View.VISIBLE);
        btnChooseDeliverer.setOnClickListener(this);
    }

    /**
     * Every error path in this screen goes through this dialog, using the activity as its context.
     */
    private void displayErrorDialog(String msg) {

        ErrorDialog.showErrorDialog(OrderDelivererDetailActivity.this, msg);
    }

    @Override
    public void onClick(View view) {

        // The map and back cases never use this intent; each action case replaces it with one
        // aimed at its own screen.
        Intent intent = new Intent();
        intent.putExtra("order", order);
        switch (view.getId()) {
            case R.id.btnOpenMap:

                // Uses the current order field, so before the details response it opens the
                // address from the intent's copy.
                openMaps(order);

                tagButtonClickAppendingScreenName("Abrir mapa");

                break;

            case R.id.ivBackArrow:

                onBackPressed();
                break;

            // The action buttons open the same screens as the distributor's order details.
            case R.id.btnAccept:
                intent = new Intent(this, OrderDeadlineActivity.class);
                intent.putExtra("order", order);
                // The request code comes from OrdersFragment, so the result can be matched against
                // that screen's codes.
                startActivityForResult(intent, OrdersFragment.NEW);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                tagButtonClickAppendingScreenName("Aceitar");
                break;

            case R.id.btnDecline:
                intent = new Intent(this, CancellationActivity.class);
                intent.putExtra("order", order);
                // The decline screen is opened with refusing set to true and indexTab set to 0,
                // under the decline request code from OrderDetailsActivity.
                intent.putExtra("refusing", true);
                intent.putExtra("indexTab", 0);
                startActivityForResult(intent, OrderDetailsActivity.RESULT_DECLINE);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                tagButtonClickAppendingScreenName("Recusar");
                break;

            case R.id.btnChooseDeliverer:
                intent = new Intent(this, OrderDelivererActivity.class);
                intent.putExtra("order", order);
                // The same slide-right transition and analytics tag pattern is used for all three
                // action buttons.
                startActivityForResult(intent, OrdersFragment.SET_DELIVERER);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                tagButtonClickAppendingScreenName("Escolher entregador");
                break;
        }
    }

    // Open the address in a maps app, falling back to Waze
    private void openMaps(Order order) {
        try {
            // Builds a geo: URI with the address coordinates and the encoded address text as the
            // search query. It is started through the base context, which needs
            // FLAG_ACTIVITY_NEW_TASK because that context is not an activity.
            Uri location = Uri.parse(String.format(Locale.getDefault(), "geo:%s,%s?q=%s", order.getAddress().getLatitude(), order.getAddress().getLongitude(), Uri.encode(order.getAddress().getAddressForMaps())));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getBaseContext().startActivity(mapIntent);

        } catch (Exception e) {
            // Reached when starting the geo intent throws, for example when no app handles geo:
            // URIs. This link uses the order's own lat and lng getters, not the address's
            // coordinates.
            Uri location = Uri.parse(String.format(Locale.getDefault(), "https://waze.com/ul?ll=%s,%s&navigate=yes", order.getLat(), order.getLng()));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mapIntent.setPackage("com.waze");
            // resolveActivity returns null when Waze is not installed, and then an error dialog is
            // shown instead of starting an activity that cannot be found.
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                displayErrorDialog("Não foi possível abrir o mapa!");
            }
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Slides left on the way out, mirroring the slide-right animation used when this screen
        // opens the action screens.
        overridePendingTransition (R.anim.slide_left_in, R.anim.slide_left_out);
    }
}
