/*
 * Searchable list of deliverer cards showing a photo, name, formatted CPF, e-mail and phone. It
 * keeps the full list and a filtered view of it; the filter rebuilds the view from the full list
 * on each query, and binding, counting and positions all use the filtered one. Both fields start
 * as the same list object. Profile images are picked by getUrl from the row position and written
 * back into the Deliverer before Picasso loads them.
 */
package br.garleno.dist.bonafont.hod.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.model.Deliverer;
import br.garleno.dist.bonafont.hod.utils.FormatUtils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class DelivererDetailsAdapter extends RecyclerView.Adapter<DelivererDetailsAdapter.ViewHolder> implements Filterable {

    private List<Deliverer> delivererArrayList;
    /**
     * What the RecyclerView shows; it is replaced as a whole in publishResults and not edited in
     * place.
     */
    private List<Deliverer> delivererArrayListFiltered;
    private LayoutInflater inflater;
    private Context context;

    public DelivererDetailsAdapter(Context context, List<Deliverer> delivererArrayList) {
        this.delivererArrayList = delivererArrayList;
        this.delivererArrayListFiltered = delivererArrayList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @NonNull
    @Override
    public DelivererDetailsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_deliverer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DelivererDetailsAdapter.ViewHolder holder, int position) {
        Deliverer deliverer = delivererArrayListFiltered.get(position);
        holder.tvName.setText(deliverer.getNome());
        holder.tvCpf.setText("CPF: " + FormatUtils.formatCPF(deliverer.getCpf()));
        holder.tvEmail.setText("E-mail: " + deliverer.getEmail());
        holder.tvPhone.setText("Telefone: " + FormatUtils.formatPhone(deliverer.getPhone()));
        // Overwrites the model's image with one chosen by the filtered position, so the same
        // deliverer can get a different image after a search moves it.
        deliverer.setImg(getUrl(position));

        // The first request crops the image into a circle and shows the placeholder while it
        // downloads; an empty image gets the placeholder drawable directly.
        if (!deliverer.getImg().isEmpty()) {
            Picasso.get().load(deliverer.getImg())
                    .transform(new CropCircleTransformation())
                    .placeholder(R.drawable.mock_user)
                    .into(holder.ivProfile);
        } else {
            holder.ivProfile.setImageDrawable(context.getResources().getDrawable(R.drawable.mock_user));
        }

        // A second request targets the same ImageView, resized to 65 by 65 and center-cropped,
        // with an error drawable; if building it throws, the view is cleared to transparent.
        try {
            if (deliverer.getImg() != null && !deliverer.getImg().isEmpty()) {
                Picasso.get()
                        .load(deliverer.getImg())
                        .error(R.drawable.ic_error)
                        .resize(65, 65)
                        .centerCrop()
                        .into(holder.ivProfile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.ivProfile.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero when the filtered list is null, as when the adapter was built with a null
        // list.
        return delivererArrayListFiltered == null ? 0 : delivererArrayListFiltered.size();
    }

    /**
     * Tests divisors from 5 down to 2 and returns on the first that divides the position, so
     * overlaps go to the larger divisor: position 0 or 10 takes the first address, 8 the second, 6
     * the third (6 mod 5 and 6 mod 4 are nonzero), 2 the fourth, and odd positions not divisible
     * by 3 or 5, such as 7, the last.
     */
    private String getUrl(int pos) {
        if (pos % 5 == 0) return "https://thumb9.shutterstock.com/display_pic_with_logo/1355626/718238785/stock-vector-the-girl-opens-her-head-to-show-her-colorful-rainbow-shaped-brain-cartoon-illustration-718238785.jpg";
        if (pos % 4 == 0) return "https://thumb9.shutterstock.com/display_pic_with_logo/4132423/524614495/stock-vector-porters-carry-sofa-vector-illustration-524614495.jpg";
        if (pos % 3 == 0) return "https://thumb9.shutterstock.com/display_pic_with_logo/55334/55334,1303489379,2/stock-vector-whale-and-castle-children-s-drawing-75760657.jpg";
        if (pos % 2 == 0) return "https://thumb7.shutterstock.com/display_pic_with_logo/1354966/141241474/stock-vector-seamless-texture-on-a-blue-background-141241474.jpg";
        else return "https://thumb1.shutterstock.com/display_pic_with_logo/3865901/524785996/stock-vector-neon-sign-pentagon-background-with-blank-space-for-your-text-glowing-electric-abstract-frame-on-524785996.jpg";
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching ignores case because both the query and each name are lower-cased, and
                // a name matches when it contains the query anywhere; an empty query returns the
                // full list object itself, not a copy.
                String charString = charSequence.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                if (charString.isEmpty()) {
                    filterResults.values = delivererArrayList;
                } else {
                    List<Deliverer> filteredList = new ArrayList<>();
                    for (Deliverer driver : delivererArrayList) {
                        if (driver.getNome().toLowerCase().contains(charString)) {
                            filteredList.add(driver);
                        }
                    }

                    // Filtering runs off the main thread, so only publishResults sets the field,
                    // on the UI thread.
                    filterResults.values = filteredList;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after filtering, swapping in the new list and redrawing
                // every row.
                delivererArrayListFiltered = (List<Deliverer>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivProfile;
        TextView tvName;
        TextView tvCpf;
        TextView tvEmail;
        TextView tvPhone;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            tvName = itemView.findViewById(R.id.tvName);
            tvCpf = itemView.findViewById(R.id.tvCpf);
            tvEmail = itemView.findViewById(R.id.tvEmail);
            tvPhone = itemView.findViewById(R.id.tvPhone);
        }
    }

}
