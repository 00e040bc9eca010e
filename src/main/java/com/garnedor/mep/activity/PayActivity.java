/*
 * Shows a package purchase page with a 90-second countdown and runs an Alipay checkout as a chain
 * of background steps, each reporting back to the main thread. Pressing pay with the first option
 * chosen starts networkTask, which creates an order and posts message 0 to handler. handler then
 * starts networkTask2, which fetches signed order data and posts message 1. That starts
 * payRunnable, which runs the Alipay SDK and hands its result to mHandler; on success mHandler
 * starts networkTask3, which reports the trade number and posts message 2. The fields orderId,
 * orderInfo and out_trade_no carry each step's output to the next, so the steps must run in this
 * order.
 */
package com.garnedor.mep.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.sideBar.sidebarView.SortAdapter;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends AppCompatActivity {
    private ImageView back,head,check_wechat,check_zhifubao;
    private TextView ll,time,num_outtime,num,name,pay,type,price;
    /**
     * orderId is written by handler case 0 and read by networkTask2; out_trade_no is written by
     * mHandler and read by networkTask3.
     */
    private String orderId="",out_trade_no;
    /**
     * True when the zhifubao option is chosen; only that choice starts a payment, the other shows
     * a "not yet available" toast.
     */
    private boolean zhifuPay=true;
    private AutoRelativeLayout zhifubao,wechat;
    /**
     * Bound to the zhifubao row: shows its check mark, hides the wechat one and selects Alipay.
     */
    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            check_zhifubao.setVisibility(View.VISIBLE);
            check_wechat.setVisibility(View.INVISIBLE);
            zhifuPay=true;
        }
    };
    /**
     * Bound to the wechat row: the mirror of onClickListener, clearing zhifuPay.
     */
    View.OnClickListener onClickListener2=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            check_wechat.setVisibility(View.VISIBLE);
            check_zhifubao.setVisibility(View.INVISIBLE);
            zhifuPay=false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
    }


    /**
     * Binds views, fills them from the intent extras num1, num2 and price and from the "data"
     * preferences (urn, name), and wires the click handlers.
     */
    private void initView() {
        ll=(TextView)findViewById(R.id.ll);
        ll.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {

                Intent intent=new Intent(getApplicationContext(),BillActivity.class);
                startActivity(intent);
            }
        });
        time=(TextView)findViewById(R.id.time);
        // The timer is started after time is bound, because onTick writes to it from the first
        // tick.
        countDownTimer.start();

        num_outtime=(TextView)findViewById(R.id.num_outtime);
        num=(TextView)findViewById(R.id.num);
        num.setText(getIntent().getStringExtra("num1"));
        num_outtime.setText(getIntent().getStringExtra("num2"));
        head=(ImageView)findViewById(R.id.head);
        name=(TextView)findViewById(R.id.name);
        SortAdapter.showCircleImage(getApplicationContext(),Urls.url+ getSharedPreferences("data", Context.MODE_PRIVATE).getString("urn", ""),head);
        name.setText(getSharedPreferences("data", Context.MODE_PRIVATE).getString("name", ""));
        pay=(TextView)findViewById(R.id.pay);
        back=(ImageView)findViewById(R.id.back);
        back=(ImageView)findViewById(R.id.back);
        AdviceActivity.finishActivity(back,this);
        check_wechat=(ImageView)findViewById(R.id.check_wechat);
        check_zhifubao=(ImageView)findViewById(R.id.check_zhifubao);
        zhifubao=(AutoRelativeLayout)findViewById(R.id.zhifubao);
        wechat=(AutoRelativeLayout)findViewById(R.id.wechat);
        type=(TextView)findViewById(R.id.type);
        price=(TextView)findViewById(R.id.price);

        // The same price extra is shown in both labels and later sent as dealPrice. If the extra
        // is missing, string concatenation shows "null元套餐".
        String prices=getIntent().getStringExtra("price");
        type.setText(prices+"元套餐");
        price.setText(prices+"元");

        zhifubao.setOnClickListener(onClickListener);
        wechat.setOnClickListener(onClickListener2);
        pay.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (zhifuPay) {
                    // Progress is shown before the background thread starts. The failure paths
                    // close it through DialogActivity.dialogActivity or StartActivity.close.
                    showProgress.showProgress(PayActivity.this);
                    new Thread(networkTask).start();
                }else {
                    Toast.makeText(getApplicationContext(),"暂未开通",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks, so onFinish cannot call finish on an activity that is
        // already destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }


    /**
     * Created by a field initializer while the activity is built on the main thread, so
     * handleMessage runs there and may show toasts and start activities. msg.what tells which
     * request replied: 0 from networkTask, 1 from networkTask2, 2 from networkTask3.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle b=msg.getData();
                    String retCode=b.getString("retCode");
                    // "200" goes on to the next step, "9999" shows a system-error toast, and
                    // "8888" sends the user to login. Any other code shows nothing but still
                    // reaches the close step below.
                    if(retCode.equals("200")){
                        orderId=b.getString("orderId");
                        // orderId must be stored before this thread starts, because networkTask2
                        // reads the field and not the message.
                        new Thread(networkTask2).start();
                    } else if(retCode.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if(retCode.equals("8888")){
                        // NEW_TASK together with CLEAR_TASK removes the existing task, so login
                        // becomes the only activity and back cannot return here.
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("status","diaoxian");
                        startActivity(i);
                    }
                    if(!retCode.equals("200")){
                        if(DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0,0);
                        }else {
                            StartActivity.close = true;
                        }
                    }
                    break;
                case 1:
                    Bundle b1=msg.getData();
                    String retCode1=b1.getString("retCode");
                    if(retCode1.equals("200")){
                        // orderInfo is set before payThread starts because payRunnable reads it
                        // from the field.
                        orderInfo=b1.getString("orderDatas");
                        // payV2 blocks until the Alipay flow ends, so it runs off the main thread.
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else if(retCode1.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if(retCode1.equals("8888")){
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("status","diaoxian");
                        startActivity(i);
                    }
                    // Cases 1 and 2 finish the dialog activity if one exists, and otherwise set
                    // the close flag. Case 0 does this only when the order failed. On "200" it
                    // runs one step later, in case 1.
                    if(DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0,0);
                    }else {
                        StartActivity.close = true;
                    }
                    break;
                case 2:
                    Bundle b3=msg.getData();
                    String retCode2=b3.getString("retCode");
                    if(retCode2.equals("200")){
                        // Success: the toast says the credit arrives within minutes, then the page
                        // closes.
                        Toast.makeText(getApplicationContext(),"预计5-10分钟到账，请关注消息提醒",Toast.LENGTH_SHORT).show();
                        finish();
                    } else if(retCode2.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if(retCode2.equals("8888")){
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("status","diaoxian");
                        startActivity(i);
                    }
                    if(DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0,0);
                    }else {
                        StartActivity.close = true;
                    }
                    break;
            }
        }
    };

    /**
     * Posts the chosen package to Urls.addOrder. The form holds the coinSetId, title and price
     * extras, saId, a fresh random uuid, and sign, the SHA-512 of uuid followed by
     * MainActivity.token. Each call gets a new uuid, so the sign differs every time.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody body = new FormBody.Builder()
                    .add("coinSetId", getIntent().getStringExtra("coinSetId"))
                    .add("packageTitle",getIntent().getStringExtra("title"))
                    .add("saId", MainActivity.saId)
                    .add("dealPrice",getIntent().getStringExtra("price"))
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper
                            .getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.addOrder)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(body)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(
                        request).execute();
                // The response is closed before throwing so its connection is released. The
                // IOException is caught by the handler below, not by the caller.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                // Reads the whole body as one string and parses it as JSON. A body without retCode
                // throws JSONException.
                final String responseData = response.body().string();
                JSONObject object=new JSONObject(responseData);
                String retCode=object.getString("retCode");
                Message msg=new Message();
                msg.what=0;
                Bundle data=new Bundle();
                // orderId is read only on "200"; handler reads it only in that case too.
                if(retCode.equals("200")){
                    String orderId=object.getString("orderId");
                    data.putString("orderId",orderId);
                }
                data.putString("retCode",retCode);
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (IOException e) {
                // On a network or parse failure no message is posted, so handler never runs. The
                // close step is repeated here instead, on the background thread.
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };
    /**
     * Posts the new orderId to Urls.getalpayOrderDetails to get the signed order string for the
     * Alipay SDK, and replies with message 1.
     */
    Runnable networkTask2 = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody body = new FormBody.Builder()
                    .add("orderId", orderId)
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper
                            .getStringSHA512(uuid +MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getalpayOrderDetails)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(body)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(
                        request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                final String responseData = response.body().string();
                JSONObject object=new JSONObject(responseData);
                String retCode=object.getString("retCode");
                Message msg=new Message();
                msg.what=1;
                Bundle data=new Bundle();
                if(retCode.equals("200")){
                    // Expected shape on success:
                    // {"retCode":"200","orderDetails":{"orderDatas":"..."}}. A missing
                    // orderDetails or orderDatas throws JSONException and ends in the catch below.
                    JSONObject object2=object.getJSONObject("orderDetails");
                    String orderDatas=object2.getString("orderDatas");
                    data.putString("orderDatas",orderDatas);
                }
                data.putString("retCode",retCode);
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (IOException e) {
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };
    /**
     * Posts out_trade_no from the Alipay result as orderId to Urls.aliPaySynchronousCallback.
     * Message 2 carries only retCode.
     */
    Runnable networkTask3 = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody body = new FormBody.Builder()
                    .add("orderId", out_trade_no)
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper
                            .getStringSHA512(uuid +MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.aliPaySynchronousCallback)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(body)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(
                        request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                final String responseData = response.body().string();
                JSONObject object=new JSONObject(responseData);
                String retCode=object.getString("retCode");
                Message msg=new Message();
                msg.what=2;
                Bundle data=new Bundle();
                data.putString("retCode",retCode);
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (IOException e) {
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs 90 000 ms, ticking each second, and closes the page when time runs out.
     */
    CountDownTimer countDownTimer = new CountDownTimer(1000 * 90, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            int minute = 0;
            int second = 0;
            // With 90 s in total, minute is only ever 1 or 0. Example: 75 000 ms left gives minute
            // 1, then second (75 000 − 60 000) / 1000 = 15, shown as "1:15".
            minute = (int) (millisUntilFinished / 1000 / 60);

            // At minute 0 the total seconds are already the remainder: 45 000 ms shows "0:45".
            // Seconds are not zero-padded, so 5 000 ms shows "0:5".
            if (minute != 1) {
                second = (int) (millisUntilFinished / 1000);
            } else if (minute == 1) {
                second = (int) ((millisUntilFinished - 1000 * 60) / 1000);
            }

            time.setText("支付时间 " + minute + ":" + second);
        }

        @Override
        public void onFinish() {
            // Timeout closes the page whatever step the payment chain has reached.
            finish();
        }
    };




    /**
     * Filled by handler case 1 with the orderDatas string from the server before payRunnable
     * starts.
     */
    private String orderInfo="";
    /**
     * Runs PayTask.payV2 with the server-signed order string; the true argument lets the SDK show
     * its own loading view. The result map is posted to mHandler as message 0.
     */
    Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            PayTask alipay = new PayTask(PayActivity.this);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Also built on the main thread, so the result is handled where the UI can be updated.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            Map<String, String> result = (Map<String, String>) msg.obj;
            Log.i("yudan","支付结果=="+result.get("resultStatus"));
            try {
                // Only resultStatus "9000" goes on to the server callback. Every other status,
                // including a user cancel, is reported and leaves the page open.
                if(result.get("resultStatus").equals("9000")){//支付成功
                    showProgress.showProgress(PayActivity.this);
                    // result is a JSON string; out_trade_no sits inside the
                    // alipay_trade_app_pay_response object, for example
                    // {"alipay_trade_app_pay_response":{"out_trade_no":"..."}}.
                    JSONObject object=new JSONObject(result.get("result"));
                    JSONObject object2=object.getJSONObject("alipay_trade_app_pay_response");
                    out_trade_no=object2.getString("out_trade_no");
                    new Thread(networkTask3).start();
                }else {
                    Toast.makeText(getApplicationContext(),"支付未完成",Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
}
