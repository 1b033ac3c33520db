/*
 * Exercises AssinarActivity's signature pad with synthetic touch strokes. It checks that undo
 * followed by a new stroke and confirm writes a non-empty file at assinaturas/tmp and finishes. A
 * second screen, closed without confirming, must finish and leave no tmp file.
 */
package com.midevex.vistoria2.activity;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;

import com.midevex.vistoria2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Drawing a signature and saving it as the tmp JPEG that AddAssinaturaDialog picks up. */
@RunWith(RobolectricTestRunner.class)
public class AssinarActivityTest {

    /**
     * One stroke is a down event, a move to the midpoint, a move to the end and an up event, at
     * event times 0, 10, 20 and 30 ms. This is enough for the pad to record a path.
     */
    private static void traco(View v, float x0, float y0, float x1, float y1) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void desenharDesfazerEConfirmarGravaOJpeg() {
        AssinarActivity a = Robolectric.setupActivity(AssinarActivity.class);
        // Idling lets layout run, so the pad has a real width before strokes are sent to it.
        VistoriaActivityTest.idle();
        View pad = a.findViewById(R.id.iv_imagem);
        assertTrue(pad.getWidth() > 0);
        traco(pad, 20, 100, 200, 140);
        // Undo removes the first stroke. The second stroke makes sure there is still a drawing to
        // save when confirm is pressed.
        a.findViewById(R.id.iv_undo).performClick();
        traco(pad, 30, 120, 250, 160);
        a.findViewById(R.id.btn_confirmar).performClick();

        File tmp = new File(a.getExternalFilesDir("Vistoria"), "assinaturas/tmp");
        assertTrue(tmp.length() > 0);
        assertTrue(a.isFinishing());

        AssinarActivity fechar = Robolectric.setupActivity(AssinarActivity.class);
        // The file is deleted before close is tapped, so tmp not existing afterwards shows that
        // closing does not write one.
        tmp.delete();
        fechar.findViewById(R.id.iv_close).performClick();
        assertTrue(fechar.isFinishing());
        assertFalse(tmp.exists());
    }
}
