/*
 * Wraps a Canvas with three paints, one for text, one for stroked lines and one for fills, so
 * callers set colour, width or style once and then issue draw calls that use the matching paint.
 * The text paint starts with the reader's typeface, and setTextStyle rebuilds it from that
 * typeface with bold and italic flags. measureText works on a copy, so measuring never changes the
 * drawing size. The background is cleared with a colour or a bitmap, and drawImage decodes,
 * scales, draws and frees an image in one call.
 */
package com.misaza.reader.service.text.paint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.app.base.common.util.Size;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.sdk.PageStyle;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;

import java.io.IOException;
import java.io.InputStream;

/**
 * Paints one page on a Canvas: text in the reader's typeface, lines, fills, bitmaps and images.
 * Without a canvas it only measures.
 */
public class PaintService {
    private final Canvas canvas;
    private final int width;
    private final int height;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PaintService(Canvas canvas, int width, int height) {
        this.canvas = canvas;
        this.width = width;
        this.height = height;
        // Set here so text drawn before any call to setTextStyle still uses the reader's typeface.
        textPaint.setTypeface(ReaderService.getTypeface());
        // Lines are drawn as strokes and fills as solid areas, and each paint keeps its own
        // colour, so setting one colour leaves the others unchanged.
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ReadAreaConfig getReadAreaConfig() {
        return ConfigServiceHandler.Instance().getReadAreaConfig();
    }

    public void clear(ColorService color) {
        canvas.drawColor(ColorService.rgb(color));
    }

    /**
     * fullscreen stretches the image over the page; tileMirror repeats it, mirrored; a colour
     * fill uses the image's average colour.
     */
    public void clear(Bitmap bitmap, PageStyle.BackgroundFillMode mode) {
        if (mode == PageStyle.BackgroundFillMode.fullscreen) {
            // A null source rect means the whole bitmap, stretched to the page size whatever its
            // aspect ratio.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
        } else if (mode == PageStyle.BackgroundFillMode.tileMirror) {
            Paint paint = new Paint();
            // MIRROR on both axes repeats the bitmap across the page and flips every other copy.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));
            canvas.drawRect(0, 0, width, height, paint);
        } else {
            // Any other fill mode falls back to a flat colour, the bitmap's average, through the
            // colour overload.
            clear(ColorService.getAverageColor(bitmap));
        }
    }

    public void setTextColor(ColorService color) {
        textPaint.setColor(ColorService.rgb(color));
    }

    public void setTextStyle(int size, boolean bold, boolean italic, boolean underline, boolean strikeThrough) {
        // The flags combine, e.g. bold and italic give BOLD | ITALIC, which is BOLD_ITALIC.
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        // The reader typeface is fetched again on each call, so a change to it is picked up at the
        // next style change.
        textPaint.setTypeface(Typeface.create(ReaderService.getTypeface(), style));
        textPaint.setTextSize(size);
        textPaint.setUnderlineText(underline);
        textPaint.setStrikeThruText(strikeThrough);
    }

    public Paint.FontMetricsInt getFontMetricsInt() {
        return textPaint.getFontMetricsInt();
    }

    /**
     * The width of the text at this size; the size used for drawing stays as it is.
     */
    public float measureText(int size, String text) {
        // The copy keeps the typeface and flags, so the width matches text drawn at this size in
        // the current style.
        Paint paint = new Paint(textPaint);
        paint.setTextSize(size);
        return paint.measureText(text);
    }

    public void drawString(int x, int y, String text) {
        canvas.drawText(text, x, y, textPaint);
    }

    public void drawString(Point point, String text) {
        drawString(point.x, point.y, text);
    }

    public void drawString(Point point, char[] data, int length) {
        // Draws only the first length chars of data, with the point's y as the baseline.
        canvas.drawText(data, 0, length, point.x, point.y, textPaint);
    }

    public void setLineColor(ColorService color) {
        linePaint.setColor(ColorService.rgb(color));
    }

    public void setLineWidth(int lineWidth) {
        linePaint.setStrokeWidth(lineWidth);
    }

    public void setFillColor(ColorService color, int alpha) {
        fillPaint.setColor(ColorService.rgba(color, alpha));
    }

    public void drawLine(int x0, int y0, int x1, int y1) {
        canvas.drawLine(x0, y0, x1, y1, linePaint);
    }

    public void drawRoundRect(RectF rect, float rx, float ry) {
        canvas.drawRoundRect(rect, rx, ry, linePaint);
    }

    public void drawfillRoundRect(RectF rect, float rx, float ry) {
        canvas.drawRoundRect(rect, rx, ry, fillPaint);
    }

    public void drawBitmap(int x, int y, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, x, y, null);
    }

    /**
     * Decodes the image, draws it scaled into target's size at (x, y) and closes the stream.
     */
    public void drawImage(int x, int y, InputStream stream, Size target, int mode) {
        // decodeStream returns null for data it cannot decode; the stream is closed in every case,
        // and a failure to close is only printed.
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Nothing is drawn for an undecodable image or a null target; after drawing, the bitmap is
        // recycled because it is used only once.
        if (bitmap != null && target != null) {
            canvas.drawBitmap(bitmap, null, new Rect(x, y, x + target.width, y + target.height), null);
            bitmap.recycle();
        }
    }
}
