/* Stand-in for the outside GalleLio reader library (not served): the reader settings kept on the device. */
package com.gallelio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallelio.Config;

public class AppUtil {
    /** The settings saved by the last setConfig(config, true), or null when none were. */
    public static Config getSavedConfig(Context context) {
        String direction = prefs(context).getString("allowedDirection", null);
        return direction == null ? null : new Config().setAllowedDirection(Config.AllowedDirection.valueOf(direction));
    }

    public static void saveConfig(Context context, Config config) {
        prefs(context).edit().putString("allowedDirection", config.getAllowedDirection().name()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gallelio", Context.MODE_PRIVATE);
    }
}
