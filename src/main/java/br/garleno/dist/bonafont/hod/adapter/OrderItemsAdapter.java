/*
 * Lists an order's products with one layout for the whole list, which the caller chooses by
 * passing a layout resource id. That id doubles as the view type, so onCreateViewHolder inflates
 * it directly, and both loadComponents and bind branch on it. With row_order_item a row shows the
 * product amount and the total price; with any other layout it shows the empty-gallon count and no
 * price.
 */
package br.garleno.dist.bonafont.hod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.model.Product;

import java.util.List;
import java.util.Locale;

public class OrderItemsAdapter extends RecyclerView.Adapter<OrderItemsAdapter.ViewHolder> {

    private Context context;
    /**
     * Must name a layout that contains tvAmount and tvName, plus tvTotalPrice when it is
     * row_order_item.
     */
    private int layoutId;
    private List<Product> items;

    public OrderItemsAdapter(Context context, List<Product> items, int layoutId){
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getItemViewType(int position) {

        // Returning the layout id gives every row the same view type, so all rows share one kind
        // of holder.
        return layoutId;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
        viewHolder.loadComponents(viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(getItem(position), layoutId);
    }

    public Product getItem(int position){
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvAmount, tvName, tvTotalPrice;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void loadComponents(int layoutId){
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvName = itemView.findViewById(R.id.tvName);
            if(layoutId == R.layout.row_order_item) tvTotalPrice = itemView.findViewById(R.id.tvTotalPrice);
        }

        public void bind(Product product, int layoutId){

            tvAmount.setText(String.valueOf(layoutId == R.layout.row_order_item ? product.getAmount() : product.getEmptyGallon()));
            tvName.setText(product.getName());
            // Example: a total of 12.5 shows "R$12.50", or "R$12,50" where the default locale uses
            // a comma.
            if(layoutId == R.layout.row_order_item) tvTotalPrice.setText(String.format(Locale.getDefault(), "R$%.02f", product.getTotal()));

        }

    }

}
