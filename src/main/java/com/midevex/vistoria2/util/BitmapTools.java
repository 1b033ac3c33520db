package com.midevex.vistoria2.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

/*
 * Utilitários que giram bitmaps e testam se um arquivo é uma imagem.
 */
public class BitmapTools {

    /**
     * Returns the bitmap turned by the given degrees (negative turns counter-clockwise). The source
     * is not recycled; with 0 degrees Bitmap.createBitmap may return the source itself.
     */
    public static Bitmap rotate(Bitmap bitmap, int graus) {
        Matrix matrix = new Matrix();
        matrix.postRotate(graus);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * True when the file exists and BitmapFactory can read its size; directories, empty files and
     * videos give false.
     */
    public static boolean isImage(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
