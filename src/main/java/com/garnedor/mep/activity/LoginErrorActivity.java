/*
 * Runs a phone-and-password login with a locally drawn image captcha, and puts a version check in
 * front of the credential request. The login button checks the inputs and the captcha, then
 * networkTask2 posts to StartActivity.getVersionUrl on a worker thread; its reply reaches handler
 * case 1, which repoints the backend URLs and calls updateVersion. updateVersion either starts
 * networkTask directly or shows an update prompt: its skip button starts the login, and its
 * confirm button downloads an APK through DownloadUtil, with progress and the install intent
 * handled by mHandler. networkTask posts the credentials to Urls.Login, and handler case 0 either
 * stores the session in the "data" preferences, binds the push account and opens MainActivity, or
 * toasts the error code. Both requests read and write static fields on StartActivity, MainActivity
 * and DialogActivity, and both worker tasks report back only through Handler messages.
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
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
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

public class LoginErrorActivity extends AppCompatActivity{

    /**
     * Progress dialog shown while the APK downloads; it is built anew each time a download starts
     * and cancelled by mHandler on success or failure.
     */
    private Dialog downloadDialog;
    private TextView textView;
    /**
     * Update prompt built by updateVersion; it is dismissed before a download, cancelled once a
     * login reply is handled, and dismissed in onDestroy.
     */
    private Dialog dialog;
    /**
     * Bound together with text_progress only when a download dialog is built, so mHandler's
     * progress case depends on that setup having run before downloadApk.
     */
    private ProgressBar progress;
    /**
     * Download address from the last version reply, kept here because onRequestPermissionsResult
     * cannot reach the url captured by the confirm button's listener.
     */
    private String downloadUrl;
    private TextView btn_login,btn_guang,btn_auth_login,text_progress;
    private ImageView img_see,img_auth;
    private EditText edit_phone,edit_pwd,edit_img;


    /**
     * Lays out the screen under a transparent status bar on Lollipop and later, binds the views,
     * then shows a first captcha image; initData must run before the captcha line because it
     * assigns img_auth.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_error);

        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets the content extend beneath the status
        // bar, which the transparent colour then reveals.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();

            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        initData();
        // The login listener reads the expected captcha text back from the same Code singleton, so
        // this image and that check must come from one instance.
        img_auth.setImageBitmap(Code.getInstance().createBitmap());
    }

    /**
     * Binds the views and attaches the listener fields declared further down; those fields are
     * initialised during construction, so they already exist when onCreate calls this.
     */
    private void initData() {
        btn_login = (TextView) findViewById(R.id.btn_login);

        btn_guang = (TextView) findViewById(R.id.btn_guang);
        btn_guang.setOnClickListener(onGuangClickListener);

        btn_auth_login = (TextView) findViewById(R.id.btn_auth_login);
        btn_auth_login.setOnClickListener(onAuthLoginClickListener);

        edit_phone = (EditText) findViewById(R.id.edit_phone);

        edit_pwd = (EditText) findViewById(R.id.edit_pwd);

        edit_img = (EditText) findViewById(R.id.edit_img);

        img_see = (ImageView) findViewById(R.id.img_see);
        img_auth = (ImageView) findViewById(R.id.img_auth);
        img_auth.setOnClickListener(onImageRefreshClickListener);

        img_see.setOnClickListener(onPasswordToggleClickListener);

        btn_login.setOnClickListener(onLoginClickListener);

        textView = (TextView) findViewById(R.id.textView);
        // Opens RegiseterActivity without finishing this screen, so going back returns here.
        textView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(getApplicationContext(),RegiseterActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Reports page start and end to Umeng analytics; the onResume and onPause calls must stay
     * paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Decides whether the server's version is newer than StartActivity.versionName, and if it is
     * not, goes straight to the login request. Both strings must have at least three dot-separated
     * integer parts, or the split and parse throw on the main thread.
     */
    private void updateVersion(String version,String url){

        // The parts are compared as numbers rather than text, so 1.10.0 counts as newer than
        // 1.9.5.
        int new1 = Integer.parseInt(version.split("\\.")[0]);
        int new2 = Integer.parseInt(version.split("\\.")[1]);
        int new3 = Integer.parseInt(version.split("\\.")[2]);

        int old1 = Integer.parseInt(StartActivity.versionName.split("\\.")[0]);
        int old2 = Integer.parseInt(StartActivity.versionName.split("\\.")[1]);
        int old3 = Integer.parseInt(StartActivity.versionName.split("\\.")[2]);

        // Compares part by part: a lower major part decides at once, and later parts count only
        // when the earlier ones are equal. For installed 1.2.3 against server 1.2.5, the first two
        // parts match and 3<5 sets update; against 1.1.9, old2>new2 leaves it false.
        boolean update = false;
        if(old1<new1){
            update = true;
        }else if(old1 == new1){
            if(old2<new2){
                update = true;
            }else if(old2==new2){
                if(old3<new3){
                    update = true;
                }
            }
        }
        if(update) {
            dialog = new Dialog(this, R.style.dialog);
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.clear_profile,null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText("检测到新版本，是否更新");

            TextView cancel = (TextView) view.findViewById(R.id.cancel);
            TextView sure = (TextView) view.findViewById(R.id.sure);

            // Hides the skip button, which forces the update, when the installed major or minor
            // part is lower. Installed 1.2.3 against server 1.3.0 gives 2<3, so there is no skip;
            // against 1.2.9 the skip button stays.
            if(old1<new1||old2<new2){
                cancel.setVisibility(View.GONE);
            }
            // Skipping runs the same login path as the no-update branch: clear
            // StartActivity.close, show the waiting indicator, and post the credentials on a
            // worker thread. The prompt stays open and is cancelled by handler case 0 when the
            // login reply is handled.
            cancel.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                        StartActivity.close = false;
                        showProgress.showProgress(LoginErrorActivity.this);
                        new Thread(networkTask).start();
                }
            });

            sure.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {

                    // Both storage permissions are required because the APK is written to the
                    // external storage root and later opened from there for installation.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {

                        // The prompt is dismissed before the progress dialog appears, and the
                        // progress views are bound before downloadApk so that mHandler's updates
                        // find them.
                        dialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginErrorActivity.this);
                        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.download_progress_layout,null);
                        builder.setView(view);
                        downloadDialog = builder.create();
                        downloadDialog.setCancelable(false);
                        downloadDialog.setCanceledOnTouchOutside(false);
                        text_progress = (TextView)view.findViewById(R.id.text_progress);
                        progress = (ProgressBar)view.findViewById(R.id.progress);
                        downloadDialog.show();

                        downloadApk(url);

                    } else {
                        // Request code 1 is the value onRequestPermissionsResult matches; on a
                        // grant, that method repeats this download setup using the downloadUrl
                        // field.
                        ActivityCompat.requestPermissions(LoginErrorActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                }
            });

            dialog.show();
        }else{
            // No newer version, so the credential request starts right away with the waiting
            // indicator shown.
            StartActivity.close = false;
            showProgress.showProgress(LoginErrorActivity.this);
            new Thread(networkTask).start();
        }
    }

    /**
     * Handles the answer to the storage request made by the confirm button. Both results must be
     * granted; a denial or an interrupted request only shows a toast and leaves the update prompt
     * open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 1) {
            // grantResults is empty when the permission request was interrupted
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED&&grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // Same steps as the confirm button's granted branch, so a change to either
                    // must be made in both.
                    dialog.dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginErrorActivity.this);
                    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.download_progress_layout,null);
                    builder.setView(view);
                    downloadDialog = builder.create();
                    downloadDialog.setCancelable(false);
                    downloadDialog.setCanceledOnTouchOutside(false);
                    text_progress = (TextView)view.findViewById(R.id.text_progress);
                    progress = (ProgressBar)view.findViewById(R.id.progress);
                    downloadDialog.show();

                    // Uses the field rather than a parameter; handler case 1 stored the address
                    // there before it called updateVersion.
                    downloadApk(downloadUrl);

            }else {
                Toast.makeText(getApplicationContext(),"权限被拒绝",Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts a download into the external storage root and turns each DownloadUtil callback into a
     * message for mHandler, so UI changes happen on mHandler's thread: what 1 carries the url,
     * what 2 the percentage in arg1, and what 0 the failure text.
     */
    private void downloadApk(final String url){
        DownloadUtil.get().download(url, Environment.getExternalStorageDirectory().getPath(),
                new DownloadUtil.OnDownloadListener() {

                    @Override
                    public void onDownloadSuccess() {
                        Message message = new Message();
                        message.what = 1;
                        // The url travels with the success message because mHandler rebuilds the
                        // saved file's path from its last segment.
                        message.obj = url;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onDownloading(int progress) {
                        Message message = new Message();
                        message.arg1=progress;
                        message.what = 2;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onDownloadFailed(String string) {
                        Message message = new Message();
                        message.obj=string;
                        message.what=0;
                        mHandler.sendMessage(message);
                    }
                });
    }
    /**
     * Created during construction on the main thread, so its messages are handled there; the
     * download callbacks post here instead of touching views directly.
     */
    private Handler mHandler=new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Failure closes the progress dialog if it is showing and toasts the reported
                // text; the prompt was already dismissed, so the user is left on the login screen.
                case 0:
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.cancel();
                    }
                    Toast.makeText(getApplicationContext(),msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    break;
                case 1://succeed download
                    Log.i("appdev","apk下载完成");
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.cancel();
                    }
                    // The file name is the part after the last slash of the download URL. For
                    // example, a URL ending in /files/app.apk gives app.apk, and the path becomes
                    // the external storage root plus that name.
                    String name = msg.obj.toString().substring(msg.obj.toString().lastIndexOf("/") + 1);
                    String str = Environment.getExternalStorageDirectory() + File.separator + name;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Log.i("appdev","apk安装路径:"+str);
                    // From API 24 a file URI cannot be handed to another app, so a content URI
                    // from the FileProvider authority is used with a read grant; older versions
                    // get the plain file URI.
                    if (Build.VERSION.SDK_INT >= 24) {
                        // setFlags replaces any existing flags and addFlags then adds NEW_TASK, so
                        // both flags end up set.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(LoginErrorActivity.this, "com.garnedor.mep.fileprovider", new File(str));
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        intent.setDataAndType(Uri.fromFile(new File(str)), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(intent);
                    break;
                // msg.arg1 is the value from onDownloading; for example, 42 shows as "42%" and is
                // set on the bar.
                case 2:
                    Log.i("appdev",msg.arg1+"");
                    text_progress.setText(msg.arg1+"%");
                    progress.setProgress(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens MainActivity with the action extra fromGuang and keeps this screen in the back stack.
     */
    View.OnClickListener onGuangClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("action","fromGuang");
            startActivity(intent);
        }
    };

    /**
     * Switches to AuthLoginActivity and finishes this screen; overridePendingTransition(0, 0)
     * suppresses the transition animation.
     */
    View.OnClickListener onAuthLoginClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            Intent intent = new Intent(getApplicationContext(), AuthLoginActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    };

    /**
     * Draws a fresh captcha; the login check reads the expected value from the same Code
     * singleton, so the old answer no longer matches.
     */
    View.OnClickListener onImageRefreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            img_auth.setImageBitmap(Code.getInstance().createBitmap());
        }
    };

    /**
     * Validates the input on the main thread and then starts the version check, not the login
     * itself; the credential request follows only through handler case 1 and updateVersion.
     */
    View.OnClickListener onLoginClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {

            String phone = edit_phone.getText().toString().trim();
            String pwd = edit_pwd.getText().toString().trim();

            // Both inputs are trimmed first, so input made only of spaces counts as empty.
            if(phone.equals("")||pwd.equals("")){
                Toast.makeText(getApplicationContext(),"内容不能为空",Toast.LENGTH_SHORT).show();
            }else {
                String img = edit_img.getText().toString().trim();
                // The captcha comparison is exact and case-sensitive after trimming.
                if(img.equals(Code.getInstance().getCode())){
                    new Thread(networkTask2).start();
                }else {
                    Toast.makeText(getApplicationContext(),"图形验证码错误",Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Starts at 1, so the first tap reveals the password: odd counts reveal and even counts mask.
     * Taps 1 and 3 show plain text, and tap 2 masks it again.
     */
    private int clickCount = 1;
    View.OnClickListener onPasswordToggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(clickCount % 2 == 1){
                edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                img_see.setImageResource(R.mipmap.see_pwd_white);
            }else {
                edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                img_see.setImageResource(R.mipmap.see_pwd);
            }
            clickCount++;
        }
    };

    /**
     * Posts the login form to Urls.Login on a worker thread and hands the parsed reply to handler
     * case 0. The phone and password fields are read again at send time, together with device
     * details from MyApplication, LoginActivity and WelcomeActivity.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            //申请处理
            RequestBody requestBody = new FormBody.Builder()
                    .add("type","1")
                    .add("phoneNum",edit_phone.getText().toString().trim())
                    .add("password",edit_pwd.getText().toString().trim())
                    .add("deviceToken", MyApplication.getDeviceId_2())
                    .add("deviceName",LoginActivity.model)
                    .add("system","android")
                    .add("version",LoginActivity.system)
                    .add("realDeviceToken",WelcomeActivity.DEVICE_ID)//手机内唯一的DeviceID
                    .build();

            final Request request = new Request.Builder()
                    .url(Urls.Login)//连接服务器
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status closes the response and is thrown as IOException, so it goes
                // through the same cleanup as the first catch block.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                // string() reads the whole body into memory and closes it.
                String responseData = response.body().string();//获取服务器返回的消息

                JSONObject jsonObject = new JSONObject(responseData);
                // getString throws JSONException when a key is missing, so invalidateAttampts,
                // retCode, retMessage and token must all be present even in an error reply;
                // otherwise no message reaches handler and only the catch cleanup runs.
                String invalidateAttampts = jsonObject.getString("invalidateAttampts");
                String retCode = jsonObject.getString("retCode");
                String retMessage = jsonObject.getString("retMessage");
                String token = jsonObject.getString("token");

                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode",retCode);
                bundle.putString("token",token);
                bundle.putString("invalidateAttampts",invalidateAttampts);
                // Only a 200 reply carries the account object; its six fields go into the bundle
                // for handler case 0 to store.
                if(retCode.equals("200")){
                    JSONObject account = jsonObject.getJSONObject("account");
                    String saId = account.getString("saId");
                    bundle.putString("saId",saId);
                    String phoneNum = account.getString("phoneNum");
                    bundle.putString("phoneNum",phoneNum);
                    String invitationCode = account.getString("invitationCode");
                    bundle.putString("invitationCode",invitationCode);
                    String baichuanToken = account.getString("baichuanToken");
                    bundle.putString("baichuanToken",baichuanToken);
                    bundle.putString("neteaseToken",account.getString("neteaseToken"));
                    bundle.putString("nickName",account.getString("nickName"));
                }
                // what 0 routes this bundle to handler's login branch; networkTask2 uses what 1.
                message.what = 0;
                message.setData(bundle);
                handler.sendMessage(message);
            } catch (IOException e) {
                // A network or status failure ends the waiting state without sending a message: it
                // finishes DialogActivity's static instance when one is set and otherwise sets
                // StartActivity.close to true. No toast is shown on this path.
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }catch (JSONException e) {
                // A malformed or incomplete JSON reply gets the same cleanup.
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * Receives both worker tasks' results on the main thread: what 0 is the login reply from
     * networkTask, and what 1 is the version reply from networkTask2.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Bundle bundle = msg.getData();
                    final String retCode = bundle.getString("retCode");
                    String token = bundle.getString("token");
                    String invalidateAttampts = bundle.getString("invalidateAttampts");
                    String saId = bundle.getString("saId");
                    String invitationCode = bundle.getString("invitationCode");
                    // On 200 the session is saved, the push account is bound and MainActivity is
                    // opened. Each listed error code has its own toast, and any other code, such
                    // as 1008, shows nothing. The cleanup after the chain runs for every code.
                    if(retCode.equals("200")){
                        //成功将账号写入data中，MainActivity获取账号信息
                        String phoneNum = bundle.getString("phoneNum");
                        String baichuanToken = bundle.getString("baichuanToken");
                        // baichuanToken is not written to the preferences; it is passed to
                        // MainActivity as an intent extra instead.
                        SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("token", token);
                        editor.putString("saId", saId);
                        editor.putString("invitationCode",invitationCode);
                        editor.putString("phoneNum",phoneNum);
                        editor.putString("neteaseToken",bundle.getString("neteaseToken"));
                        editor.putString("nickName",bundle.getString("nickName"));
                        // commit writes synchronously before MainActivity starts, so the new
                        // screen can read these values at once.
                        editor.commit();

                        //与阿里云推送绑定
                        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
                        // Binds the Alibaba Cloud push account to the phone number; a failed bind
                        // is ignored and does not stop the move to MainActivity.
                        pushService.bindAccount(phoneNum, new CommonCallback() {
                            @Override
                            public void onSuccess(String response) {
                                Log.i("appdev","已与"+saId+"绑定");
                            }
                            @Override
                            public void onFailed(String errorCode, String errorMessage) {
                            }
                        });

                        // finish removes the login screen, so going back from MainActivity does
                        // not return here.
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("baichuanToken",baichuanToken);
                        startActivity(intent);
                        finish();
                    }else if(retCode.equals("1001")){
                        Toast.makeText(getApplicationContext(),"手机格式错误",Toast.LENGTH_SHORT).show();
                    }else if(retCode.equals("1002")){
                        Toast.makeText(getApplicationContext(),"密码格式错误",Toast.LENGTH_SHORT).show();
                    }else if(retCode.equals("1003")){
                        Toast.makeText(getApplicationContext(),"密码错误",Toast.LENGTH_SHORT).show();
                    }else if(retCode.equals("1004")){
                        Toast.makeText(getApplicationContext(),"账户已封号",Toast.LENGTH_SHORT).show();
                    }else if(retCode.equals("1005")){
                        Toast.makeText(getApplicationContext(),"手机验证码错误",Toast.LENGTH_SHORT).show();
                    }else if(retCode.equals("1006")){
                        Toast.makeText(getApplicationContext(),"密码输错六次，请联系客服",Toast.LENGTH_SHORT).show();
                    }else if(retCode.equals("1007")){
                        Toast.makeText(getApplicationContext(),"账户已冻结",Toast.LENGTH_SHORT).show();
                    }else if(retCode.equals("1009")){
                        Toast.makeText(getApplicationContext(),"账户未注册",Toast.LENGTH_SHORT).show();
                    }else if(retCode.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }
                    // Ends the waiting state started before networkTask, in the same way as the
                    // worker's catch blocks.
                    if(DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0,0);
                    }else {
                        StartActivity.close = true;
                    }
                    // Cancels the update prompt, which stays open when the user chose to skip the
                    // update.
                    if(dialog!=null){
                        dialog.cancel();
                    }
                    break;
                case 1:
                    // For the version reply, 9999 shows a toast, 200 continues to updateVersion,
                    // and 8888 or any other code does nothing more.
                    Bundle bundle2 = msg.getData();
                    String retCode2 = bundle2.getString("retCode");
                    if(retCode2.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if(retCode2.equals("200")){
                        String version = bundle2.getString("version");
                        // Stored in the field so that a later permission grant can start the same
                        // download.
                        downloadUrl = bundle2.getString("downloadUrl");
                        // Points both the restful base on StartActivity and Urls.url at the
                        // backend the server named, before updateVersion continues the flow.
                        StartActivity.backendEnvironement = bundle2.getString("backendEnvironement")+"/restful";
                        Urls.url = bundle2.getString("backendEnvironement");
                        updateVersion(version,downloadUrl);
                    }else if(retCode2.equals("8888")){

                    }
                    break;
            }
        }
    };

    /**
     * Posts the version check on a worker thread with saId from MainActivity and a sign value,
     * which is the getStringSHA512 digest of a fresh random UUID followed by MainActivity.token.
     * The parsed reply goes to handler case 1.
     */
    Runnable networkTask2 = new Runnable() {
        @Override
        public void run() {
            //申请处理
            String uuid = UUID.randomUUID().toString();

            // A new UUID for each request makes every sign value different, even when the token is
            // the same.
            RequestBody requestBody = new FormBody.Builder()
                    .add("saId",MainActivity.saId)
                    .add("uuid",uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .build();

            final Request request = new Request.Builder()
                    .url(StartActivity.getVersionUrl)//连接服务器
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();//获取服务器返回的消息
                Log.i("appdev","版本更新:"+responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                // All four keys are read before retCode is checked, so a reply without version,
                // downloadUrl or backendEnvironement goes to the JSONException catch even when
                // retCode is 9999.
                String retCode = jsonObject.getString("retCode");
                String version = jsonObject.getString("version");
                String downloadUrl = jsonObject.getString("downloadUrl");
                String backendEnvironement = jsonObject.getString("backendEnvironement");

                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode",retCode);
                bundle.putString("backendEnvironement",backendEnvironement);
                bundle.putString("version",version);
                bundle.putString("downloadUrl",downloadUrl);
                message.setData(bundle);
                message.what = 1;
                handler.sendMessage(message);
            } catch (IOException e) {
                Log.i("appdev","版本更新:"+e.toString());
                // On failure the login never proceeds: the waiting state is ended and no toast is
                // shown.
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }catch (JSONException e) {
                Log.i("appdev","版本更新:"+e.toString());
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * Dismisses the update prompt if one was built, so its window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dialog!=null){
            dialog.dismiss();
        }
    }

}
