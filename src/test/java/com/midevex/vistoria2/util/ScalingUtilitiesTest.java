/*
 * Checks ScalingUtilities' decoding and FIT scaling on a 2000x1500 JPEG written to a temporary
 * folder and on a 300x1200 in-memory bitmap. Decoding with no target size keeps the full size, and
 * decoding into an 800x800 box sub-samples. createScaledBitmap then fits the result into the box
 * while keeping the aspect ratio.
 */
package com.midevex.vistoria2.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.midevex.vistoria2.util.ScalingUtilities.ScalingLogic;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** How photos are brought to the upload resolution (prefs resolucao, default 800). */
@RunWith(RobolectricTestRunner.class)
public class ScalingUtilitiesTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Test
    public void decodeEReduzMantendoAProporcaoComFit() throws Exception {
        File jpg = pasta.newFile("foto.jpg");
        try (FileOutputStream saida = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, saida);
        }
        Bitmap inteira = ScalingUtilities.decodeFile(jpg.getPath(), ScalingLogic.FIT, Bitmap.Config.ARGB_8888);
        assertEquals(2000, inteira.getWidth());
        assertEquals(1500, inteira.getHeight());

        // Sub-sampled by 2 (2000/800), still larger than the box; then scaled exactly into it.
        Bitmap lida = ScalingUtilities.decodeFile(jpg.getPath(), 800, 800, ScalingLogic.FIT, Bitmap.Config.ARGB_8888);
        assertEquals(1000, lida.getWidth());
        assertEquals(750, lida.getHeight());
        // FIT scales by the smaller of the two box-to-side ratios. Here 800/1000 = 0.8 is smaller
        // than 800/750, so 1000x750 becomes 800x600.
        Bitmap paisagem = ScalingUtilities.createScaledBitmap(lida, 800, 800, ScalingLogic.FIT, Bitmap.Config.ARGB_8888);
        assertEquals(800, paisagem.getWidth());
        assertEquals(600, paisagem.getHeight());

        // In portrait the height limits instead: 800/1200 = 2/3 is smaller than 800/300, so
        // 300x1200 becomes 200x800.
        Bitmap retrato = ScalingUtilities.createScaledBitmap(Bitmap.createBitmap(300, 1200, Bitmap.Config.ARGB_8888),
                800, 800, ScalingLogic.FIT, Bitmap.Config.ARGB_8888);
        assertEquals(200, retrato.getWidth());
        assertEquals(800, retrato.getHeight());
    }
}
