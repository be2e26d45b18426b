/*
 * Receives WeChat payment results. onCreate creates the API object and passes it the launching
 * intent, and the SDK reports the outcome through onResp. onResp turns each recognised error code
 * into a "PayResult" broadcast carrying Message and Status extras, then closes the activity.
 * Incoming requests in onReq are ignored.
 */
package com.talmevia.sc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The false argument tells the SDK not to check the calling app's signature.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Broadcasts the payment result: Status 1 on success, 0 otherwise.
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.e("----------------","resp.errCode:"+resp.errCode+",resp.errStr:"+resp.errStr);
        Intent intent;
        // Error codes outside these four cases send no broadcast and leave the activity open.
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_OK:
                intent = new Intent("PayResult");
                // Restricting the intent to this app's package means only receivers inside this
                // app get the payment result.
                intent.setPackage(getPackageName());
                intent.putExtra("Message","支付成功");
                intent.putExtra("Status",1);
                sendBroadcast(intent);
                finish();
                break;
            // Communication error, user cancellation and denied authorisation all report Status 0
            // and differ only in their Message text.
            case BaseResp.ErrCode.ERR_COMM:
                intent = new Intent("PayResult");
                intent.setPackage(getPackageName());
                intent.putExtra("Message","支付发生错误！");
                intent.putExtra("Status",0);
                sendBroadcast(intent);
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                intent = new Intent("PayResult");
                intent.setPackage(getPackageName());
                intent.putExtra("Message","用户已取消支付！");
                intent.putExtra("Status",0);
                sendBroadcast(intent);
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                intent = new Intent("PayResult");
                intent.setPackage(getPackageName());
                intent.putExtra("Message","用户已拒绝支付！");
                intent.putExtra("Status",0);
                sendBroadcast(intent);
                finish();
                break;
        }
    }
}
