package com.talmevia.sc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.WindowManager;

import com.talmevia.sc.common.AppConfig;
import com.umeng.message.PushAgent;

public class CommonUtil {

    /** 沉浸式状态栏 */
    public static void changeStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** The push device token, empty until the push service has registered this device. */
    public static String getToken(Context context) {
        String token = PushAgent.getInstance(context).getRegistrationId();
        return token == null ? "" : token;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** A server resource path as a full URL; a full URL stays as it is. */
    public static String getResourcePath(String path) {
        return AppConfig.formatUrl(path);
    }
}
