package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.AgendaDetalheFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.AgendaDetalheActivity;
import com.midevex.vistoria2.data.VistoriaContract.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReplicarVistoriaDialogTest {

    /** J24: the main inspection of 100001 replaces the one of 100002 (its folder and rows go), rooms and their content copied with new tokens. */
    @Test
    public void replicaVistoriaParaOutroAgendamento() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        montarAgendamento();
        agendamento(100002, "2025-03-06T10:30:00-0300", "Avenida Paulista, 1000");
        inserir(AgendamentoEntry.CONTENT_URI, "_id", 100003, "id_empresa", 1, "id_vistoriador", 11, "endereco", "De outro vistoriador");
        long antiga = inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", 100002, "comparacao", 0, "id_mobile", "ANTIGA0001");
        long salaAntiga = inserir(AmbienteVistoriaEntry.CONTENT_URI, "id_vistoria", antiga, "outro_ambiente", "Garagem", "cod_comparativo", "GARA000001");
        inserir(AcessorioEntry.CONTENT_URI, "id_ambiente_vistoria", salaAntiga, "descricao", "Portão", "quantidade", 1);
        File pasta = new File(app.getExternalFilesDir("Vistoria"), "ANTIGA0001");
        assertTrue(pasta.mkdirs());

        AgendaDetalheActivity a = abrirDetalhe(100001);
        esperar(() -> shadowOf(a).getOptionsMenu().findItem(R.id.action_replicar).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_replicar);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ((ReplicarVistoriaDialog) a.getSupportFragmentManager().findFragmentByTag("REPLICAR_VISTORIA_FRAGMENT")).getDialog();
        ListView lista = d.findViewById(R.id.list);
        esperar(() -> lista.getAdapter().getCount() > 0);
        // only the inspector's other schedules of the company
        assertEquals(1, lista.getAdapter().getCount());
        assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        shadowOf(lista).performItemClick(0);
        TextView aviso = d.findViewById(R.id.tv_mensagem);
        assertEquals(View.VISIBLE, aviso.getVisibility());
        assertTrue(aviso.getText().toString().contains("Avenida Paulista, 1000"));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Vistoria replicada com sucesso.", ShadowToast.getTextOfLatestToast());
        assertFalse(pasta.exists());
        assertEquals(0, contar(VistoriaEntry.CONTENT_URI, "_id = " + antiga));
        assertEquals(0, contar(AmbienteVistoriaEntry.CONTENT_URI, "ambiente_vistoria._id = " + salaAntiga));
        assertEquals(0, contar(AcessorioEntry.CONTENT_URI, "descricao = 'Portão'"));
        long nova;
        try (Cursor c = app.getContentResolver().query(VistoriaEntry.CONTENT_URI, null, "id_agendamento = 100002", null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            nova = c.getLong(c.getColumnIndex("_id"));
            assertEquals(1, c.getLong(c.getColumnIndex("id_empresa_filial")));
        }
        try (Cursor c = app.getContentResolver().query(AmbienteVistoriaEntry.CONTENT_URI, null, "id_vistoria = " + nova, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("de estar", c.getString(c.getColumnIndex("complemento")));
            assertNotEquals("SALA000001", c.getString(c.getColumnIndex("cod_comparativo")));
            String sala = "id_ambiente_vistoria = " + c.getLong(c.getColumnIndex("_id"));
            assertEquals(1, contar(ItemAmbienteEntry.CONTENT_URI, sala + " AND outro_item = 'Piso' AND cod_comparativo <> 'ITEM000001'"));
            assertEquals(1, contar(AcessorioEntry.CONTENT_URI, sala + " AND quantidade = 2"));
            assertEquals(1, contar(MobiliaEntry.CONTENT_URI, sala + " AND descricao = 'Sofá'"));
            assertEquals(0, contar(DanoAmbienteEntry.CONTENT_URI, sala));
        }
    }
}
