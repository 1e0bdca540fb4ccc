package com.example.android.notepad.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap with repeated box blurs (three horizontal and vertical passes, close to a
 * Gaussian blur of the radius).
 */
public final class FastBlurUtil {
    private static final int PASSES = 3;

    private FastBlurUtil() {
    }

    /**
     * @param canReuseInBitmap true to blur the given bitmap in place when it is mutable
     * @return the blurred bitmap, or the input when the radius is below 1 or the bitmap is null
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap, Context context) {
        if (sentBitmap == null || radius < 1) {
            return sentBitmap;
        }
        Bitmap bitmap;
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            // setPixels needs a mutable bitmap. If the copy fails, the input comes back unblurred.
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (bitmap == null) {
                return sentBitmap;
            }
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Two int buffers of w*h, four bytes per pixel each, are held on top of the bitmap.
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < PASSES; i++) {
            // Horizontal writes temp and vertical writes back, so after each pair the result is in
            // pixels.
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, with the edge pixels repeated.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        // Example: radius 2 averages a window of 5 pixels.
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            // Rows start at line*w and step by 1; columns start at line and step by w.
            int base = horizontal ? line * w : line;
            int sa = 0;
            int sr = 0;
            int sg = 0;
            int sb = 0;
            // Seeds the window centred on pixel 0. For r = 2, indices -2 and -1 clamp to 0, so
            // pixel 0 counts three times.
            for (int k = -r; k <= r; k++) {
                int p = src[base + clamp(k, len) * step];
                // Unsigned shift, so the alpha stays 0-255 instead of going negative.
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                // Sliding window: drop pixel i-r and add i+r+1, so each pixel costs the same
                // whatever the radius.
                int out = src[base + clamp(i - r, len) * step];
                int in = src[base + clamp(i + r + 1, len) * step];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sb += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
