/*
 * Follows a photo from GaleriaFullActivity into ImageBrushActivity and back. The gallery's brush
 * button must start the editor for a result with the photo's path; a red stroke drawn with touch
 * events must show the save button; confirming the save dialog overwrites the file as PNG and
 * returns its path; and once that result is fed back, the gallery must report the photo in LISTA
 * when it finishes.
 */
package com.midevex.vistoria2.activity;

import static com.midevex.vistoria2.fragment.FotoAmbienteFragmentTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.midevex.vistoria2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Annotate a photo from the full-screen pager; the drawing overwrites the file. */
@RunWith(RobolectricTestRunner.class)
public class ImageBrushActivityTest {

    /**
     * Sends one single-pointer event at (x, y) with down time and event time both set to now;
     * callers send each phase of the stroke in turn.
     */
    static void toque(View v, int acao, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, acao, x, y, 0));
    }

    @Test
    public void rabiscarSalvaAImagemEVoltaParaOVisualizador() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GaleriaFullActivity full = GaleriaFullActivityTest.abrir(app);
        File foto = new File(app.getExternalFilesDir("Vistoria"), "V1/A1/IMG_1.jpg");
        // The brush button on the photo page must start the editor for a result, with the file
        // path in the imagem extra.
        GaleriaFullActivityTest.pagina(full, R.id.iv_brush).findViewById(R.id.iv_brush).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(full).getNextStartedActivityForResult();
        assertEquals(ImageBrushActivity.class.getName(), pedido.intent.getComponent().getClassName());
        assertEquals(foto.getPath(), pedido.intent.getStringExtra("imagem"));

        // Robolectric records the request but starts nothing, so the editor is built from the
        // captured intent.
        ImageBrushActivity brush = Robolectric.buildActivity(ImageBrushActivity.class, pedido.intent).setup().get();
        idle();
        brush.findViewById(R.id.v_red).performClick();
        View imagem = brush.findViewById(R.id.iv_imagem);
        toque(imagem, MotionEvent.ACTION_DOWN, 100, 100);
        // While a finger is down, ll_pallet must be hidden.
        assertEquals(View.GONE, brush.findViewById(R.id.ll_pallet).getVisibility());
        toque(imagem, MotionEvent.ACTION_MOVE, 150, 160);
        toque(imagem, MotionEvent.ACTION_UP, 150, 160);
        // A finished stroke must reveal btn_salvar.
        assertEquals(View.VISIBLE, brush.findViewById(R.id.btn_salvar).getVisibility());
        brush.findViewById(R.id.btn_salvar).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The same PNG signature check as in the rotate test: the drawing replaced the JPEG in
        // place.
        assertEquals("PNG", new String(Files.readAllBytes(foto.toPath()), 1, 3));
        assertTrue(brush.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(brush).getResultCode());
        Intent volta = shadowOf(brush).getResultIntent();
        assertEquals(foto.getPath(), volta.getStringExtra("IMAGEM"));
        // Results are not routed between activities here, so the gallery gets the editor's result
        // by hand before finishing.
        shadowOf(full).receiveResult(pedido.intent, Activity.RESULT_OK, volta);
        full.finish();
        assertEquals(List.of(foto.getPath()), shadowOf(full).getResultIntent().getStringArrayListExtra("LISTA"));
    }
}
