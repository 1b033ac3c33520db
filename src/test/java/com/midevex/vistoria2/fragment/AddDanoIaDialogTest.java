package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.SalaDeTeste.*;
import static org.junit.Assert.*;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.activity.AmbienteActivity;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J57: a damage by voice; the recording goes to the stand-in's ia/extrair-dano-audio. */
@RunWith(RobolectricTestRunner.class)
public class AddDanoIaDialogTest {

    @Test
    public void j57_gravaEnviaOAudioEGuardaADivergencia() throws Exception {
        criar();
        permissao("permissao_dano");
        permissao("permissao_cadastrar_item_ia");
        microfone();
        AmbienteActivity tela = abrirAmbiente(3);
        tela.findViewById(R.id.fab_add_ia).performClick();
        idle();
        DialogFragment f = (DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("ADD_DANO_FRAGMENT");
        int antes = TestApp.backend().armazem().audios.size();
        gravar((AlertDialog) f.getDialog());
        assertTrue(esperar(() -> contar(DanoAmbienteEntry.CONTENT_URI, null) == 1));
        assertEquals("danos", TestApp.backend().armazem().audios.get(antes).tipo);
        String dano = "id_ambiente_vistoria = " + sala + " and descricao = 'Parede riscada' and observacao = 'Atrás da porta do quarto'";
        assertEquals("12000", valor(DanoAmbienteEntry.CONTENT_URI, "valor", dano));
        assertEquals("INQUILINO", valor(DanoAmbienteEntry.CONTENT_URI, "responsavel", dano));
        assertEquals(6, valor(DanoAmbienteEntry.CONTENT_URI, "codigo", dano).length());
    }
}
