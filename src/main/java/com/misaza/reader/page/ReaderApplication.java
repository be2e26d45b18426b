package com.misaza.reader.page;

import android.content.Context;

/**
 * The application context the reader works in, handed in by ReaderSDK.initSDK. Null before that.
 */
public final class ReaderApplication {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ReaderApplication.context = context.getApplicationContext();
    }
}
