package com.misaza.reader.service.text.paint;

import android.graphics.Paint;

import com.misaza.reader.page.service.ReaderService;

/**
 * Widths of text in the reader's typeface.
 */
public class MeasureTextService {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The width in whole pixels, rounded up, of the text at this size.
     */
    public synchronized int measure(int textSize, String text) {
        if (paint.getTypeface() != ReaderService.getTypeface()) {
            paint.setTypeface(ReaderService.getTypeface());
        }
        paint.setTextSize(textSize);
        return (int) Math.ceil(paint.measureText(text));
    }
}
