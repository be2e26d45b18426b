package com.misaza.reader.page.ui.photo;

import android.widget.ImageView;

/**
 * Counterpart of OnOutsidePhotoTapListener; this one also receives tap coordinates.
 */
public interface OnPhotoTapListener {

    /**
     * A callback to receive where the user taps on a photo. 
     * 
     */
    void onPhotoTap(ImageView view, float x, float y);

}
