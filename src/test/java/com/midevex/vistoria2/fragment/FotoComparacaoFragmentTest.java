/*
 * Tests the last tab of AmbienteActivity, which shows photos from the earlier inspection being
 * compared. Setup stores a comparison inspection (_id 1, mobile id V1, schedule 100001) and its
 * room (_id 7, mobile id A1, code SALA000001), and prepares the room's own photo folder.
 * Comparison files go under Comparacoes/V1/A1. Opening the tab fetches the photo list from the
 * test backend into FotoEntry and queues one thumbnail download per photo. The tests finish those
 * downloads by hand, by writing the file and sending the completion broadcast. They also cover a
 * list arriving after the tab is gone, the tab without damage permission, and the full-screen
 * viewer with its download and pinch zoom.
 */
package com.midevex.vistoria2.fragment;

import static com.midevex.vistoria2.fragment.FotoAmbienteFragmentTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;

import com.google.android.material.tabs.TabLayout;
import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.activity.AmbienteActivity;
import com.midevex.vistoria2.activity.GaleriaFullActivity;
import com.midevex.vistoria2.data.VistoriaContract.AmbienteVistoriaEntry;
import com.midevex.vistoria2.data.VistoriaContract.FotoEntry;
import com.midevex.vistoria2.data.VistoriaContract.VistoriaEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Previous-inspection photos of the room (schedule 100001, room SALA000001) and their full-screen view. */
@RunWith(RobolectricTestRunner.class)
public class FotoComparacaoFragmentTest {

    final Application app = RuntimeEnvironment.getApplication();
    File pasta;
    org.robolectric.android.controller.ActivityController<AmbienteActivity> tela;

    @Before
    public void setUp() {
        TestApp.logar(app);
        // Damage permission is on by default, and one test turns it off to show the comparison tab
        // does not depend on it.
        app.getSharedPreferences("usuario", 0).edit().putBoolean("permissao_dano", true).commit();
        ContentValues v = new ContentValues();
        v.put("_id", 1);
        v.put("id_mobile", "V1");
        v.put("id_agendamento", 100001);
        v.put("comparacao", 1);
        app.getContentResolver().insert(VistoriaEntry.CONTENT_URI, v);
        ContentValues a = new ContentValues();
        a.put("_id", 7);
        a.put("id_mobile", "A1");
        a.put("id_vistoria", 1);
        a.put("cod_comparativo", "SALA000001");
        app.getContentResolver().insert(AmbienteVistoriaEntry.CONTENT_URI, a);
        pasta = new File(app.getExternalFilesDir("Vistoria"), "Comparacoes/V1/A1");
        // Prepares the room's own folder V1/A1, not the comparison folder, since the activity also
        // hosts the room's gallery.
        FotoAmbienteFragmentTest.hospedar(app, new File(app.getExternalFilesDir("Vistoria"), "V1/A1"));
    }

    /**
     * Polls up to 200 times, draining the looper and sleeping 50 ms so background threads can
     * progress, which gives at most about 10 s. On failure, the latest toast becomes the message,
     * so a reported error shows up.
     */
    static void esperar(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), ok.getAsBoolean());
    }

    AmbienteActivity abrirAba() {
        tela = Robolectric.buildActivity(AmbienteActivity.class, new Intent(app, AmbienteActivity.class)
                .putExtra("idAgendamento", 100001L).putExtra("idAmbienteVistoria", 7L)
                .putExtra("idVistoriaMobile", "V1").putExtra("idAmbienteVistoriaMobile", "A1")).setup();
        AmbienteActivity a = tela.get();
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        // The last tab's title is checked before selecting it, so a change in tab order fails here
        // rather than later.
        assertEquals("Foto Comparação", tabs.getTabAt(tabs.getTabCount() - 1).getText().toString());
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        idle();
        return a;
    }

    @Test
    public void listaDoServidorEMiniaturasPeloDownloadManager() throws Exception {
        AmbienteActivity a = abrirAba();
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Two requests mean one per photo row the server returned.
        esperar(() -> dm.getRequestCount() == 2);

        try (Cursor c = app.getContentResolver().query(FotoEntry.CONTENT_URI, null, "id_ambiente_vistoria = 7", null, "_id")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // The first row by _id supplies the photo id 1001 and the key used in the URL below.
            assertEquals(1001, c.getLong(c.getColumnIndex("_id")));
            assertEquals("a1b2c3d4e5f60718", c.getString(c.getColumnIndex("chave")));
        }
        assertTrue(new File(pasta, "thumb").isDirectory());
        // The host's DownloadManager only records the request: no file arrives and no broadcast follows.
        DownloadManager.Request r = dm.getRequest(0);
        // The URL path is schedule, comparison code, photo id, key and thumb:
        // 100001/SALA000001/1001/a1b2c3d4e5f60718/thumb.
        assertEquals(com.midevex.vistoria2.rest.RestClient.getAbsoluteUrl("foto") + "/100001/SALA000001/1001/a1b2c3d4e5f60718/thumb", shadowOf(r).getUri().toString());
        // Each thumbnail is saved as thumb/<photo id>.jpg in the comparison folder.
        assertEquals(new File(pasta, "thumb/1001.jpg").getPath(), shadowOf(r).getDestination().getPath());
        assertTrue(shadowOf(r).getRequestHeaders().toString().contains("token-de-teste"));
        // No thumbnail file exists yet, so the empty-state label shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_image).getVisibility());

        // The first thumbnail arrives while the second is still running: it is shown, and the
        // later pages may still download.
        FotoAmbienteFragmentTest.jpeg(new File(pasta, "thumb/1001.jpg"), 32, 24);
        // Request 1 is still running when request 0 completes, so the grid must update without
        // waiting for every download.
        shadowOf(dm.getRequest(1)).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(dm.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(dm.getRequest(0)).getId()));
        idle();
        // Only the photo whose thumbnail arrived is in the grid.
        assertEquals(1, findGrid(a.getWindow().getDecorView()).getAdapter().getCount());
    }

    /** The tab left before the server's list arrives: the answer is dropped without a crash. */
    @Test
    public void listaQueChegaDepoisDeSairDaTela() throws Exception {
        // The tab is opened and destroyed while this block holds the monitor of the backend's
        // store.
        ImovelPesquisaFragmentTest.aposResposta(() -> {
            synchronized (TestApp.backend().armazem()) {
                abrirAba();
                tela.pause().stop().destroy();
            }
        });
        try (Cursor c = app.getContentResolver().query(FotoEntry.CONTENT_URI, null, "id_ambiente_vistoria = 7", null, null)) {
            // The late answer stores no rows for the room.
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void semPermissaoDeDanoAAbaDeComparacaoContinua() throws Exception {
        app.getSharedPreferences("usuario", 0).edit().putBoolean("permissao_dano", false).commit();
        AmbienteActivity a = abrirAba();
        // With damage permission off, the tab count is five, and the comparison fragment is at
        // index 4.
        assertEquals(5, ((TabLayout) a.findViewById(R.id.tab_layout)).getTabCount());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("f4") instanceof FotoComparacaoFragment);
        // Thumbnail downloads are still queued in this case.
        esperar(() -> shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount() == 2);
    }

    @Test
    public void toqueAbreATelaCheiaDeComparacao() throws Exception {
        // This row matches the photo the server list returns in the first test, with id 1001 and
        // the same key.
        ContentValues f = new ContentValues();
        f.put("_id", 1001);
        f.put("id_ambiente_vistoria", 7);
        f.put("chave", "a1b2c3d4e5f60718");
        f.put("tipo", "FOTO");
        app.getContentResolver().insert(FotoEntry.CONTENT_URI, f);
        // What the DownloadManager would have left: the thumbnail.
        FotoAmbienteFragmentTest.jpeg(new File(pasta, "thumb/1001.jpg"), 32, 24);
        AmbienteActivity a = abrirAba();
        findGrid(a.getWindow().getDecorView()).performItemClick(null, 0, 0);

        Intent full = shadowOf(a).getNextStartedActivityForResult().intent;
        // The viewer receives the schedule id it needs to build the comparison photo URLs.
        assertEquals(100001L, full.getLongExtra("idAgendamentoComparacao", 0));
        GaleriaFullActivity g = Robolectric.buildActivity(GaleriaFullActivity.class, full).setup().get();
        idle();
        assertTrue(((androidx.viewpager.widget.ViewPager) g.findViewById(R.id.pager)).getAdapter()
                instanceof com.midevex.vistoria2.adapter.ComparacaoImagePageAdapter);
        // The brush is hidden for comparison photos.
        assertEquals(View.INVISIBLE, g.findViewById(R.id.iv_brush).getVisibility());
        // The full image comes from the stand-in through Picasso/OkHttp and is cached in the comparison
        // folder. Picasso's dispatcher batches completions 200 ms later on the host's clock, so the wait
        // moves the clock; the collection checks that nothing but Picasso's weak reference holds the Target.
        System.gc();
        File cheia = new File(pasta, "1001.jpg");
        View progresso = g.findViewById(R.id.progressbar_galeria);
        // Up to 100 rounds, each moving the looper clock 100 ms and sleeping 50 ms of real time
        // for the network thread. The loop stops once the progress bar is GONE.
        for (int i = 0; i < 100 && progresso.getVisibility() != View.GONE; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(View.GONE, progresso.getVisibility());
        // The full image was written into the comparison folder as <photo id>.jpg.
        assertTrue(cheia.length() > 0);
        // Pinch from 100 to 150 px, then hold: 1.5 times, not 1.5 again on each move.
        View imagem = g.findViewById(R.id.imagem);
        com.midevex.vistoria2.activity.GaleriaFullActivityTest.pinca(imagem, 100, 150, 150);
        // 150 / 100 gives 1.5, with 0.01 of tolerance.
        assertEquals(1.5f, imagem.getScaleX(), 0.01f);
    }

    /** The comparison tab's grid (the last page's fragment_galeria). */
    static GridView findGrid(View v) {
        // A depth-first search that returns the first grid that is shown and has items. Hidden or
        // empty grids, such as those on other pages, are skipped, and the search returns null if
        // no grid qualifies.
        if (v instanceof GridView && v.isShown() && ((GridView) v).getAdapter().getCount() > 0) return (GridView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((android.view.ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }
}
