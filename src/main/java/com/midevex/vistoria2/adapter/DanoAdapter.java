/*
 * Binds damage rows from a cursor into list items, showing description, value in cents as
 * currency, the responsible party and notes. While binding, it also gives any row lacking a
 * 6-character code a generated one and writes it back through the content resolver. A delete mode,
 * switched with changeDelete, swaps the photo icon for a check mark and collects ids toggled by
 * putId, which getIdsString joins for the caller. Tapping the photo icon hands the row's code to
 * the Callback.
 */
package com.midevex.vistoria2.adapter;

import android.content.ContentValues;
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
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.TipoResponsavel;
import com.midevex.vistoria2.util.MidevexUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DanoAdapter extends CursorAdapter {
    /**
     * While true, rows show selection check marks instead of the photo button.
     */
    private boolean delete = false;
    /**
     * Ids of rows marked in delete mode. It is replaced with an empty list on every mode change.
     */
    private List<Long> idsDelete = new ArrayList<>();
    private Context context;
    Callback callback;

    public DanoAdapter(Context context, Cursor c, int flags, Callback callback) {
        super(context, c, flags);
        this.context = context;
        this.callback = callback;
    }

    /**
     * Makes a new blank list item view. No data is set (or bound) to the views yet.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_dano, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    /**
     * This method binds the row data to the list item views of each item in the list.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        Long idDano = cursor.getLong(cursor.getColumnIndex("_id"));
        int valor = cursor.getInt(cursor.getColumnIndex("valor"));
        String descricao = cursor.getString(cursor.getColumnIndex("descricao"));
        String codigo = cursor.getString(cursor.getColumnIndex("codigo"));
        // A missing or short code is replaced by a new 6-character token and saved, so later binds
        // of the same row reuse it.
        if(codigo == null || codigo.length() < 6) {
            codigo = MidevexUtil.gerarToken(6);
            ContentValues dano = new ContentValues();
            dano.put("codigo", codigo);
            context.getContentResolver().update(
                    VistoriaContract.DanoAmbienteEntry.CONTENT_URI,
                    dano,
                    "_id = " + idDano,
                    null
            );
        }
        TipoResponsavel responsavel = TipoResponsavel.NULL;
        // A stored value must match a TipoResponsavel constant name exactly, or valueOf throws.
        if(!cursor.isNull(cursor.getColumnIndex("responsavel"))) {
            responsavel = TipoResponsavel.valueOf(cursor.getString(cursor.getColumnIndex("responsavel")));
        }
        String observacao = cursor.getString(cursor.getColumnIndex("observacao"));
        viewHolder.tvDescricao.setText(descricao);
        if (valor > 0) {
            // valor is in cents: 123456 becomes 1234.56 and is shown with the device locale's
            // separators after "R$ ".
            BigDecimal value = BigDecimal.valueOf(valor / 100.0);
            DecimalFormat dm = new DecimalFormat("###,##0.00");
            viewHolder.tvValor.setText("R$ " + dm.format(value));
        } else {
            viewHolder.tvValor.setText("---------");
        }
        if (!responsavel.equals(TipoResponsavel.NULL)) {
            viewHolder.tvResponsavel.setVisibility(View.VISIBLE);
            viewHolder.tvResponsavel.setText("Responsável: " + responsavel);
        } else {
            viewHolder.tvResponsavel.setVisibility(View.GONE);
        }
        if (observacao != null && !observacao.trim().isEmpty()) {
            viewHolder.tvObservacao.setVisibility(View.VISIBLE);
            viewHolder.tvObservacao.setText(observacao);
        } else {
            viewHolder.tvObservacao.setVisibility(View.GONE);
        }
        //FOTO
        viewHolder.ivFoto.setVisibility(View.VISIBLE);
        if(delete) {
            viewHolder.ivCheck.setVisibility(View.VISIBLE);
            viewHolder.ivFoto.setVisibility(View.GONE);
            // Selected rows get the check icon and a grey background; unselected ones are reset to
            // white for recycled views.
            if(idsDelete.contains(idDano)) {
                viewHolder.ivCheck.setImageResource(R.drawable.ic_concluido);
                viewHolder.rlSimpleList.setBackgroundColor(context.getResources().getColor(R.color.grey2));
            } else  {
                viewHolder.ivCheck.setImageResource(R.drawable.ic_nao_concluido);
                viewHolder.rlSimpleList.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        } else {
            viewHolder.ivCheck.setVisibility(View.GONE);
            viewHolder.rlSimpleList.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        // A final copy lets the click listener capture the code, which may have been replaced
        // above.
        final String finalCodigo = codigo;
        viewHolder.ivFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.addFoto(finalCodigo);
            }
        });
        view.invalidate();
    }

    /**
     * Toggles selection. Because id is a Long, remove takes the Object overload and removes the
     * value, not an index.
     */
    public void putId(Long id) {
        if(idsDelete.contains(id)) {
            idsDelete.remove(id);
        } else {
            idsDelete.add(id);
        }

    }

    public int getIdSize() { return idsDelete.size(); }

    /**
     * Joins the selected ids with commas, e.g. [3, 7] becomes "3,7", and an empty selection gives
     * an empty string.
     */
    public String getIdsString() { return TextUtils.join(",", idsDelete); }

    public boolean getDelete() { return delete; }

    /**
     * Flips the mode, clears the selection and returns the new mode; rows change only when the
     * list rebinds.
     */
    public boolean changeDelete() {
        delete = !delete;
        idsDelete = new ArrayList<>();
        return delete;
    }

    /**
     * Created once per row view in newView, so bindView avoids repeated findViewById lookups.
     */
    public static class ViewHolder {
        public final TextView tvDescricao;
        public final TextView tvObservacao;
        public final TextView tvValor;
        public final TextView tvResponsavel;
        public final ImageView ivCheck;
        public final ImageView ivFoto;
        public final RelativeLayout rlSimpleList;

        public ViewHolder(View view) {
            tvDescricao = view.findViewById(R.id.tv_dano_desc);
            tvObservacao = view.findViewById(R.id.tv_dano_obs);
            tvValor = view.findViewById(R.id.tv_dano_valor);
            tvResponsavel = view.findViewById(R.id.tv_dano_responsavel);
            ivCheck = view.findViewById(R.id.iv_check);
            ivFoto = view.findViewById(R.id.iv_foto);
            rlSimpleList = view.findViewById(R.id.rl_simple_list);
        }
    }

    /**
     * Implemented by the host to add a photo to the damage identified by its code.
     */
    public interface Callback {
        void addFoto(String codigoDano);
    }
}
