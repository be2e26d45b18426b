/*
 * Splash screen: if a user is logged in, it sends a fire-and-forget POST to the server with the
 * action UpdateUserNum and that user's id, then after two seconds opens MainActivity and closes
 * itself. The request runs on the shared Volley queue and does not hold up the timed navigation.
 */
package com.talmevia.sc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 开始activity：延时跳转、上传手机的登录状态
 */

public class Activity_Start extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        //计算手机的登录状态
        uploadLogin();
        //延时两秒跳转。
        new Handler().postDelayed(runnable, 2000);
    }

    /**
     * 功能描述：上传手机的启动状态。
     */
    private void uploadLogin(){
        // Users who are not logged in send nothing.
        if (BaseApplication.getUserLocalStore(this).getUserLoggedIn()) {
            final String userid=BaseApplication.getUserLocalStore(this).getUserData().getUserID();
            String url = AppConfig.ashxUrl;
            // Success handling is empty, so the server's reply is ignored; failures are only
            // printed.
            StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            }, Throwable::printStackTrace) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("action", "UpdateUserNum");
                    map.put("mType", String.valueOf(1));
                    map.put("UserID",userid);
                    return map;
                }
            };
            // Queued asynchronously, so onCreate goes on to schedule the jump without waiting.
            BaseApplication.getHttpQueue(this).add(request);
        }
    }

    /**
     * 功能描述：延时结束后跳转到主界面。
     */

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Finishing the splash screen means the back button from the main screen does not
            // return here.
            MethodUtils.startActivity(Activity_Start.this, MainActivity.class);
            finish();
        }
    };

}
