/*
 * Shows the items of one ambiente vistoria, read from the local content provider through a
 * CursorLoader, and lets the user add, edit, add through the AI dialog, reorder, see contestações
 * and delete in bulk. The argument bundle supplies the ids; onActivityCreated starts the loader,
 * and onLoadFinished swaps the cursor into the adapter and records the row count that the reorder
 * action checks. Delete mode is a flag held by the adapter: changeDeleteComponents flips it and
 * swaps the floating buttons for the Cancelar/Apagar bar. While the flag is on, taps collect ids
 * in the adapter and excluirItem deletes them. Adding a subitem is requested by the adapter
 * through the Callback method addSubitem.
 */
package com.midevex.vistoria2.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.adapter.ItemAdapter;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.ItemAmbiente;
import com.midevex.vistoria2.listener.DragTouchListener;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ItemFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> , ItemAdapter.Callback{

    private ItemAdapter itemAdapter;
    private ListView listView;
    private FloatingActionButton fabAdd;
    private FloatingActionButton fabAddIa;
    private TextView tvNoContent;
    private LinearLayout llOptions;
    private TextView tvCancelar;
    private TextView tvApagar;
    /**
     * These four are read from the arguments in onCreateView; a missing long reads as 0 and a
     * missing string as null.
     */
    long idAmbienteVistoria;
    String idVistoriaMobile;
    Long idAgendamento;
    String codigoComparativo;

    private static final int ITEM_LOADER = 0;
    /**
     * -1 until the first load finishes; the reorder action needs at least 2.
     */
    private int qtdRegistros = -1;
    private static final int REQUEST_MIC_PERMISSION = 1;

    /**
     * An empty Bundle is set up front so getArguments is never null; the creator fills in the ids
     * before the view is built.
     */
    public ItemFragment(){
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //creating cursor adapter instance
        itemAdapter = new ItemAdapter(getActivity(), null, 0, this);

        View rootView = inflater.inflate(R.layout.fragment_item_ambiente_ia, container, false);
        setHasOptionsMenu(true);
        idAgendamento = getArguments().getLong("idAgendamento");
        idAmbienteVistoria = getArguments().getLong("idAmbienteVistoria");
        idVistoriaMobile = getArguments().getString("idVistoriaMobile");
        codigoComparativo = getArguments().getString("codigoComparativo");
        tvCancelar = rootView.findViewById(R.id.tv_cancelar);
        tvApagar = rootView.findViewById(R.id.tv_apagar);
        llOptions = rootView.findViewById(R.id.ll_options);
        llOptions.setVisibility(View.GONE);
        fabAdd = rootView.findViewById(R.id.fab_add);
        fabAdd.setOnTouchListener(new DragTouchListener( fabAdd.getX(), fabAdd.getY()));
        fabAddIa = rootView.findViewById(R.id.fab_add_ia);
        // The AI add button shows only when the stored permission allows it;
        // changeDeleteComponents repeats this check when leaving delete mode.
        if (!PreferencesUtil.getPermissaoCadastrarItemIa(getActivity())) {
            fabAddIa.setVisibility(View.GONE);
        }
        fabAddIa.setOnTouchListener(new DragTouchListener( fabAddIa.getX(), fabAddIa.getY() ));
        listView = rootView.findViewById(R.id.list);
        listView.setAdapter(itemAdapter);
        tvNoContent = rootView.findViewById(R.id.tv_no_content);
        tvNoContent.setText(getResources().getString(R.string.sem_item));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In delete mode a tap on a top-level item (null id_item_pai) toggles its
                // selection through putId; whether the parent is now in the set then decides
                // whether every child is added or removed, so children follow their parent.
                if(itemAdapter.getDelete()){
                    Cursor cursorItem = (Cursor) parent.getItemAtPosition(position);
                    if(cursorItem.isNull(cursorItem.getColumnIndex("id_item_pai"))){
                        itemAdapter.putId(id);
                        // The children of the tapped parent are read straight from the provider on
                        // every tap, and the cursor is closed afterwards.
                        Cursor cursorFilhos = getActivity().getContentResolver().query(VistoriaContract.ItemAmbienteEntry.CONTENT_URI,
                                null,
                                "id_item_pai = "+id,
                                null,
                                null);
                        while(cursorFilhos.moveToNext()){
                            if(itemAdapter.idsContains(id)){
                                itemAdapter.addItem(cursorFilhos.getLong(cursorFilhos.getColumnIndex("_id")));
                            }else{
                                itemAdapter.deleteItem(cursorFilhos.getLong(cursorFilhos.getColumnIndex("_id")));
                            }
                        }
                        cursorFilhos.close();
                    }else{
                        // A subitem is only passed to putId while its parent is not selected, so
                        // it cannot be changed on its own once its parent is in the selection.
                        Long idItemPai = cursorItem.getLong(cursorItem.getColumnIndex("id_item_pai"));
                        if(!itemAdapter.idsContains(idItemPai)){
                            itemAdapter.putId(id);
                        }
                    }
                    itemAdapter.notifyDataSetChanged();

                    // Apagar is enabled only while at least one id is selected.
                    if(itemAdapter.getIdSize() > 0) {
                        tvApagar.setEnabled(true);
                    } else {
                        tvApagar.setEnabled(false);
                    }
                }else {
                    // Outside delete mode a tap opens the add dialog in edit form, with the item
                    // built from the tapped row.
                    Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                    ItemAmbiente itemAmbiente = new ItemAmbiente(cursor);
                    showAddDialog(null,null, itemAmbiente);
                }
            }
        });

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog(null,null, null);
            }
        });

        fabAddIa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Verifica se a permissão para usar o microfone foi concedida
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestMicPermissionIfNeeded();
                } else {
                    showAddIaDialog();
                }
            }
        });

        tvApagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                excluirItem();
            }
        });

        tvCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDeleteComponents();
            }
        });

        return rootView;
    }

    private void showContestacoesDialog(Long idAmbienteVistoria) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ContestacoesDialog dialogFragment = ContestacoesDialog.newInstance(idAmbienteVistoria, 1, idAgendamento);
        dialogFragment.show(fm, "CONTESTACAO_FRAGMENT");
    }

    private void showAddDialog(Long idItemPai, Integer ordem, ItemAmbiente itemAmbiente) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        AddItemDialog dialogFragment = AddItemDialog.newInstance(idAmbienteVistoria, idItemPai, ordem, itemAmbiente);
        dialogFragment.show(fm, "ADD_ITEM_FRAGMENT");
    }

    private void showAddIaDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        AddItemIaDialog dialogFragment = AddItemIaDialog.newInstance(idAmbienteVistoria);
        dialogFragment.show(fm, "ADD_ITEM_IA_FRAGMENT");
    }

    private void showReordenarDialog(Long idAmbienteVistoria) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ReordenarDialog dialogFragment = ReordenarDialog.newInstance(idAmbienteVistoria, 2);
        dialogFragment.show(fm, "REORDENAR_ITEM_FRAGMENT");
    }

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
        // Loader id 0, with this fragment as its callbacks; it is started before the superclass
        // call.
        getLoaderManager().initLoader(ITEM_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String where = "id_ambiente_vistoria = "+idAmbienteVistoria;
        // The where clause embeds the id as a number. The sort key is ordem when set, otherwise
        // the parent id, otherwise the item's own _id, and ties fall back to _id; e.g. parent _id
        // 10 and child _id 12 with id_item_pai 10, both without ordem, both get key 10, so the
        // parent comes first and the child right after it.
        return new CursorLoader(
                getActivity(),// Parent activity context
                VistoriaContract.ItemAmbienteEntry.buildItemAmbienteCompletoUri(),   // Table to query
                null,            // Projection to return
                where,            // Selection clause
                null,            // No selection arguments
                "COALESCE(COALESCE(item_ambiente.ordem,item_ambiente.id_item_pai), item_ambiente._id), item_ambiente._id");        // Default sort order
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        itemAdapter.swapCursor(cursor);
        if(cursor.getCount() > 0){
            tvNoContent.setVisibility(View.GONE);
        }else{
            tvNoContent.setVisibility(View.VISIBLE);
        }
        // Kept for the reorder action's minimum of 2 rows.
        qtdRegistros = cursor.getCount();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets, so the old one is no longer read.
        itemAdapter.swapCursor(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_ambiente_reordenar, menu);
        // The contestações entry is made visible only when possuiContestacoes finds a linked row;
        // otherwise it keeps the visibility set in the menu resource.
        MenuItem itemContestacoes = menu.findItem(R.id.action_contestacoes);
        if(possuiContestacoes()){
            itemContestacoes.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId()) {
            case R.id.action_contestacoes:
                showContestacoesDialog(idAmbienteVistoria);
                return true;
            case R.id.action_reordenar:
                // Only the company states ATIVA and TESTE may reorder; any other state gets the
                // premium dialog. Otherwise a count of 2 or more opens the dialog, and -1 (not yet
                // loaded), 0 or 1 shows a warning toast.
                String situacaoEmpresa = PreferencesUtil.getSituacaoEmpresa(getActivity().getApplicationContext());
                if(!situacaoEmpresa.equals("ATIVA") && !situacaoEmpresa.equals("TESTE")){
                    showPremiumDialog();
                }else {
                    if (qtdRegistros >= 2) {
                        showReordenarDialog(idAmbienteVistoria);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.reordenar_item_aviso), Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            case R.id.action_excluir:
                changeDeleteComponents();
                return true;
            default:
                return false;
        }
    }

    /**
     * The adapter returns the new flag; the rebind lets the rows redraw for the new mode. The
     * tab_layout view is looked up in the activity, so the hosting layout must contain it.
     */
    public void changeDeleteComponents(){
        boolean deleteItem = itemAdapter.changeDelete();
        itemAdapter.notifyDataSetChanged();

        if(deleteItem){
            getActivity().findViewById(R.id.tab_layout).setVisibility(View.GONE);
            llOptions.setVisibility(View.VISIBLE);
            fabAdd.setVisibility(View.GONE);
            fabAddIa.setVisibility(View.GONE);
        }else{
            getActivity().findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
            // Leaving delete mode also disables Apagar, so it starts disabled the next time delete
            // mode is entered.
            tvApagar.setEnabled(false);
            llOptions.setVisibility(View.GONE);
            fabAdd.setVisibility(View.VISIBLE);
            // Leaving delete mode shows the voice-add button again only for users with permission
            // for it, as onCreateView does.
            fabAddIa.setVisibility(PreferencesUtil.getPermissaoCadastrarItemIa(getActivity()) ? View.VISIBLE : View.GONE);
        }
    }

    private void excluirItem(){
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.excluir))
                .setMessage(getResources().getString(R.string.excluir_item))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The selected ids are joined by the adapter into the IN list; after
                        // deleting, the screen leaves delete mode.
                        String whereClause = "_id in ("+itemAdapter.getIdsString()+")";
                        getActivity().getContentResolver().delete(VistoriaContract.ItemAmbienteEntry.CONTENT_URI, whereClause, null);
                        changeDeleteComponents();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    public void addSubitem(Long idItemPai, Integer ordem) {
        showAddDialog(idItemPai, ordem, null);
    }

    private boolean possuiContestacoes(){
        // Without a comparison code there is nothing to match, so the provider is not queried.
        if(codigoComparativo == null){
            return false;
        }
        String where = "codigoComparacaoAmbienteVistoria=?";
        Cursor cursor = getActivity().getContentResolver().query(VistoriaContract.ContestacaoEntry.CONTENT_URI,
                null,
                where,
                new String[]{codigoComparativo},
                null);
        if(cursor != null){
            if(cursor.getCount() > 0){
                // Returns true on the first matching row whose id_ambiente_vistoria is not 0; a
                // null column reads as 0, so such rows do not count.
                while (cursor.moveToNext()){
                    int idAmbienteVistoria = cursor.getInt(cursor.getColumnIndex("id_ambiente_vistoria"));

                    if(idAmbienteVistoria != 0){
                        cursor.close();
                        return true;
                    }
                }
            }
            cursor.close();
        }

        return false;
    }

    private void requestMicPermissionIfNeeded() {
        // Verifica se a versão do Android é suficiente para usar a API de Permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Solicita a permissão
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MIC_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_MIC_PERMISSION) {
            // An empty grantResults, as when the request is interrupted, is treated as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permissão concedida
                Toast.makeText(getActivity(), "Permissão concedida", Toast.LENGTH_SHORT).show();
            } else {
                // Permissão negada, informa o usuário
                Toast.makeText(getActivity(), "Permissão de microfone é necessária", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
