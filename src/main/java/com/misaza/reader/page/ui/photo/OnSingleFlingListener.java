package com.misaza.reader.page.ui.photo;

import android.view.MotionEvent;

/**
 * Unlike OnGestureListener.onFling, receives the raw MotionEvents and returns a boolean.
 */
public interface OnSingleFlingListener {

    /**
     * Callback for a fling gesture.
     * 
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

}
