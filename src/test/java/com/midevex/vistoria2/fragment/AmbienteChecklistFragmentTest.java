package com.midevex.vistoria2.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AmbienteActivity;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J44, J45, J47: a room of a checklist schedule. */
public class AmbienteChecklistFragmentTest extends SalaDeTeste {

    @Before
    public void abrir() {
        criar();
        item("Porta", "qtd", 1);
        linha(AcessorioEntry.CONTENT_URI, "quantidade", 2, "descricao", "Chaves");
        linha(MobiliaEntry.CONTENT_URI, "quantidade", 1, "descricao", "Sofá");
        abrirDetalhe(true);
    }

    private void linha0(int lista, int botao) {
        ((ViewGroup) tela.findViewById(lista)).getChildAt(0).findViewById(botao).performClick();
        idle();
    }

    @Test
    public void j44_respostasConcluemOAmbienteERejeitadosPedemCorrecao() {
        linha0(R.id.ll_item, R.id.iv_undone);
        assertEquals("Rejeitado", titulo());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Porta", txt(dlg("ADD_ITEM_FRAGMENT_CHECKLIST"), R.id.actv_item));
        dlg("ADD_ITEM_FRAGMENT_CHECKLIST").dismiss();
        linha0(R.id.ll_acessorio, R.id.iv_undone);
        assertEquals("Chaves", txt(dlg("ADD_ACESSORIO_FRAGMENT"), R.id.et_descricao));
        dlg("ADD_ACESSORIO_FRAGMENT").dismiss();
        idle();
        assertNull(valor(AmbienteVistoriaEntry.CONTENT_URI, "situacao_checklist", null));
        linha0(R.id.ll_mobilia, R.id.iv_done);
        assertEquals("0 0 1 1", valor(ItemAmbienteEntry.CONTENT_URI, "situacao_checklist", null) + " "
                + valor(AcessorioEntry.CONTENT_URI, "situacao_checklist", null) + " "
                + valor(MobiliaEntry.CONTENT_URI, "situacao_checklist", null) + " "
                + valor(AmbienteVistoriaEntry.CONTENT_URI, "situacao_checklist", null));
    }

    @Test
    public void j45_divergenciaPeloChecklistSoNoPlanoPagoEEditavel() throws Exception {
        clicar(R.id.iv_add_dano);
        assertEquals("Funcionalidade Premium", titulo());
        assertNull(dlg("ADD_DANO_FRAGMENT_CHECKLIST"));
        pref("situacao_empresa", "ATIVA");
        clicar(R.id.iv_add_dano);
        Dialog d = dlg("ADD_DANO_FRAGMENT_CHECKLIST");
        por(d, R.id.et_descricao, "Vidro quebrado");
        por(d, R.id.et_valor, "20000");
        ok(d);
        assertTrue(esperar(() -> ((ViewGroup) tela.findViewById(R.id.ll_dano)).getChildCount() == 1));
        ((ViewGroup) tela.findViewById(R.id.ll_dano)).getChildAt(0).performClick();
        idle();
        d = dlg("ADD_DANO_FRAGMENT_CHECKLIST");
        assertEquals("R$ 200,00", txt(d, R.id.et_valor));
        por(d, R.id.et_obs, "Janela da frente");
        ok(d);
        assertEquals(1, contar(DanoAmbienteEntry.CONTENT_URI, "valor = 20000 and observacao = 'Janela da frente' and id_ambiente_vistoria = " + sala));
    }

    @Test
    public void j47_entrarEditarEExcluirPeloChecklist() {
        clicar(R.id.fab_entrar);
        assertEquals(AmbienteActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        menu(R.id.action_editar);
        por(dlg("ADD_AMBIENTE_FRAGMENT"), R.id.et_complemento, "2");
        ok(dlg("ADD_AMBIENTE_FRAGMENT"));
        assertEquals("Sala 2", tela.getSupportActionBar().getTitle().toString());
        inserir(FotoGaleriaEntry.CONTENT_URI, "id_vistoria", "VIS01", "id_ambiente_vistoria", "AMB01", "nome", "f.jpg");
        menu(R.id.action_excluir);
        confirmar();
        assertEquals(0, contar(AmbienteVistoriaEntry.CONTENT_URI, null) + contar(ItemAmbienteEntry.CONTENT_URI, null)
                + contar(AcessorioEntry.CONTENT_URI, null) + contar(MobiliaEntry.CONTENT_URI, null));
        assertEquals(1, contar(FotoGaleriaEntry.CONTENT_URI, null));
        assertTrue(tela.isFinishing());
    }
}
