/*
 * Walks the account screens end to end. Each test builds real activities, types into their fields
 * and clicks them through the Accounts helpers, then waits for a toast, a started intent or the
 * UserLocalStore login flag that the app sets once BackendServer replies. Registration, login,
 * profile edit, password change, log-out and log-off share one test because each step uses the
 * account made by the one before. Rows, download missions and files are created directly so the
 * test can check what log-out, log-off and cache clearing remove.
 */
package com.talmevia.sc.activity;

import static com.talmevia.sc.activity.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.db.DBHelper;
import com.talmevia.sc.fragment.PersonFragment;
import com.talmevia.sc.model.BookMission;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import zlc.season.rxdownload3.RxDownload;
import zlc.season.rxdownload3.core.Mission;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same store the app writes, so login state and user data set by the screens can be
     * asserted here.
     */
    private final UserLocalStore store = BaseApplication.getUserLocalStore(app);

    /** A plain screen holding the "me" tab. */
    public static class PersonHost extends FragmentActivity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // The fragment is added to a container by id, so the root needs one; generateViewId
            // supplies an id that is unused in this view hierarchy.
            FrameLayout root = new FrameLayout(this);
            root.setId(View.generateViewId());
            setContentView(root);
            // commitNow makes the fragment's views exist when setup() returns, so tests can read
            // tv_nickname straight away.
            getSupportFragmentManager().beginTransaction().add(root.getId(), new PersonFragment()).commitNow();
        }
    }

    @Before
    public void setUp() {
        // Paired with untee() in tearDown, which JUnit runs after each test whether it passes or
        // fails.
        tee();
    }

    @After
    public void tearDown() {
        untee();
    }

    /**
     * Requires an existing account with that password. It waits for the login flag, then checks
     * the stored phone and that the login screen went on to MainActivity.
     */
    private void login(String phone, String pwd) throws Exception {
        Activity a = Robolectric.buildActivity(Activity_Login.class).setup().get();
        type(a, R.id.id_LoginNo, phone);
        type(a, R.id.id_LoginPwd, pwd);
        click(a, R.id.id_login);
        waitFor(store::getUserLoggedIn);
        assertEquals(phone, store.getUserData().getPhone());
        assertEquals(MainActivity.class.getName(), nextStarted(a));
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private BookMission mission(String tag, int hasBuy) {
        // Points at the server's epub with the given has-buy flag and saves to tag.epub under the
        // files directory.
        BookMission m = new BookMission(tag, AppConfig.HostUrl + "/Upload/epub/1.epub", "1", "书", "作者", "", "", hasBuy);
        m.setSavePath(app.getFilesDir().getPath());
        m.setSaveName(tag + ".epub");
        // Registering the mission makes it appear in getAllMission, which the log-out, log-off and
        // cache tests count.
        RxDownload.INSTANCE.create(m);
        return m;
    }

    private File book(DBHelper db, int bookId, int hasBuy) throws Exception {
        File f = new File(app.getFilesDir(), bookId + ".epub");
        // An empty file is enough; the test only watches whether it is deleted.
        new FileOutputStream(f).close();
        ContentValues v = new ContentValues();
        v.put("bookid", bookId);
        v.put("has_buy", hasBuy);
        v.put("filepath", f.getPath());
        // The row links bookid, has_buy and filepath, which log-out and log-off use to decide
        // which files to delete.
        db.insertBook(v);
        return f;
    }

    /** Fills the personal form with a code the backend issued, and registers. */
    private void registerWith(Activity reg, String phone, String pwd) throws Exception {
        type(reg, R.id.id_Phone1, phone);
        click(reg, R.id.tv_get_code);
        // The code can only be filled in after the server has issued one, so the test waits for
        // the code-sent toast first.
        waitToast("验证码已发送，请查收");
        type(reg, R.id.id_Code1, smsCode(phone));
        type(reg, R.id.id_LoginPwd1, pwd);
        type(reg, R.id.id_ReLoginPwd1, pwd);
        ((RadioButton) reg.findViewById(R.id.radxy)).setChecked(true);
        click(reg, R.id.id_Register);
        waitToast("注册成功！");
        // A successful registration finishes the screen.
        assertTrue(reg.isFinishing());
    }

    @Test
    public void newUserRegistersEditsChangesPasswordLogsOutAndLogsOff() throws Exception {
        String phone = newPhone();
        Activity reg = Robolectric.buildActivity(Activity_Register.class).setup().get();
        type(reg, R.id.id_NickName, "新读者");
        // The account created here is the one used by every later step of this test.
        registerWith(reg, phone, "abcd1234");
        login(phone, "abcd1234");

        PersonHost me = Robolectric.buildActivity(PersonHost.class).setup().get();
        assertEquals("新读者", text(me, R.id.tv_nickname));
        click(me, R.id.view_user_info);
        assertEquals(Activity_UpUserInfo.class.getName(), nextStarted(me));
        Activity up = Robolectric.buildActivity(Activity_UpUserInfo.class).setup().get();
        // Waits until the loaded profile has filled in the nickname, so the edits below are typed
        // over it rather than before it.
        waitFor(() -> text(up, R.id.id_NickName).equals("新读者"));
        type(up, R.id.id_NickName, "老读者");
        type(up, R.id.id_Age, "20");
        type(up, R.id.id_Detail, "爱读书");
        click(up, R.id.id_Submit);
        waitToast("修改成功！");
        // The "me" tab shows the new nickname without being rebuilt.
        assertEquals("老读者", text(me, R.id.tv_nickname));

        click(me, R.id.view_setting);
        assertEquals(SettingActivity.class.getName(), nextStarted(me));
        Activity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(set, R.id.view_change_pwd);
        assertEquals(ChangePwdActivity.class.getName(), nextStarted(set));
        Activity pwd = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        // The phone field arrives filled from the stored user.
        assertEquals(phone, text(pwd, R.id.id_Phone1));
        click(pwd, R.id.tv_get_code);
        waitToast("验证码已发送，请查收");
        type(pwd, R.id.id_Code1, smsCode(phone));
        type(pwd, R.id.id_LoginPwd1, "efgh5678");
        type(pwd, R.id.id_ReLoginPwd1, "efgh5678");
        click(pwd, R.id.id_Submit);
        waitToast("修改成功！");

        // Log out: every download and the unbought book (row id 2, book id 1) go; the bought book stays.
        DBHelper db = new DBHelper(app);
        // Book 7 is bought and must survive; book 1 is unbought and must be deleted.
        File kept = book(db, 7, 1), dropped = book(db, 1, 0);
        mission("m1", 1);
        click(set, R.id.view_login_out);
        // Presses the button labelled 确定 in the confirmation dialog.
        confirm("确定");
        assertFalse(store.getUserLoggedIn());
        // Logging out resets the stored user id to "0" as well as clearing the flag.
        assertEquals("0", store.getUserData().getUserID());
        assertEquals(Activity_Login.class.getName(), nextStarted(set));
        assertTrue(RxDownload.INSTANCE.getAllMission().blockingGet().isEmpty());
        // The file is deleted in the background, so the test polls instead of checking once.
        waitFor(() -> !dropped.exists());
        // Null selection returns every row in the book table; only book 7 should be left.
        Cursor c = db.queryBook(new String[]{"bookid"}, null, null);
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals(7, c.getInt(0));
        c.close();
        assertTrue(kept.exists());

        // The password changed above, so only the new one logs in now.
        login(phone, "efgh5678");
        // A log-off the server refuses leaves the downloads and books; one it accepts clears them.
        File unbought = book(db, 3, 0);
        mission("m2", 1);
        Activity off = Robolectric.buildActivity(Activity_LogOffAccount.class).setup().get();
        // The old password makes the server refuse, and nothing local is cleared.
        type(off, R.id.id_LoginPwd1, "abcd1234");
        type(off, R.id.id_ReLoginPwd1, "abcd1234");
        click(off, R.id.logoff);
        confirm("确定");
        waitToast("密码错误");
        assertTrue(store.getUserLoggedIn());
        // One mission is left, m2; m1 went with the log-out.
        assertEquals(1, RxDownload.INSTANCE.getAllMission().blockingGet().size());
        assertTrue(unbought.exists());
        type(off, R.id.id_LoginPwd1, "efgh5678");
        type(off, R.id.id_ReLoginPwd1, "efgh5678");
        click(off, R.id.logoff);
        confirm("确定");
        waitToast("账号注销成功，感谢使用");
        assertTrue(RxDownload.INSTANCE.getAllMission().blockingGet().isEmpty());
        waitFor(() -> !unbought.exists());
        assertFalse(store.getUserLoggedIn());
        assertEquals(MainActivity.class.getName(), nextStarted(off));
        // After log-off the server's Login action answers the old credentials with Status 0.
        assertEquals(0, call("action", "Login", "Phone", phone, "LoginPsw", "efgh5678").getInt("Status"));
    }

    /** A social sign-in of an unknown account opens the sign-up in "complete info" mode. */
    private Activity completeInfo(int button, int type) throws Exception {
        // A new login screen each call, so each social button starts from a clean screen.
        Activity login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        click(login, button);
        waitToast("需要完善信息");
        Intent complete = shadowOf(login).getNextStartedActivity();
        // The extra is 1 for the WX button and 2 for the QQ button; 0 would mean it is missing.
        assertEquals(type, complete.getIntExtra("type", 0));
        Activity reg = Robolectric.buildActivity(Activity_Register.class, complete).setup().get();
        assertEquals("完善信息", text(reg, R.id.tv_title));
        // In complete-info mode the title changes and id_Sel is hidden.
        assertEquals(View.GONE, reg.findViewById(R.id.id_Sel).getVisibility());
        return reg;
    }

    @Test
    public void socialSignInRegistersOrBindsThenLogsStraightIn() throws Exception {
        String phone = newPhone(), bound = newPhone();
        // The first WX sign-in finds no account and creates one through the complete-info form.
        registerWith(completeInfo(R.id.id_WX, 1), phone, "abcd1234");
        // Creates a second account directly, so the QQ sign-in below can bind to it instead of
        // registering.
        register(bound, "abcd1234", "绑定");
        Activity reg = completeInfo(R.id.id_QQ, 2);
        click(reg, R.id.tv_bind_account);
        Activity b = Robolectric.buildActivity(BindAccountActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
        type(b, R.id.et_name, bound);
        type(b, R.id.et_pwd, "abcd1234");
        click(b, R.id.btn_bind);
        waitFor(store::getUserLoggedIn);
        assertEquals(bound, store.getUserData().getPhone());
        assertEquals(MainActivity.class.getName(), nextStarted(b));

        // Clearing local user data logs out; the next WX click then logs straight into the account
        // from 712 without the complete-info step.
        store.clearUserData();
        click(Robolectric.buildActivity(Activity_Login.class).setup().get(), R.id.id_WX);
        waitFor(store::getUserLoggedIn);
        assertEquals(phone, store.getUserData().getPhone());
    }

    @Test
    public void institutionRegistersOnceItsLicenceIsUploaded() throws Exception {
        String phone = newPhone();
        Activity reg = Robolectric.buildActivity(Activity_Register.class).setup().get();
        // Choosing the institution tab reveals the institution form, whose fields carry a suffix
        // of 2.
        click(reg, R.id.id_sel_institution);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.id_Institution).getVisibility());
        type(reg, R.id.id_InstitutionName, "书香机构");
        type(reg, R.id.id_UserName, "书香");
        type(reg, R.id.id_Phone2, phone);
        click(reg, R.id.tv_get_code_1);
        waitToast("验证码已发送，请查收");
        type(reg, R.id.id_Code2, smsCode(phone));
        type(reg, R.id.id_LoginPwd2, "abcd1234");
        type(reg, R.id.id_ReLoginPwd2, "abcd1234");
        type(reg, R.id.id_Linkman, "张三");
        type(reg, R.id.id_LinkmanPhone, "13912345678");
        ((RadioButton) reg.findViewById(R.id.radxy)).setChecked(true);
        click(reg, R.id.id_Register);
        // The licence check runs before any request, so the toast is read immediately without
        // waiting.
        assertEquals("请上传营业执照！", ShadowToast.getTextOfLatestToast());

        click(reg, R.id.id_AddBP);
        // The image picker is started for a result; receiveResult hands back the chosen path under
        // "select_result".
        Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(image().getPath());
        shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        // The upload shows MethodUtils.loadingDialog; registering before it clears would still
        // find no licence.
        waitFor(() -> MethodUtils.loadingDialog == null);
        click(reg, R.id.id_Register);
        waitToast("注册成功！");
        // Asked directly, the server lists the new account in its Data array with Status "2", held
        // as a string.
        JSONObject row = call("action", "Login", "Phone", phone, "LoginPsw", "abcd1234").getJSONArray("Data").getJSONObject(0);
        assertEquals("2", row.getString("Status"));
    }

    @Test
    public void accountFormsRefuseBadInput() throws Exception {
        Activity reg = Robolectric.buildActivity(Activity_Register.class).setup().get();
        type(reg, R.id.id_NickName, "读者");
        // Validation runs in order, phone presence, phone format, code, password match and
        // agreement, and returns at the first failure, so each click shows the next message.
        click(reg, R.id.id_Register);
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.id_Phone1, "123");
        click(reg, R.id.id_Register);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.id_Phone1, newPhone());
        click(reg, R.id.id_Register);
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.id_Code1, "123456");
        type(reg, R.id.id_LoginPwd1, "abcd1234");
        type(reg, R.id.id_ReLoginPwd1, "abcd9999");
        click(reg, R.id.id_Register);
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.id_ReLoginPwd1, "abcd1234");
        click(reg, R.id.id_Register);
        assertEquals("请阅读并同意用户协议与隐私协议！", ShadowToast.getTextOfLatestToast());

        Activity login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        click(login, R.id.id_login);
        assertEquals("请输入登陆账号！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.id_LoginNo, "13800000001");
        type(login, R.id.id_LoginPwd, "wrong1");
        click(login, R.id.id_login);
        // A well-formed but wrong login reaches the server, so its toast arrives later and must be
        // waited for.
        waitToast("手机号或密码错误");
        assertFalse(store.getUserLoggedIn());

        Activity off = Robolectric.buildActivity(Activity_LogOffAccount.class).setup().get();
        type(off, R.id.id_LoginPwd1, "abcd1234");
        type(off, R.id.id_ReLoginPwd1, "abcd1235");
        click(off, R.id.logoff);
        // A password mismatch is caught before any request, and the first password field is
        // cleared.
        assertEquals("两次密码输入的不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(off, R.id.id_LoginPwd1));
    }

    @Test
    public void settingsClearTheCacheAndOpenEachEntry() throws Exception {
        // Marks user 57 as logged in without the server; the id reappears in the FAQ address.
        UserInfo user = new UserInfo();
        user.setUserID("57");
        store.storeUserData(user);
        store.setUserLoggedIn(true);
        File cached = new File(app.getCacheDir(), "page.cache");
        // 4096 bytes in the cache directory make sure the cache size shown is not "0K" before
        // clearing.
        try (FileOutputStream o = new FileOutputStream(cached)) {
            o.write(new byte[4096]);
        }
        mission("unbought", 0);
        // Only the unbought mission is removed by clearing the cache; the bought one stays.
        mission("bought", 1);
        Activity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertNotEquals("0K", text(set, R.id.tv_cache));
        click(set, R.id.view_clear_cache);
        assertTrue(shows("清除缓存"));
        confirm("确定");
        waitToast("清除成功");
        assertEquals("0K", text(set, R.id.tv_cache));
        assertFalse(cached.exists());
        List<Mission> left = RxDownload.INSTANCE.getAllMission().blockingGet();
        assertEquals(1, left.size());
        assertEquals("bought", left.get(0).getTag());

        click(set, R.id.view_faq);
        Intent faq = shadowOf(set).getNextStartedActivity();
        assertEquals(Activity_Personal.class.getName(), faq.getComponent().getClassName());
        // The FAQ address is AppConfig.FAQ followed by the stored user id, here "57".
        assertEquals(AppConfig.FAQ + "57", faq.getStringExtra("url"));
        click(set, R.id.view_about);
        assertEquals(AppConfig.ABOUT_US, shadowOf(set).getNextStartedActivity().getStringExtra("url"));
        click(set, R.id.llys);
        // The privacy page is passed as a path relative to the server rather than as a constant
        // from AppConfig.
        assertEquals("/apphtml/PrivacyInfo.html", shadowOf(set).getNextStartedActivity().getStringExtra("url"));
        click(set, R.id.view_change_phone);
        assertEquals(ChangePhoneActivity.class.getName(), nextStarted(set));
        click(set, R.id.llzhzx);
        assertEquals(Activity_LogOffAccount.class.getName(), nextStarted(set));
    }
}
