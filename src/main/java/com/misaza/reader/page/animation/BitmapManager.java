package com.misaza.reader.page.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Page bitmaps used while drawing and animating page turns.
 */
public interface BitmapManager {
    void drawBitmap(Canvas canvas, int left, int top, int pageIndex, Paint paint);

    void drawBitmap(Canvas canvas, int left, int top, Bitmap bitmap, Paint paint);

    Bitmap getBitmap(int pageIndex);
}
