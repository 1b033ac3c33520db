package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.SalaDeTeste.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowToast;

/** J39, J40, J43: the room summary of a normal schedule. */
@RunWith(RobolectricTestRunner.class)
public class AmbienteDetalheFragmentTest {

    private AmbienteDetalheActivity tela;

    @Before
    public void abrir() {
        criar();
        long porta = item("Porta", "qtd", 1, "outro_material", "Madeira", "estado", "Bom");
        item("Fechadura", "id_item_pai", porta, "is_subitem", 1);
        inserir(AcessorioEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "quantidade", 2, "descricao", "Chaves");
        inserir(DanoAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "descricao", "Parede riscada", "valor", 12050,
                "responsavel", "INQUILINO", "observacao", "Atrás da porta");
        Intent i = new Intent(ctx(), AmbienteDetalheActivity.class).putExtra("ID_AMBIENTE", sala).putExtra("ID_AGENDAMENTO", AG)
                .putExtra("ID_AMBIENTE_MOBILE", "AMB01").putExtra("ID_VISTORIA_MOBILE", "VIS01")
                .putExtra("AMBIENTE", "Sala").putExtra("COMPLEMENTO", "1");
        tela = Robolectric.buildActivity(AmbienteDetalheActivity.class, i).setup().get();
        idle();
    }

    private String texto(int lista, int i) {
        return ((TextView) ((LinearLayout) tela.findViewById(lista)).getChildAt(i)).getText().toString();
    }

    @Test
    public void j39_resumoMostraItensComSubitensAcessoriosEDanos() {
        assertEquals("Sala 1", tela.getSupportActionBar().getTitle().toString());
        assertTrue(texto(R.id.ll_item, 0), texto(R.id.ll_item, 0).startsWith("- 1 Porta de madeira bom"));
        assertTrue(texto(R.id.ll_item, 0).contains("Fechadura"));
        assertEquals("- 2 Chaves", texto(R.id.ll_acessorio, 0));
        assertEquals(android.view.View.GONE, tela.findViewById(R.id.tv_mobilia_label).getVisibility());
        LinearLayout dano = (LinearLayout) tela.findViewById(R.id.ll_dano);
        assertEquals("- Parede riscada", ((TextView) dano.findViewById(R.id.tv_dano_desc)).getText().toString());
        assertTrue(((TextView) dano.findViewById(R.id.tv_dano_valor)).getText().toString().matches("R\\$ 120[.,]50"));
        assertEquals("Responsável: Inquilino", ((TextView) dano.findViewById(R.id.tv_dano_responsavel)).getText().toString());
        assertEquals("obs: Atrás da porta", ((TextView) dano.findViewById(R.id.tv_dano_obs)).getText().toString());
    }

    @Test
    public void j40_entrarAbreOAmbienteComOsIds() {
        tela.findViewById(R.id.fab_entrar).performClick();
        Intent aberta = shadowOf(tela).getNextStartedActivity();
        assertEquals(AmbienteActivity.class.getName(), aberta.getComponent().getClassName());
        assertEquals(sala, aberta.getLongExtra("idAmbienteVistoria", 0));
        assertEquals(AG, aberta.getLongExtra("idAgendamento", 0));
        assertEquals("AMB01", aberta.getStringExtra("idAmbienteVistoriaMobile"));
        assertEquals("VIS01", aberta.getStringExtra("idVistoriaMobile"));
        assertEquals("Sala 1", aberta.getStringExtra("ambiente"));
    }

    @Test
    public void j43_excluirApagaOAmbienteESeusRegistros() {
        inserir(FotoGaleriaEntry.CONTENT_URI, "id_vistoria", "VIS01", "id_ambiente_vistoria", "AMB01", "nome", "f.jpg");
        menu(tela, R.id.action_excluir);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, contar(AmbienteVistoriaEntry.CONTENT_URI, "ambiente_vistoria._id = " + sala));
        assertEquals(0, contar(ItemAmbienteEntry.CONTENT_URI, null));
        assertEquals(0, contar(AcessorioEntry.CONTENT_URI, null));
        assertEquals(0, contar(DanoAmbienteEntry.CONTENT_URI, null));
        assertEquals(0, contar(FotoGaleriaEntry.CONTENT_URI, null));
        assertEquals(ctx().getString(R.string.ambiente_excluido_sucesso), ShadowToast.getTextOfLatestToast());
        assertTrue(tela.isFinishing());
    }
}
