/*
 * Collects a feedback text and posts it to the backend on a worker thread, then reports the result
 * through a Handler on the UI thread. Submit validates the text, resets the progress flag, shows
 * the progress screen and starts networkTask. The task sends a signed form and posts the returned
 * retCode to handler, or "9999" on any network or parse failure. The handler shows a toast and may
 * finish or redirect to login. On every result it then closes the progress screen through
 * closeProgress.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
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
 * 意见反馈：填写意见后提交到后台。静态的 finishActivity 给各界面的返回按钮使用。
 */
public class AdviceActivity extends AppCompatActivity {

    private ImageView back;
    private EditText advice;
    private TextView submit;

    /**
     * 点击返回按钮关闭该界面
     */
    public static void finishActivity(View back, final Activity activity) {
        // Any view passed in becomes a close button for the given activity; the listener holds
        // that activity and calls finish on it.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    /**
     * Created without a Looper argument while the activity is constructed, so it is bound to the
     * main thread and handleMessage runs there even though messages come from networkTask's
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String retCode = msg.getData().getString("retCode");
            // Only 200, 9999 and 8888 are handled; any other code shows nothing but still reaches
            // closeProgress below.
            if (retCode.equals("200")) {
                Toast.makeText(getApplicationContext(), "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
                finish();
            } else if (retCode.equals("9999")) {
                Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("8888")) {
                // NEW_TASK plus CLEAR_TASK empties the back stack, so pressing back after login
                // cannot return to this or earlier screens.
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("status", "diaoxian");
                startActivity(intent);
            }
            closeProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        back = (ImageView) findViewById(R.id.back);
        finishActivity(back, this);
        advice = (EditText) findViewById(R.id.advice);
        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (advice.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "请填写您的意见", Toast.LENGTH_SHORT).show();
                } else {
                    // Reset before showProgress so that a true left by an earlier request does not
                    // make the new progress screen close itself as soon as it opens.
                    StartActivity.close = false;
                    showProgress.showProgress(AdviceActivity.this);
                    new Thread(networkTask).start();
                }
            }
        });
    }

    //提交意见
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // A fresh random uuid per request; sign is the SHA-512 of that uuid followed by the
            // current token, so every submission carries a different sign even with the same
            // token.
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("content", advice.getText().toString().trim())
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.addAdvice)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status is turned into an IOException, so it takes the same sendError
                // path as a dropped connection.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code" + response);
                }
                JSONObject object = new JSONObject(response.body().string());
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", object.getString("retCode"));
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                sendError();
            } catch (JSONException e) {
                e.printStackTrace();
                sendError();
            }
        }
    };

    /**
     * Posts the synthetic code "9999", which the handler treats as a system error, so the progress
     * screen is closed on failures too.
     */
    private void sendError() {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("retCode", "9999");
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 关闭加载动画；动画界面还没打开时让它打开后自己关闭
     */
    private void closeProgress() {
        if (DialogActivity.dialogActivity != null) {
            DialogActivity.dialogActivity.finish();
            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
        } else {
            StartActivity.close = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking; each onResume call is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
