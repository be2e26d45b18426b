/*
 * Starts a WeChat payment for one order. WxPayNow POSTs action WxPayOrder with the order ID to the
 * home handler through the app's Volley queue. On Status > 0 it copies the server's signed fields
 * from Data into a PayReq and hands it to the WeChat SDK. If the SDK cannot send the request, a
 * "PayResult" broadcast with Status 0 reports the payment as not made. A non-positive Status shows
 * the server's SuccessStr as a toast, and a network error shows a fixed toast.
 */
package com.talmevia.sc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微信支付: 向服务器申请预支付订单, 通过微信 SDK 调起支付;
 * 支付结果由 WXPayEntryActivity 以 "PayResult" 广播返回, 调不起微信时同样以广播告知未支付
 */
public class WxPayUtil {

    private Context mContext;
    private String orderId;
    private Activity mActivity;

    public WxPayUtil(Context context, String orderId, Activity activity) {
        this.mContext = context;
        this.orderId = orderId;
        this.mActivity = activity;
    }

    public void WxPayNow() {
        // Volley runs the response and error listeners on the main thread, which is what makes the
        // toasts and SDK call below possible here.
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.homeashx, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("Status") > 0) {
                    JSONObject data = jsonObject.getJSONObject("Data");
                    PayReq req = new PayReq();
                    // Every field comes verbatim from the server's signed response. The app only
                    // copies them, since the signature covers their exact values.
                    req.appId = data.getString("appid");
                    req.partnerId = data.getString("partnerid");
                    req.prepayId = data.getString("prepayid");
                    req.packageValue = data.getString("package");
                    req.nonceStr = data.getString("noncestr");
                    req.timeStamp = data.getString("timestamp");
                    req.sign = data.getString("sign");
                    IWXAPI api = WXAPIFactory.createWXAPI(mContext, req.appId, false);
                    // The app ID must be registered with the SDK before sendReq.
                    api.registerApp(req.appId);
                    // sendReq returns false when the request cannot be handed to the WeChat
                    // client.
                    if (!api.sendReq(req)) {
                        // 未安装微信或版本过低, 无法调起支付
                        Intent intent = new Intent("PayResult");
                        // setPackage limits the broadcast to this app's own receivers.
                        intent.setPackage(mContext.getPackageName());
                        intent.putExtra("Message", "请先安装微信客户端！");
                        intent.putExtra("Status", 0);
                        mContext.sendBroadcast(intent);
                    }
                } else {
                    MethodUtils.MyToast(mActivity, jsonObject.getString("SuccessStr"));
                }
            } catch (Exception e) {
                // A malformed response or a missing field is only logged: the user sees no message
                // and no broadcast is sent.
                e.printStackTrace();
            }
        }, error -> MethodUtils.MyToast(mActivity, "请求失败，请检查网络状态后重试！")) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these values as a form-encoded POST body.
                Map<String, String> params = new HashMap<>();
                params.put("action", "WxPayOrder");
                params.put("OrderID", orderId);
                return params;
            }
        };
        BaseApplication.getHttpQueue(mContext).add(request);
    }
}
