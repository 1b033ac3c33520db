/*
 * Renders each room of a cursor as a colored grid cell. The cell shows the room's upper-cased
 * initial, its full name and, in checklist mode, a done mark.
 */
package com.midevex.vistoria2.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.midevex.vistoria2.R;

/**
 * {@link CursorAdapter} that displays the rooms of a cursor as grid cells.
 */
public class AmbienteAdapter extends CursorAdapter {

    /**
     * Set once at construction. When it is false, the done mark is always hidden.
     */
    boolean checklist;

    public AmbienteAdapter(boolean checklist, Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.checklist = checklist;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.rowgrid_ambiente, parent, false);
        ViewHolder viewHolder = new ViewHolder(view); view.setTag(viewHolder);
        return view;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // The name falls back to outro_ambiente when descricao is null, and any complemento is
        // appended after a space, so Quarto with 2 gives "Quarto 2".
        String ambiente = cursor.getString(cursor.getColumnIndex("descricao"));
        if(ambiente == null) {
            ambiente = cursor.getString(cursor.getColumnIndex("outro_ambiente"));
        }
        String complemento = cursor.getString(cursor.getColumnIndex("complemento"));
        if(complemento != null) {
            ambiente += " " + complemento;
        }

        if(checklist) {
            // The mark shows only when situacao_checklist is non-null and exactly 1. The isNull
            // check comes first because the result of getInt on a null column is
            // implementation-defined.
            if (!cursor.isNull(cursor.getColumnIndex("situacao_checklist")) && cursor.getInt(cursor.getColumnIndex("situacao_checklist")) == 1) {
                viewHolder.ivChecked.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivChecked.setVisibility(View.GONE);
            }
        } else {
            viewHolder.ivChecked.setVisibility(View.GONE);
        }

        // The title shows the first character upper-cased, so "quarto 2" gives Q.
        viewHolder.tvTitle.setText(String.valueOf(ambiente.charAt(0)).toUpperCase());
        viewHolder.tvAmbiente.setText(ambiente);
        // The whole cell takes the row's cor, which must be a string Color.parseColor accepts.
        view.setBackgroundColor(Color.parseColor(cursor.getString(cursor.getColumnIndex("cor"))));
        view.invalidate();
    }

    public static class ViewHolder {
        public final TextView tvTitle;
        public final TextView tvAmbiente;
        public final ImageView ivChecked;

        public ViewHolder(View view) {
            tvTitle = view.findViewById(R.id.tv_title);
            tvAmbiente = view.findViewById(R.id.tv_ambiente);
            ivChecked = view.findViewById(R.id.iv_checked);
        }
    }
}
