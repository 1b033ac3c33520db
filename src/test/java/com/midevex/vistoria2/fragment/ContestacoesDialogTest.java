package com.midevex.vistoria2.fragment;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Test;

/** J54: contestations of the comparison inspection, per tab (items, acessórios, mobílias). */
public class ContestacoesDialogTest extends SalaDeTeste {

    private boolean visivel() {
        return ((Toolbar) tela.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_contestacoes).isVisible();
    }

    private LinearLayout contestacoes() {
        menu(R.id.action_contestacoes);
        Dialog d = dlg("CONTESTACAO_FRAGMENT");
        d.dismiss();
        idle();
        return d.findViewById(R.id.ll_ambientes_contestados);
    }

    @Test
    public void j54_contestacoesDoAmbienteListadasPorTipo() {
        criar();
        long comparacao = inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", AG, "id_mobile", "VIS00", "comparacao", 1);
        long anterior = inserir(AmbienteVistoriaEntry.CONTENT_URI, "id_vistoria", comparacao, "id_ambiente", 1, "cod_comparativo", "COD01");
        inserir(ContestacaoEntry.CONTENT_URI, "id_vistoria", comparacao, "id_ambiente_vistoria", anterior, "codigoComparacaoAmbienteVistoria", "COD01",
                "id_item_ambiente", 5, "nome", "Porta", "descricao", "A porta estava nova", "comentario", "A foto mostra o risco");
        inserir(ContestacaoEntry.CONTENT_URI, "id_vistoria", comparacao, "id_ambiente_vistoria", anterior, "codigoComparacaoAmbienteVistoria", "COD01",
                "id_acessorio", 7, "nome", "Controle");
        abrirAmbiente(0);
        assertTrue(visivel());
        LinearLayout itens = contestacoes();
        assertEquals(1, itens.getChildCount());
        assertEquals("- Porta\nDescrição da contestaçao: \nA porta estava nova\nComentário da recusa: \nA foto mostra o risco",
                ((TextView) itens.getChildAt(0)).getText().toString());
        aba(1);
        assertTrue(visivel());
        LinearLayout acessorios = contestacoes();
        assertEquals(1, acessorios.getChildCount());
        assertEquals("- Controle", ((TextView) acessorios.getChildAt(0)).getText().toString());
        aba(2);
        assertFalse(visivel());
    }
}
