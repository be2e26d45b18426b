/*
 * Lets a signed-in user close their account. The user must fill in two password fields with the
 * same value and confirm a dialog, and then a logoff POST goes out through the shared Volley
 * queue. A Status of 1 wipes local state: every download mission is deleted, unbought books are
 * removed from the database and from disk on a background thread, and cookies are cleared. The
 * stored user is then replaced by a placeholder guest marked logged out, and the app returns to
 * MainActivity. Any other status shows the server's message and leaves local data as it was.
 */
package com.talmevia.sc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
import com.talmevia.sc.db.DBHelper;
import com.talmevia.sc.user.UserInfo;
import com.talmevia.sc.utils.CommonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import view.CustomDialog;

import zlc.season.rxdownload3.RxDownload;
import zlc.season.rxdownload3.core.Mission;

public class Activity_LogOffAccount extends AppCompatActivity implements View.OnClickListener{
    /**
     * Password and confirmation inputs. The confirmation field's text is what getParams sends as
     * LoginPsw, and it is read when Volley builds the request body.
     */
    private EditText id_LoginPwd1,id_ReLoginPwd1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logoffaccount);
        initView();
    }
    private void initView(){
        id_LoginPwd1 = (EditText)findViewById(R.id.id_LoginPwd1);
        id_ReLoginPwd1 = (EditText)findViewById(R.id.id_ReLoginPwd1);
        findViewById(R.id.logoff).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.logoff:
                // The checks run in order: empty password, then empty confirmation, then mismatch.
                // Only matching, non-empty values reach the dialog; for example, "abc" and "abd"
                // clear both fields so the user has to retype them.
                if(id_LoginPwd1.getText().toString().equals("")){
                    MethodUtils.MyToast(this, "请输入当前账号的登录密码");
                }else {
                    if(id_ReLoginPwd1.getText().toString().equals("")){
                        MethodUtils.MyToast(this, "请确认密码");
                    }else {
                        if(id_LoginPwd1.getText().toString().equals(id_ReLoginPwd1.getText().toString())){
                            showLogoutDialog();
                        }else {
                            MethodUtils.MyToast(this, "两次密码输入的不一致");
                            id_LoginPwd1.setText("");
                            id_ReLoginPwd1.setText("");
                        }
                    }
                }
                break;
                default:
                    break;
        }
    }
    private void deleteAllDownload() {
        // blockingGet waits on the calling thread until the mission list is loaded, and here that
        // thread is the Volley response callback. The true argument to delete asks the library to
        // remove each mission's file as well.
        List<Mission> missions = RxDownload.INSTANCE.getAllMission().blockingGet();
        for (int i = 0; i < missions.size(); i++) {
            RxDownload.INSTANCE.delete(missions.get(i), true);
        }
    }
    private void showLogoutDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确定注销当前帐号吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // LogOff only queues the request, so this dialog closes right away while the
                // loading dialog covers the wait.
                LogOff();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    private void clearUnPayBook() {
        // The database query and file deletions run on a new thread, which is started and left to
        // finish on its own, possibly after this activity has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBHelper dbHelper = new DBHelper(Activity_LogOffAccount.this);
                // Selects books whose has_buy column is "0". For each row, the id removes the
                // database record and the filepath removes the local file if it exists.
                Cursor c = dbHelper.queryBook(new String[]{"id", "filepath"}, "has_buy = ?", new String[]{"0"});
                if (c != null) {
                    while (c.moveToNext()) {
                        int id = c.getInt(0);
                        String filepath = c.getString(1);
                        dbHelper.deleteBooks(id);
                        File file = new File(filepath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }).start();
    }
    private void LogOff() {
        // Both values are captured from the stored user before the request is sent, because a
        // successful response clears that store.
        final String UserID = BaseApplication.getUserLocalStore(this).getUserData().getUserID();
        final  String Phone = BaseApplication.getUserLocalStore(this).getUserData().getPhone();
        String url = AppConfig.ashxUrl;
        MethodUtils.LoadingDialog(this, "正在登录...");
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        MethodUtils.Log("注销JSON"+ response);
                        try {
                            MethodUtils.loadingDialogDismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a Status of exactly 1 counts as success; any other value shows
                            // the server's SuccessStr. A parse error or a missing key is only
                            // printed, after the loading dialog has already been dismissed.
                            if(jsonObject.getInt("Status") == 1){
                                MethodUtils.MyToast(Activity_LogOffAccount.this, "账号注销成功，感谢使用");
                                deleteAllDownload();
                                clearUnPayBook();
                                // The order here matters: cookies are removed, the bookrack type
                                // is reset to 0, the stored user is cleared and replaced by a
                                // guest record (UserID "0", avatar "0", not VIP, empty nickname),
                                // and the logged-in flag is set false, all before MainActivity is
                                // started.
                                MethodUtils.removeCookie(Activity_LogOffAccount.this);
                                BaseApplication.getUserLocalStore(Activity_LogOffAccount.this).setBookrackType(0);
                                BaseApplication.getUserLocalStore(Activity_LogOffAccount.this).clearUserData();
                                UserInfo user = new UserInfo();
                                user.setUserID("0");
                                user.setAvatarimage("0");
                                user.setisvip(0);
                                user.setNickName("");
                                BaseApplication.getUserLocalStore(Activity_LogOffAccount.this).storeUserData(user);
                                BaseApplication.getUserLocalStore(Activity_LogOffAccount.this).setUserLoggedIn(false);
                                SysApplication.getInstance().closeAllActivityExceptOne("MainActivity");
                                MethodUtils.startActivity(Activity_LogOffAccount.this, MainActivity.class);
                                finish();

                            }else {
                                MethodUtils.MyToast(Activity_LogOffAccount.this, jsonObject.getString("SuccessStr"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network or HTTP errors only dismiss the loading dialog and show a toast; no
                    // local data is touched.
                    public void onErrorResponse(VolleyError error) {
                        MethodUtils.loadingDialogDismiss();
                        MethodUtils.MyToast(Activity_LogOffAccount.this,
                                "请求失败，请检查网络状态后重试！");
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers =new HashMap<String,String>();
                return headers;
            }
            // Form body for the logoff action. LoginPsw comes from the confirmation field, which
            // matched the first field when the dialog opened.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("action","logoff");  //接口名称
                map.put("Phone", Phone);
                map.put("LoginPsw", id_ReLoginPwd1.getText().toString());
                map.put("DeviceToken", CommonUtil.getToken(Activity_LogOffAccount.this));
                map.put("UserID", UserID);
                return map;
            }
        };
        BaseApplication.getHttpQueue(this).add(request);
    }
    /**
     * Starts MainActivity with an explicit intent and finishes this screen.
     */
    private void GoMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        this.startActivity(intent);
        finish();
    }
}
