/*
 * Shows a deliverer's orders in a RecyclerView and groups them under headers: in-transit orders
 * sit under a "Novos pedidos" header, and delivered orders sit under a date header for each run of
 * same-day entries. getItemViewType picks one of the row kinds from the order's status, its
 * deliveryStatus and the previous row's date. onCreateViewHolder fixes the header and calendar
 * setup for that kind once, and bind fills in the text, the distance and the favorite badge.
 * order(1) rewrites deliveryStatus so that only the first order keeps a header; it does not notify
 * the view itself.
 */
package br.garleno.dist.bonafont.hod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.model.Order;
import br.garleno.dist.bonafont.hod.model.User;
import br.garleno.dist.bonafont.hod.utils.DateUtils;
import br.garleno.dist.bonafont.hod.utils.LocationUtils;

import java.util.List;
import java.util.Locale;

public class DelivererOrdersAdapter extends RecyclerView.Adapter<DelivererOrdersAdapter.ViewHolder> {

    /**
     * Used to inflate rows and dialogs, and, cast to View.OnClickListener, as every row's click
     * handler, so it must implement that interface.
     */
    private Context context;
    private List<Order> orders;
    private User user;
    /**
     * Row kinds returned by getItemViewType; NEW_DEFAULT and DELIVERED_DEFAULT, the kinds from 3
     * up, hide the header text.
     */
    public static final int NEW_FIRST = 1;
    public static final int DELIVERED_FIRST = 2;
    public static final int NEW_DEFAULT = 3;
    public static final int DELIVERED_DEFAULT = 4;

    public DelivererOrdersAdapter(Context context, List<Order> orders){
        // The list is kept by reference, so cleanup changes the caller's Order objects.
        this.orders = orders;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DelivererOrdersAdapter.ViewHolder viewHolder = new DelivererOrdersAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_deliverer_orders, parent, false));
        // Setting up here works because RecyclerView reuses a holder only for rows of the same
        // view type, so the header setup fixed at creation stays valid.
        viewHolder.loadComponents();
        viewHolder.setupView(viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DelivererOrdersAdapter.ViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    public Order getItem(int position) {
        return orders.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a delivered order at position 3 whose date matches position 2's gets
        // DELIVERED_DEFAULT and no header; a different date, or position 0, gives DELIVERED_FIRST.
        // Any other status gives 0, which shows the header with "Novos pedidos".
        switch (getItem(position).getOrderStatus()) {
            case "aCaminho":
                return getItem(position).getDeliveryStatus().equals("") ? NEW_DEFAULT : NEW_FIRST;
            case "pedidoEntregue":
                return position != 0 && DateUtils.getDateFromString(getItem(position - 1).getTimestamp()).equals(DateUtils.getDateFromString(getItem(position).getTimestamp())) ?  DELIVERED_DEFAULT : DELIVERED_FIRST;
            default:
                return 0;
        }

    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public void order(int mode) {
        // Only mode 1 changes the list: the header is kept on the first order alone
        switch (mode) {
            case 1:
                cleanup();
                break;
        }
    }

    private void cleanup() {
        // The first order gets its own status as its deliveryStatus, which is non-empty for an
        // "aCaminho" order, so that order becomes NEW_FIRST; every later in-transit order is
        // cleared and becomes NEW_DEFAULT.
        if(!orders.isEmpty()) orders.get(0).setDeliveryStatus(orders.get(0).getOrderStatus());
        for(int i=1; i< orders.size(); i++) {
            orders.get(i).setDeliveryStatus("");
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivCalendar, ivFavorite;
        TextView tvStatus, tvOrderNumber, tvAddress, tvDistance;
        boolean displayDate;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void loadComponents(){
            ivCalendar = itemView.findViewById(R.id.ivCalendar);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvOrderNumber = itemView.findViewById(R.id.tvOrderNumber);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            tvDistance  = itemView.findViewById(R.id.tvDistance);
            // The cast throws ClassCastException unless the context implements
            // View.OnClickListener.
            itemView.setOnClickListener((View.OnClickListener) context);
            ivFavorite = itemView.findViewById(R.id.ivFavorite);
        }

        public void setupView(int viewType) {

            tvStatus.setVisibility(viewType >= NEW_DEFAULT ? View.GONE : View.VISIBLE);
            if (viewType == DELIVERED_FIRST) {
                // The calendar icon is only ever made visible here and never hidden, so other
                // kinds keep the layout's own visibility.
                ivCalendar.setVisibility(View.VISIBLE);
            }

            this.displayDate = viewType == DELIVERED_FIRST;

        }

        public void bind(Order order) {

            tvStatus.setText(displayDate ? DateUtils.getDateFromString(order.getTimestamp()) : "Novos pedidos");
            tvOrderNumber.setText(String.format(Locale.getDefault(), "#%s", order.getOrderNumber()));
            tvAddress.setText(order.getAddress().getAddress());

            // Tagging the row with its order lets the single shared click listener tell which
            // order a tapped row holds.
            itemView.setTag(order);

            String str;
            if(order.getDistance().isEmpty()){
                tvDistance.setText("0m");
            } else {
                Double distance = LocationUtils.stringToDouble(order.getDistance());
                // isInt is checked in the unit that will be shown: metres below 1000, kilometres
                // otherwise. Example: "250" gives "250m"; "1500" gives 1.5 with "%.1fkm", so
                // "1.5km"; "2000" gives "2km". String.format uses the default locale, so the
                // decimal separator may be a comma.
                boolean isInt = distance < 1000 ? distance == Math.floor(distance) : (distance/1000 == Math.floor(distance/1000));
                if(distance < 1000){
                    str = "%." + (isInt ? 0 : 1) + "fm";
                    str = String.format(str, distance);
                } else {
                    distance = distance/1000;
                    str = "%." + (isInt ? 0 : 1) + "fkm";
                    str = String.format(str, distance);
                }
                tvDistance.setText(str);
            }

            // Favorite orders get the salmon badge, and a tap opens the info dialog, whose close
            // icon dismisses it. Other orders get the gray badge and are made unclickable, which
            // also covers a recycled row that last showed a favorite.
            if(order.getDistribuidorFavoritoID() == order.getDistributorId()) {
                ivFavorite.setBackground(itemView.getResources().getDrawable(R.drawable.shape_round_salmon));
                ivFavorite.setOnClickListener(v -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    View view = LayoutInflater.from(context).inflate(R.layout.info_dialog, null);
                    builder.setView(view);
                    final AlertDialog dialog = builder.create();
                    ImageView imageView = view.findViewById(R.id.ivCloseInfo);
                    imageView.setOnClickListener(v1 -> dialog.dismiss());
                    dialog.show();

                });
            } else {
                ivFavorite.setBackground(itemView.getResources().getDrawable(R.drawable.shape_round_gray));
                ivFavorite.setClickable(false);
            }

        }
    }
}
