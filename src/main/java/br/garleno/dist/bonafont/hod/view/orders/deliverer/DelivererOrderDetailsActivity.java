/*
 * Shows one order's delivery details to a deliverer. The order from the intent extra "order" is
 * shown at once by its number, then replaced by the server copy from getOrderDetails. That copy's
 * address fills the address text and, through setupMap and onMapReady, a map with a pin at the
 * address coordinates. Confirming sends putConfirmDelivery and, on success, closes with result
 * FINISHED and the order as extra. Cancelling or opening the status screen starts a child screen,
 * and a child result of FINISHED or CANCELATION is passed straight back to this screen's caller.
 * Failures show an error dialog with the server message, the "Mensagem" field of the error body,
 * or the exception text.
 */
package br.garleno.dist.bonafont.hod.view.orders.deliverer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.model.Order;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.service.OrderService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.utils.LocationUtils;
import br.garleno.dist.bonafont.hod.view.BaseActivity;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DelivererOrderDetailsActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Used both as a request code for child screens and as a result code. onActivityResult checks
     * only the result code, so a child returning either value also ends this screen.
     */
    public static final int CANCELATION = 10;
    public static final int FINISHED = 20;

    /**
     * Starts as the intent extra and is replaced by the server copy once loadDetails succeeds, so
     * clicks before then act on the extra.
     */
    Order order;
    User user;

    ImageView ivFavorite, ivBackArrow;
    Button btnConfirm, btnCancel;
    TextView tvAddress, tvOrderNumber, tvOrderStatus, btnOpenMap;
    MapFragment mapFragment;

    /**
     * Null until onMapReady runs, and configMap relies on it being set.
     */
    private GoogleMap mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliverer_order_details);
        loadComponents();
        screenName = "OrderConfirmation";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so the slide-left animation replaces the closing
        // transition, the same one used when a result is returned.
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void loadComponents() {

        // The caller must supply a Parcelable Order under "order". If the extra is missing,
        // getParcelableExtra returns null and the order number lookup below throws.
        order = getIntent().getParcelableExtra("order");
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapFragment);

        tvOrderNumber = findViewById(R.id.tvOrderNumber);
        tvOrderNumber.setText(String.format(Locale.getDefault(), "#%s", order.getOrderNumber()));

        tvAddress = findViewById(R.id.tvAddress);

        btnConfirm = findViewById(R.id.btnConfirm);
        btnCancel = findViewById(R.id.btnCancel);

        ivBackArrow = findViewById(R.id.ivBackArrow);

        btnOpenMap = findViewById(R.id.btnOpenMap);

        tvOrderStatus = findViewById(R.id.tvOrderStatus);

        // The check uses the intent copy, ignoring case. An order already in status
        // "pedidoEntregue" gets no confirm or cancel buttons, leaving only back, map and status
        // actions.
        if (order.getOrderStatus().equalsIgnoreCase("pedidoEntregue")) {
            btnConfirm.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }

        ivFavorite = findViewById(R.id.ivFavorite);

        ivBackArrow.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnOpenMap.setOnClickListener(this);
        tvOrderStatus.setOnClickListener(this);

        // Runs after every view is bound, because the response callback writes to ivFavorite and
        // tvAddress.
        loadDetails();
    }

    private void loadDetails() {

        OrderService orderService = new OrderService(this);
        orderService.getOrderDetails(order.getOrderNumber(), new Callback<ResponseWrapper<Order>>() {

            @Override
            public void onResponse(Call<ResponseWrapper<Order>> call, Response<ResponseWrapper<Order>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getSuccess()) {
                        order = response.body().getResponse();
                        // The favourite icon gets the salmon round shape and becomes clickable
                        // only when the favourite distributor id equals the order's distributor
                        // id. No click listener is attached to it here.
                        if (order.getDistribuidorFavoritoID() == order.getDistributorId()) {
                            ivFavorite.setBackground(getResources().getDrawable(R.drawable.shape_round_salmon));
                            ivFavorite.setClickable(true);
                        }
                        displayInfo();
                    } else {
                        try {
                            displayError(response.body().getMessage());
                        } catch (Exception e) {
                            displayError(e.getMessage());
                        }
                    }
                } else {
                    try {
                        // A non-2xx reply has its error body parsed as JSON and its "Mensagem"
                        // string shown. An unreadable body or a missing key shows the exception
                        // message instead.
                        displayError(new JSONObject(response.errorBody().string()).getString("Mensagem"));
                    } catch (Exception e) {
                        displayError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Order>> call, Throwable t) {
                LoadingDialog.hide();
                displayError(t.getMessage());
            }
        });
    }

    private void displayInfo() {
        tvAddress.setText(order.getAddress().getAddress());
        // The map is set up only after the server copy arrives, so configMap reads coordinates
        // from the refreshed order.
        setupMap();
    }

    /**
     * Opens an external map with a geo URI built from the address latitude, longitude and encoded
     * address. For example, "-23.5", "-46.6" and "Rua A 10" give geo:-23.5,-46.6?q=Rua%20A%2010.
     * If no app handles it, startActivity throws and the catch below takes over; any other
     * exception, such as a null address, lands there too.
     */
    private void openMaps(Order order) {

        try {

            Uri gmmIntentUri = Uri.parse(
                    String.format(Locale.getDefault(), "geo:%s,%s?q=%s",
                            order.getAddress().getLatitude(),
                            order.getAddress().getLongitude(),
                            Uri.encode(order.getAddress().getAddressForMaps())));

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // The start goes through the base context rather than the activity, and a start
            // outside an activity context needs FLAG_ACTIVITY_NEW_TASK.
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getBaseContext().startActivity(mapIntent);

        } catch (Exception e) {

            // Fall back to Waze when no map app handles the geo URI
            Uri gmmIntentUri = Uri.parse(
                    String.format(Locale.getDefault(), "https://waze.com/ul?ll=%s,%s&navigate=yes",
                            order.getLat(),
                            order.getLng()));

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Restricted to the Waze package. resolveActivity checks that the app exists before
            // starting, so a missing app shows the dialog instead of throwing. This link uses the
            // order's own lat and lng, not the address fields.
            mapIntent.setPackage("com.waze");
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                displayErrorDialog("Não foi possível abrir o mapa!");
            }

        }
    }

    private void displayErrorDialog(String errorMsg) {
        ErrorDialog.showErrorDialog(this, errorMsg);
    }

    private void setupMap() {
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnConfirm:

                // With location permission the confirmation is sent at once. Otherwise
                // LocationUtils asks for permission, and a grant reported under request code 1
                // leads to confirmDelivery.
                if (LocationUtils.hasPermissions(this)) {
                    requestConfirmation();
                } else {
                    LocationUtils.requestGpsPermission(this);
                }

                // The click is tagged whether or not the request was sent.
                tagButtonClickAppendingScreenName("Confirmar entrega");

                break;
            case R.id.btnCancel:

                // Hands the current order to the cancellation screen; its outcome arrives in
                // onActivityResult.
                startActivityForResult(new Intent(this, DeliveryCancellationActivity.class).putExtra("order", order), CANCELATION);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

                tagButtonClickAppendingScreenName("Entrega mal sucedida");

                break;
            case R.id.ivBackArrow:
                onBackPressed();
                break;
            case R.id.btnOpenMap:
                openMaps(order);

                tagButtonClickAppendingScreenName("Abrir mapa");

                break;
            case R.id.tvOrderStatus:

                // The status screen also uses the CANCELATION request code, which does not matter
                // because the request code is never checked on return.
                startActivityForResult(new Intent(this, OrderDelivererDetailActivity.class).putExtra("order", order), CANCELATION);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

                break;
        }

    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty grantResults array, as for an interrupted request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    confirmDelivery();
                } else {
                    displayError("Necessário aceitar a permissão para confirmar entrega.");
                }
                break;
        }
    }

    @SuppressLint("MissingPermission")
    private void confirmDelivery() {

        // The confirmation is sent before the location lookup starts, and the lookup's callback
        // does nothing with its result.
        requestConfirmation();

        LocationUtils.getUserLocation(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
            }
        });
    }

    private void requestConfirmation() {

        // Stays disabled until one of the callbacks re-enables it, so repeated taps cannot send a
        // second confirmation while one is pending.
        btnConfirm.setEnabled(false);

        LoadingDialog.show(this);

        OrderService orderService = new OrderService(this);
        orderService.putConfirmDelivery(order.getOrderNumber(), order.getPaymentMethod(), new Callback<ResponseWrapper<String>>() {

            @Override
            public void onResponse(Call<ResponseWrapper<String>> call, Response<ResponseWrapper<String>> response) {
                LoadingDialog.hide();
                btnConfirm.setEnabled(true);
                if (response.isSuccessful()) {
                    if (response.body().getSuccess()) {
                        // Returns the order to the caller with FINISHED, then finishes. The
                        // animation call must follow finish to replace the closing transition.
                        Intent intent = new Intent();
                        intent.putExtra("order", order);
                        setResult(FINISHED, intent);
                        DelivererOrderDetailsActivity.this.finish();
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    } else {
                        try {
                            displayError(response.body().getMessage());
                        } catch (Exception e) {
                            displayError(e.getMessage());
                        }
                    }
                } else {
                    try {
                        displayError(new JSONObject(response.errorBody().string()).getString("Mensagem"));
                    } catch (Exception e) {
                        displayError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {
                LoadingDialog.hide();
                btnConfirm.setEnabled(true);
                displayError(t.getMessage());
            }
        });

    }

    private void displayError(String errorMsg) {
        ErrorDialog.showErrorDialog(this, errorMsg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other child result, including RESULT_CANCELED from a back press, leaves this screen
        // open.
        if (resultCode == FINISHED || resultCode == CANCELATION) {
            setResult(resultCode, data);

            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.mapView = googleMap;

        // Dragging or pinching the map turns the map toolbar off; camera moves started by code
        // leave it on.
        mapView.setOnCameraMoveStartedListener(reason -> {
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                mapView.getUiSettings().setMapToolbarEnabled(false);
            }
        });

        configMap();
    }

    private void configMap() {

        try {

            // Clearing first keeps a repeated onMapReady from stacking a second pin.
            mapView.clear();
            mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // The my-location layer needs a location permission; the pin and the camera move below
            // do not.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Enabled only with fine or coarse location granted, because the layer throws
                // without one.
                mapView.setMyLocationEnabled(true);
            }
            mapView.getUiSettings().setZoomControlsEnabled(false);
            mapView.getUiSettings().setMyLocationButtonEnabled(true);
            mapView.getUiSettings().setCompassEnabled(true);
            mapView.getUiSettings().setRotateGesturesEnabled(true);
            mapView.getUiSettings().setZoomGesturesEnabled(true);
            mapView.getUiSettings().setMapToolbarEnabled(true);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            Double latitude, longitude;

            // Coordinates arrive as strings. A null or non-numeric value throws, and the empty
            // catch leaves the map with no camera move and no pin.
            latitude = Double.parseDouble(order.getAddress().getLatitude());
            longitude = Double.parseDouble(order.getAddress().getLongitude());

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15);
            mapView.animateCamera(cameraUpdate);

            // Marker size scales with the rounded screen density. At density 2.625 the value
            // rounds to 3, giving a 180 by 141 pixel bitmap.
            int density = Math.round(getResources().getDisplayMetrics().density);
            int tintDrawableSize = density * 60;
            int icSuccessPinSize = density * 47;

            Bitmap markerBitmap = Bitmap.createBitmap(tintDrawableSize, icSuccessPinSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(markerBitmap);

            Paint p = new Paint();
            p.setTextSize(22);
            p.setColor(Color.WHITE);

            Rect textBound = new Rect();

            int xPos = (canvas.getWidth() / 2);
            int textHalfWidth = (textBound.width() / 2);

            // The pin drawable is drawn unscaled at the top-left corner, so any part larger than
            // the bitmap is cut off.
            canvas.drawBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.pin), 0, 0, p);

            // Anchored at its centre, so the bitmap's middle sits on the address point.
            MarkerOptions markerOpt = new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                    .anchor(0.5f, 0.5f);

            mapView.addMarker(markerOpt);

            cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
            mapView.animateCamera(cameraUpdate);

        } catch (Exception e) {
        }

    }
}
