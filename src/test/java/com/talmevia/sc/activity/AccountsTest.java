/*
 * Robolectric tests that drive the account screens against the running test backend: password
 * reset, phone change, profile edit with an avatar upload, and the agreement web page. A test that
 * needs an account makes a fresh one with Accounts.signedIn, fills fields with type, clicks with
 * click, and waits for the toast the screen shows after its network call. setUp and tearDown wrap
 * every test in tee and untee so codes printed by the backend can be read with smsCode. Results
 * are checked on screen and by calling the backend directly, for example by logging in with the
 * new password.
 */
package com.talmevia.sc.activity;

import static com.talmevia.sc.activity.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.user.UserInfo;
import com.talmevia.sc.user.UserLocalStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import view.X5WebView;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() {
        // tee also starts the backend, so every test can reach it.
        tee();
    }

    @After
    public void tearDown() {
        untee();
    }

    @Test
    public void forgottenPasswordIsResetWithTheIssuedCode() throws Exception {
        String phone = newPhone();
        // Registers the phone first so the reset is for an existing account; the passwords mix
        // letters and digits as the screen requires.
        signedIn(phone, "abcd1234", "忘记");
        Activity a = Robolectric.buildActivity(Activity_ForgetPassword.class).setup().get();
        type(a, R.id.id_Phone1, phone);
        click(a, R.id.tv_get_code);
        waitToast("验证码已发送，请查收");
        // The get-code button is expected to be disabled once a code has been sent.
        assertFalse(a.findViewById(R.id.tv_get_code).isEnabled());
        // The code requested on this screen is printed after the registration code, so smsCode
        // returns it rather than the older one.
        type(a, R.id.id_Code1, smsCode(phone));
        type(a, R.id.id_LoginPwd1, "wxyz9876");
        type(a, R.id.id_ReLoginPwd1, "wxyz9876");
        click(a, R.id.id_Submit);
        waitToast("修改成功！");
        assertTrue(a.isFinishing());
        // Status 1 from Login with the new password shows the change reached the backend.
        assertEquals(1, call("action", "Login", "Phone", phone, "LoginPsw", "wxyz9876").getInt("Status"));
    }

    @Test
    public void passwordResetRefusesBadInput() throws Exception {
        Activity a = Robolectric.buildActivity(Activity_ForgetPassword.class).setup().get();
        // Every check up to the last one fails before any network call, so the toast is read at
        // once without waiting; they are met in order: empty phone, seven-digit phone, missing
        // code, letters-only password, mismatched repeat.
        click(a, R.id.tv_get_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.id_Phone1, "1234567");
        click(a, R.id.tv_get_code);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.id_Phone1, "13800000002");
        click(a, R.id.id_Submit);
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.id_Code1, "000000");
        type(a, R.id.id_LoginPwd1, "abcdefgh");
        click(a, R.id.id_Submit);
        assertEquals("密码必须包含数字和字母!", ShadowToast.getTextOfLatestToast());
        type(a, R.id.id_LoginPwd1, "abcd1234");
        type(a, R.id.id_ReLoginPwd1, "abcd1235");
        click(a, R.id.id_Submit);
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.id_ReLoginPwd1, "abcd1234");
        // Only this submit reaches the backend, which refuses the made-up code "000000", so the
        // toast has to be waited for and the activity must stay open.
        click(a, R.id.id_Submit);
        waitToast("验证码错误");
        assertFalse(a.isFinishing());
    }

    @Test
    public void phoneIsChangedWithACodeSentToTheNewNumber() throws Exception {
        String phone = newPhone(), next = newPhone();
        signedIn(phone, "abcd1234", "换号");
        Activity a = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        // 13800000001 is expected to be registered already, so asking for a code to it is refused
        // by the backend.
        type(a, R.id.id_Phone1, "13800000001");
        click(a, R.id.tv_get_code);
        waitToast("该手机号已注册");
        type(a, R.id.id_Phone1, next);
        // Submitting before any code was requested is refused locally, with no wait.
        click(a, R.id.id_Submit);
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        click(a, R.id.tv_get_code);
        waitToast("验证码已发送，请查收");
        // The code sent to the new number is used, not one sent to the old number.
        type(a, R.id.id_Code1, smsCode(next));
        click(a, R.id.id_Submit);
        waitToast("修改成功！");
        // Both the local store and the backend must carry the new number, and the old password
        // must log in under it.
        assertEquals(next, BaseApplication.getUserLocalStore(a).getUserData().getPhone());
        assertEquals(1, call("action", "Login", "Phone", next, "LoginPsw", "abcd1234").getInt("Status"));
    }

    @Test
    public void profileIsEditedWithANewAvatar() throws Exception {
        UserInfo me = signedIn(newPhone(), "abcd1234", "旧名");
        Activity a = Robolectric.buildActivity(Activity_UpUserInfo.class).setup().get();
        EditText nick = a.findViewById(R.id.id_NickName);
        // The nickname is filled in from a backend fetch, so the test waits for it before editing.
        waitFor(() -> nick.getText().toString().equals("旧名"));
        // The picker hands back the chosen path; the system crop then writes over that file.
        File img = image();
        click(a, R.id.id_HeadImg);
        ShadowActivity sa = shadowOf(a);
        Intent pick = sa.getNextStartedActivityForResult().intent;
        // The picker is expected to allow one image; its result carries paths under
        // "select_result", here the file made by image().
        assertEquals(1, pick.getIntExtra("max_select_count", 0));
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(img.getPath());
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        Intent crop = sa.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result intent is null, so the screen works from the picked file path.
        sa.receiveResult(crop, Activity.RESULT_OK, null);
        type(a, R.id.id_NickName, "新名");
        type(a, R.id.id_Age, "30");
        type(a, R.id.id_Detail, "爱读书");
        click(a, R.id.id_Submit);
        waitToast("修改成功！");
        UserLocalStore store = BaseApplication.getUserLocalStore(a);
        assertEquals("新名", store.getUserData().getNickName());
        String avatar = store.getUserData().getAvatarimage();
        // The stored avatar must be an absolute URL under this user's upload folder, and the
        // backend row must hold the same path relative to HostUrl.
        assertTrue(avatar, avatar.startsWith(AppConfig.HostUrl + "/Upload/user/" + me.getUserID() + "/"));
        JSONObject row = call("action", "SelUserInfo", "UserID", me.getUserID()).getJSONArray("Data").getJSONObject(0);
        assertEquals("30", row.getString("Age"));
        assertEquals(avatar, AppConfig.HostUrl + row.getString("Avatarimage"));
        HttpURLConnection c = (HttpURLConnection) new URL(avatar).openConnection();
        // A 200 answer shows the uploaded file is actually served at that URL.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void agreementPageIsLoadedFromTheServer() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_WebBrowser.class).putExtra("url", "/AppHtml/RegInfo.html");
        Activity a = Robolectric.buildActivity(Activity_WebBrowser.class, i).setup().get();
        X5WebView web = a.findViewById(R.id.web_webview);
        // The passed path already starts with '/', and the expected URL keeps a second slash after
        // HostUrl; the server still answers it with 200.
        assertEquals(AppConfig.HostUrl + "//AppHtml/RegInfo.html", web.getUrl());
        assertEquals(200, ((HttpURLConnection) new URL(web.getUrl()).openConnection()).getResponseCode());
        click(a, R.id.btn_back);
        assertTrue(a.isFinishing());
    }
}
