package com.misaza.reader.service.text.paint;

/**
 * Modes used while painting a page.
 */
public final class PaintEnum {

    /**
     * How images are toned against the page background.
     */
    public enum ColorAdjustingMode {
        NONE, DARKEN_TO_BACKGROUND, LIGHTEN_TO_BACKGROUND
    }
}
