/*
 * Shows a paged list of the user's own posts and sends the one the user picks to a chat group,
 * either at once or after paying for it with Alipay or WeChat Pay. Each network call runs on a
 * plain thread, posts a signed form through OkHttp and reports back to a main-thread handler.
 * handler drives the list, the share check, the price lookup and the order creation, while
 * mHandler handles the Alipay result and its server confirmation. The tapped row is copied into
 * instance fields, which the later steps and the returned result intent read. showProgress is
 * raised before each call and taken down through closeProgress.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.garnedor.mep.Bean.ZuixinBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.MyAttentionAdapter;
import com.garnedor.mep.attachment.QueryAttachment;
import com.garnedor.mep.customView.LoadMoreWrapperAdapter;
import com.garnedor.mep.customView.SelectDialog;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the chosen post back to its caller through setResult with RESULT_OK and the extras Title,
 * Image, Address, Time, correlationTypeId and correlationId. Handler case 1 sets this result, and
 * so does LocalReceiver.
 */
public class TeamShareDialog extends Activity {

    private ImageView close;
    private TextView addMore, noData;
    private MyAttentionAdapter adapter;
    private ListView listView;
    private View view;
    /**
     * sign and out_trade_no are copied out of a successful Alipay result by mHandler and then read
     * by networkTask3, so they must be set before that thread starts.
     */
    private String sign;
    private String out_trade_no;
    /**
     * Holds the signed order string taken from the server's pre_payOrder. Handler case 3 sets it
     * just before payRunnable passes it to PayTask.payV2.
     */
    private String orderInfo = "";
    /**
     * Collects the rows of every page fetched so far and is only changed on the main thread, in
     * handler case 0.
     */
    private List<ZuixinBean> list = new ArrayList<>();
    /**
     * Starts at 0 for the first page and goes up by one on each "more" click before networkTask
     * reads it.
     */
    private int pageNum = 0;
    /**
     * title, image, address, time, orderTypeId and orderId hold the last tapped row. id is the
     * inventory id from the price lookup, and group is the target group from the launching intent.
     * Together they feed the share check, the payment request and the result intent.
     */
    private String title, image, address, time, orderTypeId, orderId, id, group;
    private ZuixinBean bean;
    public static LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;
    private LocalReceiver localReceiver;
    /**
     * Holds only the one group from the intent, so in sharingInfoValidation it serializes as a
     * one-element JSON array such as ["g1"].
     */
    private List<String> groupID = new ArrayList<>();
    //支付宝支付结果
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // mHandler is built with the no-argument constructor while the activity is being
            // constructed on the main thread, so both cases run there and may touch views and
            // toasts. what 0 comes from payRunnable and what 2 comes from networkTask3.
            switch (msg.what) {
                case 0:
                    @SuppressWarnings("unchecked")
                    Map<String,String> result = (Map<String,String>) msg.obj;
                    Log.i("yudan", "支付结果==" + result.toString());
                    try {
                        // Only "9000" leads on to the server confirmation; any other status does
                        // nothing here. In the result JSON the order number is nested under
                        // alipay_trade_app_pay_response, while sign sits at the top level.
                        if (result.get("resultStatus").equals("9000")) {// 标识成功
                            JSONObject object = new JSONObject(result.get("result"));
                            JSONObject jsonObject = object.getJSONObject("alipay_trade_app_pay_response");
                            out_trade_no = jsonObject.getString("out_trade_no");
                            sign = object.getString("sign");
                            StartActivity.close = false;
                            showProgress.showProgress(TeamShareDialog.this);
                            // networkTask3 reads the two fields set just above, so they are
                            // assigned before the thread starts.
                            new Thread(networkTask3).start();

                        }
                    } catch (JSONException e) {
                        Log.i("yudan", "支付宝支付:" + e.toString());
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    String retCode2 = msg.getData().getString("retCode");
                    // Every retCode, including ones not listed here, ends in the closeProgress
                    // call below.
                    if (retCode2.equals("200")) {//支付成功
                        Toast.makeText(getApplication(), "支付成功", Toast.LENGTH_SHORT).show();
                    } else if (retCode2.equals("9999")) {//系统错误
                        Toast.makeText(getApplication(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode2.equals("8888")) {//掉线
                        // For 8888 the login screen opens in a new, cleared task with status
                        // "diaoxian", so this screen and its back stack go away.
                        Intent intent = new Intent(getApplication(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    } else if (retCode2.equals("199")) {
                        Toast.makeText(getApplication(), "不是支付待确认订单", Toast.LENGTH_SHORT).show();
                    }

                    closeProgress();
                    break;
            }
        }
    };
    /**
     * payV2 blocks until the Alipay flow ends, so it runs on its own thread and hands the result
     * map to mHandler as what 0. The true argument asks the SDK to show its own loading view. It
     * reads orderInfo, which handler case 3 sets before starting this thread.
     */
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(TeamShareDialog.this);
            // 调用支付接口，获取支付结果
            Map<String,String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Confirms a finished Alipay payment with the server, sending the Alipay sign and using
     * out_trade_no as orderId. Like every request in this class, it signs by hashing a fresh
     * random UUID joined to MainActivity.token with SHA-512. It sends both uuid and sign so the
     * receiver can recompute the hash.
     */
    Runnable networkTask3 = new Runnable() {

        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("aliPaySign", sign)
                    .add("orderId", out_trade_no)
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();//创建request的请求参数的对象
            Request request = new Request.Builder()
                    .url(Urls.groupPaySimultaneousCallbackByAli)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)//将请求的url和请求的对象封装成一个请求对象

            .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();//将请求发送出去
                // A reply that is not 2xx is closed and turned into an IOException. It then takes
                // the same path as a network failure: it is logged, closeProgress runs and no
                // message reaches mHandler.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("yudan", "支付结果同步回调==" + responseData);
                JSONObject object = new JSONObject(responseData);
                // A missing retCode makes getString throw JSONException, which also ends in the
                // catch below.
                String retCode = object.getString("retCode");

                Message msg = new Message();
                msg.what = 2;
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                msg.setData(data);
                mHandler.sendMessage(msg);
            } catch (IOException e) {
                Log.i("yudan", "支付结果同步回调==" + e.toString());
                closeProgress();
                e.printStackTrace();
            } catch (JSONException e) {
                Log.i("yudan", "支付结果同步回调==" + e.toString());
                closeProgress();
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_share_dialog);
        // The receiver is registered before any request starts, so a sendSource broadcast can end
        // this screen at any point after creation.
        registerBroadcast();
        listView = (ListView) findViewById(R.id.share_my_send_list_view);
        close = (ImageView) findViewById(R.id.close);
        View footer = LayoutInflater.from(TeamShareDialog.this).inflate(R.layout.footer_view, null);
        addMore = (TextView) footer.findViewById(R.id.add_more);
        listView.addFooterView(footer);
        noData = (TextView) findViewById(R.id.no_send_data);
        Intent intent = getIntent();
        // The extras must carry "group", which the static startActivityForResult supplies. That
        // group is the target of every share and payment request made here.
        group = intent.getExtras().getString("group");
        groupID.add(group);
        // StartActivity.close is cleared before showProgress, and closeProgress sets it back when
        // no DialogActivity is live.
        StartActivity.close = false;
        dialog = new Dialog(TeamShareDialog.this);
        showProgress.showProgress(TeamShareDialog.this);
        addMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity.close = false;
                showProgress.showProgress(TeamShareDialog.this);
                // pageNum goes up before the thread starts, so networkTask asks for the next page.
                // For example, the first click requests page 1.
                pageNum++;
                new Thread(networkTask).start();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Loads page 0. The no-data text and the end-of-list footer both depend on pageNum being 0
        // here.
        new Thread(networkTask).start();
    }
    /**
     * Listens for com.garnedor.mep.sendSource. The manager is a static field, so each new instance
     * overwrites it. This must stay paired with the unregister in onDestroy.
     */
    private void registerBroadcast() {//注册本地广播
        localBroadcastManager = LocalBroadcastManager.getInstance(this);    //初始化本地广播变量
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.garnedor.mep.sendSource");
        localReceiver = new LocalReceiver();
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
    }
    private Dialog dialog;

    /**
     * If a DialogActivity instance is live, it is finished with no exit animation. Otherwise
     * StartActivity.close is set to true instead. Each place that calls showProgress first sets
     * StartActivity.close to false, so the flag and this method pair up around each request.
     */
    private void closeProgress() {
        if (DialogActivity.dialogActivity != null) {
            DialogActivity.dialogActivity.finish();
            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
        } else {
            StartActivity.close = true;
        }
    }



    /**
     * Callers open this screen through here, so the "group" extra that onCreate needs is always
     * present. The result then returns to the caller's onActivityResult under requestCode.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String group) {
        Intent intent = new Intent();
        intent.setClass(activity, TeamShareDialog.class);
        Bundle bundle = new Bundle();
        bundle.putString("group", group);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    //按照数据中的金额
    private void showPayDialog(final String aliPay, final String weiXinPay, double price) {
        // Shows the total and lets the user pick Alipay (choose 1) or WeChat Pay (choose 2).
        // Alipay is preselected when enabled, and a method can only be picked when its flag is "Enabled".
        // choose is a one-element array so the click listeners can change it. The price is printed
        // as a double, e.g. 10 shows as 10.0元 and 12.5 as 12.5元.
        AutoLinearLayout wechat_pay, ali_pay;
        final ImageView check1, check2;
        TextView title, sure;
        final int[] choose = {aliPay.equals("Enabled") ? 1 : -1};
        final Dialog dialog = new Dialog(TeamShareDialog.this, R.style.dialog);
        View view = LayoutInflater.from(TeamShareDialog.this).inflate(R.layout.share_pay, null);
        dialog.setContentView(view);
        check1 = (ImageView) view.findViewById(R.id.check1);
        check2 = (ImageView) view.findViewById(R.id.check2);
        title = (TextView) view.findViewById(R.id.title);
        sure = (TextView) view.findViewById(R.id.sure);
        wechat_pay = (AutoLinearLayout) view.findViewById(R.id.wechat_pay);
        ali_pay = (AutoLinearLayout) view.findViewById(R.id.ali_pay);
        title.setText("分享资源共计：" + (price) + "元");
        wechat_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weiXinPay.equals("Enabled")) {//Enabled(启用),Disabled(禁用)
                    choose[0] = 2;
                    // Choosing a method gives the confirm button its active background and swaps
                    // the two check circles.
                    sure.setBackgroundResource(R.mipmap.search_button);
                    check2.setBackgroundResource(R.drawable.green_circle);
                    check1.setBackgroundResource(R.drawable.gray_circle);
                }
            }
        });
        ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aliPay.equals("Enabled")) {//Enabled(启用),Disabled(禁用)
                    choose[0] = 1;
                    sure.setBackgroundResource(R.mipmap.search_button);
                    check1.setBackgroundResource(R.drawable.green_circle);
                    check2.setBackgroundResource(R.drawable.gray_circle);
                }
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If neither flag is "Enabled", choose stays -1 and the confirm button does
                // nothing, so the dialog stays open.
                if (choose[0] != -1) {
                    StartActivity.close = false;
                    showProgress.showProgress(TeamShareDialog.this);
                    if (choose[0] == 1) {
                        // orderId comes from the tapped row, and id comes from the price lookup in
                        // handler case 2.
                        fuFei(orderId, id, "aliPay", group);
                    } else if (choose[0] == 2) {
                        fuFei(orderId, id, "weiXinPay", group);
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    //服务器群（网易群）使用资源
    private void fuFei(final String orderInfomationID, final String groupInventoryID, final String paymentType, final String group) {
        // Creates the payment order on a background thread and returns the reply to handler as
        // what 3.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uuid = UUID.randomUUID().toString();
                List<String> list = new ArrayList<>();
                list.add(orderInfomationID);
                List<String> groupId = new ArrayList<>();
                groupId.add(group);
                List<String> ailGroupId = new ArrayList<>();
                // businessId is a JSON array holding the single order id, for example ["o1"].
                // groupId is sent as an empty array "[]", while neteaseGroupId carries the target
                // group as ["g1"]. payType is fixed at "3".
                RequestBody requestBody = new FormBody.Builder()
                        .add("spbillCreateIp", LoadMoreWrapperAdapter.getIPAddress(TeamShareDialog.this))
                        .add("businessId", new Gson().toJson(list))
                        .add("groupInventoryId", groupInventoryID)//群存货单
                        .add("paymentType", paymentType)//支付类型
                        .add("payType", "3")//支付方式
                        .add("groupId", new Gson().toJson(ailGroupId))//组织群Id
                        .add("neteaseGroupId", new Gson().toJson(groupId))//网易群Id
                        .add("saId", MainActivity.saId)//用户ID
                        .add("uuid", uuid)
                        .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                        .build();//创建request的请求参数的对象
                Request request = new Request.Builder()
                        .url(Urls.groupPay)
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .post(requestBody)//将请求的url和请求的对象封装成一个请求对象
                .build();
                try {
                    Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();//将请求发送出去
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code" + response);
                    }
                    String responseData = response.body().string();
                    Log.i("yudan", "付费进群:" + responseData);
                    JSONObject object = new JSONObject(responseData);
                    String retCode = object.getString("retCode");

                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("retCode", retCode);
                    // Only a 200 reply is read for pre_payOrder. For other codes only retCode goes
                    // into the bundle, and handler case 3 answers them with a toast, a login
                    // redirect or nothing.
                    if (retCode.equals("200")) {
                        //成功
                        JSONObject pre_payOrder = object.getJSONObject("pre_payOrder");
                        data.putString("paymentType", paymentType);
                        if (paymentType.equals("aliPay")) {
                            // Alipay needs only the order string nested in pre_payOrder. WeChat
                            // Pay needs seven fields, each copied under the key that handler case
                            // 3 reads back into PayReq.
                            data.putString("pre_payOrder", pre_payOrder.getString("pre_payOrder"));
                        } else if (paymentType.equals("weiXinPay")) {
                            data.putString("appid", pre_payOrder.getString("appid"));
                            data.putString("partnerid", pre_payOrder.getString("partnerid"));
                            data.putString("prepayid", pre_payOrder.getString("prepayid"));
                            data.putString("package", pre_payOrder.getString("package"));
                            data.putString("noncestr", pre_payOrder.getString("noncestr"));
                            data.putString("timestamp", pre_payOrder.getString("timestamp"));
                            data.putString("sign", pre_payOrder.getString("sign"));
                        }
                    }
                    msg.setData(data);
                    msg.what = 3;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    Log.i("yudan", "付费进群:" + e.toString());
                    closeProgress();
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.i("yudan", "付费进群:" + e.toString());
                    closeProgress();
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Built on the main thread like mHandler. what 0 comes from networkTask, 1 from
     * sharingInfoValidation, 2 from getSinglePrice and 3 from fuFei. retCode is read once from the
     * bundle for cases 0, 2 and 3, and case 1 reads it again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String retCode = data.getString("retCode");
            switch (msg.what) {
                case 0://查询自己发布的

                    String retMessage = data.getString("retMessage");
                    if (retCode.equals("200")) {
                        // The page is added here, on the main thread that reads list. list holds
                        // every page fetched so far, so a new adapter over it shows all rows.
                        // Click positions index the same list.
                        list.addAll((List<ZuixinBean>) msg.obj);
                        adapter = new MyAttentionAdapter(TeamShareDialog.this, list);
                        if (pageNum > 0) {
                            adapter.notifyDataSetChanged();
                        }
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The tap copies the row's fields into activity fields. The share
                                // check, the payment and the result intent all read those fields,
                                // not the row.
                                orderTypeId = list.get(position).getCorrelationTypeId();
                                orderId = list.get(position).getCorrelationId();
                                time = list.get(position).getTime();
                                image = list.get(position).getUrl();
                                address = list.get(position).getLocation();
                                title = list.get(position).getTitle();
                                new SelectDialog(TeamShareDialog.this).builder().setCancelable(true)
                                        .setTitle("您是否要发送到聊天中")
                                        .setTitleColor(R.color.white)
                                        .setTitleTextColor(R.color.font_gray_a2a2a2)
                                        .setCanceledOnTouchOutside(true)
                                        .addSelectItem("确定", SelectDialog.SelectItemColor.Red, new SelectDialog.OnSelectItemClickListener() {
                                            @Override
                                            public void onClick(int whichButton) {
                                                
                                                // Correlation types "3" and "4" go through
                                                // sharingInfoValidation. Any other type goes to
                                                // getSinglePrice and then the pay dialog.
                                                if (orderTypeId.equals("3") || orderTypeId.equals("4")) {
                                                    StartActivity.close = false;
                                                    dialog = new Dialog(TeamShareDialog.this);
                                                    showProgress.showProgress(TeamShareDialog.this);
                                                    new Thread(sharingInfoValidation).start();
                                                } else {//非限定资源
                                                    StartActivity.close = false;
                                                    showProgress.showProgress(TeamShareDialog.this);
                                                    new Thread(getSinglePrice).start();
                                                }
                                            }
                                        }).show();
                            }
                        });
                        closeProgress();
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(TeamShareDialog.this, "系统异常", Toast.LENGTH_SHORT).show();
                        closeProgress();
                    } else if (retCode.equals("8888")) {
                        Intent intent = new Intent(TeamShareDialog.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                        closeProgress();
                    } else if (retCode.equals("201")) {
                        closeProgress();
                    } else if (retCode.equals("3200")) {//没有数据
                        // On page 0, 3200 means there are no posts, so the empty text is shown. On
                        // a later page it means the end, so the footer reads "加载完毕" and its click
                        // listener is removed to stop further page requests.
                        if (pageNum == 0) {
                            noData.setVisibility(View.VISIBLE);
                        } else {
                            addMore.setText("加载完毕");
                            addMore.setOnClickListener(null);
                            closeProgress();
                        }
                        closeProgress();
                    } else if (retCode.equals("")) {//其他错误
                    }
                    break;
                case 1://分享群订单
                    Bundle data1 = msg.getData();
                    String retCode1 = data1.getString("retCode");
                    ArrayList<String> neteaseGroupListInavailableToShare = new ArrayList<>();
                    ArrayList<String> neteaseGroupListAvailableToShare = new ArrayList<>();
                    neteaseGroupListInavailableToShare = data1.getStringArrayList("neteaseGroupListInavailableToShare");
                    neteaseGroupListAvailableToShare = data1.getStringArrayList("neteaseGroupListAvailableToShare");
                    if (retCode1.equals("200")) {
                        // sharingInfoValidation always puts both lists, empty unless retCode is
                        // 200, so size() has a list to read. The result is returned only when at
                        // least one group may receive the post. Otherwise an info dialog explains
                        // it.
                        if (neteaseGroupListAvailableToShare.size() > 0) {//跳出分享借口
                            Intent intent = new Intent();
                            intent.putExtra("Title", title);
                            intent.putExtra("Image", image);
                            intent.putExtra("Address", address);
                            intent.putExtra("Time", time);
                            intent.putExtra("correlationTypeId", orderTypeId);
                            intent.putExtra("correlationId", orderId);
                            setResult(RESULT_OK, intent);
                            TeamShareDialog.this.finish();
                        } else {//跳出分享的弹框
                            final Dialog shareDialog = new Dialog(TeamShareDialog.this, R.style.dialog);
                            View view1 = LayoutInflater.from(TeamShareDialog.this).inflate(R.layout.share_order, null);
                            shareDialog.setContentView(view1);
                            TextView title, cancel, sure;
                            title = (TextView) view1.findViewById(R.id.title);
                            cancel = (TextView) view1.findViewById(R.id.cancel);
                            sure = (TextView) view1.findViewById(R.id.sure);
                            // The info dialog hides the confirm button and turns cancel into an
                            // acknowledgment. The activity stays open so the user can pick another
                            // post.
                            sure.setVisibility(View.GONE);
                            cancel.setText("我知道了");
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    shareDialog.dismiss();

                                }
                            });
                            shareDialog.show();


                        }

                    } else if (retCode1.equals("9999")) {//数据问题
                        Log.i("lisiqi", "数据问题");
                    } else if (retCode1.equals("8888")) {//掉线
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    closeProgress();
                    break;
                case 2:
                    if (retCode.equals("200")) {//准备
                        // The values arrive as strings. price is parsed as a double, so "12.5"
                        // becomes 12.5. id is stored for fuFei, which sends it as
                        // groupInventoryID.
                        String aliPay = data.get("aliPay").toString();
                        String weixinPay = data.get("weixinPay").toString();
                        id = data.getString("id");
                        double price = Double.parseDouble(data.get("price").toString());
                        showPayDialog(aliPay,weixinPay,price);

                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    } else if (retCode.equals("")) {

                    }

                    closeProgress();
                    break;
                case 3:
                    if (retCode.equals("200")) {
                        String paymentType = data.getString("paymentType");
                        if (paymentType.equals("weiXinPay")) {
                            // Before WeChat Pay starts, the share state is written into static
                            // fields of OrderContentActivity and ShareTeamActivity. This includes
                            // an attachment built from the tapped row, with the image path
                            // prefixed by Urls.url. Nothing in this class waits for the WeChat
                            // reply.
                            OrderContentActivity.intentWeChat2 = "ziyuan2";
                            if (groupID != null) {
                                ShareTeamActivity.sharedGroupIds = group;
                            }
                            QueryAttachment queryAttachment = new QueryAttachment();
                            queryAttachment.setTitle(title);
                            queryAttachment.setImage(Urls.url + image);
                            queryAttachment.setAddress(address);
                            queryAttachment.setTime(time);
                            queryAttachment.setCorrelationTypeId(orderTypeId);
                            queryAttachment.setCorrelationId(orderId);
                            ShareTeamActivity.queryAttachment = queryAttachment;

                            final IWXAPI msgApi = WXAPIFactory.createWXAPI(TeamShareDialog.this, "YOUR_WECHAT_APP_ID", false);
                            PayReq request = new PayReq();
                            // Each PayReq field is read from the bundle key under which fuFei
                            // stored it.
                            request.appId = data.getString("appid");
                            request.partnerId = data.getString("partnerid");
                            request.prepayId = data.getString("prepayid");
                            request.packageValue = data.getString("package");
                            request.nonceStr = data.getString("noncestr");
                            request.timeStamp = data.getString("timestamp");
                            request.sign = data.getString("sign");
                            msgApi.sendReq(request);
                        } else if (paymentType.equals("aliPay")) {
                            // orderInfo is set before payRunnable starts, because payRunnable
                            // reads the field and not the bundle.
                            orderInfo = data.getString("pre_payOrder");
                            Log.i("yudan", "orderInfo==" + orderInfo);
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    } else if (retCode.equals("199")) {
                        Toast.makeText(getApplicationContext(), "检查参数", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("3009")) {
                        Toast.makeText(getApplicationContext(), "订单已存在，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    // This runs for every retCode, including 200. On the Alipay path, mHandler
                    // raises the progress again once the payment succeeds.
                    closeProgress();
                    break;
            }
        }
    };
    /**
     * Fetches page pageNum of the user's posts and hands its rows to handler, whose case 0 appends
     * them to list; a retCode other than 200 leaves list unchanged. The location joins province and city with a space, e.g.
     * provinceName P and cityName C give "P C". An IO or JSON failure logs and closes the progress screen, and no message is
     * sent.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {

            String uuid = UUID.randomUUID().toString();
            // pageNum is turned into text when the body is built, for example 2 becomes "2". A
            // click that changes it after this point affects only the next request.
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("saId", MainActivity.saId)
                    .add("saId", MainActivity.saId)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("pageNum", "" + pageNum)
                    .build();//创建request的请求参数的对象
            Request request = new Request.Builder()
                    .url(Urls.getMySendList)//getMySendList
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)//将请求的url和请求的对象封装成一个请求对象

            .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();//将请求发送出去
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("lisiqi", "我的发布的==" + responseData);
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");

                List<ZuixinBean> page = new ArrayList<>();
                if (retCode.equals("200")) {
                    // Each entry of getSharingInfoList becomes one row. subject becomes the title,
                    // urn the image path and period the time, while correlationTypeId and
                    // correlationId are kept as strings.
                    JSONArray getSharingSubscriptionInfoList = object.getJSONArray("getSharingInfoList");
                    for (int i = 0; i < getSharingSubscriptionInfoList.length(); i++) {
                        JSONObject jsonObject = getSharingSubscriptionInfoList.getJSONObject(i);
                        bean = new ZuixinBean();
                        bean.setTitle(jsonObject.getString("subject"));
                        bean.setLocation(jsonObject.getString("provinceName") + " " + jsonObject.getString("cityName"));
                        bean.setCorrelationTypeId(jsonObject.getString("correlationTypeId"));
                        bean.setCorrelationId(jsonObject.getString("correlationId"));
                        bean.setUrl(jsonObject.getString("urn"));
                        bean.setTime(jsonObject.getString("period"));
                        page.add(bean);
                    }
                }
                Message msg = new Message();
                Bundle data = new Bundle();
                msg.what = 0;
                // The page travels in msg.obj, and the list is empty when retCode is not 200.
                msg.obj = page;
                data.putString("retCode", retCode);
                data.putString("token", MainActivity.token);
                msg.setData(data);
                handler.sendMessage(msg);

            } catch (IOException e) {
                closeProgress();
                e.printStackTrace();
            } catch (JSONException e) {
                closeProgress();
                e.printStackTrace();
            }
        }
    };
    /**
     * Asks the server which groups may receive the tapped post, sending orderId as infoID and
     * orderTypeId as infoType. The reply goes to handler as what 1.
     */
    Runnable sharingInfoValidation = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("saId", MainActivity.saId)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("infoID", orderId)//信息ID(orderID)
                    .add("infoType", orderTypeId)//信息类型
                    .add("neteaseGroupIDJsonArray", new Gson().toJson(groupID))//被分享的群ID(网易群ID)jsonArray存格式
                    .build();//创建request的请求参数的对象
            // groupID.get(0) always has an entry, because onCreate adds the launch group before
            // any request.
            Log.i("lisiqi", "返给服务器群的ID==" + groupID.get(0));
            Request request = new Request.Builder()
                    .url(Urls.sharingInfoValidation)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)//将请求的url和请求的对象封装成一个请求对象
            .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();//将请求发送出去
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("lisiqi", "分享订单==" + responseData);
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");

                ArrayList<String> neteaseGroupListInavailableToShare = new ArrayList<>();
                ArrayList<String> neteaseGroupListAvailableToShare = new ArrayList<>();

                // Both arrays are read only on 200. A 200 reply missing either array ends in the
                // JSONException branch, and no message is sent.
                if (retCode.equals("200")) {
                    JSONArray neteaseGroupListInavailableToShareArray = object.getJSONArray("neteaseGroupListInavailableToShare");
                    JSONArray neteaseGroupListAvailableToShareArray = object.getJSONArray("neteaseGroupListAvailableToShare");
                    for (int i = 0; i < neteaseGroupListAvailableToShareArray.length(); i++) {
                        neteaseGroupListAvailableToShare.add(neteaseGroupListAvailableToShareArray.getString(i));
                        Log.i("lisiqi", "获取到可分享的群ID" + neteaseGroupListAvailableToShare.get(i));
                    }

                    for (int i = 0; i < neteaseGroupListInavailableToShareArray.length(); i++) {
                        neteaseGroupListInavailableToShare.add(neteaseGroupListInavailableToShareArray.getString(i));
                        Log.i("lisiqi", "获取到不可分享的群ID" + neteaseGroupListInavailableToShare.get(i));
                    }
                }

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                data.putStringArrayList("neteaseGroupListAvailableToShare", neteaseGroupListAvailableToShare);
                data.putStringArrayList("neteaseGroupListInavailableToShare", neteaseGroupListInavailableToShare);
                msg.setData(data);
                msg.what = 1;
                handler.sendMessage(msg);

            } catch (IOException e) {
                closeProgress();
                e.printStackTrace();
            } catch (JSONException e) {
                closeProgress();
                e.printStackTrace();
                Log.i("yudan", "订单==" + e);
            }
        }
    };
    /**
     * The list array is read only when retCode is 200. A 200 reply without it, or with fewer than two
     * entries, ends in the JSONException branch. Entry 0 carries the aliPay and weixinPay flags,
     * and entry 1 carries the price and the inventory id.
     */
    Runnable getSinglePrice = new Runnable() {
        @Override
        public void run() {
            //获取价格以及支付方式
            String uuid = UUID.randomUUID().toString();
            // The request names no post, only the uuid, saId and sign. The reply alone decides the
            // price and the enabled payment methods.
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("saId", MainActivity.saId)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getInventorywhileSharingAD)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)//将请求的url和请求的对象封装成一个请求对象
            .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();//将请求发送出去
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("yudan", "支付总价==" + responseData);
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                if (retCode.equals("200")) {
                    JSONArray list = object.getJSONArray("list");
                    JSONObject jsonObject = list.getJSONObject(0);
                    String aliPay = jsonObject.getString("aliPay");
                    String weixinPay = jsonObject.getString("weixinPay");
                    JSONObject jsonObject1 = list.getJSONObject(1);
                    // price and id stay strings here and are parsed or passed on in handler case
                    // 2.
                    String price = jsonObject1.getString("price");
                    String id = jsonObject1.getString("id");
                    data.putString("aliPay", aliPay);
                    data.putString("weixinPay", weixinPay);
                    data.putString("price", price);
                    data.putString("id", id);
                }
                msg.setData(data);
                msg.what = 2;
                handler.sendMessage(msg);
            }catch (IOException e) {
                closeProgress();
                Log.i("yudan", "支付总价==" + e.toString());
                e.printStackTrace();
            } catch (JSONException e) {
                closeProgress();
                Log.i("yudan", "支付总价==" + e.toString());
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void onDestroy() {//解除广播
        super.onDestroy();
        // This pairs with registerBroadcast in onCreate, so the receiver stops once this screen is
        // gone.
        localBroadcastManager.unregisterReceiver(localReceiver);
    }
    /**
     * Any broadcast with action com.garnedor.mep.sendSource returns the last tapped row as a
     * RESULT_OK result and finishes, with the same extras as handler case 1. If no row has been
     * tapped yet, those extras are null.
     */
    class LocalReceiver extends BroadcastReceiver {//接受广播
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent ii = new Intent();
            ii.putExtra("Title", title);
            ii.putExtra("Image", image);
            ii.putExtra("Address", address);
            ii.putExtra("Time", time);
            ii.putExtra("correlationTypeId", orderTypeId);
            ii.putExtra("correlationId", orderId);
            TeamShareDialog.this.setResult(RESULT_OK, ii);
            finish();
        }
    }
}
