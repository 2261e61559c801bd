package com.GarmeBex.wallpapers.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Blurs a bitmap in plain Java and shows it in an ImageView:
 * BlurImage.with(context).load(bitmap).intensity(25).Async(true).into(imageView).
 */
public class BlurImage {
    private Bitmap bitmap;
    private int intensity;
    private boolean async;

    private BlurImage() {
    }

    public static BlurImage with(Context context) {
        return new BlurImage();
    }

    public BlurImage load(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    // The box blur radius, in pixels of the bitmap scaled down by 4.
    public BlurImage intensity(int intensity) {
        this.intensity = intensity;
        return this;
    }

    // true: blur on a background thread and set the result on the main thread.
    public BlurImage Async(boolean async) {
        this.async = async;
        return this;
    }

    public void into(ImageView imageView) {
        if (async) {
            new Thread(() -> {
                Bitmap blurred = blur();
                new Handler(Looper.getMainLooper()).post(() -> imageView.setImageBitmap(blurred));
            }).start();
        } else {
            imageView.setImageBitmap(blur());
        }
    }

    private Bitmap blur() {
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 4), Math.max(1, bitmap.getHeight() / 4), true);
        int w = small.getWidth();
        int h = small.getHeight();
        int[] pixels = new int[w * h];
        int[] turned = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs the rows and writes them out as columns, so two passes blur both ways
        // and leave the image the right way round.
        blurRows(pixels, turned, w, h);
        blurRows(turned, pixels, h, w);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    // Running-sum box blur of each row of in (w x h); row y lands as column y of out (h x w).
    // Pixels past the edges repeat the edge pixel.
    private void blurRows(int[] in, int[] out, int w, int h) {
        int r = intensity;
        int n = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int[] sum = new int[4];
            for (int k = -r; k <= r; k++) {
                add(sum, in[row + Math.min(Math.max(k, 0), w - 1)], 1);
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((sum[0] / n) << 24) | ((sum[1] / n) << 16) | ((sum[2] / n) << 8) | (sum[3] / n);
                add(sum, in[row + Math.min(x + r + 1, w - 1)], 1);
                add(sum, in[row + Math.max(x - r, 0)], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * ((pixel >> 16) & 0xff);
        sum[2] += sign * ((pixel >> 8) & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }
}
