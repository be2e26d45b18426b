/*
 * Signs a user in either with a phone number and password or with a third-party account fetched
 * through UMShareAPI. Both paths POST to the server through the shared Volley queue. On success,
 * the returned profile is stored in the user local store, the logged-in flag is set and
 * MainActivity opens. A third-party account answered with Status -1 is handed to Activity_Register
 * together with its uid, name, sex and avatar. The screen also links to registration, password
 * recovery and two web pages, forwards activity results to UMShareAPI, and needs a second back
 * press within two seconds to exit.
 */
package com.talmevia.sc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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
import com.talmevia.sc.user.UserInfo;
import com.talmevia.sc.utils.CommonUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Login extends Activity {



    /**
     * Local codes passed to sanfangLogin to pick a SHARE_MEDIA platform. They differ from the
     * platform numbers sent to the server, which are 1, 2 and 3.
     */
    public static final int TYPE_WX = 0;
    public static final int TYPE_QQ = 1;
    public static final int TYPE_WEIBO = 2;

    private EditText id_LoginNo;// 登陆账号
    private EditText id_LoginPwd;// 登陆密码
    private TextView id_register;
    private TextView id_forgetpassword;
    private TextView id_login;
    private TextView tvxy;
    private TextView tvys;
    /**
     * Receives the result of getPlatformInfo. Only onComplete continues the login: it turns the
     * platform data into server codes and calls checkUid.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int action , Map<String, String> data) {
            String id,name,gender;
            final String image;
            int type;
            id =data.get("uid");//微信、qq、微博平台 获取该授权用户的唯一标识字符
            name =data.get("name");//微信、qq、微博平台 获取授权用户的姓名
            image =data.get("iconurl");//微信、qq、微博平台 获取授权用户的头像图像链接地址
            // Maps the gender text 男 to "1", 女 to "2" and anything else to "0". The string is
            // later parsed with Integer.valueOf, so every branch must stay numeric.
            gender =data.get("gender").equals("男") ? "1" : (data.get("gender").equals("女") ? "2" : "0");//“0”为未知、“1”为男性，“2”为女性
            // 服务端的平台编号：1 微信，2 QQ，3 微博，其余 0
            type = share_media == SHARE_MEDIA.WEIXIN ? 1 : (share_media == SHARE_MEDIA.QQ ? 2 : (share_media == SHARE_MEDIA.SINA ? 3 : 0 ));
            // Example: a QQ login whose gender is 女 calls checkUid(2, uid, name, 2, iconurl).
            checkUid(type,id,name, Integer.valueOf(gender),image);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Authorization errors are only printed; the user sees no message.
            throwable.printStackTrace();

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(Activity_Login.this, "登录已取消", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because the platform rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initview();
    }

    private void initview() {

        // Registers this activity with SysApplication under the same key that onKeyDown passes
        // when the user exits.
        SysApplication.getInstance().putActivity("Activity_Login", this);
        // A user who is already logged in is sent straight to MainActivity. The view setup below
        // still runs, but finish() has already been requested.
        if (BaseApplication.getUserLocalStore(this).getUserLoggedIn()) {
            GoMainActivity();
        }

        id_LoginNo = (EditText) findViewById(R.id.id_LoginNo);
        id_LoginPwd = (EditText) findViewById(R.id.id_LoginPwd);

        id_register = (TextView) findViewById(R.id.id_register);
        id_register.setOnClickListener(onClickListener);
        id_forgetpassword = (TextView) findViewById(R.id.id_forgetpassword);
        id_forgetpassword.setOnClickListener(onClickListener);
        id_login = (TextView) findViewById(R.id.id_login);
        id_login.setOnClickListener(onClickListener);
        tvxy = (TextView) findViewById(R.id.tvxy);
        tvys = (TextView) findViewById(R.id.tvys);

        findViewById(R.id.id_QQ).setOnClickListener(onClickListener);
        findViewById(R.id.id_WX).setOnClickListener(onClickListener);
        findViewById(R.id.id_WB).setOnClickListener(onClickListener);
        tvxy.setOnClickListener(onClickListener);
        tvys.setOnClickListener(onClickListener);
    }

    /**
     * One listener dispatches every clickable view by its id. The two text links open
     * Activity_WebBrowser with a relative page path in the "url" extra.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.id_login://登录
                    Login();
                    break;
                case R.id.id_register://注册
                    GoRegister();
                    break;
                case R.id.id_forgetpassword://忘记密码
                    GoForgetPassword();
                    break;
                case R.id.id_QQ://QQ登录
                    sanfangLogin(TYPE_QQ);
                    break;
                case R.id.id_WX://微信登录
                    sanfangLogin(TYPE_WX);
                    break;
                case R.id.id_WB://微博登录
                    sanfangLogin(TYPE_WEIBO);
                    break;
                case R.id.tvxy: //注册协议
                    Bundle agreementBundle = new Bundle();
                    Intent agreementIntent = new Intent();
                    agreementBundle.putString("url", "/AppHtml/RegInfo.html");
                    agreementIntent.putExtras(agreementBundle);
                    agreementIntent.setClass(Activity_Login.this, Activity_WebBrowser.class);
                    startActivity(agreementIntent);
                    break;
                case R.id.tvys: //隐私协议
                    Bundle privacyBundle = new Bundle();
                    Intent privacyIntent = new Intent();
                    privacyBundle.putString("url", "/apphtml/PrivacyInfo.html");
                    privacyIntent.putExtras(privacyBundle);
                    privacyIntent.setClass(Activity_Login.this, Activity_WebBrowser.class);
                    startActivity(privacyIntent);
                    break;
            }
        }
    };
    /**
     * Asks the server, through the autoLogin action, whether the third-party uid is linked to an
     * account. type is the server platform code (1, 2, 3 or 0) and sex is 0, 1 or 2. name, sex and
     * image are not sent; they are only forwarded to registration when it is needed.
     */
    private void checkUid(final int type, final String uid, final String name, final int sex, final String image) {

        String url = AppConfig.homeashx;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            MethodUtils.loadingDialogDismiss();
                            JSONObject jsonObject = new JSONObject(response);

                            // If Status is 1 or more, Data[0] holds the profile, which replaces
                            // any stored user before the logged-in flag is set. If it is -1, no
                            // account is linked, so registration opens with the platform data. If
                            // it is 0, the server's SuccessStr is shown. Any other negative value
                            // does nothing.
                            if(jsonObject.getInt("Status") >= 1){
                                JSONArray array = jsonObject.getJSONArray("Data");
                                UserInfo user = new UserInfo();
                                JSONObject obj = array.getJSONObject(0);
                                user.setUserID(obj.getString("UserID"));
                                user.setAvatarimage(obj.getString("Avatarimage"));
                                user.setPhone(obj.getString("Phone"));
                                user.setNickName(obj.getString("NickName"));
                                user.setWxOpenID(obj.getString("WxOpenID"));
                                user.setQQOpenID(obj.getString("QQOpenID"));
                                user.setWbOpenID(obj.getString("WbOpenID"));
                                user.setStatus(obj.getString("Status"));

                                BaseApplication.getUserLocalStore(Activity_Login.this).clearUserData();
                                BaseApplication.getUserLocalStore(Activity_Login.this).storeUserData(user);
                                BaseApplication.getUserLocalStore(Activity_Login.this).setUserLoggedIn(true);
                                GoMainActivity();
                            }else if (jsonObject.getInt("Status") == -1) {
                                MethodUtils.MyToast(Activity_Login.this, "需要完善信息");
                                Intent intent = new Intent(Activity_Login.this, Activity_Register.class);
                                intent.putExtra("type", type);
                                intent.putExtra("uid", uid);
                                intent.putExtra("name", name);
                                intent.putExtra("sex", sex);
                                intent.putExtra("image", image);
                                startActivity(intent);
                            }else if (jsonObject.getInt("Status") == 0){
                                MethodUtils.MyToast(Activity_Login.this, jsonObject.getString("SuccessStr"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        MethodUtils.loadingDialogDismiss();
                        MethodUtils.MyToast(Activity_Login.this,
                                "请求失败，请检查网络状态后重试！");
                    }
                }) {
            // Only the uid, the server platform type and the device token from CommonUtil.getToken
            // are sent.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("action", "autoLogin");  //接口名称
                map.put("otherId", uid);
                map.put("Type", type+"");
                map.put("DeviceToken", CommonUtil.getToken(Activity_Login.this));
                return map;
            }
        };
        BaseApplication.getHttpQueue(this).add(request);

    }
    /**
     * Checks that both fields are non-empty before showing the loading dialog and posting the
     * AppConfig.Login action.
     */
    private void Login() {

        if (id_LoginNo.getText().toString().equals("")) {
            MethodUtils.MyToast(Activity_Login.this, "请输入登陆账号！");
        } else if (id_LoginPwd.getText().toString().equals("")) {
            MethodUtils.MyToast(Activity_Login.this, "请输入登陆密码！");
        } else {
            String url = AppConfig.ashxUrl;
            MethodUtils.LoadingDialog(Activity_Login.this, "正在登录...");
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        public void onResponse(String response) {
                            try {
                                MethodUtils.loadingDialogDismiss();
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray jsonArray = jsonObject
                                        .getJSONArray("Data");

                                // Any Status of 1 or more is success. The first element of Data
                                // supplies every stored field, and the old user data is cleared
                                // before the new record is stored.
                                if(jsonObject.getInt("Status") >= 1){
                                    UserInfo user = new UserInfo();
                                    user.setUserID(jsonArray.getJSONObject(0).getString("UserID"));
                                    user.setAvatarimage(jsonArray.getJSONObject(0).getString("Avatarimage"));
                                    user.setPhone(jsonArray.getJSONObject(0).getString("Phone"));
                                    user.setNickName(jsonArray.getJSONObject(0).getString("NickName"));
                                    user.setWxOpenID(jsonArray.getJSONObject(0).getString("WxOpenID"));
                                    user.setQQOpenID(jsonArray.getJSONObject(0).getString("QQOpenID"));
                                    user.setWbOpenID(jsonArray.getJSONObject(0).getString("WbOpenID"));
                                    user.setStatus(jsonArray.getJSONObject(0).getString("Status"));

                                    BaseApplication.getUserLocalStore(Activity_Login.this).clearUserData();
                                    BaseApplication.getUserLocalStore(Activity_Login.this).storeUserData(user);
                                    BaseApplication.getUserLocalStore(Activity_Login.this).setUserLoggedIn(true);
                                    GoMainActivity();
                                }else {
                                    MethodUtils.MyToast(Activity_Login.this, jsonObject.getString("SuccessStr"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            MethodUtils.loadingDialogDismiss();
                            MethodUtils.MyToast(Activity_Login.this,
                                    "请求失败，请检查网络状态后重试！");
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers =new HashMap<String,String>();
                    return headers;
                }
                // Phone and LoginPsw are read from the fields when Volley builds the body, not at
                // the moment Login() ran.
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("action", AppConfig.Login);  //接口名称
                    map.put("Phone", id_LoginNo.getText().toString());
                    map.put("LoginPsw", id_LoginPwd.getText().toString());
                    map.put("DeviceToken", CommonUtil.getToken(Activity_Login.this));
                    return map;
                }
            };
            BaseApplication.getHttpQueue(this).add(request);
        }
    }

    /**
     * Maps the local TYPE_ code to a SHARE_MEDIA platform; an unknown code does nothing. The
     * result arrives in authListener, and onActivityResult passes results back to UMShareAPI.
     */
    private void sanfangLogin(int type){
        UMShareAPI mShareAPI = UMShareAPI.get(this);
        switch (type){
            case Activity_Login.TYPE_WX:
                mShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case Activity_Login.TYPE_QQ:
                mShareAPI.getPlatformInfo(this,SHARE_MEDIA.QQ,authListener);
                break;
            case Activity_Login.TYPE_WEIBO:
                mShareAPI.getPlatformInfo(this,SHARE_MEDIA.SINA,authListener);
                break;
        }
    }
    private void GoRegister() {
        Intent intent = new Intent();
        intent.setClass(this, Activity_Register.class);
        startActivity(intent);
    }

    private void GoForgetPassword() {
        Intent intent = new Intent();
        intent.setClass(this, Activity_ForgetPassword.class);
        startActivity(intent);
    }

    /**
     * Finishes the login screen, so pressing back from MainActivity does not return here.
     */
    private void GoMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Time of the last back press that showed the exit hint; 0 means there has been none yet.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Example: a press at t=10000 ms shows the hint and stores 10000. A second press at
            // 11500 ms is within 2000 ms and exits, while one at 12500 ms only shows the hint
            // again.
            if ((System.currentTimeMillis() - exitTime) > 2000) // System.currentTimeMillis()无论何时调用，肯定大于2000
            {
                MethodUtils.MyToast(Activity_Login.this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                // Passes this screen's own key to closeAllActivityExceptOne and then finishes it.
                SysApplication.getInstance().closeAllActivityExceptOne(
                        "Activity_Login");
                finish();
            }
            // Consumes every back key-down, so the default back handling never runs on this
            // screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI so third-party authorization can complete and reach
        // authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
