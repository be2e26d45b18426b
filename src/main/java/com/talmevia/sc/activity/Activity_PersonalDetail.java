/*
 * Hosts a web page whose address comes from the "url" intent extra and turns certain navigations
 * into native actions. Payment links open a pay-way dialog, image links are downloaded and saved
 * as a JPEG, a login link returns to the login screen, and share links fetch book data before
 * opening a share panel. Alipay results reach payResultInterface directly, while WeChat results
 * arrive as a "PayResult" broadcast that mBroadcastReceiver forwards into the same interface.
 * Either outcome steps the web history back one page or finishes the activity. The receiver is
 * registered from initView during onCreate and unregistered in onDestroy.
 */
package com.talmevia.sc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.common.SysApplication;
import com.talmevia.sc.utils.AliPayUtil;
import com.talmevia.sc.utils.PayResultInterface;
import com.talmevia.sc.utils.WxPayUtil;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import listener.CommonUMShareListener;

import org.json.JSONArray;
import org.json.JSONObject;

import view.CustomDialog;
import view.PayWayDialog;
import view.X5WebView;

/**
 * 我的营销内的页面
 */
public class Activity_PersonalDetail extends Activity {

    /**
     * 分享页面 and 充值列表
     */
    private X5WebView personal_web_webview;

    //webview JS
    class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Exposed to page script under the name "ClickListener" by initView; onPageFinished binds
         * the page header's back element to this method so that element closes the activity.
         */
        @android.webkit.JavascriptInterface
        public void FinishThis() {
            Activity_PersonalDetail.this.finish();
        }
    }

    /**
     * Created lazily by the first SelectPayType call and reused for later orders; both payment
     * callbacks dismiss it before stepping back in the web history.
     */
    private PayWayDialog dialog;
    /**
     * Overwritten on every SelectPayType call. The reused dialog's click listener reads this field
     * rather than a captured value, so it always pays the most recent order.
     */
    private int payOrderId;
    /**
     * Shared by the Alipay path, which sets it on AliPayUtil, and by the broadcast receiver for
     * WeChat. Success and failure differ only in the toast that failure shows first.
     */
    private PayResultInterface payResultInterface = new PayResultInterface() {
        @Override
        public void PaySuccess(HashMap<String, Object> hashMap, Integer payType) {
            // With history available, the dialog is dismissed and the page steps back off the
            // payment page; without history, the activity finishes instead.
            if (Activity_PersonalDetail.this.personal_web_webview.canGoBack()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Activity_PersonalDetail.this.personal_web_webview.goBack();
            } else {
                Activity_PersonalDetail.this.finish();
            }
        }

        @Override
        public void PayFailed(HashMap<String, Object> hashMap, Integer payType) {
            // Concatenating with "" turns a missing "Message" entry into the text "null" instead
            // of throwing.
            MethodUtils.MyToast(Activity_PersonalDetail.this, hashMap.get("Message") + "");
            if (Activity_PersonalDetail.this.personal_web_webview.canGoBack()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Activity_PersonalDetail.this.personal_web_webview.goBack();
            } else {
                Activity_PersonalDetail.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personaldetail);
        SysApplication.getInstance().putActivity("Activity_PersonalDetail", this);
        initView();
        // Dismisses any loading dialog a previous screen left showing and clears the shared static
        // reference.
        MethodUtils.loadingDialogDismiss();
        MethodUtils.loadingDialog = null;

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads the extra only while the WebView has no page yet, so coming back through onStart
        // (for example from a pay app or the share panel) keeps the current page and its history.
        if (personal_web_webview.getUrl() == null) {
            personal_web_webview.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    @SuppressLint("NewApi")
    private void initView() {
        personal_web_webview = (X5WebView) findViewById(R.id.personal_web_webview);
        personal_web_webview.addJavascriptInterface(new JavascriptInterface(this), "ClickListener");
        personal_web_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//防止出现空白

        personal_web_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the address, so payment, image,
                // login and share links are handled only natively. The first three reach the
                // return at the end of this method; only the last branch falls back to default
                // loading.
                MethodUtils.loadingDialogDismiss();
                if (url.contains("/PayMent.action")) {//支付页面  参数对应：OrderID=18951&TotalPrice=44.6
                    String OrderID = MethodUtils.getParameters(url).get("OrderID");
                    String TotalPrice = MethodUtils.getParameters(url).get("TotalPrice");
                    try {
                        // The order id is parsed to an int and the percent-encoded total is
                        // decoded as UTF-8 before the pay dialog displays it.
                        SelectPayType(Integer.parseInt(OrderID), URLDecoder.decode(TotalPrice, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (url.endsWith(".jpg") || url.endsWith(".png")) {
                    // Links ending in .jpg or .png are downloaded off the UI thread by Task rather
                    // than shown in the page.
                    new Task().execute(url);
                } else if (url.contains("/MonitorLogin.aspx")) {
                    // Other activities registered with SysApplication are closed first, keeping
                    // this one so it can start the login screen; then this one finishes.
                    SysApplication.getInstance().closeAllActivityExceptOne("Activity_PersonalDetail");
                    MethodUtils.startActivity(Activity_PersonalDetail.this, Activity_Login.class);
                    Activity_PersonalDetail.this.finish();
                } else if (url.contains(AppConfig.Shareinterface)) {
                    // The SSID and BookID query values are passed on to getShareModel, which
                    // requests the book data and builds the share.
                    String SSID = MethodUtils.getParameters(url).get("SSID");
                    String BookID = MethodUtils.getParameters(url).get("BookID");
                    getShareModel(SSID, BookID);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // Dismissed again in onPageFinished, and also at the start of
                // shouldOverrideUrlLoading, so an intercepted link that never loads does not leave
                // the dialog up.
                MethodUtils.LoadingDialog(Activity_PersonalDetail.this, "正在加载");
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                MethodUtils.loadingDialogDismiss();
                super.onPageFinished(webView, s);
                // Runs only on the first page of the history, where the page's own back control
                // would have nowhere to go; it is rebound to close the activity instead.
                if (!webView.canGoBack()) {//见不到HTML的返回
                    personal_web_webview.loadUrl("javascript:$('.header_left').click(function(){window.ClickListener.FinishThis();})");//在页面执行JS代码
                }
            }
        });
        // Paired with the unregisterReceiver call in onDestroy.
        registerBoradcastReceiver();
    }

    /**
     * 执行下载图片操作
     */
    class Task extends AsyncTask<String, Integer, Void> {
        /**
         * Written by doInBackground on the worker thread and read by onPostExecute on the main
         * thread; it is null when the download or the decoding failed.
         */
        Bitmap bitmap;

        @Override
        protected Void doInBackground(String... strings) {
            bitmap = getImageInputStream(strings[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);

            // The directory is created if needed, and the fixed file name means each download
            // overwrites the previous image.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.honszeal.sc/image");
            if (!file.exists()) {
                file.mkdirs();
            }
            String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.honszeal.sc/image/ercode.jpg";
            if (bitmap == null) {
                Toast.makeText(Activity_PersonalDetail.this, "图片地址错误", Toast.LENGTH_SHORT).show();
            } else {
                saveImage(bitmap, fileName);
            }
        }
    }

    /**
     * 从互联网获取到图片InputStream
     */
    public Bitmap getImageInputStream(String path) {
        // Returns null when any exception occurs or when BitmapFactory cannot decode the stream.
        // The connection uses a 6000 ms connect timeout and bypasses caches.
        Bitmap bitmap = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setConnectTimeout(6000);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            InputStream inputStream = connection.getInputStream();
            if (connection.getInputStream() == null) {
                return null;
            }
            bitmap = BitmapFactory.decodeStream(inputStream);//得到图片的流
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 将图片以JPEG储存到指定路径，并询问是否用图片查看器打开
     */
    public void saveImage(Bitmap bitmap, String fileName) {
        // Final so the dialog's positive button can share the same file through FileProvider.
        final File file = new File(fileName);
        try {
            // Written as JPEG at quality 100. On any failure a toast is shown and the method
            // returns before building the dialog.
            FileOutputStream fos = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(Activity_PersonalDetail.this, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }

        CustomDialog dialog = new CustomDialog.Builder(Activity_PersonalDetail.this).setTitle("查看图片").setMessage("下载成功，是否选择用图片查看器查看二维码").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //打开图片文件
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority is the package name plus ".fileprovider", which must match a
                // FileProvider declared for the app. The read grant lets the chosen viewer open
                // the content URI.
                intent.setDataAndType(FileProvider.getUriForFile(Activity_PersonalDetail.this, getPackageName() + ".fileprovider", file), "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
                dialogInterface.dismiss();
            }
        }).create();
        dialog.show();
    }

    /**
     * 选择支付方式
     */
    public void SelectPayType(final int id, String rechargeNum) {
        payOrderId = id;
        if (dialog == null) {
            dialog = new PayWayDialog(this, R.style.recharge_pay_dialog, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the dialog's static selection: 1 starts WeChat Pay and 2 starts
                    // Alipay, while any other value does nothing.
                    switch (PayWayDialog.payWay) {
                        case 1:
                            SendWePay(payOrderId + "");
                            break;
                        case 2:
                            sendAliPay(payOrderId);
                            break;
                    }
                }
            });
        }
        // Shows the dialog only if it is hidden, but updates the amount on every call so a visible
        // dialog still shows the newest total.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        dialog.setRechargeNum(rechargeNum);
    }

    /**
     * 调起微信支付api
     */
    private void SendWePay(String OrderID) {
        // No result listener is passed; the WeChat outcome is picked up later by
        // mBroadcastReceiver.
        WxPayUtil wxPayUtil = new WxPayUtil(this, OrderID, this);
        wxPayUtil.WxPayNow();
    }

    /**
     * 注册广播接收器
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("PayResult");
        //注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later the receiver is registered as not exported, so broadcasts
            // from other apps cannot reach it.
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    /**
     * 申请支付宝支付订单号
     */
    private void sendAliPay(final int OrderID) {
        MethodUtils.MyToast(this, "正在打开支付宝！");
        // Posts action=AliPayOrder with the order id to homeashx. A Status above 0 means Data
        // holds the order string handed to AliPayUtil.PayNow; otherwise SuccessStr is shown. JSON
        // errors are only printed.
        StringRequest request = new StringRequest(StringRequest.Method.POST, AppConfig.homeashx, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    MethodUtils.loadingDialogDismiss();
                    final JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("Status") > 0) {
                        Log.d("支付宝订单返回结果：", jsonObject + "");
                        AliPayUtil aliPayUtil = new AliPayUtil(Activity_PersonalDetail.this);
                        aliPayUtil.setPayResultInterface(payResultInterface);
                        aliPayUtil.PayNow(jsonObject.getString("Data"));
                    } else {
                        MethodUtils.MyToast(Activity_PersonalDetail.this, jsonObject.getString("SuccessStr"));
                    }
                    MethodUtils.loadingDialogDismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MethodUtils.loadingDialogDismiss();
                MethodUtils.MyToast(Activity_PersonalDetail.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("action", "AliPayOrder");
                map.put("OrderID", OrderID + "");
                return map;
            }
        };
        // Volley delivers both listeners on the main thread, so they can show toasts and dialogs
        // directly.
        BaseApplication.getHttpQueue(this).add(request);
    }

    //广播接收器
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        //接收到广播后自动调用该方法
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("PayResult")) {
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                // A Status extra above 0 counts as success; a missing Status defaults to 0 and is
                // treated as failure. Both branches report payType 2.
                if (intent.getIntExtra("Status", 0) > 0) {
                    hashMap.put("Message", intent.getStringExtra("Message"));
                    payResultInterface.PaySuccess(hashMap, 2);//微信支付
                } else {
                    hashMap.put("Message", intent.getStringExtra("Message"));
                    payResultInterface.PayFailed(hashMap, 2);//微信支付
                }
            }
        }

    };

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and the receiver from initView is unregistered before the
        // shared loading dialog reference is cleared.
        if (personal_web_webview != null) {
            personal_web_webview.destroy();
        }

        //注销微信支付广播
        if (mBroadcastReceiver != null) {
            Activity_PersonalDetail.this.unregisterReceiver(mBroadcastReceiver);
        }
        MethodUtils.loadingDialogDismiss();
        MethodUtils.loadingDialog = null;
        super.onDestroy();
    }

    //监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps through web history first. Only when no history remains does default
        // handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && personal_web_webview.canGoBack()) {
            personal_web_webview.goBack();//返回上一页面
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 调用分享接口
     */
    private void getShareModel(final String ssid, final String BookID) {
        // Posts action=B001 with BookID to BASE_URL. When Status is 1 and Data.ds has rows, the
        // first row supplies the title, an HTML detail converted to plain text, and a cover image.
        // For example, SSID "a1" and logged-in user 7 give the share URL
        // ShareUrl?SSID=a1&UserID=7.
        String Url = AppConfig.BASE_URL;
        final Activity_PersonalDetail detail = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MethodUtils.LoadingDialog(Activity_PersonalDetail.this, "正在加载...");
            }
        });
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, Url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Any status other than 1 shows SuccessStr; an empty ds array opens nothing and
                // only dismisses the loading dialog.
                if (jsonObject.getInt("Status") == 1) {
                    JSONArray jsonArray_item = jsonObject.getJSONObject("Data").getJSONArray("ds");
                    if (jsonArray_item.length() > 0) {
                        String BookDetail = jsonArray_item.getJSONObject(0).getString("BookDetail");
                        String BookName = jsonArray_item.getJSONObject(0).getString("BookName");
                        String CoverImg = jsonArray_item.getJSONObject(0).getString("CoverImg");
                        // 显示网络图片
                        UMImage image = new UMImage(detail, AppConfig.formatUrl(CoverImg));
                        String shareUrl = AppConfig.ShareUrl + "?SSID=" + ssid;
                        if (BaseApplication.getUserLocalStore(Activity_PersonalDetail.this).getUserLoggedIn())
                            shareUrl = shareUrl + "&UserID=" + BaseApplication.getUserLocalStore(detail).getUserData().getUserID();
                        UMWeb web = new UMWeb(shareUrl);
                        web.setThumb(image);  //缩略图
                        // The description starts with the user's nickname followed by the
                        // invitation line, then the book detail with its HTML tags removed by
                        // Html.fromHtml.
                        web.setDescription(BaseApplication.getUserLocalStore(Activity_PersonalDetail.this).getUserData().getNickName() + "邀请您加入书巢阅读！\n" + Html.fromHtml(BookDetail).toString());//描述
                        web.setTitle(BookName);//分享标题

                        // Offers WeChat chat, WeChat Moments and Weibo; CommonUMShareListener
                        // receives the share result.
                        new ShareAction(detail)
                                .withMedia(web)
                                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                                .setPlatform(SHARE_MEDIA.WEIXIN)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setPlatform(SHARE_MEDIA.SINA)
                                .setCallback(new CommonUMShareListener(detail))
                                .open();
                    }
                } else {
                    MethodUtils.MyToast(detail, jsonObject.getString("SuccessStr"));
                }
                detail.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MethodUtils.loadingDialogDismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            detail.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MethodUtils.loadingDialogDismiss();
                }
            });
            // On network failure the loading dialog is dismissed on the UI thread and a retry
            // message is shown.
            MethodUtils.MyToast(detail, "请求失败，请检查网络状态后重试！");
            error.printStackTrace();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("action", "B001");
                map.put("BookID", BookID);

                return map;
            }
        };
        BaseApplication.getHttpQueue(detail).add(stringRequest);
    }

    /**
     * 分享WX
     */
    private void shareWX(String ssid, String BookID) {
        UMImage thumb = new UMImage(this, R.drawable.ic_launcher);
        String shareUrl = AppConfig.ShareUrl + "?SSID=" + ssid;
        UMWeb web = new UMWeb(shareUrl);
        web.setThumb(thumb);  //缩略图
        web.setDescription(BaseApplication.getUserLocalStore(this).getUserData().getNickName() + "邀请您加入书巢阅读！");//描述
        web.setTitle("我的营销");//分享标题

        new ShareAction(this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setPlatform(SHARE_MEDIA.SINA)
                .setCallback(new CommonUMShareListener(this))
                .open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Umeng share SDK so results from the platform apps reach
        // the share callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }
}
