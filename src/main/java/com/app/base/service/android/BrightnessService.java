package com.app.base.service.android;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Sets the brightness of one activity's window.
 */
public class BrightnessService {
    private final Activity activity;

    public BrightnessService(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param brightness 0 (darkest) to 100 (brightest)
     */
    public void setBrightness(int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = Math.max(0, Math.min(100, brightness)) / 100f;
        activity.getWindow().setAttributes(params);
    }
}
