/*
 * Groups rectangles by exact top and bottom into one bounding rectangle per line, then draws each
 * line either as an underline along its bottom or as a filled rounded rectangle.
 */
package com.misaza.reader.service.text.paint;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the areas of each text line into one rectangle; lines are areas with the same top and
 * bottom.
 */
public final class HorizontalConvexHull implements Hull {
    private final List<Rect> lines = new ArrayList<Rect>();

    public HorizontalConvexHull(List<Rect> rects) {
        for (Rect rect : rects) {
            Rect line = null;
            for (Rect l : lines) {
                // e.g. rectangles spanning x 0 to 50 and x 60 to 90, both with top 10 and bottom
                // 30, join into one line from 0 to 90.
                if (l.top == rect.top && l.bottom == rect.bottom) {
                    line = l;
                }
            }
            if (line == null) {
                // The rectangle is copied, so union never changes the caller's rectangles.
                lines.add(new Rect(rect));
            } else {
                line.union(rect);
            }
        }
    }

    @Override
    public void draw(PaintService paintService, int mode) {
        for (Rect line : lines) {
            if (mode == LINE) {
                paintService.drawLine(line.left, line.bottom, line.right, line.bottom);
            } else {
                paintService.drawfillRoundRect(new RectF(line), 3f, 3f);
            }
        }
    }
}
