/*
 * Shows another user's public profile: name, head image, company description, brief, three
 * activity counts and a certification badge. onCreate picks the endpoint and lookup field from the
 * launching intent. initView then binds the views, shows the progress screen and runs networkTask
 * on a new thread. The task posts the server reply to handler as a what-0 message; on a network or
 * JSON failure it closes the progress screen itself and sends nothing. Umeng's MobclickAgent is
 * told of each resume and pause.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.MyApplication;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.sideBar.sidebarView.SortAdapter;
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

public class PersonalIntroduceActivity extends AppCompatActivity {
    private ImageView back,head,approve_img;
    private TextView title,text_order,text_need,text_ads,name,company,compay_introduce;
    /**
     * Endpoint, form field name and field value for the lookup. They are set once in onCreate,
     * before initView starts the request thread that reads them.
     */
    private String introduceUrl,paraName,paraContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_introduce);
        // From Lollipop on, content is laid out behind a transparent status bar.
        if (Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // source "0" looks the user up by saId, otherwise by the chat user id
        if (getIntent().getStringExtra("source")!=null&&getIntent().getStringExtra("source").equals("0")){
            introduceUrl = Urls.getAccountInfoForOthersBySaId;
            paraName="saId";
            paraContent=getIntent().getStringExtra("saId");
        }else {
            introduceUrl = Urls.getAccountInfoForOthers;
            paraName="baichuanToken";
            // When source is absent or anything other than "0", the "userId" extra is sent under
            // the baichuanToken field.
            paraContent=getIntent().getStringExtra("userId");
        }
        initView();
    }
    private void initView(){
        approve_img = (ImageView) findViewById(R.id.approve_img);
        head = (ImageView) findViewById(R.id.head);
        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back,PersonalIntroduceActivity.this);
        text_order = (TextView) findViewById(R.id.text_order);
        text_need = (TextView) findViewById(R.id.text_need);
        text_ads = (TextView) findViewById(R.id.text_ads);
        name = (TextView) findViewById(R.id.name);
        company = (TextView) findViewById(R.id.company);
        compay_introduce = (TextView) findViewById(R.id.compay_introduce);

        // The request starts only after every view is bound, so the handler finds them all set.
        showProgress.showProgress(PersonalIntroduceActivity.this);
        new Thread(networkTask).start();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics SDK records each period the screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * Created on the main thread, so handleMessage runs there and may update views.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Bundle data=msg.getData();
                    // Only code 200 carries profile fields, because the task copies them into the
                    // Bundle only in that case.
                    String ret_code=data.getString("retCode");
                    if (ret_code.equals("200")) {

                        String urn = data.getString("urn");
                        String countManu = data.getString("countManu");
                        String countService = data.getString("countService");
                        String countAd = data.getString("countAd");
                        String brief = data.getString("brief");
                        String certificationTypeId = data.getString("certificationTypeId");
                        String describe = data.getString("describe");

                        // The head image URL is urn appended to Urls.url, handed to
                        // SortAdapter.showCircleImage together with the head view.
                        SortAdapter.showCircleImage(PersonalIntroduceActivity.this, Urls.url + urn, head);
                        Log.i("mep_debug", Urls.url + urn);
                        name.setText(data.getString("name"));
                        text_order.setText("外协订单: " + countManu);
                        text_need.setText("采购和需求: " + countService);
                        text_ads.setText("产业资源: " + countAd);
                        // org.json's getString turns a JSON null into the text "null", so this
                        // check keeps the layout's company text when the server sends no
                        // description.
                        if (!describe.equals("null")) {
                            company.setText(describe);
                        }
                        compay_introduce.setText(data.getString("brief"));

                        // certificationTypeId values 0, 1 and 2 each pick a badge; any other value
                        // keeps the layout's default image.
                        if (certificationTypeId.equals("0")) {
                            approve_img.setImageResource(R.mipmap.not_verify);
                        } else if (certificationTypeId.equals("1")) {
                            approve_img.setImageResource(R.mipmap.personal_approve);
                        } else if (certificationTypeId.equals("2")) {
                            approve_img.setImageResource(R.mipmap.compay_approve);
                        }
                    }else if (ret_code.equals("9999")){
                        Toast.makeText(MyApplication.getContextObject(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if (ret_code.equals("8888")){
                        Intent intent=new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    // Runs after every reply the handler receives, including 9999 and 8888. It
                    // closes the progress screen or, if DialogActivity has no live instance, sets
                    // StartActivity.close instead.
                    if(DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else {
                        StartActivity.close=true;
                    }
                    break;
            }
        }
    };
    /**
     * Sends the lookup field chosen in onCreate, a fresh uuid, and a sign derived from that uuid
     * and MainActivity.token.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add(paraName,paraContent)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(introduceUrl)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    // Closes the whole response before the status error is raised.
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("mep_debug","个人主页=="+responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode=jsonObject.getString("retCode");
                Message msg=new Message();
                Bundle bundle=new Bundle();

                bundle.putString("retCode",retCode);

                // If the code is 200 but any of the eight fields is missing, getString throws and
                // the failure path below runs. No message is sent then, and the views stay as laid
                // out.
                if (retCode.equals("200")){
                    String urn=jsonObject.getString("urn");
                    String certificationTypeId=jsonObject.getString("certificationTypeId");
                    String nickName=jsonObject.getString("name");
                    String describe=jsonObject.getString("describe");
                    String countManu=jsonObject.getString("countManu");
                    String countService=jsonObject.getString("countService");
                    String countAd=jsonObject.getString("countAd");
                    String brief=jsonObject.getString("brief");

                    bundle.putString("urn",urn);
                    bundle.putString("certificationTypeId",certificationTypeId);
                    bundle.putString("name",nickName);
                    bundle.putString("describe",describe);
                    bundle.putString("countManu",countManu);
                    bundle.putString("countService",countService);
                    bundle.putString("countAd",countAd);
                    bundle.putString("brief",brief);
                }


                msg.what=0;
                msg.setData(bundle);
                handler.sendMessage(msg);
            } catch (IOException e) {
                // On failure no message reaches the handler, so no toast appears; the progress
                // screen is closed here on the worker thread.
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else {
                    StartActivity.close=true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else {
                    StartActivity.close=true;
                }
                e.printStackTrace();
            }
        }
    };
}
