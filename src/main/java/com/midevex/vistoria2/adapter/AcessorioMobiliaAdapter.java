/*
 * Binds rows that show a quantity and a description from a cursor, and keeps a selection mode for
 * picking rows to delete. changeDelete turns the mode on or off and empties the selection, and
 * putId toggles one row id in or out. While the mode is on, bindView marks selected ids with a
 * check and a grey background. getIdsString hands the selection to the caller as a comma-separated
 * list.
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

import java.util.ArrayList;
import java.util.List;

public class AcessorioMobiliaAdapter extends CursorAdapter {


    /**
     * Kept to look up colors in bindView. idsDelete holds the selected row ids in the order they
     * were picked, and delete is the selection mode flag.
     */
    private Context context;
    private List<Long> idsDelete;
    private boolean delete;

    public AcessorioMobiliaAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        delete = false;
        idsDelete = new ArrayList<>();
        this.context = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_simple, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Read ID from cursor
        Long id = cursor.getLong(cursor.getColumnIndex("_id"));

        // Read quantity and description from cursor
        String quantidade = cursor.getString(cursor.getColumnIndex("quantidade"));
        String nome = cursor.getString(cursor.getColumnIndex("descricao"));


        // A quantidade of 2 and a descricao of Cadeira show as "2 Cadeira"; a null column prints
        // as the text null.
        viewHolder.tvDescricao.setText(quantidade + " " + nome);

        if (delete) {
            viewHolder.ivCheck.setVisibility(View.VISIBLE);
            if (idsDelete.contains(id)) {
                viewHolder.ivCheck.setImageResource(R.drawable.ic_concluido);
                viewHolder.rlSimpleList.setBackgroundColor(context.getResources().getColor(R.color.grey2));
            } else {
                viewHolder.ivCheck.setImageResource(R.drawable.ic_nao_concluido);
                viewHolder.rlSimpleList.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        } else {
            viewHolder.ivCheck.setVisibility(View.GONE);
            viewHolder.rlSimpleList.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        view.invalidate();
    }

    /**
     * Because id is a Long, remove(id) removes by value, not by index. Rows show the change only
     * after the list rebinds them.
     */
    public void putId(Long id) {
        if(idsDelete.contains(id)) {
            idsDelete.remove(id);
        } else {
            idsDelete.add(id);
        }
    }

    public int getIdSize() {
        return idsDelete.size();
    }

    public String getIdsString() {
        // Ids 3 then 7 give "3,7", and an empty selection gives an empty string.
        return TextUtils.join(",", idsDelete);
    }

    public boolean getDelete() {
        return delete;
    }

    /**
     * Turning the mode on or off always starts with a fresh, empty selection.
     */
    public boolean changeDelete() {
        this.delete = !delete;
        idsDelete = new ArrayList<>();
        return delete;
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


}
