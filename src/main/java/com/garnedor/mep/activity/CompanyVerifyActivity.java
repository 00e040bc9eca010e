/*
 * Collects a company name, a credit code and one gallery image, then posts them as a signed form
 * on a background thread and acts on the server's return code on the main thread. The protected
 * layout ids, hint texts, form keys and verifyUrl() let a subclass reuse the same flow with other
 * fields and another address. Submit checks both fields and imagePath, sets StartActivity.close to
 * false, opens the progress screen and runs networkTask. The handler, or a catch block when the
 * request fails, closes DialogActivity.dialogActivity; if that screen has not opened yet, it sets
 * StartActivity.close so the screen finishes itself on creation. goOn() is the shared exit for the
 * back arrow, the back key and a 200 reply.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.uploadImage.TestPicActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业认证：填写企业名称、统一社会信用代码并上传营业执照照片，提交后台审核。
 * 从注册界面进入时（extra action 为 "fromRegister"）提交或返回后进入首页，并带上 neteaseToken。
 */
public class CompanyVerifyActivity extends AppCompatActivity {

    /**
     * Request code passed to the gallery picker and checked again in onActivityResult to recognise
     * its result.
     */
    private static final int PICK_IMAGE = 1;
    private ImageView back, license_img;
    private EditText edit_company, edit_credit_code;
    /**
     * 界面、两个输入框和照片、提示语、提交字段；个人认证（PersonalVerifyActivity）换成它自己的
     */
    protected int layout = R.layout.activity_company_verify, companyId = R.id.edit_company,
            creditCodeId = R.id.edit_credit_code, licenseId = R.id.license_img;
    /**
     * Used as toast texts by the submit check and as the form field names for the two text values
     * in networkTask; the saId, image, uuid and sign keys are fixed.
     */
    protected String emptyHint = "请填写企业名称和统一社会信用代码", imageHint = "请上传营业执照照片",
            companyKey = "companyName", creditCodeKey = "creditCode";
    private TextView submit;
    /**
     * Path of the picked image; it stays "" until onActivityResult resolves one, and the submit
     * check treats "" as no image chosen.
     */
    private String imagePath = "";
    /**
     * Read once from the launching intent; only the value "fromRegister" changes what goOn() does.
     */
    private String action;

    /**
     * 把图片文件读出并转成 Base64 字符串，读取失败时返回 ""
     */
    public static String getImageStr(String path) {
        // The buffer is sized from available(), then filled in a loop because one read() may
        // return fewer bytes than asked; a -1 ends the loop early.
        byte[] data = null;
        try {
            InputStream in = new FileInputStream(path);
            data = new byte[in.available()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // DEFAULT flags insert line breaks into the Base64 text; the form body encodes them
        // together with the rest of the value.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * Built with the no-argument constructor on the activity's thread, so handleMessage runs on
     * the main looper; networkTask posts its result here instead of touching views from its worker
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes the loading screen if it is showing; otherwise the flag makes DialogActivity
            // finish itself in onCreate when it opens later.
            if (DialogActivity.dialogActivity != null) {
                DialogActivity.dialogActivity.finish();
                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
            } else {
                StartActivity.close = true;
            }
            String retCode = msg.getData().getString("retCode");
            String retMessage = msg.getData().getString("retMessage");
            // Code "200" toasts and leaves through goOn(); "9999" and unknown codes only toast and
            // keep the form for another try; "8888" restarts at LoginActivity on a cleared task.
            if (retCode.equals("200")) {
                Toast.makeText(getApplicationContext(), "认证资料已提交", Toast.LENGTH_SHORT).show();
                goOn();
            } else if (retCode.equals("9999")) {
                Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("8888")) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("status", "diaoxian");
                startActivity(intent);
            } else {
                // Concatenating "" turns a null retMessage into the text "null".
                Toast.makeText(getApplicationContext(), retMessage + "", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from a field, so a subclass that assigns its own value in a field
        // initializer gets its own screen here, since initializers run before onCreate.
        setContentView(layout);
        action = getIntent().getStringExtra("action");
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOn();
            }
        });
        edit_company = (EditText) findViewById(companyId);
        edit_credit_code = (EditText) findViewById(creditCodeId);
        license_img = (ImageView) findViewById(licenseId);
        license_img.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Opens the gallery for one image; the chosen Uri comes back in onActivityResult
                // under PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Both fields are trimmed here and again when sent, so input of only spaces counts
                // as empty.
                if (edit_company.getText().toString().trim().equals("") || edit_credit_code.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), emptyHint, Toast.LENGTH_SHORT).show();
                } else if (imagePath.equals("")) {
                    Toast.makeText(getApplicationContext(), imageHint, Toast.LENGTH_SHORT).show();
                } else {
                    // The flag is reset before the progress screen starts, so DialogActivity stays
                    // open until this request's handler or catch block closes it.
                    StartActivity.close = false;
                    showProgress.showProgress(CompanyVerifyActivity.this);
                    // The request runs on a plain thread because OkHttp's execute() blocks; every
                    // accepted click starts another thread.
                    new Thread(networkTask).start();
                }
            }
        });
    }

    /**
     * 从注册进入时去首页，否则关闭
     */
    private void goOn() {
        // Calling equals on the literal means a missing action extra skips the jump to
        // MainActivity.
        if ("fromRegister".equals(action)) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // Forwards the token from this screen's own intent; when the extra is null,
            // MainActivity falls back to the saved neteaseToken preference.
            intent.putExtra("neteaseToken", getIntent().getStringExtra("neteaseToken"));
            startActivity(intent);
        }
        // finish() runs in both branches, so after registration this screen is replaced by the
        // home screen instead of staying beneath it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key does what the back arrow does, so leaving after registration still opens
        // the home screen.
        goOn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and results without a Uri; the checks run before getData() is
        // used.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = TestPicActivity.getImagePath(this, data.getData());
            // If the Uri cannot be mapped to a file path, any earlier image stays selected and
            // shown.
            if (path != null) {
                imagePath = path;
                Glide.with(this).load(imagePath).into(license_img);
            }
        }
    }

    /**
     * 提交认证的地址
     */
    protected String verifyUrl() {
        // Protected so a subclass can send the same form to another address.
        return Urls.companyVerify;
    }

    //提交认证
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // A fresh UUID per request is sent as is, and sign is the SHA-512 of the uuid followed
            // by the saved token, so the token itself is not a form field.
            String uuid = UUID.randomUUID().toString();
            // 从注册进入时 MainActivity 还没有读过账号，取注册/登录刚写下的账号
            SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
            // saId and token fall back to "" when nothing has been saved.
            RequestBody requestBody = new FormBody.Builder()
                    .add("saId", sp.getString("saId", ""))
                    .add(companyKey, edit_company.getText().toString().trim())
                    .add(creditCodeKey, edit_credit_code.getText().toString().trim())
                    .add("image", "jpg:" + getImageStr(imagePath))
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + sp.getString("token", "")))
                    .build();
            Request request = new Request.Builder()
                    .url(verifyUrl())
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                // execute() blocks this worker thread until a reply arrives or the call fails.
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status becomes an IOException, so it takes the catch path that closes
                // the spinner without a toast.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                // getString throws JSONException if retCode or retMessage is absent, which lands
                // in the second catch.
                JSONObject object = new JSONObject(response.body().string());
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", object.getString("retCode"));
                data.putString("retMessage", object.getString("retMessage"));
                msg.setData(data);
                // Passes both strings to the main-thread handler through the message's Bundle.
                handler.sendMessage(msg);
            } catch (IOException e) {
                // This path sends no message, so closing or flagging the spinner has to happen
                // here.
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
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
        // Starts page tracking for the analytics agent; paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
