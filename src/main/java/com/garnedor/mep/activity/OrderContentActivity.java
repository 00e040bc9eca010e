/*
 * Shows one manufacturing order in a two-page ViewPager (order details and the grab-order list)
 * and offers a bottom popup menu for sharing, switching push messages, reporting, and starting a
 * new order. Three background requests (order detail, push toggle, publish check) each post a
 * Bundle to one Handler with message.what 0, 1 or 2. The Handler runs on the main thread and
 * applies the result to the UI. The String fields filled by the detail request are shared state:
 * the popup, the share actions and the report intent all read them. onCreate must create the share
 * API and request object and call initView before it starts the detail request, because the reply
 * touches submit_btn.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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
import android.view.ViewGroup;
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
import com.garnedor.mep.fragment.OrderContentFragment;
import com.garnedor.mep.fragment.RobOrderListFragment;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The menu button only becomes usable after the detail reply arrives, so every popup action runs
 * with the order fields already filled in.
 */
public class OrderContentActivity extends AppCompatActivity {

    /**
     * Root layout used as the anchor parent for both popups, which are shown at its bottom edge.
     */
    private AutoRelativeLayout all;
    private IWXAPI api;
    /**
     * Has no click listener until a detail reply with statusId "5" arrives. For any other status
     * it is hidden.
     */
    private TextView submit_btn;
    private ImageView back;
    /**
     * red1 and red2 mark the selected page. onPageSelected shows one and hides the other.
     */
    private ImageView red1;
    private ImageView red2;

    /**
     * Exposed as a static field and reassigned by each new instance in initView, so it points at
     * the most recently created screen's button.
     */
    public static RadioButton order_rb_rob;
    private RadioGroup rg;
    private ArrayList<Fragment> fragments = new ArrayList<>();      //存放Fragment
    private OrderContentFragment orderContentFragment;
    private RobOrderListFragment robOrderListFragment;
    private ViewPager vp;
    /**
     * Set to the current instance in onCreate and never cleared in this class.
     */
    public static Activity orderContentActivity;
    /**
     * saId of the order's publisher. It is compared with MainActivity.saId to decide whether the
     * owner-only menu items and team sharing are offered.
     */
    private String fadanSaId = "";
    private String id = "";
    /**
     * Holds "1" or "0" from the detail reply. Handler case 1 flips it after a successful toggle,
     * so the next popup shows the opposite label.
     */
    private String acceptPushMsg = "";
    private String statusId = "";
    private String area = "";       //标签，区域
    private String time = "";       //标签，页面发布时间
    private String subject = "";     //标签，主题
    private String introduction = "";   //标签,描述
    /**
     * urn of the first entry in imageList. It stays "" when the list is empty, and then no
     * thumbnail download is started.
     */
    private String image = "";      //标签，图片

    /**
     * A single instance is reused for both the friend and the team share screens. Each click
     * overwrites all of its fields before it is put into the intent.
     */
    private QueryAttachment attachment = new QueryAttachment();         //分享实体类
    /**
     * 200x200 bitmap assigned by the download thread. It is null until that download finishes, or
     * for good if the download fails. onDestroy recycles it.
     */
    private Bitmap thumb = null;
    /**
     * Size of the scaled copy attached as the share thumbnail, e.g. the 200x200 thumb becomes
     * 120x120.
     */
    private final static int BITMAP_WIDTH=120;
    private final static int BITMAP_HEIGHT=120;
    /**
     * Scaled copy made in sendUri. bmpToByteArray recycles it immediately, so it is never reused.
     */
    private  Bitmap thumbBmp = null;
    public static  String intentWeChat = "order";
    public static  String intentWeChat2 = "order";

    /**
     * Created once in onCreate and reused by every share. sendUri refills its transaction and
     * message, and the click handler then sets the scene.
     */
    private SendMessageToWX.Req req;

    /**
     * Created with no Looper argument during construction, so it handles messages on the main
     * thread, where the UI may be changed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 0 is the detail reply, 1 the push-toggle reply, 2 the publish check. A retCode not
            // matched by a branch leaves the UI unchanged.
            switch (msg.what){
                //获取制造订单详情
                case 0:
                    Bundle privateBundle0 = msg.getData();
                    String retCode = privateBundle0.getString("retCode");
                    if (retCode.equals("200")){
                        // image was written by the detail thread before it posted this message, so
                        // the download starts only after the order data is known.
                        if (!image.equals("")){
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    // Builds the thumbnail address by putting "-thumb" before the
                                    // extension, e.g. "upload/a.jpg" becomes Urls.url +
                                    // "upload/a-thumb.jpg". The path is split at its last dot.
                                    String[] str_temp = image.split("\\.(?=[^.]*$)");
                                    String strUrl = Urls.url + str_temp[0] + "-thumb." + str_temp[1];
                                    // No message is posted when the download ends. A share tapped
                                    // before then goes out without a thumbnail, because sendUri
                                    // skips a null thumb.
                                    thumb = netPicToBmp(strUrl);
                                }
                            }).start();
                        }


                        // These are the same values the detail thread already wrote into the
                        // fields; the Bundle carries them again to the main thread.
                        fadanSaId = privateBundle0.getString("fadanSaId");
                        id = privateBundle0.getString("id");
                        acceptPushMsg = privateBundle0.getString("acceptPushMsg");
                        statusId = privateBundle0.getString("statusId");
                        // Only status "5" wires the menu. INVISIBLE keeps the button's layout
                        // space while hiding it.
                        if (statusId.equals("5")){
                            submit_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new PopupWindows(OrderContentActivity.this, all);
                                }
                            });
                        }else {
                            submit_btn.setVisibility(View.INVISIBLE);
                        }

                    }else if(retCode.equals("9999")){
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if(retCode.equals("8888")){
                        // NEW_TASK with CLEAR_TASK removes the existing task, so Back from the
                        // login screen cannot return here.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }

                    break;

                //开启或关闭推送
                case 1:
                    Bundle privateBundle1 = msg.getData();
                    String retCode1 = privateBundle1.getString("retCode");
                    if (retCode1.equals("200")) {

                        // The popup always sends the opposite of the current flag, e.g.
                        // TuiSong("0") when the flag is "1". Flipping locally after "200"
                        // therefore matches the server without reading the value back.
                        if (acceptPushMsg.equals("1")) {
                            acceptPushMsg = "0";
                            Toast.makeText(getApplicationContext(), "推送已关闭", Toast.LENGTH_SHORT).show();
                        } else if (acceptPushMsg.equals("0")) {
                            acceptPushMsg = "1";
                            Toast.makeText(getApplicationContext(), "推送已开启", Toast.LENGTH_SHORT).show();
                        }

                    }else if(retCode1.equals("9999")){
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if(retCode1.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    break;

                 //查询能否发布
                case 2:
                    // Finishes the static DialogActivity instance if one exists, with no exit
                    // animation. Otherwise it sets StartActivity.close. The network failure paths
                    // below use the same pair.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }

                    Bundle privateBundle2 = msg.getData();
                    String retCode2 = privateBundle2.getString("retCode");
                    String retMessage = privateBundle2.getString("retMessage");

                    // Only "200" opens the publish screen, passing the type extra shown.
                    if (retCode2.equals("200")) {
                        Intent intent = new Intent(getApplicationContext(), PublishOrderActivity.class);
                        intent.putExtra("type", "外协");
                        startActivity(intent);
                    } else if(retCode2.equals("4002")){
                        Dialog dialog = new OverdueDealWithDialog(OrderContentActivity.this, R.style.dialog);
                        dialog.show();

                    }else if(retCode2.equals("4003")){
                        Dialog dialog = new OverdueDealWithDialog(OrderContentActivity.this, R.style.dialog);
                        dialog.show();
                    }else if(retCode2.equals("4007")){
                        // Concatenating with "" turns a missing retMessage into the text "null"
                        // instead of throwing.
                        Toast.makeText(getApplicationContext(), ""+retMessage, Toast.LENGTH_SHORT).show();
                    }else if(retCode2.equals("4008")){
                        Toast.makeText(getApplicationContext(), ""+retMessage, Toast.LENGTH_SHORT).show();
                    }else if(retCode2.equals("9999")){
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if(retCode2.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_content);
        // Stored before anything else so the static reference is set as soon as the screen exists.
        orderContentActivity = this;
        // 分享订单后的微信回调按订单处理（加群分享会把它改成 "addGroup"）
        intentWeChat = "order";

        //        通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
//        微信参数对象
        req = new SendMessageToWX.Req();
        initView();

        // Started after initView, so submit_btn and the pager exist when the reply reaches the
        // Handler. The request reads the "mID" extra.
        new Thread(netGetManufactureDetailById).start();        //制造订单详情

    }

    private void initView() {
        all = (AutoRelativeLayout)findViewById(R.id.all);
        submit_btn = (TextView)findViewById(R.id.submit_btn);

        order_rb_rob = (RadioButton) findViewById(R.id.rb_rob);
        back = (ImageView) findViewById(R.id.back);
        // The back button is handed to AdviceActivity.finishActivity together with this activity.
        AdviceActivity.finishActivity(back, OrderContentActivity.this);
        red1 = (ImageView)findViewById(R.id.red1);
        red2 = (ImageView)findViewById(R.id.red2);
         /*
        初始化控件
         */
        vp = (ViewPager)findViewById(R.id.vp);
        // One Bundle carrying the "mID" extra as correlationId is shared by both fragments.
        Bundle bundle = new Bundle();
        bundle.putString("correlationId",getIntent().getStringExtra("mID"));          //制造需求ID
        orderContentFragment = new OrderContentFragment();
        robOrderListFragment = new RobOrderListFragment();
        orderContentFragment.setArguments(bundle);
        robOrderListFragment.setArguments(bundle);
        // Order matters: index 0 is the detail page and index 1 the grab list. The radio buttons,
        // the red markers and the "pageIndex" extra all rely on these indexes.
        fragments.add(orderContentFragment);
        fragments.add(robOrderListFragment);

        //设置ViewPager
        vp.setAdapter(new fragmentPagerAdapter(getSupportFragmentManager(), fragments));
        vp.addOnPageChangeListener(pageChangeListener);
        rg = (RadioGroup)findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(checkedChangeListener);
             // Only a "pageIndex" of "1" opens the grab list first. Any other value, or none,
             // stays on page 0.
             if(getIntent().getExtras().getString("pageIndex")!=null){
            if (getIntent().getExtras().getString("pageIndex").equals("1")){
                vp.setCurrentItem(1);
            }
        }
    }

    /**
     * 开启或关闭推送
     */
    public void TuiSong(final String acceptPushMSG) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // A fresh UUID per request. The sign is the SHA-512 of that UUID joined with
                // MainActivity.token, so each request carries a different signature.
                String uuid = UUID.randomUUID().toString();//  生成UUID
                RequestBody formBody = new FormBody.Builder()
                        .add("uuid", uuid)
                        .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                        .add("saId", MainActivity.saId)
                        .add("correlationID", id)
                        .add("correlationTypeID", "3")
                        .add("acceptPushMSG", acceptPushMSG)
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.setMSGPushFlag)
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .post(formBody)
                        .build();
                try {
                    OkHttpClient okHttpClient = NetWorkRequest.getOkHttpClient();
                    Response response = okHttpClient.newCall(request).execute();
                    // A non-2xx status is turned into an IOException after the body is closed, so
                    // it takes the same failure path as a lost connection.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code" + response);
                    }
                    String responseData = response.body().string();
                    Log.e("yudan", "开关推送：" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("retCode",retCode);
                    message.setData(bundle);
                    message.what = 1;
                    handler.sendMessage(message);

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

    /**
     * Fires for swipes as well as for pages set by the radio group or the "pageIndex" extra, so
     * the red markers follow every page change.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            if (position==0){
                red1.setVisibility(View.VISIBLE);
                red2.setVisibility(View.INVISIBLE);
            }else if (position==1){
                red2.setVisibility(View.VISIBLE);
                red1.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    /**
     * The radio group drives the pager. Page changes in this class update only the red markers,
     * not the checked button.
     */
    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            //根据点击的RadioButton切换界面
            switch (checkedId){
                case R.id.rb_details:
                    vp.setCurrentItem(0);
                    break;
                case R.id.rb_rob:
                    vp.setCurrentItem(1);
                    break;
            }
        }
    };

    /**
     * The constructor builds, shows and wires the menu in one step, so callers only write new
     * PopupWindows(context, parent). Which button labels and actions appear depends on the order
     * fields at that moment.
     */
    public class PopupWindows extends PopupWindow {


        public PopupWindows(final Context mContext, final View parent) {

            View view = View
                    .inflate(mContext, R.layout.item_popupwindows2, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A non-null background together with setOutsideTouchable lets a touch outside the
            // window dismiss it on older Android versions.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button share = (Button) view
                    .findViewById(R.id.share);
            // The menu closes first, then a second full-screen popup offers four share targets
            // plus cancel.
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();

//                    分享弹框
                    final PopupWindow popupWindow = new PopupWindow(mContext);
                    View view = View.inflate(mContext, R.layout.share_pop_layout, null);
                    popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setContentView(view);
                    popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

                    TextView cancel = (TextView) view.findViewById(R.id.cancel);
                    AutoLinearLayout ll1 = (AutoLinearLayout) view.findViewById(R.id.ll1);
                    AutoLinearLayout ll2 = (AutoLinearLayout) view.findViewById(R.id.ll2);
                    AutoLinearLayout ll3 = (AutoLinearLayout) view.findViewById(R.id.ll3);
                    AutoLinearLayout ll4 = (AutoLinearLayout) view.findViewById(R.id.ll4);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    // sendUri must run before sendReq because it fills req's transaction and
                    // message. The scene set next picks a chat session.
                    ll1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendUri();
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            api.sendReq(req);
                            popupWindow.dismiss();
                        }
                    });
                    // Same request as ll1, but sent with the timeline scene.
                    ll2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendUri();
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            api.sendReq(req);
                            popupWindow.dismiss();
                        }
                    });
                    ll3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Fills the shared attachment with flag "1" and type "3". This share
                            // popup stays open when the new screen starts.
                            Intent intent = new Intent(OrderContentActivity.this, ShareFriendActivity.class);
                            attachment.setFlag("1");                                             //1为订单
                            attachment.setTitle(subject);        //标签，主题
                            attachment.setImage(Urls.url +image);      //标签，图片
                            attachment.setAddress(area);       //标签，区域
                            attachment.setTime(time);       //标签，时间
                            attachment.setCorrelationTypeId("3");                      //订单类型为3
                            attachment.setCorrelationId(id);        //订单ID
                            intent.putExtra("Order", attachment);
                            startActivity(intent);
                        }
                    });
                    ll4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the publisher of the order may share it to a team. Others get a
                            // toast instead.
                            if (fadanSaId.equals(MainActivity.saId)) {
                                Intent intent = new Intent(OrderContentActivity.this, ShareTeamActivity.class);
                                attachment.setFlag("1");                                             //1为订单
                                attachment.setTitle(subject);        //标签，主题
                                attachment.setImage(Urls.url + image);      //标签，图片
                                attachment.setAddress(area);       //标签，区域
                                attachment.setTime(time);       //标签，时间
                                attachment.setCorrelationTypeId("3");                      //订单类型为3
                                attachment.setCorrelationId(id);        //订单ID
                                intent.putExtra("Order", attachment);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), "只能分享自己发布的内容到脉搏群中哦~", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }

                //                    分享链接
                private void sendUri(){
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = Urls.net;      //网站链接
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = "【订单】" + subject;              //标签，订单主题
                    msg.description = introduction;     //标签，需求描述
                    if (thumb != null){
                        // A 200x200 thumb scales to a new 120x120 bitmap, so recycling thumbBmp
                        // inside bmpToByteArray leaves thumb usable for later shares.
                        thumbBmp = Bitmap.createScaledBitmap(thumb, BITMAP_WIDTH, BITMAP_HEIGHT, true);
                        msg.thumbData = bmpToByteArray(thumbBmp, true);
                    }
                    // "webpage" followed by the current time in milliseconds, so two shares in
                    // different milliseconds get different transaction IDs.
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                }

            });

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            // The publisher sees a push toggle and everyone else sees a report action. The label
            // is chosen when the popup is built; any flag other than "1", including "", offers to
            // turn pushes on.
            if (fadanSaId.equals(MainActivity.saId)){
                if (acceptPushMsg.equals("1")){
                    bt1.setText("取消推送");
                    bt1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            TuiSong("0");
                        }
                    });
                }else{
                    bt1.setText("开启推送");
                    bt1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            TuiSong("1");
                        }
                    });
                }

            }else {
                bt1.setText("举报");
                bt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // The report screen receives the order id with businessType "3".
                        Intent intent = new Intent(getApplicationContext(), ProsecutionActivity.class);
                        intent.putExtra("businessID", id);
                        intent.putExtra("businessType", "3");
                        startActivity(intent);
                    }
                });
            }

            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            bt2.setText("我要发布订单");
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            // Shows a progress indicator, then runs the publish check. Handler case 2 closes the
            // dialog before it acts on the reply.
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    showProgress.showProgress(OrderContentActivity.this);
                    new Thread(netAddDemandVerification).start();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }

    }


    /**
     * 将图片转成二进制流
     *
     * @param bmp
     * @param needRecycle
     * @return
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the catch only logs.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null type yields just the millisecond digits. Otherwise the type is the prefix of those
     * digits.
     */
    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

     //根据网络地址返回Bitmap图片
    public static Bitmap netPicToBmp(String src) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(src);
            // HttpURLConnection serves both http and https addresses.
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    // decodeStream returns null for data that is not an image. The check after the
                    // finally blocks then returns null before any width is read.
                    bitmap = BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
            if (bitmap == null) {
                return null;
            }
            //定义预转换成的图片的宽度和高度
            int newWidth = 200;
            int newHeight = 200;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The cast makes this a float division. Integer division would give 0 for any side
            // longer than 200.
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                    height, matrix, true);
        } catch (IOException e) {
            Log.i("yudan", "bitmapTobyte==" + e.toString());
        }
        return bitmap;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // thumb is null when no image was downloaded, so the check avoids calling recycle on null.
        if (thumb != null){
            thumb.recycle();
        }
    }


    /**
     * 请求查询制造需求
     */
    Runnable netGetManufactureDetailById = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();//  生成UUID
            RequestBody formBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("mID", getIntent().getStringExtra("mID"))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getManufactureDetailById)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBody)
                    .build();
            try {
                OkHttpClient okHttpClient = NetWorkRequest.getOkHttpClient();
                Response response = okHttpClient.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e("yudan", "制造订单详情：" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode = jsonObject.getString("retCode");
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode",retCode);
                // For a retCode other than "200" only retCode is sent, and the Handler reads
                // nothing else in that case.
                if (retCode.equals("200")){

                    JSONObject manufactureDetail = jsonObject.getJSONObject("manufactureDetail");
                    JSONArray imageList = jsonObject.getJSONArray("imageList");
                    fadanSaId = manufactureDetail.getString("saId");
                    id = manufactureDetail.getString("id");
                    acceptPushMsg = manufactureDetail.getString("acceptPushMsg");
                    statusId = manufactureDetail.getString("statusId");
                    subject = manufactureDetail.getString("subject");
                    introduction = manufactureDetail.getString("introduction");
                    // Joins pronAreaName and cityAreaName with one space. It is used as the
                    // address label when sharing.
                    area = manufactureDetail.getString("pronAreaName") + " " + manufactureDetail.getString("cityAreaName");
                    // Passes updateDate and the current millis, as a String, to
                    // TimeUtil.getTimeDifference2. The result is the time label for sharing.
                    time = new TimeUtil().getTimeDifference2(manufactureDetail.getString("updateDate"),System.currentTimeMillis()+"");

                    // The break makes the loop run at most once, and it reads index 0. An empty
                    // list leaves image as "".
                    for (int i = 0; i < imageList.length(); i++) {
                        JSONObject object3 = imageList.getJSONObject(0);
                        image = object3.getString("urn");
                        break;
                    }

                    bundle.putString("fadanSaId",fadanSaId);
                    bundle.putString("id",id);
                    bundle.putString("acceptPushMsg",acceptPushMsg);
                    bundle.putString("statusId",statusId);

                }
                message.setData(bundle);
                message.what = 0;
                handler.sendMessage(message);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("yudan", "制造订单失败：" + e);

                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }

            }catch (JSONException e){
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


    /**
     * 请求注册查询能否发布需求
     */
    Runnable netAddDemandVerification = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();//  生成UUID
            RequestBody formBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.addDemandVerification)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBody)
                    .build();
            try {
                OkHttpClient okHttpClient = NetWorkRequest.getOkHttpClient();
                Response response = okHttpClient.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e("yudan", "查询能否发布：" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode = jsonObject.getString("retCode");
                // retMessage is required even on success. If it is missing, getString throws and
                // the JSONException path runs instead of posting.
                String retMessage = jsonObject.getString("retMessage");
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode",retCode);
                bundle.putString("retMessage",retMessage);
                message.setData(bundle);
                message.what = 2;
                handler.sendMessage(message);

            } catch (IOException e) {

                // No message is posted on failure, so the dialog is closed here rather than in the
                // Handler.
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }

                e.printStackTrace();
                Log.e("yudan", "失败：" + e);

            } catch (JSONException e){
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
