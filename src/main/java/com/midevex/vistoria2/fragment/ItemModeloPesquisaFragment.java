/*
 * Lists the active item_modelo rows as id and full-text pairs and forwards the one the user picks
 * to the hosting activity. onCreateView reads all active rows from the content provider once,
 * sorted by "item", and wraps each in an Objeto. That list backs an ItemModeloAdapter inside a
 * RecyclerView, and every change to the SearchView text is passed to the adapter's Filter. The
 * adapter reports a selection through onItemModeloSelected, which casts the activity to Callback.
 */
package com.midevex.vistoria2.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.adapter.ItemModeloAdapter;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.ItemModelo;

import java.util.ArrayList;
import java.util.List;

public class ItemModeloPesquisaFragment extends Fragment implements ItemModeloAdapter.Callback {

    private TextView tvNoContent;
    private SearchView etItemModelo;
    private RecyclerView listView;
    private ItemModeloAdapter itemModeloAdapter;

    /**
     * Built once per view creation and handed to the adapter, which filters over it.
     */
    List<Objeto> objetosList;
    public interface Callback {
        public void onItemSelected(Long id);
    }

    public ItemModeloPesquisaFragment(){
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pesquisa_item_modelo, container, false);
        tvNoContent = rootView.findViewById(R.id.tv_no_content);
        etItemModelo = rootView.findViewById(R.id.et_item_modelo);

        etItemModelo.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false on submit leaves the SearchView's default handling in place,
                // since filtering already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke, including clearing the field, refilters the adapter's list.
                itemModeloAdapter.getFilter().filter(newText);
                return false;
            }
        });

        objetosList = new ArrayList<>();

        // This query runs on the main thread each time the view is created; only rows with ativo =
        // 1 are loaded, sorted by the "item" column.
        Cursor cursor = getActivity().getContentResolver().query(VistoriaContract.ItemModeloEntry.buildItemModeloCompletoUri(),
                null,
                "item_modelo.ativo = 1",
                null,
                "item");

        // With a null cursor the list stays empty and tvNoContent keeps the visibility set in the
        // layout.
        if(cursor != null){
            while(cursor.moveToNext()){
                ItemModelo itemModelo = new ItemModelo(cursor);
                // The _id is read as an int and widened to the long that Objeto stores.
                objetosList.add(new Objeto(cursor.getInt(cursor.getColumnIndex("_id")), itemModelo.getTextoCompleto()));
            }

            if(objetosList.size()>0){
                tvNoContent.setVisibility(View.GONE);
            }else{
                tvNoContent.setVisibility(View.VISIBLE);
            }
            cursor.close();
        }

        listView = rootView.findViewById(R.id.list_item_modelo);
        itemModeloAdapter = new ItemModeloAdapter(this, objetosList);
        listView.setAdapter(itemModeloAdapter);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        listView.addItemDecoration(mDividerItemDecoration);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pairs a row id with the text the adapter shows and filters on.
     */
    public static class Objeto{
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

    /**
     * Throws ClassCastException if the hosting activity does not implement Callback.
     */
    @Override
    public void onItemModeloSelected(Long id) {
        ((Callback) getActivity()).onItemSelected(id);
    }
}
