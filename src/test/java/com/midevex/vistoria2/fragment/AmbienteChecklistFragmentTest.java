package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.SalaDeTeste.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AmbienteActivity;
import com.midevex.vistoria2.activity.AmbienteDetalheActivity;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J44, J45, J47: a room of a checklist schedule. */
@RunWith(RobolectricTestRunner.class)
public class AmbienteChecklistFragmentTest {

    private AmbienteDetalheActivity tela;

    @Before
    public void abrir() {
        criar();
        item("Porta", "qtd", 1);
        inserir(AcessorioEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "quantidade", 2, "descricao", "Chaves");
        inserir(MobiliaEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "quantidade", 1, "descricao", "Sofá");
        Intent i = new Intent(ctx(), AmbienteDetalheActivity.class).putExtra("ID_AMBIENTE", sala).putExtra("ID_AGENDAMENTO", AG)
                .putExtra("ID_AMBIENTE_MOBILE", "AMB01").putExtra("ID_VISTORIA_MOBILE", "VIS01")
                .putExtra("AMBIENTE", "Sala").putExtra("COMPLEMENTO", "1").putExtra("CHECKLIST", true);
        tela = Robolectric.buildActivity(AmbienteDetalheActivity.class, i).setup().get();
        idle();
    }

    private void clicar(int lista, int botao) {
        ((LinearLayout) tela.findViewById(lista)).getChildAt(0).findViewById(botao).performClick();
        idle();
    }

    private Dialog dialogo(String tag) {
        DialogFragment f = (DialogFragment) tela.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getDialog();
    }

    @Test
    public void j44_responderChecklistConcluiOAmbienteERejeitadosPedemCorrecao() {
        clicar(R.id.ll_item, R.id.iv_undone);
        AlertDialog rejeitado = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rejeitado", titulo());
        rejeitado.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Porta", ((EditText) dialogo("ADD_ITEM_FRAGMENT_CHECKLIST").findViewById(R.id.actv_item)).getText().toString());
        dialogo("ADD_ITEM_FRAGMENT_CHECKLIST").dismiss();
        clicar(R.id.ll_acessorio, R.id.iv_undone);
        assertEquals("Chaves", ((EditText) dialogo("ADD_ACESSORIO_FRAGMENT").findViewById(R.id.et_descricao)).getText().toString());
        dialogo("ADD_ACESSORIO_FRAGMENT").dismiss();
        idle();
        assertNull(valor(AmbienteVistoriaEntry.CONTENT_URI, "situacao_checklist", "ambiente_vistoria._id = " + sala));
        clicar(R.id.ll_mobilia, R.id.iv_done);
        assertEquals("0", valor(ItemAmbienteEntry.CONTENT_URI, "situacao_checklist", null));
        assertEquals("0", valor(AcessorioEntry.CONTENT_URI, "situacao_checklist", null));
        assertEquals("1", valor(MobiliaEntry.CONTENT_URI, "situacao_checklist", null));
        assertEquals("1", valor(AmbienteVistoriaEntry.CONTENT_URI, "situacao_checklist", "ambiente_vistoria._id = " + sala));
    }

    @Test
    public void j45_divergenciaPeloChecklistSoNoPlanoPagoEEditavel() {
        tela.findViewById(R.id.iv_add_dano).performClick();
        idle();
        assertEquals("Funcionalidade Premium", titulo());
        assertNull(dialogo("ADD_DANO_FRAGMENT_CHECKLIST"));
        plano("ATIVA");
        tela.findViewById(R.id.iv_add_dano).performClick();
        idle();
        Dialog d = dialogo("ADD_DANO_FRAGMENT_CHECKLIST");
        ((EditText) d.findViewById(R.id.et_descricao)).setText("Vidro quebrado");
        ((EditText) d.findViewById(R.id.et_valor)).setText("20000");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("20000", valor(DanoAmbienteEntry.CONTENT_URI, "valor", "id_ambiente_vistoria = " + sala));
        ((LinearLayout) tela.findViewById(R.id.ll_dano)).getChildAt(0).performClick();
        idle();
        d = dialogo("ADD_DANO_FRAGMENT_CHECKLIST");
        assertEquals("R$ 200,00", ((EditText) d.findViewById(R.id.et_valor)).getText().toString().replace('\u00a0', ' '));
        ((EditText) d.findViewById(R.id.et_obs)).setText("Janela da frente");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, contar(DanoAmbienteEntry.CONTENT_URI, null));
        assertEquals("Janela da frente", valor(DanoAmbienteEntry.CONTENT_URI, "observacao", null));
    }

    @Test
    public void j47_entrarEditarEExcluirPeloChecklist() {
        tela.findViewById(R.id.fab_entrar).performClick();
        assertEquals(AmbienteActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        menu(tela, R.id.action_editar);
        Dialog d = dialogo("ADD_AMBIENTE_FRAGMENT");
        ((EditText) d.findViewById(R.id.et_complemento)).setText("2");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Sala 2", tela.getSupportActionBar().getTitle().toString());
        inserir(FotoGaleriaEntry.CONTENT_URI, "id_vistoria", "VIS01", "id_ambiente_vistoria", "AMB01", "nome", "f.jpg");
        menu(tela, R.id.action_excluir);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, contar(AmbienteVistoriaEntry.CONTENT_URI, null));
        assertEquals(0, contar(ItemAmbienteEntry.CONTENT_URI, null) + contar(AcessorioEntry.CONTENT_URI, null) + contar(MobiliaEntry.CONTENT_URI, null));
        assertEquals(1, contar(FotoGaleriaEntry.CONTENT_URI, null));
        assertTrue(tela.isFinishing());
    }
}
