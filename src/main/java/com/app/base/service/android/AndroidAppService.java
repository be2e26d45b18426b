package com.app.base.service.android;

import android.content.Context;

/**
 * Looks up the application's resource ids by name; a name that does not exist gives 0.
 */
public class AndroidAppService {
    private final Context context;

    public AndroidAppService(Context context) {
        this.context = context;
    }

    private int getResource(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getLayoutResource(String name) {
        return getResource(name, "layout");
    }

    public int getIdResource(String name) {
        return getResource(name, "id");
    }

    public int getDrawableResource(String name) {
        return getResource(name, "drawable");
    }
}
