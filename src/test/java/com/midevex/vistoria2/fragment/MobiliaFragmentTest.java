/*
 * Tests the furniture tab (tab 2) on SalaDeTeste's room. Two rows, Sofá and Mesa, are seeded with
 * ordem 1 and 2. One test adds a row and edits a row through the ADD_MOBILIA_FRAGMENT dialog. The
 * other checks that reordering is gated by plan.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.contar;
import android.app.Dialog;
import android.view.*;
import android.widget.*;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract.*;
import org.junit.*;

/** The Mobília tab: add, edit and reorder. */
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
    public void adicionaEEditaMobilia() {
        clicar(R.id.fab_add);
        por(dlg("ADD_MOBILIA_FRAGMENT"), R.id.et_quantidade, "4");
        por(dlg("ADD_MOBILIA_FRAGMENT"), R.id.et_descricao, "Cadeiras");
        ok(dlg("ADD_MOBILIA_FRAGMENT"));
        // The new row gets ordem 3, one past the highest existing value.
        assertEquals(1, contar(MobiliaEntry.CONTENT_URI, "descricao = 'Cadeiras' and quantidade = 4 and ordem = 3"));
        // Tapping Mesa reopens the same dialog, filled in for editing.
        tocar(lista, 1);
        assertEquals("Mesa", txt(dlg("ADD_MOBILIA_FRAGMENT"), R.id.et_descricao));
        por(dlg("ADD_MOBILIA_FRAGMENT"), R.id.et_descricao, "Mesa de jantar");
        ok(dlg("ADD_MOBILIA_FRAGMENT"));
        // The edit keeps Mesa's _id, so it updates the row rather than inserting a new one.
        assertEquals(1, contar(MobiliaEntry.CONTENT_URI, "descricao = 'Mesa de jantar' and _id = " + mesa));
    }

    @Test
    public void reordenaMobiliasSoNoPlanoPago() {
        menu(R.id.action_reordenar);
        assertEquals("Funcionalidade Premium", titulo());
        pref("situacao_empresa", "ATIVA");
        // Dragging Sofá below Mesa gives Mesa ordem 1 and Sofá ordem 2.
        assertEquals("1 2", reordenar("REORDENAR_MOBILIA_FRAGMENT", MobiliaEntry.CONTENT_URI, mesa, sofa));
    }
}
