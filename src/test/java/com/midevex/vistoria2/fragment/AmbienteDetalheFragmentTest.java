package com.midevex.vistoria2.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AmbienteActivity;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Before;
import org.junit.Test;

/** J39, J40, J43: the summary of a room of a normal schedule. */
public class AmbienteDetalheFragmentTest extends SalaDeTeste {

    @Before
    public void abrir() {
        criar();
        long porta = item("Porta", "qtd", 1, "outro_material", "Madeira", "estado", "Bom");
        item("Fechadura", "id_item_pai", porta, "is_subitem", 1);
        linha(AcessorioEntry.CONTENT_URI, "quantidade", 2, "descricao", "Chaves");
        linha(DanoAmbienteEntry.CONTENT_URI, "descricao", "Parede riscada", "valor", 12050, "responsavel", "INQUILINO", "observacao", "Atrás da porta");
        inserir(FotoGaleriaEntry.CONTENT_URI, "id_vistoria", "VIS01", "id_ambiente_vistoria", "AMB01", "nome", "f.jpg");
        abrirDetalhe(false);
    }

    private String primeiro(int lista) {
        return ((TextView) ((ViewGroup) tela.findViewById(lista)).getChildAt(0)).getText().toString();
    }

    @Test
    public void j39_resumoDeItensSubitensAcessoriosEDanos() {
        assertTrue(primeiro(R.id.ll_item), primeiro(R.id.ll_item).startsWith("- 1 Porta de madeira bom") && primeiro(R.id.ll_item).contains("Fechadura"));
        assertEquals("- 2 Chaves", primeiro(R.id.ll_acessorio));
        assertEquals(android.view.View.GONE, tela.findViewById(R.id.tv_mobilia_label).getVisibility());
        assertTrue(txt(tela.findViewById(R.id.ll_dano), R.id.tv_dano_valor).matches("R\\$ 120[.,]50"));
        assertEquals("Responsável: Inquilino", txt(tela.findViewById(R.id.ll_dano), R.id.tv_dano_responsavel));
        assertEquals("obs: Atrás da porta", txt(tela.findViewById(R.id.ll_dano), R.id.tv_dano_obs));
    }

    @Test
    public void j40_entrarAbreOAmbienteComOsIds() {
        clicar(R.id.fab_entrar);
        Intent i = shadowOf(tela).getNextStartedActivity();
        assertEquals(AmbienteActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(sala, i.getLongExtra("idAmbienteVistoria", 0));
        assertEquals(AG, i.getLongExtra("idAgendamento", 0));
        assertEquals("AMB01 VIS01 Sala 1", i.getStringExtra("idAmbienteVistoriaMobile") + " " + i.getStringExtra("idVistoriaMobile") + " " + i.getStringExtra("ambiente"));
    }

    @Test
    public void j43_excluirApagaOAmbienteSeusRegistrosEFotos() {
        menu(R.id.action_excluir);
        confirmar();
        assertEquals(0, contar(AmbienteVistoriaEntry.CONTENT_URI, null) + contar(ItemAmbienteEntry.CONTENT_URI, null)
                + contar(AcessorioEntry.CONTENT_URI, null) + contar(DanoAmbienteEntry.CONTENT_URI, null) + contar(FotoGaleriaEntry.CONTENT_URI, null));
        assertEquals(ctx().getString(R.string.ambiente_excluido_sucesso), toast());
        assertTrue(tela.isFinishing());
    }
}
