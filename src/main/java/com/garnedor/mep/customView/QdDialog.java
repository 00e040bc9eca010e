/*
 * Shows a seven-day check-in dialog. On creation a worker thread posts the city to the
 * activity-list URL, parses two lists and the server date from the JSON reply, and hands them to
 * handler as message 0. InitList then fills the slots: coin counts, date labels around today, a
 * mark on each claimed slot, and either a claimed caption or a claim button for today. Tapping the
 * button stores today's slot id and count in fields that a second worker posts as a claim, and its
 * reply arrives as message 1, which dismisses the dialog on success. Every handled reply also
 * finishes DialogActivity when it is set, or else sets StartActivity.close.
 */
package com.garnedor.mep.customView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.QdBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.singleClass.TimeUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QdDialog extends Dialog {

    private String TAG = "QdDialog";
    private Context context;
    private LinearLayout layout_yes, layout_1, layout_2, layout_3, layout_4, layout_5, layout_6, layout_7;
    private TextView text_yes, text_top_1, text_top_2, text_top_3, text_top_4, text_top_5, text_top_6, text_top_7;
    private TextView text_bot_1, text_bot_2, text_bot_3, text_bot_4, text_bot_5, text_bot_6, text_bot_7;
    private TextView text_dou_1, text_dou_2, text_dou_3, text_dou_4, text_dou_5, text_dou_6, text_dou_7;
    private ImageView image_finish, image_1, image_2, image_3, image_4, image_5, image_6, image_7;
    private String cityId, coinSetID, countBIZ;
    /**
     * The week's slots from coinSetlist in server order; entry i drives the i-th layout slot and
     * its views.
     */
    private ArrayList<QdBean.CoinSetlistBean> listBean;
    /**
     * Entries from coinSetDetaillist; a slot counts as claimed when one of these has the same
     * start time.
     */
    private ArrayList<QdBean.CoinSetDetaillistBean> listBean2;
    /**
     * Server time from the list reply, formatted with TimeUtil to find which slot is today.
     */
    private long systemDate;
    /**
     * intRecord is the index of today's slot in listBean and stays 0 if no slot matches;
     * intRecord2 becomes 1 once a claimed entry matches that slot and is never reset.
     */
    private int intRecord, intRecord2;

    //处理网络请求结果
    private Handler handler = new Handler() {
        //此方法在主线程中，可以刷新UI的控件
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 carries the list reply from netGetHd and what 1 the claim reply from
            // netGetMep; a Handler built with no looper argument handles them on the looper of the
            // thread that created the dialog.
            switch (msg.what){
                case 0:
                    // This runs before the retCode check, so the host activity is finished, or the
                    // start screen flagged, whatever code the server returns.
                    if(DialogActivity.dialogActivity != null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else{
                        StartActivity.close=true;                                       //APP启动页要关
                    }
                    Bundle data0 = msg.getData();
                    String retCode = data0.getString("retCode");
                    String strSystemDate = data0.getString("systemDate");
                    // Long.valueOf throws NumberFormatException unless systemDate is a decimal
                    // number.
                    systemDate = Long.valueOf(strSystemDate);
                    // Only 200 builds the list; 9999 shows a toast, 8888 opens LoginActivity with
                    // a status extra, and any other code leaves the slots unfilled.
                    if (retCode.equals("200")) {
                        listBean = new ArrayList<>();
                        // The empty lists made just above are replaced at once; the cast relies on
                        // netGetHd having stored ArrayLists under these keys.
                        listBean = (ArrayList<QdBean.CoinSetlistBean>) data0.getSerializable("listBean");
                        listBean2 = new ArrayList<>();
                        listBean2 = (ArrayList<QdBean.CoinSetDetaillistBean>) data0.getSerializable("listBean2");
                        InitList();
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(context.getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if(retCode.equals("8888")){
                        // NEW_TASK lets startActivity work from this context, and CLEAR_TASK
                        // removes the existing task's activities so login is left alone.
                        Intent intent = new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        context.startActivity(intent);
                    }
                    break;
                case 1:                                         //领取结果，成功则关闭弹窗
                    if(DialogActivity.dialogActivity != null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else{
                        StartActivity.close=true;                                       //APP启动页要关
                    }
                    Bundle data1 = msg.getData();
                    String retCode1 = data1.getString("retCode");
                    // On 200 the dialog closes with a success toast; 9999 and 8888 take the same
                    // branches as message 0 and leave the dialog showing.
                    if (retCode1.equals("200")) {
                        initFin();
                    } else if (retCode1.equals("9999")) {
                        Toast.makeText(context.getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if(retCode1.equals("8888")){
                        Intent intent = new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        context.startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * theme goes to Dialog; cityId is sent as area3 when the list is fetched.
     */
    public QdDialog(Context context,int theme,String cityId) {
        super(context,theme);
        this.context=context;
        this.cityId=cityId;
    }

    /**
     * Called only for a 200 claim reply.
     */
    public void initFin() {
        dismiss();
        Toast.makeText(context.getApplicationContext(), "成功领取脉点", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceStates) {
        super.onCreate(savedInstanceStates);
        // The layout must be set before init() looks up the views.
        setContentView(R.layout.dialog_qd);
        // Outside taps are ignored; image_finish and a successful claim are the paths here that
        // call dismiss().
        setCanceledOnTouchOutside(false);
        showProgress.showProgress(context);
        // The request starts before init(), but its reply goes through handler; when the dialog is
        // created on this thread that message cannot run until onCreate returns, so the views are
        // bound by then.
        new Thread(netGetHd).start();
        init();
    }

    /**
     * Reads listBean at indexes 0 to 6 directly, so the list reply must hold at least seven slots
     * or an IndexOutOfBoundsException follows.
     */
    public void InitList() {
        int[] ss = new int[listBean2.size()];
        int a, b, c;
        for (a = 0; a < listBean2.size(); a++) {
            for (b = 0; b < listBean.size(); b++) {
                if (listBean2.get(a).getCoinCount() == listBean.get(b).getCoinCount()) {
                    ss[a] = b;
                }
            }
        }
        // A slot is marked claimed when any claimed entry has the same start time as that slot.
        for (c = 0; c < listBean2.size(); c++) {
            if (listBean.get(0).getStartTime() == listBean2.get(c).getStartTime()) {
                image_1.setImageResource(R.mipmap.qd05);
            }
        }
        for (c = 0; c < listBean2.size(); c++) {
            if (listBean.get(1).getStartTime() == listBean2.get(c).getStartTime()) {
                image_2.setImageResource(R.mipmap.qd05);
            }
        }
        for (c = 0; c < listBean2.size(); c++) {
            if (listBean.get(2).getStartTime() == listBean2.get(c).getStartTime()) {
                image_3.setImageResource(R.mipmap.qd05);
            }
        }
        for (c = 0; c < listBean2.size(); c++) {
            if (listBean.get(3).getStartTime() == listBean2.get(c).getStartTime()) {
                image_4.setImageResource(R.mipmap.qd05);
            }
        }
        for (c = 0; c < listBean2.size(); c++) {
            if (listBean.get(4).getStartTime() == listBean2.get(c).getStartTime()) {
                image_5.setImageResource(R.mipmap.qd05);
            }
        }
        for (c = 0; c < listBean2.size(); c++) {
            if (listBean.get(5).getStartTime() == listBean2.get(c).getStartTime()) {
                image_6.setImageResource(R.mipmap.qd05);
            }
        }
        for (c = 0; c < listBean2.size(); c++) {
            if (listBean.get(6).getStartTime() == listBean2.get(c).getStartTime()) {
                image_7.setImageResource(R.mipmap.qd05);
            }
        }
        // Slot dates are compared with today as formatted strings, not as raw times.
        String str = new TimeUtil().getDateToString2(systemDate);

        String[] strTime = new String[listBean.size()];

        String str2 = "";
        // With seven slots and today at index 3: [3] gets today, [4] tomorrow and [2] yesterday,
        // overwriting the date written on the pass before; then a++ and the loop step move on to
        // 5, so [4] keeps tomorrow. Today at 0 sets a to 1, so the step continues at 2; today at 6
        // labels only 5 as yesterday. Any other slot shows its own formatted date.
        for (a = 0; a < listBean.size(); a++) {
            str2 = new TimeUtil().getDateToString2(listBean.get(a).getStartTime());                 //领取脉点的StartTime
            if (str2.equals(str)) {                                                                 //若日期为今天
                if (a == 0) {                                                                       //若为0为第一个为今天明后
                    intRecord = a;
                    strTime[a] = "今天";
                    strTime[a + 1] = "明天";
                    a = 1;
                } else if (a == listBean.size() - 1) {                                              //若为数组末尾为前昨后
                    intRecord = a;
                    strTime[a] = "今天";
                    strTime[a - 1] = "昨天";
                } else {                                                                            //都不是则为中间，前后今明后
                    intRecord = a;
                    strTime[a] = "今天";
                    strTime[a + 1] = "明天";
                    strTime[a - 1] = "昨天";
                    a++;
                }
            } else {
                strTime[a] = new TimeUtil().getDateToString2(listBean.get(a).getStartTime());       //若不为今天则日期为其本身
            }
        }

        text_bot_1.setText(strTime[0]);
        text_bot_2.setText(strTime[1]);
        text_bot_3.setText(strTime[2]);
        text_bot_4.setText(strTime[3]);
        text_bot_5.setText(strTime[4]);
        text_bot_6.setText(strTime[5]);
        text_bot_7.setText(strTime[6]);

        // Each caption is the slot's coin count followed by the unit text.
        text_dou_1.setText(listBean.get(0).getCoinCount() + "脉点");
        text_dou_2.setText(listBean.get(1).getCoinCount() + "脉点");
        text_dou_3.setText(listBean.get(2).getCoinCount() + "脉点");
        text_dou_4.setText(listBean.get(3).getCoinCount() + "脉点");
        text_dou_5.setText(listBean.get(4).getCoinCount() + "脉点");
        text_dou_6.setText(listBean.get(5).getCoinCount() + "脉点");
        text_dou_7.setText(listBean.get(6).getCoinCount() + "脉点");

        // Today's slot is claimed when a claimed entry has exactly its start time.
        for (a = 0; a < listBean2.size(); a++) {                                                    //是否领取的判断
            if (listBean2.get(a).getStartTime() == listBean.get(intRecord).getStartTime()) {
                intRecord2 = 1;
            }
        }
        // The claim listener is attached only here and only when today is unclaimed, so a claimed
        // day's button has no click handling.
        if (intRecord2 == 1) {
            text_yes.setText("今日已领取");
        } else {
            text_yes.setText("领取" + listBean.get(intRecord).getCoinCount() + "脉点");
            layout_yes.setOnClickListener(new clickListener());
        }
    }

    /**
     * Binds every view that InitList and the listener use; layout_yes gets its listener later, in
     * InitList.
     */
    public void init() {
        image_finish = (ImageView) findViewById(R.id.image_finish);
        image_finish.setOnClickListener(new clickListener());

        layout_yes = (LinearLayout) findViewById(R.id.layout_yes);
        text_yes = (TextView) findViewById(R.id.text_yes);

        layout_1 = (LinearLayout) findViewById(R.id.layout_1);
        layout_1.setOnClickListener(new clickListener());
        layout_2 = (LinearLayout) findViewById(R.id.layout_2);
        layout_2.setOnClickListener(new clickListener());
        layout_3 = (LinearLayout) findViewById(R.id.layout_3);
        layout_3.setOnClickListener(new clickListener());
        layout_4 = (LinearLayout) findViewById(R.id.layout_4);
        layout_4.setOnClickListener(new clickListener());
        layout_5 = (LinearLayout) findViewById(R.id.layout_5);
        layout_5.setOnClickListener(new clickListener());
        layout_6 = (LinearLayout) findViewById(R.id.layout_6);
        layout_6.setOnClickListener(new clickListener());
        layout_7 = (LinearLayout) findViewById(R.id.layout_7);
        layout_7.setOnClickListener(new clickListener());

        text_top_1 = (TextView) findViewById(R.id.text_top_1);
        text_top_2 = (TextView) findViewById(R.id.text_top_2);
        text_top_3 = (TextView) findViewById(R.id.text_top_3);
        text_top_4 = (TextView) findViewById(R.id.text_top_4);
        text_top_5 = (TextView) findViewById(R.id.text_top_5);
        text_top_6 = (TextView) findViewById(R.id.text_top_6);
        text_top_7 = (TextView) findViewById(R.id.text_top_7);

        text_dou_1 = (TextView) findViewById(R.id.text_dou_1);
        text_dou_2 = (TextView) findViewById(R.id.text_dou_2);
        text_dou_3 = (TextView) findViewById(R.id.text_dou_3);
        text_dou_4 = (TextView) findViewById(R.id.text_dou_4);
        text_dou_5 = (TextView) findViewById(R.id.text_dou_5);
        text_dou_6 = (TextView) findViewById(R.id.text_dou_6);
        text_dou_7 = (TextView) findViewById(R.id.text_dou_7);

        text_bot_1 = (TextView) findViewById(R.id.text_bot_1);
        text_bot_2 = (TextView) findViewById(R.id.text_bot_2);
        text_bot_3 = (TextView) findViewById(R.id.text_bot_3);
        text_bot_4 = (TextView) findViewById(R.id.text_bot_4);
        text_bot_5 = (TextView) findViewById(R.id.text_bot_5);
        text_bot_6 = (TextView) findViewById(R.id.text_bot_6);
        text_bot_7 = (TextView) findViewById(R.id.text_bot_7);

        image_1 = (ImageView) findViewById(R.id.image_1);
        image_2 = (ImageView) findViewById(R.id.image_2);
        image_3 = (ImageView) findViewById(R.id.image_3);
        image_4 = (ImageView) findViewById(R.id.image_4);
        image_5 = (ImageView) findViewById(R.id.image_5);
        image_6 = (ImageView) findViewById(R.id.image_6);
        image_7 = (ImageView) findViewById(R.id.image_7);
    }

    //点击事件监听
    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // One listener class serves every view and branches on the view id; ids with no case
            // do nothing.
            int id = view.getId();
            switch (id) {
                case R.id.layout_yes:                                                               //领取当日脉点
                    Log.e(TAG,"已经点击");
                    // These fields hand today's slot to netGetMep as decimal strings; they are set
                    // before the thread starts, so the worker reads this tap's values.
                    coinSetID = "" + listBean.get(intRecord).getId();
                    countBIZ = "" + listBean.get(intRecord).getCoinCount();
                    showProgress.showProgress(context);
                    new Thread(netGetMep).start();
                    break;
                case R.id.image_finish:
                    dismiss();
                    break;
            }
        }
    }

    //显示列表线程
    Runnable netGetHd = new Runnable() {
        @Override
        public void run() {
            // A fresh random uuid per request; the sign field is computed by EncryptionHelper over
            // this uuid followed by MainActivity.token, so it changes with every request.
            final String uuid = UUID.randomUUID().toString();//会话流水据
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))    //签名据
                    .add("saId", MainActivity.saId)
                    .add("area3", cityId)
                    .build();
            // saId and token are read from MainActivity's static fields at request time, and the
            // body is sent form-encoded.
            okhttp3.Request request = new Request.Builder()
                    .url(Urls.getActivityList)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();

            try {
                // execute() blocks until the reply arrives, which is why this runs on its own
                // thread.
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx reply is closed and turned into an IOException, so it takes the same
                // path as a network failure.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                // OkHttp's string() reads the whole body and closes it.
                String responseData = response.body().string();
                Log.e(TAG, "首页活动：" + responseData);

                JSONObject object = new JSONObject(responseData);
                // getString and getJSONArray throw JSONException when a key is missing, so a reply
                // lacking retCode, systemDate or either list sends no message, even for 9999 or
                // 8888.
                String retCode = object.getString("retCode");
                String systemDate = object.getString("systemDate");
                Gson gson = new Gson();

                JSONArray dataJSONArray = object.getJSONArray("coinSetlist");
                ArrayList<QdBean.CoinSetlistBean> listBean = new ArrayList<>();
                // The TypeToken keeps the element type, so Gson builds CoinSetlistBean objects
                // rather than generic maps.
                listBean = gson.fromJson(dataJSONArray.toString(), new TypeToken<ArrayList<QdBean.CoinSetlistBean>>() {
                }.getType());

                JSONArray dataJSONArray2 = object.getJSONArray("coinSetDetaillist");
                ArrayList<QdBean.CoinSetDetaillistBean> listBean2 = new ArrayList<>();
                listBean2 = gson.fromJson(dataJSONArray2.toString(), new TypeToken<ArrayList<QdBean.CoinSetDetaillistBean>>() {
                }.getType());

                // The data crosses to the handler in a Bundle; the lists go in as Serializable and
                // case 0 casts them back.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                data.putString("systemDate", systemDate);
                Log.e(TAG, "listBean:" + listBean);
                Log.e(TAG, "listBean2:" + listBean2);
                data.putSerializable("listBean", listBean);
                data.putSerializable("listBean2", listBean2);

                msg.setData(data);
                msg.what = 0;
                handler.sendMessage(msg);
            } catch (IOException e) {
                if(DialogActivity.dialogActivity != null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;                                       //APP启动页要关
                }
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
            } catch (JSONException e) {
                if(DialogActivity.dialogActivity != null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;                                       //APP启动页要关
                }
                e.printStackTrace();
            }
        }
    };

    //领取脉点线程
    Runnable netGetMep = new Runnable() {
        @Override
        public void run() {
            final String uuid = UUID.randomUUID().toString();//会话流水据
            // Same signing scheme as netGetHd with a new uuid; coinSetID and countBIZ come from
            // the tap that started this thread.
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))    //签名据
                    .add("saId", MainActivity.saId)
                    .add("coinSetID", coinSetID)
                    .add("countBIZ", countBIZ)
                    .build();

            Request request = new Request.Builder()
                    .url(Urls.getMepBean)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e(TAG, "已领取：" + responseData);

                JSONObject object = new JSONObject(responseData);
                // Only retCode is read from the claim reply.
                String retCode = object.getString("retCode");

                Gson gson = new Gson();

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                msg.setData(data);
                msg.what = 1;
                handler.sendMessage(msg);
            } catch (IOException e) {
                if(DialogActivity.dialogActivity != null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;                                       //APP启动页要关
                }
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
            } catch (JSONException e) {
                if(DialogActivity.dialogActivity != null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;                                       //APP启动页要关
                }
                e.printStackTrace();
            }
        }
    };
}
