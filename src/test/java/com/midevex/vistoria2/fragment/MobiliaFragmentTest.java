package com.midevex.vistoria2.fragment;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Before;
import org.junit.Test;

/** J55b, J55d: the Mobília tab. */
public class MobiliaFragmentTest extends SalaDeTeste {

    private long sofa, mesa;
    private ListView lista;

    @Before
    public void abrir() {
        criar();
        sofa = linha(MobiliaEntry.CONTENT_URI, "quantidade", 1, "descricao", "Sofá", "ordem", 1);
        mesa = linha(MobiliaEntry.CONTENT_URI, "quantidade", 1, "descricao", "Mesa", "ordem", 2);
        lista = abrirAmbiente(2);
    }

    @Test
    public void j55b_adicionaEEditaMobilia() {
        clicar(R.id.fab_add);
        por(dlg("ADD_MOBILIA_FRAGMENT"), R.id.et_quantidade, "4");
        por(dlg("ADD_MOBILIA_FRAGMENT"), R.id.et_descricao, "Cadeiras");
        ok(dlg("ADD_MOBILIA_FRAGMENT"));
        assertEquals(1, contar(MobiliaEntry.CONTENT_URI, "descricao = 'Cadeiras' and quantidade = 4 and ordem = 3"));
        tocar(lista, 1);
        Dialog d = dlg("ADD_MOBILIA_FRAGMENT");
        assertEquals("Mesa", txt(d, R.id.et_descricao));
        por(d, R.id.et_descricao, "Mesa de jantar");
        ok(d);
        assertEquals("Mesa de jantar", valor(MobiliaEntry.CONTENT_URI, "descricao", "_id = " + mesa));
        assertEquals(3, contar(MobiliaEntry.CONTENT_URI, null));
    }

    @Test
    public void j55d_reordenaMobiliasSoNoPlanoPago() {
        menu(R.id.action_reordenar);
        assertEquals("Funcionalidade Premium", titulo());
        assertNull(dlg("REORDENAR_MOBILIA_FRAGMENT"));
        pref("situacao_empresa", "ATIVA");
        menu(R.id.action_reordenar);
        ReordenarDialog d = (ReordenarDialog) tela.getSupportFragmentManager().findFragmentByTag("REORDENAR_MOBILIA_FRAGMENT");
        RecyclerView rv = d.getDialog().findViewById(R.id.recyclerView);
        d.simpleCallback.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1));
        ok(d.getDialog());
        assertEquals("1", valor(MobiliaEntry.CONTENT_URI, "ordem", "_id = " + mesa));
        assertEquals("2", valor(MobiliaEntry.CONTENT_URI, "ordem", "_id = " + sofa));
    }
}
