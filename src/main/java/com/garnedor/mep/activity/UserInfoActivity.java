/*
 * Shows another user's profile (avatar and name) and links to that user's personal page and to a
 * friend-request screen. onCreate binds the views in init, then data decides where the profile
 * comes from. Either it comes straight from intent extras, or networkTask posts the id to the
 * server on a background thread and the handler draws the returned name and avatar on the main
 * thread. selectId, urn and nickName are shared by the worker thread, the handler and the click
 * handler, so what a click sends depends on what has arrived by then.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garnedor.mep.Bean.AddItem;
import com.garnedor.mep.MyApplication;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.AddContactAdapter;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 此页面用户个人信息详细页
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {

    final String TAG = getClass().getName();

    private ImageView back;
    private TextView userInfo;
    private TextView personalHomepage;
    private Button addContacts;
    private AddContactAdapter adapter;
    private ArrayList<AddItem> arrayList = new ArrayList();
    private AddItem item;
    private Intent intent;
    /**
     * These three fields belong to this instance of the screen, so each profile keeps its own
     * values.
     */
    private String selectId;
    private ImageView icon;
    private String urn; //头像地址
    private String nickName; //好友名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        init();
        data();
        setonClick();

    }

    /**
     * The "userId" extra is both a switch and a value. The literal "no" means the caller already
     * has the profile, and selectId is then replaced by the "selectId" extra. Any other value is
     * itself the id that is sent to the server.
     */
    private void data() {
        intent = getIntent();
        selectId = getIntent().getStringExtra("userId");
        Log.i("王磊", "用户ID==" + selectId);
        if (selectId.equals("no")) {
            urn = getIntent().getStringExtra("urn");
            // The avatar URL is Urls.url with the relative path urn appended; the placeholder
            // image shows while Glide loads it.
            Glide.with(MyApplication.getContextObject())
                    .load(Urls.url + urn)
                    .placeholder(R.mipmap.personal_head_bean)
                    .into(icon);
            nickName = getIntent().getStringExtra("nickName");
            selectId = getIntent().getStringExtra("selectId");
            userInfo.setText(nickName);
        } else {
            // A new Thread runs networkTask so the blocking HTTP call stays off the main thread;
            // its results come back only through handler.
            new Thread(networkTask).start();
        }

    }

    private void setonClick() {
        back.setOnClickListener(this);
        userInfo.setOnClickListener(this);
        personalHomepage.setOnClickListener(this);
        addContacts.setOnClickListener(this);
    }

    private void init() {
        back = (ImageView) findViewById(R.id.activity_user_info_back);
        userInfo = (TextView) findViewById(R.id.activity_user_info_name);
        personalHomepage = (TextView) findViewById(R.id.activity_user_info_personal_homepage);
        addContacts = (Button) findViewById(R.id.activity_user_info_add_contacts);
        icon = (ImageView) findViewById(R.id.activity_user_info_icon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_user_info_back:  //返回
                finish();
                break;
            case R.id.activity_user_info_personal_homepage:   //个人主页
                Intent intent = new Intent();
                // PersonalIntroduceActivity receives the user id under "saId" and a fixed "source"
                // of "0".
                intent.putExtra("saId", selectId);
                intent.putExtra("source", "0");
                intent.setClass(UserInfoActivity.this, PersonalIntroduceActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_user_info_add_contacts:  //添加通讯录
                Intent in = new Intent();
                in.setClass(UserInfoActivity.this, FriendVerificationActivity.class);
                // Reads the fields as they are at click time, which may be before the
                // network reply has arrived.
                in.putExtra("nickName", nickName);
                in.putExtra("selectId", selectId);
                startActivity(in);
                break;
        }
    }

    // 子线程， 获取个人信息数据的线程
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {

            Message msg = new Message();
            // Each request gets a fresh random uuid, and sign is the SHA-512 of that uuid with the
            // session token from MainActivity.token appended.
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("saId", selectId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(Urls.getAccountInfoForOthersBySaId)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            Response response = null;
            try {
                response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // Any status outside 200 to 299 becomes an IOException, so it takes the same catch
                // path as a network failure.
                if (!response.isSuccessful()) throw new IOException("Unexpected code" + response);
                String responseData = response.body().string();
                Log.i("chenmo","个人主页=="+responseData); // 打印出个人信息
                JSONObject jsonObject = new JSONObject(responseData);
                // getString throws JSONException if retCode is missing, which also lands in the
                // catch below, and then no message reaches handler.
                String retCode = jsonObject.getString("retCode");
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retCode);
                // urn and nickName change only on 200. The handler reads these fields, not
                // the bundle.
                if (retCode.equals("200")){

                    urn = jsonObject.getString("urn");
                    nickName = jsonObject.getString("name");

                }
                msg.setData(bundle);
                // handler was created with the activity on the main thread, so handleMessage runs
                // there, where views may be changed.
                handler.sendMessage(msg);

            } catch (IOException e) {
                //关闭dialog
                if (DialogActivity.dialogActivity != null) {
                    // On failure nothing is sent to handler. Instead the progress screen
                    // DialogActivity.dialogActivity is closed if it exists; otherwise the
                    // StartActivity.close flag is set.
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (org.json.JSONException e) {
                //关闭dialog
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } finally {
                // Closing the response releases its connection whether parsing succeeded or threw.
                if (response != null) {
                    response.close();
                }
            }
        }
    };

    //主线程用来更新UI
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String retCode = bundle.getString("retCode");
            String retMessage = bundle.getString("retMessage");
            // Only 200, 9999 and 8888 are handled, so any other code leaves the screen as it was.
            if (retCode.equals("200")) {
                userInfo.setText(nickName);
                Glide.with(MyApplication.getContextObject())
                        .load(Urls.url + urn)
                        .placeholder(R.mipmap.personal_head_bean)
                        .into(icon);
            } else if (retCode.equals("9999")) { //系统异常
                Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("8888")) {  //掉线
                // NEW_TASK together with CLEAR_TASK empties the back stack, so LoginActivity
                // becomes the only activity; it receives "status" set to "diaoxian".
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("status", "diaoxian");
                startActivity(intent);
            }
        }
    };
}
