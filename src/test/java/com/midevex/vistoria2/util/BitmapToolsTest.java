/*
 * Checks two BitmapTools helpers under Robolectric. rotate must swap width and height for quarter
 * turns in either direction and keep them for a half turn. isImage must accept only a file that
 * decodes as an image, rejecting a folder and a text file with a .jpg name.
 */
package com.midevex.vistoria2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BitmapToolsTest {

    /**
     * TemporaryFolder gives each test a fresh directory that is deleted afterwards.
     */
    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Test
    public void rotateTrocaLarguraEAlturaNosQuartosDeVolta() {
        // 400x300 makes the swap visible: 90 and -90 both give 300x400, while 180 gives 400x300
        // again.
        Bitmap foto = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Bitmap direita = BitmapTools.rotate(foto, 90);
        assertEquals(300, direita.getWidth());
        assertEquals(400, direita.getHeight());
        Bitmap esquerda = BitmapTools.rotate(foto, -90);
        assertEquals(300, esquerda.getWidth());
        assertEquals(400, esquerda.getHeight());
        Bitmap invertida = BitmapTools.rotate(foto, 180);
        assertEquals(400, invertida.getWidth());
        assertEquals(300, invertida.getHeight());
    }

    @Test
    public void isImageSoParaArquivoDeImagem() throws Exception {
        File jpg = pasta.newFile("foto.jpg");
        try (FileOutputStream saida = new FileOutputStream(jpg)) {
            // A real JPEG written through Bitmap.compress, so isImage sees genuine image bytes.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        // This file has the same .jpg extension as the real image, so isImage has to judge by
        // content, not by name.
        File texto = pasta.newFile("notas.jpg");
        Files.write(texto.toPath(), "isto não é uma imagem".getBytes("UTF-8"));

        // As on a device, bytes that are no image decode to nothing (Robolectric's legacy default
        // would invent a 100x100 bitmap for them).
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertTrue(BitmapTools.isImage(jpg));
        // A directory is rejected as well.
        assertFalse(BitmapTools.isImage(pasta.newFolder("fotos")));
        assertFalse(BitmapTools.isImage(texto));
    }
}
