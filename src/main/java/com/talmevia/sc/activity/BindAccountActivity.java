/*
 * Links a third-party login to a phone account. The caller passes the third-party id in the "uid"
 * extra and its kind in "type"; the user enters a phone number and password, and bind posts them
 * with those extras to BASE_URL. On success, Data[0] of the reply replaces the local user record,
 * the user is marked logged in, and MainActivity is started. The activity registers itself in
 * SysApplication under TAG on create and removes that entry on destroy.
 */
package com.talmevia.sc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.talmevia.sc.user.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 第三方登录绑定手机号页面
 */
public class BindAccountActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "BindAccountActivity";
    private EditText etName;
    private EditText etPwd;
    private Button btnBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bind_account);

        // The key must match the one removed in onDestroy.
        SysApplication.getInstance().putActivity(TAG, this);

        initView();
    }

    private void initView() {
        etName = findViewById(R.id.et_name);
        etPwd = findViewById(R.id.et_pwd);
        btnBind = findViewById(R.id.btn_bind);

        findViewById(R.id.btn_back).setOnClickListener(this);
        btnBind.setOnClickListener(this);
    }

    /**
     * Both inputs must be non-blank after trimming, but the untrimmed text is what gets sent. name
     * and pwd are read at tap time, so edits made while the request is pending do not change it.
     */
    private void bind() {
        String name = etName.getText().toString();
        String pwd = etPwd.getText().toString();
        if (name.trim().length() <= 0) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pwd.trim().length() <= 0) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = AppConfig.BASE_URL;

        MethodUtils.LoadingDialog(BindAccountActivity.this, "正在登录...");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // The dialog is dismissed before parsing, so a malformed reply that throws
                    // below still clears it.
                    MethodUtils.loadingDialogDismiss();
                    JSONObject Response = new JSONObject(s);
                    // Any Status of 1 or more is success; otherwise the server's SuccessStr is
                    // shown and the user stays on this screen.
                    if (Response.getInt("Status") >= 1) {
                        JSONArray joData = Response.getJSONArray("Data");
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserID(joData.getJSONObject(0).getString("UserID"));
                        userInfo.setAvatarimage(joData.getJSONObject(0).getString("Avatarimage"));
                        userInfo.setPhone(joData.getJSONObject(0).getString("Phone"));
                        userInfo.setNickName(joData.getJSONObject(0).getString("NickName"));
                        userInfo.setWxOpenID(joData.getJSONObject(0).getString("WxOpenID"));
                        userInfo.setQQOpenID(joData.getJSONObject(0).getString("QQOpenID"));
                        userInfo.setWbOpenID(joData.getJSONObject(0).getString("WbOpenID"));
                        userInfo.setStatus(joData.getJSONObject(0).getString("Status"));
                        // Clearing first and then storing a new UserInfo leaves the store holding
                        // only what Data[0] supplied.
                        BaseApplication.getUserLocalStore(BindAccountActivity.this).clearUserData();
                        BaseApplication.getUserLocalStore(BindAccountActivity.this).storeUserData(userInfo);
                        BaseApplication.getUserLocalStore(BindAccountActivity.this).setUserLoggedIn(true);
                        GoMainActivity();
                    } else {
                        MethodUtils.MyToast(BindAccountActivity.this, Response.getString("SuccessStr"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MethodUtils.loadingDialogDismiss();
                MethodUtils.MyToast(BindAccountActivity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("action", "BindPhone");
                map.put("Phone", name);
                map.put("LoginPsw", pwd);
                // otherId and Type come from the launching intent; Type is 0 when "type" is
                // absent.
                map.put("otherId", getIntent().getStringExtra("uid"));
                map.put("Type", String.valueOf(getIntent().getIntExtra("type", 0)));
                return map;
            }
        };
        BaseApplication.getHttpQueue(BindAccountActivity.this).add(request);
    }

    /**
     * Starts MainActivity, then asks SysApplication to close every registered activity except
     * "MainActivity", a set that includes this one.
     */
    private void GoMainActivity() {
        Intent intent = new Intent();
        intent.setClass(BindAccountActivity.this, MainActivity.class);
        startActivity(intent);
        SysApplication.getInstance()
                .closeAllActivityExceptOne("MainActivity");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_bind:
                bind();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        SysApplication.getInstance().removeActivity(TAG);
        super.onDestroy();
    }
}
