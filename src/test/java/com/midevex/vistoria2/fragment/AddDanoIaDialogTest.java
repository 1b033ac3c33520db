/*
 * Records a damage by voice from the room screen. It checks that the upload is tagged "danos" and
 * that the damage from the reply is stored for this room.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.contar;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.data.VistoriaContract.*;
import org.junit.Test;

/** A damage by voice; the recording goes to the stand-in's ia/extrair-dano-audio. */
public class AddDanoIaDialogTest extends SalaDeTeste {

    @Test
    public void gravaEnviaOAudioEGuardaADivergencia() throws Exception {
        criar();
        pref("permissao_dano", true);
        pref("permissao_cadastrar_item_ia", true);
        microfone();
        abrirAmbiente(3);
        clicar(R.id.fab_add_ia);
        // Number of uploads the backend already holds, so get(antes) below is the one just sent.
        int antes = TestApp.backend().armazem().audios.size();
        gravar(dlg("ADD_DANO_FRAGMENT"));
        // The reply is not handled at once, hence the wait for the single damage row.
        assertTrue(esperar(() -> contar(DanoAmbienteEntry.CONTENT_URI, null) == 1));
        assertEquals("danos", TestApp.backend().armazem().audios.get(antes).tipo);
        assertEquals(1, contar(DanoAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria = " + sala + " and descricao = 'Parede riscada'"
                + " and observacao = 'Atrás da porta do quarto' and valor = 12000 and responsavel = 'INQUILINO' and length(codigo) = 6"));
    }
}
