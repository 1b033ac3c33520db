/*
 * Lets the user reorder the photos of one id_ambiente_vistoria by dragging, then saves the order.
 * The same provider query runs twice, sorted by ordem. One run keeps the bare nome values in
 * midiasList; the other builds full file paths in midiasListComplete for the adapter to display.
 * Each drag applies the same move to both lists so their indexes stay aligned. On OK, each nome
 * gets its position as ordem. Any dismissal posts an "atualizarGaleria" fragment result to the
 * parent.
 */
package com.midevex.vistoria2.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.adapter.ReordenarFotoAdapter;
import com.midevex.vistoria2.data.VistoriaContract;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ReordenarFotoDialog extends DialogFragment {
    /**
     * The two lists are parallel: index i in both refers to the same photo. This holds because
     * both come from the same query and sort, and onMove changes both identically.
     */
    List<String> midiasList;
    List<String> midiasListComplete;
    RecyclerView reordenarView;
    ReordenarFotoAdapter reordenarAdapter;

    /**
     * idAmbiente serves both as the query filter and as a directory segment in the photo paths.
     */
    public static ReordenarFotoDialog newInstance(String idVistoria, String idAmbiente) {
        ReordenarFotoDialog frag = new ReordenarFotoDialog();
        Bundle args = new Bundle();
        args.putString("idVistoria", idVistoria);
        args.putString("idAmbiente", idAmbiente);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Drag is allowed in all four directions, and swipe is disabled by the 0 swipe flags.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END,0) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            int from = viewHolder.getBindingAdapterPosition();
            int to = target.getBindingAdapterPosition();

            // Adjacent swaps shift the dragged photo while the others slide over, matching what
            // notifyItemMoved shows. For example, moving from 0 to 2 turns [a,b,c] into [b,a,c]
            // and then [b,c,a].
            if(from < to) {
                for(int i = from;i < to;i++) {
                    Collections.swap(midiasList, i, i + 1);
                    Collections.swap(midiasListComplete, i, i + 1);
                }
            } else {
                for(int i = from;i > to;i--) {
                    Collections.swap(midiasList, i, i - 1);
                    Collections.swap(midiasListComplete, i, i - 1);
                }
            }

            Objects.requireNonNull(recyclerView.getAdapter()).notifyItemMoved(from, to);
            // Returning true tells ItemTouchHelper that the move was applied.
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String idVistoria = getArguments().getString("idVistoria");
        String idAmbiente = getArguments().getString("idAmbiente");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_reordenar_foto,null);

        // Both lists must be built before the adapter is created, because onMove swaps in both.
        midiasList = listMediaDatabaseString(idAmbiente);
        midiasListComplete = listMediaDatabaseComplete(idVistoria, idAmbiente);

        reordenarView = view.findViewById(R.id.recyclerView);

        // The adapter shows the path list. The bare names in midiasList are what updateDatabase
        // later saves.
        reordenarAdapter = new ReordenarFotoAdapter(getContext(), midiasListComplete);
        reordenarView.setAdapter(reordenarAdapter);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(reordenarView);

        return new AlertDialog.Builder(getActivity())
                // Set Dialog Title
                .setTitle("Reordenar")
                .setView(view)
                .setPositiveButton(android.R.string.ok,
                        (dialog, whichButton) -> updateDatabase(midiasList)
                )
                .setNegativeButton(android.R.string.cancel,
                        (dialog, whichButton) -> {
                            // Cancelar
                        }
                )
                .create();
    }

    /**
     * Each row is matched only by nome, through a bound selection argument, and gets ordem equal
     * to its index plus 1.
     */
    private void updateDatabase(List<String> mediaList){
        for(int i = 0;i < mediaList.size();i++) {
            ContentValues values = new ContentValues();
            values.put("ordem", i + 1);

            String where = "nome = ?";
            String[] whereArgs = new String[] {String.valueOf(mediaList.get(i))};
            getActivity().getContentResolver().update(VistoriaContract.FotoGaleriaEntry.CONTENT_URI, values, where, whereArgs);
        }
    }

    private List<String> listMediaDatabaseString(String idVistoriaAmbiente) {
        List<String> mediaList = new ArrayList<>();

        String[] projection = new String[] {"nome"};
        // Only rows with tipo FOTO are included, so other media of the same id_ambiente_vistoria
        // keep their ordem.
        String where = "id_ambiente_vistoria = ? and tipo = 'FOTO'";
        String[] whereArgs = new String[] {String.valueOf(idVistoriaAmbiente)};

        Uri PHOTOS_URI = VistoriaContract.FotoGaleriaEntry.CONTENT_URI;
        String sortOrder = "ordem asc";

        Cursor cursor = getActivity().getContentResolver().query(PHOTOS_URI, projection, where, whereArgs, sortOrder);

        // moveToNext starts from before the first row, so an empty cursor simply returns an empty
        // list.
        while(cursor.moveToNext()) {
            mediaList.add(cursor.getString(cursor.getColumnIndex("nome")));
        }

        cursor.close();

        return mediaList;
    }

    private List<String> listMediaDatabaseComplete(String idVistoria, String idVistoriaAmbiente) {
        List<String> mediaList = new ArrayList<>();

        String[] projection = new String[] {"nome"};
        String where = "id_ambiente_vistoria = ? and tipo = 'FOTO'";
        String[] whereArgs = new String[] {String.valueOf(idVistoriaAmbiente)};

        Uri PHOTOS_URI = VistoriaContract.FotoGaleriaEntry.CONTENT_URI;
        String sortOrder = "ordem asc";

        Cursor cursor = getActivity().getContentResolver().query(PHOTOS_URI, projection, where, whereArgs, sortOrder);

        while(cursor.moveToNext()) {
            // Each path is basePath/idVistoria/idAmbiente/nome, joined with the platform
            // separator.
            mediaList.add(getBasePath() + File.separator + idVistoria + File.separator + idVistoriaAmbiente + File.separator + cursor.getString(cursor.getColumnIndex("nome")));
        }

        cursor.close();

        return mediaList;
    }

    //Caminho base da vistoria
    public String getBasePath(){
        // Below API 30 (R), photos live under DCIM/Vistoria in public storage. On R and above, the
        // app-specific external "Vistoria" directory replaces that value.
        String basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + File.separator + "Vistoria";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            basePath = getContext().getExternalFilesDir("Vistoria").getPath();
        }

        return basePath;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // This runs on every dismissal, including Cancel, so the parent reloads the gallery even
        // when no order was written.
        super.onDismiss(dialog);
        //Forçar reload da galeria
        Bundle result = new Bundle();
        result.putString("action", "atualizarGaleria");
        // The result goes to the parent FragmentManager under the key "result". A listener
        // registered there for that key receives the Bundle.
        getParentFragmentManager().setFragmentResult("result", result);
    }
}
