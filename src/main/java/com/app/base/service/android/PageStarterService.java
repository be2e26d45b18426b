package com.app.base.service.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens another screen from an activity.
 */
public class PageStarterService {
    private final Activity activity;

    public PageStarterService(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the page with the bundle as its extras.
     */
    public void nextPage(Class<? extends Activity> page, Bundle bundle) {
        Intent intent = new Intent(activity, page);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }
}
