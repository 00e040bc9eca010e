/*
 * Shows one NIM team, looked up by the "groupID" extra, and lets the user join it. A free team
 * must pass a local cap on free teams and then a WeChat Moments share built from server data. A
 * paid team goes through a server reservation, a plan and payment-method dialog, and then an
 * Alipay or WeChat payment. Requests run on plain threads and post Bundles to two Handlers on the
 * main thread: handler takes the reservation (what 2), payment-order (3) and share-data (4)
 * replies, and mHandler takes the Alipay result (0) and the server's confirmation of it (2).
 * Fields such as priceIdList, groupInventoryId, orderInfo, out_trade_no and sign carry state from
 * one step to the next, and the static LoadMoreWrapperAdapter.weChatGroupId must hold the team id
 * before the paid-group requests run.
 */
package com.garnedor.mep.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.LoadMoreWrapperAdapter;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.fragment.NewHomeFragment;
import com.garnedor.mep.letterView.SessionHelper;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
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

public class EnterGroupActivity extends AppCompatActivity {

    private ImageView back;
    private ImageView head;
    private TextView name;
    private TextView count;
    /**
     * NIM team id from the "groupID" extra; searched in initData and sent as neteaseGroupID by
     * getWXGroupSharingTitle.
     */
    private String teamId;
    /**
     * Join button; it gets a click listener only when the team search succeeds with fewer than 500
     * members, and it is made invisible for the "mysend" and "myteam" actions.
     */
    private ImageView enter;
    private TextView text;
    //支付宝支付
    private String orderInfo;
    //支付宝订单号
    private String out_trade_no;
    //支付宝返回的签名
    private String sign;
    //选中的购买额度ID
    private String groupInventoryId;
    //购买的额度和ID
    private List<String> priceIdList = new ArrayList<>();
    /**
     * Read by showPayDialog's confirm button and passed on to fuFei.
     */
    private String groupAllocationId;
    //微信API
    private IWXAPI api;
    /**
     * Built and sent on the worker thread started in handler case 4.
     */
    private SendMessageToWX.Req req;
    //微信分享到朋友圈
    private Bitmap thumb = null;
    /**
     * 120x120 copy of thumb that becomes the share message's thumbData; the full-size thumb is
     * recycled right after scaling.
     */
    private Bitmap  thumbBmp = null;

    /**
     * The layout must be set before initView looks up its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_group);
        initView();
    }

    /**
     * Reads the "action" extra to set the status text, then reads the "groupID" extra and starts
     * initData; views are bound first because the team-search callback writes into them.
     */
    private void initView() {
        text = (TextView) findViewById(R.id.text);
        enter = (ImageView) findViewById(R.id.enter);
        // A missing action leaves the layout's default text and a visible button; "notmine"
        // changes only the text, and an unknown value changes nothing.
        if (getIntent().getStringExtra("action") != null) {
            if (getIntent().getStringExtra("action").equals("mysend")) {
                text.setText("您已发送邀请");
                // INVISIBLE rather than GONE keeps the button's space in the layout, so the page
                // does not shift.
                enter.setVisibility(View.INVISIBLE);
            } else if (getIntent().getStringExtra("action").equals("myteam")) {
                text.setText("您已在群聊");
                enter.setVisibility(View.INVISIBLE);
            } else if (getIntent().getStringExtra("action").equals("notmine")) {
                text.setText("确认加入群聊");
            }
        }
        back = (ImageView) findViewById(R.id.back);
        head = (ImageView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        count = (TextView) findViewById(R.id.count);
        teamId = getIntent().getStringExtra("groupID");
        initData();
    }

    /**
     * Wires the back view through AdviceActivity.finishActivity, then fills the header and the
     * join button from an asynchronous NIM team search.
     */
    private void initData() {
        AdviceActivity.finishActivity(back, EnterGroupActivity.this);
        // searchTeam answers asynchronously; until onSuccess runs, the header views stay empty and
        // enter has no listener.
        NIMClient.getService(TeamService.class).searchTeam(teamId).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(final Team team) {
                Glide.with(EnterGroupActivity.this).load(team.getIcon()).into(head);
                name.setText(team.getName());
                count.setText("(共" + team.getMemberCount() + "人)");
                // A team with 500 or more members gets the full-team image and no listener, so a
                // tap does nothing; at 499 members, joining is still allowed.
                if (team.getMemberCount() > 499) {
                    enter.setImageResource(R.mipmap.qunyiman);
                } else {
                    enter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The id goes into the shared static before either branch, because
                                // zhanKeng, fuFei and mHandler's session start read it from there
                                // rather than from teamId.
                                LoadMoreWrapperAdapter.weChatGroupId = teamId;
                                // getExtServer holds JSON whose isVip string picks the path: "0"
                                // is a free team and "1" a paid one, and any other value does
                                // nothing. A missing key or non-JSON text lands in the catch and
                                // is only logged.
                                JSONObject object = new JSONObject(team.getExtServer());
                                if (object.getString("isVip").equals("0")) {//普通群
                                    addNormalGroup();
                                } else if (object.getString("isVip").equals("1")) {//收费群
                                    // close is set to false before progress shows; every reply or
                                    // error path of zhanKeng ends it again.
                                    StartActivity.close=false;
                                    showProgress.showProgress(EnterGroupActivity.this);
                                    // The request carries "0" as groupId together with the static
                                    // team id.
                                    zhanKeng("vip","0");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            // Failure and exception are ignored, which leaves the header unfilled and the join
            // button without a listener.
            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * Counts the free teams the user already belongs to and opens the share dialog only while that
     * count is below NewHomeFragment.groupCapped. With a cap of 5 and five free teams, 5 < 5 fails
     * and the cap toast shows instead.
     */
    private void addNormalGroup() {
        // queryTeamListBlock is a blocking local query; here it runs on the main thread inside the
        // click. A null list counts as zero teams.
        List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
        List<Object> linshiList = new ArrayList<>();
        if (teams != null) {
            for (int i = 0; i < teams.size(); i++) {
                // A team whose ext server data is not JSON, or lacks isVip, throws, is logged and
                // is not counted.
                try {
                    JSONObject object = new JSONObject(teams.get(i).getExtServer());
                    if (object.getString("isVip").equals("0")) {
                        linshiList.add(teams.get(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (linshiList.size() < NewHomeFragment.groupCapped) {
            showShareDialog();
        } else {
            Toast.makeText(getApplicationContext(),"您已达到普通群上限"+NewHomeFragment.groupCapped+"个",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reuses the share dialog layout with a single confirm button: the divider and cancel are
     * hidden and the confirm text is replaced.
     */
    private void showShareDialog() {
        final Dialog dialog = new Dialog(EnterGroupActivity.this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.share_group_dialog_layout, null);
        dialog.setContentView(view);

        ImageView line = (ImageView) view.findViewById(R.id.line);
        line.setVisibility(View.GONE);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setVisibility(View.GONE);
        TextView sure = (TextView) view.findViewById(R.id.sure);
        sure.setText("立即分享");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress starts before the worker thread; it is ended by handler case 4 or by
                // the catch blocks of getWXGroupSharingTitle.
                StartActivity.close=false;
                showProgress.showProgress(EnterGroupActivity.this);
                new Thread(getWXGroupSharingTitle).start();
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    //支付宝支付
    Runnable payRunnable = new Runnable() {
        // Runs on its own thread because payV2 blocks until the Alipay flow returns. orderInfo
        // must already be set by handler case 3, and the result map is posted as what 0 so that
        // mHandler parses it on the main thread.
        @Override
        public void run() {
            PayTask alipay = new PayTask(EnterGroupActivity.this);
            Map<String, String> result = alipay.payV2(orderInfo, true);

            Message msg = new Message();
            msg.what = 0;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Created during construction on the main thread, so its messages are handled there. It serves
     * only the Alipay flow: what 0 carries the SDK result map, and what 2 carries the server reply
     * from networkTask3.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    Log.i("EnterGroup", "支付结果==" + result.toString());
                    try {
                        // Only resultStatus "9000" continues; any other status is only logged,
                        // with no toast and no request.
                        if (result.get("resultStatus").equals("9000")) {
                            // The "result" entry is JSON text. The order number comes from its
                            // alipay_trade_app_pay_response object and the signature from its
                            // top-level sign, and both are stored in fields because networkTask3
                            // reads them from there.
                            JSONObject object = new JSONObject(result.get("result"));
                            JSONObject jsonObject = object.getJSONObject("alipay_trade_app_pay_response");
                            out_trade_no = jsonObject.getString("out_trade_no");
                            sign = object.getString("sign");
                            // Progress was ended when the payment order arrived, so it is shown
                            // again for the confirmation request.
                            StartActivity.close=false;
                            showProgress.showProgress(EnterGroupActivity.this);
                            new Thread(networkTask3).start();
                        }
                    } catch (JSONException e) {
                        Log.i("EnterGroup", "支付宝支付:" + e.toString());

                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // 200 opens the team session for the static team id. Codes not listed here get
                    // no toast.
                    String retCode = msg.getData().getString("retCode");
                    if (retCode.equals("200")) {

                        SessionHelper.startShareTeamSession(EnterGroupActivity.this, LoadMoreWrapperAdapter.weChatGroupId);
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")){
                        // NEW_TASK together with CLEAR_TASK removes this activity and the rest of
                        // its task before LoginActivity starts, and the same pattern recurs in
                        // each 8888 branch below.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    } else if (retCode.equals("199")) {
                        Toast.makeText(getApplicationContext(), "不是支付待确认订单", Toast.LENGTH_SHORT).show();
                    }
                    // Ends the confirmation progress whatever the code was.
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

    //占坑、付费进群和微信分享的结果处理
    private Handler handler = new Handler(){
        // Serves the three requests started from this page. Every message carries a Bundle with
        // retCode, and what picks the request that produced it.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Bundle data = msg.getData();
            String retCode = data.getString("retCode");
            switch (msg.what){
                case 2://占坑
                    if (retCode.equals("200")) {
                        groupAllocationId = data.getString("groupAllocationID");
                        // The pay dialog opens only when the reply listed at least one price entry
                        // after the payment-method entry, which is the case in which zhanKeng sets
                        // singlePrice.
                        if (data.getString("singlePrice") != null) {
                            showPayDialog(data.getString("alipay"), data.getString("wechatpay"), Double.parseDouble(data.getString("singlePrice")));
                        }
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    } else if (retCode.equals("3003")) {
                        Toast.makeText(getApplicationContext(),"您已达到普通群上限",Toast.LENGTH_SHORT).show();
                    } else {
                        // Codes without their own branch show the server's retMessage as sent.
                        Toast.makeText(getApplicationContext(), data.getString("retMessage"), Toast.LENGTH_SHORT).show();
                    }
                    // This runs after every branch, success included, so the pay dialog appears
                    // with no progress showing.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    break;
                case 3://付费进群
                    if (retCode.equals("200")) {
                        // paymentType is echoed back by fuFei only on 200 and matches the method
                        // that was sent.
                        if (data.getString("paymentType").equals("weiXinPay")) {
                            //微信支付
                            OrderContentActivity.intentWeChat2 = "addgroup";
                            // The WeChat API object is created on the main thread for this payment
                            // and stored in api, which the share branch also overwrites.
                            api = WXAPIFactory.createWXAPI(EnterGroupActivity.this, "YOUR_WECHAT_APP_ID",false);
                            // Each PayReq field is copied unchanged from the server's prepay
                            // object through the Bundle keys fuFei wrote; the signature comes from
                            // the server and is not computed here.
                            PayReq request = new PayReq();
                            request.appId = data.getString("appid");
                            request.partnerId = data.getString("partnerid");
                            request.prepayId= data.getString("prepayid");
                            request.packageValue = data.getString("package");
                            request.nonceStr= data.getString("noncestr");
                            request.timeStamp= data.getString("timestamp");
                            request.sign= data.getString("sign");
                            api.sendReq(request);
                        } else if (data.getString("paymentType").equals("aliPay")) {
                            // The signed order string is kept in orderInfo because payRunnable
                            // reads the field, not an argument.
                            orderInfo = data.getString("pre_payOrder");
                            Log.i("EnterGroup", "orderInfo==" + orderInfo);
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();

                    } else if (retCode.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    } else if (retCode.equals("199")) {
                        Toast.makeText(getApplicationContext(), "检查参数", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("3009")) {
                        Toast.makeText(getApplicationContext(), "订单已存在，请稍后重试", Toast.LENGTH_SHORT).show();
                    } else {
                        // Codes 199 and 3009 have fixed toasts above; everything else falls back
                        // to the server message.
                        Toast.makeText(getApplicationContext(), data.getString("retMessage"), Toast.LENGTH_SHORT).show();
                    }
                    // Progress ends here even on success, before WeChat or Alipay has finished;
                    // the Alipay path shows it again once the SDK reports 9000.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    break;
                case 4:
                    if (retCode.equals("200")) {
                        // Building the share needs a network image download, so the work moves to
                        // another thread; data is final so the inner Runnable can read the Bundle.
                        final String image = data.getString("groupIconURL");
                            new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //取得bitmap对象
                                thumb = OrderContentActivity.netPicToBmp(image);
                                // The static flag is set on the worker thread before the share
                                // request is sent.
                                OrderContentActivity.intentWeChat = "addGroup";
                                api = WXAPIFactory.createWXAPI(EnterGroupActivity.this, "YOUR_WECHAT_APP_ID",false);
                                req = new SendMessageToWX.Req();
                                //1.初始化一个WXWebpageObject,设置webpageUrl
                                WXWebpageObject webpage = new WXWebpageObject();
                                // The shared page URL, title and description all come from the
                                // server reply copied by getWXGroupSharingTitle.
                                webpage.webpageUrl = data.getString("publicURL");
                                //2.初始化一WXMediaMessage对象
                                WXMediaMessage wxmsg = new WXMediaMessage(webpage);
                                wxmsg.title = data.getString("wxGroupSharingTitle");
                                wxmsg.description = data.getString("wxGroupSharingDesc");
                                // When netPicToBmp returns null, the message is sent without a
                                // thumbnail.
                                if (thumb != null) {
                                    // Scales to 120x120 before compressing, then recycles the
                                    // full-size download, which is not drawn again.
                                    thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
                                    thumb.recycle();
                                    wxmsg.thumbData = OrderContentActivity.bmpToByteArray(thumbBmp, true);
                                }
                                //3.初始化Req
                                req.transaction = OrderContentActivity.buildTransaction("webpage");
                                // WXSceneTimeline posts to Moments rather than to a single chat;
                                // the transaction tag comes from buildTransaction("webpage").
                                req.message = wxmsg;
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                api.sendReq(req);
                            }
                        }).start();
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();

                    } else if (retCode.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    // Unlike cases 2 and 3, codes other than 9999 and 8888 get no toast here, only
                    // the end of the progress.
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

    //获得分享到微信的title
    Runnable getWXGroupSharingTitle = new Runnable() {
        // Posts teamId with the user's saId and a signed uuid to fetch the share title,
        // description, page URL and icon URL, then hands them to handler as what 4.
        @Override
        public void run() {
            String uuid= UUID.randomUUID().toString();
            // Each request pairs a fresh random UUID with the SHA-512 hash of that UUID joined to
            // MainActivity.token, sending the uuid and the hash together.
            RequestBody requestBody = new FormBody.Builder()
                    .add("neteaseGroupID", teamId)
                    .add("saId", MainActivity.saId)
                    .add("uuid",uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getWXGroupSharingTitle)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status is turned into an IOException after closing the response, so
                // HTTP errors take the same path as network errors below.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("EnterGroup", "获得分享到微信的title:" + responseData);
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                // The four share fields are copied only on 200; other codes reach the handler with
                // retCode alone.
                if (retCode.equals("200")) {
                    data.putString("groupIconURL",object.getString("groupIconURL"));
                    data.putString("wxGroupSharingTitle",object.getString("wxGroupSharingTitle"));
                    data.putString("publicURL",object.getString("publicURL"));
                    data.putString("wxGroupSharingDesc",object.getString("wxGroupSharingDesc"));
                }
                msg.setData(data);
                msg.what = 4;
                handler.sendMessage(msg);
            } catch (IOException e) {
                // Failures post no message, so no toast appears; the progress end runs here on the
                // worker thread.
                Log.i("EnterGroup", "获得分享到微信的title:" + e.toString());
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                Log.i("EnterGroup", "获得分享到微信的title:" + e.toString());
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

    //查询该群群占坑信息以及购买进群信息
    public void zhanKeng(final String groupType, final String groupId) {
        // Asks the server for the team's reservation and price list. On 200, the first array entry
        // tells which payment methods are enabled and the later entries give plan ids in order.
        // The list is cleared on the calling thread before the worker refills it, so ids from an
        // earlier tap do not stay at the front.
        priceIdList.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("EnterGroup", "neteaseGroupId==" + LoadMoreWrapperAdapter.weChatGroupId);
                String uuid= UUID.randomUUID().toString();
                RequestBody requestBody = new FormBody.Builder()
                        .add("groupId", groupId)
                        .add("neteaseGroupID", LoadMoreWrapperAdapter.weChatGroupId)
                        .add("saId", MainActivity.saId)
                        .add("uuid",uuid)
                        .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.reservationGroupQuota)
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
                    Log.i("EnterGroup", "群占坑:" + responseData);
                    JSONObject object = new JSONObject(responseData);
                    String retCode = object.getString("retCode");
                    String retMessage = object.getString("retMessage");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    if (retCode.equals("200")) {
                        JSONArray inventoryAndPaymentList = object.getJSONArray("inventoryAndPaymentList");
                        // Entry 0 carries the aliPay and weixinPay flags, which showPayDialog
                        // compares with "Enabled".
                        JSONObject jsonObject2 = inventoryAndPaymentList.getJSONObject(0);
                        data.putString("alipay", jsonObject2.getString("aliPay"));
                        data.putString("wechatpay", jsonObject2.getString("weixinPay"));
                        // The loop starts at 1, so priceIdList index 0 is array entry 1, and only
                        // entry 1's price becomes singlePrice. Example: a four-entry array fills
                        // priceIdList with three ids and shows only the first three plans as
                        // selectable.
                        for (int i = 1; i < inventoryAndPaymentList.length(); i++) {
                            JSONObject jsonObject = inventoryAndPaymentList.getJSONObject(i);
                            priceIdList.add(jsonObject.getString("id"));
                            if (i == 1) {
                                data.putString("singlePrice", jsonObject.getString("price"));
                            }
                        }
                    }
                    data.putString("retCode", retCode);
                    data.putString("retMessage",retMessage);
                    msg.setData(data);
                    msg.what = 2;
                    // priceIdList is filled before the message is sent, so the dialog opened from
                    // handler sees every id.
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    // An IOException or JSONException posts no message, so the pay dialog never
                    // opens; only the progress is ended.
                    Log.i("EnterGroup", "群占坑:" + e.toString());
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.i("EnterGroup", "群占坑:" + e.toString());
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

    //付费弹框
    private void showPayDialog(final String alipay, final String weixin, final double singlePrice) {
        // Builds the plan and payment dialog. The chosen method lives in choose and the chosen
        // plan id in groupInventoryId, and the sure button starts fuFei with them.
        final Dialog dialog = new Dialog(EnterGroupActivity.this, R.style.dialog);
        // A one-element array lets the final anonymous listeners change the choice. It starts at
        // 1 when alipay is "Enabled", else at -1 until WeChat is tapped.
        final int[] choose = {alipay.equals("Enabled") ? 1 : -1};
        View view = LayoutInflater.from(EnterGroupActivity.this).inflate(R.layout.xufei_dialog_layout, null);
        dialog.setContentView(view);
        final TextView sure = (TextView) view.findViewById(R.id.sure);
        final ImageView check1 = (ImageView) view.findViewById(R.id.check1);
        final ImageView check2 = (ImageView) view.findViewById(R.id.check2);
        final TextView title = (TextView) view.findViewById(R.id.title);
        final AutoLinearLayout wechat_pay = (AutoLinearLayout) view.findViewById(R.id.wechat_pay);
        final AutoLinearLayout ali_pay = (AutoLinearLayout) view.findViewById(R.id.ali_pay);
        ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a disabled method changes nothing, so choose keeps its previous value
                // and the colours stay as they were.
                if (alipay.equals("Enabled")) {
                    choose[0] = 1;
                    sure.setBackgroundResource(R.mipmap.search_button);
                    check1.setBackgroundResource(R.drawable.green_circle);
                    check2.setBackgroundResource(R.drawable.gray_circle);
                }
            }
        });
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
        // The four buttons map to 1, 3, 6 and 12 months and read priceIdList indices 0 to 3; a
        // tap on a tier missing from the reservation reply is ignored.
        final ImageView image1 = (ImageView) view.findViewById(R.id.image1);
        final ImageView image2 = (ImageView) view.findViewById(R.id.image2);
        final ImageView image3 = (ImageView) view.findViewById(R.id.image3);
        final ImageView image4 = (ImageView) view.findViewById(R.id.image4);
        // month sits in an array for the same reason as choose. The total is month times
        // singlePrice, so 3 months at 10.0 shows "共计：30.0元".
        final int[] month = {1};
        title.setText("共计：￥" + month[0] * 1 * singlePrice);
        // Preselects the one-month plan, so confirming without touching a plan buys that tier. The
        // list is non-empty here because handler opens the dialog only after singlePrice, and so
        // at least one id, was set.
        groupInventoryId = priceIdList.get(0);
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupInventoryId = priceIdList.get(0);
                month[0] = 1;
                title.setText("共计：" + month[0] * 1 * singlePrice + "元");
                // Each tap swaps the images on all four buttons, so only the tapped plan is
                // marked.
                image1.setImageResource(R.mipmap.month2);
                image2.setImageResource(R.mipmap.month3);
                image3.setImageResource(R.mipmap.month5);
                image4.setImageResource(R.mipmap.month7);
            }
        });
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With fewer than two ids this tier is absent, and the tap leaves the plan, total
                // and images unchanged.
                if (priceIdList.size() < 2) {
                    return;
                }
                groupInventoryId = priceIdList.get(1);
                month[0] = 3;
                title.setText("共计：" + month[0] * 1 * singlePrice + "元");
                image1.setImageResource(R.mipmap.month1);
                image2.setImageResource(R.mipmap.month4);
                image3.setImageResource(R.mipmap.month5);
                image4.setImageResource(R.mipmap.month7);
            }
        });
        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (priceIdList.size() < 3) {
                    return;
                }
                groupInventoryId = priceIdList.get(2);
                month[0] = 6;
                title.setText("共计：" + month[0] * 1 * singlePrice + "元");
                image1.setImageResource(R.mipmap.month1);
                image2.setImageResource(R.mipmap.month3);
                image3.setImageResource(R.mipmap.month6);
                image4.setImageResource(R.mipmap.month7);
            }
        });
        image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (priceIdList.size() < 4) {
                    return;
                }
                groupInventoryId = priceIdList.get(3);
                month[0] = 12;
                title.setText("共计：" + month[0] * 1 * singlePrice + "元");
                image1.setImageResource(R.mipmap.month1);
                image2.setImageResource(R.mipmap.month3);
                image3.setImageResource(R.mipmap.month5);
                image4.setImageResource(R.mipmap.month8);
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // choose stays -1 until an enabled method is chosen, so nothing is sent before that.
                if (choose[0] != -1) {
                    // Progress starts before fuFei's thread; handler case 3 or fuFei's catch
                    // blocks end it.
                    StartActivity.close=false;
                    showProgress.showProgress(EnterGroupActivity.this);
                    if (choose[0] == 1) {
                        fuFei(groupAllocationId,groupInventoryId,"aliPay");
                    } else if (choose[0] == 2) {
                        fuFei(groupAllocationId,groupInventoryId,"weiXinPay");
                    }
                    // The dialog closes only when a request was started.
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    //进群支付
    private void fuFei(final String groupAllocationId, final String groupInventoryId, final String paymentType) {
        // Creates the server payment order for the chosen plan and method and posts the reply to
        // handler as what 3. On 200, the pre_payOrder object holds either the Alipay order string
        // or the seven WeChat PayReq fields.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uuid= UUID.randomUUID().toString();
                // businessId, payType and groupId are fixed at "1", "1" and "0"; spbillCreateIp is
                // the device address from LoadMoreWrapperAdapter.getIPAddress.
                RequestBody requestBody = new FormBody.Builder()
                        .add("businessId", "1")
                        .add("groupInventoryId", groupInventoryId)
                        .add("paymentType", paymentType)
                        .add("payType", "1")
                        .add("groupId", "0")
                        .add("neteaseGroupId", LoadMoreWrapperAdapter.weChatGroupId)
                        .add("saId", MainActivity.saId)
                        .add("uuid",uuid)
                        .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                        .add("spbillCreateIp",LoadMoreWrapperAdapter.getIPAddress(EnterGroupActivity.this))
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.groupPay)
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
                    Log.i("EnterGroup", "付费进群:" + responseData);
                    JSONObject object = new JSONObject(responseData);
                    String retCode = object.getString("retCode");
                    String retMessage = object.getString("retMessage");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("retCode",retCode);
                    data.putString("retMessage",retMessage);
                    if (retCode.equals("200")) {
                        JSONObject pre_payOrder = object.getJSONObject("pre_payOrder");
                        // paymentType goes back into the Bundle so that handler case 3 can choose
                        // the payment SDK from the reply alone.
                        data.putString("paymentType",paymentType);
                        if (paymentType.equals("aliPay")) {
                            data.putString("pre_payOrder",pre_payOrder.getString("pre_payOrder"));
                        } else if (paymentType.equals("weiXinPay")) {
                            data.putString("appid", pre_payOrder.getString("appid"));
                            data.putString("partnerid",pre_payOrder.getString("partnerid"));
                            data.putString("prepayid",pre_payOrder.getString("prepayid"));
                            data.putString("package",pre_payOrder.getString("package"));
                            data.putString("noncestr",pre_payOrder.getString("noncestr"));
                            data.putString("timestamp",pre_payOrder.getString("timestamp"));
                            data.putString("sign",pre_payOrder.getString("sign"));
                        }
                    }
                    msg.setData(data);
                    msg.what = 3;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    // On failure no message is posted and no payment starts; only the progress is
                    // ended.
                    Log.i("EnterGroup", "付费进群:" + e.toString());
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.i("EnterGroup", "付费进群:" + e.toString());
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

    //支付宝支付完成后服务器同步通知
    Runnable networkTask3 = new Runnable() {
        // Sends the Alipay signature and out_trade_no captured by mHandler case 0 to the server
        // confirmation endpoint, so it must run only after those fields are set.
        @Override
        public void run() {
            String uuid= UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("aliPaySign",sign)
                    .add("orderId",out_trade_no)
                    .add("saId",MainActivity.saId)
                    .add("uuid",uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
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
                Log.i("EnterGroup", "支付结果同步回调==" + responseData);
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");
                Message msg = new Message();
                // what 2 goes to mHandler, not to handler, where 2 would mean a reservation reply.
                msg.what = 2;
                Bundle data = new Bundle();
                // Only retCode is passed on, because mHandler case 2 needs nothing else to pick
                // its branch.
                data.putString("retCode",retCode);
                msg.setData(data);
                mHandler.sendMessage(msg);
            } catch (IOException e) {
                // A failed confirmation posts nothing, so the team session is not opened; only the
                // progress is ended.
                Log.i("EnterGroup", "支付结果同步回调==" + e.toString());
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                Log.i("EnterGroup", "支付结果同步回调==" + e.toString());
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
