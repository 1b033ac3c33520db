/*
 * Lists Dominio entries in row_simple rows, showing each entry's description. The list is only
 * held by reference and can be swapped with setImoveis.
 */
package com.midevex.vistoria2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.entity.Dominio;

import java.util.List;

public class ImovelAdapter extends BaseAdapter {

    private Context context;
    private List<Dominio> imoveis;

    public ImovelAdapter(Context context, List<Dominio> imoveis) {
        this.context = context;
        this.imoveis = imoveis;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view can be shown before data arrives.
        return (imoveis == null) ? 0 : imoveis.size();
    }

    @Override
    public Object getItem(int position) {
        return imoveis.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from Dominio ids, not positions.
        return imoveis.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_simple, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Dominio imovel = (Dominio) getItem(position);

        holder.tvDescricao.setText(imovel.getDescricao());

        return convertView;

    }

    /**
     * Nothing is refreshed here; the caller must call notifyDataSetChanged afterwards.
     */
    public void setImoveis(List<Dominio> imoveis) {
        this.imoveis = imoveis;
    }

    public static class ViewHolder {
        public final TextView tvDescricao;
        public final ImageView ivCheck, ivAdd;
        public final RelativeLayout rlSimpleList;

        /**
         * All four views are looked up, though getView only sets the description.
         */
        public ViewHolder(View view) {
            tvDescricao = view.findViewById(R.id.tv_descricao);
            ivCheck = view.findViewById(R.id.iv_check);
            ivAdd = view.findViewById(R.id.iv_add);
            rlSimpleList = view.findViewById(R.id.rl_simple_list);
        }
    }

}
