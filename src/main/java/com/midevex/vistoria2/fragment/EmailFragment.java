/*
 * Lists the email rows tied to one idAgendamento and lets the user add or bulk-delete them.
 * onCreateView reads the ID_AGENDAMENTO argument and wires the list to an EmailAdapter that starts
 * without a cursor. onActivityCreated then starts a CursorLoader whose rows, filtered by that id,
 * are swapped into the adapter. The options menu and the cancel text toggle the adapter's delete
 * mode, in which row taps collect ids that excluirEmail removes through the content resolver after
 * confirmation. The add button opens AddEmailDialog for the same id.
 */
package com.midevex.vistoria2.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.adapter.EmailAdapter;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.listener.DragTouchListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class EmailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Read from the arguments in onCreateView, where getInt gives 0 if the key is missing. It
     * filters the loader and is passed to AddEmailDialog.
     */
    int idAgendamento;
    private ListView listView;
    private EmailAdapter emailAdapter;

    private TextView tvNoContent;
    private TextView tvCancelar;
    private TextView tvApagar;
    private LinearLayout llOptions;
    private FloatingActionButton fabAdd;

    private static final int EMAIL_LOADER = 0;

    /**
     * The empty bundle keeps getArguments() non-null when onCreateView reads ID_AGENDAMENTO.
     */
    public EmailFragment() {
        this.setArguments(new Bundle());
    }
    // --------------------- ## MÉTODOS DE LIFECYCLE ## ---------------------

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_email, container, false);

        // Needed for the menu action that switches delete mode to appear.
        setHasOptionsMenu(true);

        idAgendamento = getArguments().getInt("ID_AGENDAMENTO");

        Log.d("######", "EmailFragment: "+ idAgendamento);
        // Has no cursor yet; onLoadFinished supplies the loaded rows.
        emailAdapter = new EmailAdapter(getActivity(), null, 0);

        tvNoContent =  (TextView) rootView.findViewById(R.id.tv_no_content);
        tvCancelar = rootView.findViewById(R.id.tv_cancelar);
        tvApagar = rootView.findViewById(R.id.tv_apagar);
        llOptions = rootView.findViewById(R.id.ll_options);
        // Hidden until delete mode is switched on.
        llOptions.setVisibility(View.GONE);

        fabAdd = rootView.findViewById(R.id.fab_add);
        fabAdd.setOnTouchListener(new DragTouchListener(fabAdd.getX(), fabAdd.getY()));

        listView = rootView.findViewById(R.id.list_email);
        listView.setAdapter(emailAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps matter only in delete mode, where they update the selection and enable
                // delete while at least one id is held; outside that mode a tap does nothing.
                if(emailAdapter.getDelete()){
                    emailAdapter.putId(id);
                    emailAdapter.notifyDataSetChanged();
                    tvApagar.setEnabled(emailAdapter.getIdSize() > 0);

                }
            }
        });

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirModal(idAgendamento);
            }
        });

        tvApagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excluirEmail();
            }
        });

        tvCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDeleteComponents();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onCreateView has already run at this point, so idAgendamento is set before
        // onCreateLoader uses it.
        getLoaderManager().initLoader(EMAIL_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects all columns of the emails for this idAgendamento, ordered by _id.
        return new CursorLoader(this.getActivity(), VistoriaContract.EmailEntry.CONTENT_URI,
                    null,
                    "id_agendamento = " + idAgendamento,
                    null,
                "_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        emailAdapter.swapCursor(data);

        // The empty-state text shows only for zero rows.
        if (data.getCount()>0){
            tvNoContent.setVisibility(View.GONE);
        }else{
            tvNoContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the adapter's hold on the cursor the loader is discarding.
        emailAdapter.swapCursor(null);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_acessorio_mobilia, menu);
    }

    /**
     * Handles only action_excluir; returning false passes any other item on.
     */
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == R.id.action_excluir) {
            changeDeleteComponents();
            return true;
        }
        return false;
    }

    /**
     * Here the toggle only shows or hides the options bar. Leaving delete mode also disables
     * delete, so the button starts off the next time the mode is entered.
     */
    public void changeDeleteComponents(){
        boolean show = emailAdapter.changeDelete();
        emailAdapter.notifyDataSetChanged();
        if (show){
            llOptions.setVisibility(View.VISIBLE);
        }else{
            tvApagar.setEnabled(false);
            llOptions.setVisibility(View.GONE);
        }

    }

    /**
     * Confirms, then deletes all selected ids with one _id in (...) clause built from the
     * adapter's id string, and switches delete mode off.
     */
    private void excluirEmail() {
        new AlertDialog.Builder(getActivity())

                .setTitle(getResources().getString(R.string.excluir))
                .setMessage(getResources().getString(R.string.excluir_email))

                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String idsString = emailAdapter.getIdsString();
                    String where = "_id in (" + idsString + ")";
                    getActivity().getContentResolver().delete(VistoriaContract.EmailEntry.CONTENT_URI, where, null);
                    changeDeleteComponents();
                })

                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // do nothing
                })

                .show();
    }

    /**
     * The parameter shadows the field, but the add button passes the same value.
     */
    private void abrirModal(int idAgendamento) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        AddEmailDialog dialog = AddEmailDialog.newInstance(idAgendamento);
        dialog.show(manager, "ADD_EMAIL_FRAGMENT");
    }

}
