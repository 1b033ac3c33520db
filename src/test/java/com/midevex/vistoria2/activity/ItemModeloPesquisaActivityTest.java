package com.midevex.vistoria2.activity;

import static com.midevex.vistoria2.fragment.SalaDeTeste.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J50: AddItemDialog's btn_preencher, the template search and the form filled from the chosen template. */
@RunWith(RobolectricTestRunner.class)
public class ItemModeloPesquisaActivityTest {

    @Test
    public void j50_pesquisaModeloEPreencheOItem() {
        criar();
        inserir(ItemModeloEntry.CONTENT_URI, "_id", 1, "item", "Janela", "material", "Alumínio", "quantidade", 2, "id_estado", 2, "estado", "Bom", "ativo", 1);
        inserir(ItemModeloEntry.CONTENT_URI, "_id", 2, "item", "Piso", "material", "Cerâmica", "ativo", 1);
        inserir(ItemModeloEntry.CONTENT_URI, "_id", 3, "item", "Jardim", "ativo", 0);
        AmbienteActivity tela = abrirAmbiente(0);
        tela.findViewById(R.id.fab_add).performClick();
        idle();
        DialogFragment f = (DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("ADD_ITEM_FRAGMENT");
        f.getDialog().findViewById(R.id.btn_preencher).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(ItemModeloPesquisaActivity.class.getName(), pedido.intent.getComponent().getClassName());

        ItemModeloPesquisaActivity busca = Robolectric.buildActivity(ItemModeloPesquisaActivity.class, pedido.intent).setup().get();
        RecyclerView lista = busca.findViewById(R.id.list_item_modelo);
        assertEquals(2, lista.getAdapter().getItemCount());
        ((SearchView) busca.findViewById(R.id.et_item_modelo)).setQuery("janela", false);
        idle();
        assertEquals(1, lista.getAdapter().getItemCount());
        lista.measure(0, 0);
        lista.layout(0, 0, 480, 800);
        lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_descricao).performClick();
        assertTrue(busca.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(busca).getResultCode());
        Intent volta = shadowOf(busca).getResultIntent();
        assertEquals(1L, volta.getLongExtra("idItemModelo", 0));

        shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_OK, volta);
        idle();
        assertEquals("2", ((EditText) f.getDialog().findViewById(R.id.et_quantidade)).getText().toString());
        assertEquals("Janela", ((EditText) f.getDialog().findViewById(R.id.actv_item)).getText().toString());
        assertEquals("Alumínio", ((EditText) f.getDialog().findViewById(R.id.actv_material)).getText().toString());
        assertEquals(2L, ((android.widget.Spinner) f.getDialog().findViewById(R.id.s_estado)).getSelectedItemId());
    }
}
