package com.drarelin.Util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A blurred copy of a picture, made in plain Java: the picture is scaled down, each pixel takes
 * the mean of the RADIUS pixels around it along its column and then along its row, and the
 * result is scaled back up.
 */
public class BlurBuilder {

    private static final float BITMAP_SCALE = 0.4f;
    private static final int RADIUS = 4;

    public static Bitmap blur(Context context, Bitmap image) {
        int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));
        Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        pixels = boxBlur(boxBlur(pixels, width, height, 1, width), height, width, width, 1);
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(blurred, image.getWidth(), image.getHeight(), true);
    }

    /** Blurs `lines` lines of `length` pixels, each `step` apart, that start `lineStep` apart. */
    private static int[] boxBlur(int[] in, int lines, int length, int lineStep, int step) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++, n++) {
                    int pixel = in[line * lineStep + k * step];
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                }
                out[line * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
