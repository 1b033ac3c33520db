/*
 * Checks replicating one schedule's inspection onto another schedule. Schedule 100002 starts with
 * an old inspection, ANTIGA1, which has a Garagem room, a Portão accessory and a folder on disk.
 * The test picks 100002 in REPLICAR_VISTORIA_FRAGMENT from 100001's detail screen and confirms. It
 * then checks that the old folder and rows are gone. It also checks that 100002 now has copies of
 * the source room's item, accessory and furniture under new comparison codes, and that damages
 * were not copied.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.inserir;
import static com.midevex.vistoria2.TestApp.contar;
import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AgendaDetalheActivity;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReplicarVistoriaDialogTest {

    /** 100001's inspection replaces 100002's (folder and rows go); rooms and content copied with new tokens, damages not. */
    @Test
    public void replicaVistoriaParaOutroAgendamento() {
        // Sets up schedule 100001, whose inspection is the source of the copy.
        montarAgendamento();
        agendamento(100002, "2025-03-06T10:30:00-0300", "Avenida Paulista");
        // Schedule 100003 has id_vistoriador 11; the list below must leave it out.
        inserir(AgendamentoEntry.CONTENT_URI, "_id", 100003, "id_empresa", 1, "id_vistoriador", 11);
        // The old inspection on the target schedule, which replication must remove along with its
        // room and accessory.
        long antiga = inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", 100002, "comparacao", 0, "id_mobile", "ANTIGA1");
        inserir(AcessorioEntry.CONTENT_URI, "descricao", "Portão", "id_ambiente_vistoria",
                inserir(AmbienteVistoriaEntry.CONTENT_URI, "id_vistoria", antiga, "outro_ambiente", "Garagem"));
        // The old inspection's folder is named by its id_mobile; mkdirs must succeed, so the later
        // exists() check is meaningful.
        File pasta = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Vistoria"), "ANTIGA1");
        assertTrue(pasta.mkdirs());

        AgendaDetalheActivity a = abrirDetalhe(100001);
        // The replicate action becomes visible only after loading, so the test waits before it
        // clicks.
        esperar(() -> shadowOf(a).getOptionsMenu().findItem(R.id.action_replicar).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_replicar);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ((ReplicarVistoriaDialog) a.getSupportFragmentManager().findFragmentByTag("REPLICAR_VISTORIA_FRAGMENT")).getDialog();
        ListView lista = d.findViewById(R.id.list);
        esperar(() -> lista.getAdapter().getCount() > 0);
        assertEquals(1, lista.getAdapter().getCount()); // only the inspector's other schedules
        shadowOf(lista).performItemClick(0);
        // The confirmation message names the target schedule's address.
        contem(d.findViewById(R.id.tv_mensagem), "Avenida Paulista");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals("Vistoria replicada com sucesso.", ShadowToast.getTextOfLatestToast());
        // The replaced inspection's folder, row, room and accessory are all deleted.
        assertFalse(pasta.exists());
        assertEquals(0, contar(VistoriaEntry.CONTENT_URI, "_id = " + antiga));
        assertEquals(0, contar(AmbienteVistoriaEntry.CONTENT_URI, "outro_ambiente = 'Garagem'"));
        assertEquals(0, contar(AcessorioEntry.CONTENT_URI, "descricao = 'Portão'"));
        // Matches rooms of the new inspection on 100002 that came from the "de estar" room; a
        // cod_comparativo other than SALA1 shows that the copy got a new code.
        String sala = "id_ambiente_vistoria IN (SELECT a._id FROM ambiente_vistoria a JOIN vistoria v ON v._id = a.id_vistoria "
                + "WHERE v.id_agendamento = 100002 AND a.complemento = 'de estar' AND a.cod_comparativo <> 'SALA1')";
        assertEquals(1, contar(ItemAmbienteEntry.CONTENT_URI, sala + " AND outro_item = 'Piso' AND cod_comparativo <> 'ITEM1'"));
        assertEquals(1, contar(AcessorioEntry.CONTENT_URI, sala + " AND quantidade = 2"));
        assertEquals(1, contar(MobiliaEntry.CONTENT_URI, sala + " AND descricao = 'Sofá'"));
        // No damage rows are tied to the copied room.
        assertEquals(0, contar(DanoAmbienteEntry.CONTENT_URI, sala));
    }
}
