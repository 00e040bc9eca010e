/*
 * Acts as a screen with no layout of its own that stands before the demand-publishing flow. It
 * shows a progress indicator, asks the server on a worker thread whether the current account may
 * publish, and routes by the returned retCode. The worker signs the request with SHA-512 of a
 * fresh UUID joined to MainActivity.token, then hands retCode and retMessage to a main-thread
 * Handler in a Message bundle. The progress teardown finishes the static
 * DialogActivity.dialogActivity without animation or, when that is null, sets StartActivity.close
 * to true; onCreate clears that flag before the request starts.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.OverdueDealWithDialog;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;

import java.io.IOException;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IndustActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared here so that the teardown, which sets it to true, starts from false for this
        // request.
        StartActivity.close=false;
        showProgress.showProgress(IndustActivity.this);
        // The network call runs off the main thread; all UI work comes back through handler or
        // postFailure.
        new Thread(netAddDemandVerification).start();
    }

    //查询能否发布需求
    Runnable netAddDemandVerification=new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString(); // 随机生成UUID作为本次请求的标识
            // The token itself is not put in the form; only the UUID, the digest of UUID plus
            // token, and saId naming the account are sent.
            String sign = uuid + MainActivity.token;
            String hexdigest = EncryptionHelper.getStringSHA512(sign); // 对拼装出的字符串计算SHA512签名
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid) // 第一个参数是key 即服务器接口要求的参数名
                    .add("sign", hexdigest) // 第二个是value 即参数的值
                    .add("saId", MainActivity.saId)
                    .build();
            Request request = new Request.Builder().url(Urls.addDemandVerification)
                    .header("Content-Type", "application/x-www-form-urlencoded") // 设置HTTP的Header
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status is turned into an IOException so it takes the same failure path
                // as a dropped connection.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e("devlog1", "查询能否发布：" + responseData);
                //解析json
                JSONObject jsonObject = new JSONObject(responseData);
                // getString throws JSONException if retCode or retMessage is missing, which lands
                // in the JSON catch below.
                String retCode = jsonObject.getString("retCode");
                String retMessage = jsonObject.getString("retMessage");
                //将刚才解析出来的数据发送到handler主线程中进行更新UI操作
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retCode);
                bundle.putString("retMessage", retMessage);
                msg.setData(bundle);
                handler.sendMessage(msg);
            } catch (IOException e) {
                // Network and parse failures run the same teardown as the handler, then show
                // 系统异常 and close this screen.
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
                Log.e("devlog1", "失败：" + e);
                postFailure();
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
                postFailure();
            }
        }
    };



    /**
     * Built during construction on the main thread, so it is bound to the main looper and
     * handleMessage may touch views.
     */
    private  Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            //从子线程中向主线程中传递数据
            Bundle bundle = msg.getData();
            String retCode = bundle.getString("retCode");
            String retMessage = bundle.getString("retMessage");
            // Code 200 means publishing is allowed: open IndustryActivity and remove this screen
            // from the back stack.
            if (retCode.equals("200")) {
                Intent intent=new Intent(IndustActivity.this,IndustryActivity.class);
                startActivity(intent);
               IndustActivity.this.finish();
            } else if (retCode.equals("4002")) {
                // Code 4002 offers a choice: cancel just closes this screen, and confirm opens
                // MyPublishActivity and then closes it. Touches outside the dialog are ignored, so
                // the user must pick one button.
                final Dialog dialog = new Dialog(IndustActivity.this, R.style.dialog);
                LayoutInflater inflater = LayoutInflater.from(IndustActivity.this);
                View view = inflater.inflate(R.layout.dialog_overdue_deal_with, null);
                dialog.setContentView(view);
                TextView text = (TextView) view.findViewById(R.id.text_cancel);
                TextView text1 = (TextView) view.findViewById(R.id.text_yes);
                dialog.setCanceledOnTouchOutside(false);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                       IndustActivity.this.finish();
                    }
                });
                text1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(IndustActivity.this, MyPublishActivity.class);
                        startActivity(intent);
                      IndustActivity.this.finish();
                    }
                });

                dialog.show();

            } else if (retCode.equals("4003")) {
                // Code 4003 shows OverdueDealWithDialog. Unlike 200 and 4002, this branch and
                // those for 4004, 4007, 4008 and 9999 do not call finish on this activity.
                final OverdueDealWithDialog dialog = new OverdueDealWithDialog(IndustActivity.this, R.style.dialog);
                dialog.show();
            } else if (retCode.equals("4004")) {
                // 不做处理
            } else if (retCode.equals("4007")) {
                // Codes 4007 and 4008 show the server's retMessage as it is; the empty-string
                // prefix turns a null message into the text null.
                Toast.makeText(IndustActivity.this, "" + retMessage, Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("4008")) {
                Toast.makeText(IndustActivity.this, "" + retMessage, Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("9999")) {
                Toast.makeText(IndustActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
            }else if (retCode.equals("8888")) {
                // Code 8888 sends the user to LoginActivity with the status extra diaoxian;
                // NEW_TASK with CLEAR_TASK removes every activity in the task, this one included.
                Intent j = new Intent(IndustActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                j.putExtra("status", "diaoxian");
                startActivity(j);
            }
            // Runs after every retCode branch, including codes not listed, so the progress
            // indicator is torn down even for an unknown reply.
            if (DialogActivity.dialogActivity != null) {
                DialogActivity.dialogActivity.finish();
                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
            } else {
                StartActivity.close = true;
            }

        }
    };

    /**
     * Called from the worker thread: posting to handler moves the toast and finish onto the main
     * thread.
     */
    private void postFailure() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(IndustActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
