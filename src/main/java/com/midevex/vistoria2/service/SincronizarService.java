/*
 * Pulls reference data, company settings and inspection schedules from the server into the local
 * content provider, as one background job per start intent. onHandleIntent resets the run state
 * and builds the request headers, then sincronizar runs the steps in a fixed order: server time,
 * related companies, and then each company row's own lists, with the user's own company also
 * getting the domain tables, configuration, models and agendamentos. Each step returns at once if
 * erro is set, and each REST handler's onFinish reports one unit of progress through
 * enviarBroadcast, which also records success when the count reaches the total. The steps share
 * erro, dataHoraServidor, idsAgendamentoSync and the progress counters, so they rely on each
 * getSync call finishing its callbacks before the next step starts. Saved agendamentos are
 * expanded by salvarNovoAgendamento, salvarVistoria and salvarItem into vistoria, room, item and
 * related rows, and removerAgendamento deletes those rows again.
 */
package com.midevex.vistoria2.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.midevex.vistoria2.BuildConfig;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.Acessorio;
import com.midevex.vistoria2.entity.Agendamento;
import com.midevex.vistoria2.entity.AmbienteModelo;
import com.midevex.vistoria2.entity.AmbienteVistoria;
import com.midevex.vistoria2.entity.Assinatura;
import com.midevex.vistoria2.entity.Configuracao;
import com.midevex.vistoria2.entity.Contestacao;
import com.midevex.vistoria2.entity.Dano;
import com.midevex.vistoria2.entity.DanoAmbiente;
import com.midevex.vistoria2.entity.Dominio;
import com.midevex.vistoria2.entity.Empresa;
import com.midevex.vistoria2.entity.Estado;
import com.midevex.vistoria2.entity.ItemAmbiente;
import com.midevex.vistoria2.entity.ItemModelo;
import com.midevex.vistoria2.entity.Mobilia;
import com.midevex.vistoria2.entity.PaletaCor;
import com.midevex.vistoria2.entity.Usuario;
import com.midevex.vistoria2.entity.Vistoria;
import com.midevex.vistoria2.rest.RestClient;
import com.midevex.vistoria2.util.MidevexUtil;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * IntentService hands each start intent to one worker thread, one intent at a time, so the fields
 * below hold the state of the current run. Only erro, the two counters and usuario are reset at
 * the start of an intent; progresso and idsAgendamentoSync carry over until a step overwrites
 * them.
 */
public class SincronizarService extends IntentService {
    /**
     * Last percentage sent. Broadcasts with soma false resend it unchanged, so the status messages
     * sent from onStart keep showing the current progress.
     */
    private int progresso;
    /**
     * Agendamento ids returned by buscarIdsAgendamento for the user's company; sincronizar fetches
     * each one afterwards. It is not cleared between runs, so a success response with a null body
     * leaves the previous list in place.
     */
    private List<Long> idsAgendamentoSync;
    /**
     * Server time as the raw response text of the hora endpoint. It is written as each company's
     * data_sincronizacao, as each saved agendamento's data_sinc and to preferences on success, and
     * a later run sends it back as the ?data= filter.
     */
    private String dataHoraServidor;
    /**
     * User read from preferences at the start of each intent; its company id fills id_empresa on
     * most rows written here.
     */
    private Usuario usuario;
    /**
     * Number of steps finished in this run; only enviarBroadcast with soma true increments it.
     */
    private int qtdChamadasParcial;
    /**
     * Tag values for salvarVistoria: MODELO writes comparacao 0, any other value writes comparacao
     * 1 together with the leitura columns and the contestacoes.
     */
    int MODELO = 1;
    int COMPARACAO = 2;
    /**
     * Expected number of progress steps and the divisor of progresso. It starts at 14 and grows by
     * 3 per company row and by 1 per agendamento id returned.
     */
    private int qtdChamadasTotal;
    /**
     * Set by any failing step or handler. Every later step checks it first and returns, and
     * enviarBroadcast then forces progress to 100 without saving the success message.
     */
    private boolean erro = false;
    /**
     * Request headers shared by every REST call of the run; onHandleIntent fills them with put,
     * which replaces the previous intent's values for the same keys.
     */
    HashMap<String, String> headers = new HashMap<>();

    /**
     * The name given to IntentService is used for its worker thread.
     */
    public SincronizarService() {
        super("SincronizarService");
    }

    /**
     * Sends the status broadcast, identified by its action string, with the "sinc" service tag, an
     * optional message and the current progress. With soma false it only attaches a message to the
     * progress already reached; with soma true it first counts one finished step. Example: with a
     * total of 23, the tenth finished step gives 10 * 100 / 23 = 43, because integer division
     * drops the fraction.
     */
    private void enviarBroadcast(String mensagem, boolean soma) {
        Intent intent = new Intent("com.midevex.vistoria2.RECEBER_STATUS_SINCRONIZACAO");
        intent.putExtra("servico", "sinc");
        if (soma) {
            qtdChamadasParcial++;
            progresso = qtdChamadasParcial * 100 / qtdChamadasTotal;
            // An error ends the run, since every later step returns before reporting, so the bar
            // is set to 100 to mark the end; the error text was already stored in preferences by
            // the handler that failed.
            if (erro || qtdChamadasParcial == qtdChamadasTotal) {
                progresso = 100;
            }
            // Success is recorded only here, when the count reaches the total with no error; the
            // sync time saved is the server time read at the start of the run, not the time the
            // run ended.
            if(progresso == 100 && !erro) {
                PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Sincronização concluida com sucesso");
                PreferencesUtil.salvarDataHoraSincronizacao(getApplicationContext(), dataHoraServidor);
            }
        }
        // Every onFinish passes null, so those broadcasts carry no mensagem extra, only the new
        // progress.
        if (mensagem != null) {
            intent.putExtra("mensagem", mensagem);
        }
        intent.putExtra("progresso", progresso);
        sendBroadcast(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // headers is filled once per intent. The token and company come from the user stored in
        // preferences. A queued intent runs on the same instance, so the run's state starts over.
        erro = false;
        // The counters restart per intent; without this a second queued intent would continue from
        // the previous run's count and divisor.
        qtdChamadasParcial = 0;
        // 14 is 2 calls made once per run (server time, related companies) plus 12 made for the
        // user's company: the id list, seven domain lists, configuration, ambiente modelo, item
        // modelo and limparAgendamentos.
        qtdChamadasTotal = 14;
        // Token and company id come from this user, so a user must already be stored in
        // preferences before the service is started.
        usuario = PreferencesUtil.getUsuario(getApplicationContext());
        headers.put("token", usuario.getToken());
        headers.put("empresa", usuario.getIdEmpresa().toString());
        // The app's version code goes with every request of the run.
        headers.put("versao", String.valueOf(BuildConfig.VERSION_CODE));
        sincronizar();
    }

    /**
     * Runs the steps in order. The per-company steps receive the company row's last
     * data_sincronizacao, so the server is asked only for changes since then, or for the full
     * lists when the value is null, as on the first run for that company.
     */
    public void sincronizar() {
        // Read first, so one server time is stamped on every company row and agendamento touched
        // in this run.
        buscarDataHoraServidor();
        // Companies are stored before the query below, because the loop walks that table and needs
        // any newly related company to be present.
        sincronizarEmpresas();
        // Sorted by _id, so companies are processed in ascending id order.
        Cursor cur = getContentResolver().query(VistoriaContract.EmpresaEntry.CONTENT_URI, null, null, null, "_id");
        // Three per-company calls for each row. Example: 2 company rows give 14 + 6 = 20 before
        // any agendamento ids are added. If no row matches the user's company, the 12 calls
        // counted for it do not run, and the finished count stays below the total.
        qtdChamadasTotal = qtdChamadasTotal + cur.getCount() * 3;
        if (cur != null) {
            while (cur.moveToNext()) {
                // The id read from the cursor is a primitive long boxed into a Long, so it is
                // never null in the calls below.
                Long idEmpresa = cur.getLong(cur.getColumnIndex("_id"));
                // The user's company id is read from preferences for each row and compared with
                // equals, which compares the boxed values rather than the references.
                Long idEmpresaUsuario = PreferencesUtil.getIdEmpresaStatic(getApplicationContext());
                String data = cur.getString(cur.getColumnIndex("data_sincronizacao"));
                // Only the user's own company gets the domain lists, the configuration, the models
                // and the agendamentos; other companies get only their signature types, inspection
                // types and branches.
                if (idEmpresa.equals(idEmpresaUsuario)) {
                    // Fetched before the other steps so that the number of agendamento ids is
                    // added to qtdChamadasTotal early, before progress has grown far.
                    buscarIdsAgendamento(data);
                    sincronizarItem(data);
                    sincronizarMaterial(data);
                    sincronizarPintura(data);
                    sincronizarCor(data);
                    sincronizarEstado(data);
                    sincronizarDano(data);
                    sincronizarAmbiente(data);
                    // Configuration takes no date filter and is fetched in full each run.
                    sincronizarConfiguracao();
                }
                // These three run for every company row, with that company's id in the URL path
                // and its own last sync time as the filter.
                sincronizarTipoAssinatura(idEmpresa, data);
                sincronizarTipoVistoria(idEmpresa, data);
                sincronizarEmpresaFilial(idEmpresa, data);
                if (idEmpresa.equals(idEmpresaUsuario)) {
                    // Models and agendamentos come after the domain lists, since their item rows
                    // carry ids from those lists in id_item, id_material, id_pintura, id_cor and
                    // id_status.
                    sincronizarAmbienteModelo(data);
                    sincronizarItemModelo(data);
                    // Ids are fetched one at a time; once erro is set, each remaining call returns
                    // at once without reporting progress.
                    if (idsAgendamentoSync != null && !idsAgendamentoSync.isEmpty()) {
                        for (Long id : idsAgendamentoSync) {
                            sincronizarAgendamento(id);
                        }
                    }
                    // Runs after the fetches, so agendamentos saved earlier in this run are also
                    // sent to the server to be checked.
                    limparAgendamentos();
                }
                // Stamps the time read at the start of the run. Skipped after a failed step, so the
                // next run asks again from the previous time.
                updateDataSincronizacao(idEmpresa);
            }
        }
    }

    /**
     * Reads the server clock as plain text. It becomes the marker for this run, so the next run's
     * ?data= filter uses the server's own time rather than the device's clock.
     */
    public void buscarDataHoraServidor() {
        if (erro) return;
        RestClient.getSync(this, "hora", headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    // new String(bytes) decodes with the platform's default charset; the text is
                    // stored and sent back as it came.
                    dataHoraServidor = new String(bytes);
                } else {
                    Log.e("Sincronizar Activity", "Erro Data");
                    // A success without a body still counts as a failure here, since no marker can
                    // be stored without it.
                    erro = true;
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível tratar o retorno");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure the server's body, when there is one, is stored as the user-facing
                // message, otherwise a connectivity message; every handler below stores messages
                // the same way.
                erro = true;
                if (bytes != null) {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(bytes));
                } else {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                }
            }

            @Override
            public void onFinish() {
                // In the loopj handler onFinish follows onSuccess or onFailure, so erro is already
                // set when a failed step is counted, and progress goes straight to 100.
                enviarBroadcast(null, true);
            }
        });
    }

    /**
     * Copies photo and video resolution and the damage, signature and AI item permissions from the
     * server configuration into preferences.
     */
    public void sincronizarConfiguracao() {
        if (erro) return;
        RestClient.getSync(this, "configuracao", headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    Gson gson = new Gson();
                    // Each value is saved as returned; the calls below read from the parsed
                    // object, so a null body never reaches them because of the check above.
                    Configuracao configuracao = gson.fromJson(new String(bytes), Configuracao.class);
                    PreferencesUtil.salvarResolucaoFoto(getApplicationContext(), configuracao.getResolucao());
                    PreferencesUtil.salvarResolucaoVideo(getApplicationContext(), configuracao.getResolucaoVideo());
                    PreferencesUtil.salvarPermissaoDano(getApplicationContext(), configuracao.getDanos());
                    PreferencesUtil.salvarPermissaoAssinatura(getApplicationContext(), configuracao.getAssinatura());
                    PreferencesUtil.salvarPermissaoCadastrarItemIa(getApplicationContext(), configuracao.getCadastrarItemIa());
                } else {
                    Log.e("Sincronizar Activity", "Erro Data");
                    erro = true;
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível tratar o retorno");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                erro = true;
                if (bytes != null) {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(bytes));
                } else {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                }
            }

            @Override
            public void onFinish() {
                enviarBroadcast(null, true);
            }
        });
    }

    /**
     * Asks for the ids of the agendamentos to fetch, changed since data or all of them when data
     * is null, and stores them for sincronizar. It sends no onStart message.
     */
    public void buscarIdsAgendamento(String data) {
        if (erro) return;
        // Example: data "X" gives agendamento?data=X, a null data gives agendamento alone.
        String url = data != null ? "agendamento?data=" + data : "agendamento";
        RestClient.getSync(this, url, headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    Gson gson = new Gson();
                    // Example: a body of [5,9,12] stores three ids and adds 3 to qtdChamadasTotal,
                    // one for each sincronizarAgendamento call that will later report progress.
                    idsAgendamentoSync = Arrays.asList(gson.fromJson(new String(bytes), Long[].class));
                    if (idsAgendamentoSync != null) {
                        qtdChamadasTotal = qtdChamadasTotal + idsAgendamentoSync.size();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                erro = true;
                if (bytes != null) {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(bytes));
                } else {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                }
            }

            @Override
            public void onFinish() {
                enviarBroadcast(null, true);
            }
        });
    }

    /**
     * Upserts the item domain list: each row is looked up by id, updated if present and inserted
     * otherwise, stamped with the user's company. The material, pintura, cor, status, ambiente and
     * dano lists use the same pattern.
     */
    public void sincronizarItem(String data) {
        if (erro) return;
        String url = data != null ? "item?data=" + data : "item";
        RestClient.getSync(this, url, headers, null, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // soma false shows the message without counting a step; the step is counted once,
                // in onFinish.
                enviarBroadcast("Carregando item", false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // A null body on success leaves the table as it is and does not set erro.
                if (bytes != null) {
                    try {
                        Gson gson = new Gson();
                        List<Dominio> itens = Arrays.asList(gson.fromJson(new String(bytes), Dominio[].class));
                        for (Dominio dominio : itens) {
                            ContentValues itemValues = new ContentValues();
                            itemValues.put("_id", dominio.getId());
                            itemValues.put("descricao", dominio.getDescricao());
                            itemValues.put("ativo", dominio.getAtivo());
                            // id_empresa comes from the stored user, not from the response.
                            itemValues.put("id_empresa", usuario.getIdEmpresa());
                            Uri itemUri = VistoriaContract.ItemEntry.buildItemUri(dominio.getId());
                            // The row URI probe decides between update and insert; the cursor is
                            // closed at the end of each pass, so a long list does not hold many
                            // cursors open.
                            Cursor cur = getContentResolver().query(itemUri, null, null, null, null);
                            if (cur.moveToNext()) {
                                // The values also carry _id with the same value, so the key does
                                // not change on update.
                                getContentResolver().update(VistoriaContract.ItemEntry.CONTENT_URI, itemValues, "_id=" + dominio.getId(), null);
                            } else {
                                getContentResolver().insert(VistoriaContract.ItemEntry.CONTENT_URI, itemValues);
                            }
                            cur.close();
                        }
                    } catch (Exception e) {
                        Log.e("Sincronizar Activity", "Erro Item", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível sincronizar a informação de item");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                erro = true;
                if (bytes != null) {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(bytes));
                } else {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                }
            }

            @Override
            public void onFinish() {
                enviarBroadcast(null, true);
            }
        });
    }

    /**
     * Same upsert as sincronizarItem, against the material table, filtered by the company's last
     * sync time.
     */
    public void sincronizarMaterial(String data) {
        if (erro) return;
        String url = data != null ? "material?data=" + data : "material";
        RestClient.getSync(this, url, headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                enviarBroadcast("Carregando material", false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    try {
                        Gson gson = new Gson();
                        List<Dominio> materiais = Arrays.asList(gson.fromJson(new String(bytes), Dominio[].class));

                        // Each material row gets the user's company id, like the item rows.
                        for (Dominio dominio : materiais) {
                            ContentValues materialValues = new ContentValues();
                            materialValues.put("_id", dominio.getId());
                            materialValues.put("descricao", dominio.getDescricao());
                            materialValues.put("ativo", dominio.getAtivo());
                            materialValues.put("id_empresa", usuario.getIdEmpresa());
                            Uri materialUri = VistoriaContract.MaterialEntry.buildMaterialUri(dominio.getId());
                            Cursor cur = getContentResolver().query(materialUri, null, null, null, null);
                            if (cur.moveToNext()) {
                                getContentResolver().update(VistoriaContract.MaterialEntry.CONTENT_URI, materialValues, "_id=" + dominio.getId(), null);
                            } else {
                                getContentResolver().insert(VistoriaContract.MaterialEntry.CONTENT_URI, materialValues);
                            }
                            cur.close();
                        }
                    } catch (Exception e) {
                        Log.e("Sincronizar Activity", "Erro Material", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível sincronizar a informação de material");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                erro = true;
                if (bytes != null) {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(bytes));
                } else {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                }
            }

            @Override
            public void onFinish() {
                enviarBroadcast(null, true);
            }
        });
    }

    /**
     * Same upsert as sincronizarItem, against the pintura table.
     */
    public void sincronizarPintura(String data) {
        if (erro) return;
        String url = data != null ? "pintura?data=" + data : "pintura";
        RestClient.getSync(this, url, headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                enviarBroadcast("Carregando pintura", false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    try {
                        Gson gson = new Gson();
                        List<Dominio> dominios = Arrays.asList(gson.fromJson(new String(bytes), Dominio[].class));

                        // Each pintura row is probed by its own URI before choosing update or
                        // insert.
                        for (Dominio dominio : dominios) {
                            ContentValues valores = new ContentValues();
                            valores.put("_id", dominio.getId());
                            valores.put("descricao", dominio.getDescricao());
                            valores.put("ativo", dominio.getAtivo());
                            valores.put("id_empresa", usuario.getIdEmpresa());
                            Uri rowUri = VistoriaContract.PinturaEntry.buildPinturaUri(dominio.getId());
                            Cursor cur = getContentResolver().query(rowUri, null, null, null, null);
                            if (cur.moveToNext()) {
                                getContentResolver().update(VistoriaContract.PinturaEntry.CONTENT_URI, valores, "_id=" + dominio.getId(), null);
                            } else {
                                getContentResolver().insert(VistoriaContract.PinturaEntry.CONTENT_URI, valores);
                            }
                            cur.close();
                        }
                    } catch (Exception e) {
                        Log.e("Sincronizar Activity", "Erro Pintura", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível sincronizar a informação de pintura");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                erro = true;
                if (bytes != null) {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(bytes));
                } else {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                }
            }

            @Override
            public void onFinish() {
                enviarBroadcast(null, true);
            }
        });
    }

    /**
     * Related companies are fetched in full with no date filter and upserted; companies missing
     * from the response are kept. The table filled here is the one the loop in sincronizar walks.
     */
    public void sincronizarEmpresas() {
        if (erro) return;
        RestClient.getSync(this, "empresa/relacionadas", headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                enviarBroadcast("Carregando empresas compartilhadas", false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    try {
                        Gson gson = new Gson();
                        List<Empresa> empresas = Arrays.asList(gson.fromJson(new String(bytes), Empresa[].class));
                        for (Empresa empresa : empresas) {
                            // The values leave out data_sincronizacao, so an update keeps the
                            // company's last sync time and an insert does not set one, which sends
                            // that company's first filtered calls without ?data=.
                            ContentValues valores = new ContentValues();
                            valores.put("_id", empresa.getId());
                            valores.put("nome", empresa.getNome());
                            valores.put("nome_compartilhamento", empresa.getNomeCompartilhamento());
                            valores.put("situacao_empresa", empresa.getSituacaoEmpresa());
                            valores.put("permite_vistoria_avulsa", empresa.getPermiteVistoriaAvulsa());
                            valores.put("empresa_vistoria", empresa.isEmpresaVistoria());
                            Uri rowUri = VistoriaContract.EmpresaEntry.buildEmpresaUri(empresa.getId());
                            Cursor cur = getContentResolver().query(rowUri, null, null, null, null);
                            if (cur.moveToNext()) {
                                getContentResolver().update(VistoriaContract.EmpresaEntry.CONTENT_URI, valores, "_id=" + empresa.getId(), null);
                            } else {
                                getContentResolver().insert(VistoriaContract.EmpresaEntry.CONTENT_URI, valores);
                            }
                            cur.close();
                        }
                    } catch (Exception e) {
                        Log.e("Sincronizar Activity", "Erro Empresa", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível sincronizar a informação de empresas");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                erro = true;
                if (bytes != null) {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(bytes));
                } else {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                }
            }

            @Override
            public void onFinish() {
                enviarBroadcast(null, true);
            }
        });
    }

    /**
     * Same upsert as sincronizarItem, against the cor table.
     */
    public void sincronizarCor(String data) {
        if (erro) return;
        String url = data != null ? "cor?data=" + data : "cor";
        RestClient.getSync(this, url, headers, null, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                enviarBroadcast("Carregando cor", false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    try {
                        Gson gson = new Gson();
                        List<Dominio> cores = Arrays.asList(gson.fromJson(new String(bytes), Dominio[].class));

                        // Each cor row is stamped with the user's company id.
                        for (Dominio dominio : cores) {
                            ContentValues valores = new ContentValues();
                            valores.put("_id", dominio.getId());
                            valores.put("descricao", dominio.getDescricao());
                            valores.put("ativo", dominio.getAtivo());
                            valores.put("id_empresa", usuario.getIdEmpresa());
                            Uri rowUri = VistoriaContract.CorEntry.buildCorUri(dominio.getId());
                            Cursor cur = getContentResolver().query(rowUri, null, null, null, null);
                            if (cur.moveToNext()) {
                                getContentResolver().update(VistoriaContract.CorEntry.CONTENT_URI, valores, "_id=" + dominio.getId(), null);
                            } else {
                                getContentResolver().insert(VistoriaContract.CorEntry.CONTENT_URI, valores);
                            }
                            cur.close();
                        }
                    } catch (Exception e) {
                        Log.e("Sincronizar Activity", "Erro Cor", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível sincronizar a informação de cor");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                erro = true;
                if (bytes != null) {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(bytes));
                } else {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                }
            }

            @Override
            public void onFinish() {
                enviarBroadcast(null, true);
            }
        });
    }

    /**
     * Fetches the status endpoint into the status table; unlike the plain domain lists, each row
     * also stores a cor value.
     */
    public void sincronizarEstado(String data) {
        if (erro) return;
        String url = data != null ? "status?data=" + data : "status";
        RestClient.getSync(this, url, headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                enviarBroadcast("Carregando estado", false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    try {
                        Gson gson = new Gson();
                        List<Estado> estados = Arrays.asList(gson.fromJson(new String(bytes), Estado[].class));

                        for (Estado estado : estados) {
                            ContentValues valores = new ContentValues();
                            valores.put("_id", estado.getId());
                            valores.put("descricao", estado.getDescricao());
                            // The cor value is copied as the server sends it.
                            valores.put("cor", estado.getCor());
                            valores.put("ativo", estado.getAtivo());
                            valores.put("id_empresa", usuario.getIdEmpresa());
                            Uri rowUri = VistoriaContract.StatusEntry.buildStatusUri(estado.getId());
                            Cursor cur = getContentResolver().query(rowUri, null, null, null, null);
                            if (cur.moveToNext()) {
                                getContentResolver().update(VistoriaContract.StatusEntry.CONTENT_URI, valores, "_id=" + estado.getId(), null);
                            } else {
                                getContentResolver().insert(VistoriaContract.StatusEntry.CONTENT_URI, valores);
                            }
                            cur.close();
                        }
                    } catch (Exception e) {
                        Log.e("Sincronizar Activity", "Erro Estado", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível sincronizar a informação de estado");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                erro = true;
                if (bytes != null) {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(bytes));
                } else {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                }
            }

            @Override
            public void onFinish() {
                enviarBroadcast(null, true);
            }
        });
    }

    /**
     * Same upsert as sincronizarItem, against the ambiente table.
     */
    public void sincronizarAmbiente(String data) {
        if (erro) return;
        String url = data != null ? "ambiente?data=" + data : "ambiente";
        RestClient.getSync(this, url, headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                enviarBroadcast("Carregando ambiente", false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    try {
                        Gson gson = new Gson();
                        List<Dominio> dominios = Arrays.asList(gson.fromJson(new String(bytes), Dominio[].class));

                        // Each ambiente row is stamped with the user's company id.
                        for (Dominio dominio : dominios) {
                            ContentValues valores = new ContentValues();
                            valores.put("_id", dominio.getId());
                            valores.put("descricao", dominio.getDescricao());
                            valores.put("ativo", dominio.getAtivo());
                            valores.put("id_empresa", usuario.getIdEmpresa());

                            Uri rowUri = VistoriaContract.AmbienteEntry.buildAmbienteUri(dominio.getId());
                            Cursor cur = getContentResolver().query(rowUri, null, null, null, null);
                            if (cur.moveToNext()) {
                                getContentResolver().update(VistoriaContract.AmbienteEntry.CONTENT_URI, valores, "_id=" + dominio.getId(), null);
                            } else {
                                getContentResolver().insert(VistoriaContract.AmbienteEntry.CONTENT_URI, valores);
                            }
                            cur.close();
                        }
                    } catch (Exception e) {
                        Log.e("Sincronizar Activity", "Erro ambiente", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível sincronizar a informação de ambiente");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                erro = true;
                if (bytes != null) {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(bytes));
                } else {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                }
            }

            @Override
            public void onFinish() {
                enviarBroadcast(null, true);
            }
        });
    }

    /**
     * Upserts damage types together with their price, shown to the user as divergência.
     */
    public void sincronizarDano(String data) {
        if (erro) return;
        String url = data != null ? "dano?data=" + data : "dano";
        RestClient.getSync(this, url, headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                enviarBroadcast("Carregando divergência", false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    try {
                        Gson gson = new Gson();
                        List<Dano> danos = Arrays.asList(gson.fromJson(new String(bytes), Dano[].class));

                        for (Dano dano : danos) {
                            // Built per damage type. The valor column gets the price times 100 cut
                            // by intValue: 12.50 gives 1250 and 12.505 also gives 1250. A null
                            // price throws, and the catch below sets erro.
                            ContentValues valores = new ContentValues();
                            valores.put("_id", dano.getId());
                            valores.put("descricao", dano.getDescricao());
                            // valor guardado em centavos
                            valores.put("valor", dano.getValor().multiply(new BigDecimal(100)).intValue());
                            valores.put("ativo", dano.getAtivo());
                            valores.put("id_empresa", usuario.getIdEmpresa());
                            Uri rowUri = VistoriaContract.DanoEntry.buildDanoUri(dano.getId());
                            Cursor cur = getContentResolver().query(rowUri, null, null, null, null);
                            if (cur.moveToNext()) {
                                getContentResolver().update(VistoriaContract.DanoEntry.CONTENT_URI, valores, "_id=" + dano.getId(), null);
                            } else {
                                getContentResolver().insert(VistoriaContract.DanoEntry.CONTENT_URI, valores);
                            }
                            cur.close();
                        }
                    } catch (Exception e) {
                        Log.e("Sincronizar Activity", "Erro Dano", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível sincronizar a informação de dano");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                erro = true;
                if (bytes != null) {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(bytes));
                } else {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                }
            }

            @Override
            public void onFinish() {
                enviarBroadcast(null, true);
            }
        });
    }

    /**
     * Upserts one company's signature types, with idEmpresa in the URL path and in id_empresa.
     * Example: idEmpresa 7 with a data value gives tipo-assinatura/7?data= followed by that value.
     */
    public void sincronizarTipoAssinatura(Long idEmpresa, String data) {
        if (erro) return;
        String url = idEmpresa != null ? "tipo-assinatura/" + idEmpresa : "tipo-assinatura";
        // ?data= goes after the path, so the filter applies to that company's list.
        url = data != null ? url + "?data=" + data : url;
        RestClient.getSync(this, url, headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                enviarBroadcast("Carregando tipo assinatura", false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    try {
                        Gson gson = new Gson();
                        List<Dominio> tipos = Arrays.asList(gson.fromJson(new String(bytes), Dominio[].class));
                        for (Dominio dominio : tipos) {
                            ContentValues valores = new ContentValues();
                            valores.put("_id", dominio.getId());
                            valores.put("descricao", dominio.getDescricao());
                            valores.put("ativo", dominio.getAtivo());

                            // Rows are tagged with the company they were fetched for, so the lists
                            // of several companies share the table; the user's company is used
                            // only when no id is given.
                            if (idEmpresa != null) {
                                valores.put("id_empresa", idEmpresa);
                            } else {
                                valores.put("id_empresa", usuario.getIdEmpresa());
                            }
                            Uri rowUri = VistoriaContract.TipoAssinaturaEntry.buildTipoAssinaturaUri(dominio.getId());
                            Cursor cur = getContentResolver().query(rowUri, null, null, null, null);
                            if (cur.moveToNext()) {
                                getContentResolver().update(VistoriaContract.TipoAssinaturaEntry.CONTENT_URI, valores, "_id=" + dominio.getId(), null);
                            } else {
                                getContentResolver().insert(VistoriaContract.TipoAssinaturaEntry.CONTENT_URI, valores);
                            }
                            cur.close();
                        }
                    } catch (Exception e) {
                        Log.e("Sincronizar Activity", "Erro tipo assinatura", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível sincronizar a informação de tipo assinatura");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                erro = true;
                if (bytes != null) {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(bytes));
                } else {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                }
            }

            @Override
            public void onFinish() {
                enviarBroadcast(null, true);
            }
        });
    }

    /**
     * Same as sincronizarTipoAssinatura, for inspection types, at tipo-vistoria/<idEmpresa>.
     */
    public void sincronizarTipoVistoria(Long idEmpresa, String data) {
        if (erro) return;
        String url = idEmpresa != null ? "tipo-vistoria/" + idEmpresa : "tipo-vistoria";
        url = data != null ? url + "?data=" + data : url;
        RestClient.getSync(this, url, headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                enviarBroadcast("Carregando tipo vistoria", false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    try {
                        Gson gson = new Gson();
                        List<Dominio> tipos = Arrays.asList(gson.fromJson(new String(bytes), Dominio[].class));
                        for (Dominio dominio : tipos) {
                            ContentValues valores = new ContentValues();
                            valores.put("_id", dominio.getId());
                            valores.put("descricao", dominio.getDescricao());
                            valores.put("ativo", dominio.getAtivo());

                            // Rows keep the company they were fetched for, so each company's
                            // inspection types can be told apart.
                            if (idEmpresa != null) {
                                valores.put("id_empresa", idEmpresa);
                            } else {
                                valores.put("id_empresa", usuario.getIdEmpresa());
                            }
                            Uri rowUri = VistoriaContract.TipoVistoriaEntry.buildTipoVistoriaUri(dominio.getId());
                            Cursor cur = getContentResolver().query(rowUri, null, null, null, null);
                            if (cur.moveToNext()) {
                                getContentResolver().update(VistoriaContract.TipoVistoriaEntry.CONTENT_URI, valores, "_id=" + dominio.getId(), null);
                            } else {
                                getContentResolver().insert(VistoriaContract.TipoVistoriaEntry.CONTENT_URI, valores);
                            }
                            cur.close();
                        }
                    } catch (Exception e) {
                        Log.e("Sincronizar Activity", "Erro tipo vistoria", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível sincronizar a informação de tipo vistoria");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                erro = true;
                if (bytes != null) {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(bytes));
                } else {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                }
            }

            @Override
            public void onFinish() {
                enviarBroadcast(null, true);
            }
        });
    }

    /**
     * Same as sincronizarTipoAssinatura, for branches, at empresa-filial/<idEmpresa>.
     */
    public void sincronizarEmpresaFilial(Long idEmpresa, String data) {
        if (erro) return;
        String url = idEmpresa != null ? "empresa-filial/" + idEmpresa : "empresa-filial";
        url = data != null ? url + "?data=" + data : url;
        RestClient.getSync(this, url, headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                enviarBroadcast("Carregando empresa/filial", false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    try {
                        Gson gson = new Gson();
                        List<Dominio> tipos = Arrays.asList(gson.fromJson(new String(bytes), Dominio[].class));
                        for (Dominio dominio : tipos) {
                            ContentValues valores = new ContentValues();
                            valores.put("_id", dominio.getId());
                            valores.put("descricao", dominio.getDescricao());
                            valores.put("ativo", dominio.getAtivo());

                            // Branch rows keep the company they were fetched for.
                            if (idEmpresa != null) {
                                valores.put("id_empresa", idEmpresa);
                            } else {
                                valores.put("id_empresa", usuario.getIdEmpresa());
                            }
                            Uri rowUri = VistoriaContract.EmpresaFilialEntry.buildEmpresaFilialUri(dominio.getId());
                            Cursor cur = getContentResolver().query(rowUri, null, null, null, null);
                            if (cur.moveToNext()) {
                                getContentResolver().update(VistoriaContract.EmpresaFilialEntry.CONTENT_URI, valores, "_id=" + dominio.getId(), null);
                            } else {
                                getContentResolver().insert(VistoriaContract.EmpresaFilialEntry.CONTENT_URI, valores);
                            }
                            cur.close();
                        }
                    } catch (Exception e) {
                        Log.e("Sincronizar Activity", "Erro empresa filial", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível sincronizar a informação de empresa filial");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                erro = true;
                if (bytes != null) {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(bytes));
                } else {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                }
            }

            @Override
            public void onFinish() {
                enviarBroadcast(null, true);
            }
        });
    }

    /**
     * Replaces each returned model: its item rows and the model row are deleted, then the model
     * and its items are written again from the response, so items removed on the server go away
     * locally. Models not in the response are kept.
     */
    public void sincronizarAmbienteModelo(String data) {
        if (erro) return;
        String url = data != null ? "ambiente-modelo?data=" + data : "ambiente-modelo";
        RestClient.getSync(this, url, headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                enviarBroadcast("Carregando ambiente modelo", false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    try {
                        Gson gson = new Gson();
                        List<AmbienteModelo> ambientes = Arrays.asList(gson.fromJson(new String(bytes), AmbienteModelo[].class));
                        for (AmbienteModelo ambiente : ambientes) {
                            // Items are deleted before the model they point to through
                            // id_ambiente_modelo.
                            getContentResolver().delete(VistoriaContract.ItemAmbienteModeloEntry.CONTENT_URI, "id_ambiente_modelo= " + ambiente.getId(), null);
                            getContentResolver().delete(VistoriaContract.AmbienteModeloEntry.CONTENT_URI, "_id= " + ambiente.getId(), null);
                            ContentValues valores = new ContentValues();
                            valores.put("_id", ambiente.getId());
                            valores.put("nome", ambiente.getNome());
                            valores.put("ativo", ambiente.getAtivo());
                            valores.put("id_empresa", usuario.getIdEmpresa());
                            // Inserted plainly rather than upserted, since the delete above
                            // already removed any row with this id.
                            getContentResolver().insert(VistoriaContract.AmbienteModeloEntry.CONTENT_URI, valores);
                            if (ambiente.getItens() != null && !ambiente.getItens().isEmpty()) {
                                // x is the item's position in the response and is stored as ordem.
                                // Example: items [A, B] where B has children [C, D] give A with
                                // ordem 0, B with ordem 1, and C and D with id_item_pai B and
                                // ordem_filho 0 and 1.
                                for (int x = 0; x < ambiente.getItens().size(); x++) {
                                    ItemModelo item = ambiente.getItens().get(x);
                                    ContentValues itemValores = new ContentValues();
                                    itemValores.put("_id", item.getId());
                                    itemValores.put("qtd", item.getQtd());
                                    itemValores.put("id_item", item.getIdItem());
                                    itemValores.put("outro_item", item.getOutroItem());
                                    itemValores.put("id_material", item.getIdMaterial());
                                    itemValores.put("outro_material", item.getOutroMaterial());
                                    itemValores.put("id_pintura", item.getIdPintura());
                                    itemValores.put("outra_pintura", item.getOutraPintura());
                                    itemValores.put("id_cor", item.getIdCor());
                                    itemValores.put("outra_cor", item.getOutraCor());
                                    itemValores.put("id_status", item.getIdStatus());
                                    itemValores.put("estado", item.getEstado());
                                    itemValores.put("estado_cor", item.getEstadoCor());
                                    itemValores.put("id_ambiente_modelo", ambiente.getId());
                                    itemValores.put("ordem", x);
                                    itemValores.put("complemento", item.getComplemento());
                                    // Top-level items are written without an is_subitem value,
                                    // while their children get 1.
                                    getContentResolver().insert(VistoriaContract.ItemAmbienteModeloEntry.CONTENT_URI, itemValores);
                                    if (item.getItemFilho() != null && !item.getItemFilho().isEmpty()) {
                                        // Children go into the same table as their parent, linked
                                        // by id_item_pai and the shared id_ambiente_modelo.
                                        for (int y = 0; y < item.getItemFilho().size(); y++) {
                                            ItemModelo subitem = item.getItemFilho().get(y);
                                            ContentValues subitemValores = new ContentValues();
                                            subitemValores.put("_id", subitem.getId());
                                            subitemValores.put("qtd", subitem.getQtd());
                                            subitemValores.put("id_item", subitem.getIdItem());
                                            subitemValores.put("outro_item", subitem.getOutroItem());
                                            subitemValores.put("id_material", subitem.getIdMaterial());
                                            subitemValores.put("outro_material", subitem.getOutroMaterial());
                                            subitemValores.put("id_pintura", subitem.getIdPintura());
                                            subitemValores.put("outra_pintura", subitem.getOutraPintura());
                                            subitemValores.put("id_cor", subitem.getIdCor());
                                            subitemValores.put("outra_cor", subitem.getOutraCor());
                                            subitemValores.put("id_status", subitem.getIdStatus());
                                            subitemValores.put("estado", subitem.getEstado());
                                            subitemValores.put("estado_cor", subitem.getEstadoCor());
                                            subitemValores.put("id_ambiente_modelo", ambiente.getId());
                                            subitemValores.put("id_item_pai", item.getId());
                                            subitemValores.put("ordem_filho", y);
                                            subitemValores.put("complemento", subitem.getComplemento());
                                            subitemValores.put("is_subitem", 1);
                                            getContentResolver().insert(VistoriaContract.ItemAmbienteModeloEntry.CONTENT_URI, subitemValores);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Sincronizar Activity", "Erro ambiente modelo", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível sincronizar a informação de ambiente modelo");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                erro = true;
                if (bytes != null) {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(bytes));
                } else {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                }
            }

            @Override
            public void onFinish() {
                enviarBroadcast(null, true);
            }
        });
    }

    /**
     * Upserts stand-alone item models into their own table. Unlike the items nested in ambiente
     * modelo, these rows store the free-text outro values, the status id as id_estado and an ativo
     * flag, but no catalog ids.
     */
    public void sincronizarItemModelo(String data) {
        if (erro) return;
        String url = data != null ? "item-modelo?data=" + data : "item-modelo";
        RestClient.getSync(this, url, headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                enviarBroadcast("Carregando item modelo", false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    try {
                        Gson gson = new Gson();
                        List<ItemModelo> itens = Arrays.asList(gson.fromJson(new String(bytes), ItemModelo[].class));
                        for (ItemModelo item : itens) {
                            ContentValues valores = new ContentValues();
                            valores.put("_id", item.getId());
                            valores.put("quantidade", item.getQtd());
                            valores.put("item", item.getOutroItem());
                            valores.put("material", item.getOutroMaterial());
                            valores.put("pintura", item.getOutraPintura());
                            valores.put("cor", item.getOutraCor());
                            valores.put("id_estado", item.getIdStatus());
                            valores.put("estado", item.getEstado());
                            valores.put("estado_cor", item.getEstadoCor());
                            valores.put("complemento", item.getComplemento());
                            valores.put("ativo", item.getAtivo());
                            Uri rowUri = VistoriaContract.ItemModeloEntry.buildItemModeloUri(item.getId());
                            Cursor cur = getContentResolver().query(rowUri, null, null, null, null);
                            if (cur.moveToNext()) {
                                getContentResolver().update(VistoriaContract.ItemModeloEntry.CONTENT_URI, valores, "_id=" + item.getId(), null);
                            } else {
                                getContentResolver().insert(VistoriaContract.ItemModeloEntry.CONTENT_URI, valores);
                            }
                            cur.close();
                        }
                    } catch (Exception e) {
                        Log.e("Sincronizar Activity", "Erro item modelo", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível sincronizar a informação de item modelo");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                erro = true;
                if (bytes != null) {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(bytes));
                } else {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                }
            }

            @Override
            public void onFinish() {
                enviarBroadcast(null, true);
            }
        });
    }

    /**
     * Fetches one agendamento with its vistorias and merges it into local storage. When the
     * agendamento already exists locally, its data_sinc is sent as the ?data= filter.
     */
    public void sincronizarAgendamento(final Long id) {
        if (erro) return;
        String url = "agendamento/" + id;
        Uri uri = VistoriaContract.AgendamentoEntry.buildAgendamentoUri(id);
        // This local lookup runs before the request, on the service's worker thread.
        Cursor cur = getContentResolver().query(uri, null, null, null, null);
        if (cur.moveToNext()) {
            // data_sinc holds the run's server time from when the row was last saved here.
            url = url + "?data=" + cur.getString(cur.getColumnIndex("data_sinc"));
        }
        cur.close();
        RestClient.getSync(this, url, headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                enviarBroadcast("Carregando agendamento", false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] data) {
                if (data != null) {
                    try {
                        Gson gson = new Gson();
                        // A null result, as Gson gives for an empty body, skips every write but
                        // the step is still counted in onFinish.
                        Agendamento agendamento = gson.fromJson(new String(data), Agendamento.class);
                        if (agendamento != null) {
                            ContentValues agendamentoValores = new ContentValues();
                            agendamentoValores.put("_id", agendamento.getId());
                            agendamentoValores.put("data_inicio", agendamento.getDataHora());
                            // data_sinc gets this run's server time, not a value from the
                            // response.
                            agendamentoValores.put("data_sinc", dataHoraServidor);
                            agendamentoValores.put("observacao", agendamento.getObservacao());
                            agendamentoValores.put("nome_contato", agendamento.getNomeContato());
                            agendamentoValores.put("tel_contato", agendamento.getTelContato());
                            agendamentoValores.put("id_empresa", agendamento.getIdEmpresa());
                            agendamentoValores.put("id_empresa_vistoria", agendamento.getIdEmpresaVistoria());
                            agendamentoValores.put("id_empresa_filial", agendamento.getIdEmpresaFilial());
                            agendamentoValores.put("tipo_vistoria", agendamento.getTipoVistoria());
                            agendamentoValores.put("id_vistoriador", agendamento.getIdVistoriador());
                            agendamentoValores.put("id_imovel", agendamento.getIdImovel());
                            agendamentoValores.put("endereco", agendamento.getEnderecoImovel());
                            agendamentoValores.put("status", agendamento.getStatus());
                            agendamentoValores.put("solicitante", agendamento.getUsuarioSolicitante());
                            agendamentoValores.put("checklist", agendamento.getChecklist());

                            // A local row in EM_ANDAMENTO is kept and updated, or rebuilt from the
                            // server copy when the server forces it. A local row in any other
                            // status is removed with its vistorias but its files stay. An
                            // agendamento not held locally is inserted with its vistorias whatever
                            // its status.
                            Uri uri = VistoriaContract.AgendamentoEntry.buildAgendamentoUri(agendamento.getId());
                            Cursor cur = getContentResolver().query(uri, null, null, null, null);
                            if (cur.moveToNext()) {
                                // Status is compared by exact string.
                                if (agendamento.getStatus().equals("EM_ANDAMENTO")) {
                                    if (agendamento.getForcarSincronizacao() != null && agendamento.getForcarSincronizacao()) {
                                        // Forced: the local model vistoria's folder is deleted as
                                        // well, then the agendamento and its vistorias are rebuilt
                                        // from the server copy.
                                        removerAgendamento(agendamento.getId(), true);
                                        salvarNovoAgendamento(agendamento, agendamentoValores);
                                    } else {
                                        ContentValues vistoriaValues = new ContentValues();
                                        // Not forced: local vistoria work is kept; only the
                                        // agendamento row and the inspector and company on its
                                        // vistorias are refreshed.
                                        getContentResolver().update(VistoriaContract.AgendamentoEntry.CONTENT_URI, agendamentoValores, "_id=" + agendamento.getId(), null);
                                        vistoriaValues.put("id_vistoriador", agendamento.getIdVistoriador());
                                        vistoriaValues.put("id_empresa", agendamento.getIdEmpresa());
                                        getContentResolver().update(VistoriaContract.VistoriaEntry.CONTENT_URI, vistoriaValues, "id_agendamento=" + agendamento.getId(), null);
                                    }
                                } else {
                                    // Any other status removes the local rows only; the files stay
                                    // on disk.
                                    removerAgendamento(agendamento.getId(), false);
                                }
                            } else {
                                salvarNovoAgendamento(agendamento, agendamentoValores);
                            }
                            cur.close();
                            // After a forced copy is applied, the server is asked to clear the
                            // flag; otherwise each later run would see it and rebuild again. This
                            // post has no onFinish, so it is not counted in progress, but its
                            // failure still sets erro.
                            if (agendamento.getForcarSincronizacao() != null && agendamento.getForcarSincronizacao()) {
                                RestClient.postSync(SincronizarService.this, "agendamento/" + String.valueOf(id) + "/desmarcar_forcar", SincronizarService.this.headers, null, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                    }

                                    @Override
                                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                        erro = true;
                                        if (bytes != null) {
                                            PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(bytes));
                                        } else {
                                            PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Sincronizar Activity", "Erro agendamento", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível sincronizar os agendamentos");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] data, Throwable throwable) {
                erro = true;
                if (data != null) {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(data));
                } else {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                }
            }

            @Override
            public void onFinish() {
                enviarBroadcast(null, true);
            }
        });
    }

    /**
     * Sends the ids of this user's non-avulsa local agendamentos to the server and removes the
     * ones it returns, keeping their files. Example: local ids 4, 8 and 15 give
     * agendamento/buscar-limpar?ids=4,8,15.
     */
    public void limparAgendamentos() {
        if (erro) return;
        Uri uri = VistoriaContract.AgendamentoEntry.CONTENT_URI;
        // Agendamentos with avulsa other than 0 or null are not sent, so this method never removes
        // them.
        String selection = "agendamento.id_vistoriador = " + PreferencesUtil.getIdUsuario(getApplicationContext())
                + " AND (agendamento.avulsa = 0 OR agendamento.avulsa is null)";
        Cursor cur = getContentResolver().query(uri, null, selection, null, null);
        List<Long> ids = new ArrayList<>();
        while (cur.moveToNext()) {
            ids.add(cur.getLong(cur.getColumnIndex("_id")));
        }
        // With nothing to send, the step still counts itself once, so the finished count can reach
        // the total.
        if(ids.isEmpty()){
            cur.close();
            enviarBroadcast(null, true);
            return;
        }
        String url = "agendamento/buscar-limpar?ids=" + TextUtils.join(",", ids);
        cur.close();
        RestClient.getSync(this, url, headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                enviarBroadcast("Limpando agendamentos", false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    try {
                       Gson gson = new Gson();
                       List<Long> ids = Arrays.asList(gson.fromJson(new String(bytes), Long[].class));
                       if (ids != null && !ids.isEmpty()) {
                           for (Long id : ids) {
                               // Each returned id is removed with removerArquivos false, so its
                               // files stay on disk.
                               removerAgendamento(id, false);
                           }
                       }
                    } catch (Exception e) {
                        Log.e("Sincronizar Activity", "Erro agendamento", e);
                        erro = true;
                        PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível sincronizar os agendamentos");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] data, Throwable throwable) {
                erro = true;
                if (data != null) {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), new String(data));
                } else {
                    PreferencesUtil.salvarMensagemSincronizacao(getApplicationContext(), "Não foi possível conectar com o servidor, verifique o sinal da sua internet");
                }
            }

            @Override
            public void onFinish() {
                enviarBroadcast(null, true);
            }
        });
    }

    /**
     * Inserts a new agendamento with a random palette color, then its model vistoria and its
     * comparison vistoria, each only when present. The values come already filled by
     * sincronizarAgendamento.
     */
    private void salvarNovoAgendamento(Agendamento agendamento, ContentValues agendamentoValores) {
        agendamentoValores.put("cor", PaletaCor.getPaletaCorAleatoria().getCor());
        getContentResolver().insert(VistoriaContract.AgendamentoEntry.CONTENT_URI, agendamentoValores);
        if (agendamento.getVistoriaModelo() != null) {
            salvarVistoria(agendamento.getVistoriaModelo(), agendamento, MODELO);
        }
        if (agendamento.getVistoriaComparacao() != null) {
            salvarVistoria(agendamento.getVistoriaComparacao(), agendamento, COMPARACAO);
        }
    }

    /**
     * Writes one vistoria and its tree: signatures, rooms, each room's items and subitems,
     * furniture, accessories and damages, and for a comparison also its contestations. Each child
     * row gets its parent's new local id, read back from the insert URI.
     */
    private void salvarVistoria(Vistoria vistoria, Agendamento agendamento, int tipo) {

        ContentValues vistoriaValues = new ContentValues();
        vistoriaValues.put("tipo_vistoria", agendamento.getTipoVistoria());
        vistoriaValues.put("id_agendamento", agendamento.getId());
        vistoriaValues.put("id_vistoriador", agendamento.getIdVistoriador());
        // id_empresa is the user's company, not the agendamento's.
        vistoriaValues.put("id_empresa", usuario.getIdEmpresa());
        vistoriaValues.put("id_empresa_filial", agendamento.getIdEmpresaFilial());
        // id_mobile is a new token from gerarToken(10); removerAgendamento uses it as the name of
        // the vistoria's folder under getBasePath.
        vistoriaValues.put("id_mobile", MidevexUtil.gerarToken(10));
        vistoriaValues.put("concluido", false);
        vistoriaValues.put("enviando", false);
        vistoriaValues.put("cor", PaletaCor.getPaletaCorAleatoria().getCor());
        vistoriaValues.put("endereco", agendamento.getEnderecoImovel());
        vistoriaValues.put("medidor_agua", vistoria.getMedidorAgua());
        vistoriaValues.put("medidor_energia", vistoria.getMedidorEnergia());
        vistoriaValues.put("medidor_energia_2", vistoria.getMedidorEnergia2());
        vistoriaValues.put("medidor_agua_quente", vistoria.getMedidorAguaQuente());
        vistoriaValues.put("medidor_gas", vistoria.getMedidorGas());
        vistoriaValues.put("situacao_agua", vistoria.getSituacaoAgua());
        vistoriaValues.put("situacao_agua_quente", vistoria.getSituacaoAguaQuente());
        vistoriaValues.put("situacao_energia", vistoria.getSituacaoEnergia());
        vistoriaValues.put("situacao_energia_2", vistoria.getSituacaoEnergia2());
        vistoriaValues.put("situacao_gas", vistoria.getSituacaoGas());
        vistoriaValues.put("obs", vistoria.getObservacao());
        vistoriaValues.put("obs_interna", vistoria.getObservacaoInterna());
        vistoriaValues.put("chaves", vistoria.getChaves());
        vistoriaValues.put("locatario", agendamento.getLocatario());
        // A null faxinado is stored as 0.
        vistoriaValues.put("faxinado", (vistoria.getFaxinado() != null && vistoria.getFaxinado()) ? 1 : 0);
        vistoriaValues.put("id_imovel", agendamento.getIdImovel());
        // Only a comparison vistoria gets the meter readings; both kinds get the meter ids and
        // situations above.
        if (tipo == MODELO) {
            vistoriaValues.put("comparacao", 0);
        } else {
            vistoriaValues.put("comparacao", 1);
            vistoriaValues.put("leitura_agua", vistoria.getLeituraAgua());
            vistoriaValues.put("leitura_energia", vistoria.getLeituraEnergia());
            vistoriaValues.put("leitura_energia_2", vistoria.getLeituraEnergia2());
            vistoriaValues.put("leitura_agua_quente", vistoria.getLeituraAguaQuente());
            vistoriaValues.put("leitura_gas", vistoria.getLeituraGas());
        }
        Uri vistoriaUri = getContentResolver().insert(VistoriaContract.VistoriaEntry.CONTENT_URI, vistoriaValues);
        // The new row id is taken from the returned URI; signatures, rooms and contestations below
        // need it as id_vistoria.
        Long idVistoria = VistoriaContract.getIdFromUri(vistoriaUri);
        if (vistoria.getAssinaturas() != null && !vistoria.getAssinaturas().isEmpty()) {
            for (Assinatura assinatura : vistoria.getAssinaturas()) {
                ContentValues assinaturaValues = new ContentValues();
                assinaturaValues.put("descricao", assinatura.getDescricao());
                assinaturaValues.put("id_tipo_assinatura", assinatura.getIdTipoAssinatura());
                assinaturaValues.put("tipo_assinatura", assinatura.getTipoAssinatura());
                assinaturaValues.put("id_vistoria", idVistoria);
                assinaturaValues.put("id_mobile", MidevexUtil.gerarToken(8));
                getContentResolver().insert(VistoriaContract.AssinaturaEntry.CONTENT_URI, assinaturaValues);
            }
        }
        if (vistoria.getAmbientesVistoriasTO() != null && !vistoria.getAmbientesVistoriasTO().isEmpty()) {
            for (AmbienteVistoria ambienteVistoria : vistoria.getAmbientesVistoriasTO()) {
                ContentValues ambienteVistoriaValues = new ContentValues();
                // cod_comparativo keeps the server's comparison code for the room; id_mobile gets
                // a new gerarToken(8) value.
                ambienteVistoriaValues.put("cod_comparativo", ambienteVistoria.getIdComparativo());
                ambienteVistoriaValues.put("id_mobile", MidevexUtil.gerarToken(8));
                ambienteVistoriaValues.put("complemento", ambienteVistoria.getComplemento());
                ambienteVistoriaValues.put("id_ambiente", ambienteVistoria.getIdAmbiente());
                ambienteVistoriaValues.put("id_vistoria", idVistoria);
                ambienteVistoriaValues.put("outro_ambiente", ambienteVistoria.getOutroAmbiente());
                ambienteVistoriaValues.put("cor", PaletaCor.getPaletaCorAleatoria().getCor());
                Uri ambienteVistoriaUri = getContentResolver().insert(VistoriaContract.AmbienteVistoriaEntry.CONTENT_URI, ambienteVistoriaValues);
                // The room's local id, needed by its items, furniture, accessories and damages.
                Long idAmbienteVistoria = VistoriaContract.getIdFromUri(ambienteVistoriaUri);
                if (ambienteVistoria.getItensAmbientesTo() != null && !ambienteVistoria.getItensAmbientesTo().isEmpty()) {
                    for (ItemAmbiente itemAmbiente : ambienteVistoria.getItensAmbientesTo()) {
                        // Each top-level item is saved first, so its new id can become the
                        // id_item_pai of its subitems.
                        Long idItemAmbiente = salvarItem(itemAmbiente, idAmbienteVistoria, null, false);
                        if (itemAmbiente.getItensAmbientesFilhos() != null && !itemAmbiente.getItensAmbientesFilhos().isEmpty()) {
                            for (ItemAmbiente subitem : itemAmbiente.getItensAmbientesFilhos()) {
                                salvarItem(subitem, idAmbienteVistoria, idItemAmbiente, true);
                            }
                        }
                    }
                }
                if (ambienteVistoria.getMobiliasTo() != null && !ambienteVistoria.getMobiliasTo().isEmpty()) {
                    for (Mobilia mobilia : ambienteVistoria.getMobiliasTo()) {
                        ContentValues mobiliaValues = new ContentValues();
                        mobiliaValues.put("id_ambiente_vistoria", idAmbienteVistoria);
                        mobiliaValues.put("cod_comparativo", mobilia.getIdComparativo());
                        mobiliaValues.put("descricao", mobilia.getDescricao());
                        mobiliaValues.put("quantidade", mobilia.getQuantidade());
                        getContentResolver().insert(VistoriaContract.MobiliaEntry.CONTENT_URI, mobiliaValues);
                    }
                }
                if (ambienteVistoria.getAcessoriosTo() != null && !ambienteVistoria.getAcessoriosTo().isEmpty()) {
                    for (Acessorio acessorio : ambienteVistoria.getAcessoriosTo()) {
                        ContentValues acessorioValues = new ContentValues();
                        acessorioValues.put("id_ambiente_vistoria", idAmbienteVistoria);
                        acessorioValues.put("cod_comparativo", acessorio.getIdComparativo());
                        acessorioValues.put("descricao", acessorio.getDescricao());
                        acessorioValues.put("quantidade", acessorio.getQuantidade());
                        getContentResolver().insert(VistoriaContract.AcessorioEntry.CONTENT_URI, acessorioValues);
                    }
                }
                if (ambienteVistoria.getDanos() != null && !ambienteVistoria.getDanos().isEmpty()) {
                    for (DanoAmbiente dano : ambienteVistoria.getDanos()) {
                        ContentValues danoValues = new ContentValues();
                        danoValues.put("id_ambiente_vistoria", idAmbienteVistoria);
                        danoValues.put("descricao", dano.getDescricao());
                        danoValues.put("observacao", dano.getObservacao());
                        if (dano.getValor() != null) {
                            // Stored in cents like the damage-type price; a null value leaves the
                            // column unset instead of throwing.
                            danoValues.put("valor", dano.getValor().multiply(new BigDecimal(100)).intValue());
                        }
                        getContentResolver().insert(VistoriaContract.DanoAmbienteEntry.CONTENT_URI, danoValues);
                    }
                }
            }
        }
        // Contestations are kept only for the comparison vistoria; a model's list is ignored.
        if (vistoria.getContestacoes() != null && !vistoria.getContestacoes().isEmpty() && tipo == COMPARACAO) {
            for (Contestacao contestacao : vistoria.getContestacoes()) {
                ContentValues contestacaoValues = new ContentValues();
                contestacaoValues.put("descricao", contestacao.getDescricao());
                // id_ambiente_vistoria here is the server's value from the response, not one of
                // the local room ids created above.
                contestacaoValues.put("id_ambiente_vistoria", contestacao.getIdAmbienteVistoria());
                contestacaoValues.put("nome_ambiente_vistoria", contestacao.getNomeAmbienteVistoria());
                contestacaoValues.put("codigoComparacaoAmbienteVistoria", contestacao.getCodigoComparacaoAmbienteVistoria());
                contestacaoValues.put("id_vistoria", idVistoria);
                contestacaoValues.put("id_item_ambiente", contestacao.getIdItemAmbiente());
                contestacaoValues.put("id_mobilia", contestacao.getIdMobilia());
                contestacaoValues.put("id_acessorio", contestacao.getIdAcessorio());
                contestacaoValues.put("nome", contestacao.getNome());
                contestacaoValues.put("comentario", contestacao.getComentario());
                contestacaoValues.put("rejeitado", (contestacao.getRejeitado() != null && contestacao.getRejeitado()) ? 1 : 0);
                contestacaoValues.put("tipo", contestacao.getTipoContestacao());
                getContentResolver().insert(VistoriaContract.ContestacaoEntry.CONTENT_URI, contestacaoValues);
            }
        }
    }

    /**
     * Inserts one room item and returns its new local id. With isFilho true it marks the row as a
     * subitem of idItem; with false idItem is not written.
     */
    private Long salvarItem(ItemAmbiente item, Long idAmbienteVistoria, Long idItem, boolean isFilho) {
        ContentValues itemAmbienteValues = new ContentValues();
        itemAmbienteValues.put("id_ambiente_vistoria", idAmbienteVistoria);
        itemAmbienteValues.put("id_item", item.getIdItem());
        itemAmbienteValues.put("outro_item", item.getOutroItem());
        itemAmbienteValues.put("id_material", item.getIdMaterial());
        itemAmbienteValues.put("outro_material", item.getOutroMaterial());
        itemAmbienteValues.put("id_pintura", item.getIdPintura());
        itemAmbienteValues.put("outra_pintura", item.getOutraPintura());
        itemAmbienteValues.put("id_cor", item.getIdCor());
        itemAmbienteValues.put("outra_cor", item.getOutraCor());
        itemAmbienteValues.put("id_status", item.getIdStatus());
        itemAmbienteValues.put("estado", item.getEstado());
        itemAmbienteValues.put("estado_cor", item.getEstadoCor());
        itemAmbienteValues.put("complemento", item.getComplemento());
        // A missing comparison code is replaced by a new gerarToken(10) value, so every item row
        // written here has a cod_comparativo.
        if (item.getIdComparativo() != null) {
            itemAmbienteValues.put("cod_comparativo", item.getIdComparativo());
        } else {
            itemAmbienteValues.put("cod_comparativo", MidevexUtil.gerarToken(10));
        }
        itemAmbienteValues.put("cor", PaletaCor.getPaletaCorAleatoria().getCor());
        itemAmbienteValues.put("qtd", item.getQuantidade());
        if (isFilho) {
            itemAmbienteValues.put("is_subitem", 1);
            itemAmbienteValues.put("id_item_pai", idItem);
        } else {
            itemAmbienteValues.put("is_subitem", 0);
        }
        Uri itemAmbienteUri = getContentResolver().insert(VistoriaContract.ItemAmbienteEntry.CONTENT_URI, itemAmbienteValues);
        // salvarVistoria passes this id as idItem when saving the item's children.
        return VistoriaContract.getIdFromUri(itemAmbienteUri);
    }

    /**
     * Deletes an agendamento and every local row of its vistorias that the URIs below select. With
     * removerArquivos true it first deletes the folder of its model vistoria.
     */
    private void removerAgendamento(Long idAgendamento, boolean removerArquivos) {
        if (removerArquivos) {
            // Only the model vistoria (comparacao 0 or null) is looked up, and only the first
            // match's folder is deleted.
            String selection = "id_agendamento = "
                    + idAgendamento + " AND (comparacao = 0 OR comparacao is null)";
            Cursor cur = getContentResolver().query(VistoriaContract.VistoriaEntry.CONTENT_URI, null, selection, null, null);
            if (cur != null && cur.moveToNext()) {
                String mobileId = cur.getString(cur.getColumnIndex("id_mobile"));
                // The folder is getBasePath() followed by the vistoria's id_mobile, the token
                // written by salvarVistoria.
                String filePath = getBasePath() + File.separator + mobileId;
                File file = new File(filePath);
                MidevexUtil.deleteFileRecursive(file);
            }
        }
        // Rows under rooms go first (items, accessories, furniture, damages), then rooms,
        // signatures and vistorias, and the agendamento row last; each of these URIs selects by
        // agendamento id.
        getContentResolver().delete(VistoriaContract.ItemAmbienteEntry.buildUriItemAmbienteAgendamento(idAgendamento), null, null);
        getContentResolver().delete(VistoriaContract.AcessorioEntry.buildUriAcessorioAgendamento(idAgendamento), null, null);
        getContentResolver().delete(VistoriaContract.MobiliaEntry.buildUriMobiliaAgendamento(idAgendamento), null, null);
        getContentResolver().delete(VistoriaContract.DanoAmbienteEntry.buildUriDanoAmbienteAgendamento(idAgendamento), null, null);
        getContentResolver().delete(VistoriaContract.AmbienteVistoriaEntry.buildUriAmbienteVistoriaAgendamento(idAgendamento), null, null);
        getContentResolver().delete(VistoriaContract.AssinaturaEntry.buildUriAssinaturaAgendamento(idAgendamento), null, null);
        getContentResolver().delete(VistoriaContract.VistoriaEntry.buildUriVistoriaAgendamento(idAgendamento), null, null);
        getContentResolver().delete(VistoriaContract.AgendamentoEntry.CONTENT_URI, "_id=" + idAgendamento, null);
    }

    /**
     * Writes dataHoraServidor into the company row; no other column of that row changes.
     */
    private void updateDataSincronizacao(long idEmpresa) {
        if (erro) return;
        ContentValues empresaValores = new ContentValues();
        empresaValores.put("data_sincronizacao", dataHoraServidor);
        getContentResolver().update(VistoriaContract.EmpresaEntry.CONTENT_URI, empresaValores, "_id=" + idEmpresa, null);

    }

    /**
     * Base folder for vistoria files: the app's external files folder "Vistoria" on API 30
     * (Android 11) and later, and the public DCIM/Vistoria folder before that.
     */
    public String getBasePath() {
        String path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            path = getExternalFilesDir("Vistoria").getPath();
        } else {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Vistoria";
        }

        return path;
    }
}
