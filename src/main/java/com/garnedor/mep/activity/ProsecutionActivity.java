/*
 * Lets the user submit a report about the item named by the businessID and businessType extras.
 * Either of two buttons checks that the text box is not blank, calls showProgress, and runs
 * netAddAccusation on a new thread. That thread posts a signed form to Urls.addAccusation with
 * OkHttp. The parsed retCode and res go back to the main thread through handler. Handler runs the
 * close step, which finishes DialogActivity.dialogActivity or sets StartActivity.close when it is
 * null, and then shows a toast, finishes, or opens LoginActivity.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
 * 举报页面
 */

public class ProsecutionActivity extends AppCompatActivity {
    private String TAG = "ProsecutionActivity";

    private EditText content;
    private TextView text_yes_top;
    private TextView text_release;
    private ImageView image_fin;

    /**
     * onCreate replaces both with getStringExtra, which returns null when the extra is absent, so
     * the empty-string defaults do not survive a missing extra.
     */
    private String businessID="";
    private String businessType="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // Extras are read before initViews, so both fields are set before any button can start the
        // request.
        Intent intent=getIntent();
        businessID=intent.getStringExtra("businessID");
        businessType=intent.getStringExtra("businessType");

        initViews();
    }

    private void initViews() {
        content= (EditText) findViewById(R.id.content);

        image_fin= (ImageView) findViewById(R.id.image_fin);
        image_fin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        text_yes_top= (TextView) findViewById(R.id.text_yes_top);
        // text_yes_top and text_release share the same check and the same Runnable, so either
        // button sends an identical request.
        text_yes_top.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // trim makes input of only spaces count as blank: "   " shows the toast and starts
                // no request.
                if(content.getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(), "请填写举报内容", Toast.LENGTH_SHORT).show();
                }else{
                    showProgress.showProgress(ProsecutionActivity.this);
                    new Thread(netAddAccusation).start();
                }

            }
        });
        text_release= (TextView) findViewById(R.id.text_release);
        text_release.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                if(content.getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(), "请填写举报内容", Toast.LENGTH_SHORT).show();
                }else{
                    showProgress.showProgress(ProsecutionActivity.this);
                    new Thread(netAddAccusation).start();
                }

            }
        });
    }



    /**
     * Runs off the main thread because OkHttp's execute() blocks until the reply arrives. Only the
     * success path reaches handler. Both catch blocks run just the close step, so on a network
     * error or a malformed reply no toast appears and the page stays open.
     */
    Runnable netAddAccusation=new Runnable() {
        @Override
        public void run() {
            // A fresh uuid per request. sign is EncryptionHelper.getStringSHA512 of this uuid
            // followed by MainActivity.token, so both fields must come from the same uuid value.
            String uuid=UUID.randomUUID().toString();
            Log.e(TAG, "businessID="+businessID );
            Log.e(TAG, "businessType="+businessType );
            Log.e(TAG, "context="+content.getText() );
            // The "" + prefix turns a null businessID into the text "null", while businessType is
            // passed as it is.
            final RequestBody requestBody=new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId",MainActivity.saId)
                    .add("context",""+content.getText())
                    .add("businessType",businessType)
                    .add("businessID",""+businessID)
                    .build();
            final Request request=new Request.Builder()
                    .url(Urls.addAccusation)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response= NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // isSuccessful holds only for HTTP 200 to 299. Any other status closes the body
                // and becomes an IOException, taking the same catch path as a dropped connection.
                if(!response.isSuccessful()){
                    response.close();
                    throw new IOException("Unexpected code"+response);
                }
                String responseData=response.body().string();
                Log.e(TAG, "举报："+ responseData);
                // retCode must be present, or getString throws JSONException and the handler is
                // never reached. An error reply may leave res out.
                JSONObject object=new JSONObject(responseData);
                String retCode=object.getString("retCode");
                // optString yields "" when res is absent, so res is never null in the bundle: a
                // reply of {"retCode":"200"} reaches handler with res "" and shows the retry
                // toast.
                String res=object.optString("res");

                Message msg=new Message();
                Bundle bundle=new Bundle();
                bundle.putString("retCode",retCode);
                bundle.putString("res",res);
                msg.setData(bundle);
                msg.what=0;
                handler.sendMessage(msg);

            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "失败："+e );
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper and handleMessage may show toasts and start activities.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what){
                case 0:
                    // The close step runs before any branch, so it happens for every retCode,
                    // including ones no branch matches.
                    if(DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0,0);
                    }else{
                        StartActivity.close=true;
                    }

                    Bundle bundle=message.getData();
                    String retCode=bundle.getString("retCode");
                    String res=bundle.getString("res");
                    // Only 200 with res "true" finishes this screen; 200 with any other res keeps
                    // the typed text so the user can send again.
                    if(retCode.equals("200")){
                        if(res.equals("true")){
                            Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }else{
                            Toast.makeText(getApplicationContext(), "举报提交失败请重试", Toast.LENGTH_SHORT).show();
                        }
                    }else if(retCode.equals("9999")){
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if(retCode.equals("8888")){
                        // NEW_TASK with CLEAR_TASK removes every activity in the task, this one
                        // included, before LoginActivity starts with status "diaoxian".
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so each resume call is matched by a pause
        // call.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
