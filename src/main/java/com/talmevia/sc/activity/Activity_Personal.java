/*
 * Hosts a personal-center web page in an X5WebView and turns selected navigations from that page
 * into native actions: book download checks, book sharing, order payment and opening other
 * activities. initView wires a WebViewClient that intercepts URLs by substring and dispatches
 * them, and after each page load it injects jQuery click handlers that call back through the
 * "ClickListener" JavaScript bridge. Payment goes through a PayWayDialog whose listener reads the
 * shared payOrderId field. Results come either from a "PayResult" broadcast or directly from
 * AliPayUtil, and both routes end in payResultInterface. The receiver registered in initView and
 * the dialogs are released in onDestroy.
 */
package com.talmevia.sc.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.common.SysApplication;
import com.talmevia.sc.db.DBHelper;
import com.talmevia.sc.event.PostEvent;
import com.talmevia.sc.utils.AliPayUtil;
import com.talmevia.sc.utils.BookMarketUtil;
import com.talmevia.sc.utils.PayResultInterface;
import com.talmevia.sc.utils.WxPayUtil;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import listener.CommonUMShareListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import view.CustomDialog;
import view.PayWayDialog;
import view.X5WebView;

public class Activity_Personal extends Activity{
     private X5WebView webView;
     /**
      * Start page taken from the intent extra "url"; it is loaded in onStart, so the page reloads
      * each time the activity becomes visible again.
      */
     private String url;
     private PayWayDialog dialog;
     /**
      * Order id from the latest SelectPayType call; the dialog listener is created only once, so
      * it reads this field instead of capturing an argument, which lets a reused dialog pay the
      * current order.
      */
     private int payOrderId;
     private CustomDialog customDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android rejects window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        SysApplication.getInstance().putActivity("Activity_Personal",this);
        url = getIntent().getStringExtra("url");
        // finish() does not end onCreate, so the rest of this method still runs; Android then
        // skips onStart and goes to onDestroy, so loadUrl is not reached with a null url.
        if (url==null){
            finish();
        }
        // Closes any loading dialog still open from the previous screen and drops the shared
        // static reference to it.
        MethodUtils.loadingDialogDismiss();
        MethodUtils.loadingDialog=null;
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        webView.loadUrl(url);
    }

    /**
     * 初始化view
     */
    private void initView(){
        webView = (X5WebView) findViewById(R.id.personal_web_webview);
        // The name "ClickListener" must match the window.ClickListener calls injected in
        // onPageFinished, or those clicks do nothing.
        webView.addJavascriptInterface(new JavascriptInterface(this),"ClickListener");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("ddd", "shouldOverrideUrlLoading: "+url);
               if (url.contains(AppConfig.FileCommonPath)){
                   startBookActivity(url);
                   return true;
               }else {
                   Log.d("ddd","GoBack="+url);
                   // This branch steps back in history and then returns false, so the WebView
                   // still loads the URL; the "_GoBack" variant returns true, so only the back
                   // step happens.
                   if (url.contains("/applyYinxiaoLarge.aspx")){
                       view.goBack();
                       Log.d("ddd", "Go");
                       return false;
                   }else if (url.contains("/applyYinxiaoLarge_GoBack.aspx")){
                       view.goBack();
                       Log.d("ddd","GoBackhhh=");
                       return true;
                   }
                   if (url.contains("/PayMent.action")) {
                       // Parameters are parsed from the query string; only the decoding exception
                       // is caught, so an OrderID that is missing or not numeric makes parseInt
                       // throw.
                       String OrderID=MethodUtils.getParameters(url).get("OrderID");
                       String TotalPrice=MethodUtils.getParameters(url).get("TotalPrice");
                       try {
                           SelectPayType(Integer.parseInt(OrderID),URLDecoder.decode(TotalPrice,"UTF-8"));
                       } catch (UnsupportedEncodingException e) {
                           e.printStackTrace();
                       }
                       return true;
                   }else if (url.contains("GiveBook")){
                       String BookID=MethodUtils.getParameters(url).get("BookID");
                       getShareModel(BookID);
                       return true;
                   }else if (url.contains("Pages_App/bookDetail.aspx")){
                       Intent intent_detail = new Intent(Activity_Personal.this,Activity_BookDetail.class);
                       intent_detail.putExtra("url",url);
                       startActivity(intent_detail);
                       return true;
                   }else if (!url.contains(AppConfig.Personal_Url)){
                       Intent intent = new Intent();
                       intent.setClass(Activity_Personal.this,Activity_PersonalDetail.class);
                       intent.putExtra("url",url);
                       MethodUtils.loadingDialog=null;
                       startActivity(intent);
                       return true;
                   }else {
                   return super.shouldOverrideUrlLoading(view, url);
               }
               }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown for every page start and dismissed in onPageFinished.
                MethodUtils.LoadingDialog(Activity_Personal.this, "正在加载");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view,url);
                // These handlers need jQuery on the page and are injected again after each load,
                // because every navigation replaces the page scripts; each one binds an element id
                // to a bridge method.
                view.loadUrl("javascript:$(\"#OutLogin\").click(function(){window.ClickListener.toLoginOut();})");
                view.loadUrl("javascript:$(\"#UpUserInfo\").click(function(){window.ClickListener.toUpUserInfo();})");
                view.loadUrl("javascript:$(\"#id_GoBack\").click(function(){window.ClickListener.FinishThis();})");
                MethodUtils.loadingDialogDismiss();
            }
        });
        registerBoradcastReceiver();
    }

    /**
     * When the URL carries a non-empty BookID, the local book table is checked for the current
     * user. A bought and downloaded book only gets a toast, and a book with no local record has
     * its details loaded by BookMarketUtil. In every case the "go to the bookshelf" dialog is
     * shown afterwards.
     */
    public void startBookActivity(String url ){
        String bookID = BookMarketUtil.getValueByName(url,"BookID");
        if (bookID.length()>0){
            String userId = BaseApplication.getUserLocalStore(Activity_Personal.this).getUserData().getUserID();
            DBHelper dbHelper = new DBHelper(Activity_Personal.this);
            // Column order matters: index 0 is has_download and index 1 is has_buy.
            Cursor cursor = dbHelper.queryBook(new String[]{"has_download","has_buy"},"bookid=? and userid=?",new String[]{bookID,userId});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int has_down = cursor.getInt(0);
                int has_buy = cursor.getInt(1);
                if (has_buy > 0) {
                    if (has_down == 1) {
                        Toast.makeText(this, "已下载", Toast.LENGTH_SHORT).show();
                    }

                }
            }else {
                BookMarketUtil bookMarketUtil = new BookMarketUtil(this,url);
                bookMarketUtil.LoadBookDetail();
            }
            cursor.close();
            dbHelper.close();
        }

        // Built once and reused; confirming posts RELOAD_BOOK_LIST on EventBus and then finishes
        // this activity, while cancelling only closes the dialog.
        if (customDialog==null){
            final Activity activity = Activity_Personal.this;
            customDialog = new CustomDialog.Builder(Activity_Personal.this)
                    .setMessage("请前往书架").setTitle("提示")
                    .setPositiveButton("确定", (dialog, which) -> {
                        EventBus.getDefault().post(new PostEvent(PostEvent.Type.RELOAD_BOOK_LIST, null));
                        activity.finish();
                    }).setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).create();
        }
        customDialog.show();
    }


    /**
     * 分享模块
     */
    private void getShareModel(String BookID) {
        // Posts action B001 with the BookID to BASE_URL. When Status is 1, the first row of
        // Data.ds supplies the title, description and cover for the share panel; any other status
        // shows the server's SuccessStr.
        String url = AppConfig.BASE_URL;
        // Ensures the loading dialog is shown on the UI thread, whichever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MethodUtils.LoadingDialog(Activity_Personal.this, "正在加载...");
            }
        });
        final  Activity activity = this;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int Status=jsonObject.getInt("Status");
                if (Status==1) {
                    JSONObject res = jsonObject.getJSONObject("Data");
                    JSONArray jsonArray = res.getJSONArray("ds");
                    if (jsonArray.length() > 0) {
                        String bookDetail, bookName, shareUrl;
                        bookDetail = jsonArray.getJSONObject(0).getString("BookDetail");
                        bookName = jsonArray.getJSONObject(0).getString("BookName");
                        String CoverImg = jsonArray.getJSONObject(0).getString("CoverImg");
                        UMImage image = new UMImage(activity, AppConfig.formatUrl(CoverImg));//网络图片
                        // For example, BookID 42 with logged-in user 7 gives SendUrl +
                        // "?BookID=42&UserID=7"; a logged-out user gets the link without UserID.
                        shareUrl = AppConfig.SendUrl + "?BookID=" + BookID;
                        if (BaseApplication.getUserLocalStore(activity).getUserLoggedIn()) {
                            shareUrl += ("&UserID=" + BaseApplication.getUserLocalStore(activity).getUserData().getUserID());
                        }
                        UMWeb web = new UMWeb(shareUrl);
                        web.setThumb(image);
                        // Html.fromHtml strips the markup from BookDetail, so the share text is
                        // plain.
                        web.setDescription(Html.fromHtml(bookDetail).toString());
                        web.setTitle(bookName);
                        new ShareAction(activity).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                                .setPlatform(SHARE_MEDIA.WEIXIN)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setPlatform(SHARE_MEDIA.SINA)
                                .setCallback(new CommonUMShareListener(activity))
                                .open();
                    }
                } else {
                    MethodUtils.MyToast(activity,jsonObject.getString("SuccessStr"));
                }
                // Reached for both status branches, but only when parsing did not throw first.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MethodUtils.loadingDialogDismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            // On a network or server error the loading dialog is closed and a retry message is
            // shown.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MethodUtils.loadingDialogDismiss();
                }
            });
            MethodUtils.MyToast(activity,"请求失败，请检查网络状态后重试！");
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("action", "B001");
                map.put("BookID", BookID);
                return map;
            }
        };
        BaseApplication.getHttpQueue(this).add(stringRequest);
    }
    /**
     * Creates the dialog on first use, shows it if it is hidden and refreshes the displayed amount
     * on every call. When clicked, payWay 1 sends a WeChat payment and 2 an Alipay payment; any
     * other value does nothing.
     */
    public void SelectPayType(final int orderId, final String rechargeNum){
        payOrderId = orderId;
        if(null == dialog){
            dialog = new PayWayDialog(this, R.style.recharge_pay_dialog, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (PayWayDialog.payWay){
                        case 1: //微信支付
                            // WxPayUtil takes the order id as a string, so the int is
                            // concatenated.
                            SendWePay("" + payOrderId);
                            break;
                        case 2: //支付宝支付
                            sendAliPay(payOrderId);
                            break;
                    }
                }
            });
        }
        if (!dialog.isShowing()){
            dialog.show();
        }
        dialog.setRechargeNum(rechargeNum);

    }
    private void SendWePay(String OrderID){
        new WxPayUtil(this,OrderID,this).WxPayNow();

    }
    /**
     * 支付结果回调处理
     */
    private PayResultInterface payResultInterface = new PayResultInterface() {
        @Override
        public void PaySuccess(HashMap<String, Object> inParam, Integer Others) {
            // Success and failure end the same way: with web history available, the pay dialog is
            // closed and the page steps back; otherwise the activity finishes.
            if (webView.canGoBack()){
                if (dialog != null){
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
                webView.goBack();
            }else{
                finish();
            }
        }

        @Override
        public void PayFailed(HashMap<String, Object> inParam, Integer Others) {
            // A result with no "Message" entry shows the text "null", because "" + null
            // concatenates that word.
            MethodUtils.MyToast(Activity_Personal.this,""+inParam.get("Message"));
            if (webView.canGoBack()){
                if (dialog != null){
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
                webView.goBack();
            }else{
                finish();
            }
        }
    };
    /**
     *注册广播接收者接收支付结果广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "Status" extra above 0 counts as success; a missing extra defaults to 0 and is
            // treated as failure. Both paths pass 2 as Others.
            if(intent.getAction().equals("PayResult")) {
                HashMap<String,Object> hs_obj=new HashMap<>();
                if (intent.getIntExtra("Status",0) > 0){
                     hs_obj.put("Message",intent.getStringExtra("Message"));
                    payResultInterface.PaySuccess(hs_obj,2);
                }else {
                    hs_obj.put("Message",intent.getStringExtra("Message"));
                    payResultInterface.PayFailed(hs_obj,2);
                }
            }
        }
    };

    /**
     * Called from initView during each onCreate, and paired with unregisterReceiver in onDestroy;
     * the action string must match the one checked in onReceive.
     */
    public void registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("PayResult");
        //注册广播
        registerReceiver(mBroadcastReceiver,myIntentFilter);
    }
    /**
     * Posts action AliPayOrder with the OrderID to homeashx. When Status is above 0, the returned
     * Data string goes to AliPayUtil.PayNow, with payResultInterface as its result callback.
     * Otherwise the server's SuccessStr is shown as a toast.
     */
    private void sendAliPay(final int orderID){
        MethodUtils.MyToast(Activity_Personal.this,"正在打开支付宝！");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.homeashx, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    MethodUtils.loadingDialogDismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("Status");
                    if(status > 0){
                        Log.d("支付宝订单返回结果：",""+jsonObject);
                        AliPayUtil aliPayUtil= new AliPayUtil(Activity_Personal.this);
                        aliPayUtil.setPayResultInterface(payResultInterface);
                        aliPayUtil.PayNow(jsonObject.getString("Data"));
                    }else {
                        String SuccStr = jsonObject.getString("SuccessStr");
                        MethodUtils.MyToast(Activity_Personal.this,SuccStr);
                    }
                    MethodUtils.loadingDialogDismiss();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.loadingDialogDismiss();
                MethodUtils.MyToast(Activity_Personal.this,"请求失败，请检查网络状态后重试！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("action","AliPayOrder");
                map.put("OrderID",""+orderID);
                return map;
            }
        };
        BaseApplication.getHttpQueue(Activity_Personal.this).add(stringRequest);
    }
    @Override
    protected void onDestroy() {
        // Showing dialogs are dismissed before the activity is destroyed, so their windows are not
        // left attached to it.
        if (dialog != null) {
            if (dialog.isShowing()){
                dialog.dismiss();
            }
        }
        // The field is assigned at construction and registered in every onCreate, so this check
        // always passes and the receiver is always unregistered.
        if (mBroadcastReceiver!=null){
            unregisterReceiver(mBroadcastReceiver);
        }
        if (customDialog!=null){
            if (customDialog.isShowing()){
                customDialog.dismiss();
            }
        }
        // Clears the shared loading dialog so the static reference does not outlive this activity.
        MethodUtils.loadingDialogDismiss();
        MethodUtils.loadingDialog=null;
        SysApplication.getInstance().removeActivity("Activity_Personal");
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so that share callbacks such as CommonUMShareListener
        // receive the outcome from the sharing apps.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Its public annotated methods are callable from page scripts as window.ClickListener.<name>,
     * and are triggered by the handlers injected in onPageFinished.
     */
    class JavascriptInterface{
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void FinishThis(){
            Activity_Personal.this.finish();
        }

        @android.webkit.JavascriptInterface
        public void toUpUserInfo(){
            // The stored context is this activity, as passed in initView.
            startActivity(new Intent(context, Activity_UpUserInfo.class));
        }

        @android.webkit.JavascriptInterface
        public void toLoginOut(){
            // Posted to the UI thread because the logout dialog must be shown there.
            runOnUiThread(() -> SettingActivity.showLogoutDialog(Activity_Personal.this));
        }


    }


}
