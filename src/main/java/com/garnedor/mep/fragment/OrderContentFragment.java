/*
 * Shows the details of one outsourced manufacture order, with business type "3": its media, tags,
 * poster identity and certification, requirement badges, counters, and a bottom bar of actions
 * whose visibility follows server flags. Each network call runs on a plain Thread and sends a
 * signed form POST, with a fresh uuid and the SHA-512 of uuid plus MainActivity.token. The parsed
 * fields travel in a Message Bundle to the handler, which branches on msg.what: 0 for the full
 * detail, 2 and 3 for unfollow and follow, 6 for finishing the order, 7 for completion or
 * termination, 8 for the certification check before bidding, and 9 for a button refresh. The first
 * time the fragment becomes visible it runs the full load, and Init then renders everything. Later
 * visibility, a "true" follow result, and a return from the bid screen run getButton instead,
 * which re-renders only buttons and counters. A shared loading screen is closed through
 * DialogActivity.dialogActivity or the StartActivity.close flag.
 */
package com.garnedor.mep.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garnedor.mep.Bean.ZzOrderDetailsBean;
import com.garnedor.mep.MyApplication;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.ErWeiMaActivity;
import com.garnedor.mep.activity.FangdaActivity;
import com.garnedor.mep.activity.IdentityActivity;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.MovePicActivity;
import com.garnedor.mep.activity.MyGrabSingleActivity;
import com.garnedor.mep.activity.OrderContentActivity;
import com.garnedor.mep.activity.PersonalIntroduceActivity;
import com.garnedor.mep.activity.ProsecutionActivity;
import com.garnedor.mep.activity.SearchActivity2;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.adapter.MyLabelRecyclerAdapter;
import com.garnedor.mep.adapter.OrderDetailsAdapter;
import com.garnedor.mep.adapter.OrderRepeatAdapter;
import com.garnedor.mep.customView.GoCertificationDialog;
import com.garnedor.mep.customView.MyGridView;
import com.garnedor.mep.customView.MyListView;
import com.garnedor.mep.customView.MyRecyclerView;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.ScrollViewExtend;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.sideBar.sidebarView.SortAdapter;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.FlowLayoutManager;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.singleClass.SpaceItemDecoration;
import com.garnedor.mep.singleClass.TimeUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 外协订单详情页
 */
public class OrderContentFragment extends Fragment {
    public static Activity activity;
    private ImageView erweima;
    private TextView text_unit, text_address;
    private ImageView image_portrait;
    private ScrollViewExtend scrollViewExtend;
    private ImageView image_certification, image_certification2, image_certification3, image_separate;
    private TextView text_title, text_order_id,name,union;
    private TextView text_countdown, text_countdown2, text_describe, text_material, text_number, text_separate, text_end_time, text_expect_time,
            text_prompt, text_prompt2, text_seen, text_focus, text_participate, text_location;
    private ImageView text_yes_top,chuo;
    private TextView remind;
    // 视频
    private MyListView listview;
    private MyGridView gridview_2;
    private RelativeLayout layout_warning;
    private RelativeLayout layout_image, layout_botton_fx;
    private LinearLayout  layout_bot_fx_wx, layout_bot_fx_pyq, layout_bot_fx_qq,
            layout_bot_fx_xl, layout_bot_fx_mb;
    private LinearLayout layout_botton_10, layout_botton_1, layout_botton_4, layout_botton_6;
    private LinearLayout layout_bot_l_sc, layout_bot_r_wyqd;
    private LinearLayout layout_bot_l_xcly, layout_bot_r_cxbj;
    private LinearLayout layout_bot_l_qrzz, layout_bot_r_jshz;
    private ImageView text_bot_l_sc, text_bot_l_sc2;
    private String AreaName;
    private String AreaName2;
    /**
     * Adapter for the large media list, built once in handler case 0 over listviewArray.
     */
    private PicAdapter picAdapter;
    /**
     * Relative image paths (the "urn" values) from the detail response, cleared and refilled by
     * netGetManufactureDetailById before case 0 splits them between the list and the grid.
     */
    private List<String> imageListArray = new ArrayList<>();

    private ImageView yaoqiu1, yaoqiu2, yaoqiu3;//外协要求
    private SmallImgAdapter smallImgAdapter;
    /**
     * Relative video paths from the same response. They are placed ahead of the images in
     * listviewArray, and the click handlers subtract this count to turn a list position into an
     * image index.
     */
    private List<String> videoListArray = new ArrayList<>();
    /**
     * Absolute image URLs, Urls.url plus each path in server order, handed whole to
     * MovePicActivity. A position sent with it therefore counts images only, never videos.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * Items for the large list: every video first, then images until the list holds four items,
     * unless there are more than three videos. Both adapters and both click listeners index into
     * it.
     */
    private List<String> listviewArray = new ArrayList<>();
    /**
     * Images that overflow the large list, shown as small thumbnails in gridview_2. Only images
     * are placed here, so its adapter never shows a video overlay.
     */
    private List<String> gridviewArray = new ArrayList<>();
    /**
     * Order detail received in case 0. Init, the bid intents, the report screen and the completion
     * request all read getSaId or getId from it, so it must be set before any of them run.
     */
    private ZzOrderDetailsBean.ManufactureDetailBean detailBean;
    private ArrayList<ZzOrderDetailsBean.RepeatListBean> repeatListBean2;
    private OrderRepeatAdapter orderRepeatAdapter;
    /**
     * Tags shown as clickable chips. A tap searches by the chip's tag name, so the adapter and
     * this list must keep the same order.
     */
    private ArrayList<ZzOrderDetailsBean.TagListBean> tagListBean;
    private AutoLinearLayout ll_caizhi;
    private AutoLinearLayout ll_danwei;
    private AutoLinearLayout ll_dizhi;
    private AutoLinearLayout ll_intro;
    private OrderDetailsAdapter orderDetailsAdapter;
    private MyLabelRecyclerAdapter adapter;
    private MyRecyclerView label_recyclerview;
    private JSONArray jsonArrayId;

    /**
     * Order id taken from the "correlationId" argument on first visibility. It is sent as mID by
     * both detail requests and passed to the bid and QR screens.
     */
    private String mID;
    private ArrayList<String> list;
    private ArrayList<String> record;
    /**
     * True until the first Init completes. While true, Init fills every static part and attaches
     * listeners; afterwards it only re-applies buttons and counters.
     */
    private boolean firstLoad = true;
    private String TAG = "yudan";
    /**
     * Audience setting copied from detailBean in the full Init. Handler case 8 uses it to decide
     * which certification the current user needs before the bid screen opens.
     */
    private String strPrompt = "";
    /**
     * Personal and enterprise certification states from networkTask. Only "2" counts as certified
     * in case 8.
     */
    private String suIsCertified = "";
    private String buIsCertified = "";
    private String businessType = "3";//外协
    /**
     * detailBean's id as a string, set by Init. The follow, unfollow, finish and completion
     * requests send it as the business id.
     */
    private String businessID;
    /**
     * Server flags, each compared to "0" or "1" in Init to show or hide the bottom buttons and to
     * pick the follow icon. They stay null until the first detail response arrives, which is why
     * the click handlers check for null.
     */
    private String whetherCollection, wehterDelete, whetherBid, whetherDeleteCommentray, whetherEditCommentray, whetherAcctptCommentray, whetherCancleCollection;
    /**
     * overDays is shown as countdown text, and the full Init treats it as expired when it contains
     * the expired marker. The other three flags control the terminate and order-closed buttons.
     */
    private String overDays, whetherOver, overCooperation, confimOver;
    /**
     * Counters refreshed by getButton and shown by Init once firstLoad is false. The initial
     * values come from detailBean instead.
     */
    private String readCount = "", bidCount = "", collectCount = "", nickName = "";
    /**
     * Sent as the subID form field of the unfollow request.
     */
    private String subID = "";
    /**
     * "N" for terminate or "Y" for completion. shouTermination sets it on the UI thread before it
     * starts netDemandConfirmCompletion, so the request sends the new value, and handler case 7
     * reads it again to pick the outcome.
     */
    private String demandStatus = "";
    private int rz = 9999;
    /**
     * Visibility state of the share panel, changed only in MyClickListener.
     */
    private int yes_top = 0;

    /**
     * Only inflates the layout, binds views and configures the image loader. Data loading waits
     * for setUserVisibleHint, so the views exist before any handler message touches them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_order_details, container, false);
        initViews(view);
        initImageLoader();
        return view;
    }

    /**
     * Runs when a pager reports visibility changes. Only the visible transition acts: the first
     * time it starts the full detail load, and every later time it refreshes the buttons through
     * getButton.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.i("yudan", "显示");
            if (firstLoad) {
                Bundle bundle = getArguments();
                // The arguments must carry "correlationId". If it is missing, mID is null and the
                // form builder receives a null value.
                mID = bundle.getString("correlationId");
                // 打开加载条
                StartActivity.close = false;
                // Opens the loading screen before the thread starts. Every outcome of the request
                // must close it, either through Init or through the catch blocks.
                showProgress.showProgress(OrderContentActivity.orderContentActivity);
                new Thread(netGetManufactureDetailById).start();
            } else {
                // closeLoading finishes DialogActivity.dialogActivity when it exists and otherwise
                // sets close to true. Resetting close to false first stops an earlier close
                // request from affecting this new loading bar.
                StartActivity.close = false;
                showProgress.showProgress(OrderContentActivity.orderContentActivity);
                getButton();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("yudan", "onstart");

    }

    /**
     * Calls the same endpoint as the full load but keeps only the flags and the three counters,
     * then posts message 9 so that Init re-renders in light mode. The media lists, tags and
     * detailBean are left untouched.
     */
    private void getButton() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new uuid for each call. The sign field is the SHA-512 of that uuid joined with
                // the session token, so each sign is tied to one request.
                String uuid = UUID.randomUUID().toString();
                RequestBody formBody = new FormBody.Builder()
                        .add("uuid", uuid)
                        .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                        .add("saId", MainActivity.saId)
                        .add("mID", mID)
                        .build();

                Request request = new Request.Builder()
                        .url(Urls.getManufactureDetailById)
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .post(formBody)
                        .build();

                try {
                    Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                    // A non-2xx status is turned into an IOException after closing the response.
                    // The IO catch then closes the loading bar the same way a network failure
                    // does.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code" + response);
                    }
                    String responseData = response.body().string();
                    Log.e(TAG, "外协订单详情：" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    // 制造订单详情
                    String retCode = jsonObject.getString("retCode");
                    // getString throws JSONException when any of these keys is absent, and the
                    // JSON catch then closes loading without any UI update.
                    String whetherCollection = jsonObject.getString("whetherCollection");
                    String wehterDelete = jsonObject.getString("wehterDelete");
                    String whetherBid = jsonObject.getString("whetherBid");
                    String whetherDeleteCommentray = jsonObject.getString("whetherDeleteCommentray");
                    String whetherEditCommentray = jsonObject.getString("whetherEditCommentray");
                    String whetherAcctptCommentray = jsonObject.getString("whetherAcctptCommentray");
                    String whetherCancleCollection = jsonObject.getString("whetherCancleCollection");
                    String overDays = jsonObject.getString("overDays");
                    String whetherOver = jsonObject.getString("whetherOver");
                    String overCooperation = jsonObject.getString("overCooperation");
                    String confimOver = jsonObject.getString("confimOver");

                    JSONObject jsonObject3 = jsonObject.getJSONObject("manufactureDetail");
                    // The counters are written straight into fields on this background thread
                    // rather than through the Bundle. Init reads them once message 9 is handled.
                    bidCount = jsonObject3.getString("bidCount");
                    readCount = jsonObject3.getString("readCount");
                    collectCount = jsonObject3.getString("collectCount");


                    // Flags go through the Bundle, so the fields are only assigned on the
                    // handler's thread in case 9.
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("retCode", retCode);
                    data.putString("whetherCollection", whetherCollection);
                    data.putString("wehterDelete", wehterDelete);
                    data.putString("whetherBid", whetherBid);
                    data.putString("whetherDeleteCommentray", whetherDeleteCommentray);
                    data.putString("whetherEditCommentray", whetherEditCommentray);
                    data.putString("whetherAcctptCommentray", whetherAcctptCommentray);
                    data.putString("whetherCancleCollection", whetherCancleCollection);
                    data.putString("overDays", overDays);
                    data.putString("whetherOver", whetherOver);
                    data.putString("overCooperation", overCooperation);
                    data.putString("confimOver", confimOver);

                    msg.setData(data);
                    msg.what = 9;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    // On failure only the loading bar is closed. The buttons keep the state from
                    // the previous render.
                    e.printStackTrace();
                    Log.e(TAG, "制造订单失败：" + e);
                    if (DialogActivity.dialogActivity != null) {
                        //finish该activity
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (DialogActivity.dialogActivity != null) {
                        //finish该activity
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                }
            }
        }).start();
    }

    private void InitSubID() {
    }

    /**
     * A Handler built with the no-argument constructor is tied to the Looper of the thread that
     * creates the fragment. Every background Runnable sends its results here so that views and
     * toasts are only touched in this callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e(TAG, "哈哈哈" + msg.what);
            switch (msg.what) {
                // Result of netGetManufactureDetailById. A non-200 code closes loading here; a 200
                // code leaves closing to the end of Init.
                case 0://请求外协订单详情

                    Bundle data = msg.getData();
                    String retCode = data.getString("retCode");
                    if (!retCode.equals("200")) {
                        closeLoading();
                    }
                    if (retCode.equals("200")) {
                        // 读取文本


                        for (int i = 0; i < imageListArray.size(); i++) {
                            // Builds the absolute URL list in the same order as imageListArray, so
                            // image index k in MovePicActivity is imageListArray[k].
                            String str = Urls.url + imageListArray.get(i);
                            imageList.add(str);
                        }

                        // Worked splits with v videos and i images. v=5, i=2 gives 5 videos in the
                        // list and 2 images in the grid. v=1, i=5 gives count=3, so the list is
                        // the video plus images 0 to 2 and the grid gets images 3 and 4. v=2, i=1
                        // puts all three in the list.
                        if (videoListArray.size() > 3) {//视频大于3个
                            listviewArray.addAll(videoListArray);
                            gridviewArray.addAll(imageListArray);
                        } else {
                            if (imageListArray.size() + videoListArray.size() > 3) {
                                listviewArray.addAll(videoListArray);
                                // Reached only when v is at most 3 and v+i is greater than 3, so
                                // count is between 1 and 4 and there are at least count images to
                                // read.
                                int count = 4 - videoListArray.size();
                                for (int i = 0; i < count; i++) {
                                    listviewArray.add(imageListArray.get(i));
                                }
                                for (int i = count; i < imageListArray.size(); i++) {
                                    gridviewArray.add(imageListArray.get(i));
                                }
                            } else {

                                listviewArray.addAll(videoListArray);
                                listviewArray.addAll(imageListArray);
                            }
                        }

                        // The adapters are created here after both lists are filled. getCount
                        // reads the lists live, so they must not be changed again without a
                        // notify.
                        picAdapter = new PicAdapter();
                        listview.setAdapter(picAdapter);

                        smallImgAdapter = new SmallImgAdapter();
                        gridview_2.setAdapter(smallImgAdapter);
                        // Copies the flags into fields for Init and the click handlers. nickName
                        // is shown as the poster name in the full Init.
                        whetherCollection = data.getString("whetherCollection");
                        wehterDelete = data.getString("wehterDelete");
                        whetherBid = data.getString("whetherBid");
                        whetherDeleteCommentray = data.getString("whetherDeleteCommentray");
                        whetherEditCommentray = data.getString("whetherEditCommentray");
                        whetherAcctptCommentray = data.getString("whetherAcctptCommentray");
                        whetherCancleCollection = data.getString("whetherCancleCollection");
                        overDays = data.getString("overDays");
                        whetherOver = data.getString("whetherOver");
                        overCooperation = data.getString("overCooperation");
                        confimOver = data.getString("confimOver");
                        nickName = data.getString("nickName");
                        // These came from getString on manufactureDetail, so a JSON null arrives
                        // as the literal text "null", which hides the matching badge. Any value
                        // other than the listed ones leaves the badge as the layout defines it.
                        String includingMaterial= data.getString("includingMaterial");
                        String includingTax= data.getString("includingTax");
                        String includingFreightage= data.getString("includingFreightage");
                        // Each requirement badge is chosen by exact text. The material badge, for
                        // example, uses gai13 or gai14, and the tax and freight badges follow the
                        // same pattern with their own images.
                        if (includingMaterial.equals("null")){
                            yaoqiu1.setVisibility(View.GONE);
                        }else if (includingMaterial.equals("包工包料")){
                            yaoqiu1.setImageResource(R.mipmap.gai13);
                        }else if (includingMaterial.equals("提供原料")){
                            yaoqiu1.setImageResource(R.mipmap.gai14);

                        }
                        if (includingTax.equals("null")){
                            yaoqiu2.setVisibility(View.GONE);
                        }else if (includingTax.equals("含税")){
                            yaoqiu2.setImageResource(R.mipmap.gai15);
                        }else if (includingTax.equals("不含税")){
                            yaoqiu2.setImageResource(R.mipmap.gai16);
                        }
                        if (includingFreightage.equals("null")){
                            yaoqiu3.setVisibility(View.GONE);
                        }else if (includingFreightage.equals("含运费")){
                            yaoqiu3.setImageResource(R.mipmap.gai18);
                        }else if (includingFreightage.equals("不含运费")){
                            yaoqiu3.setImageResource(R.mipmap.gai17);
                        }

                        // Passing through the Bundle needs the bean classes to be Serializable,
                        // because putSerializable and getSerializable are used on both sides.
                        detailBean = (ZzOrderDetailsBean.ManufactureDetailBean) data.getSerializable("detailBean");
                        tagListBean = new ArrayList<>();
                        tagListBean = (ArrayList<ZzOrderDetailsBean.TagListBean>) data.getSerializable("tagListBean");
                        Log.e(TAG, "哈哈哈1" + msg.what);
                        Log.e(TAG, "哈哈哈2" + msg.what);
                        // firstLoad is still true here, so Init performs the full render and then
                        // closes the loading bar.
                        Init();
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        // NEW_TASK together with CLEAR_TASK removes the existing activity stack,
                        // leaving the login screen as the only task content. It gets the "status"
                        // extra "diaoxian".
                        Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                // Unfollow result. The loading bar is closed first. Only a 200 code with res
                // "true" opens it again and calls getButton, so the follow icon is redrawn from
                // fresh flags. res comes from optString, so a missing value is "" and causes no
                // refresh.
                case 2:
                    //finish该activity
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    Bundle data_2 = msg.getData();
                    String retCode_2 = data_2.getString("retCode");
                    String res = data_2.getString("res");


                    // retCode_2 comes from getString on the response, so it is non-null whenever
                    // this message is sent.
                    if (retCode_2.equals("200")) {

                        if (res.equals("true")) {
                            StartActivity.close = false;
                            showProgress.showProgress(OrderContentActivity.orderContentActivity);
                            getButton();
                        }
                    } else if (retCode_2.equals("9999")) {
                        Toast.makeText(getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode_2.equals("8888")) {//token过期

                        Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                // Follow result, handled the same way as case 2 so that a successful follow
                // redraws the icon through getButton.
                case 3://关注
                    //finish该activity
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    Bundle data_3 = msg.getData();
                    String retCode_3 = data_3.getString("retCode");
                    String res_3 = data_3.getString("res");
                    if (retCode_3.equals("200")) {
                        if (res_3.equals("true")) {
                            StartActivity.close = false;
                            showProgress.showProgress(OrderContentActivity.orderContentActivity);
                            getButton();
                        }
                    } else if (retCode_3.equals("9999")) {
                        Toast.makeText(getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode_3.equals("8888")) {//token过期
                        Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                // Result of finishing the order. It only shows a toast and does not refresh the
                // buttons.
                case 6:
                    //finish该activity
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    Bundle data_6 = msg.getData();
                    String retCode_6 = data_6.getString("retCode");
                    data_6.getString("retMessage");
                    data_6.getString("subID");
                    if (retCode_6.equals("200")) {
                        Toast.makeText(getActivity(), "订单已结束", Toast.LENGTH_SHORT).show();
                    } else if (retCode_6.equals("9999")) {
                        Toast.makeText(getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode_6.equals("8888")) {//token过期
                        Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                // Result of netDemandConfirmCompletion. The branch depends on demandStatus set by
                // shouTermination.
                case 7:
                    //finish该activity
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    Bundle data_7 = msg.getData();
                    String retCode_7 = data_7.getString("retCode");
                    data_7.getString("retMessage");
                    String coinCount = data_7.getString("coinCount");
                    // With "N" the detail activity is finished and a toast follows. With "Y" the
                    // reward dialog opens, and its button finishes the activity. For example, a
                    // coinCount of "20" is shown inside the reward message.
                    if (retCode_7.equals("200")) {
                        if (demandStatus.equals("N")) {
                            //合作已终止
                            OrderContentActivity.orderContentActivity.finish();
                            Toast.makeText(getActivity(), "合作已终止", Toast.LENGTH_SHORT).show();
                        }
                        if (demandStatus.equals("Y")) {
                            //获得脉点奖励
                            shouReward("" + coinCount);

                        }

                    } else if (retCode_7.equals("9999")) {
                        Toast.makeText(getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode_7.equals("8888")) {
                        // Unlike the other cases, the 8888 code here only shows a toast and does
                        // not go to the login screen.
                        Toast.makeText(getActivity(), "token不正确", Toast.LENGTH_SHORT).show();

                    }
                    break;
                // Result of networkTask, the certification check that runs before bidding.
                case 8:
                    //finish该activity
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    Bundle data1 = msg.getData();
                    String retCode1 = data1.getString("retCode");
                    // When retCode is not 200, networkTask did not add the certification keys, so
                    // this branch is the only one that reads them.
                    if (retCode1.equals("200")) {
                        suIsCertified = data1.getString("suIsCertified");

                        buIsCertified = data1.getString("buIsCertified");
                        Log.i("yudan", "strPrompt==" + strPrompt);
                        // Decision table. If strPrompt equals the enterprise value, only
                        // buIsCertified "2" opens the bid screen; otherwise the dialog opens with
                        // mode 1. For the two personal values, su "2" or bu "2" opens it, and
                        // otherwise the dialog opens with mode 2. Any other strPrompt opens it
                        // with no check. Example: strPrompt personal, su "1", bu "2" opens
                        // MyGrabSingleActivity.
                        if (strPrompt.equals("企业")) {
                            if (buIsCertified != null && buIsCertified.equals("2")) {
                                Intent intent = new Intent(getActivity(), MyGrabSingleActivity.class);
                                intent.putExtra("source", "1");
                                intent.putExtra("businessType", businessType);
                                intent.putExtra("mID", mID);
                                Log.e(TAG, "ownerSaId=" + detailBean.getSaId());
                                intent.putExtra("ownerSaId", "" + detailBean.getSaId());
                                // Request code 1 pairs with onActivityResult, which refreshes only
                                // when the result code is also 1. detailBean must already be
                                // loaded for getSaId.
                                startActivityForResult(intent, 1);
                            } else {
                                new GoCertificationDialog(getActivity(), R.style.dialog, 1).show();
                            }

                        } else if (strPrompt.equals("认证个人") || strPrompt.equals("个人")) {
                            // A personal certification is checked first, and an enterprise
                            // certification is accepted as well. Both paths start the same bid
                            // intent with request code 1.
                            if (suIsCertified != null && suIsCertified.equals("2")) {
                                Intent intent = new Intent(getActivity(), MyGrabSingleActivity.class);
                                intent.putExtra("source", "1");
                                intent.putExtra("businessType", businessType);
                                intent.putExtra("mID", mID);
                                Log.e(TAG, "ownerSaId=" + detailBean.getSaId());
                                intent.putExtra("ownerSaId", "" + detailBean.getSaId());
                                startActivityForResult(intent, 1);
                            } else if (buIsCertified != null && buIsCertified.equals("2")) {
                                Intent intent = new Intent(getActivity(), MyGrabSingleActivity.class);
                                intent.putExtra("source", "1");
                                intent.putExtra("businessType", businessType);
                                intent.putExtra("mID", mID);
                                Log.e(TAG, "ownerSaId=" + detailBean.getSaId());
                                intent.putExtra("ownerSaId", "" + detailBean.getSaId());
                                startActivityForResult(intent, 1);
                            } else {
                                new GoCertificationDialog(getActivity(), R.style.dialog, 2).show();
                            }


                        } else {
                            // 去抢单弹窗
                            Intent intent = new Intent(getActivity(), MyGrabSingleActivity.class);
                            // Source "1" marks a new bid, while qiangdan sends "2" when editing an
                            // existing quote. ownerSaId lets the bid screen know who posted the
                            // order.
                            intent.putExtra("source", "1");
                            intent.putExtra("businessType", businessType);
                            intent.putExtra("mID", mID);
                            Log.e(TAG, "ownerSaId=" + detailBean.getSaId());
                            intent.putExtra("ownerSaId", "" + detailBean.getSaId());
                            startActivityForResult(intent, 1);
                        }


                    } else if (retCode1.equals("9999")) {
                        // Uses the application context for the toast rather than getActivity.
                        Toast.makeText(MyApplication.getContextObject(), "系统异常", Toast.LENGTH_SHORT).show();

                    } else if (retCode1.equals("8888")) {//token过期
                        Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;

                // Result of getButton. It copies fresh flags and calls Init, which runs in light
                // mode once the first full render has cleared firstLoad.
                case 9://操作按钮
                    Bundle data9 = msg.getData();
                    String retCode9 = data9.getString("retCode");
                    if (!retCode9.equals("200")) {
                        closeLoading();
                    }
                    if (retCode9.equals("200")) {

                        whetherCollection = data9.getString("whetherCollection");
                        wehterDelete = data9.getString("wehterDelete");
                        whetherBid = data9.getString("whetherBid");
                        whetherDeleteCommentray = data9.getString("whetherDeleteCommentray");
                        whetherEditCommentray = data9.getString("whetherEditCommentray");
                        whetherAcctptCommentray = data9.getString("whetherAcctptCommentray");
                        whetherCancleCollection = data9.getString("whetherCancleCollection");
                        overDays = data9.getString("overDays");
                        whetherOver = data9.getString("whetherOver");
                        overCooperation = data9.getString("overCooperation");
                        confimOver = data9.getString("confimOver");

                        // Init also closes the loading bar at its end, so a 200 result leaves no
                        // open loading screen.
                        Init();
                    } else if (retCode9.equals("9999")) {
                        Toast.makeText(getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode9.equals("8888")) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adapter for the large media rows over listviewArray. It inflates a new row for every call
     * and ignores convertView.
     */
    class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listviewArray.size();
        }

        @Override
        public Object getItem(int position) {
            return listviewArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.big_pic_layout, null);
            ImageView bigpic = (ImageView) view.findViewById(R.id.bigpic);
            ImageView isVideo = (ImageView) view.findViewById(R.id.isVideo);
            // Any path containing ".mp4" gets the play overlay. Taps on such rows go to the video
            // player.
            if (listviewArray.get(position).contains(".mp4")) {
                isVideo.setVisibility(View.VISIBLE);
            } else {
                isVideo.setVisibility(View.GONE);
            }
            // 图片
            if (listviewArray.get(position).contains(".gif")) {
                String str = listviewArray.get(position).replace(".mp4", ".jpg");
                // The regex splits at the last dot only. Example: "img/a.b/c.gif" becomes
                // "img/a.b/c" and "gif", which loads Urls.url plus "img/a.b/c-thumb.gif".
                String[] str_temp2 = str.split("\\.(?=[^.]*$)");
                String strUrl2 = Urls.url + str_temp2[0] + "-thumb." + str_temp2[1];
                Glide.with(getActivity()).load(strUrl2)
                        .placeholder(R.mipmap.default_img)
                        .into(bigpic);
            } else {
                // For a video, the ".jpg" file with the same name is loaded as its preview. For
                // example, "v/1.mp4" loads Urls.url plus "v/1.jpg". Image paths pass through
                // unchanged.
                Glide.with(getActivity()).load(Urls.url + listviewArray.get(position).replace(".mp4", ".jpg"))
                        .placeholder(R.mipmap.default_img)
                        .into(bigpic);
            }
            return view;
        }
    }

    /**
     * Adapter for the overflow thumbnails over gridviewArray. It also inflates a new view for
     * every call.
     */
    class SmallImgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gridviewArray.size();
        }

        @Override
        public Object getItem(int position) {
            return gridviewArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.small_img_layout, null);
            ImageView smallpic = (ImageView) view.findViewById(R.id.smallpic);
            // A GIF gets the same "-thumb" rename as in PicAdapter. Other images load at their
            // full path.
            if (gridviewArray.get(position).contains(".gif")) {
                String str = gridviewArray.get(position).replace(".mp4", ".jpg");
                String[] str_temp2 = str.split("\\.(?=[^.]*$)");
                String strUrl2 = Urls.url + str_temp2[0] + "-thumb." + str_temp2[1];
                Glide.with(getActivity()).load(strUrl2)
                        .placeholder(R.mipmap.default_img)
                        .into(smallpic);
            } else {
                // No ".mp4" rewrite is needed because case 0 only ever puts images into
                // gridviewArray.
                Glide.with(getActivity()).load(Urls.url + gridviewArray.get(position))
                        .placeholder(R.mipmap.default_img)
                        .into(smallpic);
            }

            return view;
        }
    }

    /**
     * Full detail load. It parses the flags, fills the shared image and video lists, deserializes
     * manufactureDetail and tagList with Gson, and posts message 0. Any missing key fails the
     * whole load through JSONException, and then only the loading bar is closed.
     */
    Runnable netGetManufactureDetailById = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "mID=" + mID);
            String uuid = UUID.randomUUID().toString();
            RequestBody formBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("mID", mID)
                    .build();

            Request request = new Request.Builder()
                    .url(Urls.getManufactureDetailById)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBody)
                    .build();

            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e(TAG, "外协订单详情：" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                // 制造订单详情
                String retCode = jsonObject.getString("retCode");
                String whetherCollection = jsonObject.getString("whetherCollection");
                String wehterDelete = jsonObject.getString("wehterDelete");
                String whetherBid = jsonObject.getString("whetherBid");
                String whetherDeleteCommentray = jsonObject.getString("whetherDeleteCommentray");
                String whetherEditCommentray = jsonObject.getString("whetherEditCommentray");
                String whetherAcctptCommentray = jsonObject.getString("whetherAcctptCommentray");
                String whetherCancleCollection = jsonObject.getString("whetherCancleCollection");
                String overDays = jsonObject.getString("overDays");
                String whetherOver = jsonObject.getString("whetherOver");
                String overCooperation = jsonObject.getString("overCooperation");
                String confimOver = jsonObject.getString("confimOver");

                // tagList, imageList and videoList are all read with getJSONArray, so the response
                // must contain each of them, even if empty.
                Gson gson = new Gson();
                JSONArray jsonArray2 = jsonObject.getJSONArray("tagList");
                JSONArray jsonArray = jsonObject.getJSONArray("imageList");
                JSONArray jsonArray03 = jsonObject.getJSONArray("videoList");
                // Both lists are cleared before the refill so that running this again does not
                // repeat entries.
                imageListArray.clear();
                videoListArray.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    String strInfoImge = jsonObj.getString("urn");
                    imageListArray.add(strInfoImge);
                }
                for (int i = 0; i < jsonArray03.length(); i++) {
                    JSONObject jsonObj = jsonArray03.getJSONObject(i);
                    String strInfoImge = jsonObj.getString("urn");
                    videoListArray.add(strInfoImge);
                }


                // The badge fields and nickName are read with getString, so a JSON null becomes
                // the text "null". The case 0 badge logic relies on that.
                JSONObject jsonObject2 = jsonObject.getJSONObject("manufactureDetail");
                String includingMaterial=jsonObject2.getString("includingMaterial");
                String includingTax=jsonObject2.getString("includingTax");
                String includingFreightage=jsonObject2.getString("includingFreightage");
                String nickName=jsonObject2.getString("nickName");

                String address=jsonObject2.getString("address");//制造地址
                String unit=jsonObject2.getString("unit");//计量单位
                ZzOrderDetailsBean.ManufactureDetailBean detailBean = new ZzOrderDetailsBean.ManufactureDetailBean();
                // Gson fills the bean from the same JSON object by matching field names. Fields
                // missing from the JSON keep their defaults in the bean.
                detailBean = gson.fromJson(jsonObject2.toString(), new TypeToken<ZzOrderDetailsBean.ManufactureDetailBean>() {
                }.getType());
                ArrayList<ZzOrderDetailsBean.TagListBean> tagListBean = new ArrayList<>();
                // The TypeToken keeps the generic element type, so Gson builds TagListBean items
                // instead of untyped maps.
                tagListBean = gson.fromJson(jsonArray2.toString(), new TypeToken<ArrayList<ZzOrderDetailsBean.TagListBean>>() {
                }.getType());

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                data.putString("unit", unit);
                data.putString("address", address);
                data.putString("nickName", nickName);
                data.putString("includingMaterial", includingMaterial);
                data.putString("includingTax", includingTax);
                data.putString("includingFreightage", includingFreightage);
                data.putString("whetherCollection", whetherCollection);
                data.putString("wehterDelete", wehterDelete);
                data.putString("whetherBid", whetherBid);
                data.putString("whetherDeleteCommentray", whetherDeleteCommentray);
                data.putString("whetherEditCommentray", whetherEditCommentray);
                data.putString("whetherAcctptCommentray", whetherAcctptCommentray);
                data.putString("whetherCancleCollection", whetherCancleCollection);
                data.putString("overDays", overDays);
                data.putString("whetherOver", whetherOver);
                data.putString("overCooperation", overCooperation);
                data.putString("confimOver", confimOver);
                Log.e(TAG, "detailBean:" + detailBean);
                Log.e(TAG, "tagListBean:" + tagListBean);
                // Handler case 0 reads these two objects back with getSerializable under the same
                // keys.
                data.putSerializable("detailBean", detailBean);
                data.putSerializable("tagListBean", tagListBean);

                msg.setData(data);
                Log.e(TAG, "哈哈哈");
                msg.what = 0;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "制造订单失败：" + e);
                if (DialogActivity.dialogActivity != null) {
                    //finish该activity
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (DialogActivity.dialogActivity != null) {
                    //finish该activity
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
            }
        }
    };


    /**
     * Unfollow request. It sends businessID, businessType and subID, and posts message 2 with
     * retCode and the optional res flag.
     */
    Runnable netDeleteSubscription = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            Log.e(TAG, "saId=" + MainActivity.saId);
            Log.e(TAG, "businessID=" + businessID);
            Log.e(TAG, "businessType=" + businessType);
            Log.e(TAG, "subID=" + subID);
            Log.e(TAG, "uuid=" + uuid);
            // The sign is recomputed from the same uuid and token, so the logged value matches the
            // one sent, because SHA-512 is deterministic.
            Log.e(TAG, "sign=" + EncryptionHelper.getStringSHA512(uuid + MainActivity.token));
            Log.e(TAG, "saId=" + MainActivity.saId);
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("businessID", businessID)
                    .add("businessType", businessType)
                    .add("subID", subID)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.deleteSubscription)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                final String responseData = response.body().string();
                Log.e(TAG, "取消关注：" + responseData);
                JSONObject jsonObj = new JSONObject(responseData);
                String retCode = jsonObj.getString("retCode");
                // optString returns "" when res is absent, and case 2 then skips the refresh.
                String res = jsonObj.optString("res");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                data.putString("res", res);
                msg.setData(data);
                msg.what = 2;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
                if (DialogActivity.dialogActivity != null) {
                    //finish该activity
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (DialogActivity.dialogActivity != null) {
                    //finish该activity
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
            }
        }
    };

    /**
     * Follow request with the same signature fields plus businessID and businessType. It posts
     * message 3.
     */
    Runnable netAddSubscription = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("businessID", businessID)
                    .add("businessType", businessType)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.addSubscription)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                final String responseData = response.body().string();
                Log.e(TAG, "关注：" + responseData);
                JSONObject jsonObj = new JSONObject(responseData);
                String retCode = jsonObj.getString("retCode");
                String res = jsonObj.optString("res");

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                data.putString("res", res);

                msg.setData(data);
                // Case 3 refreshes the buttons only when res is "true".
                msg.what = 3;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
                if (DialogActivity.dialogActivity != null) {
                    //finish该activity
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (DialogActivity.dialogActivity != null) {
                    //finish该activity
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
            }
        }
    };

    //订单结束
    Runnable netOverManufactureById = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            // Finish-order request. This endpoint takes the id under the key "businessId" rather
            // than "businessID", and its result arrives as message 6.
            RequestBody formBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("businessType", businessType)//外协为3
                    .add("saId", MainActivity.saId)
                    .add("businessId", businessID)
                    .build();

            Request request = new Request.Builder()
                    .url(Urls.overManufactureById)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBody)
                    .build();

            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                final String responseData = response.body().string();
                Log.e(TAG, "订单结束：" + responseData);
                JSONObject jsonObj = new JSONObject(responseData);
                String retCode = jsonObj.getString("retCode");
                // retMessage is required through getString, so a response without it fails in the
                // JSON catch and no toast appears. subID is optional.
                String retMessage = jsonObj.getString("retMessage");
                String subID = jsonObj.optString("subID");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                data.putString("retMessage", retMessage);
                data.putString("subID", subID);

                msg.setData(data);
                msg.what = 6;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
                if (DialogActivity.dialogActivity != null) {
                    //finish该activity
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (DialogActivity.dialogActivity != null) {
                    //finish该activity
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
            }
        }
    };

    /**
     * Confirms completion or termination. saId_A is the poster and saId_B the current user.
     * demandStatus must already be "Y" or "N" from shouTermination, and detailBean and
     * businessID must come from Init. Answers with message 7.
     */
    Runnable netDemandConfirmCompletion = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            // saId_A is the poster id read from detailBean, so this request needs a completed full
            // load.
            RequestBody formBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("demandType", businessType)
                    .add("saId_A", "" + detailBean.getSaId())
                    .add("saId_B", MainActivity.saId)
                    .add("demandId", businessID)
                    .add("demandStatus", "" + demandStatus)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.demandConfirmCompletion)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBody)
                    .build();

            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                final String responseData = response.body().string();
                Log.e(TAG, "结束合作与确认终止：" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode = jsonObject.getString("retCode");
                String retMessage = jsonObject.getString("retMessage");
                // coinCount is optional and becomes "" when absent. Case 7 then shows the reward
                // text with no number.
                String coinCount = jsonObject.optString("coinCount");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                data.putString("retMessage", retMessage);
                data.putString("coinCount", coinCount);
                msg.setData(data);
                msg.what = 7;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
                if (DialogActivity.dialogActivity != null) {
                    //finish该activity
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (DialogActivity.dialogActivity != null) {
                    //finish该activity
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
            }
        }
    };

    /**
     * Renders the order from detailBean and the flag fields. With firstLoad true it also fills
     * every static part and attaches listeners. With firstLoad false it only re-applies button
     * visibility and counters, relying on detailBean from an earlier full load. It ends by
     * closing the loading bar and clearing firstLoad.
     */
    private void Init() {
        if (firstLoad) {
            // The city and province names feed both the location text and the QR screen's "loc"
            // extra, in the order province then city.
            AreaName = detailBean.getCityAreaName();
            AreaName2 = detailBean.getPronAreaName();
            // 头像
            SortAdapter.showCircleImage(getActivity(), Urls.url + detailBean.getUrn(), image_portrait);
            // 头像点击事件
            image_portrait.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    Intent intent = new Intent(getActivity(), PersonalIntroduceActivity.class);
                    intent.putExtra("source", "0");
                    intent.putExtra("saId", "" + detailBean.getSaId());
                    startActivity(intent);
                }
            });
            ll_intro.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    Intent intent = new Intent(getActivity(), PersonalIntroduceActivity.class);
                    intent.putExtra("source", "0");
                    intent.putExtra("saId", "" + detailBean.getSaId());
                    startActivity(intent);
                }
            });
            // businessID is set from detailBean in full mode, so the follow, finish and completion
            // requests have an id even when the viewer owns the order.
            businessID = "" + detailBean.getId();
        }

        //判断是否是自己的单（以下按钮展示） -- true:自己的
        if (MainActivity.saId.equals("" + detailBean.getSaId())) {

            // For the order owner only the two bid buttons are affected: they are hidden when
            // either the delete flag or the accept flag is "1".
            if (wehterDelete.equals("1") || whetherAcctptCommentray.equals("1")) {
                layout_botton_4.setVisibility(View.GONE);
                layout_botton_1.setVisibility(View.GONE);
            }
            Log.e(TAG, "自己的单");
        } else {
            //不是自己的单

            Log.e(TAG, "不是自己的");
            // Visibility changes here happen only when a flag is "1" and nothing resets it first,
            // so in light mode the state from an earlier pass stays unless a later flag overrides
            // it.
            Log.e(TAG, "detailBean.getId()" + detailBean.getId());
            businessID = "" + detailBean.getId();
            // Follow icon: xqxg08 when whetherCollection is "1" and xqxg09 when
            // whetherCancleCollection is "1". If both are "1", the second write wins.
            if (whetherCollection.equals("1")) {
                text_bot_l_sc.setImageResource(R.mipmap.xqxg08);
                text_bot_l_sc2.setImageResource(R.mipmap.xqxg08);
            }
            if (whetherCancleCollection.equals("1")) {
                text_bot_l_sc.setImageResource(R.mipmap.xqxg09);
                text_bot_l_sc2.setImageResource(R.mipmap.xqxg09);
            }
            // Precedence between the two bid buttons depends on order. The bid flag shows button
            // 1, the accept flag hides both, and the delete flag is applied last and shows button
            // 4. Example: whetherBid "1" and whetherDeleteCommentray "1" end with 4 visible and 1
            // hidden.
            if (whetherBid.equals("1")) {
                layout_botton_1.setVisibility(View.VISIBLE);
                layout_botton_4.setVisibility(View.GONE);
            }
            if (whetherAcctptCommentray.equals("1")) {
                layout_botton_1.setVisibility(View.GONE);
                layout_botton_4.setVisibility(View.GONE);
            }
            if (whetherDeleteCommentray.equals("1")) {
                // 按钮显示抢单 (写入抢单点击事件)
                layout_botton_1.setVisibility(View.GONE);
                layout_botton_4.setVisibility(View.VISIBLE);
            }
        }

        if (firstLoad) {
            // 标题
            text_title.setText("" + detailBean.getSubject());
            // 订单号
            text_order_id.setText("" + detailBean.getId());
            // 剩余时间
            String strTime3 = "" + detailBean.getDueDate();
            // dueDate must be numeric text for an epoch value. Long.valueOf throws
            // NumberFormatException otherwise, and nothing here catches it.
            long dueTime = Long.valueOf(strTime3);
            String strJs = new TimeUtil().getDateToString4(dueTime);
            Log.e(TAG, "strJs=" + strJs);
            // 订单截止日期
            text_end_time.setText("" + strJs);


            // Expiry is detected by text, not by comparing dates: overDays is shown as is unless
            // it contains the expired marker.
            boolean expired = overDays.contains("已过期");

            if (!expired) {
                text_countdown.setText("" + overDays);
                text_countdown2.setText("");
            } else {
                text_countdown.setText("");
                text_countdown2.setText("订单已结束");
                // Hides the terminate button for expired orders, but the all-flags check near the
                // end of Init writes this view again and has the final say.
                layout_botton_10.setVisibility(View.GONE);
            }

            // 认证模块  buIsCertified
            if (detailBean.getBuIsCertified() != null) {

                // Exactly one certification badge is shown. Enterprise "2" shows badge 3;
                // otherwise personal "2" shows badge 2; anything else, including null, shows badge
                // 1.
                if (detailBean.getBuIsCertified().equals("2")) {

                    image_certification3.setVisibility(View.VISIBLE);//企业认证
                } else {

                    if (detailBean.getUIsCertified() != null) {
                        if (detailBean.getUIsCertified().equals("2")) {

                            image_certification2.setVisibility(View.VISIBLE);//个人认证
                        } else {
                            image_certification.setVisibility(View.VISIBLE);
                        }
                    } else {
                        image_certification.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (detailBean.getUIsCertified() != null) {
                    if (detailBean.getUIsCertified().equals("2")) {

                        image_certification2.setVisibility(View.VISIBLE);//个人认证
                    } else {
                        image_certification.setVisibility(View.VISIBLE);
                    }
                } else {
                    image_certification.setVisibility(View.VISIBLE);
                }
            }
            // 判断订单状态
            if (!detailBean.getStatusId().equals("5") && !detailBean.getStatusId().equals("1") && !detailBean.getStatusId().equals("3")) {
                // The stamp image appears for any status other than "5", "1" and "3".
                chuo.setVisibility(View.VISIBLE);
            }
            name.setText(nickName);
            // The organisation line is filled with the business name only when enterprise
            // certification is "2". Otherwise it keeps its layout text.
            if (detailBean.getUIsCertified()!=null&&detailBean.getUIsCertified().equals("2")&&detailBean.getBuIsCertified()!=null&&detailBean.getBuIsCertified().equals("2")){
                union.setText(detailBean.getBuName());
            }else if (detailBean.getBuIsCertified()!=null&&detailBean.getBuIsCertified().equals("2")){
                if (detailBean.getPersonName()==null){
                    union.setText(detailBean.getBuName());
                }else {
                    union.setText(detailBean.getBuName());
                }
            }

            // 标签recyclerview
            adapter = new MyLabelRecyclerAdapter(getActivity(), tagListBean);
            // The decoration is added only in full mode. Init runs that mode once, so the 10-unit
            // spacing is never stacked twice.
            FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
            label_recyclerview.addItemDecoration(new SpaceItemDecoration(10));
            label_recyclerview.setLayoutManager(flowLayoutManager);
            label_recyclerview.setHasFixedSize(true);
            label_recyclerview.setAdapter(adapter);
            // A chip tap starts a search in the order's three area ids and menu type, using the
            // tapped tag's name as the query text.
            adapter.setOnItemClickListener(new MyLabelRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent2 = new Intent(getActivity(), SearchActivity2.class);
                    Bundle bun2 = new Bundle();
                    bun2.putString("areaID1", "" + detailBean.getAreaId1());
                    bun2.putString("areaID2", "" + detailBean.getAreaId2());
                    bun2.putString("areaID3", "" + detailBean.getAreaId3());
                    bun2.putString("type", "" + detailBean.getSysMenuId());
                    bun2.putString("text", "" + tagListBean.get(position).getTagName());
                    intent2.putExtras(bun2);
                    startActivity(intent2);
                }
            });
            // 描述
            text_describe.setText("" + detailBean.getIntroduction().toString());
            // 期望交货
            String strTime4 = "" + detailBean.getExpectDeliveryDate();
            // expectDeliveryDate has the same numeric-text requirement as dueDate.
            String strQw = new TimeUtil().getDateToString4(Long.valueOf(strTime4));
            text_expect_time.setText("" + strQw);
            // 材质
            if (detailBean.getMaterial() == null || detailBean.getMaterial().equals("null") || detailBean.getMaterial().equals("")) {//材质为空时隐藏该项
                // Material, unit and address each hide their whole row when the value is null, the
                // text "null" or empty.
                ll_caizhi.setVisibility(View.GONE);
            } else {
                text_material.setText("" + detailBean.getMaterial());
            }
            // 计量单位
            if (detailBean.getUnit() == null || detailBean.getUnit().equals("null") || detailBean.getUnit().equals("")) {//计量单位为空时隐藏该项
                ll_danwei.setVisibility(View.GONE);
            } else {
                text_unit.setText("" + detailBean.getUnit());
            }
            // 制造地址
            if (detailBean.getAddress() == null || detailBean.getAddress().equals("null") || detailBean.getAddress().equals("")) {//地址为空时隐藏该项
                ll_dizhi.setVisibility(View.GONE);
            } else {
                text_address.setText("" + detailBean.getAddress());
            }

            // 数量
            text_number.setText("" + detailBean.getQuantity());
            // 投放人群
            strPrompt = detailBean.getAudienceOrientation();
            // For the two personal audience values the prompt is split into two taps. Its
            // enterprise part opens IdentityActivity with "2" and its personal part with "1",
            // matching badge 3 and badge 2 in initViews.
            if (strPrompt.equals("认证个人") || strPrompt.equals("个人")) {
                String str = "发单人仅限企业身份与";
                String newStr = "个人身份用户抢单";
                SpannableStringBuilder style = new SpannableStringBuilder(str);
                // Indices 5 to 9 cover the four characters of the enterprise-identity phrase in
                // str. With SPAN_EXCLUSIVE_EXCLUSIVE, text typed at either edge would not take the
                // red color.
                style.setSpan(new ForegroundColorSpan(Color.RED), 5, 9,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text_prompt.setText(style);
                SpannableStringBuilder style2 = new SpannableStringBuilder(newStr);
                // Indices 0 to 4 color the personal-identity phrase at the start of newStr.
                style2.setSpan(new ForegroundColorSpan(Color.RED), 0, 4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text_prompt2.setText(style2);
                text_prompt.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        Intent intent = new Intent(getActivity(), IdentityActivity.class);
                        intent.putExtra("Identity", "2");
                        startActivity(intent);
                    }
                });
                text_prompt2.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        Intent intent = new Intent(getActivity(), IdentityActivity.class);
                        intent.putExtra("Identity", "1");
                        startActivity(intent);
                    }
                });
            } else if (strPrompt.equals("未认证") || strPrompt.equals("全部")) {
                // For the open-to-all values the prompt is plain text with no click target.
                text_prompt.setText("发单人已将订单设置为所有用户可以抢单，快快抢单吧");
            } else {
                // Every other audience value is shown as enterprise-only, with the same 5 to 9 red
                // span over the enterprise phrase.
                String str = "发单人仅限企业身份用户抢单";
                SpannableStringBuilder style = new SpannableStringBuilder(str);
                style.setSpan(new ForegroundColorSpan(Color.RED), 5, 9,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text_prompt.setText(style);
                text_prompt.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        Intent intent = new Intent(getActivity(), IdentityActivity.class);
                        intent.putExtra("Identity", "2");
                        startActivity(intent);
                    }
                });
            }

            // 所在地
            text_location.setText(AreaName2 + " " + AreaName);
            // 二维码
            erweima.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the status is "1" no QR code is opened. Otherwise the QR screen gets
                    // the order id, type "3", the title and the location text.
                    if (detailBean.getStatusId().equals("1")) {//1审核中
                        Toast.makeText(getActivity(), "等待审核", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), ErWeiMaActivity.class);
                        intent.putExtra("orderId", mID);
                        intent.putExtra("type", "3");//外协3
                        intent.putExtra("title", detailBean.getSubject());
                        intent.putExtra("loc", AreaName2 + " " + AreaName);
                        startActivity(intent);
                    }
                }
            });
        }
        // The counters come from detailBean on the first render and from the getButton fields
        // afterwards. The bid tab label in OrderContentActivity is updated too. For example,
        // bidCount "4" gives the bid label followed by "（4）".
        if (firstLoad) {
            // 浏览量
            text_seen.setText("" + detailBean.getReadCount());
            // 关注量
            text_focus.setText("" + detailBean.getCollectCount());
            // 参与量
            text_participate.setText("" + detailBean.getBidCount());
            // order_rb_rob is a static view on OrderContentActivity, so that activity must have
            // set it before this runs.
            OrderContentActivity.order_rb_rob.setText("抢单（" + detailBean.getBidCount() + "）");
        } else {
            text_seen.setText("" + readCount);
            // 关注量
            text_focus.setText("" + collectCount);
            // 参与量
            text_participate.setText("" + bidCount);
            OrderContentActivity.order_rb_rob.setText("抢单（" + bidCount + "）");
        }
        // 终止合作按钮
        if (whetherOver.equals("1")) {
            // Shows the terminate button when whetherOver is "1". The final all-flags check may
            // still change it.
            layout_botton_10.setVisibility(View.VISIBLE);
        }
        // 订单关闭
        if (overCooperation.equals("1") || confimOver.equals("1")) {

            //按钮订单结束
            layout_botton_6.setVisibility(View.VISIBLE);
            // When the order is closed by either flag, button 6 is shown and both bid buttons are
            // hidden. This runs after the ownership checks, so it overrides them.
            layout_botton_1.setVisibility(View.GONE);
            layout_botton_4.setVisibility(View.GONE);

        }
        // This is the last write to layout_botton_10. It is hidden only when all nine flags are
        // "0" and shown otherwise. Example: an expired order with whetherCollection "1" ends with
        // the button visible.
        if (whetherCollection.equals("0") && wehterDelete.equals("0") && whetherBid.equals("0") && whetherDeleteCommentray.equals("0") && whetherEditCommentray.equals("0") && whetherAcctptCommentray.equals("0") && whetherOver.equals("0") && overCooperation.equals("0") && confimOver.equals("0")) {
            layout_botton_10.setVisibility(View.GONE);
        } else {
            layout_botton_10.setVisibility(View.VISIBLE);
        }
        //滚到顶部
        if (firstLoad) {
            // Posting defers the scroll and the loading-bar close to a later message on this
            // handler, after the updates above have been applied.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollViewExtend.smoothScrollTo(0, 0);
                    //finish该activity
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                }
            });
        } else {
            // In light mode the loading bar is closed at once, because there is no new content to
            // scroll.
            if (DialogActivity.dialogActivity != null) {
                //finish该activity
                DialogActivity.dialogActivity.finish();
                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
            } else {
                StartActivity.close = true;
            }
        }

        // Every later Init runs in light mode, and setUserVisibleHint switches to getButton.
        firstLoad = false;
    }

    /**
     * Configures the Universal Image Loader singleton: lower thread priority, one cached size per
     * image in memory, MD5-named disk files, newest requests first through LIFO, and debug
     * logging.
     */
    public void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Sets a list's height to fit all of its rows. It measures each row from the adapter, adds
     * them up, then adds one divider per item.
     */
    private void setPullLvHeight(Adapter adapter, MyListView pull) {
        int totalHeight = 0;

        int len = adapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = adapter.getView(i, null, pull);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = pull.getLayoutParams();
        // Example: three rows of 200 px and a 2 px divider give 600 + 2 × 3 = 606 px.
        params.height = totalHeight + pull.getDividerHeight() * pull.getCount();
        pull.setLayoutParams(params);
    }

    /**
     * Binds every view and attaches the listeners that do not depend on loaded data. Listeners
     * that need detailBean are attached later in the full Init.
     */
    private void initViews(View view) {
        erweima = (ImageView) view.findViewById(R.id.erweima);

        ll_caizhi = (AutoLinearLayout) view.findViewById(R.id.ll_caizhi);
        ll_danwei = (AutoLinearLayout) view.findViewById(R.id.ll_danwei);
        ll_dizhi = (AutoLinearLayout) view.findViewById(R.id.ll_dizhi);
        text_unit = (TextView) view.findViewById(R.id.text_unit);
        text_address = (TextView) view.findViewById(R.id.text_address);
        chuo = (ImageView) view.findViewById(R.id.chuo);
        label_recyclerview = (MyRecyclerView) view.findViewById(R.id.label_recyclerview);
        yaoqiu1 = (ImageView) view.findViewById(R.id.yaoqiu1);
        yaoqiu2 = (ImageView) view.findViewById(R.id.yaoqiu2);
        yaoqiu3 = (ImageView) view.findViewById(R.id.yaoqiu3);

        listview = (MyListView) view.findViewById(R.id.listview);
        // Large-list tap. A video path opens the player with its relative URL. An image opens the
        // gallery at position minus the video count, which works because videos come first.
        // Example: 2 videos and a tap at position 3 open image 1.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listviewArray.get(position).contains(".mp4")) {
                    Intent intent = new Intent(getActivity(), FangdaActivity.class);//播放视频
                    intent.putExtra("url", listviewArray.get(position));
                    startActivity(intent);
                } else {
                    Intent i = new Intent(getActivity(), MovePicActivity.class);//播放图片
                    i.putStringArrayListExtra("list", imageList);
                    // When there are more than three videos the list holds only videos, so this
                    // image branch is never taken there.
                    i.putExtra("position", position - videoListArray.size());
                    startActivity(i);
                }
            }
        });
        TextView text_dh = (TextView) view.findViewById(R.id.text_dh);
        text_dh.setText("外协订单号：  ");
        image_portrait = (ImageView) view.findViewById(R.id.image_portrait);
        scrollViewExtend = (ScrollViewExtend) view.findViewById(R.id.scrollViewExtend);
        image_certification = (ImageView) view.findViewById(R.id.image_certification);
        image_certification2 = (ImageView) view.findViewById(R.id.image_certification2);
        image_certification3 = (ImageView) view.findViewById(R.id.image_certification3);

        // The three badges open IdentityActivity with "3" for badge 1, "1" for the personal badge
        // and "2" for the enterprise badge.
        image_certification.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(getActivity(), IdentityActivity.class);
                intent.putExtra("Identity", "3");
                startActivity(intent);
            }
        });
        image_certification2.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(getActivity(), IdentityActivity.class);
                intent.putExtra("Identity", "1");
                startActivity(intent);
            }
        });
        image_certification3.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(getActivity(), IdentityActivity.class);
                intent.putExtra("Identity", "2");
                startActivity(intent);
            }
        });
        image_separate = (ImageView) view.findViewById(R.id.image_separate);
        text_title = (TextView) view.findViewById(R.id.text_title);
        text_order_id = (TextView) view.findViewById(R.id.text_order_id);
        name = (TextView) view.findViewById(R.id.name);
        union= (TextView) view.findViewById(R.id.union);
        ll_intro= (AutoLinearLayout) view.findViewById(R.id.ll_intro);
        text_countdown = (TextView) view.findViewById(R.id.text_countdown);
        text_countdown2 = (TextView) view.findViewById(R.id.text_countdown2);
        text_describe = (TextView) view.findViewById(R.id.text_describe);
        text_material = (TextView) view.findViewById(R.id.text_material);
        text_number = (TextView) view.findViewById(R.id.text_number);
        text_separate = (TextView) view.findViewById(R.id.text_separate);
        text_end_time = (TextView) view.findViewById(R.id.text_end_time);
        text_expect_time = (TextView) view.findViewById(R.id.text_expect_time);
        text_prompt = (TextView) view.findViewById(R.id.text_prompt);
        text_prompt2 = (TextView) view.findViewById(R.id.text_prompt2);
        text_seen = (TextView) view.findViewById(R.id.text_seen);
        text_focus = (TextView) view.findViewById(R.id.text_focus);
        text_participate = (TextView) view.findViewById(R.id.text_participate);
        text_location = (TextView) view.findViewById(R.id.text_location);
        layout_warning = (RelativeLayout) view.findViewById(R.id.layout_warning);
        // One MyClickListener class serves every bottom-bar, share and warning view and branches
        // on view id.
        layout_warning.setOnClickListener(new MyClickListener());
        layout_image = (RelativeLayout) view.findViewById(R.id.layout_image);
        gridview_2 = (MyGridView) view.findViewById(R.id.gridview_2);
        // Grid tap. The gallery index is the number of images already in the large list plus the
        // grid position. Example: 1 video and 5 images give a list of 4, so grid position 1 opens
        // 4 - 1 + 1 = 4, which is image 4.
        gridview_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (gridviewArray.get(position).contains(".mp4")) {
                    Intent intent = new Intent(getActivity(), FangdaActivity.class);//播放视频
                    intent.putExtra("url", gridviewArray.get(position));
                    startActivity(intent);
                } else {
                    Intent i = new Intent(getActivity(), MovePicActivity.class);//播放图片
                    i.putStringArrayListExtra("list", imageList);
                    i.putExtra("position", listviewArray.size() - videoListArray.size() + position);
                    startActivity(i);
                }

            }
        });
        layout_botton_fx = (RelativeLayout) view.findViewById(R.id.layout_botton_fx);
        layout_botton_fx.setOnClickListener(new MyClickListener());
        layout_bot_fx_wx = (LinearLayout) view.findViewById(R.id.layout_bot_fx_wx);
        layout_bot_fx_wx.setOnClickListener(new MyClickListener());

        layout_bot_fx_pyq = (LinearLayout) view.findViewById(R.id.layout_bot_fx_pyq);
        layout_bot_fx_pyq.setOnClickListener(new MyClickListener());

        layout_bot_fx_qq = (LinearLayout) view.findViewById(R.id.layout_bot_fx_qq);
        layout_bot_fx_qq.setOnClickListener(new MyClickListener());

        layout_bot_fx_xl = (LinearLayout) view.findViewById(R.id.layout_bot_fx_xl);
        layout_bot_fx_xl.setOnClickListener(new MyClickListener());

        layout_bot_fx_mb = (LinearLayout) view.findViewById(R.id.layout_bot_fx_mb);
        layout_bot_fx_mb.setOnClickListener(new MyClickListener());

        layout_botton_10 = (LinearLayout) view.findViewById(R.id.layout_botton_10);
        layout_botton_1 = (LinearLayout) view.findViewById(R.id.layout_botton_1);
        layout_botton_4 = (LinearLayout) view.findViewById(R.id.layout_botton_4);
        layout_botton_6 = (LinearLayout) view.findViewById(R.id.layout_botton_6);
        layout_bot_l_sc = (LinearLayout) view.findViewById(R.id.layout_bot_l_sc);
        layout_bot_l_sc.setOnClickListener(new MyClickListener());

        layout_bot_r_wyqd = (LinearLayout) view.findViewById(R.id.layout_bot_r_wyqd);
        layout_bot_r_wyqd.setOnClickListener(new MyClickListener());

        text_bot_l_sc = (ImageView) view.findViewById(R.id.text_bot_l_sc);
        text_bot_l_sc2 = (ImageView) view.findViewById(R.id.text_bot_l_sc2);

        layout_bot_l_xcly = (LinearLayout) view.findViewById(R.id.layout_bot_l_xcly);
        layout_bot_l_xcly.setOnClickListener(new MyClickListener());

        layout_bot_r_cxbj = (LinearLayout) view.findViewById(R.id.layout_bot_r_cxbj);
        layout_bot_r_cxbj.setOnClickListener(new MyClickListener());

        layout_bot_l_qrzz = (LinearLayout) view.findViewById(R.id.layout_bot_l_qrzz);
        layout_bot_l_qrzz.setOnClickListener(new MyClickListener());

        layout_bot_r_jshz = (LinearLayout) view.findViewById(R.id.layout_bot_r_jshz);
        layout_bot_r_jshz.setOnClickListener(new MyClickListener());
        remind=(TextView)view.findViewById(R.id.remind);
        text_yes_top = (ImageView) view.findViewById(R.id.text_yes_top);
        text_yes_top.setOnClickListener(new MyClickListener());
        // The finish-order button is bound by id only, and its tap starts netOverManufactureById.
        view.findViewById(R.id.layout_bot_r_wcdd).setOnClickListener(new MyClickListener());
    }

    // 点击事件
    class MyClickListener extends OnMultiClickListener {

        /**
         * OnMultiClickListener is the project's click base class, shown here only as a superclass,
         * and each case below is keyed by view id.
         */
        @Override
        public void onMultiClick(View v) {

            Intent intent;

            switch (v.getId()) {
                case R.id.text_yes_top://上方的分享按钮

                    // yes_top tracks the share panel: 0 means hidden and 1 means shown. Tapping
                    // the panel or one of its targets hides it and resets yes_top to 0.
                    if (yes_top == 0) {
                        layout_botton_fx.setVisibility(View.VISIBLE);
                        yes_top = 1;
                    } else {
                        layout_botton_fx.setVisibility(View.GONE);
                        yes_top = 0;
                    }
                    break;
                case R.id.layout_bot_l_sc://收藏
                    // Before the first detail load the flag is null and the tap is ignored. "0"
                    // starts a follow and anything else starts an unfollow, and each result
                    // redraws the buttons through getButton.
                    if (whetherCancleCollection == null) {
                        break;
                    }
                    if (whetherCancleCollection.equals("0")) {//加关注
                        showProgress.showProgress(getActivity());
                        new Thread(netAddSubscription).start();
                    } else {
                        showProgress.showProgress(getActivity());
                        new Thread(netDeleteSubscription).start();
                    }
                    break;
                // Bidding begins with a certification check. networkTask fetches the user's states
                // and handler case 8 decides whether the bid screen or a certification dialog
                // opens.
                case R.id.layout_bot_r_wyqd://我要抢单
                    StartActivity.close = false;
                    showProgress.showProgress(getActivity());
                    new Thread(networkTask).start();
                    break;
                // A second follow button with the same behavior as the one above, so either bar
                // layout can toggle following.
                case R.id.layout_bot_l_xcly://收藏
                    if (whetherCancleCollection == null) {
                        break;
                    }
                    if (whetherCancleCollection.equals("0")) {//加关注
                        showProgress.showProgress(getActivity());
                        new Thread(netAddSubscription).start();
                    } else {
                        showProgress.showProgress(getActivity());
                        new Thread(netDeleteSubscription).start();
                    }
                    break;
                // Editing a quote loads the user's existing commentary through qiangdan, which
                // opens the bid screen in edit mode.
                case R.id.layout_bot_r_cxbj://修改报价
                    StartActivity.close = false;
                    showProgress.showProgress(getActivity());
                    new Thread(qiangdan).start();
                    break;
                // Finishing the order has no confirmation step and posts message 6 when the server
                // answers.
                case R.id.layout_bot_r_wcdd://完成订单
                    showProgress.showProgress(getActivity());
                    new Thread(netOverManufactureById).start();
                    break;
                // Both termination buttons go through the same confirmation dialog: mode 1
                // terminates and mode 2 completes.
                case R.id.layout_bot_l_qrzz://确认终止
                    shouTermination(1);
                    break;
                case R.id.layout_bot_r_jshz://结算合作
                    shouTermination(2);
                    break;
                case R.id.layout_warning://举报
                    // The report button is ignored until flags are loaded. Owners, detected by
                    // either flag being "1", get a toast instead of the report screen.
                    if (wehterDelete == null) {
                        break;
                    }
                    // whetherAcctptCommentray is read without a null check. It is assigned
                    // together with wehterDelete in the same handler cases, so it is non-null
                    // whenever wehterDelete is.
                    if (wehterDelete.equals("1") || whetherAcctptCommentray.equals("1")) {
                        Toast.makeText(getActivity(), "您不能举报自己的订单", Toast.LENGTH_SHORT).show();
                    } else {
                        intent = new Intent(getActivity(), ProsecutionActivity.class);
                        intent.putExtra("businessType", businessType);
                        intent.putExtra("businessID", "" + detailBean.getId());
                        startActivity(intent);
                    }

                    break;
                // Tapping the panel background or any share target only hides the panel and resets
                // yes_top.
                case R.id.layout_botton_fx:
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top = 0;
                    break;
                case R.id.layout_bot_fx_wx://微信好友
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top = 0;
                    break;
                case R.id.layout_bot_fx_pyq:
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top = 0;
                    break;
                case R.id.layout_bot_fx_qq:
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top = 0;
                    break;
                case R.id.layout_bot_fx_xl:
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top = 0;
                    break;
                case R.id.layout_bot_fx_mb:
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top = 0;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows a modal confirmation dialog. type 1 means terminate and sends demandStatus "N"; any
     * other value means completion and sends "Y". The request result is handled in case 7.
     */
    private void shouTermination(final int type) {//1:终止 2：成交

        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_termination, null);
        dialog.setContentView(view);
        // The dialog cannot be dismissed by Back or by an outside touch, so the user must choose
        // one of the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView text_title = (TextView) view.findViewById(R.id.text_title);
        TextView text_no = (TextView) view.findViewById(R.id.text_no);
        TextView text_yes = (TextView) view.findViewById(R.id.text_yes);

        if (type == 1) {
            text_title.setText("您确定要终止合作么");
        } else {
            text_title.setText("您确认成交吗？");
        }
        text_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        text_yes.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dialog.dismiss();
                showProgress.showProgress(getActivity());
                // demandStatus is assigned before Thread.start, and start guarantees the new
                // thread sees that value.
                if (type == 1) {
                    demandStatus = "N";
                    new Thread(netDemandConfirmCompletion).start();//合作终止
                } else {
                    demandStatus = "Y";
                    new Thread(netDemandConfirmCompletion).start();//合作结束收赏金

                }
            }
        });
        dialog.show();
    }

    /**
     * Shows the earned coin count in a modal dialog. Its only button closes the whole order
     * screen.
     */
    private void shouReward(String reward) {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_reward, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView text_yes = (TextView) view.findViewById(R.id.text_yes);
        TextView text_title = (TextView) view.findViewById(R.id.text_title);
        // Example: a reward of "20" is placed between the fixed text parts as "您已获得20脉点奖励".
        text_title.setText("您已获得" + reward + "脉点奖励");
        text_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Finishes the host activity through its static reference, which removes this
                // fragment with it.
                OrderContentActivity.orderContentActivity.finish();

            }
        });
        dialog.show();
    }

    /**
     * Closes the shared loading screen. It finishes DialogActivity.dialogActivity with no
     * animation when it exists, and otherwise sets StartActivity.close so the pending loading
     * screen can close itself.
     */
    private void closeLoading() {
        if (DialogActivity.dialogActivity != null) {
            //finish该activity
            DialogActivity.dialogActivity.finish();
            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
        } else {
            StartActivity.close = true;
        }
    }

    /**
     * Posts to the handler because qiangdan calls it from a background thread, and both the toast
     * and closeLoading need the handler's thread.
     */
    private void onQuoteLoadFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                closeLoading();
                Toast.makeText(MyApplication.getContextObject(), "系统异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //刷新UI
    public void RefreshUi() {
        // Public entry for outside callers, the same sequence as a later visibility: open loading,
        // then refresh flags and counters.
        StartActivity.close = false;
        showProgress.showProgress(OrderContentActivity.orderContentActivity);
        getButton();
    }

    /**
     * Handles the return from the bid screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both bid launches use request code 1, so only a result code of 1 from
        // MyGrabSingleActivity refreshes the buttons and counters.
        if (requestCode == 1 && resultCode == 1) {
            StartActivity.close = false;
            showProgress.showProgress(OrderContentActivity.orderContentActivity);
            getButton();
        }
    }

    /**
     * Fetches the current user's certification states and always posts message 8. On a non-200
     * code the Bundle holds only retCode.
     */
    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getPersonalCenter)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                final String responseData = response.body().string();
                Log.i(TAG, responseData);

                JSONObject jsonObject2 = new JSONObject(responseData);
                String retCode = jsonObject2.getString("retCode");

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                if (retCode.equals("200")) {
                    String suIsCertified = jsonObject2.getString("suIsCertified");//个人
                    String sabIsCertified = jsonObject2.getString("sabIsCertified");//企业
                    data.putString("suIsCertified", suIsCertified);
                    // The enterprise state arrives as sabIsCertified and is stored under the
                    // "buIsCertified" key that case 8 reads.
                    data.putString("buIsCertified", sabIsCertified);

                }

                msg.what = 8;

                msg.setData(data);
                handler.sendMessage(msg);
            } catch (IOException e) {
                if (DialogActivity.dialogActivity != null) {
                    //finish该activity
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    //finish该activity
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };

    // 抢单
    Runnable qiangdan = new Runnable() {
        // Loads the commentary list for this order, with correlationTypeId "3" and beginId "0",
        // and opens the bid screen in edit mode with the first entry's id and text.
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();

            // correlationId is read again from the arguments here, so this request uses the same
            // value that was copied into mID.
            Bundle bundle2 = getArguments();
            RequestBody requestBody = new FormBody.Builder()
                    .add("correlationId", bundle2.getString("correlationId"))
                    .add("correlationTypeId", "3")
                    .add("beginId", "0")
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getInfoCommentary)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                final String responseData = response.body().string();
                Log.i("yudan", "抢单列表==" + responseData);

                JSONObject jsonObj = new JSONObject(responseData);

                String retCode = jsonObj.getString("retCode");
                // infoCommentaryCount must be present even though its value is not used. If it is
                // missing, getString throws and the failure path runs.
                jsonObj.getString("infoCommentaryCount");

                if (retCode.equals("200")) {

                    JSONArray jsonArray = jsonObj.getJSONArray("getInfoCommentaryVOList");

                    // Only the first entry is used. An empty array throws JSONException and leads
                    // to onQuoteLoadFailed.
                    JSONObject jsonObject2 = jsonArray.getJSONObject(0);


                    // Source "2" with the commentary id and text opens MyGrabSingleActivity in
                    // edit mode. Request code 1 lets onActivityResult refresh the buttons
                    // afterwards.
                    Intent intent3 = new Intent(getActivity(), MyGrabSingleActivity.class);
                    intent3.putExtra("source", "2");
                    intent3.putExtra("businessType", "3");
                    intent3.putExtra("mID", mID);
                    intent3.putExtra("id", jsonObject2.getString("commentaryId"));
                    intent3.putExtra("text", "" + jsonObject2.getString("commentaryText"));
                    intent3.putExtra("ownerSaId", "" + detailBean.getSaId());
                    startActivityForResult(intent3, 1);


                    if (DialogActivity.dialogActivity != null) {
                        //finish该activity
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }

                } else {
                    // A non-200 code and both exception paths end the same way: the loading bar
                    // closes and a system-error toast appears.
                    onQuoteLoadFailed();
                }


            } catch (IOException e) {
                Log.i("yudan", "抢单列表==" + e.toString());
                e.printStackTrace();
                onQuoteLoadFailed();
            } catch (JSONException e) {
                e.printStackTrace();
                onQuoteLoadFailed();
            }

        }
    };

    private class Clickable {

        public Clickable(View.OnClickListener onClickListener) {
        }
    }
}
