/*
 * Robolectric tests that drive AgendaActivity through its toolbar menu, its lifecycle and its
 * permission callback. They check which services and activities it starts, and the dialogs, toasts
 * and snackbar it shows. They also check the company rows it clears on logout. Each test gets a
 * fresh activity built after TestApp.logar. Helpers fake the list of running services so the
 * activity sees a sync or send in progress, pop the next started service or activity, and read
 * dialog messages. esperar, aberta and mensagem are public and static so other test classes can
 * reuse them.
 */
package com.midevex.vistoria2.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.service.EnviarService;
import com.midevex.vistoria2.service.SincronizarService;
import com.midevex.vistoria2.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** AgendaActivity's menu, progress UI and permission request. */
@RunWith(RobolectricTestRunner.class)
public class AgendaActivityTest {

    /**
     * Service and activity starts are recorded on this application's shadow, which is where
     * iniciado and the tests read them back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AgendaActivity> controle;
    private AgendaActivity agenda;

    @Before
    public void abrir() {
        // Must run before the activity is built, because setup() runs onCreate through onResume
        // and those callbacks see whatever logar changed.
        TestApp.logar(app);
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // toolbar menu and the startup permission request already exist when each test begins.
        controle = Robolectric.buildActivity(AgendaActivity.class).setup();
        agenda = controle.get();
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    public static void esperar(BooleanSupplier condicao) {
        // At most 200 rounds of 50 ms, which is about 10 s. Each round runs the pending
        // main-looper tasks and then sleeps so background work can post its results. The loop
        // stops as soon as the condition holds.
        for (int i = 0; i < 200 && !condicao.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // Rechecks the condition so that a timeout fails the test instead of returning quietly.
        assertTrue(condicao.getAsBoolean());
    }

    public static String aberta(android.app.Activity activity) {
        // Consumes one queued activity start. It expects an explicit intent: with no start queued,
        // getNextStartedActivity returns null and the chained call throws NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void menu(int id) {
        // performIdentifierAction returns true only if an item with this id exists and was
        // handled, so a missing or disabled menu entry fails here rather than later. The idle then
        // runs whatever the action posted.
        assertTrue(((Toolbar) agenda.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
        shadowOf(getMainLooper()).idle();
    }

    private void rodando(Class<?>... servicos) {
        // Each class becomes a RunningServiceInfo in the shadow ActivityManager. Calling with no
        // arguments installs an empty list, so no service counts as running.
        List<ActivityManager.RunningServiceInfo> lista = new ArrayList<>();
        for (Class<?> c : servicos) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, c);
            lista.add(info);
        }
        shadowOf(agenda.getSystemService(ActivityManager.class)).setServices(lista);
    }

    private String iniciado() {
        // Returns null instead of failing when nothing was started, so tests can assert that a
        // menu action started no service. Each call consumes one queued start.
        Intent i = shadowOf(app).getNextStartedService();
        return i == null ? null : i.getComponent().getClassName();
    }

    public static String mensagem(Dialog d) {
        // Reads the platform message view that AlertDialog and ProgressDialog both use. It fails
        // on a dialog without that view.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void sincronizarPeloMenuMostraOProgressoEPreencheAAgenda() {
        menu(R.id.action_sync);
        // The queued intent is kept so the same intent can be handed to the IntentService
        // controller below.
        Intent servico = shadowOf(app).getNextStartedService();
        assertEquals(SincronizarService.class.getName(), servico.getComponent().getClassName());
        ProgressDialog progresso = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progresso.isShowing());
        // Robolectric does not run started services by itself. This creates SincronizarService and
        // delivers the activity's own intent with startId 1, so the activity's progress and result
        // path runs for real.
        Robolectric.buildIntentService(SincronizarService.class, servico).create().startCommand(0, 1);
        // The progress dialog closes asynchronously, so it is polled. The latest dialog is then
        // expected to be the completion message.
        esperar(() -> !progresso.isShowing());
        assertEquals("Sincronização concluida com sucesso", mensagem(ShadowDialog.getLatestDialog()));
        ListView lista = agenda.findViewById(R.id.list_agenda);
        // The list is filled asynchronously after the sync ends, so its adapter count is polled
        // until it reaches 2.
        esperar(() -> lista.getAdapter().getCount() == 2);
    }

    @Test
    public void sincronizaAposLoginUmaVezERecusaDuranteEnvio() {
        // EXTRA_USER set to true marks a launch that comes right after login. The activity starts
        // a sync and then removes the extra (checked below), so a later re-creation of the screen
        // does not sync again.
        AgendaActivity logada = Robolectric.buildActivity(AgendaActivity.class,
                new Intent(app, AgendaActivity.class).putExtra(Intent.EXTRA_USER, true)).setup().get();
        assertEquals(SincronizarService.class.getName(), iniciado());
        assertFalse(logada.getIntent().hasExtra(Intent.EXTRA_USER));
        // With a sync reported as running, the menu action must not start a second one.
        rodando(SincronizarService.class);
        menu(R.id.action_sync);
        assertNull(iniciado());
        // With a send running, the sync is refused, nothing is started, and a toast explains why.
        rodando(EnviarService.class);
        menu(R.id.action_sync);
        assertNull(iniciado());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Não é possível baixar agendamento"));
    }

    @Test
    public void enviarPeloMenuIniciaOEnvioComBarraDeProgresso() {
        menu(R.id.action_enviar);
        assertEquals(EnviarService.class.getName(), iniciado());
        // snackbar_text is the Material Snackbar's own text view, so this reads the progress bar
        // the send action shows.
        TextView barra = agenda.findViewById(R.id.snackbar_text);
        assertEquals("Preparando envio", barra.getText().toString());
        // The message is saved before the broadcast because, at progress 100, the dialog shows the
        // saved message.
        PreferencesUtil.salvarMensagemSincronizacao(app, "Vistorias enviadas");
        agenda.sendBroadcast(new Intent(AgendaActivity.RECEBER_STATUS_SINCRONIZACAO_ACTION).putExtra("progresso", 100));
        shadowOf(getMainLooper()).idle();
        assertEquals("Vistorias enviadas", mensagem(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aoVoltarRefazOProgressoOuMostraAMensagemPendente() {
        // Resuming while a sync is running must show the progress dialog again.
        rodando(SincronizarService.class);
        controle.pause().resume();
        Dialog progresso = ShadowDialog.getLatestDialog();
        assertTrue(progresso instanceof ProgressDialog && progresso.isShowing());
        // An empty list means nothing is running. With a pending message, resuming closes the
        // progress dialog, shows the message and clears it from preferences. A third resume
        // therefore adds no dialog, which the identity check at the end confirms.
        rodando();
        PreferencesUtil.salvarMensagemSincronizacao(app, "Sincronização concluida com sucesso");
        controle.pause().resume();
        assertFalse(progresso.isShowing());
        Dialog fim = ShadowDialog.getLatestDialog();
        assertEquals("Sincronização concluida com sucesso", mensagem(fim));
        assertNull(PreferencesUtil.getMensagemSincronizacao(app));
        controle.pause().resume();
        assertTrue(fim == ShadowDialog.getLatestDialog());
    }

    @Test
    public void preferenciasAbreATelaDeConfiguracoes() {
        menu(R.id.action_preferencias);
        assertEquals(PreferenciaActivity.class.getName(), aberta(agenda));
    }

    @Test
    public void privacidadeAbreAPolitica() {
        menu(R.id.action_privacidade);
        assertEquals(PrivacidadeActivity.class.getName(), aberta(agenda));
        // Also builds the privacy screen itself, so the test fails if it cannot start.
        Robolectric.buildActivity(PrivacidadeActivity.class).setup();
    }

    @Test
    public void faleConoscoAbreWhatsAppOuALoja() {
        menu(R.id.action_fale_conosco);
        // Without the app's package installed, the action shows a toast and opens the store
        // listing instead.
        assertEquals("WhatsApp não está instalado", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.whatsapp", shadowOf(agenda).getNextStartedActivity().getDataString());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering the package in the shadow PackageManager makes the second tap send an intent
        // aimed at that package.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        menu(R.id.action_fale_conosco);
        Intent i = shadowOf(agenda).getNextStartedActivity();
        assertEquals("com.whatsapp", i.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=5500000000000", i.getDataString());
    }

    @Test
    public void sairLimpaASessaoEVoltaAoLogin() {
        // A company row is inserted first so that logout's clearing of the table can be seen as a
        // count of 0.
        ContentValues empresa = new ContentValues();
        empresa.put("_id", 1);
        app.getContentResolver().insert(VistoriaContract.EmpresaEntry.CONTENT_URI, empresa);
        menu(R.id.action_logout);
        assertFalse(PreferencesUtil.isUsuarioLogado(app));
        assertEquals(0, app.getContentResolver().query(VistoriaContract.EmpresaEntry.CONTENT_URI, null, null, null, null).getCount());
        assertEquals(HomeActivity.class.getName(), aberta(agenda));
        // Logout opens HomeActivity and finishes the agenda screen, so Back cannot return to it.
        assertTrue(agenda.isFinishing());
    }

    @Test
    public void pedePermissaoDeNotificacaoEAvisaSeNegada() {
        // The request was already made during setup, with no user action, so the last requested
        // permission is the notification one.
        ShadowActivity.PermissionsRequest pedido = shadowOf(agenda).getLastRequestedPermission();
        assertEquals(agenda.PERMISSION_REQUEST_CODE, pedido.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, pedido.requestedPermissions[0]);
        // The callback is called directly with a denial, since Robolectric shows no real
        // permission prompt.
        agenda.onRequestPermissionsResult(agenda.PERMISSION_REQUEST_CODE, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Para um bom funcionamento do app é necessário ativar as notificações", ShadowToast.getTextOfLatestToast());
    }
}
