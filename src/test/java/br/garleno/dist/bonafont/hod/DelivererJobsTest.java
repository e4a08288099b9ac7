package br.garleno.dist.bonafont.hod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import br.garleno.dist.bonafont.hod.view.orders.OrdersActivity;
import br.garleno.dist.bonafont.hod.view.orders.deliverer.DelivererOrderDetailsActivity;
import br.garleno.dist.bonafont.hod.view.orders.deliverer.DeliveryCancellationActivity;
import br.garleno.dist.bonafont.hod.view.orders.deliverer.OrderDelivererDetailActivity;

/** The deliverer's jobs: order lists, confirming a delivery, reporting an unsuccessful one, full details. */
public class DelivererJobsTest extends AppTest {

    @Before
    public void setUpScreens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void listsOpenAndDeliveredOrdersOfTheDeliverer() {
        OrdersActivity orders = openOrders("entregador@exemplo.com");
        assertTrue(screenTexts(orders).containsAll(List.of("Aberto", "Entregue")));

        RecyclerView open = list(orders, 0);
        assertEquals(2, open.getAdapter().getItemCount());
        assertEquals(List.of("Novos pedidos", "#1007", "1.8km", "Rua Albuquerque Lins, 120, Ap 31\nSanta Cecília, São Paulo/SP"),
                texts(open.getChildAt(0)));
        assertEquals(List.of("#1008", "2.6km", "Rua Barra Funda, 455\nBarra Funda, São Paulo/SP"), texts(open.getChildAt(1)));
        // Only the favourite distributor's badge (order 1008) opens the info dialog.
        assertFalse(open.getChildAt(0).findViewById(R.id.ivFavorite).isClickable());
        open.getChildAt(1).findViewById(R.id.ivFavorite).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ivCloseInfo));

        ((ViewPager) orders.findViewById(R.id.vpContent)).setCurrentItem(1);
        RecyclerView delivered = list(orders, 1);
        waitUntil(() -> delivered.getAdapter().getItemCount() == 1);
        delivered.layout(0, 0, 1080, 1920);
        assertTrue(texts(delivered.getChildAt(0)).containsAll(List.of("#1011", "3.3km")));

        // A tap on a row opens its details screen for a result.
        IntentForResult started = tapRow(orders, delivered, 0);
        assertEquals(0, started.requestCode);
        DelivererOrderDetailsActivity details = Robolectric.buildActivity(DelivererOrderDetailsActivity.class, started.intent).setup().get();
        waitUntil(() -> ((TextView) details.findViewById(R.id.tvAddress)).length() > 0);
        assertTrue(screenTexts(details).contains("#1011"));
        // A delivered order offers no action.
        assertEquals(View.GONE, details.findViewById(R.id.btnConfirm).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.btnCancel).getVisibility());
    }

    @Test
    public void showsTheEmptyMessageWithoutOrders() {
        OrdersActivity orders = openOrders("marcos@exemplo.com");
        assertEquals(List.of("Não possui nenhum pedido\naberto"), texts(fragmentView(orders, 0).findViewById(R.id.llNoOrders)));
        assertEquals(List.of("Não possui nenhum pedido\nentregue"), texts(fragmentView(orders, 1).findViewById(R.id.llNoOrders)));
    }

    @Test
    public void confirmsADelivery() {
        OrdersActivity orders = openOrders("entregador@exemplo.com");
        IntentForResult started = tapRow(orders, list(orders, 0), 0);
        DelivererOrderDetailsActivity details = openDetails(started.intent);
        // The map can't draw without Play services: it shows its own notice, the rest of the screen works.
        assertTrue(screenTexts(details).stream().anyMatch(t -> t.contains("Google Play services")));
        assertTrue(screenTexts(details).containsAll(List.of("#1007", "Rua Albuquerque Lins, 120, Ap 31\nSanta Cecília, São Paulo/SP")));

        details.findViewById(R.id.btnConfirm).performClick();
        waitUntil(details::isFinishing);

        assertEquals(DelivererOrderDetailsActivity.FINISHED, shadowOf(details).getResultCode());
        assertEquals("pedidoEntregue", backend.order("1007").get("Status").getAsString());
        assertEquals("Dinheiro", backend.order("1007").get("FormaPagamento").getAsString());
        shadowOf(orders).receiveResult(started.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals(1, list(orders, 0).getAdapter().getItemCount());
        assertEquals("#1008", texts(list(orders, 0).getChildAt(0)).get(0));
    }

    @Test
    public void confirmingAsksForTheLocationPermissionFirst() {
        OrdersActivity orders = openOrders("entregador@exemplo.com");
        IntentForResult started = tapRow(orders, list(orders, 0), 1);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DelivererOrderDetailsActivity details = openDetails(started.intent);

        details.findViewById(R.id.btnConfirm).performClick();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION),
                List.of(shadowOf(details).getLastRequestedPermission().requestedPermissions));
        details.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        waitUntil(() -> screenTexts(details).contains("Necessário aceitar a permissão para confirmar entrega."));
        assertEquals("aCaminho", backend.order("1008").get("Status").getAsString());

        // Once granted, the confirmation goes on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        details.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(details::isFinishing);
        assertEquals(DelivererOrderDetailsActivity.FINISHED, shadowOf(details).getResultCode());
        assertEquals("pedidoEntregue", backend.order("1008").get("Status").getAsString());
        assertEquals("CartaoDebito", backend.order("1008").get("FormaPagamento").getAsString());
    }

    @Test
    public void reportsAnUnsuccessfulDelivery() {
        OrdersActivity orders = openOrders("entregador@exemplo.com");
        IntentForResult toDetails = tapRow(orders, list(orders, 0), 0);
        DelivererOrderDetailsActivity details = openDetails(toDetails.intent);
        details.findViewById(R.id.btnCancel).performClick();
        IntentForResult toReport = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(DeliveryCancellationActivity.class.getName(), toReport.intent.getComponent().getClassName());
        DeliveryCancellationActivity report = Robolectric.buildActivity(DeliveryCancellationActivity.class, toReport.intent).setup().get();
        assertTrue(screenTexts(report).contains("#1007"));

        // A reason is needed, and "other" needs a comment.
        View confirm = report.findViewById(R.id.btnConfirm);
        assertFalse(confirm.isEnabled());
        ((RadioButton) report.findViewById(R.id.rbEmptyPlace)).setChecked(true);
        assertTrue(confirm.isEnabled());
        ((RadioButton) report.findViewById(R.id.rbOther)).setChecked(true);
        assertFalse(confirm.isEnabled());
        ((EditText) report.findViewById(R.id.etReason)).setText("Portão fechado");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        waitUntil(report::isFinishing);

        JsonObject order = backend.order("1007");
        assertEquals("entregaMalSucedida", order.get("Status").getAsString());
        JsonArray history = order.getAsJsonArray("HistoricoStatus");
        JsonObject last = history.get(history.size() - 1).getAsJsonObject();
        assertEquals("OutroMotivo", last.get("Motivo").getAsString());
        assertEquals("Portão fechado", last.get("DescricaoMotivo").getAsString());

        // The result goes back through the details screen to the list, which drops the order.
        shadowOf(details).receiveResult(toReport.intent, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
        assertTrue(details.isFinishing());
        assertEquals(DelivererOrderDetailsActivity.CANCELATION, shadowOf(details).getResultCode());
        shadowOf(orders).receiveResult(toDetails.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals(1, list(orders, 0).getAdapter().getItemCount());
        assertEquals("#1008", texts(list(orders, 0).getChildAt(0)).get(0));
    }

    @Test
    public void showsTheFullOrderDetails() {
        OrdersActivity orders = openOrders("entregador@exemplo.com");
        DelivererOrderDetailsActivity details = openDetails(tapRow(orders, list(orders, 0), 0).intent);
        details.findViewById(R.id.tvOrderStatus).performClick();
        IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        OrderDelivererDetailActivity full = Robolectric.buildActivity(OrderDelivererDetailActivity.class, started.intent).setup().get();
        waitUntil(() -> ((TextView) full.findViewById(R.id.tvClientName)).length() > 0);
        assertTrue(screenTexts(full).containsAll(List.of("#1007", "A caminho", "Gabriela Rocha", "1.8km", "Pagamento na entrega",
                "Dinheiro (troco: R$20.00)", "R$3.00", "R$15.50")));
        assertEquals(3, ((RecyclerView) full.findViewById(R.id.rvOrderUpdates)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) full.findViewById(R.id.rvOrderItems)).getAdapter().getItemCount());
        assertEquals("aCaminho", backend.order("1007").get("Status").getAsString());
    }

    @Test
    public void showsTheServersMessageWhenTheOrderNoLongerAllowsTheAction() {
        OrdersActivity orders = openOrders("entregador@exemplo.com");
        Intent toDetails = tapRow(orders, list(orders, 0), 0).intent;
        DelivererOrderDetailsActivity first = openDetails(toDetails);
        DelivererOrderDetailsActivity second = openDetails(toDetails);
        first.findViewById(R.id.btnConfirm).performClick();
        waitUntil(first::isFinishing);
        String refused = "O pedido 1007 está no status pedidoEntregue e não permite esta ação";

        second.findViewById(R.id.btnConfirm).performClick();
        waitUntil(() -> screenTexts(second).contains(refused));
        assertFalse(second.isFinishing());
        assertTrue(second.findViewById(R.id.btnConfirm).isEnabled());

        tapError(second);
        second.findViewById(R.id.btnCancel).performClick();
        DeliveryCancellationActivity report = Robolectric.buildActivity(DeliveryCancellationActivity.class,
                shadowOf(second).getNextStartedActivityForResult().intent).setup().get();
        ((RadioButton) report.findViewById(R.id.rbEmptyPlace)).setChecked(true);
        report.findViewById(R.id.btnConfirm).performClick();
        waitUntil(() -> screenTexts(report).contains(refused));
        assertFalse(report.isFinishing());
        assertEquals("pedidoEntregue", backend.order("1007").get("Status").getAsString());
    }

    @Test
    public void listShowsTheMessageWhenTheServerRefuses() {
        storeUser("entregador@exemplo.com", "Senha123", "entregador", "51", "Entregador");
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, new Intent()).setup().get();
        waitUntil(() -> screenTexts(orders).contains("Usuário não autenticado"));
    }

    private OrdersActivity openOrders(String login) {
        signIn(login, "Senha123");
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, new Intent()).setup().get();
        waitUntil(() -> list(orders, 0).getAdapter() != null && list(orders, 1).getAdapter() != null);
        return orders;
    }

    private static View fragmentView(OrdersActivity orders, int tab) {
        return orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpContent + ":" + tab).getView();
    }

    /** The tab's list, laid out so its rows exist. */
    private static RecyclerView list(OrdersActivity orders, int tab) {
        RecyclerView rv = fragmentView(orders, tab).findViewById(R.id.rvOrders);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static IntentForResult tapRow(OrdersActivity orders, RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        return shadowOf(orders).getNextStartedActivityForResult();
    }

    private static DelivererOrderDetailsActivity openDetails(Intent intent) {
        DelivererOrderDetailsActivity details = Robolectric.buildActivity(DelivererOrderDetailsActivity.class, intent).setup().get();
        waitUntil(() -> ((TextView) details.findViewById(R.id.tvAddress)).length() > 0);
        return details;
    }
}
