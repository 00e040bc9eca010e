/*
 * Runs the phone-number registration screen: a form with a drawn captcha that, before each
 * register or verification-code request, first asks the server for the current app version and
 * backend. The click handlers record which request is waiting in mode and start networkTask3 on a
 * worker thread. Its reply reaches handler, which stores the backend and calls updateVersion. That
 * method sends networkTask (register) or networkTask2 (code) at once, or shows an update prompt
 * whose cancel button sends it instead. Worker results come back as Messages to handler, which
 * updates preferences and views on the main thread. Accepting the update downloads the APK through
 * DownloadUtil, shows its progress via mHandler, checks the archive's signatures against the
 * installed app and opens the system installer.
 */
package com.garnedor.mep.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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
import android.support.v7.app.AlertDialog;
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
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.DownloadUtil;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.Code;
import com.garnedor.mep.singleClass.CountDownTimerUtils;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegiseterActivity extends AppCompatActivity {
    private EditText edit_phone, edit_auth, edit_img, edit_pwd, edit_invite;
    private ImageView img_pic, img_see;
    private TextView get_auth, register, text_yes, company_verify, personal_verify, homepage, text_progress, btn_return_login, text_agreement;
    /**
     * Which request waits behind the version check: "yanzhengma" for a verification code, "denglu"
     * for registration. The click handlers set it and updateVersion and the update dialog's cancel
     * button read it.
     */
    private String mode = "yanzhengma";
    /**
     * Starts at 1, so the box begins ticked. The text_yes click flips it between 0 and 1, and the
     * register click does nothing at all while it is 0.
     */
    private int yes = 1; //同意协议
    /**
     * dialog is the update prompt built in updateVersion, which handler also cancels after a
     * reply. downloadDialog shows download progress and is closed by mHandler.
     */
    private Dialog dialog, downloadDialog;
    private AutoLinearLayout ll;
    private AutoRelativeLayout rl;
    /**
     * Kept from the version reply so onRequestPermissionsResult can start the download after the
     * permission prompt, where the sure button's url argument is not available.
     */
    private String downloadUrl;
    /**
     * Together with text_progress, assigned only when a download dialog is built, just before
     * downloadApk runs, so both exist by the time mHandler reports progress.
     */
    private ProgressBar progress;
    /**
     * Receives DownloadUtil callbacks on the main thread, where this Handler was created with the
     * activity. what 0 is a failure with the error in obj, 1 is completion with the download URL
     * in obj, 2 is progress with the percentage in arg1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.cancel();
                    }
                    // The download error text is shown as is, after the progress dialog is closed.
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Log.i("kaiwen", "apk下载完成");
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.cancel();
                    }
                    String url = msg.obj.toString();
                    // The file name is the URL's last path segment, e.g. "a/b/app-2.apk" gives
                    // "app-2.apk". It must match the name under which the download was stored in
                    // the external storage root that downloadApk passes.
                    String apkName = url.substring(url.lastIndexOf("/") + 1);
                    String filePath = Environment.getExternalStorageDirectory() + File.separator + apkName;
                    // Installing is refused unless the archive is this package and carries the
                    // same signatures as the installed app.
                    if (!hasMatchingSignature(filePath)) {
                        Toast.makeText(getApplicationContext(), "安装包校验失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    //启动意图安装
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Log.i("kaiwen", "apk安装路径:" + filePath);
                    //兼容android 7.0
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // setFlags replaces every flag, so it runs first to grant read access to
                        // the content URI, and NEW_TASK is added after it. Calling setFlags last
                        // would drop the grant.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri apkUri = FileProvider.getUriForFile(RegiseterActivity.this, "com.garnedor.mep.fileprovider", new File(filePath));
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        // Older versions accept a plain file URI, so no permission grant is
                        // needed.
                        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(intent);
                    break;

                case 2:
                    Log.i("kaiwen", msg.arg1 + "");
                    // arg1 is the percentage as an int, e.g. 42 shows "42%" and sets the bar to
                    // 42.
                    text_progress.setText(msg.arg1 + "%");
                    progress.setProgress(msg.arg1);
                    break;
            }
        }
    };
    /**
     * Applies worker-thread replies on the main thread: what 0 is the register reply, 1 the
     * verification-code reply, 2 the version reply. Each case reads its fields from the Message's
     * Bundle, so the keys here must match the ones the runnables put.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    String retCode = bundle.getString("retCode");
                    final String token = bundle.getString("token");
                    // Only a 200 reply carries the account fields. Other codes carry just retCode
                    // and token and fall to the toasts below, and a code not listed shows nothing.
                    if (retCode.equals("200")) {
                        //得到注册接口返回的手机号
                        final String phoneNum = bundle.getString("phoneNum");
                        final String saId = bundle.getString("saId");
                        final String neteaseToken = bundle.getString("neteaseToken");
                        String invitationCode = bundle.getString("invitationCode");
                        // Stores the session in the private "data" preferences. commit writes
                        // synchronously, so the values are in place before any button below opens
                        // the next screen.
                        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("token", token);
                        editor.putString("neteaseToken", neteaseToken);
                        editor.putString("saId", saId);
                        editor.putString("phoneNum", phoneNum);
                        editor.putString("invitationCode", invitationCode);
                        editor.putString("nickName", bundle.getString("nickName"));
                        editor.commit();
                        // Binds the push account to the phone number returned by the server; a
                        // failed bind is ignored.
                        CloudPushService pushService = PushServiceFactory.getCloudPushService();
                        pushService.bindAccount(phoneNum, new CommonCallback() {
                            @Override
                            public void onSuccess(String s) {
                                Log.i("kaiwen", "已与" + phoneNum + "绑定");
                            }

                            @Override
                            public void onFailed(String s, String s1) {

                            }
                        });
                        // Hides the form (rl) and shows the post-registration panel (ll). Its
                        // three buttons are wired only here because they need the neteaseToken
                        // from this reply, and each one finishes this activity.
                        rl.setVisibility(View.GONE);
                        ll.setVisibility(View.VISIBLE);
                        homepage.setOnClickListener(new OnMultiClickListener() {
                            @Override
                            public void onMultiClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.putExtra("neteaseToken", neteaseToken);
                                startActivity(intent);
                                finish();
                            }
                        });
                        company_verify.setOnClickListener(new OnMultiClickListener() {
                            @Override
                            public void onMultiClick(View v) {
                                // Both certification flags are reset to "0" before opening company
                                // verification with the "fromRegister" action.
                                SharedPreferences sp2 = getSharedPreferences("data", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp2.edit();
                                editor.putString("buIsCertified", "0");
                                editor.putString("suIsCertified", "0");
                                editor.commit();
                                Intent intent = new Intent(getApplicationContext(), CompanyVerifyActivity.class);
                                intent.putExtra("action", "fromRegister");
                                intent.putExtra("neteaseToken", neteaseToken);
                                startActivity(intent);
                                finish();
                            }
                        });
                        personal_verify.setOnClickListener(new OnMultiClickListener() {
                            @Override
                            public void onMultiClick(View v) {
                                // Same reset as the company button, in the other order, before
                                // opening personal verification.
                                SharedPreferences sp3 = getSharedPreferences("data", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp3.edit();
                                editor.putString("suIsCertified", "0");
                                editor.putString("buIsCertified", "0");
                                editor.commit();
                                Intent intent = new Intent(getApplicationContext(), PersonalVerifyActivity.class);
                                intent.putExtra("action", "fromRegister");
                                intent.putExtra("neteaseToken", neteaseToken);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else if (retCode.equals("1101")) {
                        Toast.makeText(getApplicationContext(), "手机格式错误", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("1102")) {
                        Toast.makeText(getApplicationContext(), "密码格式错误", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("1103")) {
                        Toast.makeText(getApplicationContext(), "手机号已注册", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("1104")) {
                        Toast.makeText(getApplicationContext(), "手机号已在脉搏网注册", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("1105")) {
                        Toast.makeText(getApplicationContext(), "邀请码格式错误", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("1201")) {
                        Toast.makeText(getApplicationContext(), "手机格式错误", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("1005")) {
                        Toast.makeText(getApplicationContext(), "手机验证码错误", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("1011")) {
                        Toast.makeText(getApplicationContext(), "不能更新自己的邀请码", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("1100")) {
                        Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
                    }
                    // Every register reply, success or not, closes the progress.
                    // DialogActivity.dialogActivity is finished when set, otherwise
                    // StartActivity.close is raised. Then the update dialog, if one was shown, is
                    // cancelled.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    break;
                case 1:
                    Bundle bundle1 = msg.getData();
                    String retCode1 = bundle1.getString("retCode");
                    if (retCode1.equals("200")) {
                        Toast.makeText(getApplicationContext(), "发送验证码成功", Toast.LENGTH_SHORT).show();
                    } else if (retCode1.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode1.equals("1010")) {
                        Toast.makeText(getApplicationContext(), "生成验证码错误", Toast.LENGTH_SHORT).show();
                    }
                    // The code reply closes the progress and the update dialog the same way,
                    // whatever its retCode.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    break;
                case 2:
                    Bundle data = msg.getData();
                    String code = data.getString("retCode");
                    // Only 200 continues. Any other code leaves the pending register or code
                    // request unsent.
                    if (code.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (code.equals("200")) {
                        String version = data.getString("version");
                        downloadUrl = data.getString("downloadUrl");
                        //设置后台
                        StartActivity.backendEnvironement = data.getString("backendEnvironement") + "/restful";
                        Urls.url = data.getString("backendEnvironement");
                        updateVersion(version, downloadUrl);
                    } else if (code.equals("8888")) {
                    }
                    // For any code but 200 the progress is closed here. On 200 it stays up until
                    // updateVersion or the pending request's reply closes it.
                    if (!code.equals("200")) {
                        if (DialogActivity.dialogActivity != null) {
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        } else {
                            StartActivity.close = true;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Odd counts mean the next click reveals the password. E.g. the first click sees 1 and shows
     * plain text, then the count becomes 2, so the second click hides it again.
     */
    private int passwordToggleCount = 1;
    View.OnClickListener onClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (passwordToggleCount % 2 == 1) {
                edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                img_see.setImageResource(R.mipmap.see_pwd_white);
            } else {
                edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                img_see.setImageResource(R.mipmap.see_pwd);
            }
            passwordToggleCount++;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regiseter);
        // On API 21 and up, the layout draws under a transparent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        initView();
        // The first captcha is drawn after initView so that img_pic exists. The Code singleton
        // keeps the text the register click compares against.
        img_pic.setImageBitmap(Code.getInstance().createBitmap());
    }

    private void initView() {
        text_yes = (TextView) findViewById(R.id.text_yes);
        // This listener uses register, which is looked up later in initView. That works because
        // the listener only runs on a click, after initView has finished.
        text_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yes == 0) {
                    yes = 1;
                    text_yes.setBackgroundResource(R.mipmap.registered_yes2);
                    register.setBackgroundResource(R.mipmap.red_edit_back);
                } else {
                    yes = 0;
                    text_yes.setBackgroundResource(R.mipmap.registered_yes);
                    register.setBackgroundResource(R.mipmap.grey_edit_back);
                }
            }
        });

        text_agreement = (TextView) findViewById(R.id.text_agreement);
        text_agreement.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(RegiseterActivity.this, InfoActivity.class);
                intent.putExtra("position", "6");
                startActivity(intent);
            }
        });

        btn_return_login = (TextView) findViewById(R.id.btn_return_login);
        btn_return_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_pic = (ImageView) findViewById(R.id.img_pic);
        img_see = (ImageView) findViewById(R.id.img_see);
        get_auth = (TextView) findViewById(R.id.get_auth);
        // onClickListener3 is a field initialised when the activity is constructed, so it already
        // exists here even though it is declared further down.
        get_auth.setOnClickListener(onClickListener3);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_auth = (EditText) findViewById(R.id.edit_auth);
        edit_img = (EditText) findViewById(R.id.edit_img);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        edit_invite = (EditText) findViewById(R.id.edit_invite);
        ll = (AutoLinearLayout) findViewById(R.id.ll);
        rl = (AutoRelativeLayout) findViewById(R.id.rl);
        register = (TextView) findViewById(R.id.register);
        company_verify = (TextView) findViewById(R.id.company_verify);
        personal_verify = (TextView) findViewById(R.id.personal_verify);
        homepage = (TextView) findViewById(R.id.homepage);
        register.setOnClickListener(onClickListener);
        img_see.setOnClickListener(onClickListener2);
        // Tapping the captcha image draws a new one from the Code singleton.
        img_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_pic.setImageBitmap(Code.getInstance().createBitmap());
            }
        });
    }

    /**
     * Checks the form before anything is sent: agreement ticked; phone, password, code and captcha
     * non-empty; captcha equal to Code's current code (case-sensitive equals); password at least 8
     * characters and not accepted by ChangePwdActivity.isNum. If all pass, it starts the version
     * check with mode "denglu", and the register request itself follows from updateVersion.
     */
    View.OnClickListener onClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            if(yes!=0){
            Log.i("kaiwen", "设备ID==" + MyApplication.getDeviceId_2());
            String phone = edit_phone.getText().toString().trim();
            String pwd = edit_pwd.getText().toString().trim();
            String img = edit_img.getText().toString().trim();
            String auth = edit_auth.getText().toString().trim();
            edit_invite.getText().toString().trim();
            if (!phone.equals("") && !pwd.equals("") && !auth.equals("") && !img.equals("")) {
                String code = edit_img.getText().toString().trim();
                if (code.equals(Code.getInstance().getCode())) {
                    // E.g. "abc12345" passes the length check and goes on if isNum returns false,
                    // while "abc1234" fails on length alone.
                    if (pwd.length() >= 8 && !ChangePwdActivity.isNum(pwd, RegiseterActivity.this)) {
                        mode = "denglu";
                        // Cleared before the progress is shown, because every exit path that finds
                        // no DialogActivity sets it back to true.
                        StartActivity.close = false;
                        showProgress.showProgress(RegiseterActivity.this);
                        // The version check runs first, and mode tells updateVersion what to send
                        // afterwards.
                        new Thread(networkTask3).start();
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入8-16位非纯数字密码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "图形验证码错误", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
            }
        }
        }
    };
    View.OnClickListener onClickListener3 = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // Only the phone number is checked here. A valid one takes the same version-check
            // route as registration, with mode "yanzhengma".
            if (AuthLoginActivity.isMobileNO(edit_phone.getText().toString().trim())) {
                mode = "yanzhengma";
                StartActivity.close = false;
                showProgress.showProgress(RegiseterActivity.this);
                new Thread(networkTask3).start();
            } else {
                Toast.makeText(getApplicationContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Runs on a worker thread, reading the form straight from the EditTexts, and posts the
     * registration form. A non-2xx status becomes an IOException so it shares the catch path. Each
     * getString below throws JSONException when its key is missing, so a reply without retMessage
     * or token ends in the JSON catch rather than in handler.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            RequestBody requestBody = new FormBody.Builder()
                    .add("phoneNum", edit_phone.getText().toString().trim())
                    .add("password", edit_pwd.getText().toString().trim())
                    .add("iviteCode", edit_invite.getText().toString().trim())
                    .add("deviceToken", MyApplication.getDeviceId_2())
                    .add("deviceName", LoginActivity.model)
                    .add("system", "android")
                    .add("version", LoginActivity.system)
                    .add("dynamicCode", edit_auth.getText().toString().trim())
                    .build();

            Request request = new Request.Builder().url(Urls.register)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody).build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                // OkHttp's string() reads the whole body and closes it.
                String resData = response.body().string();
                // the response carries login tokens, so only the status is logged
                Log.i("kaiwen", "注册==" + response.code());
                JSONObject jsonObject = new JSONObject(resData);
                String retCode = jsonObject.getString("retCode");
                jsonObject.getString("retMessage");
                String token = jsonObject.getString("token");
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retCode);
                bundle.putString("token", token);
                // The account object is read only on 200, so other codes need not carry it.
                if (retCode.equals("200")) {
                    JSONObject object = jsonObject.getJSONObject("account");
                    String saId = object.getString("saId");
                    bundle.putString("saId", saId);
                    String phoneNum = object.getString("phoneNum");
                    bundle.putString("phoneNum", phoneNum);
                    String invitationCode = object.getString("invitationCode");
                    bundle.putString("invitationCode", invitationCode);
                    String neteaseToken = object.getString("neteaseToken");
                    bundle.putString("neteaseToken", neteaseToken);
                    bundle.putString("nickName", object.getString("nickName"));
                }
                msg.what = 0;
                msg.setData(bundle);
                // what 0 routes the reply to handler's register case on the main thread.
                handler.sendMessage(msg);
            } catch (IOException e) {
                // On failure the progress and any update dialog are closed; the user gets no message.
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                if (dialog != null) {
                    dialog.cancel();
                }
                e.printStackTrace();
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                if (dialog != null) {
                    dialog.cancel();
                }
                e.printStackTrace();
            }
        }
    };
    /**
     * Posts only the phone number for a verification code and forwards just retCode to handler as
     * what 1. Failures close the progress and the update dialog without a message.
     */
    Runnable networkTask2 = new Runnable() {
        @Override
        public void run() {
            RequestBody requestBody = new FormBody.Builder()
                    .add("phoneNum", edit_phone.getText().toString().trim())
                    .build();
            Request request = new Request.Builder().url(Urls.getCode)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String resData = response.body().string();
                Log.i("kaiwen", "获取验证码:" + resData);
                JSONObject jsonObject = new JSONObject(resData);
                String retCode = jsonObject.getString("retCode");
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retCode);
                msg.setData(bundle);
                msg.what = 1;
                handler.sendMessage(msg);
            } catch (IOException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                if (dialog != null) {
                    dialog.cancel();
                }
                e.printStackTrace();
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                if (dialog != null) {
                    dialog.cancel();
                }
                e.printStackTrace();
            }

        }
    };

    /**
     * Compares dotted versions field by field, major first, so remote counts as newer only when
     * the first differing field is larger. E.g. local 1.4.9 against remote 1.5.0: majors equal,
     * minor 4 < 5, so newer; local 2.0.0 against remote 1.9.9 is not. Both strings need at least
     * three numeric fields, or parseInt or the array index throws; a fourth field is ignored.
     */
    private void updateVersion(String version, final String url) {
        int remote_major = Integer.parseInt(version.split("\\.")[0]);
        int remote_minor = Integer.parseInt(version.split("\\.")[1]);
        int remote_patch = Integer.parseInt(version.split("\\.")[2]);

        int local_major = Integer.parseInt(StartActivity.versionName.split("\\.")[0]);
        int local_minor = Integer.parseInt(StartActivity.versionName.split("\\.")[1]);
        int local_patch = Integer.parseInt(StartActivity.versionName.split("\\.")[2]);
        boolean isVersion = false;
        if (local_major < remote_major) {
            isVersion = true;
        } else if (local_major == remote_major) {
            if (local_minor < remote_minor) {
                isVersion = true;
            } else if (local_minor == remote_minor) {
                if (local_patch < remote_patch) {
                    isVersion = true;
                }
            }
        }
        if (isVersion) {
            // The progress started by the click is closed before the prompt appears.
            if (DialogActivity.dialogActivity != null) {
                DialogActivity.dialogActivity.finish();
                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
            } else {
                StartActivity.close = true;
            }
            dialog = new Dialog(this, R.style.dialog);
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.clear_profile, null);
            dialog.setContentView(view);
            // Neither back nor an outside touch dismisses the prompt, so the user must pick one of
            // its buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            TextView textView = (TextView) view.findViewById(R.id.title);
            textView.setText("检测到新版本，是否更新");
            TextView cancel = (TextView) view.findViewById(R.id.cancel);
            TextView sure = (TextView) view.findViewById(R.id.sure);
            // Cancel is hidden for a major or minor bump, which forces the update, and stays
            // visible for a patch-only difference. isVersion already rules out a higher local
            // major, so local 1.2.3 keeps cancel against remote 1.2.5 and loses it against 1.3.0
            // or 2.0.0.
            if (local_major < remote_major || local_minor < remote_minor) {
                cancel.setVisibility(View.GONE);
            }
            // Skipping the update continues the pending request. The update dialog stays up until
            // the handler's reply or a failed request cancels it.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode.equals("denglu")) {
                        StartActivity.close = false;
                        showProgress.showProgress(RegiseterActivity.this);
                        new Thread(networkTask).start();
                    } else if (mode.equals("yanzhengma")) {
                        StartActivity.close = false;
                        showProgress.showProgress(RegiseterActivity.this);
                        new Thread(networkTask2).start();
                        //开启定时器
                        CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(get_auth, 30000, 1000);
                        mCountDownTimerUtils.start();
                    }
                }
            });
            sure.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // Both storage permissions are needed because the APK is written to the
                    // external storage root.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        dialog.dismiss();
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegiseterActivity.this);
                        //填充弹出框布局
                        View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.download_progress_layout, null);
                        alertDialog.setView(dialogView);
                        downloadDialog = alertDialog.create();
                        downloadDialog.setCancelable(false);
                        downloadDialog.setCanceledOnTouchOutside(false);
                        // These fields are replaced with each new download dialog, and mHandler
                        // always updates the current one.
                        text_progress = (TextView) dialogView.findViewById(R.id.text_progress);
                        progress = (ProgressBar) dialogView.findViewById(R.id.progress);
                        downloadDialog.show();
                        downloadApk(url);
                    } else {
                        // Request code 1 is the one onRequestPermissionsResult matches, and it
                        // then starts the download from the downloadUrl field.
                        ActivityCompat.requestPermissions(RegiseterActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                }
            });
            dialog.show();
        } else {
            // With no newer version the pending request goes out at once, and the progress shown
            // by the click stays up until that request's reply.
            if (mode.equals("denglu")) {
                new Thread(networkTask).start();
            } else if (mode.equals("yanzhengma")) {
                new Thread(networkTask2).start();
                //开启定时器
                CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(get_auth, 30000, 1000);
                mCountDownTimerUtils.start();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only request code 1 from the sure button, and both results must be granted, in
        // the order requested. An empty result array, as for an interrupted prompt, counts as
        // denied. It repeats the sure button's download setup but takes the URL from the
        // downloadUrl field that handler set.
        if (requestCode == 1) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                dialog.dismiss();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegiseterActivity.this);
                //填充弹出框布局
                View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.download_progress_layout, null);
                alertDialog.setView(dialogView);
                downloadDialog = alertDialog.create();
                downloadDialog.setCancelable(false);
                downloadDialog.setCanceledOnTouchOutside(false);
                text_progress = (TextView) dialogView.findViewById(R.id.text_progress);
                progress = (ProgressBar) dialogView.findViewById(R.id.progress);
                downloadDialog.show();
                downloadApk(downloadUrl);
            } else {
                Toast.makeText(getApplicationContext(), "权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true only when the file parses as an archive of this app's package and its signature
     * set equals the installed app's. Using sets means order and duplicates don't matter. An
     * unreadable file, no signatures, another package name or a failed lookup of the installed
     * package all give false.
     */
    private boolean hasMatchingSignature(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 下载应用
     */
    private void downloadApk(String url) {
        // Downloads into the external storage root. Each callback is forwarded as a Message to
        // mHandler, so view updates happen on the main thread whichever thread DownloadUtil calls
        // back on.
        DownloadUtil.get().download(url, Environment.getExternalStorageDirectory().getPath(), new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                Message message = new Message();
                message.what = 1;
                // The URL is sent back rather than a path, and mHandler rebuilds the saved file's
                // path from its last segment.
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
            public void onDownloadFailed(String error) {
                Message message = new Message();
                message.obj = error;
                message.what = 0;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Asks for the current app version and backend base before each register or code request. The
     * form carries MainActivity.saId, a new random UUID and sign, EncryptionHelper.getStringSHA512
     * of that uuid followed by MainActivity.token, so each call signs a different value. All four
     * reply fields are read unconditionally, so a reply missing any of them lands in the JSON
     * catch.
     */
    Runnable networkTask3 = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody build = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder().url(StartActivity.getVersionUrl)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(build)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String resData = response.body().string();
                Log.i("kaiwen", "版本更新:" + resData);
                JSONObject data = new JSONObject(resData);
                String retCode = data.getString("retCode");
                String version = data.getString("version");
                String downloadUrl = data.getString("downloadUrl");
                String backendEnvironement = data.getString("backendEnvironement");
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retCode);
                bundle.putString("backendEnvironement", backendEnvironement);
                bundle.putString("version", version);
                bundle.putString("downloadUrl", downloadUrl);
                msg.setData(bundle);
                msg.what = 2;
                handler.sendMessage(msg);
            } catch (IOException e) {
                // On failure only the progress is closed. The pending register or code request is
                // not sent and no message is shown.
                Log.i("kaiwen", "版本更新:" + e.toString());
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                // A malformed version reply ends the same way: progress closed and the pending
                // request dropped.
                Log.i("kaiwen", "版本更新:" + e.toString());
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics library sees each period the screen is in front.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the update prompt so it does not outlive the activity's window.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
