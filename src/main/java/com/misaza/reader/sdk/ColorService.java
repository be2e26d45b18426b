/*
 * Immutable RGB colour whose components are kept as 0–255 shorts. It can be built from a packed
 * int or from separate channels, and turned back into Android colour ints through rgb, rgba and
 * intValue. It can also estimate a bitmap's colour from a small corner sample.
 */
package com.misaza.reader.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class ColorService {
    public final short Red;

    public final short Green;

    public final short Blue;

    /**
     * Alpha is discarded: 0x80336699 gives Red 0x33, Green 0x66, Blue 0x99.
     */
    public ColorService(int color) {
        this.Red = (short) ((color >> 16) & 0xFF);
        this.Green = (short) ((color >> 8) & 0xFF);
        this.Blue = (short) (color & 0xFF);
    }

    /**
     * Each channel is masked to its low byte, so 256 becomes 0 and -1 becomes 255.
     */
    public ColorService(int r, int g, int b) {
        this.Red = (short) (r & 0xFF);
        this.Green = (short) (g & 0xFF);
        this.Blue = (short) (b & 0xFF);
    }

    /**
     * Only the top-left block of at most 7×7 pixels is averaged. Red and green are summed while
     * still shifted into position, e.g. red 0x33 adds 0x330000. Each sum is divided by the pixel
     * count and shifted down afterwards.
     */
    public static ColorService getAverageColor(Bitmap bitmap) {
        int width = Math.min(bitmap.getWidth(), 7);
        int height = Math.min(bitmap.getHeight(), 7);
        long sumR = 0;
        long sumG = 0;
        long sumB = 0;
        for (int i = 0; i < width; ++i) {
            for (int j = 0; j < height; ++j) {
                int c = bitmap.getPixel(i, j);
                sumR += c & 0xFF0000;
                sumG += c & 0xFF00;
                sumB += c & 0xFF;
            }
        }
        int r = (int) ((sumR / (width * height) >> 16) & 0xFF);
        int g = (int) ((sumG / (width * height) >> 8) & 0xFF);
        int b = (int) ((sumB / (width * height)) & 0xFF);
        return new ColorService(r, g, b);
    }

    /**
     * A null colour yields 0, which is fully transparent black.
     */
    public static int rgb(ColorService c) {
        if (c == null) {
            return 0;
        }
        return Color.rgb(c.Red, c.Green, c.Blue);
    }

    /**
     * A null colour still honours the alpha, giving black at that opacity.
     */
    public static int rgba(ColorService c, int alpha) {
        if (c == null) {
            return Color.argb(alpha, 0, 0, 0);
        }
        return Color.argb(alpha, c.Red, c.Green, c.Blue);
    }

    /**
     * Equality compares only the three channels, matching hashCode, which packs the same channels.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != this) {
            if (!(obj instanceof ColorService)) {
                return false;
            }
            ColorService c = (ColorService) obj;
            return (c.Red == Red) && (c.Green == Green) && (c.Blue == Blue);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return intValue();
    }

    /**
     * Packs the channels back into 0xRRGGBB with alpha zero, e.g. (0x33, 0x66, 0x99) gives
     * 0x336699.
     */
    public int intValue() {
        return (Red << 16) + (Green << 8) + Blue;
    }
}
