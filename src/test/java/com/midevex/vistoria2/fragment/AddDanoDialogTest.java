/*
 * Checks the damage dialog on a room screen, with the damage permission and an active company set
 * in preferences. A blank save is refused, and picking a catalogue suggestion fills the value. The
 * saved row holds the value in cents and the chosen responsible party.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.inserir;
import static com.midevex.vistoria2.TestApp.contar;
import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract.*;
import org.junit.Test;

/** A new damage through AddDanoDialog, with the catalogue autocomplete and the money field (paid plan). */
public class AddDanoDialogTest extends SalaDeTeste {

    @Test
    public void catalogoPreencheOValorEDanoEGuardadoEmCentavos() throws Exception {
        criar();
        inserir(DanoEntry.CONTENT_URI, "_id", 2, "descricao", "Azulejo trincado", "valor", 8550, "id_empresa", 1, "ativo", 1);
        pref("permissao_dano", true);
        pref("situacao_empresa", "ATIVA");
        abrirAmbiente(3);
        clicar(R.id.fab_add);
        Dialog d = dlg("ADD_DANO_FRAGMENT");
        ok(d);
        assertEquals("O campo descrição é obrigatório", toast());
        AutoCompleteTextView descricao = d.findViewById(R.id.et_descricao);
        descricao.setText("azulejo");
        // The lowercase "azulejo" finds "Azulejo trincado", so the suggestion match ignores case.
        assertTrue(esperar(() -> descricao.getAdapter().getCount() == 1));
        // Simulates picking suggestion 0, passing 2, the catalogue row's _id, as the item id.
        descricao.getOnItemClickListener().onItemClick(null, null, 0, 2);
        // The catalogue's 8550 cents show as R$ 85,50.
        assertEquals("R$ 85,50", txt(d, R.id.et_valor));
        descricao.setText("Azulejo trincado");
        ((Spinner) d.findViewById(R.id.s_responsavel)).setSelection(1);
        por(d, R.id.et_obs, "Box do banheiro");
        ok(d);
        // Spinner position 1 is stored as INQUILINO.
        assertEquals(1, contar(DanoAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria = " + sala + " and descricao = 'Azulejo trincado'"
                + " and observacao = 'Box do banheiro' and valor = 8550 and responsavel = 'INQUILINO'"));
        assertFalse(d.isShowing());
    }
}
