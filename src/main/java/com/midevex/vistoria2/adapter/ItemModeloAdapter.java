/*
 * Shows a searchable list of item models in a RecyclerView and reports the id of the tapped row
 * through a Callback. The adapter keeps two lists. One is the list it was given, which it displays
 * and rewrites on each filter pass. The other is a snapshot taken at construction, which every
 * search runs against. The Filter builds the matching list in performFiltering, then swaps it into
 * the displayed list in publishResults and refreshes the whole view.
 */
package com.midevex.vistoria2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.fragment.ItemModeloPesquisaFragment;

import java.util.ArrayList;
import java.util.List;

public class ItemModeloAdapter extends RecyclerView.Adapter<ItemModeloAdapter.ViewHolder> implements Filterable {
    /**
     * Displayed rows. This is the caller's own list object, so each publishResults also changes
     * the contents the caller holds.
     */
    private final List<ItemModeloPesquisaFragment.Objeto> itensList;
    /**
     * A fixed snapshot of the starting items that is never modified, so clearing the search brings
     * every row back.
     */
    private final List<ItemModeloPesquisaFragment.Objeto> itensListFull;
    Callback callback;

    public interface Callback {
        void onItemModeloSelected(Long itemModeloId);
    }

    public ItemModeloAdapter(Callback callback, List<ItemModeloPesquisaFragment.Objeto> lista) {
        itensList = lista;
        itensListFull = new ArrayList<>(lista);
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_simple, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The id is captured in a final local so the click listener reports the item bound to this
        // holder at bind time.
        final Long id = itensList.get(position).getId();
        String descricao = itensList.get(position).getDescricao();
        holder.tvDescricao.setText(descricao);
        holder.tvDescricao.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.onItemModeloSelected(id);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return itensList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvDescricao;

        public ViewHolder(View view) {
            super(view);
            tvDescricao = view.findViewById(R.id.tv_descricao);
        }
    }

    @Override
    public Filter getFilter() {
        return itensFilter;
    }

    private final Filter itensFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ItemModeloPesquisaFragment.Objeto> filteredList = new ArrayList<>();
            if(constraint == null || constraint.length() == 0){
                filteredList.addAll(itensListFull);
            }else {
                // Lowercased and trimmed, so a constraint of "  Porta " matches a description
                // "porta de entrada". A constraint of only spaces becomes empty, and since every
                // string contains "", it matches every item.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for(ItemModeloPesquisaFragment.Objeto item : itensListFull) {
                    if(item.getDescricao().toLowerCase().contains(filterPattern)){
                        filteredList.add(item);
                    }
                }

            }
            FilterResults result = new FilterResults();
            result.values = filteredList;
            return result;
        }

        @Override
        protected  void publishResults(CharSequence constraint, FilterResults results){
            // Clearing and refilling in place keeps the same list object that getItemCount and
            // onBindViewHolder read from.
            itensList.clear();
            itensList.addAll((List)results.values);
            notifyDataSetChanged();
        }
    };
}
