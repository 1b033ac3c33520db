/*
 * Backs a grid of thumbnails built from a list of file paths, each loaded through Picasso. A
 * delete mode, switched with changeDelete, puts a shadow and check icon on the paths the caller
 * toggled with putFotoDelete. The caller reads that selection through getFotosDelete or
 * getFotoDeleteSize. Positions double as item ids, so ids shift whenever setFotos swaps or
 * reorders the list.
 */
package com.midevex.vistoria2.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.midevex.vistoria2.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GaleriaAdapter extends BaseAdapter {

    private final Context context;
    private List<String> fotos;

    private boolean delete = false;
    private List<String> fotosDelete = new ArrayList<>();

    public GaleriaAdapter(Context context, List<String> fotos) {
        this.context = context;
        this.fotos = fotos;
    }

    @Override
    public int getCount() {
        return fotos.size();
    }

    @Override
    public String getItem(int position) {
        return fotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflating through the Activity's inflater means the context passed in must be an
            // Activity, or this cast throws ClassCastException.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.row_grid_gallery, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.position = position;

        if(holder.caminhoFoto==null || !holder.caminhoFoto.equals(fotos.get(position))){
            holder.caminhoFoto = "file://" + fotos.get(position);
            Picasso.get().load(holder.caminhoFoto).placeholder(R.drawable.bg_gallery).error(context.getResources().getDrawable(R.drawable.ic_video)).fit().centerCrop().into(holder.foto);
        }

        // Both overlays are set in every branch because a recycled cell keeps the visibility it
        // had at its previous position.
        if(delete){
            if(fotosDelete.contains(fotos.get(position))){ //está contido na lista de imagens a deletar
                holder.vShadow.setVisibility(View.VISIBLE);
                holder.ivCheck.setVisibility(View.VISIBLE);
            }else{
                holder.vShadow.setVisibility(View.GONE);
                holder.ivCheck.setVisibility(View.GONE);
            }
        }else{
            holder.ivCheck.setVisibility(View.GONE);
            holder.vShadow.setVisibility(View.GONE);
        }

        convertView.invalidate();

        return convertView;
    }

    public static class ViewHolder {
        public final ImageView foto;
        public final ImageView ivCheck;
        public final View vShadow;
        public String caminhoFoto;
        public int position;

        public ViewHolder(View convertView) {
            foto = convertView.findViewById(R.id.iv_foto);
            ivCheck = convertView.findViewById(R.id.iv_check);
            vShadow =  convertView.findViewById(R.id.view_shadow);
        }
    }

    /**
     * Toggles by path string, so a path appears in the selection at most once.
     */
    public void putFotoDelete(String nomeImagem){
        if(fotosDelete.contains(nomeImagem)){
            fotosDelete.remove(nomeImagem);
        }else{
            fotosDelete.add(nomeImagem);
        }
    }

    public List<String> getFotosDelete() {
        return fotosDelete;
    }

    /**
     * Keeps the given list itself, so later toggles also change the caller's list.
     */
    public void setFotosDelete(List<String> fotosDelete) {
        this.fotosDelete = fotosDelete;
    }

    public List<String> getFotos() {
        return fotos;
    }

    public void setFotos(List<String> fotos) {
        this.fotos = fotos;
    }

    public int getFotoDeleteSize(){
        return this.fotosDelete.size();
    }

    public boolean getDelete() { return delete; }

    /**
     * Flips the mode, always starts an empty selection and returns the new mode.
     */
    public boolean changeDelete() {
        delete = !delete;
        this.fotosDelete = new ArrayList<>();
        return delete;
    }

}
