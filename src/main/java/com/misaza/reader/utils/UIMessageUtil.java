/*
 * Shows short text messages as long toasts, posting each one to the activity's UI thread so it can
 * be called from any thread. The error helpers pass the given string straight through as the toast
 * text.
 */
package com.misaza.reader.utils;

import android.app.Activity;
import android.widget.Toast;

public abstract class UIMessageUtil {
    public static void showErrorMessage(Activity activity, String resourceKey) {
        UIMessageUtil.showMessageText( activity, resourceKey);
    }

    public static void showErrorMessage(Activity activity, String resourceKey, String arg) {
        UIMessageUtil.showMessageText( activity, resourceKey);
    }



    public static void showMessageText(final Activity activity, final String text)
    {
        activity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
