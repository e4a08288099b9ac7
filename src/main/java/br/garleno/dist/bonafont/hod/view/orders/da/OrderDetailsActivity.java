/*
 * Shows the details of one order to a distributor and lets them act on it. It reads the order from
 * the launching intent, fetches the full record again by order number through OrderService, and
 * fills the screen inside the response callback. That callback also picks the status-specific
 * action panel. Clicks on those panels start follow-up activities. Their non-cancelled results are
 * handed back to this screen's caller with the current order attached, and the screen then
 * finishes.
 */
package br.garleno.dist.bonafont.hod.view.orders.da;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.adapter.OrderItemsAdapter;
import br.garleno.dist.bonafont.hod.adapter.OrderRateAdapter;
import br.garleno.dist.bonafont.hod.adapter.OrderUpdatesAdapter;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.model.Order;
import br.garleno.dist.bonafont.hod.model.Product;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.service.OrderService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.utils.CurrencyFormat;
import br.garleno.dist.bonafont.hod.utils.LocationUtils;
import br.garleno.dist.bonafont.hod.view.BaseActivity;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener
{
    Toolbar toolbar;
    /**
     * ivFavorite always gets this activity as its click listener. It is only highlighted, and its
     * click only opens the info dialog, when the logged-in user's id matches the order's
     * favourite-distributor id.
     */
    ImageView ivBack, ivFavorite;

    TextView tvOrderNumber, tvOrderStatus, tvClientName, tvFullAddress, tvDistance, tvFreteValue;
    TextView tvPaymentValue, tvPaymentMethod, tvBottleReturn, tvTitlePayment, tvPromotionDesc, tvPromotionValue;
    TextView tvDiscountValue;
    TextView tvLabelDiscount;

    TextView tvStatus, date_scheduling, tvTitleDate;

    RecyclerView rvOrderUpdates, rvOrderItems, rvBottleReturn, rvRateItems;

    /**
     * Rebuilt by getBottleCount as a side effect and then read by setupForBottleReturn, so the
     * count must be taken before that setup runs.
     */
    List<Product> bottleItems;
    /**
     * btnAccept, btnDecline, btnChooseDeliverer and btnCancelOrder stay null until a status setup
     * method looks them up. The null check on btnChooseDeliverer in the response handler relies on
     * this.
     */
    Button btnOpenMap, btnAccept, btnDecline, btnChooseDeliverer, btnCancelOrder;
    /**
     * These panels are looked up only by the setup method for the matching status or payment case.
     * A panel that no setup method touches keeps its layout-defined visibility.
     */
    LinearLayout llCancelOrder, llNewOrderAcceptOrDecline, llChooseDeliverer, llPaymentOnDelivery, llPromotion;
    LinearLayout  llRate,ln_scheduling;

    LinearLayout llDesconto;

    /**
     * Starts as the parcelable from the intent and is replaced by the server copy once the details
     * request succeeds. onClick and onActivityResult forward whichever copy is current at that
     * moment.
     */
    Order order;
    User user;

    /**
     * Used only when formatting promotion amounts through CurrencyFormat. The other money fields
     * use Locale.getDefault(), so their decimal separator follows the device setting.
     */
    Locale locale = new Locale("pt", "BR");

    /**
     * Serves both as the request code for the decline flow and as the result code forwarded to the
     * caller when that flow ends.
     */
    public static final int RESULT_DECLINE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        // Read before loadComponents starts the request, because both the response handler and
        // onClick call user.getId().
        user = SessionManager.getInstance(this).getUser();
        loadComponents();

        screenName = "OrderDetail";
    }

    /**
     * Binds the views present in every state and wires the back, map and favourite clicks. Views
     * used only by payment, bottle-return or status panels are looked up later by their own setup
     * methods. The method ends by starting the details request.
     */
    private void loadComponents()
    {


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

        tvStatus= findViewById(R.id.tvStatus);
        ln_scheduling= findViewById(R.id.ln_scheduling);
        date_scheduling= findViewById(R.id.date_scheduling);
        tvTitleDate= findViewById(R.id.tvTitleDate);
        llRate = findViewById(R.id.llRate);
        rvRateItems = findViewById(R.id.rvRateItems);
        tvPromotionDesc = findViewById(R.id.tvPromotionDesc);
        tvPromotionValue = findViewById(R.id.tvPromotionValue);
        llPromotion = findViewById(R.id.llPromotion);
        tvFreteValue = findViewById(R.id.tvFreteValue);
        ivFavorite = findViewById(R.id.ivFavorite);

        ivFavorite.setOnClickListener(this);

        llDesconto =findViewById(R.id.llDesconto);
        tvLabelDiscount =findViewById(R.id.tvLabelDiscount);
        tvDiscountValue =findViewById(R.id.tvDiscountValue);

        // The intent must carry an Order parcelable under "order", because loadOrder reads its
        // order number straight away.
        order = getIntent().getParcelableExtra("order");

        ivBack.setOnClickListener(this);
        btnOpenMap.setOnClickListener(this);

        loadOrder(order);
    }

    /**
     * Turns a server timestamp into "dd/MM/yyyy às HH:mmh " (for a time of 14:05 the tail is "às
     * 14:05h "). If parsing fails, it returns the empty string it started with.
     */
    private String getDate(String data){

        // The pattern has no zone, so the value is read in the device's default time zone and
        // printed back in that same zone, leaving the clock time unchanged.
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String dataFormatada="";


        try {
            Date date = parseFormat.parse(data);

            SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm");

            dataFormatada = formatoData.format(date);
            String hora = formatoHora.format(date);

            dataFormatada = dataFormatada + " às "+ hora +"h ";



        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataFormatada;
    }
        /**
         * Formats the start of a scheduling window as "dd/MM/yyyy das HH:mmh ". The response
         * handler appends "até às " and the output of getDateF to complete the sentence.
         */
        private String getDateI(String data){

        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String dataFormatada = null;
        String hora = null;

        try {
            Date date = parseFormat.parse(data);

            SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm");

            dataFormatada = formatoData.format(date);
            hora = formatoHora.format(date);



        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataFormatada + " das " + hora +"h ";
    }

    /**
     * Keeps only the time of day, for example 12:00 becomes "12:00h", because the end of a window
     * shares the start's date.
     */
    private String getDateF(String data){

        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String hora = null;

        try {
            Date date = parseFormat.parse(data);

            SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm");

            hora = formatoHora.format(date);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return hora +"h";
    }

    private void loadOrder(Order order)
    {
        // Both onResponse and onFailure hide this dialog before doing anything else, so it never
        // outlives the request.
        LoadingDialog.show(this);

        // Only the order number of the argument is used; every field shown on screen comes from
        // the server response.
        new OrderService(this).getOrderDetails(order.getOrderNumber(), new Callback<ResponseWrapper<Order>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Order>> call, Response<ResponseWrapper<Order>> response) {
                LoadingDialog.hide();

                // isSuccessful covers HTTP 2xx only. A 2xx reply can still report failure through
                // the wrapper's success flag, which the next branch checks.
                if (response.isSuccessful()) {
                    ResponseWrapper<Order> responseWrapper = response.body();
                    if (responseWrapper.getSuccess()) {
                        // Everything below reads this server copy, not the intent copy.
                        OrderDetailsActivity.this.order = response.body().getResponse();

                        // The user id is a string and the favourite id is turned into one for
                        // comparison; for example, user "42" matches distributor id 42.
                        if (user.getId().equals(String.valueOf(OrderDetailsActivity.this.order.getDistribuidorFavoritoID()))) {

                            ivFavorite.setBackground(getResources().getDrawable(R.drawable.shape_round_salmon));
                            ivFavorite.setClickable(true);
                        }

                        // The payment panel is shown for every order; only its texts depend on the
                        // payment method.
                        setupForPaymentOnDelivery();

                        // getBottleCount fills bottleItems as it counts, so it must run first. The
                        // bottle section appears only when at least one item has empty gallons to
                        // return.
                        if (getBottleCount(OrderDetailsActivity.this.order.getItems()) > 0) {
                            setupForBottleReturn();
                        }

                        // A scheduled order shows its delivery window, for example "dd/MM/yyyy das
                        // 08:00h até às 12:00h". Any other order shows the time of its first
                        // update, so it needs at least one update in the list.
                        if(OrderDetailsActivity.this.order != null && OrderDetailsActivity.this.order.isAgendamento()){

                            tvTitleDate.setText("Pedido agendado para: ");
                            date_scheduling.setText(getDateI(OrderDetailsActivity.this.order.getDatahoraAgendamentoI()) + "até às " + getDateF(OrderDetailsActivity.this.order.getDatahoraAgendamentoF()));
                        }else {
                            tvTitleDate.setText("Pedido realizado em: ");
                            date_scheduling.setText(getDate(OrderDetailsActivity.this.order.getOrderUpdates().get(0).getDateTime()));
                        }


                        // "%.02f" prints two decimals in the device locale; for example, 5.5
                        // becomes "R$5.50", or "R$5,50" on a pt-BR device.
                        tvDiscountValue.setText(String.format(Locale.getDefault(), "R$%.02f",OrderDetailsActivity.this.order.getValorDesconto()));

                        Log.i("LOG_DEBUG", OrderDetailsActivity.this.order.getValorDesconto()+"");
                        tvOrderNumber.setText(String.format("#%s", OrderDetailsActivity.this.order.getOrderNumber()));
                        tvOrderStatus.setText(getDeliveryStatus(OrderDetailsActivity.this.order.getOrderStatus()));
                        tvClientName.setText(OrderDetailsActivity.this. order.getConsumerName());
                        tvFullAddress.setText(OrderDetailsActivity.this.order.getAddress().getAddress());
                        // The sub-status line is written only for "agendado"; for any other value
                        // tvStatus keeps its layout text. getSubStatus must not return null here.
                        if(OrderDetailsActivity.this.order.getSubStatus().equals("agendado")){
                            tvStatus.setText("STATUS DO PEDIDO: "+OrderDetailsActivity.this.order.getSubStatus());
                        }

                        // An empty distance string hides the field instead of showing zero.
                        if (OrderDetailsActivity.this.order.getDistance().isEmpty()) {
                            tvDistance.setVisibility(View.GONE);
                        } else {
                            Double distance = LocationUtils.stringToDouble(OrderDetailsActivity.this.order.getDistance());
                            String customDistance;
                            // Distances are in metres. Whole values drop the decimal: 850 →
                            // "850m", 850.5 → "850.5m". From 1000 up the value is shown in km:
                            // 1500 → "1.5km", 2000 → "2km". String.format without a locale uses
                            // the device's decimal separator.
                            if (distance < 1000) {
                                customDistance = distance == Math.floor(distance) ? "%.0fm" : "%.1fm";
                                customDistance = String.format(customDistance, distance);
                            } else {
                                distance /= 1000.0;
                                customDistance = distance == Math.floor(distance) ? "%.0fkm" : "%.1fkm";
                                customDistance = String.format(customDistance, distance);
                            }
                            tvDistance.setText(customDistance);
                        }

                        OrderUpdatesAdapter updatesAdapter = new OrderUpdatesAdapter(OrderDetailsActivity.this, OrderDetailsActivity.this.order.getOrderUpdates());
                        // Only the updates list gets divider lines; the item, bottle and rate
                        // lists do not.
                        setupList(rvOrderUpdates, updatesAdapter, true);

                        OrderItemsAdapter itemsAdapter = new OrderItemsAdapter(
                                OrderDetailsActivity.this,
                                OrderDetailsActivity.this.order.getItems(),
                                R.layout.row_order_item);

                        setupList(rvOrderItems, itemsAdapter, false);

                        tvFreteValue.setText(String.format(Locale.getDefault(), "R$%.02f", OrderDetailsActivity.this.order.getValueFrete()));

                        Double gallonValue;
                        // Collects the items with a positive comodato value; the rate section is
                        // shown only when at least one such item exists.
                        List <Product> newListItems = new ArrayList<>();

                        for (Product p : OrderDetailsActivity.this.order.getItems()){
                            gallonValue = p.getValorComodato();

                            // getValorComodato returns a Double that is unboxed here, so it must
                            // not be null.
                            if(gallonValue > 0){
                                newListItems.add(p);
                                p.getValorComodato();
                            }
                        }
                        if(newListItems.size() > 0){
                            llRate.setVisibility(View.VISIBLE);
                            OrderRateAdapter rateAdapter = new OrderRateAdapter(newListItems);
                            setupList(rvRateItems, rateAdapter, false);
                        }


                        // The amount due is the server's total to pay, shown as is; no promotion
                        // or discount is applied on this screen.
                        tvPaymentValue.setText(String.format(Locale.getDefault(), "R$%.02f", OrderDetailsActivity.this.order.getTotalAPagar()));

                        // The promotion row shows a different label and value for each discount
                        // type string. A type outside the five listed leaves the row visible with
                        // its layout defaults.
                        if (OrderDetailsActivity.this.order.getTemPromocao()) {
                            llPromotion.setVisibility(View.VISIBLE);

                            //TYPES
                            // - Frete Valor
                            // - Frete Percentual
                            // - Frete Grátis
                            // - Desconto Percentual
                            // - Desconto Valor
                            if (OrderDetailsActivity.this.order.getPromotion().getDiscountTYpe().equals("Frete Valor")) {
                                // A fixed freight discount is shown as a negative currency amount,
                                // formatted by CurrencyFormat in pt-BR.
                                tvPromotionValue.setText("- " + CurrencyFormat.formatNumber(locale, OrderDetailsActivity.this.order.getPromotion().getDiscount()));
                                tvPromotionDesc.setText("Desconto Frete");
                            } else if (OrderDetailsActivity.this.order.getPromotion().getDiscountTYpe().equals("Frete Percentual")) {
                                // The cast truncates the percentage: 12.9 is shown as "Frete 12%".
                                tvPromotionValue.setText("Frete " + String.valueOf((int) OrderDetailsActivity.this.order.getPromotion().getDiscount()) + "%");
                                tvPromotionDesc.setText("Desconto Frete");
                            } else if (OrderDetailsActivity.this.order.getPromotion().getDiscountTYpe().equals("Frete Grátis")) {
                                tvPromotionValue.setText("Entrega Grátis");
                                tvPromotionDesc.setText("Desconto Frete");
                            } else if (OrderDetailsActivity.this.order.getPromotion().getDiscountTYpe().equals("Desconto Percentual")) {
                                tvPromotionValue.setText(String.valueOf((int) OrderDetailsActivity.this.order.getPromotion().getDiscount()) + "%");
                                tvPromotionDesc.setText("Desconto Promoção");
                            } else if (OrderDetailsActivity.this.order.getPromotion().getDiscountTYpe().equals("Desconto Valor")) {
                                // The shown value is derived, not read from the promotion: for
                                // example, a total to pay of 45.00 and a total value of 50.00 give
                                // -5.00, shown in green.
                                tvPromotionValue.setText(CurrencyFormat.formatNumber(locale, OrderDetailsActivity.this.order.getTotalAPagar() - OrderDetailsActivity.this.order.getTotalValue()));
                                tvPromotionDesc.setText("Desconto Promoção");
                                tvPromotionValue.setTextColor(getResources().getColor(R.color.cool_green));
                            }
                        }

                        // Four statuses share setupForAcceptedOrder. A status not listed gets no
                        // action panel and keeps the default badge background.
                        switch (OrderDetailsActivity.this.order.getOrderStatus()) {
                            case "pedidoRealizado":
                                setupForNewOrder();
                                break;
                            case "pedidoAndamento":
                            case "aCaminho":
                                setupForAcceptedOrder();
                                break;
                            case "pedidoEntregue":
                                setupForDeliveredOrder();
                                break;
                            case "pedidoCancelado":
                                setupForCanceledOrder();
                                break;
                            case "pedidoConfirmado":
                            case "entregaMalSucedida":
                                setupForAcceptedOrder();
                                break;
                        }

                        // btnChooseDeliverer is non-null only after setupForAcceptedOrder ran. For
                        // "pedidoAndamento" and "aCaminho" the button is hidden while the cancel
                        // panel stays visible.
                        if (btnChooseDeliverer != null)
                            btnChooseDeliverer.setVisibility(OrderDetailsActivity.this.order.getOrderStatus().equals("pedidoConfirmado")
                                    || OrderDetailsActivity.this.order.getOrderStatus().equals("entregaMalSucedida")
                                    ? View.VISIBLE:View.GONE);
                    } else {
                        // The try also covers a null body, in which case the exception's own
                        // message is shown instead.
                        try{
                            displayErrorDialog(response.body().getMessage());
                        }catch (Exception e){
                            displayErrorDialog(e.getMessage());
                        }

                    }
                }else{
                    // Error bodies are expected to be JSON with a "Mensagem" key. A missing body,
                    // non-JSON text or a missing key falls through to the exception's message.
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        displayErrorDialog(jObjError.getString("Mensagem"));
                    }catch (Exception e){
                        displayErrorDialog(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Order>> call, Throwable t) {
                LoadingDialog.hide();
                displayErrorDialog(t.getMessage());
                t.printStackTrace();
            }
        });
    }

    /**
     * The views are looked up here rather than in loadComponents. For an unknown payment method
     * the panel is still shown, with its layout-default texts. For cash, a positive change such as
     * 20 is shown as "Dinheiro (troco: R$20.00)"; a change of zero or less shows just "Dinheiro".
     */
    private void setupForPaymentOnDelivery() {
        llPaymentOnDelivery = findViewById(R.id.llPaymentOnDelivery);
        tvPaymentMethod = findViewById(R.id.tvPaymentMethod);
        tvTitlePayment = findViewById(R.id.tvTitlePayment);

        llPaymentOnDelivery.setVisibility(View.VISIBLE);

        switch (order.getPaymentMethod()) {
            case "Dinheiro":
                tvTitlePayment.setText("Pagamento na entrega");
                if (order.getChange() > 0)
                    tvPaymentMethod.setText(String.format(Locale.getDefault(), "Dinheiro (troco: R$%.2f)", order.getChange()));
                else
                    tvPaymentMethod.setText("Dinheiro");
                break;
            case "CartaoDebito":
                tvTitlePayment.setText("Pagamento na entrega");
                tvPaymentMethod.setText("Cartão de Débito");
                break;
            case "CartaoCredito":
                tvTitlePayment.setText("Pagamento pelo App");
                tvPaymentMethod.setText("Cartão de Crédito");
                break;
        }
    }

    /**
     * Replaces bottleItems on every call, so repeated calls never add the same item twice. Items
     * with zero or fewer empty gallons are left out.
     */
    private int getBottleCount(List<Product> items) {
        bottleItems = new ArrayList<>();
        for (Product item : items) {
            if (item.getEmptyGallon() > 0)
                bottleItems.add(item);
        }
        return bottleItems.size();
    }

    private void setupForBottleReturn() {
        tvBottleReturn = findViewById(R.id.tvBottleReturn);
        rvBottleReturn = findViewById(R.id.rvBottleReturn);

        tvBottleReturn.setVisibility(View.VISIBLE);
        rvBottleReturn.setVisibility(View.VISIBLE);

        // The same adapter type as the main item list is reused with a bottle row layout, fed only
        // the items collected by getBottleCount.
        OrderItemsAdapter adapter = new OrderItemsAdapter(this, bottleItems, R.layout.row_order_bottle);
        setupList(rvBottleReturn, adapter, false);
    }

    /**
     * Maps server status codes to Portuguese badge labels; an unknown code yields an empty label.
     */
    private String getDeliveryStatus(String orderStatus) {
        switch (orderStatus) {
            case "pedidoAndamento":
            case "aCaminho":
                return "A caminho";
            case "pedidoEntregue":
                return "Entregue";
            case "pedidoCancelado":
                return "Cancelado";
            case "pedidoRealizado":
                return "Novo";
            case "pedidoConfirmado":
                return "Confirmado";
            case "entregaMalSucedida":
                return "Entrega mal sucedida";
        }
        return "";
    }

    /**
     * Uses a vertical linear layout manager with default animations. Each call with hasLine adds
     * another divider decoration, so calling it twice on the same list draws the divider twice.
     */
    private void setupList(RecyclerView recyclerView,
                           RecyclerView.Adapter adapter,
                           boolean hasLine) {
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (hasLine)
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter.notifyDataSetChanged();
    }

    /**
     * Gives the badge the "going" background and shows the cancel panel with only its button
     * wired.
     */
    private void setupForOnWayOrder() {
        tvOrderStatus.setBackground(getResources().getDrawable(R.drawable.shape_delivery_going));

        llCancelOrder = findViewById(R.id.llCancelOrder);
        btnCancelOrder = findViewById(R.id.btnCancelOrder);

        llCancelOrder.setVisibility(View.VISIBLE);

        btnCancelOrder.setOnClickListener(this);
    }

    private void setupForDeliveredOrder() {
        tvOrderStatus.setBackground(getResources().getDrawable(R.drawable.shape_delivery_complete));
    }

    private void setupForCanceledOrder() {
        tvOrderStatus.setBackground(getResources().getDrawable(R.drawable.shape_delivery_canceled));
    }

    /**
     * A new order gets the accept/decline panel. Both buttons route through onClick, which starts
     * the deadline screen or the cancellation screen in refusal mode.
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
     * Shows both the choose-deliverer and cancel panels. The response handler then hides the
     * deliverer button for in-progress statuses.
     */
    private void setupForAcceptedOrder() {
        tvOrderStatus.setBackground(getResources().getDrawable(R.drawable.bg_blue_button));

        llChooseDeliverer = findViewById(R.id.llChooseDeliverer);
        btnChooseDeliverer = findViewById(R.id.btnChooseDeliverer);
        btnCancelOrder = findViewById(R.id.btnCancelOrder);

        llChooseDeliverer.setVisibility(View.VISIBLE);

        btnChooseDeliverer.setOnClickListener(this);

        llCancelOrder = findViewById(R.id.llCancelOrder);

        llCancelOrder.setVisibility(View.VISIBLE);

        // The panel has no case in onClick, so tapping the panel outside the button does nothing.
        llCancelOrder.setOnClickListener(this);
        btnCancelOrder.setOnClickListener(this);
    }

    private void displayErrorDialog(String message) {
        ErrorDialog.showErrorDialog(this, message);
    }

    @Override
    public void onClick(View v)
    {
        // This default intent is replaced in every case that starts an activity, so the back, map
        // and favourite cases never use it.
        Intent intent = new Intent();
        intent.putExtra("order", order);
        switch (v.getId())
        {
            case R.id.ivBackArrow:
                onBackPressed();
                break;
            case R.id.btnOpenMap:
                openMaps(order);
                tagButtonClickAppendingScreenName("Abrir mapa");
                break;
            case R.id.btnAccept:
                // The request codes NEW, CANCEL and SET_DELIVERER are not checked in
                // onActivityResult. Only RESULT_DECLINE is treated differently there.
                intent = new Intent(this, OrderDeadlineActivity.class);
                intent.putExtra("order", order);
                startActivityForResult(intent, OrdersFragment.NEW);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                tagButtonClickAppendingScreenName("Aceitar");
                break;
            case R.id.btnDecline:
                tagButtonClickAppendingScreenName("Recusar");
                intent = new Intent(this, CancellationActivity.class);
                intent.putExtra("order", order);
                // "refusing" and indexTab 0 mark a refusal of a new order, whereas the cancel case
                // below sends indexTab 1 and no refusing flag.
                intent.putExtra("refusing", true);
                intent.putExtra("indexTab", 0);
                startActivityForResult(intent, RESULT_DECLINE);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            case R.id.btnChooseDeliverer:
                intent = new Intent(this, OrderDelivererActivity.class);
                intent.putExtra("order", order);
                startActivityForResult(intent, OrdersFragment.SET_DELIVERER);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                tagButtonClickAppendingScreenName("Escolher entregador");
                break;
            case R.id.btnCancelOrder:
                intent = new Intent(this, CancellationActivity.class);
                intent.putExtra("order", order);
                intent.putExtra("indexTab", 1);
                startActivityForResult(intent, OrdersFragment.CANCEL);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                tagButtonClickAppendingScreenName("Cancelar");
                break;
            case R.id.ivFavorite:
                // The listener is always attached, so the favourite check is repeated here; for
                // other distributors a tap does nothing.
                if(user.getId().equals(String.valueOf(order.getDistribuidorFavoritoID()))) {
                    showDialoInfo();
                }
                break;
        }


    }

    /**
     * Inflates the info layout into an alert dialog whose close icon dismisses it. A fresh dialog
     * is built on every tap.
     */
    private void showDialoInfo() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.info_dialog, null);
        dialog.setView(dialogView);

        AlertDialog infoDialog = dialog.create();
        ImageView ivCloseInfo = dialogView.findViewById(R.id.ivCloseInfo);
        ivCloseInfo.setOnClickListener(view -> {
            infoDialog.dismiss();
        });

        infoDialog.show();
    }

    /**
     * First tries a geo: URI with the address coordinates plus the encoded address as the search
     * query. If starting it throws, it falls back to a navigation link built from the order's own
     * lat/lng getters, pinned to one app package.
     */
    private void openMaps(Order order) {
        try {
            Uri u = Uri.parse(String.format(Locale.getDefault(),
                    "geo:%s,%s?q=%s",
                    order.getAddress().getLatitude(),
                    order.getAddress().getLongitude(),
                    Uri.encode(order.getAddress().getAddressForMaps())));
            Intent i = new Intent(Intent.ACTION_VIEW, u);
            // The flag is needed because the start goes through the base context, and Android
            // requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
            // context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getBaseContext().startActivity(i);
        }
        catch (Exception e) {
            Uri u = Uri.parse(String.format(Locale.getDefault(),
                    "https://waze.com/ul?ll=%s,%s&navigate=yes",
                    order.getLat(),
                    order.getLng()));
            Intent i = new Intent(Intent.ACTION_VIEW, u);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setPackage("com.waze");
            // Resolving first avoids a second exception when the pinned app is not installed; in
            // that case the user gets an error dialog instead.
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivity(i);
            }
            else
                displayErrorDialog("Não foi possível abrir o mapa!");
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Plays the reverse of the slide used when screens open from here.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Any result other than RESULT_CANCELED is passed upward with the current order attached. For
     * the decline request the result code becomes RESULT_DECLINE whatever the child returned: a
     * child result of RESULT_OK (-1) reaches the caller as 2. The child must supply a data intent
     * for non-cancelled results, because it is used directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != RESULT_CANCELED) {
            data.putExtra("order", order);
            setResult(requestCode == RESULT_DECLINE ? RESULT_DECLINE : resultCode, data);
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }
}
