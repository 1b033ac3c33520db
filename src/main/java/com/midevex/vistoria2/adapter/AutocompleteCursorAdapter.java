/*
 * Supplies autocomplete suggestions from the content provider. Each typed text is matched against
 * descricao in one of six tables chosen by tipo, limited to active rows of the company stored in
 * preferences and sorted by descricao. bindView shows each suggestion's descricao, and
 * convertToString puts the same text into the input field when a suggestion is picked.
 */
package com.midevex.vistoria2.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.util.PreferencesUtil;

public class AutocompleteCursorAdapter extends CursorAdapter {

    private Context context;
    /**
     * Set at construction. Its value, one of ambiente, item, cor, material, pintura or dano,
     * selects the table that is queried.
     */
    private String tipo;

    public AutocompleteCursorAdapter(Context context, Cursor c, String tipo, int flags) {
        super(context, c, flags);
        this.context = context;
        this.tipo = tipo;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_text_view, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.text.setText(cursor.getString(cursor.getColumnIndex("descricao")));

    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("descricao"));
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        String constraintString;
        // A null constraint is treated as empty text. Empty text skips the query and returns null,
        // so no suggestions are listed.
        if (constraint == null) {
            constraintString = "";
        } else {
            constraintString = constraint.toString();
        }

        Uri uri = null;

        if(constraintString != null && !constraintString.isEmpty()) {

            String selection = "descricao like ? and id_empresa = " + PreferencesUtil.getIdEmpresaStatic(context.getApplicationContext()) + " and ativo = 1";
            // The text is wrapped for a substring match, so typing sal gives %sal% and matches any
            // descricao that contains it.
            String[] selectionArgs = new String[] {"%" + constraintString + "%"};

            switch (tipo) {
                case "ambiente": uri = VistoriaContract.AmbienteEntry.CONTENT_URI; break;
                case "item": uri = VistoriaContract.ItemEntry.CONTENT_URI; break;
                case "cor": uri = VistoriaContract.CorEntry.CONTENT_URI; break;
                case "material": uri = VistoriaContract.MaterialEntry.CONTENT_URI; break;
                case "pintura": uri = VistoriaContract.PinturaEntry.CONTENT_URI; break;
                case "dano": uri = VistoriaContract.DanoEntry.CONTENT_URI; break;
            }

            // A null projection returns every column, including the descricao column that bindView
            // and convertToString read.
            String[] projection = null;
            String orderBy = "descricao";

            return context.getContentResolver().query(
                    uri,
                    projection,
                    selection,
                    selectionArgs,
                    orderBy);
        }
        return null;
    }

    public static class ViewHolder {
        public final TextView text;

        public ViewHolder(View view) {
            text = view.findViewById(R.id.text);
        }
    }
}
