/*
 * Drives EnviarService end to end under Robolectric. Each test logs in, seeds content-provider
 * rows and files under the app's external Vistoria folder, and runs the service through enviar. It
 * then checks three things: what Armazem recorded (posted inspection JSON in its vistorias list,
 * uploaded files in fotos, error reports in logs), which local rows and folders remain, and the
 * message left on the agenda's dialog. The first test sends in two rounds, Wi-Fi off and then on,
 * so the order of the wifi and enviar calls matters there. The other tests start the service
 * directly with a bare Intent.
 */
package com.midevex.vistoria2.service;

import static com.midevex.vistoria2.TestApp.inserir;
import static com.midevex.vistoria2.TestApp.contar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midevex.vistoria2.R;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Armazem;

/** Upload of concluded inspections (EnviarService) to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EnviarServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The Armazem from TestApp.backend() is read after each run. Its lists keep entries from
     * earlier sends in the same test, so the tests take sizes before a run, use the last entry, or
     * filter by id.
     */
    private final Armazem armazem = TestApp.backend().armazem();

    @Test
    public void enviaVistoriaConcluidaFotosNoWifiELimpaOAgendamento() throws Exception {
        TestApp.logar(app);
        sincronizar();
        // The inspection the app built for schedule 100001 (comparacao 0), concluded.
        long id; String idMobile;
        try (Cursor c = app.getContentResolver().query(VistoriaContract.VistoriaEntry.CONTENT_URI, null,
                "id_agendamento = 100001 AND comparacao = 0", null, null)) {
            c.moveToFirst();
            // Both ids are needed. _id joins the local child tables, and id_mobile names the media
            // folder and is what comes back in the posted JSON as dados.idMobile.
            id = c.getLong(c.getColumnIndex("_id"));
            idMobile = c.getString(c.getColumnIndex("id_mobile"));
        }
        ContentValues concluido = new ContentValues();
        concluido.put("concluido", 1);
        // Marks the inspection concluded, the state every test here gives the inspections it
        // expects to be sent.
        app.getContentResolver().update(VistoriaContract.VistoriaEntry.CONTENT_URI, concluido, "_id = " + id, null);
        long idSala; String sala;
        // Picks the room row with cod_comparativo SALA000001. Its id_mobile names the room folder
        // and fills id_ambiente_vistoria in the gallery rows, while its _id links the damage row.
        try (Cursor c = app.getContentResolver().query(VistoriaContract.AmbienteVistoriaEntry.CONTENT_URI, null,
                "id_vistoria = " + id + " AND cod_comparativo = 'SALA000001'", null, null)) {
            c.moveToFirst();
            idSala = c.getLong(c.getColumnIndex("_id"));
            sala = c.getString(c.getColumnIndex("id_mobile"));
        }
        String assinatura;
        // The signature row is already there after the sync. Its id_mobile names the JPEG written
        // below under assinaturas/ and is compared with the last signature Armazem holds.
        try (Cursor c = app.getContentResolver().query(VistoriaContract.AssinaturaEntry.CONTENT_URI, new String[]{"id_mobile"},
                "id_vistoria = " + id, null, null)) {
            c.moveToFirst();
            assinatura = c.getString(c.getColumnIndex("id_mobile"));
        }
        // Media go under this folder: room files as <inspection id_mobile>/<room
        // id_mobile>/<name>, damage files as danos/<inspection>/<room>/<codigo>/<name>, and
        // signatures as assinaturas/<id>.jpg. The end of the test checks that the first two trees
        // are deleted.
        String base = app.getExternalFilesDir("Vistoria").getPath();
        jpeg(new File(base + "/assinaturas/" + assinatura + ".jpg"));
        // Two room photos (camera) and a damage (AddDanoDialog) with its photo.
        for (String nome : new String[]{"IMG_20250305_140000.000.jpg", "IMG_20250305_140100.000.jpg"}) {
            jpeg(new File(base + "/" + idMobile + "/" + sala + "/" + nome));
            // ordem is 1 for the 140000 file and 2 for the 140100 one. Both rows have enviada 0,
            // and both show up among the three files uploaded in the Wi-Fi round.
            inserir(VistoriaContract.FotoGaleriaEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "id_vistoria", idMobile,
                    "nome", nome, "tipo", "FOTO", "ordem", nome.contains("1400") ? 1 : 2, "enviada", 0);
        }
        // valor is stored as the integer 1250 and is checked below to arrive in the posted JSON as
        // 12.5, so it leaves the app divided by 100.
        inserir(VistoriaContract.DanoAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria", idSala, "descricao", "Parede riscada",
                "observacao", "Atrás da porta", "valor", 1250, "codigo", "DANO01");
        jpeg(new File(base + "/danos/" + idMobile + "/" + sala + "/DANO01/IMG_20250305_140200.000.jpg"));
        // This row, tied to schedule 100001, becomes the first entry of the posted inspection's
        // emails array.
        inserir(VistoriaContract.EmailEntry.CONTENT_URI, "email", "maria@example.com", "id_agendamento", 100001,
                "responsavel", "LOCATARIO", "conteudo", "VISTORIA");
        // Resolution 320 applied to the 640x480 source JPEGs gives 320x240 uploads, keeping the
        // 4:3 aspect. The loop over fotos below checks this for all three files.
        PreferencesUtil.salvarResolucaoFoto(app, 320);
        // With foto_wifi on and Wi-Fi off, the first round runs on mobile data and holds the media
        // back.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("foto_wifi", true).commit();
        wifi(false);

        // setup() runs the full create, start and resume cycle, so the menu exists and the
        // activity is live to receive the service's broadcasts and show the final dialog.
        AgendaActivity agenda = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        // The click only starts the service; enviar then runs it with the Intent the click
        // recorded.
        shadowOf(agenda).clickMenuItem(R.id.action_enviar);
        Intent envio = shadowOf(app).getNextStartedService();
        assertEquals(EnviarService.class.getName(), envio.getComponent().getClassName());
        assertEquals("[Enviando vistoria, Enviando assinatura]", enviar(envio).toString());
        // On mobile data only the inspection and its signature go; media and conclusion wait.
        JsonObject recebida = vistoriaRecebida(100001);
        // idWeb is the id Armazem gave the posted inspection; fotosDe filters uploads by it.
        long idWeb = recebida.get("id").getAsLong();
        assertEquals(idMobile, recebida.getAsJsonObject("dados").get("idMobile").getAsString());
        assertFalse(recebida.get("concluida").getAsBoolean());
        // The signature goes in the mobile-data round even though it is a JPEG, unlike the room
        // and damage photos.
        assertEquals(assinatura, armazem.assinaturas.get(armazem.assinaturas.size() - 1).idAssinaturaMobile);
        assertEquals(0, fotosDe(idWeb).size());
        // After the partial send the schedule is still stored locally.
        assertTrue(contar(VistoriaContract.AgendamentoEntry.CONTENT_URI, "agendamento._id = 100001") > 0);

        wifi(true);
        // With Wi-Fi on, the same click sends only what was still pending: media and the
        // conclusion, without re-sending the inspection or the signature.
        shadowOf(agenda).clickMenuItem(R.id.action_enviar);
        List<String> mensagens = enviar(shadowOf(app).getNextStartedService());
        assertEquals("[Enviando foto, Enviando foto do dano, Finalizando envio da vistoria]", mensagens.toString());
        // recebida is the object read after the first round, so Armazem updated that same record
        // in place when the conclusion arrived, rather than adding a new one.
        assertTrue(recebida.get("concluida").getAsBoolean());
        assertEquals("maria@example.com", recebida.getAsJsonArray("emails").get(0).getAsJsonObject().get("email").getAsString());
        JsonObject dano = recebida.getAsJsonObject("dados").getAsJsonArray("ambientesVistoriasTO").get(0).getAsJsonObject()
                .getAsJsonArray("danos").get(0).getAsJsonObject();
        assertEquals("DANO01", dano.get("codigo").getAsString());
        assertEquals(12.5, dano.get("valor").getAsDouble(), 0);
        List<Armazem.Arquivo> fotos = fotosDe(idWeb);
        assertEquals(3, fotos.size());
        // Index 2 is the damage photo: the room photos upload first, matching the message order,
        // and fotosDe keeps Armazem's order.
        assertEquals("DANO01", fotos.get(2).codigoDano);
        for (Armazem.Arquivo foto : fotos) {
            // Each uploaded byte array is decoded back with ImageIO to check the resized
            // dimensions.
            BufferedImage imagem = ImageIO.read(new ByteArrayInputStream(foto.bytes));
            assertEquals(320, imagem.getWidth());
            assertEquals(240, imagem.getHeight());
        }
        // Local schedule, rows and folders removed; the agenda shows the final message.
        assertEquals(0, contar(VistoriaContract.AgendamentoEntry.CONTENT_URI, "agendamento._id = 100001"));
        assertEquals(0, contar(VistoriaContract.VistoriaEntry.CONTENT_URI, "id_agendamento = 100001"));
        assertFalse(new File(base + "/" + idMobile).exists());
        assertFalse(new File(base + "/danos/" + idMobile).exists());
        // The dialog was shown when enviar idled the main looper and the agenda handled the final
        // broadcast.
        assertEquals("Envio concluído com sucesso", mensagemDoDialogo());
        // A later sync no longer brings the concluded schedule back.
        sincronizar();
        assertEquals(0, contar(VistoriaContract.AgendamentoEntry.CONTENT_URI, "agendamento._id = 100001"));
        // Schedule 100002, which was never sent, still comes back, so the sync did run and left
        // out only the concluded one.
        assertTrue(contar(VistoriaContract.AgendamentoEntry.CONTENT_URI, "agendamento._id = 100002") > 0);
    }

    @Test
    public void erroDoServidorFicaNaAgendaEErroLocalVaiParaOLog() throws Exception {
        TestApp.logar(app);
        // An ad-hoc inspection (AddVistoriaDialog) of a property the server does not know.
        inserir(VistoriaContract.AgendamentoEntry.CONTENT_URI, "_id", 1, "avulsa", 1, "id_empresa", 1, "id_vistoriador", 10,
                "id_imovel", 999, "status", "EM_ANDAMENTO", "cor", "#757575");
        // The inspection points at id_imovel 999, which the server refuses. Afterwards concluido
        // stays 1 and id_web stays NULL, so it is still waiting to be sent.
        long id = inserir(VistoriaContract.VistoriaEntry.CONTENT_URI, "avulsa", 1, "id_agendamento", 1, "id_tipo_vistoria", 1,
                "id_vistoriador", 10, "id_empresa", 1, "id_imovel", 999, "id_mobile", "AVULSA0001", "concluido", 1, "comparacao", 0, "cor", "#757575");
        // The agenda must be open for the final message to reach a dialog.
        Robolectric.buildActivity(AgendaActivity.class).setup();
        enviar(new Intent(app, EnviarService.class));
        assertEquals("Imóvel não encontrado", mensagemDoDialogo());
        assertEquals(1, contar(VistoriaContract.VistoriaEntry.CONTENT_URI, "_id = " + id + " AND concluido = 1 AND id_web IS NULL"));

        // Its locally created property row is gone: the exception is reported with POST log.
        int logs = armazem.logs.size();
        ContentValues local = new ContentValues();
        local.put("id_imovel_local", 77);
        // id_imovel_local 77 has no matching local row, so reading it fails with
        // CursorIndexOutOfBoundsException before anything reaches the server.
        app.getContentResolver().update(VistoriaContract.VistoriaEntry.CONTENT_URI, local, "_id = " + id, null);
        enviar(new Intent(app, EnviarService.class));
        // Exactly one log entry is added for the failed run, counted from the size taken before
        // it.
        assertEquals(logs + 1, armazem.logs.size());
        JsonObject log = armazem.logs.get(logs).getAsJsonObject();
        assertTrue(log.get("mensagem").getAsString().contains("CursorIndexOutOfBoundsException"));
        assertEquals(Build.MANUFACTURER + " - " + Build.MODEL, log.get("dispositivo").getAsString());
        // A local exception shows a generic text, while the server refusal above was shown word
        // for word.
        assertTrue(mensagemDoDialogo().startsWith("Ocorreu um erro ao executar a operação"));
        // Even after the local error the inspection stays concluded and can be retried.
        assertEquals(1, contar(VistoriaContract.VistoriaEntry.CONTENT_URI, "_id = " + id + " AND concluido = 1"));
    }

    @Test
    public void falhaDeUmaEmpresaNaoImpedeAsOutras() throws Exception {
        TestApp.logar(app);
        // Company 1: one inspection with a room photo, and one without media whose data went in an
        // earlier run that did not conclude it.
        long comFoto = avulsa(2, 1, 500, "AVULSA0002", null);
        jpeg(new File(app.getExternalFilesDir("Vistoria") + "/AVULSA0002/SALA0002/IMG_20250305_140000.000.jpg"));
        // The record goes straight into Armazem's vistorias list with id 9100 and concluida false.
        // AVULSA0003 gets id_web 9100 below, so the run concludes this record, and postada is
        // checked afterwards for concluida true.
        JsonObject postada = JsonParser.parseString("{id: 9100, idUsuario: 10, concluida: false, dados: {idMobile: 'AVULSA0003'}}").getAsJsonObject();
        armazem.lista("vistorias").add(postada);
        long semFoto = avulsa(3, 1, 500, "AVULSA0003", 9100L);
        // Company 2: a property the server does not know.
        long recusada = avulsa(4, 2, 999, "AVULSA0004", null);
        jpeg(new File(app.getExternalFilesDir("Vistoria") + "/AVULSA0004/SALA0004/IMG_20250305_140000.000.jpg"));

        // One run covers both companies. Company 2 is refused while both company 1 inspections are
        // sent and deleted.
        enviar(new Intent(app, EnviarService.class));
        assertEquals(0, contar(VistoriaContract.VistoriaEntry.CONTENT_URI, "_id = " + comFoto));
        assertEquals(0, contar(VistoriaContract.VistoriaEntry.CONTENT_URI, "_id = " + semFoto));
        assertTrue(postada.get("concluida").getAsBoolean());
        assertEquals(1, contar(VistoriaContract.VistoriaEntry.CONTENT_URI, "_id = " + recusada + " AND id_web IS NULL"));
        // Company 2's refusal is what remains as the stored sync message, even though company 1
        // succeeded.
        assertEquals("Imóvel não encontrado", PreferencesUtil.getMensagemSincronizacao(app));
    }

    @Test
    public void videoDeAmbienteForaDoLimiteContaEVideoDeDanoVai() throws Exception {
        TestApp.logar(app);
        long id = avulsa(2, 1, 500, "AVULSA0002", null);
        String base = app.getExternalFilesDir("Vistoria").getPath();
        // A half-second room video is not sent, but its step still counts (enviar checks 100%).
        File curto = new File(base + "/AVULSA0002/SALA0002/VID_20250305_140000.000.mp4");
        curto.getParentFile().mkdirs();
        Files.write(curto.toPath(), new byte[]{1});
        // Registered for the file's Uri so the retriever reports a duration of 500 for it. The
        // file content itself is a single byte.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(curto)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
        // The damage video gets no duration metadata and is still uploaded here.
        File dano = new File(base + "/danos/AVULSA0002/SALA0002/DANO01/VID_20250305_140100.000.mp4");
        dano.getParentFile().mkdirs();
        Files.write(dano.toPath(), new byte[]{1, 2, 3});

        enviar(new Intent(app, EnviarService.class));
        // The last upload is the damage video with its three bytes unchanged, so it is sent as-is,
        // without the image resizing.
        Armazem.Arquivo video = armazem.fotos.get(armazem.fotos.size() - 1);
        assertEquals("DANO01", video.codigoDano);
        assertEquals("VIDEO", video.tipo);
        assertArrayEquals(new byte[]{1, 2, 3}, video.bytes);
        // The inspection is still deleted even though the room video was not sent.
        assertEquals(0, contar(VistoriaContract.VistoriaEntry.CONTENT_URI, "_id = " + id));
    }

    /** A concluded ad-hoc inspection (AddVistoriaDialog) with its schedule; returns the inspection's id. */
    private long avulsa(long idAgendamento, long idEmpresa, long idImovel, String idMobile, Long idWeb) {
        // Schedule and inspection share company, property and vistoriador 10. A null idWeb means
        // the inspection was never posted, while a number ties it to an existing server record.
        inserir(VistoriaContract.AgendamentoEntry.CONTENT_URI, "_id", idAgendamento, "avulsa", 1, "id_empresa", idEmpresa,
                "id_vistoriador", 10, "id_imovel", idImovel, "status", "EM_ANDAMENTO", "cor", "#757575");
        // The returned row id is the inspection's _id, which the tests use in their selections.
        return inserir(VistoriaContract.VistoriaEntry.CONTENT_URI, "avulsa", 1, "id_agendamento", idAgendamento, "id_tipo_vistoria", 1,
                "id_vistoriador", 10, "id_empresa", idEmpresa, "id_imovel", idImovel, "id_mobile", idMobile, "id_web", idWeb,
                "concluido", 1, "comparacao", 0, "cor", "#757575");
    }

    private void sincronizar() {
        // onHandleIntent is called on the test thread, so the sync finishes before the next
        // statement.
        Robolectric.buildIntentService(SincronizarService.class).create().get().onHandleIntent(new Intent());
    }

    /** Runs the started service as the system would (create, handle, destroy), then lets the agenda
     *  receive its broadcasts; returns the step messages broadcast in order. */
    private List<String> enviar(Intent intent) {
        // Broadcasts are counted before the run so only this run's are read; earlier runs in the
        // same test leave theirs in the list.
        int antes = shadowOf(app).getBroadcastIntents().size();
        Robolectric.buildIntentService(EnviarService.class, intent).create().handleIntent().destroy();
        // Idling the main looper delivers the broadcasts to the agenda and runs the dialog work
        // they trigger.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> mensagens = new ArrayList<>();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (Intent b : broadcasts.subList(antes, broadcasts.size())) {
            String m = b.getStringExtra("mensagem");
            // Repeated messages, such as one 'Enviando foto' per photo, are kept once, in the
            // order first seen.
            if (m != null && !mensagens.contains(m)) mensagens.add(m);
        }
        // The final broadcast must carry progresso 100, so every step, including skipped media,
        // counts toward completion.
        assertEquals(100, broadcasts.get(broadcasts.size() - 1).getIntExtra("progresso", 0));
        return mensagens;
    }

    private String mensagemDoDialogo() {
        // The latest dialog must still be showing; its text is read from the standard
        // android.R.id.message view.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    private void wifi(boolean conectado) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Only the TYPE_WIFI entry is replaced. When conectado is true, both the detailed state
        // and the state are CONNECTED; otherwise both are DISCONNECTED.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                conectado ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, conectado ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private JsonObject vistoriaRecebida(long idAgendamento) {
        for (JsonElement e : armazem.lista("vistorias")) {
            // Entries without idAgendamento, such as the one added by hand in
            // falhaDeUmaEmpresaNaoImpedeAsOutras, are skipped. The method returns null when
            // nothing matches.
            JsonElement a = e.getAsJsonObject().get("idAgendamento");
            if (a != null && a.getAsLong() == idAgendamento) return e.getAsJsonObject();
        }
        return null;
    }

    private List<Armazem.Arquivo> fotosDe(long idWeb) {
        List<Armazem.Arquivo> fotos = new ArrayList<>();
        // Keeps Armazem's upload order, which the damage photo index check relies on.
        for (Armazem.Arquivo f : armazem.fotos) if (f.idVistoria == idWeb) fotos.add(f);
        return fotos;
    }

    private static void jpeg(File arquivo) throws Exception {
        arquivo.getParentFile().mkdirs();
        // A black 640x480 RGB image, so every seeded photo is 4:3 and 640 wide before resizing.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", arquivo);
    }
}
