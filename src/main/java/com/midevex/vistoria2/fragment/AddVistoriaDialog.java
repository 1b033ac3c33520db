/*
 * Builds a dialog that creates a standalone inspection for one property. Two loaders fill the
 * inspection-type and branch spinners from raw SQL, and each list starts with a "Selecione..."
 * row. The OK button is rewired in onStart so that salvarVistoria can validate without the dialog
 * closing. On success it computes a local id, inserts an agendamento row, and uses the id from the
 * returned URI to insert the matching vistoria row. It then dismisses the dialog and notifies the
 * host activity through Callback; the property id, its description and the company id travel in
 * the arguments set by newInstance.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.Dominio;
import com.midevex.vistoria2.entity.PaletaCor;
import com.midevex.vistoria2.entity.Usuario;
import com.midevex.vistoria2.util.MidevexUtil;
import com.midevex.vistoria2.util.PreferencesUtil;

import java.util.Objects;

public class AddVistoriaDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Both adapters start without a cursor and show rows only after onLoadFinished swaps in the
     * loader results; their getItemId returns the row's _id column.
     */
    SimpleCursorAdapter tipoVistoriaAdapter;
    SimpleCursorAdapter empresaFilialAdapter;
    TextView tvEmpresaFilial;
    TextView tvEndereco;

    /**
     * Loader ids; onCreateLoader, onLoadFinished and onLoaderReset switch on them to tell the two
     * queries apart.
     */
    private static final int TIPO_VISTORIA_LOADER = 1;
    private static final int EMPRESA_FILIAL_LOADER = 2;
    AppCompatSpinner sTipoVistoria, sEmpresaFilial;

    /**
     * Stores the property id, its description and the given company id under the keys that
     * salvarVistoria reads back; the company id goes under "idImobiliaria" and ends up in the
     * id_empresa column of both inserted rows.
     */
    public static AddVistoriaDialog newInstance(Dominio imovel, long idEmpresa) {
        AddVistoriaDialog addVistoriaDialog = new AddVistoriaDialog();
        Bundle b = new Bundle();
        b.putLong("idImovel", imovel.getId());
        b.putLong("idImobiliaria", idEmpresa);
        b.putString("endereco", imovel.getDescricao());
        addVistoriaDialog.setArguments(b);
        return addVistoriaDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        tipoVistoriaAdapter = new SimpleCursorAdapter(
                getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                null,
                new String[]{
                        "descricao"
                },
                new int[]{
                        android.R.id.text1
                },
                0
        );
        empresaFilialAdapter = new SimpleCursorAdapter(
                getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                null,
                new String[]{
                        "descricao"
                },
                new int[]{
                        android.R.id.text1
                },
                0
        );
        // The inflated view gets no parent because AlertDialog attaches it through setView.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_add_vistoria, null);
        // The positive button gets a null listener here and receives its real listener in onStart;
        // the negative button's empty listener leaves only the dialog's default closing on click.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Nova vistoria")
                .setView(v)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alertDialog = builder.create();
        sTipoVistoria = v.findViewById(R.id.s_tipo_vistoria);
        sEmpresaFilial = v.findViewById(R.id.s_empresa_filial);
        tvEmpresaFilial = v.findViewById(R.id.tv_label_empresa_filial);
        tvEndereco = v.findViewById(R.id.tv_label_imovel);
        // The label shows the property description from the arguments, the same text that is
        // stored as endereco in both rows.
        tvEndereco.setText(getArguments().getString("endereco"));
        sTipoVistoria.setAdapter(tipoVistoriaAdapter);
        sEmpresaFilial.setAdapter(empresaFilialAdapter);
        // initLoader delivers results to onLoadFinished; if a loader with this id already exists,
        // its data is reused instead of running the query again.
        getLoaderManager().initLoader(TIPO_VISTORIA_LOADER, null, this);
        getLoaderManager().initLoader(EMPRESA_FILIAL_LOADER, null, this);
        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog alertDialog = (AlertDialog) getDialog();
        // Taps outside the dialog are ignored, so the form is left only through its buttons or
        // back.
        alertDialog.setCanceledOnTouchOutside(false);
        // Set here so the dialog stays open when validation fails
        alertDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarVistoria();
            }
        });
    }

    public interface Callback {
        void onVistoriaCriada();
    }

    private void salvarVistoria() {
        // Position 0 is the "Selecione..." placeholder, which the query sorts first, so only
        // positions above it count as a chosen type.
        if (sTipoVistoria.getSelectedItemPosition() > 0) {
            long idEmpresaFilial;
            // Only "Selecione..." plus a single branch: use that branch
            if (empresaFilialAdapter.getCount() == 2) {
                // Row 1 is the single real branch, so its _id is used even when the spinner is
                // hidden or still on the placeholder.
                idEmpresaFilial = empresaFilialAdapter.getItemId(1);
            } else {
                if (!(sEmpresaFilial.getSelectedItemPosition() > 0)) {
                    Toast.makeText(getActivity(), "O campo empresa/filial é obrigatório", Toast.LENGTH_LONG).show();
                    return;
                }
                idEmpresaFilial = empresaFilialAdapter.getItemId(sEmpresaFilial.getSelectedItemPosition());
            }
            long idTipoVistoria =
                    tipoVistoriaAdapter.getItemId(sTipoVistoria.getSelectedItemPosition());
            String tipoVistoria =
                    ((TextView) sTipoVistoria.getSelectedView().findViewById(android.R.id.text1)).getText().toString();
            Usuario usuario = PreferencesUtil.getUsuario(getActivity().getApplicationContext());
            // A value of zero or less leaves id_empresa_vistoria out of the agendamento insert
            // below.
            long idEmpresa = PreferencesUtil.getIdEmpresaVistoria(getActivity().getApplicationContext());

            Cursor c = null;

            // Next id for a locally created schedule
            String query = "Select MAX(_id) AS  _id from agendamento WHERE data_inicio IS NULL AND _id < 100000";
            // The whole SQL statement is passed as the selection of the native URI, the same
            // pattern the loaders use.
            c = getContext().getContentResolver().query(
                    VistoriaContract.CONTENT_URI_NATIVE,
                    null,
                    query,
                    null,
                    null
            );

            long _id = 1;
            // With a current maximum of 41, the new row gets _id 42; the default of 1 stays only
            // when no row comes back.
            if (c.moveToFirst()) {
                _id = c.getInt(c.getColumnIndex("_id")) + 1;
            }
            c.close();

            ContentValues values = new ContentValues();
            values.put("_id", _id);
            values.put("avulsa", 1);
            values.put("id_empresa", getArguments().getLong("idImobiliaria"));
            if(idEmpresa > 0) {
                values.put("id_empresa_vistoria", idEmpresa);
            }
            values.put("id_empresa_filial", idEmpresaFilial);
            values.put("tipo_vistoria", tipoVistoria);
            values.put("id_vistoriador", usuario.getId());
            values.put("id_imovel", getArguments().getLong("idImovel"));
            values.put("endereco", getArguments().getString("endereco"));
            values.put("status", "EM_ANDAMENTO");
            // Each row draws its own random palette colour, so the agendamento and vistoria rows
            // can get different colours.
            values.put("cor", PaletaCor.getPaletaCorAleatoria().getCor());

            Uri uriAgendamento = getActivity().getContentResolver().insert(
                    VistoriaContract.AgendamentoEntry.CONTENT_URI,
                    values
            );
            // The new agendamento id is parsed from the URI that insert returns, and it links the
            // vistoria row through id_agendamento.
            long idAgendamento = VistoriaContract.getIdFromUri(uriAgendamento);

            values = new ContentValues();
            values.put("tipo_vistoria", tipoVistoria);
            values.put("id_tipo_vistoria", idTipoVistoria);
            values.put("avulsa", 1);
            values.put("id_agendamento", idAgendamento);
            values.put("id_vistoriador", usuario.getId());
            values.put("id_empresa_filial", idEmpresaFilial);
            values.put("id_mobile", MidevexUtil.gerarToken(10));
            // A new vistoria starts neither concluded nor being sent, and comparacao 0 keeps it
            // visible in AgendaFragment, whose query shows only rows with comparacao 0 or null.
            values.put("concluido", false);
            values.put("enviando", false);
            values.put("cor", PaletaCor.getPaletaCorAleatoria().getCor());
            values.put("endereco", getArguments().getString("endereco"));
            values.put("id_imovel", getArguments().getLong("idImovel"));
            values.put("comparacao", 0);
            // Unlike the agendamento insert, an inspection-company user's vistoria stores
            // id_empresa_vistoria even when the stored id is zero; id_empresa is written in both
            // branches.
            if (usuario.isEmpresaVistoria()) {
                values.put("id_empresa", getArguments().getLong("idImobiliaria"));
                values.put("id_empresa_vistoria", idEmpresa);
            } else {
                values.put("id_empresa", getArguments().getLong("idImobiliaria"));
            }

            Uri uri = getActivity().getContentResolver().insert(
                    VistoriaContract.VistoriaEntry.CONTENT_URI,
                    values
            );
            VistoriaContract.getIdFromUri(uri);
            // Dismissing only after both inserts means a failed check above returns with the
            // dialog still open for correction.
            getDialog().dismiss();
            ((Callback) getActivity()).onVistoriaCriada();
        } else {
            // Reached while the placeholder type is still selected.
            Toast.makeText(getActivity(), "O campo tipo vistoria é obrigatório", Toast.LENGTH_LONG).show();
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle bundle) {
        // Both queries are limited to the user's company id; the branch query also drops its ativo
        // filter when the stored company differs from the user's own.
        final Usuario usuario = PreferencesUtil.getUsuario(getActivity().getApplicationContext());
        Long idEmpresaLogada = PreferencesUtil.getIdEmpresaStatic(getActivity().getApplicationContext());
        boolean isMesmaEmpresa = idEmpresaLogada.equals(usuario.getIdEmpresa());

        switch (id) {
            case TIPO_VISTORIA_LOADER:
                // UNION adds a placeholder row with _id 0 and ordem 1, so it sorts ahead of the
                // real rows (ordem 2), which are ordered by descricao; only active types are
                // listed.
                return new CursorLoader(
                        getActivity(),
                        VistoriaContract.CONTENT_URI_NATIVE,
                        null,
                        "select 0 as _id, 'Selecione...' as descricao, 1 as ordem " +
                                "union select _id, descricao, 2 " +
                                "from tipo_vistoria " +
                                "where ativo = 1 and " +
                                "id_empresa = " + usuario.getIdEmpresa() + " " +
                                "order by ordem, descricao", null,
                        null
                );
            case EMPRESA_FILIAL_LOADER:
                 return new CursorLoader(
                        getActivity(),
                        VistoriaContract.CONTENT_URI_NATIVE,
                        null,
                        "select 0 as _id, 'Selecione...' as descricao, 1 as ordem " +
                                "union select _id, descricao, 2 " +
                                "from empresa_filial " +
                                "where "  + (isMesmaEmpresa ? "ativo = 1 and " : "") +
                                        "id_empresa = " + usuario.getIdEmpresa() + " " +
                                "order by ordem, descricao", null,
                        null
                );
        }
        // Any other loader id yields no loader.
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case TIPO_VISTORIA_LOADER:
                tipoVistoriaAdapter.swapCursor(cursor);
                break;
            case EMPRESA_FILIAL_LOADER:
                Usuario usuario = PreferencesUtil.getUsuario(getActivity().getApplicationContext());
                Long idEmpresaLogada = PreferencesUtil.getIdEmpresaStatic(getActivity().getApplicationContext());
                empresaFilialAdapter.swapCursor(cursor);
                // With the user's own company and exactly one real branch after the placeholder,
                // the branch choice is hidden; salvarVistoria then picks that branch through its
                // count check.
                if (Objects.equals(usuario.getIdEmpresa(), idEmpresaLogada) && empresaFilialAdapter.getCount() == 2) {
                    sEmpresaFilial.setVisibility(View.GONE);
                    tvEmpresaFilial.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        switch (loader.getId()) {
            case TIPO_VISTORIA_LOADER:
                // After a reset the adapters hold no cursor, so the spinners stay empty until new
                // results arrive.
                tipoVistoriaAdapter.swapCursor(null);
            case EMPRESA_FILIAL_LOADER:
                empresaFilialAdapter.swapCursor(null);
                break;
        }
    }
}
