/*
 * Lists an order's products for rating in the order-item row, showing each product's name, its
 * amount less its empty gallons, and its getValorComodato value as the price.
 */
package br.garleno.dist.bonafont.hod.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.model.Product;

import java.util.List;
import java.util.Locale;

public class OrderRateAdapter extends RecyclerView.Adapter<OrderRateAdapter.ViewHolder> {

    private List<Product> items;

    public OrderRateAdapter(List<Product> items){
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated with the parent's context, since this adapter keeps no context of
        // its own.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_item, parent, false));

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.bind(items.get(position));
        holder.configure(items.get(position));

    }

    @Override
    public int getItemCount() { return items.size(); }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set by bind but not read by configure, which takes the product as its own argument.
         */
        Product product;
        TextView tvName, tvAmount, tvTotalPrice;

        public ViewHolder(View view) {
            super(view);
            tvAmount = view.findViewById(R.id.tvAmount);
            tvName = view.findViewById(R.id.tvName);
            tvTotalPrice = view.findViewById(R.id.tvTotalPrice);
        }

        public void bind(Product product){
            this.product = product;
        }

        public void configure(Product product) {

            // Example: 5 units with 2 empty gallons shows "3".
            tvAmount.setText(String.valueOf(product.getAmount()-product.getEmptyGallon()));
            tvName.setText(product.getName());
            tvTotalPrice.setText(String.format(Locale.getDefault(), "R$%.02f", product.getValorComodato()));

        }
    }
}
