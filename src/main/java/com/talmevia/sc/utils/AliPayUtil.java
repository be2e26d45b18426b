/*
 * Runs an Alipay payment for an order string on a background thread and reports the outcome to a
 * registered PayResultInterface on the thread that owns the handler. PayNow starts the thread,
 * payV2 blocks until the payment finishes, and the result map is posted as a message tagged
 * SDK_PAY_FLAG; handleMessage then turns its resultStatus into a user-facing message.
 * setPayResultInterface has to be called before paying, because the handler calls the interface
 * for every result.
 */
package com.talmevia.sc.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付
 */

public class AliPayUtil {

    private Activity mActivity;
    private static final int SDK_PAY_FLAG = 1;
    private PayResultInterface payResultInterface;

    public void setPayResultInterface(PayResultInterface payResultInterface) {
        this.payResultInterface = payResultInterface;
    }

    public AliPayUtil(Activity activity) {
        mActivity = activity;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == SDK_PAY_FLAG) {
                @SuppressWarnings("unchecked")
                Map<String, String> payResult = (Map<String, String>) msg.obj;

                HashMap<String, Object> paymap = new HashMap<String, Object>();
                // Only resultStatus "9000" reaches PaySuccess; "8000", "4000", "5000", "6001",
                // "6002" and any other code reach PayFailed, each with its own text under the key
                // "Message", and the second argument is 1 in every branch.
                if (payResult.get("resultStatus").equals("9000")) {
                    paymap.put("Message", "支付成功！");
                    payResultInterface.PaySuccess(paymap, 1);
                } else if (payResult.get("resultStatus").equals("8000")) {
                    paymap.put("Message", "订单正在处理中！");
                    payResultInterface.PayFailed(paymap, 1);
                } else if (payResult.get("resultStatus").equals("4000")) {
                    paymap.put("Message", "订单支付失败！");
                    payResultInterface.PayFailed(paymap, 1);
                } else if (payResult.get("resultStatus").equals("5000")) {
                    paymap.put("Message", "订单已支付，请勿重复支付！");
                    payResultInterface.PayFailed(paymap, 1);
                } else if (payResult.get("resultStatus").equals("6001")) {
                    paymap.put("Message", "取消支付！");
                    payResultInterface.PayFailed(paymap, 1);
                } else if (payResult.get("resultStatus").equals("6002")) {
                    paymap.put("Message", "网络连接出错！");
                    payResultInterface.PayFailed(paymap, 1);
                } else {
                    paymap.put("Message", "支付出错，请联系管理员！");
                    payResultInterface.PayFailed(paymap, 1);
                }

            }
        }
    };

    public void PayNow(final String orderInfo) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                PayTask alipay = new PayTask(mActivity);
                Log.i("支付宝支付参数orderInfo：", orderInfo);
                // payV2 blocks until the payment screen returns a result, which is why it runs on
                // this separate thread rather than the caller's.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("支付宝支付结果result：", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result map back to mHandler so the callbacks run on the handler's
                // thread instead of this worker.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
