package com.talmevia.sc.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import backend.BackendServer;

import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.db.DBHelper;
import com.talmevia.sc.event.PostEvent;
import com.talmevia.sc.user.UserInfo;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import view.X5WebView;

/**
 * The web-page screens under Robolectric: the X5 view runs on the system WebView, whose shadow loads
 * no page. So a test reads the page the view was told to load from the backend and hands its links
 * to the screen's WebViewClient, and its page-finished hook, as the page would; the JS bridge is
 * called as the page's buttons would.
 */
public abstract class WebPageTest {

    protected static final String USER = "1";
    protected volatile PostEvent downloadTask;

    @Before
    public void startBackendAndLogIn() {
        BackendServer.ensureStarted();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfo user = new UserInfo();
        user.setUserID(USER);
        user.setNickName("书友一号");
        BaseApplication.getUserLocalStore(RuntimeEnvironment.getApplication()).storeUserData(user);
        BaseApplication.getUserLocalStore(RuntimeEnvironment.getApplication()).setUserLoggedIn(true);
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(PostEvent event) {
        if (event.type == PostEvent.Type.ADD_DOWNLOAD_TASK) downloadTask = event;
    }

    protected static String detailUrl(int bookId) {
        return AppConfig.HostUrl + AppConfig.BOOKDETAIL + "?id=" + bookId + "&rid=0&UserID=" + USER;
    }

    protected static <T extends Activity> T open(Class<T> screen, String url) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("url", url)).setup().get();
    }

    protected static android.webkit.WebView web(Activity activity, int id) {
        return (android.webkit.WebView) ((X5WebView) activity.findViewById(id)).getView();
    }

    /** The page the view loaded, after its page-finished hook ran. */
    protected static String finishPage(android.webkit.WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return url;
    }

    /** The absolute target of the first link on the backend's page whose href contains part. */
    protected static String link(String pageUrl, String part) throws Exception {
        String html;
        try (InputStream in = new URL(pageUrl).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) {
            String href = m.group(1).replace("&amp;", "&");
            if (href.contains(part)) return URI.create(pageUrl).resolve(href).toString();
        }
        throw new AssertionError("no link " + part + " on " + pageUrl);
    }

    protected static boolean tap(android.webkit.WebView web, String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Calls the page's JS bridge "ClickListener". */
    protected static void js(android.webkit.WebView web, String method) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("ClickListener");
        Method m = bridge.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(bridge);
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** has_buy, has_download, filepath, bookimage of the user's shelf row, or null. */
    protected static String[] row(int bookId) {
        Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).queryBook(new String[]{"has_buy", "has_download", "filepath", "bookimage"},
                "bookid=? and userid=?", new String[]{String.valueOf(bookId), USER});
        try {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)} : null;
        } finally {
            c.close();
        }
    }
}
