package com.misaza.reader.service;

import android.content.res.Resources;

/**
 * Facts about the device's display.
 */
public final class AndroidResource {
    private static final AndroidResource ourInstance = new AndroidResource();

    public static AndroidResource Instance() {
        return ourInstance;
    }

    /**
     * Dots per inch of the display, e.g. 480.
     */
    public int getDisplayDPI() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }
}
