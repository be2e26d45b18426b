/*
 * Lets a user reset a forgotten password in two network steps: first requesting an SMS
 * verification code for a phone number, then posting that code with a new password. One click
 * listener routes the back, get-code and submit views to finish, getCode and UpPsw. getCode
 * validates the phone, posts a GetVcode request to AppConfig.BASE_URL and, on Status 1, starts the
 * 60-second timer that keeps the get-code view disabled. UpPsw runs a chain of local checks, using
 * ispsd for the letter-and-digit rule, before posting to AppConfig.ashxUrl, and it closes the
 * screen when Status is positive.
 */
package com.talmevia.sc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.talmevia.sc.utils.StringUtil;
import com.umeng.socialize.utils.ContextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Activity_ForgetPassword extends Activity {
    private EditText id_Phone1,id_LoginPwd1,id_ReLoginPwd1,etCode;
    private LinearLayout id_fanhui;
    private TextView id_Submit;
    private TextView tvGetCode;

    /**
     * Counts down 60 seconds in one-second ticks. onTick shows the remaining whole seconds (59999
     * ms left shows 59) and keeps the view disabled so a code cannot be requested again meanwhile.
     * onFinish restores the label and enables the view.
     */
    private CountDownTimer timer = new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long l) {
            tvGetCode.setText("已发送("+l/1000+"s)");
            tvGetCode.setEnabled(false);
        }
        @Override
        public void onFinish() {
            tvGetCode.setEnabled(true);
            tvGetCode.setText("获得验证码");
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        initview();
    }

    private void initview() {
        // Hands this instance to SysApplication under its class name before any views are bound.
        SysApplication.getInstance().putActivity("Activity_ForgetPassword",this);
        id_fanhui = (LinearLayout) findViewById(R.id.id_fanhui);
        id_fanhui.setOnClickListener(onClickListener);
        id_Submit = (TextView) findViewById(R.id.id_Submit);
        id_Submit.setOnClickListener(onClickListener);
        etCode = (EditText) findViewById(R.id.id_Code1);
        id_Phone1 = (EditText) findViewById(R.id.id_Phone1);
        id_LoginPwd1 = (EditText) findViewById(R.id.id_LoginPwd1);
        id_ReLoginPwd1 = (EditText) findViewById(R.id.id_ReLoginPwd1);
        // All three clickable views share the single onClickListener, which dispatches on the view
        // id.
        tvGetCode = findViewById(R.id.tv_get_code);
        tvGetCode.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.id_fanhui:
                    finish();
                    break;
                case R.id.id_Submit:
                    UpPsw();
                    break;
                case R.id.tv_get_code:
                    getCode();
                    break;
            }
        }
    };

    private void getCode() {
        // The number is captured here as a final local, so getParams sends the value as it was at
        // click time even if the field is edited while the request waits in the queue.
        final String phone = id_Phone1.getText().toString();
        if(StringUtil.isEmpty(phone)){
            Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        if(!StringUtil.checkMobileNO(phone)){
            Toast.makeText(this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        // Both the success listener and the error listener dismiss this dialog.
        MethodUtils.LoadingDialog(this,"loading...");
        String url = AppConfig.BASE_URL;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            //请求成功的返回
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is dismissed before parsing, so it still closes if the body is
                    // not valid JSON or has no Status field. In that case the exception is only
                    // printed and no toast appears.
                    MethodUtils.loadingDialogDismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("Status");
                    // Only Status 1 counts as sent and starts the countdown. Any other value shows
                    // the server's SuccessStr text and leaves the view enabled for another try.
                    if (status == 1){
                        timer.start();
                        Toast.makeText(Activity_ForgetPassword.this,"验证码已发送，请查收",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(Activity_ForgetPassword.this, jsonObject.getString("SuccessStr"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.loadingDialogDismiss();
                MethodUtils.MyToast(ContextUtil.getContext(), "请求失败，请检查网络状态后重试！");
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No extra headers are added, so the request goes out with Volley's defaults.
                Map<String, String> map = new HashMap<>();
                return map;
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // For a POST StringRequest, Volley form-encodes this map as the body. CodeType is
                // always sent as the fixed value 2.
                Map<String, String> map = new HashMap<>();
                map.put("action", "GetVcode");
                map.put("CodeType", "2");
                map.put("phone", phone);
                return map;
            }
        };
        // The request runs asynchronously, and the listeners above are called later on the main
        // thread.
        BaseApplication.getHttpQueue(ContextUtil.getContext()).add(request);
    }

    private void UpPsw() {
        // The checks run in a fixed order and stop at the first failure, so the user sees one
        // message at a time: phone present, phone format, code present, password present, length,
        // letter-and-digit mix, then confirmation match.
        if (id_Phone1.getText().toString().equals("")){
            MethodUtils.MyToast(this,"请输入手机号！");
            return;
        }
        if (!StringUtil.checkMobileNO(id_Phone1.getText().toString())){
            Toast.makeText(this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        if (etCode.getText().toString().equals("")){
            MethodUtils.MyToast(this,"请输入验证码！");
            return;
        }
        if (id_LoginPwd1.getText().toString().equals("")){
            MethodUtils.MyToast(this,"请输入密码！");
            return;
        }
        // Length is bounded inclusively, so 8 and 12 characters pass while 7 or 13 are rejected
        // before the pattern check.
        if(id_LoginPwd1.getText().toString().length() < 8 || id_LoginPwd1.getText().toString().length() > 12){
            MethodUtils.MyToast(this,"密码应8-12位字母加数字组合的密码 ！");
            return;
        }
        if(!ispsd(id_LoginPwd1.getText().toString())){
            MethodUtils.MyToast(this,"密码必须包含数字和字母!");
            return;
        }
        // Because this match is enforced, getParams can send the confirmation field as LoginPsw.
        if (!id_ReLoginPwd1.getText().toString().equals(id_LoginPwd1.getText().toString())){
            MethodUtils.MyToast(this,"两次输入的密码不一致！");
            return;
        }
        MethodUtils.LoadingDialog(this,"正在提交...");
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.ashxUrl, new Response.Listener<String>() {
            //请求成功的返回
            @Override
            public void onResponse(String response) {
                try {
                    MethodUtils.loadingDialogDismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("Status");
                    // Unlike getCode, any positive Status is taken as success here, and the screen
                    // closes right after the toast.
                    if (status>0){
                        MethodUtils.MyToast(Activity_ForgetPassword.this,"修改成功！");
                        finish();
                    }else {
                        MethodUtils.MyToast(Activity_ForgetPassword.this,jsonObject.getString("SuccessStr"));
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
                MethodUtils.MyToast(Activity_ForgetPassword.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                return map;
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These fields are read when Volley builds the request body, not at the moment
                // submit is pressed.
                Map<String, String> map = new HashMap<>();
                map.put("action", AppConfig.UpPsw);
                map.put("Vcode", etCode.getText().toString());
                map.put("Phone", id_Phone1.getText().toString());
                map.put("LoginPsw", id_ReLoginPwd1.getText().toString());
                return map;
            }
        };
        BaseApplication.getHttpQueue(this).add(request);
    }
    public boolean ispsd (String str){
        // matches() requires the whole string to fit one alternative, and each alternative ends on
        // its character class. The input must therefore contain a letter and a digit and also end
        // with a letter or digit: abc123 and 1ab pass, while abcdefgh and abc123! fail.
        Pattern pattern = Pattern.compile(".*[a-zA-Z].*[0-9]|.*[0-9].*[a-zA-Z]");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }
}
