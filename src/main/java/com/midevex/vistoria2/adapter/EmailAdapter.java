/*
 * Shows each e-mail cursor row as one text line in row_simple. It adds a responsible-party line
 * and a term-content line when those columns are not null. A delete mode, switched with
 * changeDelete, shows a check icon on every row and greys the rows whose _id the caller toggled
 * with putId. getIdSize and getIdsString report that selection, which changeDelete discards, so
 * callers read it before switching modes again.
 */
package com.midevex.vistoria2.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.entity.ConteudoTermo;
import com.midevex.vistoria2.entity.TipoResponsavel;

import java.util.ArrayList;
import java.util.List;

public class EmailAdapter extends CursorAdapter {

    private Context context;

    /**
     * bindView reads this flag, so the list must be rebound after it changes before rows show the
     * new mode.
     */
    private boolean delete = false;
    private List<Long> idsDelete = new ArrayList<>();

    public EmailAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.context = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_simple, viewGroup, false);
        view.setTag(new ViewHolder(view)); // for performance
        return view;
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        final Long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String email = "Email: " + cursor.getString(cursor.getColumnIndex("email"));

        // A null column keeps the NULL constant and adds no line. A non-null value must match an
        // enum constant name exactly, or valueOf throws IllegalArgumentException.
        TipoResponsavel responsavel = TipoResponsavel.NULL;
        if(!cursor.isNull(cursor.getColumnIndex("responsavel"))){
            responsavel = TipoResponsavel.valueOf(cursor.getString(cursor.getColumnIndex("responsavel")));
        }

        // For address a@b with a responsible set, the text becomes "Email: a@b", a newline, then
        // the label followed by the constant's toString.
        email += responsavel.equals(TipoResponsavel.NULL) ? "" : "\nResponsável pelas divergências: "+responsavel;

        ConteudoTermo conteudo = ConteudoTermo.NULL;
        if(!cursor.isNull(cursor.getColumnIndex("conteudo"))){
            conteudo = ConteudoTermo.valueOf(cursor.getString(cursor.getColumnIndex("conteudo")));
        }

        email += conteudo.equals(ConteudoTermo.NULL) ? "" : "\nConteudo do termo: "+conteudo;

        holder.tvDescricao.setText(email);

        // Recycled views keep their last icon and background, so every branch sets both;
        // unselected rows in delete mode return to white.
        if(!delete){
            holder.ivCheck.setVisibility(View.GONE);
            holder.rlSimpleList.setBackgroundColor(context.getResources().getColor(R.color.white));
        }else{
            holder.ivCheck.setVisibility(View.VISIBLE);
            if(idsDelete.contains(id)){
                holder.ivCheck.setImageResource(R.drawable.ic_concluido);
                holder.rlSimpleList.setBackgroundColor(context.getResources().getColor(R.color.grey2));
            }else{
                holder.ivCheck.setImageResource(R.drawable.ic_nao_concluido);
                holder.rlSimpleList.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }

        view.invalidate();

    }

    /**
     * Toggles membership. Because id is a Long, remove(Object) drops the matching value, not the
     * element at that index.
     */
    public void putId(Long id){
        if(idsDelete.contains(id)){
            idsDelete.remove(id);
        }else{
            idsDelete.add(id);
        }
    }

    public int getIdSize(){
        return idsDelete.size();
    }

    /**
     * Joins ids with commas: ids 3 and 7 give "3,7"; an empty selection gives "".
     */
    public String getIdsString(){
        return TextUtils.join(",", idsDelete);
    }

    public static class ViewHolder {
        public final TextView tvDescricao;
        public final ImageView ivCheck;
        public final RelativeLayout rlSimpleList;

        public ViewHolder(View view) {
            tvDescricao = view.findViewById(R.id.tv_descricao);
            ivCheck = view.findViewById(R.id.iv_check);
            rlSimpleList = view.findViewById(R.id.rl_simple_list);
        }
    }

    public boolean getDelete() {
        return delete;
    }

    /**
     * Flips the mode, always starts an empty selection and returns the new mode.
     */
    public boolean changeDelete() {
        delete = !delete;
        idsDelete = new ArrayList<>();
        return delete;
    }
}
