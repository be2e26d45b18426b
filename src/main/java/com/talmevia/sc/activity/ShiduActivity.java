/*
 * Hosts one X5 web page for a book or article and links its buttons and special links to native
 * features: pay, share, add to shelf, download and read. shouldOverrideUrlLoading sends marked
 * URLs to native handlers, and onPageFinished injects jQuery click bindings that call the
 * "ClickListener" JavaScript bridge. A PayMent.action URL may first fetch the book
 * (getBookDetail), then opens the pay-way dialog; results come back through payResultInterface,
 * either directly from AliPayUtil or through the "PayResult" broadcast. On success updateBookPay
 * marks the local row as bought and adjusts its download mission. The shared state is firstUrl,
 * SSID and bookModel.
 */
package com.talmevia.sc.activity;

import android.annotation.SuppressLint;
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

import androidx.appcompat.app.AppCompatActivity;

import bookreader.Book;

import com.android.volley.AuthFailureError;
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

/**
 * Its lifetime is paired: onCreate/initView registers with SysApplication under "ShiduActivity",
 * loads firstUrl and registers the pay receiver, and onDestroy undoes each of these steps.
 */
public class ShiduActivity extends AppCompatActivity {

    private final static String TAG = "ShiduActivity";

    private X5WebView bookWebView;

    /**
     * The "url" extra the activity was started with, never changed afterwards; whether it contains
     * the Probation path decides back-key handling, nested-page launching and where the payment
     * book id comes from.
     */
    private String firstUrl;

    /**
     * Book id taken from the "id" query parameter of the last finished bookDetail or Probation
     * page, or from firstUrl during a state=1 payment; it starts empty and feeds sharing,
     * AddHistory, readNow and getBookDetail.
     */
    private String SSID = "";

    /**
     * Replaced by each successful getBookDetail response and set to null when a state=1 payment
     * URL is seen, so PaySuccess only updates the database once that response has arrived.
     */
    private BookModel bookModel = new BookModel();

    /**
     * The pay-way dialog most recently built by SelectPayType; PayFailed and onDestroy dismiss it
     * if it is showing.
     */
    private PayWayDialog dialog;
    /**
     * Single result sink for both pay paths: AliPayUtil gets it through setPayResultInterface, and
     * mBroadcastReceiver calls it with resultType 2.
     */
    private PayResultInterface payResultInterface = new PayResultInterface() {

        @Override
        public void PaySuccess(HashMap<String, Object> map, Integer resultType) {
            if (bookModel != null) {
                Log.d(TAG, "PaySuccess: ");
                // Marks the fetched book as bought for the current user; the activity then
                // finishes whether or not an update ran.
                updateBookPay(bookModel.getBookID());
            }
            finish();
        }

        @Override
        public void PayFailed(HashMap<String, Object> map, Integer resultType) {
            // String concatenation turns the map's Object value into text for the toast.
            MethodUtils.MyToast(ShiduActivity.this, map.get("Message") + "");

            // Going back one web page returns the user to the page before the payment link, with
            // the dialog closed first; with no history left the activity closes instead.
            if (bookWebView.canGoBack()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                bookWebView.goBack();
            } else {
                finish();
            }
        }
    };
    private CustomDialog customDialog;

    /**
     * Maps a "PayResult" broadcast to the same callbacks as AliPayUtil: an int "Status" above zero
     * counts as success; zero, a negative value or a missing extra (default 0) counts as failure,
     * e.g. Status 1 calls PaySuccess and Status -1 calls PayFailed.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("PayResult")) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.changeStatusBar(this);
        setContentView(R.layout.activity_bookdetail);
        // Dismisses any loading dialog still showing when this activity opens and clears the
        // static reference, so the next LoadingDialog call starts fresh.
        MethodUtils.loadingDialogDismiss();
        MethodUtils.loadingDialog = null;
        initView();
    }

    /**
     * The listener reads the static PayWayDialog.payWay at click time: 1 sends the order id as
     * text to SendWePay, 2 passes the int to sendAliPay, and any other value does nothing.
     */
    public void SelectPayType(final int orderID, String TotalPrice) {
        dialog = new PayWayDialog(this, R.style.recharge_pay_dialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (PayWayDialog.payWay) {
                    case 1:
                        SendWePay(orderID + "");
                        break;
                    case 2:
                        sendAliPay(orderID);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
        dialog.setRechargeNum(TotalPrice);
    }

    /**
     * Called once from initView; onDestroy unregisters the same receiver instance. On API 33 and
     * later RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from within this app.
     */
    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("PayResult");
        // androidx.core 1.0.1 has no ContextCompat.registerReceiver: the platform call, as in Activity_BookDetail
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    /**
     * Only starts the pay request; this method gets no result back.
     */
    private void SendWePay(String orderID) {
        WxPayUtil wxPayUtil = new WxPayUtil(this, orderID, this);
        wxPayUtil.WxPayNow();
    }

    /**
     * POSTs action AliPayOrder with the order id to homeashx; a Status above zero passes the
     * returned "Data" string to AliPayUtil.PayNow, otherwise the server's SuccessStr is shown.
     * JSON errors are only printed.
     */
    private void sendAliPay(final int orderID) {
        MethodUtils.MyToast(this, "正在打开支付宝！");
        StringRequest request = new StringRequest(StringRequest.Method.POST, AppConfig.homeashx, new Response.Listener<String>() {
            @Override
            public void onResponse(String ret) {
                try {
                    MethodUtils.loadingDialogDismiss();
                    JSONObject res = new JSONObject(ret);
                    if (res.getInt("Status") > 0) {
                        Log.d("支付宝订单返回结果：", res + "");
                        AliPayUtil aliPayUtil = new AliPayUtil(ShiduActivity.this);
                        aliPayUtil.setPayResultInterface(payResultInterface);
                        aliPayUtil.PayNow(res.getString("Data"));
                    } else {
                        MethodUtils.MyToast(ShiduActivity.this, res.getString("SuccessStr"));
                    }
                    MethodUtils.loadingDialogDismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.loadingDialogDismiss();
                MethodUtils.MyToast(ShiduActivity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("action", "AliPayOrder");
                map.put("OrderID", orderID + "");
                return map;
            }
        };
        BaseApplication.getHttpQueue(this).add(request);
    }

    /**
     * Reached from the JavaScript bridge thread, which is why the loading dialog is posted with
     * runOnUiThread. It fetches the book (action B001, BookID = SSID) and opens a share panel
     * built from the first "ds" row.
     */
    private void getShareModel() {
        final String url = AppConfig.BASE_URL;
        ShiduActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MethodUtils.LoadingDialog(ShiduActivity.this, "正在加载...");
            }
        });
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = data.getJSONArray("ds");
                // "Data" and "ds" are read before Status is checked, so a reply without them goes
                // to the catch block; a Status of 1 with an empty "ds" closes the dialog without
                // sharing.
                if (jsonObject.getInt("Status") == 1) {
                    if (jsonArray.length() > 0) {
                        String BookDetail = jsonArray.getJSONObject(0).getString("BookDetail");
                        String BookName = jsonArray.getJSONObject(0).getString("BookName");
                        String CoverImg = jsonArray.getJSONObject(0).getString("CoverImg");

                        UMImage image = new UMImage(ShiduActivity.this, AppConfig.formatUrl(CoverImg));
                        // Shared link example: with SSID "42" and a logged-in user whose id is
                        // "7", the link is ShareUrl + "?BookID=42&UserID=7"; logged out, it stops
                        // after the book id.
                        String shareUrl = AppConfig.ShareUrl + "?BookID=" + SSID;
                        if (BaseApplication.getUserLocalStore(ShiduActivity.this).getUserLoggedIn()) {
                            shareUrl = shareUrl + "&UserID=" + BaseApplication.getUserLocalStore(ShiduActivity.this).getUserData().getUserID();
                        }
                        UMWeb web = new UMWeb(shareUrl);
                        web.setThumb(image);  //缩略图
                        // BookDetail holds HTML; fromHtml(...).toString() strips the markup so the
                        // share card shows plain text.
                        web.setDescription(Html.fromHtml(BookDetail).toString());
                        web.setTitle(BookName);

                        // Offers the three SHARE_MEDIA targets; share callbacks go to
                        // CommonUMShareListener, and onActivityResult forwards results to
                        // UMShareAPI.
                        new ShareAction(ShiduActivity.this).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                                SHARE_MEDIA.SINA)
                                .setPlatform(SHARE_MEDIA.WEIXIN).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setPlatform(SHARE_MEDIA.SINA).setCallback(new CommonUMShareListener(ShiduActivity.this)).open();
                    }
                } else {
                    MethodUtils.MyToast(ShiduActivity.this, jsonObject.getString("SuccessStr"));
                }
                ShiduActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MethodUtils.loadingDialogDismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            ShiduActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MethodUtils.loadingDialogDismiss();
                }
            });
            MethodUtils.MyToast(ShiduActivity.this, "请求失败，请检查网络状态后重试！");
            error.printStackTrace();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "B001");
                params.put("BookID", SSID);
                return params;
            }
        };
        BaseApplication.getHttpQueue(this).add(request);
    }

    /**
     * Shares a single article rather than a book. The id comes from the "id" parameter of the
     * starting "url" extra, not the page currently shown, and the shared link is that same extra.
     */
    private void getShareWenCui() {
        String ID = MethodUtils.getParameters(getIntent().getStringExtra("url")).get("id");
        String url = AppConfig.BASE_URL;
        ShiduActivity.this.runOnUiThread(() -> MethodUtils.LoadingDialog(ShiduActivity.this, "正在加载..."));
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, response -> {
            try {
                JSONObject res = new JSONObject(response);
                JSONObject data = res.getJSONObject("Data");
                JSONArray ds = data.getJSONArray("ds");
                if (res.getInt("Status") == 1) {
                    if (ds.length() > 0) {
                        String ContentAbstract = Html.fromHtml(ds.getJSONObject(0).getString("ContentAbstract")).toString();
                        String ArticleName = ds.getJSONObject(0).getString("ArticleName");
                        // The thumbnail is HostUrl joined directly to SingImg, unlike the book
                        // share, which goes through AppConfig.formatUrl.
                        String SingImg = AppConfig.HostUrl + ds.getJSONObject(0).getString("SingImg");
                        UMImage image = new UMImage(ShiduActivity.this, SingImg);
                        UMWeb web = new UMWeb(getIntent().getStringExtra("url"));
                        web.setTitle(ArticleName);
                        web.setThumb(image);
                        web.setDescription(ContentAbstract);
                        new ShareAction(ShiduActivity.this).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                                SHARE_MEDIA.SINA)
                                .setPlatform(SHARE_MEDIA.WEIXIN).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setPlatform(SHARE_MEDIA.SINA).setCallback(new CommonUMShareListener(ShiduActivity.this)).open();
                    }
                } else {
                    MethodUtils.MyToast(ShiduActivity.this, res.getString("SuccessStr"));
                }
                ShiduActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MethodUtils.loadingDialogDismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            ShiduActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MethodUtils.loadingDialogDismiss();
                }
            });
            MethodUtils.MyToast(ShiduActivity.this, "请求失败，请检查网络状态后重试！");
            error.printStackTrace();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "GetSingleSelectedByID");
                params.put("SingleSelectedID", ID);
                return params;
            }
        };
        BaseApplication.getHttpQueue(this).add(request);
    }

    @SuppressLint("NewApi")
    private void initView() {
        SysApplication.getInstance().putActivity("ShiduActivity", this);
        bookWebView = (X5WebView) findViewById(R.id.book_web_webview);
        firstUrl = getIntent().getStringExtra("url");
        // The name "ClickListener" must match the window.ClickListener calls in the scripts
        // injected below.
        bookWebView.addJavascriptInterface(new JavascriptInterface(this), "ClickListener");
        bookWebView.setWebViewClient(new WebViewClient() {

            // Checks run in order and the first match wins, so a URL containing "closethis" closes
            // the activity even if it also contains a payment path. Returning true means the web
            // view does not load the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                Log.d(TAG, "shouldOverrideUrlLoading: " + s);
                if (s.contains("closethis")) {
                    finish();
                    return true;
                }
                // Clears every other tracked activity, opens login, then closes this one, so only
                // the login screen is left on the stack.
                if (s.contains("/MonitorLogin.aspx")) {
                    SysApplication.getInstance().closeAllActivityExceptOne("ShiduActivity");
                    MethodUtils.startActivity(ShiduActivity.this, Activity_Login.class);
                    finish();
                    return true;
                }
                // A Probation link opens in a new ShiduActivity, except when this one was itself
                // started on a Probation page; then the link is dropped. Either way it is not
                // loaded here.
                if (s.contains("/Pages_App/FenXiao/Probation.aspx")) {
                    if (!firstUrl.contains("/Pages_App/FenXiao/Probation.aspx")) {
                        Intent intent = new Intent(ShiduActivity.this, ShiduActivity.class);
                        intent.putExtra("url", s);
                        startActivity(intent);
                    }
                    return true;
                }
                if (s.contains("AddMarket.action")) {
                    startBookActivity(s);
                    // Binds the ReadNow click handler again on the current page after the market
                    // request starts.
                    webView.loadUrl("javascript:$('#ReadNow').click(function(){window.ClickListener.readNow();})");
                    return true;
                }
                // The new URL contains "UserID", so when it comes through here again it skips this
                // branch and loading does not loop; e.g. with no login, a detail URL ending
                // "?id=5" becomes "?id=5&UserID=0".
                if (s.contains(AppConfig.BOOKDETAIL) && !s.contains("UserID")) {
                    String url = BaseApplication.getUserLocalStore(ShiduActivity.this).getUserLoggedIn() ? s + "&UserID=" + BaseApplication.getUserLocalStore(ShiduActivity.this).getUserData().getUserID() : s + "&UserID=" + 0;
                    webView.loadUrl(url);
                    return true;

                }
                // For state=1 the book is fetched, so its model and download mission are ready
                // before payment; on a Probation start the id is taken from firstUrl, since SSID
                // may hold a later page's id. The order then continues in any state.
                if (s.contains("/PayMent.action")) {
                    String state = MethodUtils.getParameters(s).get("state");
                    if (state.equals("1")) {
                        bookModel = null;
                        if (firstUrl.contains("/FenXiao/Probation.aspx")) {
                            SSID = MethodUtils.getParameters(firstUrl).get("id");
                        }
                        getBookDetail(SSID);
                    }
                    String OrderID = MethodUtils.getParameters(s).get("OrderID");
                    String TotalPrice = MethodUtils.getParameters(s).get("TotalPrice");
                    try {
                        // TotalPrice arrives URL-encoded, so "9%2E90" is decoded to "9.90" before
                        // the dialog shows it; OrderID must be a plain integer for parseInt.
                        SelectPayType(Integer.parseInt(OrderID), URLDecoder.decode(TotalPrice, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // A loading dialog is shown for each page load; onPageFinished dismisses it.
                MethodUtils.LoadingDialog(ShiduActivity.this, "Loading...");
                super.onPageStarted(webView, s, bitmap);
            }

            // Each finished page gets fresh jQuery click bindings, so the page must provide $.
            // Article (wencuiDetail) pages bind only share→ShareWenCui; every other page binds
            // share→ShareWX and ReadNow, and the GoBack binding applies to all pages.
            @Override
            public void onPageFinished(WebView webView, String s) {
                MethodUtils.loadingDialogDismiss();
                if (s.contains("Pages_App/wencuiDetail.aspx")) {
                    webView.loadUrl("javascript:$('#share_btn').click(function(){window.ClickListener.ShareWenCui();})");
                } else {
                    webView.loadUrl("javascript:$('#share_btn').click(function(){window.ClickListener.ShareWX();})");
                    webView.loadUrl("javascript:$('#ReadNow').click(function(){window.ClickListener.readNow();})");
                    if (s.contains("/Pages_App/bookDetail.aspx") || s.contains("/Pages_App/FenXiao/Probation.aspx")) {
                        // SSID follows the page the user is on; later sharing, reading and payment
                        // use it.
                        SSID = MethodUtils.getParameters(s).get("id");
                    }
                }
                //处理返回键的逻辑
                webView.loadUrl("javascript:$('#id_GoBack').click(function(){window.ClickListener.FinishThis();})");
                super.onPageFinished(webView, s);
            }
        });
        // The receiver is registered after the first load has started; payment results can only
        // come after user action on the page.
        bookWebView.loadUrl(firstUrl);
        registerBroadcastReceiver();
    }

    /**
     * Hands the AddMarket URL to BookMarketUtil, which loads that book's details.
     */
    public void startBookActivity(String s) {
        BookMarketUtil bookMarketUtil = new BookMarketUtil(this, s);
        bookMarketUtil.LoadBookDetail();
    }

    /**
     * Used by getBookDetail when no row exists for this book and user. It downloads the cover as
     * bytes, saves it, inserts the shelf row (has_buy 0, has_download 0, groupid 0) and then
     * starts the book download mission.
     */
    private void savePicture(String path, final BookModel bookModel) {
        Glide.with(this).load(path).asBitmap().toBytes().into(new SimpleTarget<byte[]>() {
            @Override
            public void onResourceReady(byte[] bytes, GlideAnimation<? super byte[]> glideAnimation) {
                try {
                    // Extension comes from the text after the last dot: "files/abc.epub" gives
                    // "epub"; a path with no dot yields the whole path, because split returns one
                    // element.
                    String[] strings = bookModel.getBookPath().split("\\.");
                    String type = "";
                    if (strings.length > 0) {
                        type = strings[strings.length - 1];
                    }
                    String bookPath = BookMarketUtil.getPath(ShiduActivity.this) + bookModel.getBookName() + "." + type;
                    // lastIndexOf keeps the slash, so ".../cover/a.jpg" gives "/a.jpg".
                    String filename = path.substring(path.lastIndexOf("/"));
                    String imagePath = saveFileToSD(filename, bytes);
                    DBHelper dbHelper = new DBHelper(ShiduActivity.this);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("bookname", bookModel.getBookName());
                    contentValues.put("bookpath", bookModel.getBookPath());
                    contentValues.put("filepath", bookPath);
                    contentValues.put("groupid", 0);
                    contentValues.put("bookid", bookModel.getBookID());
                    Log.d("pppp4", "onResponse: " + bookModel.getBookID());
                    contentValues.put("author", bookModel.getAuthor());
                    contentValues.put("bookdetail", bookModel.getBookDetail());
                    contentValues.put("bookimage", imagePath);
                    contentValues.put("userid", BaseApplication.getUserLocalStore(ShiduActivity.this).getUserData().getUserID());
                    contentValues.put("has_buy", 0);
                    contentValues.put("has_download", 0);
                    dbHelper.insertBook(contentValues);
                    BookMission mission = new BookMission(AppConfig.formatUrl(bookModel.getBookPath()), String.valueOf(bookModel.getBookID()), bookModel.getBookName(), bookModel.getAuthor(), bookModel.getBookDetail(), AppConfig.formatUrl(bookModel.getCoverImg()), 0);
                    mission.setSavePath(BookMarketUtil.getPath(ShiduActivity.this));
                    mission.setSaveName(bookModel.getBookName() + "." + type);
                    // The status stream is subscribed before start so no update is missed; Succeed
                    // posts CHANGE_BOOK_DOWNLOAD with the book id, and Failed is only logged.
                    RxDownload.INSTANCE.create(mission)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Status>() {
                                @Override
                                public void accept(Status status) throws Exception {
                                    if (status instanceof Failed) {
                                        Log.d(TAG, "accept: Failed");
                                    } else if (status instanceof Succeed) {
                                        EventBus.getDefault().post(new PostEvent(PostEvent.Type.CHANGE_BOOK_DOWNLOAD, bookModel.getBookID()));
                                    }
                                }
                            });
                    RxDownload.INSTANCE.start(mission);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                e.printStackTrace();
                super.onLoadFailed(e, errorDrawable);
            }
        });
    }

    /**
     * Writes the bytes under <external storage>/sc/image and returns that path; when storage is
     * not mounted nothing is written and the bare filename is returned. After an IOException the
     * built path is still returned.
     */
    private String saveFileToSD(String filename, byte[] bytes) {
        String filePath = filename;
        // if there is a sd card
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                String dirPath = Environment.getExternalStorageDirectory() + "/sc/image";
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                filePath = dirPath + "/" + filename;
                FileOutputStream outputStream = new FileOutputStream(filePath);
                outputStream.write(bytes);
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    /**
     * Counts shelf rows for this book and the logged-in user; an empty projection array is passed.
     */
    private int queryBook(int bookId) {
        String UserID = BaseApplication.getUserLocalStore(this).getUserData().getUserID();
        DBHelper dbHelper = new DBHelper(this);
        Cursor cursor = dbHelper.queryBook(new String[]{}, "bookid=? and userid=?", new String[]{String.valueOf(bookId), UserID});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Opens a book only when the current user's row has has_buy=1 and the file at filepath exists,
     * giving two separate toasts for "not on shelf/not bought" and "not downloaded". History is
     * sent for SSID before the reader opens.
     */
    private void readNow(int bookId) {
        String UserID = BaseApplication.getUserLocalStore(this).getUserData().getUserID();
        DBHelper dbHelper = new DBHelper(this);
        Cursor cursor = dbHelper.queryBook(new String[]{"bookid", "bookname", "filepath"}, "bookid=? and userid=? and has_buy=?", new String[]{String.valueOf(bookId), UserID, "1"});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int bookID = cursor.getInt(0);
            Log.d("pppp3", "onResponse: " + cursor.getInt(0));
            String bookName = cursor.getString(1);
            String filePath = cursor.getString(2);
            File file = new File(filePath);
            if (file.exists()) {
                AddHistory(SSID);
                Book book = new Book();
                book.id = "" + bookID;
                book.path = filePath;
                // The reader is always told the file is EPUB with language "zh", whatever
                // extension the download used.
                book.bookType = Book.BookType.EPUB;
                book.bookName = bookName;
                book.authors = "";
                book.language = "zh";
                book.publisher = "";
                MethodUtils.openBook(this, book);
            } else {
                Toast.makeText(this, "该书架还未下载", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请先将书籍加入书架", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Records a reading-history entry on the server; unlike the other replies here, "Data" is read
     * as an array, and a non-1 Status or an empty array shows SuccessStr.
     */
    public void AddHistory(String bookid) {
        Log.d(TAG, "gggttt--: " + bookid);
        final String url = AppConfig.BASE_URL;
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    MethodUtils.loadingDialogDismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    Log.d(TAG, "gggttt++: " + response);
                    if (jsonObject.getInt("Status") != 1 || jsonArray.length() <= 0) {
                        MethodUtils.MyToast(ShiduActivity.this, jsonObject.getString("SuccessStr"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.loadingDialogDismiss();
                MethodUtils.MyToast(ShiduActivity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "AddHistory");
                params.put("UserID", BaseApplication.getUserLocalStore(ShiduActivity.this).getUserData().UserID);
                params.put("BookID", bookid);
                return params;
            }
        };
        BaseApplication.getHttpQueue(this).add(request);
    }

    /**
     * Fetches a book (action AppConfig.LoadBookDetail) and stores the first "ds" row as bookModel
     * for PaySuccess. If this user already has a row, only the download mission is created;
     * otherwise savePicture inserts the row and starts the mission.
     */
    private void getBookDetail(final String bookId) {
        StringRequest request = new StringRequest(StringRequest.Method.POST, AppConfig.homeashx, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d(TAG, "onResponse: " + bookId);
                    Log.d(TAG, "onResponse: " + response);
                    if (jsonObject.getInt("Status") == 1) {
                        JSONObject data = jsonObject.getJSONObject("Data");
                        JSONArray ds = data.getJSONArray("ds");
                        BookModel mBookModel = new BookModel();
                        // An empty "ds" makes getJSONObject(0) throw into the catch block, leaving
                        // bookModel unchanged.
                        JSONObject object = ds.getJSONObject(0);
                        mBookModel.setCoverImg(object.getString("CoverImg"));
                        mBookModel.setBookPath(object.getString("EpubFile"));
                        mBookModel.setBookName(object.getString("BookName"));
                        mBookModel.setBookID(object.getInt("BookID"));
                        mBookModel.setBookDetail(object.getString("BookDetail"));
                        mBookModel.setAuthor(object.getString("Author"));
                        bookModel = mBookModel;
                        if (queryBook(mBookModel.getBookID()) > 0) {
                            Log.d(TAG, "onResponse: 该书籍已经插入到数据库 只是还没有购买");
                            String[] strings = mBookModel.getBookPath().split("\\.");
                            String type = "";
                            if (strings.length > 0) {
                                type = strings[strings.length - 1];
                            }
                            BookMission mission = new BookMission(AppConfig.formatUrl(mBookModel.getBookPath()), String.valueOf(mBookModel.getBookID()), mBookModel.getBookName(), mBookModel.getAuthor(), mBookModel.getBookDetail(), AppConfig.formatUrl(mBookModel.getCoverImg()), 0);
                            mission.setSavePath(BookMarketUtil.getPath(ShiduActivity.this));
                            mission.setSaveName(mBookModel.getBookName() + "." + type);
                            RxDownload.INSTANCE.create(mission)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Status>() {
                                        @Override
                                        public void accept(Status status) throws Exception {
                                            if (status instanceof Failed) {
                                                Log.d(TAG, "accept: Failed");
                                            } else if (status instanceof Succeed) {
                                                EventBus.getDefault().post(new PostEvent(PostEvent.Type.CHANGE_BOOK_DOWNLOAD, mBookModel.getBookID()));
                                            }
                                        }
                                    });
                            RxDownload.INSTANCE.start(mission);

                        } else {
                            savePicture(AppConfig.formatUrl(mBookModel.getCoverImg()), mBookModel);
                        }
                    } else {
                        MethodUtils.MyToast(ShiduActivity.this, jsonObject.getString("SuccessStr"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.MyToast(ShiduActivity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("action", AppConfig.LoadBookDetail);
                map.put("BookID", bookId);
                return map;
            }
        };
        BaseApplication.getHttpQueue(this).add(request);
    }

    /**
     * Runs only for a logged-in user. It sets has_buy=1 on the matching row, then, by
     * has_download: 0 posts ADD_DOWNLOAD_TASK for each RxDownload BookMission with this book id;
     * any other value deletes those missions from RxDownload.
     */
    private void updateBookPay(int bookId) {
        if (BaseApplication.getUserLocalStore(this).getUserLoggedIn()) {
            DBHelper dbHelper = new DBHelper(this);
            ContentValues contentValues = new ContentValues();
            // blockingGet waits on the calling thread until RxDownload returns its mission list.
            List<Mission> missions = RxDownload.INSTANCE.getAllMission().blockingGet();
            contentValues.put("has_buy", 1);
            String UserID = BaseApplication.getUserLocalStore(this).getUserData().getUserID();
            dbHelper.updateBooks(contentValues, "bookid=? and userid=?", new String[]{String.valueOf(bookId), UserID});
            Cursor cursor = dbHelper.queryBook(new String[]{"has_download"}, "bookid=? and userid=?", new String[]{String.valueOf(bookId), UserID});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getInt(0) == 0) {
                    for (int i = 0; i < missions.size(); i++) {
                        Mission m = missions.get(i);
                        if (m instanceof BookMission) {
                            if (((BookMission) m).getBookId().equals(String.valueOf(bookId))) {
                                EventBus.getDefault().post(new PostEvent(PostEvent.Type.ADD_DOWNLOAD_TASK, m));
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < missions.size(); i++) {
                        Mission m = missions.get(i);
                        if (m instanceof BookMission) {
                            if (((BookMission) m).getBookId().equals(String.valueOf(bookId))) {
                                RxDownload.INSTANCE.delete(m, false);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * The dialog is built once and reused; confirming posts RELOAD_BOOK_LIST and closes the
     * activity, and cancelling only dismisses it.
     */
    private void showDialog() {
        if(customDialog==null){
            customDialog = new CustomDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("请前往书架")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventBus.getDefault().post(new PostEvent(PostEvent.Type.RELOAD_BOOK_LIST,null));
                            finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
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
        // Cleanup mirrors onCreate and initView: the static loading dialog is cleared, the web
        // view destroyed, dialogs closed, the receiver unregistered and the SysApplication entry
        // removed with the same key used in initView.
        MethodUtils.loadingDialogDismiss();
        MethodUtils.loadingDialog = null;
        if (bookWebView != null) {
            bookWebView.destroy();
        }
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        SysApplication.getInstance().removeActivity("ShiduActivity");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Started on a Probation page, back goes to the default handling and ignores web
            // history; otherwise it steps back through web history and closes only when none is
            // left, consuming the key.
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
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so the share SDK can finish its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    class JavascriptInterface {

        private Context context;

        JavascriptInterface(Context c) {
            this.context = c;
        }

        @android.webkit.JavascriptInterface
        public void FinishThis() {
            // Matches the back key: a Probation start closes at once, other pages first step back
            // through web history.
            if (firstUrl.contains("/Pages_App/FenXiao/Probation.aspx")) {
                finish();
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (bookWebView.canGoBack()) {
                            bookWebView.goBack();
                        } else {
                            finish();
                        }
                    }
                });
            }
        }

        @android.webkit.JavascriptInterface
        public void ShareWX() {
            // getShareModel posts its own dialog work to the main thread.
            getShareModel();
        }

        @android.webkit.JavascriptInterface
        public void ShareWenCui() {
            getShareWenCui();
        }

        @android.webkit.JavascriptInterface
        public void readNow() {
            // Called on the page's bridge thread; a page without a book id has nothing to read.
            if (!SSID.isEmpty()) {
                // The lambda reads SSID when it runs on the main thread, not when the page click
                // arrived, so a newer page's id would be used.
                runOnUiThread(() -> ShiduActivity.this.readNow(Integer.parseInt(SSID)));
            }
        }
    }
}
