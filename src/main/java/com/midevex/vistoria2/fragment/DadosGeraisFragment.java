package com.midevex.vistoria2.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract;

/**
 * Edits the general data of an inspection.
 */
public class DadosGeraisFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /** Identifier for the inspection data loader */
    private static final int DADOS_LOADER = 0;

    long idVistoria;
    AppCompatEditText etObs, etObsInterna, etChaves;
    SwitchCompat scFaxinado;

    public DadosGeraisFragment() {
        // An empty Bundle is kept so the "loaded" flag can be stored in the arguments, which
        // survive re-creation.
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dados_gerais, container, false);
        idVistoria = getArguments().getLong("idVistoria");
        etObs = rootView.findViewById(R.id.et_obs);
        etObsInterna = rootView.findViewById(R.id.et_obs_interna);
        etChaves = rootView.findViewById(R.id.et_chaves);
        scFaxinado = rootView.findViewById(R.id.sc_faxinado);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Kick off the loader
        getLoaderManager().initLoader(DADOS_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The form is saved when the fragment is destroyed, so the views must still hold the entered
     * values; each destruction after the stored values were loaded into the fields rewrites all
     * four columns of this inspection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!getArguments().getBoolean("loaded", false))
            return;

        // Create new map of values, using column names as keys
        ContentValues values = new ContentValues();

        values.put("obs", etObs.getText().toString());
        values.put("obs_interna", etObsInterna.getText().toString());
        values.put("chaves", etChaves.getText().toString());
        // The switch is stored as 1 or 0; onLoadFinished treats null and any value other than 1 as
        // unchecked.
        values.put("faxinado", scFaxinado.isChecked() ? 1 : 0);

        getContext().getContentResolver().update(VistoriaContract.VistoriaEntry.CONTENT_URI, values, "_id = " + idVistoria, null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Define a projection that specifies the columns from the table we care about.
        String[] projection = {
                "obs",
                "obs_interna",
                "chaves",
                "faxinado"};

        // This loader will execute the ContentProvider's query method on a background thread
        return new CursorLoader(getActivity(),   // Parent activity context
                VistoriaContract.VistoriaEntry.CONTENT_URI,   // Provider content URI to query
                projection,             // Columns to include in the resulting Cursor
                "_id = " + idVistoria,                   // Only this inspection
                null,                   // No selection arguments
                null);                    // Default sort order
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // If the inspection row does not exist, the fields keep whatever they show.
        if (!data.moveToFirst())
            return;

        // Fields are filled from the database only once; later reloads (for example after the save
        // in onDestroy) must not overwrite what the user is typing.
        if (!getArguments().getBoolean("loaded", false)) {
            etObs.setText(data.getString(data.getColumnIndex("obs")));
            etObsInterna.setText(data.getString(data.getColumnIndex("obs_interna")));
            etChaves.setText(data.getString(data.getColumnIndex("chaves")));
            if (!data.isNull(data.getColumnIndex("faxinado")) && data.getInt(data.getColumnIndex("faxinado")) == 1)
                scFaxinado.setChecked(true);
            else
                scFaxinado.setChecked(false);

            getArguments().putBoolean("loaded", true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

}
