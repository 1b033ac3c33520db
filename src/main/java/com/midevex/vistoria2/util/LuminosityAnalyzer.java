/*
 * Camera analyzer that, at most once per second, reads the Y plane of a frame and averages its
 * bytes into a luminance value from 0 to 255. lastAnalyzedTimestamp carries the throttle from one
 * call to the next.
 */
package com.midevex.vistoria2.util;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class LuminosityAnalyzer implements ImageAnalysis.Analyzer {

    private long lastAnalyzedTimestamp = 0L;

    /**
     * Helper function used to extract a byte array from an
     * image plane buffer
     */
    private byte[] byteBufferToByteArray(ByteBuffer byteBuffer) {
        // Rewinding makes the read start at the beginning of the plane whatever the current
        // position. After get, the buffer's position sits at its limit.
        byteBuffer.rewind();

        byte[] byteArray = new byte[byteBuffer.remaining()];
        byteBuffer.get(byteArray);

        return byteArray;
    }

    public void analyze(ImageProxy imageProxy) {
        long currentTimestamp = System.currentTimeMillis();

        // Calculate the average luma no more often than every second
        if (currentTimestamp - lastAnalyzedTimestamp >=
                TimeUnit.SECONDS.toMillis(1)) {

            // Since format in ImageAnalysis is YUV, image.planes[0]
            // contains the Y (luminance) plane
            ByteBuffer buffer = imageProxy.getPlanes()[0].getBuffer();

            byte[] data = byteBufferToByteArray(buffer);
            // Convert the data into an array of pixel values ranging 0-255

            int[] pixels = new int[data.length];
            int idx = 0;
            for (byte b: data) {
                // Masking with 0xFF turns signed bytes into 0 to 255, so byte -1 becomes 255.
                pixels[idx] = b & 0xFF;
                idx++;
            }

            // Compute average luminance for the image
            double luma = Arrays.stream(pixels).average().orElse(Double.NaN);

            // Set only after an analysis, so frames arriving within one second of it are skipped.
            lastAnalyzedTimestamp = currentTimestamp;
        }
        // Every frame, analysed or skipped, goes back to the camera so the next one is delivered.
        imageProxy.close();
    }
}
