package com.misaza.reader.page.ui.photo;

/**
 * Same parameters as OnGestureListener.onScale, but public for outside listeners.
 */
public interface OnScaleChangedListener {

    /**
     *
     * Callback for when the scale changes
     * 
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);

}
