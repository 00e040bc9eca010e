/*
 * Shows the detail page of one published entry, identified by the correlationId argument, and lets
 * the viewer collect it, comment on it, report it, chat with its owner or call its contact number.
 * The first time the fragment becomes visible, netGetAdDetailById runs on a worker thread. It
 * fills the shared image, video, group and phone fields and posts message 0 to handler, which
 * builds the list adapters, copies the permission flags and calls Init. Later visibility changes,
 * RefreshUi, onActivityResult and successful actions call getButton instead. getButton refetches
 * only the flags and counters and posts message 9, so Init runs again with firstLoad false and
 * only recomputes buttons and counts. The progress view shown before a request is closed either by
 * finishing DialogActivity.dialogActivity or by setting StartActivity.close to true.
 */
package com.garnedor.mep.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.garnedor.mep.Bean.GgOrderDetailsBean;
import com.garnedor.mep.Bean.GroupBean;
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
import com.garnedor.mep.activity.OrderContentActivity3;
import com.garnedor.mep.activity.PersonalIntroduceActivity;
import com.garnedor.mep.activity.ProsecutionActivity;
import com.garnedor.mep.activity.SearchActivity2;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.adapter.GroupAdapter;
import com.garnedor.mep.adapter.MyLabelRecyclerAdapter3;
import com.garnedor.mep.adapter.OrderDetailsAdapter3;
import com.garnedor.mep.adapter.OrderRepeatAdapter3;
import com.garnedor.mep.attachment.QueryAttachment;
import com.garnedor.mep.customView.MyListView;
import com.garnedor.mep.customView.MyRecyclerView;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.ScrollViewExtend;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.letterView.SessionHelper;
import com.garnedor.mep.sideBar.sidebarView.SortAdapter;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.FlowLayoutManager;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.singleClass.SpaceItemDecoration;
import com.garnedor.mep.singleClass.TimeUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.session.module.Container;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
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
 * Declared Serializable; container is marked transient, so Java serialization of an instance skips
 * it. All other state lives in instance fields that are shared between the main thread and the
 * worker runnables below.
 */
public class OrderContentFragment3 extends Fragment implements  Serializable {

    private ImageView image_portrait,erweima,chuo;
    private ScrollViewExtend scrollViewExtend;
    private ImageView image_certification,image_certification2,image_certification3;
    private ImageView image_separate,image_fin,text_bot_l_sc,text_bot_l_sc2;
    private TextView text_title,text_order_id,text_name,text_countdown,text_countdown2,text_describe,text_end_time,text_expect_time,text_prompt,text_material;
    private TextView text_seen,text_focus,text_participate,text_location,text_separate;
    private RelativeLayout layout_image,layout_botton_fx,layout_warning;
    private LinearLayout layout_botton_10,layout_botton_1,layout_botton_4,layout_botton_6,layout_bot_l_sc,layout_bot_r_wyqd,layout_bot_r_qrxz,layout_bot_l_qrzz,layout_bot_l_xcly,layout_bot_r_cxbj,layout_bot_l_scqd,layout_bot_r_jshz;
    private LinearLayout layout_label_tab;
    private LinearLayout layout_bot_fx_wx,layout_bot_fx_pyq,layout_bot_fx_qq,layout_bot_fx_xl,layout_bot_fx_mb;
    private AutoRelativeLayout chat;
    /**
     * Absolute URLs (Urls.url prefixed) of every picture the gallery can open, filled once in
     * handler case 0. Top-level images come first, then group items whose URL does not contain
     * ".mp4". Both click listeners compute their gallery index against this order.
     */
    private ArrayList<String> imageList =new ArrayList<>();

    private MyLabelRecyclerAdapter3 adapter;
    private MyListView group_list;
    private GroupAdapter groupAdapter;
    private TextView remind,union;
    private MyListView listview;
    private MyRecyclerView label_recyclerview;

    private ArrayList<String> record;
    /**
     * Read back from the message 0 bundle. It feeds the label adapter, and the tag click handler
     * indexes it by the clicked position.
     */
    private ArrayList<GgOrderDetailsBean.TagListBean> tagListBean;
    private ArrayList<GgOrderDetailsBean.ImageListBean> imageListBean;
    private ArrayList<GgOrderDetailsBean.RepeatListBean> repeatListBean2;

    /**
     * Null until handler case 0 has run. Init, the chat dialog, the report, comment and grab
     * actions and netDemandConfirmCompletion all dereference it, so they depend on a successful
     * first load.
     */
    private GgOrderDetailsBean.AdDetailBean detailBean;

    private OrderDetailsAdapter3 orderDetailsAdapter;
    private OrderRepeatAdapter3 orderRepeatAdapter;
    private JSONArray jsonArrayId ;
    /**
     * City and province names taken from detailBean on the first Init. They are shown as
     * "AreaName2 AreaName" in text_location and passed to ErWeiMaActivity as "loc".
     */
    private String AreaName,AreaName2;
    /**
     * String form of detailBean.getId(), set in Init. The subscription, delete, end and confirm
     * requests send it as businessID or demandId, so those requests need Init to have run first.
     */
    private String businessID;//资源id
    private AutoLinearLayout ll_dial;

    /**
     * nickName comes from the full load. The three counters are written directly by the getButton
     * worker thread and only displayed when Init runs with firstLoad false.
     */
    private String nickName="",bidCount="",readCount="",collectCount="";
    /**
     * True until the end of the first Init. It chooses between the full fetch and getButton in
     * setUserVisibleHint, and it gates the one-time view setup blocks inside Init.
     */
    private boolean firstLoad =true;

    /**
     * Set from adDetail.contactNum by the worker thread. Init hides the dial row when it is empty
     * or the text "null", which is what org.json getString returns for a JSON null.
     */
    private String phone = "";
    /**
     * One GroupBean per groupList entry, holding the description and a single image or video urn.
     * It backs group_list, and its order is used in the gallery index calculation.
     */
    private List<GroupBean> groupBeanList = new ArrayList<>();
    private GroupBean groupBean ;
    /**
     * Relative urn paths of the top-level images and videos, appended by netGetAdDetailById.
     * listviewArray is built in handler case 0 as all videos followed by all images and backs
     * PicAdapter.
     */
    private List<String> imageListArray = new ArrayList<>();
    private List<String> videoListArray = new ArrayList<>();
    private List<String> listviewArray = new ArrayList<>();
    private String TAG = "yudan";
    /**
     * Defaults to "5" and is replaced by the businessType argument on first visibility. The
     * report, delete, end and confirm requests send this value, while the subscription requests
     * always send "5".
     */
    private String businessType = "5";
    /**
     * correlationId argument, sent as adID by both detail requests and as mID or correlationId by
     * the comment screens and qiangdan.
     */
    private String mID;//资源id

    /**
     * Sent as subID by netDeleteSubscription. Being private and never reassigned in this class, it
     * always goes out as the empty string.
     */
    private String subID = "";

    private  PicAdapter picAdapter;
    /**
     * Sent as demandStatus by netDemandConfirmCompletion. The only value this class ever gives it
     * is the empty string.
     */
    private String demandStatus = "";

    private int rz = 9999;

    /**
     * Server flags, compared against "1" or "0". They stay null until the first successful
     * response, which is why the collect and report click cases check for null before calling
     * equals.
     */
    private String whetherCollection,wehterDelete;//是否已收藏、是否已删除
    private String whetherBid,whetherDeleteCommentray;//是否已留言、是否能删除评论
    private String whetherEditCommentray,whetherAcctptCommentray;//是否能编辑评论、是否能接受评论
    private String whetherCancleCollection,whetherOver;//是否可以取消收藏、是否结束
    private String overDays;//结束时间

    /**
     * Tracks the share panel layout_botton_fx. The text_yes_top click toggles it, and every share
     * item or panel tap resets it to 0 together with hiding the panel.
     */
    private int yes_top = 0;//1为展示状态，0为隐藏状态
    private ImageView text_yes_top;
    private transient Container container;

    /**
     * Only inflates, binds views and configures the image loader. No data is requested here;
     * loading starts in setUserVisibleHint, so the listeners bound here read fields that are still
     * empty at this point.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order_content_fragment3,container, false);

        initViews(view);
        initImageLoader();
        return view;
    }

    /**
     * Relies on the hosting pager calling this hint. Each time the page becomes visible, the first
     * visit runs the full detail request and later visits run only the flag refresh.
     * StartActivity.close is reset to false before the progress is shown because every closing
     * path sets it back to true when no DialogActivity exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

            //isVisibleToUser这个boolean值表示:该Fragment的UI 用户是否可见
            if (isVisibleToUser) {
                if (firstLoad) {
                    // getArguments() must be non-null and carry both keys on the first visit.
                    // Later visits keep the mID and businessType read here.
                    mID = getArguments().getString("correlationId");
                    businessType = getArguments().getString("businessType");
                    StartActivity.close = false;
                    showProgress.showProgress(OrderContentActivity3.orderContentActivity3);
                    // The request runs on a plain thread. Its results reach the views only through
                    // handler message 0.
                    new Thread(netGetAdDetailById).start();
                } else {
                    StartActivity.close = false;
                    showProgress.showProgress(OrderContentActivity3.orderContentActivity3);
                    getButton();
                }
            }

    }
    /**
     * Posts the same getAdDetailById request as the full load but keeps only the permission flags
     * and the three counters, then sends message 9. The counters are assigned to fields here on
     * the worker thread before the message is sent, so Init can read them when case 9 calls it.
     * The nickName put into the bundle is the current field value; case 9 does not read it.
     */
    private void getButton() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new random uuid per request, signed as SHA-512 of uuid plus
                // MainActivity.token. Every request in this class builds its sign this way.
                String uuid = UUID.randomUUID().toString();
                RequestBody requestBody = new FormBody.Builder()
                        .add("uuid", uuid)
                        .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                        .add("saId",MainActivity.saId)
                        .add("adID",mID)
                        .build();
                Request request = new Request.Builder().url(Urls.getAdDetailById).header("Content-Type", "application/x-www-form-urlencoded").post(requestBody).build();
                try {
                    Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                    // A non-2xx response is closed and turned into an IOException so that it takes
                    // the same catch path as a network failure: progress closed, no message sent.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code" + response);
                    }
                    String responseData = response.body().string();
                    Log.e(OrderContentFragment3.this.TAG, "资源详情：" + responseData);
                    JSONObject object = new JSONObject(responseData);
                    // getString and getJSONObject throw JSONException when a key is missing, which
                    // also ends in the catch below without posting a message, so the flag fields
                    // keep their previous values.
                    String retCode = object.getString("retCode");
                    String whetherCollection = object.getString("whetherCollection");
                    String wehterDelete = object.getString("wehterDelete");
                    String whetherBid = object.getString("whetherBid");
                    String whetherDeleteCommentray = object.getString("whetherDeleteCommentray");
                    String whetherEditCommentray = object.getString("whetherEditCommentray");
                    String whetherAcctptCommentray = object.getString("whetherAcctptCommentray");
                    String whetherCancleCollection = object.getString("whetherCancleCollection");
                    String overDays = object.getString("overDays");
                    String whetherOver = object.getString("whetherOver");
                    JSONObject manufactureDetail = object.getJSONObject("adDetail");
                    bidCount = manufactureDetail.getString("bidCount");
                    readCount = manufactureDetail.getString("readCount");
                    collectCount = manufactureDetail.getString("collectCount");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("retCode", retCode);
                    data.putString("nickName", nickName);
                    data.putString("whetherCollection", whetherCollection);
                    data.putString("wehterDelete", wehterDelete);
                    data.putString("whetherBid", whetherBid);
                    data.putString("whetherDeleteCommentray", whetherDeleteCommentray);
                    data.putString("whetherEditCommentray", whetherEditCommentray);
                    data.putString("whetherAcctptCommentray", whetherAcctptCommentray);
                    data.putString("whetherCancleCollection", whetherCancleCollection);
                    data.putString("overDays", overDays);
                    data.putString("whetherOver", whetherOver);
                    msg.setData(data);
                    msg.what = 9;
                    handler.sendMessage(msg);

                } catch (IOException e) {
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else {
                        StartActivity.close = true;
                    }
                    e.printStackTrace();
                    Log.e(OrderContentFragment3.this.TAG, "失败：" + e);
                } catch (JSONException e) {
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else {
                        StartActivity.close = true;
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Binds every view and attaches the click listeners. None of the listeners work until data has
     * arrived, since they read imageList, listviewArray, groupBeanList and detailBean.
     */
    private void initViews(View view) {
        erweima = (ImageView) view.findViewById(R.id.erweima);
        chat = (AutoRelativeLayout) view.findViewById(R.id.chat);
        chuo = (ImageView) view.findViewById(R.id.chuo);
        union = (TextView) view.findViewById(R.id.union);
        group_list = (MyListView) view.findViewById(R.id.group_list);
        // A group row whose URL contains ".mp4" anywhere opens the video player with that relative
        // URL. Any other row opens the picture viewer over the full imageList.
        group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (groupBeanList.get(position).getUrl().contains(".mp4")){//视频进入播放页
                    Intent fangda = new Intent(getActivity(), FangdaActivity.class);
                    fangda.putExtra("url",groupBeanList.get(position).getUrl());
                    startActivity(fangda);}else{
                    Intent intent = new Intent(getActivity(), MovePicActivity.class);
                    intent.putStringArrayListExtra("list",imageList);
                    // imageList holds every top-level image first and then the non-video group
                    // items, so the gallery index is the number of top-level images plus the
                    // picture rows above this one. listviewArray.size() minus
                    // videoListArray.size() equals imageListArray.size().
                    int videosAbove = 0;
                    for (int i = 0; i < position; i++) {
                        if (groupBeanList.get(i).getUrl().contains(".mp4")) {
                            videosAbove++;
                        }
                    }
                    // Example: 3 top-level images and group rows [video, image, image]. Clicking
                    // row 2 counts 1 video above it, giving 3 + 2 - 1 = 4, and imageList is [img0,
                    // img1, img2, row1, row2], so index 4 is row 2.
                    intent.putExtra("position",listviewArray.size()-videoListArray.size()+position-videosAbove);//list需要放大图片的position
                    startActivity(intent);
                }


            }
        });
        label_recyclerview = (MyRecyclerView) view.findViewById(R.id.label_recyclerview);
        listview = (MyListView) view.findViewById(R.id.listview);
        // Rows come from listviewArray, where all videos precede all images. A video row opens the
        // player; an image row maps into the first part of imageList, which holds the top-level
        // images in the same order.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listviewArray.get(position).contains(".mp4")){//视频进入播放页
                    Intent fangda = new Intent(getActivity(), FangdaActivity.class);
                    fangda.putExtra("url",listviewArray.get(position));
                    startActivity(fangda);
                }else{
                    Intent intent = new Intent(getActivity(), MovePicActivity.class);
                    intent.putStringArrayListExtra("list",imageList);
                    // Example: 2 videos and 3 images give rows [v0, v1, i0, i1, i2]. Clicking
                    // position 3 (i1) sends 3 - 2 = 1, which is i1 in imageList.
                    intent.putExtra("position",position-videoListArray.size());//list需要放大图片的position
                    startActivity(intent);
                }

            }
        });
        ll_dial = (AutoLinearLayout) view.findViewById(R.id.ll_dial);
        TextView text_dh = ((TextView) view.findViewById(R.id.text_dh));
        // The label text is set in code rather than by the layout.
        text_dh.setText("资源单号：  ");
        image_portrait = (ImageView) view.findViewById(R.id.image_portrait);
        scrollViewExtend = (ScrollViewExtend) view.findViewById(R.id.scrollViewExtend);
        image_certification = (ImageView) view.findViewById(R.id.image_certification);
        image_certification2 = (ImageView) view.findViewById(R.id.image_certification2);
        image_certification3 = (ImageView) view.findViewById(R.id.image_certification3);
        // The three certification icons open IdentityActivity with "3", "1" and "2" respectively.
        // Init makes exactly one of them visible on the first load.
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
        text_name = (TextView) view.findViewById(R.id.name);
        text_countdown = (TextView) view.findViewById(R.id.text_countdown);
        // Both countdown texts start hidden, and nothing in this class makes them visible again.
        text_countdown.setVisibility(View.GONE);
        text_countdown2 = (TextView) view.findViewById(R.id.text_countdown2);
        text_countdown2.setVisibility(View.GONE);
        text_describe = (TextView) view.findViewById(R.id.text_describe);
        text_end_time = (TextView) view.findViewById(R.id.text_end_time);
        text_expect_time = (TextView) view.findViewById(R.id.text_expect_time);
        text_prompt = (TextView) view.findViewById(R.id.text_prompt);
        text_seen = (TextView) view.findViewById(R.id.text_seen);
        text_focus = (TextView) view.findViewById(R.id.text_focus);
        text_participate = (TextView) view.findViewById(R.id.text_participate);
        text_location = (TextView) view.findViewById(R.id.text_location);
        layout_warning = (RelativeLayout) view.findViewById(R.id.layout_warning);
        // Each action view gets its own MyClickListener instance; the instance dispatches on the
        // clicked view's id.
        layout_warning.setOnClickListener(new MyClickListener());
        layout_image = (RelativeLayout) view.findViewById(R.id.layout_image);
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
        layout_bot_l_scqd = (LinearLayout) view.findViewById(R.id.layout_bot_l_scqd);
        layout_bot_l_scqd.setOnClickListener(new MyClickListener());
        layout_bot_r_qrxz = (LinearLayout) view.findViewById(R.id.layout_bot_r_qrxz);
        layout_bot_r_qrxz.setOnClickListener(new MyClickListener());
        layout_bot_l_xcly = (LinearLayout) view.findViewById(R.id.layout_bot_l_xcly);
        layout_bot_l_xcly.setOnClickListener(new MyClickListener());
        layout_bot_r_cxbj = (LinearLayout) view.findViewById(R.id.layout_bot_r_cxbj);
        layout_bot_r_cxbj.setOnClickListener(new MyClickListener());
        layout_bot_l_qrzz = (LinearLayout) view.findViewById(R.id.layout_bot_l_qrzz);
        layout_bot_l_qrzz.setOnClickListener(new MyClickListener());
        layout_bot_r_jshz = (LinearLayout) view.findViewById(R.id.layout_bot_r_jshz);
        layout_bot_r_jshz.setOnClickListener(new MyClickListener());
        remind = (TextView) view.findViewById(R.id.remind);
        text_yes_top = (ImageView) view.findViewById(R.id.text_yes_top);
        // text_yes_top toggles the share panel through MyClickListener.
        text_yes_top.setOnClickListener(new MyClickListener());
    }

    private void InitSubID() {
    }


    /**
     * Full load for the first visit. The parsed image, video and group lists and phone are written
     * to fields on this worker thread, while the beans and flags travel in the message 0 bundle.
     * The lists are appended to and never cleared here. A missing key or a failed call closes the
     * progress and posts nothing.
     */
    Runnable netGetAdDetailById =new Runnable(){
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId",MainActivity.saId)
                    .add("adID",mID)
                    .build();
            Request request = new Request.Builder().url(Urls.getAdDetailById).header("Content-Type", "application/x-www-form-urlencoded").post(requestBody).build();
            try{
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()){
                    response.close();
                    throw new IOException("Unexpected code"+response);
                }
                String responseData = response.body().string();
                Log.e(TAG,"资源详情："+responseData);
                JSONObject object = new JSONObject(responseData);

                String retCode = object.getString("retCode");
                String whetherCollection = object.getString("whetherCollection");
                String wehterDelete = object.getString("wehterDelete");
                String whetherBid = object.getString("whetherBid");
                String whetherDeleteCommentray = object.getString("whetherDeleteCommentray");
                String whetherEditCommentray = object.getString("whetherEditCommentray");
                String whetherAcctptCommentray = object.getString("whetherAcctptCommentray");
                String whetherCancleCollection = object.getString("whetherCancleCollection");
                String overDays = object.getString("overDays");
                String whetherOver = object.getString("whetherOver");
                Gson gson = new Gson();
                // tagList, imageList, videoList, groupList and adDetail are all required; if any
                // is absent, getJSONArray or getJSONObject throws and the whole load is dropped.
                JSONArray tagList = object.getJSONArray("tagList");//存放标签数组
                JSONArray imageList = object.getJSONArray("imageList");
                JSONArray videoList = object.getJSONArray("videoList");
                JSONObject manufactureDetail = object.getJSONObject("adDetail");
                // Written to the field immediately, before the rest of the response has been
                // parsed.
                phone = manufactureDetail.getString("contactNum");
                String nickName = manufactureDetail.getString("nickName");
                // Only the urn of each entry is kept, in response order. That order decides
                // gallery indices later.
                for(int i=0;i<imageList.length();i++){
                    JSONObject jo = imageList.getJSONObject(i);
                    String urn = jo.getString("urn");
                    imageListArray.add(urn);
                }
                for(int i=0;i<videoList.length();i++){
                    JSONObject jo = videoList.getJSONObject(i);
                    String urn = jo.getString("urn");
                    videoListArray.add(urn);
                }

                // Each groupList entry holds a positional "group" array. Index 0 carries
                // infoAdExtend.introduction, index 1 an imageList and index 2 a videoList.
                JSONArray groupList = object.getJSONArray("groupList");
                for(int i=0;i<groupList.length();i++){
                    JSONObject jo = groupList.getJSONObject(i);
                    JSONArray group = jo.getJSONArray("group");
                    groupBean =new GroupBean();
                    groupBean.setDes(group.getJSONObject(0).getJSONObject("infoAdExtend").getString("introduction"));
                    // The row URL is the first image's urn, or the first video's urn when the
                    // image list is empty. If both lists are empty, getJSONObject(0) throws and
                    // the entire load is abandoned.
                    if (group.getJSONObject(1).getJSONArray("imageList").length()==0){
                        groupBean.setUrl(group.getJSONObject(2).getJSONArray("videoList").getJSONObject(0).getString("urn"));
                    }else {
                        groupBean.setUrl(group.getJSONObject(1).getJSONArray("imageList").getJSONObject(0).getString("urn"));
                    }
                    // groupBean is a field that is reassigned for every entry, so after the loop
                    // it points at the last group added.
                    groupBeanList.add(groupBean);
                }
                GgOrderDetailsBean.AdDetailBean detailBean =new GgOrderDetailsBean.AdDetailBean();
                Type objectType = new TypeToken<GgOrderDetailsBean.AdDetailBean>(){}.getType();
                // Gson maps the adDetail object onto the bean by field name. The instance created
                // on the line above is simply replaced.
                detailBean =gson.fromJson(manufactureDetail.toString(),objectType);
                ArrayList<GgOrderDetailsBean.TagListBean> tagListBean = new ArrayList<>();
                Type objectType1 = new TypeToken<ArrayList<GgOrderDetailsBean.TagListBean>>(){}.getType();
                // Tags and image entries are deserialized into typed lists, and the TypeToken
                // keeps the generic element type for Gson.
                tagListBean = gson.fromJson(tagList.toString(),objectType1);
                ArrayList<GgOrderDetailsBean.ImageListBean> imageListBean = new ArrayList<>();
                Type objectType2 = new TypeToken<ArrayList<GgOrderDetailsBean.ImageListBean>>(){}.getType();
                imageListBean = gson.fromJson(imageList.toString(),objectType2);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                data.putString("nickName",nickName);
                data.putString("whetherCollection",whetherCollection);
                data.putString("wehterDelete",wehterDelete);
                data.putString("whetherBid",whetherBid);
                data.putString("whetherDeleteCommentray",whetherDeleteCommentray);
                data.putString("whetherEditCommentray",whetherEditCommentray);
                data.putString("whetherAcctptCommentray",whetherAcctptCommentray);
                data.putString("whetherCancleCollection",whetherCancleCollection);
                data.putString("overDays",overDays);
                data.putString("whetherOver",whetherOver);
                Log.e(TAG,"detailBean:"+detailBean);
                Log.e(TAG,"tagListBean:"+tagListBean);
                Log.e(TAG,"imageListBean:"+imageListBean);
                // The bean and the two lists are stored as Serializable extras and read back and
                // cast in handler case 0.
                data.putSerializable("detailBean",detailBean);
                data.putSerializable("tagListBean",tagListBean);
                data.putSerializable("imageListBean",imageListBean);
                msg.setData(data);
                Log.e(TAG,"哈哈哈");
                // Code 0 selects the full-detail branch of handler.
                msg.what = 0;
                handler.sendMessage(msg);
            }catch (IOException e){
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
                Log.e(TAG,"失败："+e);
            }catch (JSONException e){
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };
    /**
     * Runs on the main thread from handler case 0 (firstLoad true) or case 9 (firstLoad false).
     * Blocks guarded by firstLoad bind data and listeners once, while the button visibility and
     * counter sections run every time. Setting firstLoad to false at the end keeps the one-time
     * blocks from running again.
     */
    private void Init() {
        if (firstLoad) {
            AreaName = detailBean.getCityAreaName();
            AreaName2 = detailBean.getPronAreaName();
            businessID =detailBean.getId()+"";
            // Loads the owner's avatar from Urls.url plus the bean's urn into a circular image.
            SortAdapter.showCircleImage(getActivity(), Urls.url + detailBean.getUrn(), image_portrait);
            // The avatar and the name both open the owner's profile with source "0".
            image_portrait.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    Intent intent = new Intent(getActivity(), PersonalIntroduceActivity.class);
                    intent.putExtra("source", "0");
                    intent.putExtra("saId", detailBean.getSaId()+"");
                    startActivity(intent);
                }
            });
            text_name.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    Intent intent = new Intent(getActivity(), PersonalIntroduceActivity.class);
                    intent.putExtra("source", "0");
                    intent.putExtra("saId", detailBean.getSaId()+"");
                    startActivity(intent);
                }
            });
            if (imageListBean.size() != 0) {
                GgOrderDetailsBean.ImageListBean imageListBean1 = imageListBean.get(0);
                String image = imageListBean1.getUrn();
            }
        }
        // The owner is detected by comparing MainActivity.saId with getSaId() as strings. For the
        // owner, a "1" in wehterDelete or whetherAcctptCommentray hides both comment rows.
        if (MainActivity.saId.equals(detailBean.getSaId() + "")) {
            if (wehterDelete.equals("1") || whetherAcctptCommentray.equals("1")) {
                layout_botton_4.setVisibility(View.GONE);
                layout_botton_1.setVisibility(View.GONE);
            }
        } else {
            Log.e(TAG, "detailBean.getId()" + detailBean.getId());
            businessID = detailBean.getId() + "";
            if (whetherCollection.equals("1")) {
                text_bot_l_sc.setImageResource(R.mipmap.xqxg08);
                text_bot_l_sc2.setImageResource(R.mipmap.xqxg08);
            }
            if (whetherCancleCollection.equals("1")) {
                text_bot_l_sc.setImageResource(R.mipmap.xqxg09);
                text_bot_l_sc2.setImageResource(R.mipmap.xqxg09);
            }

            if (whetherBid.equals("1")) {
                layout_botton_1.setVisibility(View.VISIBLE);
                layout_botton_4.setVisibility(View.GONE);
            }
            if (whetherAcctptCommentray.equals("1")) {
                layout_botton_1.setVisibility(View.GONE);
                layout_botton_4.setVisibility(View.GONE);
            }
            if (whetherDeleteCommentray.equals("1")) {
                layout_botton_1.setVisibility(View.GONE);
                layout_botton_4.setVisibility(View.VISIBLE);
            }
        }


        if (firstLoad) {
            text_title.setText(detailBean.getSubject() + "");
            text_order_id.setText(detailBean.getId() + "");
            Log.e(TAG, "BuName=" + detailBean.getBuName());
        }
        // These run for owner and viewer alike and after the branch above, so they can show rows
        // 10, 4 and 1 again even when the owner branch hid them.
        if (whetherDeleteCommentray.equals("1") || whetherEditCommentray.equals("1")) {
            layout_botton_10.setVisibility(View.VISIBLE);
            layout_botton_4.setVisibility(View.VISIBLE);
        }
        if (whetherBid.equals("1")) {
            layout_botton_10.setVisibility(View.VISIBLE);
            layout_botton_1.setVisibility(View.VISIBLE);
        }

        // One-time setup of the tag list: flow layout, 10-unit spacing and a fixed size.
        if (firstLoad) {
            adapter = new com.garnedor.mep.adapter.MyLabelRecyclerAdapter3(OrderContentFragment3.this.getActivity(), tagListBean);
            FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
            label_recyclerview.addItemDecoration(new SpaceItemDecoration(10));
            label_recyclerview.setLayoutManager(flowLayoutManager);
            label_recyclerview.setHasFixedSize(true);
            label_recyclerview.setAdapter(adapter);
            // A tag click opens SearchActivity2 with the entry's three area ids, its sysMenuId as
            // "type" and the clicked tag's name as "text".
            adapter.setOnItemClickListener(new MyLabelRecyclerAdapter3.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent2 = new Intent(OrderContentFragment3.this.getActivity(), SearchActivity2.class);
                    Bundle bun2 = new Bundle();
                    bun2.putString("areaID1", detailBean.getAreaId1() + "");
                    bun2.putString("areaID2", detailBean.getAreaId2() + "");
                    bun2.putString("areaID3", detailBean.getAreaId3() + "");
                    bun2.putString("type", detailBean.getSysMenuId() + "");
                    bun2.putString("text", tagListBean.get(position).getTagName() + "");
                    intent2.putExtras(bun2);
                    startActivity(intent2);
                }
            });


            // Here getSaId() is compared without string conversion. When the current user is the
            // owner, the chat entry is made INVISIBLE, so it keeps its space in the layout.
            if (MainActivity.saId.equals(detailBean.getSaId())) {
                chat.setVisibility(View.INVISIBLE);
            } else {
                chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before the dialog opens, the owner's NIM profile is requested if the
                        // local cache lacks it.
                        List<String> messageFromAccounts = new ArrayList<>();
                        messageFromAccounts.add(detailBean.getSaId());
                        collectAndRequestUnknownUserInfo(messageFromAccounts);
                        Dialog dialog = new Dialog(getActivity(),R.style.dialog);
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.clear_profile, null);
                        dialog.setContentView(view);
                        TextView title = (TextView) view.findViewById(R.id.title);
                        title.setText("是否将「" + detailBean.getSubject() + "」发送至聊天窗口中");
                        TextView cancel = (TextView) view.findViewById(R.id.cancel);
                        cancel.setText("联系他");
                        TextView sure = (TextView) view.findViewById(R.id.sure);
                        sure.setText("发送");
                        // The button labelled by cancel only opens the P2P session with the owner
                        // and sends nothing.
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SessionHelper.startP2PSession(MyApplication.getContextObject(), detailBean.getSaId());
                                dialog.dismiss();
                            }
                        });
                        // Builds a custom NIM attachment card (title, first image, province and
                        // city, time since updateDate, correlation type "5" and id), opens the
                        // session and sends the card to the owner.
                        sure.setOnClickListener(new OnMultiClickListener() {
                            @Override
                            public void onMultiClick(View v) {
                                TimeUtil timeUtil = new TimeUtil();
                                // The time text comes from TimeUtil.getTimeDifference2, given
                                // updateDate and the current time in milliseconds as a string.
                                String time = timeUtil.getTimeDifference2(detailBean.getUpdateDate(), System.currentTimeMillis() + "");
                                QueryAttachment attachment = new QueryAttachment();
                                attachment.setTitle(detailBean.getSubject());
                                // The card picture is the first top-level image, when there is
                                // one.
                                if (!imageListArray.isEmpty()) {
                                    attachment.setImage(Urls.url + imageListArray.get(0));
                                }
                                attachment.setAddress(detailBean.getPronAreaName() + " " + detailBean.getCityAreaName());
                                attachment.setTime(time);
                                attachment.setCorrelationTypeId("5");
                                attachment.setCorrelationId(detailBean.getId() + "");
                                IMMessage message = MessageBuilder.createCustomMessage(detailBean.getSaId(), SessionTypeEnum.P2P, attachment);
                                SessionHelper.startP2PSession(MyApplication.getContextObject(), detailBean.getSaId());
                                NIMClient.getService(MsgService.class).sendMessage(message, false);
                                dialog.dismiss();

                            }
                        });
                        dialog.show();
                    }
                });
            }

            // Status ids "5", "1" and "3" leave chuo hidden; any other status shows it.
            if (detailBean.getStatusId().equals("5") || detailBean.getStatusId().equals("1") || detailBean.getStatusId().equals("3")) {
            } else {
                chuo.setVisibility(View.VISIBLE);
            }
            text_name.setText(nickName);
            // Both branches set union to BuName, so the outcome is that union shows BuName
            // whenever BuIsCertified is "2" and otherwise keeps its layout text.
            if (detailBean.getUIsCertified()!=null&&detailBean.getUIsCertified().equals("2")&&detailBean.getBuIsCertified() != null && detailBean.getBuIsCertified().equals("2")) {
                union.setText(detailBean.getBuName());
            } else if (detailBean.getBuIsCertified() != null && detailBean.getBuIsCertified().equals("2")) {
                if (detailBean.getPersonName() == null) {
                    union.setText(detailBean.getBuName());
                } else {
                    union.setText(detailBean.getBuName());
                }
            }
            detailBean.getDueDate();
            // When overDays lacks the expiry marker text, both countdown texts are cleared; they
            // remain hidden from initViews either way.
            boolean a = overDays.contains("已过期");
            if (a == false) {
                text_countdown.setText("");
                text_countdown2.setText("");
            }

            // Exactly one icon is shown. BuIsCertified "2" shows certification3; otherwise
            // SuIsCertified "2" shows certification2; every other case, nulls included, shows
            // certification.
            if (detailBean.getBuIsCertified() != null) {
                if (detailBean.getBuIsCertified().equals("2")) {

                    image_certification3.setVisibility(View.VISIBLE);
                } else if (detailBean.getSuIsCertified() != null) {
                    if (detailBean.getSuIsCertified().equals("2")) {

                        image_certification2.setVisibility(View.VISIBLE);
                    } else {

                        image_certification.setVisibility(View.VISIBLE);
                    }
                } else {

                    image_certification.setVisibility(View.VISIBLE);
                }
            } else if (detailBean.getSuIsCertified() != null) {
                if (detailBean.getSuIsCertified().equals("2")) {

                    image_certification2.setVisibility(View.VISIBLE);
                } else {

                    image_certification.setVisibility(View.VISIBLE);
                }

            } else {

                image_certification.setVisibility(View.VISIBLE);
            }

            text_describe.setText(detailBean.getIntroduction().toString() + "");
            // The dial row is hidden when there is no usable number, so the click listener is
            // attached only when a number exists.
            if(phone.equals("")||phone.equals("null")){
                ll_dial.setVisibility(View.GONE);
            }else {
                ll_dial.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        // With CALL_PHONE already granted, the number is dialled directly.
                        // Otherwise the permission is requested with code 1, and
                        // onRequestPermissionsResult places the call after a grant.
                        if (ContextCompat.checkSelfPermission(getActivity(),//判断权限
                                Manifest.permission.CALL_PHONE)
                                == PackageManager.PERMISSION_GRANTED){//已经授权后
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                    startActivity(intent);
                                }
                        else//未授权
                        {
                            requestPermissions(//请求授权（结果回到本 fragment 的 onRequestPermissionsResult）
                                    new String[]{android.Manifest.permission.CALL_PHONE},1);
                        }
                    }
                });
            }
            text_prompt.setVisibility(View.GONE);
            text_location.setText(AreaName2 + " " + AreaName);

            // An entry in status "1" only shows a toast; any other status opens ErWeiMaActivity
            // with the id, type "5", title and location.
            erweima.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detailBean.getStatusId().equals("1")) {
                        Toast.makeText(getActivity(), "等待审核", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), ErWeiMaActivity.class);
                        intent.putExtra("orderId", mID);
                        intent.putExtra("type", "5");
                        intent.putExtra("title", detailBean.getSubject());
                        intent.putExtra("loc", AreaName2 + " " + AreaName);
                        startActivity(intent);
                    }
                }
            });
        }
        // The first load takes the counters from the bean. Later runs use the strings written by
        // getButton. Both paths also update the comment tab label on OrderContentActivity3 through
        // its static field.
        if (firstLoad) {
            text_seen.setText(detailBean.getReadCount() + "");
            text_focus.setText(detailBean.getCollectCount() + "");
            text_participate.setText(detailBean.getBidCount() + "");
            OrderContentActivity3.order_rb_rob.setText("留言（" + detailBean.getBidCount() + "）");
        } else {
            text_seen.setText(readCount + "");
            text_focus.setText(collectCount + "");
            text_participate.setText(bidCount + "");
            OrderContentActivity3.order_rb_rob.setText("留言（" + bidCount + "）");
        }

        if (firstLoad) {
            // Posting to handler defers the scroll to the top and the progress close until the
            // current message has finished, after the adapters above are attached. Later runs
            // close the progress immediately.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollViewExtend.smoothScrollTo(0, 0);
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else {
                        StartActivity.close = true;
                    }
                }
            });
        }else {
            if (DialogActivity.dialogActivity != null) {
                DialogActivity.dialogActivity.finish();
                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
            }else {
                StartActivity.close = true;
            }
        }

        firstLoad = false;


    }
    /**
     * Configures the global ImageLoader singleton: background threads at reduced priority, LIFO
     * task order, one cached size per image in memory and MD5-named disk cache files. It is called
     * from every onCreateView.
     */
    public void initImageLoader(){
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getActivity())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(configuration);
    }
    /**
     * Bound to the looper of the thread that constructs the fragment. All view updates from the
     * worker runnables happen here. Message codes: 0 full detail, 2 netDeleteSubscription, 3
     * netAddSubscription, 4 netDeleteDemand, 6 netOverManufactureById, 7
     * netDemandConfirmCompletion, 9 getButton. A retCode of "200" is success. "9999" shows 系统异常.
     * "8888" restarts at LoginActivity in a cleared task. Any other code only closes the progress.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                // A non-200 result closes the progress here. On 200 the progress is closed later,
                // at the end of Init.
                case 0:
                    Bundle data = msg.getData();
                    String retCode = data.getString("retCode");
                    if (!retCode.equals("200")) {
                        closeProgress();
                    }
                    if(retCode.equals("200")){
                        // Builds the gallery list: all top-level images, then non-video group
                        // URLs. Both click listeners depend on this order.
                        for(int j=0;j<imageListArray.size();j++){
                            String str = Urls.url+imageListArray.get(j);
                            imageList.add(str);
                        }
                        for(int j=0;j<groupBeanList.size();j++){
                            String str = Urls.url+groupBeanList.get(j).getUrl();
                            if (!str.contains(".mp4"))//视频不加入图片列表
                            {imageList.add(str);}
                        }
                        // Videos are added before images. PicAdapter and the listview click index
                        // both assume this order.
                        listviewArray.addAll(videoListArray);
                        listviewArray.addAll(imageListArray);
                        groupAdapter = new GroupAdapter(groupBeanList, OrderContentFragment3.this.getActivity());
                        group_list.setAdapter(groupAdapter);
                        picAdapter = new PicAdapter();
                        listview.setAdapter(picAdapter);
                        // The flags are copied into fields before Init, because Init reads them
                        // all. A missing key in the bundle would come back as null.
                        whetherCollection = data.getString("whetherCollection");
                        wehterDelete = data.getString("wehterDelete");
                        whetherBid = data.getString("whetherBid");
                        whetherDeleteCommentray = data.getString("whetherDeleteCommentray");
                        whetherEditCommentray = data.getString("whetherEditCommentray");
                        whetherAcctptCommentray = data.getString("whetherAcctptCommentray");
                        whetherCancleCollection = data.getString("whetherCancleCollection");
                        overDays = data.getString("overDays");
                        whetherOver = data.getString("whetherOver");
                        nickName = data.getString("nickName");
                        detailBean = (GgOrderDetailsBean.AdDetailBean) data.getSerializable("detailBean");
                        tagListBean = new ArrayList<>();
                        tagListBean = (ArrayList<GgOrderDetailsBean.TagListBean>) data.getSerializable("tagListBean");
                        imageListBean = new ArrayList<>();
                        imageListBean = (ArrayList<GgOrderDetailsBean.ImageListBean>) data.getSerializable("imageListBean");
                        // Init needs detailBean, tagListBean and imageListBean assigned first,
                        // which the lines above do.
                        Init();

                    }else if(retCode.equals("9999")){
                        Toast.makeText(OrderContentFragment3.this.getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if(retCode.equals("8888")){
                        Intent intent = (new Intent(getActivity(), LoginActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    break;
                // Collect and uncollect results (codes 2 and 3) close the progress first. On 200
                // with res "true", a new progress is shown and getButton refreshes the collection
                // flags. res came from optString, so an absent value is "" and causes no refresh.
                case 2:
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else {
                        StartActivity.close = true;
                    }
                    Bundle data2 = msg.getData();
                    String retCode2 = data2.getString("retCode");
                    String res = data2.getString("res");
                    if(retCode2.equals("200")){

                        if(res.equals("true")){
                        StartActivity.close = false;
                        showProgress.showProgress(OrderContentActivity3.orderContentActivity3);
                        getButton();
                    }}else if(retCode2.equals("9999")){
                        Toast.makeText(OrderContentFragment3.this.getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if(retCode2.equals("8888")){
                        Intent intent = (new Intent(getActivity(), LoginActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    break;
                case 3:
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else {
                        StartActivity.close = true;
                    }
                    Bundle data3 = msg.getData();
                    String retCode3 = data3.getString("retCode");
                    String result = data3.getString("res");
                    if(retCode3.equals("200")){

                        if(result.equals("true")){
                        StartActivity.close = false;
                        showProgress.showProgress(OrderContentActivity3.orderContentActivity3);
                        getButton();
                    }}else if(retCode3.equals("9999")){
                        Toast.makeText(OrderContentFragment3.this.getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if(retCode3.equals("8888")){
                        Intent intent = (new Intent(getActivity(), LoginActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    break;
                // A successful delete shows the server's retMessage and finishes the host activity
                // through its static reference.
                case 4:
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else {
                        StartActivity.close = true;
                    }
                    Bundle data4 = msg.getData();
                    String retCode4 = data4.getString("retCode");
                    String retMessage = data4.getString("retMessage");
                    if(retCode4.equals("200")){
                        Toast.makeText(OrderContentFragment3.this.getActivity(), retMessage, Toast.LENGTH_SHORT).show();
                        OrderContentActivity3.orderContentActivity3.finish();
                    }else if(retCode4.equals("9999")){
                        Toast.makeText(OrderContentFragment3.this.getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if(retCode4.equals("8888")){
                        Intent intent = (new Intent(getActivity(), LoginActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    break;
                // A successful end shows a fixed toast and finishes the host activity.
                case 6://订单结束
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else {
                        StartActivity.close = true;
                    }
                    Bundle data6 = msg.getData();
                    String retCode6 = data6.getString("retCode");
                    String retMessage6 = data6.getString("retMessage");
                    data6.getString("subID");
                    if(retCode6.equals("200")){
                        Toast.makeText(OrderContentFragment3.this.getActivity(), "订单已结束", Toast.LENGTH_SHORT).show();
                        OrderContentActivity3.orderContentActivity3.finish();
                    }else if(retCode6.equals("9999")){
                        Toast.makeText(OrderContentFragment3.this.getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if(retCode6.equals("8888")){
                        Intent intent = (new Intent(getActivity(), LoginActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    break;
                // A successful confirmation refreshes the flags through getButton. Unlike the
                // other cases, 8888 here only shows a toast and does not return to login.
                case 7://合作完成，知晓了

                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else {
                        StartActivity.close = true;
                    }
                    Bundle data7 = msg.getData();
                    String retCode7 = data7.getString("retCode");
                    String retMessage7 = data7.getString("retMessage");
                    if(retCode7.equals("200")){
                        StartActivity.close = false;
                        showProgress.showProgress(OrderContentFragment3.this.getActivity());
                        getButton();
                    }else if(retCode7.equals("9999")){
                        Toast.makeText(OrderContentFragment3.this.getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if(retCode7.equals("8888")){
                        Toast.makeText(OrderContentFragment3.this.getActivity(), "token不正确", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Only the flags are taken from the bundle. The counters were already written by
                // the getButton thread, and Init with firstLoad false shows them.
                case 9:
                    Bundle data9 = msg.getData();
                    String retCode9 = data9.getString("retCode");
                    if (!retCode9.equals("200")) {
                        closeProgress();
                    }
                    if(retCode9.equals("200")){
                        whetherCollection = data9.getString("whetherCollection");
                        wehterDelete = data9.getString("wehterDelete");
                        whetherBid = data9.getString("whetherBid");
                        whetherDeleteCommentray = data9.getString("whetherDeleteCommentray");
                        whetherEditCommentray = data9.getString("whetherEditCommentray");
                        whetherAcctptCommentray = data9.getString("whetherAcctptCommentray");
                        whetherCancleCollection = data9.getString("whetherCancleCollection");
                        overDays = data9.getString("overDays");
                        whetherOver = data9.getString("whetherOver");
                        Init();
                    }else if(retCode9.equals("9999")){
                        Toast.makeText(OrderContentFragment3.this.getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if(retCode9.equals("8888")){
                        Intent intent = (new Intent(getActivity(), LoginActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Handles every action view bound in initViews by switching on the view id. The intent and
     * bundle created at the top are used only by the cases that build their own.
     */
    class MyClickListener extends OnMultiClickListener{
        @Override
        public void onMultiClick(View v) {
            Intent intent1;
            Intent intent;
            Intent intent2;
            Bundle bun;
            intent = new Intent(getActivity(),SearchActivity2.class);
            bun = new Bundle();
            switch (v.getId()){
                // Each share item only hides the panel and resets yes_top; no sharing call is made
                // here.
                case R.id.layout_bot_fx_wx:
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top=0;
                    break;
                case R.id.layout_bot_fx_pyq:
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top=0;
                    break;
                case R.id.layout_bot_fx_qq:
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top=0;
                    break;
                case R.id.layout_bot_fx_xl:
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top=0;
                    break;
                case R.id.layout_bot_fx_mb:
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top=0;
                    break;
                // The panel is shown when yes_top is 0 and hidden otherwise, and yes_top is
                // flipped to match.
                case R.id.text_yes_top:
                    if(yes_top==0){//显示
                        layout_botton_fx.setVisibility(View.VISIBLE);
                        yes_top=1;
                    }else {//隐藏
                        layout_botton_fx.setVisibility(View.GONE);
                        yes_top=0;
                    }
                    break;
                // whetherCancleCollection "0" starts netAddSubscription; any other non-null value
                // starts netDeleteSubscription. Null means the flags have not loaded yet, so the
                // tap is ignored.
                case R.id.layout_bot_l_sc:
                    if (whetherCancleCollection == null) {
                        break;
                    }
                    if(whetherCancleCollection.equals("0")){
                        showProgress.showProgress(getActivity());
                        new Thread(netAddSubscription).start();
                    }else{
                        showProgress.showProgress(getActivity());
                        new Thread(netDeleteSubscription).start();
                    }
                    break;

                // Opens the comment screen in source "1" mode with request code 1. A result code
                // of 1 comes back through onActivityResult and triggers a refresh.
                case R.id.layout_bot_r_wyqd://我要抢单
                    intent = new Intent(getActivity(), MyGrabSingleActivity.class);
                    intent.putExtra("source", "1");
                    intent.putExtra("businessType", "5");
                    intent.putExtra("mID", mID);
                    intent.putExtra("ownerSaId",detailBean.getSaId()+"");
                    startActivityForResult(intent,1);
                    break;
                // Same collect and uncollect toggle as layout_bot_l_sc.
                case R.id.layout_bot_l_xcly:
                    if (whetherCancleCollection == null) {
                        break;
                    }
                    if(whetherCancleCollection.equals("0")){
                        showProgress.showProgress(getActivity());
                        new Thread(netAddSubscription).start();
                    }else{
                        showProgress.showProgress(getActivity());
                        new Thread(netDeleteSubscription).start();
                    }

                    break;
                // qiangdan fetches the first comment and opens it for editing. It closes the
                // progress itself.
                case R.id.layout_bot_r_cxbj:
                    StartActivity.close = false;
                    showProgress.showProgress(getActivity());
                    new Thread(qiangdan).start();
                    break;
                // A "1" in wehterDelete or whetherAcctptCommentray blocks the report with a toast;
                // otherwise ProsecutionActivity opens with businessType and the entry id.
                case R.id.layout_warning:
                    if (wehterDelete == null) {
                        break;
                    }
                    if(wehterDelete.equals("1")||whetherAcctptCommentray.equals("1")){
                        Toast.makeText(getActivity(), "您不能举报自己的订单", Toast.LENGTH_SHORT).show();
                    }else{
                        intent1 = new Intent(getActivity(), ProsecutionActivity.class);
                        intent1.putExtra("businessType", businessType);
                        intent1.putExtra("businessID", detailBean.getId() + "");
                        startActivity(intent1);
                    }
                    break;
                // Tapping the panel background hides it in the same way as choosing an item.
                case R.id.layout_botton_fx:
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top=0;
                    break;
                default:

                    break;
            }
        }
    }

    /**
     * Builds one row per listviewArray entry. Video entries show the isVideo overlay and load a
     * picture from the same path with ".mp4" replaced by ".jpg".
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
            // A new row view is inflated on every call; convertView is not reused.
            View view = getActivity().getLayoutInflater().inflate(R.layout.big_pic_layout, null);
            ImageView bigpic = (ImageView) view.findViewById(R.id.bigpic);
            ImageView isVideo = (ImageView) view.findViewById(R.id.isVideo);
            if (listviewArray.get(position).contains(".mp4")){
                isVideo.setVisibility(View.VISIBLE);
            }else {
                isVideo.setVisibility(View.GONE);
            }
            if (listviewArray.get(position).contains(".gif")){

                // GIFs load a still thumbnail. The path is split at its last dot and "-thumb." is
                // inserted before the extension, so "p/a.gif" becomes Urls.url + "p/a-thumb.gif".
                String[] str_temp2 = listviewArray.get(position).replace(".mp4",".jpg").split("\\.(?=[^.]*$)");
                String strUrl2 = Urls.url + str_temp2[0] + "-thumb." + str_temp2[1];
                Glide.with(getActivity()).load(strUrl2).placeholder(R.mipmap.default_img).into(bigpic);
            }else {
                // Example: "v/b.mp4" loads Urls.url + "v/b.jpg", and "p/c.png" loads Urls.url +
                // "p/c.png", with default_img as placeholder while loading.
                Glide.with(OrderContentFragment3.this.getActivity()).load(Urls.url+listviewArray.get(position).replace(".mp4",".jpg")).placeholder(R.mipmap.default_img).into(bigpic);
            }
            return view;
    }
    }

    /**
     * Adds the collection for businessID with businessType "5" and posts message 3 with retCode
     * and res. Since businessID is set in Init, this is only meaningful after the first load.
     * Failures close the progress and post nothing.
     */
    Runnable netAddSubscription =new Runnable(){
        @Override
        public void run() {
            // 要执行的内容
            try {
                String uuid = UUID.randomUUID().toString();
                RequestBody body = new FormBody.Builder()
                        .add("uuid",uuid)
                        .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                        .add("saId",MainActivity.saId)
                        .add("businessID",businessID)
                        .add("businessType","5")
                        .build();
                Request request = new Request.Builder().url(Urls.addSubscription)
                        .header("Content-Type","application/x-www-form-urlencoded").post(body).build();
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()){
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e(TAG, "关注：" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                final String retCode = jsonObject.getString("retCode");
                // optString returns "" when res is absent, and case 3 then skips the refresh.
                String res = jsonObject.optString("res");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                data.putString("res",res);
                msg.setData(data);
                msg.what = 3;
                handler.sendMessage(msg);
            } catch (IOException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }};
    /**
     * Removes the collection and posts message 2 with retCode and res. Besides businessID and type
     * "5" it sends subID. Failures go through closeProgress and post nothing.
     */
    Runnable netDeleteSubscription =new Runnable(){
        @Override
        public void run() {
            // 要执行的内容
            try {
                String uuid = UUID.randomUUID().toString();
                RequestBody body = new FormBody.Builder()
                        .add("uuid",uuid)
                        .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                        .add("saId",MainActivity.saId)
                        .add("businessID",businessID)
                        .add("businessType","5")
                        .add("subID",subID)
                        .build();
                Request request = new Request.Builder().url(Urls.deleteSubscription)
                        .header("Content-Type","application/x-www-form-urlencoded").post(body).build();
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()){
                    response.close();
                    throw new IOException("Unexpected code"+response);
                }
                String responseData = response.body().string();
                Log.e(TAG, "取消关注：" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                final String retCode = jsonObject.getString("retCode");
                String res = jsonObject.optString("res");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                data.putString("res",res);
                msg.setData(data);
                msg.what = 2;
                handler.sendMessage(msg);
            } catch (IOException e) {
                closeProgress();
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
            } catch (JSONException e) {
                closeProgress();
                e.printStackTrace();
            }
        }
    };
    /**
     * Deletes the entry as demandId and demandType and posts message 4. retMessage is required,
     * and handler shows it on success.
     */
    Runnable netDeleteDemand =new Runnable(){
        @Override
        public void run() {
            // 要执行的内容
            try {
                String uuid = UUID.randomUUID().toString();
                RequestBody body = new FormBody.Builder()
                        .add("uuid",uuid)
                        .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                        .add("demandId",businessID)
                        .add("demandType",businessType)
                        .add("saId",MainActivity.saId)
                        .build();
                Request request = new Request.Builder().url(Urls.deleteDemand)
                        .header("Content-Type","application/x-www-form-urlencoded").post(body).build();
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()){
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e(TAG, "放弃订单：" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                final String retCode = jsonObject.getString("retCode");
                String retMessage = jsonObject.getString("retMessage");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                data.putString("retMessage",retMessage);
                msg.setData(data);
                msg.what = 4;
                handler.sendMessage(msg);
            } catch (IOException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };
    /**
     * Ends the entry and posts message 6. subID is read with optString and passed along in the
     * bundle.
     */
    Runnable netOverManufactureById =new Runnable(){//订单结束
        @Override
        public void run() {
            // 要执行的内容
            try {
                String uuid = UUID.randomUUID().toString();
                RequestBody body = new FormBody.Builder()
                        .add("uuid",uuid)
                        .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                        .add("businessType",businessType)
                        .add("saId",MainActivity.saId)
                        .add("businessID",businessID)
                        .build();
                Request request = new Request.Builder().url(Urls.overManufactureById)
                        .header("Content-Type","application/x-www-form-urlencoded").post(body).build();
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()){
                    response.close();
                    throw new IOException("Unexpected code"+response);
                }
                String responseData = response.body().string();
                Log.e(TAG, "订单结束：" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                final String retCode = jsonObject.getString("retCode");
                String retMessage = jsonObject.getString("retMessage");
                String subID = jsonObject.optString("subID");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                data.putString("retMessage",retMessage);
                data.putString("subID",subID);
                msg.setData(data);
                msg.what = 6;
                handler.sendMessage(msg);
            } catch (IOException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };
    /**
     * Sends the owner as saId_A and the current user as saId_B, together with businessID and
     * demandStatus, then posts message 7. It reads detailBean, so it needs a completed first load.
     */
    Runnable netDemandConfirmCompletion =new Runnable(){
        @Override
        public void run() {
            // 要执行的内容
            try {
                String uuid = UUID.randomUUID().toString();
                RequestBody body = new FormBody.Builder()
                        .add("uuid",uuid)
                        .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                        .add("demandType",businessType)
                        .add("saId_A",detailBean.getSaId()+"")
                        .add("saId_B",MainActivity.saId)
                        .add("demandId",businessID)
                        .add("demandStatus",demandStatus+"")
                        .build();
                Request request = new Request.Builder().url(Urls.demandConfirmCompletion)
                        .header("Content-Type","application/x-www-form-urlencoded").post(body).build();
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()){
                    response.close();
                    throw new IOException("Unexpected code"+response);
                }
                String responseData = response.body().string();
                Log.e(TAG, "结束合作与确认终止：" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                final String retCode = jsonObject.getString("retCode");
                String retMessage = jsonObject.getString("retMessage");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                data.putString("retMessage",retMessage);
                msg.setData(data);
                msg.what = 7;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else {
                    StartActivity.close = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else {
                    StartActivity.close = true;
                }
            }
        }
    };
    /**
     * Loads comments from beginId 0 and opens the editor on the first one. With an empty list,
     * getJSONObject(0) throws and nothing opens. The progress is closed on every path.
     */
    Runnable qiangdan =new Runnable(){//取第一条留言后进入编辑页
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody body = new FormBody.Builder()
                    .add("correlationId",mID)
                    .add("correlationTypeId","5")
                    .add("beginId","0")
                    .add("saId",MainActivity.saId)
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .build();
            Request request = new Request.Builder().url(Urls.getInfoCommentary)
                    .header("Content-Type","application/x-www-form-urlencoded").post(body).build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()){
                    response.close();
                    throw new IOException("Unexpected code"+response);
                }
                String responseData = response.body().string();
                Log.i("yudan", "抢单列表==" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode = jsonObject.getString("retCode");
                // The count key must exist or a JSONException is thrown.
                jsonObject.getString("infoCommentaryCount");
                if (retCode.equals("200")){
                    // Takes the first element of the comment list returned from beginId 0.
                    JSONObject commentary = jsonObject.getJSONArray("getInfoCommentaryVOList").getJSONObject(0);
                    Intent intent = new Intent(getActivity(), MyGrabSingleActivity.class);
                    intent.putExtra("source", "2");
                    intent.putExtra("businessType", "5");
                    intent.putExtra("mID", mID);
                    intent.putExtra("id", commentary.getString("commentaryId"));
                    intent.putExtra("text", commentary.getString("commentaryText") + "");
                    intent.putExtra("ownerSaId", detailBean.getSaId() + "");
                    // Request code 1 routes the editor's result through onActivityResult, the same
                    // as the grab screen.
                    startActivityForResult(intent,1);
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else {
                        StartActivity.close = true;
                    }
                } else {
                    closeProgress();
                }
            } catch (IOException e) {
                closeProgress();
                Log.i("yudan", "抢单列表==" + e.toString());
                e.printStackTrace();
            } catch (JSONException e) {
                closeProgress();
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared close step: finishes DialogActivity.dialogActivity without animation when it exists,
     * otherwise sets StartActivity.close to true.
     */
    private void closeProgress() {
        if (DialogActivity.dialogActivity != null) {
            DialogActivity.dialogActivity.finish();
            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
        }else {
            StartActivity.close = true;
        }
    }

    /**
     * Sets the list height to the sum of every item's measured height plus one divider per item.
     * measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size. Example: 3
     * rows of 200 px with a 2 px divider give 600 + 2 × 3 = 606. The divider count uses
     * pull.getCount(), which comes from the list's own adapter rather than the adapter argument.
     */
    private void setPullLvHeight(Adapter adapter, MyListView pull) {
        int totalHeight = 0;
        int len = adapter.getCount();
        for (int i = 0; i < len; i++) {
            //一条数据的view
            View listItem = adapter.getView(i, null, pull);
            listItem.measure(0, 0);
            //计算所有条目之和
            totalHeight += listItem.getMeasuredHeight();
        }

        //拿到LisView的布局参数
        ViewGroup.LayoutParams params = pull.getLayoutParams();
        params.height = totalHeight + (pull.getDividerHeight() * (pull.getCount()));

        //重新设置listview的高度
        pull.setLayoutParams(params);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    StartActivity.close = false;
                    showProgress.showProgress(OrderContentActivity3.orderContentActivity3);
                    getButton();
                    break;
                }
                break;
        }
    }

    /**
     * Public refresh entry. It runs the same steps as a repeat visit, but shows the progress on
     * this fragment's activity.
     */
    public void RefreshUi(){
        StartActivity.close = false;
        showProgress.showProgress(getActivity());
        getButton();
    }

    /**
     * Collects the accounts missing from the NIM user cache and fetches them in one call. The call
     * is skipped when all are cached.
     */
    public void collectAndRequestUnknownUserInfo(List<String> messageFromAccounts) {
        List<String> unknownAccounts = new ArrayList<>();
        //遍历查询是否有未缓存的
        for (String account : messageFromAccounts) {
            if (!NimUserInfoCache.getInstance().hasUser(account)) {
                unknownAccounts.add(account);
            }
        }
        if (!unknownAccounts.isEmpty()) {
            requestUnknownUser(unknownAccounts);
        }
    }

    /**
     * 异步请求未知用户信息
     */
    public void requestUnknownUser(List<String> accounts) {
        // The callback ignores the result.
        NimUserInfoCache.getInstance().getUserInfoFromRemote(accounts, new RequestCallbackWrapper<List<NimUserInfo>>() {
            @Override
            public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
            }
        });
    }
    /*
    在这里重写权限回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 matches the dial request in Init. The call uses phone as it stands when the
        // result arrives, and a denial only shows a toast.
        if (requestCode == 1){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){//取到授权直接跳转
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +phone));
                startActivity(intent);
            }else {
                Toast.makeText(getContext(), "权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
