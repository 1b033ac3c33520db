package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.SalaDeTeste.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.activity.AmbienteActivity;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Armazem;

/** J51: items by voice; the recording goes to the stand-in's ia/extrair-itens-audio and its items are stored. */
@RunWith(RobolectricTestRunner.class)
public class AddItemIaDialogTest {

    @Test
    public void j51_gravaEnviaOAudioEGuardaOsItensExtraidos() throws Exception {
        criar();
        item("Piso", "ordem", 1);
        permissao("permissao_cadastrar_item_ia");
        AmbienteActivity tela = abrirAmbiente(0);
        tela.findViewById(R.id.fab_add_ia).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(tela).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(tela.getSupportFragmentManager().findFragmentByTag("ADD_ITEM_IA_FRAGMENT"));

        microfone();
        tela.findViewById(R.id.fab_add_ia).performClick();
        idle();
        DialogFragment f = (DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("ADD_ITEM_IA_FRAGMENT");
        AlertDialog d = (AlertDialog) f.getDialog();
        Button exemplo = d.findViewById(R.id.btn_audio);
        exemplo.performClick();
        assertEquals("Pausar áudio de exemplo", exemplo.getText().toString());
        int antes = TestApp.backend().armazem().audios.size();
        gravar(d);
        assertEquals(ctx().getString(R.string.ia_processando), ((TextView) d.findViewById(R.id.main_text)).getText().toString());
        assertTrue(esperar(() -> contar(ItemAmbienteEntry.CONTENT_URI, null) == 4));
        Armazem.Arquivo audio = TestApp.backend().armazem().audios.get(antes);
        assertEquals("itens", audio.tipo);
        assertTrue(audio.bytes.length > 44 + 16000);
        assertEquals(1, contar(ItemAmbienteEntry.CONTENT_URI, "outro_item = 'Porta' and qtd = 1 and outro_material = 'Madeira' and outra_pintura = 'Verniz'"
                + " and outra_cor = 'Natural' and estado = 'Bom' and complemento = 'Com fechadura e 2 chaves' and ordem = 2"));
        assertEquals("4", valor(ItemAmbienteEntry.CONTENT_URI, "ordem", "outro_item = 'Tomada'"));
        assertFalse(f.getDialog() != null && f.getDialog().isShowing());
    }
}
