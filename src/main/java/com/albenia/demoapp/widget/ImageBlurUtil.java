package com.albenia.demoapp.widget;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps in plain Java: the picture is shrunk, blurred with three box passes (close to a
 * Gaussian) and scaled back to its own size. The source bitmap is left untouched.
 */
public class ImageBlurUtil {

    private static final int DEFAULT_RADIUS = 20;
    // The blur runs on a copy this many times smaller on each side.
    private static final int DOWNSCALE = 4;

    public static Bitmap blurWithDefaultRadius(Context context, Bitmap source) {
        return blur(context, source, DEFAULT_RADIUS);
    }

    /**
     * radius is in pixels of the source. Returns a new bitmap of the source's size, or null for a
     * null source.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int smallWidth = Math.max(1, width / DOWNSCALE);
        int smallHeight = Math.max(1, height / DOWNSCALE);
        Bitmap scaled = Bitmap.createScaledBitmap(source, smallWidth, smallHeight, true);
        Bitmap small = scaled.copy(Bitmap.Config.ARGB_8888, true);
        if (scaled != source) {
            scaled.recycle();
        }
        int smallRadius = Math.max(1, radius * smallWidth / width);

        int[] pixels = new int[smallWidth * smallHeight];
        int[] buffer = new int[smallWidth * smallHeight];
        small.getPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, smallWidth, smallHeight, smallRadius, true);
            boxBlur(buffer, pixels, smallWidth, smallHeight, smallRadius, false);
        }
        small.setPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);

        Bitmap result = Bitmap.createScaledBitmap(small, width, height, true);
        if (result != small) {
            small.recycle();
        }
        return result;
    }

    /**
     * One box pass along rows (horizontal) or columns, from in to out. A running sum over 2r+1
     * pixels per channel; pixels past the edge repeat the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int div = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int added = in[start + clamp(i + radius + 1, length) * step];
                int removed = in[start + clamp(i - radius, length) * step];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                g += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                b += (added & 0xff) - (removed & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
