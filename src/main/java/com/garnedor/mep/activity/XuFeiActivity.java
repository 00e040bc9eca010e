/*
 * Shows the groups the user may renew, lets them pick some, and pays for the renewal through
 * Alipay or WeChat. getData loads the list on a worker thread, looks each group up through the
 * NetEase NIM TeamService, and posts message 1 to handler, which copies linshiList into the list
 * the adapter shows. Tapping the renew button runs getSinglePrice, whose message 0 opens
 * showPayDialog; its confirm button calls fuFei, whose message 3 starts the WeChat request or
 * payRunnable. An Alipay success goes to mHandler, which runs networkTask3 and, on a 200 reply,
 * waits five seconds and calls getData again. Threads hand results over only through the two
 * Handlers and through fields such as priceIdList, groupInventoryId, orderInfo, sign and
 * out_trade_no, so each step must fill them before the next one reads them.
 */
package com.garnedor.mep.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.garnedor.mep.Bean.XuFeiBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.mineRecyclerAdapter;
import com.garnedor.mep.customView.LoadMoreWrapperAdapter;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XuFeiActivity extends AppCompatActivity {
    private RecyclerView recycler_view;
    private Dialog myDialog;
    private LoadMoreWrapperAdapter loadMoreWrapperAdapter;
    /**
     * Alipay order string taken from the fuFei reply in handler case 3 and read by payRunnable on
     * its own thread; each new Alipay order overwrites it.
     */
    private String orderInfo = "";
    /**
     * Top-level sign from the Alipay result JSON, set in mHandler case 0 just before networkTask3
     * starts, which sends it as aliPaySign.
     */
    private String sign;
    /**
     * Order number from the alipay_trade_app_pay_response object of the Alipay result;
     * networkTask3 sends it as orderId.
     */
    private String out_trade_no;
    private AutoRelativeLayout no_group;
    private TextView quanxuan,xufei;
    /**
     * Price id of the tier picked in the pay dialog; reset to priceIdList.get(0) each time the
     * dialog opens and passed to fuFei when the user confirms.
     */
    private String groupInventoryId="";
    /**
     * Price ids from getSinglePrice, taken from response entries 1 onward; indexes 0 to 3 back the
     * 1, 3, 6 and 12 month buttons in showPayDialog.
     */
    private List<String> priceIdList = new ArrayList<>();
    /**
     * Bean being built in a searchTeam success callback; each callback assigns a new instance
     * before filling it and adding it to linshiList.
     */
    private XuFeiBean bean;
    /**
     * Rows handed to the adapter; handler case 1 refills it from linshiList and then calls
     * notifyDataSetChanged, and the selection code reads and flips the status of its beans.
     */
    private List<Object> list = new ArrayList<>();
    /**
     * Staging list filled by the NIM callbacks while a load runs; cleared at the start of every
     * getData so that a reload starts empty.
     */
    private List<Object> linshiList = new ArrayList<>();
    private ImageView back;
    private int i=0;
    private AutoRelativeLayout title;
    public static Context XufeiContext;
    /**
     * Finds the views, then calls initData before getData: getData's results reach handler case 1,
     * which calls notifyDataSetChanged on the adapter that initData creates. A tap on the title
     * bar opens a notice dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xu_fei);
        XufeiContext = this;
        title = (AutoRelativeLayout)findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice reuses the share_order layout with the divider and the confirm button
                // hidden, so the relabeled cancel button is the only action left, and it just
                // dismisses.
                final Dialog dialog = new Dialog(XuFeiActivity.this,R.style.dialog);
                View view = LayoutInflater.from(XuFeiActivity.this).inflate(R.layout.share_order,null);
                dialog.setContentView(view);
                ImageView line = (ImageView)view.findViewById(R.id.line);
                line.setVisibility(View.GONE);
                TextView title = (TextView)view.findViewById(R.id.title);
                title.setText("温馨提示");
                TextView title_content = (TextView)view.findViewById(R.id.title_content);
                title_content.setText("1小时后过期的群，将不可续费！");
                TextView cancel = (TextView) view.findViewById(R.id.cancel);
                TextView sure = (TextView) view.findViewById(R.id.sure);
                sure.setVisibility(View.GONE);
                cancel.setText("我知道了");
                cancel.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        back = (ImageView)findViewById(R.id.back);
        AdviceActivity.finishActivity(back,this);
        recycler_view = (RecyclerView)findViewById(R.id.recycler_view);
        no_group = (AutoRelativeLayout)findViewById(R.id.no_group);
        quanxuan = (TextView)findViewById(R.id.quanxuan);
        xufei = (TextView)findViewById(R.id.xufei);
        initData();
        getData();
    }

    /**
     * Sets up the adapter on list and the two selection controls. In this code the renew button
     * gets a click listener only once at least one row is selected, by a row tap or by select-all.
     */
    private void initData() {
        loadMoreWrapperAdapter = new LoadMoreWrapperAdapter(XuFeiActivity.this,
                list,"xufei");
        recycler_view.setLayoutManager(new LinearLayoutManager(XuFeiActivity.this));
        recycler_view.setAdapter(loadMoreWrapperAdapter);
        loadMoreWrapperAdapter.setOnItemClickListener(new mineRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Flips the tapped row's selection, then recounts every selected row from scratch
                // instead of tracking a delta, so the label always matches the beans; for example
                // three rows with two selected give 续费（2）.
                XuFeiBean xuFeiBean = (XuFeiBean)list.get(position);
                if(xuFeiBean.getStatus()){
                    xuFeiBean.setStatus(false);
                }else{
                    xuFeiBean.setStatus(true);
                }
                loadMoreWrapperAdapter.notifyDataSetChanged();
                int j=0;
                for(int i=0;i<list.size();i++){
                    XuFeiBean item = (XuFeiBean)list.get(i);
                    if(item.getStatus()){
                        j++;
                    }
                }
                xufei.setText("续费（"+j+"）");
                // With nothing selected the button goes gray and setClickable(false) blocks taps;
                // the next nonzero count calls setOnClickListener again, which in Android also
                // makes the view clickable again.
                if(j == 0){
                    xufei.setBackgroundResource(R.color.text_gray);
                    xufei.setClickable(false);
                }else {
                    xufei.setBackgroundResource(R.color.back_green);
                    xufei.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // StartActivity.close is set to false before the progress call; each
                            // path that finishes later either finishes
                            // DialogActivity.dialogActivity or sets the flag back to true. The
                            // price fetch runs on a new thread because OkHttp's execute blocks.
                            StartActivity.close = false;
                            showProgress.showProgress(XuFeiActivity.this);
                            new Thread(getSinglePrice).start();
                        }
                    });
                }
            }
        });
        // Select-all marks every row selected and enables the renew button with the full count. On
        // an empty list it does nothing, and it never clears a selection.
        quanxuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(list.size() >0){
                    for(int i=0;i<list.size();i++){
                        XuFeiBean xuFeiBean = (XuFeiBean) list.get(i);
                        xuFeiBean.setStatus(true);
                    }
                    loadMoreWrapperAdapter.notifyDataSetChanged();
                    xufei.setText("续费（"+list.size()+"）");
                    xufei.setBackgroundResource(R.color.back_green);
                    xufei.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StartActivity.close = false;
                            showProgress.showProgress(XuFeiActivity.this);
                            new Thread(getSinglePrice).start();
                        }
                    });
                }
            }
        });
    }
    //请求单价
    Runnable getSinglePrice = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that repeated renew taps do not append a second set of ids;
            // showPayDialog indexes this list directly by position.
            priceIdList.clear();
            // Every request in this class is signed the same way: a fresh random UUID is sent
            // along with the SHA-512 digest of that UUID followed by MainActivity.token.
            String uuid = UUID.randomUUID().toString();
            RequestBody body = new FormBody.Builder()
                    .add("saId",MainActivity.saId)
                    .add("uuid",uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+ MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getGroupInventory)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(body)
                    .build();
            try {
                OkHttpClient okHttpClient = NetWorkRequest.getOkHttpClient();
                Response response = okHttpClient.newCall(request).execute();
                // A non-2xx reply closes the body and is turned into an IOException, so it takes
                // the catch path below and posts no message.
                if(!response.isSuccessful()){
                    response.body().close();
                    throw new IOException("Unexpected code" + response);
                }
                String res = response.body().string();
                Log.i("yudan","支付总价=="+res);

                JSONObject jsonObject = new JSONObject(res);
                String retCode = jsonObject.getString("retCode");
                // A message with what 0 is posted whenever the body parses, even for a non-200
                // retCode; in that case the bundle carries only retCode, and handler case 0 acts
                // on that code alone.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                if(retCode.equals("200")){
                    JSONArray list = jsonObject.getJSONArray("list");
                    //单个微信和支付宝
                    JSONObject jsonObject1 = list.getJSONObject(0);
                    bundle.putString("alipay",jsonObject1.getString("aliPay"));
                    bundle.putString("wechatpay",jsonObject1.getString("weixinPay"));
                    // Every entry after the first is a price tier. For a five-entry list,
                    // priceIdList gets the ids of entries 1 to 4 and singlePrice is the price of
                    // entry 1.
                    for(int i=1;i<list.length();i++){
                        JSONObject object = list.getJSONObject(i);
                        priceIdList.add(object.getString("id"));
                        if(i == 1){
                            //获得1月的价格
                            bundle.putString("singlePrice",object.getString("price"));
                        }
                    }
                }
                bundle.putString("retCode",retCode);
                msg.setData(bundle);
                msg.what =0;
                handler.sendMessage(msg);
            } catch (IOException e) {
                // On a network or parse failure no message is sent, so no pay dialog opens; only
                // the closing step runs: DialogActivity.dialogActivity is finished without a
                // transition when it exists, otherwise StartActivity.close is set to true.
                Log.i("yudan","支付总价=="+e.toString());
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close  = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                Log.i("yudan","支付总价=="+e.toString());
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close  = true;
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * Created on the main thread while the activity is constructed, so the worker threads' results
     * are handled on the UI thread. what 0 is the price reply, 1 a group-list update and 3 an
     * order reply.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String retCode = bundle.getString("retCode");
            switch (msg.what){
                case 3:
                    // paymentType is read only for a 200 reply, the one case in which fuFei puts
                    // it into the bundle.
                    if (retCode.equals("200")) {
                        if(bundle.getString("paymentType").equals("weiXinPay")){
                            // The seven PayReq fields are copied as fuFei read them from the
                            // server's pre_payOrder object, and sendReq hands the request to the
                            // WeChat app.
                            OrderContentActivity.intentWeChat2 = "xufei";
                            IWXAPI iwxapi = WXAPIFactory.createWXAPI(XuFeiActivity.this, "YOUR_WECHAT_APP_ID",false); //appid
                            PayReq payreq = new PayReq();
                            payreq.appId = bundle.getString("appid");
                            payreq.partnerId = bundle.getString("partnerid");
                            payreq.prepayId = bundle.getString("prepayid");
                            payreq.packageValue = bundle.getString("package");
                            payreq.nonceStr  = bundle.getString("noncestr");
                            payreq.timeStamp  = bundle.getString("timestamp");
                            payreq.sign  = bundle.getString("sign");
                            iwxapi.sendReq(payreq);
                        }else if(bundle.getString("paymentType").equals("aliPay")){
                            // PayTask.payV2 blocks until the Alipay flow ends, so payRunnable runs
                            // it on a new thread and reports back through mHandler.
                            orderInfo = bundle.getString("pre_payOrder");
                            Log.i("yudan","orderInfo=="+orderInfo);
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                    }else if(retCode.equals("9999")){
                        Toast.makeText(XuFeiActivity.this.getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if(retCode.equals("8888")){
                        Intent intent = new Intent(XuFeiActivity.this.getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        XuFeiActivity.this.startActivity(intent);
                    }
                    else if(retCode.equals("199")){
                        Toast.makeText(XuFeiActivity.this.getApplicationContext(),"检查参数",Toast.LENGTH_SHORT).show();
                    }
                    else if(retCode.equals("3009")){
                        Toast.makeText(XuFeiActivity.this.getApplicationContext(),"订单已存在，请稍后重试",Toast.LENGTH_SHORT).show();
                    }

                    // Runs for every retCode, including codes that match no branch above, so the
                    // closing step happens once per order reply.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else{
                        StartActivity.close  = true;
                    }
                    break;

                case 0:
                    // The bundle values come from getSinglePrice; singlePrice is parsed to a
                    // double, so "10.00" becomes 10.0, which showPayDialog multiplies by the month
                    // count and the group count.
                    if (retCode.equals("200")) {
                        String alipay = bundle.get("alipay").toString();
                        String weixinpay= bundle.get("wechatpay").toString();
                        String singlePrice = bundle.get("singlePrice").toString();
                        double i = Double.parseDouble(singlePrice);
                        showPayDialog(alipay,weixinpay,i);
                    }else if(retCode.equals("9999")){
                        Toast.makeText(XuFeiActivity.this.getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if(retCode.equals("8888")){
                        Intent intent = new Intent(XuFeiActivity.this.getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }else if(retCode.equals("")){
                    }
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else{
                        StartActivity.close  = true;
                    }
                    break;
                case 1:
                    // Each NIM callback posts one of these, so for three groups the list is
                    // refilled three times, growing to one, two and three rows as the lookups
                    // finish. The renew button is reset to its gray, unclickable state on every
                    // refill.
                    if(retCode.equals("200")){
                        list.clear();
                        list.addAll(linshiList);
                        loadMoreWrapperAdapter.notifyDataSetChanged();
                        xufei.setText("续费");
                        xufei.setBackgroundResource(R.color.text_gray);
                        xufei.setClickable(false);
                        no_group.setVisibility(View.INVISIBLE);
                    }else if(retCode.equals("9999")){
                        Toast.makeText(XuFeiActivity.this.getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }
                    else if(retCode.equals("8888")){
                        Intent intent = new Intent(XuFeiActivity.this.getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    else if(retCode.equals("199")){
                        // retCode 199 shows the empty-state view; the rows already in list stay as
                        // they were.
                        no_group.setVisibility(View.VISIBLE);
                    }
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else{
                        StartActivity.close  = true;
                    }
                    break;
            }
        }
    };

    /**
     * Builds the pay dialog from the payment switches and the price tiers. The selected rows are
     * collected once, when the dialog opens, so the total and the order cover exactly those rows.
     */
    private void showPayDialog(final String alipay, final String weixin, final double singlePrice) {
        final Dialog dialog = new Dialog(XuFeiActivity.this,R.style.dialog);
        View view = LayoutInflater.from(XuFeiActivity.this).inflate(R.layout.xufei_dialog_layout,null);
        dialog.setContentView(view);
        TextView text = (TextView)view.findViewById(R.id.text);
        text.setText("");
        final TextView sure = (TextView)view.findViewById(R.id.sure);
        final ImageView check1 = (ImageView)view.findViewById(R.id.check1);
        final ImageView check2 = (ImageView)view.findViewById(R.id.check2);
        final TextView title = (TextView)view.findViewById(R.id.title);
        AutoLinearLayout wechat_pay = (AutoLinearLayout)view.findViewById(R.id.wechat_pay);
        AutoLinearLayout ali_pay = (AutoLinearLayout)view.findViewById(R.id.ali_pay);
        // One-element arrays let the click listeners change the chosen method and month count,
        // since anonymous classes can only capture final locals. 1 means Alipay and 2 means
        // WeChat. The choice starts on Alipay when alipay is "Enabled", else at -1 until WeChat
        // is tapped.
        final int[] choose = {alipay.equals("Enabled") ? 1 : -1};
        ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled method ignores taps, leaving the previous choice and its highlight
                // untouched.
                if(alipay.equals("Enabled")){
                    choose[0] = 1;
                    sure.setBackgroundResource(R.mipmap.search_button);
                    check1.setBackgroundResource(R.drawable.green_circle);
                    check2.setBackgroundResource(R.drawable.gray_circle);}
            }
        });
        wechat_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(weixin.equals("Enabled")){
                    choose[0] = 2;
                    sure.setBackgroundResource(R.mipmap.search_button);
                    check2.setBackgroundResource(R.drawable.green_circle);
                    check1.setBackgroundResource(R.drawable.gray_circle);}
            }
        });

        // The four tier buttons map to priceIdList indexes 0 to 3 and to 1, 3, 6 and 12 months;
        // they need getSinglePrice to have returned at least four tiers, since get throws
        // IndexOutOfBoundsException otherwise. Each tap shows the highlighted image for the tapped
        // tier and the plain images for the rest.
        final ImageView image1 = (ImageView)view.findViewById(R.id.image1);
        final ImageView image2 = (ImageView)view.findViewById(R.id.image2);
        final ImageView image3 = (ImageView)view.findViewById(R.id.image3);
        final ImageView image4 = (ImageView)view.findViewById(R.id.image4);
        final int month[] = {1};

        // Three parallel lists built in list order from the selected rows only, so index k of each
        // list refers to the same group.
        final List<String> allocationIdList = new ArrayList<>();
        final List<String> groupIdList =  new ArrayList<>();
        final List<String> neteaseGroupIdList = new ArrayList<>();
        for(int i=0;i<list.size();i++){
            if(((XuFeiBean)list.get(i)).getStatus()) {
                allocationIdList.add(((XuFeiBean) list.get(i)).getGroupAllocationId());
                groupIdList.add(((XuFeiBean) list.get(i)).getGroupId());
                neteaseGroupIdList.add(((XuFeiBean)list.get(i)).getNeteaseGroupId());
            }
        }
        final int count = groupIdList.size();
        // The first total uses the 1-month tier: with two selected groups and a singlePrice of
        // 10.0 it shows 1*2*10.0 = 20.0.
        title.setText("共计：￥"+month[0]*count*singlePrice);
        // The default tier matches month[0] = 1, so confirming without tapping a tier orders the
        // first price id; an empty priceIdList makes this get throw before the dialog is shown.
        groupInventoryId = priceIdList.get(0);
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupInventoryId = priceIdList.get(0);
                month[0] = 1;
                title.setText("共计："+month[0]*count*singlePrice+"元");
                image1.setImageResource(R.mipmap.month2);
                image2.setImageResource(R.mipmap.month3);
                image3.setImageResource(R.mipmap.month5);
                image4.setImageResource(R.mipmap.month7);
            }
        });
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupInventoryId = priceIdList.get(1);
                // For two groups at 10.0 this shows 3*2*10.0 = 60.0; the id sent is the second
                // tier's, while the total is derived from singlePrice rather than from a price of
                // this tier.
                month[0] = 3;
                title.setText("共计："+month[0]*count*singlePrice+"元");
                image1.setImageResource(R.mipmap.month1);
                image2.setImageResource(R.mipmap.month4);
                image3.setImageResource(R.mipmap.month5);
                image4.setImageResource(R.mipmap.month7);
            }
        });
        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupInventoryId = priceIdList.get(2);
                month[0] = 6;
                title.setText("共计："+month[0]*count*singlePrice+"元");
                image1.setImageResource(R.mipmap.month1);
                image2.setImageResource(R.mipmap.month3);
                image3.setImageResource(R.mipmap.month6);
                image4.setImageResource(R.mipmap.month7);
            }
        });
        image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupInventoryId = priceIdList.get(3);
                month[0] = 12;
                title.setText("共计："+month[0]*count*singlePrice+"元");
                image1.setImageResource(R.mipmap.month1);
                image2.setImageResource(R.mipmap.month3);
                image3.setImageResource(R.mipmap.month5);
                image4.setImageResource(R.mipmap.month8);
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While choose is -1 the button does nothing. The two group id lists go out as
                // JSON array strings built by Gson, and fuFei serializes the allocation ids
                // itself.
                if(choose[0] != -1){
                    StartActivity.close = false;
                    showProgress.showProgress(XuFeiActivity.this);
                    if(choose[0] == 1){
                        fuFei(new Gson().toJson(neteaseGroupIdList), new Gson().toJson(groupIdList), allocationIdList, groupInventoryId, "aliPay");
                    }else if(choose[0] == 2){
                        fuFei(new Gson().toJson(neteaseGroupIdList), new Gson().toJson(groupIdList), allocationIdList, groupInventoryId, "weiXinPay");
                    }
                    // The dialog closes right after fuFei has started its thread; the order reply
                    // arrives later as handler message 3.
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

//请求续费列表
    private void getData() {
        // The whole load runs on a new thread, including the progress call, and clears linshiList
        // first; list keeps its old rows until the first message 1 arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StartActivity.close = false;
                showProgress.showProgress(XuFeiActivity.this);
                linshiList.clear();
                String uuid = UUID.randomUUID().toString();
                RequestBody body = new FormBody.Builder()
                        .add("saId",MainActivity.saId)
                        .add("uuid",uuid)
                        .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                        .build();
                final Request request = new Request.Builder()
                        .url(Urls.getRenewedGroupList)
                        .header("Content-Type","application/x-www-form-urlencoded")
                        .post(body)
                        .build();
                try {
                    OkHttpClient okHttpClient = NetWorkRequest.getOkHttpClient();
                    Response response = okHttpClient.newCall(request).execute();
                    if(!response.isSuccessful()){
                        response.body().close();
                        throw new IOException("Unexpected code" + response);
                    }
                    String res = response.body().string();
                    Log.i("yudan","获取可以续费的群列表=="+res);
                    JSONObject jsonObject = new JSONObject(res);
                    final String retCode = jsonObject.getString("retCode");
                    // A non-200 reply posts one message 1 carrying that retCode, which handler
                    // case 1 uses to show a notice, send the user to LoginActivity, or show the
                    // empty view.
                    if(retCode.equals("200")){
                        final JSONArray jsonArray = jsonObject.getJSONArray("renewedList");
                        if(jsonArray.length() == 0){
                            sendListMessage(retCode);
                        }
                        for(int i=0;i<jsonArray.length();i++){
                            final int position = i;
                            final String tid = jsonArray.getJSONObject(position).getString("neteaseGroupId");
                            // searchTeam is asynchronous, so this loop only starts the lookups.
                            // Beans arrive in callback order, not array order, and a group whose
                            // lookup fails is never added. With an empty renewedList a single
                            // message 1 is sent so the list is cleared.
                            NIMClient.getService(TeamService.class).searchTeam(tid)
                                    .setCallback(new RequestCallback<Team>() {
                                        @Override
                                        public void onSuccess(Team team) {
                                            Log.i("yudan",tid);
                                            Log.i("yudan","成功");
                                            // The bean joins the row data from the array entry at
                                            // this position with the icon and name NIM returned
                                            // for the group; new rows start unselected.
                                            bean = new XuFeiBean();
                                            try {
                                                JSONObject jsonObject1 = jsonArray.getJSONObject(position);
                                                bean.setReleaseTime(jsonObject1.getString("releaseTime"));
                                                bean.setGroupId(jsonObject1.getString("groupId"));
                                                bean.setGroupAllocationId(jsonObject1.getString("groupAllocationId"));
                                                bean.setNeteaseGroupId(jsonObject1.getString("neteaseGroupId"));
                                                bean.setIcon(team.getIcon());
                                                bean.setName(team.getName());
                                                bean.setStatus(false);
                                                linshiList.add(bean);
                                                // Posted after every added bean, so the shown list
                                                // catches up one group at a time.
                                                sendListMessage(retCode);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // A failed lookup still posts message 1, so the rows
                                        // already found are shown while this group is left out.
                                        @Override
                                        public void onFailed(int code) {
                                            Log.i("yudan",tid);
                                            Log.i("yudan","失败"+code);
                                            sendListMessage(retCode);
                                        }
                                        @Override
                                        public void onException(Throwable exception) {
                                            // Shows the exception text, then refreshes the list
                                            // with whatever linshiList holds at this point.
                                            Toast.makeText(getApplicationContext(), "search team exception：" + exception.getMessage(), Toast.LENGTH_LONG).show();;
                                            sendListMessage(retCode);
                                        }
                                    });
                        }
                    }else{
                        sendListMessage(retCode);
                    }
                } catch (IOException e) {
                    // A failed request or an unparseable body posts no message; list keeps its
                    // previous rows and only the closing step runs.
                    Log.i("yudan","获取可以续费的群列表=="+e.toString());
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else{
                        StartActivity.close  = true;
                    }
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.i("yudan","获取可以续费的群列表=="+e.toString());
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else{
                        StartActivity.close  = true;
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Wraps only the retCode; handler case 1 takes the rows from linshiList, not from the message.
     */
    private void sendListMessage(String retCode) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("retCode",retCode);
        msg.what = 1;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            // payV2 returns the Alipay result map once the flow ends, and the map is passed to
            // mHandler as the message object with what 0.
            PayTask alipay = new PayTask(XuFeiActivity.this);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Second main-thread Handler, for the Alipay path: what 0 carries the SDK result map and what
     * 2 the server's confirmation reply.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    Log.i("yudan","支付结果=="+result.toString());
                    try {
                        // Only resultStatus 9000 continues; any other status is only logged above
                        // and nothing else happens.
                        String statuscode = result.get("resultStatus");
                        if (statuscode.equals("9000")) {
                            // out_trade_no sits inside alipay_trade_app_pay_response while sign
                            // sits at the top level of the result JSON; both are stored in fields
                            // before networkTask3 starts, because it reads them from there.
                            JSONObject jsonObject = new JSONObject(result.get("result"));
                            JSONObject jsonObject1 = jsonObject.getJSONObject("alipay_trade_app_pay_response");
                            out_trade_no = jsonObject1.getString("out_trade_no");
                            sign = jsonObject.getString("sign");
                            StartActivity.close = false;
                            showProgress.showProgress(XuFeiActivity.this);
                            new Thread(networkTask3).start();
                        }
                    } catch (JSONException e) {
                        Log.i("yudan","支付宝支付:"+e.toString());
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    Bundle bundle = msg.getData();
                    String code = bundle.getString("retCode");
                    // On 200 a dialog that cannot be cancelled covers the screen while
                    // countDownTimer waits five seconds; onFinish then reloads the list and
                    // dismisses it.
                    if (code.equals("200")) {
                        if (loadMoreWrapperAdapter != null) {
                            myDialog = new Dialog(XuFeiActivity.this,R.style.dialog);
                            myDialog.setContentView(getLayoutInflater().inflate(R.layout.progress_dialog_layout, null));
                            myDialog.setCanceledOnTouchOutside(false);
                            myDialog.setCancelable(false);
                            myDialog.show();
                            countDownTimer.start();
                        }
                    }else if(code.equals("9999")){
                        Toast.makeText(XuFeiActivity.this.getApplication(),"系统异常",Toast.LENGTH_SHORT).show();
                    }
                    else if(code.equals("8888")){
                        Intent intent = new Intent(XuFeiActivity.this.getApplication(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    else if(code.equals("199")){
                        Toast.makeText(XuFeiActivity.this.getApplication(),"不是支付待确认订单",Toast.LENGTH_SHORT).show();
                    }
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else{
                        StartActivity.close  = true;
                    }
                break;
        }
    }
    };

    /**
     * Reports the Alipay result to the server, sending sign as aliPaySign and out_trade_no as
     * orderId; its reply goes to mHandler as what 2, and a failure posts nothing.
     */
    Runnable networkTask3 = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody body = new FormBody.Builder()
                    .add("aliPaySign",sign)
                    .add("orderId",out_trade_no)
                    .add("saId",MainActivity.saId)
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .build();
            final Request request = new Request.Builder()
                    .url(Urls.groupPaySimultaneousCallbackByAli)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(body)
                    .build();
            try {
                OkHttpClient okHttpClient = NetWorkRequest.getOkHttpClient();
                Response response = okHttpClient.newCall(request).execute();
                if(!response.isSuccessful()){
                    response.body().close();
                    throw new IOException("Unexpected code" + response);
                }
                String res = response.body().string();
                Log.i("yudan","支付结果同步回调=="+res);
                JSONObject jsonObject = new JSONObject(res);
                String retCode = jsonObject.getString("retCode");
                Message msg = new Message();
                msg.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("retCode",retCode);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            } catch (IOException e) {
                Log.i("yudan","支付结果同步回调=="+e.toString());
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close  = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                Log.i("yudan","支付结果同步回调=="+e.toString());
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close  = true;
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs five seconds with one-second ticks that do nothing, so only onFinish matters; the same
     * instance is started again for each confirmed payment.
     */
    CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
        public void onTick(long millisUntilFinished) {
        }
        public void onFinish() {
            //当时间缩小为零执行
            getData();
            // The reload is started first, then the dialog opened by mHandler case 2 is dismissed.
            if(myDialog != null){
                myDialog.dismiss();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling keeps a pending onFinish from calling getData and dismissing a dialog after
        // the activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }
//支付方式
    private void fuFei(final String neteaseGroupId, final String groupId, final List<String> groupAllocationId,
                       final String groupInventoryId, final String paymentType){
        // Creates the order on a new thread. businessId is the allocation ids as a JSON array,
        // spbillCreateIp comes from LoadMoreWrapperAdapter.getIPAddress, and payType is always
        // "2". The reply goes to handler as what 3.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uuid = UUID.randomUUID().toString();
                RequestBody body = new FormBody.Builder()
                        .add("spbillCreateIp",LoadMoreWrapperAdapter.getIPAddress(XuFeiActivity.this))
                        .add("businessId",new Gson().toJson(groupAllocationId))
                        .add("groupInventoryId",groupInventoryId)
                        .add("paymentType",paymentType)
                        .add("payType","2")
                        .add("groupId",groupId)
                        .add("neteaseGroupId",neteaseGroupId)
                        .add("saId", MainActivity.saId)
                        .add("uuid",uuid)
                        .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                        .build();
                final Request request = new Request.Builder()
                        .url(Urls.groupPay)
                        .header("Content-Type","application/x-www-form-urlencoded")
                        .post(body)
                        .build();
                try {
                    OkHttpClient okHttpClient = NetWorkRequest.getOkHttpClient();
                    Response response = okHttpClient.newCall(request).execute();
                    if(!response.isSuccessful()){
                        response.body().close();
                        throw new IOException("Unexpected code" + response);
                    }
                    String res = response.body().string();
                    Log.i("yudan","付费进群:"+res);
                    JSONObject jsonObject = new JSONObject(res);
                    String retCode = jsonObject.getString("retCode");
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("retCode",retCode);
                    // Payment fields are copied only on 200: aliPay needs just the order string,
                    // weiXinPay the seven fields that handler case 3 puts into a PayReq. Any other
                    // paymentType leaves the bundle with only retCode and paymentType.
                    if(retCode.equals("200")){
                        JSONObject pre_payOrder = jsonObject.getJSONObject("pre_payOrder");
                        bundle.putString("paymentType",paymentType);
                        if(paymentType.equals("aliPay")){
                            bundle.putString("pre_payOrder",pre_payOrder.getString("pre_payOrder"));
                        }
                        else if(paymentType.equals("weiXinPay")){
                            bundle.putString("appid",pre_payOrder.getString("appid"));
                            bundle.putString("partnerid",pre_payOrder.getString("partnerid"));
                            bundle.putString("prepayid",pre_payOrder.getString("prepayid"));
                            bundle.putString("package",pre_payOrder.getString("package"));
                            bundle.putString("noncestr",pre_payOrder.getString("noncestr"));
                            bundle.putString("timestamp",pre_payOrder.getString("timestamp"));
                            bundle.putString("sign",pre_payOrder.getString("sign"));
                        }
                    }
                    msg.setData(bundle);
                    msg.what = 3;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    // A failure posts no message 3, so no payment screen opens and only the
                    // closing step runs.
                    Log.i("yudan","付费进群:"+e.toString());
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else{
                        StartActivity.close  = true;
                    }
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.i("yudan","付费进群:"+e.toString());
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else{
                        StartActivity.close  = true;
                    }
                    e.printStackTrace();
                }

            }
        }).start();
    }
}
