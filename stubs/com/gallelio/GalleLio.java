/*
 * Stand-in for the outside GalleLio reader library (not served), called members only: one reader
 * that keeps its listeners, settings, the position to open at and the highlights it is handed, and
 * opens a book in its own screen, GalleLioActivity.
 */
package com.gallelio;

import android.content.Context;
import android.content.Intent;

import com.gallelio.model.HighLight;
import com.gallelio.model.locators.ReadLocator;
import com.gallelio.ui.GalleLioActivity;
import com.gallelio.ui.base.OnSaveHighlight;
import com.gallelio.util.AppUtil;
import com.gallelio.util.OnHighlightListener;
import com.gallelio.util.ReadLocatorListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GalleLio {
    public interface OnClosedListener { void onGalleLioClosed(); }

    private static GalleLio instance;

    public OnHighlightListener onHighlightListener;
    public ReadLocatorListener readLocatorListener;
    public OnClosedListener onClosedListener;
    public ReadLocator readLocator;
    public Config config = new Config();
    private final Map<String, HighLight> highlights = new LinkedHashMap<>();

    public static synchronized GalleLio get() {
        if (instance == null) {
            instance = new GalleLio();
        }
        return instance;
    }

    public static synchronized void clear() {
        instance = null;
    }

    public GalleLio setOnHighlightListener(OnHighlightListener l) {
        onHighlightListener = l;
        return this;
    }

    public GalleLio setReadLocatorListener(ReadLocatorListener l) {
        readLocatorListener = l;
        return this;
    }

    public GalleLio setOnClosedListener(OnClosedListener l) {
        onClosedListener = l;
        return this;
    }

    /** The position the next book opens at; null opens it at the start. */
    public GalleLio setReadLocator(ReadLocator locator) {
        readLocator = locator;
        return this;
    }

    public GalleLio setConfig(Config config, boolean overrideSaved) {
        this.config = config;
        if (overrideSaved) {
            AppUtil.saveConfig(context(), config);
        }
        return this;
    }

    public GalleLio openBook(String path) {
        Context context = context();
        context.startActivity(new Intent(context, GalleLioActivity.class)
                .putExtra(GalleLioActivity.EXTRA_PATH, path).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return this;
    }

    /** Keeps each highlight once, by its UUID. */
    public void saveReceivedHighLights(List highlights, OnSaveHighlight onSaveHighlight) {
        synchronized (this.highlights) {
            for (Object h : highlights) {
                this.highlights.put(((HighLight) h).getUUID(), (HighLight) h);
            }
        }
        onSaveHighlight.onFinished();
    }

    /** The running application: the library is handed no context. */
    private static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
