/*
 * Lists consumers by name, each with the day and month since they became a favorite, taken from
 * the creation timestamp of their favorite record.
 */
package br.garleno.dist.bonafont.hod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.model.Consumer;

import java.util.List;

public class MyFavoritesAdapter extends RecyclerView.Adapter<MyFavoritesAdapter.ViewHolder> {

    private Context context;
    private List<Consumer> consumers;

    public MyFavoritesAdapter(Context context, List<Consumer> consumers){
        this.context = context;
        this.consumers = consumers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_consumer_data, parent, false));
        viewHolder.loadComponents();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return consumers.size();
    }

    public Consumer getItem(int position){
        return consumers.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvConsumerName, tvConsumerData;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void loadComponents(){
            tvConsumerName = itemView.findViewById(R.id.tvConsumerName);
            tvConsumerData = itemView.findViewById(R.id.tvConsumerData);
        }

        public void bind(Consumer consumer){

            tvConsumerName.setText(consumer.getName());
            // getConsumidorFavorito() must return a non-null record here, or binding throws
            // NullPointerException.
            tvConsumerData.setText("Desde " + date(consumer.getConsumidorFavorito().getCriadoEm()));

        }

        private String date(String timestamp){

            // "yyyy-MM-dd..." -> "dd/MM"
            String[] raw = timestamp.substring(0, 10).split("-");
            // Splitting on "-" puts year, month and day in raw[0], raw[1] and raw[2]. A timestamp
            // shorter than 10 characters throws StringIndexOutOfBoundsException, and one without
            // two dashes in its first 10 characters throws ArrayIndexOutOfBoundsException.
            return raw[2] + "/" + raw[1];

        }

    }

}
