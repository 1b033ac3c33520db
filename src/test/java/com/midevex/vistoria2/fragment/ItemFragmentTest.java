package com.midevex.vistoria2.fragment;

import static org.junit.Assert.*;

import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Before;
import org.junit.Test;

/** J48, J52, J53: the Item tab of AmbienteActivity. */
public class ItemFragmentTest extends SalaDeTeste {

    private long porta, fechadura, janela;
    private ListView lista;

    @Before
    public void abrir() {
        criar();
        porta = item("Porta", "qtd", 1, "ordem", 1, "id_material", 3, "id_status", 2);
        fechadura = item("Fechadura", "id_item_pai", porta, "is_subitem", 1, "ordem", 1);
        janela = item("Janela", "qtd", 2, "ordem", 2);
        lista = abrirAmbiente(0);
    }

    @Test
    public void j48_itensComDescricoesDoCatalogoESubitensAbaixoDoPai() {
        assertEquals(3, lista.getCount());
        assertTrue(txt(lista.getChildAt(0), R.id.tv_descricao).startsWith("1 Porta de madeira bom"));
        assertTrue(txt(lista.getChildAt(1), R.id.tv_descricao).startsWith("Fechadura"));
        assertTrue(txt(lista.getChildAt(2), R.id.tv_descricao).startsWith("2 Janela"));
    }

    @Test
    public void j52_excluirSelecionaPaiComFilhosEApagaAposConfirmar() {
        menu(R.id.action_excluir);
        tocar(lista, 0);
        tocar(lista, 2);
        tocar(lista, 2);
        clicar(R.id.tv_apagar);
        confirmar();
        assertEquals(String.valueOf(janela), valor(ItemAmbienteEntry.CONTENT_URI, "_id", null));
        assertEquals(1, contar(ItemAmbienteEntry.CONTENT_URI, null));
        assertEquals(android.view.View.VISIBLE, tela.findViewById(R.id.tab_layout).getVisibility());
    }

    @Test
    public void j53_reordenarSoNoPlanoPagoEOrdemVaiTambemAosFilhos() throws Exception {
        menu(R.id.action_reordenar);
        assertEquals("Funcionalidade Premium", titulo());
        pref("situacao_empresa", "TESTE");
        menu(R.id.action_reordenar);
        ReordenarDialog d = (ReordenarDialog) tela.getSupportFragmentManager().findFragmentByTag("REORDENAR_ITEM_FRAGMENT");
        RecyclerView rv = d.getDialog().findViewById(R.id.recyclerView);
        assertEquals(2, rv.getAdapter().getItemCount());
        d.simpleCallback.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1));
        ok(d.getDialog());
        assertEquals("1 2 2", valor(ItemAmbienteEntry.CONTENT_URI, "ordem", "_id = " + janela) + " "
                + valor(ItemAmbienteEntry.CONTENT_URI, "ordem", "_id = " + porta) + " " + valor(ItemAmbienteEntry.CONTENT_URI, "ordem", "_id = " + fechadura));
        cr().delete(ItemAmbienteEntry.CONTENT_URI, "_id <> " + porta, null);
        avisarItens();
        assertTrue(esperar(() -> lista.getCount() == 1));
        menu(R.id.action_reordenar);
        assertEquals(ctx().getString(R.string.reordenar_item_aviso), toast());
    }
}
