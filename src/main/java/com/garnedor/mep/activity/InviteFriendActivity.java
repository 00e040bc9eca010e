/*
 * Lets the user submit an invitation code once and keeps it in the "data" preferences after the
 * server accepts it. onCreate reads the stored code; if one exists it shows it read-only and hides
 * the submit view. A tap on submit rejects the user's own saId, or else starts networkTask on a
 * new thread. That task posts a signed form and passes only the server's retCode to the handler on
 * the main thread. The handler then saves the code and closes this screen and InviteCodeActivity,
 * shows an error message, or returns to login.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.content.SharedPreferences;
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

public class InviteFriendActivity extends AppCompatActivity {

    private EditText edit_inviteCode;
    private TextView bound;
    private ImageView back;
    /**
     * Built during construction on the main thread, so handleMessage runs on that thread, where
     * views and toasts can be touched from the worker's reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String retCode = msg.getData().getString("retCode");
            // Only "200", "9999", "8888", "1011" and "1012" are handled; any other code ends with
            // no visible feedback.
            if (retCode.equals("200")) {
                SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                // Storing the code makes onCreate lock the field on later visits.
                editor.putString("invitationCode", edit_inviteCode.getText().toString().trim());
                // commit writes synchronously, so the value is on disk before both screens finish.
                editor.commit();
                Toast.makeText(getApplicationContext(), "补填邀请码成功", Toast.LENGTH_SHORT).show();
                // Also closes the screen held in the static InviteCodeActivity.inviteCode, so the
                // user does not land back on it.
                InviteCodeActivity.inviteCode.finish();
                finish();
            } else if (retCode.equals("9999")) {
                Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("8888")) {
                // NEW_TASK with CLEAR_TASK empties the back stack, so login becomes the only
                // screen.
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("status", "diaoxian");
                startActivity(intent);
            } else if (retCode.equals("1011")) {
                Toast.makeText(getApplicationContext(), "邀请码不存在或填写的是自己的邀请码", Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("1012")) {
                Toast.makeText(getApplicationContext(), "您已填过", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        edit_inviteCode = (EditText) findViewById(R.id.eidt_inviteCode);
        bound = (TextView) findViewById(R.id.bound);
        bound.setOnClickListener(onClickListener);
        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, this);
        // Both an empty value and the literal text "null" count as no stored code, so either one
        // leaves the field editable.
        if (!getSharedPreferences("data", MODE_PRIVATE).getString("invitationCode", "").equals("null") && !getSharedPreferences("data", MODE_PRIVATE).getString("invitationCode", "").equals("")) {
            edit_inviteCode.setText(getSharedPreferences("data", MODE_PRIVATE).getString("invitationCode", ""));
            edit_inviteCode.setEnabled(false);
            bound.setVisibility(View.INVISIBLE);
        }
    }

    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // A fresh uuid per request; sign is derived from that uuid followed by
            // MainActivity.token, so every request carries a different signature.
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("iviteCode", edit_inviteCode.getText().toString().trim())
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.iviteCode)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                // execute blocks until the reply arrives, which is why this runs on its own thread
                // and not on the main thread.
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status closes the body and goes to the IOException branch below, so
                // the handler never sees a retCode.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");
                Message msG = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                msG.setData(data);
                handler.sendMessage(msG);
            } catch (IOException e) {
                // On network or parse failure no message is sent; the open DialogActivity is
                // finished without animation, or StartActivity.close is set when none is open.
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

    View.OnClickListener onClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // Entering one's own saId is refused before any request is made.
            if (edit_inviteCode.getText().toString().trim().equals(MainActivity.saId)) {
                Toast.makeText(getApplicationContext(), "不能填写自己", Toast.LENGTH_SHORT).show();
            } else {
                new Thread(networkTask).start();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
