/*
 * Through SalaDeTeste's helpers, opens a room's add-item dialog, taps btn_preencher and takes the
 * ItemModeloPesquisaActivity request it starts. The search screen is built from that intent, its
 * list is filtered by a query, and a tap on a row returns the chosen template's id. Handing that
 * result back must fill the dialog's quantity, item, material and state from template 1.
 */
package com.midevex.vistoria2.activity;

import static com.midevex.vistoria2.TestApp.inserir;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract.*;
import com.midevex.vistoria2.fragment.SalaDeTeste;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** AddItemDialog's btn_preencher, the template search and the form filled from the chosen template. */
public class ItemModeloPesquisaActivityTest extends SalaDeTeste {

    @Test
    public void pesquisaOModeloEPreencheOItem() {
        criar();
        inserir(ItemModeloEntry.CONTENT_URI, "_id", 1, "item", "Janela", "material", "Alumínio", "quantidade", 2, "id_estado", 2, "estado", "Bom", "ativo", 1);
        inserir(ItemModeloEntry.CONTENT_URI, "_id", 2, "item", "Piso", "ativo", 1);
        // Template 3 has ativo 0, so the list must start with the two active templates only.
        inserir(ItemModeloEntry.CONTENT_URI, "_id", 3, "item", "Jardim", "ativo", 0);
        abrirAmbiente(0);
        clicar(R.id.fab_add);
        Dialog d = dlg("ADD_ITEM_FRAGMENT");
        d.findViewById(R.id.btn_preencher).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();

        ItemModeloPesquisaActivity busca = Robolectric.buildActivity(ItemModeloPesquisaActivity.class, pedido.intent).setup().get();
        RecyclerView lista = busca.findViewById(R.id.list_item_modelo);
        assertEquals(2, lista.getAdapter().getItemCount());
        ((SearchView) busca.findViewById(R.id.et_item_modelo)).setQuery("janela", false);
        idle();
        assertEquals(1, lista.getAdapter().getItemCount());
        // Measuring and laying out the list at 480×800 makes RecyclerView create the row holders
        // that findViewHolderForAdapterPosition needs.
        lista.measure(0, 0);
        lista.layout(0, 0, 480, 800);
        lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_descricao).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(busca).getResultCode());
        Intent volta = shadowOf(busca).getResultIntent();
        assertEquals(1L, volta.getLongExtra("idItemModelo", 0));
        assertTrue(busca.isFinishing());

        // The result is delivered to the opening activity by hand, with the captured request
        // intent.
        shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_OK, volta);
        idle();
        assertEquals("2 Janela Alumínio", txt(d, R.id.et_quantidade) + " " + txt(d, R.id.actv_item) + " " + txt(d, R.id.actv_material));
        // s_estado must select the entry whose id equals the template's id_estado, 2.
        assertEquals(2L, ((Spinner) d.findViewById(R.id.s_estado)).getSelectedItemId());
    }
}
