/*
 * Tests the schedule detail screen, AgendaDetalheActivity, under Robolectric, and holds helpers
 * that other test classes import. esperar polls the main looper, and textos and contem check
 * visible text. agendamento, comodo and montarAgendamento store a schedule with a current and a
 * previous inspection, and abrirDetalhe opens the screen and waits for it to load. The tests cover
 * the summary shown, starting and resuming an inspection, the inert button with no schedule,
 * toggling concluded, and deleting an unscheduled inspection with its folder.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.TestApp.inserir;
import static com.midevex.vistoria2.TestApp.contar;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.midevex.vistoria2.*;
import com.midevex.vistoria2.activity.*;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.data.VistoriaContract.*;
import com.midevex.vistoria2.service.LocalizacaoService;
import com.midevex.vistoria2.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AgendaDetalheFragmentTest {

    /** Idles the main looper until the condition holds (loaders, replies); 10 s at most. */
    public static void esperar(BooleanSupplier condicao) {
        // Each round idles first and checks after, so even a condition already true gets one idle.
        // The deadline is tested only after a failed check, so one last check can run past it. The
        // 50 ms sleep lets background loader threads progress between rounds.
        for (long fim = System.currentTimeMillis() + 10_000; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) return;
            if (System.currentTimeMillis() > fim) fail("tempo esgotado");
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The visible texts under a view, one per line. */
    static String textos(View v) {
        // A view that is GONE or INVISIBLE drops out together with all its children.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Any TextView, buttons included, adds its text and a newline; other views that are not
        // groups add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        String s = "";
        // For example, a visible layout holding a visible "A" and a gone "B" yields "A\n".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += textos(((ViewGroup) v).getChildAt(i));
        return s;
    }

    static void contem(View v, String... trechos) {
        String t = textos(v);
        // Each fragment must be a substring of the whole text; the failure message shows the
        // fragment and the text searched.
        for (String s : trechos) assertTrue(s + " em " + t, t.contains(s));
    }

    /**
     * Stores a schedule with a fixed company, branch, inspector and property 500. A null
     * dataInicio makes it unscheduled, as the "Vistoria não agendada" label in
     * excluiVistoriaNaoAgendada shows.
     */
    public static void agendamento(long id, String dataInicio, String endereco) {
        inserir(AgendamentoEntry.CONTENT_URI, "_id", id, "id_empresa", 1, "id_empresa_filial", 1, "id_vistoriador", 10,
                "id_imovel", 500, "endereco", endereco, "data_inicio", dataInicio, "nome_contato", "Maria", "status", "EM_ANDAMENTO");
    }

    /** Room "Sala de estar" with an item, an acessório and optionally a mobília. */
    static long comodo(long idVistoria, int qtdAcessorio, String mobilia) {
        // Points at catalogue room 1, which montarAgendamento stores as "Sala", so the screen
        // shows "Sala de estar".
        long sala = inserir(AmbienteVistoriaEntry.CONTENT_URI, "id_vistoria", idVistoria, "id_ambiente", 1, "complemento", "de estar", "cod_comparativo", "SALA1");
        inserir(ItemAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "qtd", 1, "outro_item", "Piso", "cod_comparativo", "ITEM1");
        inserir(AcessorioEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "descricao", "Controle", "quantidade", qtdAcessorio, "cod_comparativo", "ACE1");
        if (mobilia != null) inserir(MobiliaEntry.CONTENT_URI, "id_ambiente_vistoria", sala, "descricao", mobilia, "quantidade", 1, "cod_comparativo", "MOB1");
        return sala;
    }

    /** Schedule 100001: main inspection (room with a damage), previous one (comparacao=1) with a refused contestation. */
    static long montarAgendamento() {
        agendamento(100001, "2025-03-05T14:00:00-0300", "Rua das Flores, 123");
        inserir(AmbienteEntry.CONTENT_URI, "_id", 1, "descricao", "Sala");
        // The current inspection: comparacao 0, not concluded, with the key note and energy flag
        // shown as "2 chaves" and "Ligada".
        long atual = inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", 100001, "comparacao", 0, "concluido", 0, "chaves", "2 chaves", "situacao_energia", 1);
        long anterior = inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", 100001, "comparacao", 1);
        // The damage hangs on the current room, which has 2 Controle and a Sofá; its 8550 cents
        // make the total shown.
        inserir(DanoAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria", comodo(atual, 2, "Sofá"), "descricao", "Azulejo", "valor", 8550, "responsavel", "INQUILINO");
        // The rejected contestation belongs to the previous inspection's room, which has 1
        // Controle and no furniture.
        inserir(ContestacaoEntry.CONTENT_URI, "id_vistoria", anterior, "id_ambiente_vistoria", comodo(anterior, 1, null),
                "nome_ambiente_vistoria", "Sala", "nome", "Piso", "descricao", "Mancha", "comentario", "Já existia", "rejeitado", 1);
        return atual;
    }

    /** Opens the detail screen of a schedule and waits for its loaders. */
    public static AgendaDetalheActivity abrirDetalhe(long idAgendamento) {
        TestApp.logar(RuntimeEnvironment.getApplication());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AgendaDetalheActivity.class).putExtra("ID_AGENDAMENTO", (int) idAgendamento);
        AgendaDetalheActivity a = Robolectric.buildActivity(AgendaDetalheActivity.class, i).setup().get();
        // A filled tv_endereco marks the schedule as loaded.
        esperar(() -> ((TextView) a.findViewById(R.id.tv_endereco)).length() > 0);
        return a;
    }

    /** Schedule data, inspection summary, contestations, damages with their total, rooms. */
    @Test
    public void mostraAgendamentoEResumoDaVistoria() {
        montarAgendamento();
        AgendaDetalheActivity a = abrirDetalhe(100001);
        esperar(() -> a.findViewById(R.id.layout_panel_vistoria).getVisibility() == View.VISIBLE);
        // Day and hour are left open because the start time carries a fixed offset and is shown in
        // the device's zone; only month, year and minutes are fixed.
        assertTrue(((TextView) a.findViewById(R.id.tv_data)).getText().toString().matches("\\d\\d/03/2025 \\d\\d:00"));
        // "- 2 Controle" comes from the current room, not the previous one with 1, and
        // "divergências: R$ 85" is a prefix of the 8550-cent total.
        contem(a.findViewById(R.id.coordinator_layout), "Rua das Flores, 123", "Maria", "2 chaves", "Ligada", "- Sala de estar", "- 1 Piso",
                "- 2 Controle", "- 1 Sofá", "REJEITADO", "Mancha", "Já existia", "- Azulejo", "Responsável: Inquilino", "divergências: R$ 85");
    }

    /** The first tap creates the inspection, stores its id, starts LocalizacaoService, opens VistoriaActivity. */
    @Test
    public void iniciaEContinuaAVistoria() {
        agendamento(100002, "2025-03-06T10:30:00-0300", "Avenida Paulista");
        AgendaDetalheActivity a = abrirDetalhe(100002);
        a.findViewById(R.id.fab).performClick();
        Intent vistoria = shadowOf(a).getNextStartedActivity();
        assertEquals(VistoriaActivity.class.getName(), vistoria.getComponent().getClassName());
        // The extra holds the new inspection's id, which is checked below against preferences and
        // the stored row.
        long id = vistoria.getLongExtra("idVistoria", 0);
        assertEquals(LocalizacaoService.class.getName(), shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(id, (long) PreferencesUtil.getIdVistoria(a));
        // id_imovel 500 is the value agendamento stores on the schedule.
        assertEquals(1, contar(VistoriaEntry.CONTENT_URI, "_id = " + id + " AND id_agendamento = 100002 AND id_imovel = 500"));
        a.findViewById(R.id.fab).performClick(); // continues the same inspection
        assertEquals(id, shadowOf(a).getNextStartedActivity().getLongExtra("idVistoria", 0));
        // Still one inspection row, so the second tap created none.
        assertEquals(1, contar(VistoriaEntry.CONTENT_URI, null));
    }

    /** While no schedule is loaded (here one no longer stored) the button does nothing. */
    @Test
    public void semAgendamentoCarregadoOBotaoNaoFazNada() {
        TestApp.logar(RuntimeEnvironment.getApplication());
        // Schedule 100003 was never stored, so the load finds nothing.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AgendaDetalheActivity.class).putExtra("ID_AGENDAMENTO", 100003);
        AgendaDetalheActivity a = Robolectric.buildActivity(AgendaDetalheActivity.class, i).setup().get();
        TestApp.esperarCarregamentos();
        a.findViewById(R.id.fab).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, contar(VistoriaEntry.CONTENT_URI, null));
    }

    /** Mark and unmark as concluded; after the reload the menu offers the other action. */
    @Test
    public void marcaEDesmarcaConcluida() {
        long id = montarAgendamento();
        AgendaDetalheActivity a = abrirDetalhe(100001);
        Menu menu = shadowOf(a).getOptionsMenu();
        esperar(() -> menu.findItem(R.id.action_marcar_concluido).isVisible());
        // Deleting is not offered for this dated schedule, unlike the unscheduled one in
        // excluiVistoriaNaoAgendada.
        assertFalse(menu.findItem(R.id.action_excluir).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_marcar_concluido);
        // Checked with no idle, so the update is written during the menu click.
        assertEquals(1, contar(VistoriaEntry.CONTENT_URI, "concluido = 1 AND _id = " + id));
        // The menu swaps its actions only after the reload, hence the wait.
        esperar(() -> menu.findItem(R.id.action_desmarcar_concluido).isVisible() && !menu.findItem(R.id.action_marcar_concluido).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_desmarcar_concluido);
        assertEquals(1, contar(VistoriaEntry.CONTENT_URI, "concluido = 0 AND _id = " + id));
    }

    /** An unscheduled inspection goes after two confirmations, with its folder and rows; the screen closes. */
    @Test
    public void excluiVistoriaNaoAgendada() throws Exception {
        montarAgendamento(); // stays untouched
        agendamento(7, null, "Rua A");
        // The id_mobile AVUL1 names the inspection's photo folder, which the delete must remove.
        long id = inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", 7, "id_mobile", "AVUL1");
        inserir(DanoAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria", comodo(id, 1, "Mesa"), "descricao", "Risco");
        File pasta = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Vistoria"), "AVUL1");
        assertTrue(pasta.mkdirs() && new File(pasta, "foto.jpg").createNewFile());
        AgendaDetalheActivity a = abrirDetalhe(7);
        assertEquals("Vistoria não agendada", ((TextView) a.findViewById(R.id.tv_data)).getText().toString());
        esperar(() -> shadowOf(a).getOptionsMenu().findItem(R.id.action_excluir).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_excluir);
        // Two confirmations, each followed by an idle so the next dialog gets shown.
        for (int i = 0; i < 2; i++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        assertFalse(pasta.exists());
        assertEquals(0, contar(AgendamentoEntry.CONTENT_URI, "agendamento._id = 7"));
        for (Uri u : new Uri[]{VistoriaEntry.CONTENT_URI, AmbienteVistoriaEntry.CONTENT_URI, ItemAmbienteEntry.CONTENT_URI, AcessorioEntry.CONTENT_URI})
            assertEquals(u.toString(), 2, contar(u, null));
        // Before the delete there are two furniture rows and two damage rows; a product of 1 means
        // exactly one of each is left.
        assertEquals(1, contar(MobiliaEntry.CONTENT_URI, null) * contar(DanoAmbienteEntry.CONTENT_URI, null));
    }
}
