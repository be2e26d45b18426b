/*
 * Changes the account's phone number: the number is checked locally, a code is requested for it,
 * and then the code is sent with the user ID and the number. On success the new number replaces
 * the stored one and the screen closes. Both requests go through one post helper, which builds the
 * form from name/value pairs and picks the URL and the success handling by action name. A
 * 60-second timer blocks new code requests after a code is sent, and it is cancelled when the
 * screen goes.
 */
package com.talmevia.sc.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.user.UserInfo;
import com.talmevia.sc.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改手机号: 新号码收取注册验证码 (GetVcode, CodeType 1), 再提交 UpPhone; 成功后本地保存新号码
 */
public class ChangePhoneActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText etPhone, etCode;
    private TextView tvGetCode;

    /**
     * Counts 60 s in 1 s ticks; each tick shows the seconds left (42 000 ms left shows 42s) and
     * keeps the button disabled until onFinish enables it again.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long l) {
            tvGetCode.setText("已发送(" + l / 1000 + "s)");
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        etPhone = findViewById(R.id.id_Phone1);
        etCode = findViewById(R.id.id_Code1);
        tvGetCode = findViewById(R.id.tv_get_code);
        tvGetCode.setOnClickListener(this);
        findViewById(R.id.id_Submit).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_get_code:
                // Only a well-formed number may request a code; a bad one gets a toast and nothing
                // is sent.
                if (checkPhone()) {
                    post("GetVcode", "CodeType", "1", "phone", etPhone.getText().toString());
                }
                break;
            case R.id.id_Submit:
                if (!checkPhone()) {
                    break;
                }
                // Here the code is only checked for being empty; the server decides whether it
                // matches.
                if (etCode.getText().toString().equals("")) {
                    MethodUtils.MyToast(this, "请输入验证码！");
                    break;
                }
                post("UpPhone", "UserID", BaseApplication.getUserLocalStore(this).getUserData().getUserID(),
                        "Phone", etPhone.getText().toString(), "Vcode", etCode.getText().toString());
                break;
        }
    }

    /**
     * Returns true only for a non-empty number that StringUtil.checkMobileNO accepts, and shows
     * the reason as a toast otherwise.
     */
    private boolean checkPhone() {
        String phone = etPhone.getText().toString();
        if (StringUtil.isEmpty(phone)) {
            MethodUtils.MyToast(this, "请输入手机号");
            return false;
        }
        if (!StringUtil.checkMobileNO(phone)) {
            MethodUtils.MyToast(this, "请输入正确的手机号");
            return false;
        }
        return true;
    }

    /** Sends the action with the given field pairs; GetVcode starts the countdown, UpPhone stores the number. */
    private void post(final String action, final String... fields) {
        MethodUtils.LoadingDialog(this, "正在提交...");
        // GetVcode goes to BASE_URL and every other action goes to ashxUrl.
        final String url = action.equals("GetVcode") ? AppConfig.BASE_URL : AppConfig.ashxUrl;
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                MethodUtils.loadingDialogDismiss();
                JSONObject json = new JSONObject(response);
                // A Status of zero or below is a failure, and its SuccessStr text is shown as is;
                // the timer starts only after the server reports the code as sent.
                if (json.getInt("Status") <= 0) {
                    MethodUtils.MyToast(this, json.getString("SuccessStr"));
                } else if (action.equals("GetVcode")) {
                    timer.start();
                    MethodUtils.MyToast(this, "验证码已发送，请查收");
                } else {
                    UserInfo user = BaseApplication.getUserLocalStore(this).getUserData();
                    // For UpPhone the fields are UserID, id, Phone, number, Vcode, code, so index
                    // 3 is the new number.
                    user.setPhone(fields[3]);
                    BaseApplication.getUserLocalStore(this).storeUserData(user);
                    MethodUtils.MyToast(this, "修改成功！");
                    finish();
                }
            } catch (Exception e) {
                // A reply that is not JSON or has no Status ends here with no message; the loading
                // dialog was already dismissed above.
                e.printStackTrace();
            }
        }, error -> {
            MethodUtils.loadingDialogDismiss();
            MethodUtils.MyToast(this, "请求失败，请检查网络状态后重试！");
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("action", action);
                // Fields come in name/value pairs: i = 0, 2, 4 puts fields[i] as the key and
                // fields[i + 1] as the value, so the count must be even.
                for (int i = 0; i < fields.length; i += 2) {
                    map.put(fields[i], fields[i + 1]);
                }
                return map;
            }
        };
        BaseApplication.getHttpQueue(this).add(request);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that no tick touches the button after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }
}
