package com.misaza.reader.page;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Device settings applied to the reader's window.
 */
class DeviceUtil {

    /**
     * Lets the window follow the system's (automatic) brightness until the reader sets its own.
     */
    static void startAutoBrightness(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(params);
    }
}
