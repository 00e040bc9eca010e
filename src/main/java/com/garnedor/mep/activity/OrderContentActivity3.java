/*
 * Shows one published resource item as two swipeable pages, a detail page and a list page, and
 * offers the owner or a viewer actions on it from a bottom popup. On creation, a worker thread
 * posts a signed form request for the item's details, caches the reply in fields, and hands the
 * result to the main-thread handler with what 0. That handler fetches a thumbnail and, only when
 * statusId is "5", makes the bottom button open PopupWindows. From the popup the user can share to
 * WeChat or in-app, toggle push through TuiSong (reply what 1), report the item, or run a publish
 * check (reply what 2). Fields are written on worker threads and read later by click handlers on
 * the main thread.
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
import com.garnedor.mep.fragment.OrderContentFragment3;
import com.garnedor.mep.fragment.RobOrderListFragment3;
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

public class OrderContentActivity3 extends AppCompatActivity {

    /**
     * Holds the most recently created instance so other classes can reach it; onCreate assigns it
     * and nothing here clears it.
     */
    public static Activity orderContentActivity3;
    private IWXAPI api;
    private SendMessageToWX.Req req;
    private TextView submit_btn;

    /**
     * thumb is downloaded on a separate thread after the detail reply arrives and is recycled in
     * onDestroy. thumbBmp is a 120x120 copy made on each WeChat share.
     */
    private Bitmap thumb = null;
    private Bitmap thumbBmp = null;

    /**
     * subject, introduction and image are written directly by the detail worker thread, not
     * through the handler's Bundle. Until that reply arrives they stay empty. image keeps "" when
     * imageList is empty, which skips the thumbnail download.
     */
    private String subject = "";
    private String introduction = "";
    private String image = "";

    private ImageView back;
    private ImageView red1;
    private ImageView red2;

    /**
     * Public and static so code outside this activity can reach the list-page radio button.
     */
    public static RadioButton order_rb_rob;
    private ViewPager vp;
    private RadioGroup rg;

    private OrderContentFragment3 orderContentFragment;
    private RobOrderListFragment3 robOrderListFragment;

    /**
     * Order matters: index 0 is the detail fragment and index 1 is the list fragment, matching the
     * page numbers used by both listeners and by the pageIndex extra.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Filled from adDetail. fadanSaId is compared with MainActivity.saId to pick owner-only
     * actions, acceptPushMsg holds "1" or "0" for the push toggle, and statusId "5" is the only
     * value that enables the bottom button.
     */
    private String fadanSaId = "";
    private String id = "";
    private String acceptPushMsg = "";
    private String statusId = "";

    /**
     * area joins the province and city names with one space, for example "A" and "B" give "A B".
     * time is the TimeUtil difference between updateDate and now. Both are used only as share
     * attachment fields.
     */
    private String area = "";
    private String time = "";

    private AutoRelativeLayout all;

    /**
     * A single attachment object reused by both in-app share targets; each click overwrites all
     * its fields before it is put into the Intent.
     */
    private QueryAttachment attachment = new QueryAttachment();

    /**
     * Order in onCreate matters: the views must exist before the detail thread starts, because the
     * handler later touches submit_btn and all.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_content3);

        orderContentActivity3 = this;
        // Both static flags on OrderContentActivity are set to "order" every time this screen is
        // created.
        OrderContentActivity.intentWeChat = "order";
        OrderContentActivity.intentWeChat2 = "order";

        // The WeChat API handle and one reusable request object. sendUri fills the request's
        // message and transaction, and each share click then sets the scene.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        req = new SendMessageToWX.Req();

        initView();

        // The detail request uses OkHttp's blocking execute, so it must run off the main thread;
        // Android rejects network calls on the main thread.
        new Thread(netGetManufactureDetailById).start();
    }

    /**
     * Finds the views, builds both pages and wires the page and radio listeners. Both fragments
     * receive the same Bundle: correlationId is the adID extra and businessType is passed through
     * unchanged.
     */
    private void initView(){
        all = (AutoRelativeLayout) findViewById(R.id.all);
        submit_btn = (TextView) findViewById(R.id.submit_btn);
        order_rb_rob = (RadioButton) findViewById(R.id.rb_rob);
        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back,this);
        red1 = (ImageView) findViewById(R.id.red1);
        red2 = (ImageView) findViewById(R.id.red2);
        vp = (ViewPager) findViewById(R.id.vp);

        Bundle bundle = new Bundle();
        bundle.putString("correlationId", getIntent().getStringExtra("adID"));
        bundle.putString("businessType", getIntent().getStringExtra("businessType"));
        orderContentFragment = new OrderContentFragment3();
        robOrderListFragment = new RobOrderListFragment3();
        orderContentFragment.setArguments(bundle);
        robOrderListFragment.setArguments(bundle);
        fragments.add(orderContentFragment);
        fragments.add(robOrderListFragment);
        vp.setAdapter(new fragmentPagerAdapter(getSupportFragmentManager(), fragments));
        vp.addOnPageChangeListener(pageChangeListener);
        rg = (RadioGroup) findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(checkedChangeListener);

        // Requires getExtras() to be non-null. Only a pageIndex of exactly "1" opens the list page
        // first; a missing value or any other value leaves page 0. The page switch happens after
        // the page listener is attached.
        if (getIntent().getExtras().getString("pageIndex")!=null && getIntent().getExtras().getString("pageIndex").equals("1")){
            vp.setCurrentItem(1);
        }

    }

    /**
     * Moves the red indicator under the selected tab. INVISIBLE rather than GONE keeps the
     * indicator's layout space, so the tabs do not shift. Positions other than 0 and 1 change
     * nothing.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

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
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Maps each radio button id to its page index. Calling setCurrentItem fires the page listener
     * above, which then moves the red indicator.
     */
    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            switch (checkedId) {
                case R.id.rb_details:
                    vp.setCurrentItem(0);
                    break;
                case R.id.rb_rob:
                    vp.setCurrentItem(1);
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Fetches the item's details. Like every request here, it sends a fresh random uuid and a sign
     * equal to the SHA-512 of uuid plus MainActivity.token, together with the user's saId.
     */
    Runnable netGetManufactureDetailById = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId",MainActivity.saId)
                    .add("adID",getIntent().getStringExtra("adID"))
                    .build();
            final Request request = new Request.Builder()
                    .url(Urls.getAdDetailById)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try{
                final Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx reply is closed and turned into an IOException, so it takes the same
                // failure path as a network error.
                if(!response.isSuccessful()){
                    response.close();
                    throw new IOException("Unexpected code"+response);
                }
                String responseData = response.body().string();
                Log.e("yudan","资源详情："+responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                // A missing retCode throws JSONException. In that case no message is sent, the
                // handler never runs, and the bottom button gets no listener.
                String retCode = jsonObject.getString("retCode");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                // Only a "200" reply is parsed further. Any missing key in adDetail throws
                // JSONException before the message is sent. For other codes the Bundle carries
                // only retCode.
                if (retCode.equals("200")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("adDetail");
                    JSONArray jsonArray = jsonObject.getJSONArray("imageList");

                    // These assignments run on the worker thread. The first four values are also
                    // copied into the Bundle, and the handler assigns them again on the main
                    // thread.
                    fadanSaId = jsonObject1.getString("saId");
                    id = jsonObject1.getString("id");
                    acceptPushMsg = jsonObject1.getString("acceptPushMsg");
                    statusId = jsonObject1.getString("statusId");
                    subject = jsonObject1.getString("subject");
                    introduction = jsonObject1.getString("introduction");
                    if (jsonArray.length()>0){
                        image = jsonArray.getJSONObject(0).getString("urn");
                    }
                    area = jsonObject1.getString("pronAreaName") + " " + jsonObject1.getString("cityAreaName");
                    time = new TimeUtil().getTimeDifference2(jsonObject1.getString("updateDate"),System.currentTimeMillis()+"");

                    data.putString("fadanSaId",fadanSaId);
                    data.putString("id",id);
                    data.putString("acceptPushMsg",acceptPushMsg);
                    data.putString("statusId",statusId);
                }
                msg.setData(data);
                // what 0 routes this reply to the detail branch of the handler.
                msg.what = 0;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("yudan","资源失败："+e);

                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();

                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close = true;
                }
            }
        }
    };

    /**
     * Publish check, started from the popup's second button after showProgress. It sends only the
     * identity fields and forwards retCode and retMessage with what 2. Handler case 2 and both
     * catch blocks run the same DialogActivity close step, so that step runs whether the request
     * succeeds or fails.
     */
    Runnable netAddDemandVerification = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId",MainActivity.saId)
                    .build();
            final Request request = new Request.Builder()
                    .url(Urls.addDemandVerification)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()){
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e("yudan","查询能否发布：" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode = jsonObject.getString("retCode");
                String retMessage = jsonObject.getString("retMessage");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                data.putString("retMessage",retMessage);
                msg.setData(data);
                msg.what = 2;
                handler.sendMessage(msg);
            }catch (IOException e){
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
                Log.e("yudan","失败：" + e);
            }catch (JSONException e){
                if (DialogActivity.dialogActivity!=null){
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
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main looper. That is why worker threads post their results here before any view is touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle data = msg.getData();
                    String retCode = data.getString("retCode");
                    if (retCode.equals("200")) {
                        // The thumbnail is fetched on yet another thread. If the user shares
                        // before it finishes, thumb is still null and sendUri leaves out
                        // thumbData.
                        if (!image.equals("")) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Builds the thumbnail path by inserting "-thumb" before the
                                    // extension. For example "img/a.jpg" becomes Urls.url +
                                    // "img/a-thumb.jpg". The path is split at its last dot.
                                    String[] str_temp = image.split("\\.(?=[^.]*$)");
                                    final String strUrl = Urls.url + str_temp[0] + "-thumb." + str_temp[1];
                                    thumb = OrderContentActivity.netPicToBmp(strUrl);
                                }
                            }).start();
                        }

                        fadanSaId = data.getString("fadanSaId");
                        id = data.getString("id");
                        acceptPushMsg = data.getString("acceptPushMsg");
                        statusId = data.getString("statusId");

                        //显示底部按钮
                        if (statusId.equals("5")){
                            submit_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new PopupWindows(OrderContentActivity3.this,all);
                                }
                            });
                        }else {
                            submit_btn.setVisibility(View.INVISIBLE);
                        }
                    } else if(retCode.equals("9999")){
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if (retCode.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                // Reply from TuiSong. On "200" the local flag is flipped from its current value
                // rather than set to the requested one. For example, if the flag is "1", the user
                // taps the cancel-push label, TuiSong("0") succeeds, the flag becomes "0", and the
                // next popup shows the open-push label.
                case 1:
                    String retCode1 = msg.getData().getString("retCode");
                    if (retCode1.equals("200")) {
                        if (acceptPushMsg.equals("1")){
                            acceptPushMsg = "0";
                            Toast.makeText(getApplicationContext(), "推送已关闭", Toast.LENGTH_SHORT).show();
                        }else if (acceptPushMsg.equals("0")){
                            acceptPushMsg = "1";
                            Toast.makeText(getApplicationContext(), "推送已开启", Toast.LENGTH_SHORT).show();
                        }
                    } else if(retCode1.equals("9999")){
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if (retCode1.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                // The close step runs first for every reply code. Then "200" opens
                // IndustryActivity, "4002" and "4003" both show OverdueDealWithDialog, and "4007"
                // and "4008" toast the server's message.
                case 2:
                    if (DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0,0);
                    }else {
                        StartActivity.close = true;
                    }

                    Bundle data2 = msg.getData();
                    final String retCode2 = data2.getString("retCode");
                    String retMessage = data2.getString("retMessage");
                    if (retCode2.equals("200")) {
                        Intent intent = new Intent(getApplicationContext(),IndustryActivity.class);
                        startActivity(intent);
                    } else if (retCode2.equals("4002")) {
                        Dialog dialog = new OverdueDealWithDialog(OrderContentActivity3.this,R.style.dialog);
                        dialog.show();
                    } else if (retCode2.equals("4003")) {
                        Dialog dialog = new OverdueDealWithDialog(OrderContentActivity3.this,R.style.dialog);
                        dialog.show();
                    } else if (retCode2.equals("4004")) {
                        // 4004 is not handled here
                    } else if (retCode2.equals("4007")) {
                        // Concatenating with "" turns a null retMessage into the text "null"
                        // instead of passing null to the toast.
                        Toast.makeText(getApplicationContext(), "" + retMessage, Toast.LENGTH_SHORT).show();
                    } else if (retCode2.equals("4008")) {
                        Toast.makeText(getApplicationContext(), "" + retMessage, Toast.LENGTH_SHORT).show();
                    } else if(retCode2.equals("9999")){
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if (retCode2.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * The constructor builds and shows the popup at once, so creating an instance is enough and
     * the caller keeps no reference. The window is full-screen, focusable and dismissed by outside
     * touches. The non-null background makes outside-touch dismissal work on older Android
     * versions.
     */
    public class PopupWindows extends PopupWindow {
        public PopupWindows(final Context mContext, final View parent) {
            View view = View.inflate(mContext, R.layout.item_popupwindows2, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            // Share replaces this popup with a second full-screen popup. It offers four targets: a
            // WeChat chat, WeChat Moments, an in-app friend and an in-app team.
            Button share = (Button) view.findViewById(R.id.share);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    final PopupWindow popupWindow = new PopupWindow(mContext);
                    final View view1 = View.inflate(mContext, R.layout.share_pop_layout, null);
                    popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                    popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setContentView(view1);
                    popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

                    TextView cancel = (TextView) view1.findViewById(R.id.cancel);
                    AutoLinearLayout ll1 = (AutoLinearLayout) view1.findViewById(R.id.ll1);
                    AutoLinearLayout ll2 = (AutoLinearLayout) view1.findViewById(R.id.ll2);
                    AutoLinearLayout ll3 = (AutoLinearLayout) view1.findViewById(R.id.ll3);
                    AutoLinearLayout ll4 = (AutoLinearLayout) view1.findViewById(R.id.ll4);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });

                    // sendUri runs first because it replaces the request's message and
                    // transaction. The scene is set afterwards and then the request is sent.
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

                    // Opens ShareFriendActivity with the attachment, using correlation type "5"
                    // and the item id. The share popup stays open.
                    ll3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OrderContentActivity3.this, ShareFriendActivity.class);
                            attachment.setFlag("2");
                            attachment.setTitle(subject);
                            // When no image was returned, image is "", so the attachment gets
                            // Urls.url alone.
                            attachment.setImage(Urls.url + image);
                            attachment.setAddress(area);
                            attachment.setTime(time);
                            attachment.setCorrelationTypeId("5");
                            attachment.setCorrelationId(id);
                            intent.putExtra("Order", attachment);
                            startActivity(intent);
                        }
                    });

                    ll4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the item's own publisher may share to a team. Everyone else
                            // gets a toast and no Intent is started.
                            if (fadanSaId.equals(MainActivity.saId)){
                                Intent intent = new Intent(OrderContentActivity3.this, ShareTeamActivity.class);
                                attachment.setFlag("2");
                                attachment.setTitle(subject);
                                attachment.setImage(Urls.url + image);
                                attachment.setAddress(area);
                                attachment.setTime(time);
                                attachment.setCorrelationTypeId("5");
                                attachment.setCorrelationId(id);
                                intent.putExtra("Order", attachment);
                                startActivity(intent);
                            }else {
                                Toast.makeText(getApplicationContext(),"只能分享自己发布的内容到脉搏群中哦~",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                // Fills the shared request with a webpage message. The link is the fixed Urls.net
                // address, not one specific to this item. The title is prefixed to the subject,
                // and the description is the introduction. The thumbnail is rescaled to 120x120 on
                // each call, and only when thumb has loaded.
                private void sendUri() {

                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = Urls.net;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = "【资源】" + subject;
                    msg.description = introduction;
                    if (thumb!=null){
                        thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
                        msg.thumbData = OrderContentActivity.bmpToByteArray(thumbBmp, true);
                    }
                    req.transaction = OrderContentActivity.buildTransaction("webpage");
                    req.message = msg;

                }
            });

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            // Labels and actions are chosen once, when the popup is built. Because the popup can
            // only be opened after a "200" detail reply, fadanSaId and acceptPushMsg are already
            // filled here. The owner gets a push toggle that requests the opposite of the current
            // flag; anyone else gets a report action.
            if (fadanSaId.equals(MainActivity.saId)) {
                if (acceptPushMsg.equals("1")) {
                    bt1.setText("取消推送");
                    bt1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dismiss();

                            TuiSong("0");
                        }
                    });
                } else {
                    bt1.setText("开启推送");
                    bt1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dismiss();

                            TuiSong("1");
                        }
                    });
                }
            } else {
                bt1.setText("举报");
                bt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();

                        // Opens ProsecutionActivity for this item, with the item id as businessID
                        // and business type "5".
                        Intent intent = new Intent(getApplicationContext(), ProsecutionActivity.class);
                        intent.putExtra("businessID", id);
                        intent.putExtra("businessType", "5");
                        startActivity(intent);
                    }
                });
            }

            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            bt2.setText("我要发布资源");
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);

            // showProgress runs before the publish check starts. Handler case 2 or the check's
            // catch blocks then run the close step.
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    showProgress.showProgress(OrderContentActivity3.this);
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

    /**
     * Sends the requested push flag for this item, with correlation type "5" and the id from the
     * detail reply, and posts the reply code with what 1. On failure no message is sent, so the
     * local flag and popup label stay unchanged.
     */
    public void TuiSong(final String acceptPushMSG){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uuid = UUID.randomUUID().toString();
                RequestBody requestBody = new FormBody.Builder()
                        .add("uuid",uuid)
                        .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                        .add("saId",MainActivity.saId)
                        .add("correlationID",id)
                        .add("correlationTypeID","5")
                        .add("acceptPushMSG",acceptPushMSG)
                        .build();
                final Request request = new Request.Builder()
                        .url(Urls.setMSGPushFlag)
                        .header("Content-Type","application/x-www-form-urlencoded")
                        .post(requestBody)
                        .build();
                try{
                    Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                    if(!response.isSuccessful()){
                        response.close();
                        throw new IOException("Unexpected code" + response);
                    }
                    String responseData = response.body().string();
                    Log.e("yudan","开关推送：" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("retCode", retCode);
                    msg.setData(data);
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("yudan","开关推送：" + e);

                    if (DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0,0);
                    }else {
                        StartActivity.close = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0,0);
                    }else {
                        StartActivity.close = true;
                    }
                }
            }
        }).start();
    }

    /**
     * Frees the downloaded thumbnail's pixel memory once the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thumb!=null){
            thumb.recycle();
        }
    }
}
