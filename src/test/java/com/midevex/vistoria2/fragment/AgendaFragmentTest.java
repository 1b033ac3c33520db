/*
 * Robolectric tests of the agenda list shown by AgendaActivity. Each test logs a user in through
 * TestApp, inserts agendamento rows through the content resolver, and builds the activity. It then
 * waits with esperar until the list reflects the data, and taps or scrolls it. The checks cover
 * started intents and services, the detail pane fragment on tablets, and the company values saved
 * in preferences. The helpers below share one Application, so rows inserted after the activity
 * opens still reach its list, as the first test relies on.
 */
package com.midevex.vistoria2.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.midevex.vistoria2.activity.AgendaActivityTest.aberta;
import static com.midevex.vistoria2.activity.AgendaActivityTest.esperar;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.activity.AgendaActivity;
import com.midevex.vistoria2.activity.AgendaDetalheActivity;
import com.midevex.vistoria2.activity.EmpresaPesquisaActivity;
import com.midevex.vistoria2.activity.ImovelPesquisaActivity;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.Usuario;
import com.midevex.vistoria2.service.SincronizarService;
import com.midevex.vistoria2.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The agenda list hosted by AgendaActivity, on phone and tablet layouts. */
@RunWith(RobolectricTestRunner.class)
public class AgendaFragmentTest {

    /**
     * The one Application whose content resolver and preferences every helper and assertion in the
     * class reads and writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts one agendamento row. The address is "Rua " plus the id, so list rows can be matched
     * to their row. A null data gives an unscheduled row.
     */
    private void agendamento(long id, String data, long vistoriador, long empresa) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("data_inicio", data);
        v.put("id_vistoriador", vistoriador);
        v.put("id_empresa", empresa);
        v.put("endereco", "Rua " + id);
        v.put("cor", "#1565C0");
        v.put("status", "EM_ANDAMENTO");
        app.getContentResolver().insert(VistoriaContract.AgendamentoEntry.CONTENT_URI, v);
    }

    /**
     * Saves the user back to preferences before building the activity, so the activity sees the
     * changed empresaVistoria flag.
     */
    private AgendaActivity abrir(boolean empresaVistoria) {
        Usuario usuario = TestApp.logar(app);
        usuario.setEmpresaVistoria(empresaVistoria);
        PreferencesUtil.salvarUsuario(app, usuario);
        return Robolectric.buildActivity(AgendaActivity.class).setup().get();
    }

    /**
     * Asks the adapter for a new row view instead of a laid-out child, so any position can be
     * read, including rows not on screen.
     */
    private String texto(ListView lista, int pos, int id) {
        return ((TextView) lista.getAdapter().getView(pos, null, lista).findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper after the click, so posted work such as starting an activity or
     * committing a fragment is done before the caller asserts.
     */
    private void tocar(ListView lista, int pos) {
        lista.performItemClick(lista.getAdapter().getView(pos, null, lista), pos, lista.getItemIdAtPosition(pos));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listaAgendaComCabecalhoVaziaEPaginada() {
        AgendaActivity agenda = abrir(false);
        assertEquals("Empresa: Imobiliária Exemplo\nVistoriador: Vistoriador Exemplo",
                ((TextView) agenda.findViewById(R.id.tv_vistoriador)).getText().toString());
        View vazio = agenda.findViewById(R.id.tv_no_content), baixar = agenda.findViewById(R.id.btn_baixar_agend);
        // With no rows, both the empty text and the download button are shown.
        esperar(() -> vazio.getVisibility() == View.VISIBLE && baixar.getVisibility() == View.VISIBLE);
        baixar.performClick();
        // The download button starts SincronizarService.
        assertEquals(SincronizarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Nine rows for vistoriador 10, dated 2025-03-01 through 2025-03-09. Then one undated row
        // and one for vistoriador 99 in April.
        for (int i = 1; i <= 9; i++) agendamento(100000 + i, "2025-03-0" + i + "T10:00:00-0300", 10, 1);
        agendamento(100010, null, 10, 1);
        agendamento(100011, "2025-04-01T10:00:00-0300", 99, 1);
        ListView lista = agenda.findViewById(R.id.list_agenda);
        // The first page holds 7 rows.
        esperar(() -> lista.getAdapter().getCount() == 7);
        assertEquals(View.GONE, vazio.getVisibility());
        // Newest date first: the 9 March row, 100009, heads the list.
        assertEquals("Rua 100009", texto(lista, 0, R.id.tv_local));
        // Day and time are matched as any digits because the -0300 offset is shown in the test's
        // default time zone.
        assertTrue(texto(lista, 0, R.id.tv_data).matches("\\d\\d/03/2025 \\d\\d:\\d\\d"));
        // Selecting position 6, the last row of the first page, makes the list load the next page.
        lista.setSelection(6);
        // The list grows to 10 of the 11 inserted rows.
        esperar(() -> lista.getAdapter().getCount() == 10);
        // The undated row sorts last and shows the placeholder text instead of a date.
        assertEquals("Vistoria não agendada", texto(lista, 9, R.id.tv_data));
    }

    @Test
    public void sairLogoAposAbrirNaoQuebraAoPedirAProximaPagina() throws Exception {
        agendamento(100001, "2025-03-05T14:00:00-0300", 10, 1);
        TestApp.logar(app);
        ActivityController<AgendaActivity> agenda = Robolectric.buildActivity(AgendaActivity.class).setup();
        ListView lista = agenda.get().findViewById(R.id.list_agenda);
        esperar(() -> lista.getChildCount() == 1); // laid out: the next page is asked for 600 ms later
        agenda.pause().stop().destroy();
        // The latch task is queued on the serial executor behind the pending page request, so
        // awaiting it means that request has run.
        CountDownLatch feito = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(feito::countDown); // runs once that wait is over
        assertTrue(feito.await(10, TimeUnit.SECONDS));
        // Runs whatever the background work posted back to the main thread after the activity was
        // destroyed; the test fails only if this throws.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tocarNumAgendamentoAbreODetalheNoTelefoneETrocaAEmpresa() {
        agendamento(100001, "2025-03-05T14:00:00-0300", 10, 1);
        agendamento(100002, "2025-03-06T10:30:00-0300", 10, 2);
        // Company 2 with situacao TESTE, so tapping its agendamento can be seen copying both into
        // preferences.
        ContentValues empresa = new ContentValues();
        empresa.put("_id", 2);
        empresa.put("nome", "Imobiliária Parceira");
        empresa.put("situacao_empresa", "TESTE");
        app.getContentResolver().insert(VistoriaContract.EmpresaEntry.CONTENT_URI, empresa);
        AgendaActivity agenda = abrir(true);
        ListView lista = agenda.findViewById(R.id.list_agenda);
        esperar(() -> lista.getAdapter().getCount() == 2);
        // Position 1 is the older row, 100001 of company 1, because newer dates come first.
        tocar(lista, 1);
        Intent detalhe = shadowOf(agenda).getNextStartedActivity();
        assertEquals(AgendaDetalheActivity.class.getName(), detalhe.getComponent().getClassName());
        assertEquals(100001, detalhe.getIntExtra("ID_AGENDAMENTO", 0));
        assertEquals(1L, (long) PreferencesUtil.getIdEmpresa(app));
        // Tapping row 100002 switches the saved company to 2 and its situacao to TESTE.
        tocar(lista, 0);
        assertEquals(2L, (long) PreferencesUtil.getIdEmpresa(app));
        assertEquals("TESTE", PreferencesUtil.getSituacaoEmpresa(app));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void noTabletOPrimeiroAbreSozinhoEOToqueTrocaOPainel() {
        agendamento(100001, "2025-03-05T14:00:00-0300", 10, 1);
        agendamento(100002, "2025-03-06T10:30:00-0300", 10, 1);
        AgendaActivity agenda = abrir(false);
        // On a tablet the first row, 100002, opens in the detail pane without any tap.
        esperar(() -> painel(agenda) == 100002);
        // Tapping position 1 replaces the pane with 100001.
        tocar(agenda.findViewById(R.id.list_agenda), 1);
        assertEquals(100001, painel(agenda));
        // Drains every started intent and checks that none is the detail activity. Intents without
        // a component compare as null.
        for (Intent i; (i = shadowOf(agenda).getNextStartedActivity()) != null; ) {
            assertNotEquals(AgendaDetalheActivity.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
        }
    }

    /**
     * Returns the ID_AGENDAMENTO argument of the fragment tagged DETAIL_TAG, or 0 while no pane
     * fragment exists.
     */
    private int painel(AgendaActivity agenda) {
        Fragment f = agenda.getSupportFragmentManager().findFragmentByTag("DETAIL_TAG");
        return f == null ? 0 : f.requireArguments().getInt("ID_AGENDAMENTO");
    }

    @Test
    public void novaVistoriaAvulsaConformeOTipoDeUsuario() {
        AgendaActivity agenda = abrir(false);
        // With empresaVistoria false, the add button opens the property search.
        agenda.findViewById(R.id.fab_add_vistoria).performClick();
        assertEquals(ImovelPesquisaActivity.class.getName(), aberta(agenda));
        // A second activity is built with the flag set, and its add button opens the company
        // search.
        agenda = abrir(true);
        agenda.findViewById(R.id.fab_add_vistoria).performClick();
        assertEquals(EmpresaPesquisaActivity.class.getName(), aberta(agenda));
    }
}
