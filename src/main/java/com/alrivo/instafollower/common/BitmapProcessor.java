package com.alrivo.instafollower.common;

import android.graphics.Bitmap;

/**
 * Blurs a picture for use as a background.
 */
public class BitmapProcessor {

    private static final int RADIUS = 4;

    /**
     * A blurred, smaller copy of source (a box blur over a quarter-size copy), or null when it
     * cannot be made.
     */
    public static Bitmap process(Bitmap source) {
        try {
            int w = Math.max(1, source.getWidth() / 4), h = Math.max(1, source.getHeight() / 4);
            Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
            int[] in = new int[w * h], out = new int[w * h];
            small.getPixels(in, 0, w, 0, 0, w, h);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int a = 0, r = 0, g = 0, b = 0, n = 0;
                    for (int dy = -RADIUS; dy <= RADIUS; dy++) {
                        int yy = y + dy;
                        if (yy < 0 || yy >= h)
                            continue;
                        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                            int xx = x + dx;
                            if (xx < 0 || xx >= w)
                                continue;
                            int p = in[yy * w + xx];
                            a += p >>> 24;
                            r += (p >> 16) & 0xff;
                            g += (p >> 8) & 0xff;
                            b += p & 0xff;
                            n++;
                        }
                    }
                    out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
                }
            }
            return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }
}
