/*
 * Runs the publish permission check as soon as it is created, with no layout of its own. It then
 * either moves on to the purchase publishing screen or reports why it cannot. onCreate clears
 * StartActivity.close, calls showProgress and starts netAddDemandVerification on a new thread,
 * whose reply reaches handler on the main thread. Network and parse failures go through
 * postFailure instead, which shows a fixed error toast and finishes. Both paths run the close
 * step: finish DialogActivity.dialogActivity, or set StartActivity.close when it is null.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * Extends plain Activity and never calls setContentView, so what it shows comes only from
 * showProgress, the dialogs and the toasts.
 */
public class PurchaseActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set to false before showProgress and the thread start. Every result path later sets it
        // to true when DialogActivity.dialogActivity is null.
        StartActivity.close=false;
        showProgress.showProgress(this);
        new Thread(netAddDemandVerification).start();
    }


    //分线程-查询能否发布
    Runnable netAddDemandVerification = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            // The form has only uuid, sign and saId. sign is EncryptionHelper.getStringSHA512 of
            // this uuid followed by MainActivity.token.
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.addDemandVerification)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // Statuses outside 200 to 299 close the body and are rethrown as IOException,
                // reaching the same catch block as a connection failure.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e("devuser", "查询能否发布：" + responseData);
                JSONObject object = new JSONObject(responseData);
                // getString requires both keys; a reply lacking either throws JSONException and
                // takes the postFailure path.
                String retCode = object.getString("retCode");
                String retMessage = object.getString("retMessage");
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retCode);
                bundle.putString("retMessage", retMessage);
                msg.setData(bundle);
                // msg.what is left at 0 and handler never checks it, so every message reaches the
                // retCode dispatch.
                handler.sendMessage(msg);
            } catch (IOException e) {
                // The close step runs here on the worker thread, then 系统异常 is shown and this
                // activity closes.
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else{
                    StartActivity.close=true;
                }
                e.printStackTrace();
                Log.e("devuser", "失败：" + e);
                postFailure();
            } catch (JSONException e) {
                // Same steps as the I/O path, reached when the body is not JSON or lacks retCode
                // or retMessage.
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else{
                    StartActivity.close=true;
                }
                e.printStackTrace();
                postFailure();
            }
        }
    };


    /**
     * Bound to the main looper because the activity is constructed on the main thread. Unlike the
     * other checks, the close step here runs after the retCode branch, once any dialog or next
     * screen has been started.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Bundle bundle = message.getData();
            String retCode = bundle.getString("retCode");
            String retMessage = bundle.getString("retMessage");
            // 200 opens PublishPurchaseActivity without a type extra and finishes this activity so
            // it is not left in the back stack.
            if (retCode.equals("200")) {
                Intent intent = new Intent(PurchaseActivity.this, PublishPurchaseActivity.class);
                startActivity(intent);
                PurchaseActivity.this.finish();
            } else if (retCode.equals("4002")) {
                // Unlike 4003, each button of this dialog also finishes this activity: cancel just
                // closes, while yes first opens MyPublishActivity. Touches outside are ignored, so
                // one of the two buttons must be pressed.
                final Dialog dialog=new Dialog(PurchaseActivity.this, R.style.dialog);
                LayoutInflater inflater=LayoutInflater.from(PurchaseActivity.this);
                View view=inflater.inflate(R.layout.dialog_overdue_deal_with,null);
                dialog.setContentView(view);
                TextView cancel= (TextView) view.findViewById(R.id.text_cancel);
                TextView sure= (TextView) view.findViewById(R.id.text_yes);
                dialog.setCanceledOnTouchOutside(false);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        finish();
                    }
                });
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(PurchaseActivity.this, MyPublishActivity.class);
                        startActivity(intent);
                        PurchaseActivity.this.finish();
                    }
                });
                dialog.show();


            } else if (retCode.equals("4003")) {
                //弹出未处理提示
                OverdueDealWithDialog dialog=new OverdueDealWithDialog(PurchaseActivity.this,R.style.dialog);
                // 4003, like 4004, 4007, 4008 and 9999, does not finish, leaving this layout-less
                // activity open behind the dialog or toast.
                dialog.show();
            } else if (retCode.equals("4004")) {
                // 不做处理

            }else if (retCode.equals("4007")) {
                Toast.makeText(PurchaseActivity.this, ""+retMessage, Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("4008")) {
                Toast.makeText(PurchaseActivity.this, ""+retMessage, Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("9999")) {
                Toast.makeText(PurchaseActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("8888")) {
                // NEW_TASK with CLEAR_TASK removes this activity and the rest of its task before
                // LoginActivity starts with status "diaoxian".
                Intent intent = new Intent(PurchaseActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("status", "diaoxian");
                startActivity(intent);
            }
            if (DialogActivity.dialogActivity != null) {
                DialogActivity.dialogActivity.finish();
                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
            } else {
                StartActivity.close = true;
            }

        }
    };

    /**
     * Called from the worker thread after a catch block's close step. handler.post moves the toast
     * and finish onto the main thread, where both must run.
     */
    private void postFailure() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PurchaseActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
