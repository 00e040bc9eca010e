/*
 * Shows the current account's bill: two totals plus income and outgoing lists on a two-page pager.
 * onCreate sets up the views and starts a background thread that requests the account data, signed
 * from a fresh UUID and the stored token. The thread parses purchase and payment entries into
 * BillItem lists held in a Bundle field, then hands the return code and totals to a Handler. On
 * the main thread the Handler fills the totals and, for code "200", builds both fragments with
 * that Bundle and attaches the pager. The radio group and the pager drive each other: a checked
 * button selects its page, and a selected page checks its button and restyles both.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.Bill;
import com.garnedor.mep.Bean.BillItem;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.fragmentPagerAdapter;
import com.garnedor.mep.fragment.IncomeFragment;
import com.garnedor.mep.fragment.OutcomeFragment;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单界面
 */
public class BillActivity extends AppCompatActivity {
    private ImageView back;
    private ViewPager vp;
    private RadioGroup rg;
    private RadioButton rb1,rb2;
    /**
     * Filled only when the response code is "200", income first and outcome second.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private IncomeFragment incomeFragment;
    private OutcomeFragment outcomeFragment;
    private TextView num,num2;
    /**
     * Written by the network thread before its message is sent, then given to both fragments as
     * arguments.
     */
    private Bundle bundle;
    /**
     * Scratch reference reused for each parsed entry.
     */
    private BillItem item;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        initView();
        // Started after initView because the Handler writes to num, num2 and vp.
        new Thread(networkTask).start();
    }
    private void initView() {
        num2 = (TextView) findViewById(R.id.num2);
        num = (TextView) findViewById(R.id.num);
        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);
        rg = (RadioGroup) findViewById(R.id.rg);
        vp = (ViewPager) findViewById(R.id.vp);
        vp.addOnPageChangeListener(pageChangeListener);
        rg.setOnCheckedChangeListener(checkedChangeListener);
        back = (ImageView)findViewById(R.id.back);
        AdviceActivity.finishActivity(back,this);
    }

    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
            // Page 0 is income and page 1 outcome, matching the order the fragments are added in
            // handleMessage.
            switch (i) {
                case R.id.rb1:
                    vp.setCurrentItem(0);
                    break;
                case R.id.rb2:
                    vp.setCurrentItem(1);
                    break;
            }
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }
        @Override
        public void onPageSelected(int i) {
            // setChecked triggers checkedChangeListener, which asks the pager for the page that is
            // already current; the selected button gets the image background and white text, the
            // other plain white with grey text.
            if (i == 0){
                rb1.setChecked(true);
                rb1.setBackgroundResource(R.mipmap.approve_back1);
                rb1.setTextColor(Color.parseColor("#ffffff"));
                //将另一个RadioButton的背景设置为白色，然后设置文字的颜色
                rb2.setBackgroundColor(Color.WHITE);
                rb2.setTextColor(Color.parseColor("#7b7b7b"));
            }else if (i == 1){
                rb2.setChecked(true);
                rb2.setBackgroundResource(R.mipmap.approve_back2);
                rb2.setTextColor(Color.parseColor("#ffffff"));
                rb1.setBackgroundColor(Color.WHITE);
                rb1.setTextColor(Color.parseColor("#7b7b7b"));
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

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

    /**
     * Purchase entries go to list and payment entries to list2; both are filled only by
     * networkTask, which onCreate starts once.
     */
    private List<BillItem> list = new ArrayList<>();
    private List<BillItem> list2 = new ArrayList<>();
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so handleMessage runs where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // retCode is used without a null check; codes other than the three handled ones do
            // nothing.
            String retCode = data.getString("retCode");
            String purchaseTotal = data.getString("purchaseTotal");
            String paymentTotal = data.getString("paymentTotal");
            if (retCode.equals("200")) {
                num2.setText(purchaseTotal);
                num.setText(paymentTotal);
                incomeFragment = new IncomeFragment();
                outcomeFragment = new OutcomeFragment();
                fragments.add(incomeFragment);
                fragments.add(outcomeFragment);

                // Both fragments receive the same Bundle, holding both lists under "purlist" and
                // "paylist".
                incomeFragment.setArguments(bundle);
                outcomeFragment.setArguments(bundle);
                vp.setAdapter(new fragmentPagerAdapter(getSupportFragmentManager(), fragments));
            } else if (retCode.equals("9999")) {
                Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
            }else if (retCode.equals("8888")){
                // CLEAR_TASK together with NEW_TASK clears the current task before the login
                // screen starts, with the "status" extra passed as given.
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("status","diaoxian");
                startActivity(intent);
            }
        }
    };
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // Each request uses a new UUID; sign is computed by EncryptionHelper from uuid
            // followed by token, and only saId, uuid and sign go into the query string.
            String uuid = UUID.randomUUID().toString();
            String saId = MainActivity.saId;
            String token = MainActivity.token;
            String sign = EncryptionHelper.getStringSHA512(uuid + token);
            String url = Urls.myAccount + "?saId=" + saId + "&uuid=" + uuid + "&sign=" + sign;
            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .build();
            try {
                OkHttpClient client = NetWorkRequest.getOkHttpClient();
                // execute blocks until the response arrives, which is why this runs off the main
                // thread.
                Response response = client.newCall(request).execute();
                // A non-success response is closed and turned into an IOException, handled by the
                // catch below.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("BillActivity",responseData);
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");
                String purchaseTotal = object.getString("purchaseTotal");
                // The value is discarded, but getString still throws JSONException if "retMessage"
                // is missing, so the key must be present.
                object.getString("retMessage");
                String paymentTotal = object.getString("paymentTotal");
                JSONArray purchaseList = object.getJSONArray("purchaseList");
                for (int i =0;i<purchaseList.length();i++){
                    JSONObject object1 = purchaseList.getJSONObject(i);
                    String correlationId = object1.getString("correlationId");
                    String tDescription = object1.getString("tDescription");
                    String des;
                    // correlationId must be an integer string. A NumberFormatException is handled
                    // like malformed JSON.
                    int jobId = Integer.parseInt(correlationId);
                    if (jobId>20 && tDescription.length()>4){
                        // For ids above 20 only the first 4 characters are kept, e.g. "ABCDEFG"
                        // becomes "ABCD". Shorter descriptions are kept whole.
                        des = tDescription.substring(0,4);
                    }else {
                        des = tDescription;
                    }
                    // insertDate must be a numeric string parsed as a long for formatData with
                    // pattern "yyyy.MM.dd"; the amount gets a "+ " prefix, e.g. occurAccount "50"
                    // shows as "+ 50".
                    item = new BillItem(des, IncomeFragment.formatData("yyyy.MM.dd",Long.parseLong(object1.getString("insertDate"))),"+ "+object1.getString("occurAccount"),object1.getString("id"));
                    list.add(item);
                }
                Bill bill = new Bill();
                bill.setList(list);
                JSONArray paymentList = object.getJSONArray("paymentList");
                for (int i =0;i<paymentList.length();i++){
                    JSONObject object2 = paymentList.getJSONObject(i);
                    String des = object2.getString("tDescription");
                    // Payment descriptions are kept whole, and amounts get a "- " prefix, e.g.
                    // "30" shows as "- 30".
                    item = new BillItem(des, IncomeFragment.formatData("yyyy.MM.dd",Long.parseLong(object2.getString("insertDate"))),"- "+object2.getString("occurAccount"),object2.getString("id"));
                    list2.add(item);
                }
                Bill bill2 = new Bill();
                bill2.setList(list2);
                // Assigned before the message is sent, so handleMessage finds it set.
                bundle = new Bundle();
                bundle.putSerializable("purlist",bill);
                bundle.putSerializable("paylist",bill2);
                Message msg = new Message();
                Bundle bundle2 = new Bundle();
                bundle2.putString("retCode",retCode);
                bundle2.putString("purchaseTotal",purchaseTotal);
                bundle2.putString("paymentTotal",paymentTotal);
                msg.setData(bundle2);
                handler.sendMessage(msg);

            } catch (IOException e) {
                // No message is sent on failure, so the totals stay unset and the pager gets no
                // adapter; an open DialogActivity is finished without animation, otherwise
                // StartActivity.close is set.
                if (DialogActivity.dialogActivity != null) { // 关闭网络错误弹出框界面
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0); // 关闭弹出框界面的动画
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException | NumberFormatException e) {
                if (DialogActivity.dialogActivity != null) { // 关闭网络错误弹出框界面
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0); // 关闭弹出框界面的动画
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };
}
