/*
 * Shows the accessory rows of one ambiente vistoria and lets the user add, edit, batch-delete and
 * reorder them. onCreateView reads idAgendamento, idAmbienteVistoria and codigoComparativo from
 * the arguments and wires the views. onActivityCreated then starts the loader, whose cursor flows
 * through onLoadFinished into the adapter, the empty-state text and qtdRegistros. A row tap either
 * marks the row for deletion or opens AddAcessorioDialog filled with the row's values.
 * changeDeleteComponents is the single switch between normal mode and delete mode: it flips the
 * adapter flag and swaps the FAB, the option bar and the activity's tab layout. The options menu
 * adds reorder and contestações actions, and both depend on state gathered above.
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

public class AcessorioFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Read from the arguments in onCreateView; Bundle.getLong yields 0 when the key is missing,
     * and the loader would then select rows with id_ambiente_vistoria = 0.
     */
    long idAmbienteVistoria;
    /**
     * Null when the key is missing, which possuiContestacoes treats as having no contestações.
     */
    String codigoComparativo;
    /**
     * Boxed from getLong, so it is 0 rather than null when absent; it is only passed on to
     * ContestacoesDialog.
     */
    Long idAgendamento;
    private AcessorioMobiliaAdapter acessorioAdapter;
    private TextView tvApagar;
    private TextView tvCancelar;
    private FloatingActionButton fabAdd;
    private TextView tvNoContent;
    private LinearLayout llOptions;
    private ListView listView;
    private static final int ACESSORIO_LOADER = 0;
    /**
     * Stays -1 until the first cursor arrives, so a reorder request before loading fails the
     * at-least-two check and shows the warning toast.
     */
    private int qtdRegistros = -1;

    public AcessorioFragment() {
        // An empty bundle is set here so getArguments() in onCreateView returns a bundle even when
        // the creator adds nothing, and missing keys read as 0 or null.
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Created without a cursor; rows appear only after onLoadFinished swaps one in.
        acessorioAdapter = new AcessorioMobiliaAdapter(getActivity(), null, 0);
        View rootView = inflater.inflate(R.layout.fragment_item_acessorio_mobilia, container, false);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        idAgendamento = this.getArguments().getLong("idAgendamento");
        idAmbienteVistoria = this.getArguments().getLong("idAmbienteVistoria");
        codigoComparativo = this.getArguments().getString("codigoComparativo");

        tvCancelar = rootView.findViewById(R.id.tv_cancelar);
        tvApagar = rootView.findViewById(R.id.tv_apagar);
        llOptions = rootView.findViewById(R.id.ll_options);


        llOptions.setVisibility(View.GONE);

        fabAdd = rootView.findViewById(R.id.fab_add);
        fabAdd.setOnTouchListener(new DragTouchListener(fabAdd.getX(), fabAdd.getY()));

        listView = rootView.findViewById(R.id.list);
        listView.setAdapter(acessorioAdapter);

        tvNoContent = rootView.findViewById(R.id.tv_no_content);
        tvNoContent.setText(getResources().getString(R.string.sem_acessorio));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, final long id) {
                // In delete mode a tap hands the row id to the adapter's selection, and Apagar
                // stays enabled only while getIdSize() is above zero. For example, selecting one
                // row enables it, and a tap that leaves the size at 0 disables it again.
                if (acessorioAdapter.getDelete()) {
                    acessorioAdapter.putId(id);
                    acessorioAdapter.notifyDataSetChanged();

                    if (acessorioAdapter.getIdSize() > 0) {
                        tvApagar.setEnabled(true);
                    } else {
                        tvApagar.setEnabled(false);
                    }

                } else {
                    // The cursor is read right after getItemAtPosition, and its _id, quantidade
                    // and descricao values open the dialog in edit mode for that row.
                    Cursor cursor = (Cursor) parent.getItemAtPosition(position);

                    Long idAcessorio = cursor.getLong(cursor.getColumnIndex("_id"));
                    Long quantidade = cursor.getLong(cursor.getColumnIndex("quantidade"));
                    String descricao = cursor.getString(cursor.getColumnIndex("descricao"));
                    showAddDialog(idAcessorio, quantidade, descricao);
                }


            }
        });

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three nulls open the same dialog to create a new accessory rather than edit one.
                showAddDialog(null, null, null);
            }
        });

        tvApagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excluirAcessorio();
            }
        });

        tvCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves delete mode through the same toggle without deleting anything.
                changeDeleteComponents();
            }
        });

        return rootView;
    }

    private void showContestacoesDialog(Long idAmbiente) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ContestacoesDialog contestacaoDialog = ContestacoesDialog.newInstance(idAmbiente, 2, idAgendamento);
        contestacaoDialog.show(fm, "CONTESTACAO_FRAGMENT");
    }

    private void showAddDialog(Long idAcessorio, Long quantidade, String descricao) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        AddAcessorioDialog addAcessorioDialog = AddAcessorioDialog.newInstance(idAmbienteVistoria, idAcessorio, quantidade, descricao);
        addAcessorioDialog.show(fm, "ADD_ACESSORIO_FRAGMENT");
    }

    private void showReordenarDialog(Long idAmbiente) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ReordenarDialog reordenarAcessorioDialog = ReordenarDialog.newInstance(idAmbiente, 3);
        reordenarAcessorioDialog.show(fm, "REORDENAR_ACESSORIO_FRAGMENT");
    }

    /**
     * The positive button only closes the dialog; no other action follows.
     */
    private void showPremiumDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Funcionalidade Premium")
                .setMessage(getResources().getString(R.string.indisponivel_gratuito))
                .setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The loader id and this fragment as callbacks tie the query to onCreateLoader,
        // onLoadFinished and onLoaderReset; initLoader reuses a loader already running under the
        // same id.
        getLoaderManager().initLoader(ACESSORIO_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects only this ambiente's rows, ordered by ordem with _id breaking ties, so rows that
        // share an ordem keep a steady order.
        return new CursorLoader(getActivity(),
                VistoriaContract.AcessorioEntry.CONTENT_URI,
                null,
                "id_ambiente_vistoria = " + idAmbienteVistoria,
                null,
                "ordem, _id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        acessorioAdapter.swapCursor(data);

        if (data.getCount() > 0) {
            tvNoContent.setVisibility(View.GONE);
        } else {
            tvNoContent.setVisibility(View.VISIBLE);
        }

        // Kept for the reorder check. For example, a count of 1 makes the reorder action show a
        // toast instead of the dialog.
        qtdRegistros = data.getCount();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor once the loader releases it.
        acessorioAdapter.swapCursor(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_ambiente_reordenar, menu);

        MenuItem menuItem = menu.findItem(R.id.action_contestacoes);
        // The item is only ever made visible here, never hidden, so its state when there are no
        // contestações comes from the menu resource. The provider query runs each time the menu is
        // built.
        if (possuiContestacoes()) {
            menuItem.setVisible(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_reordenar:
                String situacaoEmpresa = PreferencesUtil.getSituacaoEmpresa(getActivity().getApplicationContext());
                // Only the ATIVA and TESTE situations may reorder; any other value gets the
                // premium dialog. At two or more loaded rows the reorder dialog opens, and below
                // that a toast explains why it did not.
                if (situacaoEmpresa.equals("ATIVA") || situacaoEmpresa.equals("TESTE")) {

                    if (qtdRegistros >= 2) {
                        showReordenarDialog(idAmbienteVistoria);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.reordenar_item_aviso), Toast.LENGTH_LONG).show();
                    }

                } else {
                    showPremiumDialog();
                }
                return true;
            case R.id.action_contestacoes:
                showContestacoesDialog(idAmbienteVistoria);
                return true;
            case R.id.action_excluir:
                changeDeleteComponents();
                return true;
            default:
                return false;
        }
    }

    public void changeDeleteComponents() {
        // changeDelete returns the new mode, and the redraw lets the rows reflect it.
        boolean delete = acessorioAdapter.changeDelete();
        acessorioAdapter.notifyDataSetChanged();

        if (delete) {
            // The tab layout belongs to the host activity, so delete mode hides it across the
            // whole screen, not only inside this fragment.
            getActivity().findViewById(R.id.tab_layout).setVisibility(View.GONE);
            llOptions.setVisibility(View.VISIBLE);
            fabAdd.setVisibility(View.GONE);
        } else {
            getActivity().findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
            // Apagar is disabled on exit, so the next delete session starts disabled until a row
            // is selected.
            tvApagar.setEnabled(false);
            llOptions.setVisibility(View.GONE);
            fabAdd.setVisibility(View.VISIBLE);
        }
    }

    private void excluirAcessorio() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.excluir))
                .setMessage(getResources().getString(R.string.excluir_acessorio))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter's selected ids are joined into an SQL IN clause and deleted
                        // in one call. Delete mode is then closed through the same toggle that
                        // Cancel uses.
                        String idsSelecionados = acessorioAdapter.getIdsString();
                        String where = "_id in (" + idsSelecionados + ")";
                        getActivity().getContentResolver().delete(VistoriaContract.AcessorioEntry.CONTENT_URI, where, null);
                        changeDeleteComponents();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private boolean possuiContestacoes() {
        if (codigoComparativo == null) {
            return false;
        }

        String selection = "codigoComparacaoAmbienteVistoria=?";
        // codigoComparativo is passed as a bound argument rather than concatenated into the
        // selection.
        Cursor cursor = getActivity().getContentResolver().query(VistoriaContract.ContestacaoEntry.CONTENT_URI, null, selection, new String[]{codigoComparativo}, null);

        if (cursor != null && cursor.getCount() > 0) {
            // The method returns true at the first contestação whose id_acessorio reads as
            // non-zero; rows reading 0 are skipped, and an empty or null cursor yields false.
            while (cursor.moveToNext()) {
                int idAcessorio = cursor.getInt(cursor.getColumnIndex("id_acessorio"));

                if (idAcessorio != 0) {
                    cursor.close();
                    return true;
                }
            }
        }
        if (cursor != null)
            cursor.close();

        return false;
    }
}
