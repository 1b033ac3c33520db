/*
 * Covers the voice item dialog: the microphone permission gate, the sample audio button, and the
 * upload tagged "itens". It checks that the extracted items are stored after the room's existing
 * one. It also checks that leaving the dialog while the reply is pending discards that reply.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.contar;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.app.Dialog;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.data.VistoriaContract.*;
import org.junit.Test;
import backend.Armazem;

/** Items by voice; the recording goes to the stand-in's ia/extrair-itens-audio and its items are stored. */
public class AddItemIaDialogTest extends SalaDeTeste {

    @Test
    public void gravaEnviaOAudioEGuardaOsItensExtraidos() throws Exception {
        criar();
        linha(ItemAmbienteEntry.CONTENT_URI, "outro_item", "Piso", "ordem", 1);
        pref("permissao_cadastrar_item_ia", true);
        abrirAmbiente(0);
        clicar(R.id.fab_add_ia);
        // Without microphone access, the button asks for RECORD_AUDIO and opens no dialog.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(tela).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(dlg("ADD_ITEM_IA_FRAGMENT"));

        microfone();
        clicar(R.id.fab_add_ia);
        Dialog d = dlg("ADD_ITEM_IA_FRAGMENT");
        d.findViewById(R.id.btn_audio).performClick();
        assertEquals("Pausar áudio de exemplo", txt(d, R.id.btn_audio));
        // Number of uploads held before recording, so get(antes) is this one.
        int antes = TestApp.backend().armazem().audios.size();
        gravar(d);
        assertEquals(ctx().getString(R.string.ia_processando), txt(d, R.id.main_text));
        // Four rows: the existing "Piso" plus the items from the reply.
        assertTrue(esperar(() -> contar(ItemAmbienteEntry.CONTENT_URI, null) == 4));
        Armazem.Arquivo audio = TestApp.backend().armazem().audios.get(antes);
        assertEquals("itens", audio.tipo);
        assertTrue(audio.bytes.length > 44 + 16000);
        assertEquals(1, contar(ItemAmbienteEntry.CONTENT_URI, "outro_item = 'Porta' and qtd = 1 and outro_material = 'Madeira' and outra_pintura = 'Verniz'"
                + " and outra_cor = 'Natural' and estado = 'Bom' and complemento = 'Com fechadura e 2 chaves' and ordem = 2"));
        // Extracted items continue the order after "Piso": "Porta" takes 2 and "Tomada" takes 4.
        assertEquals("4", valor(ItemAmbienteEntry.CONTENT_URI, "ordem", "outro_item = 'Tomada'"));
        assertFalse(d.isShowing());
    }

    @Test
    public void voltarDuranteOProcessamentoDescartaAResposta() throws Exception {
        criar();
        pref("permissao_cadastrar_item_ia", true);
        microfone();
        abrirAmbiente(0);
        clicar(R.id.fab_add_ia);
        Dialog d = dlg("ADD_ITEM_IA_FRAGMENT");
        int antes = TestApp.backend().armazem().audios.size();
        ok(d);
        Thread.sleep(300);
        synchronized (TestApp.backend().armazem()) { // the stand-in answers only once the user has backed out
            ((androidx.appcompat.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
            d.onBackPressed();
            idle();
        }
        assertNull(dlg("ADD_ITEM_IA_FRAGMENT"));
        // The upload still reaches the backend after the user has left.
        assertTrue(esperar(() -> TestApp.backend().armazem().audios.size() > antes));
        // Gives a late reply time to arrive, so the zero count below shows it was dropped rather
        // than not yet delivered.
        Thread.sleep(500);
        idle();
        assertEquals(0, contar(ItemAmbienteEntry.CONTENT_URI, null));
    }
}
