/*
 * Shows the signatures stored for one inspection in a list fed by a cursor loader. From the list
 * the user can open a signature for editing, add a new one, or switch into a multi-select delete
 * mode. The inspection id comes from the arguments bundle and scopes both the loader query and the
 * dialog that adds or edits a signature. Item taps branch on the adapter's delete flag: in delete
 * mode they collect ids, otherwise they open the dialog with the tapped row's values.
 * changeDeleteComponents keeps the adapter flag and the visible controls in step, and the toolbar
 * action, cancel and delete all go through it.
 */
package com.midevex.vistoria2.fragment;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.adapter.AssinaturaAdapter;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.listener.DragTouchListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Lists the signatures of an inspection.
 */
public class AssinaturaFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /** Identifier for the signature loader */
    private static final int ASSINATURA_LOADER = 0;

    /** Adapter for the ListView */
    private AssinaturaAdapter assinaturaAdapter;
    private TextView tvCancelar, tvApagar;
    private LinearLayout llOptions;
    private ListView listView;
    private TextView tvNoContent;
    private FloatingActionButton fabAdd;
    /**
     * Inspection whose signatures are listed; it is read from the arguments in onCreateView, so
     * the loader and the dialog calls rely on that having run first.
     */
    long idVistoria;

    public AssinaturaFragment() {
        // Starts with an empty bundle so getArguments() is never null; a caller is expected to put
        // an "idVistoria" long into it before the view is created, otherwise getLong yields 0 and
        // the list is scoped to inspection 0.
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The adapter starts with no cursor; rows appear once onLoadFinished swaps in the loaded
        // one.
        assinaturaAdapter = new AssinaturaAdapter(getActivity(), null, 0);
        View rootView = inflater.inflate(R.layout.fragment_item_acessorio_mobilia, container, false);
        setHasOptionsMenu(true);
        idVistoria = getArguments().getLong("idVistoria");

        tvCancelar = rootView.findViewById(R.id.tv_cancelar);
        tvApagar = rootView.findViewById(R.id.tv_apagar);
        llOptions = rootView.findViewById(R.id.ll_options);
        // The option bar begins hidden because the fragment opens outside delete mode.
        llOptions.setVisibility(View.GONE);
        fabAdd = rootView.findViewById(R.id.fab_add);
        fabAdd.setOnTouchListener(new DragTouchListener(fabAdd.getX(), fabAdd.getY()));
        // Find the ListView which will be populated with the signatures
        listView = rootView.findViewById(R.id.list);
        listView.setAdapter(assinaturaAdapter);
        tvNoContent = rootView.findViewById(R.id.tv_no_content);
        tvNoContent.setText(getResources().getString(R.string.sem_assinatura));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                // In delete mode a tap only records the row id with
                                                // the adapter and redraws, and the delete label is
                                                // enabled only while the adapter reports at least
                                                // one collected id.
                                                if (assinaturaAdapter.getDelete()){
                                                    assinaturaAdapter.putId(l);
                                                    assinaturaAdapter.notifyDataSetChanged();
                                                    if (assinaturaAdapter.getIdSize() > 0){
                                                        tvApagar.setEnabled(true);
                                                    } else {
                                                        tvApagar.setEnabled(false);
                                                    }
                                                } else {
                                                    // Outside delete mode, the values are read from the
                                                    // cursor positioned at the tapped row and passed to
                                                    // the dialog, which then edits this signature.
                                                    Cursor currentCursor = (Cursor) adapterView.getItemAtPosition(i);
                                                    Long idAssinatura = currentCursor.getLong(currentCursor.getColumnIndex("_id"));
                                                    String descricao = currentCursor.getString(currentCursor.getColumnIndex("descricao"));
                                                    String idMobile = currentCursor.getString(currentCursor.getColumnIndex("id_mobile"));
                                                    // The base64 value is read by column position 5, not
                                                    // by name, so it relies on the column order the
                                                    // provider returns for the all-columns projection.
                                                    String base64 = currentCursor.getString(5);
                                                    Long idTipoAssinatura = currentCursor.getLong(currentCursor.getColumnIndex("id_tipo_assinatura"));
                                                    abrirModal(idAssinatura, idMobile, descricao, base64, idTipoAssinatura);
                                                }
                                            }
                                        }
        );

        fabAdd.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          // All-null values open the dialog for a new signature of
                                          // this inspection.
                                          abrirModal(null, null, null, null, null);
                                      }
                                  }
        );

        tvApagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                excluirAssinatura();
            }
        });

        tvCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves delete mode through the same toggle used by the toolbar action.
                changeDeleteComponents();
            }
        });

        return rootView;
    }

    /**
     * Shows the add/edit dialog under a fixed tag in the activity's fragment manager; a null id
     * and null fields mean a new signature, non-null ones an existing row.
     */
    private void abrirModal(Long idAssinatura, String idMobile, String descricao, String base64, Long tipoAssinatura){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        AddAssinaturaDialog dialog = AddAssinaturaDialog.newInstance(idVistoria, idAssinatura, idMobile, descricao, base64, tipoAssinatura);
        dialog.show(fm, "ADD_ASSINATURA_FRAGMENT");
    }

    /**
     * initLoader reuses an existing loader with the same id, so after a configuration change the
     * last loaded cursor is delivered again instead of starting a new loader.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Kick off the loader
        getLoaderManager().initLoader(ASSINATURA_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Queries every column of the signature rows whose id_vistoria equals this inspection, ordered
     * by _id; the id is concatenated into the selection as a number.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This loader will execute the ContentProvider's query method on a background thread
        return new CursorLoader(getActivity(),   // Parent activity context
                VistoriaContract.AssinaturaEntry.CONTENT_URI,   // Provider content URI to query
                null,             // All columns
                "id_vistoria = " + idVistoria,                   // Only signatures of this inspection
                null,                   // No selection arguments
                "_id");                    // Sorted by id
    }

    /**
     * Hands the cursor to the adapter and shows the empty-state text only when the result has no
     * rows.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Update the adapter with this new cursor containing the signatures
        assinaturaAdapter.swapCursor(data);

        if (data.getCount() > 0)
            tvNoContent.setVisibility(View.GONE);
        else
            tvNoContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor, which the loader is about to release.
        assinaturaAdapter.swapCursor(null);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // inflate the menu to be displayed on the toolbar
        inflater.inflate(R.menu.menu_acessorio_mobilia, menu);

    }

    /**
     * Only the delete action is handled here; returning false for any other item lets it be
     * handled elsewhere.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //get the id of the item being clicked
        int id = item.getItemId();
        //respond to menu item selection
        switch (id) {
            case R.id.action_excluir:
                changeDeleteComponents();
                return true;
        }
        return false;
    }

    /**
     * Flips the adapter's delete flag and redraws the rows so they reflect the new mode.
     */
    public void changeDeleteComponents(){
        //Muda o parâmetros do adapter
        boolean status = assinaturaAdapter.changeDelete();
        assinaturaAdapter.notifyDataSetChanged();
        //Se estiver ativado o modo deletar, esconde tudo e mostra o layout de deletar
        if (status){
            // Entering delete mode hides the activity's tab layout and the add button, so only the
            // cancel/delete bar is usable.
            getActivity().findViewById(R.id.tab_layout).setVisibility(View.GONE);
            llOptions.setVisibility(View.VISIBLE);
            fabAdd.setVisibility(View.GONE);
        } else {
            getActivity().findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
            // Leaving delete mode disables the delete label, so the next time delete mode is
            // entered it stays off until an item is tapped.
            tvApagar.setEnabled(false);
            llOptions.setVisibility(View.GONE);
            fabAdd.setVisibility(View.VISIBLE);
        }
    }

    private void excluirAssinatura(){
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.excluir))
                .setMessage(getResources().getString(R.string.excluir_assinatura))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // apaga as assinaturas selecionadas no adapter
                        String selection = "_id in (" + assinaturaAdapter.getIdsString() + ")";
                        // The selection is an SQL IN list built from the adapter's id string, and
                        // every matching signature row is deleted in one provider call.
                        getActivity().getContentResolver().delete(VistoriaContract.AssinaturaEntry.CONTENT_URI, selection, null);
                        // After deleting, delete mode is turned off, which also restores the tab
                        // layout and the add button.
                        changeDeleteComponents();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only dismisses the confirmation, leaving delete mode and the
                    // collected ids in place.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

}
