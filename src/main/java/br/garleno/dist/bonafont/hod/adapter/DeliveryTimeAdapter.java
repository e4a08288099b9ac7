/*
 * Lists delivery-time choices as a single-selection list, where each choice's checked flag lives
 * on its own DeliveryTime object. A row tap unchecks every item, checks the tapped one and redraws
 * the whole list, so each row recolours from its flag. getSelectedItem then reads the choice back.
 */
package br.garleno.dist.bonafont.hod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.model.DeliveryTime;

import java.util.List;
import java.util.Locale;

public class DeliveryTimeAdapter extends RecyclerView.Adapter<DeliveryTimeAdapter.ViewHolder> {

    private Context context;
    private List<DeliveryTime> items;

    public DeliveryTimeAdapter(Context context, List<DeliveryTime> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_delivery_time, parent, false));
        viewHolder.loadComponents();

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() { return items.size(); }

    public DeliveryTime getItem(int position){
        return items.get(position);
    }

    /**
     * Changes only the model flag; the adapter must be notified for the row to recolour.
     */
    public void setItemChecked(int position, boolean isChecked){
        items.get(position).setChecked(isChecked);
    }

    /**
     * Returns the first checked item, or null when none is checked, as before any tap.
     */
    public DeliveryTime getSelectedItem(){

        for(DeliveryTime deliveryTime : items) {
            if(deliveryTime.isChecked()) return deliveryTime;
        }

        return null;
    }

    public boolean isItemChecked(int position){

        return items.get(position).isChecked();

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rlBackground;
        TextView tvAmount, tvPreview;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void loadComponents(){
            rlBackground = itemView.findViewById(R.id.rlBackground);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvPreview = itemView.findViewById(R.id.tvPreview);
            itemView.setOnClickListener(this);
        }

        public void bind(DeliveryTime deliveryTime){

            // A checked row is slate gray with white text; an unchecked row is white with black_87
            // text.
            int bgColor = context.getResources().getColor(deliveryTime.isChecked() ? R.color.slate_gray : R.color.white);
            int textColor = context.getResources().getColor(!deliveryTime.isChecked() ? R.color.black_87 : R.color.white);

            // Example: a time of 30 shows "30 minutos".
            tvAmount.setText(String.format(Locale.getDefault(), "%d minutos", deliveryTime.getTime()));
            tvPreview.setText(deliveryTime.getTimeInFuture());

            rlBackground.setBackgroundColor(bgColor);
            tvAmount.setTextColor(textColor);
            tvPreview.setTextColor(textColor);

        }

        @Override
        public void onClick(View view) {

            // Tapping the row that is already checked does nothing, so a tap can change the choice
            // but never clear it.
            if(!isItemChecked(getLayoutPosition())){

                for(int i=0; i<items.size(); i++){
                    setItemChecked(i, false);
                }

                setItemChecked(getLayoutPosition(), true);
                // A full refresh is needed because the previously checked row, wherever it sits,
                // must also be redrawn white.
                notifyDataSetChanged();

            }

        }
    }
}
