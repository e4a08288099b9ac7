/*
 * Blurs a bitmap's RGB channels with a two-pass stack blur and keeps each pixel's alpha. doBlur
 * reads every pixel into one int array. It runs a horizontal pass row by row, then a vertical pass
 * column by column over that same array, so the second pass blurs the first pass's output, and
 * then it writes the array back. Each pass slides a window of 2·radius+1 samples kept in the ring
 * buffer imp. Running sums are updated as the window moves, so each output pixel costs the same
 * work whatever the radius.
 */
package br.garleno.dist.bonafont.hod.lib;

import android.graphics.Bitmap;

/**
 * Stack blur aplicado sobre os pixels de um {@link Bitmap}.
 */
final class FastBlurHelper {

    private FastBlurHelper() {
    }

    /**
     * @param sentBitmap Original image
     * @param radius     blur radius, at least 1 (otherwise null is returned)
     * @param canReuseInBitmap reuse the given bitmap instead of copying it
     * @return Bitmap - Rendered image (canal Alpha é preservado)
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (radius < 1) {
            return null;
        }
        Bitmap bitmap;

        // Unless the caller lets it be reused, the bitmap gets a mutable copy so setPixels can
        // write to it.
        if (canReuseInBitmap) {
            // With reuse, the caller's own bitmap is overwritten, so it must be mutable; setPixels
            // throws on an immutable bitmap.
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        }

        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        final int[] pixel = new int[w * h];
        bitmap.getPixels(pixel, 0, w, 0, 0, w, h);

        final int wm = w - 1;
        final int hm = h - 1;
        final int div = radius + radius + 1;
        final int[] offset = new int[Math.max(w, h)];
        int rsum, gsum, bsum;
        int routsum, goutsum, boutsum;
        int rinsum, ginsum, binsum;

        // Lookup table: weighted channel sum -> averaged channel value.
        final int divsum = (div + 1) >> 1;
        final int[] blur = new int[divsum * divsum * 256];
        for (int i = 0; i < blur.length; i++)
            blur[i] = i / (divsum * divsum);
        // Ring buffer holding the RGB of each sample in the current window; stackPointer marks the
        // centre sample.
        final int[][] imp = new int[div][3];
        final int r1 = radius + 1;

        int p, i, x, y, yp, yi, yw, rbs, stackPointer;
        int[] ip;

        yi = 0;
        yw = 0;
        // Horizontal pass.
        for (y = 0; y < h; y++) {
            // rsum is the tent-weighted window sum. The out sums hold the centre and left half,
            // and the in sums hold the right half.
            rsum = gsum = bsum = 0;
            routsum = goutsum = boutsum = 0;
            rinsum = ginsum = binsum = 0;
            for (i = -radius; i <= radius; i++) {
                // Samples left of the row start repeat its first pixel, and samples past the end
                // repeat its last pixel.
                p = pixel[yi + Math.min(wm, Math.max(i, 0))];

                ip = imp[i + radius];
                ip[0] = (p & 0xff0000) >> 16;
                ip[1] = (p & 0xff00) >> 8;
                ip[2] = p & 0xff;
                rbs = r1 - Math.abs(i);
                rsum += ip[0] * rbs;
                gsum += ip[1] * rbs;
                bsum += ip[2] * rbs;
                if (i > 0) {
                    rinsum += ip[0];
                    ginsum += ip[1];
                    binsum += ip[2];
                } else {
                    routsum += ip[0];
                    goutsum += ip[1];
                    boutsum += ip[2];
                }
            }
            stackPointer = radius;

            for (x = 0; x < w; x++) {
                // keep alpha of the source pixel
                pixel[yi] = pixel[yi] & ~0xffffff | blur[rsum] << 16 | blur[gsum] << 8 | blur[bsum];
                // Moving one step right lowers every left-half weight by one and raises every
                // right-half weight by one. Subtracting the out sums, then adding the in sums once
                // the new sample has joined them, gives the next tent sum without summing the
                // window again.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                // The oldest slot leaves the window and is reused for the incoming sample.
                ip = imp[(stackPointer - radius + div) % div];
                routsum -= ip[0];
                goutsum -= ip[1];
                boutsum -= ip[2];
                if (y == 0) {
                    // Clamped source columns are computed on the first row only and reused for
                    // every later row.
                    offset[x] = Math.min(x + r1, wm);
                }
                p = pixel[yw + offset[x]];

                ip[0] = (p & 0xff0000) >> 16;
                ip[1] = (p & 0xff00) >> 8;
                ip[2] = p & 0xff;
                rinsum += ip[0];
                ginsum += ip[1];
                binsum += ip[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                // The new centre sample moves from the right-half sums to the left-half sums.
                stackPointer = (stackPointer + 1) % div;
                ip = imp[stackPointer % div];
                routsum += ip[0];
                goutsum += ip[1];
                boutsum += ip[2];
                rinsum -= ip[0];
                ginsum -= ip[1];
                binsum -= ip[2];
                yi++;
            }
            yw += w;
        }
        // Vertical pass.
        for (x = 0; x < w; x++) {
            rsum = gsum = bsum = 0;
            routsum = goutsum = boutsum = 0;
            rinsum = ginsum = binsum = 0;
            // yp starts radius rows above the top, and Math.max clamps those rows to row 0. yp
            // stops advancing at row hm, so samples past the bottom repeat the last row.
            yp = -radius * w;
            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                ip = imp[i + radius];
                p = pixel[yi];
                ip[0] = (p & 0xff0000) >> 16;
                ip[1] = (p & 0xff00) >> 8;
                ip[2] = p & 0xff;
                rbs = r1 - Math.abs(i);
                rsum += ip[0] * rbs;
                gsum += ip[1] * rbs;
                bsum += ip[2] * rbs;
                if (i > 0) {
                    rinsum += ip[0];
                    ginsum += ip[1];
                    binsum += ip[2];
                } else {
                    routsum += ip[0];
                    goutsum += ip[1];
                    boutsum += ip[2];
                }
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackPointer = radius;
            for (y = 0; y < h; y++) {
                // keep alpha of the source pixel
                pixel[yi] = pixel[yi] & ~0xffffff | blur[rsum] << 16 | blur[gsum] << 8 | blur[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                ip = imp[(stackPointer - radius + div) % div];
                routsum -= ip[0];
                goutsum -= ip[1];
                boutsum -= ip[2];
                if (x == 0) {
                    // Here offset holds clamped row start indices, filled on the first column
                    // only; the buffer was sized max(w, h) to serve both passes.
                    offset[y] = Math.min(y + r1, hm) * w;
                }
                p = pixel[offset[y] + x];

                ip[0] = (p & 0xff0000) >> 16;
                ip[1] = (p & 0xff00) >> 8;
                ip[2] = p & 0xff;
                rinsum += ip[0];
                ginsum += ip[1];
                binsum += ip[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackPointer = (stackPointer + 1) % div;
                ip = imp[stackPointer];
                routsum += ip[0];
                goutsum += ip[1];
                boutsum += ip[2];
                rinsum -= ip[0];
                ginsum -= ip[1];
                binsum -= ip[2];
                yi += w;
            }
        }
        bitmap.setPixels(pixel, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
