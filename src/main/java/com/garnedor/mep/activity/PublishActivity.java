/*
 * Lets the user pick what kind of item to publish, after a server check. Each of three image tiles
 * stores its choice in source, calls showProgress, and starts netAddDemandVerification on a new
 * thread. That thread posts a signed form to Urls.addDemandVerification. The reply's retCode and
 * retMessage travel to the main-thread handler, which runs the close step and then opens the
 * screen matching source, shows a dialog or toast, or sends the user to LoginActivity. source is
 * the state shared between the click listeners and handler, so it must be set before the thread
 * starts.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.OverdueDealWithDialog;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布类型选择页面
 */
public class PublishActivity extends AppCompatActivity {
    private String TAG = "PublishActivity";

    /**
     * Written on the main thread by a tile click and read later by handler when the reply arrives.
     * 0 means no tile was chosen, and with 0 a 200 reply opens nothing.
     */
    private int source = 0;//1点击的是外协，2点击的是采购，3行业

    /**
     * Assigned this instance in onCreate before initView. Because it is static, it holds whichever
     * instance ran onCreate last.
     */
    public static Activity publishActivity;
    ImageView back1;
    ImageView back2;
    ImageView back3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_type_layout);
        publishActivity=this;
        initView();
    }

    private void initView() {
        back1 = (ImageView) findViewById(R.id.back1);

        back1.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // Set before the thread starts because handler reads it only when the reply
                // arrives, to route to this tile's screen.
                source = 1;
                showProgress.showProgress(PublishActivity.this);
                new Thread(netAddDemandVerification).start();


            }
        });

        back2 = (ImageView) findViewById(R.id.back2);
        back2.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                source = 2;
                showProgress.showProgress(PublishActivity.this);
                new Thread(netAddDemandVerification).start();
            }
        });

        back3 = (ImageView) findViewById(R.id.back3);
        back3.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                source = 3;
                showProgress.showProgress(PublishActivity.this);
                new Thread(netAddDemandVerification).start();
            }
        });

        // layout_back only finishes this screen; it starts no request.
        AutoRelativeLayout layout_back = (AutoRelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    //分线程-查询能否发布
    Runnable netAddDemandVerification = new Runnable() {
        @Override
        public void run() {
            // The form carries only uuid, sign and saId, so the answer depends on the signed-in
            // account and not on which tile was tapped. sign is EncryptionHelper.getStringSHA512
            // of this uuid followed by MainActivity.token.
            String uuid = UUID.randomUUID().toString();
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
                // Statuses outside 200 to 299 close the body and become an IOException, handled
                // the same as a dropped connection.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e(TAG, "查询能否发布：" + responseData);
                JSONObject object = new JSONObject(responseData);
                // Both keys are read with getString, so a reply lacking retCode or retMessage
                // throws JSONException and no message is sent.
                String retCode = object.getString("retCode");
                String retMessage = object.getString("retMessage");
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retCode);
                bundle.putString("retMessage", retMessage);
                msg.setData(bundle);
                msg.what = 0;
                handler.sendMessage(msg);
            } catch (IOException e) {
                // On either failure only the close step runs, here on the worker thread; no toast
                // or navigation follows, and the user stays on this screen.
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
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


    /**
     * Built while the activity is constructed on the main thread, so the no-argument Handler
     * delivers to the main looper, where starting activities and showing toasts are allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    // The close step comes before every branch, so it runs for each retCode,
                    // listed or not.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    Bundle bundle = message.getData();
                    String retCode = bundle.getString("retCode");
                    String retMessage = bundle.getString("retMessage");
                    // A 200 reply routes by source: 1 opens PublishOrderActivity and 2 opens
                    // PublishPurchaseActivity, each with its own type extra, and 3 opens
                    // IndustryActivity with none. This screen stays open underneath.
                    if (retCode.equals("200")) {
                        Log.e(TAG, "source=" + source);
                        if (source == 1) {
                            Intent intent = new Intent(getApplicationContext(), PublishOrderActivity.class);
                            intent.putExtra("type", "外协");
                            startActivity(intent);
                        } else if (source == 2) {
                            Intent intent = new Intent(getApplicationContext(), PublishPurchaseActivity.class);
                            intent.putExtra("type", "采购");
                            startActivity(intent);
                        } else if (source == 3) {
                            Intent intent = new Intent(getApplicationContext(), IndustryActivity.class);
                            startActivity(intent);
                        }
                    } else if (retCode.equals("4002")) {
                        //弹出未处理提示
                        OverdueDealWithDialog dialog = new OverdueDealWithDialog(PublishActivity.this, R.style.dialog);
                        // 4002 and 4003 both show the same OverdueDealWithDialog with the dialog
                        // style, and the user stays on this screen.
                        dialog.show();

                    } else if (retCode.equals("4003")) {
                        //弹出未处理提示
                        OverdueDealWithDialog dialog = new OverdueDealWithDialog(PublishActivity.this, R.style.dialog);
                        dialog.show();
                    } else if (retCode.equals("4004")) {
                        // 不做处理

                    } else if (retCode.equals("4007")) {
                        // 4007 and 4008 show the server's retMessage as given, while 9999 shows a
                        // fixed message.
                        Toast.makeText(getApplicationContext(), "" + retMessage, Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("4008")) {
                        Toast.makeText(getApplicationContext(), "" + retMessage, Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        // NEW_TASK with CLEAR_TASK clears every activity in the task before
                        // LoginActivity starts with status "diaoxian". Codes matching no branch,
                        // like 4004, get only the close step.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume here is matched by MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
