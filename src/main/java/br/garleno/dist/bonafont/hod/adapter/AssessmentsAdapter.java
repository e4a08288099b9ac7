/*
 * RecyclerView adapter that shows one text row per evaluation, inflating the row, looking up its
 * text view once per holder and filling it on each bind; rows whose option text is empty are
 * collapsed instead of being removed from the list.
 */
package br.garleno.dist.bonafont.hod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.model.Evaluation;

import java.util.List;

public class AssessmentsAdapter extends RecyclerView.Adapter<AssessmentsAdapter.ViewHolder> {

    private Context context;
    private List<Evaluation> evaluations;

    public AssessmentsAdapter(Context context, List<Evaluation> evaluations) {
        this.context = context;
        this.evaluations = evaluations;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // loadComponents has to run before bind, since bind writes to the text view it finds.
        ViewHolder vh = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_message_evaluation, parent, false));
        vh.loadComponents();
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return evaluations.size();
    }

    public Evaluation getItem(int position) {
        return evaluations.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvStarMsg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void loadComponents() {
            tvStarMsg = itemView.findViewById(R.id.tvStarMsg);
        }

        /**
         * Hiding alone would leave the row's space, so an empty option also gets zero-size layout
         * params, and a non-empty one restores full width and wrap height, which matters because a
         * recycled holder may still carry the collapsed params; a null option throws on
         * equalsIgnoreCase.
         */
        public void bind(Evaluation evaluation) {
            if (evaluation.getOpcao().equalsIgnoreCase("")) {
                itemView.setVisibility(View.GONE);
                itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            } else {
                itemView.setVisibility(View.VISIBLE);
                itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            tvStarMsg.setText(evaluation.getOpcao());
        }
    }
}
