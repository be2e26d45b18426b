package com.app.base.common.util;

/**
 * A width and a height in pixels; both fields may be changed after construction.
 */
public class Size {
    public int width;
    public int height;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
