/*
 * Lists the inspector's other appointments in the current company and copies the chosen source
 * appointment's inspection onto the picked destination. newInstance stores the source id and
 * address in the fragment arguments. A row click adds the destination id and address to those
 * arguments, and loadLayout swaps the list for a confirmation message. The positive button, wired
 * in onStart, runs replicarVistoria. That method deletes the destination's existing non-comparison
 * inspection and its files, inserts a fresh inspection row, and copies environments, items with
 * subitems, accessories and furniture through the ContentResolver. The arguments bundle is the
 * state shared by every step.
 */
package com.midevex.vistoria2.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.data.VistoriaContract.AcessorioEntry;
import com.midevex.vistoria2.data.VistoriaContract.AgendamentoEntry;
import com.midevex.vistoria2.data.VistoriaContract.AmbienteVistoriaEntry;
import com.midevex.vistoria2.data.VistoriaContract.DanoAmbienteEntry;
import com.midevex.vistoria2.data.VistoriaContract.ItemAmbienteEntry;
import com.midevex.vistoria2.data.VistoriaContract.MobiliaEntry;
import com.midevex.vistoria2.data.VistoriaContract.VistoriaEntry;
import com.midevex.vistoria2.entity.PaletaCor;
import com.midevex.vistoria2.util.MidevexUtil;
import com.midevex.vistoria2.util.PreferencesUtil;

import java.io.File;

public class ReplicarVistoriaDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Shows the "endereco" column of each appointment row in R.id.text. It starts with no cursor,
     * and onLoadFinished and onLoaderReset swap the cursor in and out.
     */
    SimpleCursorAdapter agendamentoAdapter;
    ListView listView;

    /**
     * Holds the HTML confirmation text. loadLayout makes it visible only after a destination has
     * been chosen, and hides the list at the same time.
     */
    TextView mensagem;

    /**
     * Id under which the appointment CursorLoader is registered with the LoaderManager in
     * onCreateDialog.
     */
    private static final int AGENDA_LOADER = 0;

    public ReplicarVistoriaDialog() {}

    /**
     * idAgendamento must not be null, because putInt unboxes it. The stored "idAgendamento" and
     * "endereco" are later read by onCreateLoader, loadLayout and replicarVistoria.
     */
    public static ReplicarVistoriaDialog newInstance(Integer idAgendamento, String endereco) {
        ReplicarVistoriaDialog frag = new ReplicarVistoriaDialog();
        Bundle args = new Bundle();
        args.putInt("idAgendamento", idAgendamento);
        args.putString("endereco", endereco);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        agendamentoAdapter = new SimpleCursorAdapter(getActivity(),
                R.layout.row_text_view,
                null,
                new String[]{"endereco"},
                new int[]{R.id.text},
                0);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated with a null root because the AlertDialog supplies its own container
        // through setView.
        final View view = inflater.inflate(R.layout.fragment_replicar_vistoria, null);

        // The positive button gets a null listener here, and onStart replaces its click handler.
        // This keeps the dialog open on click, so replicarVistoria must dismiss it itself. The
        // empty negative listener still leads to the default dismiss.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Replicar para o imóvel")
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        listView = view.findViewById(R.id.list);
        mensagem = view.findViewById(R.id.tv_mensagem);

        listView.setAdapter(agendamentoAdapter);
        listView.clearChoices();

        // Saves the picked row into the arguments, where loadLayout and replicarVistoria read it
        // back. Storing it there lets the confirmation state be restored when onStart calls
        // loadLayout again.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                listView.setItemChecked(position, true);
                Cursor cursor = agendamentoAdapter.getCursor();
                // The clicked position indexes the adapter's cursor directly, because the list is
                // backed by that cursor with no filtering.
                cursor.moveToPosition(position);
                getArguments().putInt("idAgendamentoDestino", cursor.getInt(cursor.getColumnIndex("_id")));
                getArguments().putString("enderecoDestino", cursor.getString(cursor.getColumnIndex("endereco")));

                loadLayout();
            }
        });

        // Starts or reuses the appointment query. Its results arrive in onLoadFinished, which
        // feeds the adapter.
        getLoaderManager().initLoader(AGENDA_LOADER, null, this);

        return dialog;
    }

    @Override
    public void onStart()
    {
        // super.onStart shows the dialog, and getButton only returns the buttons once the dialog
        // is shown, so the listener is attached after this call.
        super.onStart();

        ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                replicarVistoria();
            }
        });

        // On the first start no destination is stored, so the list is shown and OK is disabled. If
        // a destination was already chosen, the confirmation view is restored.
        loadLayout();
    }

    private void loadLayout()
    {
        AlertDialog dialog = (AlertDialog)getDialog();

        // getInt returns 0 for a missing key, so any positive id means a destination was picked.
        // Example: before any click the value reads 0, and the else branch shows the list.
        if(getArguments().getInt("idAgendamentoDestino") > 0)
        {
            String mensagemHtml = "Ao realizar a replicação, toda a informação da vistoria " +
                    "do imóvel <b>" + getArguments().getString("enderecoDestino") + "</b> será apagada e substituida " +
                    "pelos dados da vistoria do imóvel <b>" + getArguments().getString("endereco") + "</b>" +
                    "<br/><br/>Você tem certeza que deseja continuar?";
            // Html.fromHtml renders the bold addresses and the line breaks in the warning.
            mensagem.setText(Html.fromHtml(mensagemHtml));
            listView.setVisibility(View.GONE);
            mensagem.setVisibility(View.VISIBLE);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
        else
        {
            listView.setVisibility(View.VISIBLE);
            mensagem.setVisibility(View.GONE);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The int argument is widened to Long to build the URI and the third selection argument.
        Long idAgendamento = (long)getArguments().getInt("idAgendamento");

        String[] projection = new String[] { "_id", "endereco" };
        // The order of these arguments matches the placeholders: user id, company id, then the
        // source appointment id that is excluded.
        String[] selectionArgs = new String[] { PreferencesUtil.getIdUsuario(getActivity().getApplicationContext()).toString(), PreferencesUtil.getIdEmpresa(getActivity().getApplicationContext()).toString(), idAgendamento.toString() };

        Uri agendamentoUri = AgendamentoEntry.buildAgendamentoUri(idAgendamento);

        // Lista os demais agendamentos do vistoriador na empresa atual,
        // exceto o agendamento de origem
        return new CursorLoader(getActivity(),
                agendamentoUri,
                projection,
                // selection
                "id_vistoriador = ? AND id_empresa = ? AND _id <> ?",
                // selectionArgs
                selectionArgs,
                // sortOrder
                "endereco DESC");

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // swapCursor hands back the previous cursor without closing it; the loader closes the
        // cursors it produced.
        agendamentoAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor, so the list never
        // reads a closed cursor.
        agendamentoAdapter.swapCursor(null);
    }

    /**
     * Runs on the main thread and does the whole deletion and copy in sequence before showing a
     * toast and dismissing the dialog.
     */
    private void replicarVistoria()
    {
        int idAgendamento = getArguments().getInt("idAgendamento");
        int idAgendamentoDestino = getArguments().getInt("idAgendamentoDestino");

        // EXCLUINDO A VISTORIA DE DESTINO, SE HOUVER
        String selection = "id_agendamento = " + idAgendamentoDestino + " AND (comparacao = 0 OR comparacao is null)";
        // Only inspections with comparacao 0 or NULL count as the appointment's own inspection. If
        // several rows match, only the first one is read.
        Cursor cursor = getActivity().getContentResolver().query(VistoriaEntry.CONTENT_URI, null, selection, null, null);
        ContentValues values = new ContentValues();
        if(cursor.moveToNext())
        {
            // For a standalone (avulsa = 1) destination inspection, its type, address, branch and
            // property ids are carried into the replacement row. This keeps them after the old row
            // is deleted.
            if(!cursor.isNull(cursor.getColumnIndex("avulsa")) && cursor.getInt(cursor.getColumnIndex("avulsa")) == 1)
            {
                values.put("tipo_vistoria", cursor.getString(cursor.getColumnIndex("tipo_vistoria")));
                values.put("id_tipo_vistoria", cursor.getInt(cursor.getColumnIndex("id_tipo_vistoria")));
                values.put("avulsa", 1);
                values.put("endereco", cursor.getString(cursor.getColumnIndex("endereco")));
                values.put("id_empresa_filial", cursor.getString(cursor.getColumnIndex("id_empresa_filial")));

                // id_imovel and id_imovel_local are added only when present, so NULL columns stay
                // unset in the new row.
                if(!cursor.isNull(cursor.getColumnIndex("id_imovel")))
                    values.put("id_imovel", cursor.getInt(cursor.getColumnIndex("id_imovel")));

                if(!cursor.isNull(cursor.getColumnIndex("id_imovel_local")))
                    values.put("id_imovel_local", cursor.getInt(cursor.getColumnIndex("id_imovel_local")));
            }
            else
            {
                // For an inspection tied to the appointment, only the branch is carried over, and
                // it is taken from the destination appointment itself.
                Cursor agendamentoCursor = getActivity().getContentResolver().query(AgendamentoEntry.buildAgendamentoUri(idAgendamentoDestino), new String[] { "id_empresa_filial" }, null, null, null);
                agendamentoCursor.moveToNext();

                values.put("id_empresa_filial", agendamentoCursor.getString(agendamentoCursor.getColumnIndex("id_empresa_filial")));
                agendamentoCursor.close();
            }

            // The old inspection is deleted only after its fields have been copied into values, so
            // the replacement keeps them.
            excluirVistoria(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("id_mobile")));
        }
        else
        {
            // When the destination has no inspection yet, the branch is also read from the
            // destination appointment.
            Cursor agendamentoCursor = getActivity().getContentResolver().query(AgendamentoEntry.buildAgendamentoUri(idAgendamentoDestino), new String[] { "id_empresa_filial" }, null, null, null);
            agendamentoCursor.moveToNext();

            values.put("id_empresa_filial", agendamentoCursor.getString(agendamentoCursor.getColumnIndex("id_empresa_filial")));
            agendamentoCursor.close();
        }
        cursor.close();

        selection = "id_agendamento = " + idAgendamento + " AND (comparacao = 0 OR comparacao is null)";
        // The source inspection is found with the same non-comparison filter. The first match's
        // _id is used to read its environments.
        cursor = getActivity().getContentResolver().query(VistoriaEntry.CONTENT_URI, null, selection, null, null);
        cursor.moveToNext();

        Long idVistoriaOrigem = cursor.getLong(cursor.getColumnIndex("_id"));
        cursor.close();

        // The new row points at the destination appointment and the current user, company and
        // inspection company. It gets a fresh id_mobile and is reset to not concluded, not sending
        // and comparacao 0, so a later replication will find it with the filter above.
        values.put("id_agendamento", idAgendamentoDestino);
        values.put("id_vistoriador", PreferencesUtil.getIdUsuario(getActivity().getApplicationContext()));
        values.put("id_empresa", PreferencesUtil.getIdEmpresa(getActivity().getApplicationContext()));
        values.put("id_empresa_vistoria", PreferencesUtil.getIdEmpresaVistoria(getActivity().getApplicationContext()));
        values.put("id_mobile", MidevexUtil.gerarToken(10));
        values.put("concluido", false);
        values.put("enviando", false);
        values.put("comparacao", 0);
        values.put("cor", PaletaCor.getPaletaCorAleatoria().getCor());

        // The provider returns the new row's URI, and getIdFromUri extracts the id that every
        // copied environment is linked to.
        Uri vistoriaUri = getActivity().getContentResolver().insert(VistoriaEntry.CONTENT_URI, values);
        ContentValues ambienteValues;
        Long idVistoria = VistoriaContract.getIdFromUri(vistoriaUri);

        // REPLICANDO A VISTORIA ORIGEM PARA A VISTORIA ATUAL
        String selectionAmbientes = "ambiente_vistoria.id_vistoria=" + idVistoriaOrigem;
        // Environments are read ordered by ordem and then _id, so the copies are inserted in the
        // same sequence.
        Cursor ambientesCursor = getActivity().getContentResolver().query(AmbienteVistoriaEntry.CONTENT_URI, null, selectionAmbientes, null, "ordem, _id");

        while(ambientesCursor.moveToNext())
        {
            Long idAmbienteVistoriaOrigem = ambientesCursor.getLong(ambientesCursor.getColumnIndex("_id"));
            ambienteValues = new ContentValues();

            Long idAmbiente = ambientesCursor.getLong(ambientesCursor.getColumnIndex("id_ambiente"));
            // A NULL id_ambiente reads as 0, so the free-text outro_ambiente is copied instead.
            // Example: id_ambiente 7 copies only the id, while 0 or NULL copies the text.
            if(idAmbiente > 0)
                ambienteValues.put("id_ambiente", idAmbiente);
            else
                ambienteValues.put("outro_ambiente", ambientesCursor.getString(ambientesCursor.getColumnIndex("outro_ambiente")));

            ambienteValues.put("complemento", ambientesCursor.getString(ambientesCursor.getColumnIndex("complemento")));
            ambienteValues.put("id_vistoria", idVistoria);
            // The color, comparison code and id_mobile are generated anew, so the copy shares no
            // such identifiers with its source.
            ambienteValues.put("cor", PaletaCor.getPaletaCorAleatoria().getCor());
            ambienteValues.put("cod_comparativo", MidevexUtil.gerarToken(10));
            ambienteValues.put("id_mobile", MidevexUtil.gerarToken(5));

            vistoriaUri = getActivity().getContentResolver().insert(AmbienteVistoriaEntry.CONTENT_URI, ambienteValues);
            Long idAmbienteVistoria = VistoriaContract.getIdFromUri(vistoriaUri);

            // Only top-level items are read here. Subitems are fetched per parent below so they
            // can be relinked to the new parent id.
            String selectionItens = "id_ambiente_vistoria = " + idAmbienteVistoriaOrigem + " and ( is_subitem = 0 or is_subitem is null)";
            Cursor itensCursor = getActivity().getContentResolver().query(ItemAmbienteEntry.CONTENT_URI, null, selectionItens, null, "ordem, _id");

            while(itensCursor.moveToNext())
            {
                // addItem returns the new item's id, which becomes the id_item_pai of each copied
                // subitem. Example: source item 40 with subitems 41 and 42 becomes new item 90,
                // and the copies of 41 and 42 get id_item_pai 90.
                Long idItemPai = addItem(itensCursor, idAmbienteVistoria, null);

                String selectionSubitens = "id_item_pai = " + itensCursor.getLong(itensCursor.getColumnIndex("_id"));
                Cursor subItensCursor = getActivity().getContentResolver().query(ItemAmbienteEntry.CONTENT_URI, null, selectionSubitens, null, "_id");

                while(subItensCursor.moveToNext()) {
                    addItem(subItensCursor, idAmbienteVistoria, idItemPai);
                }
                subItensCursor.close();
            }
            itensCursor.close();

            String selectionAcessorios = "id_ambiente_vistoria = " + idAmbienteVistoriaOrigem;
            // Each accessory is copied with only its quantity and description, plus a new
            // comparison code, under the new environment id.
            Cursor acessoriosCursor = getActivity().getContentResolver().query(AcessorioEntry.CONTENT_URI, null, selectionAcessorios, null, "ordem, _id");

            ContentValues acessorioValues;
            if(acessoriosCursor != null)
            {
                while (acessoriosCursor.moveToNext())
                {
                    acessorioValues = new ContentValues();
                    acessorioValues.put("cod_comparativo", MidevexUtil.gerarToken(10));
                    acessorioValues.put("id_ambiente_vistoria", idAmbienteVistoria);
                    acessorioValues.put("quantidade", acessoriosCursor.getLong(acessoriosCursor.getColumnIndex("quantidade")));
                    acessorioValues.put("descricao", acessoriosCursor.getString(acessoriosCursor.getColumnIndex("descricao")));

                    getActivity().getContentResolver().insert(AcessorioEntry.CONTENT_URI, acessorioValues);
                }
                acessoriosCursor.close();
            }

            String selectionMobilias = "id_ambiente_vistoria = " + idAmbienteVistoriaOrigem;
            // Furniture is copied the same way as accessories: quantity, description and a new
            // comparison code under the new environment.
            Cursor mobiliasCursor = getActivity().getContentResolver().query(MobiliaEntry.CONTENT_URI, null, selectionMobilias, null, "ordem, _id");

            ContentValues mobiliaValues;
            if(mobiliasCursor != null)
            {
                while (mobiliasCursor.moveToNext())
                {
                    mobiliaValues = new ContentValues();
                    mobiliaValues.put("cod_comparativo", MidevexUtil.gerarToken(10));
                    mobiliaValues.put("id_ambiente_vistoria", idAmbienteVistoria);
                    mobiliaValues.put("quantidade", mobiliasCursor.getLong(mobiliasCursor.getColumnIndex("quantidade")));
                    mobiliaValues.put("descricao", mobiliasCursor.getString(mobiliasCursor.getColumnIndex("descricao")));

                    getActivity().getContentResolver().insert(MobiliaEntry.CONTENT_URI, mobiliaValues);
                }
                mobiliasCursor.close();
            }
        }
        ambientesCursor.close();

        Toast.makeText(getActivity(), "Vistoria replicada com sucesso.", Toast.LENGTH_LONG).show();

        // The positive button's default dismissal was replaced in onStart, so the dialog has to be
        // closed here explicitly.
        getDialog().dismiss();
    }

    /**
     * Copies the cursor's current row into a new item under idAmbienteVistoria and returns the
     * inserted item's id. Passing a non-null idItemPai turns the copy into a subitem of that
     * parent.
     */
    private Long addItem(Cursor itensCursor, Long idAmbienteVistoria, Long idItemPai)
    {
        ContentValues itemValues = new ContentValues();

        itemValues.put("cod_comparativo", MidevexUtil.gerarToken(10));

        Long quantidade = itensCursor.getLong(itensCursor.getColumnIndex("qtd"));
        // Catalog ids and the quantity are copied only when positive. A NULL column reads as 0 and
        // is left out of the insert. The free-text fields next to them are copied as read.
        if(quantidade != null && quantidade > 0)
            itemValues.put("qtd", quantidade);

        Long idItem = itensCursor.getLong(itensCursor.getColumnIndex("id_item"));
        if(idItem != null && idItem > 0)
            itemValues.put("id_item", idItem);

        itemValues.put("outro_item", itensCursor.getString(itensCursor.getColumnIndex("outro_item")));

        Long idMaterial = itensCursor.getLong(itensCursor.getColumnIndex("id_material"));
        if(idMaterial != null && idMaterial > 0)
            itemValues.put("id_material", idMaterial);

        itemValues.put("outro_material", itensCursor.getString(itensCursor.getColumnIndex("outro_material")));

        Long idPintura = itensCursor.getLong(itensCursor.getColumnIndex("id_pintura"));
        if(idPintura != null && idPintura > 0)
            itemValues.put("id_pintura", idPintura);

        itemValues.put("outra_pintura", itensCursor.getString(itensCursor.getColumnIndex("outra_pintura")));

        Long idCor = itensCursor.getLong(itensCursor.getColumnIndex("id_cor"));
        if(idCor != null && idCor > 0)
            itemValues.put("id_cor", idCor);

        itemValues.put("outra_cor", itensCursor.getString(itensCursor.getColumnIndex("outra_cor")));

        Long idStatus = itensCursor.getLong(itensCursor.getColumnIndex("id_status"));
        if(idStatus != null && idStatus > 0)
            itemValues.put("id_status", idStatus);

        itemValues.put("estado", itensCursor.getString(itensCursor.getColumnIndex("estado")));
        itemValues.put("complemento", itensCursor.getString(itensCursor.getColumnIndex("complemento")));

        // Top-level items get neither column, which matches the "is_subitem = 0 or is_subitem is
        // null" filter used when reading items.
        if(idItemPai != null) {
            itemValues.put("id_item_pai", idItemPai);
            itemValues.put("is_subitem", 1);
        }

        itemValues.put("id_ambiente_vistoria", idAmbienteVistoria);

        Uri itemUri = getActivity().getContentResolver().insert(ItemAmbienteEntry.CONTENT_URI, itemValues);

        return VistoriaContract.getIdFromUri(itemUri);
    }

    /**
     * Deletes the inspection's media folder, then its dependent rows from child tables to parent:
     * items, accessories, furniture, damages, environments, and finally the inspection row itself.
     */
    private void excluirVistoria(Long idVistoria, String idMobile)
    {
        // An empty id_mobile would make the path resolve to the base folder itself. Skipping that
        // case keeps the whole base folder from being deleted recursively.
        if(idMobile != null && !idMobile.isEmpty())
        {
            String path = getBasePath() + File.separator + idMobile;
            File file = new File(path);
            MidevexUtil.deleteFileRecursive(file);
        }

        getActivity().getContentResolver().delete(ItemAmbienteEntry.buildUriItemAmbienteVistoria(idVistoria), null, null);
        getActivity().getContentResolver().delete(AcessorioEntry.buildUriAcessorioVistoria(idVistoria), null, null);
        getActivity().getContentResolver().delete(MobiliaEntry.buildUriMobiliaVistoria(idVistoria), null, null);
        getActivity().getContentResolver().delete(DanoAmbienteEntry.buildUriDanoAmbienteVistoria(idVistoria), null, null);
        getActivity().getContentResolver().delete(AmbienteVistoriaEntry.buildUriAmbienteVistoriaVistoria(idVistoria), null, null);
        getActivity().getContentResolver().delete(VistoriaEntry.buildVistoriaUri(idVistoria), null, null);
    }

    /**
     * On API 30 and above this returns the app-specific external "Vistoria" directory. Below that
     * it returns DCIM/Vistoria in shared storage. The DCIM path is built in both cases but only
     * returned on older versions.
     */
    public String getBasePath()
    {
        File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String caminho = picDir + File.separator + "Vistoria";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            return getContext().getExternalFilesDir("Vistoria").getPath();
        return caminho;
    }
}
