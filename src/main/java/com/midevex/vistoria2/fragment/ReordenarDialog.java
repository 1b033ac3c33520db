/*
 * Lets the user drag rows of one of four tables into a new order and saves that order. The
 * tipoReordenacao argument picks the table and filter. onCreateDialog reads the matching rows into
 * objetosList as id/label pairs. The same list backs the RecyclerView adapter and is rearranged by
 * the drag callback. On OK, updateDatabase writes each row's list position into its ordem column.
 * Cancel writes nothing, so a dragged order is then discarded.
 */
package com.midevex.vistoria2.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.adapter.ReordenarAdapter;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.ItemAmbiente;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ReordenarDialog extends DialogFragment {
    /**
     * These four values are the only ones onCreateDialog and updateDatabase check. Any other
     * tipoReordenacao gives an empty list, and OK writes nothing.
     */
    private final int REORDENAR_AMBIENTE = 1;
    private final int REORDENAR_ITEM = 2;
    private final int REORDENAR_ACESSORIO = 3;
    private final int REORDENAR_MOBILIA = 4;

    /**
     * The adapter, simpleCallback and updateDatabase all use this same list instance. A swap made
     * during a drag is therefore the order that OK later saves.
     */
    List<Objeto> objetosList;
    RecyclerView reordenarView;
    ReordenarAdapter reordenarAdapter;

    /**
     * The meaning of id depends on the type. Type 1 filters on id_vistoria; the other three types
     * filter on id_ambiente_vistoria.
     */
    public static ReordenarDialog newInstance(Long id, Integer tipoReordenacao) {
        ReordenarDialog frag = new ReordenarDialog();
        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putInt("tipoReordenacao", tipoReordenacao);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Drag is allowed in all four directions. The swipe flags are 0, so swipe gestures are off and
     * onSwiped has nothing to do.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END,0) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // The positions are read before the swap so that the swap and notifyItemMoved both use
            // the same from/to pair.
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            Collections.swap(objetosList, from, to);

            Objects.requireNonNull(recyclerView.getAdapter()).notifyItemMoved(from, to);

            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both values come from the Bundle that newInstance fills.
        int tipoReordenacao = getArguments().getInt("tipoReordenacao");
        long idVistoriaAmbiente = getArguments().getLong("id");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_reordenar,null);
        objetosList = new ArrayList<>();

        // Rows with the same ordem keep a stable order by _id. In SQLite, NULL ordem values sort
        // first in ascending order. Types 1, 3 and 4 use this sort.
        String sortOrder = "ordem, _id";

        if(tipoReordenacao == REORDENAR_AMBIENTE) {
            String whereEntry = "id_vistoria = " + idVistoriaAmbiente;

            Cursor cursor = getActivity().getContentResolver().query(VistoriaContract.AmbienteVistoriaEntry.CONTENT_URI,
                    null,
                    whereEntry,
                    null,
                    sortOrder);

            // On an empty cursor, isAfterLast is already true, so the loop is skipped and the list
            // stays empty.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){

                String descricao = cursor.getString(cursor.getColumnIndex("descricao"));

                //Tratar se for outro ambiente
                if(descricao == null){
                    descricao = cursor.getString(cursor.getColumnIndex("outro_ambiente"));
                }

                String complemento = cursor.getString(cursor.getColumnIndex("complemento"));

                if(complemento != null){
                    descricao += " " + complemento;
                }

                // _id is read as an int and widened to the long that Objeto stores.
                objetosList.add(new Objeto( cursor.getInt(cursor.getColumnIndex("_id")), descricao));

                cursor.moveToNext();
            }

            cursor.close();
        }

        if(tipoReordenacao == REORDENAR_ITEM) {
            String whereEntry = "id_ambiente_vistoria = " + idVistoriaAmbiente;
            // Each row sorts by ordem, then by id_item_pai when ordem is null, then by its own
            // _id, with _id breaking ties. So an unordered child sorts next to its unordered
            // parent. For example, a parent with _id 5 has key 5, and a child with _id 9 and
            // id_item_pai 5 also has key 5, so the tie break puts 5 before 9.
            sortOrder = "COALESCE(COALESCE(item_ambiente.ordem,item_ambiente.id_item_pai), item_ambiente._id), item_ambiente._id";

            Cursor cursor = getActivity().getContentResolver().query(VistoriaContract.ItemAmbienteEntry.buildItemAmbienteCompletoUri(),
                    null,
                    whereEntry,
                    null,
                    sortOrder);

            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                ItemAmbiente itemAmbiente = new ItemAmbiente(cursor);

                // Only rows without a parent are listed. Child rows get their order through the
                // parent in updateDatabase.
                if(itemAmbiente.getIdItemPai() == null){
                    objetosList.add(new Objeto(itemAmbiente.getId(), itemAmbiente.getTextoCompleto()));
                }

                cursor.moveToNext();
            }

            cursor.close();
        }

        if(tipoReordenacao == REORDENAR_ACESSORIO) {
            String whereEntry = "id_ambiente_vistoria = " + idVistoriaAmbiente;

            Cursor cursor = getActivity().getContentResolver().query(VistoriaContract.AcessorioEntry.CONTENT_URI,
                    null,
                    whereEntry,
                    null,
                    sortOrder);

            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {

                // The label is quantidade followed by a space and descricao. The mobilia branch
                // below builds the same label from its own table.
                objetosList.add(new Objeto(cursor.getInt(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("quantidade")) + " " +
                                cursor.getString(cursor.getColumnIndex("descricao"))));

                cursor.moveToNext();
            }

            cursor.close();
        }

        if(tipoReordenacao == REORDENAR_MOBILIA) {
            String whereEntry = "id_ambiente_vistoria = " + idVistoriaAmbiente;

            Cursor cursor = getActivity().getContentResolver().query(VistoriaContract.MobiliaEntry.CONTENT_URI,
                    null,
                    whereEntry,
                    null,
                    sortOrder);

            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {

                objetosList.add(new Objeto(cursor.getInt(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("quantidade")) + " " +
                        cursor.getString(cursor.getColumnIndex("descricao"))));

                cursor.moveToNext();
            }

            cursor.close();
        }

        reordenarView = view.findViewById(R.id.recyclerView);

        // The adapter is handed objetosList itself, not a copy. That is why the swaps in onMove
        // show up in the list it displays.
        reordenarAdapter = new ReordenarAdapter(objetosList);
        reordenarView.setAdapter(reordenarAdapter);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        // Attaching the helper is what routes drag gestures on this RecyclerView to
        // simpleCallback.
        itemTouchHelper.attachToRecyclerView(reordenarView);

        // Only the positive button persists the order. The lambda captures tipoReordenacao so the
        // write goes to the same table that was read.
        return new AlertDialog.Builder(getActivity())
                // Set Dialog Title
                .setTitle("Reordenar")
                .setView(view)
                .setPositiveButton(android.R.string.ok,
                        (dialog, whichButton) -> updateDatabase(objetosList, tipoReordenacao)
                )
                .setNegativeButton(android.R.string.cancel,
                        (dialog, whichButton) -> {
                            // Cancelar
                        }
                )
                .create();
    }

    /**
     * Each row gets ordem equal to its index plus 1, with one provider update per row. For
     * example, a list of ids [7, 3] gives _id 7 ordem 1 and _id 3 ordem 2.
     */
    private void updateDatabase(List<Objeto> objetos, int tipoReordenacao){
        if(tipoReordenacao == REORDENAR_AMBIENTE) {
            for(int i = 0;i < objetos.size();i++) {
                ContentValues values = new ContentValues();
                values.put("ordem", i + 1);

                String where = "_id = " + objetos.get(i).getId();
                getActivity().getContentResolver().update(VistoriaContract.AmbienteVistoriaEntry.CONTENT_URI, values, where, null);
            }
        }

        if(tipoReordenacao == REORDENAR_ITEM) {
            for(int i = 0;i < objetos.size();i++) {
                ContentValues values = new ContentValues();
                values.put("ordem", i + 1);

                String where = "_id = " + objetos.get(i).getId() + " OR id_item_pai = " + objetos.get(i).getId();
                getActivity().getContentResolver().update(VistoriaContract.ItemAmbienteEntry.CONTENT_URI, values, where, null);
            }
        }

        if(tipoReordenacao == REORDENAR_ACESSORIO) {
            for(int i = 0;i < objetos.size();i++) {
                ContentValues values = new ContentValues();
                values.put("ordem", i + 1);

                String where = "_id = " + objetos.get(i).getId();
                getActivity().getContentResolver().update(VistoriaContract.AcessorioEntry.CONTENT_URI, values, where, null);
            }
        }

        if(tipoReordenacao == REORDENAR_MOBILIA) {
            for(int i = 0;i < objetos.size();i++) {
                ContentValues values = new ContentValues();
                values.put("ordem", i + 1);

                String where = "_id = " + objetos.get(i).getId();
                getActivity().getContentResolver().update(VistoriaContract.MobiliaEntry.CONTENT_URI, values, where, null);
            }
        }
    }

    /**
     * Holds one row's _id and its display label, in the order the user arranged.
     */
    public class Objeto {

        private long id;
        private String descricao;

        public Objeto(long id, String descricao) {
            this.id = id;
            this.descricao = descricao;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }
    }
}
