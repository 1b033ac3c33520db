/*
 * Shows a dialog that collects a property address and inspection details and, on OK, stores a
 * property row, an unscheduled appointment row and an inspection row through the content resolver.
 * Two cursor loaders fill the inspection-type and branch spinners from native SQL, each with a
 * placeholder row at position 0, while a fixed list fills the state spinner. The company
 * nationality is read from preferences in onCreateDialog. It decides the labels, the state list,
 * the postal-code length and how the state is stored, so it must be read before anything calls
 * isEmpresaPortugal. The OK button is rewired in onStart so that failed validation keeps the
 * dialog open, and a finished save notifies the host activity through Callback.
 */
package com.midevex.vistoria2.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.PaletaCor;
import com.midevex.vistoria2.entity.Usuario;
import com.midevex.vistoria2.util.MidevexUtil;
import com.midevex.vistoria2.util.DistritoUtil;
import com.midevex.vistoria2.util.PreferencesUtil;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class AddImovelDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids; onLoadFinished and onLoaderReset switch on them to decide which adapter a cursor
     * belongs to.
     */
    private static final int TIPO_VISTORIA_LOADER = 1;
    private static final int EMPRESA_FILIAL_LOADER = 2;

    AppCompatSpinner sTipoVistoria;
    AppCompatSpinner sEmpresaFilial;
    AppCompatSpinner sUf;
    AppCompatEditText etEndereco;
    AppCompatEditText etNumero;
    AppCompatEditText etBairro;
    AppCompatEditText etCidade;
    AppCompatEditText etComplemento;
    AppCompatEditText etCep;
    AppCompatEditText etTipoImovel;
    AppCompatEditText etMetragem;

    TextView tvEndereco;
    TextView tvEmpresaFilial;
    TextView tvBairro;
    TextView tvCidade;
    TextView tvUf;
    TextView tvcep;

    /**
     * Both cursor adapters start with no cursor and show the descricao column; their item ids come
     * from the _id column, which is 0 for the placeholder row.
     */
    SimpleCursorAdapter tipoVistoriaAdapter;
    SimpleCursorAdapter empresaFilialAdapter;
    ArrayAdapter ufAdapter;

    /**
     * Set once in onCreateDialog; while it is null, isEmpresaPortugal returns false.
     */
    private String nacionalidadeEmpresa;

    /**
     * The host activity must implement this. salvarVistoria casts getActivity() to it, so any
     * other host fails with ClassCastException after the rows have already been inserted.
     */
    public interface Callback {
        void onVistoriaCriada();
    }

    public static AddImovelDialog newInstance() {
        AddImovelDialog fragment = new AddImovelDialog();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        nacionalidadeEmpresa = PreferencesUtil.getNacionalidadeEmpresa(getActivity());

        tipoVistoriaAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                null,
                new String[] {"descricao"},
                new int[] {android.R.id.text1}, 0);

        empresaFilialAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                null,
                new String[] {"descricao"},
                new int[] {android.R.id.text1}, 0);

        // Portugal uses district labels from DistritoUtil; otherwise the spinner lists the 27
        // two-letter UF codes, whose label is also the stored value.
        if (isEmpresaPortugal()) {
            ufAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item,
                    android.R.id.text1, DistritoUtil.getDistritosLabels());
        } else {
            ufAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item,
                    android.R.id.text1, getUfsLabels());
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_cadastrar_imovel, null);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Nova vistoria")
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        etEndereco = view.findViewById(R.id.et_endereco);
        etNumero = view.findViewById(R.id.et_numero);
        etComplemento = view.findViewById(R.id.et_complemento);
        etBairro = view.findViewById(R.id.et_bairro);
        etCidade = view.findViewById(R.id.et_cidade);
        etCep = view.findViewById(R.id.et_cep);
        etTipoImovel = view.findViewById(R.id.et_tipo_imovel);
        sTipoVistoria = view.findViewById(R.id.s_tipo_vistoria);
        sEmpresaFilial = view.findViewById(R.id.s_empresa_filial);
        tvEmpresaFilial = view.findViewById(R.id.tv_label_empresa_filial);
        sUf = view.findViewById(R.id.s_uf);
        etMetragem = view.findViewById(R.id.et_metragem);

        sTipoVistoria.setAdapter(tipoVistoriaAdapter);
        sEmpresaFilial.setAdapter(empresaFilialAdapter);
        sUf.setAdapter(ufAdapter);
        // The loaders start only after the adapters are attached, because onLoadFinished swaps
        // cursors into them and reads sEmpresaFilial and tvEmpresaFilial.
        getLoaderManager().initLoader(TIPO_VISTORIA_LOADER, null, this);
        getLoaderManager().initLoader(EMPRESA_FILIAL_LOADER, null, this);

        if (isEmpresaPortugal()) {

            tvEndereco = view.findViewById(R.id.tv_label_endereco);
            tvEndereco.setText("Morada");

            tvBairro = view.findViewById(R.id.tv_label_bairro);
            tvBairro.setText("Localidade");

            tvCidade = view.findViewById(R.id.tv_label_cidade);
            tvCidade.setText("Conselho");

            tvUf = view.findViewById(R.id.tv_label_uf);
            tvUf.setText("Distrito");

            tvcep = view.findViewById(R.id.tv_label_cep);
            tvcep.setText("Código postal");

            // Only the Portugal case limits the postal code, to 7 characters; no length filter is
            // set here for the other case.
            etCep.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getButton returns the button only once the dialog has been shown, which is why this runs
        // in onStart and not in onCreateDialog.
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.setCanceledOnTouchOutside(false);
        Button dialogButtonOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarVistoria();
            }
        });
    }

    private void salvarVistoria() {

        // Required fields are checked in an else-if chain, so only the first missing field gets a
        // toast. A field whose getText() is null passes the check.
        boolean camposValidados = true;
        long idEmpresaFilial = 0;

        /* VALIDAR CAMPOS OBRIGATORIOS */
        if (etEndereco.getText() != null && etEndereco.getText().toString().trim().isEmpty()) {
            if (isEmpresaPortugal()) {
                Toast.makeText(getActivity(), "O campo morada é obrigatório", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "O campo endereço é obrigatório", Toast.LENGTH_SHORT).show();
            }
            camposValidados = false;
        } else if (etNumero.getText() != null && etNumero.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "O campo número é obrigatório", Toast.LENGTH_SHORT).show();
            camposValidados = false;
        } else if (etBairro.getText() != null && etBairro.getText().toString().trim().isEmpty()) {
            if (isEmpresaPortugal()) {
                Toast.makeText(getActivity(), "O campo localidade é obrigatório", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "O campo bairro é obrigatório", Toast.LENGTH_SHORT).show();
            }
            camposValidados = false;
        } else if (etCidade.getText() != null && etCidade.getText().toString().trim().isEmpty()) {
            if (isEmpresaPortugal()) {
                Toast.makeText(getActivity(), "O campo conselho é obrigatório", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "O campo cidade é obrigatório", Toast.LENGTH_SHORT).show();
            }
            camposValidados = false;
        } else if (etTipoImovel.getText() != null && etTipoImovel.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "O campo tipo imóvel é obrigatório", Toast.LENGTH_SHORT).show();
            camposValidados = false;
        } else if (sTipoVistoria.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), "O campo tipo vistoria é obrigatório", Toast.LENGTH_SHORT).show();
            camposValidados = false;
        }

        // A count of 2 means the placeholder plus a single branch. That branch, at position 1, is
        // taken without user input, and onLoadFinished has already hidden its spinner. This check
        // runs even when an earlier field failed, so two toasts can appear.
        if (empresaFilialAdapter.getCount() == 2) {
            idEmpresaFilial = empresaFilialAdapter.getItemId(1);
        } else if (sEmpresaFilial.getSelectedItemPosition() > 0) {
            idEmpresaFilial = empresaFilialAdapter.getItemId(sEmpresaFilial.getSelectedItemPosition());
        } else {
            camposValidados = false;
            Toast.makeText(getActivity(), "O campo empresa/filial é obrigatório", Toast.LENGTH_LONG).show();
        }

        if (camposValidados) {

            long idTipovistoria = tipoVistoriaAdapter.getItemId(sTipoVistoria.getSelectedItemPosition());
            long idEmpresa = PreferencesUtil.getIdEmpresa(getActivity().getApplicationContext());
            long idEmpresaVistoria = PreferencesUtil.getIdEmpresaVistoria(getActivity().getApplicationContext());
            // The label is read from the selected row's view rather than from the cursor, so it
            // matches what the spinner displays.
            String tipoVistoria = ((TextView) sTipoVistoria.getSelectedView().findViewById(android.R.id.text1)).getText().toString();
            Usuario usuario = PreferencesUtil.getUsuario(getActivity().getApplicationContext());


            ContentValues cvImovel = new ContentValues();
            cvImovel.put("endereco", etEndereco.getText().toString());
            cvImovel.put("numero", etNumero.getText().toString());
            cvImovel.put("complemento", etComplemento.getText().toString());
            cvImovel.put("bairro", etBairro.getText().toString());
            cvImovel.put("cidade", etCidade.getText().toString());
            // For Portugal this stores DistritoUtil's value for the selected index, while
            // getEnderecoCompleto uses the label; otherwise both are the UF code itself.
            if (isEmpresaPortugal()) {
                cvImovel.put("uf", DistritoUtil.getDistritoValueByIndex(sUf.getSelectedItemPosition()));
            } else {
                cvImovel.put("uf", sUf.getSelectedItem().toString());
            }
            cvImovel.put("cep", etCep.getText().toString());
            cvImovel.put("metragem", etMetragem.getText().toString());
            cvImovel.put("tipo_imovel", etTipoImovel.getText().toString());
            cvImovel.put("cod_mobile", UUID.randomUUID().toString());
            // The property is inserted first because the id in its returned uri becomes
            // id_imovel_local on the inspection row.
            Uri uriImovel = getActivity().getContentResolver().insert(VistoriaContract.ImovelEntry.CONTENT_URI, cvImovel);
            Long idImovelLocal = VistoriaContract.getIdFromUri(uriImovel);

            String enderecoCompleto = getEnderecoCompleto();

            // The appointment id is chosen here rather than by the database. It is one more than
            // the highest _id below 100000 among rows with no data_inicio.
            String selectMaxIdAgendamentoAvulso = "Select MAX(_id) AS  _id from agendamento " +
                    "WHERE data_inicio IS NULL " +
                    "AND _id < 100000";

            Cursor c = getContext().getContentResolver().query(VistoriaContract.CONTENT_URI_NATIVE, null,
                    selectMaxIdAgendamentoAvulso, null, null);

            // Stays 1 when the cursor has no row. Example: a maximum of 41 gives 42.
            long idAgendamento = 1;
            if (c.moveToFirst()) {
                idAgendamento = c.getInt(c.getColumnIndex("_id")) + 1;
            }
            c.close();

            /* CRIANDO AGENDAMENTO AVULSO */
            ContentValues valuesAgendamento = new ContentValues();
            // The explicit id is written together with avulsa = 1; id_empresa_vistoria is only
            // added when the stored value is positive.
            valuesAgendamento.put("_id", idAgendamento);
            valuesAgendamento.put("avulsa", 1);
            valuesAgendamento.put("id_empresa", idEmpresa);
            if (idEmpresaVistoria > 0) {
                valuesAgendamento.put("id_empresa_vistoria", idEmpresaVistoria);
            }
            valuesAgendamento.put("id_empresa_filial", idEmpresaFilial);
            valuesAgendamento.put("tipo_vistoria", tipoVistoria);
            valuesAgendamento.put("id_vistoriador", usuario.getId());
            valuesAgendamento.put("endereco", enderecoCompleto);
            valuesAgendamento.put("status", "EM_ANDAMENTO");
            valuesAgendamento.put("cor", PaletaCor.getPaletaCorAleatoria().getCor());

            Uri uriAgendamento = getActivity().getContentResolver().insert(VistoriaContract.AgendamentoEntry.CONTENT_URI,
                    valuesAgendamento);

            // The inspection links to the appointment through the id returned by this insert, not
            // through idAgendamento computed above.
            long idAgendamentoInserido = VistoriaContract.getIdFromUri(uriAgendamento);

            ContentValues values = new ContentValues();
            values.put("tipo_vistoria", tipoVistoria);
            values.put("id_tipo_vistoria", idTipovistoria);
            values.put("avulsa", 1);
            values.put("id_agendamento", idAgendamentoInserido);
            values.put("id_vistoriador", usuario.getId());
            values.put("id_empresa_filial", idEmpresaFilial);
            values.put("id_mobile", MidevexUtil.gerarToken(10));
            values.put("concluido", false);
            values.put("enviando", false);
            values.put("cor", PaletaCor.getPaletaCorAleatoria().getCor());
            values.put("endereco", enderecoCompleto); // vem preenchido no agendamento
            values.put("id_imovel_local", idImovelLocal);
            values.put("comparacao", 0);
            // Both branches set id_empresa. id_empresa_vistoria is added only for users flagged
            // isEmpresaVistoria, without the positive check used for the appointment.
            if (usuario.isEmpresaVistoria()) {
                values.put("id_empresa", idEmpresa);
                values.put("id_empresa_vistoria", idEmpresaVistoria);
            } else {
                values.put("id_empresa", idEmpresa);
            }

            Uri uriVistoria = getActivity().getContentResolver().insert(VistoriaContract.VistoriaEntry.CONTENT_URI, values);

            VistoriaContract.getIdFromUri(uriVistoria);

            ((Callback)getActivity()).onVistoriaCriada();
        }
    }

    /**
     * Builds the display address stored on both the appointment and the inspection. Number and
     * complement are trimmed and added only when non-empty, while street, neighbourhood and city
     * are used as typed. Example: 'Rua A', '10', an empty complement, 'Centro', 'Recife' and 'PE'
     * give 'Rua A, 10, Centro - Recife - PE'.
     */
    private String getEnderecoCompleto() {
        StringBuilder sbEndereco = new StringBuilder(etEndereco.getText().toString());
        if (!etNumero.getText().toString().trim().isEmpty()) {
            sbEndereco.append(", ");
            sbEndereco.append(etNumero.getText().toString().trim());
        }

        if (!etComplemento.getText().toString().trim().isEmpty()) {
            sbEndereco.append(", ");
            sbEndereco.append(etComplemento.getText().toString().trim());
        }

        sbEndereco.append(", ");
        sbEndereco.append(etBairro.getText().toString());

        sbEndereco.append(" - ");
        sbEndereco.append(etCidade.getText().toString());

        sbEndereco.append(" - ");
        sbEndereco.append(getUfLabel());

        return sbEndereco.toString();
    }

    /**
     * Returns the label the user saw. For Portugal it comes from DistritoUtil by spinner index, so
     * that index order must match the list given to ufAdapter.
     */
    private String getUfLabel() {
        if (isEmpresaPortugal()) {
            return DistritoUtil.getDistritoLabelByIndex(sUf.getSelectedItemPosition());
        } else {
            return sUf.getSelectedItem().toString();
        }
    }

    /**
     * Exact, case-sensitive comparison; any other value, including null, selects the non-Portugal
     * layout and lists.
     */
    private boolean isEmpresaPortugal() {
        return "PORTUGAL".equals(nacionalidadeEmpresa);
    }

    private List<String> getUfsLabels() {
        return Arrays.asList("AC", "AL", "AM", "AP", "BA", "CE", "DF", "ES", "GO", "MA", "MG", "MS", "MT", "PA",
                "PB", "PE", "PI", "PR", "RJ", "RN", "RO", "RR", "RS", "SC", "SE", "SP", "TO");

    }

    /**
     * Each query unions a placeholder row (_id 0, ordem 1) with the active rows of the user's
     * company (ordem 2). Ordering by ordem keeps the placeholder at position 0 and sorts the rest
     * by description. The company id is concatenated into the SQL text. Unknown ids return null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String selectTipoVistoria;
        String selectEmpresaFilial;
        Usuario usuario = PreferencesUtil.getUsuario(getActivity().getApplicationContext());

        switch (id) {
            case TIPO_VISTORIA_LOADER:
                selectTipoVistoria = "select 0 as _id, 'Selecione...' as descricao, 1 as ordem " +
                        "union select _id, descricao, 2 from tipo_vistoria " +
                        "where ativo = 1 and id_empresa = " + usuario.getIdEmpresa() +
                        " order by ordem, descricao";
                return new CursorLoader(getActivity(), VistoriaContract.CONTENT_URI_NATIVE,
                        null, selectTipoVistoria, null, null);

            case EMPRESA_FILIAL_LOADER:
                selectEmpresaFilial = "select 0 as _id, 'Selecione...' as descricao, 1 as ordem " +
                        "union select _id, descricao, 2 from empresa_filial " +
                        "where ativo = 1 and id_empresa = " + usuario.getIdEmpresa() +
                        " order by ordem, descricao";
                return new CursorLoader(getActivity(), VistoriaContract.CONTENT_URI_NATIVE,
                        null, selectEmpresaFilial, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case TIPO_VISTORIA_LOADER:
                tipoVistoriaAdapter.swapCursor(data);
                break;
            case EMPRESA_FILIAL_LOADER:
                empresaFilialAdapter.swapCursor(data);
                // Only the placeholder plus one branch means there is nothing to choose, so the
                // label and spinner are hidden; salvarVistoria then picks position 1 itself.
                if (empresaFilialAdapter.getCount() == 2) {
                    sEmpresaFilial.setVisibility(View.GONE);
                    tvEmpresaFilial.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursors keeps the adapters from reading a cursor the loader is about to
        // close.
        switch (loader.getId()) {
            case TIPO_VISTORIA_LOADER:
                tipoVistoriaAdapter.swapCursor(null);
                // segue para limpar também o adapter de empresa/filial
            case EMPRESA_FILIAL_LOADER:
                empresaFilialAdapter.swapCursor(null);
                break;
        }
    }
}
