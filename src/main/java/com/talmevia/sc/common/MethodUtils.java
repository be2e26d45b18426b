/*
 * Static helpers shared across screens: short toasts, one app-wide progress dialog, debug logging,
 * reading query parameters from a link, starting activities, clearing web cookies, dp-to-px
 * conversion, stripping HTML tags and opening a book in the reader. The only shared state is
 * loadingDialog.
 */
package com.talmevia.sc.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieManager;

import java.util.HashMap;
import java.util.Map;

import bookreader.Book;
import bookreader.ReaderManager;

/**
 * 常用方法: 提示、加载框、页面跳转、链接参数、阅读
 */
public class MethodUtils {

    /**
     * At most one dialog is held at a time. Callers close it with loadingDialogDismiss.
     */
    public static ProgressDialog loadingDialog;

    public static void MyToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void LoadingDialog(Context context, String msg) {
        // Closes any dialog still showing before replacing the reference, so it is not left on
        // screen unreachable.
        loadingDialogDismiss();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(msg);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public static void loadingDialogDismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public static void Log(String msg) {
        Log.d("sc", msg);
    }

    /** The query parameters of a link, e.g. "...?OrderID=1&TotalPrice=2" gives {OrderID=1, TotalPrice=2}. */
    public static Map<String, String> getParameters(String url) {
        Map<String, String> map = new HashMap<>();
        Uri uri = Uri.parse(url);
        // For a name that appears more than once, getQueryParameter gives the first value, so
        // "?a=1&a=2" yields {a=1}.
        for (String name : uri.getQueryParameterNames()) {
            map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }

    public static void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void removeCookie(Context context) {
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
    }

    /** dp to px */
    public static int setIPx(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String delHTMLTag(String html) {
        // Removes every "<...>" run, so "<p>Hi</p> " becomes "Hi".
        return html.replaceAll("<[^>]*>", "").trim();
    }

    public static void openBook(Context context, Book book) {
        ReaderManager.getInstance().OpenBook(book, context);
    }
}
