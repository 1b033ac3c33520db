/*
 * Shows a dialog that creates, edits or replicates an ambiente of a vistoria, and picks the mode
 * from its arguments. An idAmbienteVistoria means edit; otherwise an idAmbienteReplicar means
 * replicate; otherwise the mode is create. In create mode, a loader fills a spinner with the
 * company's active ambiente models, and choosing one copies that model's items into the new
 * ambiente. Replicate inserts a new ambiente in the source's vistoria and copies its items
 * (parents followed by their children), its acessorios and its mobilias, with every item going
 * through addItem. After saving, the dialog closes and tells the host activity through Callback.
 */
package com.midevex.vistoria2.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.adapter.AutocompleteCursorAdapter;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.PaletaCor;
import com.midevex.vistoria2.util.MidevexUtil;
import com.midevex.vistoria2.util.PreferencesUtil;

public class AddAmbienteDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * This loader id is used only for the ambiente model spinner, and the loader callbacks switch
     * on it.
     */
    private final static int AMBIENTE_MODELO_LOADER = 1;

    AutocompleteCursorAdapter ambienteAdapter;
    /**
     * The adapter starts without a cursor. onLoadFinished swaps in the model list, whose row ids
     * are the model ids read at save time.
     */
    SimpleCursorAdapter ambienteModeloAdapter;

    AppCompatAutoCompleteTextView ambienteComplete;
    AppCompatEditText etComplemento;
    AppCompatSpinner sAmbienteModelo;

    /**
     * Null ids are left out, so getLong later reads 0, which the mode checks treat as absent. The
     * string values are stored even when null.
     */
    public static AddAmbienteDialog newInstance(Long idVistoria, Long idAmbienteVistoria, String idAmbienteMobile, String ambiente, String complemento, Long idAmbienteReplicar){
        AddAmbienteDialog f = new AddAmbienteDialog();
        Bundle args = new Bundle();

        if (idVistoria!=null)
            args.putLong("idVistoria", idVistoria);

        if (idAmbienteVistoria!=null)
            args.putLong("idAmbienteVistoria", idAmbienteVistoria);

        if (idAmbienteReplicar != null){
            args.putLong("idAmbienteReplicar", idAmbienteReplicar);
        }

        args.putString("idAmbienteMobile", idAmbienteMobile);
        args.putString("ambiente", ambiente);
        args.putString("complemento", complemento);

        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title follows the same precedence as saving: edit wins over replicate when both ids
        // are set.
        String acao = "Cadastrar";
        if (this.getArguments().getLong("idAmbienteVistoria") > 0){
            acao = "Editar";
        } else if (this.getArguments().getLong("idAmbienteReplicar") > 0){
            acao = "Replicar";
        }

        ambienteAdapter = new AutocompleteCursorAdapter(getActivity(), null, "ambiente", 0);
        ambienteModeloAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, null, new String[]{"nome"}, new int[]{android.R.id.text1}, 0);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.fragment_add_ambiente, null);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Ambiente | " + acao)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // nothing to do; the dialog closes on its own
                    }
                })
                .create();


        ambienteComplete = layout.findViewById(R.id.actv_ambiente);
        etComplemento = layout.findViewById(R.id.et_complemento);

        // Prefill happens only on first creation, so typed text restored after recreation is not
        // overwritten.
        if (savedInstanceState == null) {
            ambienteComplete.setText(this.getArguments().getString("ambiente"));
            etComplemento.setText(this.getArguments().getString("complemento"));
        }

        ambienteComplete.setAdapter(ambienteAdapter);
        ambienteComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a suggestion moves the cursor straight on to the complement field.
                etComplemento.requestFocus();
            }
        });

        sAmbienteModelo = layout.findViewById(R.id.s_ambiente_modelo);
        // Models apply only to a brand-new ambiente. Edit and replicate hide the spinner and its
        // label and never start the loader, and their save branches never read the spinner.
        if (this.getArguments().getLong("idAmbienteVistoria") > 0 || this.getArguments().getLong("idAmbienteReplicar") > 0){
            sAmbienteModelo.setVisibility(View.GONE);
            View tvAmbienteModelo = layout.findViewById(R.id.tv_ambiente_modelo_label);
            tvAmbienteModelo.setVisibility(View.GONE);
        } else {
            sAmbienteModelo.setAdapter(ambienteModeloAdapter);
            getLoaderManager().initLoader(AMBIENTE_MODELO_LOADER, null, this);
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog d = (AlertDialog) getDialog();
        d.setCanceledOnTouchOutside(false);

        // After super.onStart has shown the dialog, the positive button exists and its click can
        // be redirected to the save logic.
        Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarAmbienteVistoria();
            }
        });
    }

    /**
     * Returns the highest ordem among the vistoria's ambientes, or null when there are none or
     * that value is null. The subquery picks the max, and only the first matching row is read.
     */
    private Integer getMaxOrdemAmbiente(long idVistoria){
        String selection = "id_vistoria = " + idVistoria +
                " and ordem = (select max(ordem) from ambiente_vistoria where id_vistoria = " + idVistoria + ")";

        Cursor cursor = getActivity().getContentResolver().query(VistoriaContract.AmbienteVistoriaEntry.CONTENT_URI, null, selection, null, "ordem DESC");

        Integer nextOrdem = null;
        if (cursor.moveToNext() && !cursor.isNull(cursor.getColumnIndex("ordem"))){
            nextOrdem = cursor.getInt(cursor.getColumnIndex("ordem"));
        }
        cursor.close();

        return nextOrdem;
    }

    /**
     * Returns the highest ordem among an ambiente's items, subitems included, or null. addItem
     * calls it before each insert, so each new item sees the rows inserted before it.
     */
    public Integer getMaxOrdemItemAmbiente(long idAmbienteVistoria){
        String selection = "id_ambiente_vistoria = " + idAmbienteVistoria +
                " and ordem = (select max(ordem) from item_ambiente where id_ambiente_vistoria = " + idAmbienteVistoria + ")";

        Cursor cursor = getActivity().getContentResolver().query(VistoriaContract.ItemAmbienteEntry.CONTENT_URI, null, selection, null, "ordem DESC");

        Integer nextOrdem = null;
        if (cursor.moveToNext() && !cursor.isNull(cursor.getColumnIndex("ordem"))){
            nextOrdem = cursor.getInt(cursor.getColumnIndex("ordem"));
        }
        cursor.close();

        return nextOrdem;
    }

    private void salvarAmbienteVistoria() {

        // Only the ambiente name is required; the complement may be blank.
        if (ambienteComplete.getText() == null || ambienteComplete.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "O campo ambiente é obrigatório", Toast.LENGTH_LONG).show();
        } else {
            ContentValues entity = new ContentValues();
            entity.put("complemento", etComplemento.getText().toString());

            // The typed name is matched exactly, through a bound argument, against the current
            // company's ambiente catalogue. A hit stores its id and clears outro_ambiente; a miss
            // stores the free text and clears id_ambiente, so only one of the two columns holds a
            // value.
            String selectionAmbiente = "descricao = ? AND id_empresa = "
                + PreferencesUtil.getIdEmpresaStatic(getActivity().getApplicationContext());
            String[] selectionArgsAmbiente = new String[]{ambienteComplete.getText().toString()};
            Cursor cursor = getActivity().getContentResolver().query(VistoriaContract.AmbienteEntry.CONTENT_URI, null, selectionAmbiente, selectionArgsAmbiente, null);
            if (cursor.moveToFirst()){
                entity.putNull("outro_ambiente");
                entity.put("id_ambiente", cursor.getLong(cursor.getColumnIndex("_id")));
            } else {
                entity.putNull("id_ambiente");
                entity.put("outro_ambiente", ambienteComplete.getText().toString());
            }

            cursor.close();

            Long idVistoria;
            String ambiente = ambienteComplete.getText().toString();
            String complemento = etComplemento.getText().toString();
            // getLong yields 0 for ids absent from the arguments, and the > 0 checks below read
            // that as "not set".
            Long idAmbienteVistoria = this.getArguments().getLong("idAmbienteVistoria");
            Long idAmbienteReplicar = this.getArguments().getLong("idAmbienteReplicar");
            String idAmbienteMobile = this.getArguments().getString("idAmbienteMobile");
            boolean isReplicar = false;
            // Edit mode rewrites only the catalogue link or free name plus the complement. Color,
            // token, ordem and items are kept, and the mobile id passed in is reported back
            // unchanged.
            if (idAmbienteVistoria > 0){
                String selection = "_id = " + idAmbienteVistoria;
                getActivity().getContentResolver().update(VistoriaContract.AmbienteVistoriaEntry.CONTENT_URI, entity, selection, null);
            } else if (idAmbienteReplicar > 0){
                // The copy goes into the vistoria read from the source ambiente's row, and it gets
                // the next ordem among that vistoria's ambientes.
                Cursor cursorAmbienteVistoria = getActivity().getContentResolver().query(VistoriaContract.AmbienteVistoriaEntry.buildAmbienteVistoriaUri(idAmbienteReplicar), null, null, null, null);
                idVistoria = 0L;
                Integer nextOrdem = null;
                if (cursorAmbienteVistoria.moveToNext()){
                    idVistoria = cursorAmbienteVistoria.getLong(cursorAmbienteVistoria.getColumnIndex("id_vistoria"));

                    nextOrdem = getMaxOrdemAmbiente(idVistoria);
                }
                cursorAmbienteVistoria.close();

                entity.put("id_vistoria", idVistoria);
                // A fresh random palette color, comparison token and mobile id give the copy its
                // own identity apart from the source.
                entity.put("cor", PaletaCor.getPaletaCorAleatoria().getCor());
                entity.put("cod_comparativo", MidevexUtil.gerarToken(10));
                idAmbienteMobile = MidevexUtil.gerarToken(5);
                entity.put("id_mobile", idAmbienteMobile);

                if (nextOrdem != null){
                    entity.put("ordem", nextOrdem+1);
                }

                Uri u = getActivity().getContentResolver().insert(VistoriaContract.AmbienteVistoriaEntry.CONTENT_URI, entity);
                idAmbienteVistoria = VistoriaContract.getIdFromUri(u);

                // Top-level items are copied in ordem, then _id order, and each is followed at
                // once by its children. The children point at the new parent id returned by
                // addItem, not at the source parent.
                String selectionItens = "id_ambiente_vistoria = " + idAmbienteReplicar + " and ( is_subitem = 0 or is_subitem is null)";
                Cursor itemAmbienteCursor = getActivity().getContentResolver().query(VistoriaContract.ItemAmbienteEntry.CONTENT_URI, null, selectionItens, null, "ordem, _id");
                while (itemAmbienteCursor.moveToNext()){

                    Long idItemAmbienteVistoria = addItem(itemAmbienteCursor, idAmbienteVistoria, null);
                    Long idItemPai = itemAmbienteCursor.getLong(itemAmbienteCursor.getColumnIndex("_id"));

                    selectionItens = "id_item_pai = " + idItemPai;
                    Cursor itemAmbienteFilhoCursor = getActivity().getContentResolver().query(VistoriaContract.ItemAmbienteEntry.CONTENT_URI, null, selectionItens, null, "_id");
                    while (itemAmbienteFilhoCursor.moveToNext()){
                        addItem(itemAmbienteFilhoCursor, idAmbienteVistoria, idItemAmbienteVistoria);
                    }
                    itemAmbienteFilhoCursor.close();
                }
                itemAmbienteCursor.close();

                // Acessorios and mobilias copy only quantity and description, each with a new
                // token, and get no ordem.
                String selectionAcessorios = "id_ambiente_vistoria = " + idAmbienteReplicar;
                Cursor acessorioCursor = getActivity().getContentResolver().query(VistoriaContract.AcessorioEntry.CONTENT_URI, null, selectionAcessorios, null, "ordem, _id");
                if (acessorioCursor != null){
                    while(acessorioCursor.moveToNext()){
                        ContentValues acessorio = new ContentValues();
                        acessorio.put("cod_comparativo", MidevexUtil.gerarToken(10));
                        acessorio.put("id_ambiente_vistoria", idAmbienteVistoria);
                        acessorio.put("quantidade", acessorioCursor.getLong(acessorioCursor.getColumnIndex("quantidade")));
                        acessorio.put("descricao", acessorioCursor.getString(acessorioCursor.getColumnIndex("descricao")));
                        getActivity().getContentResolver().insert(VistoriaContract.AcessorioEntry.CONTENT_URI, acessorio);
                    }
                }

                acessorioCursor.close();

                String selectionMobilia = "id_ambiente_vistoria = " + idAmbienteReplicar;
                Cursor mobiliaCursor = getActivity().getContentResolver().query(VistoriaContract.MobiliaEntry.CONTENT_URI, null, selectionMobilia, null, "ordem, _id");
                if (mobiliaCursor != null){
                    while(mobiliaCursor.moveToNext()){
                        ContentValues mobilia = new ContentValues();
                        mobilia.put("cod_comparativo", MidevexUtil.gerarToken(10));
                        mobilia.put("id_ambiente_vistoria", idAmbienteVistoria);
                        mobilia.put("quantidade", mobiliaCursor.getLong(mobiliaCursor.getColumnIndex("quantidade")));
                        mobilia.put("descricao", mobiliaCursor.getString(mobiliaCursor.getColumnIndex("descricao")));
                        getActivity().getContentResolver().insert(VistoriaContract.MobiliaEntry.CONTENT_URI, mobilia);
                    }
                }
                mobiliaCursor.close();

                // This flag tells the callback that the ambiente was replicated rather than
                // created.
                isReplicar = true;
            } else {
                entity.put("id_vistoria", this.getArguments().getLong("idVistoria"));
                entity.put("cor", PaletaCor.getPaletaCorAleatoria().getCor());
                entity.put("cod_comparativo", MidevexUtil.gerarToken(10));

                // Position 0 is the placeholder row from the loader, so only an ambiente created
                // without a model gets situacao_checklist.
                if (sAmbienteModelo.getSelectedItemPosition() == 0){
                    entity.put("situacao_checklist", true);
                }

                idAmbienteMobile = MidevexUtil.gerarToken(5);
                entity.put("id_mobile", idAmbienteMobile);

                // For example, if the vistoria's ambientes reach ordem 7, this one gets 8. With
                // none, ordem is left out.
                Integer nextOrdem = getMaxOrdemAmbiente(this.getArguments().getLong("idVistoria"));
                if (nextOrdem != null){
                    entity.put("ordem", nextOrdem+1);
                }

                Uri u = getActivity().getContentResolver().insert(VistoriaContract.AmbienteVistoriaEntry.CONTENT_URI, entity);
                idAmbienteVistoria = VistoriaContract.getIdFromUri(u);

                // A chosen model's items are copied the same way as in replication, but from the
                // model table. Parents come in ordem and children in ordem_filho, and each child
                // is linked to the newly inserted parent.
                if (sAmbienteModelo.getSelectedItemPosition() > 0){
                    String selectionItens = "id_ambiente_modelo = " + ambienteModeloAdapter.getItemId(sAmbienteModelo.getSelectedItemPosition()) + " and ( is_subitem = 0 or is_subitem is null)";
                    Cursor itemAmbienteModeloCursor = getActivity().getContentResolver().query(VistoriaContract.ItemAmbienteModeloEntry.CONTENT_URI, null, selectionItens, null, "ordem");
                    while (itemAmbienteModeloCursor.moveToNext()){
                        Long idItemPai = addItem(itemAmbienteModeloCursor, idAmbienteVistoria, null);

                        Long idItemModeloPai = itemAmbienteModeloCursor.getLong(itemAmbienteModeloCursor.getColumnIndex("_id"));
                        selectionItens = "id_item_pai = " + idItemModeloPai;
                        Cursor itemAmbienteModeloFilhoCursor = getActivity().getContentResolver().query(VistoriaContract.ItemAmbienteModeloEntry.CONTENT_URI, null, selectionItens, null, "ordem_filho");
                        while (itemAmbienteModeloFilhoCursor.moveToNext()){
                            addItem(itemAmbienteModeloFilhoCursor, idAmbienteVistoria, idItemPai);
                        }
                        itemAmbienteModeloFilhoCursor.close();

                    }
                    itemAmbienteModeloCursor.close();
                }
            }

            // The dialog is dismissed before the host is notified. In create and replicate modes,
            // idAmbienteVistoria now holds the id of the inserted row.
            this.getDialog().dismiss();

            // Notify the host activity that the ambiente was saved.
            ((Callback) getActivity()).onAmbienteSaved(idAmbienteVistoria, idAmbienteMobile, ambiente, complemento, isReplicar);
        }
    }

    /**
     * The host activity must implement this, because salvarAmbienteVistoria casts getActivity() to
     * it; otherwise saving throws ClassCastException.
     */
    public interface Callback {
        /**
         * Called after an ambiente has been saved.
         */
        void onAmbienteSaved(Long idAmbienteVistoria, String idAmbienteMobile, String ambiente, String complemento, boolean replicar);
    }

    /**
     * Copies one item row into the target ambiente and returns the new item id. The source may be
     * item_ambiente or the model table, since both are read by the same column names. Ids that
     * read 0 or less are left out, so no link is stored; text and state columns are copied as
     * read.
     */
    private Long addItem(Cursor itemAmbienteModeloCursor, Long idAmbienteVistoria, Long idItemPai){
        // The max is read before the insert. A top-level item gets max+1, while a subitem reuses
        // max itself. For example, a parent inserted with ordem 5 is the latest row, so each of
        // its children also gets 5, and is_subitem and id_item_pai set them apart.
        Integer nextOrdem = getMaxOrdemItemAmbiente(idAmbienteVistoria);

        ContentValues newItem = new ContentValues();
        newItem.put("cod_comparativo", MidevexUtil.gerarToken(10));

        Long qtd = itemAmbienteModeloCursor.getLong(itemAmbienteModeloCursor.getColumnIndex("qtd"));
        if (qtd > 0){
            newItem.put("qtd", qtd);
        }

        Long idItem = itemAmbienteModeloCursor.getLong(itemAmbienteModeloCursor.getColumnIndex("id_item"));
        if (idItem > 0){
            newItem.put("id_item", idItem);
        }

        newItem.put("outro_item", itemAmbienteModeloCursor.getString(itemAmbienteModeloCursor.getColumnIndex("outro_item")));

        Long idMaterial = itemAmbienteModeloCursor.getLong(itemAmbienteModeloCursor.getColumnIndex("id_material"));
        if (idMaterial > 0){
            newItem.put("id_material", idMaterial);
        }

        newItem.put("outro_material", itemAmbienteModeloCursor.getString(itemAmbienteModeloCursor.getColumnIndex("outro_material")));

        Long idPintura = itemAmbienteModeloCursor.getLong(itemAmbienteModeloCursor.getColumnIndex("id_pintura"));
        if (idPintura > 0){
            newItem.put("id_pintura", idPintura);
        }

        newItem.put("outra_pintura", itemAmbienteModeloCursor.getString(itemAmbienteModeloCursor.getColumnIndex("outra_pintura")));

        Long idCor = itemAmbienteModeloCursor.getLong(itemAmbienteModeloCursor.getColumnIndex("id_cor"));
        if (idCor > 0){
            newItem.put("id_cor", idCor);
        }

        newItem.put("outra_cor", itemAmbienteModeloCursor.getString(itemAmbienteModeloCursor.getColumnIndex("outra_cor")));

        Long idStatus = itemAmbienteModeloCursor.getLong(itemAmbienteModeloCursor.getColumnIndex("id_status"));
        if (idStatus > 0){
            newItem.put("id_status", idStatus);
        }

        newItem.put("estado", itemAmbienteModeloCursor.getString(itemAmbienteModeloCursor.getColumnIndex("estado")));

        newItem.put("estado_cor", itemAmbienteModeloCursor.getString(itemAmbienteModeloCursor.getColumnIndex("estado_cor")));

        newItem.put("complemento", itemAmbienteModeloCursor.getString(itemAmbienteModeloCursor.getColumnIndex("complemento")));
        if (idItemPai!=null){
            newItem.put("id_item_pai", idItemPai);
            newItem.put("is_subitem", 1);
            newItem.put("ordem", nextOrdem);
        } else if (nextOrdem != null){
            newItem.put("ordem", nextOrdem + 1);
        }

        newItem.put("id_ambiente_vistoria", idAmbienteVistoria);

        Uri u = getActivity().getContentResolver().insert(VistoriaContract.ItemAmbienteEntry.CONTENT_URI, newItem);
        return VistoriaContract.getIdFromUri(u);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The model list is limited to the current company's active models.
        Long idEmpresa = PreferencesUtil.getIdEmpresaStatic(getActivity().getApplicationContext());
        switch (id) {
            case AMBIENTE_MODELO_LOADER:
                // A whole SQL statement is sent as the selection to the native URI. The union adds
                // a placeholder row with _id 0 and ordem 1, so "order by ordem, nome" always puts
                // it at position 0, ahead of the models sorted by name.
                String mSelectionClause = "select 0 as _id, 'Selecione...' as nome, 1 as ordem" +
                        " union select _id, nome, 2 from ambiente_modelo where ativo = 1 and id_empresa = " +
                        idEmpresa + " order by ordem, nome";
                return new CursorLoader(getActivity(),
                        VistoriaContract.CONTENT_URI_NATIVE,
                        null, // Projection
                        mSelectionClause,
                        null,
                        null);
            default:
                // An invalid id was passed in
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        switch (id) {
            case AMBIENTE_MODELO_LOADER:
                // swapCursor, unlike changeCursor, does not close the previous cursor; the loader
                // manages the cursors it delivers.
                ambienteModeloAdapter.swapCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int id = loader.getId();
        switch (id) {
            case AMBIENTE_MODELO_LOADER:
                // Drops the adapter's reference when the loader is about to release its cursor.
                ambienteModeloAdapter.swapCursor(null);
                break;
        }
    }
}
