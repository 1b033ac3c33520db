/*
 * Edits meter numbers, readings and an on/off status for two energy meters, water, hot water and
 * gas, all stored as columns of a single vistoria row. The row id comes from the fragment
 * arguments. onCreateView binds the fields, onActivityCreated starts a CursorLoader whose first
 * delivered row fills them, and onDestroy writes every field back in one update. A "loaded" flag
 * kept in the same arguments Bundle stops later cursor deliveries from overwriting what the user
 * has typed.
 */
package com.midevex.vistoria2.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract;

public class MedidorFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Each text field maps to the column with the matching snake_case name (etMedidorEnergia2 to
     * medidor_energia_2), both in the loader projection and in the onDestroy update.
     */
    AppCompatEditText etMedidorEnergia;
    AppCompatEditText etLeituraEnergia;
    AppCompatEditText etMedidorEnergia2;
    AppCompatEditText etLeituraEnergia2;
    AppCompatEditText etMedidorAgua;
    AppCompatEditText etLeituraAgua;
    AppCompatEditText etMedidorAguaQuente;
    AppCompatEditText etLeituraAguaQuente;
    AppCompatEditText etMedidorGas;
    AppCompatEditText etLeituraGas;

    /**
     * Each toggle is stored in a situacao_* column; loading checks the toggle only when the column
     * holds exactly 1.
     */
    ToggleButton tbSituacaoEnergia;
    ToggleButton tbSituacaoEnergia2;
    ToggleButton tbSituacaoAgua;
    ToggleButton tbSituacaoAguaQuente;
    ToggleButton tbSituacaoGas;

    private static final int DADOS_LOADER = 0;

    /**
     * Row id used by both the query selection and the update where clause. It is set in
     * onCreateView, which must run before the loader is created.
     */
    long idVistoria;

    /**
     * An empty Bundle is set at construction so getArguments is never null. Callers add idVistoria
     * to it, and onLoadFinished later stores its "loaded" flag in the same Bundle.
     */
    public MedidorFragment() {
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_medidor, container, false);

        // A missing key yields 0, and both the query and the update then target _id = 0.
        idVistoria = getArguments().getLong("idVistoria");

        etMedidorAgua = rootView.findViewById(R.id.et_medidor_agua);
        etLeituraAgua = rootView.findViewById(R.id.et_leitura_agua);
        etMedidorEnergia = rootView.findViewById(R.id.et_medidor_energia);
        etLeituraEnergia = rootView.findViewById(R.id.et_leitura_energia);
        etMedidorEnergia2 = rootView.findViewById(R.id.et_medidor_energia_2);
        etLeituraEnergia2 = rootView.findViewById(R.id.et_leitura_energia_2);
        etMedidorAguaQuente = rootView.findViewById(R.id.et_medidor_agua_quente);
        etLeituraAguaQuente = rootView.findViewById(R.id.et_leitura_agua_quente);
        etMedidorGas = rootView.findViewById(R.id.et_medidor_gas);
        etLeituraGas = rootView.findViewById(R.id.et_leitura_gas);

        tbSituacaoAgua = rootView.findViewById(R.id.tb_situacao_agua);
        tbSituacaoAguaQuente = rootView.findViewById(R.id.tb_situacao_agua_quente);
        tbSituacaoEnergia = rootView.findViewById(R.id.tb_situacao_energia);
        tbSituacaoEnergia2 = rootView.findViewById(R.id.tb_situacao_energia_2);
        tbSituacaoGas = rootView.findViewById(R.id.tb_situacao_gas);

        View viewLeftAgua = rootView.findViewById(R.id.view_left_agua);
        // A Drawable level runs from 0 to 10000. Every side view's background is set to 5000, the
        // midpoint, which level-aware drawables use to decide what to draw.
        viewLeftAgua.getBackground().setLevel(5000);
        View viewRightAgua = rootView.findViewById(R.id.view_right_agua);
        viewRightAgua.getBackground().setLevel(5000);

        View viewLeftEnergia = rootView.findViewById(R.id.view_left_energia);
        viewLeftEnergia.getBackground().setLevel(5000);
        View viewRightEnergia = rootView.findViewById(R.id.view_right_energia);
        viewRightEnergia.getBackground().setLevel(5000);

        View viewLeftEnergia2 = rootView.findViewById(R.id.view_left_energia_2);
        viewLeftEnergia2.getBackground().setLevel(5000);
        View viewRightEnergia2 = rootView.findViewById(R.id.view_right_energia_2);
        viewRightEnergia2.getBackground().setLevel(5000);

        View viewLeftAguaQuente = rootView.findViewById(R.id.view_left_agua_quente);
        viewLeftAguaQuente.getBackground().setLevel(5000);
        View viewRightAguaQuente = rootView.findViewById(R.id.view_right_agua_quente);
        viewRightAguaQuente.getBackground().setLevel(5000);

        View viewLeftGas = rootView.findViewById(R.id.view_left_gas);
        viewLeftGas.getBackground().setLevel(5000);
        View viewRightGas = rootView.findViewById(R.id.view_right_gas);
        viewRightGas.getBackground().setLevel(5000);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Started here, after onCreateView has set idVistoria and bound the fields that
        // onLoadFinished fills.
        getLoaderManager().initLoader(DADOS_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Saves unconditionally on destroy, reading the views kept from onCreateView; an empty
        // field is saved as an empty string, not null.
        super.onDestroy();

        ContentValues values = new ContentValues();
        values.put("medidor_energia", etMedidorEnergia.getText().toString());
        values.put("leitura_energia", etLeituraEnergia.getText().toString());
        values.put("medidor_energia_2", etMedidorEnergia2.getText().toString());
        values.put("leitura_energia_2", etLeituraEnergia2.getText().toString());
        values.put("medidor_agua", etMedidorAgua.getText().toString());
        values.put("leitura_agua", etLeituraAgua.getText().toString());
        values.put("medidor_agua_quente", etMedidorAguaQuente.getText().toString());
        values.put("leitura_agua_quente", etLeituraAguaQuente.getText().toString());
        values.put("medidor_gas", etMedidorGas.getText().toString());
        values.put("leitura_gas", etLeituraGas.getText().toString());

        // ContentValues stores the toggles as Boolean values, which onLoadFinished reads back with
        // getInt and compares with 1.
        values.put("situacao_agua", tbSituacaoAgua.isChecked());
        values.put("situacao_agua_quente", tbSituacaoAguaQuente.isChecked());
        values.put("situacao_energia", tbSituacaoEnergia.isChecked());
        values.put("situacao_energia_2", tbSituacaoEnergia2.isChecked());
        values.put("situacao_gas", tbSituacaoGas.isChecked());

        ContentResolver contentResolver = getContext().getContentResolver();
        // The where clause concatenates the numeric id and passes no selection arguments; only
        // rows with that _id are updated.
        contentResolver.update(VistoriaContract.VistoriaEntry.CONTENT_URI, values, "_id = " + idVistoria, null);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The projection holds only the meter columns. Names read in onLoadFinished must appear
        // here, because getColumnIndex returns -1 for a column that is not in the projection.
        return new CursorLoader(
                getActivity(),
                VistoriaContract.VistoriaEntry.CONTENT_URI,
                new String[]{
                        "medidor_energia",
                        "leitura_energia",
                        "situacao_energia",
                        "medidor_energia_2",
                        "leitura_energia_2",
                        "situacao_energia_2",
                        "medidor_agua",
                        "leitura_agua",
                        "situacao_agua",
                        "medidor_agua_quente",
                        "leitura_agua_quente",
                        "situacao_agua_quente",
                        "medidor_gas",
                        "leitura_gas",
                        "situacao_gas"
                },
                "_id = " + idVistoria,
                null,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // When no row matches, the fields are left as they are.
        if (!cursor.moveToFirst()) { return; }

        // The flag lives in the arguments Bundle, so it outlasts this view. Once it is true, later
        // deliveries, such as a reload after the content changes, never replace the user's edits.
        if (!getArguments().getBoolean("loaded", false)) {

            etMedidorEnergia.setText(cursor.getString(cursor.getColumnIndex("medidor_energia")));
            etLeituraEnergia.setText(cursor.getString(cursor.getColumnIndex("leitura_energia")));
            etMedidorEnergia2.setText(cursor.getString(cursor.getColumnIndex("medidor_energia_2")));
            etLeituraEnergia2.setText(cursor.getString(cursor.getColumnIndex("leitura_energia_2")));

            etMedidorGas.setText(cursor.getString(cursor.getColumnIndex("medidor_gas")));
            etLeituraGas.setText(cursor.getString(cursor.getColumnIndex("leitura_gas")));

            etMedidorAgua.setText(cursor.getString(cursor.getColumnIndex("medidor_agua")));
            etLeituraAgua.setText(cursor.getString(cursor.getColumnIndex("leitura_agua")));

            etMedidorAguaQuente.setText(cursor.getString(cursor.getColumnIndex("medidor_agua_quente")));
            etLeituraAguaQuente.setText(cursor.getString(cursor.getColumnIndex("leitura_agua_quente")));

            // A null column or any value other than 1 leaves the toggle unchecked: a stored 1
            // checks it, while null or 0 clears it.
            tbSituacaoAgua.setChecked(!cursor.isNull(cursor.getColumnIndex("situacao_agua")) && (cursor.getInt(cursor.getColumnIndex("situacao_agua")) == 1));
            tbSituacaoAguaQuente.setChecked(!cursor.isNull(cursor.getColumnIndex("situacao_agua_quente")) && (cursor.getInt(cursor.getColumnIndex("situacao_agua_quente"))) == 1);
            tbSituacaoEnergia.setChecked(!cursor.isNull(cursor.getColumnIndex("situacao_energia")) && (cursor.getInt(cursor.getColumnIndex("situacao_energia"))) == 1);
            tbSituacaoEnergia2.setChecked(!cursor.isNull(cursor.getColumnIndex("situacao_energia_2")) && (cursor.getInt(cursor.getColumnIndex("situacao_energia_2"))) == 1);
            tbSituacaoGas.setChecked(!cursor.isNull(cursor.getColumnIndex("situacao_gas")) && (cursor.getInt(cursor.getColumnIndex("situacao_gas"))) == 1);

            // Set only after every field is filled, so a return at the empty-cursor check above
            // leaves the next delivery free to fill them.
            getArguments().putBoolean("loaded", true);
        }
    }

    /**
     * Nothing to release, because this fragment keeps no reference to the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
