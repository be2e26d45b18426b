package com.misaza.reader.service.text.paint;

/**
 * Two hulls drawn as one, e.g. the parts of a selection in two columns.
 */
public final class UnionHull implements Hull {
    private final Hull first;
    private final Hull second;

    public UnionHull(Hull first, Hull second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void draw(PaintService paintService, int mode) {
        first.draw(paintService, mode);
        second.draw(paintService, mode);
    }
}
