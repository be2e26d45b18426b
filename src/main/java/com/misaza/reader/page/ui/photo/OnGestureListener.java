/*
 * Package-private callback contract through which drag, fling and scale gesture values are
 * reported.
 */
package com.misaza.reader.page.ui.photo;

interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
