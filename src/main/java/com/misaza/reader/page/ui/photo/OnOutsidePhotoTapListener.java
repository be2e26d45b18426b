package com.misaza.reader.page.ui.photo;

import android.widget.ImageView;

/**
 * Receives only the view; outside taps pass no tap coordinates.
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive where the user taps on a ImageView. You will only receive a callback if
     * the user taps on the area outside the photo.
     * 
     */
    void onOutsidePhotoTap(ImageView imageView);

}
