/*
 * Runs SincronizarService on the test thread by calling onHandleIntent directly, then checks the
 * provider rows, the stored sync message and the preferences it leaves. One test reads the
 * progress broadcasts tagged servico 'sinc'. Another plants a company the server no longer shares,
 * to show that a failing step keeps that company's last sync date. The last runs inside
 * TestApp.semBackend and checks that the failed connection leaves the local schedule untouched and
 * puts an error dialog on the agenda.
 */
package com.midevex.vistoria2.service;

import static com.midevex.vistoria2.TestApp.contar;
import static com.midevex.vistoria2.TestApp.inserir;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.midevex.vistoria2.activity.AgendaActivityTest.mensagem;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.activity.AgendaActivity;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;



/** The sync against the backend stand-in, and with the stand-in stopped. */
@RunWith(RobolectricTestRunner.class)
public class SincronizarServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the named column of the first matching row as a string, or null if no row matches;
     * try-with-resources closes the cursor.
     */
    private String valor(Uri uri, String coluna, String selection) {
        try (Cursor c = app.getContentResolver().query(uri, null, selection, null, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex(coluna)) : null;
        }
    }

    @Test
    public void sincronizaOsDadosDoSubstituto() {
        TestApp.logar(app);
        // get() without create() hands over the instance, and onHandleIntent runs straight on the
        // test thread.
        Robolectric.buildIntentService(SincronizarService.class).get().onHandleIntent(new Intent());
        assertEquals("Sincronização concluida com sucesso", PreferencesUtil.getMensagemSincronizacao(app));
        assertEquals("Imobiliária Parceira", valor(VistoriaContract.EmpresaEntry.CONTENT_URI, "nome", "_id = 2"));
        assertTrue(valor(VistoriaContract.EmpresaEntry.CONTENT_URI, "data_sincronizacao", "_id = 2") != null);
        Uri agenda = VistoriaContract.AgendamentoEntry.CONTENT_URI;
        // Schedule 100000 ends up with no local row after the sync.
        assertEquals(0, contar(agenda, "agendamento._id = 100000"));
        assertEquals("Avenida Paulista, 1000 - Sala 5 - Bela Vista - São Paulo/SP", valor(agenda, "endereco", "agendamento._id = 100002"));
        Uri vistoria = VistoriaContract.VistoriaEntry.CONTENT_URI;
        // The comparacao = 1 row is the server's copy carrying readings such as leitura_agua, and
        // exactly one comparacao = 0 row exists beside it for the same schedule.
        assertEquals("001234", valor(vistoria, "leitura_agua", "id_agendamento = 100001 AND comparacao = 1"));
        assertEquals(1, contar(vistoria, "id_agendamento = 100001 AND comparacao = 0"));
        assertEquals(7, contar(VistoriaContract.ItemEntry.CONTENT_URI, null));
        assertEquals(2, contar(VistoriaContract.ItemModeloEntry.CONTENT_URI, null));
        // The sync sets the photo resolution preference; EnviarServiceTest lowers it to 320 after
        // syncing.
        assertEquals(1280, PreferencesUtil.getResolucaoFoto(app));
        // Progress never passes 100, and reaches it only with the last broadcast of the run.
        List<Integer> progressos = new ArrayList<>();
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            // Only broadcasts tagged 'sinc' are collected, so progress from other services does
            // not mix in.
            if ("sinc".equals(b.getStringExtra("servico"))) progressos.add(b.getIntExtra("progresso", -1));
        }
        assertTrue(Collections.max(progressos) <= 100);
        assertEquals(100, (int) progressos.get(progressos.size() - 1));
        // A frequency of 1 means 100 is broadcast once, at the very end, and never earlier.
        assertEquals(1, Collections.frequency(progressos, 100));
    }

    @Test
    public void passoQueFalhaMantemADataDaEmpresa() { // the next run asks again from the previous time
        TestApp.logar(app);
        // a company left from an earlier sync that the server no longer shares with the user
        inserir(VistoriaContract.EmpresaEntry.CONTENT_URI, "_id", 3, "nome", "Antiga", "data_sincronizacao", "2025-01-01T00:00:00-0300");
        Robolectric.buildIntentService(SincronizarService.class).get().onHandleIntent(new Intent());
        // The failing step's message is what gets stored as the sync message.
        assertEquals("Empresa não permitida para este usuário", PreferencesUtil.getMensagemSincronizacao(app));
        assertEquals("2025-01-01T00:00:00-0300", valor(VistoriaContract.EmpresaEntry.CONTENT_URI, "data_sincronizacao", "_id = 3"));
    }

    @Test
    public void semServidorMostraOErroEMantemAAgenda() {
        TestApp.logar(app);
        // A schedule inserted by hand before any sync; after the failed run it is still the only
        // row, address included.
        ContentValues v = new ContentValues();
        v.put("_id", 100001);
        v.put("id_vistoriador", 10);
        v.put("endereco", "Rua das Flores");
        v.put("cor", "#1565C0");
        app.getContentResolver().insert(VistoriaContract.AgendamentoEntry.CONTENT_URI, v);
        AgendaActivity agenda = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        // agenda.sincronizar only starts the service. The recorded Intent is then handled inside
        // TestApp.semBackend, where the connection fails, as the asserted message shows.
        agenda.sincronizar();
        Intent servico = shadowOf(app).getNextStartedService();
        TestApp.semBackend(() -> Robolectric.buildIntentService(SincronizarService.class, servico).get().onHandleIntent(servico));
        // Idling lets the agenda handle the end of the run, so the latest dialog is the error
        // dialog rather than the ProgressDialog.
        shadowOf(getMainLooper()).idle();
        Dialog fim = ShadowDialog.getLatestDialog();
        assertFalse(fim instanceof android.app.ProgressDialog);
        assertEquals("Não foi possível conectar com o servidor, verifique o sinal da sua internet", mensagem(fim));
        assertEquals(1, contar(VistoriaContract.AgendamentoEntry.CONTENT_URI, null));
        assertEquals("Rua das Flores", valor(VistoriaContract.AgendamentoEntry.CONTENT_URI, "endereco", null));
    }
}
