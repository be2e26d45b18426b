/*
 * Robolectric tests of the book detail and trial-reading screens, which show server pages in a web
 * view and react both to links tapped in the page and to methods the page calls by name. Each test
 * opens the page for one book id, waits for it to load, then taps a link found in the page or
 * calls a page method, and checks toasts, started activities, the shelf row kept for that book and
 * the download mission queued for it. Downloads are started explicitly through RxDownload, as the
 * shelf tab would, so the tests can check the book file appears on disk.
 */
package com.talmevia.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import bookreader.ReaderManager;

import com.talmevia.sc.R;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.model.BookMission;
import com.talmevia.sc.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import view.CustomDialog;
import view.PayWayDialog;
import zlc.season.rxdownload3.RxDownload;

@RunWith(RobolectricTestRunner.class)
public class BookDetailTest extends WebPageTest {

    private android.webkit.WebView detail(int bookId) {
        // The caller still runs finishPage on the returned view before reading links from it.
        return web(open(Activity_BookDetail.class, detailUrl(bookId)), R.id.book_web_webview);
    }

    @Test
    public void addToShelfPutsTheBookOnTheShelfAndDownloadsIt() throws Exception {
        android.webkit.WebView web = detail(1);
        // tap returns whether the link was handled; the AddMarket link for book 1 both shelves the
        // book and queues its download mission.
        assertTrue(tap(web, link(finishPage(web), "/AddMarket.action?BookID=1")));

        // downloadTask is filled in asynchronously, so the wait also checks the mission is for
        // this book and not one left by another test.
        waitFor(() -> downloadTask != null && "1".equals(((BookMission) downloadTask.data).getBookId()));
        String[] row = row(1);
        // Field 0 is "1" here, the value a paid book reaches in aPaidAnswerMarksTheBookBought, and
        // field 3 names a file already written when the book is shelved.
        assertEquals("1", row[0]);
        assertTrue(new File(row[3]).length() > 0);
        // the bookshelf tab starts the missions it is handed
        RxDownload.INSTANCE.start((BookMission) downloadTask.data).subscribe();
        waitFor(() -> new File(row[2]).length() > 0);
        // The downloaded book must begin with the ZIP signature "PK"; ISO-8859-1 maps each byte to
        // one char so the check is byte-exact.
        assertTrue(new String(Files.readAllBytes(new File(row[2]).toPath()), "ISO-8859-1").startsWith("PK"));
    }

    @Test
    public void readNowOpensABoughtBook() throws Exception {
        android.webkit.WebView web = detail(2);
        finishPage(web);
        // the page calls on its bridge thread
        FutureTask<Object> call = new FutureTask<>(() -> {
            js(web, "readNow");
            return null;
        });
        // get() blocks until the page call returns and rethrows anything it threw, so the toast
        // wait starts only after the call finished.
        new Thread(call).start();
        call.get();
        waitFor(() -> "请先将书籍加入书架".equals(ShadowToast.getTextOfLatestToast()));

        // Shelving book 2 is what lets the next readNow get past the shelf check.
        assertTrue(tap(web, link(detailUrl(2), "AddMarket.action")));
        waitFor(() -> downloadTask != null && "2".equals(((BookMission) downloadTask.data).getBookId()) && row(2) != null);
        js(web, "readNow");
        // Shelved but not downloaded, readNow refuses at once, so the toast is read without
        // waiting.
        assertEquals("该书籍还未下载", ShadowToast.getTextOfLatestToast());

        RxDownload.INSTANCE.start((BookMission) downloadTask.data).subscribe();
        waitFor(() -> new File(row(2)[2]).exists());
        // Reset so the final assertNull shows this readNow raised no toast.
        ShadowToast.reset();
        try {
            js(web, "readNow");
            // Either a reader exists after the call, or the call fails inside
            // ReaderManager.OpenBook; both mean the book passed the shelf and download checks.
            assertTrue(ReaderManager.galleLio != null);
        } catch (InvocationTargetException e) {
            // GalleLio's stand-in has no reader yet: the book was handed on to ReaderManager
            assertTrue(Log.getStackTraceString(e.getCause()).contains("bookreader.ReaderManager.OpenBook"));
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Opens the pay dialog of a paid book and confirms with the given pay way. */
    private PayWayDialog buy(android.webkit.WebView web, int bookId, int wayId) throws Exception {
        // The PayMent link with state=1 opens the pay-way dialog; the book's row must already
        // exist with "0" before a way is chosen.
        assertTrue(tap(web, link(finishPage(web), "/PayMent.action?state=1")));
        PayWayDialog dialog = (PayWayDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitFor(() -> row(bookId) != null);
        assertEquals("0", row(bookId)[0]);
        // Selects the pay way first, then confirms, so the confirm handler sees the chosen way.
        dialog.findViewById(wayId).performClick();
        dialog.findViewById(R.id.btn_pay_confirm).performClick();
        return dialog;
    }

    @Test
    public void buyShowsThePayDialogAndEndsUnpaid() throws Exception {
        PayWayDialog dialog = buy(detail(7), 7, R.id.rb_wx_pay);
        // The dialog shows the price for book 7 as served by the backend.
        assertEquals("¥28.00", ((TextView) dialog.findViewById(R.id.tv_recharge_num)).getText().toString());
        // no WeChat on this device: the request is not sent
        waitFor(() -> "请先安装微信客户端！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", row(7)[0]);
    }

    @Test
    public void alipayCannotReachAlipayAndEndsUnpaid() throws Exception {
        buy(detail(8), 8, R.id.rb_ali_pay);
        // Picking rb_ali_pay is recorded in the static payWay as 2.
        assertEquals(2, PayWayDialog.payWay);
        // Waits for any toast after the opening one; it must not be the success text, and the row
        // stays "0".
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals("正在打开支付宝！"));
        assertFalse(ShadowToast.getTextOfLatestToast().equals("支付成功！"));
        assertEquals("0", row(8)[0]);
    }

    @Test
    public void aPaidAnswerMarksTheBookBought() throws Exception {
        android.webkit.WebView web = detail(9);
        assertTrue(tap(web, link(finishPage(web), "/PayMent.action?state=1")));
        // Here no pay way is chosen; the wait only needs a download mission to have been created.
        waitFor(() -> RxDownload.INSTANCE.getAllMission().blockingGet().size() > 0);
        assertEquals("0", row(9)[0]);
        // the test fakes WeChat's answer "paid" to the pay result screen
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // An ERR_OK answer is handed straight to the screen; the book's row then turns to "1".
        wx.onResp(resp);
        waitFor(() -> "1".equals(row(9)[0]));
        assertTrue(downloadTask.data instanceof BookMission);
        // nothing downloaded the book before it was paid; the shelf starts it now
        assertEquals(0, RxDownload.INSTANCE.create((BookMission) downloadTask.data).test().valueCount());
        // After payment a CustomDialog is the latest dialog shown.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
    }

    @Test
    public void shareBuildsTheShareForTheBookFromB001() throws Exception {
        Activity_BookDetail activity = open(Activity_BookDetail.class, detailUrl(3));
        finishPage(web(activity, R.id.book_web_webview));
        // Calls the page's ShareWX method; after the share toast, a chooser must have been started
        // whose wrapped ACTION_SEND intent has book 3's title as subject and text ending with the
        // share URL for this book and user.
        js(web(activity, R.id.book_web_webview), "ShareWX");
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("海边的灯塔", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(AppConfig.ShareUrl + "?BookID=3&UserID=" + USER));
    }

    @Test
    public void pageLinksOpenLoginTrialAndVip() throws Exception {
        Activity_BookDetail activity = open(Activity_BookDetail.class, detailUrl(4));
        android.webkit.WebView web = web(activity, R.id.book_web_webview);
        String trial = link(finishPage(web), "Probation.aspx");
        assertTrue(tap(web, trial));
        // The Probation.aspx link starts ShiduActivity, which is then built from that same intent
        // so it loads the trial page.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShiduActivity.class.getName(), next.getComponent().getClassName());

        ShiduActivity shidu = Robolectric.buildActivity(ShiduActivity.class, next).setup().get();
        android.webkit.WebView page = web(shidu, R.id.book_web_webview);
        String trialPage = finishPage(page);
        js(page, "readNow");
        // The trial page refuses readNow for a book that is not shelved, synchronously.
        assertEquals("请先将书籍加入书架", ShadowToast.getTextOfLatestToast());
        js(page, "ShareWX");
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // The closethis link finishes the trial activity.
        assertTrue(tap(page, link(trialPage, "closethis")));
        assertTrue(shidu.isFinishing());

        // a page without a book id has nothing to read
        ShiduActivity other = open(ShiduActivity.class, AppConfig.HostUrl + "/Pages_App/index.aspx");
        finishPage(web(other, R.id.book_web_webview));
        // No assertion follows: the call only has to return without throwing.
        js(web(other, R.id.book_web_webview), "readNow");

        assertTrue(tap(web, AppConfig.HostUrl + "/Pages_app/personal/timeVip.aspx"));
        // The timeVip link is turned into an intent whose url is TIME_BUY followed by the user id.
        assertEquals(AppConfig.TIME_BUY + USER, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // a detail link without the user gets it
        assertTrue(tap(web, AppConfig.HostUrl + AppConfig.BOOKDETAIL + "?id=5&rid=0"));
        // For example "?id=5&rid=0" is loaded as "?id=5&rid=0&UserID=" followed by USER.
        assertEquals(AppConfig.HostUrl + AppConfig.BOOKDETAIL + "?id=5&rid=0&UserID=" + USER, shadowOf(web).getLastLoadedUrl());

        // The MonitorLogin link starts the login screen and finishes the detail activity.
        assertTrue(tap(web, AppConfig.HostUrl + "/MonitorLogin.aspx"));
        assertEquals(Activity_Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
