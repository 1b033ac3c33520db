package com.midevex.vistoria2.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.fragment.ReordenarDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The list of the reorder dialog (rooms, items, mobílias): shows the texts of the list it holds, in its current order. */
@RunWith(RobolectricTestRunner.class)
public class ReordenarAdapterTest {

    @Test
    public void mostraEMantemAListaRecebida() {
        ReordenarDialog dialog = new ReordenarDialog();
        List<ReordenarDialog.Objeto> lista = new ArrayList<>();
        lista.add(dialog.new Objeto(1, "Sala"));
        lista.add(dialog.new Objeto(2, "Cozinha"));
        ReordenarAdapter adapter = new ReordenarAdapter(lista);
        assertEquals(2, adapter.getItemCount());

        // The dialog swaps entries in its own list while dragging; the adapter shows that order.
        Collections.swap(lista, 0, 1);
        FrameLayout pai = new FrameLayout(RuntimeEnvironment.getApplication());
        ReordenarAdapter.ViewHolder holder = adapter.createViewHolder(pai, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("Cozinha", ((TextView) holder.itemView.findViewById(R.id.tv_descricao)).getText().toString());
    }
}
