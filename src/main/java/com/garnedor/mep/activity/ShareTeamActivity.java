/*
 * Lets the user pick chat teams from the NIM SDK's team list and share the attachment passed in
 * the "Order" intent extra to them, either directly or after paying. On confirm, an attachment
 * whose flag is "2" takes the paid path: getSinglePrice fetches a unit price, showPayDialog picks
 * Alipay or WeChat, fuFei creates the order, and handler case 3 starts the matching payment SDK.
 * An Alipay success then goes through mHandler to networkTask3. Any other flag goes to
 * sharingInfoValidation, and handler case 1 sends a custom team message to each team the server
 * reports as available. Each network call runs on a new thread and returns its outcome as a Bundle
 * posted to handler or mHandler, while payment values travel through instance fields written
 * before each worker starts and through static fields on this and other activities.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.ShareFriendAdapter;
import com.garnedor.mep.attachment.QueryAttachment;
import com.garnedor.mep.customView.LoadMoreWrapperAdapter;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.test.GroupMemberBean;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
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

public class ShareTeamActivity extends Activity implements View.OnClickListener
{
    /**
     * Keeps the shared attachment after a WeChat payment is requested, because the activity
     * finishes before the SDK call and this static field outlives it.
     */
    public static QueryAttachment queryAttachment;
    /**
     * Comma-joined saId values of the selected teams, written only on the WeChat branch of handler
     * case 3; with selected ids "a", "b" and "c" it becomes "a,b,c".
     */
    public static String sharedGroupIds = "";//分享订单的群id
    private TextView cancle;//取消键
    private TextView finish;//完成键
    private ListView listView;
    private ShareFriendAdapter adapter;
    /**
     * Filled once by getTeam in onCreate and handed to the adapter, so a row position in the list
     * view indexes straight into this list.
     */
    private List<GroupMemberBean> sourceDateList=new ArrayList<>();//所有的群聊列表
    /**
     * Mirrors the checked rows: onItemClick adds a bean when a row is checked and removes the
     * first bean with the same saId when it is unchecked. fuFei and the WeChat branch read team
     * ids from here.
     */
    private List<GroupMemberBean> list = new ArrayList<>();//选中的群聊列表
    private List<Team> teamList = new ArrayList<>();
    /**
     * Replaced on every tap of finish by the "Order" extra, so later steps use the object read at
     * that tap, not the empty one created in onCreate.
     */
    private QueryAttachment attachment;
    /**
     * Team ids sent by sharingInfoValidation; onClick rebuilds it from list only on the unpaid
     * branch.
     */
    private List<String> groupID;
    /**
     * Alipay order string from the fuFei response, set on the main thread just before payRunnable
     * starts and reads it.
     */
    private String orderInfo = "";
    /**
     * This field and out_trade_no are filled from the Alipay result in mHandler case 0, before
     * networkTask3 starts and posts them back.
     */
    private String sign;
    private String out_trade_no;
    /**
     * Inventory id returned with the price by getSinglePrice; the pay dialog's confirm passes it
     * to fuFei as groupInventoryId.
     */
    private String id;

    /**
     * Built together with the activity, so it runs on the main thread. It handles the Alipay side:
     * what 0 carries the SDK result map from payRunnable, and what 2 carries the retCode of the
     * request in networkTask3.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    Log.i("yudan", "支付结果==" + result.toString());
                    //支付成功！
                    try {
                        // Only resultStatus "9000" continues, and any other status leaves the
                        // screen as it is with no toast. The "result" entry is itself a JSON
                        // string that holds alipay_trade_app_pay_response and a top-level sign.
                        if (result.get("resultStatus").equals("9000")) {
                            JSONObject alipay_trade_app_pay_response;
                            JSONObject object = new JSONObject(result.get("result"));
                            alipay_trade_app_pay_response = object.getJSONObject("alipay_trade_app_pay_response");
                            out_trade_no = alipay_trade_app_pay_response.getString("out_trade_no");
                            sign = object.getString("sign");
                            // Starts a waiting state and shows progress before networkTask3 runs;
                            // case 2 below or that worker's catch blocks end it.
                            StartActivity.close = false;
                            showProgress.showProgress(ShareTeamActivity.this);
                            new Thread(networkTask3).start();
                        }
                    } catch (JSONException e) {
                        Log.i("yudan", "支付宝支付:" + e.toString());
                        e.printStackTrace();
                    }
                }
                break;
                case 2: {
                    Bundle data = msg.getData();
                    String retCode = data.getString("retCode");
                    // 200 reports success and closes this screen, and 8888 restarts LoginActivity
                    // in a fresh task with status "diaoxian". Every other code leaves this screen
                    // open.
                    if (retCode.equals("200")) {
                        Toast.makeText(ShareTeamActivity.this.getApplication(), "支付成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(ShareTeamActivity.this.getApplication(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        Intent intent = new Intent(ShareTeamActivity.this.getApplication(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    } else if (retCode.equals("199")) {
                        Toast.makeText(ShareTeamActivity.this.getApplication(), "不是支付待确认订单", Toast.LENGTH_SHORT).show();
                    }
                    // Ends the waiting state whatever the retCode: the activity held in
                    // DialogActivity.dialogActivity is finished with no exit animation, or, when
                    // none is set, StartActivity.close is set to true.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Main-thread handler for the sharing flow's worker results: what 0 is the price lookup, 1 the
     * share validation, and 3 the pay order from fuFei.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Bundle data = msg.getData();
            String retCode;
            switch (msg.what) {
                //获取分享价格
                case 0:
                    retCode = data.getString("retCode");
                    // The pay switches, id and price are read only on 200, the only case in which
                    // getSinglePrice fills them; on other codes they arrive as empty strings.
                    if (retCode.equals("200")) {
                        String aliPay = data.get("aliPay").toString();
                        String weixinPay = data.get("weixinPay").toString();
                        id = data.getString("id");
                        // For example, a price of "2.5" is parsed to 2.5, and showPayDialog
                        // multiplies it by the checked row count.
                        showPayDialog(aliPay, weixinPay, Double.parseDouble(data.get("price").toString()));
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();

                    } else if (retCode.equals("8888")) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);

                    } else if (retCode.equals("")) {

                    }
                    break;
                //资源分享离线通知
                case 1:
                    Bundle data1 = msg.getData();
                    final String retCode1 = data1.getString("retCode");
                    List<String> inavailableList = new ArrayList<>();
                    List<String> availableList = new ArrayList<>();
                    // sharingInfoValidation puts both lists into every bundle it posts; they are
                    // empty unless the server returned 200.
                    inavailableList = data1.getStringArrayList("neteaseGroupListInavailableToShare");
                    availableList = data1.getStringArrayList("neteaseGroupListAvailableToShare");
                    if (retCode1.equals("200")) {
                        //代表可以分享的群
                        if (availableList.size() > 0) {
                            for (int i = 0; i < availableList.size(); i++) {
                                //自定义消息
                                IMMessage message = MessageBuilder.createCustomMessage(availableList.get(i), (SessionTypeEnum.Team), attachment);
                                /**
                                 * 发送消息。方法调用成功不代表对方收到此消息。调用者通过Observer观察消息的发送状态变化。
                                 */
                                NIMClient.getService(MsgService.class).sendMessage(message, false);
                            }
                            finish();
                        } else {
                            // With no available team, a notice dialog opens and the screen stays
                            // open so the selection can be changed. The layout's cancel view
                            // becomes the single dismiss button labelled "知道了", and its sure view
                            // is hidden.
                            final Dialog dialog = new Dialog(ShareTeamActivity.this, R.style.dialog);
                            View view = LayoutInflater.from(ShareTeamActivity.this).inflate(R.layout.share_order, null);
                            dialog.setContentView(view);
                            TextView title = (TextView) view.findViewById(R.id.title);
                            TextView sure = (TextView) view.findViewById(R.id.cancel);
                            sure.setText("知道了");
                            TextView cancel = (TextView) view.findViewById(R.id.sure);
                            cancel.setVisibility(View.GONE);
                            sure.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    } else if (retCode1.equals("9999")) {
                        Log.i("lisiqi", "数据问题");
                    } else if (retCode1.equals("8888")) {
                        //需要退出帐号
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);

                    }
                    break;
                //资源入群付费
                case 3:
                    retCode = data.getString("retCode");
                    if (retCode.equals("200")) {
                        // paymentType is in the bundle only on 200, where fuFei echoes back the
                        // method chosen in the pay dialog.
                        if (data.getString("paymentType").equals("weiXinPay")) {
                            OrderContentActivity.intentWeChat2 = "ziyuan";
                            // Joins the selected saIds with commas, for example ids x and y give
                            // "x,y". This value and intentWeChat2 sit in static fields, so they
                            // remain after finish runs.
                            if (list!=null){
                                sharedGroupIds =list.get(0).getSaId();
                                for (int i = 1;i<list.size();i++){
                                    sharedGroupIds = sharedGroupIds+","+list.get(i).getSaId();
                                }
                            }
                            finish();
                            queryAttachment = attachment;
                            // The PayReq fields are copied one to one from the pre_payOrder values
                            // that fuFei extracted, and sendReq then hands the request to the
                            // WeChat app.
                            IWXAPI api = WXAPIFactory.createWXAPI(ShareTeamActivity.this, "YOUR_WECHAT_APP_ID", false);
                            PayReq req = new PayReq();
                            req.appId = data.getString("appid");
                            req.partnerId = data.getString("partnerid");
                            req.prepayId = data.getString("prepayid");
                            req.packageValue = data.getString("package");
                            req.nonceStr = data.getString("noncestr");
                            req.timeStamp = data.getString("timestamp");
                            req.sign = data.getString("sign");
                            api.sendReq(req);

                        } else if (data.getString("paymentType").equals("aliPay")) {
                            // PayTask.payV2 blocks until the payment ends, so it runs on a new
                            // thread rather than inside this handler.
                            orderInfo = data.getString("pre_payOrder");
                            Log.i("yudan", "orderInfo==" + orderInfo);
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    } else if (retCode.equals("199")) {
                        Toast.makeText(getApplicationContext(), "检查参数", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("3009")) {
                        Toast.makeText(getApplicationContext(), "订单已存在，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    // Same close step as in mHandler case 2. It runs for every retCode, so the
                    // waiting state started by the pay dialog's confirm ends.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }

                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: getTeam fills sourceDateList and findView looks up listView before
        // the adapter is built over both.
        setContentView(R.layout.activity_share_team);
        getTeam();
        findView();
        attachment = new QueryAttachment();
        groupID = new ArrayList<>();
        adapter = new ShareFriendAdapter(this, sourceDateList, listView);
        listView.setAdapter(adapter);
        list = new ArrayList<>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When this runs, the list view has already toggled the row's checked state, so
                // isItemChecked and the count label reflect the tap.
                adapter.notifyDataSetChanged();
                updateSeletedCount();
                if (listView.isItemChecked(position)){
                    GroupMemberBean bean = new GroupMemberBean();
                    bean.setSaId(sourceDateList.get(position).getSaId());
                    // sortLetters stores the row position as text, for example "3" for the fourth
                    // row.
                    bean.setSortLetters("" + position);
                    list.add(bean);
                }else {
                    // Removes only the first bean whose saId matches, which keeps one bean per
                    // checked row.
                    for (int i=0;i<list.size();i++){
                        if (list.get(i).getSaId().equals(sourceDateList.get(position).getSaId())){
                            list.remove(i);
                            break;
                        }
                    }
                }

            }
        });
    }

    /**
     * Both buttons route to this activity's onClick, which tells them apart by reference.
     */
    private void findView() {
        cancle = (TextView) findViewById(R.id.cancel);
        finish = (TextView) findViewById(R.id.finish);
        listView = (ListView) findViewById(R.id.activity_share_team_list);
        cancle.setOnClickListener(this);
        finish.setOnClickListener(this);
    }

    private void getTeam() {
        // A blocking query on the main thread during onCreate. Each team becomes a bean holding
        // its name, its team id as saId, and its icon URL.
        List<Team> teamList = NIMClient.getService(TeamService.class).queryTeamListBlock();
        for (int i = 0; i < teamList.size(); i++) {
            GroupMemberBean bean = new GroupMemberBean();
            bean.setName(teamList.get(i).getName());
            bean.setSaId(teamList.get(i).getId());
            bean.setIconURL(teamList.get(i).getIcon());
            sourceDateList.add(bean);
        }
    }

    private void updateSeletedCount() {
        // For example, two checked rows show "完成（2）", and with none checked the plain label
        // returns.
        if (listView.getCheckedItemCount() > 0) {
            finish.setText("完成（" + Integer.toString(listView.getCheckedItemCount()) + "）");
        } else {
            finish.setText("完成");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancle) {
            finish();
        } else if (v == finish) {
            //保存当前分享的订单
            attachment = (QueryAttachment) getIntent().getSerializableExtra("Order");
            // A tap with no checked row does nothing.
            if (listView.getCheckedItemCount() > 0) {
                // Flag "2" takes the priced path, and every other flag goes to the unpaid share
                // validation.
                if (attachment.getFlag().equals("2")) {
                    new Thread(getSinglePrice).start();
                } else {
                    groupID.clear();
                    for (int i = 0; i < list.size(); i++) {
                        groupID.add(list.get(i).getSaId());
                    }
                    new Thread(sharingInfoValidation).start();
                }

            }

        }
    }

    //根据群的id查询群的信息
    private void queryTeamById() {
        NIMClient.getService(TeamService.class).queryTeamListById(groupID)
                .setCallback(new RequestCallback<List<Team>>() {
                    @Override
                    public void onSuccess(List<Team> param) {
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
    }

    //获取分享价格
    Runnable getSinglePrice = new Runnable() {
        @Override
        public void run() {
            // The sign is the SHA-512 of the fresh uuid joined with MainActivity.token, and the
            // uuid is sent as well, so each request carries its own uuid and digest.
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("saId", MainActivity.saId)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getInventorywhileSharingAD)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                // execute is synchronous, so this request has to run on the worker thread that
                // started this Runnable.
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status becomes an IOException, which is only logged, so no pay dialog
                // opens.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("yudan", "支付总价==" + responseData);
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");
                String aliPay = "", weixinPay = "", price = "", id = "";
                // Element 0 of "list" holds the payment switches, and element 1 holds the price
                // and the inventory id. These are parsed only when retCode is 200. With fewer than
                // two elements a JSONException is thrown, nothing is posted and no pay dialog
                // opens.
                if (retCode.equals("200")) {
                    JSONArray jsonArray = object.getJSONArray("list");
                    JSONObject object0 = jsonArray.getJSONObject(0);
                    aliPay = object0.getString("aliPay");
                    weixinPay = object0.getString("weixinPay");
                    JSONObject object1 = jsonArray.getJSONObject(1);
                    price = object1.getString("price");
                    id = object1.getString("id");
                }
                // Posted for every parsed retCode, not only 200, so handler case 0 can also react
                // to 9999 and 8888.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                data.putString("aliPay", aliPay);
                data.putString("weixinPay", weixinPay);
                data.putString("price", price);
                data.putString("id", id);
                msg.setData(data);
                msg.what = 0;
                handler.sendMessage(msg);
            } catch (IOException e) {
                Log.i("yudan", "支付总价==" + e.toString());
                e.printStackTrace();
            } catch (JSONException e) {
                Log.i("yudan", "支付总价==" + e.toString());
                e.printStackTrace();
            }
        }
    };

    //资源分享离线通知
    Runnable sharingInfoValidation = new Runnable() {
        @Override
        public void run() {
            // Same uuid and SHA-512 pairing as getSinglePrice; the selected team ids go out as a
            // Gson JSON array, for example ["t1","t2"].
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("saId", MainActivity.saId)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("infoID", attachment.getCorrelationId())
                    .add("infoType", attachment.getCorrelationTypeId())
                    .add("neteaseGroupIDJsonArray", new Gson().toJson(groupID))
                    .build();
            // groupID.get(0) needs at least one id. onClick starts this only after at least one
            // row is checked and groupID has been rebuilt from list.
            Log.i("lisiqi", "返给服务器群的ID==" + groupID.get(0));
            Request request = new Request.Builder()
                    .url(Urls.sharingInfoValidation)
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
                Log.i("lisiqi", "分享订单==" + responseData);
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");
                List<String> al = new ArrayList<>();
                List<String> il = new ArrayList<>();
                // Both arrays are read only on 200. On any other code the empty lists are posted,
                // so handler case 1 gets empty lists, not null.
                if (retCode.equals("200")) {
                    JSONArray jsonArray = object.getJSONArray("neteaseGroupListInavailableToShare");
                    JSONArray jsonArray1 = object.getJSONArray("neteaseGroupListAvailableToShare");
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        al.add(jsonArray1.getString(i));
                        Log.i("lisiqi", "获取到可分享的群ID" + al.get(i));
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        il.add(jsonArray.getString(i));
                        Log.i("lisiqi", "获取到不可分享的群ID" + il.get(i));
                    }
                }
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                // The casts hold because al and il are created as ArrayList above.
                data.putStringArrayList("neteaseGroupListAvailableToShare", (ArrayList<String>) al);
                data.putStringArrayList("neteaseGroupListInavailableToShare", (ArrayList<String>) il);
                msg.setData(data);
                msg.what = 1;
                handler.sendMessage(msg);
            } catch (IOException e) {
                // On a network or parse failure nothing is posted, and the screen keeps its
                // current selection.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("lisiqi", "订单==" + e);
            }
        }
    };

    //选择支付方式
    private void showPayDialog(final String alipay, final String weixin, double singlePrice) {
        // An array, so the click listeners can change it. 1 means Alipay and 2 means WeChat, and
        // Alipay counts as chosen before any tap when it is "Enabled"; otherwise -1 means none.
        final int[] choose = {alipay.equals("Enabled") ? 1 : -1};
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.share_pay, null);
        dialog.setContentView(view);
        final ImageView check1 = (ImageView) view.findViewById(R.id.check1);
        final ImageView check2 = (ImageView) view.findViewById(R.id.check2);
        TextView title = (TextView) view.findViewById(R.id.title);
        final TextView sure = (TextView) view.findViewById(R.id.sure);
        AutoLinearLayout wechat_pay = (AutoLinearLayout) view.findViewById(R.id.wechat_pay);
        AutoLinearLayout ali_pay = (AutoLinearLayout) view.findViewById(R.id.ali_pay);
        // The total is the checked count times the unit price, for example 3 teams at 2.5 give
        // "分享资源共计：7.5元".
        title.setText("分享资源共计：" + listView.getCheckedItemCount() * singlePrice + "元");
        // A tap on a method whose switch is not "Enabled" changes nothing, so choose only ever
        // holds an enabled method or -1.
        wechat_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weixin.equals("Enabled")) {
                    choose[0] = 2;
                    sure.setBackgroundResource(R.mipmap.search_button);
                    check2.setBackgroundResource(R.drawable.green_circle);
                    check1.setBackgroundResource(R.drawable.gray_circle);

                }
            }
        });
        ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alipay.equals("Enabled")) {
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
                // With choose at -1 the confirm does nothing and the dialog stays open. Otherwise
                // the waiting state starts and fuFei runs with the attachment's correlation id and
                // the inventory id from the price lookup.
                if (choose[0] != -1) {
                    StartActivity.close = false;
                    showProgress.showProgress(ShareTeamActivity.this);
                    if (choose[0] == 1) {
                        fuFei(attachment.getCorrelationId(), id, "aliPay", groupID);
                    } else if (choose[0] == 2) {
                        fuFei(attachment.getCorrelationId(), id, "weiXinPay", groupID);
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    // 付费入群
    private void fuFei(final String groupAllocationId, final String groupInventoryId, final String paymentType, List<String> groupId) {
        // The order request runs on its own thread, and its result goes to handler as what 3.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uuid = UUID.randomUUID().toString();
                List<String> checkGroupId = new ArrayList<>();

                // neteaseGroupId is built from list when the thread runs, so it holds the teams
                // checked at that moment.
                for (int i = 0; i < list.size(); i++) {
                    checkGroupId.add(list.get(i).getSaId());
                    Log.i("yudan", list.get(i).getSaId());
                }

                // businessId is a one-element JSON array of the correlation id, for example
                // ["abc"]. groupId is serialized from the empty id2 list, so it is sent as "[]".
                List<String> ids = new ArrayList<>();
                ids.add(groupAllocationId);
                List<String> id2 = new ArrayList<>();
                RequestBody body = new FormBody.Builder()
                        .add("spbillCreateIp", LoadMoreWrapperAdapter.getIPAddress(ShareTeamActivity.this))
                        .add("businessId", new Gson().toJson(ids))
                        .add("groupInventoryId", groupInventoryId)// 购买服务器的库存ID
                        .add("paymentType", paymentType)
                        .add("payType", "3")// 进群资源
                        .add("groupId", new Gson().toJson(id2))
                        .add("neteaseGroupId", new Gson().toJson(checkGroupId))// 网易群id
                        .add("saId", MainActivity.saId)
                        .add("uuid", uuid)
                        .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.groupPay)
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .post(body)
                        .build();

                try {
                    Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code" + response);
                    }
                    String responseData = response.body().string();
                    Log.i("yudan", "付费进群:" + responseData);
                    JSONObject object = new JSONObject(responseData);
                    // paymentType and the order fields are added only on 200. Which fields depends
                    // on the method: Alipay gets one pre_payOrder string, and WeChat gets the
                    // seven PayReq values.
                    String retCode = object.getString("retCode");

                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("retCode", retCode);
                    if (retCode.equals("200")) {
                        JSONObject pre_payOrder = object.getJSONObject("pre_payOrder");
                        data.putString("paymentType", paymentType);
                        if (paymentType.equals("aliPay")) {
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
                    // Posted for any parsed retCode, and handler case 3 then ends the waiting
                    // state.
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    Log.i("yudan", "付费进群:" + e.toString());
                    // No message reaches the handler on failure, so both catch blocks end the
                    // waiting state themselves, on this worker thread.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.i("yudan", "付费进群:" + e.toString());
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on its own thread and hands the SDK's result map to mHandler as what 0, where it is
     * parsed on the main thread.
     */
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(ShareTeamActivity.this);
            //调用支付接口，这里的orderInfo就是pre_payOrder
            Map<String, String> result = alipay.payV2((orderInfo), true);

            Message msg = new Message();
            msg.what = 0;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    //----阿里充值回调----------
    Runnable networkTask3 = new Runnable() {
        @Override
        public void run() {
            // Reads sign and out_trade_no, which mHandler case 0 stored before starting this
            // thread. The Alipay sign goes out as aliPaySign, separate from this request's own
            // SHA-512 sign.
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("aliPaySign", sign)
                    .add("orderId", out_trade_no)
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.groupPaySimultaneousCallbackByAli)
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
                Log.i("yudan", "支付结果同步回调==" + responseData);
                String retCode;
                JSONObject jsonObject = new JSONObject(responseData);
                retCode = jsonObject.getString("retCode");

                // Posted as what 2 for any parsed retCode, and mHandler case 2 then ends the
                // waiting state.
                Message msg = new Message();
                msg.what = 2;
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                msg.setData(data);
                mHandler.sendMessage(msg);
            } catch (IOException e) {
                Log.i("yudan", "支付结果同步回调==" + e.toString());
                // No message is posted on failure, so the waiting state ends here instead, in the
                // same way as mHandler case 2.
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                Log.i("yudan", "支付结果同步回调==" + e.toString());
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };
}
