/*
 * Edits the signed-in user's profile. On creation it fetches the profile with a POST and fills the
 * nickname, age, detail and sex fields. Tapping the avatar opens a single-image picker, then the
 * system crop screen, and keeps the resulting Bitmap in a field. Submit checks that field: if an
 * image is held, it is uploaded first, and only an upload reply with Status "1" goes on to the
 * profile POST; otherwise the profile POST is sent directly. The local user store in
 * BaseApplication is shared state: it supplies UserID and the avatar path, and it is rewritten
 * after each successful call.
 */
package com.talmevia.sc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.AsyncUpImgTask;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.common.SysApplication;
import com.talmevia.sc.event.PostEvent;
import com.talmevia.sc.user.UserInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_UpUserInfo extends Activity {

    /**
     * Back control; its click finishes the screen.
     */
    private LinearLayout id_fanhui;
    private EditText id_NickName, id_Age;
    private EditText id_Detail;
    /**
     * Sex choice: the personal button maps to "1" in the profile POST, and any other state,
     * including no selection, maps to "2".
     */
    private RadioGroup id_Sel;
    private RadioButton id_sel_personal, id_sel_institution;
    private TextView id_Submit;

    /* 用来标识请求图片选择的activity */
    private static final int REQUEST_IMAGE = 2;
    /* 用来标识请求裁剪图片后的activity */
    private static final int PHOTO_REQUEST_CUT = 3;
    /**
     * URI handed to the crop activity as both input and output. The PHOTO_REQUEST_CUT branch
     * decodes the crop result from it, so crop must have run before that branch.
     */
    private Uri uritempFile;
    /**
     * Holds at most one picked file path; it is cleared before each pick and refilled from the
     * picker result.
     */
    private ArrayList<String> mSelectPath;

    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upuserinfo);
        initview();
    }

    /**
     * Binds views and listeners first and starts the profile fetch last, so the fields the fetch
     * fills already exist.
     */
    private void initview() {
        mSelectPath = new ArrayList<String>();
        id_HeadImg = (CircleImageView) findViewById(R.id.id_HeadImg);
        id_HeadImg.setOnClickListener(onClickListener);

        /* 创建DisplayImageOption的对象 */
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 设置图片缓存于内存中
                .showStubImage(R.drawable.icon_stub)
                // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_error) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheOnDisc(true) // 设置图片下载后存储于本地SD卡中
                .build(); // 创建配置

        SysApplication.getInstance().putActivity("Activity_UpUserInfo", this);
        id_fanhui = (LinearLayout) findViewById(R.id.id_fanhui);
        id_fanhui.setOnClickListener(onClickListener);
        id_NickName = (EditText) findViewById(R.id.id_NickName);
        id_Age = (EditText) findViewById(R.id.id_Age);
        id_Detail = (EditText) findViewById(R.id.id_Detail);
        id_Sel = (RadioGroup) findViewById(R.id.id_Sel);
        id_sel_personal = (RadioButton) findViewById(R.id.id_sel_personal);
        id_sel_institution = (RadioButton) findViewById(R.id.id_sel_institution);
        id_Submit = (TextView) findViewById(R.id.id_Submit);
        id_Submit.setOnClickListener(onClickListener);

        SelUserInfo();
    }

    /**
     * Opens MultiImageSelectorActivity limited to one image, with a camera option; the result
     * returns to onActivityResult under REQUEST_IMAGE.
     */
    public void ShowImagechose() {
        mSelectPath.clear();
        Intent intent = new Intent(Activity_UpUserInfo.this,
                MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", 1);
        if (mSelectPath != null && mSelectPath.size() > 0) {
            intent.putExtra("default_list",
                    mSelectPath);
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * Wraps the picked file in a content URI from FileProvider. Its authority, the package name
     * plus ".fileprovider", must match a provider declared for the app, or getUriForFile throws.
     * The read and write grants let the crop activity open that URI, and the 1:1 aspect with
     * 400×400 output gives a square avatar.
     */
    private void crop(String path) {
        Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
        // 调用系统的裁剪功能
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // 设置裁减
        intent.putExtra("crop", "true");
        // aspectX aspectY是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("outputFormat", "JPEG");// 图片的输出模式
        intent.putExtra("noFaceDetection", true); // 取消人脸识别
        // The crop activity is asked to write its result to the same URI as its input, that is,
        // over the picked file.
        intent.putExtra("output", imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        uritempFile = imageUri;

        startActivityForResult(intent, PHOTO_REQUEST_CUT);

    }

    /**
     * Most recent picked or cropped image. Submit uploads it only when it is non-null, and nothing
     * here resets it after an upload.
     */
    private Bitmap bitmap = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_IMAGE:
                if (resultCode == RESULT_OK) {
                    mSelectPath.clear();
                    // When the extra is a list, its toString is bracketed, e.g.
                    // "[/sdcard/DCIM/a.jpg]". Dropping the first and last characters leaves
                    // "/sdcard/DCIM/a.jpg". This gives one path only because max_select_count is
                    // 1.
                    String result = data.getExtras().get("select_result").toString();// 完整路径
                    String sp = result.substring(1, result.length() - 1)
                            .trim();
                    mSelectPath.add(sp);

                    Glide.with(this)
                            .load(mSelectPath.get(0))
                            .into(id_HeadImg);
                    // The full picked image is decoded now. If opening the crop result later
                    // throws, this decode is what Submit uploads.
                    bitmap = BitmapFactory.decodeFile(mSelectPath.get(0));

                    crop(mSelectPath.get(0));

                }
                break;

            case PHOTO_REQUEST_CUT:
                // Runs whatever resultCode the crop returned. Any exception from opening, decoding
                // or saving is printed and swallowed.
                try {
                    bitmap = BitmapFactory.decodeStream(getContentResolver()
                            .openInputStream(uritempFile));
                    id_HeadImg.setImageBitmap(bitmap);
                    // A copy is written as small.jpg in the external storage root; the upload uses
                    // the in-memory Bitmap, not this file.
                    saveBitmap(bitmap, "small.jpg");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Deletes any existing file of that name, then writes the Bitmap as JPEG at quality 100.
     * Stream errors are printed rather than thrown, and the shown caller ignores the boolean
     * result.
     */
    private boolean saveBitmap(Bitmap bitmap, String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                out.flush();
                out.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Does nothing unless a Bitmap is held. The Bitmap is encoded as JPEG into memory and sent by
     * AsyncUpImgTask to the UploadFile action, with the current UserID in the query string. The
     * callback then runs the profile POST.
     */
    private void UploadImage() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Supplies the 0–999 suffix of the upload file name: timestamp "12345" with 42 gives
        // "1234542.png".
        Random rand = new Random();
        if (bitmap != null) {
            MethodUtils.LoadingDialog(Activity_UpUserInfo.this, "头像上传中，请稍候。。。");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            new AsyncUpImgTask(new AsyncUpImgTask.CallbackPic() {
                public void success(String result) {
                    MethodUtils.loadingDialogDismiss();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject Response = new JSONObject(result);
                            // Status is compared as the string "1"; Data[0].FilePath carries the
                            // path the server returns for the upload.
                            if (Response.getString("Status").equals("1")) {
                                String FilePath = Response.getJSONArray("Data")
                                        .getJSONObject(0).getString("FilePath");
                                if(FilePath.length()!=0){
                                    // The path is saved into the local user record before
                                    // UpUserInfo runs, because that request reads Avatarimage from
                                    // the store when it builds its parameters.
                                    UserInfo userInfo = BaseApplication.getUserLocalStore(
                                            Activity_UpUserInfo.this).getUserData();
                                    userInfo.Avatarimage = FilePath;
                                    BaseApplication.getUserLocalStore(
                                            Activity_UpUserInfo.this).storeUserData(userInfo);

                                    ImageLoader.getInstance().displayImage(FilePath, id_HeadImg);
                                    MethodUtils.loadingDialogDismiss();

                                }else{
                                    Log.e("---------", "失败");
                                }

                                // Called even when FilePath is empty, in which case the profile is
                                // sent with the avatar already in the store.
                                UpUserInfo();
                            } else {
                                MethodUtils.MyToast(Activity_UpUserInfo.this,
                                        "头像上传失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            }, timeStamp() + rand.nextInt(1000) + ".png", baos, AppConfig.ashxUrl
                    + "?action=UploadFile&filedirtype=1&UserID="
                    + BaseApplication.getUserLocalStore(
                    Activity_UpUserInfo.this).getUserData()
                    .UserID).execute("");
        }
    }

    /**
     * Whole seconds since the epoch as a decimal string; the integer division drops milliseconds,
     * so 12345678 ms gives "12345".
     */
    public static String timeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * One listener shared by the back control, the avatar and the submit button, dispatched by
     * view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_fanhui:
                    finish();
                    setResult(102);
                    break;
                case R.id.id_HeadImg:
                    ShowImagechose();
                    break;
                case R.id.id_Submit:
                    // A held Bitmap sends the image upload first, and the profile POST then
                    // follows from the upload callback.
                    if (bitmap != null) {
                        UploadImage();
                    } else {
                        UpUserInfo();
                    }
                    break;
            }
        }
    };

    /**
     * Requires non-empty nickname, age and detail, checked in that order; the first empty one
     * shows a toast and nothing is sent. Age is sent as typed, with no numeric check.
     */
    private void UpUserInfo() {
        if (id_NickName.getText().toString().equals("")) {
            MethodUtils.MyToast(Activity_UpUserInfo.this, "请输入昵称！");
            return;
        }
        if (id_Age.getText().toString().equals("")) {
            MethodUtils.MyToast(Activity_UpUserInfo.this, "请输入年龄！");
            return;
        }
        if (id_Detail.getText().toString().equals("")) {
            MethodUtils.MyToast(Activity_UpUserInfo.this, "请输入简介！");
            return;
        }
        MethodUtils.LoadingDialog(this, "正在提交...");
        Activity_UpUserInfo activity = Activity_UpUserInfo.this;
        StringRequest postRequest = new StringRequest(Request.Method.POST, AppConfig.ashxUrl, s -> {
            try {
                MethodUtils.loadingDialogDismiss();
                JSONObject Response = new JSONObject(s);
                // Any positive Status counts as success. Only the nickname is written back into
                // the local record, then an UP_USER_INFO event goes to the default EventBus and
                // the screen closes.
                if (Response.getInt("Status") > 0) {
                    UserInfo userInfo = BaseApplication.getUserLocalStore(activity)
                            .getUserData();
                    userInfo.NickName = activity.id_NickName.getText()
                            .toString();
                    BaseApplication.getUserLocalStore(activity).storeUserData(
                            userInfo);
                    MethodUtils.MyToast(activity, "修改成功！");
                    EventBus.getDefault().post(
                            new PostEvent(PostEvent.Type.UP_USER_INFO, null));
                    activity.finish();
                } else {
                    // On failure the server's SuccessStr text is shown and the screen stays open.
                    MethodUtils.MyToast(activity,
                            Response.getString("SuccessStr"));
                }
                MethodUtils.loadingDialogDismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> {
            MethodUtils.loadingDialogDismiss();
            MethodUtils.MyToast(activity, "请求失败，请检查网络状态后重试！");
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("action", AppConfig.UpUserInfo);
                map.put("UserID",
                        BaseApplication.getUserLocalStore(activity).getUserData().UserID);
                map.put("NickName", id_NickName.getText().toString());
                map.put("Age", id_Age.getText().toString());
                map.put("Detail", id_Detail.getText().toString());
                map.put("Avatarimage",
                        BaseApplication.getUserLocalStore(activity).getUserData().Avatarimage);
                if (id_Sel.getCheckedRadioButtonId() == R.id.id_sel_personal) {
                    map.put("Sex", "1");
                } else {
                    map.put("Sex", "2");
                }

                return map;
            }
        };
        BaseApplication.getHttpQueue(this).add(postRequest);
    }

    /**
     * Avatar view. Tapping it starts image selection, and the picker, the crop result and the
     * server avatar all draw into it.
     */
    private CircleImageView id_HeadImg;

    /**
     * Sent as a POST. The whole local user record is replaced with a
     * fresh UserInfo built from Data[0], so any field not set here falls back to its default.
     */
    private void SelUserInfo() {
        MethodUtils.LoadingDialog(Activity_UpUserInfo.this, "正在加载");
        String url = AppConfig.ashxUrl;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            MethodUtils.loadingDialogDismiss();
                            JSONObject Response = new JSONObject(s);
                            // Only Status 1 counts as success here. The form is filled from
                            // Data[0], and Sex 1 checks the personal button while any other value
                            // checks the institution one.
                            if (Response.getInt("Status") == 1) {
                                JSONArray joData = Response
                                        .getJSONArray("Data");
                                id_NickName.setText(joData.getJSONObject(0)
                                        .getString("NickName"));
                                id_Age.setText(joData.getJSONObject(0)
                                        .getString("Age"));
                                id_Detail.setText(joData.getJSONObject(0)
                                        .getString("Detail"));
                                if (joData.getJSONObject(0).getInt("Sex") == 1) {
                                    id_Sel.check(id_sel_personal.getId());
                                } else {
                                    id_Sel.check(id_sel_institution.getId());
                                }

                                UserInfo userInfo = new UserInfo();
                                userInfo.setUserID(joData.getJSONObject(0)
                                        .getString("UserID"));
                                userInfo.setAvatarimage(joData.getJSONObject(0)
                                        .getString("Avatarimage"));
                                userInfo.setPhone(joData.getJSONObject(0)
                                        .getString("Phone"));
                                userInfo.setNickName(joData.getJSONObject(0)
                                        .getString("NickName"));
                                userInfo.setWxOpenID(joData.getJSONObject(0)
                                        .getString("WxOpenID"));
                                userInfo.setQQOpenID(joData.getJSONObject(0)
                                        .getString("QQOpenID"));
                                userInfo.setWbOpenID(joData.getJSONObject(0)
                                        .getString("WbOpenID"));
                                userInfo.setStatus(joData.getJSONObject(0)
                                        .getString("Status"));
                                BaseApplication.getUserLocalStore(
                                        Activity_UpUserInfo.this).clearUserData();
                                BaseApplication.getUserLocalStore(
                                        Activity_UpUserInfo.this)
                                        .storeUserData(userInfo);
                                BaseApplication.getUserLocalStore(
                                        Activity_UpUserInfo.this)
                                        .setUserLoggedIn(true);
                                // The avatar is loaded from HostUrl followed by the returned
                                // Avatarimage value.
                                ImageLoader.getInstance().displayImage(AppConfig.HostUrl + joData.getJSONObject(0)
                                        .getString("Avatarimage"), id_HeadImg);
                            } else {
                                MethodUtils.MyToast(Activity_UpUserInfo.this,
                                        Response.getString("SuccessStr"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MethodUtils.loadingDialogDismiss();
                MethodUtils.MyToast(Activity_UpUserInfo.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("action", AppConfig.SelUserInfo);
                // UserID comes from the local store, so a user record must already be stored when
                // this screen opens.
                map.put("UserID",
                        BaseApplication.getUserLocalStore(Activity_UpUserInfo.this)
                                .getUserData().UserID);
                return map;
            }
        };
        BaseApplication.getHttpQueue(Activity_UpUserInfo.this).add(request);
    }
}
