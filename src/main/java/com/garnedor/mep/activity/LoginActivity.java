/*
 * Drives the sign-in screen, which offers password login, browsing without an account, and a
 * switch to authorized joint login. The login and browse buttons both start a signed version check
 * (networkTask2) on a worker thread. Its reply reaches the main-thread handler as message 1, and
 * updateVersion then either shows an update prompt or continues according to loginType. For
 * "denglu" it sends the login request (networkTask), whose reply returns as message 0; for "guang"
 * it opens MainActivity. Accepting an update downloads the package through DownloadUtil, with
 * progress and completion reported to mHandler, which finally launches the installer.
 */
package com.garnedor.mep.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.garnedor.mep.MyApplication;
import com.garnedor.mep.MyCache;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.config.preference.Preferences;
import com.garnedor.mep.config.preference.UserPreferences;
import com.garnedor.mep.customView.DownloadUtil;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen-wide state is loginType, the update and download dialogs, downloadUrl and the
 * permission flag. These are written by click listeners and handler branches that run at different
 * times.
 */
public class LoginActivity extends AppCompatActivity {
	private TextView btn_guang, btn_login, textView,disconnect_remind,btn_auth_login;
	private EditText edit_phone, edit_pwd;
	private ImageView img_see;
	/**
	 * Filled from the version reply in handler case 1, so the storage permission callback (request
	 * code 2) can still start the download after the prompt's own parameter is out of reach.
	 */
	private String downloadUrl;
	/**
	 * Chooses what happens after the version check: "denglu" sends the password login, "guang"
	 * opens MainActivity for browsing. Each button sets it before starting the check.
	 */
	private String loginType = "denglu";
	/**
	 * Sent with the login as deviceName and version. The "system" form field itself is the literal
	 * "android", and this field holds the OS release string.
	 */
	public static String model = android.os.Build.MODEL; // 手机型号
	public static String system = android.os.Build.VERSION.RELEASE;// 操作系统版本
    final String TAG = LoginActivity.class.getName();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// 全透明实现
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		View decorView = getWindow().getDecorView();

		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		}

		initPermission();

		initData();
	}

	// 定位权限是否已授予
	private boolean flag;

	private void initPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.e("ZHP", "flag-2=检查权限");

			//检查位置权限
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				flag = true;
				Log.e("ZHP", "flag-3=" + flag);
			} else {
				Log.e("ZHP", "flag-2=请求权限");
				// Request code 1 routes the user's answer to the location branch of
				// onRequestPermissionsResult; flag stays false until then.
				ActivityCompat.requestPermissions(this, new String[]{
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION}, 1);

			}

		} else {
			flag = true;
			Log.e("ZHP", "flag-2=" + flag);
		}

	}


	// 接收请求结果
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			// Both results must be granted. An empty or one-element array, as from a dismissed
			// request, gives false. The outcome is kept under "flag" in the "data" preferences,
			// and commit writes it synchronously.
			flag = grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED;
			Log.e("ZHP", "flag-1=" + flag);
			SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("flag", flag);
			edit.commit();
		} else if (requestCode == 2) {
			// Request code 2 comes from the update prompt's confirm button. Once both storage
			// permissions are granted, the same steps as that button run: close the prompt, show a
			// non-cancelable progress dialog, and download from the saved downloadUrl field.
			if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				dialog.dismiss();
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LoginActivity.this);
				View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.download_progress_layout, null);
				builder.setView(view);
				downloadDialog = builder.create();
				downloadDialog.setCancelable(false);
				downloadDialog.setCanceledOnTouchOutside(false);
				text_progress = (TextView) view.findViewById(R.id.text_progress);
				progress = (ProgressBar) view.findViewById(R.id.progress);
				downloadDialog.show();
				downloadApk(downloadUrl);
			} else {
				Toast.makeText(getApplicationContext(), "权限被拒绝", Toast.LENGTH_SHORT).show();
			}

		}

	}

	// 界面初始化
	private void initData() {
		textView = (TextView) findViewById(R.id.textView);
		textView.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				// Opens registration without finishing this screen, so going back returns here.
				Intent intent = new Intent(getApplicationContext(), RegiseterActivity.class);
				startActivity(intent);
			}
		});
		img_see = (ImageView) findViewById(R.id.img_see);
		btn_login = (TextView) findViewById(R.id.btn_login);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		btn_guang = (TextView) findViewById(R.id.btn_guang);
		btn_guang.setOnClickListener(onClickListener);

		btn_auth_login=(TextView) findViewById(R.id.btn_auth_login);
		btn_auth_login.setOnClickListener(onClickListener2);

		// 登录
		btn_login.setOnClickListener(onClickListener3);
		// 点击显示或隐藏密码
		img_see.setOnClickListener(onClickListener4);
		disconnect_remind=(TextView)findViewById(R.id.disconnect_remind);
		// Only a "status" extra equal to "diaoxian" reveals the disconnect notice; a missing extra
		// or any other value leaves the view as the layout sets it.
		String status = getIntent().getStringExtra("status");
		if(status!=null){
			if(status.equals("diaoxian")){
				disconnect_remind.setVisibility(View.VISIBLE);
			}
		}
	}

	// 第一参数为type 1：使用密码登录
	// 第二参数为phoneNum 手机号
	// 第三参数为 密码
	// 第四参数为deviceToken
	// 第五参数为 设备名称
	// 第六参数为realDeviceToken
	// 第七参数为 system
	// 第八参数为 version
	Runnable networkTask = new Runnable() {

		// Runs on a worker thread and blocks on execute(). The phone and password are read from
		// the fields when it runs, which is after the version check has finished.
		@Override
		public void run() {
			RequestBody body = new FormBody.Builder().add("type", "1").add("phoneNum", edit_phone.getText().toString().trim())
					.add("password", edit_pwd.getText().toString().trim()).add("deviceToken", MyApplication.getDeviceId_2())
					.add("deviceName", model).add("realDeviceToken", WelcomeActivity.DEVICE_ID).add("system", "android")
					.add("version", system).build();
			Request request = new Request.Builder().url(Urls.Login).header("Content-Type", "application/x-www-form-urlencoded")
					.post(body).build();
			try {
				Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
				// A non-2xx status closes the body and becomes an IOException, so it takes the
				// same catch path as a network failure.
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("Unexpected code" + response);
				}
				String responseData = response.body().string();
				Log.i("yudan", "登录==" + response.code());
				// 解析JSON格式数据
                JSONObject jsonarray = new JSONObject(responseData);
                // getString throws JSONException when a key is missing, so every reply, failed or
                // not, must carry invalidateAttampts, retCode, retMessage and token. retMessage is
                // checked this way, but its value is not kept.
                String invalidateAttampts =jsonarray.getString("invalidateAttampts");
                String retCode =jsonarray.getString("retCode");
                jsonarray.getString("retMessage");
                String token =jsonarray.getString("token");
				// 发送到主线程
				Message msg = new Message();
				// 设置返回的数据
				Bundle data = new Bundle();
				data.putString("retCode", retCode);
                data.putString("invalidateAttampts", invalidateAttampts);
                data.putString("token", token);
				// Account details are parsed only on code "200". Other replies carry just retCode,
				// invalidateAttampts and token, which is all handler case 0 reads outside its
				// success branch.
				if(retCode.equals("200")){
					// 解析JSON格式数据
					JSONObject jsonarray2 = jsonarray.getJSONObject("account");
					String saId =jsonarray2.getString("saId");
					data.putString("saId", saId);
                    String phoneNum =jsonarray2.getString("phoneNum");
                    data.putString("phoneNum", phoneNum);
					String salutaion =jsonarray2.getString("invitationCode");
					data.putString("invitationCode", salutaion);
                    String baichuanToken =jsonarray2.getString("baichuanToken");
                    data.putString("baichuanToken", baichuanToken);
                    String neteaseToken =jsonarray2.getString("neteaseToken");
                    data.putString("neteaseToken", neteaseToken);
                    String nickName =jsonarray2.getString("nickName");
                    data.putString("nickName", nickName);

				}
				msg.setData(data);
				msg.what = 0;
				// Message 0 hands the result to handler, which was created on the main thread, so
				// views and activities are only touched there.
				handler.sendMessage(msg);
			} catch (IOException e) {
				Log.i("yudan","登录："+e.toString());
                // No message is sent on failure. Instead, the close step used after every login
                // reply runs here: finish the DialogActivity instance without animation if one
                // exists, otherwise set StartActivity.close to true.
                if(DialogActivity.dialogActivity!= null){
                    if(DialogActivity.dialogActivity != null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0,0);
                    }else{
                        StartActivity.close = true;
                    }
                }else{
                    StartActivity.close = true;
                }
				e.printStackTrace();
			} catch (JSONException e) {
				// A JSON error, including any missing key, takes the same close step as a network
				// failure.
				Log.i("yudan","登录："+e.toString());
                if(DialogActivity.dialogActivity!= null){
                    if(DialogActivity.dialogActivity != null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0,0);
                    }else{
                        StartActivity.close = true;
                    }
                }else{
                    StartActivity.close = true;
                }
				e.printStackTrace();
			}

		}
	};

	Runnable networkTask2 = new Runnable() {

		@Override
		public void run() {
			// The signature is the SHA-512 of a fresh random uuid followed by MainActivity.token.
			// It is posted together with that uuid and MainActivity.saId.
			String uuid = UUID.randomUUID().toString();
			RequestBody body = new FormBody.Builder().add("saId", MainActivity.saId).add("uuid", uuid)
					.add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token)).build();
			Request request = new Request.Builder().url(StartActivity.getVersionUrl)
					.header("Content-Type", "application/x-www-form-urlencoded").post(body).build();
			try {
				Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("Unexpected code" + response);
				}
				String responseData = response.body().string();
				Log.i("yudan", "版本更新:" + responseData);
				// 解析JSON格式数据
				JSONObject jsonarray = new JSONObject(responseData);
				String retCode =jsonarray.getString("retCode");
				String version =jsonarray.getString("version");
				// This local shadows the field; the field is set only later, in handler case 1.
				String downloadUrl =jsonarray.getString("downloadUrl");
                String backendEnvironement =jsonarray.getString("backendEnvironement");
				// 发送到主线程
				Message msg = new Message();
				// 设置返回的数据
				Bundle data = new Bundle();
				data.putString("retCode", retCode);
                data.putString("backendEnvironement", backendEnvironement);
				data.putString("version", version);
				data.putString("downloadUrl", downloadUrl);
				msg.setData(data);
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (IOException e) {
				// A failure here ends the flow: neither updateVersion nor the login request runs,
				// only the close step.
				Log.i("yudan", "版本更新:" + e.toString());
                if(DialogActivity.dialogActivity != null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else{
                    StartActivity.close = true;
                }
				e.printStackTrace();
			} catch (JSONException e) {
				Log.i("yudan", "版本更新:" + e.toString());
                if(DialogActivity.dialogActivity != null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else{
                    StartActivity.close = true;
                }
				e.printStackTrace();
			}

		}
	};

	// 接收数据监听器
	private Handler handler = new Handler() {
		// Receives both worker results on the main thread: what 0 is the login reply, what 1 is
		// the version reply.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				Bundle data = msg.getData();
				String retCode = data.getString("retCode");
				String token = data.getString("token");
				String invalidateAttampts = data.getString("invalidateAttampts");
				if (retCode.equals("200")) {
					// 成功
					String phoneNum = data.getString("phoneNum");
					String saId = data.getString("saId");
					String yunxinToken=data.getString("neteaseToken");
					String baichuanToken = data.getString("baichuanToken");
					String nickName = data.getString("nickName");
                    Log.i(TAG,saId);
                    String salutaion = data.getString("invitationCode");

					// Session values go to the "data" preferences. baichuanToken is not stored; it
					// is passed to MainActivity as an extra instead.
					SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("token", token);
					editor.putString("saId", saId);
					// 将手机号记录在本地
					editor.putString("phoneNum", phoneNum);
					editor.putString("invitationCode", salutaion);
					editor.putString("neteaseToken",yunxinToken);
					editor.putString("nickName",nickName);
					editor.commit();

			         // 阿里云推送别名设置
        			CloudPushService pushService = PushServiceFactory.getCloudPushService();
        			// Binds the push alias to the phone number. The outcome is only logged, and
        			// MainActivity is started without waiting for it.
        			pushService.bindAccount(phoneNum, new CommonCallback() {
        				@Override
            			public void onSuccess(String response) {
            				Log.i("yudan", "已与" + saId + "绑定");
            			}

        				@Override
        				public void onFailed(String errorCode, String errorMessage) {
        					// 这里写别名绑定失败的逻辑
        				}
        			});

					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.putExtra("baichuanToken",baichuanToken);
					startActivity(intent);
					// Finishing removes the login screen, so going back from MainActivity does not
					// return here.
					finish();
				} else {
					// 手机格式错误
					if (retCode.equals("1001")) {
						Toast.makeText(getApplicationContext(), "手机格式错误", Toast.LENGTH_SHORT).show();
						// 密码格式错误
					} else if (retCode.equals("1002")) {
						Toast.makeText(getApplicationContext(), "密码格式错误", Toast.LENGTH_SHORT).show();
						// 密码错误
					} else if (retCode.equals("1003")) {
						Toast.makeText(getApplicationContext(), "密码错误", Toast.LENGTH_SHORT).show();
						// 账号被封号
					} else if (retCode.equals("1004")) {
						Toast.makeText(getApplicationContext(), "账户已封号", Toast.LENGTH_SHORT).show();
						// 账号被冻结
					} else if (retCode.equals("1007")) {
						Toast.makeText(getApplicationContext(), "账户已冻结", Toast.LENGTH_SHORT).show();
						// 登录类型错误
					}  else if (retCode.equals("1008")) {
						Toast.makeText(getApplicationContext(), "登录类型错误", Toast.LENGTH_SHORT).show();
						// 账户未注册
					} else if (retCode.equals("1009")) {
						Toast.makeText(getApplicationContext(), "账户未注册", Toast.LENGTH_SHORT).show();
						// 系统异常
					} else if (retCode.equals("9999")) {
						Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
					}

				}
				// Checked after every reply, successful or not. For example, a reply with retCode
				// "1003" and invalidateAttampts "3" shows the wrong-password toast and then
				// switches to LoginErrorActivity.
				if (invalidateAttampts.equals("3")) {
					Intent intent = new Intent(getApplicationContext(), LoginErrorActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
                if(DialogActivity.dialogActivity != null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else{
                    StartActivity.close = true;
                }

				// dialog is the update prompt. It is non-null here only when updateVersion created
				// one, for example when its Cancel button led to this login, and cancel closes it.
				if (dialog != null) {
					dialog.cancel();
				}

				break;
			case 1:
				// 版本检查结果
                Bundle bundle = msg.getData();
                // retCode is the variable declared in case 0. Cases of a switch share one scope,
                // so it is reassigned here rather than declared again.
                retCode = bundle.getString("retCode");
                // Only code "200" goes on to updateVersion. "9999" shows a toast, and "8888" or
                // any other code ends the flow here.
                if(retCode.equals("9999")){
                    Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                }else if(retCode.equals("200")){
                    String version =bundle.getString("version");
                    downloadUrl =bundle.getString("downloadUrl");
                    // Two global endpoints come from the reply: StartActivity.backendEnvironement
                    // gets "/restful" appended, Urls.url keeps the raw value; a value "host" gives
                    // "host/restful" and "host".
                    StartActivity.backendEnvironement = bundle.getString("backendEnvironement")+"/restful";
                    Urls.url=bundle.getString("backendEnvironement");
                    updateVersion(version,downloadUrl);
                }else if(retCode.equals("8888")){
                		               
                }

				break;
			}
		}
	};
	// 随便逛逛
	View.OnClickListener onClickListener = new OnMultiClickListener() {

		@Override
		public void onMultiClick(View v) {
            // Browse mode still runs the version check first. StartActivity.close is cleared
            // before the progress shows, and a later close step sets it again or finishes
            // DialogActivity.
            loginType = "guang";
			StartActivity.close = false;
			showProgress.showProgress(LoginActivity.this);
			new Thread(networkTask2).start();
		}
	};
	//授权联合登录
	View.OnClickListener onClickListener2=new OnMultiClickListener(){
		@Override
		public void onMultiClick(View v){
			// Hands off to AuthLoginActivity and finishes this screen without a transition.
			Intent intent = new Intent(getApplicationContext(),AuthLoginActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(0,0);
		}
	};
	// 普通登录
	View.OnClickListener onClickListener3 = new OnMultiClickListener() {

		@Override
		public void onMultiClick(View v) {
			String phone = edit_phone.getText().toString().trim();
			String pwd = edit_pwd.getText().toString().trim();
			// Only emptiness is checked, after trimming, so "   " counts as empty. Format problems
			// come back from the server as codes 1001 and 1002.
			if (phone.equals("") || pwd.equals("")) {
				Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
                loginType = "denglu";
				StartActivity.close = false;
				showProgress.showProgress(LoginActivity.this);
				// The login itself is not sent here. networkTask2 checks the version first, and
				// updateVersion starts networkTask when no update is pending.
				new Thread(networkTask2).start();
			}

		}
	};

	/**
	 * Odd counts reveal the password and even counts mask it; starting at 1 makes the first tap
	 * reveal it.
	 */
	private int clickCount = 1;
	View.OnClickListener onClickListener4 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (clickCount % 2 == 1) {
				edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				img_see.setImageResource(R.mipmap.see_pwd_white);
			} else {
				edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				img_see.setImageResource(R.mipmap.see_pwd);
			}
			clickCount++;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The update prompt is dismissed if one was created, so its window does not outlive the
		// activity.
		if (dialog != null) {
			dialog.dismiss();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs the analytics session with the activity's visible lifetime; onPause below ends it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}



	// 显示更新弹窗
	private Dialog dialog;
	// 配置更新提示框
	private void updateVersion(String serverVersion, final String downloadUrl) {
		// Both versions need at least three dot-separated numeric parts. A shorter string throws
		// ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
		int serverFirstVersion = Integer.parseInt(serverVersion.split("\\.")[0]);
		int serverSecondVersion = Integer.parseInt(serverVersion.split("\\.")[1]);
		int serverThirdVersion = Integer.parseInt(serverVersion.split("\\.")[2]);

		int localFirstVersion = Integer.parseInt(StartActivity.versionName.split("\\.")[0]);
		int localSecondVersion = Integer.parseInt(StartActivity.versionName.split("\\.")[1]);
		int localThirdVersion = Integer.parseInt(StartActivity.versionName.split("\\.")[2]);

		boolean ishow = false;
		// Compares major, then minor, then patch, and stops at the first difference. Local 2.2.9
		// against server 2.3.1 ties on 2, then 2 < 3 sets ishow; local 2.4.0 against server 2.3.9
		// stops with ishow false.
		if (localFirstVersion < serverFirstVersion) {
			ishow = true;
		} else if (localFirstVersion == serverFirstVersion) {
			if (localSecondVersion < serverSecondVersion) {
				ishow = true;
			} else if (localSecondVersion == serverSecondVersion) {
				if (localThirdVersion < serverThirdVersion) {
					ishow = true;
				}
			}
		}

		if(ishow){
            // When an update is offered, the close step runs before the prompt appears.
            if(DialogActivity.dialogActivity != null){
                DialogActivity.dialogActivity.finish();
                DialogActivity.dialogActivity.overridePendingTransition(0,0);
            }else{
                StartActivity.close = true;
            }
			dialog = new Dialog(LoginActivity.this, R.style.dialog);
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.clear_profile, null);
			dialog.setContentView(view);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText("检测到新版本，是否更新");
			TextView cancel = (TextView) view.findViewById(R.id.cancel);
			TextView sure = (TextView) view.findViewById(R.id.sure);
			// Cancel is hidden, forcing the update, when the major or minor part is behind. A
			// patch-only gap, such as local 2.3.0 against server 2.3.5, leaves Cancel visible.
			if (localFirstVersion < serverFirstVersion || localSecondVersion < serverSecondVersion) {
				cancel.setVisibility(View.GONE);
			}

			// 点击取消
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel continues as the no-update path would but leaves the prompt open. In
					// the "denglu" case, handler case 0 closes it after the login reply.
					if (loginType.equals("guang")) {
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						intent.putExtra("action", "fromGuang");
						startActivity(intent);
					} else if (loginType.equals("denglu")) {
                            StartActivity.close = false;
							showProgress.showProgress(LoginActivity.this);
							new Thread(networkTask).start();
					}
				}
			});
			// 点击确定
			sure.setOnClickListener(new OnMultiClickListener() {
				@Override
				public void onMultiClick(View v) {
					// 同意读写权限
					if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
							ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						dialog.dismiss();
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
								LoginActivity.this);
						View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.download_progress_layout, null);
						builder.setView(view);
						downloadDialog = builder.create();
						downloadDialog.setCancelable(false);
						downloadDialog.setCanceledOnTouchOutside(false);
						text_progress = (TextView) view.findViewById(R.id.text_progress);
						progress = (ProgressBar) view.findViewById(R.id.progress);
						downloadDialog.show();
						downloadApk(downloadUrl);
					} else {
						ActivityCompat.requestPermissions(LoginActivity.this, new String[]{
								Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);

					}

				}
			});

			dialog.show();
		}else{
			// No newer version: carry on with the action that started the check.
			if(loginType.equals("guang")){
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.putExtra("action", "fromGuang");
				startActivity(intent);
			}else if(loginType.equals("denglu")){
				new Thread(networkTask).start();

			}
		}
	}

	// 下载文件
	private void downloadApk(String url) {
		// 开始下载
		DownloadUtil.get().download(url, Environment.getExternalStorageDirectory().getPath(), new DownloadUtil.OnDownloadListener() {

			@Override
			public void onDownloadSuccess() {
				Message message = new Message();
				message.what = 1;
				message.obj = url;
				mHandler.sendMessage(message);
			}

			@Override
			public void onDownloading(int progress) {
				Message message = new Message();
				message.arg1 = progress;
				message.what = 2;
				mHandler.sendMessage(message);
			}

			@Override
			public void onDownloadFailed(String reason) {
				// 下载失败
				Log.i("yudan", "下载失败原因:" + reason);
				Message message = new Message();
				message.what = 0;
				message.obj = reason;
				mHandler.sendMessage(message);
			}
		});
	}

	/**
	 * Set together, by the confirm button or the permission callback, before any download starts,
	 * so case 2 in mHandler can update them.
	 */
	private Dialog downloadDialog;
	private TextView text_progress;
	private ProgressBar progress;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // process incoming messages here
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A failed download closes the progress dialog and shows the reason as a toast; no
				// retry is offered.
				if (downloadDialog != null && downloadDialog.isShowing()) {
					downloadDialog.cancel();
				}
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				Log.i("yudan", "apk安装异常:" + msg.obj.toString());
				break;
			case 1:
				// 开始安装Apk
				Log.i("yudan", "apk下载完成");
				if (downloadDialog != null && downloadDialog.isShowing()) {
					downloadDialog.cancel();
				}
				// The installer opens the file named by the URL's last path segment in the storage
				// root; a URL ending in "/files/app.apk" gives "app.apk".
				String apkName = msg.obj.toString().substring(msg.obj.toString().lastIndexOf("/") + 1);
				String fileName = Environment.getExternalStorageDirectory() + File.separator + apkName;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Log.i("yudan", "apk安装路径:" + fileName);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri apkUri = FileProvider.getUriForFile(LoginActivity.this, "com.garnedor.mep.fileprovider",
							new File(fileName));
					intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {
					intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				startActivity(intent);
				break;
			case 2:
				Log.i("yudan", msg.arg1 + "");
				// Assumes progress arrives as a 0–100 percent, shown both as text and on the bar.
				text_progress.setText(msg.arg1 + "%");
				progress.setProgress(msg.arg1);
				break;
			}
		}
	};

    /**
     * ***********************************nim 登录*******************************************
     */

    private AbortableFuture<LoginInfo> loginRequest;

    /**
     * Signs in to the NIM messaging service. Every outcome calls onLoginDone first; only success
     * caches the account, saves both values and applies notification settings. Failure codes 302
     * and 404 are only logged.
     */
    private void login(final String account, final String token) {
        loginRequest = NimUIKit.doLogin(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                LogUtil.i(TAG, "login success");
                Log.i(TAG,TAG+"=login success");

                onLoginDone();
                MyCache.setAccount(account);
                saveLoginInfo(account, token);
                // 初始化消息提醒
                initNotificationConfig();
            }

            @Override
            public void onFailed(int code) {
                onLoginDone();

                if (code == 302 || code == 404) {
                    Log.i(TAG,code+"");
                }
            }

            @Override
            public void onException(Throwable exception) {
                onLoginDone();
            }
        });
    }

    /**
     * Applies the saved notification toggle and status bar config. When no config is stored,
     * MyCache's config is used and then saved, so later calls find it.
     */
    private void initNotificationConfig() {
        // 初始化消息提醒配置
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 加载状态栏配置
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();

        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = MyCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

    /**
     * Clears the pending request handle and closes any progress dialog shown through DialogMaker.
     */
    private void onLoginDone() {
        loginRequest = null;
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Persists the NIM account and token through Preferences.
     */
    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

}
