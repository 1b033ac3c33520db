package com.midevex.vistoria2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.fragment.ReordenarDialog;

import java.util.List;

/*
 * Adapter da lista de textos que o usuário arrasta para reordenar.
 */
public class ReordenarAdapter extends RecyclerView.Adapter<ReordenarAdapter.ViewHolder> {
    List<ReordenarDialog.Objeto> objetosList;

    /**
     * Keeps the caller's list instance: the dialog swaps entries in it while dragging and saves
     * its order.
     */
    public ReordenarAdapter(List<ReordenarDialog.Objeto> objetosList) {
        this.objetosList = objetosList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_simple, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvDescricao.setText(objetosList.get(position).getDescricao());
    }

    @Override
    public int getItemCount() {
        return objetosList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvDescricao;

        public ViewHolder(View view) {
            super(view);
            this.tvDescricao = view.findViewById(R.id.tv_descricao);
        }
    }
}
