/*
 * Lists the ambientes of one vistoria in a grid fed by one CursorLoader, sorted by ordem and then
 * _id. A tap is reported to the host activity through Callback, which the activity must implement
 * because it is cast directly. On tablets, the fragment also picks an ambiente by itself.
 * qtdRegistros keeps the previous row count across reloads and recreation, so a first load or a
 * smaller count opens the first row, and an empty result sends nulls. The button opens the add
 * dialog, and the menu offers reordering, gated by company situação and row count.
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
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.adapter.AmbienteAdapter;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.listener.DragTouchListener;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class AmbienteFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The fragment has only this one loader, so onCreateLoader ignores the id it is given.
     */
    private static final int AMBIENTE_LOADER = 0;
    private AmbienteAdapter adapterAmbiente;
    private Long idVistoria;
    private boolean checklist;
    private FloatingActionButton fabAddAmbiente;
    /**
     * -1 means no data has been delivered yet. After a load it holds the last row count, which
     * both the tablet selection rule and the reorder check read.
     */
    private int qtdRegistros = -1;

    GridView gridView;
    TextView tvNoContent;

    /**
     * selecionadoPeloUsuario is true for taps and for the automatic pick after a removal, and
     * false for the automatic pick on first load. When the list is empty, every argument is null.
     */
    public interface Callback {
        void onItenSelected(Long idAmbiente,
                            String idAmbienteMobile,
                            String nomeAmbiente,
                            String complemento,
                            boolean selecionadoPeloUsuario);
    }


    /**
     * An empty bundle means getArguments is never null in onActivityCreated. If idVistoria was
     * never put in it, getLong gives 0.
     */
    public AmbienteFragment() {
        setArguments(new Bundle());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // Restoring the count before the loader delivers keeps a recreation from counting as a
        // first load, so the first ambiente is not opened again.
        onRestoreInstance(savedInstanceState);

        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_ambiente, container, false);

        fabAddAmbiente = rootView.findViewById(R.id.fab_add_ambiente);

        fabAddAmbiente.setOnTouchListener(new DragTouchListener(fabAddAmbiente.getX(), fabAddAmbiente.getY()));

        gridView = rootView.findViewById(R.id.grid_ambiente);
        tvNoContent = rootView.findViewById(R.id.tv_no_content);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item is a Cursor already moved to the tapped row, which
                // abrirAmbiente reads directly.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                abrirAmbiente(cursor, true);
            }
        });

        registrarBotoes();

        return rootView;
    }


    public void registrarBotoes() {

        fabAddAmbiente.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
    }

    /**
     * A null cursor is ignored. When descricao is null, the name comes from outro_ambiente
     * instead.
     */
    private void abrirAmbiente(Cursor cursor, boolean selecionadoPeloUsuario) {
        if (cursor != null) {
            long idAmbienteVistoria = cursor.getLong(cursor.getColumnIndex("_id"));
            String idAmbienteMobile = cursor.getString(cursor.getColumnIndex("id_mobile"));
            String ambiente = cursor.getString(cursor.getColumnIndex("descricao"));
            if (ambiente == null) {
                ambiente = cursor.getString(cursor.getColumnIndex("outro_ambiente"));
            }
            String complemento = cursor.getString(cursor.getColumnIndex("complemento"));
            ((Callback) getActivity()).onItenSelected(idAmbienteVistoria, idAmbienteMobile, ambiente, complemento, selecionadoPeloUsuario);
        }
    }

    private void showAddDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Only the vistoria id is passed, unlike the edit and replicate calls in the detail
        // fragment.
        AddAmbienteDialog addAmbienteDialog = AddAmbienteDialog.newInstance(idVistoria, null, null, null, null, null);
        addAmbienteDialog.show(fm, "ADD_AMBIENTE_FRAGMENT");
    }

    private void showRordenarDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ReordenarDialog reordenarDialog = ReordenarDialog.newInstance(idVistoria, 1);
        reordenarDialog.show(fm, "REORDENAR_AMBIENTE_FRAGMENT");
    }

    /**
     * Shown when the company situação allows neither reordering nor testing. Its only button just
     * closes the dialog.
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

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, @Nullable Bundle bundle) {
        // For example, idVistoria 5 gives "id_vistoria = 5".
        String selection = "id_vistoria = " + idVistoria;

        return new CursorLoader(
                getActivity(),
                VistoriaContract.AmbienteVistoriaEntry.CONTENT_URI,
                null,
                selection,
                null,
                "ordem, _id"
        );
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

        // The adapter gets the new cursor before it is counted, so the posted tasks below read
        // from the current data.
        adapterAmbiente.swapCursor(cursor);

        if(getResources().getBoolean(R.bool.isTablet)) {
            // on first load or after a removal, open the first ambiente automatically
            if(cursor.getCount()>0 && (qtdRegistros == -1 || qtdRegistros > cursor.getCount())) {
                boolean removed = qtdRegistros != -1;
                // Posting defers the pick until the grid has processed the new adapter data, so
                // getItemAtPosition sees the updated rows.
                gridView.post(() -> {
                    abrirAmbiente((Cursor) gridView.getItemAtPosition(0), removed);
                    gridView.setSelection(0);
                });
            } else if( cursor.getCount() == 0){
                // With no ambientes left, the host is told that nothing is selected.
                gridView.post(() -> ((Callback) getActivity()).onItenSelected(null, null, null, null, false));
            }
        }

        // The count is stored only after the tablet check, because that check must compare against
        // the previous delivery.
        qtdRegistros = cursor.getCount();
        if(qtdRegistros > 0){
            tvNoContent.setVisibility(View.GONE);
        }else{
            tvNoContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // The adapter lets go of the cursor when the loader drops it.
        adapterAmbiente.swapCursor(null);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The count is saved so onRestoreInstance can bring it back after recreation.
        outState.putInt("qtdRegistros", qtdRegistros);
    }


    private void onRestoreInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            qtdRegistros = savedInstanceState.getInt("qtdRegistros", -1);
        }
    }


    /**
     * The arguments are read here, before initLoader, because onCreateLoader builds its selection
     * from idVistoria.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            idVistoria = args.getLong("idVistoria");
            checklist = args.getBoolean("checklist", false);
        }
        // The adapter is created here because it needs checklist from the arguments and gridView
        // from onCreateView.
        adapterAmbiente = new AmbienteAdapter(checklist,getActivity(), null, 0);
        gridView.setAdapter(adapterAmbiente);

        // initLoader reuses an existing loader on recreation and delivers its last cursor again.
        getLoaderManager().initLoader(AMBIENTE_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_ambiente_reordenar, menu);
        // The menu file is shared, so its delete action is hidden on this screen.
        menu.findItem(R.id.action_excluir).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.action_reordenar:
                // Only the ATIVA and TESTE situações may reorder, and reordering also needs at
                // least two loaded ambientes; otherwise a warning toast appears.
                String situacao = PreferencesUtil.getSituacaoEmpresa(getActivity().getApplicationContext());
                if(situacao.equals("ATIVA") || situacao.equals("TESTE")){
                    if(qtdRegistros >= 2){
                        showRordenarDialog();
                    }else{
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.reordenar_item_aviso),Toast.LENGTH_LONG).show();
                    }
                }else{
                    showPremiumDialog();
                }
                return true;
        }

        // Returning false lets the activity or other fragments handle actions this fragment does
        // not handle.
        return false;
    }
}
