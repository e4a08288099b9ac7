/*
 * Single-choice list of deliverers: each row shows a name and is painted from the model's checked
 * flag, and tapping an unchecked row clears every flag, sets the tapped one and redraws the list.
 * The selection lives in the Deliverer objects themselves, so getSelectedItem reads it back from
 * the same list. setItemChecked also reads views held statically by OrderDelivererActivity, so
 * that screen must have set them before any row is tapped.
 */
package br.garleno.dist.bonafont.hod.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.model.Deliverer;
import br.garleno.dist.bonafont.hod.view.orders.da.OrderDelivererActivity;

import java.util.List;

public class DelivererAdapter extends RecyclerView.Adapter<DelivererAdapter.ViewHolder> {

    private Context context;
    private List<Deliverer> items;

    public DelivererAdapter(Context context, List<Deliverer> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder vh = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_deliverer, parent, false));
        vh.loadComponents();
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Deliverer getItem(int position) {
        return items.get(position);
    }

    /**
     * Verifica se o item na posicao 'position' está selecionado.
     *
     * @return o item está selecionado?
     */
    public boolean isItemChecked(int position) {
        return items.get(position).isChecked();
    }

    /**
     * Define se o item na posicao 'position' está selecionado.
     * @param position posicao do item
     * @param isChecked se o item está selecionado
     *
     */
    public void setItemChecked(int position, boolean isChecked) {
        items.get(position).setChecked(isChecked);
        // Only logs whether the confirm button lies inside the list's visible bounds; the
        // selection itself is already stored on the line above.
        if (isViewVisible(OrderDelivererActivity.btnConfirm)) {
            Log.d("mostrando", "> ta mostrando");
        }
    }

    /**
     * Compares the view's vertical extent with the list's drawing rectangle, and both edges must
     * be strictly inside, so a view touching either border counts as not visible. Example: bounds
     * 0 to 800 and a view at y 700 with height 50 give a bottom of 750, which is below 800, so the
     * result is true.
     */
    private boolean isViewVisible(View view) {
        Rect scrollBounds = new Rect();
        OrderDelivererActivity.rvDeliverer.getDrawingRect(scrollBounds);

        float top = view.getY();
        float bottom = top + view.getHeight();

        return scrollBounds.top < top && scrollBounds.bottom > bottom;
    }

    /**
     * Returns the first checked deliverer, or null when none is checked.
     */
    public Deliverer getSelectedItem() {
        for (Deliverer d : items) {
            if (d.isChecked()) return d;
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rlBackground;
        TextView tvName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void loadComponents() {
            rlBackground = itemView.findViewById(R.id.rlBackground);
            tvName = itemView.findViewById(R.id.tvName);
            itemView.setOnClickListener(this);
        }

        public void bind(Deliverer deliverer) {
            // define o fundo do item de acordo com estado
            int colorBck = context.getResources().getColor(deliverer.isChecked() ? R.color.slate_gray : R.color.white);
            int colorFnt = context.getResources().getColor(!deliverer.isChecked() ? R.color.black_87 : R.color.white);
            rlBackground.setBackgroundColor(colorBck);
            tvName.setTextColor(colorFnt);
            tvName.setText(deliverer.getNome());
        }

        @Override
        public void onClick(View v) {
            // Tapping the row that is already selected does nothing; otherwise the loop clears all
            // flags first so at most one stays checked, and notifyDataSetChanged repaints every
            // row because any of them may have changed color.
            if (!isItemChecked(getLayoutPosition())) {
                for (int i = 0; i < items.size(); i++) {
                    setItemChecked(i, false);
                }
                setItemChecked(getLayoutPosition(), true);
                notifyDataSetChanged();
            }
        }
    }
}
