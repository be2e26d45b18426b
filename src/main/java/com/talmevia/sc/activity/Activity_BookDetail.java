/*
 * Shows book pages in an X5WebView and turns certain page links into native actions: login, trial
 * reading, membership purchase, adding to the shelf, book detail reloads and payment. A payment
 * link parses the order from its query, shows a PayWayDialog and starts WxPayUtil or an
 * AliPayOrder request, and results reach payResultInterface either from AliPayUtil or from a
 * "PayResult" broadcast. After a successful book purchase, the local book row is marked bought and
 * its RxDownload mission is either queued or removed. Pages call back through a JavaScript bridge
 * named ClickListener, whose click handlers are bound after every page load. The WebViewClient,
 * the bridge and the payment callbacks all share mutable state: SSID, firstUrl, payType and
 * bookModel.
 */
package com.talmevia.sc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import bookreader.Book;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.common.SysApplication;
import com.talmevia.sc.db.DBHelper;
import com.talmevia.sc.event.PostEvent;
import com.talmevia.sc.model.BookMission;
import com.talmevia.sc.model.BookModel;
import com.talmevia.sc.utils.AliPayUtil;
import com.talmevia.sc.utils.BookMarketUtil;
import com.talmevia.sc.utils.CommonUtil;
import com.talmevia.sc.utils.PayResultInterface;
import com.talmevia.sc.utils.WxPayUtil;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.CommonUMShareListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import view.CustomDialog;
import view.PayWayDialog;
import view.X5WebView;

import zlc.season.rxdownload3.RxDownload;
import zlc.season.rxdownload3.core.Failed;
import zlc.season.rxdownload3.core.Mission;
import zlc.season.rxdownload3.core.Status;
import zlc.season.rxdownload3.core.Succeed;

public class Activity_BookDetail extends Activity {

    /**
     * Assigned in initView from the layout, so it is null until onCreate has run; the payment
     * callbacks, the bridge and onKeyDown all step through its history.
     */
    private X5WebView bookWebView;
    /**
     * Replaced by a new PayWayDialog on each SelectPayType call; the pay-result callbacks and
     * onDestroy dismiss whichever instance is current.
     */
    private PayWayDialog dialog;
    /**
     * Set to null when a book payment link is intercepted, then refilled by the getBookDetail
     * response; PaySuccess skips updateBookPay and the shelf prompt while it is still null.
     */
    private BookModel bookModel = new BookModel();
    /**
     * Taken from the "url" extra and never changed; it must be present, because several methods
     * call contains on it to decide whether this screen was opened on the trial-reading page.
     */
    private String firstUrl;
    /**
     * Written only by getShareWenCui, as the link it shares.
     */
    private String gourl;

    /**
     * Set from the "state" query parameter of a payment link; PaySuccess acts only on 1 or 2, so
     * any other value leaves a success with no navigation or local update.
     */
    private int payType = 1;//1代表购买图书，2代表套餐支付

    private static final String TAG = "Activity_BookDetail";
    // 图书详情ID
    private String SSID = "";
    // 自定义的弹出框类
    private CustomDialog customDialog;

    /**
     * The layout must be set before initView, because initView looks up the web view by id; a
     * leftover loading dialog from the previous screen is cleared first.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.changeStatusBar(this);
        setContentView(R.layout.activity_bookdetail);
        MethodUtils.loadingDialogDismiss();
        // Nulling the shared static dialog after dismissing it makes the next LoadingDialog call
        // build a fresh one bound to this activity.
        MethodUtils.loadingDialog = null;
        // Calls getUserData() unconditionally, so stored user data must exist even when nobody is
        // logged in.
        Log.d(TAG, "当前登录用户ID" + BaseApplication.getUserLocalStore(this).getUserData().getUserID());
        initView();
    }

    // 选择支付之后的回调接口
    private PayResultInterface payResultInterface = new PayResultInterface() {
        // The type argument is not used; the branch is chosen by payType, which the last
        // intercepted payment link set. For a book (1) the row is marked bought and the shelf
        // prompt appears; for a package (2) the canGoBack, dismiss and goBack sequence is run
        // twice.
        @Override
        public void PaySuccess(HashMap<String, Object> message, Integer type) {

            // 如果购买图书成功
            if (payType == 1) {
                // bookModel is null while the getBookDetail request started with the payment is
                // still pending or has failed.
                if (bookModel != null) {
                    Log.d(TAG, "PaySuccess: ");
                    // Uses the BookID parsed from the detail response, not SSID, so the local row
                    // and the mission match that book.
                    updateBookPay(bookModel.getBookID());
                    showDialog();
                }
                // 如果支付成功，则会返回上一界面
                if (bookWebView.canGoBack()) {
                    // 隐藏dialog
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    bookWebView.goBack();
                }
            } else if (payType == 2) {
                // 如果支付成功，则会返回上一界面
                if (bookWebView.canGoBack()) {
                    // 隐藏dialog
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    bookWebView.goBack();
                }
                // 如果支付成功，则会返回上一界面
                if (bookWebView.canGoBack()) {
                    // 隐藏dialog
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    bookWebView.goBack();
                }

            }

        }

        // Shows the failure text, then leaves the payment page: back in web history if there is
        // any, otherwise the whole screen is closed.
        @Override
        public void PayFailed(HashMap<String, Object> message, Integer type) {

            // Concatenating with an empty string turns a missing "Message" into the text "null"
            // instead of throwing.
            MethodUtils.MyToast(Activity_BookDetail.this, message.get("Message") + "");

            if (bookWebView.canGoBack()) {
                // 隐藏dialog
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                bookWebView.goBack();
            } else {
                // Reached when the payment page was the only page in history.
                finish();
            }


        }
    };

    // 弹出选择支付方式的Dialog
    public void SelectPayType(final int id, String rechargeNum) {

        // The click listener reads the static PayWayDialog.payWay at click time: 1 sends the order
        // id to SendWePay as a string, and 2 sends it to sendAliPay; any other value does nothing.
        dialog = new PayWayDialog(this, R.style.recharge_pay_dialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (PayWayDialog.payWay) {
                    case 1:
                        //  微信支付
                        SendWePay(id + "");
                        break;
                    case 2:
                        //  支付宝支付
                        sendAliPay(id);
                        break;

                }
            }
        });
        dialog.show();
        // rechargeNum is the URL-decoded TotalPrice from the payment link, shown as the amount to
        // pay.
        dialog.setRechargeNum(rechargeNum);

    }

    // 注册广播接收者
    public void registerBroadcastReceiver() {
        // Called once from initView; the matching unregisterReceiver is in onDestroy.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("PayResult");
        // 注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the flag form is available, and RECEIVER_NOT_EXPORTED keeps broadcasts
            // from other apps from reaching this receiver.
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older platform levels have no exported flag, so the two-argument form is used.
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }

    }

    // 支付结果广播接收者
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        // Translates a "PayResult" broadcast into the same callbacks used by the Alipay path and
        // always passes type 2. An int "Status" of 1 leads to PaySuccess; a missing Status
        // defaults to 0 and, like any value of 0 or below, leads to PayFailed.
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("PayResult".equals(intent.getAction())) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                if (intent.getIntExtra("Status", 0) > 0) {

                    map.put("Message", intent.getStringExtra("Message"));
                    payResultInterface.PaySuccess(map, 2);
                } else {
                    map.put("Message", intent.getStringExtra("Message"));
                    payResultInterface.PayFailed(map, 2);
                }
            }
        }
    };

    /**
     * Hands the order id to WxPayUtil along with this activity and starts the payment right away;
     * nothing here waits for a result.
     */
    private void SendWePay(String OrderID) {

        new WxPayUtil(this, OrderID, Activity_BookDetail.this).WxPayNow();

    }


    /**
     * Asks the server to build a payment order string for OrderID (action AliPayOrder), then
     * passes the "Data" string of the reply to AliPayUtil. Failures either show the server's
     * SuccessStr text or a network-error toast.
     */
    private void sendAliPay(final int OrderID) {

        MethodUtils.MyToast(Activity_BookDetail.this, "正在打开支付宝！");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.homeashx, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    MethodUtils.loadingDialogDismiss();

                    JSONObject jsonObject = new JSONObject(response);

                    // Any positive Status counts as success here, while the other requests in this
                    // class require exactly 1.
                    if (jsonObject.getInt("Status") > 0) {

                        Log.d("支付宝订单返回结果：", jsonObject + "");

                        AliPayUtil aliPayUtil = new AliPayUtil(Activity_BookDetail.this);

                        // The result interface must be attached before PayNow, so the outcome
                        // comes back through payResultInterface like a broadcast result would.
                        aliPayUtil.setPayResultInterface(payResultInterface);

                        aliPayUtil.PayNow(jsonObject.getString("Data"));


                    } else {

                        MethodUtils.MyToast(Activity_BookDetail.this, jsonObject.getString("SuccessStr"));

                    }

                    MethodUtils.loadingDialogDismiss();

                } catch (Exception e) {
                    // A reply without the expected keys ends here and is only logged; nothing is
                    // shown to the user.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.loadingDialogDismiss();
                MethodUtils.MyToast(Activity_BookDetail.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as a form-encoded POST body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "AliPayOrder");
                params.put("OrderID", OrderID + "");
                return params;
            }
        };
        // Volley delivers both listeners on the main thread, so they can show toasts directly.
        BaseApplication.getHttpQueue(Activity_BookDetail.this).add(stringRequest);

    }


    /**
     * Runs when the page's share button calls ShareWX, which happens on the bridge thread; that is
     * why the loading dialog is posted to the UI thread. It fetches the book for SSID with action
     * B001 and opens a share sheet for the first row returned.
     */
    private void getShareModel() {

        final String url = AppConfig.BASE_URL;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MethodUtils.LoadingDialog(Activity_BookDetail.this, "正在加载...");
            }
        });
        // Captured so the lambdas below can reach the activity without relying on an implicit
        // this.
        final Activity_BookDetail activity = this;

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Data and ds are read before Status is checked, so a reply without them goes
                // straight to the catch block.
                JSONObject dataList = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = dataList.getJSONArray("ds");
                if (jsonObject.getInt("Status") == 1) {

                    // An empty ds produces no share sheet, but the loading dialog is still
                    // dismissed below.
                    if (jsonArray.length() > 0) {
                        String BookDetail = jsonArray.getJSONObject(0).getString("BookDetail");
                        String BookName = jsonArray.getJSONObject(0).getString("BookName");
                        String CoverImg = jsonArray.getJSONObject(0).getString("CoverImg");
                        UMImage image = new UMImage(activity, AppConfig.formatUrl(CoverImg));
                        // For example, with SSID "15" and logged-in user 7 the link becomes
                        // ShareUrl?BookID=15&UserID=7; without a login it stops after the BookID.
                        String site = AppConfig.ShareUrl + "?BookID=" + SSID;
                        //userid根据是否登录传入
                        if (BaseApplication.getUserLocalStore(activity).getUserLoggedIn()) {
                            site += "&UserID=" + BaseApplication.getUserLocalStore(activity).getUserData().getUserID();
                        }
                        UMWeb web = new UMWeb(site);

                        web.setThumb(image);
                        // Html.fromHtml strips the markup from BookDetail so the share description
                        // is plain text.
                        web.setDescription(Html.fromHtml(BookDetail).toString());
                        web.setTitle(BookName);
                        //启动分享View并绑定监听
                        new ShareAction(activity).withMedia(web)
                                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                                .setPlatform(SHARE_MEDIA.WEIXIN)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setPlatform(SHARE_MEDIA.SINA)
                                .setCallback(new CommonUMShareListener(activity)).open();
                    }
                } else {
                    // Status other than 1 shows the server's SuccessStr text.
                    MethodUtils.MyToast(activity, jsonObject.getString("SuccessStr"));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MethodUtils.loadingDialogDismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MethodUtils.loadingDialogDismiss();
                }
            });
            MethodUtils.MyToast(activity, "请求失败，请检查网络状态后重试！");
            error.printStackTrace();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // SSID is still "" if no bookDetail.aspx page has finished loading yet.
                params.put("action", "B001");
                params.put("BookID", SSID);
                return params;
            }
        };
        BaseApplication.getHttpQueue(activity).add(request);
    }


    //获取问萃分享的数据
    private void getShareWenCui() {

        // The article id comes from the URL this activity was started with, not from the page
        // currently shown.
        String newUrl = getIntent().getStringExtra("url");
        Map<String, String> data = MethodUtils.getParameters(newUrl);
        // If that URL has no id parameter, ID is null.
        final String ID = data.get("id");
        final String url = AppConfig.BASE_URL;
        final Activity_BookDetail activity = this;
        runOnUiThread(() -> MethodUtils.LoadingDialog(activity, "正在加载..."));
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject dataList = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = dataList.getJSONArray("ds");
                if (jsonObject.getInt("Status") == 1) {

                    if (jsonArray.length() > 0) {

                        String content = Html.fromHtml(jsonArray.getJSONObject(0).getString("ContentAbstract")).toString();
                        String title = jsonArray.getJSONObject(0).getString("ArticleName");
                        // The cover is built by prefixing HostUrl, unlike getShareModel, which
                        // passes its cover through formatUrl.
                        String CoverImg = AppConfig.HostUrl + jsonArray.getJSONObject(0).getString("SingImg");

                        UMImage image = new UMImage(activity, CoverImg);

                        // If "isshare" is absent or 1, "&IsShare=1" is appended, so x?id=3 becomes
                        // x?id=3&IsShare=1; any other value shares the URL unchanged.
                        if(getIntent().getIntExtra("isshare",1)==1){
                            gourl = getIntent().getStringExtra("url") + "&IsShare=1";
                        }else{
                            gourl = getIntent().getStringExtra("url");

                        }



                        UMWeb web = new UMWeb(gourl);
                        web.setTitle(title);
                        web.setThumb(image);
                        web.setDescription(content);
                        //启动分享View并绑定监听
                        new ShareAction(activity).withMedia(web)
                                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                                .setPlatform(SHARE_MEDIA.WEIXIN)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setPlatform(SHARE_MEDIA.SINA)
                                .setCallback(new CommonUMShareListener(activity)).open();

                    }

                } else {
                    // Status other than 1 shows SuccessStr; no share sheet opens.
                    MethodUtils.MyToast(activity, jsonObject.getString("SuccessStr"));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MethodUtils.loadingDialogDismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


        }, error -> {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MethodUtils.loadingDialogDismiss();
                }
            });
            MethodUtils.MyToast(activity, "请求失败，请检查网络状态后重试！");
            error.printStackTrace();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The article lookup is keyed by the id parsed above.
                params.put("action", "GetSingleSelectedByID");
                params.put("SingleSelectedID", ID);
                return params;
            }
        };
        BaseApplication.getHttpQueue(activity).add(request);
    }

    /**
     * Registers this activity with SysApplication under the name "Activity_BookDetail", so that a
     * later closeAllActivityExceptOne with that name keeps it. It then wires the web view, loads
     * firstUrl and starts listening for pay results.
     */
    @SuppressLint("NewApi")
    private void initView() {

        // 将当前Activity存放到activityList中去
        SysApplication.getInstance().putActivity("Activity_BookDetail", this);

        bookWebView = (X5WebView) findViewById(R.id.book_web_webview);

        firstUrl = getIntent().getStringExtra("url");

        WebSettings settings = bookWebView.getSettings();
        // JavaScript must be on for the jQuery click handlers injected in onPageFinished to run.
        settings.setJavaScriptEnabled(true);
        // The name "ClickListener" must match the window.ClickListener calls in the injected
        // scripts.
        bookWebView.addJavascriptInterface(new JavascriptInterface(this), "ClickListener");

        // 当在本页面跳转的URL都由本类来处理，而不是有webview调用系统的浏览器
        bookWebView.setWebViewClient(new WebViewClient() {
            // Links are matched by substring in a fixed order, and the first match wins. For
            // example, a URL containing both BOOKDETAIL and "/PayMent.action" is handled as a
            // detail page. Returning true stops the web view from loading the link itself;
            // unmatched links fall through to the default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading+++: " + url);
                // Closes every other registered activity, opens the login screen and closes this
                // one too.
                if (url.contains("/MonitorLogin.aspx")) {
                    SysApplication.getInstance().closeAllActivityExceptOne("Activity_BookDetail");
                    MethodUtils.startActivity(Activity_BookDetail.this, Activity_Login.class);
                    finish();
                    return true;
                } else if (url.contains("/Pages_App/FenXiao/Probation.aspx")) {
                    // If this screen was started on the trial page, further trial links are
                    // swallowed; otherwise they open in a new ShiduActivity.
                    if (!firstUrl.contains("/Pages_App/FenXiao/Probation.aspx")) {
                        Intent intent = new Intent(Activity_BookDetail.this, ShiduActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                    return true;
                } else if (url.contains("Pages_app/personal/timeVip")) {
                    // Opens the personal screen on the package-purchase page for the current user
                    // id.
                    String userID = BaseApplication.getUserLocalStore(Activity_BookDetail.this).getUserData().getUserID();
                    // 转到个人中心的更新套餐界面
                    Intent intent = new Intent(Activity_BookDetail.this, Activity_Personal.class);
                    intent.putExtra("url", AppConfig.TIME_BUY + userID);
                    startActivity(intent);

                    return true;
                } else if (url.contains("AddMarket.action")) {

                    // The add-to-shelf link is given to BookMarketUtil and is never loaded in the
                    // web view.
                    startBookActivity(url);

                    return true;
                } else if (url.contains(AppConfig.BOOKDETAIL)) {
                    // The user id is added with "&", which expects the link to already carry a
                    // query string. A logged-out user is sent as UserID=0.
                    if (!url.contains("UserID")) {
                        // 登录了就传入当前用户ID
                        if (BaseApplication.getUserLocalStore(Activity_BookDetail.this).getUserLoggedIn()) {

                            url += "&UserID=" + BaseApplication.getUserLocalStore(Activity_BookDetail.this).getUserData().getUserID();
                        }
                        // 没有登录状态的时候userid为0
                        else {
                            url += "&UserID=0";
                        }
                        // Cookies are cleared before the detail page is requested with the new
                        // UserID.
                        CookieManager.getInstance().removeAllCookie();
                        CookieManager.getInstance().removeSessionCookie();
                        Log.d("ReaderLog", "最终URL" + url);
                        view.loadUrl(url);
                    }

                    // Links that already contain UserID are loaded unchanged.
                    view.loadUrl(url);

                    return true;
                } else if (url.contains("/PayMent.action")) {

                    // 1 书籍支付  2  套餐支付
                    payType = Integer.parseInt(MethodUtils.getParameters(url).get("state") + "");

                    // 如果是购买图书
                    if (MethodUtils.getParameters(url).get("state").equals("1")) {
                        // 试读页面打开时需要从firsturl中重新获取书籍ID
                        bookModel = null;
                        // onPageFinished only sets SSID on bookDetail.aspx pages, so on the trial
                        // page the book id is read from the id parameter of firstUrl.
                        if (firstUrl.contains("/FenXiao/Probation.aspx")) {
                            SSID = MethodUtils.getParameters(firstUrl).get("id");
                        }
                        // Runs asynchronously: it refills bookModel and prepares the local row and
                        // download before the payment finishes.
                        getBookDetail(SSID);
                    }

                    // OrderID must be an integer string for the parseInt below. TotalPrice is
                    // URL-decoded for display, so 9%2E90 becomes 9.90.
                    String OrderID = MethodUtils.getParameters(url).get("OrderID");
                    String TotalPrice = MethodUtils.getParameters(url).get("TotalPrice");

                    try {
                        SelectPayType(Integer.parseInt(OrderID), URLDecoder.decode(TotalPrice, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Payment links are never loaded as pages.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }


            // Each page start shows a loading dialog; onPageFinished dismisses it.
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {

                MethodUtils.LoadingDialog(Activity_BookDetail.this, "Loading...");

                super.onPageStarted(webView, s, bitmap);
            }

            // Binds the page's buttons to the bridge with jQuery, so the page must load $ and use
            // these exact element ids. The wencuiDetail page gets the article share button. Other
            // pages get the book share and ReadNow buttons, and a bookDetail.aspx page also
            // updates SSID. Every page gets the id_GoBack button.
            @Override
            public void onPageFinished(WebView webView, String s) {
                Log.d(TAG, "shouldOverrideUrlLoading--: " + s);
                super.onPageFinished(webView, s);

                //当前的webview分享用左上角按钮，（问粹详情-阅读详情）共用此左上角按钮、所以判断当前页面。
                if (s.contains("Pages_App/wencuiDetail.aspx")) {
                    // A javascript: URL runs the script inside the current page instead of
                    // navigating.
                    webView.loadUrl("javascript:$('#share_btn').click(function(){" +
                            "window.ClickListener.ShareWenCui();" + "})");
                } else {
                    webView.loadUrl("javascript:$('#share_btn').click(function(){" +
                            "window.ClickListener.ShareWX();" + "})");

                    // ReadNow leads to the bridge's readNow, which opens the local copy of the
                    // book in SSID.
                    webView.loadUrl("javascript:$('#ReadNow').click(function(){" +
                            "window.ClickListener.readNow();" + "})");

                    if (s.contains("/Pages_App/bookDetail.aspx")) {
                        // 得到书籍的ID
                        SSID = MethodUtils.getParameters(s).get("id");
                    }
                }

                //这里id一定要和js代码里的id一致
                webView.loadUrl("javascript:$(\"#id_GoBack\").click(function(){" +
                        "window.ClickListener.FinishThis();" + "})");

                // Dismissed here to match the dialog opened in onPageStarted.
                MethodUtils.loadingDialogDismiss();
            }
        });

        // The bridge and client are set before this first load, so the first page already gets the
        // injected handlers.
        bookWebView.loadUrl(firstUrl);
        //调用注册广播接收者方法
        registerBroadcastReceiver();
    }

    /**
     * The add-to-shelf link is passed whole to BookMarketUtil, and LoadBookDetail does the rest.
     */
    public void startBookActivity(String str_url) {

        BookMarketUtil updateBook = new BookMarketUtil(this, str_url);

        updateBook.LoadBookDetail();

    }

    // 1.编写Javascript接口类
    class JavascriptInterface {

        private Context context;

        JavascriptInterface(Context context) {
            this.context = context;
        }

        // 2.定义方法并加上注解
        @android.webkit.JavascriptInterface
        public void FinishThis() {

            // Bridge methods run on a background thread, not the main thread.
            MethodUtils.Log("加载的url" + firstUrl);
            // 试读页面直接关闭，其他页面先在网页内返回
            if (firstUrl.contains("/Pages_App/FenXiao/Probation.aspx")) {
                finish();
            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bookWebView.canGoBack()) {
                            // 如果当前的页面不是图书的详情界面，那么可以进行返回之处，否则不做任何处理
                            if (!bookWebView.getUrl().contains(AppConfig.BOOKDETAIL)) {

                                bookWebView.goBack();
                            }
                        } else {
                            finish();
                        }
                    }
                });

            }

        }

        // 2.定义方法并加上注解
        @android.webkit.JavascriptInterface
        public void ShareWX() {
            // Shares the book whose id is currently in SSID.
            getShareModel();
        }

        @android.webkit.JavascriptInterface
        public void ShareWenCui() {
            // Shares the article named by the id parameter of the start URL.
            getShareWenCui();
        }

        // 开始阅读图书
        @android.webkit.JavascriptInterface
        public void readNow() {
            // Called on the page's bridge thread; a page without a book id has nothing to read.
            if (!SSID.isEmpty()) {
                // SSID must be numeric; for example, "42" opens book 42. The work is posted
                // because readNow opens the database and may start another screen.
                runOnUiThread(() -> Activity_BookDetail.this.readNow(Integer.parseInt(SSID)));
            }
        }

    }

    /**
     * 将获取到的图片保存到本地
     */
    private void savePicture(final String coverUrl, final BookModel bookModel) {

        // Downloads the cover as encoded bytes, saves it to external storage, then inserts a local
        // row for the book with has_buy and has_download set to 0. It then creates and starts the
        // RxDownload mission for the book file. If the cover fails to load, no row is inserted and
        // no download starts.
        Glide.with(this)
                .load(coverUrl)
                .asBitmap()
                .toBytes()
                .into(new SimpleTarget<byte[]>() {
                    @Override
                    public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {

                        try {

                            String bookpath = bookModel.getBookPath();
                            // The extension is the text after the last dot of the book path:
                            // "a/b.epub" gives "epub", and a path with no dot gives the whole
                            // path.
                            String[] arr = bookpath.split("\\.");
                            String lastReast = "";
                            if (arr.length > 0) {
                                lastReast = arr[arr.length - 1];
                            }

                            // This is the same folder and name given to the mission below, so the
                            // row's filepath points at the file the download writes, which readNow
                            // later opens.
                            String filepath = BookMarketUtil.getPath(Activity_BookDetail.this) + bookModel.getBookName() + "." + lastReast;

                            // 将封面图片数据保存到本地的文件中
                            String filename = coverUrl.substring(coverUrl.lastIndexOf("/"));

                            // The returned path is stored as bookimage.
                            String filePath = saveFileToSD(filename, resource);

                            DBHelper dbHelper = new DBHelper(Activity_BookDetail.this);

                            ContentValues cValue = new ContentValues();

                            cValue.put("bookname", bookModel.getBookName());

                            cValue.put("bookpath", bookModel.getBookPath());

                            cValue.put("filepath", filepath);

                            cValue.put("groupid", 0);

                            cValue.put("bookid", bookModel.getBookID());

                            Log.d("pppp2", "onResponse: " + bookModel.getBookID());

                            cValue.put("author", bookModel.getAuthor());

                            cValue.put("bookdetail", bookModel.getBookDetail());

                            cValue.put("bookimage", filePath);

                            cValue.put("userid", BaseApplication.getUserLocalStore(Activity_BookDetail.this).getUserData().getUserID());

                            cValue.put("has_buy", 0);

                            cValue.put("has_download", 0);

                            // updateBookPay later switches has_buy to 1 for this bookid and userid
                            // after a purchase.
                            dbHelper.insertBook(cValue);

                            BookMission book = new BookMission(
                                    AppConfig.formatUrl(bookModel.getBookPath()),
                                    String.valueOf(bookModel.getBookID()),
                                    bookModel.getBookName(),
                                    bookModel.getAuthor(),
                                    bookModel.getBookDetail(),
                                    AppConfig.formatUrl(bookModel.getCoverImg()),
                                    0);

                            book.setSavePath(BookMarketUtil.getPath(Activity_BookDetail.this));

                            book.setSaveName(bookModel.getBookName() + "." + lastReast);

                            // The subscription is made before start so that every status change is
                            // seen; on success, CHANGE_BOOK_DOWNLOAD is posted with the book id on
                            // the main thread.
                            RxDownload.INSTANCE.create(book)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Status>() {
                                        @Override
                                        public void accept(Status status) throws Exception {

                                            if (status instanceof Succeed) {
                                                EventBus.getDefault().post(new PostEvent(PostEvent.Type.CHANGE_BOOK_DOWNLOAD, bookModel.getBookID()));
                                            } else if (status instanceof Failed) {

                                                Log.d(TAG, "accept: Failed");
                                            }

                                        }
                                    });

                            // Starts the download right away, before the payment has finished.
                            RxDownload.INSTANCE.start(book);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // Only logs the failure and passes it on; nothing is stored and no download
                    // starts.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        e.printStackTrace();
                        super.onLoadFailed(e, errorDrawable);
                    }
                });

    }

    /**
     * 将得到的byte数据存入到SD卡中
     *
     * @param fileName
     * @param buffer
     */
    private String saveFileToSD(String fileName, byte[] buffer) {

        // If storage is not mounted, the bare file name is returned unchanged.
        String filePath = fileName;

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            try {

                // Images go to the sc/image folder on external storage, which is created if it is
                // missing.
                String sdCardDir = Environment.getExternalStorageDirectory()
                        + "/sc/image";

                File dirFile = new File(sdCardDir);

                //判断文件夹是否存在，不存在则创建文件夹

                if (!dirFile.exists()) {

                    dirFile.mkdirs();

                }

                // The path is set before the write, so an IOException while opening or writing
                // still returns this full path.
                filePath = sdCardDir + "/" + fileName;

                FileOutputStream outStream = new FileOutputStream(filePath);

                outStream.write(buffer);

                outStream.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return filePath;

    }

    /**
     * Counts this user's rows for the book whatever their has_buy value; getBookDetail uses the
     * count to decide between starting the download directly and inserting a new row first.
     */
    private int queryBook(int bookid) {
        String userID = BaseApplication.getUserLocalStore(this).getUserData().getUserID();
        DBHelper db = new DBHelper(this);
        Cursor cursor = db.queryBook(new String[]{}, "bookid=? and userid=?", new String[]{String.valueOf(bookid), userID});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Opens only a purchased copy: the query requires has_buy "1", and the file must exist at the
     * stored filepath. If the row exists but the file does not, a not-downloaded toast appears. If
     * there is no purchased row, the user is told to add the book to the shelf first.
     */
    private void readNow(int bookid) {
        String userID = BaseApplication.getUserLocalStore(this).getUserData().getUserID();
        DBHelper db = new DBHelper(this);
        Cursor cursor = db.queryBook(new String[]{"bookid", "bookname", "filepath"}, "bookid=? and userid=? and has_buy=?", new String[]{String.valueOf(bookid), userID, "1"});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The column indexes follow the projection order: bookid, bookname, filepath.
            int bookId = cursor.getInt(0);
            String bookName = cursor.getString(1);
            String filepath = cursor.getString(2);

            File file = new File(filepath);
            if (file.exists()) {
                // History is recorded under SSID, which is where the bridge got the bookid.
                AddHistory(SSID);
                Book book = new Book();
                book.id = bookId + "";
                book.path = filepath;
                // The file is always opened as EPUB, with empty author and publisher and language
                // "zh".
                book.bookType = Book.BookType.EPUB;
                book.bookName = bookName;
                book.authors = "";
                book.language = "zh";
                book.publisher = "";

                MethodUtils.openBook(this, book);
            } else {
                Toast.makeText(this, "该书籍还未下载", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请先将书籍加入书架", Toast.LENGTH_SHORT).show();
        }
    }

    //热门图书添加至阅读历史接口
    public void AddHistory(final String bookid) {
        Log.d(TAG, "gggttt--: " + bookid);
        String url = AppConfig.BASE_URL;
        // Reports a read to the server with action AddHistory. Unlike the other replies handled
        // here, Data is parsed as a JSON array.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    MethodUtils.loadingDialogDismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray dataList = jsonObject.getJSONArray("Data");
                    Log.d(TAG, "gggttt++: " + response);
                    // A toast appears only when Status is not 1 or Data is empty; success stays
                    // silent.
                    if (jsonObject.getInt("Status") != 1 || dataList.length() <= 0) {
                        MethodUtils.MyToast(Activity_BookDetail.this, jsonObject.getString("SuccessStr"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.loadingDialogDismiss();

                MethodUtils.MyToast(Activity_BookDetail.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "AddHistory");
                // Reads the UserID field directly from the stored user data.
                params.put("UserID", BaseApplication.getUserLocalStore(Activity_BookDetail.this).getUserData().UserID);
                params.put("BookID", bookid);
                return params;
            }
        };
        //通过RequestQueue将请求发送出去
        BaseApplication.getHttpQueue(Activity_BookDetail.this).add(stringRequest);
    }

    /**
     * Loads the book for bookId and makes it the current bookModel. If this user already has a
     * local row for it, the download mission is rebuilt and started; otherwise savePicture inserts
     * the row and starts the download. An empty ds makes getJSONObject(0) throw, so bookModel
     * stays null.
     */
    private void getBookDetail(final String bookId) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.homeashx, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    Log.d(TAG, "onResponse: " + response);

                    if (jsonObject.getInt("Status") == 1) {

                        JSONObject data = jsonObject.getJSONObject("Data");
                        JSONArray dataArray = data.getJSONArray("ds");
                        BookModel book = new BookModel();
                        // 当前的图书数据
                        JSONObject bookDetail = dataArray.getJSONObject(0);
                        book.setCoverImg(bookDetail.getString("CoverImg"));
                        book.setBookPath(bookDetail.getString("EpubFile"));
                        book.setBookName(bookDetail.getString("BookName"));
                        book.setBookID(bookDetail.getInt("BookID"));
                        book.setBookDetail(bookDetail.getString("BookDetail"));
                        book.setAuthor(bookDetail.getString("Author"));

                        // Any positive user VIP level is stored on the book as 1: a level of 3
                        // gives 1, and 0 gives 0.
                        if (BaseApplication.getUserLocalStore(Activity_BookDetail.this).getUserData().getisvip() > 0) {
                            book.setisvip(1);
                        } else {
                            book.setisvip(0);
                        }

                        // bookModel设置成当前的图书
                        bookModel = book;

                        // 对数据库进行查询
                        if (queryBook(book.getBookID()) > 0) {
                            // The row exists, so only the download is started; the extension and
                            // save name are derived as in savePicture so that the file lands at
                            // the stored filepath.
                            Log.d(TAG, "onResponse: 该书籍已经插入到数据库 只是还没有购买");
                            String bookpath = book.getBookPath();
                            String[] arr = bookpath.split("\\.");
                            String lastReast = "";
                            if (arr.length > 0) {
                                lastReast = arr[arr.length - 1];
                            }

                            BookMission blueBook = new BookMission(
                                    AppConfig.formatUrl(book.getBookPath()),
                                    String.valueOf(book.getBookID()),
                                    book.getBookName(),
                                    book.getAuthor(),
                                    book.getBookDetail(),
                                    AppConfig.formatUrl(book.getCoverImg()),
                                    0);

                            blueBook.setSavePath(BookMarketUtil.getPath(Activity_BookDetail.this));

                            blueBook.setSaveName(book.getBookName() + "." + lastReast);

                            RxDownload.INSTANCE.create(blueBook)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Status>() {
                                        @Override
                                        public void accept(Status status) throws Exception {

                                            if (status instanceof Succeed) {
                                                // Posts the same CHANGE_BOOK_DOWNLOAD event as
                                                // savePicture when the file finishes.
                                                EventBus.getDefault().post(new PostEvent(PostEvent.Type.CHANGE_BOOK_DOWNLOAD, book.getBookID()));
                                            } else if (status instanceof Failed) {

                                                Log.d(TAG, "accept: Failed");
                                            }

                                        }
                                    });

                            RxDownload.INSTANCE.start(blueBook);

                        } else {
                            // No local row exists yet, so the cover save also inserts the row
                            // before downloading.
                            savePicture(AppConfig.formatUrl(book.getCoverImg()), book);
                        }

                    } else {
                        // Status other than 1 shows SuccessStr and leaves bookModel null.
                        MethodUtils.MyToast(Activity_BookDetail.this, jsonObject.getString("SuccessStr"));
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No loading dialog is open for this request, so only a toast is shown.
                MethodUtils.MyToast(Activity_BookDetail.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", AppConfig.LoadBookDetail);
                params.put("BookID", bookId);
                return params;
            }
        };
        BaseApplication.getHttpQueue(this).add(stringRequest);

    }
    /*
    * 改变图书购买的状态
    * */

    private void updateBookPay(int bookid) {

        // Logged-out users get no local update, since rows are keyed by userid.
        if (BaseApplication.getUserLocalStore(Activity_BookDetail.this).getUserLoggedIn()) {

            DBHelper db = new DBHelper(Activity_BookDetail.this);
            ContentValues cValue = new ContentValues();

            // blockingGet waits on the calling thread (the main thread when called from
            // PaySuccess) until the mission list is available.
            List<Mission> missions = RxDownload.INSTANCE.getAllMission().blockingGet();

            cValue.put("has_buy", 1);
            String userID = BaseApplication.getUserLocalStore(Activity_BookDetail.this).getUserData().getUserID();
            // Marks the book as bought for this user; readNow needs this flag to open the file.
            db.updateBooks(cValue, "bookid=? and userid=?", new String[]{String.valueOf(bookid), userID});
            Cursor cursor = db.queryBook(new String[]{"has_download"}, "bookid=? and userid=?", new String[]{String.valueOf(bookid), userID});
            // With no local row, has_download cannot be read and the missions are left alone.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int has_download = cursor.getInt(0);
                // A book not yet downloaded has each matching mission posted as an
                // ADD_DOWNLOAD_TASK; one already downloaded has its mission removed from
                // RxDownload instead.
                if (has_download == 0) {
                    for (int i = 0; i < missions.size(); i++) {
                        Mission mission = missions.get(i);
                        if (mission instanceof BookMission) {
                            // Missions are matched by book id compared as a string, and every
                            // match is handled.
                            if (((BookMission) mission).getBookId().equals(String.valueOf(bookid))) {
                                EventBus.getDefault().post(new PostEvent(PostEvent.Type.ADD_DOWNLOAD_TASK, mission));
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < missions.size(); i++) {
                        Mission mission = missions.get(i);
                        if (mission instanceof BookMission) {
                            if (((BookMission) mission).getBookId().equals(String.valueOf(bookid))) {
                                RxDownload.INSTANCE.delete(mission, false);
                            }
                        }
                    }
                }
            }
        }


    }

    private void showDialog() {

        // The dialog is built once and reused on later purchases. Confirming asks the shelf list
        // to reload and closes this screen; cancelling only dismisses it.
        if (customDialog == null) {

            customDialog = new CustomDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("请前往书架")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventBus.getDefault().post(new PostEvent(PostEvent.Type.RELOAD_BOOK_LIST, null));
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        }
        customDialog.show();
    }

    @Override
    protected void onDestroy() {
        // The shared loading dialog is cleared so that it does not keep a reference to this
        // destroyed activity.
        MethodUtils.loadingDialogDismiss();
        MethodUtils.loadingDialog = null;

        if (bookWebView != null) {
            // The web view is destroyed and cookies are cleared together, so the next screen
            // starts without this session's cookies.
            bookWebView.destroy();
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().removeSessionCookie();
        }

        // 关闭掉custom和pay的dialog
        if (customDialog != null && customDialog.isShowing()) {

            customDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // The field is set when declared, so this check always passes, and unregistering depends
        // on initView having registered it.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        ((ViewGroup) getWindow().getDecorView()).removeAllViews();


        // 将当前Activity从activityList中清除
        SysApplication.getInstance().removeActivity("Activity_BookDetail");

        super.onDestroy();
    }

    /**
     * Back on a screen started on the trial page takes the default action and closes the screen.
     * Elsewhere it steps back in web history, closing the screen only when there is none, and the
     * key is consumed. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 设置返回键的作用

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (firstUrl.contains("/Pages_App/FenXiao/Probation.aspx")) {

                return super.onKeyDown(keyCode, event);
            } else {

                if (bookWebView.canGoBack()) {
                    bookWebView.goBack();
                } else {
                    finish();
                }

                return true;
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI, so that share sheets opened by ShareAction can report
        // their outcome to CommonUMShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }
}
