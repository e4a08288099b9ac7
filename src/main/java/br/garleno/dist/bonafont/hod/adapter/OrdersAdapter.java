/*
 * Displays a list of orders in a RecyclerView, one row per order, styled by its status.
 * getItemViewType maps each order's status string to one of five view-type codes.
 * onCreateViewHolder inflates a row and applies the type-specific styling once through
 * setupDisplay, while onBindViewHolder fills in the order's text, favourite marker, address and
 * distance through setupFields. Row taps and the choose-delivery button go to the Context, which
 * must implement View.OnClickListener, and each clickable view carries its Order as a tag.
 * updateOrder and removeOrder take an order out of the shared list and notify the view.
 */
package br.garleno.dist.bonafont.hod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.SessionManager;
import br.garleno.dist.bonafont.hod.model.Order;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.utils.DisplayUtils;
import br.garleno.dist.bonafont.hod.utils.LocationUtils;

import java.util.List;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ViewHolder> {
    /**
     * The same list object the caller passed in; updateOrder and removeOrder change it directly,
     * so the caller sees the removals too.
     */
    private List<Order> orders;
    private Context context;
    /**
     * Session user read once in the constructor; setupFields compares its id with each order's
     * favourite distributor id.
     */
    private User user;

    /**
     * View-type codes returned by getItemViewType and checked in setupDisplay; only the fact that
     * they differ matters here.
     */
    private static final int ON_WAY = 6;
    private static final int CANCELED = 8;
    private static final int DELIVERED = 7;
    private static final int NEW = 5;
    private static final int ACCEPTED = 9;

    /**
     * Holds the views of one row; type-dependent styling is applied once when the holder is
     * created, and per-order content on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlLayout;
        TextView tvOrderNumber;
        TextView tvDeliveryStatus;
        TextView tvAddress;
        TextView tvChooseDelivery;
        TextView tvDistance;
        ImageView ivFavorite;
        TextView tvSchedulingStatus;

        public ViewHolder(View itemView) {
            super(itemView);

            loadComponents();
        }

        public void loadComponents() {
            tvOrderNumber = itemView.findViewById(R.id.tvOrderNumber);
            tvDeliveryStatus = itemView.findViewById(R.id.tvDeliveryStatus);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            tvChooseDelivery = itemView.findViewById(R.id.tvChooseDelivery);
            tvDistance = itemView.findViewById(R.id.tvDistance);
            rlLayout = itemView.findViewById(R.id.rlLayout);
            // The Context is cast to a click listener, so an adapter built with a Context that
            // does not implement View.OnClickListener throws ClassCastException when the first row
            // is created.
            tvChooseDelivery.setOnClickListener((View.OnClickListener) context);

            tvSchedulingStatus = itemView.findViewById(R.id.tvSchedulingStatus);

            rlLayout.setOnClickListener((View.OnClickListener) context);
            ivFavorite = itemView.findViewById(R.id.ivFavorite);
        }

        public void setupFields(Order order) {

            if (order.isAgendamento()) {
                tvSchedulingStatus.setVisibility(View.VISIBLE);
                tvSchedulingStatus.setText("AGENDADO");
            } else {
                tvSchedulingStatus.setVisibility(View.GONE);
            }

            // An order number of 123 is shown as "#123".
            tvOrderNumber.setText(String.format("#%s", order.getOrderNumber()));

            tvDeliveryStatus.setText(getDeliveryStatus(order.getOrderStatus()));

            // The order counts as this user's favourite when the user's id string equals the
            // favourite distributor id as text, e.g. "42" against 42; only then does tapping the
            // icon open the info dialog.
            if (user.getId().equals(String.valueOf(order.getDistribuidorFavoritoID()))) {
                ivFavorite.setBackground(itemView.getResources().getDrawable(R.drawable.shape_round_salmon));
                ivFavorite.setOnClickListener(v -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Inflated without a parent because the dialog supplies its own window; the
                    // close icon in that layout dismisses the dialog.
                    View view = LayoutInflater.from(context).inflate(R.layout.info_dialog, null);
                    builder.setView(view);

                    AlertDialog alertDialog = builder.create();
                    ImageView ivCloseInfo = view.findViewById(R.id.ivCloseInfo);
                    ivCloseInfo.setOnClickListener(v1 -> alertDialog.dismiss());

                    alertDialog.show();
                });
            } else {
                ivFavorite.setBackground(itemView.getResources().getDrawable(R.drawable.shape_round_gray));
                ivFavorite.setClickable(false);
            }

            String addressLabel = order.getAddress().getAddressLabel();
            String number = order.getAddress().getNumber();
            String complement = order.getAddress().getComplement();
            String neighbourhood = order.getAddress().getDistrict();
            String city = order.getAddress().getCity();
            String state = order.getAddress().getState();

            // Both variants are built and the choice depends on whether the complement is empty,
            // e.g. "Label, 10 - Apt 2\nDistrict, City/ST" versus "Label, 10\nDistrict, City/ST".
            String addressCompleteComplement =
                    addressLabel + ", " + number + " - " + complement + "\n" + neighbourhood + ", " + city + "/" + state;
            String addressCompleteNoComplement = addressLabel + ", " + number + "\n" + neighbourhood + ", " + city + "/" + state;
            if (!complement.isEmpty()) {
                tvAddress.setText(addressCompleteComplement);
            } else {
                tvAddress.setText(addressCompleteNoComplement);
            }

            // An empty distance hides the field entirely.
            if (order.getDistance().isEmpty()) {
                tvDistance.setVisibility(View.GONE);
            } else {
                String distanceStr;
                // The parsed value is taken as metres; below 1000 it stays in metres and whole
                // numbers drop the decimal, so 850 gives "850m" and 850.5 gives "850.5m".
                double distanceInM = LocationUtils.stringToDouble(order.getDistance());

                if (distanceInM < 1000) {
                    String pattern = distanceInM % 1 == 0 ? "%.0fm" : "%.1fm";
                    distanceStr = String.format(pattern, distanceInM);
                } else {
                    // From 1000 up it is shown in kilometres: 1500 gives "1.5km" and 2000 gives
                    // "2km"; String.format uses the default locale, so the decimal separator can
                    // be a comma.
                    double distanceInKm = distanceInM / 1000;
                    String pattern = (distanceInKm % 1 == 0) ? "%.0fkm" : "%.1fkm";
                    distanceStr = String.format(pattern, distanceInKm);
                }

                tvDistance.setText(distanceStr);
            }

            // The tags let the Context's click handler tell which order was tapped; they are set
            // on every bind because holders are reused for other positions.
            tvChooseDelivery.setTag(order);
            rlLayout.setTag(order);
        }

        /**
         * Maps the status string to the badge label; "aCaminho" and "pedidoAndamento" share one
         * label, and an unknown status gives an empty label. A null status throws
         * NullPointerException, since a switch on a null String does.
         */
        public String getDeliveryStatus(String orderStatus) {
            String status;
            switch (orderStatus) {
                case "aCaminho":
                case "pedidoAndamento":
                    status = "A caminho";
                    break;
                case "pedidoRealizado":
                    status = "Novo";
                    break;
                case "pedidoEntregue":
                    status = "Entregue";
                    break;
                case "pedidoCancelado":
                    status = "Cancelado";
                    break;
                case "entregaMalSucedida":
                    status = "Entrega mal sucedida";
                    break;
                case "pedidoConfirmado":
                    status = "Confirmado";
                    break;
                default:
                    status = "";
                    break;
            }
            return status;
        }

        /**
         * Runs only from onCreateViewHolder, so a holder keeps the styling for one view type for
         * its whole life; RecyclerView reuses a holder only for positions of the same view type,
         * which keeps this styling correct.
         */
        public void setupDisplay(int viewType) {
            if (viewType == ACCEPTED) {
                tvChooseDelivery.setVisibility(View.VISIBLE);

            } else {
                tvChooseDelivery.setVisibility(View.GONE);

                // Rows without the choose-delivery button get a 10dp bottom margin under the
                // address instead.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvAddress.getLayoutParams();
                layoutParams.bottomMargin = (int) DisplayUtils.dpToPx(10, context);
                tvAddress.setLayoutParams(layoutParams);
            }

            // NEW and ACCEPTED share the "new" badge shape; the switch below covers the other
            // three types, so each type gets exactly one background.
            if (viewType == NEW || viewType == ACCEPTED) {
                tvDeliveryStatus.setBackground(context.getResources().getDrawable(R.drawable.shape_delivery_new));
            }

            switch (viewType) {
                case ON_WAY:
                    tvDeliveryStatus.setBackground(context.getResources().getDrawable(R.drawable.shape_delivery_going));
                    break;
                case DELIVERED:
                    tvDeliveryStatus.setBackground(context.getResources().getDrawable(R.drawable.shape_delivery_complete));
                    break;
                case CANCELED:
                    tvDeliveryStatus.setBackground(context.getResources().getDrawable(R.drawable.shape_delivery_canceled));
                    break;
            }
        }
    }

    /**
     * The user is captured here, so a session change after construction does not change the
     * favourite markers.
     */
    public OrdersAdapter(Context context, List<Order> orders) {
        this.orders = orders;
        this.context = context;

        SessionManager sessionManager = SessionManager.getInstance(context);
        user = sessionManager.getUser();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.orders_row, parent, false));
        holder.loadComponents();
        holder.setupDisplay(viewType);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null entry is not bound, so the row keeps whatever the reused holder last showed.
        Order order = getItem(position);
        if (order != null) {
            holder.setupFields(order);
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public Order getItem(int position) {
        return orders.get(position);
    }

    /**
     * Maps in two stages: the status string becomes an index, then the index becomes a view-type
     * code. For example "entregaMalSucedida" gives 6 and then ACCEPTED, and "pedidoRealizado"
     * gives 4 and then NEW; an unknown status leaves the index at -1 and falls to NEW.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            Order order = getItem(position);
            String status = order.getOrderStatus();
            int statusInt = -1;
            switch (status) {
                case "pedidoAndamento":
                    statusInt = 0;
                    break;
                case "aCaminho":
                    statusInt = 1;
                    break;
                case "pedidoEntregue":
                    statusInt = 2;
                    break;
                case "pedidoCancelado":
                    statusInt = 3;
                    break;
                case "pedidoRealizado":
                    statusInt = 4;
                    break;
                case "pedidoConfirmado":
                    statusInt = 5;
                    break;
                case "entregaMalSucedida":
                    statusInt = 6;
                    break;
            }
            switch (statusInt) {
                case 0: // Here we consider 'pedidoAndamento' and 'aCaminho' as ON_WAY
                case 1:
                    return ON_WAY;
                case 2:
                    return DELIVERED;
                case 3:
                    return CANCELED;
                case 5:
                case 6:
                    return ACCEPTED;
                case 4:
                default:
                    return NEW;
            }
        } catch (Exception e) {
            return NEW;
        }
    }


    /**
     * Finds the first entry equal to the given order, stores the new status and the date on it,
     * removes it from this list and returns it so the caller can place it elsewhere; returns null
     * when nothing matches. Returning right after the removal keeps the loop index valid.
     */
    public Order updateOrder(Order order, String deliveryStatus, String date) {
        for (int i = 0; i < orders.size(); i++) {
            if (order.equals(orders.get(i))) {
                Order selected = orders.get(i);
                selected.setOrderStatus(deliveryStatus);
                selected.setDeliveryStatus(date);
                orders.remove(i);
                notifyItemRemoved(i);
                return selected;
            }
        }
        return null;
    }

    /**
     * Removes only the first entry equal to the given order; with no match the list stays
     * unchanged.
     */
    public void removeOrder(Order order) {
        for (int i = 0; i < orders.size(); i++) {
            if (order.equals(orders.get(i))) {
                orders.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }


}
