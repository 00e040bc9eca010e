/*
 * Acts as a splash screen that decides where the app goes after launch: a login screen, the main
 * screen, or an update flow. When a token and saId are stored, onCreate starts a background
 * version check, and its reply reaches the main-thread handler. That reply either opens an update
 * dialog or starts the account lookup whose reply fills phoneNum and neteaseToken. The two-second
 * timer then routes on those fields unless needUpdate is set; in that case the dialog's buttons
 * take over, one downloading, verifying and installing a new APK through mHandler, the other
 * running the account lookup and routing when it answers. Background threads never touch views;
 * they post Messages to handler or mHandler instead.
 */
package com.garnedor.mep.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.DownloadUtil;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity {
    /**
     * Local version from the package manager, set in onCreate; updateVersion requires it to have
     * at least three dot-separated integer parts.
     */
    public static       String  versionName;
    /**
     * Endpoint that networkTask2 posts to; being public and static, other classes can read or
     * replace it before the check runs.
     */
    public static       String  getVersionUrl   = "https://backend.example/restful/setting/getVersion";
    /**
     * Filled by handler case 1 with the server-reported backend address plus "/restful", and
     * logged by networkTask.
     */
    public static       String  backendEnvironement    = "";
    /**
     * Set to true whenever a finished request or reply finds no DialogActivity instance to finish
     * instead.
     */
    public static       boolean close           = false;
    public static       boolean show            = false;
    /**
     * True once updateVersion has found a newer remote version; onFinish then does nothing, so the
     * update dialog's buttons drive navigation.
     */
    private             boolean needUpdate      = false;

    /**
     * token and saId are read from the "data" preferences in onCreate, and every request's body
     * and signature are built from them.
     */
    private String      token   = "";
    private String      saId    = "";
    /**
     * phoneNum and neteaseToken start empty and are filled only by a 200 account reply; the
     * routing in onFinish and handler case 2 sends the user to LoginActivity while either is
     * empty.
     */
    private String      phoneNum="";
    private String      baichuanToken="";
    private String      neteaseToken = "";
    private String      nickName="";

    /**
     * Set by handler case 1 so onRequestPermissionsResult can start the download after the
     * permission prompt, when updateVersion's url parameter is no longer in reach.
     */
    private String      downloadUrl;
    /**
     * Views inside the download dialog, assigned just before a download starts and updated by
     * mHandler case 2.
     */
    private ProgressBar progress;
    private TextView    text_progress;

    /**
     * dialog is the update prompt built in updateVersion; downloadDialog shows download progress
     * and is cancelled by mHandler on success or failure.
     */
    private Dialog dialog;
    private Dialog downloadDialog;

    /**
     * Receives the Messages that downloadApk builds from DownloadUtil callbacks: what 0 is a
     * failure with the error text in obj, 1 a success with the URL in obj, 2 progress with the
     * percentage in arg1. Created with the no-argument constructor while the activity is built, so
     * it runs on the main thread and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //下载失败
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.cancel();
                    }
                    Toast.makeText(getApplicationContext(), msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();

                    // A failed download sends the user to LoginActivity rather than back to the
                    // update prompt, which was dismissed before the download started.
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 1:
                    Log.i("devlog", "apk下载完成");
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.cancel();
                    }

                    // apkName is whatever follows the URL's last slash, e.g. "a/b/app.apk" gives
                    // "app.apk"; the install path joins it to the same external storage root that
                    // downloadApk hands to DownloadUtil.
                    String apkName = msg.obj.toString()
                            .substring(msg.obj.toString().lastIndexOf("/") + 1);
                    String fileName =
                            Environment.getExternalStorageDirectory() + File.separator + apkName;
                    Log.i("devlog", "apk安装路径:" + fileName);
                    // The file is installed only if isSignedLikeInstalled accepts it; otherwise it
                    // is deleted and the user leaves through LoginActivity, the same exit as a
                    // failed download.
                    if (!isSignedLikeInstalled(fileName)) {
                        new File(fileName).delete();
                        Toast.makeText(getApplicationContext(), "安装包校验失败",
                                Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(loginIntent);
                        finish();
                        break;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);  //跳转到安装页面
                    if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(StartActivity.this,
                                "com.garnedor.mep.fileprovider", new File(fileName));
                        i.setDataAndType(contentUri,
                                "application/vnd.android.package-archive");
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        i.setDataAndType(Uri.fromFile(new File(fileName)),
                                "application/vnd.android.package-archive");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(i);
                    break;
                case 2:
                    Log.i("devlog", "" + msg.arg1);
                    // arg1 is a percentage, e.g. 42 shows "42%" and sets the bar to 42, matching
                    // the ProgressBar default maximum of 100.
                    text_progress.setText(msg.arg1 + "%");
                    progress.setProgress(msg.arg1);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        //获取当前版本信息
        PackageManager pm = getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            // If the lookup fails the exception is only printed and versionName keeps its earlier
            // value, which is null in a fresh process.
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Starts the showProgress service; its static showProgress method is called later from the
        // update prompt's cancel button.
        Intent intent = new Intent(this, showProgress.class);
        startService(intent);

        // On API 21 and above the layout is drawn beneath a transparent status bar so the splash
        // fills the whole screen.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        //记录first的值
        SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
        // commit writes synchronously, unlike apply; "firstLog" is set to "no" on every launch.
        editor.putString("firstLog", "no");
        editor.commit();

        token = getSharedPreferences("data", MODE_PRIVATE).getString("token", "");
        saId = getSharedPreferences("data", MODE_PRIVATE).getString("saId", "");

        // The timer starts before any network work so the splash always lasts about two seconds;
        // the version check runs only with both credentials present, otherwise onFinish sends the
        // user straight to LoginActivity.
        countDownTimer.start();
        if (!token.equals("") && !saId.equals("")) {
            new Thread(networkTask2).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so MobclickAgent sees each period this screen is in the
        // foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    //自定义的一个启动屏幕结束后倒计时
    CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {
        // Runs for 2000 ms with a tick about every 1000 ms; onTick only logs whole seconds left,
        // e.g. 1999 ms logs "1".
        @Override
        public void onTick(long millisUntilFinished) {
            Log.i("devlog", millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            // Reads phoneNum and neteaseToken as they stand at this moment: if the account reply
            // has not reached handler yet, both are still empty and the user goes to
            // LoginActivity.
            if (!needUpdate) {
                if (token.equals("") || saId.equals("")) {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    if (phoneNum.equals("") || neteaseToken.equals("")) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("neteaseToken", "" + neteaseToken);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }
    };

    //版本号解析
    private void updateVersion(String version, final String url) {
        // Both strings are split on a literal dot (escaped for the regex) and must have at least
        // three integer parts, or ArrayIndexOutOfBoundsException or NumberFormatException is
        // thrown on the main thread.
        int  f1        = Integer.parseInt(version.split("\\.")[0]);  //云端1
        int  f2        = Integer.parseInt(version.split("\\.")[1]);  //云端2
        int  f3        = Integer.parseInt(version.split("\\.")[2]);  //云端3
        int  s1        = Integer.parseInt(versionName.split("\\.")[0]);//本地1
        int  s2        = Integer.parseInt(versionName.split("\\.")[1]);
        int  s3        = Integer.parseInt(versionName.split("\\.")[2]);
        // This local shadows the field of the same name, so the field is written explicitly
        // through StartActivity.this below.
        boolean needUpdate = false;  //是否需要更新
        // Compares part by part, with the first differing part deciding: local 1.2.3 against
        // remote 1.2.5 needs an update, while local 1.3.0 against remote 1.2.9 does not, since the
        // minor part decides before the patch is reached.
        if (s1 < f1) {
            needUpdate = true;
        } else if (s1 == f1) {
            if (s2 < f2) {
                needUpdate = true;
            } else if (s2 == f2) {
                if (s3 < f3) {
                    needUpdate = true;
                }
            }
        }

        if (needUpdate) {
            //更新弹框
            StartActivity.this.needUpdate = true;
            dialog = new Dialog(this, R.style.dialog);
            View view = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.clear_profile, null);
            dialog.setContentView(view);
            // Neither the back key nor an outside tap can close the prompt, so one of its two
            // buttons must be used.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView title  = (TextView) view.findViewById(R.id.title);
            TextView cancel = (TextView) view.findViewById(R.id.cancel);
            TextView sure   = (TextView) view.findViewById(R.id.sure);

            title.setText("检测到新版本，是否更新");
            // Cancel is hidden, forcing the update, when the major or minor part is behind: 1.2.3
            // to 1.3.0 hides it, 1.2.3 to 1.2.4 keeps it.
            if (s1 < f1 || s2 < f2) {
                cancel.setVisibility(View.GONE);//强制升级
            }
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining resets close, calls showProgress.showProgress and runs
                    // networkTask3 on a new thread; the prompt stays open until onDestroy
                    // dismisses it.
                    close = false;
                    showProgress.showProgress(StartActivity.this);
                    new Thread(networkTask3).start();
                }
            });

            sure.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // Both storage permissions are needed because the APK is written to and read
                    // from the external storage root; if either is missing, both are requested
                    // with code 1 and the download starts from onRequestPermissionsResult instead.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED || ContextCompat
                            .checkSelfPermission(getApplicationContext(),
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(StartActivity.this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    } else {
                        // This branch and the granted branch of onRequestPermissionsResult build
                        // the same progress dialog, so edits to one belong in the other.
                        dialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
                        View view = LayoutInflater.from(getApplicationContext())
                                .inflate(R.layout.download_progress_layout, null);
                        builder.setView(view);
                        downloadDialog = builder.create();
                        downloadDialog.setCancelable(false);
                        downloadDialog.setCanceledOnTouchOutside(false);
                        text_progress = (TextView) view.findViewById(R.id.text_progress);
                        progress = (ProgressBar) view.findViewById(R.id.progress);
                        downloadDialog.show();

                        downloadApk(url);
                    }
                }
            });
            dialog.show();
        } else {
            StartActivity.this.needUpdate = false;
            new Thread(networkTask).start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // length > 1 guards against the empty array Android delivers when the request is
            // interrupted; both requested permissions must be granted.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View view = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.download_progress_layout, null);
                builder.setView(view);
                downloadDialog = builder.create();
                downloadDialog.setCancelable(false);
                downloadDialog.setCanceledOnTouchOutside(false);
                text_progress = (TextView) view.findViewById(R.id.text_progress);
                progress = (ProgressBar) view.findViewById(R.id.progress);
                downloadDialog.show();

                // Uses the downloadUrl field, which handler case 1 set to the same value it passed
                // to updateVersion as url.
                downloadApk(downloadUrl);
            } else {
                // On denial only a toast appears; the update prompt stays up, so tapping sure
                // again asks for the permissions again.
                Toast.makeText(getApplicationContext(), "权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true only when the downloaded archive parses, carries at least one signature,
     * declares this app's package name, and its signature array equals the installed package's in
     * count and order per Arrays.equals; every other case, including a failed lookup of the
     * installed package, returns false.
     */
    private boolean isSignedLikeInstalled(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 下载apk
     */
    private void downloadApk(String url) {
        // Saves into the external storage root, the directory mHandler case 1 builds the install
        // path from; the callbacks only post Messages, leaving every view change to mHandler on
        // the main thread.
        DownloadUtil.get().download(url, Environment.getExternalStorageDirectory().getPath(),
                new DownloadUtil.OnDownloadListener() {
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
                    public void onDownloadFailed(String msg) {
                        Message message = new Message();
                        message.obj = msg;
                        message.what = 0;
                        mHandler.sendMessage(message);
                    }
                });
    }

    /**
     * Account lookup, run when a version check finds no update; it posts what 0 to handler. On
     * failure it posts nothing, so phoneNum stays empty and onFinish routes to LoginActivity.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            Log.i("devlog", "backendEnvironement==" + backendEnvironement);
            Log.i("devlog", "自动登录==" + Urls.getAccountBySignature);
            // A fresh UUID per request is sent with sign, which is
            // EncryptionHelper.getStringSHA512 of that UUID followed by the stored token, so the
            // token itself is not in the body.
            String uuid = UUID.randomUUID().toString();

            RequestBody requestBody = new FormBody.Builder()
                    .add("saId", saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + token))
                    .build();

            Request request = new Request.Builder()
                    .url(Urls.getAccountBySignature)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx response is closed before throwing so its connection is released, and
                // the IOException lands in the same catch as network errors.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String result = response.body().string();

                Log.i("devlog", "自动登录==" + response.code());
                JSONObject json      = new JSONObject(result);
                String     retCode   = json.getString("retCode");
                // The value is discarded, but the call still throws JSONException when
                // "retMessage" is absent, turning such a reply into a failure with no message
                // posted.
                json.getString("retMessage");

                Message msg = new Message();
                Bundle  data= new Bundle();
                data.putString("retCode", retCode);
                // Account fields are read only for code 200; if any is missing the JSONException
                // skips the post entirely.
                if (retCode.equals("200")) {
                    JSONObject account    = json.getJSONObject("account");
                    String phoneNum       = account.getString("phoneNum");
                    data.putString("phoneNum", phoneNum);
                    String invitationCode = account.getString("invitationCode");
                    data.putString("invitationCode", invitationCode);
                    String neteaseToken   = account.getString("neteaseToken");
                    data.putString("neteaseToken", neteaseToken);
                    String nickName       = account.getString("nickName");
                    data.putString("nickName", nickName);
                }

                msg.setData(data);
                msg.what= 0;
                handler.sendMessage(msg);
            } catch (IOException e) {
                // DialogActivity.dialogActivity is a static reference; when it is set that
                // activity is finished without a transition animation, otherwise close is set
                // instead.
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * Version check, started from onCreate only when both credentials are stored; it posts what 1
     * to handler. All four keys must be in the reply, whatever retCode is, or JSONException skips
     * the post and nothing but the timer moves the user on.
     */
    Runnable networkTask2 = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("saId", saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + token))
                    .build();

            Request request = new Request.Builder()
                    .url(getVersionUrl)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String result = response.body().string();

                Log.i("devlog", "版本更新:"+result);
                JSONObject json    =new JSONObject(result);
                String     retCode =json.getString("retCode");
                String     version =json.getString("version");
                String     downloadUrl=json.getString("downloadUrl");
                // This local shadows the static field, which is written only in handler case 1
                // once retCode is 200.
                String     backendEnvironement=json.getString("backendEnvironement");

                Message    msg     =new Message();
                Bundle     data    =new Bundle();
                data.putString("retCode", retCode);
                data.putString("backendEnvironement",backendEnvironement);
                data.putString("version", version);
                data.putString("downloadUrl", downloadUrl);

                msg.setData(data);
                msg.what= 1;
                handler.sendMessage(msg);
            } catch (IOException e) {
                Log.i("devlog", "版本更新:"+e.toString());
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                Log.i("devlog", "版本更新:"+e.toString());
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * Same request as networkTask, but it posts what = 2 so the handler navigates: to MainActivity
     * on success, to LoginActivity on any other code. A failed request leaves the user on this screen.
     */
    Runnable networkTask3 = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();

            RequestBody requestBody = new FormBody.Builder()
                    .add("saId", saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + token))
                    .build();

            Request request = new Request.Builder()
                    .url(Urls.getAccountBySignature)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String result = response.body().string();

                Log.i("devlog", "自动登录==" + response.code());
                JSONObject json      = new JSONObject(result);
                String     retCode   = json.getString("retCode");
                json.getString("retMessage");

                Message msg       = new Message();
                Bundle  data      = new Bundle();
                data.putString("retCode", retCode);
                if (retCode.equals("200")) {
                    JSONObject account    = json.getJSONObject("account");
                    String phoneNum       = account.getString("phoneNum");
                    data.putString("phoneNum", phoneNum);
                    String invitationCode = account.getString("invitationCode");
                    data.putString("invitationCode", invitationCode);
                    String neteaseToken   = account.getString("neteaseToken");
                    data.putString("neteaseToken", neteaseToken);
                    String nickName       = account.getString("nickName");
                    data.putString("nickName", nickName);
                }

                msg.setData(data);
                msg.what= 2;
                handler.sendMessage(msg);
            } catch (IOException e) {
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on the main thread like mHandler; what 0 comes from networkTask, 1 from networkTask2
     * and 2 from networkTask3, and every sender puts retCode in the Bundle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle data= msg.getData();
                    String retCode   = data.getString("retCode");

                    if (retCode.equals("200")) {
                        // On 200 the profile fields are saved to the "data" preferences with
                        // commit, then kept in fields for the routing checks.
                        SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                        editor.putString("phoneNum",data.getString("phoneNum"));
                        editor.putString("invitationCode",data.getString("invitationCode"));
                        editor.putString("nickName",data.getString("nickName"));
                        editor.commit();

                        phoneNum=data.getString("phoneNum");
                        //绑定账号
                        CloudPushService pushService = PushServiceFactory.getCloudPushService();
                        String phn=phoneNum;
                        // Binds the push service account to the phone number; a failure is ignored
                        // and a success only logs saId.
                        pushService.bindAccount(phn, new CommonCallback() {
                            @Override
                            public void onSuccess(String response) {
                                Log.i("devlog", "已与" + saId + "绑定");
                            }
                            @Override
                            public void onFailed(String errorCode, String errorMessage) {

                            }
                        });

                        // Set right after bindAccount returns, not in its callback, so routing
                        // does not depend on whether binding succeeds.
                        neteaseToken =data.getString("neteaseToken");

                    } else if (retCode.equals("9999")) {
                        // 9999 shows a generic error toast; 8888 and any other code do nothing
                        // here, leaving phoneNum empty.
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {

                    }
                    // Runs for every code, matching what the catch blocks in networkTask do on
                    // failure.
                    if(DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else{
                        StartActivity.close = true;
                    }
                    break;
                case 1:
                    data                  = msg.getData();
                    retCode               = data.getString("retCode");
                    // Any code but 200 leaves needUpdate false and starts no account lookup, so
                    // onFinish routes to LoginActivity.
                    if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT)
                                .show();
                    } else if (retCode.equals("200")) {
                        String version        = data.getString("version");
                        // Set before updateVersion so networkTask, started from it, logs the new
                        // backendEnvironement and onRequestPermissionsResult can reach downloadUrl
                        // later; a reported value X becomes X/restful here while Urls.url keeps X.
                        downloadUrl           = data.getString("downloadUrl");
                        backendEnvironement   = data.getString("backendEnvironement")+"/restful";
                        Urls.url              = data.getString("backendEnvironement");
                        //版本解析
                        updateVersion(version, downloadUrl);
                    } else if (retCode.equals("8888")) {

                    }
                    break;
                case 2:
                    data                  = msg.getData();
                    retCode               = data.getString("retCode");

                    // Same saving and push binding as case 0; changes to one belong in the other.
                    if (retCode.equals("200")) {
                        SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                        editor.putString("phoneNum",data.getString("phoneNum"));
                        editor.putString("invitationCode",data.getString("invitationCode"));
                        editor.putString("nickName",data.getString("nickName"));
                        editor.commit();

                        phoneNum=data.getString("phoneNum");
                        //绑定账号
                        CloudPushService pushService = PushServiceFactory.getCloudPushService();
                        String phn=phoneNum;
                        pushService.bindAccount(phn, new CommonCallback() {
                            @Override
                            public void onSuccess(String response) {
                                Log.i("devlog", "已与" + saId + "绑定");
                            }
                            @Override
                            public void onFailed(String errorCode, String errorMessage) {

                            }
                        });

                        neteaseToken =data.getString("neteaseToken");
                    }else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT)
                                .show();
                    } else if (retCode.equals("8888")) {

                    }

                    // Same routing as the timer's onFinish, for any code: without a 200 reply
                    // phoneNum stays empty and the user goes to LoginActivity. It is repeated here
                    // because the timer has already finished without navigating.
                    if (token.equals("") || saId.equals("")) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        if(phoneNum.equals("") || neteaseToken.equals("")){
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }else{
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("neteaseToken", "" + neteaseToken);
                            startActivity(intent);
                            finish();
                        }
                    }

                    // Still runs after the navigation above because finish only schedules this
                    // activity's destruction.
                    if(DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else{
                        StartActivity.close = true;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The update prompt is never dismissed on the decline path, so this is where it goes away,
        // keeping its window from outliving the activity.
        if(dialog!=null){
            dialog.dismiss();
        }
    }
}
