/*
 * Drives a room's accessory list through helpers inherited from SalaDeTeste. Before each test one
 * "Chaves" row is stored and the list is opened. The tests then use the add/edit dialog and the
 * multi-select delete, and check the stored rows.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.contar;
import android.app.Dialog;
import android.view.*;
import android.widget.*;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract.*;
import org.junit.*;

/** The Acessório tab: add, edit and delete. */
public class AcessorioFragmentTest extends SalaDeTeste {

    /**
     * Id of the "Chaves" row stored before each test; the edit step must update this row.
     */
    private long chaves;
    private ListView lista;

    @Before
    public void abrir() {
        criar();
        chaves = linha(AcessorioEntry.CONTENT_URI, "quantidade", 2, "descricao", "Chaves", "ordem", 1);
        lista = abrirAmbiente(1);
    }

    @Test
    public void adicionaEEditaAcessorio() {
        clicar(R.id.fab_add);
        Dialog d = dlg("ADD_ACESSORIO_FRAGMENT");
        // Confirming the blank form must leave the dialog open, so an empty accessory is refused.
        ok(d);
        assertTrue(d.isShowing());
        por(d, R.id.et_quantidade, "1");
        por(d, R.id.et_descricao, "Controle");
        ok(d);
        // The new row takes ordem 2, right after the ordem 1 of "Chaves".
        assertEquals(1, contar(AcessorioEntry.CONTENT_URI, "descricao = 'Controle' and quantidade = 1 and ordem = 2"
                + " and situacao_checklist = 1 and length(cod_comparativo) = 10 and id_ambiente_vistoria = " + sala));
        tocar(lista, 0);
        assertEquals("Chaves", txt(dlg("ADD_ACESSORIO_FRAGMENT"), R.id.et_descricao));
        por(dlg("ADD_ACESSORIO_FRAGMENT"), R.id.et_quantidade, "3");
        ok(dlg("ADD_ACESSORIO_FRAGMENT"));
        // Matching on the existing _id shows the edit changed "Chaves" in place instead of adding
        // a row.
        assertEquals(1, contar(AcessorioEntry.CONTENT_URI, "quantidade = 3 and _id = " + chaves));
    }

    @Test
    public void excluiAcessoriosSelecionados() throws Exception {
        linha(AcessorioEntry.CONTENT_URI, "quantidade", 1, "descricao", "Controle", "ordem", 2);
        linha(AcessorioEntry.CONTENT_URI, "quantidade", 1, "descricao", "Interfone", "ordem", 3);
        // the loader reads the new rows in the background
        assertTrue(esperar(() -> lista.getChildCount() == 3));
        menu(R.id.action_excluir);
        tocar(lista, 0);
        // The second tap on row 0 clears its selection, and with nothing selected the delete
        // button is disabled.
        tocar(lista, 0);
        assertFalse(tela.findViewById(R.id.tv_apagar).isEnabled());
        tocar(lista, 0);
        tocar(lista, 2);
        clicar(R.id.tv_apagar);
        confirmar();
        // Rows 0 and 2, "Chaves" and "Interfone", were deleted, leaving only "Controle".
        assertEquals(1, contar(AcessorioEntry.CONTENT_URI, null));
        assertEquals("Controle", valor(AcessorioEntry.CONTENT_URI, "descricao", null));
    }
}
