/*
 * Fills each scheduled-inspection row from a cursor with the address, a formatted start date, a
 * completed marker and a color bar taken from the row.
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
import com.midevex.vistoria2.util.MidevexUtil;

import java.util.Date;

/**
 * {@link CursorAdapter} that displays the scheduled inspections of a cursor.
 */
public class AgendaAdapter extends CursorAdapter {

    public AgendaAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_agenda, parent, false);
        ViewHolder viewHolder = new ViewHolder(view); view.setTag(viewHolder);
        return view;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // concluido is stored as an integer, and any non-zero value counts as completed.
        boolean concluido = cursor.getInt(cursor.getColumnIndex("concluido")) != 0;
        String local = cursor.getString(cursor.getColumnIndex("endereco"));
        String data = cursor.getString(cursor.getColumnIndex("data_inicio"));
        String cor = cursor.getString(cursor.getColumnIndex("cor"));

        viewHolder.tvLocal.setText(local);
        // data_inicio is parsed with a date-time pattern that ends in a numeric zone offset. A
        // null parse result shows the not-scheduled text; otherwise the date is shown again as
        // day/month/year hours:minutes.
        Date dtData = MidevexUtil.formataData("yyyy-MM-dd'T'HH:mm:ssZ", data);
        if(dtData == null) {
            viewHolder.tvData.setText("Vistoria não agendada");
        } else {
            viewHolder.tvData.setText(MidevexUtil.formataData("dd/MM/yyyy HH:mm", dtData));
        }
        if(concluido) {
            viewHolder.concluido.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
            // shift between completed and open rows.
            viewHolder.concluido.setVisibility(View.INVISIBLE);
        }
        // cor must be a string that Color.parseColor accepts, such as #RRGGBB, or parseColor
        // throws IllegalArgumentException.
        viewHolder.vColor.setBackgroundColor(Color.parseColor(cor));

        view.invalidate();

    }

    public static class ViewHolder {
        public final ImageView ivData;
        public final TextView tvData;
        public final TextView tvLocal;
        public final View vColor;
        public final ImageView concluido;

        public ViewHolder(View view) {
            ivData = view.findViewById(R.id.iv_data);
            tvData = view.findViewById(R.id.tv_data);
            tvLocal = view.findViewById(R.id.tv_local);
            vColor = view.findViewById(R.id.v_color);
            concluido = view.findViewById(R.id.iv_concluido);
        }
    }
}
