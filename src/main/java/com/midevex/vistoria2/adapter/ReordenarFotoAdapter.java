/*
 * Shows local media file paths as a grid of thumbnails loaded with Picasso. Tapping a cell shows a
 * short toast with that item's path. Each ViewHolder records the position it was last bound to and
 * the URI it last loaded.
 */
package com.midevex.vistoria2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.midevex.vistoria2.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ReordenarFotoAdapter extends RecyclerView.Adapter<ReordenarFotoAdapter.ViewHolder> {
    private final Context context;
    List<String> midiasList;

    public ReordenarFotoAdapter(Context context, List<String> midiasList) {
        this.context = context;
        this.midiasList = midiasList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_grid_gallery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.position = position;
        if (holder.caminhoFoto == null || !holder.caminhoFoto.equals(midiasList.get(position))) {
            holder.caminhoFoto = "file://" + midiasList.get(position);

            // The shadow overlay is hidden whenever a thumbnail is loaded into this holder.
            holder.vShadow.setVisibility(View.GONE);
            Picasso.get().load(holder.caminhoFoto)
                    .placeholder(R.drawable.bg_gallery)
                    .error(context.getResources().getDrawable(R.drawable.ic_video))
                    .fit()
                    .centerCrop()
                    .into(holder.foto);
        }
    }

    @Override
    public int getItemCount() {
        return midiasList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView foto;
        public final View vShadow;
        public int position;
        public String caminhoFoto;

        public ViewHolder(View view) {
            super(view);
            this.foto = view.findViewById(R.id.iv_foto);
            this.vShadow = view.findViewById(R.id.view_shadow);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current place in the adapter, not the position
            // saved in the holder at bind time.
            String caminhoFoto = midiasList.get(this.getAdapterPosition());
            Toast.makeText(view.getContext(), caminhoFoto, Toast.LENGTH_SHORT).show();
        }
    }
}
