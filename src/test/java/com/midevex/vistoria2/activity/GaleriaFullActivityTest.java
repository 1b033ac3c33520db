/*
 * Builds a room with one photo and one video clip and drives GaleriaFullActivity over it under
 * Robolectric. abrir calls TestApp.logar, writes IMG_1.jpg and an empty AV_1.mp4 under the app's
 * Vistoria folder, inserts a gallery row for each, and opens the pager on position 1;
 * ImageBrushActivityTest reuses abrir and pagina. pagina and video search the pager's built
 * children by content rather than by adapter position. The tests check the pages, pinch zoom,
 * which player plays as pages change and when players are released, and that rotating rewrites the
 * photo and returns its path.
 */
package com.midevex.vistoria2.activity;

import static com.midevex.vistoria2.fragment.FotoAmbienteFragmentTest.idle;
import static com.midevex.vistoria2.fragment.FotoAmbienteFragmentTest.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.viewpager.widget.ViewPager;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.TestApp;
import com.midevex.vistoria2.data.VistoriaContract.FotoGaleriaEntry;
import com.midevex.vistoria2.fragment.FotoAmbienteFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The full-screen pager over the room's media (video first), and rotating a photo. */
@RunWith(RobolectricTestRunner.class)
public class GaleriaFullActivityTest {

    /** The room V1/A1 with a video and a photo; opens the pager on the photo (position 1). */
    static GaleriaFullActivity abrir(Application app) throws Exception {
        TestApp.logar(app);
        // The folder V1/A1 pairs with the extras idVistoriaMobile V1 and idAmbienteVistoriaMobile
        // A1 given to the activity below, so the rows and files land in the room the pager opens.
        File pasta = new File(app.getExternalFilesDir("Vistoria"), "V1/A1");
        FotoAmbienteFragmentTest.hospedar(app, pasta);
        jpeg(new File(pasta, "IMG_1.jpg"), 40, 20);
        // The clip is an empty file; the tests only read the player's media item and play state,
        // never decoded content.
        new File(pasta, "AV_1.mp4").createNewFile();
        String[][] linhas = {{"IMG_1.jpg", "FOTO"}, {"AV_1.mp4", "VIDEO"}};
        // Rows go in through the ContentResolver, the same path the activity reads them from; both
        // share ordem 1.
        for (String[] l : linhas) {
            ContentValues v = new ContentValues();
            v.put("id_ambiente_vistoria", "A1");
            v.put("nome", l[0]);
            v.put("tipo", l[1]);
            v.put("ordem", 1);
            app.getContentResolver().insert(FotoGaleriaEntry.CONTENT_URI, v);
        }
        // setup() runs the whole create, start and resume cycle before get() returns the activity.
        GaleriaFullActivity a = Robolectric.buildActivity(GaleriaFullActivity.class, new Intent(app, GaleriaFullActivity.class)
                .putExtra("idVistoriaMobile", "V1").putExtra("idAmbienteVistoriaMobile", "A1").putExtra("position", 1)).setup().get();
        idle();
        return a;
    }

    /** The pager's child that holds the given view id. */
    static View pagina(Activity a, int id) {
        // ViewPager keeps only the pages near the current one as children, so this returns null
        // when no built page holds the id.
        ViewGroup pager = a.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id) != null) return pager.getChildAt(i);
        }
        return null;
    }

    /** Two fingers on a line, put down the first distance apart, then moved to each next distance. */
    public static void pinca(View v, int... distancias) {
        // The first finger goes down at (10,10); each step then sends a two-pointer event with the
        // second finger on the same row, distancias[i] px to the right. Example: pinca(v, 100,
        // 150, 150) puts the second finger down at x=110, then moves it to x=160 twice.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 0; i < distancias.length; i++) {
            MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            // Distinct pointer ids let the view track the second finger apart from the first.
            p[1].id = 1;
            MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            c[0].x = 10; c[0].y = 10; c[1].x = 10 + distancias[i]; c[1].y = 10;
            // Only the first step is a pointer-down, with pointer index 1 packed into the action
            // by ACTION_POINTER_INDEX_SHIFT; every later step is a move.
            int acao = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // Arguments after the action: two pointers, their properties and coordinates, no meta
            // or button state, precision 1 on both axes, then zero device, edge flags, source and
            // flags.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, acao, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    /** The player of the page showing the named clip. */
    static ExoPlayer video(ViewGroup pager, String nome) {
        // Matches on the path of the player's current media item ending with nome; the cast to
        // ExoPlayer throws if the view holds another Player type.
        for (int i = 0; i < pager.getChildCount(); i++) {
            PlayerView v = pager.getChildAt(i).findViewById(R.id.exoplayer_view);
            if (v != null && v.getPlayer().getCurrentMediaItem().localConfiguration.uri.getPath().endsWith(nome)) return (ExoPlayer) v.getPlayer();
        }
        return null;
    }

    @Test
    public void paginasDeFotoEVideo() throws Exception {
        GaleriaFullActivity a = abrir(RuntimeEnvironment.getApplication());
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        PlayerView video = pagina(a, R.id.exoplayer_view).findViewById(R.id.exoplayer_view);
        assertNotNull(video.getPlayer());
        assertEquals(1, video.getPlayer().getMediaItemCount());
        assertNotNull(((android.widget.ImageView) pagina(a, R.id.imagem).findViewById(R.id.imagem)).getDrawable());
        // Pinch from 100 to 150 px, then hold: 1.5 times, not 1.5 again on each move.
        View imagem = pagina(a, R.id.imagem).findViewById(R.id.imagem);
        pinca(imagem, 100, 150, 150);
        // 150 / 100 = 1.5; compounding on each move would reach 2.25 after the repeated 150.
        assertEquals(1.5f, imagem.getScaleX(), 0.01f);
        // Going back to page 0 must also settle on the video page once the looper idles.
        pager.setCurrentItem(0);
        idle();
        assertEquals(0, pager.getCurrentItem());
    }

    /** Two clips side by side: only the shown one plays, and pages rebuilt or closed free their players. */
    @Test
    public void soOVideoMostradoTocaEOsPlayersSaoLiberados() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        abrir(app);
        // A second clip with ordem 2 is added after abrir, and a fresh activity is opened on
        // position 0 so both clips' pages are built.
        new File(app.getExternalFilesDir("Vistoria"), "V1/A1/AV_2.mp4").createNewFile();
        ContentValues v = new ContentValues();
        v.put("id_ambiente_vistoria", "A1");
        v.put("nome", "AV_2.mp4");
        v.put("tipo", "VIDEO");
        v.put("ordem", 2);
        app.getContentResolver().insert(FotoGaleriaEntry.CONTENT_URI, v);
        ActivityController<GaleriaFullActivity> c = Robolectric.buildActivity(GaleriaFullActivity.class, new Intent(app, GaleriaFullActivity.class)
                .putExtra("idVistoriaMobile", "V1").putExtra("idAmbienteVistoriaMobile", "A1").putExtra("position", 0)).setup();
        idle();
        ViewPager pager = c.get().findViewById(R.id.pager);
        ExoPlayer av1 = video(pager, "AV_1.mp4"), av2 = video(pager, "AV_2.mp4");
        // Only the page on screen may have playWhenReady set; the other clip's page is built but
        // held paused.
        assertTrue(av1.getPlayWhenReady());
        assertFalse(av2.getPlayWhenReady());
        // Leaving page 0 must pause AV_1.
        pager.setCurrentItem(1);
        idle();
        assertFalse(av1.getPlayWhenReady());

        // notifyDataSetChanged makes the pager rebuild its pages; the old players must be released
        // and the rebuilt AV_2 page gets a new player, fetched again here.
        pager.getAdapter().notifyDataSetChanged();
        assertTrue(av1.isReleased() && av2.isReleased());
        ExoPlayer novo = video(pager, "AV_2.mp4");
        // Tearing the activity down must release the player of a page still built.
        c.pause().stop().destroy();
        assertTrue(novo.isReleased());
    }

    @Test
    public void girarReescreveAFotoEmPngEDevolveALista() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GaleriaFullActivity a = abrir(app);
        File foto = new File(app.getExternalFilesDir("Vistoria"), "V1/A1/IMG_1.jpg");
        // Rotating keeps the .jpg name but rewrites the content as PNG, whose signature carries
        // the letters PNG at bytes 1 to 3.
        pagina(a, R.id.iv_rotate_right).findViewById(R.id.iv_rotate_right).performClick();
        idle();

        byte[] b = Files.readAllBytes(foto.toPath());
        assertEquals("PNG", new String(b, 1, 3));
        // finish() sets the result: RESULT_OK and a LISTA extra holding the rotated photo's path.
        a.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(List.of(foto.getPath()), shadowOf(a).getResultIntent().getStringArrayListExtra("LISTA"));
        assertTrue(a.isFinishing());
    }
}
