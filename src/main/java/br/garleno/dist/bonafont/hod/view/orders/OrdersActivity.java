package br.garleno.dist.bonafont.hod.view.orders;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import br.garleno.dist.bonafont.hod.BonafontApplication;
import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.adapter.DelivererOrderPagerAdapter;
import br.garleno.dist.bonafont.hod.adapter.OrdersPagerAdapter;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.model.Order;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.service.OrderService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import br.garleno.dist.bonafont.hod.view.BaseActivity;
import br.garleno.dist.bonafont.hod.view.dialog.ModalFragment;
import br.garleno.dist.bonafont.hod.view.dialog.OrderDialog;
import br.garleno.dist.bonafont.hod.view.dialog.OrderDialogListener;
import br.garleno.dist.bonafont.hod.view.menu.MenuDrawerFragment;
import br.garleno.dist.bonafont.hod.view.menu.TermsActivity;
import br.garleno.dist.bonafont.hod.view.orders.da.CancellationActivity;
import br.garleno.dist.bonafont.hod.view.orders.da.OrderDetailsActivity;
import br.garleno.dist.bonafont.hod.view.orders.da.OrderDeadlineActivity;
import br.garleno.dist.bonafont.hod.view.orders.da.OrdersFragment;
import br.garleno.dist.bonafont.hod.view.orders.deliverer.DelivererOrderDetailsActivity;
import br.garleno.dist.bonafont.hod.view.orders.deliverer.DelivererOrdersFragment;

import com.google.android.material.tabs.TabLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists orders in tabbed pages. The pager adapter depends on the user type, and results from child
 * screens are passed to whichever page fragment is current.
 */
public class OrdersActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    DrawerLayout drawerLayout;
    CoordinatorLayout clRoot;
    TabLayout tlTabs;
    ViewPager vpContent;
    ImageView ivMenu;
    FrameLayout flModal;

    User user;
    MenuDrawerFragment fragment;
    Order order;
    ModalFragment modal;

    String orderId = "";

    boolean dismiss = false;

    public static final int ACCEPT = 10;
    public static final int DECLINE = 20;
    public static final int TRANSPORT = 30;
    public static final int CANCELED = 40;

    /**
     * Replaces orderId with the "idOrder" extra of each broadcast it receives. A broadcast without
     * that extra sets orderId to null. Then shows the new-order popup for it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            orderId = intent.getStringExtra("idOrder");
            showNewOrder();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        loadComponents();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("messageReceive"));

        BonafontApplication.get(this).tagScreen("OrdersHome_OpenOrdersTab");
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private void loadComponents() {
        drawerLayout = findViewById(R.id.drawer_layout);
        clRoot = findViewById(R.id.clRoot);
        tlTabs = findViewById(R.id.tlTabs);
        vpContent = findViewById(R.id.vpContent);
        ivMenu = findViewById(R.id.ivMenu);
        flModal = findViewById(R.id.flModal);
        // The drawer fragment must be in the layout under R.id.menu. It is configured below, and a
        // missing fragment fails there.
        fragment = (MenuDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.menu);
        // The session must hold a user, because user.getType() is read here and in every page and
        // result handler.
        user = SessionManager.getInstance(this).getUser();

        // If permission is already granted, the adapter is set before setupWithViewPager runs.
        // Otherwise it is set later from the permission callback. TabLayout builds its tabs from
        // the adapter in either order.
        checkForGpsPermissions(this);

        tlTabs.setupWithViewPager(vpContent);
        ivMenu.setOnClickListener(this);
        // Keeps one page on each side alive, so neighbouring page fragments stay findable by tag.
        vpContent.setOffscreenPageLimit(1);
        vpContent.addOnPageChangeListener(this);

        fragment.setDrawerLayout(drawerLayout);
        fragment.setRoot(clRoot);
        fragment.setUserType(user.getType());
        fragment.setUserId(user.getId());
        fragment.setupDrawerLayout();

        // Starts from the launch intent's "idOrder". The receiver may overwrite it later.
        orderId = getIntent().getStringExtra("idOrder");
        showNewOrder();
    }

    /**
     * For a distributor, fetches the pushed order named by orderId and, while it is still new,
     * shows the new-order popup. Its answers open the same screens as the details' Aceitar and
     * Recusar buttons, with ACCEPT and DECLINE as request codes.
     */
    private void showNewOrder() {
        if (!user.getType().equalsIgnoreCase("distribuidor") || orderId == null || orderId.isEmpty()
                || orderId.equals("0"))
            return;

        new OrderService(this).getOrderDetails(orderId, new Callback<ResponseWrapper<Order>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Order>> call, Response<ResponseWrapper<Order>> response) {
                if (!response.isSuccessful() || response.body() == null || !response.body().getSuccess())
                    return;
                order = response.body().getResponse();
                if (!order.getOrderStatus().equals("pedidoRealizado"))
                    return;

                OrderDialog dialog = OrderDialog.showDialog(OrdersActivity.this, order);
                if (dialog != null) dialog.setListener(new OrderDialogListener() {
                    @Override
                    public void onAccept() {
                        Intent intent = new Intent(OrdersActivity.this, OrderDeadlineActivity.class);
                        intent.putExtra("order", order);
                        startActivityForResult(intent, ACCEPT);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    }

                    @Override
                    public void onRefuse() {
                        Intent intent = new Intent(OrdersActivity.this, CancellationActivity.class);
                        intent.putExtra("order", order);
                        intent.putExtra("refusing", true);
                        intent.putExtra("indexTab", 0);
                        startActivityForResult(intent, DECLINE);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Order>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public static Boolean hasPermissions(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The context must be an Activity because of the cast below.
     */
    public void checkForGpsPermissions(Context context) {
        if (!hasPermissions(context)) {
            requestGpsPermission((Activity) context);
        } else {
            loadData();
        }
    }

    public static void requestGpsPermission(Activity activity) {
        // Request code 1 is never checked, since the result callback ignores it.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Loads data whether permission was granted or denied.
        loadData();
    }

    public void loadData() {
        // This match is case-sensitive, unlike the equalsIgnoreCase checks elsewhere. Any other
        // type leaves the pager without an adapter.
        switch (user.getType()) {
            case "distribuidor":
                setupForDA();
                break;
            case "entregador":
                setupForDeliverer();
                break;
        }
    }

    public void displayModal(Order order) {

        // Shows the container before adding the fragment so the entry animation is visible.
        flModal.setVisibility(View.VISIBLE);

        modal = ModalFragment.newInstance(order);

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out)
                .add(R.id.flModal, modal)
                .commit();
    }

    /**
     * Expects displayModal to have set modal first.
     */
    private void dismissModal() {
        dismiss = false;

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out)
                .remove(modal)
                .commit();

        Handler handler = new Handler();
        // Hides the container only after 500 ms, giving the exit animation time to play inside it.
        handler.postDelayed(() -> flModal.setVisibility(View.GONE), 500);
    }

    private void setupForDA() {

        OrdersPagerAdapter adapter = new OrdersPagerAdapter(getSupportFragmentManager());

        vpContent.setAdapter(adapter);

        // Opens the tab passed as "indexTab", or 0 when absent. CancellationActivity passes its
        // own indexTab back here.
        int currentItem = getIntent().getIntExtra("indexTab", 0);
        vpContent.setCurrentItem(currentItem);
        // Posting defers the lookup until the pager has attached its pages. Page tags have the
        // form "android:switcher:<pager id>:<position>", e.g. position 1 gives "android:switcher:"
        // + R.id.vpContent + ":1".
        vpContent.post(new Runnable() {
            @Override
            public void run() {

                OrdersFragment fragment = (OrdersFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpContent + ":"
                        + vpContent.getCurrentItem());

                fragment.loadList();

            }
        });
    }

    private void setupForDeliverer() {

        DelivererOrderPagerAdapter adapter = new DelivererOrderPagerAdapter(getSupportFragmentManager());

        vpContent.setAdapter(adapter);
    }

    public void reloadMenuImage() {
        fragment.loadPhoto();
    }

    @Override
    public void onBackPressed() {

        // dismiss is true while the modal of a successful TRANSPORT result is open, so back closes
        // the modal first; once it is closed, back leaves.
        if (!dismiss) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_left_out);
        } else
            dismissModal();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMenu:

                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                    //Analytics
                    BonafontApplication.get(this).tagScreen("Menu");
                }
                break;
            case R.id.tvChooseDelivery:
                tagButtonClick("OrdersHome_OpenOrdersTab_Escolher_entregador");
                // falls through: the click is handled by the current page
            case R.id.rlLayout:
                // The current page fragment must implement View.OnClickListener.
                View.OnClickListener fragment =
                        (View.OnClickListener) getSupportFragmentManager().findFragmentByTag(
                                "android:switcher:" + R.id.vpContent + ":"
                                        + vpContent.getCurrentItem());
                fragment.onClick(v);
                break;
            case R.id.btnClose:
                dismissModal();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without result data, an empty Order is passed to the handlers below.
        Order order = new Order();

        if (data != null) {
            order = data.getParcelableExtra("order");
            // Fills in the deliverer name from the "name" extra only when the returned order has
            // none.
            if (data.hasExtra("name") && (order.getDelivererName().isEmpty() || order.getDelivererName().equals("")))
                order.setDelivererName(data.getStringExtra("name"));
        }

        // Any exception here is swallowed, so a missing page or order leaves the list as it was
        // without notice.
        try {
            if (user.getType().equalsIgnoreCase("distribuidor")) {

                OrdersFragment fragment = (OrdersFragment) getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.vpContent + ":"
                                + vpContent.getCurrentItem());

                // Distributor results are keyed by request code. ACCEPT + RESULT_OK jumps to tab
                // 1, ACCEPT + RESULT_DECLINE marks the order declined, DECLINE with any result
                // marks it canceled, and TRANSPORT acts only on RESULT_OK.
                switch (requestCode) {
                    case ACCEPT:
                        switch (resultCode) {
                            case Activity.RESULT_OK:
                                vpContent.setCurrentItem(1);
                                break;
                            case OrderDetailsActivity.RESULT_DECLINE:
                                fragment.updateList(order, DECLINE);
                                break;
                        }
                        break;
                    case DECLINE:
                        fragment.updateList(order, CANCELED);
                        break;
                    case TRANSPORT:
                        if (resultCode == Activity.RESULT_OK) {
                            // Arms back-press to close the modal until it is dismissed.
                            dismiss = true;
                            fragment.updateList(order, TRANSPORT);
                        }
                        break;
                }
            } else {
                // Deliverer results are keyed by result code, not request code. CANCELATION
                // removes the order as canceled and FINISHED as delivered; the values only
                // coincide with ACCEPT and DECLINE.
                switch (resultCode) {
                    case DelivererOrderDetailsActivity.CANCELATION:
                        DelivererOrdersFragment fragment = (DelivererOrdersFragment) getSupportFragmentManager()
                                .findFragmentByTag("android:switcher:" + R.id.vpContent + ":"
                                        + vpContent.getCurrentItem());

                        fragment.remove(order, "Pedido cancelado!");
                        break;
                    case DelivererOrderDetailsActivity.FINISHED:
                        fragment = (DelivererOrdersFragment) getSupportFragmentManager()
                                .findFragmentByTag("android:switcher:" + R.id.vpContent + ":"
                                        + vpContent.getCurrentItem());

                        fragment.remove(order, "Pedido entregue!");
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Inside onPageSelected, getCurrentItem() already equals position, so the tag lookup finds
        // the newly selected page.
        Boolean isDa = user.getType().equalsIgnoreCase("distribuidor");

        if( isDa ) {
            OrdersFragment fragment = (OrdersFragment) getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.vpContent + ":"
                            + vpContent.getCurrentItem());

            fragment.loadList();
        } else {
            DelivererOrdersFragment fragment = (DelivererOrdersFragment) getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.vpContent + ":"
                            + vpContent.getCurrentItem());

            fragment.loadList();
        }

        // Positions past 1 keep this default. For a distributor, tab 1 is the canceled tab, so DA
        // position 1 gives "OrdersHome_CanceledTab" and deliverer position 1 gives
        // "OrdersHome_DeliveredTab".
        String screenName = "OrdersHome_DeliveredTab";
        switch ( position ){
            case 0: screenName = "OrdersHome_OpenOrdersTab"; break;
            case 1: screenName = "OrdersHome_DeliveredTab"; break;
        }

        if( isDa && position == 1 )
            screenName = "OrdersHome_CanceledTab";

        BonafontApplication.get(this).tagScreen(screenName);
    }


    /**
     * The close button, the cancel button and a tap on the background all just dismiss. Only the
     * read button opens TermsActivity.
     */
    private void showDialogTerms () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_terms, null);
        ConstraintLayout constraintLayoutTerms = dialogLayout.findViewById(R.id.cl_background_terms_dialog);
        Button btnCloseDialog = dialogLayout.findViewById(R.id.btn_close_terms_dialog);
        Button btnLeitura = dialogLayout.findViewById(R.id.btn_terms_ok);
        Button btnCancelar = dialogLayout.findViewById(R.id.btn_terms_cancel);

        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();

        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        constraintLayoutTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnLeitura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(OrdersActivity.this, TermsActivity.class));
            }
        });

        // A transparent window lets the layout's own background and shape show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
