/* Stand-in for the outside GalleLio reader library (not served). */
package com.gallelio.util;

import android.content.Context;

import com.gallelio.Config;

public class AppUtil {
    public static Config getSavedConfig(Context context) { return null; }
}
