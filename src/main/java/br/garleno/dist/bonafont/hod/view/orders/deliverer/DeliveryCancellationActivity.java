/*
 * Lets a deliverer record why an order could not be delivered. The order arrives as the "order"
 * intent extra, the user picks a reason from a radio group and may type free text, and confirming
 * posts both to the order service. The confirm button is enabled only when a reason is checked
 * and, for the "other" option, the text is non-empty; the radio listener and the text watcher each
 * recompute this condition. On success the order is returned to the caller with a cancellation
 * result code; any failure shows an error dialog.
 */
package br.garleno.dist.bonafont.hod.view.orders.deliverer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.model.Order;
import br.garleno.dist.bonafont.hod.service.OrderService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.view.BaseActivity;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;

import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeliveryCancellationActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Read from the intent in loadComponents; the extra must be present, since displayContent and
     * cancelOrder dereference it.
     */
    Order order;

    ImageView ivBackArrow;
    TextView tvOrderNumber;
    TextView tvOrderStatus;
    RadioGroup rgReason;
    RadioButton rbEmptyPlace;
    RadioButton rbWrongOrder;
    RadioButton rbOther;
    RelativeLayout rlReason;
    EditText etReason;
    Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_cancellation);

        loadComponents();
        this.screenName = "CancelOrder";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the closing uses the slide-left animations; the back
        // arrow and status text also close the screen through here.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void loadComponents() {
        this.order = getIntent().getParcelableExtra("order");

        this.ivBackArrow = findViewById(R.id.ivBackArrow);
        this.tvOrderNumber = findViewById(R.id.tvOrderNumber);
        this.tvOrderStatus = findViewById(R.id.tvOrderStatus);
        this.rgReason = findViewById(R.id.rgReason);
        this.rbEmptyPlace = findViewById(R.id.rbEmptyPlace);
        this.rbWrongOrder = findViewById(R.id.rbWrongOrder);
        this.rbOther = findViewById(R.id.rbOther);
        this.rlReason = findViewById(R.id.rlReason);
        this.etReason = findViewById(R.id.etReason);
        this.btnConfirm = findViewById(R.id.btnConfirm);

        this.ivBackArrow.setOnClickListener(this);
        this.tvOrderStatus.setOnClickListener(this);
        this.btnConfirm.setOnClickListener(this);
        this.rgReason.setOnCheckedChangeListener(this);
        // Without this watcher, typing text after picking "other" would never enable the button.
        this.etReason.addTextChangedListener(watcher());

        displayContent();
    }

    private void displayContent() {
        this.tvOrderNumber.setText(String.format(Locale.getDefault(), "#%s", order.getOrderNumber()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBackArrow:
            case R.id.tvOrderStatus:
                onBackPressed();
                break;
            case R.id.btnConfirm:
                // Only checks that some reason is selected; the "other needs text" rule is
                // enforced by the button's enabled state. The click is tagged whether or not a
                // request is sent.
                if (this.rgReason.getCheckedRadioButtonId() != View.NO_ID) {
                    cancelOrder();
                }
                tagButtonClickAppendingScreenName("Confirmar");
                break;
        }
    }

    private void cancelOrder() {
        LoadingDialog.show(this);

        OrderService service = new OrderService(this);
        // The free text is sent for every reason, so it may be an empty string when a predefined
        // reason is chosen.
        service.postUndeliveredOrder(order.getOrderNumber(), getReason(), etReason.getText().toString(), new Callback<ResponseWrapper<String>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<String>> call, Response<ResponseWrapper<String>> response) {
                LoadingDialog.hide();
                if (response.isSuccessful()) {
                    // An HTTP success can still carry an application-level failure, reported
                    // through the wrapper's success flag and message.
                    if (response.body().getSuccess()) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("order", order);
                        // The caller must match result code CANCELATION and read the order back
                        // from the "order" extra.
                        setResult(DelivererOrderDetailsActivity.CANCELATION, resultIntent);
                        finish();
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    } else {
                        // If reading the body's message throws, the exception's own message is
                        // shown instead.
                        try {
                            displayError(response.body().getMessage());
                        } catch (Exception ex) {
                            displayError(ex.getMessage());
                        }
                    }
                } else {
                    try {
                        // For non-2xx replies the error body is parsed as JSON and its "Mensagem"
                        // field shown; a body that is not JSON or lacks that key falls back to the
                        // exception's message.
                        displayError(new JSONObject(response.errorBody().string()).getString("Mensagem"));
                    } catch (Exception ex) {
                        displayError(ex.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {
                // The loading dialog is hidden before the error dialog so both never show at once.
                LoadingDialog.hide();
                displayError(t.getMessage());
            }
        });
    }

    private void displayError(String errorMessage) {
        ErrorDialog.showErrorDialog(this, errorMessage);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Example: "other" checked with empty text gives (false || false) && true, so disabled;
        // any other reason with empty text gives (false || true) && true, so enabled.
        this.btnConfirm.setEnabled(
                (!this.etReason.getText().toString().isEmpty() ||
                        this.rgReason.getCheckedRadioButtonId() != this.rbOther.getId()) &&
                        this.rgReason.getCheckedRadioButtonId() != View.NO_ID
        );
        tagButtonClickAppendingScreenName("Motivo");
    }

    private String getReason() {
        // Requires a checked button; with NO_ID findViewById returns null, so this is only called
        // after onClick's check.
        RadioButton rb = findViewById(this.rgReason.getCheckedRadioButtonId());
        // Builds the reason code from the visible label: only spaces are removed and "é" and "ç"
        // replaced; other accents and letter case are kept. For example, "Endereço errado" becomes
        // "Enderecoerrado".
        return rb.getText().toString().replace(" ", "").replace("é", "e").replace("ç", "c");
    }

    private TextWatcher watcher() {
        return new ShortTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Same condition as onCheckedChanged, but reads the new text from the editable
                // rather than the field.
                btnConfirm.setEnabled(
                        (!editable.toString().isEmpty() ||
                                rgReason.getCheckedRadioButtonId() != rbOther.getId()) &&
                                rgReason.getCheckedRadioButtonId() != View.NO_ID
                );
            }
        };
    }

    /**
     * Adapter with empty before and on-change callbacks, so watchers need to override only
     * afterTextChanged.
     */
    public abstract class ShortTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {   }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {   }
    }

}
