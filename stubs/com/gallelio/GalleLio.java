/* Stand-in for the outside GalleLio reader library (not served): called members only. */
package com.gallelio;

import com.gallelio.model.locators.ReadLocator;
import com.gallelio.ui.base.OnSaveHighlight;
import com.gallelio.util.OnHighlightListener;
import com.gallelio.util.ReadLocatorListener;

import java.util.List;

public class GalleLio {
    public interface OnClosedListener { void onGalleLioClosed(); }

    public static GalleLio get() { throw new UnsupportedOperationException("TODO"); }
    public static void clear() { }
    public GalleLio setOnHighlightListener(OnHighlightListener l) { return this; }
    public GalleLio setReadLocatorListener(ReadLocatorListener l) { return this; }
    public GalleLio setOnClosedListener(OnClosedListener l) { return this; }
    public GalleLio setReadLocator(ReadLocator locator) { return this; }
    public GalleLio setConfig(Config config, boolean overrideSaved) { return this; }
    public GalleLio openBook(String path) { return this; }
    public void saveReceivedHighLights(List highlights, OnSaveHighlight onSaveHighlight) { }
}
