/*
 * Edits either the user's nickname or sex, depending on the launching intent. An extra "name"
 * equal to 1 shows the name editor and hides the sex rows, while an extra "sex" equal to 2 shows
 * the sex rows preselected from "sexCode". Save reads the title text to tell which mode is active,
 * fills nickName and sex, and starts networkTask1, which posts both fields to update_account_info
 * on a worker thread. The result code comes back through handler, which closes the screen on "200"
 * and otherwise shows a toast or sends the user to LoginActivity. nickName, sex, sexCode and Code
 * are shared between the click handler and the worker.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.test.ClearEditText;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.IOException;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改姓名和性别
 */
public class ModifPersonalDataActivity extends Activity implements View.OnClickListener {
    private String TAG = ModifPersonalDataActivity.class.getName();
    private TextView title;
    private TextView save;
    private ImageView back;

    private Intent intent;
    private AutoLinearLayout layoutName;
    private AutoLinearLayout layoutSex;

    private ClearEditText mClearEditText;
    private ImageView woman;
    private ImageView man;
    private AutoLinearLayout layoutMan;
    private AutoLinearLayout layoutWoman;
    /**
     * networkTask1 sends this as-is. In sex mode it stays "", so the request carries an empty
     * nickName.
     */
    private String nickName = "";
    /**
     * Sent when the user has not tapped a row. It is "-1" by default, or "1"/"2" when the incoming
     * sexCode matched; in name mode it is always "-1".
     */
    private String sexCode="-1";
    private String sex;
    //1表示男   2表示女  性别
    private int Code = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_personal_data);
        title = (TextView) findViewById(R.id.title);
        save = (TextView) findViewById(R.id.save);
        back = (ImageView) findViewById(R.id.back);
        layoutName = (AutoLinearLayout) findViewById(R.id.name_modification);
        layoutSex = (AutoLinearLayout) findViewById(R.id.sex_modification);

        layoutMan = (AutoLinearLayout) findViewById(R.id.sex_modification_man_layout);
        layoutWoman = (AutoLinearLayout) findViewById(R.id.sex_modification_woman_layout);

        woman = (ImageView) findViewById(R.id.sex_modification_woman);
        man = (ImageView) findViewById(R.id.sex_modification_man);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        intent = getIntent();
        // If neither condition holds, both layouts stay visible and the title is not set here.
        if(intent.getIntExtra("name",0)==1){
            title.setText(R.string.user_name);
            Log.i("TAG","new_name="+intent.getStringExtra("new_name"));
            mClearEditText.setText(intent.getStringExtra("new_name"));
            layoutSex.setVisibility(View.GONE);
        }else if(intent.getIntExtra("sex",0)==2){
            title.setText(R.string.user_sex);
            Log.i("lisiqi","接受的性别=="+intent.getStringExtra("sexCode"));
            //已选性别
            if(intent.getStringExtra("sexCode").equals("0")||intent.getStringExtra("sexCode").equals("3")){
                man.setBackground(getResources().getDrawable(R.drawable.choose_true));
                woman.setBackground(getResources().getDrawable(R.drawable.choose_false));
                sexCode = "1";
            }else if(intent.getStringExtra("sexCode").equals("4")){
                man.setBackground(getResources().getDrawable(R.drawable.choose_false));
                woman.setBackground(getResources().getDrawable(R.drawable.choose_true));
                sexCode = "2";
            }
            layoutName.setVisibility(View.GONE);
        }


        back.setOnClickListener(this);
        save.setOnClickListener(this);
        layoutMan.setOnClickListener(this);
        layoutWoman.setOnClickListener(this);
    }

    //保存昵称和性别
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // The mode is taken from the title text, so this only matches if
                // R.string.user_name and R.string.user_sex display exactly "姓名" and "性别".
                if (title.getText().toString().trim().equals("姓名")) {
                    nickName = mClearEditText.getText().toString();
                    // Only the empty string is rejected. The text is not trimmed, so a name made
                    // only of spaces is sent.
                    if(nickName == null||nickName.equals("")){
                        Toast.makeText(ModifPersonalDataActivity.this, "昵称不能为空",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Name mode still sends a sex value, taken from sexCode, which is "-1" here
                    // because sexCode is only set in sex mode.
                    sex = sexCode;
                    new Thread(networkTask1).start();
                }else if(title.getText().toString().trim().equals("性别")){
                    Log.i("lisiqi","性别=="+Code);
                    // Example: tapping the woman row sets Code to 2, so save sends "2" whatever
                    // sexCode arrived. With no tap, Code stays 0 and the preselected sexCode is
                    // sent.
                    if(Code == 1){
                        sex = "1";
                        new Thread(networkTask1).start();
                    }else if(Code == 0){
                        sex = sexCode;
                        new Thread(networkTask1).start();
                    }else if(Code == 2){
                        sex = "2";
                        new Thread(networkTask1).start();
                    }
                }
                break;
            case R.id.back:
                this.finish();
                break;
            default:
                break;
        }

        // Row taps also reach onClick and fall through the switch's default. They are handled here
        // by identity: the choice is recorded in Code and the check images are swapped.
        if(v==layoutMan){
            Code = 1;
            Log.i("lisiqi","性别=="+Code);
            man.setBackground(getResources().getDrawable(R.drawable.choose_true));
            woman.setBackground(getResources().getDrawable(R.drawable.choose_false));
        }else if(v==layoutWoman){
            Code = 2;
            Log.i("lisiqi","性别=="+Code);
            man.setBackground(getResources().getDrawable(R.drawable.choose_false));
            woman.setBackground(getResources().getDrawable(R.drawable.choose_true));
        }

    }
    // 创建一个Handler实例
    private Handler handler = new Handler() {
        // @param msg 用于接收传递过来的的Message对象
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // 此处可以更新UI
            Bundle b = msg.getData();
            // retCode comes either from the server or from sendError's "9999". In the sendError
            // case retMessage is null and is only logged.
            String retCode = b.getString("retCode");
            String retMessage = b.getString("retMessage");
            Log.i(TAG,"测试:"+retMessage);

            if(retCode.equals("200")){

                //返回界面
                finish();

            }else if(retCode.equals("9999")){
                Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
            }else if(retCode.equals("8888")){
                Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("status","diaoxian");
                startActivity(intent);
            }else if(retCode.equals("198")){
                Toast.makeText(getApplicationContext(),"昵称包含限制字符",Toast.LENGTH_SHORT).show();
            }
        }
    };

    Runnable networkTask1 = new Runnable() {
        @Override
        public void run() {
            // 在这里进行 http request.网络请求相关操作

            String uuid = UUID.randomUUID().toString();

            // uuid is new for every request, sign is the SHA-512 of uuid plus MainActivity.token,
            // and iconId is always "-1". nickName and sex are read from the fields when the thread
            // runs.
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("saId",MainActivity.saId)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+ MainActivity.token))
                    .add("nickName", nickName)
                    .add("sex", sex)
                    .add("iconId", "-1")
                    .build();

            Request request = new Request.Builder()
                    .url(Urls.update_account_info)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();

            try{
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status goes to the IOException branch, which reports 系统异常 through
                // the handler, so the screen stays open.
                if (!response.isSuccessful()){
                    response.body().close();
                    throw  new IOException("Unexpected code"+response);
                }

                String responseData = response.body().string();

                Log.i(TAG,"信息回显=="+responseData);
                JSONObject object = new JSONObject(responseData);

                String retCode =object.getString("retCode");
                String retMessage = object.getString("retMessage");

                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("retCode", retCode);
                b.putString("retMessage", retMessage);
                msg.setData(b);

                handler.sendMessage(msg);

            }catch (IOException e) {
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close=true;
                }
                e.printStackTrace();
                sendError();
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close=true;
                }
                e.printStackTrace();
                // A malformed body, or one missing retCode or retMessage, is reported the same way
                // as a network failure.
                sendError();
            }
        }

    };

    /**
     * Posts a made-up "9999" result so the handler shows 系统异常. The DialogActivity and
     * StartActivity handling in the catch block runs before this.
     */
    private void sendError() {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("retCode", "9999");
        msg.setData(b);
        handler.sendMessage(msg);
    }

}
