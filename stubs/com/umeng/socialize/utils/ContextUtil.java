/* Stand-in for Umeng's social SDK (not served): the application context it was started with. */
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
    private static Context context;

    public static Context getContext() { return context; }
    public static void setContext(Context c) { context = c; }
}
