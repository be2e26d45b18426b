/*
 * Reuses the inherited password-reset flow under a new title, with the phone field filled from the
 * logged-in user and locked.
 */
package com.talmevia.sc.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;

/**
 * 修改密码: 与找回密码相同 (验证码 + UpPsw), 手机号取当前登录账号的, 不可改
 */
public class ChangePwdActivity extends Activity_ForgetPassword {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText("修改密码");
        EditText phone = findViewById(R.id.id_Phone1);
        phone.setText(BaseApplication.getUserLocalStore(this).getUserData().getPhone());
        // Locked, so the code request and the change both use the account's own number.
        phone.setEnabled(false);
    }
}
