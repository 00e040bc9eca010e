/*
 * Asks the server whether the logged-in user may publish, and routes the user according to the
 * reply. It has no layout of its own. onCreate clears StartActivity.close, shows a progress
 * indicator and starts netAddDemandVerification on a new thread. That task posts uuid, sign and
 * MainActivity.saId, then passes retCode and retMessage to handler on the main thread. The handler
 * acts on retCode (on 200 it opens PublishOrderActivity, other codes show a dialog, a toast or the
 * login screen) and then closes the progress screen. Network and JSON failures send no message and
 * go through postFailure instead.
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
import com.garnedor.mep.customView.ShareDialog;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;

import java.io.IOException;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 发布外协需要验证
 */
public class WaiXieActivity extends Activity {

    //打开分享对话框
    public static void startActivityForResult(Activity activity, int reqCode) {
        // This static helper is not part of the verification flow: it opens ShareDialog from the
        // caller's activity, and reqCode comes back to that activity's onActivityResult.
        Intent intent = new Intent();
        intent.setClass(activity, ShareDialog.class);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * The handler is built when the activity is constructed on the main thread, so messages sent
     * from the worker run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String retCode = bundle.getString("retCode");
            String retMessage = bundle.getString("retMessage");
            if (retCode.equals("200")) {
                // On 200 the user goes on to the publish screen, and this screen finishes so Back
                // does not return to it.
                Intent intent = new Intent(WaiXieActivity.this, PublishOrderActivity.class);
                startActivity(intent);
                finish();
            } else if (retCode.equals("4002")) {
                // 4002 builds a modal dialog from dialog_overdue_deal_with. Taps outside it are
                // ignored, so the user must choose: cancel finishes this screen, and confirm opens
                // MyPublishActivity and finishes.
                final Dialog dialog = new Dialog(WaiXieActivity.this, R.style.dialog);
                View view = LayoutInflater.from(WaiXieActivity.this).inflate(R.layout.dialog_overdue_deal_with, null);
                dialog.setContentView(view);
                TextView cancel = (TextView) view.findViewById(R.id.text_cancel);
                TextView sure = (TextView) view.findViewById(R.id.text_yes);
                dialog.setCanceledOnTouchOutside(false);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(WaiXieActivity.this, MyPublishActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                dialog.show();
            } else if (retCode.equals("4003")) {
                // 4003 shows OverdueDealWithDialog, and this screen stays open behind it.
                Dialog dialog = new OverdueDealWithDialog(WaiXieActivity.this, R.style.dialog);
                dialog.show();
            } else if (retCode.equals("4004")) {
                //不做处理
            } else if (retCode.equals("4007")) {
                // 4007 and 4008 both show the server's retMessage text unchanged.
                Toast.makeText(WaiXieActivity.this, "" + retMessage, Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("4008")) {
                Toast.makeText(WaiXieActivity.this, "" + retMessage, Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("9999")) { //系统异常
                Toast.makeText(WaiXieActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("8888")) {  //掉线
                Intent intent = new Intent(WaiXieActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("status", "diaoxian");
                startActivity(intent);
            }
            //关闭dialog
            if (DialogActivity.dialogActivity != null) {
                // This runs after every branch, including 4004 and unlisted codes, so the progress
                // screen is dismissed for each reply that reaches the handler.
                DialogActivity.dialogActivity.finish();
                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
            } else {
                StartActivity.close = true;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is reset before the request starts; the failure paths and the handler set it
        // back to true when no progress activity is found.
        StartActivity.close = false;
        // The progress indicator is shown before the thread starts, so it is already up when any
        // reply tries to close it.
        showProgress.showProgress(this);
        new Thread(netAddDemandVerification).start();
    }

    //向后台发送求购验证数据的线程
    Runnable netAddDemandVerification = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            String uuid = UUID.randomUUID().toString();
            // saId identifies the current user. uuid and sign are built the same way as in the
            // profile request: a new random uuid, and the SHA-512 of it with MainActivity.token
            // appended.
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .build();

            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(Urls.addDemandVerification)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            Response response = null;
            try {
                response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // Any status outside 200 to 299 is turned into an IOException and handled as a
                // network failure.
                if (!response.isSuccessful()) throw new IOException("Unexpected code" + response);
                String responseData = response.body().string();
                Log.e("wanglei", "查询能否发布：" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode = jsonObject.getString("retCode");
                // retMessage is required too. A reply without it throws JSONException and takes
                // the failure path, even when retCode is present.
                String retMessage = jsonObject.getString("retMessage");
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retCode);
                bundle.putString("retMessage", retMessage);
                msg.setData(bundle);
                handler.sendMessage(msg);

            } catch (IOException e) {
                //关闭dialog
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
                Log.e("wanglei", "失败：" + e);
                // postFailure moves the toast and finish onto the main thread, because Toast needs
                // a Looper thread and this worker has none.
                postFailure();
            } catch (org.json.JSONException e) {
                //关闭dialog
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
                postFailure();
            } finally {
                // The response is closed on every path so its connection is released.
                if (response != null) response.close();
            }
        }
    };

    /**
     * The failure toast and finish are posted through handler rather than sent as a Message, so
     * handleMessage and its retCode routing are skipped.
     */
    private void postFailure() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WaiXieActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
