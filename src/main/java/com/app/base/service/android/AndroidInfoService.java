package com.app.base.service.android;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.app.base.common.util.Size;

/**
 * Screen facts of the device an activity runs on.
 */
public class AndroidInfoService {

    private DisplayMetrics getMetrics(Activity activity) {
        return activity.getResources().getDisplayMetrics();
    }

    public Size getScreenSize(Activity activity) {
        DisplayMetrics metrics = getMetrics(activity);
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The display's scale factor, e.g. 2.0 on a 320 dpi screen.
     */
    public float getDensity(Activity activity) {
        return getMetrics(activity).density;
    }
}
