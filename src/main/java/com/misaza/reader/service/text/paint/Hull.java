package com.misaza.reader.service.text.paint;

/**
 * The outline of a run of text areas on a page, drawn as a fill (mode FILL) or as underlines
 * (mode LINE) with the painter's current fill or line settings.
 */
public interface Hull {
    int FILL = 2;
    int LINE = 3;

    void draw(PaintService paintService, int mode);
}
