/*
 * Shows an order's status history and picks a layout for each entry: failed-delivery and cancelled
 * entries use the unsuccessful-update row, and every other status uses the normal row.
 * getItemViewType and bind compare the same status strings, so a new status text has to be added
 * to both. bind formats each entry's timestamp as hours and minutes, then fills or hides the
 * motive, description and status views for that status.
 */
package br.garleno.dist.bonafont.hod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.model.OrderUpdate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderUpdatesAdapter extends RecyclerView.Adapter<OrderUpdatesAdapter.ViewHolder> {

    private Context context;
    private List<OrderUpdate> orderUpdates;

    public OrderUpdatesAdapter(Context context, List<OrderUpdate> orderUpdates){
        this.orderUpdates = orderUpdates;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OrderUpdatesAdapter.ViewHolder viewHolder;
        if(viewType == 0){
            viewHolder = new OrderUpdatesAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_order_update, parent, false));
        } else {
            viewHolder = new OrderUpdatesAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_order_unsuccessful_update, parent, false));
        }
        viewHolder.loadComponents();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    public OrderUpdate getItem(int position) { return orderUpdates.get(position); }

    @Override
    public int getItemViewType(int position) {
        // A null status throws here, outside bind's catch.
        if (orderUpdates.get(position).getStatus().equals("Entrega Mal sucedida")
                || orderUpdates.get(position).getStatus().equals("Pedido Cancelado")) return 1;
        return 0;
    }


    @Override
    public int getItemCount() {
        return orderUpdates.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTime, tvTime1, tvTime2, tvLabel, tvMotive, tvDescription,
                title_message, title_status;
        private ImageView ivCheck;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void loadComponents(){
            tvTime = itemView.findViewById(R.id.tvTime);
            tvTime1 = itemView.findViewById(R.id.tvTime1);
            tvTime2 = itemView.findViewById(R.id.tvTime2);
            tvLabel = itemView.findViewById(R.id.tvLabel);
            ivCheck = itemView.findViewById(R.id.ivCheck);
            tvMotive = itemView.findViewById(R.id.tvMotive);
            title_message = itemView.findViewById(R.id.title_message);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            title_status = itemView.findViewById(R.id.title_status);
        }

        /**
         * Any exception here ends binding silently. This includes a view missing from the inflated
         * layout or a null status. Views not yet set keep whatever a previous bind left on a
         * recycled holder.
         */
        public void bind(OrderUpdate orderUpdate){
            try {

                // The pattern requires milliseconds; for example, a value ending "T14:05:09.123"
                // shows "14:05h".
                DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                DateFormat timeFormat = new SimpleDateFormat("HH:mm");

                Date date = null;
                try {
                    // On ParseException date stays null and the time is shown empty, so the row
                    // keeps no time from a previous bind.
                    date = dateTimeFormat.parse(orderUpdate.getDateTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // An unparsed time still shows as a lone "h".
                String time = date == null ? "" : timeFormat.format(date);

                // A layout without tvTime is expected to have tvTime1 and tvTime2, and both get
                // the same time.
                if (tvTime != null)
                    tvTime.setText(time + "h");
                else {
                    tvTime1.setText(time + "h");
                    tvTime2.setText(time + "h");
                }
                if (orderUpdate.getStatus().equals("Entrega Mal sucedida")) {
                    // Failed deliveries make the motive, description and status title visible
                    // along with their text.
                    tvMotive.setVisibility(View.VISIBLE);
                    tvDescription.setVisibility(View.VISIBLE);
                    title_status.setVisibility(View.VISIBLE);
                    tvMotive.setText(orderUpdate.getMotive());
                    tvDescription.setText(orderUpdate.getDescription());
                    title_status.setText(orderUpdate.getStatus());
                } else if (orderUpdate.getStatus().equals("Pedido Cancelado")) {
                    // The cancelled branch changes only text, leaving visibility as the layout or
                    // an earlier bind set it, and relabels the message title.
                    title_status.setText(orderUpdate.getStatus());
                    tvMotive.setText(orderUpdate.getMotive());
                    tvDescription.setText(orderUpdate.getDescription());
                    title_message.setText("Mensagem do Distribuidor");
                } else {
                    tvLabel.setText(orderUpdate.getStatus());
                    // The check icon appears only for delivered entries and is hidden for every
                    // other normal-row status, so a recycled row does not keep it.
                    if (orderUpdate.getStatus().equals("Pedido Entregue")) {
                        ivCheck.setVisibility(View.VISIBLE);
                    } else {
                        ivCheck.setVisibility(View.GONE);
                    }
                    // An empty motive or description is hidden rather than shown blank, and hiding
                    // it explicitly clears what a recycled row showed.
                    if (!orderUpdate.getMotive().isEmpty()) {
                        tvMotive.setVisibility(View.VISIBLE);
                        tvMotive.setText(orderUpdate.getMotive());
                    } else {
                        tvMotive.setVisibility(View.GONE);
                    }
                    if (!orderUpdate.getDescription().isEmpty()) {
                        tvDescription.setVisibility(View.VISIBLE);
                        tvDescription.setText(orderUpdate.getDescription());
                    } else
                        tvDescription.setVisibility(View.GONE);
                }
            }catch (Exception e){}
        }
    }
}
