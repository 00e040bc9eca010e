/*
 * Logs in with a phone number and an SMS code, and a version check runs before each server action
 * to supply the backend address. Both buttons validate input and record in mode what should
 * follow. They then reset StartActivity.close, show the progress screen and start versionTask. The
 * what 2 branch stores the address and starts getCodeTask or loginTask according to mode, and
 * those tasks report as what 1 and what 0. On success the session is saved and MainActivity opens.
 * Network or JSON failures post no message; they only close the progress screen.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.garnedor.mep.MyApplication;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.CountDownTimerUtils;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 验证码登录：手机号 + 短信验证码登录（登录类型 2）。
 * 和注册页一样，获取验证码和登录前都先做版本检查，以取得后台地址。
 */
public class AuthLoginActivity extends AppCompatActivity {
    private TextView back, get_auth, btn_login;
    private EditText edit_phone, edit_auth;
    /**
     * 版本检查之后要做的事："yanzhengma" 获取验证码，"denglu" 登录
     */
    private String mode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_login);

        // 全透明实现
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        back = (TextView) findViewById(R.id.back);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_auth = (EditText) findViewById(R.id.edit_auth);
        get_auth = (TextView) findViewById(R.id.get_auth);
        btn_login = (TextView) findViewById(R.id.btn_login);

        // Routes through onBackPressed so the back view and the system back key both reopen
        // LoginActivity.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        get_auth.setOnClickListener(getAuthClickListener);
        btn_login.setOnClickListener(loginClickListener);
    }

    /**
     * 登录页打开本页时已关闭自己，返回时重新打开密码登录页
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 判断是否为手机号：1 开头，第二位 3-9，共 11 位数字
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }
        // Example: "13812345678" matches, "12812345678" fails on the second digit, and 10- or
        // 12-digit input fails the length; the isEmpty check above keeps null from reaching
        // matches, which would throw.
        return mobiles.matches("^1[3-9]\\d{9}$");
    }

    //获取验证码
    View.OnClickListener getAuthClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // Only the phone format is checked here; the code field may be empty when requesting a
            // code.
            if (isMobileNO(edit_phone.getText().toString().trim())) {
                mode = "yanzhengma";
                StartActivity.close = false;
                showProgress.showProgress(AuthLoginActivity.this);
                // The code request is not sent yet; versionTask must first set the backend
                // address, and the handler's what 2 branch then starts getCodeTask.
                new Thread(versionTask).start();
            } else {
                Toast.makeText(getApplicationContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
            }
        }
    };

    //验证码登录
    View.OnClickListener loginClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            String phone = edit_phone.getText().toString().trim();
            String auth = edit_auth.getText().toString().trim();
            // Emptiness is tested before format, so an empty phone gets the empty-content toast
            // rather than the format toast.
            if (phone.equals("") || auth.equals("")) {
                Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
            } else if (!isMobileNO(phone)) {
                Toast.makeText(getApplicationContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
            } else {
                mode = "denglu";
                StartActivity.close = false;
                showProgress.showProgress(AuthLoginActivity.this);
                new Thread(versionTask).start();
            }
        }
    };

    /**
     * 版本检查，只为取得后台地址，结果 what 2
     */
    Runnable versionTask = new Runnable() {
        @Override
        public void run() {
            // Signed with the SHA-512 of a fresh uuid followed by MainActivity.token, together
            // with the saId held by MainActivity.
            String uuid = UUID.randomUUID().toString();
            RequestBody body = new FormBody.Builder().add("saId", MainActivity.saId).add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token)).build();
            Request request = new Request.Builder().url(StartActivity.getVersionUrl)
                    .header("Content-Type", "application/x-www-form-urlencoded").post(body).build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    // Closing the response releases the connection before the bad status is thrown
                    // as an IOException.
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("yudan", "版本更新:" + responseData);
                JSONObject object = new JSONObject(responseData);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", object.getString("retCode"));
                // getString throws JSONException when backendEnvironement is absent, so any reply
                // without it ends in the catch block instead of reaching the handler.
                data.putString("backendEnvironement", object.getString("backendEnvironement"));
                msg.setData(data);
                msg.what = 2;
                handler.sendMessage(msg);
            } catch (IOException e) {
                // No message is posted on failure, so the handler never runs: the progress screen
                // is closed and the user sees no toast.
                closeProgress();
                e.printStackTrace();
            } catch (JSONException e) {
                closeProgress();
                e.printStackTrace();
            }
        }
    };

    /**
     * 获取短信验证码，结果 what 1
     */
    Runnable getCodeTask = new Runnable() {
        @Override
        public void run() {
            // The body carries only the trimmed phone number, read from the EditText when the
            // thread runs.
            RequestBody body = new FormBody.Builder()
                    .add("phoneNum", edit_phone.getText().toString().trim())
                    .build();
            Request request = new Request.Builder().url(Urls.getCode)
                    .header("Content-Type", "application/x-www-form-urlencoded").post(body).build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("yudan", "获取验证码:" + responseData);
                JSONObject object = new JSONObject(responseData);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", object.getString("retCode"));
                msg.setData(data);
                msg.what = 1;
                handler.sendMessage(msg);
            } catch (IOException e) {
                closeProgress();
                e.printStackTrace();
            } catch (JSONException e) {
                closeProgress();
                e.printStackTrace();
            }
        }
    };

    /**
     * 验证码登录，type 2，验证码放在 dynamicCode；返回字段和密码登录相同，结果 what 0
     */
    Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            // Device fields are filled from static values of MyApplication, LoginActivity and
            // WelcomeActivity, and version takes LoginActivity.system.
            RequestBody body = new FormBody.Builder().add("type", "2").add("phoneNum", edit_phone.getText().toString().trim())
                    .add("dynamicCode", edit_auth.getText().toString().trim()).add("deviceToken", MyApplication.getDeviceId_2())
                    .add("deviceName", LoginActivity.model).add("realDeviceToken", WelcomeActivity.DEVICE_ID).add("system", "android")
                    .add("version", LoginActivity.system).build();
            Request request = new Request.Builder().url(Urls.Login).header("Content-Type", "application/x-www-form-urlencoded")
                    .post(body).build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("yudan", "验证码登录==" + responseData);
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                // Account fields are copied only on 200; if any of them is missing, getString
                // throws, nothing is posted, and the user stays here with the progress screen
                // closed.
                if (retCode.equals("200")) {
                    data.putString("token", object.getString("token"));
                    JSONObject account = object.getJSONObject("account");
                    data.putString("saId", account.getString("saId"));
                    data.putString("phoneNum", account.getString("phoneNum"));
                    data.putString("invitationCode", account.getString("invitationCode"));
                    data.putString("baichuanToken", account.getString("baichuanToken"));
                    data.putString("neteaseToken", account.getString("neteaseToken"));
                    data.putString("nickName", account.getString("nickName"));
                }
                msg.setData(data);
                msg.what = 0;
                handler.sendMessage(msg);
            } catch (IOException e) {
                closeProgress();
                e.printStackTrace();
            } catch (JSONException e) {
                closeProgress();
                e.printStackTrace();
            }
        }
    };

    /**
     * The single place where the three tasks' results become UI changes, dispatched on msg.what: 0
     * login, 1 code request, 2 version check.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String retCode = data.getString("retCode");
            switch (msg.what) {
                case 0:
                    if (retCode.equals("200")) {
                        final String phoneNum = data.getString("phoneNum");
                        // commit writes synchronously, so the session values are persisted before
                        // the MainActivity intent below is sent.
                        SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                        editor.putString("token", data.getString("token"));
                        editor.putString("saId", data.getString("saId"));
                        editor.putString("phoneNum", phoneNum);
                        editor.putString("invitationCode", data.getString("invitationCode"));
                        editor.putString("neteaseToken", data.getString("neteaseToken"));
                        editor.putString("nickName", data.getString("nickName"));
                        editor.commit();

                        // 阿里云推送别名设置
                        CloudPushService pushService = PushServiceFactory.getCloudPushService();
                        // The phone number becomes the push account; the result is only logged,
                        // and a failure is ignored, so login goes ahead either way.
                        pushService.bindAccount(phoneNum, new CommonCallback() {
                            @Override
                            public void onSuccess(String response) {
                                Log.i("yudan", "已与" + phoneNum + "绑定");
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMessage) {
                            }
                        });

                        // baichuanToken is not saved in preferences; it reaches MainActivity only
                        // as this intent extra.
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("baichuanToken", data.getString("baichuanToken"));
                        startActivity(intent);
                        finish();
                    } else if (retCode.equals("1001")) {
                        Toast.makeText(getApplicationContext(), "手机格式错误", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("1005")) {
                        Toast.makeText(getApplicationContext(), "手机验证码错误", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("1004")) {
                        Toast.makeText(getApplicationContext(), "账户已封号", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("1007")) {
                        Toast.makeText(getApplicationContext(), "账户已冻结", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("1009")) {
                        Toast.makeText(getApplicationContext(), "账户未注册", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    }
                    // Runs for every case 0 result, including success after finish was called, so
                    // the progress screen is closed on success as well.
                    closeProgress();
                    break;
                case 1:
                    // retCode here comes from getCodeTask; the countdown was already started in
                    // the what 2 branch whatever this result is.
                    if (retCode.equals("200")) {
                        Toast.makeText(getApplicationContext(), "发送验证码成功", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("1010")) {
                        Toast.makeText(getApplicationContext(), "生成验证码错误", Toast.LENGTH_SHORT).show();
                    }
                    closeProgress();
                    break;
                case 2:
                    if (retCode.equals("200")) {
                        //设置后台
                        StartActivity.backendEnvironement = data.getString("backendEnvironement") + "/restful";
                        Urls.url = data.getString("backendEnvironement");
                        // The progress screen stays open here; the what 1 or what 0 branch of the
                        // follow-up task closes it.
                        if (mode.equals("yanzhengma")) {
                            new Thread(getCodeTask).start();
                            // Given the get_auth view, a 30000 ms countdown ticking every 1000 ms
                            // (30 seconds) starts alongside the request, whatever the request's
                            // outcome.
                            CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(get_auth, 30000, 1000);
                            mCountDownTimerUtils.start();
                        } else if (mode.equals("denglu")) {
                            new Thread(loginTask).start();
                        }
                    } else {
                        if (retCode.equals("9999")) {
                            Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                        }
                        closeProgress();
                    }
                    break;
            }
        }
    };

    /**
     * 关闭加载动画
     */
    private void closeProgress() {
        // overridePendingTransition(0, 0) right after finish removes the exit animation; when no
        // progress activity exists yet, the flag is left for it to act on.
        if (DialogActivity.dialogActivity != null) {
            DialogActivity.dialogActivity.finish();
            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
        } else {
            StartActivity.close = true;
        }
    }
}
