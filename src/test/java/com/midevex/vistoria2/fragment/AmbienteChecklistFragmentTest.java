/*
 * Tests of a room's detail in checklist mode, built on SalaDeTeste helpers. Before each test the
 * room is created with one item, one acessório and one mobília, all unanswered, and the detail
 * opens with abrirDetalhe(true). Tests tap the done and undone icons on list rows, fill and
 * confirm dialogs found by tag, and read stored columns back with valor and contar.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.inserir;
import static com.midevex.vistoria2.TestApp.contar;
import android.app.Dialog;
import android.view.*;
import android.widget.*;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract.*;
import org.junit.*;

/** A room of a checklist schedule. */
public class AmbienteChecklistFragmentTest extends SalaDeTeste {

    @Before
    public void abrir() {
        criar();
        linha(ItemAmbienteEntry.CONTENT_URI, "outro_item", "Porta");
        linha(AcessorioEntry.CONTENT_URI, "quantidade", 2, "descricao", "Chaves");
        linha(MobiliaEntry.CONTENT_URI, "quantidade", 1, "descricao", "Sofá");
        abrirDetalhe(true);
    }

    /**
     * Taps the given button in the first row of the given list, then idles so the resulting dialog
     * or database write is done.
     */
    private void responder(int lista, int botao) {
        ((ViewGroup) tela.findViewById(lista)).getChildAt(0).findViewById(botao).performClick();
        idle();
    }

    @Test
    public void checklistConcluiOAmbienteERejeitadosPedemCorrecao() {
        // Rejecting the item shows a "Rejeitado" dialog. Its negative button opens the item edit
        // dialog, prefilled with "Porta".
        responder(R.id.ll_item, R.id.iv_undone);
        assertEquals("Rejeitado", titulo());
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Porta", txt(dlg("ADD_ITEM_FRAGMENT_CHECKLIST"), R.id.actv_item));
        // Rejecting the acessório opens its edit dialog directly.
        responder(R.id.ll_acessorio, R.id.iv_undone);
        assertEquals("Chaves", txt(dlg("ADD_ACESSORIO_FRAGMENT"), R.id.et_descricao));
        // While the mobília is unanswered, the room has no checklist result.
        assertNull(valor(AmbienteVistoriaEntry.CONTENT_URI, "situacao_checklist", null));
        responder(R.id.ll_mobilia, R.id.iv_done);
        // The values concatenate as item 0, acessório 0, mobília 1 and room 1, giving "0011". Once
        // every row has an answer the room becomes 1, even with two rejections.
        assertEquals("0011", valor(ItemAmbienteEntry.CONTENT_URI, "situacao_checklist", null) + valor(AcessorioEntry.CONTENT_URI, "situacao_checklist", null)
                + valor(MobiliaEntry.CONTENT_URI, "situacao_checklist", null) + valor(AmbienteVistoriaEntry.CONTENT_URI, "situacao_checklist", null));
    }

    @Test
    public void tocarDeNovoNumaLinhaRespondidaNaoConcluiOAmbiente() {
        // Second rows, already answered with 1, in each of the three lists.
        linha(ItemAmbienteEntry.CONTENT_URI, "outro_item", "Janela", "situacao_checklist", 1);
        linha(AcessorioEntry.CONTENT_URI, "quantidade", 1, "descricao", "Controle", "situacao_checklist", 1);
        linha(MobiliaEntry.CONTENT_URI, "quantidade", 1, "descricao", "Mesa", "situacao_checklist", 1);
        android.net.Uri[] uris = {ItemAmbienteEntry.CONTENT_URI, AcessorioEntry.CONTENT_URI, MobiliaEntry.CONTENT_URI};
        String[] primeiras = {"outro_item = 'Porta'", "descricao = 'Chaves'", "descricao = 'Sofá'"};
        int[] listas = {R.id.ll_item, R.id.ll_acessorio, R.id.ll_mobilia};
        for (int i = 0; i < 3; i++) { // in list i only the first row is unanswered; its second row is tapped again
            // For list i, its first row is set to null and the first rows of the other two lists
            // to 1. This leaves exactly one unanswered row in the whole room.
            for (int j = 0; j < 3; j++) {
                android.content.ContentValues v = new android.content.ContentValues();
                v.put("situacao_checklist", i == j ? null : (Integer) 1);
                cr().update(uris[j], v, primeiras[j], null);
            }
            avisarItens();
            ((ViewGroup) tela.findViewById(listas[i])).getChildAt(1).findViewById(R.id.iv_done).performClick();
            idle();
            // Answering an already answered row again must not mark the room complete while
            // another row is still open.
            assertNull(valor(AmbienteVistoriaEntry.CONTENT_URI, "situacao_checklist", null));
        }
    }

    @Test
    public void divergenciaPeloChecklist() throws Exception {
        clicar(R.id.iv_add_dano);
        // While situacao_empresa is not ATIVA, adding a damage only shows the premium notice.
        assertEquals("Funcionalidade Premium", titulo());
        pref("situacao_empresa", "ATIVA");
        clicar(R.id.iv_add_dano);
        por(dlg("ADD_DANO_FRAGMENT_CHECKLIST"), R.id.et_descricao, "Vidro quebrado");
        // The typed value 20000 is stored in cents: reopening shows R$ 200,00, and the row holds
        // valor = 20000.
        por(dlg("ADD_DANO_FRAGMENT_CHECKLIST"), R.id.et_valor, "20000");
        ok(dlg("ADD_DANO_FRAGMENT_CHECKLIST"));
        ViewGroup danos = tela.findViewById(R.id.ll_dano);
        assertTrue(esperar(() -> danos.getChildCount() == 1));
        danos.getChildAt(0).performClick();
        idle();
        assertEquals("R$ 200,00", txt(dlg("ADD_DANO_FRAGMENT_CHECKLIST"), R.id.et_valor));
        por(dlg("ADD_DANO_FRAGMENT_CHECKLIST"), R.id.et_obs, "Frente");
        ok(dlg("ADD_DANO_FRAGMENT_CHECKLIST"));
        // Editing and confirming updates the same row, so exactly one damage matches the new
        // observation.
        assertEquals(1, contar(DanoAmbienteEntry.CONTENT_URI, "valor = 20000 and observacao = 'Frente' and id_ambiente_vistoria = " + sala));
    }

    @Test
    public void entrarEditarEExcluir() {
        clicar(R.id.fab_entrar);
        // The enter button starts another activity.
        assertNotNull(org.robolectric.Shadows.shadowOf(tela).getNextStartedActivity());
        menu(R.id.action_editar);
        por(dlg("ADD_AMBIENTE_FRAGMENT"), R.id.et_complemento, "2");
        ok(dlg("ADD_AMBIENTE_FRAGMENT"));
        // The complemento "2" is joined to the room description in the title.
        assertEquals("Sala 2", tela.getSupportActionBar().getTitle());
        // A gallery photo tied to the room. It survives the room's deletion, so one photo remains
        // while the room, items, acessórios and mobílias are all gone.
        inserir(FotoGaleriaEntry.CONTENT_URI, "id_vistoria", "VIS01", "id_ambiente_vistoria", "AMB01");
        menu(R.id.action_excluir);
        confirmar();
        assertEquals(0, contar(AmbienteVistoriaEntry.CONTENT_URI, null) + contar(ItemAmbienteEntry.CONTENT_URI, null)
                + contar(AcessorioEntry.CONTENT_URI, null) + contar(MobiliaEntry.CONTENT_URI, null));
        assertEquals(1, contar(FotoGaleriaEntry.CONTENT_URI, null));
        assertTrue(tela.isFinishing());
    }
}
