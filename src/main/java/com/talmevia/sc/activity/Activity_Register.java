/*
 * Runs the sign-up screen for either a personal or an institution account, and also serves as an
 * info-completion step when started with a "type" and "uid" extra. The field Status ("1" or "2")
 * tracks which form is active. It decides which inputs getCode and Register read and which
 * parameters Register posts. For institutions, the license photo goes through a separate path
 * first: onActivityResult decodes it, saveBitmap writes it, and UploadImage posts it. The returned
 * path lands in BusinessLicensePath, which Register requires before it submits.
 */
package com.talmevia.sc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.AsyncUpImgTask;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.common.SysApplication;
import com.talmevia.sc.utils.StringUtil;
import com.umeng.socialize.utils.ContextUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;

/**
 * One Activity holds both forms; radio clicks show one panel and hide the other rather than
 * switching screens.
 */
public class Activity_Register extends Activity {
	/**
	 * Request code passed with the crop intent built by crop; onActivityResult below only checks
	 * for REQUEST_IMAGE.
	 */
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final String TAG = "Activity_Register";
	/**
	 * tvGetCode belongs to the personal form and tvGetCode1 to the institution form, and each has
	 * its own countdown timer.
	 */
	private TextView id_Register, tvGetCode, tvGetCode1, tvTitle, id_AddBP, tvxy, tvys;
	private ImageView id_BusinessLicensePath;
	private LinearLayout id_fanhui;
	private LinearLayout id_Personal, id_Institution;
	private RadioButton id_sel_personal, id_sel_institution, radxy;
	private EditText id_InstitutionName,
			id_UserName, id_LoginPwd1, id_ReLoginPwd1, id_Linkman,
			id_LinkmanPhone, id_Phone1, id_Code1,
			id_Phone2, id_Code2, id_LoginPwd2, id_ReLoginPwd2, id_nichengName;

	private TextView btnBindAccount;
	private EditText etNickName;
	
	/**
	 * Request code for the image selector; onActivityResult matches on it to take the chosen
	 * license photo.
	 */
	private static final int REQUEST_IMAGE = 2;
	/**
	 * Paths returned by the image selector; only the first entry is used, since the selector is
	 * limited to one pick.
	 */
	private ArrayList<String> mSelectPath;
	/**
	 * Shared image-loader settings: stub, empty and error drawables, with memory and disk caching.
	 */
	private DisplayImageOptions options;

	/**
	 * Third-party account id from the launching intent, sent by Register under the key chosen by
	 * type.
	 */
	private String uid;
	/**
	 * Set to -1 when the intent has no "type" extra, which means plain registration; any other
	 * value switches initview into completion mode.
	 */
	private int type;
	/**
	 * Records the URI handed to the crop intent, which is the same file used as both the crop
	 * source and its output.
	 */
	private Uri uritempFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Registered under the same key that onDestroy removes, so the two strings must stay
		// identical.
		SysApplication.getInstance().putActivity("Activity_Register", this);
		
		// Read before initview, because initview uses type to decide whether to hide the
		// account-kind selector.
		type = getIntent().getIntExtra("type", -1);
		uid = getIntent().getStringExtra("uid");

		initview(); 
	}

	/**
	 * Binds every view and click handler to the single shared onClickListener, then adjusts the
	 * layout for completion mode.
	 */
	private void initview() {
		// Defaults to the personal form, so Register validates the personal fields unless the
		// institution radio is clicked.
		Status = "1";
		mSelectPath = new ArrayList<>();
		
		id_BusinessLicensePath = ((ImageView) findViewById(R.id.id_BusinessLicensePath));
		tvTitle = ((TextView) findViewById(R.id.tv_title));
		id_AddBP = ((TextView) findViewById(R.id.id_AddBP));
		id_AddBP.setOnClickListener(onClickListener);

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(R.drawable.icon_stub)
				.showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_error).cacheOnDisc(true)
				.build();

		id_fanhui = ((LinearLayout) findViewById(R.id.id_fanhui));
		id_fanhui.setOnClickListener(onClickListener);
		id_Register = ((TextView) findViewById(R.id.id_Register));
		id_Register.setOnClickListener(onClickListener);

		etNickName = (EditText) findViewById(R.id.id_NickName);
		id_Personal = (LinearLayout) findViewById(R.id.id_Personal);
		id_Institution = (LinearLayout) findViewById(R.id.id_Institution);
		id_sel_personal = ((RadioButton) findViewById(R.id.id_sel_personal));
		id_sel_personal.setOnClickListener(onClickListener);
		id_sel_institution = (RadioButton) findViewById(R.id.id_sel_institution);
		id_sel_institution.setOnClickListener(onClickListener);
		radxy = ((RadioButton) findViewById(R.id.radxy));


		id_InstitutionName = (EditText) findViewById(R.id.id_InstitutionName);
		id_UserName = (EditText) findViewById(R.id.id_UserName);
		id_Phone2 = (EditText) findViewById(R.id.id_Phone2);
		id_Code2 = (EditText) findViewById(R.id.id_Code2);
		id_LoginPwd2 = (EditText) findViewById(R.id.id_LoginPwd2);
		id_ReLoginPwd2 = (EditText) findViewById(R.id.id_ReLoginPwd2);
		id_Linkman = (EditText) findViewById(R.id.id_Linkman);
		id_LinkmanPhone = (EditText) findViewById(R.id.id_LinkmanPhone);
		tvGetCode = (TextView) findViewById(R.id.tv_get_code);
		tvGetCode1 = (TextView) findViewById(R.id.tv_get_code_1);

		tvGetCode.setOnClickListener(onClickListener);
		tvGetCode1.setOnClickListener(onClickListener);

		btnBindAccount = (TextView) findViewById(R.id.tv_bind_account);
		btnBindAccount.setOnClickListener(onClickListener);
		id_Phone1 = (EditText) findViewById(R.id.id_Phone1);
		id_Code1 = (EditText) findViewById(R.id.id_Code1);
		id_LoginPwd1 = (EditText) findViewById(R.id.id_LoginPwd1);
		id_ReLoginPwd1 = (EditText) findViewById(R.id.id_ReLoginPwd1);
		tvxy = (TextView) findViewById(R.id.tvxy);
		tvys = (TextView) findViewById(R.id.tvys);
		tvxy.setOnClickListener(onClickListener);
		tvys.setOnClickListener(onClickListener);
		
		// In completion mode the nickname is prefilled from the "name" extra with the cursor
		// placed at its end. The selector is hidden, which locks the screen to the personal form,
		// and the bind-account link is shown.
		if(type != -1){
			tvTitle.setText("完善信息");
			etNickName.setText(getIntent().getStringExtra("name"));
			etNickName.setSelection(etNickName.getText().toString().length());
			findViewById(R.id.id_Sel).setVisibility(View.GONE);
			btnBindAccount.setVisibility(View.VISIBLE);
			Status = "1";
		}
	}


	/**
	 * Sends a verification-code request for whichever form's phone field is active. Empty or
	 * invalid numbers stop the request before the network call, and only a successful reply starts
	 * that form's countdown.
	 */
	private void getCode(){
		String phone = "";
		// The radio state, not Status, picks the phone field; the radio clicks keep the two in
		// step.
		if(id_sel_personal.isChecked()){
			phone = id_Phone1.getText().toString();
		}else{
			phone = id_Phone2.getText().toString();
		}
		if (StringUtil.isEmpty(phone)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!StringUtil.checkMobileNO(phone)) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Copied into a final local so the anonymous getParams below can capture it.
		final String finalPhone = phone;
		MethodUtils.LoadingDialog(this, "loading...");
		// Volley delivers the listener callbacks on the main thread, so the timers and toasts can
		// touch views directly.
		StringRequest request = new StringRequest(
				Request.Method.POST, AppConfig.BASE_URL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {

						try {
							MethodUtils.loadingDialogDismiss();
							JSONObject json = new JSONObject(result);
							// Only Status 1 starts the countdown. Any other value shows the
							// server's SuccessStr text, and the button stays enabled for another
							// try.
							if (json.getInt("Status") == 1) {
								if (id_sel_personal.isChecked()) {
									timer.start();
								} else {
									timer1.start();
								}

								Toast.makeText(Activity_Register.this,
										"验证码已发送，请查收", Toast.LENGTH_SHORT)
										.show();
							} else {
								// If the reply is not JSON or lacks these keys, the exception is
								// only printed and the user gets no message, but the dialog has
								// already been dismissed.
								String Str = json.getString("SuccessStr");
								Toast.makeText(Activity_Register.this, Str,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MethodUtils.loadingDialogDismiss();
						MethodUtils.MyToast(ContextUtil.getContext(),
								"请求失败，请检查网络状态后重试！");
						error.printStackTrace();
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				return params;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", "GetVcode");
				params.put("CodeType", "1");
				params.put("phone", finalPhone);
				return params;
			}
		};
		// The request runs asynchronously, and getCode returns as soon as it is queued.
		BaseApplication.getHttpQueue(ContextUtil.getContext()).add(request);
	}

	/**
	 * Counts down 60 seconds in 1-second ticks. For example, a tick at 59000 ms left shows "59s",
	 * and the button stays disabled until onFinish restores its label.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 58999 ms left also shows 58.
			tvGetCode.setText("已发送("+(millisUntilFinished/1000)+"s)");
			tvGetCode.setEnabled(false);
		}

		@Override
		public void onFinish() {
			tvGetCode.setEnabled(true);
			tvGetCode.setText("获得验证码");
		}
	};
	/**
	 * Same countdown as timer, but bound to the institution form's button tvGetCode1.
	 */
	private CountDownTimer timer1 = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			tvGetCode1.setText("已发送("+(millisUntilFinished/1000)+"s)");
			tvGetCode1.setEnabled(false);
		}

		@Override
		public void onFinish() {
			tvGetCode1.setEnabled(true);
			tvGetCode1.setText("获得验证码");
		}
	};
	
	/**
	 * Routes every click on the screen by view id. Both get-code buttons share one case, because
	 * getCode itself checks the radio to tell the forms apart.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvxy:
				Bundle agreementBundle = new Bundle();
				Intent agreementIntent = new Intent();
				// Relative page path that Activity_WebBrowser receives under the "url" key.
				agreementBundle.putString("url", "/AppHtml/RegInfo.html");
				agreementIntent.putExtras(agreementBundle);
				agreementIntent.setClass(Activity_Register.this,
						Activity_WebBrowser.class);
				startActivity(agreementIntent);
				break;
			case R.id.tvys:
				Bundle privacyBundle = new Bundle();
				Intent privacyIntent = new Intent();
				privacyBundle.putString("url", "/apphtml/PrivacyInfo.html");
				privacyIntent.putExtras(privacyBundle);
				privacyIntent.setClass(Activity_Register.this,
						Activity_WebBrowser.class);
				startActivity(privacyIntent);
				break;
			case R.id.tv_get_code_1:
			case R.id.tv_get_code:
				getCode();
				break;

			// Forwards the original uid and type to the binding screen; the type default here is 0
			// rather than the -1 used in onCreate.
			case R.id.tv_bind_account:
				Intent intent = new Intent(Activity_Register.this, BindAccountActivity.class);
				intent.putExtra("uid", getIntent().getStringExtra("uid"));
				// Reads the launching intent again rather than the fields, so the values match
				// whatever started this screen.
				intent.putExtra("type", getIntent().getIntExtra("type", 0));
				startActivity(intent);
				break;
			case R.id.id_fanhui:
				finish();
				break;
			case R.id.id_AddBP:
				ShowImagechose();
				break;
			case R.id.id_Register:
				Register();
				break;
			// Switching forms changes only visibility and Status; text typed in the hidden form is
			// kept.
			case R.id.id_sel_personal:
				Status = "1";
				id_Personal.setVisibility(View.VISIBLE);
				id_Institution.setVisibility(View.GONE);
				break;
			// Status "2" makes Register validate and post the institution fields, including the
			// uploaded license path.
			case R.id.id_sel_institution:
				Status = "2";
				id_Personal.setVisibility(View.GONE);
				id_Institution.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Opens the image selector for a single photo with a camera option; the result comes back in
	 * onActivityResult under REQUEST_IMAGE.
	 */
	public void ShowImagechose() {
		mSelectPath.clear();
		Intent intent = new Intent(Activity_Register.this,
				MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", true);
		// A maximum of 1 means mSelectPath.get(0) in onActivityResult is the only selected path.
		intent.putExtra("max_select_count", 1);
		intent.putExtra("select_count_mode", 1);
		if (mSelectPath != null && mSelectPath.size() > 0) {
			intent.putExtra("default_list", mSelectPath);
		}
		startActivityForResult(intent, REQUEST_IMAGE);
	}
	/**
	 * Builds a crop intent for a square 400 by 400 JPEG from a local file path and starts it for a
	 * result.
	 */
	private void crop(String path) {
		Uri mUri = Uri.parse("file:///" + path);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(mUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		// The output URI equals the input URI, so the crop would overwrite the source image in
		// place.
		intent.putExtra("output", mUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		uritempFile = mUri;
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled or unrelated results fall through untouched, leaving any earlier photo and
		// BusinessLicensePath as they were.
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			mSelectPath.clear();
			// Clearing first keeps only the newest pick at index 0.
			mSelectPath.addAll(data.getStringArrayListExtra("select_result"));
			ImageLoader.getInstance().displayImage(
					"file://" + mSelectPath.get(0), id_BusinessLicensePath,
					options);
		try {
			// The image is shown twice: once asynchronously by the loader, and then immediately
			// with the decoded bitmap. The decoded bitmap is also kept in the field that
			// UploadImage compresses.
			Uri mUri = Uri.parse("file:///" + mSelectPath.get(0));
			bitmap = BitmapFactory.decodeStream(getContentResolver().
					openInputStream(mUri));
			id_BusinessLicensePath.setImageBitmap(bitmap);
			// On the current path saveBitmap returns true, so the upload starts right after the
			// file write. Any exception from decoding or writing skips the upload.
			if (saveBitmap(bitmap,"small.jpg")){
				UploadImage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			}
	}
	
	/**
	 * Writes the bitmap as a quality-100 JPEG to the root of external storage, replacing any
	 * existing file with the same name.
	 */
	private boolean saveBitmap(Bitmap bitmap, String bitName) throws IOException{
		
		// The fixed name "small.jpg" means each new pick overwrites the previous copy.
		File file=new File(Environment.getExternalStorageDirectory(),bitName);
		if(file.exists()){
			file.delete();
		}
		FileOutputStream out;
		try{
		out=new FileOutputStream(file);
		if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
		{
		out.flush();
		out.close();
		}
		return true;
		} catch (FileNotFoundException e) {
		e.printStackTrace();
		return true;
		}catch (IOException e){
		e.printStackTrace();
		return true;
		}finally{
		return true;
		}
	}
	
	/**
	 * Set in onActivityResult; UploadImage does nothing while it is null.
	 */
	private Bitmap bitmap = null;
	/**
	 * Stays empty until an upload succeeds; Register refuses institution sign-up while it is
	 * empty.
	 */
	private String BusinessLicensePath = "";
	/**
	 * Compresses the current bitmap into memory and hands the bytes to AsyncUpImgTask along with a
	 * generated file name and the upload URL. The success callback stores the returned server
	 * path.
	 */
	private void UploadImage() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Adds up to 999 to the name so two uploads within the same second rarely collide. For
		// example, seconds "100" plus nextInt 42 gives "10042.png".
		Random rand = new Random();
		if (bitmap != null) {

			MethodUtils.LoadingDialog(this, "头像上传中，请稍候。。。");
			// The bytes are JPEG even though the generated name ends in ".png".
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			AsyncUpImgTask asynctask = new AsyncUpImgTask(
					new AsyncUpImgTask.CallbackPic() {
						@Override
						public void success(String result) {
							MethodUtils.loadingDialogDismiss();
							if (!TextUtils.isEmpty(result)){
								try {
									JSONObject jsons = new JSONObject(result);
									// The path is read from Data[0].FilePath; an empty path leaves
									// BusinessLicensePath unchanged, so the earlier value stays.
									if (jsons.getString("Status").equals("1")) {
										String Avatarimage = jsons
												.getJSONArray("Data")
												.getJSONObject(0)
												.getString("FilePath");
										if(Avatarimage.length() != 0){
											BusinessLicensePath = Avatarimage;
											MethodUtils.loadingDialogDismiss();
										}
									} else {
										MethodUtils.loadingDialogDismiss();
										MethodUtils.MyToast(Activity_Register.this,
												"头像上传失败");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							
						}
					},
					timeStamp() + rand.nextInt(1000) + ".png",
					baos,
					AppConfig.ashxUrl
							+ "?action=UploadFile&filedirtype=1&UserID=" + 0);
			// The single argument carries no data here; the file name, bytes and URL were all
			// passed to the constructor.
			asynctask.execute("");
		}
	}

	/**
	 * Whole seconds since the epoch as a decimal string, used as the upload file name prefix.
	 */
	public static String timeStamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * "1" selects the personal form and "2" the institution form. Register also sends this value
	 * to the server as the "Status" parameter.
	 */
	private String Status = "";

	/**
	 * Validates the active form field by field, stopping at the first problem with one toast. It
	 * then posts the registration only if the agreement box is checked.
	 */
	private void Register() {
		// Any value other than "1" takes the institution branch.
		if (Status.equals("1")) {
			if (etNickName.getText().toString().length() <= 0)
			{
				MethodUtils.MyToast(Activity_Register.this, "请输入昵称！");
				return;
			}
			if (id_Phone1.getText().toString().equals("")) {
				MethodUtils.MyToast(Activity_Register.this, "请输入手机号！");
				return;
			}
			if(!StringUtil.checkMobileNO(id_Phone1.getText().toString())){
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (id_Code1.getText().toString().equals("")) {
				MethodUtils.MyToast(Activity_Register.this, "请输入验证码！");
				return;
			}
			if (id_LoginPwd1.getText().toString().equals("")) {
				MethodUtils.MyToast(Activity_Register.this, "请输入密码！");
				return;
			}
			// Length bounds are inclusive: 8 and 12 characters pass, and 7 or 13 fail, before the
			// letter-and-digit check runs.
			if (!(id_LoginPwd1.getText().toString().length() >= 8 && id_LoginPwd1
					.getText().toString().length() <= 12)) {
				MethodUtils.MyToast(Activity_Register.this,
						"请输入8-12位字母加数字组合的密码");
				return;
			}
			// For example, "abcdefgh" passes the length check but fails here, because it has no
			// digit.
			if (!ispsd(id_LoginPwd1.getText().toString())) {
				MethodUtils.MyToast(Activity_Register.this, "密码必须包含数字和字母!");
				return;
			}

			// Compared after the format checks, so a mismatch is reported only once the first
			// entry is valid.
			if (!id_ReLoginPwd1.getText().toString()
					.equals(id_LoginPwd1.getText().toString())) {
				MethodUtils.MyToast(Activity_Register.this, "两次输入的密码不一致！");
				return;
			}

		} else {

			if (id_InstitutionName.getText().toString().equals("")) {
				MethodUtils.MyToast(Activity_Register.this, "请输入机构名称！");
				return;
			}
			if (id_UserName.getText().toString().equals("")) {
				MethodUtils.MyToast(Activity_Register.this, "请输入用户名！");
				return;
			}
			if (id_Phone2.getText().toString().equals("")) {
				MethodUtils.MyToast(Activity_Register.this, "请输入手机号！");
				return;
			}

			if (id_Code2.getText().toString().equals("")) {
				MethodUtils.MyToast(Activity_Register.this, "请输入验证码！");
				return;
			}
			if (id_LoginPwd2.getText().toString().equals("")) {
				MethodUtils.MyToast(Activity_Register.this, "请输入密码！");
				return;
			}
			if (!(id_LoginPwd2.getText().toString().length() >= 8 && id_LoginPwd2
					.getText().toString().length() <= 12)) {
				MethodUtils.MyToast(Activity_Register.this,
						"请输入8-12位字母加数字组合的密码！");
				return;
			}
			if (!ispsd(id_LoginPwd2.getText().toString())) {
				MethodUtils.MyToast(Activity_Register.this, "密码必须包含数字和字母!");
				return;
			}
			if (!id_ReLoginPwd2.getText().toString()
					.equals(id_LoginPwd2.getText().toString())) {
				MethodUtils.MyToast(Activity_Register.this, "两次输入的密码不一致！");
				return;
			}
			if (id_Linkman.getText().toString().equals("")) {
				MethodUtils.MyToast(Activity_Register.this, "请输入联系人！");
				return;
			}
			if (id_LinkmanPhone.getText().toString().equals("")) {
				MethodUtils.MyToast(Activity_Register.this, "请输入联系人手机号！");
				return;
			}
			// Requires a successful license upload, not just a picked image, since only the upload
			// callback fills this path.
			if(BusinessLicensePath.equals("")){
				MethodUtils.MyToast(Activity_Register.this, "请上传营业执照！");
				return;
			}
		}

		// Validation runs even when the agreement box is unchecked, so field errors are reported
		// before the agreement reminder.
		if (radxy.isChecked()) {

			MethodUtils.LoadingDialog(Activity_Register.this, "正在提交...");
			StringRequest request = new StringRequest(Request.Method.POST,
					AppConfig.ashxUrl, new Response.Listener<String>() {

						@Override
						public void onResponse(String result) {
							try {

								MethodUtils.loadingDialogDismiss();
								JSONObject json = new JSONObject(result);
								// Any positive Status counts as success, closes the screen and
								// leaves the user to sign in elsewhere.
								if (json.getInt("Status") > 0) {
									MethodUtils.MyToast(
											Activity_Register.this,
											"注册成功！");
									finish();
								} else {
									MethodUtils.MyToast(
											Activity_Register.this, json.getString("SuccessStr"));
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
							MethodUtils.MyToast(Activity_Register.this,
									"请求失败，请检查网络状态后重试！");
						}
					}) {

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					// getParams is called when Volley builds the request body, so the field values
					// are read at send time rather than when Register ran.
					params.put("action", AppConfig.RegUser);
					// The parameter set follows Status, mirroring the validation branch above.
					if ("1".equals(Status)) {
						params.put("Phone", id_Phone1.getText().toString());
						params.put("Vcode", id_Code1.getText().toString());
						// The confirmation field is sent; validation has already made it equal to
						// the first password entry.
						params.put("LoginPsw", id_ReLoginPwd1.getText()
								.toString());
						params.put("NickName", etNickName.getText()
								.toString());
						// type: 1 = WeChat, 2 = QQ, 3 = Weibo
						if(type == 1){
							params.put("WxOpenID", uid);
						} else if(type == 2){
							params.put("QQOpenID", uid);
						} else if(type == 3){
							params.put("WbOpenID", uid);
						}
						// Completion mode adds the sex and avatar extras from the launching
						// intent, with sex defaulting to 0.
						if(type > 0){
							params.put("Sex", String.valueOf(getIntent().getIntExtra("sex", 0)));
							params.put("Avatarimage", String.valueOf(getIntent().getStringExtra("image")));
						}
							
					} else {
						params.put("InstitutionName", id_InstitutionName
								.getText().toString());
						params.put("NickName", id_UserName.getText()
								.toString());
						params.put("Phone", id_Phone2.getText().toString());
						params.put("Vcode", id_Code2.getText().toString());
						params.put("LoginPsw", id_ReLoginPwd2.getText()
								.toString());
						params.put("Linkman", id_Linkman.getText().toString());
						params.put("LinkmanPhone", id_LinkmanPhone.getText()
								.toString());
						params.put("BusinessLicensePath",
								BusinessLicensePath);
					}
					// Sent for both kinds so the server can tell personal from institution
					// sign-up.
					params.put("Status", Status);
					return params;
				}
			};
			// Queued with this Activity as context, whereas getCode queues with the global
			// context.
			BaseApplication.getHttpQueue(this).add(request);
		} else {
			MethodUtils.MyToast(Activity_Register.this, "请阅读并同意用户协议与隐私协议！");
		}
	}

	/**
	 * Returns true when the whole string matches the pattern, so it is used only as a gate in
	 * Register.
	 */
	public boolean ispsd(String psd) {
		// matches() must consume the whole string, so the last character has to be a letter or
		// digit with one of the other kind before it. "abc12345" and "1234abcd" pass, while
		// "abcdefgh" does not.
		Pattern p = Pattern.compile(".*[a-zA-Z].*[0-9]|.*[0-9].*[a-zA-Z]");
		Matcher m = p.matcher(psd);
		return m.matches();
	}

	@Override
	protected void onDestroy() {
		// Removes the entry added in onCreate before the Activity is torn down.
		SysApplication.getInstance().removeActivity("Activity_Register");
		super.onDestroy();
	}
}
