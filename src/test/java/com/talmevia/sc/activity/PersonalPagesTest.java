/*
 * Exercises the personal-centre web screens. A test opens a screen on a backend page, runs its
 * page-finished hook with finishPage, then feeds links from that page to the screen's
 * WebViewClient through tap. It then checks which screen, dialog, toast, share intent or shelf row
 * results. The JS bridge is called through js. Payment results are read from the backend's orders
 * under the db lock by payWay, and downloads from the local book table by row. Login as user "1"
 * and capture of the ADD_DOWNLOAD_TASK event into downloadTask come from WebPageTest's setup.
 */
package com.talmevia.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import backend.BackendServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import view.CustomDialog;
import view.PayWayDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonalPagesTest extends WebPageTest {

    private static Intent shared(android.app.Activity activity) throws InterruptedException {
        // Share intents are only inspected once the success toast shows. The started activity
        // carries the send intent in its EXTRA_INTENT extra, as a chooser intent does.
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void personalPageHooks() throws Exception {
        link(detailUrl(10), "PayMent.action"); // the detail page opens an order for the paid book
        Activity_Personal personal = open(Activity_Personal.class, AppConfig.HostUrl + "/Pages_App/personal/buyRecord.aspx?UserID=" + USER);
        android.webkit.WebView web = web(personal, R.id.personal_web_webview);
        // finishPage returns the loaded URL, which link then fetches from the backend and searches
        // as HTML.
        String page = finishPage(web);

        // tap returns shouldOverrideUrlLoading's answer; true means the screen handled the link
        // itself instead of letting the view load it.
        assertTrue(tap(web, link(page, "bookDetail.aspx?id=10")));
        Intent next = shadowOf(personal).getNextStartedActivity();
        assertEquals(Activity_BookDetail.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").contains("id=10"));

        assertTrue(tap(web, link(page, "PayMent.action")));
        // The payment link opens the pay-way dialog on this screen.
        assertTrue(((PayWayDialog) ShadowDialog.getLatestDialog()).isShowing());

        // a bought book's links: give it to a friend, download it to the shelf
        assertTrue(tap(web, AppConfig.HostUrl + AppConfig.Personal_Url + "GiveBook.aspx?BookID=5"));
        // The gift link shares a URL ending in SendUrl with this book's ID and the logged-in
        // user's ID.
        Intent send = shared(personal);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(AppConfig.SendUrl + "?BookID=5&UserID=" + USER));

        assertTrue(tap(web, AppConfig.HostUrl + AppConfig.FileCommonPath + "?BookID=6"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        // row(6)[0] is has_buy. The wait needs both the download event and book 6's shelf row
        // marked "1".
        waitFor(() -> downloadTask != null && "1".equals(row(6)[0]));

        // pages outside the personal centre open in the detail screen, inside it they stay
        assertTrue(tap(web, AppConfig.HostUrl + AppConfig.Shareinterface + "?SSID=1&BookID=5"));
        assertEquals(Activity_PersonalDetail.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
        // false here: the sign-in page is inside the personal centre, so the view loads it itself.
        assertFalse(tap(web, AppConfig.SIGNIN_URL + USER));

        // 编辑资料 and 退出登录
        js(web, "toUpUserInfo");
        assertEquals(Activity_UpUserInfo.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
        js(web, "toLoginOut");
        // After the logout confirmation is answered with "确定", the local store is logged out, the
        // login screen starts and this screen finishes.
        Accounts.confirm("确定");
        assertFalse(BaseApplication.getUserLocalStore(personal).getUserLoggedIn());
        assertEquals(Activity_Login.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
        assertTrue(personal.isFinishing());
    }

    @Test
    public void personalDetailSharesSavesTheQrImageAndAsksForLogin() throws Exception {
        Activity_PersonalDetail activity = open(Activity_PersonalDetail.class, AppConfig.ShareUrl + "?SSID=1&BookID=5");
        android.webkit.WebView web = web(activity, R.id.personal_web_webview);
        String page = finishPage(web);

        // The share link's text starts with an invitation that uses the nickname stored in
        // WebPageTest's setup, and ends with the sharer's URL.
        assertTrue(tap(web, link(page, AppConfig.Shareinterface)));
        Intent send = shared(activity);
        assertEquals("老街旧事", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("书友一号邀请您加入书巢阅读！"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(AppConfig.ShareUrl + "?SSID=1&UserID=" + USER));
        link(AppConfig.ShareUrl + "?SSID=1&UserID=" + USER, "/MonitorLogin.aspx"); // the friend's page: the sharer's invitation

        File qr = new File(Environment.getExternalStorageDirectory(), "com.honszeal.sc/image/ercode.jpg");
        assertTrue(qr.mkdirs()); // a folder stands where the image goes: it cannot be written
        assertTrue(tap(web, link(page, ".png")));
        // The first save fails because the target path is a folder. It shows the failure toast and
        // no CustomDialog.
        waitFor(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        // Removing the folder lets the second save write the image as a file, after which the
        // CustomDialog shows.
        assertTrue(qr.delete());
        assertTrue(tap(web, link(page, ".png")));
        waitFor(qr::isFile);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);

        // The login-monitor link sends the user to the login screen and closes this one.
        assertTrue(tap(web, AppConfig.HostUrl + "/MonitorLogin.aspx"));
        assertEquals(Activity_Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void personalDetailKeepsItsPageOnReturnAndGoesBackOnTheBackKeyOnly() throws Exception {
        String start = AppConfig.HostUrl + "/Pages_App/personal/buyRecord.aspx?UserID=" + USER, next = link(start, "bookDetail.aspx");
        // Built through its controller rather than open, so the test can drive the lifecycle by
        // hand.
        ActivityController<Activity_PersonalDetail> screen = Robolectric.buildActivity(Activity_PersonalDetail.class, new Intent().putExtra("url", start)).setup();
        android.webkit.WebView web = web(screen.get(), R.id.personal_web_webview);
        web.loadUrl(next); // the page went on to another, then the share sheet came and went
        shadowOf(web).setCanGoBack(true);
        // A full return trip through restart. The screen must not reload its start URL, so the
        // last loaded URL is still next.
        screen.pause().stop().restart().start().resume();
        assertEquals(next, shadowOf(web).getLastLoadedUrl());

        // A volume key must not go back. The back key calls goBack once, because the view reports
        // that it can go back.
        screen.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    /** The pay way the backend recorded for the order of this pay link, or null. */
    private static String payWay(String payUrl) {
        // OrderID comes from the pay link's query string. The lookup holds the db's monitor, so it
        // matches any other code that synchronizes on the same object.
        String id = MethodUtils.getParameters(payUrl).get("OrderID");
        synchronized (BackendServer.db) {
            for (JsonElement e : BackendServer.db.getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                // The first order with a matching OrderID decides the answer; one without PayWay
                // gives null, just as a missing order does.
                if (o.get("OrderID").getAsString().equals(id)) return o.has("PayWay") ? o.get("PayWay").getAsString() : null;
            }
        }
        return null;
    }

    /** Opens the pay dialog for the first order, closes it, then pays the second the given way. */
    private void payTheSecond(Class<? extends android.app.Activity> screen, String first, String second, int way) throws Exception {
        android.webkit.WebView web = web(open(screen, AppConfig.HostUrl + "/Pages_App/personal/buyRecord.aspx?UserID=" + USER), R.id.personal_web_webview);
        finishPage(web);
        assertTrue(tap(web, first));
        // The first order's dialog is cancelled unpaid, so the dialog found next belongs to the
        // second link.
        ShadowDialog.getLatestDialog().cancel();
        assertTrue(tap(web, second));
        PayWayDialog dialog = (PayWayDialog) ShadowDialog.getLatestDialog();
        // way is the id of the pay-way button to choose before confirming.
        dialog.findViewById(way).performClick();
        dialog.findViewById(R.id.btn_pay_confirm).performClick();
    }

    @Test
    public void aPayDialogOpenedAgainPaysTheOrderItWasOpenedFor() throws Exception {
        // Two payment links from the detail pages of books 11 and 12.
        String first = link(detailUrl(11), "PayMent.action"), second = link(detailUrl(12), "PayMent.action");
        payTheSecond(Activity_Personal.class, first, second, R.id.rb_ali_pay);
        waitFor(() -> "alipay".equals(payWay(second)));
        // Repeating the flow on the detail screen overwrites the second order's way with "wxpay".
        // The first order is never paid, so it has no PayWay.
        payTheSecond(Activity_PersonalDetail.class, first, second, R.id.rb_wx_pay);
        waitFor(() -> "wxpay".equals(payWay(second)));
        assertNull(payWay(first));
    }
}
