package com.misaza.reader.page.ui.photo;

import android.graphics.RectF;

/**
 * Receives a RectF rather than the Matrix itself after each change.
 */
public interface OnMatrixChangedListener {

    /**
     * Callback for when the Matrix displaying the Drawable has changed.
     * 
     */
    void onMatrixChanged(RectF rect);
    
}
