/*
 * Settings screen: each row tap is routed through one click handler that opens another screen,
 * clears the cache or offers logout. A cache clear starts from a confirmation dialog. clear() then
 * runs CacheDataManager on a worker thread, and its success callback goes through mHandler to the
 * main thread to refresh the size label, show a toast and close the dialog. Logout is a static
 * dialog that any Activity can show. On confirm it deletes every download mission, starts a
 * background purge of unpurchased books, resets the stored user, closes registered activities
 * except MainActivity and opens the login screen. The activity registers itself with
 * SysApplication under "SettingActivity" in onCreate and removes that key in onDestroy.
 */
package com.talmevia.sc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.common.SysApplication;
import com.talmevia.sc.db.DBHelper;
import com.talmevia.sc.model.BookMission;
import com.talmevia.sc.user.UserInfo;
import com.talmevia.sc.utils.CacheDataManager;

import java.io.File;
import java.util.List;

import view.CustomDialog;

import zlc.season.rxdownload3.RxDownload;
import zlc.season.rxdownload3.core.Mission;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shows the text returned by getCacheMemory(); it is set in initView and set again after each
     * successful clear.
     */
    private TextView tvCache;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so handleMessage may touch views even though the clear finishes on a worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 999 is the only code sent, by mListener.clearSuccess(); any other message is
            // ignored.
            if (msg.what == 999) {
                tvCache.setText(getCacheMemory());
                Toast.makeText(SettingActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
                // The confirm button only calls clear() and does not close the dialog, so it is
                // closed here once success is reported.
                if (clearDialog != null) {
                    clearDialog.dismiss();
                }

            }
        }
    };

    /**
     * Handed to each CacheDataManager created in clear(). clearAllCache runs on a worker thread
     * there, so success is forwarded to mHandler instead of updating views directly.
     */
    private CacheDataManager.ClearCacheListener mListener = new CacheDataManager.ClearCacheListener() {
        @Override
        public void clearSuccess() {
            mHandler.sendEmptyMessage(999);
        }

        // On failure nothing happens: the dialog stays open, no toast appears and the size label
        // keeps its old value.
        @Override
        public void clearFailed() {

        }
    };

    /**
     * Built on the first clearCache() call and reused afterwards, so mHandler can dismiss the same
     * instance.
     */
    private CustomDialog clearDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The key must match the one removed in onDestroy; it also lets closeAllActivityExceptOne
        // in the logout dialog close this screen.
        SysApplication.getInstance().putActivity("SettingActivity", this);
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.view_about).setOnClickListener(this);
        findViewById(R.id.view_change_pwd).setOnClickListener(this);
        findViewById(R.id.view_change_phone).setOnClickListener(this);
        findViewById(R.id.view_login_out).setOnClickListener(this);
        findViewById(R.id.view_faq).setOnClickListener(this);
        findViewById(R.id.view_clear_cache).setOnClickListener(this);
        findViewById(R.id.llxy).setOnClickListener(this);
		findViewById(R.id.llys).setOnClickListener(this);
		findViewById(R.id.llzhzx).setOnClickListener(this);
        tvCache = (TextView) findViewById(R.id.tv_cache);
        // The first size reading runs on the main thread while the screen is being built.
        tvCache.setText(getCacheMemory());
    }

    /**
     * Static and given an Activity so callers other than this screen can show the same confirm
     * dialog; the given activity is used for every store call and is finished on confirm.
     */
    static void showLogoutDialog(Activity activity) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage("确定退出当前帐号吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //停止所有下载任务,并清除
                deleteAllDownload();
                //清除未付费的书籍缓存和数据库数据
                clearUnPayBook(activity);
                //移除Cookie
                MethodUtils.removeCookie(activity);
                //清除保存书架类型的标记
                BaseApplication.getUserLocalStore(activity).setBookrackType(0);
                // The stored user is wiped and then replaced by a placeholder: ID "0", avatar "0",
                // VIP flag 0 and an empty nickname.
                BaseApplication.getUserLocalStore(activity).clearUserData();
                UserInfo userInfo = new UserInfo();
                userInfo.setUserID("0");
                userInfo.setAvatarimage("0");
                userInfo.setisvip(0);
				userInfo.setNickName("");
				BaseApplication.getUserLocalStore(activity).storeUserData(userInfo);
                // The logged-in flag is cleared last; the FAQ branch in onClick checks this flag
                // before reading the user ID.
                BaseApplication.getUserLocalStore(activity).setUserLoggedIn(false);
                // Every registered activity except MainActivity is closed. That includes the
                // settings screen, because its onCreate registered it.
                SysApplication.getInstance().closeAllActivityExceptOne("MainActivity");
                // The login screen is started from the activity before that activity is finished.
                MethodUtils.startActivity(activity, Activity_Login.class);
                activity.finish();
                dialog.dismiss();
            }
        });
        // Cancel only closes the dialog; nothing is deleted.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 停止所有下载任务,并清除
     */
    private static void deleteAllDownload() {
        // blockingGet() blocks the calling thread until the mission list arrives. Every mission is
        // deleted here whatever its purchase state, unlike in clear(), which keeps purchased ones.
        List<Mission> list = RxDownload.INSTANCE.getAllMission().blockingGet();
        for (int i = 0; i < list.size(); i++) {
            RxDownload.INSTANCE.delete(list.get(i), true);
        }
    }




    /**
     * A new CacheDataManager is created on each call; its size string goes straight into tvCache.
     */
    private String getCacheMemory() {
        CacheDataManager cal = new CacheDataManager();
        return cal.getTotalCacheSize(SettingActivity.this);
    }

    /*弹出对话框选择是否清除缓存*/
    private void clearCache() {
        // The dialog is created only when none exists, so repeated taps reuse it; its confirm
        // button runs clear().
        if (clearDialog == null) {
            clearDialog = new CustomDialog.Builder(SettingActivity.this).setMessage("确定要清除缓存吗？").setTitle("清除缓存").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clear();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
        }
        clearDialog.show();
    }

    /*清除所有缓存及未购买书籍的下载任务*/
    private void clear() {
        // The cache clear runs on its own thread, which prepares a Looper before CacheDataManager
        // starts and reports back through mListener.
        Thread clearBookCacheepub = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                CacheDataManager cal = new CacheDataManager();
                cal.setListener(mListener);
                cal.clearAllCache(SettingActivity.this);
            }
        });
        clearBookCacheepub.start();
        // This loop runs on the calling thread at the same time as the cache thread. Each mission
        // is read as a BookMission, and only those with getHasBuy() equal to 0 are deleted, so
        // purchased downloads survive a cache clear.
        List<Mission> list = RxDownload.INSTANCE.getAllMission().blockingGet();
        for (int i = 0; i < list.size(); i++){
            BookMission bookMission = (BookMission) list.get(i);
            if(bookMission.getHasBuy() == 0){
                RxDownload.INSTANCE.delete(list.get(i), true);
            }
        }
    }

    /**
     * 清除未付费书籍
     */
    private static void clearUnPayBook(Context context) {
        // Runs on a new thread, so logout continues without waiting. Rows with has_buy "0" are
        // read as (id, filepath), and for each row the database record is deleted and then the
        // file if it exists.
        Thread clearBookCacheepub = new Thread(new Runnable() {
            @Override
            public void run() {
                DBHelper dbHelper = new DBHelper(context);
                Cursor cursor = dbHelper.queryBook(new String[]{"id", "filepath"}, "has_buy = ?", new String[]{"0"});
                // A null cursor means nothing is deleted.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Column indexes follow the projection order: 0 is id, 1 is filepath.
                        int bookId = cursor.getInt(0);
                        String path = cursor.getString(1);
                        dbHelper.deleteBooks(bookId);
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                }
            }
        });
        clearBookCacheepub.start();
    }

    @Override
    public void onClick(View view) {
        // Each row's ID registered in initView selects one branch; unknown IDs fall to default and
        // do nothing.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.view_about:
                // 关于我们
                Intent intent_about = new Intent(SettingActivity.this, Activity_Personal.class);
                // The About page address comes from AppConfig.ABOUT_US and is passed under the
                // "url" extra, the same key the FAQ branch uses.
                intent_about.putExtra("url", AppConfig.ABOUT_US);
                startActivity(intent_about);
                break;
            case R.id.view_change_pwd:
                // 修改密码
                startActivity(new Intent(SettingActivity.this, ChangePwdActivity.class));
                break;

            case R.id.view_change_phone:
                // 修改联系电话
                startActivity(new Intent(SettingActivity.this, ChangePhoneActivity.class));
                break;
            case R.id.view_clear_cache:
                //清除缓存
                clearCache();
                break;
            case R.id.view_faq:
                // When nobody is logged in, the FAQ tap does nothing. Otherwise the user ID is
                // appended directly to AppConfig.FAQ: for user ID "57" the extra is AppConfig.FAQ
                // followed by "57".
                if (BaseApplication.getUserLocalStore(SettingActivity.this).getUserLoggedIn()) {
                    final String UserID = BaseApplication.getUserLocalStore(SettingActivity.this).getUserData().getUserID();
                    // 常见问题
                    Intent mIntent = new Intent(SettingActivity.this, Activity_Personal.class);
                    mIntent.putExtra("url", AppConfig.FAQ + UserID);
                    startActivity(mIntent);
                }
                break;
            case R.id.view_login_out:
                // Passing this means confirming also finishes this screen, besides the
                // closeAllActivityExceptOne call.
                showLogoutDialog(this);
                break;

            case R.id.llxy:

                    //注册协议
                    Bundle ageBundle = new Bundle();
                    Intent ageIntent = new Intent();
                    // A relative path is passed in a Bundle under "url" to Activity_WebBrowser,
                    // unlike the About and FAQ branches, which pass AppConfig constants to
                    // Activity_Personal.
                    ageBundle.putString("url", "/AppHtml/RegInfo.html");
                    ageIntent.putExtras(ageBundle);
                    ageIntent.setClass(this, Activity_WebBrowser.class);
                    this.startActivity(ageIntent);
                    break;

             case R.id.llys:
                    //隐私政策
                    Bundle mBundle = new Bundle();
                    Intent mIntent = new Intent();
                    // Same pattern as the agreement row, with the privacy page path.
                    mBundle.putString("url", "/apphtml/PrivacyInfo.html");
                    mIntent.putExtras(mBundle);
                    mIntent.setClass(this, Activity_WebBrowser.class);
                    this.startActivity(mIntent);
                    break;
		     case R.id.llzhzx:
			        // Opens the account cancellation screen with no extras.
			        Intent intent = new Intent();
					intent.setClass(this, Activity_LogOffAccount.class);
					startActivity(intent);
					break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters under the same key used in onCreate, before the superclass teardown.
        SysApplication.getInstance().removeActivity("SettingActivity");
        super.onDestroy();
    }
}
