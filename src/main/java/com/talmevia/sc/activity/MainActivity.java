/*
 * Hosts four fragments in a NoTouchPager and switches between them from a BottomTabBar; the last
 * two tabs require a logged-in user. On create it builds the pager and sends two Volley POSTs to
 * AppConfig.ashxUrl: one fetches an advert for a non-cancelable dialog, the other checks the
 * version and may open an update dialog. It also registers with EventBus and SysApplication. Each
 * resume checks storage and phone-state permissions and hands off to PermissionsActivity when the
 * checker reports any missing. A denied result finishes the activity, and onDestroy tears down
 * dialogs and registrations.
 */
package com.talmevia.sc.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.gallelio.GalleLio;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.adapter.MainViewPagerAdapter;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.common.SysApplication;
import com.talmevia.sc.essay.EssayFragment;
import com.talmevia.sc.event.PostEvent;
import com.talmevia.sc.fragment.BookShopFragment;
import com.talmevia.sc.fragment.BookrackFragment;
import com.talmevia.sc.fragment.PersonFragment;
import com.talmevia.sc.utils.CommonUtil;
import com.talmevia.sc.utils.PermissionsChecker;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import view.BottomTabBar;
import view.HorizontalProgressBarWithNumber;
import view.NoTouchPager;

import wifibook.WebService;

public class MainActivity extends AppCompatActivity {

    /**
     * Built on the first call to showUpdateDialog and reused afterwards; onDestroy dismisses it if
     * it is still showing.
     */
    private Dialog updateDialog;
    private NoTouchPager viewPager;
    /**
     * Order matters: index 0 is the bookrack, 1 the shop, 2 the essays and 3 the person page,
     * matching the tab ids handled in initView.
     */
    private List<Fragment> fragments;
    private BookShopFragment bookShopFragment;
    private BookrackFragment bookrackFragment;
    private EssayFragment essayFragment;
    private PersonFragment personFragment;

    private MainViewPagerAdapter adapter;
    private BottomTabBar bottomTabBar;
    /**
     * Time of the last first back press; starting at 0 makes the first press always show the hint,
     * because the elapsed time then exceeds 2000 ms.
     */
    private long exitTime = 0;
    /**
     * onActivityResult compares incoming request codes against this value to re-run the permission
     * check after the write-settings screen returns.
     */
    public static int REQUEST_CODE_WRITE_SETTINGS = 1234;
    /**
     * Assigned in onResume, so it is null until the first resume; the update dialog button and
     * onActivityResult read it later.
     */
    private PermissionsChecker mPermissionsChecker;
    /**
     * Passed to PermissionsActivity; a result carrying this code and PERMISSIONS_DENIED makes
     * onActivityResult finish the activity.
     */
    private static final int REQUEST_CODE = 108;// 请求码
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Advert dialog, created at most once; later advert responses skip building it and only
     * dismiss the loading dialog.
     */
    private Dialog dia;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        initView();
        // Registered under "MainActivity" so that closeAllActivityExceptOne on back-exit can spare
        // this instance.
        SysApplication.getInstance().putActivity("MainActivity", this);

        // Needed for reload() to receive PostEvents; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        getAppVersion();
        PushAgent.getInstance(MainActivity.this).onAppStart();
    }

    /**
     * The checker is recreated on every resume and then used right away, so the permission check
     * repeats each time the activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        //检验是否获取权限
        mPermissionsChecker = new PermissionsChecker(this);
        super.onResume();
        requestAlertWindowPermission();

    }

    /**
     * Requests action GetAdByTypeID and, when Status is above 0 and no dialog exists yet, builds
     * the advert dialog from the first entry of Data.ds.
     */
    private void ShowDialog() {
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.ashxUrl, response -> {
            try {
                Log.e("----------", response);
                JSONObject object = new JSONObject(response);
                int status = object.getInt("Status");
                if (status > 0) {
                    if (dia == null) {
                        dia = new Dialog(MainActivity.this, R.style.edit_AlertDialog_style);
                        dia.setContentView(R.layout.activity_start_dialog);
                        ImageView imStart = (ImageView) dia.findViewById(R.id.start_img);
                        View id_close = dia.findViewById(R.id.id_close);
                        id_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dia.dismiss();
                            }
                        });
                        // With an empty ds array the dialog object is still created and kept, but
                        // it is never shown.
                        JSONArray ds = object.getJSONObject("Data").getJSONArray("ds");
                        if (ds.length() > 0) {
                            String imgurl = object.getJSONObject("Data").getJSONArray("ds").getJSONObject(0).getString("AdImgPath");
                            String jump = object.getJSONObject("Data").getJSONArray("ds").getJSONObject(0).getString("AdJump");
                            Window dialogWindow = dia.getWindow();
                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                            lp.x = 0;
                            lp.y = 40;
                            dia.show();
                            if (imgurl.equals("")) {
                                dia.dismiss();
                            }
                            // The image path is passed through AppConfig.formatUrl before Glide
                            // loads it into the dialog's ImageView.
                            Glide.with(MainActivity.this).load(AppConfig.formatUrl(imgurl)).into(imStart);
                            // Only a non-empty AdJump makes the image clickable; the click opens
                            // Activity_BookDetail with the jump value in the "url" extra.
                            if (!jump.equals("")) {
                                imStart.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent();
                                        intent.setClass(MainActivity.this, Activity_BookDetail.class);
                                        intent.putExtra("url",jump);
                                        startActivity(intent);
                                    }
                                });
                            }
                            // With both flags false, neither back nor an outside touch closes the
                            // dialog, so the id_close button is the only way out.
                            dia.setCanceledOnTouchOutside(false);
                            dia.setCancelable(false);
                        }

                    }
                }


                // Reached only when parsing succeeds; a JSON exception goes straight to the catch,
                // which only prints the trace.
                MethodUtils.loadingDialogDismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MethodUtils.loadingDialogDismiss();
            MethodUtils.MyToast(MainActivity.this, "请求失败，请检查网络状态后重试！");
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("action", "GetAdByTypeID");
                map.put("AdTypeID", "18");
                return map;
            }
        };
        // Uses the app-wide Volley queue; Volley delivers both listeners on the main thread, which
        // is why they can touch views directly.
        BaseApplication.getHttpQueue(MainActivity.this).add(request);

    }


    /**
     * ShowDialog is fired first, so the advert request runs in parallel with the pager and tab bar
     * setup below.
     */
    private void initView() {
        ShowDialog();
        //底部导航栏
        viewPager = findViewById(R.id.viewpager);
        fragments = new ArrayList<>();
        bookrackFragment = new BookrackFragment();
        bookShopFragment = new BookShopFragment();
        essayFragment = new EssayFragment();
        personFragment = new PersonFragment();
        fragments.add(bookrackFragment);
        fragments.add(bookShopFragment);
        fragments.add(essayFragment);
        fragments.add(personFragment);
        adapter = new MainViewPagerAdapter(getSupportFragmentManager(), fragments);
        // A limit of 4 keeps every one of the four pages alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        // Opens on index 1, the BookShopFragment.
        viewPager.setCurrentItem(1);
        bottomTabBar = findViewById(R.id.id_Bottom_Bar);
        // Button ids 0 to 3 map to the pager indices of the same number.
        bottomTabBar.setonClick(new BottomTabBar.ICoallBack() {
            @Override
            public void onClickButton(int id) {
                switch (id) {
                    case 0:
                        viewPager.setCurrentItem(0);
                        break;
                    case 1:
                        viewPager.setCurrentItem(1);
                        break;
                    case 2:
                        //如果未登录就进入登录页面
                        if (!BaseApplication.getUserLocalStore(MainActivity.this).getUserLoggedIn()) {
                            // This activity finishes after opening the login screen, so going back
                            // from login does not return to it.
                            MethodUtils.startActivity(MainActivity.this, Activity_Login.class);
                            MainActivity.this.finish();
                        } else {
                            viewPager.setCurrentItem(2);
                        }
                        break;
                    case 3:
                        // Same login gate as tab 2.
                        if (!BaseApplication.getUserLocalStore(MainActivity.this).getUserLoggedIn()) {
                            MethodUtils.startActivity(MainActivity.this, Activity_Login.class);
                            MainActivity.this.finish();
                        } else {
                            viewPager.setCurrentItem(3);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Uses EventBus's default posting-thread delivery, so the view calls below rely on the event
     * being posted from the main thread.
     */
    @Subscribe
    public void reload(PostEvent event) {
        switch (event.type) {
            case RELOAD_BOOK_LIST:
                // On RELOAD_BOOK_LIST it jumps to the bookrack page at index 0, resets the tab bar
                // and then marks the home entry selected with the green text colour.
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                    bottomTabBar.initBtn();
                    bottomTabBar.im_home.setImageResource(R.drawable.home_sel);
                    bottomTabBar.it_home.setTextColor(Color.parseColor("#47b751"));
                }

                break;
        }
    }


    /**
     * 请求权限
     */
    public void requestAlertWindowPermission() {
        // Runs on every resume; nothing is launched when the checker reports that all PERMISSIONS
        // are already granted.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
        }
    }

    //获取app版本信息
    private void getAppVersion() {
        // Sends action checkversion; when Status is exactly 1 it compares Data.VersionValue with
        // the installed versionName.
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.ashxUrl, response -> {
            try {
                Log.e("----------", response);
                JSONObject object = new JSONObject(response);
                int status = object.getInt("Status");
                if (status == 1) {
                    String version = object.getJSONObject("Data").getString("VersionValue");
                    String url = object.getJSONObject("Data").getString("DownLoad_Url");
                    String currentVersion = CommonUtil.getVersionName(MainActivity.this);
                    // This is plain string inequality, so any difference prompts, including a
                    // newer local build; for example "1.2" against "1.2.0" opens the dialog.
                    if (!currentVersion.equals(version)) {
                        showUpdateDialog(version, url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }, null) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("action", "checkversion");
                map.put("platform", "0");
                return map;
            }
        };
        BaseApplication.getHttpQueue(this).add(request);
    }

    /**
     * The dialog, its listeners and its size are set up once; later calls only show it again with
     * the url captured on the first call.
     */
    private void showUpdateDialog(String version, final String url) {
        if (updateDialog == null) {
            updateDialog = new Dialog(MainActivity.this, R.style.dialog);
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_update, null, false);
            final HorizontalProgressBarWithNumber number = (HorizontalProgressBarWithNumber) view.findViewById(R.id.id_rx_progressbar);
            view.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //检验是否获取权限
                    if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                        PermissionsActivity.startActivityForResult(MainActivity.this, REQUEST_CODE, PERMISSIONS);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            });
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateDialog.dismiss();
                }
            });
            //如果您不想点击空白处对话框不消失，可注释掉下面两句话
            updateDialog.setCancelable(true);
            updateDialog.setCanceledOnTouchOutside(true);

            // The content is set before the window attributes are read, so the sizing below
            // applies to the inflated layout.
            updateDialog.setContentView(view);
            //获取对话框所在的窗体
            Window dialogWindow = updateDialog.getWindow();
            WindowManager wl = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display d = wl.getDefaultDisplay();  //为获取屏幕宽、高
            int width = d.getWidth();//width 就是屏幕的宽度
            //获取窗口对应的布局属性
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Full screen width, with the height at 1.4 times the width: a 1080 px wide screen
            // gives 1080 by 1512.
            lp.width = width;
            lp.height = (int) (width * 1.4);
            dialogWindow.setAttributes(lp);
        }
        updateDialog.show();
    }


    /**
     * The annotation only matters to lint; the SDK_INT check inside also guards
     * Settings.System.canWrite at runtime.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 验证该请求码是否是请求写入系统设置权限的请求码
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The permission dialog is only relaunched after write-settings access was granted
                // and the checker still reports missing permissions.
                if (Settings.System.canWrite(this)) {// 再次验证是否授权了权限
                    if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
                    }
                }
            }
        }
        // 权限请求返回的resultCode等于1时关闭页面
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            finish();
        }
        // Called last so the superclass still dispatches the result to fragments after the checks
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Showing dialogs are dismissed before the window goes away, because Android reports a
        // leaked window when a dialog outlives its activity.
        if (dia != null && dia.isShowing()) {
            dia.dismiss();
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        // Teardown also clears cookies, the shared loading dialog, WebService and GalleLio.
        MethodUtils.removeCookie(this);
        MethodUtils.loadingDialogDismiss();
        WebService.stop(this);
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        GalleLio.clear();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key: a first press shows a hint and records the time, and a second
        // press within 2000 ms exits.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) { //System.currentTimeMillis()无论何时调用，肯定大于2000
                MethodUtils.MyToast(this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                // Closes every activity registered in SysApplication except this one, then
                // finishes this one.
                SysApplication.getInstance().closeAllActivityExceptOne("MainActivity");
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
