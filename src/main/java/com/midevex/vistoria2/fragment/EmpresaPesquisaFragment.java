/*
 * Lets the user pick a company from a spinner and, on advancing, stores it in preferences and
 * moves on to ImovelPesquisaActivity. A CursorLoader started in onViewCreated fills the spinner's
 * SimpleCursorAdapter with a placeholder row followed by the companies with
 * permite_vistoria_avulsa = 1. The advance button looks up the full company row by the selected
 * _id, saves it through PreferencesUtil and finishes this activity. The back button only finishes
 * the activity.
 */
package com.midevex.vistoria2.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.ImovelPesquisaActivity;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.Empresa;
import com.midevex.vistoria2.util.PreferencesUtil;

public class EmpresaPesquisaFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private AppCompatSpinner sEmpresas;
    private AppCompatButton btnVoltar;
    private AppCompatButton btnAvancar;
    private SimpleCursorAdapter empresaAdapter;

    private static final int EMPRESA_LOADER = 1;


    public EmpresaPesquisaFragment() {
        this.setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pesquisa_empresa, container, false);

        sEmpresas = view.findViewById(R.id.s_empresas);
        btnVoltar = view.findViewById(R.id.btn_voltar);
        btnAvancar = view.findViewById(R.id.btn_avancar);

        // Shows the nome_compartilhamento column in the standard dropdown item; the cursor arrives
        // later from the loader.
        empresaAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                null,
                new String[] { "nome_compartilhamento" },
                new int[] { android.R.id.text1 }, 0);

        sEmpresas.setAdapter(empresaAdapter);

        btnVoltar.setOnClickListener(view1 -> {
            voltar();
        });

        btnAvancar.setOnClickListener(view1 -> {
            setEmpresa();
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started once the view exists, so empresaAdapter is already set when onLoadFinished swaps
        // the cursor in.
        LoaderManager.getInstance(this).initLoader(EMPRESA_LOADER, null, this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {

        // Passes a whole SQL query as the selection to the native URI. A placeholder row with _id
        // 0 and ordem 1 is unioned with the eligible companies at ordem 2. Ordering by ordem and
        // then by name puts Selecione... at position 0, followed by the companies sorted by name.
        String selection = "select 0 as _id, 'Selecione...' as nome_compartilhamento, 1 as ordem union " +
                "select _id, nome_compartilhamento, 2 from empresa where permite_vistoria_avulsa = 1 order by ordem, nome_compartilhamento";
        Loader<Cursor> loader = null;
        // Any other loader id yields a null loader.
        if (id == EMPRESA_LOADER) {
            loader = new CursorLoader(getActivity(), VistoriaContract.CONTENT_URI_NATIVE,
                    null,
                    selection,
                    null,
                    null);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Only the EMPRESA_LOADER cursor feeds the spinner.
        if (loader.getId() == EMPRESA_LOADER) {
            empresaAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (loader.getId() == EMPRESA_LOADER) {
            empresaAdapter.swapCursor(null);
        }
    }

    private void voltar() {
        getActivity().finish();
    }

    private void setEmpresa() {

        // Position 0 is the placeholder row and -1 means nothing is selected, so both count as no
        // valid choice.
        if (sEmpresas.getSelectedItemPosition() <= 0) {
            Toast.makeText(getActivity(), "Selecione uma imobiliária válida", Toast.LENGTH_LONG).show();
        }

        // CursorAdapter.getItemId returns the selected row's _id, which is the real company id for
        // any row after the placeholder.
        long idEmpresa = empresaAdapter.getItemId(sEmpresas.getSelectedItemPosition());

        String selection = "_id = " + idEmpresa;
        Cursor empresaCursor = getActivity().getContentResolver().query(VistoriaContract.EmpresaEntry.CONTENT_URI,
                null,
                selection,
                null,
                "_id");

        // On a fresh cursor moveToNext lands on the first row; with no match nothing is saved and
        // the screen stays open.
        if (empresaCursor != null && empresaCursor.moveToNext()) {
            Empresa empresa = new Empresa();

            empresa.setId(idEmpresa);
            empresa.setNome(empresaCursor.getString(empresaCursor.getColumnIndex("nome")));
            empresa.setNomeCompartilhamento(empresaCursor.getString(empresaCursor.getColumnIndex("nome_compartilhamento")));
            empresa.setSituacaoEmpresa(empresaCursor.getString(empresaCursor.getColumnIndex("situacao_empresa")));

            // Stores the id, both names and the situation, so they outlast this screen.
            PreferencesUtil.salvarEmpresa(getActivity(), empresa);

            Intent intent = new Intent(getActivity(), ImovelPesquisaActivity.class);
            startActivity(intent);
            // Finishing removes this picker, so going back from the next screen does not return to
            // it.
            getActivity().finish();
        }
        // Closed whether or not a row matched.
        if (empresaCursor != null) {
            empresaCursor.close();
        }

    }
}
