package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.SalaDeTeste.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AmbienteActivity;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J54: contestations of the comparison inspection, per tab (items, acessórios, mobílias). */
@RunWith(RobolectricTestRunner.class)
public class ContestacoesDialogTest {

    private AmbienteActivity tela;

    private boolean menuVisivel() {
        return ((Toolbar) tela.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_contestacoes).isVisible();
    }

    private LinearLayout abrirContestacoes() {
        menu(tela, R.id.action_contestacoes);
        Dialog d = ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("CONTESTACAO_FRAGMENT")).getDialog();
        LinearLayout lista = d.findViewById(R.id.ll_ambientes_contestados);
        d.dismiss();
        idle();
        return lista;
    }

    @Test
    public void j54_contestacoesDoAmbienteSaoListadasPorTipo() {
        criar();
        long comparacao = inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", AG, "id_mobile", "VIS00", "comparacao", 1);
        long anterior = inserir(AmbienteVistoriaEntry.CONTENT_URI, "id_vistoria", comparacao, "id_ambiente", 1, "cod_comparativo", "COD01", "id_mobile", "AMB00");
        inserir(ContestacaoEntry.CONTENT_URI, "id_vistoria", comparacao, "id_ambiente_vistoria", anterior, "codigoComparacaoAmbienteVistoria", "COD01",
                "id_item_ambiente", 5, "nome", "Porta", "descricao", "A porta estava nova", "comentario", "A foto mostra o risco");
        inserir(ContestacaoEntry.CONTENT_URI, "id_vistoria", comparacao, "id_ambiente_vistoria", anterior, "codigoComparacaoAmbienteVistoria", "COD01",
                "id_acessorio", 7, "nome", "Controle");
        tela = abrirAmbiente(0);
        assertTrue(menuVisivel());
        LinearLayout itens = abrirContestacoes();
        assertEquals(1, itens.getChildCount());
        assertEquals("- Porta\nDescrição da contestaçao: \nA porta estava nova\nComentário da recusa: \nA foto mostra o risco",
                ((TextView) itens.getChildAt(0)).getText().toString());

        ((com.google.android.material.tabs.TabLayout) tela.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        assertTrue(menuVisivel());
        LinearLayout acessorios = abrirContestacoes();
        assertEquals("- Controle", ((TextView) acessorios.getChildAt(0)).getText().toString());
        assertEquals(1, acessorios.getChildCount());

        ((com.google.android.material.tabs.TabLayout) tela.findViewById(R.id.tab_layout)).getTabAt(2).select();
        idle();
        assertFalse(menuVisivel());
    }
}
