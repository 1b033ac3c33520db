package com.midevex.vistoria2.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/*
 * Utilitários que leem imagens, com redução opcional, e as redimensionam mantendo a proporção.
 */
public class ScalingUtilities {

    /**
     * FIT keeps the whole image inside the target box; CROP fills the box and cuts the excess from
     * the centre.
     */
    public enum ScalingLogic {
        CROP, FIT
    }

    /**
     * Decodes the file at full size in the given config; the scaling logic is not used because
     * there is no target size.
     */
    public static Bitmap decodeFile(String caminho, ScalingLogic scalingLogic, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(caminho, options);
    }

    /**
     * Decodes the file sub-sampled so that the result is still at least as large as needed for the
     * target box under the given logic; createScaledBitmap then brings it to the exact size.
     */
    public static Bitmap decodeFile(String caminho, int dstWidth, int dstHeight, ScalingLogic scalingLogic, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(caminho, options);

        options.inJustDecodeBounds = false;
        options.inSampleSize = calcularSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(caminho, options);
    }

    /**
     * Always returns a new bitmap (callers recycle both). With FIT the result fits inside
     * dstWidth x dstHeight with the source aspect ratio, e.g. 4000x3000 into 800x800 gives 800x600;
     * with CROP the result is exactly dstWidth x dstHeight.
     */
    public static Bitmap createScaledBitmap(Bitmap bitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic, Bitmap.Config config) {
        Rect srcRect = calcularSrcRect(bitmap.getWidth(), bitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
        Rect dstRect = calcularDstRect(bitmap.getWidth(), bitmap.getHeight(), dstWidth, dstHeight, scalingLogic);

        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), config);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(bitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    /**
     * With FIT the side that limits the fit decides the factor, with CROP the other side; integer
     * division keeps the decoded image at least as large as the target.
     */
    private static int calcularSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (srcWidth <= 0 || srcHeight <= 0) {
            return 1;
        }
        float srcAspect = (float) srcWidth / (float) srcHeight;
        float dstAspect = (float) dstWidth / (float) dstHeight;
        int sampleSize;
        if ((scalingLogic == ScalingLogic.FIT) == (srcAspect > dstAspect)) {
            sampleSize = srcWidth / dstWidth;
        } else {
            sampleSize = srcHeight / dstHeight;
        }
        return Math.max(1, sampleSize);
    }

    private static Rect calcularSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.CROP) {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;
            if (srcAspect > dstAspect) {
                int largura = Math.round(srcHeight * dstAspect);
                int x = (srcWidth - largura) / 2;
                return new Rect(x, 0, x + largura, srcHeight);
            } else {
                int altura = Math.round(srcWidth / dstAspect);
                int y = (srcHeight - altura) / 2;
                return new Rect(0, y, srcWidth, y + altura);
            }
        }
        return new Rect(0, 0, srcWidth, srcHeight);
    }

    private static Rect calcularDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT) {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;
            if (srcAspect > dstAspect) {
                return new Rect(0, 0, dstWidth, Math.max(1, Math.round(dstWidth / srcAspect)));
            } else {
                return new Rect(0, 0, Math.max(1, Math.round(dstHeight * srcAspect)), dstHeight);
            }
        }
        return new Rect(0, 0, dstWidth, dstHeight);
    }
}
