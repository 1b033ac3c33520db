/*
 * Tests the edit and replicate actions of AmbienteDetalheActivity, using helpers inherited from
 * SalaDeTeste. Setup creates the room, adds a parent item, a sub-item linked to it and one
 * furniture row, then opens the detail screen. Each test fills the ADD_AMBIENTE_FRAGMENT dialog
 * and checks both the stored rows and the screen's state.
 */
package com.midevex.vistoria2.activity;

import static com.midevex.vistoria2.TestApp.contar;
import android.app.Dialog;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract.*;
import com.midevex.vistoria2.fragment.SalaDeTeste;
import org.junit.*;

/** Edit and duplicate a room from its detail screen (AddAmbienteDialog, onAmbienteSaved). */
public class AmbienteDetalheActivityTest extends SalaDeTeste {

    @Before
    public void abrir() {
        criar();
        // linha returns the new row's id. That id becomes id_item_pai of the next row, making
        // Fechadura a sub-item of Porta.
        long porta = linha(ItemAmbienteEntry.CONTENT_URI, "outro_item", "Porta", "qtd", 1, "ordem", 1);
        linha(ItemAmbienteEntry.CONTENT_URI, "outro_item", "Fechadura", "id_item_pai", porta, "is_subitem", 1, "ordem", 1);
        linha(MobiliaEntry.CONTENT_URI, "quantidade", 1, "descricao", "Sofá");
        abrirDetalhe(false);
    }

    @Test
    public void editarRenomeiaOAmbienteEOTitulo() {
        menu(R.id.action_editar);
        Dialog d = dlg("ADD_AMBIENTE_FRAGMENT");
        assertEquals("Sala", txt(d, R.id.actv_ambiente));
        por(d, R.id.actv_ambiente, "Varanda");
        por(d, R.id.et_complemento, "gourmet");
        ok(d);
        assertEquals("Varanda", valor(AmbienteVistoriaEntry.CONTENT_URI, "outro_ambiente", null));
        // The title joins the room name and the complement with a space: "Varanda" and "gourmet"
        // give "Varanda gourmet".
        assertEquals("Varanda gourmet", tela.getSupportActionBar().getTitle().toString());
        assertFalse(tela.isFinishing());
    }

    @Test
    public void replicarCopiaAmbienteItensEMobiliasEFecha() {
        menu(R.id.action_replicar);
        por(dlg("ADD_AMBIENTE_FRAGMENT"), R.id.actv_ambiente, "Quarto");
        ok(dlg("ADD_AMBIENTE_FRAGMENT"));
        // The copy is expected as a new room named Quarto with ordem 2, after the original in the
        // same inspection. Its _id then scopes the counts below.
        String nova = valor(AmbienteVistoriaEntry.CONTENT_URI, "_id", "outro_ambiente = 'Quarto' and ordem = 2 and id_vistoria = " + vistoria);
        assertEquals(1, contar(ItemAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria = " + nova + " and outro_item = 'Porta' and id_item_pai is null"));
        // The sub-item is copied with a non-null parent link, so the item hierarchy survives
        // replication.
        assertEquals(1, contar(ItemAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria = " + nova + " and outro_item = 'Fechadura' and id_item_pai is not null"));
        assertEquals(1, contar(MobiliaEntry.CONTENT_URI, "id_ambiente_vistoria = " + nova));
        // Replicating closes the detail screen, whereas editing (above) leaves it open.
        assertTrue(tela.isFinishing());
    }
}
