/*
 * Submits an application with name, contact phone and reason to the backend and reports the
 * result. onCreate prefills the phone from MainActivity.phoneNum. Submit checks all three fields,
 * resets StartActivity.close, shows the progress screen and starts networkTask on a worker thread.
 * The task posts a signed form and forwards retCode and retMessage to handler; failures post
 * "9999" through sendError. The handler closes the progress screen first. Then it finishes on 200,
 * relaunches login on 8888, or toasts the server's retMessage for any other code.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请成为群主：填写姓名、联系电话和申请理由后提交到后台审核
 */
public class BecomeAdminActivity extends AppCompatActivity {

    private ImageView back;
    private EditText edit_name, edit_phone, edit_reason;
    private TextView submit;

    /**
     * Main-thread handler; the progress close runs before any branch, so every result, including
     * the 8888 redirect, dismisses it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (DialogActivity.dialogActivity != null) {
                DialogActivity.dialogActivity.finish();
                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
            } else {
                StartActivity.close = true;
            }
            String retCode = msg.getData().getString("retCode");
            String retMessage = msg.getData().getString("retMessage");
            // Branch order matters: 9999 must be caught before the else, because the else toasts
            // retMessage and sendError's bundle has none, which would print as "null".
            if (retCode.equals("200")) {
                Toast.makeText(getApplicationContext(), "申请已提交，请等待审核", Toast.LENGTH_SHORT).show();
                finish();
            } else if (retCode.equals("9999")) {
                Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("8888")) {
                // The flags clear the whole task, so back navigation cannot return to the screens
                // behind login.
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("status", "diaoxian");
                startActivity(intent);
            } else {
                // 已申请过等情况由后台说明
                Toast.makeText(getApplicationContext(), retMessage + "", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_admin);
        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, this);
        edit_name = (EditText) findViewById(R.id.edit_name);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_reason = (EditText) findViewById(R.id.edit_reason);
        // 联系电话默认为登录的手机号
        if (MainActivity.phoneNum != null) {
            // Only a prefill; the user can overwrite it, and the edited value is what networkTask
            // sends.
            edit_phone.setText(MainActivity.phoneNum);
        }
        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Each field is trimmed before the check, so whitespace-only input counts as
                // empty.
                if (edit_name.getText().toString().trim().equals("") || edit_phone.getText().toString().trim().equals("") || edit_reason.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "请填写完整申请资料", Toast.LENGTH_SHORT).show();
                } else {
                    StartActivity.close = false;
                    showProgress.showProgress(BecomeAdminActivity.this);
                    new Thread(networkTask).start();
                }
            }
        });
    }

    //提交申请
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // sign is the SHA-512 of this uuid followed by MainActivity.token, the same scheme as
            // the feedback request.
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("name", edit_name.getText().toString().trim())
                    .add("phoneNum", edit_phone.getText().toString().trim())
                    .add("reason", edit_reason.getText().toString().trim())
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.becomeAdmin)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status becomes an IOException, so it follows the failure path below.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                JSONObject object = new JSONObject(response.body().string());
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", object.getString("retCode"));
                // getString throws when retMessage is missing, so a reply without it goes to the
                // JSON failure path and is reported as 9999.
                data.putString("retMessage", object.getString("retMessage"));
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (IOException e) {
                // Closes the progress screen directly; sendError then posts 9999, so the handler
                // shows the system-error toast.
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
                sendError();
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
                sendError();
            }
        }
    };

    private void sendError() {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("retCode", "9999");
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
