/*
 * Uploads inspections marked as concluded in the local content provider to a REST server, then
 * deletes their local data. onHandleIntent loads the user and request headers, then enviar counts
 * every request it expects, posts each inspection's data with its signatures, uploads room and
 * damage media, and finally concludes each inspection. All steps share the error flags, the
 * progress counters, the headers and the id lists kept in fields. After each counted step a
 * progress broadcast goes out. A failure stops the remaining steps of the same company, and when
 * the service is destroyed after a connection failure a WorkManager job is queued to run the
 * upload again.
 */
package com.midevex.vistoria2.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.midevex.vistoria2.BuildConfig;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.Acessorio;
import com.midevex.vistoria2.entity.AmbienteVistoria;
import com.midevex.vistoria2.entity.Assinatura;
import com.midevex.vistoria2.entity.DanoAmbiente;
import com.midevex.vistoria2.entity.Email;
import com.midevex.vistoria2.entity.Imovel;
import com.midevex.vistoria2.entity.ItemAmbiente;
import com.midevex.vistoria2.entity.LocalizacaoVistoriador;
import com.midevex.vistoria2.entity.Midia;
import com.midevex.vistoria2.entity.Mobilia;
import com.midevex.vistoria2.entity.Usuario;
import com.midevex.vistoria2.entity.Vistoria;
import com.midevex.vistoria2.rest.RestClient;
import com.midevex.vistoria2.util.MidevexUtil;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.midevex.vistoria2.util.ScalingUtilities;
import com.midevex.vistoria2.worker.EnvioWorker;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * IntentService handles its intents one after another on one worker thread, so all fields below
 * are read and written from that thread and from the HTTP callbacks that the send methods pass to
 * RestClient.
 */
public class EnviarService extends IntentService {

    /**
     * Maps a local inspection _id to the id_mobile values of its signatures whose jpg file existed
     * during counting. buscarQuantidadeAssinatura fills it for every selected inspection, so the
     * skip branch in enviar and enviarAssinaturas can always find an entry for an inspection of
     * this run.
     */
    HashMap<Long, List<String>> assinaturasEnviar = new HashMap<>();

    /**
     * Last percentage broadcast, from 0 to 100; it changes only when a broadcast counts a step.
     */
    private int progresso;
    /**
     * Set by any failed request or local exception. Every send method returns at once while it is
     * true, and enviar clears it when the company changes, so a failure skips only the remaining
     * steps of that company.
     */
    private boolean erro = false;
    /**
     * Set when a media upload still throws after its retries. It does not stop the other steps;
     * removerVistoria reads it to keep the media folders on disk and then clears it.
     */
    private boolean erroFoto = false;
    /**
     * Set only when a request failed without a response body, which the code treats as no
     * connection; onDestroy reads it to decide whether to queue a retry job.
     */
    private boolean erroConexao = false;
    private Usuario usuario;
    /**
     * Number of steps expected for the whole run, summed in enviar before any request; progress is
     * qtdChamadasParcial * 100 / qtdChamadasTotal.
     */
    private int qtdChamadasTotal;
    /**
     * Steps finished so far, counted by enviarBroadcast or added directly when steps are skipped.
     */
    private int qtdChamadasParcial;
    /**
     * Attempts already made for the current media file; it is set to 0 before each new file and
     * raised by the catch blocks that call the upload again.
     */
    private int retryFoto = 0;

    /**
     * Sent with every request: token, empresa and versao. onHandleIntent must fill it before
     * enviar starts.
     */
    HashMap<String, String> headers = new HashMap<>();

    /**
     * Company of each inspection, at the same index as in idsVistoriasEnviar; both lists are
     * filled together in the counting loop.
     */
    List<Long> idsVistoriasEmpresa;
    /**
     * Inspections that had no room or damage media when counted; they are concluded right after
     * their data post instead of in the media loop.
     */
    List<Long> idsVistoriasSemFoto;
    /**
     * Local _id of every inspection selected for this run, in company order.
     */
    List<Long> idsVistoriasEnviar;

    /**
     * The string is the name IntentService gives its worker thread.
     */
    public EnviarService() {
        super("EnviarService");
    }

    /**
     * Sends the status broadcast and, when somarProgresso is true, counts one finished step first.
     * Example: with 9 expected steps, the fourth counted step gives 4 * 100 / 9 = 44 by integer
     * division. Progress is forced to 100 on error or when the last step is counted, so the
     * receiving screen always sees the run end. Callers only count steps after qtdChamadasTotal
     * has been set above zero.
     */
    private void enviarBroadcast(String mensagem, boolean somarProgresso) {
        Intent intent = new Intent("com.midevex.vistoria2.RECEBER_STATUS_SINCRONIZACAO");
        intent.putExtra("servico", "envio");
        if (somarProgresso) {
            qtdChamadasParcial++;
            progresso = (qtdChamadasParcial * 100) / qtdChamadasTotal;

            if (erro || qtdChamadasParcial == qtdChamadasTotal) {
                progresso = 100;
            }

            // Only a run that reaches 100 without an error stores the success message and resets
            // the retry counter that onDestroy uses to space out retry jobs.
            if (progresso == 100 && !erro) {
                PreferencesUtil.salvarWorkerRetry(getApplicationContext(), 0);
                PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Envio concluído com sucesso");
            }
        }
        if (mensagem != null) {
            intent.putExtra("mensagem", mensagem);
        }
        // The current progress goes with every broadcast, including message-only ones that leave
        // it unchanged.
        intent.putExtra("progresso", progresso);
        sendBroadcast(intent);
    }

    /**
     * From Android O on the service creates its notification channel and runs in the foreground
     * with notification id 1, so the upload can continue while the app is in the background.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //Start Foreground for this services.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String CHANNEL_ID = "midevex_vistoria";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Retomando o envio de vistoria", importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentTitle("Lumora")
                    .setContentText("Enviando vistoria ...").build();
            startForeground(1, notification);
        }
    }

    /**
     * Runs on the worker thread. The user stored in preferences supplies the token and company
     * headers that every request in enviar and the send methods depends on.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        usuario = PreferencesUtil.getUsuario(getApplicationContext());
        headers.put("token", usuario.getToken());
        headers.put("empresa", usuario.getIdEmpresa().toString());
        headers.put("versao", String.valueOf(BuildConfig.VERSION_CODE));
        enviar();
    }

    /**
     * After the work ends, a connection failure queues one EnvioWorker job that waits for any
     * network, unless preferences say a job is already queued. The stored retry counter rises by
     * one per queued job; when it reads 5 it goes back to 0 and that job is delayed 15 minutes.
     * Example: stored values 0 to 4 give immediate jobs storing 1 to 5, and the next one sees 5,
     * stores 0 and waits. A fully successful run also stores 0 through enviarBroadcast.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (erroConexao &&
                !PreferencesUtil.getWorkerEnqueue(this)) {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            OneTimeWorkRequest.Builder builderWork = new OneTimeWorkRequest.Builder(EnvioWorker.class)
                    .setConstraints(constraints);

            int retry = PreferencesUtil.getWorkerRetry(getApplicationContext());
            if (retry == 5) {
                retry = 0;
                PreferencesUtil.salvarWorkerRetry(getApplicationContext(), retry);
                builderWork.setInitialDelay(15, TimeUnit.MINUTES);
            } else {
                PreferencesUtil.salvarWorkerRetry(getApplicationContext(), ++retry);
            }

            OneTimeWorkRequest vistoriaWork = builderWork.build();

            WorkManager.getInstance(getApplicationContext()).enqueue(vistoriaWork);
            // Marks a job as queued so that later destroys of the service do not queue a second
            // one.
            PreferencesUtil.salvarWorkerEnqueue(getApplicationContext(), true);
        }
    }

    /**
     * Runs the whole upload in three phases: count expected steps and collect ids, post each
     * inspection's data, then upload media and conclude. The media phase needs id_web, which the
     * data phase stores in each row on success.
     */
    public void enviar() {
        idsVistoriasEnviar = new ArrayList<>();
        idsVistoriasEmpresa = new ArrayList<>();
        idsVistoriasSemFoto = new ArrayList<>();
        //buscar vistorias concluídas para enviar
        String [] columns = new String[]{"_id", "id_mobile", "id_empresa"};
        // Selects only concluded inspections of the current inspector; the id_empresa sort keeps
        // each company's inspections next to each other, which the per-company reset of erro
        // depends on.
        String where = "concluido = 1 AND id_vistoriador = " + usuario.getId();
        Cursor cursor = getContentResolver().query(VistoriaContract.VistoriaEntry.CONTENT_URI,
                columns, where, null, "id_empresa");

        //esse +2 é porque antes de enviar as fotos é enviado os dados da vistoria e no final é concluída
        while (cursor.moveToNext()) {
            Long idVistoria = cursor.getLong(cursor.getColumnIndex("_id"));
            Long idEmpresa = cursor.getLong(cursor.getColumnIndex("id_empresa"));
            String idMobile = cursor.getString(cursor.getColumnIndex("id_mobile"));

            qtdChamadasTotal += 2;

            // Expected steps per inspection are 2 plus every media file on disk plus every
            // signature file found. Example: 4 room files, 2 damage files and 1 signature give 2 +
            // 6 + 1 = 9 steps.
            int qtdFotos = buscarQuantidadeFotos(idMobile) + buscarQuantidadeFotosDano(idMobile);
            // Zero media moves conclusion into the data post's success callback, because the media
            // loop skips these ids.
            if (qtdFotos == 0) {
                idsVistoriasSemFoto.add(idVistoria);
            }
            qtdChamadasTotal += qtdFotos;
            qtdChamadasTotal += buscarQuantidadeAssinatura(idVistoria);

            idsVistoriasEmpresa.add(idEmpresa);
            idsVistoriasEnviar.add(idVistoria);
        }
        cursor.close();

        if (!idsVistoriasEnviar.isEmpty()) {
            Long empresaAnterior = 0L;

            // Builds a comma list such as "12,15,20" for the IN clause below.
            StringBuilder ids = new StringBuilder();
            for (Long idVistoria : idsVistoriasEnviar) {
                if (ids.length() != 0) {
                    ids.append(",");
                }
                ids.append(idVistoria);
            }

            //setar vistoria a ser enviada para enviando = 1
            ContentValues ctv = new ContentValues();
            // All selected inspections are marked as being sent before the first request goes out.
            ctv.put("enviando", 1);
            getContentResolver().update(VistoriaContract.VistoriaEntry.CONTENT_URI, ctv, "_id in (" + ids + ")", null);

            // i walks idsVistoriasEmpresa in step with idsVistoriasEnviar to get each inspection's
            // company.
            int i = 0;
            for (Long idVistoria : idsVistoriasEnviar) {
                Long idEmpresa = idsVistoriasEmpresa.get(i++);

                // empresaAnterior starts at 0L, and each change of company clears erro so a
                // failure in one company does not block the next.
                if (!empresaAnterior.equals(idEmpresa)) {
                    erro = false;
                }

                //enviar a vistoria somente se id web esteja vazio
                String [] cols = new String[]{"id_web"};
                // Reads id_web again for each inspection, since an earlier run may have stored it
                // already.
                String where2 = "_id = " + idVistoria;
                Cursor cursorVistoria = getContentResolver().query(VistoriaContract.VistoriaEntry.CONTENT_URI, cols, where2, null, null);
                cursorVistoria.moveToFirst();
                // A non-null id_web means the data was accepted in an earlier run. Posting is
                // skipped and its step counted done, which avoids creating the inspection twice.
                // Its signatures went only with that post, so their counted steps are done too.
                // Without media it is then concluded in the photo loop, as the post's callback
                // that would conclude it does not run.
                boolean possuiIdWeb = !cursorVistoria.isNull(cursorVistoria.getColumnIndex("id_web"));
                cursorVistoria.close();
                if (possuiIdWeb) {
                    qtdChamadasParcial += 1 + assinaturasEnviar.get(idVistoria).size();
                    idsVistoriasSemFoto.remove(idVistoria);
                } else {
                    // enviarVistoria returns at once while erro is set, so once a post fails the
                    // remaining inspections of that company are neither posted nor counted.
                    enviarVistoria(idVistoria);
                }
                empresaAnterior = idEmpresa;
            }

            // When uploads are limited to Wi-Fi and Wi-Fi is not connected, media and conclusion
            // are skipped: done is set one below the total and the counted broadcast brings it to
            // the total. Example: total 9, done set to 8, broadcast makes 9 and progress 100, and
            // if erro is false the success message is stored.
            if (!isEnviarFoto()) {
                qtdChamadasParcial = qtdChamadasTotal - 1;
                enviarBroadcast(null, true);
                return;
            }

            //Enviar fotos
            empresaAnterior = 0L;
            i = 0;
            for (Long idVistoria : idsVistoriasEnviar) {
                Long idEmpresa = idsVistoriasEmpresa.get(i++);

                // As in the data loop, a new company starts with a clean error flag.
                if (!empresaAnterior.equals(idEmpresa)) {
                    erro = false;
                }
                empresaAnterior = idEmpresa;

                // These inspections were concluded in the data post callback, or in the skip
                // branch they have no media to send.
                if (idsVistoriasSemFoto.contains(idVistoria)) {
                    continue;
                }

                String [] colFoto = new String[]{"id_web", "id_agendamento"};
                String whereFoto = "_id = " + idVistoria;
                Cursor cursorFoto = getContentResolver().query(VistoriaContract.VistoriaEntry.CONTENT_URI,
                        colFoto, whereFoto, null, null);
                cursorFoto.moveToFirst();
                // A row still without id_web had its data post fail or skipped, so media cannot be
                // linked on the server; erro is set and one step counted, which also blocks the
                // rest of this company.
                if (cursorFoto.isNull(cursorFoto.getColumnIndex("id_web"))) {
                    erro = true;
                    enviarBroadcast(null, true);
                } else {
                    String idWeb = cursorFoto.getString(cursorFoto.getColumnIndex("id_web"));
                    Long idAgendamento = cursorFoto.getLong(cursorFoto.getColumnIndex("id_agendamento"));
                    // Room media, then damage media, then conclusion. Each returns at once when
                    // erro is set, but a media file that gives up after its retries only sets
                    // erroFoto, so conclusion still runs and removerVistoria keeps the local
                    // files.
                    enviarFotos(idVistoria, idWeb);
                    enviarFotosDanos(idVistoria, idWeb);
                    concluirVistoria(idVistoria, idWeb, idAgendamento);
                }
                cursorFoto.close();
            }
        } else {
            // Nothing to send: one step of one makes progress 100, and erro true keeps
            // enviarBroadcast from replacing the stored message with the success text.
            qtdChamadasParcial = 1;
            qtdChamadasTotal = 1;
            erro = true;
            PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não há vistoria concluida para ser enviada. Entre na vistoria desejada, clique no menu e marque como concluída");
            enviarBroadcast(null, true);
        }
    }

    /**
     * Builds the Vistoria entity from the inspection row and its child tables (signatures,
     * locations, rooms with items, accessories, furniture and damages), serializes it with Gson
     * and posts it to "vistoria". The response body is the server id stored as id_web, which every
     * later request for this inspection uses.
     */
    public void enviarVistoria(final Long idVistoria) {
        if (erro) {
            return;
        }
        try {
            Vistoria vistoria = new Vistoria();
            Cursor cursor = getContentResolver().query(VistoriaContract.VistoriaEntry.buildVistoriaUri(idVistoria),
                    null, null, null, null);
            cursor.moveToNext();
            final Long idAgendamento = cursor.getLong(cursor.getColumnIndex("id_agendamento"));

            // A null column or any value other than 1 is sent as false.
            boolean faxinado = !cursor.isNull(cursor.getColumnIndex("faxinado")) && cursor.getInt(cursor.getColumnIndex("faxinado")) == 1;

            boolean avulsa = false;
            // Standalone inspections send their inspection type. When they point to a locally
            // created property, the property id is cleared and the full address is sent inline;
            // scheduled inspections send id_agendamento instead.
            if (!cursor.isNull(cursor.getColumnIndex("avulsa"))
                    && cursor.getInt(cursor.getColumnIndex("avulsa")) == 1) {
                avulsa = true;
            }

            vistoria.setIdImovel(cursor.getLong(cursor.getColumnIndex("id_imovel")));
            if (avulsa) {
                vistoria.setIdTipoVistoria(cursor.getLong(cursor.getColumnIndex("id_tipo_vistoria")));
                if (!cursor.isNull(cursor.getColumnIndex("id_imovel_local"))) {
                    vistoria.setIdImovel(null);
                    Imovel imovel = new Imovel();
                    Cursor cursorImovel = getContentResolver().query(VistoriaContract.ImovelEntry.buildImovelUri(cursor.getLong(cursor.getColumnIndex("id_imovel_local"))),
                            null, null, null, null);
                    cursorImovel.moveToNext();
                    imovel.setEndereco(cursorImovel.getString(cursorImovel.getColumnIndex("endereco")));
                    imovel.setNumero(cursorImovel.getString(cursorImovel.getColumnIndex("numero")));
                    imovel.setComplemento(cursorImovel.getString(cursorImovel.getColumnIndex("complemento")));
                    imovel.setBairro(cursorImovel.getString(cursorImovel.getColumnIndex("bairro")));
                    imovel.setCidade(cursorImovel.getString(cursorImovel.getColumnIndex("cidade")));
                    imovel.setUf(cursorImovel.getString(cursorImovel.getColumnIndex("uf")));
                    imovel.setCep(cursorImovel.getString(cursorImovel.getColumnIndex("cep")));
                    imovel.setTipoImovel(cursorImovel.getString(cursorImovel.getColumnIndex("tipo_imovel")));
                    imovel.setMetragem(cursorImovel.getInt(cursorImovel.getColumnIndex("metragem")));
                    imovel.setCodMobile(cursorImovel.getString(cursorImovel.getColumnIndex("cod_mobile")));
                    cursorImovel.close();
                    vistoria.setImovel(imovel);
                }
            } else {
                vistoria.setIdAgendamento(cursor.getLong(cursor.getColumnIndex("id_agendamento")));
            }

            vistoria.setFaxinado(faxinado);
            // The device's Settings.Secure.ANDROID_ID is sent as the device code.
            vistoria.setCodDispositivo(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            vistoria.setIdEmpresa(cursor.getLong(cursor.getColumnIndex("id_empresa")));
            Long idEmpresaVistoria = cursor.getLong(cursor.getColumnIndex("id_empresa_vistoria"));
            // A zero or negative value is sent as null instead of as an id.
            vistoria.setIdEmpresaVistoria(idEmpresaVistoria > 0 ? idEmpresaVistoria : null);
            vistoria.setIdEmpresaFilial(cursor.getLong(cursor.getColumnIndex("id_empresa_filial")));
            String idMobile = cursor.getString(cursor.getColumnIndex("id_mobile"));
            vistoria.setIdMobile(idMobile);
            // qtdFoto counts only room media files; damage media are not included.
            vistoria.setQtdFoto(buscarQuantidadeFotos(idMobile));
            vistoria.setObservacao(cursor.getString(cursor.getColumnIndex("obs")));
            vistoria.setObservacaoInterna(cursor.getString(cursor.getColumnIndex("obs_interna")));
            vistoria.setChaves(cursor.getString(cursor.getColumnIndex("chaves")));
            vistoria.setMedidorAgua(cursor.getString(cursor.getColumnIndex("medidor_agua")));
            vistoria.setLeituraAgua(cursor.getString(cursor.getColumnIndex("leitura_agua")));
            vistoria.setMedidorEnergia(cursor.getString(cursor.getColumnIndex("medidor_energia")));
            vistoria.setLeituraEnergia(cursor.getString(cursor.getColumnIndex("leitura_energia")));
            vistoria.setMedidorEnergia2(cursor.getString(cursor.getColumnIndex("medidor_energia_2")));
            vistoria.setLeituraEnergia2(cursor.getString(cursor.getColumnIndex("leitura_energia_2")));

            vistoria.setMedidorAguaQuente(cursor.getString(cursor.getColumnIndex("medidor_agua_quente")));
            vistoria.setLeituraAguaQuente(cursor.getString(cursor.getColumnIndex("leitura_agua_quente")));
            vistoria.setMedidorGas(cursor.getString(cursor.getColumnIndex("medidor_gas")));
            vistoria.setLeituraGas(cursor.getString(cursor.getColumnIndex("leitura_gas")));

            // Each utility situation flag is true only when the stored value is 1; null and other
            // values give false.
            if (!cursor.isNull(cursor.getColumnIndex("situacao_agua")) && cursor.getInt(cursor.getColumnIndex("situacao_agua")) == 1) {
                vistoria.setSituacaoAgua(true);
            } else {
                vistoria.setSituacaoAgua(false);
            }

            if (!cursor.isNull(cursor.getColumnIndex("situacao_agua_quente")) && cursor.getInt(cursor.getColumnIndex("situacao_agua_quente")) == 1) {
                vistoria.setSituacaoAguaQuente(true);
            } else {
                vistoria.setSituacaoAguaQuente(false);
            }

            if (!cursor.isNull(cursor.getColumnIndex("situacao_energia")) && cursor.getInt(cursor.getColumnIndex("situacao_energia")) == 1) {
                vistoria.setSituacaoEnergia(true);
            } else {
                vistoria.setSituacaoEnergia(false);
            }

            if (!cursor.isNull(cursor.getColumnIndex("situacao_energia_2")) && cursor.getInt(cursor.getColumnIndex("situacao_energia_2")) == 1) {
                vistoria.setSituacaoEnergia2(true);
            } else {
                vistoria.setSituacaoEnergia2(false);
            }

            if (!cursor.isNull(cursor.getColumnIndex("situacao_gas")) && cursor.getInt(cursor.getColumnIndex("situacao_gas")) == 1) {
                vistoria.setSituacaoGas(true);
            } else {
                vistoria.setSituacaoGas(false);
            }

            cursor.close();

            //assinaturas
            List<Assinatura> assinaturas = new ArrayList<>();
            // Every signature row is sent as data, ordered by _id, even when its image file is
            // missing; only images counted in assinaturasEnviar are uploaded later.
            Cursor cursorAssinatura = getContentResolver().query(VistoriaContract.AssinaturaEntry.CONTENT_URI,
                    null, "id_vistoria = " + idVistoria, null, "_id");
            while (cursorAssinatura.moveToNext()) {
                Assinatura assinatura = new Assinatura();
                assinatura.setIdMobile(cursorAssinatura.getString(cursorAssinatura.getColumnIndex("id_mobile")));
                assinatura.setDescricao(cursorAssinatura.getString(cursorAssinatura.getColumnIndex("descricao")));
                assinatura.setIdTipoAssinatura(cursorAssinatura.getLong(cursorAssinatura.getColumnIndex("id_tipo_assinatura")));
                assinatura.setTipoAssinatura(cursorAssinatura.getString(5));
                assinaturas.add(assinatura);
            }
            vistoria.setAssinaturas(assinaturas);
            cursorAssinatura.close();

            //localizacao
            List<LocalizacaoVistoriador> localizacoesVistoriador = new ArrayList<>();
            Cursor cursorLocalizacao = getContentResolver().query(VistoriaContract.LocalizacaoEntry.CONTENT_URI,
                    null, "id_vistoria = " + idVistoria, null, "_id");
            // A stored "0.0" is sent as null. Other values go through Double.parseDouble, and text
            // that does not parse throws into the outer catch, which fails this inspection.
            while (cursorLocalizacao.moveToNext()) {
                String lat = cursorLocalizacao.getString(cursorLocalizacao.getColumnIndex("lat"));
                String lng = cursorLocalizacao.getString(cursorLocalizacao.getColumnIndex("long"));
                LocalizacaoVistoriador localizacaoVistoriador = new LocalizacaoVistoriador();
                localizacaoVistoriador.setIdVistoria(cursorLocalizacao.getLong(cursorLocalizacao.getColumnIndex("id_vistoria")));
                localizacaoVistoriador.setData(cursorLocalizacao.getString(cursorLocalizacao.getColumnIndex("data_sincronizacao")));
                localizacaoVistoriador.setLat(lat.equals("0.0") ? null : Double.parseDouble(lat));
                localizacaoVistoriador.setLng(lng.equals("0.0") ? null : Double.parseDouble(lng));
                localizacoesVistoriador.add(localizacaoVistoriador);
            }
            vistoria.setLocalizacoesVistoriador(localizacoesVistoriador);
            cursorLocalizacao.close();

            //add itens
            List<AmbienteVistoria> ambienteVistorias = new ArrayList<>();
            // Rooms are sent in their ordem, with _id breaking ties.
            Cursor cursorAmbienteVistoria = getContentResolver().query(VistoriaContract.AmbienteVistoriaEntry.CONTENT_URI,
                    null, "id_vistoria = " + idVistoria, null, "ordem, _id");
            while (cursorAmbienteVistoria.moveToNext()) {
                AmbienteVistoria ambienteVistoria = new AmbienteVistoria();
                ambienteVistoria.setIdComparativo(cursorAmbienteVistoria.getString(cursorAmbienteVistoria.getColumnIndex("cod_comparativo")));
                ambienteVistoria.setComplemento(cursorAmbienteVistoria.getString(cursorAmbienteVistoria.getColumnIndex("complemento")));
                ambienteVistoria.setIdAmbiente(cursorAmbienteVistoria.isNull(cursorAmbienteVistoria.getColumnIndex("id_ambiente")) ? null : cursorAmbienteVistoria.getLong(cursorAmbienteVistoria.getColumnIndex("id_ambiente")));
                ambienteVistoria.setOrdem(cursorAmbienteVistoria.isNull(cursorAmbienteVistoria.getColumnIndex("ordem")) ? null : cursorAmbienteVistoria.getInt(cursorAmbienteVistoria.getColumnIndex("ordem")));
                ambienteVistoria.setOutroAmbiente(cursorAmbienteVistoria.getString(cursorAmbienteVistoria.getColumnIndex("outro_ambiente")));
                ambienteVistoria.setIdMobile(cursorAmbienteVistoria.getString(cursorAmbienteVistoria.getColumnIndex("id_mobile")));
                // Tells the server whether this room's folder holds an mp4 file.
                ambienteVistoria.setPossuiVideo(existeVideo(vistoria.getIdMobile(), ambienteVistoria.getIdMobile()));

                Long idAmbienteVistoria = cursorAmbienteVistoria.getLong(cursorAmbienteVistoria.getColumnIndex("_id"));
                List<ItemAmbiente> itemAmbientes = new ArrayList<>();
                ambienteVistoria.setItensAmbientesTo(itemAmbientes);

                //add itens ambientes
                String itensWhere = "id_ambiente_vistoria = " + idAmbienteVistoria + " AND (is_subitem = 0 OR is_subitem is null) ";
                Cursor cursorItensAmbientes = getContentResolver().query(VistoriaContract.ItemAmbienteEntry.CONTENT_URI, null, itensWhere, null, "COALESCE(COALESCE(item_ambiente.ordem,item_ambiente.id_item_pai), item_ambiente._id), item_ambiente._id");
                if (cursorItensAmbientes != null) {
                    while (cursorItensAmbientes.moveToNext()) {
                        ItemAmbiente itemAmbiente = new ItemAmbiente(cursorItensAmbientes, true);
                        String subItensWhere = "id_item_pai = " + itemAmbiente.getId();
                        itemAmbiente.setItensAmbientesFilhos(new ArrayList<ItemAmbiente>());
                        Cursor cursorItensAmbientesFilho = getContentResolver().query(VistoriaContract.ItemAmbienteEntry.CONTENT_URI, null, subItensWhere, null, "_id");
                        while (cursorItensAmbientesFilho.moveToNext()) {
                            itemAmbiente.getItensAmbientesFilhos().add(new ItemAmbiente(cursorItensAmbientesFilho, true));
                        }
                        cursorItensAmbientesFilho.close();
                        ambienteVistoria.getItensAmbientesTo().add(itemAmbiente);
                    }
                    cursorItensAmbientes.close();
                }

                //add acessórios
                List<Acessorio> acessorios = new ArrayList<>();
                ambienteVistoria.setAcessoriosTo(acessorios);

                String acessoriosWhere = "id_ambiente_vistoria = " + idAmbienteVistoria;
                Cursor cursorAcessorios = getContentResolver().query(VistoriaContract.AcessorioEntry.CONTENT_URI, null, acessoriosWhere, null, "ordem, _id");
                if (cursorAcessorios != null) {
                    while (cursorAcessorios.moveToNext()) {
                        Acessorio a = new Acessorio();
                        a.setQuantidade(cursorAcessorios.getInt(cursorAcessorios.getColumnIndex("quantidade")));
                        a.setDescricao(cursorAcessorios.getString(cursorAcessorios.getColumnIndex("descricao")));
                        a.setIdComparativo(cursorAcessorios.getString(cursorAcessorios.getColumnIndex("cod_comparativo")));
                        ambienteVistoria.getAcessoriosTo().add(a);
                    }
                    cursorAcessorios.close();
                }

                //add mobilias
                List<Mobilia> mobilias = new ArrayList<>();
                ambienteVistoria.setMobiliasTo(mobilias);

                String mobiliasWhere = "id_ambiente_vistoria = " + idAmbienteVistoria;
                Cursor cursorMobilias = getContentResolver().query(VistoriaContract.MobiliaEntry.CONTENT_URI, null, mobiliasWhere, null, "ordem, _id");
                if (cursorMobilias != null) {
                    while (cursorMobilias.moveToNext()) {
                        Mobilia m = new Mobilia();
                        m.setQuantidade(cursorMobilias.getInt(cursorMobilias.getColumnIndex("quantidade")));
                        m.setDescricao(cursorMobilias.getString(cursorMobilias.getColumnIndex("descricao")));
                        m.setIdComparativo(cursorMobilias.getString(cursorMobilias.getColumnIndex("cod_comparativo")));
                        ambienteVistoria.getMobiliasTo().add(m);
                    }
                    cursorMobilias.close();
                }

                List<DanoAmbiente> danoAmbientes = new ArrayList<>();
                ambienteVistoria.setDanos(danoAmbientes);
                String danoWhere = "id_ambiente_vistoria = " + idAmbienteVistoria;
                Cursor cursorDanos = getContentResolver().query(VistoriaContract.DanoAmbienteEntry.CONTENT_URI,
                        null, danoWhere, null, "_id");
                if (cursorDanos != null) {
                    while (cursorDanos.moveToNext()) {
                        DanoAmbiente danoAmbiente = new DanoAmbiente();
                        danoAmbiente.setDescricao(cursorDanos.getString(cursorDanos.getColumnIndex("descricao")));
                        danoAmbiente.setObservacao(cursorDanos.getString(cursorDanos.getColumnIndex("observacao")));
                        danoAmbiente.setCodigo(cursorDanos.getString(cursorDanos.getColumnIndex("codigo")));
                        if (!cursorDanos.isNull(cursorDanos.getColumnIndex("valor"))) {
                            // The value is stored as integer cents: 12345 becomes 123.45.
                            danoAmbiente.setValor(BigDecimal.valueOf(cursorDanos.getInt(cursorDanos.getColumnIndex("valor")) / 100D));
                        }
                        String responsavel = cursorDanos.getString(cursorDanos.getColumnIndex("responsavel"));
                        // A literal "NULL" text is treated like a missing value and not sent.
                        if (responsavel != null && !responsavel.equals("NULL")) {
                            danoAmbiente.setResponsavel(responsavel);
                        }
                        ambienteVistoria.getDanos().add(danoAmbiente);
                    }
                    cursorDanos.close();
                }

                ambienteVistorias.add(ambienteVistoria);
            }
            cursorAmbienteVistoria.close();
            vistoria.setAmbientesVistoriasTO(ambienteVistorias);

            Gson gson = new Gson();
            // Gson serializes the whole entity tree, and it is posted as a UTF-8 JSON body.
            String json = gson.toJson(vistoria);
            StringEntity entity = new StringEntity(json, "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            // onStart shows a message without counting, onSuccess or onFailure records the
            // outcome, and onFinish counts the one data step of this inspection. The later steps
            // only see erro if these callbacks ran before postSync returned.
            RestClient.postSync(this, "vistoria", headers, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    enviarBroadcast("Enviando vistoria", false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // The whole response body is the new server id and is stored as id_web for
                        // the media and conclusion steps. Signatures go out right after, and an
                        // inspection without media is concluded here because the media loop skips
                        // it.
                        String idWeb = new String(responseBody);
                        ContentValues cv = new ContentValues();
                        cv.put("id_web", idWeb);
                        getContentResolver().update(VistoriaContract.VistoriaEntry.CONTENT_URI, cv, "_id = " + idVistoria, null);
                        enviarAssinaturas(idVistoria, idWeb);

                        if (idsVistoriasSemFoto.contains(idVistoria)) {
                            concluirVistoria(idVistoria, idWeb, idAgendamento);
                        }
                    } catch (Exception e) {
                        Log.e("Enviar Service", "Erro enviar vistoria", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível realizar o envio");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    erro = true;
                    // A body means the server answered with an error, and its text becomes the
                    // user message; no body is treated as a connection failure, which onDestroy
                    // uses to queue a retry.
                    if (responseBody != null) {
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(responseBody));
                    } else {
                        erroConexao = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                    }
                }

                @Override
                public void onFinish() {
                    enviarBroadcast(null, true);
                }
            });
        } catch (Exception e) {
            enviarErro(e);
            erro = true;
            PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Ocorreu um erro ao executar a operação, caso o erro persista entre em contato com a lumora.");
            Log.e("Erro###", "Erro ao enviar vistoria", e);
            enviarBroadcast(null, true);
        }
    }

    /**
     * Walks <base>/<id_mobile>, where each subfolder is named after a room's id_mobile. Each
     * folder's files are first registered in the gallery table, then every registered media is
     * sent in gallery order unless the sent-files table already holds its room and file name.
     */
    public void enviarFotos(Long idVistoria, final String idWeb) {
        if (erro) {
            return;
        }

        String [] columns = new String[]{"id_mobile"};
        String where = "_id = " + idVistoria;
        Cursor cursor = getContentResolver().query(VistoriaContract.VistoriaEntry.CONTENT_URI, columns, where, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String idMobile = cursor.getString(cursor.getColumnIndex("id_mobile"));
                String path = getBasePath() + File.separator + idMobile;
                File pastaAmbiente = new File(path);
                File[] subFolders = pastaAmbiente.listFiles();

                if (subFolders != null) {
                    for (File subFolder : subFolders) {
                        if (subFolder != null) {
                            // Registers files on disk that are missing from the gallery table, so
                            // listMediaDatabase below returns every file that was counted.
                            migrarMidiasExistentes(idMobile, subFolder.getName());
                            List<Midia> midias = listMediaDatabase(idMobile, subFolder.getName());

                            for (Midia midia : midias) {
                                File imagem = new File(midia.getPath());

                                //Verificar se foto já foi enviada
                                Cursor cursorFoto = getContentResolver().query(VistoriaContract.FotoEnviadaEntry.CONTENT_URI, null, "id_ambiente_mobile = ? and nome_foto = ?",
                                        new String[]{subFolder.getName(), imagem.getName()}, null);
                                // Files sent in an earlier run are counted as done without a
                                // request, so a resumed run can still reach 100.
                                if (cursorFoto.moveToNext()) {
                                    enviarBroadcast("Enviando foto", true);
                                } else {
                                    // Each new file starts with a fresh retry count for the catch
                                    // block in enviarFoto.
                                    retryFoto = 0;
                                    enviarFoto(imagem, idWeb, subFolder.getName());
                                }
                                cursorFoto.close();
                            }
                        }
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Photos are scaled to fit the resolution set in preferences and written as JPEG to
     * <base>/imagem.tmp, a path every photo upload reuses. Videos are sent unchanged when their
     * length is accepted. The file name and room id go as form fields so the server can place the
     * media.
     */
    private void enviarFoto(File imagem, String idWeb, final String idAmbienteMobile) {
        if (erro) {
            return;
        }

        try {
            final String nomeFoto = imagem.getName();
            String tipoMidia = "FOTO";
            // Only a path ending in lowercase ".mp4" is treated as video; every other file is
            // decoded as a photo.
            if (imagem.getAbsolutePath().endsWith(".mp4")) {
                tipoMidia = "VIDEO";
            }

            final String tipo = tipoMidia;
            RequestParams params = new RequestParams();
            params.put("idVistoria", idWeb);
            params.put("idAmbienteMobile", idAmbienteMobile);
            params.put("nomeFoto", nomeFoto);
            params.put("tipo", tipo);

            if (tipo.equals("FOTO")) {
                int resolucaoImagem = PreferencesUtil.getResolucaoFoto(getApplicationContext());
                Bitmap unscaledBitmap = ScalingUtilities.decodeFile(imagem.getAbsolutePath(), resolucaoImagem, resolucaoImagem, ScalingUtilities.ScalingLogic.FIT, Bitmap.Config.ARGB_8888);
                Bitmap bitmapRedimensionado = ScalingUtilities.createScaledBitmap(unscaledBitmap, resolucaoImagem, resolucaoImagem, ScalingUtilities.ScalingLogic.FIT, Bitmap.Config.ARGB_8888);
                File file = new File(getBasePath() + File.separator + "imagem.tmp");
                OutputStream outStream;
                outStream = new FileOutputStream(file);
                // JPEG at quality 100, so only the scaling reduces size.
                bitmapRedimensionado.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
                unscaledBitmap.recycle();
                bitmapRedimensionado.recycle();
                params.put("foto", file);
            } else {
                //verificar se o vídeo tem o tempo entre 1 e 20 segundos
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this, Uri.fromFile(imagem));
                long timeInMillisec = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                long timeInSeconds = timeInMillisec / 1000;
                retriever.release();
                if (timeInSeconds < 1 || timeInSeconds > 20) {
                    enviarBroadcast(null, true);
                    return;
                }
                params.put("foto", imagem);
            }

            RestClient.postSync(this, "foto", headers, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    enviarBroadcast("Enviando " + tipo.toLowerCase(), false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        //Salvar foto no BD que já foi enviada
                        ContentValues registro = new ContentValues();
                        registro.put("id_ambiente_mobile", idAmbienteMobile);
                        registro.put("nome_foto", nomeFoto);
                        EnviarService.this.getContentResolver().insert(VistoriaContract.FotoEnviadaEntry.CONTENT_URI, registro);
                    } catch (Exception e) {
                        Log.e("Enviar foto", "Erro enviar foto", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível realizar o envio da foto");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    erro = true;
                    if (responseBody != null) {
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(responseBody));
                    } else {
                        erroConexao = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                    }
                }

                @Override
                public void onFinish() {
                    enviarBroadcast(null, true);
                }
            });
        } catch (Exception e) {
            if (retryFoto < 3) {
                retryFoto++;
                enviarFoto(imagem, idWeb, idAmbienteMobile);
            } else {
                enviarErro(e);
                erroFoto = true;
                Log.e("Erro###", "Erro ao enviar vistoria", e);
                enviarBroadcast(null, true);
            }
        }
    }

    /**
     * Walks <base>/danos/<id_mobile>/<room>/<damage code>/<files>. Files are sorted by path before
     * sending, and each one not yet in the sent-files table is uploaded with its room folder name
     * and damage folder name.
     */
    public void enviarFotosDanos(Long idVistoria, String idWeb) {
        if (erro) {
            return;
        }

        String [] columns = new String[]{"id_mobile"};
        String where = "_id = " + idVistoria;
        Cursor cursor = getContentResolver().query(VistoriaContract.VistoriaEntry.CONTENT_URI, columns, where, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String idMobile = cursor.getString(cursor.getColumnIndex("id_mobile"));
                String path = getBasePath() + File.separator + "danos" + File.separator + idMobile;
                File pastaAmbiente = new File(path);
                File[] fotosAmbiente = pastaAmbiente.listFiles();
                if (fotosAmbiente != null) {
                    for (File fotoAmbiente : fotosAmbiente) {
                        if (fotoAmbiente != null) {
                            File[] fotosDanos = fotoAmbiente.listFiles();
                            if (fotosDanos != null) {
                                for (File fotoDano : fotosDanos) {
                                    if (fotoDano != null) {
                                        File[] midias = fotoDano.listFiles();
                                        if (midias != null && midias.length > 0) {
                                            Arrays.sort(midias);
                                        }
                                        if (midias != null) {
                                            for (File midia : midias) {
                                                //Verificar se foto já foi enviada
                                                Cursor cursorFoto = getContentResolver().query(VistoriaContract.FotoEnviadaEntry.CONTENT_URI, null, "id_ambiente_mobile = ? and nome_foto = ?",
                                                        new String[]{fotoAmbiente.getName(), midia.getName()}, null);
                                                if (cursorFoto.moveToNext()) {
                                                    // Files already recorded count as a done step
                                                    // without a request.
                                                    enviarBroadcast("Enviando foto do dano", true);
                                                } else {
                                                    retryFoto = 0;
                                                    // The damage folder name is sent as the damage code
                                                    // and the room folder name as the room id.
                                                    enviarFotoDano(midia, idWeb, fotoAmbiente.getName(), fotoDano.getName());
                                                }
                                                cursorFoto.close();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Photos go through bitmap decoding and the shared temp file, as for room photos. Videos are
     * sent as they are.
     */
    private void enviarFotoDano(File imagemDano, String idWeb, final String idAmbienteMobile, String codigoDano) {
        if (erro) {
            return;
        }

        try {
            final String nomeFoto = imagemDano.getName();
            String tipoMidia = "FOTO";
            if (imagemDano.getAbsolutePath().endsWith(".mp4")) {
                tipoMidia = "VIDEO";
            }

            RequestParams params = new RequestParams();
            params.put("idVistoria", idWeb);
            // Unlike room videos, damage videos have no duration check and are always posted as
            // they are.
            params.put("codigoDano", codigoDano);
            params.put("idAmbienteMobile", idAmbienteMobile);
            params.put("tipo", tipoMidia);
            params.put("nomeFoto", nomeFoto);

            if (tipoMidia.equals("FOTO")) {
                int resolucaoImagem = PreferencesUtil.getResolucaoFoto(getApplicationContext());
                Bitmap unscaledBitmap = ScalingUtilities.decodeFile(imagemDano.getAbsolutePath(), resolucaoImagem, resolucaoImagem, ScalingUtilities.ScalingLogic.FIT, Bitmap.Config.ARGB_8888);
                Bitmap bitmapRedimensionado = ScalingUtilities.createScaledBitmap(unscaledBitmap, resolucaoImagem, resolucaoImagem, ScalingUtilities.ScalingLogic.FIT, Bitmap.Config.ARGB_8888);
                File file = new File(getBasePath() + File.separator + "imagem.tmp");
                OutputStream outStream;
                outStream = new FileOutputStream(file);
                bitmapRedimensionado.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
                unscaledBitmap.recycle();
                bitmapRedimensionado.recycle();
                params.put("foto", file);
            } else {
                params.put("foto", imagemDano);
            }

            RestClient.postSync(this, "foto/dano", headers, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    enviarBroadcast("Enviando foto do dano", false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        ContentValues registro = new ContentValues();
                        registro.put("id_ambiente_mobile", idAmbienteMobile);
                        registro.put("nome_foto", nomeFoto);
                        // Damage media share the sent-files table with room media, keyed by room
                        // id and file name.
                        EnviarService.this.getContentResolver().insert(VistoriaContract.FotoEnviadaEntry.CONTENT_URI, registro);
                    } catch (Exception e) {
                        Log.e("Enviar foto do dano", "Erro enviar foto do dano", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível realizar o envio da foto do dano");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    erro = true;
                    if (responseBody != null) {
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(responseBody));
                    } else {
                        erroConexao = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                    }
                }

                @Override
                public void onFinish() {
                    enviarBroadcast(null, true);
                }
            });
        } catch (Exception e) {
            if (retryFoto < 3) {
                retryFoto++;
                enviarFotoDano(imagemDano, idWeb, idAmbienteMobile, codigoDano);
            } else {
                enviarErro(e);
                erroFoto = true;
                Log.e("Erro###", "Erro ao enviar vistoria", e);
                enviarBroadcast(null, true);
            }
        }
    }

    /**
     * Sends the signature images collected during counting. The file is checked again, so an image
     * removed since counting is not sent and its step is not counted.
     */
    public void enviarAssinaturas(Long idVistoria, String idWeb) {
        List<String> assinaturas = assinaturasEnviar.get(idVistoria);
        if (assinaturas != null && !assinaturas.isEmpty()) {
            for (String idAssinatura : assinaturas) {
                File imagemAssinatura = new File(getBasePath() + File.separator + "assinaturas" + File.separator + idAssinatura + ".jpg");
                if (imagemAssinatura.exists()) {
                    enviarAssinatura(imagemAssinatura, idWeb, idAssinatura);
                }
            }
        }
    }

    /**
     * Posts one signature image to "assinatura" with the server inspection id; success needs no
     * local record, and each outcome counts one step in onFinish.
     */
    private void enviarAssinatura(File imagem, String idWeb, final String idAssinaturaMobile) {
        if (erro) {
            return;
        }

        try {
            RequestParams params = new RequestParams();
            params.put("idVistoria", idWeb);
            params.put("idAssinaturaMobile", idAssinaturaMobile);
            params.put("imagem", imagem);

            RestClient.postSync(this, "assinatura", headers, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    enviarBroadcast("Enviando assinatura", false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    erro = true;
                    if (responseBody != null) {
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(responseBody));
                    } else {
                        erroConexao = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                    }
                }

                @Override
                public void onFinish() {
                    enviarBroadcast(null, true);
                }
            });
        } catch (Exception e) {
            enviarErro(e);
            erro = true;
            PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Ocorreu um erro ao executar a operação, caso o erro persista entre em contato com a Lumora.");
            Log.e("Erro###", "Erro ao enviar vistoria", e);
            enviarBroadcast(null, true);
        }
    }

    /**
     * Sends the e-mail list of the inspection's schedule as a JSON array in a PUT to
     * vistoria/<id_web>/concluir-new; on success the inspection's local rows and, unless a media
     * upload gave up, its files are removed.
     */
    private void concluirVistoria(final Long idVistoria, final String idWeb, final Long idAgendamento) {
        if (erro) {
            return;
        }

        try {
            final String path = "vistoria/" + idWeb + "/concluir-new";
            String idAgendamentoStr = String.valueOf(idAgendamento);

            //adicionar lista de e-mails
            Uri uri = VistoriaContract.EmailEntry.CONTENT_URI;
            String[] colunas = new String[]{"email", "responsavel", "conteudo"};
            String filtro = "id_agendamento = ?";
            String[] filtroArgs = new String[]{idAgendamentoStr};
            Cursor cursorEmail = getContentResolver().query(uri, colunas, filtro, filtroArgs, null);

            List<Email> emails = new ArrayList<>();
            while (cursorEmail.moveToNext()) {
                Email email = new Email();
                email.setEmail(cursorEmail.getString(cursorEmail.getColumnIndex("email")));

                String responsavel = cursorEmail.getString(cursorEmail.getColumnIndex("responsavel"));
                // "NULL" text in responsavel or conteudo is treated as absent and left unset.
                if (responsavel != null && !responsavel.equals("NULL")) {
                    email.setResponsavel(responsavel);
                }

                String conteudo = cursorEmail.getString(cursorEmail.getColumnIndex("conteudo"));
                if (conteudo != null && !conteudo.equals("NULL")) {
                    email.setConteudo(conteudo);
                }

                emails.add(email);
            }
            cursorEmail.close();

            Gson gson = new Gson();
            String json = gson.toJson(emails);
            StringEntity params = new StringEntity(json, "UTF-8");
            params.setContentType(new BasicHeader("Content-Type", "application/json"));

            RestClient.putSync(this, path, headers, params, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    enviarBroadcast("Finalizando envio da vistoria", false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // Local cleanup happens only after the server accepted the conclusion; a
                        // failure here stops the company and keeps the row for the next run.
                        removerVistoria(idVistoria);
                    } catch (Exception e) {
                        Log.e("Concluir vistoria", "Concluir vistoria", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível finalizar o envio");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    erro = true;
                    if (responseBody != null) {
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(responseBody));
                    } else {
                        erroConexao = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                    }
                }

                @Override
                public void onFinish() {
                    enviarBroadcast(null, true);
                }
            });
        } catch (Exception e) {
            erro = true;
            PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Ocorreu um erro ao executar a operação, caso o erro persista entre em contato com a lumora.");
            Log.e("Erro###", "Erro ao enviar vistoria", e);
            enviarBroadcast(null, true);
        }
    }

    /**
     * Counts entries one level inside each room folder of the inspection. Example: rooms with 3
     * and 2 files give 5; a missing inspection folder gives 0. Every entry counts, whatever its
     * type.
     */
    private int buscarQuantidadeFotos(String idMobile) {
        int qtdFotos = 0;
        //pegar a quantidade de fotos tirada
        String path = getBasePath() + File.separator + idMobile;
        File pastaAmbiente = new File(path);
        File[] subFolders = pastaAmbiente.listFiles();
        if (subFolders != null) {
            for (File subFolder : subFolders) {
                if (subFolder != null) {
                    File[] imagens = subFolder.listFiles();
                    if (imagens != null) {
                        qtdFotos += imagens.length;
                    }
                }
            }
        }
        return qtdFotos;
    }

    /**
     * Counts entries three levels under danos/<id_mobile>: room folder, damage folder, then media
     * files. Missing folders at any level add nothing.
     */
    private int buscarQuantidadeFotosDano(String idMobile) {
        int qtdFotosDano = 0;
        //pegar a quantidade de fotos tirada
        String path = getBasePath() + File.separator + "danos" + File.separator + idMobile;
        File pastaAmbiente = new File(path);
        File[] fotosAmbiente = pastaAmbiente.listFiles();

        if (fotosAmbiente != null) {
            for (File fotoAmbiente : fotosAmbiente) {
                if (fotoAmbiente != null) {
                    File[] fotosDanos = fotoAmbiente.listFiles();
                    if (fotosDanos != null) {
                        for (File fotoDano : fotosDanos) {
                            if (fotoDano != null) {
                                File[] midias = fotoDano.listFiles();
                                if (midias != null) {
                                    qtdFotosDano += midias.length;
                                }
                            }
                        }
                    }
                }
            }
        }
        return qtdFotosDano;
    }

    /**
     * Counts signatures whose <base>/assinaturas/<id_mobile>.jpg exists and records their ids for
     * upload. The entry for this inspection is replaced by an empty list first, so only files
     * found now are kept.
     */
    private int buscarQuantidadeAssinatura(Long idVistoria) {
        int qtdAssinatura = 0;
        Cursor cursor = getContentResolver().query(VistoriaContract.AssinaturaEntry.CONTENT_URI,
                new String[]{"id_mobile"},
                "id_vistoria = ?", new String[]{String.valueOf(idVistoria)}, null);

        assinaturasEnviar.put(idVistoria, new ArrayList<String>());

        while (cursor.moveToNext()) {
            String idMobileAssinatura = cursor.getString(cursor.getColumnIndex("id_mobile"));
            File assinatura = new File(getBasePath() + File.separator + "assinaturas" + File.separator + idMobileAssinatura + ".jpg");
            if (assinatura.exists()) {
                assinaturasEnviar.get(idVistoria).add(idMobileAssinatura);
                qtdAssinatura++;
            }
        }
        cursor.close();
        return qtdAssinatura;
    }

    /**
     * Deletes everything stored locally for a concluded inspection. Media folders, comparison
     * folders and damage folders are removed only when no media upload gave up; erroFoto is then
     * cleared for the next inspection. Rows are deleted by the schedule id across the child
     * tables, then the inspection, e-mails and schedule, and gallery rows by the inspection's
     * id_mobile.
     */
    private void removerVistoria(Long idVistoria) {
        Cursor cursor = getContentResolver().query(VistoriaContract.VistoriaEntry.buildVistoriaUri(idVistoria), null, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            String idMobile = cursor.getString(cursor.getColumnIndex("id_mobile"));
            Long idAgendamento = cursor.getLong(cursor.getColumnIndex("id_agendamento"));

            if (!erroFoto) {
                String path = getBasePath() + File.separator + idMobile;
                String pathComparacao = getBasePath() + File.separator + "Comparacoes" + File.separator + idMobile;
                String pathDanos = getBasePath() + File.separator + "danos" + File.separator + idMobile;
                File diretorio = new File(path);
                File diretorioComparacao = new File(pathComparacao);
                File diretorioDano = new File(pathDanos);
                try {
                    MidevexUtil.deleteFileRecursive(diretorio);
                    MidevexUtil.deleteFileRecursive(diretorioComparacao);
                    MidevexUtil.deleteFileRecursive(diretorioDano);
                } catch (Exception e) {
                    Log.e("###", "Erro remover arquivos", e);
                }
            }
            erroFoto = false;

            getContentResolver().delete(VistoriaContract.ItemAmbienteEntry.buildUriItemAmbienteAgendamento(idAgendamento), null, null);
            getContentResolver().delete(VistoriaContract.AcessorioEntry.buildUriAcessorioAgendamento(idAgendamento), null, null);
            getContentResolver().delete(VistoriaContract.MobiliaEntry.buildUriMobiliaAgendamento(idAgendamento), null, null);
            getContentResolver().delete(VistoriaContract.DanoAmbienteEntry.buildUriDanoAmbienteAgendamento(idAgendamento), null, null);
            getContentResolver().delete(VistoriaContract.AmbienteVistoriaEntry.buildUriAmbienteVistoriaAgendamento(idAgendamento), null, null);
            getContentResolver().delete(VistoriaContract.AssinaturaEntry.buildUriAssinaturaAgendamento(idAgendamento), null, null);
            getContentResolver().delete(VistoriaContract.VistoriaEntry.buildUriVistoriaAgendamento(idAgendamento), null, null);
            getContentResolver().delete(VistoriaContract.EmailEntry.CONTENT_URI, "id_agendamento = " + idAgendamento, null);
            getContentResolver().delete(VistoriaContract.AgendamentoEntry.CONTENT_URI, "_id=" + idAgendamento, null);
            getContentResolver().delete(VistoriaContract.FotoGaleriaEntry.CONTENT_URI, "id_vistoria='" + idMobile + "'", null);
        }
    }

    /**
     * Posts the stack trace and device maker and model to "log" and ignores the answer. Any
     * exception here is only written to Logcat, so reporting never adds a failure to the caller.
     */
    private void enviarErro(Exception e) {
        try {
            Gson gson = new Gson();
            com.midevex.vistoria2.entity.Log log = new com.midevex.vistoria2.entity.Log();
            log.setMensagem(android.util.Log.getStackTraceString(e));
            log.setDispositivo(Build.MANUFACTURER + " - " + Build.MODEL);

            String json = gson.toJson(log);
            StringEntity params = new StringEntity(json, "UTF-8");
            params.setContentType(new BasicHeader("Content-Type", "application/json"));
            RestClient.postSync(this, "log", headers, params, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception ex) {
            Log.e("EnviarService", "Erro ao enviar log", ex);
        }
    }

    /**
     * True when the Wi-Fi-only preference is off, or when Wi-Fi is available and in the CONNECTED
     * state.
     */
    public boolean isEnviarFoto() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return !PreferencesUtil.getEnvioWifi(this) || (mWifi.isAvailable() && mWifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED);
    }

    /**
     * Looks only at plain files in the room folder and returns true at the first one whose
     * extension is mp4 in any letter case.
     */
    private boolean existeVideo(String idVistoria, String idAmbiente) {
        File f = new File(getBasePath() + File.separator + idVistoria + File.separator + idAmbiente + File.separator);
        File[] files = f.listFiles();

        if (files != null) {
            for (File inFile : files) {
                if (inFile.isFile()) {
                    // it is a file
                    String ext = inFile.getName().split("\\.(?=[^\\.]+$)")[1];  //get file extension
                    if (ext.equalsIgnoreCase("mp4")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * From Android R on files live in the app's external files directory under "Vistoria", and
     * before that under DCIM/Vistoria. Counting, uploading, migration and deletion all build their
     * paths from here, so they always look in the same place.
     */
    public String getBasePath() {
        String basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Vistoria";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            basePath = getExternalFilesDir("Vistoria").getPath();
        }
        return basePath;
    }

    /**
     * Lists gallery rows of one room, videos before photos since "VIDEO" sorts after "FOTO" and
     * the order is descending, then by ordem. Each path is rebuilt as
     * <base>/<inspection>/<room>/<name>.
     */
    private List<Midia> listMediaDatabase(String idVistoria, String idAmbiente) {
        List<Midia> fotos = new ArrayList<>();

        String where = "id_ambiente_vistoria = ?";

        Cursor cursor = getContentResolver().query(VistoriaContract.FotoGaleriaEntry.CONTENT_URI, null, where, new String[]{idAmbiente}, "tipo desc, ordem asc");
        while (cursor.moveToNext()) {
            Midia midia = new Midia(cursor);
            midia.setPath(getBasePath() + File.separator + idVistoria + File.separator + idAmbiente + File.separator  + midia.getNome());
            fotos.add(midia);
        }
        cursor.close();

        return fotos;
    }

    /**
     * Rebuilds a room's gallery rows when the folder holds more files than the table lists for
     * that room. Example: 5 files and 3 rows trigger a rebuild, while 3 files and 3 rows are left
     * as they are. The rebuild deletes the rows and inserts one per file, sorted by name.
     */
    private void migrarMidiasExistentes(String idVistoria, String idAmbiente) {
        String path = getBasePath() + File.separator + idVistoria + File.separator + idAmbiente;
        File f = new File(path);
        File[] midiasArquivos = f.listFiles();

        if (midiasArquivos == null || midiasArquivos.length == 0) {
            return;
        }

        int qtdFotos = getQuantidadeFotos(idVistoria, idAmbiente);

        if (midiasArquivos.length <= qtdFotos) {
            return;
        }

        //apagar todos que já estão cadastrados
        deleteAllMediaAmbienteDatabase(idVistoria, idAmbiente);

        Arrays.sort(midiasArquivos);
        for (File imagem : midiasArquivos) {
            //guardar no database com a data de hoje
            if (imagem.isFile()) {
                boolean isFoto = true;
                String ext = imagem.getName().split("\\.(?=[^\\.]+$)")[1];  //obter extensão do arquivo
                if(ext.equalsIgnoreCase("mp4")){
                    isFoto = false;
                }
                insertMediaDatabase(idVistoria, idAmbiente, imagem.getName(), isFoto);
            }
        }
    }

    /**
     * Counts the room's current gallery rows through the same query used for sending.
     */
    private int getQuantidadeFotos(String id, String idAmbiente) {
        List<Midia> midias = listMediaDatabase(id, idAmbiente);
        return midias.size();
    }

    private void deleteAllMediaAmbienteDatabase(String id_vistoria, String id_ambiente) {
        String where = "id_vistoria = ? and id_ambiente_vistoria = ?";
        getContentResolver().delete(VistoriaContract.FotoGaleriaEntry.CONTENT_URI, where, new String[]{id_vistoria, id_ambiente});
    }

    private void insertMediaDatabase(String id_vistoria, String id_ambiente, String nome, boolean isFoto) {
        ContentValues values = new ContentValues();
        values.put("id_ambiente_vistoria", id_ambiente);
        values.put("id_vistoria", id_vistoria);
        values.put("nome", nome);
        values.put("tipo", isFoto ? "FOTO" : "VIDEO");
        // Each insert reads the current maximum again, so a rebuilt room gets ordem 1, 2, 3 in
        // name order.
        values.put("ordem", getMaxOrder(id_ambiente) + 1);
        values.put("data", MidevexUtil.formataData("yyyy-MM-dd'T'HH:mm:ssZ", new Date()));
        values.put("enviada", 0);
        getContentResolver().insert(VistoriaContract.FotoGaleriaEntry.CONTENT_URI, values);
    }

    /**
     * Reads the row holding the highest ordem of the room in the foto_galeria table; no row or a
     * null ordem gives 0, so the first inserted media gets 1.
     */
    private Integer getMaxOrder(String id_ambiente) {
        int maxOrder = 0;
        String where = "id_ambiente_vistoria = ? and ordem = " +
                "(select max(ordem) from foto_galeria" +
                " where id_ambiente_vistoria = ?)";
        Cursor cursor = getContentResolver().query(VistoriaContract.FotoGaleriaEntry.CONTENT_URI, null, where, new String[]{id_ambiente, id_ambiente}, "ordem DESC");
        if (cursor.moveToNext() && !cursor.isNull(cursor.getColumnIndex("ordem"))) {
            maxOrder = cursor.getInt(cursor.getColumnIndex("ordem"));
        }
        cursor.close();
        return maxOrder;
    }
}
