/*
 * Shares fixtures with the other tests of VistoriaActivity and adds two of its own. The helpers
 * call TestApp.logar, insert schedule 100001 with its inspection VMOB1 and rooms, open the
 * activity with the extras it reads, pick tabs, click list rows and read values back through raw
 * SQL. esperar polls because loaders query on background threads. The tests check the location
 * notice and permission request, which turn on the GPS feature, a stored preference and granted
 * permissions, and the tablet layout, whose detail panel shows the first room and then the room
 * tapped.
 */
package com.midevex.vistoria2.activity;

import static com.midevex.vistoria2.TestApp.inserir;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.data.VistoriaContract.*;
import com.midevex.vistoria2.fragment.AmbienteChecklistFragment;
import com.midevex.vistoria2.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Stream;
import java.util.function.BooleanSupplier;

/** The inspection screen: location notice and permission, and the rooms on tablet. Its helpers serve the other tests of the inspection screen. */
@RunWith(RobolectricTestRunner.class)
public class VistoriaActivityTest {

    /** One value read through the provider's raw-SQL path ("nativa"). */
    public static String sql(String consulta) {
        // The whole statement goes in the selection of CONTENT_URI_NATIVE; only the first column
        // of the first row comes back, or null when the result is empty.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(VistoriaContract.CONTENT_URI_NATIVE, null, consulta, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (loaders query on background threads), up to 10 s. */
    public static void esperar(BooleanSupplier condicao) {
        for (int i = 0; i < 200 && !condicao.getAsBoolean(); i++) {
            // Unlike idle(), idleFor also moves the looper clock 50 ms each round, so delayed
            // posts run too; with the sleep, the wait stays near 10 s at most.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(condicao.getAsBoolean());
    }

    /** Logged-in inspector, schedule 100001 and its main inspection, as sync and starting the inspection leave them. */
    public static long vistoria(Object... mais) {
        TestApp.logar(RuntimeEnvironment.getApplication());
        inserir(AgendamentoEntry.CONTENT_URI, "_id", 100001, "id_vistoriador", 10, "status", "EM_ANDAMENTO", "id_empresa", 1, "cor", "#1565C0");
        // Pairs alternate column and value; the pairs in mais are appended after these defaults,
        // and the new inspection's id is returned.
        Object[] pares = {"id_agendamento", 100001, "id_mobile", "VMOB1", "comparacao", 0, "concluido", 0};
        return inserir(VistoriaEntry.CONTENT_URI, Stream.concat(Arrays.stream(pares), Arrays.stream(mais)).toArray());
    }

    public static long ambiente(long idVistoria, String nome, int ordem) {
        // id_mobile and cod_comparativo come from ordem: ordem 2 gives A2 and C2.
        return inserir(AmbienteVistoriaEntry.CONTENT_URI, "id_vistoria", idVistoria, "outro_ambiente", nome,
                "cor", "#3F51B5", "id_mobile", "A" + ordem, "ordem", ordem, "cod_comparativo", "C" + ordem);
    }

    /** Opens the screen as AgendaDetalheFragment does. */
    public static ActivityController<VistoriaActivity> abrir(long idVistoria, boolean checklist) {
        // The extras match what vistoria() inserts, schedule 100001 and VMOB1; checklist true is
        // what the tablet test uses to get AmbienteChecklistFragment in the panel.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VistoriaActivity.class)
                .putExtra("idVistoria", idVistoria).putExtra("idAgendamento", 100001)
                .putExtra("idVistoriaMobile", "VMOB1").putExtra("checklist", checklist);
        ActivityController<VistoriaActivity> c = Robolectric.buildActivity(VistoriaActivity.class, intent).setup();
        idle();
        return c;
    }

    /** Selects the tab with this text and waits until the page shows the view with this id. */
    public static <T extends View> T aba(Activity a, String texto, int idView) {
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        // Every tab whose text matches is selected; the wait then covers the page loading after
        // the switch.
        for (int i = 0; i < tabs.getTabCount(); i++) if (texto.equals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        esperar(() -> a.findViewById(idView) != null && a.findViewById(idView).isShown());
        return a.findViewById(idView);
    }

    public static void clicarLinha(AdapterView<?> lista, int i) {
        // Passes the child view at i, so the row must be on screen as child i of the list; the
        // idle runs work the click posts.
        lista.performItemClick(lista.getChildAt(i), i, lista.getItemIdAtPosition(i));
        idle();
    }

    public static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void avisoDeLocalizacaoEPedidoDePermissao() {
        long id = vistoria();
        Application app = RuntimeEnvironment.getApplication();
        assertNull(shadowOf(abrir(id, false).get()).getLastRequestedPermission()); // no GPS: no notice, no request
        assertNull(ShadowDialog.getLatestDialog());

        // With GPS present, the first visit shows the notice and requests nothing until it is
        // confirmed.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        VistoriaActivity a = abrir(id, false).get();
        androidx.appcompat.app.AlertDialog aviso = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.nova_funcionalidade_localizacao), texto(aviso.getWindow().getDecorView(), android.R.id.message));
        assertNull(shadowOf(a).getLastRequestedPermission());
        // Confirming stores the preference and then asks for coarse and fine location with request
        // code 1.
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(PreferencesUtil.getFuncionalidadeLocalizacao(app));
        ShadowActivity.PermissionsRequest pedido = shadowOf(a).getLastRequestedPermission();
        assertEquals(1, pedido.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, pedido.requestedPermissions);

        // later visits ask straight away, and not at all once both are granted
        VistoriaActivity depois = abrir(id, false).get();
        // assertSame shows no new notice appeared: the latest dialog is still the first one.
        assertSame(aviso, ShadowDialog.getLatestDialog());
        assertEquals(1, shadowOf(depois).getLastRequestedPermission().requestCode);
        // Once both permissions are granted, opening the screen asks for nothing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        assertNull(shadowOf(abrir(id, false).get()).getLastRequestedPermission());
    }

    /**
     * The sw600dp qualifiers load the tablet layout, which puts a DETAIL_TAG panel beside the room
     * grid.
     */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void tabletAbreOPrimeiroAmbienteEOTocadoNoPainel() {
        long id = vistoria();
        long sala = ambiente(id, "Sala", 1), quarto = ambiente(id, "Quarto", 2);
        VistoriaActivity a = abrir(id, true).get();
        // The panel is added only after the rooms load, hence the wait.
        esperar(() -> a.getSupportFragmentManager().findFragmentByTag("DETAIL_TAG") != null);
        Fragment painel = a.getSupportFragmentManager().findFragmentByTag("DETAIL_TAG");
        assertTrue(painel instanceof AmbienteChecklistFragment);
        assertEquals(sala, painel.getArguments().getLong("ID_AMBIENTE"));

        // Row 1 is Quarto (ordem 2); tapping it must swap the panel to that room and start no
        // activity.
        clicarLinha(a.findViewById(R.id.grid_ambiente), 1);
        painel = a.getSupportFragmentManager().findFragmentByTag("DETAIL_TAG");
        assertEquals(quarto, painel.getArguments().getLong("ID_AMBIENTE"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
