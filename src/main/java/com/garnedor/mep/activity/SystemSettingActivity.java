/*
 * Builds an eight-row settings list and routes each tap by its position: clearing the cache,
 * opening other screens, checking for a new version, or logging out. The version check and the
 * logout run as Runnables on background threads. Each POSTs a signed form to the server and sends
 * the parsed reply to the main-thread `handler`, using `what` 0 for the version check and 1 for
 * logout. When a newer version is confirmed and storage permission is held, `downloadApk` streams
 * the file and reports to `mHandler`. `mHandler` updates the progress dialog and starts the system
 * installer only if the archive's package name and signatures match the installed app.
 */
package com.garnedor.mep.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.mineRecyclerItem;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.mineRecyclerAdapter;
import com.garnedor.mep.config.preference.Preferences;
import com.garnedor.mep.customView.DownloadUtil;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.singleClass.DataCleanManager;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemSettingActivity extends AppCompatActivity {
    private RecyclerView recycler_view;
    private mineRecyclerItem item;
    /**
     * Cases match the index of each label in `names`, so reordering that array without reordering
     * these cases sends taps to the wrong action; positions outside 0 to 7 do nothing.
     */
    mineRecyclerAdapter.OnItemClickListener itemClickListener = new mineRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            switch (position) {
                case 0://清除缓存
                    clearProfile();
                    break;
                case 1://更改密码
                    Intent intent = new Intent(getApplicationContext(), ChangePwdActivity.class);
                    startActivity(intent);
                    break;
                case 2://版本更新
                    // Runs on a new thread because OkHttp's `execute()` blocks; its result comes
                    // back through `handler` with `what` 0.
                    new Thread(networkTask).start();
                    break;
                case 3://帮助指南
                    Intent intent5 = new Intent(getApplicationContext(), InfoActivity.class);
                    // `InfoActivity` receives its page selector as a String extra, not an int.
                    intent5.putExtra("position", "5");//5帮助指南
                    startActivity(intent5);
                    break;
                case 4://用户协议
                    Intent intent6 = new Intent(getApplicationContext(), InfoActivity.class);
                    intent6.putExtra("position", "6");
                    startActivity(intent6);
                    break;
                case 5://联系我们
                    Intent intent7 = new Intent(getApplicationContext(), ContactUsActivity.class);
                    startActivity(intent7);
                    break;
                case 6://版权信息
                    Intent intent8 = new Intent(getApplicationContext(), Main2Activity.class);
                    startActivity(intent8);
                    break;
                case 7://退出登录
                    Logoff();
                    break;
            }
        }
    };
    /**
     * Filled once in `onCreate` and handed to the adapter, so the rows stay fixed for the life of
     * the screen.
     */
    private List<mineRecyclerItem> recyclerItemList = new ArrayList<>();
    /**
     * Array order sets the row position that `itemClickListener` switches on.
     */
    private String[] names = new String[]{"清除缓存", "更改密码", "版本更新", "帮助指南", "用户协议", "联系我们", "版权信息", "退出登录"};
    /**
     * Holds the update prompt so that `onRequestPermissionsResult` can dismiss it after a grant;
     * only `updateVersion` assigns it.
     */
    private Dialog dialog;
    /**
     * Installed version read in `onCreate`; `updateVersion` splits it on dots and expects at least
     * three numeric parts.
     */
    private String versionName;
    /**
     * Written by `networkTask` on its background thread and read by `onRequestPermissionsResult`
     * when the download resumes after a permission grant.
     */
    private String downloadUrl;
    private ImageView back;
    /**
     * `progress` and `text_progress` are reassigned each time a download dialog is built, and
     * `mHandler`'s progress case writes to whichever views were assigned last.
     */
    private ProgressBar progress;
    private TextView text_progress;
    private Dialog downloadDialog;
    /**
     * Created on the main thread, so it handles download callbacks there: `what` 0 carries a
     * failure text in `obj`, 1 carries the download URL in `obj`, and 2 carries a percentage in
     * `arg1`.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.cancel();
                    }
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Log.i("xiaowen", "apk下载完成");
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.cancel();
                    }
                    // Rebuilds the saved path from the URL's last path segment under the same
                    // external-storage directory that `downloadApk` passed to `DownloadUtil`; for
                    // example, `.../app-1.2.3.apk` gives `<storage>/app-1.2.3.apk`.
                    String apkName = msg.obj.toString().substring(msg.obj.toString().lastIndexOf("/") + 1);
                    String fileName = Environment.getExternalStorageDirectory() + File.separator + apkName;
                    // The file reaches the installer only when its package name and signature set
                    // match this app's, as checked by `isSignedLikeInstalledApp`.
                    if (!isSignedLikeInstalledApp(new File(fileName))) {
                        Toast.makeText(getApplicationContext(), "安装包校验失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    Log.i("xiaowen", "apk安装路径:" + fileName);
                    if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                        intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri apkUri = FileProvider.getUriForFile(SystemSettingActivity.this, "com.garnedor.mep.fileprovider", new File(fileName));
                        intent1.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        // `addFlags` is used here, not `setFlags`, so the read-permission flag set
                        // above is kept.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        intent1.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(intent1);
                    break;
                case 2:
                    Log.i("xiaowen", "" + msg.arg1);
                    // `arg1` is the percentage, so 42 shows "42%" and moves the bar to 42.
                    text_progress.setText(msg.arg1 + "%");
                    progress.setProgress(msg.arg1);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            // Supplies the installed `versionName` that `updateVersion` compares with the server's
            // version.
            pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, this);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        for (int i = 0; i < names.length; i++) {
            // Every row gets the same icon; only the label differs.
            item = new mineRecyclerItem(names[i], R.mipmap.home_checked);
            recyclerItemList.add(item);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.setHasFixedSize(true);
        mineRecyclerAdapter adapter = new mineRecyclerAdapter(recyclerItemList, "setting");
        recycler_view.setAdapter(adapter);
        //监听事件处理
        adapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * 清除缓存弹框
     */
    private void clearProfile() {
        // The dialog is a final local so that the two button listeners can dismiss it.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.clear_profile, null);
        dialog.setContentView(view);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView sure = (TextView) view.findViewById(R.id.sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The cache is cleared before the dialog closes and the toast confirms it.
                DataCleanManager.clearAllCache(getApplicationContext());
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "已清除", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * 退出登录提示弹框
     */
    private void Logoff() {
        // Reuses the `clear_profile` layout and replaces its title with the logout question.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.clear_profile, null);
        dialog.setContentView(view);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("确定退出登录？");
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView sure = (TextView) view.findViewById(R.id.sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dialog.dismiss();
                // Local login data is cleared only after the server confirms logout in `handler`
                // case 1, not here.
                new Thread(networkTask2).start();
            }
        });
        dialog.show();
    }

    /**
     * 退出登录之后清空数据
     */
    private void removeInfo() {
        // Overwrites the stored account and token with empty strings instead of removing the keys.
        Preferences.saveUserAccount("");
        Preferences.saveUserToken("");
    }

    /**
     * 版本更新
     */
    private void updateVersion(String version, final String url) {
        // Compares versions as major.minor.patch integers, not strings. For example, current 1.9.3
        // against server 1.10.0: majors are equal, 9 < 10, so an update is offered, whereas a
        // string comparison would rank "9" above "10". A version with fewer than three dot parts
        // throws `ArrayIndexOutOfBoundsException`, and a non-numeric part throws
        // `NumberFormatException`.
        int newMajor = Integer.parseInt(version.split("\\.")[0]);
        int newMinor = Integer.parseInt(version.split("\\.")[1]);
        int newPatch = Integer.parseInt(version.split("\\.")[2]);
        int curMajor = Integer.parseInt(versionName.split("\\.")[0]);
        int curMinor = Integer.parseInt(versionName.split("\\.")[1]);
        int curPatch = Integer.parseInt(versionName.split("\\.")[2]);
        boolean isUpdate = false;
        // The first differing part decides the result; a lower current part means an update, and a
        // higher one leaves `isUpdate` false.
        if (curMajor < newMajor) {
            isUpdate = true;
        } else if (curMajor == newMajor) {
            if (curMinor < newMinor) {
                isUpdate = true;
            } else if (curMinor == newMinor) {
                if (curPatch < newPatch) {
                    isUpdate = true;
                }
            }
        }
        if (isUpdate) {//判断是否需要更新
            dialog = new Dialog(this, R.style.dialog);
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.clear_profile, null);
            dialog.setContentView(view);
            // Not cancelable by back or outside touch, so the prompt closes only through its
            // buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText("检测到新版本，是否更新");
            TextView cancel = (TextView) view.findViewById(R.id.cancel);
            TextView sure = (TextView) view.findViewById(R.id.sure);
            // Hides cancel, which forces the update, whenever the current major or minor is below
            // the server's. For example, current 1.2.5 against server 1.3.0 is forced, while 1.2.5
            // against 1.2.6 differs only in patch and keeps cancel.
            if (curMajor < newMajor || curMinor < newMinor) { //判断是否需要强制更新
                cancel.setVisibility(View.GONE);
            }
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            sure.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // If either storage permission is missing, both are requested with request
                    // code 1 and the prompt stays open. The download then resumes in
                    // `onRequestPermissionsResult` using the `downloadUrl` field, which
                    // `networkTask` set to the same value as `url`.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //申请读取权限
                        ActivityCompat.requestPermissions(SystemSettingActivity.this, new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                1);
                    } else {
                        // Replaces the prompt with a non-cancelable progress dialog.
                        dialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(SystemSettingActivity.this);
                        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.download_progress_layout, null);
                        builder.setView(view);
                        downloadDialog = builder.create();
                        downloadDialog.setCancelable(false);
                        downloadDialog.setCanceledOnTouchOutside(false);
                        // `text_progress` and `progress` must be assigned before `downloadApk`
                        // starts, because progress messages write to them.
                        text_progress = (TextView) view.findViewById(R.id.text_progress);
                        progress = (ProgressBar) view.findViewById(R.id.progress);
                        downloadDialog.show();
                        downloadApk(url);
                    }


                }
            });
            dialog.show();
        } else {
            Toast.makeText(getApplicationContext(), "当前已是最新版本，无需更新", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 允许读取手机文件的权限 回调
     *
     * @param requestCode  请求码
     * @param permissions  权限   重点注意：可能返回的是数组包含多个权限
     * @param grantResults 授权结果
     * 此监听在api23以上才可
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only the request code 1 used for the storage permissions.
        if (requestCode == 1) {
            // Results follow the request order, WRITE then READ, and both must be granted. An
            // empty array, which the platform returns when the request is interrupted, falls into
            // the denied branch.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // `dialog` is still the update prompt left open while permission was requested.
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(SystemSettingActivity.this);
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

        // Passed on to the superclass so that fragments can still receive their own permission
        // results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 下载apk
     */
    private void downloadApk(final String url) {
        // Saves into the external storage root. Each callback only builds a Message for
        // `mHandler`, so the UI work runs on the main thread whichever thread `DownloadUtil` calls
        // back on.
        DownloadUtil.get().download(url, Environment.getExternalStorageDirectory().getPath(), new DownloadUtil.OnDownloadListener() {

            @Override
            public void onDownloadSuccess() {
                Message message = new Message();
                message.what = 1;
                // The URL travels with the success message so that `mHandler` can rebuild the
                // saved file name from it.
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
     * Requests the latest version. `sign` is the SHA-512 of the fresh uuid joined with
     * `MainActivity.token`, so every request carries a new digest tied to both values.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            OkHttpClient client = NetWorkRequest.getOkHttpClient();
            RequestBody requestBody = new FormBody
                    .Builder()
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request
                    .Builder()
                    .url(StartActivity.getVersionUrl)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // A non-2xx response is closed and turned into an `IOException` so that it takes
                // the same catch path as a network failure.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                } else {
                    String responseData = response.body().string();
                    Log.i("xiaowen", "版本更新:" + responseData);

                    // `getString` throws `JSONException` if any of `retCode`, `version` or
                    // `downloadUrl` is missing, so the reply needs all three.
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    String version = jsonObject.getString("version");
                    // Also kept in the field for the permission callback, besides being sent in
                    // the message.
                    downloadUrl = jsonObject.getString("downloadUrl");


                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("retCode", retCode);
                    data.putString("version", version);
                    data.putString("downloadUrl", downloadUrl);
                    msg.setData(data);
                    msg.what = 0;
                    // Only the main-thread handler touches UI, so the result is packed into a
                    // Bundle and sent with `what` 0.
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                // On a network or parse failure no message reaches `handler`. Instead,
                // `DialogActivity.dialogActivity` is finished without animation if it exists;
                // otherwise `StartActivity.close` is set.
                if (DialogActivity.dialogActivity != null) {//启动页关闭结束页面
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {  //dialog页面没有创建
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {//启动页关闭结束页面
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {  //dialog页面没有创建
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };
    /**
     * Reacts to the two server replies on the main thread: `what` 0 for the version check and 1
     * for logout. Return codes other than the three handled ones do nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://版本更新
                    Bundle data = msg.getData();
                    String retCode = data.getString("retCode");
                    // "9999" shows a system-error toast, "200" goes on to the version comparison,
                    // and "8888" sends the user to login.
                    if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("200")) {
                        String version = data.getString("version");
                        String downloadUrl = data.getString("downloadUrl");
                        updateVersion(version, downloadUrl);
                    } else if (retCode.equals("8888")) {
                        // `CLEAR_TASK` with `NEW_TASK` replaces the whole task, so back cannot
                        // return to this screen; the "status" extra is passed to `LoginActivity`.
                        Intent intent = new Intent(SystemSettingActivity.this.getApplicationContext(), LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("status", "diaoxian");
                        SystemSettingActivity.this.startActivity(intent);
                    }
                    break;
                case 1://退出登录
                    Bundle data2 = msg.getData();
                    String retCode2 = data2.getString("retCode");
                    if (retCode2.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode2.equals("200")) {
                        // A 200 reply with `res` false leaves the session in place and only shows
                        // a failure toast.
                        boolean res = data2.getBoolean("res");
                        if (res) {
                            Intent intent = new Intent(SystemSettingActivity.this.getApplicationContext(), LoginActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            SystemSettingActivity.this.startActivity(intent);
                            // After a confirmed logout, empties `saId` and `token` in the "data"
                            // preferences, clears `Preferences`, and logs out of the IM
                            // `AuthService`.
                            SharedPreferences sharedPreferences = SystemSettingActivity.this.getSharedPreferences("data", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("saId", "");
                            editor.putString("token", "");
                            // `commit` writes synchronously before returning, unlike `apply`.
                            editor.commit();
                            removeInfo(); // 退出登录之后清空数据
                            NIMClient.getService(AuthService.class).logout();
                        } else {
                            Toast.makeText(getApplicationContext(), "退出登录失败", Toast.LENGTH_SHORT).show();
                        }
                    } else if (retCode2.equals("8888")) {
                        Intent intent = new Intent(SystemSettingActivity.this.getApplicationContext(), LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("status", "diaoxian");
                        SystemSettingActivity.this.startActivity(intent);
                    }
                    break;
            }
        }
    };
    /**
     * Sends the same signed form as `networkTask` to `Urls.loginOff`; the reply must carry
     * `retCode` and a boolean `res`, and is sent to `handler` with `what` 1.
     */
    Runnable networkTask2 = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            OkHttpClient client = NetWorkRequest.getOkHttpClient();
            RequestBody requestBody = new FormBody
                    .Builder()
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request
                    .Builder()
                    .url(Urls.loginOff)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                } else {
                    String responseData = response.body().string();
                    Log.i("xiaowen", "退出登录==" + responseData);

                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    // `getBoolean` also accepts the strings "true" and "false", and throws
                    // `JSONException` if `res` is missing or of another type.
                    boolean res = jsonObject.getBoolean("res");

                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("retCode", retCode);
                    data.putBoolean("res", res);
                    msg.setData(data);
                    msg.what = 1;
                    // Failures below follow the same catch path as in `networkTask`.
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                if (DialogActivity.dialogActivity != null) {//启动页关闭结束页面
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {  //dialog页面没有创建
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {//启动页关闭结束页面
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {  //dialog页面没有创建
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * 检查安装包的包名和签名是否与当前应用一致
     */
    private boolean isSignedLikeInstalledApp(File apkFile) {
        PackageManager pm = getPackageManager();
        // Returns false if the archive cannot be parsed, declares another package name, or has no
        // signatures.
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)
                || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            Signature[] installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Equal lengths plus equal sets are both required. For example, installed {A} against
            // archive {A, A}: the sets match, but the lengths 1 and 2 differ, so the result is
            // false.
            return installed != null && installed.length == archiveInfo.signatures.length
                    && new HashSet<>(Arrays.asList(installed)).equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 去掉字符串中所有的"."
     */
    public static String GetDeleteShort(String str) {
        // For example, "1.2.3" becomes "123".
        return str.replace(".", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the `MobclickAgent.onPause` call so that analytics sessions follow the
        // screen's visibility.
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
        // Dismisses a download dialog that is still showing when the activity is destroyed, so its
        // window is not left attached.
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
    }
}
