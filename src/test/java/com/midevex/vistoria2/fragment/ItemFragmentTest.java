package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.SalaDeTeste.*;
import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AmbienteActivity;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J48, J52, J53: the Item tab of AmbienteActivity. */
@RunWith(RobolectricTestRunner.class)
public class ItemFragmentTest {

    private long porta, fechadura, janela;
    private AmbienteActivity tela;
    private ListView lista;

    @Before
    public void abrir() {
        criar();
        porta = item("Porta", "qtd", 1, "ordem", 1, "id_material", 3, "id_status", 2);
        fechadura = item("Fechadura", "id_item_pai", porta, "is_subitem", 1, "ordem", 1);
        janela = item("Janela", "qtd", 2, "ordem", 2);
        tela = abrirAmbiente(0);
        lista = tela.getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.list);
    }

    private String linha(int i) {
        return ((TextView) lista.getChildAt(i).findViewById(R.id.tv_descricao)).getText().toString();
    }

    private void tocar(int i) {
        lista.performItemClick(lista.getChildAt(i), i, lista.getItemIdAtPosition(i));
        idle();
    }

    @Test
    public void j48_listaItensComDescricoesDoCatalogoESubitensAbaixoDoPai() {
        assertEquals(3, lista.getCount());
        assertTrue(linha(0), linha(0).startsWith("1 Porta de madeira bom"));
        assertTrue(linha(1), linha(1).contains("Fechadura"));
        assertTrue(linha(2), linha(2).startsWith("2 Janela"));
    }

    @Test
    public void j52_excluirSelecionaPaiComFilhosEApagaAposConfirmar() {
        menu(tela, R.id.action_excluir);
        assertEquals(android.view.View.GONE, tela.findViewById(R.id.tab_layout).getVisibility());
        tocar(0);
        tocar(2);
        tocar(2);
        tela.findViewById(R.id.tv_apagar).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, contar(ItemAmbienteEntry.CONTENT_URI, "_id in (" + porta + "," + fechadura + ")"));
        assertEquals(1, contar(ItemAmbienteEntry.CONTENT_URI, null));
        assertEquals(android.view.View.VISIBLE, tela.findViewById(R.id.tab_layout).getVisibility());
    }

    @Test
    public void j53_reordenarSoNoPlanoPagoEOrdemVaiTambemAosFilhos() throws Exception {
        menu(tela, R.id.action_reordenar);
        assertEquals("Funcionalidade Premium", titulo());
        plano("TESTE");
        menu(tela, R.id.action_reordenar);
        ReordenarDialog d = (ReordenarDialog) tela.getSupportFragmentManager().findFragmentByTag("REORDENAR_ITEM_FRAGMENT");
        RecyclerView rv = d.getDialog().findViewById(R.id.recyclerView);
        assertEquals(2, rv.getAdapter().getItemCount());
        d.simpleCallback.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1));
        ((AlertDialog) d.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", valor(ItemAmbienteEntry.CONTENT_URI, "ordem", "_id = " + janela));
        assertEquals("2", valor(ItemAmbienteEntry.CONTENT_URI, "ordem", "_id = " + porta));
        assertEquals("2", valor(ItemAmbienteEntry.CONTENT_URI, "ordem", "_id = " + fechadura));
        cr().delete(ItemAmbienteEntry.CONTENT_URI, "_id <> " + porta, null);
        avisarItens();
        assertTrue(esperar(() -> lista.getCount() == 1));
        menu(tela, R.id.action_reordenar);
        assertEquals(ctx().getString(R.string.reordenar_item_aviso), ShadowToast.getTextOfLatestToast());
    }
}
