package com.midevex.vistoria2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.activity.AgendaDetalheActivity;
import com.midevex.vistoria2.activity.VistoriaActivity;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.data.VistoriaContract.*;
import com.midevex.vistoria2.service.LocalizacaoService;
import com.midevex.vistoria2.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AgendaDetalheFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Idles the main looper until the condition holds (loaders and network replies run on other threads); 10 s at most. */
    public static void esperar(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) return;
            if (System.currentTimeMillis() > fim) fail("tempo esgotado");
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Inserts a row through the provider, as sync or a screen would, and gives back its id. */
    static long inserir(Uri uri, Object... pares) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pares.length; i += 2) v.put((String) pares[i], String.valueOf(pares[i + 1]));
        return VistoriaContract.getIdFromUri(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v));
    }

    static int contar(Uri uri, String selection) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    /** The visible texts under a view, one per line. */
    static String textos(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(textos(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    public static long agendamento(long id, String dataInicio, String endereco) {
        return inserir(AgendamentoEntry.CONTENT_URI, "_id", id, "id_empresa", 1, "id_empresa_filial", 1, "id_vistoriador", 10,
                "id_imovel", 500, "endereco", endereco, "data_inicio", dataInicio, "nome_contato", "Maria Souza",
                "tel_contato", "(11) 99999-0000", "tipo_vistoria", "Saída", "solicitante", "Atendimento",
                "observacao", "Chaves na portaria", "status", "EM_ANDAMENTO");
    }

    /** A room "Sala de estar" with an item, an acessório and optionally a mobília; gives back its id. */
    static long comodo(long idVistoria, int qtdAcessorio, String mobilia) {
        long sala = inserir(AmbienteVistoriaEntry.CONTENT_URI, "id_vistoria", idVistoria, "id_ambiente", 1, "complemento", "de estar",
                "cod_comparativo", "SALA000001", "id_mobile", "AMB01");
        inserir(ItemAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "qtd", 1, "outro_item", "Piso",
                "outro_material", "Cerâmica", "cod_comparativo", "ITEM000001", "is_subitem", 0);
        inserir(AcessorioEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "descricao", "Controle do portão",
                "quantidade", qtdAcessorio, "cod_comparativo", "ACE0000001");
        if (mobilia != null) inserir(MobiliaEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "descricao", mobilia,
                "quantidade", 1, "cod_comparativo", "MOB0000001");
        return sala;
    }

    /**
     * Schedule 100001 as sync leaves it, plus the work done so far: the main inspection (room with a damage and a
     * mobília) and the previous inspection (comparacao=1) with a refused contestation. Gives back the main id.
     */
    static long montarAgendamento() {
        agendamento(100001, "2025-03-05T14:00:00-0300", "Rua das Flores, 123");
        inserir(AmbienteEntry.CONTENT_URI, "_id", 1, "descricao", "Sala", "id_empresa", 1, "ativo", 1);
        long atual = inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", 100001, "comparacao", 0, "concluido", 0, "enviando", 0,
                "id_mobile", "VIST000001", "obs", "Imóvel limpo", "chaves", "2 chaves", "situacao_energia", 1, "situacao_agua", 0);
        long anterior = inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", 100001, "comparacao", 1, "id_mobile", "PREV000001");
        long sala = comodo(atual, 2, "Sofá");
        long salaAnterior = comodo(anterior, 1, null);
        inserir(DanoAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "descricao", "Azulejo trincado", "valor", 8550,
                "responsavel", "INQUILINO", "observacao", "Perto da pia");
        inserir(ContestacaoEntry.CONTENT_URI, "id_vistoria", anterior, "id_ambiente_vistoria", salaAnterior,
                "nome_ambiente_vistoria", "Sala", "nome", "Piso", "tipo", "Item", "descricao", "Mancha não registrada",
                "comentario", "Já existia", "rejeitado", 1);
        return atual;
    }

    /** Opens the detail screen of a schedule and waits for its loaders. */
    public static AgendaDetalheActivity abrirDetalhe(long idAgendamento) {
        TestApp.logar(RuntimeEnvironment.getApplication());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AgendaDetalheActivity.class).putExtra("ID_AGENDAMENTO", (int) idAgendamento);
        AgendaDetalheActivity a = Robolectric.buildActivity(AgendaDetalheActivity.class, i).setup().get();
        esperar(() -> ((TextView) a.findViewById(R.id.tv_endereco)).length() > 0);
        return a;
    }

    /** J21: schedule data, inspection summary, contestations, damages with their total and the rooms. */
    @Test
    public void mostraAgendamentoEResumoDaVistoria() {
        montarAgendamento();
        AgendaDetalheActivity a = abrirDetalhe(100001);
        esperar(() -> a.findViewById(R.id.layout_panel_vistoria).getVisibility() == View.VISIBLE);

        String agenda = textos(a.findViewById(R.id.layout_panel_agendamento));
        assertTrue(agenda, agenda.matches("(?s).*\\d\\d/03/2025 \\d\\d:00\n.*"));
        for (String s : new String[]{"Rua das Flores, 123", "Maria Souza", "(11) 99999-0000", "Saída", "Atendimento", "Chaves na portaria"})
            assertTrue(s, agenda.contains(s + "\n"));
        String vistoria = textos(a.findViewById(R.id.layout_panel_vistoria));
        for (String s : new String[]{"Imóvel limpo", "2 chaves", "Ligada", "Desligada", "- Sala de estar", "- 1 Piso", "Acessório",
                "- 2 Controle do portão", "Mobília", "- 1 Sofá"})
            assertTrue(s + " em " + vistoria, vistoria.contains(s));
        String contestacao = textos(a.findViewById(R.id.layout_panel_contestacao));
        for (String s : new String[]{"- Sala", "- Piso", "REJEITADO", "Mancha não registrada", "Comentário da recusa:", "Já existia"})
            assertTrue(s + " em " + contestacao, contestacao.contains(s));
        String danos = textos(a.findViewById(R.id.layout_panel_danos));
        for (String s : new String[]{"- Azulejo trincado", "R$ 85", "Responsável: Inquilino", "obs: Perto da pia", "Valor total das divergências: R$ 85"})
            assertTrue(s + " em " + danos, danos.contains(s));
    }

    /** J22: the first tap creates the inspection row, stores its id, starts LocalizacaoService and opens VistoriaActivity. */
    @Test
    public void iniciaEContinuaAVistoria() {
        agendamento(100002, "2025-03-06T10:30:00-0300", "Avenida Paulista, 1000");
        AgendaDetalheActivity a = abrirDetalhe(100002);
        a.findViewById(R.id.fab).performClick();

        Intent vistoria = shadowOf(a).getNextStartedActivity();
        assertEquals(VistoriaActivity.class.getName(), vistoria.getComponent().getClassName());
        long id = vistoria.getLongExtra("idVistoria", 0);
        assertEquals(100002, vistoria.getIntExtra("idAgendamento", 0));
        assertEquals(LocalizacaoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(id, (long) PreferencesUtil.getIdVistoria(app));
        try (Cursor c = app.getContentResolver().query(VistoriaEntry.CONTENT_URI, null, "_id = " + id, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(100002, c.getLong(c.getColumnIndex("id_agendamento")));
            assertEquals(500, c.getLong(c.getColumnIndex("id_imovel")));
            assertEquals(vistoria.getStringExtra("idVistoriaMobile"), c.getString(c.getColumnIndex("id_mobile")));
        }
        // a second tap continues the same inspection
        a.findViewById(R.id.fab).performClick();
        assertEquals(id, shadowOf(a).getNextStartedActivity().getLongExtra("idVistoria", 0));
        assertEquals(1, contar(VistoriaEntry.CONTENT_URI, null));
    }

    /** While the inspection is being sent the button is hidden. */
    @Test
    public void vistoriaEmEnvioNaoPodeSerEditada() {
        agendamento(100002, "2025-03-06T10:30:00-0300", "Avenida Paulista, 1000");
        inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", 100002, "comparacao", 0, "enviando", 1, "concluido", 1);
        AgendaDetalheActivity a = abrirDetalhe(100002);
        assertEquals(View.GONE, a.findViewById(R.id.fab).getVisibility());
    }

    /** J27: marking and unmarking as concluded updates the row; the menu offers the other action after the reload. */
    @Test
    public void marcaEDesmarcaConcluida() {
        long id = montarAgendamento();
        AgendaDetalheActivity a = abrirDetalhe(100001);
        Menu menu = shadowOf(a).getOptionsMenu();
        esperar(() -> menu.findItem(R.id.action_marcar_concluido).isVisible());
        assertFalse(menu.findItem(R.id.action_excluir).isVisible());

        assertTrue(shadowOf(a).clickMenuItem(R.id.action_marcar_concluido));
        assertEquals(1, contar(VistoriaEntry.CONTENT_URI, "concluido = 1 AND _id = " + id));
        esperar(() -> menu.findItem(R.id.action_desmarcar_concluido).isVisible());
        assertFalse(menu.findItem(R.id.action_marcar_concluido).isVisible());

        assertTrue(shadowOf(a).clickMenuItem(R.id.action_desmarcar_concluido));
        assertEquals(1, contar(VistoriaEntry.CONTENT_URI, "concluido = 0 AND _id = " + id));
    }

    /** J28: an unscheduled inspection is deleted after two confirmations, with its folder and rows; the screen closes. */
    @Test
    public void excluiVistoriaNaoAgendada() throws Exception {
        agendamento(7, null, "Rua A, 10");
        // the fixture's schedule stays untouched
        montarAgendamento();
        long id = inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", 7, "comparacao", 0, "id_mobile", "AVUL000001");
        long sala = comodo(id, 1, "Mesa");
        inserir(DanoAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "descricao", "Risco");
        File pasta = new File(app.getExternalFilesDir("Vistoria"), "AVUL000001");
        assertTrue(pasta.mkdirs() && new File(pasta, "foto.jpg").createNewFile());
        AgendaDetalheActivity a = abrirDetalhe(7);
        assertEquals("Vistoria não agendada", ((TextView) a.findViewById(R.id.tv_data)).getText().toString());
        Menu menu = shadowOf(a).getOptionsMenu();
        esperar(() -> menu.findItem(R.id.action_excluir).isVisible());

        shadowOf(a).clickMenuItem(R.id.action_excluir);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(a.isFinishing());
        assertFalse(pasta.exists());
        assertEquals(0, contar(AgendamentoEntry.CONTENT_URI, "agendamento._id = 7"));
        assertEquals(2, contar(VistoriaEntry.CONTENT_URI, null));
        assertEquals(2, contar(AmbienteVistoriaEntry.CONTENT_URI, null));
        assertEquals(2, contar(ItemAmbienteEntry.CONTENT_URI, null));
        assertEquals(2, contar(AcessorioEntry.CONTENT_URI, null));
        assertEquals(1, contar(MobiliaEntry.CONTENT_URI, null));
        assertEquals(1, contar(DanoAmbienteEntry.CONTENT_URI, null));
    }
}
