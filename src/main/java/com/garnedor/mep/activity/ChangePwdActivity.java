/*
 * Lets the signed-in user change the account password by sending the stored phone number, an SMS
 * code and the new password, after a locally drawn image code has been checked. Click listeners
 * check the input on the UI thread and then start a new background thread that posts a form with
 * OkHttp and reads the JSON "retCode". Each thread passes that code to the shared handler as a
 * Message: what 1 for the SMS request, what 0 for the password change. The handler turns the code
 * into a toast, a finish or a jump to login. onCreate calls initView before drawing the first
 * image code, because img_pic is only assigned there.
 */
package com.garnedor.mep.activity;

import android.content.Context;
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
import com.garnedor.mep.sideBar.sidebarView.SortAdapter;
import com.garnedor.mep.singleClass.Code;
import com.garnedor.mep.singleClass.CountDownTimerUtils;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends AppCompatActivity{
    private ImageView back;
    private ImageView head;
    /**
     * Disabled in initView and filled from MainActivity.phoneNum, so both requests send the stored
     * number rather than typed input.
     */
    private EditText edit_phone;
    private EditText edit_auth;
    private EditText edit_pwd;
    private EditText edit_pwd2;
    private TextView get_auth;
    private TextView btn_change;
    private EditText edit_img;
    private ImageView img_pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initView();
        // Must follow initView, since img_pic is null until then; changeListener later compares
        // the typed image code with Code.getInstance().getCode() from this same singleton.
        img_pic.setImageBitmap(Code.getInstance().createBitmap());
    }

    /**
     * 初始化控件
     */
    private void initView()
    {
        head=(ImageView)findViewById(R.id.head);
        // Reads "urn" from the private "data" preferences; if it was never stored, the empty
        // default leaves only Urls.url as the avatar address.
        SharedPreferences sp=getSharedPreferences("data", Context.MODE_PRIVATE);
        String urn=sp.getString("urn","");
        SortAdapter.showCircleImage(getApplicationContext(),Urls.url + urn,head); //显示头像
        back=(ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edit_phone=(EditText)findViewById(R.id.edit_phone);
        edit_phone.setEnabled(false);
        edit_phone.setText(MainActivity.phoneNum);
        edit_auth=(EditText)findViewById(R.id.edit_auth);
        edit_img=(EditText)findViewById(R.id.edit_img);
        edit_pwd=(EditText)findViewById(R.id.edit_pwd);
        edit_pwd2=(EditText)findViewById(R.id.edit_pwd2);
        img_pic=(ImageView)findViewById(R.id.img_pic);
        // The three listener fields are built by field initializers when the activity is
        // constructed, so they already exist when onCreate reaches initView.
        img_pic.setOnClickListener(imageRefreshListener);  //刷新图形验证码监听
        get_auth=(TextView)findViewById(R.id.get_auth);
        get_auth.setOnClickListener(getAuthCodeListener); //获取手机验证码监听
        btn_change=(TextView)findViewById(R.id.btn_change);
        btn_change.setOnClickListener(changeListener); //修改密码监听
    }
    //刷新图形验证码
    View.OnClickListener imageRefreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Redraws the image code on tap, so the expected image text follows the new picture.
            img_pic.setImageBitmap(Code.getInstance().createBitmap());
        }
    };
    /**
     * Created without a Looper argument on the main thread, so handleMessage runs on the UI thread
     * and can show toasts and call finish even though the results come from worker threads.
     */
    private Handler handler=new Handler()    //网络请求结果处理
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data=msg.getData();
            // Every message the tasks post carries "retCode" in its Bundle; codes not listed below
            // produce no feedback at all.
            String retCode=data.getString("retCode");
            switch (msg.what) {
                // what 0 is the password-change result from changePwdTask.
                case 0:
                    if(retCode.equals("200")) {
                        Toast.makeText(getApplicationContext(), "修改密码成功", Toast.LENGTH_SHORT).show();
                        // The screen closes only on success; every error leaves it open so the
                        // user can correct the input.
                        finish();
                    }
                    else if(retCode.equals("1001"))
                        Toast.makeText(getApplicationContext(), "手机格式错误", Toast.LENGTH_SHORT).show();
                    else if(retCode.equals("1002"))
                        Toast.makeText(getApplicationContext(), "密码格式错误", Toast.LENGTH_SHORT).show();
                    else if(retCode.equals("1003"))
                        Toast.makeText(getApplicationContext(), "密码错误", Toast.LENGTH_SHORT).show();
                    else if(retCode.equals("1004"))
                        Toast.makeText(getApplicationContext(), "账户已冻结", Toast.LENGTH_SHORT).show();
                    else if(retCode.equals("1005"))
                        Toast.makeText(getApplicationContext(), "手机验证码错误", Toast.LENGTH_SHORT).show();
                    else if(retCode.equals("1007"))
                        Toast.makeText(getApplicationContext(), "账户不存在", Toast.LENGTH_SHORT).show();
                    else if(retCode.equals("1009"))
                        Toast.makeText(getApplicationContext(), "账户未注册", Toast.LENGTH_SHORT).show();
                    else if(retCode.equals("9999"))
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    else if(retCode.equals("8888"))
                    {
                        // NEW_TASK together with CLEAR_TASK drops the whole current task, so back
                        // navigation cannot return here after the login screen opens; the "status"
                        // extra is passed to LoginActivity as-is.
                        Intent intentLogin = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);  //跳转到登陆界面
                        intentLogin.putExtra("status", "diaoxian");
                        startActivity(intentLogin);
                    }
                    break;
                // what 1 is the SMS-code result from getCodeTask.
                case 1:
                    if(retCode.equals("200"))
                        Toast.makeText(getApplicationContext(), "发送验证码成功", Toast.LENGTH_SHORT).show();
                    else if(retCode.equals("9999"))
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    else if(retCode.equals("1010"))
                        Toast.makeText(getApplicationContext(), "生成验证码错误", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };
    /**
     * Run on a new Thread for each accepted click, because OkHttp's execute blocks and must stay
     * off the UI thread.
     */
    Runnable getCodeTask=new Runnable() //获取手机验证码的线程
    {
        @Override
        public void run() {
            //建立表单
            RequestBody requestBody=new FormBody.Builder()
                    .add("phoneNum",edit_phone.getText().toString().trim())
                    .build();
            // A form-encoded POST to Urls.getCode whose only field is the trimmed phone text.
            Request request=new Request.Builder().url(Urls.getCode).header("Content-Type","application/x-www-form-urlencoded").post(requestBody).build();
            try
            {
                Response response= NetWorkRequest.getOkHttpClient().newCall(request).execute();  //建立网络连接
                // A non-2xx status closes the response and throws, which lands in the IOException
                // catch below, so no message reaches the handler.
                if(!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code"+response); //抛出异常
                }
                // The body can be read only once; a body that is not JSON, or JSON without
                // "retCode", raises JSONException in the next two lines.
                String responseData=response.body().string();
                JSONObject object=new JSONObject(responseData); //JSON处理
                String retCode=object.getString("retCode");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                msg.setData(data);
                // Marks this as the SMS result, so the handler takes case 1.
                msg.what=1;
                handler.sendMessage(msg);  //发送处理结果数据
            }
            catch (IOException e)
            {
                // On any failure the user gets no toast: the open DialogActivity is finished
                // without a transition animation, or, if there is none, StartActivity.close is
                // set.
                if (DialogActivity.dialogActivity != null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);  //退出页面时去掉淡入淡出效果
                }
                else
                    StartActivity.close = true;
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                if (DialogActivity.dialogActivity != null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);  //退出页面时去掉淡入淡出效果
                }
                else
                    StartActivity.close = true;
                e.printStackTrace();
            }
        }
    };
    //获取手机验证码按钮监听
    View.OnClickListener getAuthCodeListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // AuthLoginActivity.isMobileNO decides the format; if it fails, only a toast is shown
            // and no request is made.
            if(AuthLoginActivity.isMobileNO(edit_phone.getText().toString().trim())) { //手机号格式无误
                //向服务器发送请求
                new Thread(getCodeTask).start();
                // Starts a countdown on get_auth of 30000 ms with 1000 ms ticks as soon as the
                // thread is started, whatever the request's outcome.
                final  CountDownTimerUtils mCountDownTimerUtils=new CountDownTimerUtils(get_auth,30000, 1000);
                mCountDownTimerUtils.start();
            }
            else
                Toast.makeText(getApplicationContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
        }
    };
    Runnable changePwdTask=new Runnable() //修改密码的线程
    {
        @Override
        public void run() {
            // A fresh UUID for each request; sign is EncryptionHelper.getStringSHA512 of this uuid
            // followed by MainActivity.token, so the token is sent only folded into sign.
            String uuid= UUID.randomUUID().toString();
            // edit_pwd2 is not sent; it is only compared with edit_pwd in changeListener.
            RequestBody requestBody=new FormBody.Builder()
                    .add("phoneNum",edit_phone.getText().toString().trim())
                    .add("dynamicCode",edit_auth.getText().toString().trim())
                    .add("password",edit_pwd.getText().toString().trim())
                    .add("saId",MainActivity.saId)
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .build();
            // A form-encoded POST to Urls.modefyPassword; the failure handling matches
            // getCodeTask.
            Request request=new Request.Builder().url(Urls.modefyPassword).header("Content-Type","application/x-www-form-urlencoded").post(requestBody).build();
            try
            {
                Response response= NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if(!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code"+response);
                }
                String responseData=response.body().string();
                JSONObject object=new JSONObject(responseData);
                String retCode=object.getString("retCode");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                msg.setData(data);
                // Marks this as the password-change result, so the handler takes case 0.
                msg.what=0;
                handler.sendMessage(msg);
            }
            catch (IOException e)
            {
                if (DialogActivity.dialogActivity != null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0); //退出页面时去掉淡入淡出效果
                }
                else
                    StartActivity.close = true;
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                if (DialogActivity.dialogActivity != null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }
                else
                    StartActivity.close = true;
                e.printStackTrace();
            }
        }
    };
    //修改密码按钮监听
    View.OnClickListener changeListener=new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // Checks run in this order: no field empty, image code matches, password strength,
            // both passwords equal; only if all pass does the request thread start.
            String phone=edit_phone.getText().toString().trim();
            String pwd=edit_pwd.getText().toString().trim();
            String auth=edit_auth.getText().toString().trim();
            String pwd2=edit_pwd2.getText().toString().trim();
            // Values are trimmed first, so a field holding only spaces counts as empty.
            if(!phone.equals("") && !pwd.equals("") && !auth.equals("") && !pwd2.equals(""))
            {
                // An exact, case-sensitive comparison with the code the Code singleton currently
                // holds.
                if(edit_img.getText().toString().trim().equals(Code.getInstance().getCode()))
                {
                    // Rejects short or digits-only passwords: "1234567" fails the length test,
                    // "12345678" is long enough but all digits, and "abc12345" passes.
                    if(pwd.length()<8 || isNum(pwd,ChangePwdActivity.this))
                        Toast.makeText(getApplicationContext(), "请输入8-16位非纯数字密码", Toast.LENGTH_SHORT).show();
                    else
                    {
                        // Only here does the change request start, because edit_pwd2 exists just
                        // for this confirmation.
                        if(pwd.equals(pwd2))
                            new Thread(changePwdTask).start(); //启动修改密码线程
                        else
                            Toast.makeText(getApplicationContext(), "两次密码不一致", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                    Toast.makeText(getApplicationContext(), "图形验证码错误", Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 判断字符串是否为纯数字，若符合，返回true
     * @param str 待判断的字符串
     * @return 判断的结果，是为true
     */
    public static boolean isNum(String str, Context context)
    {
        // matches() needs the whole string to be digits, and the "*" also accepts the empty
        // string, so "" returns true; the pattern is compiled on every call.
        Pattern p =Pattern.compile("[0-9]*");
        Matcher m=p.matcher(str);
        return m.matches();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page to the analytics agent; it pairs with the onPause call below.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
