/*
 * Shows the signed-in user's own nickname, sex and head icon, and sends edits of them back to the
 * server. Each onResume queues a load request (networkTask) on a single-thread executor. Results
 * from the edit screens arrive through onActivityResult or onNewIntent, which set the shared
 * fields icon, nameText and sexText and queue an update request (networkTask1). Both tasks parse
 * the JSON reply off the main thread and post a Message to handler, with what 0 for a load and 1
 * for an update, and handler updates the views. Each request first shows the progress screen and
 * resets StartActivity.close.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garnedor.mep.MyApplication;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.netease.nim.uikit.common.ui.imageview.RoundImageView;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoNewActivity extends Activity implements View.OnClickListener {
    private String TAG = PersonalInfoNewActivity.class.getName();
    private RoundImageView iconImage;
    private TextView name;
    private TextView sex;
    private ImageView back;
    private AutoRelativeLayout layoutIcon;
    private AutoRelativeLayout layoutName;
    private AutoRelativeLayout layoutSex;
    private AutoLinearLayout all;
    /**
     * Holds two things in turn. After a load reply it is the full image URL (Urls.url plus
     * iconUrl) handed to PhotoActivity. Before an update it is the value sent as iconId: the id
     * from a photo result, a pictureID extra, or "-1" when only name or sex changes. It keeps that
     * value until the next load reply overwrites it.
     */
    private String icon = "";
    /**
     * Nickname sent with the next update: the edited name, or "" when the nickname is not being
     * changed. It is set before each update is queued and read only by networkTask1.
     */
    private String nameText;
    /**
     * Sex code sent with the next update: -1 unless the sex screen returned a result, in which
     * case it is that result's "sex" int extra (0 if the extra is absent).
     */
    private int sexText = 0;
    /**
     * One worker thread, so load and update requests never overlap. After shutdown in onDestroy,
     * tasks already queued still run but no new ones are accepted.
     */
    private final ExecutorService requestExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info_new);
        init();
        setOnclick();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume. When the activity comes back with a result or a new intent,
        // onActivityResult or onNewIntent runs just before this. Requests run one at a time in the
        // order they are started, so the fresh load follows any update and its reply comes last.
        StartActivity.close=false;
        showProgress.showProgress(PersonalInfoNewActivity.this);
        requestExecutor.execute(networkTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestExecutor.shutdown();
    }

    private void setOnclick(){
        layoutIcon.setOnClickListener(this);
        layoutSex.setOnClickListener(this);
        layoutName.setOnClickListener(this);
        back.setOnClickListener(this);
    }
    private void init() {
        layoutIcon = (AutoRelativeLayout) findViewById(R.id.activity_personal_info_new_layout_head_icon);
        layoutName = (AutoRelativeLayout) findViewById(R.id.activity_personal_info_new_layout_name);
        layoutSex = (AutoRelativeLayout) findViewById(R.id.activity_personal_info_new_layout_sex);
        all = (AutoLinearLayout) findViewById(R.id.all);
        iconImage = (RoundImageView) findViewById(R.id.activity_personal_info_new_head_icon);
        back = (ImageView) findViewById(R.id.back);
        name = (TextView) findViewById(R.id.activity_personal_info_new_name);
        sex = (TextView) findViewById(R.id.activity_personal_info_new_sex);
    }
    @Override
    public void onClick(View v) {
        // One Intent is built per click and given a target only by the branch that uses it; the
        // back branch never uses it.
        Intent intent=new Intent();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.activity_personal_info_new_layout_head_icon:
                intent.setClass(PersonalInfoNewActivity.this,PhotoActivity.class);
                // Passes whatever icon holds; after a load reply this is Urls.url plus the
                // server's iconUrl.
                intent.putExtra("url",icon);
                startActivity(intent);
                break;
            case R.id.activity_personal_info_new_layout_name:
                intent.setClass(PersonalInfoNewActivity.this,ModifPersonalDataActivity.class);
                // The value 1 under "name" marks a nickname edit; the shown name goes under
                // "new_name" as a CharSequence.
                intent.putExtra("name",1);
                intent.putExtra("new_name",name.getText());
                startActivity(intent);
                break;
            case R.id.activity_personal_info_new_layout_sex:
                intent.setClass(PersonalInfoNewActivity.this,ModifPersonalDataActivity.class);
                intent.putExtra("sex",2);
                // The sex row's label is mapped back to a code: the first label gives "3" and the
                // second "4". Any other text sends no sexCode extra.
                if (sex.getText().toString().equals("男")) {
                    intent.putExtra("sexCode","3");
                }else if (sex.getText().toString().equals("女")){
                    intent.putExtra("sexCode","4");
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there; it is where the
     * views change after a reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Load reply. On success the Bundle holds retCode, nickName, urn and sex. A Bundle
                // from sendFailure holds only retCode "9999", so retMessage logs as null.
                case 0:
                    Bundle bundle=msg.getData();
                    String retCode=bundle.getString("retCode");
                    String retMessage=bundle.getString("retMessage");
                    Log.i(TAG,"测试:"+retMessage);
                    if (retCode.equals("200")){
                        // Only the shown name is trimmed; the copy saved under "nickName" in the
                        // "data" preferences keeps the server's spacing. commit writes
                        // synchronously on the main thread.
                        name.setText(bundle.getString("nickName").trim());
                        SharedPreferences sharedPreferences=getSharedPreferences("data", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor2=sharedPreferences.edit();
                        editor2.putString("nickName", bundle.getString("nickName"));
                        editor2.commit();

                        String strSex=bundle.getString("sex");
                        // Server codes "0" and "1" both show the first label and "2" the second;
                        // any other code leaves the previous text.
                        if (strSex.equals("0")||strSex.equals("1")){
                            sex.setText("男");
                        }else if (strSex.equals("2")){
                            sex.setText("女");
                        }

                        // The server's iconUrl is appended to Urls.url, and the same full URL is
                        // kept in icon for the photo viewer.
                        Glide.with(MyApplication.getContextObject()).load(Urls.url+bundle.getString("urn"))
                                .placeholder(R.mipmap.personal_head_bean).into(iconImage);
                        icon=Urls.url+bundle.getString("urn");
                    }else if (retCode.equals("9999")){
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if (retCode.equals("8888")){
                        // Code 8888 opens LoginActivity in a fresh task, clearing this one, with
                        // status "diaoxian".
                        Intent intent=new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    // Runs for every load reply, success or not. It finishes the live
                    // DialogActivity without animation or, if none is registered, sets
                    // StartActivity.close instead.
                    if(DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else {
                        StartActivity.close=true;
                    }
                    break;
                // Update reply. Views are refreshed from the update's own echo of nickName,
                // iconUrl and sex. Unlike the load reply, nothing is written to preferences and
                // icon is left as it was.
                case 1:
                    Bundle bundle2=msg.getData();
                    String retCode2=bundle2.getString("retCode");
                    String retMessage2=bundle2.getString("retMessage");
                    Log.i(TAG,"测试:"+retMessage2);
                    if (retCode2.equals("200")){
                        Glide.with(MyApplication.getContextObject()).load(Urls.url+bundle2.getString("urn"))
                                .placeholder(R.mipmap.personal_head_bean).into(iconImage);
                        name.setText(bundle2.getString("nickName"));
                        if (bundle2.getString("sex").equals("0")||bundle2.getString("sex").equals("1")){
                            sex.setText("男");
                        }else if(bundle2.getString("sex").equals("2")){
                            sex.setText("女");
                        }
                        // Here the progress screen is closed only on code 200. For other codes it
                        // stays until the load queued by the onResume that follows gets its reply.
                        if(DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else {
                            StartActivity.close=true;
                        }
                    }else if (retCode2.equals("9999")){
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if (retCode2.equals("8888")){
                        Intent intent=new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }else if (retCode2.equals("198")){
                        Toast.makeText(getApplicationContext(), "昵称包含限制字符", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    /**
     * Load request. It posts only uuid, saId and sign to Urls.modify_personal_information and
     * forwards four fields of the reply as a what-0 message.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // A new uuid for each request, with sign derived from it and MainActivity.token, so
            // both values change on every call.
            String uuid= UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("saId", MainActivity.saId)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.modify_personal_information)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // On a non-2xx status, a network error or unparsable JSON, the handler gets 9999.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i(TAG,"个人信息=="+responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                // getString throws if any of these four keys is missing. A reply without nickName,
                // iconUrl or sex is answered as 9999, whatever its retCode.
                String retCode=jsonObject.getString("retCode");
                String nickName=jsonObject.getString("nickName");
                String urn=jsonObject.getString("iconUrl");
                String sex=jsonObject.getString("sex");
                Message msg=new Message();
                msg.what=0;
                Bundle bundle=new Bundle();
                bundle.putString("retCode",retCode);
                bundle.putString("nickName",nickName);
                bundle.putString("urn", urn);
                bundle.putString("sex", sex);
                msg.setData(bundle);
                // sendMessage hands the Bundle to handler, so the views are touched only on the
                // main thread.
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                // Both failure kinds end as a what-0 message with retCode "9999", which shows the
                // error toast and closes the progress screen.
                sendFailure(0);
            } catch (JSONException e) {
                e.printStackTrace();
                sendFailure(0);
            }
        }
    };

    /**
     * Update request. It posts nameText, sexText and icon with uuid, saId and sign to
     * Urls.update_account_info and forwards the echoed profile as a what-1 message. The three
     * fields must be set before it is queued; a field that is not changing is sent as "" for name,
     * -1 for sex or "-1" for icon.
     */
    Runnable networkTask1 = new Runnable() {
        @Override
        public void run() {
            String uuid= UUID.randomUUID().toString();
            final RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("saId", MainActivity.saId)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("nickName",nameText)
                    .add("sex",sexText+"")
                    .add("iconId",icon)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.update_account_info)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i(TAG,"回显性别代码=="+sexText);
                Log.i(TAG,"修改信息回显=="+responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode=jsonObject.getString("retCode");
                // Unlike the load reply, this one must also carry retMessage, selectedSaId,
                // nickName, iconUrl and sex, or it is answered as 9999.
                String retMessage=jsonObject.getString("retMessage");
                String nickName=jsonObject.getString("nickName");
                // the field must be present even though its value is not used
                jsonObject.getString("selectedSaId");
                String urn=jsonObject.getString("iconUrl");
                String sex=jsonObject.getString("sex");
                Message msg = new Message();
                msg.what=1;
                Bundle bundle=new Bundle();
                bundle.putString("retCode",retCode);
                bundle.putString("retMessage",retMessage);
                bundle.putString("urn", urn);
                bundle.putString("sex", sex);
                bundle.putString("nickName",nickName);
                msg.setData(bundle);
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                // Failures become a what-1 message with retCode "9999": the error toast shows, but
                // the progress screen stays until the next load reply.
                sendFailure(1);
            } catch (JSONException e) {
                e.printStackTrace();
                sendFailure(1);
            }
        }
    };

    /**
     * Builds the failure message for both tasks. Only retCode "9999" is set, so the handler takes
     * its error branch and reads no profile keys. The what value selects the load (0) or update
     * (1) branch.
     */
    private void sendFailure(int what) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("retCode", "9999");
        msg.setData(bundle);
        msg.what = what;
        handler.sendMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancelled edit, queues nothing, and the resume that
        // follows still reloads.
        if (resultCode==RESULT_OK){
            // Identification picks what changed: 1 means a new head icon whose id arrives as "id",
            // 2 a nickname under "name", and 3 a sex code under "sex". A missing Identification
            // reads as 0 and matches none of them.
            if (data.getIntExtra("Identification",0)==1){
                icon=data.getStringExtra("id");
                nameText="";
                sexText=-1;
                Log.i(TAG,"头像保存");
                StartActivity.close=false;
                showProgress.showProgress(PersonalInfoNewActivity.this);
                requestExecutor.execute(networkTask1);
            }else if (data.getIntExtra("Identification",0)==2){
                icon="-1";
                nameText=data.getStringExtra("name");
                sexText=-1;
                StartActivity.close=false;
                showProgress.showProgress(PersonalInfoNewActivity.this);
                requestExecutor.execute(networkTask1);
            }else if (data.getIntExtra("Identification",0)==3){
                icon="-1";
                sexText=data.getIntExtra("sex",0);
                nameText="";
                StartActivity.close=false;
                showProgress.showProgress(PersonalInfoNewActivity.this);
                requestExecutor.execute(networkTask1);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return this new intent from now on.
        setIntent(intent);
        // icon is overwritten even when the extra is absent. Only a non-empty pictureID queues an
        // update, with name and sex sent as "" and -1.
        icon=intent.getStringExtra("pictureID");
        Log.i("mep_trace","图片ID"+icon);
        if (icon!=null && !icon.isEmpty()){
            StartActivity.close=false;
            showProgress.showProgress(PersonalInfoNewActivity.this);
            nameText="";
            sexText=-1;
            requestExecutor.execute(networkTask1);
        }

    }
}
