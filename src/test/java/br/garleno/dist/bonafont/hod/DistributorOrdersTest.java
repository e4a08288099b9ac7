package br.garleno.dist.bonafont.hod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.model.Order;
import br.garleno.dist.bonafont.hod.view.access.login.LoginActivity;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog;
import br.garleno.dist.bonafont.hod.view.dialog.InvalidPaymentDialog;
import br.garleno.dist.bonafont.hod.view.dialog.OrderDialog;
import br.garleno.dist.bonafont.hod.view.orders.OrdersActivity;
import br.garleno.dist.bonafont.hod.view.orders.deliverer.OrderDelivererDetailActivity;
import br.garleno.dist.bonafont.hod.view.orders.da.CancellationActivity;
import br.garleno.dist.bonafont.hod.view.orders.da.OrderDeadlineActivity;
import br.garleno.dist.bonafont.hod.view.orders.da.OrderDelivererActivity;
import br.garleno.dist.bonafont.hod.view.orders.da.OrderDetailsActivity;
import br.garleno.dist.bonafont.hod.view.orders.da.OrdersFragment;

/** The distributor's order jobs: the tabbed list, details, accept, refuse, assign, cancel, maps and the pop-ups. */
public class DistributorOrdersTest extends AppTest {

    @Before
    public void setUpScreens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void ordersTabsListTheDistributorsOrders() {
        signIn("distribuidor@exemplo.com", "Senha123");
        OrdersActivity orders = openOrders(new Intent());
        OrdersFragment tab = page(orders, 0);

        assertEquals("5 pedidos novos", text(tab.requireView(), R.id.tvOrders));
        View first = row(tab, 0);
        assertEquals("#1001", text(first, R.id.tvOrderNumber));
        assertEquals("Novo", text(first, R.id.tvDeliveryStatus));
        assertEquals("Avenida Paulista, 1000 - Ap 52\nBela Vista, São Paulo/SP", text(first, R.id.tvAddress));
        assertEquals("850m", text(first, R.id.tvDistance));
        assertEquals("1.5km", text(row(tab, 1), R.id.tvDistance));
        assertEquals("AGENDADO", text(row(tab, 1), R.id.tvSchedulingStatus));

        tab.onRefresh();
        waitUntil(() -> tab.requireView().findViewById(R.id.nsv).isShown());
        assertEquals(5, rows(tab).getAdapter().getItemCount());

        assertEquals("4 pedidos confirmados", showTab(orders, 1));
        OrdersFragment confirmed = page(orders, 1);
        assertEquals("Confirmado", text(row(confirmed, 0), R.id.tvDeliveryStatus));
        assertEquals("A caminho", text(row(confirmed, 1), R.id.tvDeliveryStatus));
        assertEquals("Entrega mal sucedida", text(row(confirmed, 3), R.id.tvDeliveryStatus));
        assertEquals(View.VISIBLE, row(confirmed, 0).findViewById(R.id.tvChooseDelivery).getVisibility());
        assertEquals(View.GONE, row(confirmed, 1).findViewById(R.id.tvChooseDelivery).getVisibility());
        assertEquals("1 pedidos cancelados", showTab(orders, 2));
        assertEquals("Cancelado", text(row(page(orders, 2), 0), R.id.tvDeliveryStatus));
        row(page(orders, 2), 0).findViewById(R.id.rlLayout).performClick();
        assertEquals(0, shadowOf(orders).getNextStartedActivityForResult().requestCode);
        assertEquals("1 pedidos entregues", showTab(orders, 3));
        assertEquals("Entregue", text(row(page(orders, 3), 0), R.id.tvDeliveryStatus));
    }

    @Test
    public void aTabWithoutOrdersShowsTheEmptyMessage() {
        signIn("inativo@exemplo.com", "Senha123");
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, new Intent().putExtra("indexTab", 3)).setup().get();
        OrdersFragment tab = page(orders, 3);
        waitUntil(() -> tab.requireView().findViewById(R.id.llNoOrders).isShown());

        assertEquals(3, ((ViewPager) orders.findViewById(R.id.vpContent)).getCurrentItem());
        assertEquals("Não possui nenhum \npedido entregue", text(tab.requireView(), R.id.tvNoOrders));
        assertEquals(View.GONE, rows(tab).getVisibility());
    }

    @Test
    public void orderDetailsShowTheOrder() {
        signIn("distribuidor@exemplo.com", "Senha123");
        OrdersActivity orders = openOrders(new Intent());
        row(page(orders, 0), 0).findViewById(R.id.rlLayout).performClick();
        IntentForResult toDetails = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(OrdersFragment.NEW, toDetails.requestCode);
        OrderDetailsActivity details = openDetails(toDetails.intent);

        assertEquals("Novo", text(details, R.id.tvOrderStatus));
        assertEquals("Ana Souza", text(details, R.id.tvClientName));
        assertEquals("Avenida Paulista, 1000, Ap 52\nBela Vista, São Paulo/SP", text(details, R.id.tvFullAddress));
        assertEquals("850m", text(details, R.id.tvDistance));
        assertEquals("Pedido realizado em: 02/06/2025 às 09:10h ", text(details, R.id.tvTitleDate) + text(details, R.id.date_scheduling));
        assertEquals("Pagamento na entrega", text(details, R.id.tvTitlePayment));
        assertEquals("Dinheiro (troco: R$50.00)", text(details, R.id.tvPaymentMethod));
        View item = row(details.findViewById(R.id.rvOrderItems), 0);
        assertEquals("2 Galão 20L R$25.00", text(item, R.id.tvAmount) + " " + text(item, R.id.tvName) + " " + text(item, R.id.tvTotalPrice));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tvBottleReturn).getVisibility());
        assertEquals("2", text(row(details.findViewById(R.id.rvBottleReturn), 0), R.id.tvAmount));
        View update = row(details.findViewById(R.id.rvOrderUpdates), 0);
        assertEquals("09:10h Pedido Realizado", text(update, R.id.tvTime) + " " + text(update, R.id.tvLabel));
        assertEquals("R$3.00", text(details, R.id.tvFreteValue));
        assertEquals("R$28.00", text(details, R.id.tvPaymentValue));
        assertEquals(View.VISIBLE, details.findViewById(R.id.llNewOrderAcceptOrDecline).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.llChooseDeliverer).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.llCancelOrder).getVisibility());

        details.findViewById(R.id.ivFavorite).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Distribuidor favorito"));
    }

    @Test
    public void theFullDetailsButtonsOpenTheAcceptAndRefuseScreens() {
        signIn("distribuidor@exemplo.com", "Senha123");
        OrderDelivererDetailActivity full = Robolectric.buildActivity(OrderDelivererDetailActivity.class,
                orderIntent(OrderDelivererDetailActivity.class, "1001")).setup().get();
        waitUntil(() -> full.findViewById(R.id.llNewOrderAcceptOrDecline).getVisibility() == View.VISIBLE);
        full.findViewById(R.id.btnAccept).performClick();
        assertEquals(OrderDeadlineActivity.class.getName(), shadowOf(full).getNextStartedActivity().getComponent().getClassName());
        full.findViewById(R.id.btnDecline).performClick();
        Intent refuse = shadowOf(full).getNextStartedActivity();
        assertEquals(CancellationActivity.class.getName(), refuse.getComponent().getClassName());
        assertTrue(refuse.getBooleanExtra("refusing", false));
    }

    @Test
    public void detailsFollowTheScheduleThePromotionAndTheStatus() {
        signIn("distribuidor@exemplo.com", "Senha123");
        OrderDetailsActivity scheduled = openDetails(orderIntent(OrderDetailsActivity.class, "1002"));
        assertEquals("Pedido agendado para: 03/06/2025 das 08:00h até às 12:00h",
                text(scheduled, R.id.tvTitleDate) + text(scheduled, R.id.date_scheduling));
        assertEquals("STATUS DO PEDIDO: agendado", text(scheduled, R.id.tvStatus));
        assertEquals("Cartão de Débito", text(scheduled, R.id.tvPaymentMethod));

        OrderDetailsActivity promotion = openDetails(orderIntent(OrderDetailsActivity.class, "1003"));
        assertEquals("Desconto Promoção", text(promotion, R.id.tvPromotionDesc));
        assertEquals("-R$ 5,00", text(promotion, R.id.tvPromotionValue).replace('\u00a0', ' '));
        assertEquals("Pagamento pelo App", text(promotion, R.id.tvTitlePayment));
        assertEquals(View.VISIBLE, promotion.findViewById(R.id.llRate).getVisibility());

        OrderDetailsActivity onTheWay = openDetails(orderIntent(OrderDetailsActivity.class, "1007"));
        assertEquals("A caminho", text(onTheWay, R.id.tvOrderStatus));
        assertEquals(View.VISIBLE, onTheWay.findViewById(R.id.btnCancelOrder).getVisibility());
        assertEquals(View.GONE, onTheWay.findViewById(R.id.btnChooseDeliverer).getVisibility());

        OrderDetailsActivity delivered = openDetails(orderIntent(OrderDetailsActivity.class, "1011"));
        assertEquals("Entregue", text(delivered, R.id.tvOrderStatus));
        for (int id : new int[]{R.id.llNewOrderAcceptOrDecline, R.id.llChooseDeliverer, R.id.llCancelOrder})
            assertEquals(View.GONE, delivered.findViewById(id).getVisibility());
    }

    @Test
    public void acceptingANewOrderMovesItToConfirmados() {
        signIn("distribuidor@exemplo.com", "Senha123");
        OrdersActivity orders = openOrders(new Intent());
        row(page(orders, 0), 0).findViewById(R.id.rlLayout).performClick();
        IntentForResult toDetails = shadowOf(orders).getNextStartedActivityForResult();
        OrderDetailsActivity details = openDetails(toDetails.intent);
        details.findViewById(R.id.btnAccept).performClick();
        IntentForResult toDeadline = shadowOf(details).getNextStartedActivityForResult();
        OrderDeadlineActivity deadline = Robolectric.buildActivity(OrderDeadlineActivity.class, toDeadline.intent).setup().get();
        RecyclerView times = deadline.findViewById(R.id.rvDeliveryTimes);
        waitUntil(() -> times.getAdapter() != null);

        assertEquals("45 minutos", text(row(times, 1), R.id.tvAmount));
        clickRow(times, 1);
        deadline.findViewById(R.id.btnConfirm).performClick();
        waitUntil(deadline::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(deadline).getResultCode());
        assertEquals("pedidoConfirmado", backend.order("1001").get("Status").getAsString());
        assertEquals(2700, backend.order("1001").get("TempoEstimado").getAsInt());
        returnResult(details, toDeadline, deadline);
        returnResult(orders, toDetails, details);
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.vpContent)).getCurrentItem());
        waitUntil(() -> page(orders, 1).requireView().findViewById(R.id.nsv).isShown());
        assertEquals("5 pedidos confirmados", text(page(orders, 1).requireView(), R.id.tvOrders));
    }

    @Test
    public void acceptErrorsShowThePaymentDialogs() {
        signIn("distribuidor@exemplo.com", "Senha123");
        OrderDeadlineActivity refusedPayment = confirmDeadline(orderIntent(OrderDeadlineActivity.class, "1004"));
        waitUntil(() -> screenTexts(refusedPayment).contains(
                "Ops, a forma de pagamento deste cliente não foi aprovada e o pedido não pode ser aceito."));
        assertEquals("pedidoRealizado", backend.order("1004").get("Status").getAsString());

        OrderDeadlineActivity cancelled = confirmDeadline(orderIntent(OrderDeadlineActivity.class, "1005"));
        waitUntil(() -> cancelled.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof InvalidPaymentDialog));
        assertEquals("pedidoCancelado", backend.order("1005").get("Status").getAsString());
        InvalidPaymentDialog dialog = (InvalidPaymentDialog) cancelled.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof InvalidPaymentDialog).findFirst().get();
        dialog.requireView().findViewById(R.id.btnConclude).performClick();
        assertEquals(OrdersActivity.class.getName(), shadowOf(cancelled).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingANewOrderRemovesItFromTheList() {
        signIn("distribuidor@exemplo.com", "Senha123");
        OrdersActivity orders = openOrders(new Intent());
        row(page(orders, 0), 0).findViewById(R.id.rlLayout).performClick();
        IntentForResult toDetails = shadowOf(orders).getNextStartedActivityForResult();
        OrderDetailsActivity details = openDetails(toDetails.intent);
        details.findViewById(R.id.btnDecline).performClick();
        IntentForResult toRefuse = shadowOf(details).getNextStartedActivityForResult();
        CancellationActivity refuse = Robolectric.buildActivity(CancellationActivity.class, toRefuse.intent).setup().get();

        assertEquals("Recusar pedido", text(refuse, R.id.tvTitle));
        assertEquals(View.GONE, refuse.findViewById(R.id.rlWhat).getVisibility());
        ((EditText) refuse.findViewById(R.id.etReason)).setText("Sem estoque");
        refuse.findViewById(R.id.btnConfirm).performClick();
        waitUntil(refuse::isFinishing);

        JsonObject last = lastUpdate("1001");
        assertEquals("pedidoCancelado", backend.order("1001").get("Status").getAsString());
        assertEquals("RecusouPedido", last.get("Motivo").getAsString());
        assertEquals("Sem estoque", last.get("DescricaoMotivo").getAsString());
        returnResult(details, toRefuse, refuse);
        assertEquals(OrderDetailsActivity.RESULT_DECLINE, shadowOf(details).getResultCode());
        returnResult(orders, toDetails, details);
        assertEquals("4 pedidos novos", text(page(orders, 0).requireView(), R.id.tvOrders));
        assertEquals("#1002", text(row(page(orders, 0), 0), R.id.tvOrderNumber));
    }

    @Test
    public void aPushedNewOrderShowsThePopupWhoseAnswersAcceptOrRefuseIt() {
        signIn("distribuidor@exemplo.com", "Senha123");
        OrdersActivity orders = openOrders(new Intent());
        onTop(OrdersActivity.class);
        push(Map.of("alert", "Novo pedido #1001", "idpedido", "1001"));
        assertTrue(texts(popup(orders)).containsAll(List.of("#1001", "Avenida Paulista, 1000, Ap 52\nBela Vista, São Paulo/SP", "Galão 20L")));
        popup(orders).findViewById(R.id.btnAccept).performClick();
        IntentForResult toDeadline = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(OrdersActivity.ACCEPT, toDeadline.requestCode);
        OrderDeadlineActivity deadline = confirmDeadline(toDeadline.intent);
        waitUntil(deadline::isFinishing);
        assertEquals("pedidoConfirmado", backend.order("1001").get("Status").getAsString());
        returnResult(orders, toDeadline, deadline);
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.vpContent)).getCurrentItem());

        // an order that is no longer new shows no popup; the next new one does
        push(Map.of("alert", "Novo pedido #1001", "idpedido", "1001"));
        push(Map.of("alert", "Novo pedido #1002", "idpedido", "1002"));
        assertTrue(texts(popup(orders)).contains("#1002"));
        assertEquals(1, orders.getFragmentManager().getFragments().stream().filter(f -> f instanceof OrderDialog).count());
        popup(orders).findViewById(R.id.btnRefuse).performClick();
        IntentForResult toRefuse = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(OrdersActivity.DECLINE, toRefuse.requestCode);
        CancellationActivity refuse = Robolectric.buildActivity(CancellationActivity.class, toRefuse.intent).setup().get();
        assertEquals("Recusar pedido", text(refuse, R.id.tvTitle));
        ((EditText) refuse.findViewById(R.id.etReason)).setText("Sem estoque");
        refuse.findViewById(R.id.btnConfirm).performClick();
        waitUntil(refuse::isFinishing);
        assertEquals("pedidoCancelado", backend.order("1002").get("Status").getAsString());
    }

    @Test
    public void assigningADelivererFromTheDetailsShowsTheModal() {
        signIn("distribuidor@exemplo.com", "Senha123");
        OrdersActivity orders = openOrders(new Intent().putExtra("indexTab", 1));
        row(page(orders, 1), 0).findViewById(R.id.rlLayout).performClick();
        IntentForResult toDetails = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(OrdersFragment.SET_DELIVERER, toDetails.requestCode);
        OrderDetailsActivity details = openDetails(toDetails.intent);
        details.findViewById(R.id.btnChooseDeliverer).performClick();
        IntentForResult toDeliverer = shadowOf(details).getNextStartedActivityForResult();
        OrderDelivererActivity chooser = chooseDeliverer(toDeliverer.intent, 1);

        assertEquals("Marcos Lima", shadowOf(chooser).getResultIntent().getStringExtra("name"));
        assertEquals("aCaminho", backend.order("1006").get("Status").getAsString());
        assertEquals(52, backend.order("1006").get("EntregadorID").getAsInt());
        returnResult(details, toDeliverer, chooser);
        returnResult(orders, toDetails, details);
        waitUntil(() -> orders.findViewById(R.id.tvGLobalSubtitle) != null);
        String modal = text(orders, R.id.tvGLobalSubtitle);
        assertTrue(modal, modal.startsWith("Marcos Lima\n45min - ") && modal.endsWith("\nPedido #1006"));
        View moved = row(page(orders, 1), 3);
        assertEquals("#1006 A caminho", text(moved, R.id.tvOrderNumber) + " " + text(moved, R.id.tvDeliveryStatus));

        // with the modal open, Back closes it; after Fechar, Back leaves the screen
        orders.onBackPressed();
        advance(500);
        assertEquals(View.GONE, orders.findViewById(R.id.flModal).getVisibility());
        assertFalse(orders.isFinishing());
        returnResult(orders, toDetails, details);
        waitUntil(() -> orders.findViewById(R.id.flModal).isShown());
        orders.findViewById(R.id.btnClose).performClick();
        advance(500);
        assertEquals(View.GONE, orders.findViewById(R.id.flModal).getVisibility());
        orders.onBackPressed();
        assertTrue(orders.isFinishing());
    }

    @Test
    public void theRowLinkOpensTheDelivererChoice() {
        signIn("distribuidor@exemplo.com", "Senha123");
        OrdersActivity orders = openOrders(new Intent().putExtra("indexTab", 1));
        row(page(orders, 1), 3).findViewById(R.id.tvChooseDelivery).performClick();
        waitUntil(() -> shadowOf(orders).peekNextStartedActivityForResult() != null);
        IntentForResult toDeliverer = shadowOf(orders).getNextStartedActivityForResult();

        assertEquals(OrderDelivererActivity.class.getName(), toDeliverer.intent.getComponent().getClassName());
        assertEquals(OrdersFragment.SET_DELIVERER, toDeliverer.requestCode);
        chooseDeliverer(toDeliverer.intent, 0);
        assertEquals("aCaminho", backend.order("1009").get("Status").getAsString());
        assertEquals(51, backend.order("1009").get("EntregadorID").getAsInt());

        // a list left before the order arrives still opens the choice from the screen that asked
        ActivityController<OrdersActivity> left = Robolectric.buildActivity(OrdersActivity.class, new Intent().putExtra("indexTab", 1)).setup();
        waitUntil(() -> rows(page(left.get(), 1)).getAdapter() != null);
        row(page(left.get(), 1), 3).findViewById(R.id.tvChooseDelivery).performClick();
        left.pause().stop().destroy();
        waitUntil(() -> shadowOf(left.get()).peekNextStartedActivityForResult() != null);
        assertEquals(OrderDelivererActivity.class.getName(),
                shadowOf(left.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void cancellingAnAcceptedOrderSendsTheReason() {
        signIn("distribuidor@exemplo.com", "Senha123");
        OrdersActivity orders = openOrders(new Intent().putExtra("indexTab", 1));
        row(page(orders, 1), 1).findViewById(R.id.rlLayout).performClick();
        IntentForResult toDetails = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(OrdersFragment.CANCEL, toDetails.requestCode);
        OrderDetailsActivity details = openDetails(toDetails.intent);
        details.findViewById(R.id.btnCancelOrder).performClick();
        CancellationActivity cancel = Robolectric.buildActivity(CancellationActivity.class,
                shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) cancel.findViewById(R.id.etReason)).setText("Cliente viajou");
        cancel.findViewById(R.id.btnConfirm).performClick();
        waitUntil(() -> shadowOf(cancel).peekNextStartedActivity() != null);

        Intent back = shadowOf(cancel).getNextStartedActivity();
        assertEquals(OrdersActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("indexTab", 0));
        assertEquals("pedidoCancelado", backend.order("1007").get("Status").getAsString());
        assertEquals("Clientedesistiu", lastUpdate("1007").get("Motivo").getAsString());
        assertEquals("Cliente viajou", lastUpdate("1007").get("DescricaoMotivo").getAsString());
        assertEquals("3 pedidos confirmados", text(page(openOrders(back), 1).requireView(), R.id.tvOrders));
    }

    @Test
    public void anotherReasonNeedsAComment() {
        signIn("distribuidor@exemplo.com", "Senha123");
        CancellationActivity cancel = Robolectric.buildActivity(CancellationActivity.class,
                orderIntent(CancellationActivity.class, "1006").putExtra("indexTab", 1)).setup().get();
        Spinner reasons = cancel.findViewById(R.id.spReason);
        reasons.setSelection(2);
        waitUntil(() -> !cancel.findViewById(R.id.btnConfirm).isEnabled());

        cancel.findViewById(R.id.btnConfirm).performClick();
        waitUntil(() -> screenTexts(cancel).contains("O comentário é obrigatório"));
        assertEquals("pedidoConfirmado", backend.order("1006").get("Status").getAsString());

        ((EditText) cancel.findViewById(R.id.etReason)).setText("Endereço errado");
        assertTrue(cancel.findViewById(R.id.btnConfirm).isEnabled());
        cancel.findViewById(R.id.btnConfirm).performClick();
        waitUntil(() -> backend.order("1006").get("Status").getAsString().equals("pedidoCancelado"));
        assertEquals("OutroMotivo", lastUpdate("1006").get("Motivo").getAsString());
    }

    @Test
    public void openMapShowsTheAddressInAMapsApp() {
        signIn("distribuidor@exemplo.com", "Senha123");
        OrderDetailsActivity details = openDetails(orderIntent(OrderDetailsActivity.class, "1001"));
        details.findViewById(R.id.btnOpenMap).performClick();
        assertEquals("geo:-23.5649,-46.6519?q=" + Uri.encode("Avenida Paulista, 1000, Ap 52 - Bela Vista, São Paulo/SP"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        details.findViewById(R.id.btnOpenMap).performClick();
        waitUntil(() -> screenTexts(details).contains("Não foi possível abrir o mapa!"));

        Intent waze = new Intent(Intent.ACTION_VIEW, Uri.parse("https://waze.com/ul?ll=-23.5649,-46.6519&navigate=yes")).setPackage("com.waze");
        installHandler(waze, "com.waze");
        details.findViewById(R.id.btnOpenMap).performClick();
        Intent started = shadowOf(details).getNextStartedActivity();
        assertEquals(waze.getData(), started.getData());
        assertEquals("com.waze", started.getPackage());
    }

    @Test
    public void forceRegisterDialogSavesCpfAndBirthDate() {
        signIn("novo@exemplo.com", "Temp1234");
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_send) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());

        ((EditText) dialog.findViewById(R.id.etCpf)).setText("123.456.789-00");
        ((EditText) dialog.findViewById(R.id.etBirthdate)).setText("15/03/2015");
        dialog.findViewById(R.id.btn_send).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.errorCpf).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.errorBirthDate).getVisibility());

        ((EditText) dialog.findViewById(R.id.etCpf)).setText("529.982.247-25");
        ((EditText) dialog.findViewById(R.id.etBirthdate)).setText("15/03/1980");
        dialog.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> !dialog.isShowing());
        JsonObject user = backend.user("novo@exemplo.com");
        assertEquals("529.982.247-25", user.get("CPFResponsavel").getAsString());
        assertEquals("15/03/1980", user.get("DtNascResponsavel").getAsString());
        assertFalse(user.get("CarregaPopup").getAsBoolean());
        assertTrue(orders.findViewById(R.id.vpContent).isShown());
    }

    @Test
    public void updateVersionDialogOpensTheStore() {
        // antigo@ runs an app version the server no longer takes: its orders list carries PopupLoja.
        signIn("antigo@exemplo.com", "Senha123");
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_update) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.btn_update).performClick();
        assertEquals("market://details?id=br.garleno.dist.bonafont.hod", shadowOf(orders).getNextStartedActivity().getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=br.garleno.dist.bonafont.hod"));
        installHandler(web, "com.android.browser");
        dialog.findViewById(R.id.btn_update).performClick();
        assertEquals(web.getData(), shadowOf(orders).getNextStartedActivity().getData());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theFavouriteBadgeOpensItsInfo() {
        signIn("distribuidor@exemplo.com", "Senha123");
        OrdersActivity orders = openOrders(new Intent());
        View favourite = row(page(orders, 0), 0).findViewById(R.id.ivFavorite);
        favourite.performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertTrue(texts(info.getWindow().getDecorView()).contains("Este cliente escolheu você como seu distribuidor favorito."));
        info.findViewById(R.id.ivCloseInfo).performClick();
        assertFalse(info.isShowing());

        assertFalse(row(page(orders, 0), 1).findViewById(R.id.ivFavorite).isClickable());
    }

    @Test
    public void aDisabledDistributorIsLoggedOutOnAcceptAndRefuse() {
        signIn("inativo@exemplo.com", "Senha123");
        OrderDeadlineActivity deadline = confirmDeadline(orderIntent(OrderDeadlineActivity.class, "2001"));
        assertLoggedOut(deadline);

        signIn("inativo@exemplo.com", "Senha123");
        CancellationActivity refuse = Robolectric.buildActivity(CancellationActivity.class,
                orderIntent(CancellationActivity.class, "2001").putExtra("refusing", true)).setup().get();
        ((EditText) refuse.findViewById(R.id.etReason)).setText("Fechado");
        refuse.findViewById(R.id.btnConfirm).performClick();
        assertLoggedOut(refuse);
        assertEquals("pedidoRealizado", backend.order("2001").get("Status").getAsString());
    }

    // Helpers

    private static void assertLoggedOut(FragmentActivity screen) {
        String message = screen.getString(R.string.user_disable);
        waitUntil(() -> screenTexts(screen).contains(message));
        ErrorDialog shown = (ErrorDialog) screen.getSupportFragmentManager().findFragmentByTag("ErrorDialog");
        shown.requireView().findViewById(R.id.lnContent).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(SessionManager.getInstance(screen).getUser());
    }

    /** Opens the delivery-time screen for a new order, picks the first time and confirms. */
    private OrderDeadlineActivity confirmDeadline(Intent intent) {
        OrderDeadlineActivity deadline = Robolectric.buildActivity(OrderDeadlineActivity.class, intent).setup().get();
        RecyclerView times = deadline.findViewById(R.id.rvDeliveryTimes);
        waitUntil(() -> times.getAdapter() != null);
        clickRow(times, 0);
        deadline.findViewById(R.id.btnConfirm).performClick();
        return deadline;
    }

    /** Opens the deliverer list, picks the one at this position and confirms; returns the finished screen. */
    private OrderDelivererActivity chooseDeliverer(Intent intent, int position) {
        OrderDelivererActivity chooser = Robolectric.buildActivity(OrderDelivererActivity.class, intent).setup().get();
        RecyclerView list = chooser.findViewById(R.id.rvDeliverer);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        clickRow(list, position);
        chooser.findViewById(R.id.btnConfirm).performClick();
        waitUntil(chooser::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        return chooser;
    }

    private static void installHandler(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private JsonObject lastUpdate(String orderId) {
        JsonArray history = backend.order(orderId).getAsJsonArray("HistoricoStatus");
        return history.get(history.size() - 1).getAsJsonObject();
    }

    /** The Intent a list row puts for this order (the screens read only its ID before their own fetch). */
    private static Intent orderIntent(Class<? extends Activity> screen, String orderId) {
        Order order = new Order();
        order.setOrderNumber(orderId);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("order", order);
    }

    private static OrderDetailsActivity openDetails(Intent intent) {
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        waitUntil(() -> text(details, R.id.tvOrderNumber).length() > 0);
        return details;
    }

    /** Hands a finished child's result back to the screen that started it, as the system does. */
    private static void returnResult(Activity parent, IntentForResult request, Activity child) {
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Opens the orders screen and waits for the list of the tab it opens on. */
    private static OrdersActivity openOrders(Intent intent) {
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, intent).setup().get();
        OrdersFragment tab = page(orders, intent.getIntExtra("indexTab", 0));
        waitUntil(() -> rows(tab).getAdapter() != null);
        return orders;
    }

    /** Selects the tab as a tap on it does and returns the title once its list has loaded. */
    private static String showTab(OrdersActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.vpContent)).setCurrentItem(position);
        OrdersFragment tab = page(activity, position);
        waitUntil(() -> tab.requireView().findViewById(R.id.nsv).isShown() && rows(tab).getAdapter() != null);
        return text(tab.requireView(), R.id.tvOrders);
    }

    private static OrdersFragment page(OrdersActivity activity, int position) {
        return (OrdersFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpContent + ":" + position);
    }

    private static RecyclerView rows(OrdersFragment tab) {
        return tab.requireView().findViewById(R.id.rvOrders);
    }

    private static View row(OrdersFragment tab, int position) {
        return row(rows(tab), position);
    }

    /** The row view the list's adapter binds for this position. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView rv, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rv, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Lays the list out and taps the row at this position. */
    private static void clickRow(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
