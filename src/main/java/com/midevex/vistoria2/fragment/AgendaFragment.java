/*
 * Shows the logged-in inspector's schedules as a list that grows by pages of seven as the user
 * scrolls near its end. Each finished load copies its rows into a MatrixCursor for AgendaAdapter
 * and switches between the list and an empty state with a download button. Opening a row first
 * stores that row's company for inspection-company users, then passes its id to the host activity
 * through Callback. On tablets the first row opens by itself. qtdRegistros survives recreation, so
 * the tablet logic can tell a first load from one that shrank.
 */
package com.midevex.vistoria2.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AgendaActivity;
import com.midevex.vistoria2.activity.EmpresaPesquisaActivity;
import com.midevex.vistoria2.activity.ImovelPesquisaActivity;
import com.midevex.vistoria2.adapter.AgendaAdapter;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.Empresa;
import com.midevex.vistoria2.entity.Usuario;
import com.midevex.vistoria2.service.LocalizacaoService;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class AgendaFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int AGENDA_LOADER = 0;
    private AgendaAdapter adapterAgenda;
    private ListView listView;
    private TextView tvNoContent;
    private Button baixarAgendamento;
    private FloatingActionButton fabAddVistoria;
    /**
     * Built in onCreateView and used only to stop LocalizacaoService each time the fragment
     * resumes.
     */
    Intent localizacaoService;

    /**
     * -1 means no load has finished yet; otherwise it holds the row count of the last load.
     */
    int qtdRegistros = -1;

    private TextView tvVistoriador;

    private boolean isEmpresaVistoria;

    /**
     * Scroll-paging state: previousTotal is the list size at the last page growth, loadingMore is
     * true while a reload is pending, and page is multiplied by offset to form the query limit.
     */
    private int previousTotal = 0;
    private boolean loadingMore = true;
    private int page = 1;
    /**
     * Serves both as the page size and as the number of rows left below the visible ones at which
     * the next page is requested.
     */
    public final int offset = 7;

    public interface Callback {
        void onItenSelected(Integer idAgendamento, boolean abrirDetalhes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored before any load result arrives, so onLoadFinished compares against the saved
        // count.
        onRestoreInstance(savedInstanceState);
        adapterAgenda = new AgendaAdapter(getActivity(), null, 0);
        View view =  inflater.inflate(R.layout.fragment_agenda, container, false);
        Usuario usuario = PreferencesUtil.getUsuario(getActivity().getApplicationContext());
        isEmpresaVistoria = usuario.isEmpresaVistoria();
        final String nomeEmpresa = PreferencesUtil.getNomeEmpresa(getActivity().getApplicationContext());
        final String nomeVistoriador = PreferencesUtil.getNome(getActivity().getApplicationContext());
        // Each header line is left out when its stored name is null.
        String vistoriador = nomeEmpresa != null ? "Empresa: " + nomeEmpresa + "\n" : "";
        vistoriador += nomeVistoriador != null ? "Vistoriador: " + nomeVistoriador : "";

        tvNoContent = view.findViewById(R.id.tv_no_content);
        tvVistoriador = view.findViewById(R.id.tv_vistoriador);
        tvVistoriador.setText(vistoriador);

        baixarAgendamento = view.findViewById(R.id.btn_baixar_agend);
        fabAddVistoria = view.findViewById(R.id.fab_add_vistoria);

        baixarAgendamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AgendaActivity) getActivity()).sincronizar();
            }
        });

        listView = view.findViewById(R.id.list_agenda);
        listView.setAdapter(adapterAgenda);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(pos);
                abrirAgendamento(cursor, true);
            }
        });

        // Endless scrolling: grow the page and reload when near the end of the list
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A larger total means the requested page has arrived: from page 1, the first 7
                // rows set previousTotal to 7 and page to 2. When the provider has no more rows,
                // the total stops growing and loadingMore stays true, so no further reloads are
                // requested.
                if (loadingMore && totalItemCount > previousTotal) {
                    loadingMore = false;
                    previousTotal = totalItemCount;
                    page++;
                }
                // Requests the next page once at most offset rows remain below the visible ones:
                // with 7 rows, 5 visible and the first at 0, 2 <= 7 fires at once.
                if (!loadingMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + offset)) {
                    new ShowProgress().execute();
                    loadingMore = true;
                }
            }
        });

        fabAddVistoria.setOnClickListener((v) -> {
            Intent intent;
            // Inspection-company users search for a company first; other users go straight to
            // property search.
            if (isEmpresaVistoria) {
                intent = new Intent(getActivity(), EmpresaPesquisaActivity.class);
            } else {
                intent = new Intent(getActivity(), ImovelPesquisaActivity.class);
            }
            startActivity(intent);
        });

        localizacaoService = new Intent(getContext(), LocalizacaoService.class);

        return view;
    }

    private void abrirAgendamento(Cursor cursor, boolean abrirDetalhes) {
        // id_empresa is read with getInt and widened to Long before the company switch.
        int idAgendamento = cursor.getInt(cursor.getColumnIndex("_id"));
        Long idEmpresa = Long.valueOf(cursor.getInt(cursor.getColumnIndex("id_empresa")));
        // The company is switched before the activity is notified of the selected schedule.
        changeEmpresa(idEmpresa);
        ((Callback) getActivity()).onItenSelected(
                idAgendamento,
                abrirDetalhes
        );
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {
        Long idVistoriador = PreferencesUtil.getIdUsuario(getActivity().getApplicationContext());
        String selectionArgs[] = new String[]{idVistoriador.toString()};
        // The limit is appended to the sort order, so page 3 gives "data_inicio DESC LIMIT 21" and
        // each reload fetches all pages from the start.
        String sortOrder = "data_inicio DESC" + " LIMIT " + (offset * page);
        return new CursorLoader(
            getActivity(),
            VistoriaContract.AgendamentoEntry.CONTENT_URI,
            null,
            "agendamento.id_vistoriador = ? AND (vistoria.comparacao = 0 OR vistoria.comparacao is null)",
            selectionArgs,
            sortOrder
        );
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        Cursor cursorAtual = adapterAgenda.getCursor();
        String COL_ID = "_id";
        String COL_BAIXAR = "concluido";
        String COL_ENDERECO = "endereco";
        String COL_DATA = "data_inicio";
        String COL_COR = "cor";
        final String ID_EMPRESA = "id_empresa";

        String[] columns = {COL_ID, COL_BAIXAR, COL_ENDERECO, COL_DATA, COL_COR, ID_EMPRESA};
        MatrixCursor mx = new MatrixCursor(columns);
        // A null result keeps the rows already shown; fillMx ignores a null cursor, so only the
        // copy of the current cursor is added.
        if (data == null) {
            fillMx(cursorAtual, mx);
        }
        fillMx(data, mx);
        adapterAgenda.swapCursor(mx);
        // The empty-state text and the download button replace the list when the load returned
        // null or no rows.
        if (data != null && data.getCount() > 0) {
            tvNoContent.setVisibility(View.GONE);
            baixarAgendamento.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            tvNoContent.setVisibility(View.VISIBLE);
            baixarAgendamento.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.isTablet)) {
            // On tablets the first row opens automatically on the first load, or when the count
            // fell, for example from 5 to 4; only the second case passes true as abrirDetalhes.
            if (data != null && data.getCount() > 0 && (qtdRegistros == -1 || qtdRegistros > data.getCount())) {
                final boolean usuarioApagou = qtdRegistros != -1;
                // Posted so that the row is read and opened after this callback returns.
                listView.post(() -> {
                    final Cursor item = (Cursor) listView.getItemAtPosition(0);
                    abrirAgendamento(item, usuarioApagou);
                    listView.setSelection(0);
                });
                qtdRegistros = data != null ? data.getCount() : 0;
                // The method returns early here, so the count is stored in this branch as well as
                // at the end.
                return;
            }  else if (data != null && data.getCount() == 0) {
                // An empty result tells the activity that nothing is selected.
                listView.post(() -> {
                    ((Callback) getActivity()).onItenSelected(null, false);
                });
            }

        }
        qtdRegistros = data != null ? data.getCount() : 0;
    }

    private void fillMx(Cursor cursor, MatrixCursor mx) {
        if (cursor == null) {
            return;
        }
        // Rewinds first, because a cursor taken from the adapter may sit at any position.
        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            mx.addRow(new Object[]{
                cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getInt(cursor.getColumnIndex("concluido")),
                cursor.getString(cursor.getColumnIndex("endereco")),
                cursor.getString(cursor.getColumnIndex("data_inicio")),
                cursor.getString(cursor.getColumnIndex("cor")),
                cursor.getInt(cursor.getColumnIndex("id_empresa"))
            });
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        adapterAgenda.swapCursor(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initLoader reuses an existing loader after recreation instead of starting a new query.
        LoaderManager.getInstance(this).initLoader(AGENDA_LOADER, null, this);
        super.onViewCreated(view, savedInstanceState);
    }

    private void changeEmpresa(Long empresaSelecionada) {
        // Only inspection-company users switch companies; for other users this does nothing.
        if (isEmpresaVistoria) {
            String selection = "_id = " + empresaSelecionada;
            final Cursor cursor = getActivity().getContentResolver().query(
                VistoriaContract.EmpresaEntry.CONTENT_URI,
                null,
                selection,
                null,
                "_id"
            );
            // When no company row matches the id, the stored company stays unchanged.
            if (cursor != null && cursor.moveToNext()) {
                final Empresa empresa = new Empresa();
                empresa.setId(empresaSelecionada);
                empresa.setNome(cursor.getString(cursor.getColumnIndex("nome")));
                empresa.setNomeCompartilhamento(cursor.getString(cursor.getColumnIndex("nome_compartilhamento")));
                empresa.setSituacaoEmpresa(cursor.getString(cursor.getColumnIndex("situacao_empresa")));
                PreferencesUtil.salvarEmpresa(getActivity(), empresa);
            }
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the last count across recreation, so the next load is not treated as the first.
        outState.putInt("qtdRegistros", qtdRegistros);
    }

    private void onRestoreInstance(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            qtdRegistros = savedInstanceState.getInt("qtdRegistros", -1);
        }
    }

    @Override
    public void onResume() {
        // Re-applies the stored inspection company on every resume, even when no row was opened.
        final Long idEmpresaVistoria = PreferencesUtil.getIdEmpresaVistoria(getActivity().getApplicationContext());
        changeEmpresa(idEmpresaVistoria);
        // LocalizacaoService is stopped each time this list resumes.
        requireActivity().stopService(localizacaoService);
        super.onResume();
    }

    /**
     * Waits 600 ms in the background before reloading with the larger page, unless the fragment
     * was detached meanwhile.
     */
    class ShowProgress extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                // An interruption is only logged; onPostExecute still runs the reload.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isAdded())
                return;
            // restartLoader drops the old loader, so onCreateLoader runs again and picks up the
            // increased page.
            LoaderManager.getInstance(AgendaFragment.this).restartLoader(AGENDA_LOADER, null, AgendaFragment.this);
        }
    }
}
