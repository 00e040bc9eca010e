/*
 * Shows one purchase order on two swipeable pages and offers share, push, report and publish
 * actions from a popup menu. onCreate builds the pages, then starts a worker thread that posts the
 * order form and stores the reply in fields. It hands the result to the main-thread handler as
 * message 0, which enables the submit button when the order allows it and starts a thumbnail
 * download. The popup's push toggle and publish check also run on worker threads and report back
 * through the same handler as messages 1 and 2. Worker threads write the order fields; the handler
 * and popup listeners read them.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.fragmentPagerAdapter;
import com.garnedor.mep.attachment.QueryAttachment;
import com.garnedor.mep.customView.OverdueDealWithDialog;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.fragment.OrderContentFragment2;
import com.garnedor.mep.fragment.RobOrderListFragment2;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.singleClass.TimeUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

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

public class OrderContentActivity2 extends AppCompatActivity {

    /**
     * Assigned this instance in onCreate; being static, it can be reached through the class from
     * outside without passing a reference.
     */
    public static Activity orderContentActivity2 = null;

    /**
     * Downloaded on a background thread after a successful detail load. sendUri reads it only when
     * non-null, and onDestroy recycles it.
     */
    private Bitmap thumb = null;
    /**
     * A 120x120 scaled copy of thumb, recreated on every WeChat share and turned into the
     * message's thumbnail bytes.
     */
    private Bitmap thumbBmp = null;

    /**
     * subject, introduction and image stay empty until the detail load succeeds, so a share made
     * earlier carries empty text. image holds the first imageList urn, or stays empty when the
     * list is empty.
     */
    private String subject = "";
    private String introduction = "";
    private String image = "";

    private AutoRelativeLayout all;
    private ImageView back;
    private ImageView red1;
    private ImageView red2;
    /**
     * Static so the radio button can be reached through the class; it is assigned in initView.
     */
    public static RadioButton order_rb_rob;
    /**
     * Listener is attached only when statusId is "5"; otherwise the handler hides the button and
     * the popup cannot be opened from it.
     */
    private TextView submit_btn;//提交按钮
    private ViewPager vp;
    private RadioGroup rg;
    private OrderContentFragment2 orderContentFragment;
    private RobOrderListFragment2 robOrderListFragment;
    /**
     * Order matters: index 0 is the details fragment and index 1 the list fragment, matching the
     * page numbers used by both listeners and the red markers.
     */
    private ArrayList<Fragment> fragments = new ArrayList();

    /**
     * Compared with MainActivity.saId to decide whether the current user owns the order, which
     * switches the popup between push toggle and report, and gates team sharing.
     */
    private String fadanSaId = "";
    private String id = "";
    /**
     * Flipped locally by the handler after a successful push toggle, so the next popup shows the
     * opposite action.
     */
    private String acceptPushMsg = "";//推送字段"1"为开启推送;"0"不开启
    private String statusId = "";//订单状态码，"5"时可操作

    //上传链接分享的字段
    private String area = "";
    /**
     * Relative time text built from the order's updateDate and the current clock; it is sent with
     * in-app shares only.
     */
    private String time = "";
    /**
     * One attachment object is reused by both in-app share targets; each click overwrites all of
     * its fields before starting the next screen.
     */
    private QueryAttachment attachment = new QueryAttachment();

    private IWXAPI api;
    /**
     * Shared by both WeChat targets: sendUri fills transaction and message, then the click sets
     * scene before sending.
     */
    private SendMessageToWX.Req req;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_content2);
        orderContentActivity2 = this;
        OrderContentActivity.intentWeChat = "order";
        //获取微信第三方api
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        req = new SendMessageToWX.Req();

        // Views are looked up before the fetch thread starts, so submit_btn and the other views
        // exist when the result reaches the handler.
        initView();
        // The request runs off the main thread because the network call is synchronous.
        new Thread(netGetManufactureDetailById).start();
    }

    /**
     * Builds both fragments with the same sID argument, wires the pager and radio group to each
     * other's page indexes, and optionally opens on the second page.
     */
    private void initView() {
        all = (AutoRelativeLayout) findViewById(R.id.all);
        submit_btn = (TextView) findViewById(R.id.submit_btn);
        order_rb_rob = (RadioButton) findViewById(R.id.rb_rob);
        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, this);
        red1 = (ImageView) findViewById(R.id.red1);
        red2 = (ImageView) findViewById(R.id.red2);
        vp = (ViewPager) findViewById(R.id.vp);
        // The same Bundle instance goes to both fragments under the key "correlationId", taken
        // from the "sID" extra.
        Bundle bundle = new Bundle();
        bundle.putString("correlationId", getIntent().getStringExtra("sID"));
        orderContentFragment = new OrderContentFragment2();
        robOrderListFragment = new RobOrderListFragment2();
        orderContentFragment.setArguments(bundle);
        robOrderListFragment.setArguments(bundle);
        fragments.add(orderContentFragment);
        fragments.add(robOrderListFragment);
        vp.setAdapter(new fragmentPagerAdapter(getSupportFragmentManager(), fragments));
        vp.addOnPageChangeListener(pageChangeListener);
        rg = (RadioGroup) findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(checkedChangeListener);
        // A pageIndex of "1" opens the second page; a missing extra or any other value leaves the
        // pager on page 0. The null check guards the equals call.
        if (getIntent().getExtras().getString("pageIndex") != null)
            if (getIntent().getExtras().getString("pageIndex").equals("1")) {
                vp.setCurrentItem(1);//跳转到第二页
            }
    }

    /**
     * Only onPageSelected acts: it moves the red marker to the tab of the selected page. It also
     * fires when the radio group changes the page in code.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // With exactly two pages, one marker is visible at a time; position 0 shows red1 and
            // position 1 shows red2.
            if (position == 0) {
                red1.setVisibility(View.VISIBLE);
                red2.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                red2.setVisibility(View.VISIBLE);
                red1.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    //checked变化
    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // Maps each radio id to its page index; any other id leaves the page unchanged.
            switch (checkedId) {
                case R.id.rb_details:
                    vp.setCurrentItem(0);
                    break;
                case R.id.rb_rob:
                    vp.setCurrentItem(1);
                    break;
            }
        }
    };

    //获取采购订单的详细信息
    Runnable netGetManufactureDetailById = new Runnable() {
        @Override
        public void run() {
            // A fresh uuid goes with each request, and sign is the SHA-512 string of that uuid
            // joined with MainActivity.token. Every request in this class signs the same way.
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+ MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("sID", getIntent().getStringExtra("sID"))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getServiceDetailById)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // An HTTP failure closes the response and throws into this method's own
                // IOException catch, so it takes the same exit as a network failure.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                } else {
                    String responseData = response.body().string();
                    Log.e("yudan", "采购订单详情：" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    // getString throws JSONException when retCode is absent, which lands in the
                    // second catch and sends no message.
                    String retCode = jsonObject.getString("retCode");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("retCode", retCode);
                    if (retCode.equals("200")) {
                        JSONObject detailObject = jsonObject.getJSONObject("serviceDetailVO");
                        JSONArray imageArray = jsonObject.getJSONArray("imageList");

                        // The fields are written here on the worker thread and copied into the
                        // Bundle as well. The handler takes those four back from the Bundle but
                        // reads image straight from its field.
                        fadanSaId = detailObject.getString("saId");
                        id = detailObject.getString("id");
                        acceptPushMsg = detailObject.getString("acceptPushMsg");
                        statusId = detailObject.getString("statusId");
                        subject = detailObject.getString("subject");
                        introduction = detailObject.getString("introduction");
                        // Only the first image's urn is kept; with an empty list image keeps its
                        // empty value and the handler skips the thumbnail download.
                        if (imageArray.length() > 0)
                            image = imageArray.getJSONObject(0).getString("urn");

                        // Joins the two names with one space; for example, "A" and "B" give "A B".
                        area = detailObject.getString("pronAreaName") + " " + detailObject.getString("cityAreaName");
                        // The second argument is the current time in milliseconds, written as a
                        // decimal string.
                        time = new TimeUtil().getTimeDifference2(detailObject.getString("updateDate"), System.currentTimeMillis() + "");

                        data.putString("fadanSaId", fadanSaId);
                        data.putString("id", id);
                        data.putString("acceptPushMsg", acceptPushMsg);
                        data.putString("statusId", statusId);
                    }
                    // For a non-200 code the Bundle carries only retCode, which is all the handler
                    // reads in that case.
                    msg.setData(data);
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("yudan", "采购订单详情：" + e);
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
            }
        }
    };

    //是否开启/关闭推送
    public void TuiSong(final String acceptPushMsg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uuid = UUID.randomUUID().toString();
                RequestBody requestBody = new FormBody.Builder()
                        .add("uuid", uuid)
                        .add("sign", EncryptionHelper.getStringSHA512(uuid+ MainActivity.token))
                        .add("saId", MainActivity.saId)
                        .add("correlationID", id)
                        .add("correlationTypeID", "4")
                        .add("acceptPushMSG", acceptPushMsg)//"1"为开启推送;"0"不开启
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.setMSGPushFlag)
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .post(requestBody)
                        .build();
                try {
                    Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code" + response);
                    } else {
                        String responseData = response.body().string();
                        Log.e("yudan", "开关推送：" + responseData);
                        JSONObject jsonObject = new JSONObject(responseData);
                        String retCode = jsonObject.getString("retCode");
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("retCode", retCode);
                        msg.setData(data);
                        // The handler flips the stored flag instead of reading the requested
                        // value, so the field must still hold the pre-request value when the reply
                        // arrives.
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("yudan", "开关推送：" + e);
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                }
            }
        }).start();
    }

    //判断用户是否能够立即发布
    Runnable netAddDemandVerification = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.addDemandVerification)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                } else {
                    String responseData = response.body().string();
                    Log.e("yudan", "查询能否发布：" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    // retMessage is required; if it is absent, getString throws JSONException and
                    // no message is sent.
                    String retMessage = jsonObject.getString("retMessage");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("retCode", retCode);
                    data.putString("retMessage", retMessage);
                    msg.setData(data);
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
                Log.e("yudan", "失败：" + e);
            } catch (JSONException e) {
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

    /**
     * Created while the activity is constructed on the main thread, so every message posted from
     * the worker threads is handled on the main looper, where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data;
            final String retCode;
            // Message 0 is the detail load, 1 is the push toggle and 2 is the publish check; any
            // other value is ignored.
            switch (msg.what) {
                case 0:
                    data = msg.getData();
                    retCode = data.getString("retCode");
                    if (retCode.equals("200")) {
                        if (!image.equals("")) {
                            // The download runs on yet another thread. Until it finishes, thumb
                            // stays null and a WeChat share goes out without a thumbnail.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Splits at the last dot in the path. "-thumb" is inserted
                                    // before the extension, e.g. "img/a.jpg" becomes Urls.url +
                                    // "img/a-thumb.jpg".
                                    String[] str_temp = image.split("\\.(?=[^.]*$)");
                                    String strUrl = Urls.url + str_temp[0] + "-thumb." + str_temp[1];
                                    // The result is stored in the field that sendUri reads later,
                                    // not handed back to the handler.
                                    thumb = OrderContentActivity.netPicToBmp(strUrl);
                                }
                            }).start();
                        }
                        // These are the same values the worker already assigned to the fields; the
                        // popup reads them from the fields.
                        fadanSaId = data.getString("fadanSaId");
                        id = data.getString("id");
                        acceptPushMsg = data.getString("acceptPushMsg");
                        statusId = data.getString("statusId");
                        // In this class the popup is created only from this listener, so its
                        // actions run after a successful load has filled id and the owner fields.
                        if (statusId.equals("5")) {
                            submit_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The constructor shows the window itself, so no reference is
                                    // kept.
                                    PopupWindows popupWindows = new PopupWindows(OrderContentActivity2.this, all);
                                }
                            });
                        } else {
                            submit_btn.setVisibility(View.INVISIBLE);
                        }
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        // NEW_TASK together with CLEAR_TASK clears the whole task, so Back cannot
                        // return to this screen from login.
                        Intent intent1 = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent1.putExtra("status", "diaoxian");
                        startActivity(intent1);
                    }
                    break;
                case 1:
                    data = msg.getData();
                    retCode = data.getString("retCode");
                    // On success the stored flag flips. For example, if it was "1", the user chose
                    // TuiSong("0"), and "0" now becomes the new value. A value that is neither "1"
                    // nor "0" is left as it is, with no toast.
                    if (retCode.equals("200")) {
                        if (acceptPushMsg.equals("1")) {
                            acceptPushMsg = "0";
                            Toast.makeText(getApplicationContext(), "推送已关闭", Toast.LENGTH_SHORT).show();
                        } else if (acceptPushMsg.equals("0")) {
                            acceptPushMsg = "1";
                            Toast.makeText(getApplicationContext(), "推送已开启", Toast.LENGTH_SHORT).show();
                        }
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        Intent intent1 = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent1.putExtra("status", "diaoxian");
                        startActivity(intent1);
                    }
                    break;
                case 2:
                    //关闭弹窗
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    data = msg.getData();
                    retCode = data.getString("retCode");
                    final String retMessage = data.getString("retMessage");
                    // A 200 code opens the publish screen with type "采购".
                    if (retCode.equals("200")) {
                        //跳到立即发布页面
                        Intent intent = new Intent(getApplicationContext(), PublishPurchaseActivity.class);
                        intent.putExtra("type", "采购");
                        startActivity(intent);
                    } else if (retCode.equals("4002")) {
                        Dialog dialog = new OverdueDealWithDialog(OrderContentActivity2.this, R.style.dialog);
                        dialog.show();
                    } else if (retCode.equals("4003")) {
                        Dialog dialog = new OverdueDealWithDialog(OrderContentActivity2.this, R.style.dialog);
                        dialog.show();
                    } else if (retCode.equals("4004")) {
                        //4004不做处理
                    } else if (retCode.equals("4007")) {
                        Toast.makeText(getApplicationContext(), "" + retMessage, Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("4008")) {
                        Toast.makeText(getApplicationContext(), "" + retMessage, Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        Intent intent1 = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent1.putExtra("status", "diaoxian");
                        startActivity(intent1);
                    }
                    break;
            }
        }
    };

    /**
     * A full-screen menu anchored to the bottom of parent, shown as soon as it is constructed. Its
     * buttons share, toggle push or report, publish, or cancel; the first button's role is fixed
     * when the menu opens.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(final Context mContext, final View parent) {

            View view = View.inflate(mContext, R.layout.item_popupwindows2, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            // A non-null background, together with focusable and outside-touchable, lets a touch
            // outside the content or the Back key dismiss the popup.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button share = (Button) view.findViewById(R.id.share);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes first, then a second full-screen popup with the same touch
                    // setup offers the share targets.
                    dismiss();
                    final PopupWindow popupWindow = new PopupWindow(mContext);
                    View view = View.inflate(mContext, R.layout.share_pop_layout, null);
                    popupWindow.setWidth(LayoutParams.MATCH_PARENT);
                    popupWindow.setHeight(LayoutParams.MATCH_PARENT);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setContentView(view);
                    popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

                    TextView cancel = (TextView) view.findViewById(R.id.cancel);
                    AutoLinearLayout ll1 = (AutoLinearLayout) view.findViewById(R.id.ll1);
                    AutoLinearLayout ll2 = (AutoLinearLayout) view.findViewById(R.id.ll2);
                    //添加一个链接分享到界面上
                    AutoLinearLayout ll3 = (AutoLinearLayout) view.findViewById(R.id.ll3);
                    AutoLinearLayout ll4 = (AutoLinearLayout) view.findViewById(R.id.ll4);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    // sendUri must run before scene is set because it refills the shared req. This
                    // target is a chat session; ll2 targets the timeline.
                    ll1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendUri();
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            api.sendReq(req);
                            popupWindow.dismiss();
                        }
                    });
                    ll2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendUri();
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            api.sendReq(req);
                            popupWindow.dismiss();
                        }
                    });
                    // In-app friend share. The image URL is Urls.url plus the urn, which is just
                    // Urls.url when there is no image. The share sheet stays open here, unlike the
                    // WeChat targets.
                    ll3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OrderContentActivity2.this, ShareFriendActivity.class);
                            attachment.setFlag("1");
                            attachment.setTitle(subject);
                            attachment.setImage(Urls.url + image);
                            attachment.setAddress(area);
                            attachment.setTime(time);
                            attachment.setCorrelationTypeId("4");//分享是采购订单ID4
                            attachment.setCorrelationId(id);
                            intent.putExtra("Order", attachment);
                            startActivity(intent);
                        }
                    });
                    ll4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Team sharing is allowed only when the order's saId equals the
                            // current user's; otherwise a toast explains the limit.
                            if (fadanSaId.equals(MainActivity.saId)) {
                                Intent intent = new Intent(OrderContentActivity2.this, ShareTeamActivity.class);
                                attachment.setFlag("1");
                                attachment.setTitle(subject);
                                attachment.setImage(Urls.url + image);
                                attachment.setAddress(area);
                                attachment.setTime(time);
                                attachment.setCorrelationTypeId("4");//分享是采购订单ID4
                                attachment.setCorrelationId(id);
                                intent.putExtra("Order", attachment);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), "只能分享自己发布的内容到脉搏群中哦~", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                // Fills req with a webpage message pointing at Urls.net, titled with the "【采购】"
                // prefix plus subject and described by introduction. The thumbnail is added only
                // when the download has finished.
                private void sendUri() {
                    //初始化一个WXWebpageObject，填写url
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = Urls.net;
                    //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = "【采购】" + subject;
                    msg.description = introduction;
                    //有缩略图时缩放后作为分享图片
                    if (thumb != null) {
                        // Scales to 120x120 before converting to bytes; each share replaces
                        // thumbBmp with a new scaled copy.
                        thumbBmp = Bitmap.createScaledBitmap(thumb, 120,120, true);
                        msg.thumbData = OrderContentActivity.bmpToByteArray(thumbBmp, true);
                    }

                    //构造一个Req
                    req.transaction = OrderContentActivity.buildTransaction("webpage");
                    req.message = msg;
                }
            });

            // The owner sees a push toggle labelled from the current acceptPushMsg: "1" offers
            // turning it off, and anything else offers turning it on. Other users see a report
            // action instead.
            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            if (fadanSaId.equals(MainActivity.saId)) {
                if (acceptPushMsg.equals("1")) {
                    bt1.setText("取消推送");
                    bt1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dismiss();
                            TuiSong("0");//"0"不开启
                        }
                    });
                } else {
                    bt1.setText("开启推送");
                    bt1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dismiss();
                            TuiSong("1");//"1"为开启
                        }
                    });
                }
            } else {
                bt1.setText("举报");
                bt1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dismiss();
                        // The report screen gets the order id and business type "4".
                        Intent intent = new Intent(getApplicationContext(), ProsecutionActivity.class);
                        intent.putExtra("businessID", id);
                        intent.putExtra("businessType", "4");//4采购订单
                        startActivity(intent);
                    }
                });
            }
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            bt2.setText("我要发布订单");
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    //判断该用户是否能够发布采购
                    showProgress.showProgress(OrderContentActivity2.this);
                    new Thread(netAddDemandVerification).start();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }

    //微信分享的bitmap回收
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thumb != null)
            thumb.recycle();//回收bitmap
    }
}
