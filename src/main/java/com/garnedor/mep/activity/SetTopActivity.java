/*
 * Prices and places a paid pin of an item in a chosen area, either for a typed number of days or
 * for a picked start and end date range. Each change to the day count, the area radio or the dates
 * writes the shared countDay and areaID fields and starts networkTask on a new thread. Its reply
 * reaches the main-thread handler as a what=0 message tagged with a sequence number, and only the
 * newest one is shown in num. The pay button is rebound per mode to start networkTask3 (days) or
 * networkTask2 (dates), and both send the price currently shown in num as checkMoney, so that
 * price must be current before paying. Order replies arrive as what=1 messages, which show the
 * outcome and then close DialogActivity.dialogActivity or set StartActivity.close.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.MyApplication;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.TimePickerDialog;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTopActivity extends AppCompatActivity implements TimePickerDialog.TimePickerDialogInterface{

    private RadioButton city;
    private RadioButton province;
    private RadioGroup rg_location;
    /**
     * Area sent with every price and order request; it starts as the areaId3 extra and is switched
     * between the areaId3 and areaId2 extras by the location radio group.
     */
    private String areaID = "";
    private TimePickerDialog mTimePickerDialog;
    /**
     * Last date confirmed in the picker, as yyyy-MM-dd with zero-padded month and day.
     */
    private String date = "";
    /**
     * Which label the next confirmed date fills: true for start_date (ll1 tapped), false for
     * end_date (ll2 tapped).
     */
    private boolean flag=true;
    private ImageView red1;
    private ImageView red2;
    private RadioGroup rg;
    /**
     * Day count as a decimal string, read by networkTask as the countDay form field and by
     * payByDate; it comes from count_day in day mode and from the date difference in date mode,
     * whichever ran last.
     */
    private String countDay;
    /**
     * Number of the latest price request. Only the reply of the latest request updates num.
     */
    private final AtomicInteger priceSeq = new AtomicInteger();
    /**
     * Shows the current price as the number followed by 脉点; both order requests strip that suffix
     * to build checkMoney, so this text format must stay as it is.
     */
    private TextView num;
    private ImageView back;
    private EditText count_day;
    private TextView pay;
    private TextView start_date;
    private TextView end_date;
    private AutoLinearLayout ll_day;
    private AutoLinearLayout ll1;
    private AutoLinearLayout ll2;
    private AutoLinearLayout ll3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_top);
        initView();
        // countDay must be non-null before any radio callback runs, because those callbacks call
        // countDay.equals.
        countDay="0";
        num.setText("0脉点");
        // Each edit that leaves a positive day count starts a separate price thread, so fast
        // typing may start several; priceSeq lets only the last one's reply update num. An empty
        // field resets the price to zero.
        count_day.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                countDay = count_day.getText().toString().trim();
                if(!countDay.equals("")){
                    if (Integer.parseInt(countDay)>0){
                        new Thread(networkTask).start();
                    }
                }else {
                    num.setText("0脉点");
                }
            }
        });
        // Day-mode pay: it requires a non-empty day field, then shows progress and posts the order
        // through networkTask3 on a worker thread. The rb_user branch binds the same behaviour
        // again after date mode has replaced it.
        pay.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if(count_day.getText().toString().trim().equals("")){
                    Toast.makeText(MyApplication.getContextObject(),"请输入天数",Toast.LENGTH_SHORT).show();
                }else{
                    showProgress.showProgress(SetTopActivity.this);
                    new Thread(networkTask3).start();
                }
            }
        });
    }

    private void initView() {
        city = (RadioButton) findViewById(R.id.city);
        province = (RadioButton) findViewById(R.id.province);
        rg_location = (RadioGroup) findViewById(R.id.rg_location);
        red1 = (ImageView) findViewById(R.id.red1);
        red2 = (ImageView) findViewById(R.id.red2);
        rg  = (RadioGroup) findViewById(R.id.rg);
        count_day  = (EditText) findViewById(R.id.count_day);
        ll_day  = (AutoLinearLayout) findViewById(R.id.ll_day);
        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, SetTopActivity.this);
        pay  = (TextView) findViewById(R.id.pay);
        start_date = (TextView) findViewById(R.id.start_date);
        end_date  = (TextView) findViewById(R.id.end_date);
        // The screen depends on the extras areaId3, areaId2, areaName3, areaName2, menuID,
        // correlationTypeId and correlationId from the launching Intent.
        areaID = getIntent().getStringExtra("areaId3");
        city.setText(getIntent().getStringExtra("areaName3"));
        // Only the text before the first hyphen of areaName2 is shown; for example, "A-B" shows
        // "A". The extra must be present for split to run.
        province.setText(getIntent().getStringExtra("areaName2").split("-")[0]);

        // Switching between city and province changes the area and re-prices with the current
        // countDay. A zero or negative count shows zero, and an empty one changes nothing.
        rg_location.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.city:
                        areaID = getIntent().getStringExtra("areaId3");
                        if (!countDay.equals("")) {
                            if (Integer.parseInt(countDay)>0){
                                new Thread(networkTask).start();
                            }else {
                                num.setText("0脉点");
                            }
                        }
                        break;
                    case R.id.province:
                        areaID  =getIntent().getStringExtra("areaId2") ;
                        if (!countDay.equals("")) {
                            if (Integer.parseInt(countDay)>0){
                                new Thread(networkTask).start();
                            }else {
                                num.setText("0脉点");
                            }
                        }
                        break;
                }
            }
        });
        // num is looked up after rg_location's listener is set; that listener only runs on user
        // input, after initView has returned.
        num  = (TextView) findViewById(R.id.num);
        ll1 = (AutoLinearLayout) findViewById(R.id.ll1);
        ll2  = (AutoLinearLayout) findViewById(R.id.ll2);
        ll3 = (AutoLinearLayout) findViewById(R.id.ll3);
        ll1.setOnClickListener(onClickListener);
        ll2.setOnClickListener(onClickListener);
        rg.setOnCheckedChangeListener(checkedChangeListener);
    }
    /**
     * Both date rows open a fresh picker and record in flag which label the confirmed date will
     * fill. positiveListener reads flag only when the user confirms, so setting it after showing
     * the dialog still works.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mTimePickerDialog = new TimePickerDialog(SetTopActivity.this);
            mTimePickerDialog.showDatePickerDialog();
            switch (v.getId()){
                case R.id.ll1:
                    flag = true;
                    break;
                case R.id.ll2:
                    flag = false;
                    break;
            }
        }
    };
    /**
     * Called by TimePickerDialog on confirm. Month and day are padded to two digits (month 3 and
     * day 12 give "03" and "12"), so the label text matches dayToStamp's yyyy-MM-dd pattern.
     */
    @Override
    public void positiveListener() {
        String month;
        String day;
        if (mTimePickerDialog.getMonth()<10){
            month = "0"+mTimePickerDialog.getMonth();
        }else {
            month = ""+mTimePickerDialog.getMonth();
        }
        if (mTimePickerDialog.getDay()<10){
            day = "0"+mTimePickerDialog.getDay();
        }else {
            day = ""+mTimePickerDialog.getDay();
        }
        date = mTimePickerDialog.getYear() + "-" +month + "-" +day ;
        if (flag){
            start_date.setText(date);
        }else {
            end_date.setText(date);
        }
        try{
            // Whole days between the labels: end millis minus start millis, divided by 86,400,000
            // with integer division. For dates two days apart this gives 172,800,000 / 86,400,000
            // = 2, and an end before the start gives a negative count and a zero price. If either
            // label does not parse, the exception skips both the rebinding of pay and the price
            // request.
            countDay = "" +(Long.parseLong(dayToStamp(end_date.getText().toString()))-Long.parseLong(dayToStamp(start_date.getText().toString())))/(1000*60*60*24);
            // 两个日期都已选好：支付改为按日期置顶
            pay.setOnClickListener(payByDate);
            if (Integer.parseInt(countDay)>0){
                new Thread(networkTask).start();
            }else {
                num.setText("0脉点");
            }
        }catch (ParseException e){
            e.printStackTrace();
        }
    }

    @Override
    public void negativeListener() {

    }
    /**
     * Switches between day mode (rb_user) and date-range mode (rb_info). It toggles the marker
     * images and layouts, recomputes countDay from that mode's inputs, re-prices, and rebinds pay
     * so it places the matching kind of order.
     */
    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            switch (checkedId){
                case R.id.rb_user:
                    red1.setVisibility(View.VISIBLE);
                    red2.setVisibility(View.INVISIBLE);
                    //显示天的布局，隐藏开始时间与结束时间布局
                    ll1.setVisibility(View.INVISIBLE);
                    ll2.setVisibility(View.GONE);
                    ll_day.setVisibility(View.VISIBLE);
                    // countDay is read again from the field because date mode may have overwritten
                    // it with a date difference.
                    countDay = count_day.getText().toString().trim();
                    if(countDay.equals("")){
                        num.setText("0脉点");
                    }else {
                        if (Integer.parseInt(countDay)>0){
                            new Thread(networkTask).start();
                        }
                    }
                    pay.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            if(count_day.getText().toString().trim().equals("")){
                                Toast.makeText(MyApplication.getContextObject(),"请输入天数",Toast.LENGTH_SHORT).show();
                            }else{
                                showProgress.showProgress(SetTopActivity.this);
                                new Thread(networkTask3).start();
                            }
                        }
                    });
                    break;
                case R.id.rb_info:
                    red2.setVisibility(View.VISIBLE);
                    red1.setVisibility(View.INVISIBLE);
                    //显示开始时间与结束时间布局
                    ll1.setVisibility(View.VISIBLE);
                    ll2.setVisibility(View.VISIBLE);
                    //隐藏天的布局
                    ll_day.setVisibility(View.GONE);
                    try{
                        // Same day difference as in positiveListener. Here a non-positive count
                        // requests no price and leaves num as it was, and pay is rebound only
                        // after both labels have parsed.
                        countDay = "" +(Long.parseLong(dayToStamp(end_date.getText().toString()))-Long.parseLong(dayToStamp(start_date.getText().toString())))/(1000*60*60*24);
                        if (Integer.parseInt(countDay)>0){
                            new Thread(networkTask).start();
                        }
                        pay.setOnClickListener(payByDate);
                    }catch (ParseException e){
                        // Without two valid dates, pay only asks the user to pick dates, until
                        // positiveListener has both and binds payByDate.
                        e.printStackTrace();
                        num.setText("0脉点");
                        pay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(getApplicationContext(),"请选择日期",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
            }
        }
    };
    /**
     * Pays for a date-range placement. countDay is read at click time, so dates picked after this
     * listener was set are taken into account.
     */
    OnMultiClickListener payByDate = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            if (Integer.parseInt(countDay)>0){
                showProgress.showProgress(SetTopActivity.this);
                new Thread(networkTask2).start();
            }else{
                // A zero or negative span, such as an end date before the start, refuses the order
                // without sending a request.
                Toast.makeText(getApplicationContext(),"天数错误",Toast.LENGTH_SHORT).show();
            }
        }
    };
    //将"yyyy-MM-dd" 日期转换为毫秒
    public static String dayToStamp(String time) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = sdf.parse(time);
        long ts = date.getTime();
        return String.valueOf(ts);
    }
    /**
     * Created while the activity is constructed on the main thread, so messages are handled on
     * that thread, where views may be updated. what=0 carries price replies and what=1 carries
     * order replies.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // arg1 holds the sequence number networkTask took, so a reply from any older
                    // request is dropped and cannot overwrite a newer price.
                    if (msg.arg1 != priceSeq.get()) {
                        break;
                    }
                    Bundle data = msg.getData();
                    String retCode = data.getString("retCode");
                    if (retCode.equals("200")){
                        String coinValue = data.getString("coinValue");
                        num.setText(coinValue+"脉点");
                    }else if(retCode.equals("9999")){
                        Toast.makeText(MyApplication.getContextObject(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if(retCode.equals("8888")){
                        // retCode 8888 opens LoginActivity in a new, cleared task with the status
                        // extra set. Price codes other than 200, 9999 and 8888 change nothing.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                case 1:
                    Bundle data1  = msg.getData();
                    String retCode1 = data1.getString("retCode");
                    // Each known order retCode maps to its own toast, and only a 200 reply with
                    // res true finishes this activity.
                    if (retCode1.equals("200")){
                        Boolean res = data1.getBoolean("res");
                        if (res){
                            Toast.makeText(MyApplication.getContextObject(),"置顶成功",Toast.LENGTH_SHORT).show();
                            finish();
                        }else{
                            Toast.makeText(MyApplication.getContextObject(),"置顶失败",Toast.LENGTH_SHORT).show();
                        }
                    }else if(retCode1.equals("9999")){
                        Toast.makeText(MyApplication.getContextObject(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if (retCode1.equals("5200")){
                        Toast.makeText(MyApplication.getContextObject(),"账户余额不足",Toast.LENGTH_SHORT).show();
                    }else if(retCode1.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }else if(retCode1.equals("8200")){
                        Toast.makeText(MyApplication.getContextObject(),"置顶天数不能大于订单有效期",Toast.LENGTH_SHORT).show();
                    }else if(retCode1.equals("9200")){
                        Toast.makeText(MyApplication.getContextObject(),"置顶重复",Toast.LENGTH_SHORT).show();
                    }else if(retCode1.equals("7200")){
                        Toast.makeText(MyApplication.getContextObject(),"金额出错",Toast.LENGTH_SHORT).show();
                    }else if(retCode1.equals("6200")){
                        Toast.makeText(MyApplication.getContextObject(),"未认证用户不可置顶订单",Toast.LENGTH_SHORT).show();
                    }else if(retCode1.equals("13200")){
                        Toast.makeText(MyApplication.getContextObject(),"置顶地区不符",Toast.LENGTH_SHORT).show();
                    }
                    // Runs for every order reply, whether its code is recognised or not. The
                    // worker threads repeat this step on network or JSON failure, because no
                    // what=1 message is sent then.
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
     * Fetches the price for the current menuID, areaID and countDay; the fields are read when the
     * thread runs, not when it was started.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // The number is taken first, so it orders requests by when their threads began;
            // handleMessage and clearPrice compare replies against the latest value.
            final int seq = priceSeq.incrementAndGet();
            String uuid = UUID.randomUUID().toString();
            Log.i("tester",""+"menuID=="+getIntent().getStringExtra("menuID"));
            // Every request sends a fresh random uuid and MainActivity.saId, plus a sign computed
            // by EncryptionHelper.getStringSHA512 over the uuid followed by MainActivity.token.
            RequestBody requestBody = new FormBody.Builder()
                    .add("menuID",getIntent().getStringExtra("menuID"))
                    .add("areaID",areaID)
                    .add("countDay",countDay)
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getStickCoinValueByArea)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                // execute blocks until the reply arrives, which is why this code runs on a worker
                // thread rather than the main thread.
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status becomes an IOException, after which the price label is
                // reset to zero.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }else{
                    String responseData = response.body().string();
                    JSONObject object = new JSONObject(responseData);
                    String retCode = object.getString("retCode");
                    String retMessage= object.getString("retMessage");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    // coinValue is read only on success, and the handler reads it only for retCode
                    // 200.
                    if(retCode.equals("200")){
                        String coinValue = object.getString("coinValue");
                        data.putString("coinValue",coinValue);
                    }
                    data.putString("retCode",retCode);
                    msg.setData(data);
                    msg.what=0;
                    msg.arg1=seq;
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                // A failure resets num to zero, but only if no newer price request has started
                // since.
                clearPrice(seq);
                e.printStackTrace();
            } catch (JSONException e) {
                clearPrice(seq);
                e.printStackTrace();
            }
        }
    };
    /**
     * Places a day-count order. countDays comes from the day field and checkMoney from num with
     * the suffix removed, so "120脉点" becomes "120". The result goes to the handler as what=1.
     */
    Runnable networkTask3 = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("correlationTypeId",getIntent().getStringExtra("correlationTypeId"))
                    .add("correlationId",getIntent().getStringExtra("correlationId"))
                    .add("correlateAreaId",areaID)
                    .add("sysMenuId" ,getIntent().getStringExtra("menuID"))
                    .add("saId", MainActivity.saId)
                    .add("countDays", count_day.getText().toString().trim())
                    .add("checkMoney", num.getText().toString().trim().replace("脉点",""))
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.addInfoStickImmediately)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status is turned into an IOException so that it goes through the same
                // failure teardown as a network error.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }else {
                    String responseData = response.body().string();
                    Log.i("tester", responseData);
                    JSONObject object = new JSONObject(responseData);
                    String retCode = object.getString("retCode");
                    String retMessage = object.getString("retMessage");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    if (retCode.equals("200")) {
                        boolean res = object.getBoolean("res");
                        data.putBoolean("res", res);
                    }
                    data.putString("retCode", retCode);
                    msg.setData(data);
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                // Failure sends no message to the handler, so no toast appears; only the dialog
                // teardown from handleMessage runs.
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
     * Places a date-range order with startDate and endDate taken from the labels instead of a day
     * count. The form, the reply handling and the failure teardown otherwise match networkTask3.
     */
    Runnable networkTask2 = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            String s = start_date.getText().toString() + "," +end_date.getText().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("correlationTypeId",getIntent().getStringExtra("correlationTypeId"))
                    .add("correlationId",getIntent().getStringExtra("correlationId"))
                    .add("correlateAreaId",areaID)
                    .add("sysMenuId" ,getIntent().getStringExtra("menuID"))
                    .add("saId", MainActivity.saId)
                    .add("startDate", start_date.getText().toString())
                    .add("endDate", end_date.getText().toString())
                    .add("checkMoney", num.getText().toString().trim().replace("脉点",""))
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.addInfoStick)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }else {
                    String responseData = response.body().string();
                    Log.i("tester", responseData);
                    JSONObject object = new JSONObject(responseData);
                    String retCode = object.getString("retCode");
                    String retMessage = object.getString("retMessage");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    if (retCode.equals("200")) {
                        boolean res = object.getBoolean("res");
                        data.putBoolean("res", res);
                    }
                    data.putString("retCode", retCode);
                    msg.setData(data);
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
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
     * Posts to the handler so the view is changed on the main thread. seq is checked there because
     * a newer request may have started before the post runs.
     */
    private void clearPrice(final int seq) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seq == priceSeq.get()) {
                    num.setText("0脉点");
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Reports resume and pause to MobclickAgent, which times how long this screen is shown
        // from each pair of calls.
        super.onResume();
        MobclickAgent.onResume(this);    //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
