/*
 * Lists the mobilia rows of one ambiente vistoria through a CursorLoader ordered by ordem and then
 * _id. It opens dialogs to add, edit or reorder them, or to view their contestacoes. Ids and the
 * comparison code come from the arguments Bundle and are read in onCreateView, before the loader
 * is created. Delete mode lives inside the adapter: changeDeleteComponents flips it and swaps the
 * visible controls, item clicks then feed ids to the adapter's selection, and excluirMobilia
 * deletes those ids and flips the mode back. The row count from the latest load gates reordering.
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.adapter.AcessorioMobiliaAdapter;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.listener.DragTouchListener;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MobiliaFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int MOBILIA_LOADER = 0;

    /**
     * Also holds the delete-mode flag and the selected ids, so item clicks, the Apagar button and
     * changeDeleteComponents all go through it.
     */
    private AcessorioMobiliaAdapter mobiliaAdapter;
    private ListView listView;
    private TextView tvNoContent;
    private TextView tvCancelar;
    private TextView tvApagar;
    private LinearLayout llOptions;
    private FloatingActionButton fabAdd;
    String codigoComparativo;
    /**
     * Stays at -1 until the first load finishes, so until data arrives the reorder action shows
     * its warning. For example, one row gives 1, which is below the required 2.
     */
    private int qtdRegistros = -1;

    long idAmbienteVistoria;
    /**
     * Declared as a boxed Long but filled from getLong, so a missing key gives 0 rather than null.
     */
    Long idAgendamento;

    /**
     * Sets an empty Bundle so getArguments is never null in onCreateView; callers put the ids and
     * codigoComparativo into it.
     */
    public MobiliaFragment() {
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Starts with no cursor until onLoadFinished supplies one.
        mobiliaAdapter = new AcessorioMobiliaAdapter(getActivity(), null, 0);

        View rootView = inflater.inflate(R.layout.fragment_item_acessorio_mobilia, container, false);

        // Needed for this fragment to receive onCreateOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);

        idAgendamento = getArguments().getLong("idAgendamento");
        idAmbienteVistoria = getArguments().getLong("idAmbienteVistoria");
        // May be null, in which case possuiContestacoes skips its query and the contestacoes menu
        // item is not made visible.
        codigoComparativo = getArguments().getString("codigoComparativo");

        tvCancelar = rootView.findViewById(R.id.tv_cancelar);
        tvApagar = rootView.findViewById(R.id.tv_apagar);

        llOptions = rootView.findViewById(R.id.ll_options);
        llOptions.setVisibility(View.GONE);

        fabAdd = rootView.findViewById(R.id.fab_add);
        fabAdd.setOnTouchListener(new DragTouchListener(fabAdd.getX(), fabAdd.getY()));

        listView = rootView.findViewById(R.id.list);
        listView.setAdapter(mobiliaAdapter);

        tvNoContent = rootView.findViewById(R.id.tv_no_content);
        tvNoContent.setText(getResources().getString(R.string.sem_mobilia));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In delete mode, a tap hands the row id to the adapter's selection instead of
                // opening the editor. Apagar is enabled only while the adapter reports at least
                // one selected id.
                if (mobiliaAdapter.getDelete()) {
                    mobiliaAdapter.putId(id);
                    mobiliaAdapter.notifyDataSetChanged();

                    if (mobiliaAdapter.getIdSize() > 0) {
                        tvApagar.setEnabled(true);
                    } else {
                        tvApagar.setEnabled(false);
                    }

                } else {
                    // For a cursor-backed adapter, getItemAtPosition returns the cursor moved to
                    // the tapped row, so its columns are read directly to prefill the dialog.
                    Cursor item = (Cursor) parent.getItemAtPosition(position);
                    Long idMobilia = item.getLong(item.getColumnIndex("_id"));
                    Long quantidade = item.getLong(item.getColumnIndex("quantidade"));
                    String descricao = item.getString(item.getColumnIndex("descricao"));
                    showAddDialog(idMobilia, quantidade, descricao);
                }
            }
        });

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes nulls where an edit passes the tapped row's id, quantidade and descricao.
                showAddDialog(null, null, null);
            }
        });

        tvApagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excluirMobilia();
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

    private void showContestacoesDialog(Long id) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        ContestacoesDialog contestacoesDialog = ContestacoesDialog.newInstance(id, 3, idAgendamento);
        contestacoesDialog.show(fragmentManager, "CONTESTACAO_FRAGMENT");
    }

    private void showAddDialog(Long idMobilia, Long quantidade, String descricao) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        AddMobiliaDialog addMobiliaDialog = AddMobiliaDialog.newInstance(idAmbienteVistoria, idMobilia, quantidade, descricao);
        addMobiliaDialog.show(fragmentManager, "ADD_MOBILIA_FRAGMENT");
    }

    private void showReordenarDialog(Long idAmbiente) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        ReordenarDialog reordenarDialog = ReordenarDialog.newInstance(idAmbiente, 4);
        reordenarDialog.show(fragmentManager, "REORDENAR_MOBILIA_FRAGMENT");
    }

    private void showPremiumDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Funcionalidade Premium")
                .setMessage(getResources().getString(R.string.indisponivel_gratuito))
                .setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        getLoaderManager().initLoader(MOBILIA_LOADER, null, this);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The selection concatenates the numeric idAmbienteVistoria. Sorting by ordem and then _id
        // gives rows with equal ordem a fixed order.
        return new CursorLoader(
                getActivity(),
                VistoriaContract.MobiliaEntry.CONTENT_URI,
                null,
                "id_ambiente_vistoria = " + idAmbienteVistoria,
                null,
                "ordem, _id"
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mobiliaAdapter.swapCursor(data);
        // The empty-state text is shown only when the cursor has no rows.
        if (data.getCount() > 0) {
            tvNoContent.setVisibility(View.GONE);
        } else {
            tvNoContent.setVisibility(View.VISIBLE);
        }

        // Kept for onOptionsItemSelected, which allows reordering only with two or more rows.
        qtdRegistros = data.getCount();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor, which the loader is about to close.
        mobiliaAdapter.swapCursor(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_ambiente_reordenar, menu);
        // This code only ever makes the item visible, never hides it, so its starting visibility
        // comes from the menu resource.
        MenuItem item = menu.findItem(R.id.action_contestacoes);
        if (possuiContestacoes()) {
            item.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_reordenar:
                String situacao = PreferencesUtil.getSituacaoEmpresa(getActivity().getApplicationContext());
                // Reordering needs a company situation of ATIVA or TESTE and at least two rows.
                // For example, an ATIVA company with one row gets the warning toast, and any other
                // situation gets the premium dialog whatever the count.
                if (situacao.equals("ATIVA") || situacao.equals("TESTE")) {
                    if (qtdRegistros >= 2) {
                        showReordenarDialog(idAmbienteVistoria);
                    } else {
                        Toast.makeText(
                                getActivity(),
                                getResources().getString(R.string.reordenar_item_aviso),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                } else {
                    showPremiumDialog();
                }
                return true;
            case R.id.action_excluir:
                changeDeleteComponents();
                return true;
            case R.id.action_contestacoes:
                showContestacoesDialog(idAmbienteVistoria);
                return true;
            default:
                // Returning false lets other handlers process items this fragment does not handle.
                return false;
        }

    }

    public void changeDeleteComponents() {
        // The adapter's return value picks the controls: true shows the delete-mode options and
        // hides the tabs and add button, false restores them.
        boolean delete = mobiliaAdapter.changeDelete();

        mobiliaAdapter.notifyDataSetChanged();

        if (delete) {
            // The tab layout belongs to the host activity, so that activity must contain
            // R.id.tab_layout.
            getActivity().findViewById(R.id.tab_layout).setVisibility(View.GONE);
            llOptions.setVisibility(View.VISIBLE);
            fabAdd.setVisibility(View.GONE);
        } else {
            getActivity().findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
            // Disabled on leaving delete mode, so Apagar starts disabled next time until an id is
            // picked.
            tvApagar.setEnabled(false);
            llOptions.setVisibility(View.GONE);
            fabAdd.setVisibility(View.VISIBLE);
        }
    }

    private void excluirMobilia() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.excluir))
                .setMessage(getResources().getString(R.string.excluir_mobilia))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds an IN list from the adapter's selected ids; the ids go into the
                        // SQL text itself, not into selection arguments.
                        String selection = "_id in (" + mobiliaAdapter.getIdsString() + ")";
                        getActivity().getContentResolver().delete(
                                 VistoriaContract.MobiliaEntry.CONTENT_URI,
                                 selection,
                                 null
                        );

                        // Turns delete mode back off after the delete, restoring the normal
                        // controls.
                        changeDeleteComponents();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private boolean possuiContestacoes() {

        // Without a comparison code there is nothing to match, so no query is made.
        if (codigoComparativo == null) {
            return false;
        }

        boolean possui = false;

        String selectionContestacoes = "codigoComparacaoAmbienteVistoria=?";
        Cursor cursorContestacoes = getActivity().getContentResolver().query(
                VistoriaContract.ContestacaoEntry.CONTENT_URI,
                null,
                selectionContestacoes,
                new String[]{codigoComparativo},
                null
        );
        if (cursorContestacoes != null && cursorContestacoes.getCount() > 0) {
            // Stops at the first row whose id_mobilia is nonzero; rows with 0 do not count, so
            // matching the code alone is not enough.
            while (cursorContestacoes.moveToNext()) {
                if (cursorContestacoes.getInt(cursorContestacoes.getColumnIndex("id_mobilia")) != 0) {
                    possui = true;
                    break;
                }
            }
        }
        if (cursorContestacoes != null) {
            cursorContestacoes.close();
        }
        // False when the cursor is null or empty, or when no row has a nonzero id_mobilia.
        return possui;
    }


}
