package br.garleno.dist.bonafont.hod.view.orders.da;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.model.DeliveryTime;
import br.garleno.dist.bonafont.hod.model.Order;
import br.garleno.dist.bonafont.hod.service.OrderService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.view.BaseActivity;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;
import br.garleno.dist.bonafont.hod.view.orders.OrdersActivity;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Cancels or refuses an order. It reads the extras "order" (required, since its number is shown at
 * once), "indexTab" and "refusing".
 */
public class CancellationActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    ImageView ivBackArrow;
    TextView tvOrderNumber;
    TextView tvOrderStatus;
    TextView tvTitle;
    EditText etReason;
    Button btnConfirm;
    Spinner spReason;
    RelativeLayout rlReason;
    RelativeLayout rlWhat;

    Order order;

    int indexTab;

    boolean isRefusing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancellation);
        loadComponents();

        // Set after loadComponents, so analytics tagged during setup do not see this name.
        screenName = "BadDeliveryOrder";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_left_out);
    }

    private void loadComponents() {
        order = getIntent().getParcelableExtra("order");
        indexTab = getIntent().getIntExtra("indexTab", 0);
        isRefusing = getIntent().getBooleanExtra("refusing", false);

        ivBackArrow = findViewById(R.id.ivBackArrow);
        tvOrderNumber = findViewById(R.id.tvOrderNumber);
        tvOrderStatus = findViewById(R.id.tvOrderStatus);
        tvTitle = findViewById(R.id.tvTitle);
        spReason = findViewById(R.id.spReason);
        rlReason = findViewById(R.id.rlReason);
        rlWhat = findViewById(R.id.rlWhat);
        etReason = findViewById(R.id.etReason);
        btnConfirm = findViewById(R.id.btnConfirm);

        ivBackArrow.setOnClickListener(this);
        tvOrderStatus.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        spReason.setOnItemSelectedListener(this);
        etReason.addTextChangedListener(watcher());

        displayContent();
        // This is the method, not the field of the same name. When refusing, it hides the rlWhat
        // section and retitles the screen.
        isRefusing();
    }

    private void displayContent() {
        tvOrderNumber
                .setText(String.format(Locale.getDefault(),
                        "#%s",
                        order.getOrderNumber()));
    }

    private void isRefusing() {
        if (isRefusing) {
            rlWhat.setVisibility(View.GONE);
            tvTitle.setText("Recusar pedido");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBackArrow:
            case R.id.tvOrderStatus:
                onBackPressed();
                break;
            case R.id.btnConfirm:
                tagButtonClickAppendingScreenName( isRefusing ? "Recusar pedido" : "Cancelar pedido");

                // When cancelling, the "Outro Motivo" choice requires a comment. When refusing, no
                // reason check is made at this point.
                if (!isRefusing) {
                    if (getReason().equals("OutroMotivo")) {
                        if (etReason.getText().toString().isEmpty()) {
                            displayError("O comentário é obrigatório");
                        } else
                            cancelOrder();
                    } else
                        cancelOrder();
                } else {
                    // Carries the order back to the caller, which reads it as "order".
                    Intent intent = new Intent();
                    intent.putExtra("order", order);
                    declineOrder(intent);
                }
                break;
        }
    }

    /**
     * On success, reopens OrdersActivity instead of returning a result.
     */
    private void cancelOrder() {

        LoadingDialog.show(this);

        OrderService service = new OrderService(this);
        service.postCancelOrder(order.getOrderNumber(),
                getReason(),
                etReason.getText().toString(),
                new Callback<ResponseWrapper<String>>() {

                    @Override
                    public void onResponse(Call<ResponseWrapper<String>> call,
                                           Response<ResponseWrapper<String>> response) {

                        LoadingDialog.hide();

                        if (response.isSuccessful()) {
                            // The HTTP call can succeed while the body still reports failure, so
                            // both are checked.
                            if (response.body().getSuccess()) {
                                Intent intent = new Intent(CancellationActivity.this,
                                        OrdersActivity.class);
                                intent.putExtra("indexTab", indexTab);
                                // CLEAR_TASK with NEW_TASK empties the task, so OrdersActivity
                                // becomes its only screen and back cannot return here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                try {
                                    displayError(response.body().getMessage());
                                } catch (Exception e) {
                                    displayError(e.getMessage());
                                }
                            }
                        } else {
                            try {
                                // The error body must be JSON with a "Mensagem" field. Otherwise
                                // the parse exception's message is shown instead.
                                JSONObject obj = new JSONObject(response.errorBody()
                                        .string());

                                displayError(obj.getString("Mensagem"));
                            } catch (Exception e) {
                                displayError(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {

                        LoadingDialog.hide();
                        displayError(t.getMessage());
                    }
                });
    }

    /**
     * Sends only the typed comment; the spinner reason is not part of a refusal.
     */
    private void declineOrder( Intent intent ) {
        LoadingDialog.show(this);

        OrderService service = new OrderService(this);
        service.putDeclineOrder(order.getOrderNumber(),
                etReason.getText().toString(),
                new Callback<ResponseWrapper<List<DeliveryTime>>>() {

                    @Override
                    public void onResponse(Call<ResponseWrapper<List<DeliveryTime>>> call,
                                           Response<ResponseWrapper<List<DeliveryTime>>> response) {

                        LoadingDialog.hide();

                        if (response.isSuccessful()) {
                            if (response.body().getSuccess()) {
                                // RESULT_OK with the order lets the caller update its list.
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                overridePendingTransition(R.anim.slide_left_in,
                                        R.anim.slide_left_out);
                            } else {
                                try {
                                    displayError(response.body().getMessage());
                                } catch (Exception e) {
                                    displayError(e.getMessage());
                                }
                            }
                        } else {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody()
                                        .string());

                                displayError(obj.getString("Mensagem"));
                            } catch (Exception e) {
                                displayError(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<DeliveryTime>>> call,
                                          Throwable t) {

                        LoadingDialog.hide();
                        // Shows the generic error only when userDisableError returns false.
                        if(!getUserUtil().userDisableError(CancellationActivity.this, t.getMessage()))
                            displayError(t.getMessage());
                    }
                });
    }

    private void displayError(String message) {
        ErrorDialog.showErrorDialog(this, message);
    }

    private ShortTextWatcher watcher() {
        return new ShortTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // When cancelling, the button is enabled if there is a comment or the spinner
                // position is below 2. When refusing, a comment is required. For example, position
                // 0 with empty text is enabled, while position 2 with empty text is disabled.
                if (!isRefusing)
                    btnConfirm.setEnabled(
                            !(etReason.getText().toString().isEmpty())
                                    || spReason.getSelectedItemPosition() < 2);
                else
                    btnConfirm.setEnabled(
                            !(etReason.getText().toString().isEmpty()));
            }
        };
    }

    public String getReason() {
        // Drops spaces and replaces only "é" and "ç". For example, "Cliente ausência" becomes
        // "Clienteausencia"; other accents such as "á" stay.
        return spReason.getSelectedItem().toString()
                .replace(" ", "")
                .replace("é", "e")
                .replace("ç","c");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Same rule as the text watcher: only when cancelling may a position below 2 go without a
        // comment.
        btnConfirm.setEnabled(!(etReason.getText()
                .toString()
                .isEmpty()) || (!isRefusing && position < 2));
        tagButtonClickAppendingScreenName("Motivo");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Leaves the before and during callbacks empty so that users of this class implement only
     * afterTextChanged.
     */
    public abstract class ShortTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}
