/*
 * Checks that contestations stored for a comparison inspection's room appear in the contestations
 * dialog of the tab they belong to. A contestation with an item id shows under the first tab, one
 * with an acessório id shows under the second, and the third tab hides the menu action. The screen
 * is built and driven through SalaDeTeste helpers.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.inserir;
import android.app.Dialog;
import android.view.*;
import android.widget.*;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract.*;
import org.junit.*;

/** Contestations of the comparison inspection, per tab (items, acessórios, mobílias). */
public class ContestacoesDialogTest extends SalaDeTeste {

    private boolean visivel() {
        return ((androidx.appcompat.widget.Toolbar) tela.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_contestacoes).isVisible();
    }

    /**
     * Joins the list's child count with the first row's text, so the result "1- Controle" means
     * one row whose text is "- Controle".
     */
    private String contestacoes() {
        menu(R.id.action_contestacoes);
        Dialog d = dlg("CONTESTACAO_FRAGMENT");
        ViewGroup l = d.findViewById(R.id.ll_ambientes_contestados);
        // The dialog is closed before returning so the next tab starts without it open. The layout
        // reference taken above is still read afterwards.
        d.dismiss();
        idle();
        return l.getChildCount() + ((TextView) l.getChildAt(0)).getText().toString();
    }

    @Test
    public void contestacoesPorTipo() {
        criar();
        // comparacao = 1 marks the inspection as a comparison, and its room carries the comparison
        // code that both contestations point to.
        long comp = inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", AG, "comparacao", 1);
        long anterior = inserir(AmbienteVistoriaEntry.CONTENT_URI, "id_vistoria", comp, "cod_comparativo", "COD01");
        // This row carries id_item_ambiente, while the next carries id_acessorio; that difference
        // is what sends them to different tabs.
        inserir(ContestacaoEntry.CONTENT_URI, "id_vistoria", comp, "id_ambiente_vistoria", anterior, "codigoComparacaoAmbienteVistoria", "COD01",
                "id_item_ambiente", 5, "nome", "Porta", "descricao", "Nova", "comentario", "Riscada");
        inserir(ContestacaoEntry.CONTENT_URI, "id_vistoria", comp, "id_ambiente_vistoria", anterior, "codigoComparacaoAmbienteVistoria", "COD01",
                "id_acessorio", 7, "nome", "Controle");
        abrirAmbiente(0);
        assertTrue(visivel());
        // The item row also shows its description and refusal comment. The acessório row below has
        // neither, so only its number and name appear.
        assertEquals("1- Porta\nDescrição da contestaçao: \nNova\nComentário da recusa: \nRiscada", contestacoes());
        aba(1);
        assertEquals("1- Controle", contestacoes());
        aba(2);
        // The third tab has no contestation row, and the action is hidden there rather than left
        // showing an empty dialog.
        assertFalse(visivel());
    }
}
