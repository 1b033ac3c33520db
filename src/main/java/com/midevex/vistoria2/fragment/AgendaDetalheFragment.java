/*
 * Shows one agendamento row, chosen by the ID_AGENDAMENTO argument, together with its primary
 * vistoria row (comparacao 0 or null), and offers menu actions on them. Two CursorLoaders feed
 * onLoadFinished. One fills the agendamento panel and builds an Agendamento object; the other
 * fills the meter fields and then runs direct ContentResolver queries to rebuild the contestação,
 * dano and ambiente lists. The fields idVistoria, canDelete, vistoriaConcluida and menu are shared
 * by the loader callbacks and ajustarMenuOptions, so menu visibility is recomputed whenever either
 * side changes. The floating button can create a vistoria row only after the agendamento loader
 * has delivered, and it starts a location service that onResume stops again.
 */
package com.midevex.vistoria2.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.activity.EmailActivity;
import com.midevex.vistoria2.activity.VistoriaActivity;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.Acessorio;
import com.midevex.vistoria2.entity.Agendamento;
import com.midevex.vistoria2.entity.ItemAmbiente;
import com.midevex.vistoria2.entity.Mobilia;
import com.midevex.vistoria2.entity.TipoResponsavel;
import com.midevex.vistoria2.service.LocalizacaoService;
import com.midevex.vistoria2.util.MidevexUtil;
import com.midevex.vistoria2.util.PreferencesUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own LoaderCallbacks, so both loaders report to onCreateLoader and onLoadFinished
 * here and are told apart by the integer id passed to initLoader.
 */
public class AgendaDetalheFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader ids used as switch keys in onCreateLoader and onLoadFinished. Both are registered in
     * onViewCreated, so they must stay distinct.
     */
    private static final int AGENDAMENTO_LOADER = 0;
    private static final int VISTORIA_LOADER = 1;
    /**
     * Most value TextViews below have a matching Label view, and onLoadFinished shows or hides
     * each pair together, so a field with no data leaves no orphan caption.
     */
    private TextView tvData;
    private TextView tvEndereco;
    private TextView tvEnderecoLabel;
    private TextView tvSolicitado;
    private TextView tvObs;
    private TextView tvContato;
    private TextView tvTelContato;
    private TextView tvTipo;
    private TextView tvObsVist;
    private TextView tvObsVistLabel;
    private TextView tvObsInternaVist;
    private TextView tvObsInternaVistLabel;
    private TextView tvChaves;
    private TextView tvChavesLabel;
    private TextView tvMedidorEnergia;
    private TextView tvMedidorEnergiaLabel;
    private TextView tvLeituraEnergia;
    private TextView tvLeituraEnergiaLabel;
    private TextView tvSituacaoEnergia;
    private TextView tvSituacaoEnergiaLabel;
    private TextView tvMedidorEnergia2;
    private TextView tvMedidorEnergiaLabel2;
    private TextView tvLeituraEnergia2;
    private TextView tvLeituraEnergiaLabel2;
    private TextView tvSituacaoEnergia2;
    private TextView tvSituacaoEnergiaLabel2;
    private TextView tvMedidorAgua;
    private TextView tvMedidorAguaLabel;
    private TextView tvLeituraAgua;
    private TextView tvLeituraAguaLabel;
    private TextView tvSituacaoAgua;
    private TextView tvSituacaoAguaLabel;
    private TextView tvMedidorAguaQuente;
    private TextView tvMedidorAguaQuenteLabel;
    private TextView tvLeituraAguaQuente;
    private TextView tvLeituraAguaQuenteLabel;
    private TextView tvSituacaoAguaQuente;
    private TextView tvSituacaoAguaQuenteLabel;
    private TextView tvMedidorGas;
    private TextView tvMedidorGasLabel;
    private TextView tvLeituraGas;
    private TextView tvLeituraGasLabel;
    private TextView tvSituacaoGas;
    private TextView tvSituacaoGasLabel;

    /**
     * Section panels. rlContestacao and rlDanos become visible only once at least one row of their
     * kind is found; rlAgendamento and rlVistoria follow their loaders.
     */
    private RelativeLayout rlAgendamento;
    private RelativeLayout rlContestacao;
    private RelativeLayout rlDanos;
    private RelativeLayout rlVistoria;
    /**
     * Caption that shows the running sum in valorTotalDano; it is made visible only when that sum
     * is above zero.
     */
    private TextView tvValorTotalDano;

    /**
     * Containers filled with views inflated at run time. Each is emptied with removeAllViews
     * before refilling, because onLoadFinished can be delivered again for the same loader.
     */
    private LinearLayout llAmbientesContestados;
    private LinearLayout llDanos;
    private LinearLayout llAmbientes;

    /**
     * Primary key of the vistoria row. It stays null until VISTORIA_LOADER finds a row or the
     * button inserts one, and the complete and menu logic treat null and 0 alike as "no vistoria
     * yet".
     */
    private Long idVistoria;
    /**
     * Address taken from the agendamento cursor. It is handed to MapDialog and
     * ReplicarVistoriaDialog, so it is null if those actions are used before AGENDAMENTO_LOADER
     * delivers.
     */
    private String endereco;
    /**
     * Read from the arguments Bundle; Bundle.getInt yields 0 when the key is absent, so a Bundle
     * without the key gives 0, while a missing Bundle leaves this null.
     */
    private Integer idAgendamento;
    /**
     * Built from the agendamento cursor in onLoadFinished. The button's click handler copies its
     * ids and address into a new vistoria row, so that handler returns early while this is null.
     */
    private Agendamento agendamento;

    /**
     * Becomes true only when the agendamento has no parseable data_inicio; ajustarMenuOptions uses
     * it to show the delete action.
     */
    private Boolean canDelete = false;
    /**
     * The id_mobile of the vistoria row, either generated on the first button tap or read from the
     * vistoria cursor. It is passed on to VistoriaActivity.
     */
    private String idVistoriaMobile;
    /**
     * Set to true when the agendamento's checklist column equals 1 and forwarded to
     * VistoriaActivity. Nothing in this class sets it back to false.
     */
    private Boolean checklist = false;
    /**
     * Mirrors the concluido column. ajustarMenuOptions uses it to choose which of the two
     * complete/uncomplete actions is visible.
     */
    private boolean vistoriaConcluida = false;

    /**
     * Held from onCreateOptionsMenu so the loader callbacks can change item visibility later. It
     * is null until the menu has been created, which ajustarMenuOptions checks for.
     */
    private Menu menu;
    /**
     * Sum of the dano values as BigDecimal, reset to zero at the start of every VISTORIA_LOADER
     * delivery so a reload does not add the same danos twice.
     */
    private BigDecimal valorTotalDano = new BigDecimal(0);

    /**
     * Intent for LocalizacaoService, created in onCreateView. The button starts the service with
     * it and onResume stops it.
     */
    Intent localizacaoService;

    /**
     * Binds every view reference, applies the address label variant, checks whether the vistoria
     * is being sent and wires the floating button; the data itself arrives later through the
     * loaders.
     */
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstance) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        View rootView = inflator.inflate(R.layout.fragment_agenda_detalhe, container, false);
        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        // Without this call onCreateOptionsMenu would not be invoked, and menu would stay null for
        // ajustarMenuOptions.
        setHasOptionsMenu(true);

        rlAgendamento = rootView.findViewById(R.id.layout_panel_agendamento);
        rlContestacao = rootView.findViewById(R.id.layout_panel_contestacao);
        rlDanos = rootView.findViewById(R.id.layout_panel_danos);
        rlVistoria = rootView.findViewById(R.id.layout_panel_vistoria);

        llAmbientesContestados = rootView.findViewById(R.id.ll_ambientes_contestados);
        llDanos = rootView.findViewById(R.id.ll_danos);
        llAmbientes = rootView.findViewById(R.id.ll_ambientes);

        tvData = rootView.findViewById(R.id.tv_data);
        tvEndereco = rootView.findViewById(R.id.tv_endereco);
        tvEnderecoLabel = rootView.findViewById(R.id.tv_label_endereco);
        tvSolicitado = rootView.findViewById(R.id.tv_solicitado);
        tvObs = rootView.findViewById(R.id.tv_obs);

        tvContato = rootView.findViewById(R.id.tv_contato);
        tvTelContato = rootView.findViewById(R.id.tv_tel_contato);
        tvTipo = rootView.findViewById(R.id.tv_tipo);

        tvObsVist = rootView.findViewById(R.id.tv_obs_v);
        tvObsVistLabel = rootView.findViewById(R.id.tv_label_obs_v);
        tvObsInternaVist = rootView.findViewById(R.id.tv_obs_interna_v);
        tvObsInternaVistLabel = rootView.findViewById(R.id.tv_label_obs_interna_v);
        tvChaves = rootView.findViewById(R.id.tv_chaves);
        tvChavesLabel = rootView.findViewById(R.id.tv_label_chaves);

        tvMedidorEnergia = rootView.findViewById(R.id.tv_medidor_energia);
        tvMedidorEnergiaLabel = rootView.findViewById(R.id.tv_label_medidor_energia);
        tvLeituraEnergia = rootView.findViewById(R.id.tv_leitura_energia);
        tvLeituraEnergiaLabel = rootView.findViewById(R.id.tv_label_leitura_energia);
        tvSituacaoEnergia = rootView.findViewById(R.id.tv_situacao_energia);
        tvSituacaoEnergiaLabel = rootView.findViewById(R.id.tv_label_situacao_energia);

        tvMedidorEnergia2 = rootView.findViewById(R.id.tv_medidor_energia_2);
        tvMedidorEnergiaLabel2 = rootView.findViewById(R.id.tv_label_medidor_energia_2);
        tvLeituraEnergia2 = rootView.findViewById(R.id.tv_leitura_energia_2);
        tvLeituraEnergiaLabel2 = rootView.findViewById(R.id.tv_label_leitura_energia_2);
        tvSituacaoEnergia2 = rootView.findViewById(R.id.tv_situacao_energia_2);
        tvSituacaoEnergiaLabel2 = rootView.findViewById(R.id.tv_label_situacao_energia_2);

        tvMedidorAgua = rootView.findViewById(R.id.tv_medidor_agua);
        tvMedidorAguaLabel = rootView.findViewById(R.id.tv_label_medidor_agua);
        tvLeituraAgua = rootView.findViewById(R.id.tv_leitura_agua);
        tvLeituraAguaLabel = rootView.findViewById(R.id.tv_label_leitura_agua);
        tvSituacaoAgua = rootView.findViewById(R.id.tv_situacao_agua);
        tvSituacaoAguaLabel = rootView.findViewById(R.id.tv_label_situacao_agua);

        tvMedidorAguaQuente = rootView.findViewById(R.id.tv_medidor_agua_quente);
        tvMedidorAguaQuenteLabel = rootView.findViewById(R.id.tv_label_medidor_agua_quente);
        tvLeituraAguaQuente = rootView.findViewById(R.id.tv_leitura_agua_quente);
        tvLeituraAguaQuenteLabel = rootView.findViewById(R.id.tv_label_leitura_agua_quente);
        tvSituacaoAguaQuente = rootView.findViewById(R.id.tv_situacao_agua_quente);
        tvSituacaoAguaQuenteLabel = rootView.findViewById(R.id.tv_label_situacao_agua_quente);

        tvMedidorGas = rootView.findViewById(R.id.tv_medidor_gas);
        tvMedidorGasLabel = rootView.findViewById(R.id.tv_label_medidor_gas);
        tvLeituraGas = rootView.findViewById(R.id.tv_leitura_gas);
        tvLeituraGasLabel = rootView.findViewById(R.id.tv_label_leitura_gas);
        tvSituacaoGas = rootView.findViewById(R.id.tv_situacao_gas);
        tvSituacaoGasLabel = rootView.findViewById(R.id.tv_label_situacao_gas);
        tvValorTotalDano = rootView.findViewById(R.id.tv_label_valor_total_dano);

        // When PreferencesUtil reports the company nationality as "PORTUGAL", only the address
        // caption text changes; any other value, including null, keeps the layout's default text.
        if("PORTUGAL".equals(PreferencesUtil.getNacionalidadeEmpresa(getContext()))){
            tvEnderecoLabel.setText("Morada:");
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The schedule key comes only from the arguments; every later query and both loaders
            // build their selections from this value.
            this.idAgendamento = arguments.getInt("ID_AGENDAMENTO");
        }

        // Synchronous query done before the loaders run, so the button is hidden before the user
        // can tap it when the vistoria is flagged as being sent.
        if(idAgendamento != null){
            String[] projection = {
                    "_id", "enviando"
            };
            // Same filter as VISTORIA_LOADER and removerAgendamento: it picks the primary vistoria
            // of the schedule, where comparacao is 0 or null, and excludes comparison rows.
            String selection = "id_agendamento = " + idAgendamento + " AND (comparacao = 0 OR comparacao is null)";
            Cursor cVistoria = getContext().getContentResolver().query(VistoriaContract.VistoriaEntry.CONTENT_URI,
                    projection,
                    selection,
                    null,
                    null);
            if(cVistoria != null) {
                // Only the first matching row is examined; if no vistoria exists yet, the button
                // stays visible.
                if(cVistoria.moveToNext()){
                    // An enviando value of 1 hides the button and shows a message that never times
                    // out; any other value, including 0 for a row inserted by this screen, leaves
                    // editing allowed.
                    if(cVistoria.getLong(cVistoria.getColumnIndex("enviando")) == 1){
                        // esconde botão, vistoria está sendo enviada
                        fab.setVisibility(View.GONE);
                        CoordinatorLayout mCoordinatorLayout = rootView.findViewById(R.id.coordinator_layout);
                        String mensagem = this.getResources().getString(R.string.nao_editar_vistoria);
                        // LENGTH_INDEFINITE keeps the Snackbar on screen until it is dismissed or
                        // replaced, so the warning stays while the screen is open.
                        Snackbar mensagemEnviandoVistoria = Snackbar.make(mCoordinatorLayout, mensagem, Snackbar.LENGTH_INDEFINITE);
                        mensagemEnviandoVistoria.show();
                    }
                }
            }
            cVistoria.close();

        }

        // Built here so it exists before onResume, which runs after onCreateView in the fragment
        // lifecycle and passes this Intent to stopService.
        localizacaoService = new Intent(getContext(), LocalizacaoService.class);

        // The click creates the vistoria if needed, records its id, starts location tracking and
        // opens VistoriaActivity, in that order.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap creates the vistoria row from the loaded Agendamento. Until
                // AGENDAMENTO_LOADER has delivered the schedule, agendamento is still null and the
                // tap does nothing. Later taps reuse idVistoria.
                if (idVistoria == null) {
                    if (agendamento == null)
                        return;
                    // The new vistoria row copies the schedule key and the company, branch,
                    // inspector and property ids plus the address from the loaded Agendamento.
                    ContentValues vistoriaValues = new ContentValues();
                    vistoriaValues.put("id_agendamento",
                            idAgendamento);
                    vistoriaValues.put("id_empresa",
                            agendamento.getIdEmpresa());
                    vistoriaValues.put("id_empresa_filial",
                            agendamento.getIdEmpresaFilial());
                    // Generated once, at row creation. removerAgendamento later reads it back from
                    // id_mobile as the name of the folder to delete under getBasePath.
                    idVistoriaMobile = MidevexUtil.gerarToken(10);
                    vistoriaValues.put("id_mobile",
                            idVistoriaMobile);
                    vistoriaValues.put("id_vistoriador",
                            agendamento.getIdVistoriador());
                    vistoriaValues.put("id_imovel",
                            agendamento.getIdImovel());
                    vistoriaValues.put("endereco",
                            agendamento.getEnderecoImovel());

                    // All three flags start at 0: not concluded, not being sent, and a primary row
                    // rather than a comparison, so the comparacao filters used elsewhere match it.
                    vistoriaValues.put("concluido", Integer.valueOf(0));
                    vistoriaValues.put("enviando", Integer.valueOf(0));
                    vistoriaValues.put("comparacao", Integer.valueOf(0));

                    // The provider returns the Uri of the inserted row; getIdFromUri turns it into
                    // the id kept in idVistoria, so later taps skip the insert.
                    Uri uri = getActivity().getContentResolver().insert(
                            VistoriaContract.VistoriaEntry.CONTENT_URI,
                            vistoriaValues
                    );
                    idVistoria = VistoriaContract.getIdFromUri(uri);
                }
                // The id is stored through PreferencesUtil before the activity starts, on every
                // tap and not just the first.
                PreferencesUtil.salvarIdVistoria(getActivity(), idVistoria);
                // Started here and stopped in onResume, so tracking runs while the user is away in
                // VistoriaActivity and ends when this screen resumes.
                iniciarServicoLocalizacao();

                // idVistoria, idAgendamento, idVistoriaMobile and checklist are passed as extras;
                // idVistoriaMobile may still be null if the vistoria loader has not delivered and
                // no row was inserted here.
                Intent intent = new Intent(getActivity(), VistoriaActivity.class);
                intent.putExtra("idVistoria", idVistoria);
                intent.putExtra("idAgendamento", idAgendamento);
                intent.putExtra("idVistoriaMobile", idVistoriaMobile);
                intent.putExtra("checklist", checklist);
                startActivity(intent);
                // Custom slide animations for the transition into VistoriaActivity, applied right
                // after startActivity as overridePendingTransition expects.
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });
        return rootView;
    }

    /**
     * Builds one of the two cursor loaders from idAgendamento. Both run on the loader's background
     * thread and deliver to onLoadFinished.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        switch (i) {
            case AGENDAMENTO_LOADER:
                // Loads the single agendamento row through the id Uri built by
                // buildAgendamentoUri, with the provider's default projection and order.
                return new CursorLoader(getActivity(),
                        VistoriaContract.AgendamentoEntry.buildAgendamentoUri(idAgendamento),
                        null,
                        null,
                        null,
                        null
                );
            case VISTORIA_LOADER:
                // Loads only the primary vistoria of this schedule, where comparacao is 0 or null,
                // the same row checked in onCreateView.
                String selection = "id_agendamento = " + idAgendamento + " AND (comparacao = 0 OR comparacao is null)";
                return new CursorLoader(getActivity(),
                        VistoriaContract.VistoriaEntry.CONTENT_URI,
                        null,
                        selection,
                        null,
                        null
                );
        }
        // Reached only for an id other than the two constants; none is registered in
        // onViewCreated.
        return null;
    }

    /**
     * Both deliveries share this method. Agendamento data fills the header and builds agendamento;
     * vistoria data fills the meter panel and then rebuilds three view lists with nested queries
     * run on the calling thread.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case AGENDAMENTO_LOADER:
                // An empty cursor leaves the panel at its layout default and agendamento null,
                // which keeps the floating button inert.
                if (cursor.moveToFirst()) {
                    rlAgendamento.setVisibility(View.VISIBLE);
                    // data_inicio is parsed with a pattern that expects a numeric zone offset
                    // after the seconds and then re-rendered as day/month/year hours:minutes; a
                    // null Date from formataData selects the unscheduled branch.
                    Date dataAgendamento = MidevexUtil.formataData("yyyy-MM-dd'T'HH:mm:ssZ",
                            cursor.getString(cursor.getColumnIndex("data_inicio")));
                    if (dataAgendamento != null) {
                        tvData.setText(MidevexUtil.formataData("dd/MM/yyyy HH:mm",
                                dataAgendamento)
                        );
                    } else {
                        // caso não tenha data de agendamento, é possivel excluir a vistoria
                        canDelete = true;
                        // the vistoria loader may have adjusted the menu already
                        ajustarMenuOptions();
                        tvData.setText("Vistoria não agendada");
                    }
                    // Kept in a field for the map and replicate dialogs as well as shown on
                    // screen.
                    endereco = cursor.getString(
                            cursor.getColumnIndex("endereco"));
                    tvEndereco.setText(endereco);

                    tvContato.setText(cursor.getString(
                            cursor.getColumnIndex("nome_contato")
                    ));
                    tvTelContato.setText(cursor.getString(
                            cursor.getColumnIndex("tel_contato")
                    ));
                    tvTipo.setText(cursor.getString(
                            cursor.getColumnIndex("tipo_vistoria")
                    ));
                    tvSolicitado.setText(cursor.getString(
                            cursor.getColumnIndex("solicitante")
                    ));
                    tvObs.setText(cursor.getString(
                            cursor.getColumnIndex("observacao")
                    ));

                    // Only the columns the floating button copies into a new vistoria row are
                    // kept; the other columns are shown on screen but not stored.
                    agendamento = new Agendamento();
                    agendamento.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    agendamento.setIdEmpresa(cursor.getLong(
                            cursor.getColumnIndex("id_empresa")));
                    agendamento.setIdEmpresaFilial(cursor.getLong(
                            cursor.getColumnIndex("id_empresa_filial")));
                    agendamento.setIdVistoriador(cursor.getLong(
                            cursor.getColumnIndex("id_vistoriador")));
                    agendamento.setIdImovel(cursor.getLong(
                            cursor.getColumnIndex("id_imovel")));
                    agendamento.setEnderecoImovel(cursor.getString(
                            cursor.getColumnIndex("endereco")));

                    // The isNull check guards getInt on a missing value; only the exact value 1
                    // enables checklist, so 0 or 2 leave it unchanged.
                    if (!cursor.isNull(cursor.getColumnIndex("checklist"))) {
                        if (cursor.getInt(cursor.getColumnIndex("checklist")) == 1) {
                            checklist = true;
                        }
                    }

                }
                break;
            // Runs when the primary vistoria row arrives. The meter fields come from this cursor;
            // contestações, danos and ambientes come from separate synchronous queries.
            case VISTORIA_LOADER:
                if (cursor.moveToFirst()) {
                    // Any non-zero concluido counts as concluded, for example 1 or 2.
                    vistoriaConcluida = cursor.getInt(cursor.getColumnIndex("concluido")) != 0;
                    idVistoria = cursor.getLong(cursor.getColumnIndex("_id"));
                    // idVistoria and vistoriaConcluida must be assigned before this call; if the
                    // menu does not exist yet, onCreateOptionsMenu repeats the adjustment once it
                    // is created.
                    ajustarMenuOptions();

                    idVistoriaMobile = cursor.getString(cursor.getColumnIndex("id_mobile"));

                    rlVistoria.setVisibility(View.VISIBLE);
                    // Text fields follow one rule, repeated below for keys and every meter number
                    // and reading: a non-null, non-empty string is shown with its label, and null
                    // or "" hides both views.
                    String observacao = cursor.getString(cursor.getColumnIndex("obs"));
                    if (observacao != null && !observacao.isEmpty()) {
                        tvObsVist.setText(observacao);
                        tvObsVist.setVisibility(View.VISIBLE);
                        tvObsVistLabel.setVisibility(View.VISIBLE);
                    } else {
                        tvObsVist.setVisibility(View.GONE);
                        tvObsVistLabel.setVisibility(View.GONE);
                    }

                    String obsInterna = cursor.getString(cursor.getColumnIndex("obs_interna"));
                    if (obsInterna != null && !obsInterna.isEmpty()) {
                        tvObsInternaVist.setText(obsInterna);
                        tvObsInternaVist.setVisibility(View.VISIBLE);
                        tvObsInternaVistLabel.setVisibility(View.VISIBLE);
                    } else {
                        tvObsInternaVist.setVisibility(View.GONE);
                        tvObsInternaVistLabel.setVisibility(View.GONE);
                    }

                    String chaves = cursor.getString(cursor.getColumnIndex("chaves"));
                    if (chaves != null && !chaves.isEmpty()) {
                        tvChaves.setText(chaves);
                        tvChaves.setVisibility(View.VISIBLE);
                        tvChavesLabel.setVisibility(View.VISIBLE);
                    } else {
                        tvChaves.setVisibility(View.GONE);
                        tvChavesLabel.setVisibility(View.GONE);
                    }

                    String medidorEnergia = cursor.getString(cursor.getColumnIndex("medidor_energia"));
                    if (medidorEnergia != null && !medidorEnergia.isEmpty()) {
                        tvMedidorEnergia.setText(medidorEnergia);
                        tvMedidorEnergia.setVisibility(View.VISIBLE);
                        tvMedidorEnergiaLabel.setVisibility(View.VISIBLE);
                    } else {
                        tvMedidorEnergia.setVisibility(View.GONE);
                        tvMedidorEnergiaLabel.setVisibility(View.GONE);
                    }

                    String leituraEnergia = cursor.getString(cursor.getColumnIndex("leitura_energia"));
                    if (leituraEnergia != null && !leituraEnergia.isEmpty()) {
                        tvLeituraEnergia.setText(leituraEnergia);
                        tvLeituraEnergia.setVisibility(View.VISIBLE);
                        tvLeituraEnergiaLabel.setVisibility(View.VISIBLE);
                    } else {
                        tvLeituraEnergia.setVisibility(View.GONE);
                        tvLeituraEnergiaLabel.setVisibility(View.GONE);
                    }

                    // Situação fields are integers. 1 displays "Ligada", any other stored number
                    // such as 0 or 2 displays "Desligada", and a null column hides the value and
                    // its label.
                    if (!cursor.isNull(cursor.getColumnIndex("situacao_energia"))) {
                        int situacaoEnergia = cursor.getInt(cursor.getColumnIndex("situacao_energia"));
                        if(situacaoEnergia == 1){
                            tvSituacaoEnergia.setText("Ligada");
                        } else {
                            tvSituacaoEnergia.setText("Desligada");
                        }
                        tvSituacaoEnergia.setVisibility(View.VISIBLE);
                        tvSituacaoEnergiaLabel.setVisibility(View.VISIBLE);
                    } else {
                        tvSituacaoEnergia.setVisibility(View.GONE);
                        tvSituacaoEnergiaLabel.setVisibility(View.GONE);
                    }

                    // Second energy meter, handled exactly like the first but reading the columns
                    // with the _2 suffix.
                    String medidorEnergia2 = cursor.getString(cursor.getColumnIndex("medidor_energia_2"));
                    if (medidorEnergia2 != null && !medidorEnergia2.isEmpty()) {
                        tvMedidorEnergia2.setText(medidorEnergia2);
                        tvMedidorEnergia2.setVisibility(View.VISIBLE);
                        tvMedidorEnergiaLabel2.setVisibility(View.VISIBLE);
                    } else {
                        tvMedidorEnergia2.setVisibility(View.GONE);
                        tvMedidorEnergiaLabel2.setVisibility(View.GONE);
                    }

                    String leituraEnergia2 = cursor.getString(cursor.getColumnIndex("leitura_energia_2"));
                    if (leituraEnergia2 != null && !leituraEnergia2.isEmpty()) {
                        tvLeituraEnergia2.setText(leituraEnergia2);
                        tvLeituraEnergia2.setVisibility(View.VISIBLE);
                        tvLeituraEnergiaLabel2.setVisibility(View.VISIBLE);
                    } else {
                        tvLeituraEnergia2.setVisibility(View.GONE);
                        tvLeituraEnergiaLabel2.setVisibility(View.GONE);
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("situacao_energia_2"))) {
                        int situacaoEnergia2 = cursor.getInt(cursor.getColumnIndex("situacao_energia_2"));
                        if(situacaoEnergia2 == 1){
                            tvSituacaoEnergia2.setText("Ligada");
                        } else {
                            tvSituacaoEnergia2.setText("Desligada");
                        }
                        tvSituacaoEnergia2.setVisibility(View.VISIBLE);
                        tvSituacaoEnergiaLabel2.setVisibility(View.VISIBLE);
                    } else {
                        tvSituacaoEnergia2.setVisibility(View.GONE);
                        tvSituacaoEnergiaLabel2.setVisibility(View.GONE);
                    }

                    // Water meter fields, same show-or-hide rules as the energy block.
                    String medidorAgua = cursor.getString(cursor.getColumnIndex("medidor_agua"));
                    if (medidorAgua != null && !medidorAgua.isEmpty()) {
                        tvMedidorAgua.setText(medidorAgua);
                        tvMedidorAgua.setVisibility(View.VISIBLE);
                        tvMedidorAguaLabel.setVisibility(View.VISIBLE);
                    } else {
                        tvMedidorAgua.setVisibility(View.GONE);
                        tvMedidorAguaLabel.setVisibility(View.GONE);
                    }

                    String leituraAgua = cursor.getString(cursor.getColumnIndex("leitura_agua"));
                    if (leituraAgua != null && !leituraAgua.isEmpty()) {
                        tvLeituraAgua.setText(leituraAgua);
                        tvLeituraAgua.setVisibility(View.VISIBLE);
                        tvLeituraAguaLabel.setVisibility(View.VISIBLE);
                    } else {
                        tvLeituraAgua.setVisibility(View.GONE);
                        tvLeituraAguaLabel.setVisibility(View.GONE);
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("situacao_agua"))) {
                        int situacaoAgua = cursor.getInt(cursor.getColumnIndex("situacao_agua"));
                        if(situacaoAgua == 1){
                            tvSituacaoAgua.setText("Ligada");
                        } else {
                            tvSituacaoAgua.setText("Desligada");
                        }
                        tvSituacaoAgua.setVisibility(View.VISIBLE);
                        tvSituacaoAguaLabel.setVisibility(View.VISIBLE);
                    } else {
                        tvSituacaoAgua.setVisibility(View.GONE);
                        tvSituacaoAguaLabel.setVisibility(View.GONE);
                    }

                    // Hot-water meter fields, same rules, reading the columns with the agua_quente
                    // suffix.
                    String medidorAguaQuente = cursor.getString(cursor.getColumnIndex("medidor_agua_quente"));
                    if (medidorAguaQuente != null && !medidorAguaQuente.isEmpty()) {
                        tvMedidorAguaQuente.setText(medidorAguaQuente);
                        tvMedidorAguaQuente.setVisibility(View.VISIBLE);
                        tvMedidorAguaQuenteLabel.setVisibility(View.VISIBLE);
                    } else {
                        tvMedidorAguaQuente.setVisibility(View.GONE);
                        tvMedidorAguaQuenteLabel.setVisibility(View.GONE);
                    }

                    String leituraAguaQuente = cursor.getString(cursor.getColumnIndex("leitura_agua_quente"));
                    if (leituraAguaQuente != null && !leituraAguaQuente.isEmpty()) {
                        tvLeituraAguaQuente.setText(leituraAguaQuente);
                        tvLeituraAguaQuente.setVisibility(View.VISIBLE);
                        tvLeituraAguaQuenteLabel.setVisibility(View.VISIBLE);
                    } else {
                        tvLeituraAguaQuente.setVisibility(View.GONE);
                        tvLeituraAguaQuenteLabel.setVisibility(View.GONE);
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("situacao_agua_quente"))) {
                        int situacaoAguaQuente = cursor.getInt(cursor.getColumnIndex("situacao_agua_quente"));
                        if(situacaoAguaQuente == 1){
                            tvSituacaoAguaQuente.setText("Ligada");
                        } else {
                            tvSituacaoAguaQuente.setText("Desligada");
                        }
                        tvSituacaoAguaQuente.setVisibility(View.VISIBLE);
                        tvSituacaoAguaQuenteLabel.setVisibility(View.VISIBLE);
                    } else {
                        tvSituacaoAguaQuente.setVisibility(View.GONE);
                        tvSituacaoAguaQuenteLabel.setVisibility(View.GONE);
                    }

                    // Gas meter fields, the last block using the same rules.
                    String medidorGas = cursor.getString(cursor.getColumnIndex("medidor_gas"));
                    if (medidorGas != null && !medidorGas.isEmpty()) {
                        tvMedidorGas.setText(medidorGas);
                        tvMedidorGas.setVisibility(View.VISIBLE);
                        tvMedidorGasLabel.setVisibility(View.VISIBLE);
                    } else {
                        tvMedidorGas.setVisibility(View.GONE);
                        tvMedidorGasLabel.setVisibility(View.GONE);
                    }

                    String leituraGas = cursor.getString(cursor.getColumnIndex("leitura_gas"));
                    if (leituraGas != null && !leituraGas.isEmpty()) {
                        tvLeituraGas.setText(leituraGas);
                        tvLeituraGas.setVisibility(View.VISIBLE);
                        tvLeituraGasLabel.setVisibility(View.VISIBLE);
                    } else {
                        tvLeituraGas.setVisibility(View.GONE);
                        tvLeituraGasLabel.setVisibility(View.GONE);
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("situacao_gas"))) {
                        int situacaoGas = cursor.getInt(cursor.getColumnIndex("situacao_gas"));
                        if(situacaoGas == 1){
                            tvSituacaoGas.setText("Ligada");
                        } else {
                            tvSituacaoGas.setText("Desligada");
                        }
                        tvSituacaoGas.setVisibility(View.VISIBLE);
                        tvSituacaoGasLabel.setVisibility(View.VISIBLE);
                    } else {
                        tvSituacaoGas.setVisibility(View.GONE);
                        tvSituacaoGasLabel.setVisibility(View.GONE);
                    }


                    // lastId -1 never matches a stored id, so the first contestação row always
                    // gets an ambiente heading. tipoAmbiente starts null so the first row adds no
                    // tipo subheading.
                    int lastId = -1;
                    String tipoAmbiente = null;
                    llAmbientesContestados.removeAllViews();
                    LayoutInflater layoutInflaterAmbientesContestados =
                            (LayoutInflater) getActivity().
                                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // getIdComparacao picks the comparison vistoria when both a primary and a
                    // comparison row exist, otherwise the primary one. If it returns null, the
                    // selection becomes "id_vistoria = null", which matches no row in SQL.
                    String selectionContestacao = "id_vistoria = " + getIdComparacao();
                    Cursor cContestacao = getActivity().getContentResolver().query(
                            VistoriaContract.ContestacaoEntry.CONTENT_URI,
                            null,
                            selectionContestacao,
                            null,
                            "nome_ambiente_vistoria is null desc, " +
                                    "nome_ambiente_vistoria desc, " +
                                    "case when nome = 'Outro' then 0 else 1 end, " +
                                    "id_item_ambiente is not null desc, " +
                                    "id_item_ambiente asc, " +
                                    "id_acessorio is not null desc, " +
                                    "id_acessorio asc, " +
                                    "id_mobilia is not null desc, " +
                                    "id_mobilia asc"
                    );
                    if (cContestacao != null) {
                        Resources resources = getActivity().getResources();
                        // Every contestação row adds at least an item line and may add an ambiente
                        // heading, a tipo subheading, a description pair and a comment pair.
                        while (cContestacao.moveToNext()) {
                            // Inflated with the container as parent but not attached, so the view
                            // gets LinearLayout margin params that can be cast and edited before
                            // addView.
                            TextView ambiente = (TextView) layoutInflaterAmbientesContestados.inflate(
                                    R.layout.text_view_label_bold,
                                    llAmbientesContestados,
                                    false
                            );
                            ambiente.setTypeface(null, Typeface.BOLD);

                            TextView tipoA = (TextView) layoutInflaterAmbientesContestados.inflate(
                                    R.layout.text_view_label_bold,
                                    llAmbientesContestados,
                                    false
                            );
                            tipoA.setTypeface(null, Typeface.BOLD);
                            ViewGroup.MarginLayoutParams marginLayoutParamsTipoA =
                                    (ViewGroup.MarginLayoutParams) tipoA.getLayoutParams();
                            // 9 dp is converted to pixels for the current density and truncated by
                            // the int cast: at density 2.0 it gives 18 px, at 1.5 it gives 13.5,
                            // stored as 13.
                            marginLayoutParamsTipoA.leftMargin = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    9,
                                    resources.getDisplayMetrics());
                            // Set on every row, so the panel appears as soon as one contestação
                            // exists and stays hidden when there are none.
                            rlContestacao.setVisibility(View.VISIBLE);
                            // A heading is added only when id_ambiente_vistoria differs from the
                            // previous row's: ids 4, 4, 7 give headings before the first and third
                            // rows only.
                            if (lastId != cContestacao.getInt(cContestacao.getColumnIndex("id_ambiente_vistoria"))) {
                                String descricao = cContestacao.getString(cContestacao.getColumnIndex("nome_ambiente_vistoria"));
                                // A null ambiente name is shown as "- Outro".
                                if (descricao != null) {
                                    ambiente.setText("- " + descricao);
                                } else {
                                    ambiente.setText("- Outro");
                                }


                                llAmbientesContestados.addView(ambiente);
                                lastId = cContestacao.getInt(cContestacao.getColumnIndex("id_ambiente_vistoria"));
                            }
                            // A subheading is added only when the tipo changes from a previous
                            // non-null value; tipos A, A, B give a single subheading, before the
                            // third row. A tipo of "Outro" still adds the view, but with no text
                            // set.
                            if (tipoAmbiente != null && !tipoAmbiente.equals(cContestacao.getString(cContestacao.getColumnIndex("tipo")))) {
                                tipoAmbiente = cContestacao.getString(cContestacao.getColumnIndex("tipo"));
                                if(!tipoAmbiente.equals("Outro")){
                                    tipoA.setText(tipoAmbiente);
                                }

                                llAmbientesContestados.addView(tipoA);
                            }
                            // Recorded on every row so the next row compares against the current
                            // tipo.
                            tipoAmbiente = cContestacao.getString(cContestacao.getColumnIndex("tipo"));

                            // A null nome is shown as "- Outro", matching the sort order, which
                            // places 'Outro' rows first.
                            String nome = cContestacao.getString(cContestacao.getColumnIndex("nome"));
                            if(nome == null){
                                nome = "Outro";
                            }
                            String textoAmbiente = "- " + nome;
                            TextView itemAmbiente = (TextView) layoutInflaterAmbientesContestados.inflate(
                                    R.layout.text_view_label,
                                    llAmbientesContestados,
                                    false
                            );
                            ViewGroup.MarginLayoutParams marginLayoutParamsItem =
                                    (ViewGroup.MarginLayoutParams) itemAmbiente.getLayoutParams();
                            marginLayoutParamsItem.leftMargin = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    9,
                                    resources.getDisplayMetrics());

                            itemAmbiente.setText(textoAmbiente);
                            llAmbientesContestados.addView(itemAmbiente);

                            String textoDescricao = cContestacao.getString(cContestacao.getColumnIndex("descricao"));
                            String textoComentario = cContestacao.getString(cContestacao.getColumnIndex("comentario"));
                            // rejeitado equal to 1 appends REJEITADO to the description caption;
                            // any other value leaves the caption ending after the colon and space.
                            int rejeitado = cContestacao.getInt(cContestacao.getColumnIndex("rejeitado"));

                            // The description pair, a bold caption plus text, is added only when
                            // descricao is non-empty, and both are indented 9 dp like the item
                            // line.
                            if(textoDescricao != null && !textoDescricao.isEmpty()){
                                String textoDescricaoLabel = "Descrição da contestaçao: " + (rejeitado == 1 ? "REJEITADO" : "");

                                TextView descricaoLabel = (TextView) layoutInflaterAmbientesContestados.inflate(
                                        R.layout.text_view_label_bold,
                                        llAmbientesContestados,
                                        false
                                );
                                ViewGroup.MarginLayoutParams layoutParamsDescricaoLabel =
                                        (ViewGroup.MarginLayoutParams) descricaoLabel.getLayoutParams();
                                layoutParamsDescricaoLabel.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, resources.getDisplayMetrics());

                                descricaoLabel.setTypeface(null, Typeface.BOLD);
                                descricaoLabel.setText(textoDescricaoLabel);
                                llAmbientesContestados.addView(descricaoLabel);

                                TextView descricao = (TextView) layoutInflaterAmbientesContestados.inflate(
                                        R.layout.text_view_label,
                                        llAmbientesContestados,
                                        false
                                );
                                ViewGroup.MarginLayoutParams layoutParamsDescricao =
                                        (ViewGroup.MarginLayoutParams) descricao.getLayoutParams();
                                layoutParamsDescricao.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, resources.getDisplayMetrics());

                                descricao.setText(textoDescricao);
                                llAmbientesContestados.addView(descricao);

                            }
                            // The refusal comment pair is added independently of the description,
                            // so a row can show both, either or neither.
                            if(textoComentario != null && !textoComentario.isEmpty()){

                                TextView comentarioLabel = (TextView) layoutInflaterAmbientesContestados.inflate(
                                        R.layout.text_view_label_bold,
                                        llAmbientesContestados,
                                        false
                                );
                                ViewGroup.MarginLayoutParams layoutParamsComentarioLabel =
                                        (ViewGroup.MarginLayoutParams) comentarioLabel.getLayoutParams();
                                layoutParamsComentarioLabel.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, resources.getDisplayMetrics());

                                comentarioLabel.setTypeface(null, Typeface.BOLD);
                                comentarioLabel.setText("Comentário da recusa:");
                                llAmbientesContestados.addView(comentarioLabel);

                                TextView comentario = (TextView) layoutInflaterAmbientesContestados.inflate(
                                        R.layout.text_view_label,
                                        llAmbientesContestados,
                                        false
                                );
                                ViewGroup.MarginLayoutParams layoutParamsComentario =
                                        (ViewGroup.MarginLayoutParams) comentario.getLayoutParams();
                                layoutParamsComentario.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, resources.getDisplayMetrics());

                                comentario.setText(textoComentario);

                                llAmbientesContestados.addView(comentario);
                            }
                        }
                        cContestacao.close();
                    }


                    // From here the dano list and the ambiente list are rebuilt from the same
                    // ambiente cursor, read in two passes.
                    Resources resources = getActivity().getResources();
                    llDanos.removeAllViews();
                    LayoutInflater layoutInflaterDanos = (LayoutInflater) getActivity().
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    llAmbientes.removeAllViews();
                    LayoutInflater layoutInflaterAmbientes = (LayoutInflater) getActivity().
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // Reset here because this block runs again on every delivery; without it the
                    // running total would grow with each reload.
                    this.valorTotalDano = new BigDecimal(0);
                    // Both panels start hidden and are shown again only when the loops below find
                    // a dano or an ambiente, so an empty vistoria leaves them hidden.
                    rlDanos.setVisibility(View.GONE);
                    rlVistoria.setVisibility(View.GONE);
                    // The ambientes of this vistoria, ordered by ambiente_vistoria.ordem. The one
                    // cursor is walked twice, once for danos and once for contents.
                    Cursor cAmbientes = getActivity().getContentResolver().query(
                            VistoriaContract.AmbienteVistoriaEntry.CONTENT_URI,
                            null,
                            "id_vistoria = " +
                                    cursor.getLong(cursor.getColumnIndex("_id")),
                            null,
                            "ambiente_vistoria.ordem"
                    );
                    if (cAmbientes != null) {
                        // First pass: for each ambiente, its danos are queried in _id order and
                        // each becomes a dano_view_labels block in llDanos.
                        while (cAmbientes.moveToNext()) {
                            String selectionDano = "id_ambiente_vistoria = "
                                    + cAmbientes.getLong(cAmbientes.getColumnIndex("_id"));
                            Cursor cDanos = getActivity().getContentResolver().query(
                                    VistoriaContract.DanoAmbienteEntry.CONTENT_URI,
                                    null,
                                    selectionDano,
                                    null,
                                    "_id"
                            );

                            if (cDanos != null) {
                                // The ambiente heading is added lazily on the first dano, so
                                // ambientes without danos add nothing to this list.
                                boolean first = true;
                                while (cDanos.moveToNext()) {

                                    rlDanos.setVisibility(View.VISIBLE);

                                    if (first) {
                                        TextView ambiente = (TextView) layoutInflaterDanos.inflate(
                                                R.layout.text_view_label_bold,
                                                llAmbientes,
                                                false
                                        );
                                        // The heading text falls back to outro_ambiente when
                                        // descricao is null and appends complemento after a space:
                                        // descricao "A" with complemento "B" gives "- A B".
                                        String descricao = cAmbientes.getString(cAmbientes.getColumnIndex("descricao"));
                                        if (descricao == null) {
                                            descricao = cAmbientes.getString(cAmbientes.getColumnIndex("outro_ambiente"));
                                        }
                                        // verifica se possui complemento e o adiciona à descricao
                                        String complemento = cAmbientes.getString(cAmbientes.getColumnIndex("complemento"));
                                        if (complemento != null) {
                                            descricao += " " + complemento;
                                        }
                                        ambiente.setText("- " + descricao);

                                        llDanos.addView(ambiente);
                                        first = false;
                                    }


                                    // Inflated against llAmbientes only for its layout params; the
                                    // block is actually added to llDanos, and both are
                                    // LinearLayouts.
                                    RelativeLayout danoRlayout = (RelativeLayout) layoutInflaterDanos.inflate(
                                            R.layout.dano_view_labels,
                                            llAmbientes,
                                            false
                                    );
                                    ViewGroup.MarginLayoutParams marginLayoutParams =
                                            (ViewGroup.MarginLayoutParams) danoRlayout.getLayoutParams();
                                    // 18 dp on both sides, twice the heading indent, so dano
                                    // blocks sit inside their ambiente.
                                    marginLayoutParams.leftMargin = (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            18,
                                            resources.getDisplayMetrics());
                                    marginLayoutParams.rightMargin = (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            18,
                                            resources.getDisplayMetrics());

                                    TextView danoDesc = danoRlayout.findViewById(R.id.tv_dano_desc);
                                    danoDesc.setText("- " + cDanos.getString(cDanos.getColumnIndex("descricao")));

                                    if(!cDanos.isNull(cDanos.getColumnIndex("valor"))){
                                        // valor holds hundredths: 12345 / 100.00 gives 123.45,
                                        // which is added to the total. DecimalFormat uses the
                                        // default locale's symbols, so 150000 shows as "1,500.00"
                                        // or "1.500,00" depending on that locale.
                                        Double vDivergencia = (cDanos.getInt(cDanos.getColumnIndex("valor")) / 100.00);
                                        BigDecimal valor = BigDecimal.valueOf(vDivergencia);
                                        this.valorTotalDano = this.valorTotalDano.add(valor);
                                        DecimalFormat formato = new DecimalFormat("###,##0.00");

                                        TextView danoValor = danoRlayout.findViewById(R.id.tv_dano_valor);
                                        danoValor.setText("R$ " + formato.format(valor));
                                    } else {
                                        TextView danoValor = danoRlayout.findViewById(R.id.tv_dano_valor);
                                        danoValor.setText("---------");
                                    }

                                    if(!cDanos.isNull(cDanos.getColumnIndex("responsavel"))){
                                        // The stored text must equal a TipoResponsavel constant
                                        // name, since Enum.valueOf throws IllegalArgumentException
                                        // otherwise. The constant NULL and a null column both hide
                                        // the responsável line.
                                        TipoResponsavel tipoResponsavel = TipoResponsavel.valueOf(cDanos.getString(cDanos.getColumnIndex("responsavel")));
                                        if(!tipoResponsavel.equals(TipoResponsavel.NULL)){
                                            TextView danoResponsavel = danoRlayout.findViewById(R.id.tv_dano_responsavel);
                                            danoResponsavel.setText("Responsável: " + tipoResponsavel);
                                        } else {
                                            danoRlayout.findViewById(R.id.tv_dano_responsavel).setVisibility(View.GONE);
                                        }
                                    } else {
                                        danoRlayout.findViewById(R.id.tv_dano_responsavel).setVisibility(View.GONE);
                                    }

                                    // A non-null observacao is shown prefixed with "obs: ", while
                                    // a null one hides the view.
                                    if(!cDanos.isNull(cDanos.getColumnIndex("observacao"))){
                                        TextView danoObs = danoRlayout.findViewById(R.id.tv_dano_obs);
                                        danoObs.setText("obs: " + cDanos.getString(cDanos.getColumnIndex("observacao")));
                                    } else {
                                        danoRlayout.findViewById(R.id.tv_dano_obs).setVisibility(View.GONE);
                                    }


                                    llDanos.addView(danoRlayout);
                                }

                                // Checked after each ambiente's danos; since the total only grows,
                                // the last caption written holds the sum of every valued dano. A
                                // sum of zero leaves the caption's visibility unchanged.
                                int compare = this.valorTotalDano.compareTo(BigDecimal.ZERO);
                                if(compare > 0){
                                    DecimalFormat formato = new DecimalFormat("###,##0.00");
                                    this.tvValorTotalDano.setText("Valor total das divergências: R$ " + formato.format(this.valorTotalDano));
                                    this.tvValorTotalDano.setVisibility(View.VISIBLE);
                                }

                                cDanos.close();
                            }

                        }
                        // Rewinds to before the first row so the next moveToNext loop starts again
                        // at the first ambiente.
                        cAmbientes.moveToPosition(-1);

                        // Second pass: each ambiente gets a heading followed by its top-level
                        // items, its acessórios and its mobílias.
                        while (cAmbientes.moveToNext()) {

                            // Shown inside the loop, so rlVistoria reappears only when the
                            // vistoria has at least one ambiente.
                            rlVistoria.setVisibility(View.VISIBLE);
                            TextView ambiente = (TextView) layoutInflaterAmbientes.inflate(
                                    R.layout.text_view_label_bold,
                                    llAmbientes,
                                    false
                            );
                            String descricao = cAmbientes.getString(cAmbientes.getColumnIndex("descricao"));
                            if (descricao == null) {
                                descricao = cAmbientes.getString(cAmbientes
                                        .getColumnIndex("outro_ambiente"));
                            }
                            // verifica se possui complemento e o adiciona à descricao
                            String complemento = cAmbientes
                                    .getString(cAmbientes.getColumnIndex("complemento"));
                            if (complemento != null) {
                                descricao += " " + complemento;
                            }
                            ambiente.setText("- " + descricao);

                            llAmbientes.addView(ambiente);

                            // Only top-level items, where is_subitem is 0 or null; subitems are
                            // fetched separately for each parent below.
                            String selection = "id_ambiente_vistoria = " +
                                    cAmbientes.getLong(cAmbientes.getColumnIndex("_id"))
                                    + " AND (is_subitem = 0 OR is_subitem is null) ";

                            Cursor cItemAmbiente = getActivity().getContentResolver().query(
                                    VistoriaContract.ItemAmbienteEntry.buildItemAmbienteCompletoUri(),
                                    null,
                                    selection,
                                    null,
                                    "COALESCE(COALESCE(item_ambiente.ordem,item_ambiente.id_item_pai), item_ambiente._id), item_ambiente._id"
                            );
                            if (cItemAmbiente != null) {

                                while (cItemAmbiente.moveToNext()) {
                                    // Child items are loaded by id_item_pai and attached to the
                                    // parent object before getTextoCompleto builds the displayed
                                    // text.
                                    ItemAmbiente itemAmbiente = new ItemAmbiente(cItemAmbiente);
                                    itemAmbiente.setItensAmbientesFilhos(new ArrayList<ItemAmbiente>());
                                    String subSelection = "id_item_pai = " + itemAmbiente.getId();
                                    Cursor cSubItem = getActivity().getContentResolver().query(
                                            VistoriaContract.ItemAmbienteEntry.buildItemAmbienteCompletoUri(),
                                            null,
                                            subSelection,
                                            null,
                                            "item_ambiente._id"
                                    );
                                    while (cSubItem.moveToNext()) {
                                        itemAmbiente.getItensAmbientesFilhos().add(new ItemAmbiente(cSubItem));
                                    }
                                    cSubItem.close();


                                    // Item lines use the plain label layout with a 9 dp indent,
                                    // while headings use the bold layout.
                                    TextView textItemAmbiente = (TextView) layoutInflaterAmbientes.inflate(
                                            R.layout.text_view_label,
                                            llAmbientes,
                                            false
                                    );
                                    ViewGroup.MarginLayoutParams marginLayoutParams =
                                            (ViewGroup.MarginLayoutParams) textItemAmbiente.getLayoutParams();
                                    marginLayoutParams.leftMargin = (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            9,
                                            resources.getDisplayMetrics());

                                    textItemAmbiente.setText("- " + itemAmbiente.getTextoCompleto());

                                    llAmbientes.addView(textItemAmbiente);
                                }


                                cItemAmbiente.close();
                            }

                            // Acessorios
                            String selectAcessorio = "id_ambiente_vistoria = " +
                                    cAmbientes.getLong(cAmbientes.getColumnIndex("_id"));
                            Cursor cAcessorio = getActivity().getContentResolver().query(
                                    VistoriaContract.AcessorioEntry.CONTENT_URI,
                                    null,
                                    selectAcessorio,
                                    null,
                                    "ordem, _id"
                            );
                            if (cAcessorio != null) {
                                while (cAcessorio.moveToNext()) {
                                    // isFirst ensures the heading is added once and only when at
                                    // least one acessório exists.
                                    if(cAcessorio.isFirst()){
                                        TextView ambienteAcessorio = (TextView) layoutInflaterAmbientes.inflate(
                                                R.layout.text_view_label_bold,
                                                llAmbientes,
                                                false
                                        );
                                        ViewGroup.MarginLayoutParams marginLayoutParamsAcs =
                                                (ViewGroup.MarginLayoutParams) ambienteAcessorio.getLayoutParams();
                                        marginLayoutParamsAcs.leftMargin = (int) TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_DIP,
                                                9,
                                                resources.getDisplayMetrics());

                                        ambienteAcessorio.setText("Acessório");
                                        llAmbientes.addView(ambienteAcessorio);
                                    }
                                    TextView textoAcessorio = (TextView) layoutInflaterAmbientes.inflate(
                                            R.layout.text_view_label,
                                            llAmbientes,
                                            false
                                    );
                                    ViewGroup.MarginLayoutParams marginLayoutParamsAcsItem =
                                            (ViewGroup.MarginLayoutParams) textoAcessorio.getLayoutParams();
                                    // Entries are indented 18 dp, twice the 9 dp of their heading,
                                    // to nest visually.
                                    marginLayoutParamsAcsItem.leftMargin = (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            18,
                                            resources.getDisplayMetrics());
                                    // Only quantidade and descricao are copied into the object;
                                    // getTexto formats the line from them.
                                    Acessorio acessorio = new Acessorio();
                                    acessorio.setQuantidade(cAcessorio.getInt(cAcessorio.getColumnIndex("quantidade")));
                                    acessorio.setDescricao(cAcessorio.getString(cAcessorio.getColumnIndex("descricao")));
                                    textoAcessorio.setText("- " + acessorio.getTexto());
                                    llAmbientes.addView(textoAcessorio);
                                }
                            }
                            cAcessorio.close();
                            // Mobilias
                            String selectionMobilia = "id_ambiente_vistoria = " +
                                    cAmbientes.getLong(cAmbientes.getColumnIndex("_id"));
                            Cursor cMobilia = getActivity().getContentResolver().query(
                                    VistoriaContract.MobiliaEntry.CONTENT_URI,
                                    null,
                                    selectionMobilia,
                                    null,
                                    "ordem, _id"
                            );
                            if (cMobilia != null) {
                                while (cMobilia.moveToNext()) {
                                    if(cMobilia.isFirst()){
                                        TextView ambienteMobilia = (TextView) layoutInflaterAmbientes.inflate(
                                                R.layout.text_view_label_bold,
                                                llAmbientes,
                                                false
                                        );
                                        ViewGroup.MarginLayoutParams marginLayoutParamsMob =
                                                (ViewGroup.MarginLayoutParams) ambienteMobilia.getLayoutParams();
                                        marginLayoutParamsMob.leftMargin = (int) TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_DIP,
                                                9,
                                                resources.getDisplayMetrics());

                                        ambienteMobilia.setText("Mobília");
                                        llAmbientes.addView(ambienteMobilia);
                                    }
                                    TextView textoMobilia = (TextView) layoutInflaterAmbientes.inflate(
                                            R.layout.text_view_label,
                                            llAmbientes,
                                            false
                                    );
                                    ViewGroup.MarginLayoutParams marginLayoutParamsMobItem =
                                            (ViewGroup.MarginLayoutParams) textoMobilia.getLayoutParams();
                                    marginLayoutParamsMobItem.leftMargin = (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            18,
                                            resources.getDisplayMetrics());
                                    Mobilia mobilia = new Mobilia();
                                    mobilia.setQuantidade(cMobilia.getInt(cMobilia.getColumnIndex("quantidade")));
                                    mobilia.setDescricao(cMobilia.getString(cMobilia.getColumnIndex("descricao")));
                                    textoMobilia.setText("- " + mobilia.getTexto());
                                    llAmbientes.addView(textoMobilia);
                                }
                            }
                            cMobilia.close();



                        }
                        cAmbientes.close();
                    }



                }
                break;
        }
    }

    /**
     * Nothing to release: the loader cursors are never stored in fields, and the nested cursors
     * are closed inside onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Loaders start only after the view exists, because onLoadFinished writes to the view fields
     * bound in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initLoader reuses a loader that already exists for this id, so a recreated view receives
        // the last result again instead of a new query.
        LoaderManager.getInstance(this).initLoader(AGENDAMENTO_LOADER, null, this);
        LoaderManager.getInstance(this).initLoader(VISTORIA_LOADER, null, this);
    }

    @Override
    public void onResume() {
        // Stops the service started by the button when this screen comes back into view; stopping
        // a service that is not running has no effect.
        requireActivity().stopService(localizacaoService);

        super.onResume();
    }

    /**
     * Stores the menu so later loader callbacks can adjust it, then applies whatever state has
     * already loaded.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        this.menu = menu;
        menuInflater.inflate(R.menu.menu_agenda_detalhe, menu);
        ajustarMenuOptions();
    }

    /**
     * Scans every vistoria of the schedule, sorting rows into primary (comparacao null or 0) and
     * comparison. If several rows fall in one group, the last one read wins.
     */
    private Long getIdComparacao() {
        Cursor cVistorias = getActivity().getContentResolver().query(
                VistoriaContract.VistoriaEntry.CONTENT_URI,
                null,
                "id_agendamento = " + idAgendamento,
                null,
                null);
        Long idOriginal = null;
        Long idComparacao = null;
        while (cVistorias.moveToNext()) {
            int columnIndex = cVistorias.getColumnIndex("comparacao");
            if (cVistorias.isNull(columnIndex) || cVistorias.getInt(columnIndex) == 0) {
                idOriginal = cVistorias.getLong(cVistorias.getColumnIndex("_id"));
            } else {
                idComparacao = cVistorias.getLong(cVistorias.getColumnIndex("_id"));
            }
        }
        cVistorias.close();
        // The comparison id is returned only when a primary row also exists; with no rows at all
        // the result is null.
        if (idOriginal != null && idComparacao != null) {
            return idComparacao;
        } else {
            return idOriginal;
        }
    }

    /**
     * Uses the same scan as getIdComparacao, but opens CompararDialog with both ids only when a
     * primary and a comparison row both exist, and otherwise shows a long toast.
     */
    private void compararVistoria() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Cursor cVistorias = getActivity().getContentResolver().query(
                VistoriaContract.VistoriaEntry.CONTENT_URI,
                null,
                "id_agendamento = " + idAgendamento,
                null,
                null);
        Long idOriginal = null;
        Long idComparacao = null;
        while (cVistorias.moveToNext()) {
            int columnIndex = cVistorias.getColumnIndex("comparacao");
            if (cVistorias.isNull(columnIndex) || cVistorias.getInt(columnIndex) == 0) {
                idOriginal = cVistorias.getLong(cVistorias.getColumnIndex("_id"));
            } else {
                idComparacao = cVistorias.getLong(cVistorias.getColumnIndex("_id"));
            }
        }
        cVistorias.close();
        if (idOriginal != null && idComparacao != null) {
            CompararDialog
                    cDialog = CompararDialog.newInstance(idOriginal, idComparacao);
            cDialog.show(fragmentManager, "COMPARAR_VISTORIA_FRAGMENT");
        } else {
            Toast.makeText(getActivity(), "Não há vistoria para comparar", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands the schedule key and the loaded address to ReplicarVistoriaDialog.
     */
    private void replicarVistoria() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        ReplicarVistoriaDialog
                rDialog = ReplicarVistoriaDialog.newInstance(idAgendamento, endereco);
        rDialog.show(fragmentManager, "REPLICAR_VISTORIA_FRAGMENT");
    }


    /**
     * Map, replicate and compare return true directly. E-mail and delete break out and return
     * super's result. The two completion actions write concluido to the vistoria row.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Set only by the two completion cases, so one shared update statement serves both.
        boolean atualizaVistoriaConcluida = false;
        ContentValues concluidoValues = new ContentValues();


        switch (id) {
            case R.id.action_map:
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                MapDialog
                        mapDialog = MapDialog.newInstance(endereco);

                mapDialog.show(fragmentManager, "MAP_FRAGMENT");
                return true;
            case R.id.action_replicar:
                replicarVistoria();
                return true;
            case R.id.action_comparar:
                compararVistoria();
                return true;
            case R.id.action_enviar_email:
                // EmailActivity receives the schedule key under the same ID_AGENDAMENTO extra name
                // this fragment reads from its own arguments.
                Intent intent = new Intent(getActivity(), EmailActivity.class);
                intent.putExtra("ID_AGENDAMENTO", idAgendamento );
                Log.d("######", "AgendaDetalheFragment: "+idAgendamento);
                startActivity(intent);
                break;
            case R.id.action_excluir:
                // Deletion goes through a two-step confirmation before any data is removed.
                confirmaRemoverAgendamento();
                break;
            case R.id.action_marcar_concluido:
                // The field is updated together with the value written, so ajustarMenuOptions, run
                // from the next vistoria delivery, sees the new state.
                atualizaVistoriaConcluida = true;
                concluidoValues.put("concluido", Integer.valueOf(1));
                vistoriaConcluida = true;
                break;
            case R.id.action_desmarcar_concluido:
                atualizaVistoriaConcluida = true;
                concluidoValues.put("concluido", Integer.valueOf(0));
                vistoriaConcluida = false;
                break;
        }
        // The update targets the row whose _id equals idVistoria.
        if(atualizaVistoriaConcluida) {
            getActivity().getContentResolver().update(
                    VistoriaContract.VistoriaEntry.CONTENT_URI,
                    concluidoValues,
                    "_id = " + idVistoria,
                    null
            );
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Two nested dialogs: removerAgendamento runs only if the user confirms in both, and either
     * "Não, fechar" button does nothing.
     */
    private void confirmaRemoverAgendamento() {
        new AlertDialog.Builder(getActivity()).setTitle("Confirmar exclusão!")
                .setMessage(this.getResources().getString(R.string.excluir_agendamento_descricao_1))
                .setPositiveButton("Confirmar", (dialog, confirmacao1) -> {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Você irá perder informações, deseja realmente excluir?")
                            .setMessage(getResources().getString(R.string.excluir_agendamento_descricao_2))
                            .setPositiveButton("Sim, apagar dados", (dialog1, confirmacao2) -> {
                                removerAgendamento(Long.valueOf(idAgendamento));
                            })
                            .setNegativeButton("Não, fechar", (dialog1, confirmacao2) -> {
                            })
                            .show();
                })
                .setNegativeButton("Não, fechar", (dialog, confirmacao1) -> {
                })
                .show();
    }

    /**
     * Called from onCreateOptionsMenu and from both loader deliveries, whichever happens last, so
     * the menu matches the data regardless of arrival order.
     */
    private void ajustarMenuOptions(){
        if(menu == null)
            return;

        // Delete is offered only for schedules without a parseable data_inicio, as decided in the
        // agendamento delivery.
        menu.findItem(R.id.action_excluir).setVisible(canDelete);

        // Without a vistoria, completing, replicating and comparing are hidden; an idVistoria of 0
        // counts as none.
        if(idVistoria == null || idVistoria.equals(0L)){
            menu.findItem(R.id.action_marcar_concluido).setVisible(false);
            menu.findItem(R.id.action_desmarcar_concluido).setVisible(false);
            menu.findItem(R.id.action_replicar).setVisible(false);
            menu.findItem(R.id.action_comparar).setVisible(false);
        } else {
            menu.findItem(R.id.action_replicar).setVisible(true);
            menu.findItem(R.id.action_comparar).setVisible(true);
            // Exactly one of the two completion actions is visible: uncomplete when concluded,
            // complete otherwise.
            if(vistoriaConcluida){
                menu.findItem(R.id.action_marcar_concluido).setVisible(false);
                menu.findItem(R.id.action_desmarcar_concluido).setVisible(true);
            } else {
                menu.findItem(R.id.action_marcar_concluido).setVisible(true);
                menu.findItem(R.id.action_desmarcar_concluido).setVisible(false);
            }
        }
    }

    /**
     * Deletes the vistoria's file folder, then all rows tied to the schedule, children before
     * parents: item, acessório, mobília, dano, ambiente and assinatura rows, then vistorias and
     * finally the agendamento itself.
     */
    private void removerAgendamento(Long idAgendamento) {
        getActivity().runOnUiThread(() -> {

            String selection = "id_agendamento = " +
                    idAgendamento + " AND (comparacao = 0 OR comparacao is null)";
            Cursor cursor = getActivity().getContentResolver().query(VistoriaContract.VistoriaEntry.CONTENT_URI,
                    null, selection, null, null);
            // The folder is named after the primary vistoria's id_mobile under getBasePath; with
            // no primary vistoria, no files are touched.
            if (cursor != null && cursor.moveToNext()) {
                String idV = cursor.getString(cursor.getColumnIndex("id_mobile"));
                String fileDirV = getBasePath() + File.separator + idV;
                File arquivos = new File(fileDirV);
                MidevexUtil.deleteFileRecursive(arquivos);
                cursor.close();
            }
            getActivity().getContentResolver().delete(
                    VistoriaContract.ItemAmbienteEntry.buildUriItemAmbienteAgendamento(
                            idAgendamento),
                    null,
                    null
            );
            getActivity().getContentResolver().delete(
                    VistoriaContract.AcessorioEntry.buildUriAcessorioAgendamento(
                            idAgendamento),
                    null,
                    null
            );
            getActivity().getContentResolver().delete(
                    VistoriaContract.MobiliaEntry.buildUriMobiliaAgendamento(
                            idAgendamento),
                    null,
                    null
            );
            getActivity().getContentResolver().delete(
                    VistoriaContract.DanoAmbienteEntry.buildUriDanoAmbienteAgendamento(
                            idAgendamento),
                    null,
                    null
            );
            getActivity().getContentResolver().delete(
                    VistoriaContract.AmbienteVistoriaEntry.buildUriAmbienteVistoriaAgendamento(
                            idAgendamento),
                    null,
                    null
            );
            getActivity().getContentResolver().delete(
                    VistoriaContract.AssinaturaEntry.buildUriAssinaturaAgendamento(
                            idAgendamento),
                    null,
                    null
            );
            // Deletes the vistoria rows of the schedule through the agendamento-scoped Uri, after
            // the tables that point to them.
            getActivity().getContentResolver().delete(
                    VistoriaContract.VistoriaEntry.buildUriVistoriaAgendamento(
                            idAgendamento),
                    null,
                    null
            );
            // The agendamento row goes last, selected by its own _id.
            getActivity().getContentResolver().delete(
                    VistoriaContract.AgendamentoEntry.CONTENT_URI,
                    "_id=" + idAgendamento,
                    null
            );
            // On layouts where the isTablet resource is false, the host activity is finished after
            // deletion; otherwise the activity stays open.
            if(!getResources().getBoolean(R.bool.isTablet)){
                getActivity().finish();
            }

        });

    }

    /**
     * From API 30 (R) onwards this returns the app-specific external directory "Vistoria"; on
     * older versions it returns a "Vistoria" folder under the public DCIM directory.
     */
    public String getBasePath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Vistoria";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return getActivity().getExternalFilesDir("Vistoria").getPath();
        }
        return path;
    }

    /**
     * Uses the Intent built in onCreateView; requireActivity throws IllegalStateException if the
     * fragment is no longer attached.
     */
    private void iniciarServicoLocalizacao() {
        requireActivity().startService(localizacaoService);
    }
}
