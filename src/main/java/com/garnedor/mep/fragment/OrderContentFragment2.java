/*
 * Shows one order's details inside a fragment of OrderContentActivity2 and runs the actions a
 * viewer can take on that order. The first time the page becomes visible, a worker thread fetches
 * the full detail and posts it to the handler as message 0. That case splits the media between a
 * list and a grid, then calls Init to render. Later refreshes go through getButton and message 9,
 * which replace only the server flags and counts before Init runs again. Bottom-bar taps in
 * MyClickListener each start one network Runnable, and each reply returns to the handler under its
 * own message code. Every request signs a fresh UUID with MainActivity.token, and replies and
 * failures end the wait indicator by finishing DialogActivity.dialogActivity or by setting
 * StartActivity.close.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garnedor.mep.Bean.XqOrderDetailsBean;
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
import com.garnedor.mep.activity.OrderContentActivity2;
import com.garnedor.mep.activity.PersonalIntroduceActivity;
import com.garnedor.mep.activity.ProsecutionActivity;
import com.garnedor.mep.activity.SearchActivity2;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.adapter.MyLabelRecyclerAdapter2;
import com.garnedor.mep.customView.GoCertificationDialog;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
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
 * Reads its order id from the "correlationId" argument and relies on static state held elsewhere.
 * MainActivity.saId and MainActivity.token go into every request.
 * OrderContentActivity2.orderContentActivity2 anchors the wait indicator and is finished after
 * deletion, and OrderContentActivity2.order_rb_rob shows the bid count. Fields written by the
 * worker threads are read on the main thread after the handler message that follows the write.
 */
public class OrderContentFragment2 extends Fragment
{

    private ScrollViewExtend scrollViewExtend;
    /**
     * Audience orientation of the order, copied from detailBean on the first Init. Init uses it to
     * choose the prompt text, and message 8 uses it to decide which certification the viewer needs
     * before bidding. While it is still empty, message 8 falls through to its final branch and
     * opens the bid page directly.
     */
    private String strPrompt = "";
    //认证标识
    private String suIsCertified = "";
    /**
     * Both certification fields are filled only by a "200" message 8 built from the
     * personal-center reply. The code treats the value "2" as certified and anything else,
     * including null, as not certified.
     */
    private String buIsCertified = "";
    private int rz=9999;
    private MyRecyclerView label_recyclerview;
    private MyLabelRecyclerAdapter2 adapter;
    /**
     * Replaced wholesale by message 0 with the lists deserialized from its Bundle. The label
     * adapter built in Init keeps a reference to tagListBean, and its click handler indexes into
     * that list by position.
     */
    private ArrayList<XqOrderDetailsBean.TagListBean> tagListBean;
    private ArrayList<XqOrderDetailsBean.ImageListBean> imageListBean;
    private ArrayList<String> list;
    private LinearLayout layout_bot_r_qrxz,layout_bot_l_xcly,layout_bot_r_cxbj,layout_bot_l_scqd,layout_bot_l_qrzz,layout_bot_r_jshz,layout_bot_l_sc,layout_bot_r_wyqd;
    private LinearLayout layout_bot_fx_wx,layout_bot_fx_pyq,layout_bot_fx_qq,layout_bot_fx_xl,layout_bot_fx_mb;
    private MyListView listview;
    private GridView gridview_2;
    private ImageView chuo;
    /**
     * Chooses between the full fetch and the flag-only refresh in setUserVisibleHint, and between
     * the first-render and refresh branches in Init. It becomes false only at the end of Init. A
     * failed first fetch therefore leaves it true, and the full fetch runs again the next time the
     * page becomes visible.
     */
    private boolean firstLoad=true;
    private TextView text_order_id,name,text_describe,text_expect_time,text_prompt,text_prompt2,text_address,union,text_countdown,text_countdown2,text_title,text_seen,text_focus,text_participate,text_location;
    private LinearLayout layout_botton_10,layout_botton_1,layout_botton_4,layout_botton_6;
    private RelativeLayout layout_warning,layout_botton_fx,layout_image;
    /**
     * getButton's worker thread writes the three counts directly before it posts message 9. Init
     * shows them on every call after the first, while the first call reads the counts from
     * detailBean. nickName is set by message 0 and shown once on the first render.
     */
    private String nickName="",bidCount="",readCount="",collectCount="";
    /**
     * Order id as a string, assigned in Init from detailBean. The subscription, delete, end-order
     * and completion requests send it, so they carry a real id only once Init has run at least
     * once.
     */
    private String businessID;
    private String TAG="OrderContentFragmen";
    private XqOrderDetailsBean.ServiceDetailVOBean detailBean;
    /**
     * businessType "4" is sent as the business or demand type by every order action and is passed
     * to the report and bid pages. subID starts empty and is assigned only in message 1;
     * netDeleteSubscription sends whatever it holds at that moment. The remaining names are server
     * flags kept as strings.
     */
    private String businessType="4",subID="",wehterDelete,whetherCollection,overCooperation,confimOver;
    private ImageView text_bot_l_sc,text_bot_l_sc2,image_portrait,image_certification,image_certification2,image_certification3;
    private AutoLinearLayout ll_dizhi;
    private ImageView image_fin,image_separate;
    /**
     * Server flags are compared against "0" and "1". They stay null until message 0 sets them,
     * which is why the report and collection taps check for null before reading them. AreaName and
     * AreaName2 hold the two area names from detailBean, used in the location text and passed to
     * the QR page.
     */
    private String whetherBid,whetherAcctptCommentray,whetherDeleteCommentray,AreaName,AreaName2;
    PicAdapter picAdapter;
    SmallImgAdapter smallImgAdapter;
    /**
     * imageListArray and videoListArray hold the relative "urn" paths from the detail reply and
     * are filled on the worker thread. listviewArray and gridviewArray are the split of those
     * paths across the two views. imageList holds the images of imageListArray with Urls.url
     * prefixed, in the order MovePicActivity receives them.
     */
    private List<String> imageListArray = new ArrayList<>();
    private List<String> videoListArray = new ArrayList<>();
    private List<String> listviewArray = new ArrayList<>();
    private List<String> gridviewArray = new ArrayList<>();
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * whetherCancleCollection decides between subscribing and unsubscribing on the two collection
     * buttons. overDays supplies the countdown text. mID is the order id from the arguments, sent
     * as sID, as correlationId and to the QR and bid pages.
     */
    private String whetherCancleCollection,whetherEditCommentray,whetherOver,overDays,mID;
    private int yes_top=0;
    private ImageView erweima;
    public static Activity activity;
    private TextView remind;

    /**
     * Only inflates the layout, binds the views and configures the image loader. No request starts
     * here, because the data fetch waits for setUserVisibleHint to report the page as visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_order_content_fragment2, container, false);
        initViews(view);
        initImageLoader();
        return view;
    }


    /**
     * Drives loading from pager visibility. The first visible call reads correlationId and runs
     * the full fetch, and any later one re-requests only the flags and counts. In both cases
     * StartActivity.close is reset to false before the wait indicator appears, because the
     * completion and failure paths signal the end of the wait by setting it back to true when no
     * DialogActivity instance exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstLoad){
                mID=getArguments().getString("correlationId");
                StartActivity.close=false;
                // The wait indicator is attached through the static OrderContentActivity2
                // reference rather than through getActivity().
                showProgress.showProgress(OrderContentActivity2.orderContentActivity2);
                new Thread(netGetServiceDetailById).start();
                }
            else if (!firstLoad) {
                StartActivity.close=false;
                showProgress.showProgress(OrderContentActivity2.orderContentActivity2);
                getButton();
            }
        }
    }

    /**
     * Re-runs the detail request but keeps only the server flags and the three counts, posting
     * them as message 9 so Init can reapply the button rules without rebuilding the header, labels
     * or media. It is called on later visibility, from RefreshUi, after result code 1 from the bid
     * page, and after successful collection changes or completion confirmations.
     */
    private void getButton() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each request carries a fresh random UUID plus a SHA-512 signature over that UUID
                // concatenated with MainActivity.token, so the signature differs on every call.
                String uuid = UUID.randomUUID().toString();
                RequestBody requestBody = new FormBody.Builder()
                        .add("uuid", uuid)
                        .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                        .add("saId", MainActivity.saId)
                        .add("sID",mID)
                        .build();
                Request request = new Request.Builder().url(Urls.getServiceDetailById)
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .post(requestBody)
                        .build();
                try {
                    // execute blocks this worker thread until the reply arrives. A non-2xx status
                    // closes the response and becomes an IOException, so it shares the failure
                    // branch below.
                    Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code" + response);
                    } else {
                        String responseData = response.body().string();
                        Log.e(TAG, ("需求订单详情：" + responseData));
                        JSONObject jsonObject = new JSONObject(responseData);
                        // getString throws JSONException when a key is missing. Any absent flag
                        // therefore lands in the JSONException branch, and no message 9 is posted.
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
                        JSONObject jsonObject2 = jsonObject.getJSONObject("serviceDetailVO");
                        // The counts go straight into the fields rather than into the Bundle. They
                        // are already in place before sendMessage, so the Init run by message 9
                        // reads the new values.
                        bidCount = jsonObject2.getString("bidCount");
                        readCount = jsonObject2.getString("readCount");
                        collectCount = jsonObject2.getString("collectCount");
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
                    }
                } catch (IOException e) {
                    if (DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else
                        StartActivity.close=true;
                    e.printStackTrace();
                    Log.e(TAG, "失败：" + e);
                } catch (JSONException e) {
                    if (DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else
                        StartActivity.close=true;
                    e.printStackTrace();
                    Log.e(TAG, "失败：" + e);
                }

            }
        }).start();
    }

    /**
     * Binds the views and attaches listeners. The bottom-bar buttons, the share panel and its
     * targets each get their own MyClickListener instance, which dispatches on view id. A few
     * views are bound by id only and are not stored in fields.
     */
    private void initViews(View v)
    {
        erweima=(ImageView)v.findViewById(R.id.erweima);
        ll_dizhi=(AutoLinearLayout)v.findViewById(R.id.ll_dizhi);
        chuo=(ImageView)v.findViewById(R.id.chuo);
        union=(TextView)v.findViewById(R.id.union);
        label_recyclerview = (MyRecyclerView) v.findViewById(R.id.label_recyclerview);

        listview=(MyListView)v.findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long ids) {

                // The list shows videos first, then images. For an image row, subtracting the
                // video count gives the row's index in imageList. Example: with 2 videos and 2
                // images in the list, position 3 gives index 1, the second image.
                if (listviewArray.get(position).contains(".mp4")){
                    Intent intent = new Intent(getActivity(), FangdaActivity.class);
                    intent.putExtra("url", listviewArray.get(position));
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getActivity(), MovePicActivity.class);
                    intent.putStringArrayListExtra("list", imageList);
                    intent.putExtra("position", position - videoListArray.size());
                    startActivity(intent);
                }
            }
        });

        image_portrait = (ImageView)v.findViewById(R.id.image_portrait);
        scrollViewExtend=(ScrollViewExtend)v.findViewById(R.id.scrollViewExtend);
        //未认证
        image_certification =(ImageView)v.findViewById(R.id.image_certification);
        //个人
        image_certification2 =(ImageView)v.findViewById(R.id.image_certification2);
        //工商
        image_certification3 =(ImageView)v.findViewById(R.id.image_certification3);
        // The three certification icons open IdentityActivity with Identity "3", "1" and "2"
        // respectively. Init makes exactly one of them visible on the first render.
        image_certification.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                Intent intent=new Intent(getActivity(), IdentityActivity.class);
                intent.putExtra("Identity","3");
                startActivity(intent);
            }
        });
        image_certification2.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                Intent intent=new Intent(getActivity(), IdentityActivity.class);
                intent.putExtra("Identity","1");
                startActivity(intent);
            }
        });
        image_certification3.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                Intent intent=new Intent(getActivity(), IdentityActivity.class);
                intent.putExtra("Identity","2");
                startActivity(intent);
            }
        });
        image_separate = (ImageView)v.findViewById(R.id.image_separate);
        text_title = (TextView)v.findViewById(R.id.text_title);
        text_address = (TextView)v.findViewById(R.id.text_address);
        text_order_id = (TextView)v.findViewById(R.id.text_order_id);
        name=(TextView)v.findViewById(R.id.name);
        text_countdown = (TextView)v.findViewById(R.id.text_countdown);
        text_countdown2 = (TextView)v.findViewById(R.id.text_countdown2);
        text_describe = (TextView)v.findViewById(R.id.text_describe);
        text_expect_time = (TextView)v.findViewById(R.id.text_expect_time);
        text_prompt = (TextView)v.findViewById(R.id.text_prompt);
        text_prompt2 = (TextView)v.findViewById(R.id.text_prompt2);
        text_seen = (TextView)v.findViewById(R.id.text_seen);
        text_focus = (TextView)v.findViewById(R.id.text_focus);
        text_participate = (TextView)v.findViewById(R.id.text_participate);
        text_location = (TextView)v.findViewById(R.id.text_location);
        layout_warning = (RelativeLayout)v.findViewById(R.id.layout_warning);
        layout_warning.setOnClickListener(new MyClickListener());
        layout_image = (RelativeLayout)v.findViewById(R.id.layout_image);

        gridview_2=(GridView)v.findViewById(R.id.gridview_2);
        gridview_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long ids)
            {
                // Grid items are the images that follow those shown in the list.
                // listviewArray.size() minus the video count is the number of images already in
                // the list, so it is the grid's offset into imageList. Example: 1 video and 5
                // images give a list of 1 video plus 3 images and a grid of 2. Grid position 1
                // maps to 4 - 1 + 1 = 4, the fifth image.
                if (gridviewArray.get(position).contains(".mp4")) {
                    Intent intent = new Intent(getActivity(), FangdaActivity.class);
                    intent.putExtra("url", gridviewArray.get(position));
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getActivity(), MovePicActivity.class);
                    intent.putStringArrayListExtra("list", imageList);
                    intent.putExtra("position", listviewArray.size() - videoListArray.size() + position);
                    startActivity(intent);
                }
            }
        });
        // The share background and the five share targets all route through MyClickListener, where
        // each tap only hides the panel and resets yes_top.
        layout_botton_fx=(RelativeLayout) v.findViewById(R.id.layout_botton_fx);
        layout_botton_fx.setOnClickListener(new MyClickListener());
        layout_bot_fx_wx=(LinearLayout)v.findViewById(R.id.layout_bot_fx_wx);
        layout_bot_fx_wx.setOnClickListener(new MyClickListener());
        layout_bot_fx_pyq=(LinearLayout)v.findViewById(R.id.layout_bot_fx_pyq);
        layout_bot_fx_pyq.setOnClickListener(new MyClickListener());
        layout_bot_fx_qq=(LinearLayout)v.findViewById(R.id.layout_bot_fx_qq);
        layout_bot_fx_qq.setOnClickListener(new MyClickListener());
        layout_bot_fx_xl=(LinearLayout)v.findViewById(R.id.layout_bot_fx_xl);
        layout_bot_fx_xl.setOnClickListener(new MyClickListener());
        layout_bot_fx_mb=(LinearLayout)v.findViewById(R.id.layout_bot_fx_mb);
        layout_bot_fx_mb.setOnClickListener(new MyClickListener());

        // Bottom-bar groups whose visibility Init recomputes on every call from the server flags.
        layout_botton_10=(LinearLayout)v.findViewById(R.id.layout_botton_10);
        layout_botton_1=(LinearLayout)v.findViewById(R.id.layout_botton_1);
        layout_botton_4=(LinearLayout)v.findViewById(R.id.layout_botton_4);
        layout_botton_6=(LinearLayout)v.findViewById(R.id.layout_botton_6);

        layout_bot_l_sc=(LinearLayout)v.findViewById(R.id.layout_bot_l_sc);
        layout_bot_l_sc.setOnClickListener(new MyClickListener());
        layout_bot_r_wyqd=(LinearLayout)v.findViewById(R.id.layout_bot_r_wyqd);
        layout_bot_r_wyqd.setOnClickListener(new MyClickListener());
        text_bot_l_sc=(ImageView)v.findViewById(R.id.text_bot_l_sc);
        text_bot_l_sc2=(ImageView)v.findViewById(R.id.text_bot_l_sc2);
        layout_bot_l_scqd=(LinearLayout)v.findViewById(R.id.layout_bot_l_scqd);
        layout_bot_l_scqd.setOnClickListener(new MyClickListener());
        layout_bot_r_qrxz=(LinearLayout)v.findViewById(R.id.layout_bot_r_qrxz);
        layout_bot_r_qrxz.setOnClickListener(new MyClickListener());

        layout_bot_l_xcly=(LinearLayout)v.findViewById(R.id.layout_bot_l_xcly);
        layout_bot_l_xcly.setOnClickListener(new MyClickListener());
        layout_bot_r_cxbj=(LinearLayout)v.findViewById(R.id.layout_bot_r_cxbj);
        layout_bot_r_cxbj.setOnClickListener(new MyClickListener());

        layout_bot_l_qrzz=(LinearLayout)v.findViewById(R.id.layout_bot_l_qrzz);
        layout_bot_l_qrzz.setOnClickListener(new MyClickListener());
        layout_bot_r_jshz=(LinearLayout)v.findViewById(R.id.layout_bot_r_jshz);
        layout_bot_r_jshz.setOnClickListener(new MyClickListener());
        remind = (TextView)v.findViewById(R.id.remind);
        // These three views are bound by id alone, and MyClickListener recognises them through the
        // same ids.
        v.findViewById(R.id.text_yes_top).setOnClickListener(new MyClickListener());
        v.findViewById(R.id.layout_bot_l_fqdd).setOnClickListener(new MyClickListener());
        v.findViewById(R.id.layout_bot_l_scdd).setOnClickListener(new MyClickListener());
        v.findViewById(R.id.layout_bot_r_wcdd).setOnClickListener(new MyClickListener());
    }

    /**
     * Has an empty body. Message 1 calls it on "200", so that case has no effect beyond storing
     * subID and ending the wait.
     */
    private void InitSubID()
    {

    }
    /**
     * Renders the order. On the first call (firstLoad true) it binds the static content: header,
     * labels, prompt, address, listeners. It also reads the counts from detailBean. On later
     * calls it only reapplies the button visibility rules and the counts fetched by getButton. It
     * expects detailBean and every flag field to be set already. Message 0 or 9 sets them
     * before calling. firstLoad is cleared only at the very end.
     */
    private void Init() {
        // First render only: reads the area names and the order id, and loads the poster's
        // portrait through SortAdapter.showCircleImage with Urls.url prefixed to the urn. It also
        // makes both the portrait and the name open the poster's profile page with source "0".
        if (firstLoad){
            AreaName=detailBean.getCityAreaName();
            AreaName2=detailBean.getPronAreaName();
            businessID = "" + detailBean.getId();
            SortAdapter.showCircleImage(getActivity(), Urls.url + detailBean.getUrn(), image_portrait);
            image_portrait.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    Intent intent = new Intent(getActivity(), PersonalIntroduceActivity.class);
                    intent.putExtra("source", "0");
                    intent.putExtra("saId", "" + detailBean.getSaId());
                    startActivity(intent);
                }
            });
            name.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    Intent intent = new Intent(getActivity(), PersonalIntroduceActivity.class);
                    intent.putExtra("source", "0");
                    intent.putExtra("saId", "" + detailBean.getSaId());
                    startActivity(intent);
                }
            });
            if (imageListBean.size() != 0) {
                imageListBean.get(0).getUrn();
            }
        }
            // Owner check by string comparison of the logged-in saId with the order's saId. On the
            // owner path, both bid groups are hidden only when the order is deletable or a bid has
            // been accepted. For other viewers the checks run in sequence and later ones win: with
            // whetherBid "1" and whetherDeleteCommentray "1", group 1 is shown and then hidden,
            // leaving group 4 visible.
            if (MainActivity.saId.equals("" + detailBean.getSaId()))
            {
                if (wehterDelete.equals("1")||whetherAcctptCommentray.equals("1")) {
                    layout_botton_4.setVisibility(View.GONE);
                    layout_botton_1.setVisibility(View.GONE);
                }
            }
            else {
                Log.e(TAG, "detailBean.getId()" + detailBean.getId());
                businessID = "" + detailBean.getId();
                // Both collection icons follow the flags. whetherCancleCollection is tested
                // second, so when both flags are "1" the second icon resource is the one that
                // remains.
                if (whetherCollection.equals("1")) {
                    text_bot_l_sc.setImageResource(R.mipmap.xqxg08);
                    text_bot_l_sc2.setImageResource(R.mipmap.xqxg08);
                }
                if (whetherCancleCollection.equals("1")){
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
                if (whetherDeleteCommentray.equals("1"))
                {
                    layout_botton_1.setVisibility(View.GONE);
                    layout_botton_4.setVisibility(View.VISIBLE);
                }
            }
            //如果是第一次加载
            if (firstLoad) {
                text_title.setText("" + detailBean.getSubject());
                text_order_id.setText("" + detailBean.getId());
                // The stamp image is shown for any status id other than "5", "1" and "3". Init
                // only ever makes it visible, never hides it.
                if (!detailBean.getStatusId().equals("5")&&!detailBean.getStatusId().equals("1")&&!detailBean.getStatusId().equals("3")){
                    chuo.setVisibility(View.VISIBLE);
                }
                name.setText(nickName);
                // Every branch that runs sets the business name, and each requires
                // getBuIsCertified to be "2". In every other case the union text keeps whatever
                // the layout gave it.
                if (detailBean.getUIsCertified() != null&&detailBean.getUIsCertified().equals("2")&&detailBean.getBuIsCertified() != null && detailBean.getBuIsCertified().equals("2")) {
                    union.setText(detailBean.getBuName());
                }else if (detailBean.getBuIsCertified() != null && detailBean.getBuIsCertified().equals("2")){
                    if (detailBean.getPersonName() == null) {
                        union.setText(detailBean.getBuName());
                    } else {
                        union.setText(detailBean.getBuName());
                    }

                }
                String strTime3=detailBean.getDueDate();
                String strJs=strTime3;
                Log.e(TAG, "strJs="+strJs);
                // The countdown text comes from overDays; the due date read above is only logged.
                // When overDays contains the tested marker, the first view is cleared, the second
                // shows a fixed ending text and layout_botton_10 is hidden. That visibility is
                // later replaced by the all-flags check near the end of Init, which sets
                // layout_botton_10 in both of its branches.
                boolean expired= overDays.contains("已过期");
                if(!expired) {
                    text_countdown.setText("" + overDays);
                    text_countdown2.setText("");
                }else{
                    text_countdown.setText("");
                    text_countdown2.setText("订单已结束");
                    layout_botton_10.setVisibility(View.GONE);
                }

                // Chooses one certification icon. A business value of "2" shows icon 3. Otherwise
                // a personal value of "2" shows icon 2. Any other value, null included, shows the
                // first icon.
                if (detailBean.getBuIsCertified() != null)
                {
                    if (detailBean.getBuIsCertified().equals("2"))
                        image_certification3.setVisibility(View.VISIBLE);
                    else {
                        if (detailBean.getUIsCertified() != null)
                        {
                            if (detailBean.getUIsCertified().equals("2"))
                                image_certification2.setVisibility(View.VISIBLE);
                            else
                                image_certification.setVisibility(View.VISIBLE);
                        } else
                            image_certification.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (detailBean.getUIsCertified() != null)
                    {
                        if (detailBean.getUIsCertified().equals("2"))
                            image_certification2.setVisibility(View.VISIBLE);
                        else
                            image_certification.setVisibility(View.VISIBLE);
                    } else
                        image_certification.setVisibility(View.VISIBLE);
                }
                // The label list is built only on the first render, so the spacing decoration of
                // 10 is added once and not stacked on refresh. A tag tap opens SearchActivity2
                // with the order's three area ids, its menu id as the type, and the tapped tag's
                // name as the search text.
                adapter = new MyLabelRecyclerAdapter2(getActivity(), tagListBean);
                FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
                label_recyclerview.addItemDecoration((new SpaceItemDecoration(10)));
                label_recyclerview.setLayoutManager(flowLayoutManager);
                label_recyclerview.setHasFixedSize(true);
                label_recyclerview.setAdapter(adapter);
                adapter.setOnItemClickListener(new MyLabelRecyclerAdapter2.OnItemClickListener() {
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
                text_describe.setText("" + detailBean.getIntroduction().toString());
                // The address row is hidden when the address is null, the literal text "null" or
                // an empty string.
                if (detailBean.getAddress()==null||detailBean.getAddress().equals("null")||detailBean.getAddress().equals("")){
                    ll_dizhi.setVisibility(View.GONE);
                }else {
                    text_address.setText("" + detailBean.getAddress());
                }
                String strTime4=detailBean.getExpectCompleteDate();
                String strQw=strTime4;
                Log.e(TAG, "strTime4="+strTime4);
                Log.e(TAG, "strQw="+strQw);
                text_expect_time.setText("" + strQw);
                // Three prompt layouts keyed on the audience orientation. For the two personal
                // values, the text is split over two views. The first view colours its characters
                // at indices 5 to 8 red and links to IdentityActivity with "2"; the second colours
                // indices 0 to 3 and links with "1". The two open values show one plain sentence
                // with no link. Any other value gets a single sentence with indices 5 to 8 red and
                // the "2" link.
                strPrompt = detailBean.getAudienceOrientation();
                if (strPrompt.equals("认证个人") || strPrompt.equals("个人")) {
                    String str = "发单人仅限企业身份与";
                    String newStr = "个人身份用户抢单";
                    SpannableStringBuilder style = new SpannableStringBuilder(str);
                    style.setSpan(new ForegroundColorSpan(Color.RED), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text_prompt.setText(style);
                    SpannableStringBuilder style2 = new SpannableStringBuilder(newStr);
                    style2.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text_prompt2.setText(style2);
                    text_prompt.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View view) {
                            Intent intent = new Intent(getActivity(), IdentityActivity.class);
                            intent.putExtra("Identity", "2");
                            startActivity(intent);
                        }
                    });
                    text_prompt2.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View view) {
                            Intent intent = new Intent(getActivity(), IdentityActivity.class);
                            intent.putExtra("Identity", "1");
                            startActivity(intent);
                        }
                    });
                } else if (strPrompt.equals("未认证") || strPrompt.equals("全部")) {
                    text_prompt.setText("发单人已将订单设置为所有用户可以抢单，快快抢单吧");
                } else {
                    String str = "发单人仅限企业身份用户抢单";
                    SpannableStringBuilder style = new SpannableStringBuilder(str);
                    style.setSpan(new ForegroundColorSpan(Color.RED), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text_prompt.setText(style);
                    text_prompt.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View view) {
                            Intent intent = new Intent(getActivity(), IdentityActivity.class);
                            intent.putExtra("Identity", "2");
                            startActivity(intent);
                        }
                    });
                }
                // Builds the location as the second area name, a space, then the first. The QR
                // page receives the same string as "loc".
                text_location.setText(AreaName2 + " " + AreaName);
            // While the status id is "1", the QR page is refused with a toast. Otherwise it
            // receives the order id, type "4", the subject and the location text.
            erweima.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detailBean.getStatusId().equals("1")){
                        Toast.makeText(getActivity(),"等待审核",Toast.LENGTH_SHORT).show();
                    }else {
                        Intent intent = new Intent(getActivity(), ErWeiMaActivity.class);
                        intent.putExtra("orderId", mID);
                        intent.putExtra("type", "4");
                        intent.putExtra("title", detailBean.getSubject());
                        intent.putExtra("loc", AreaName2+" "+AreaName);
                        startActivity(intent);
                    }
                }
            });
        }

            //如果是第一次加载

                if (firstLoad){
                text_seen.setText("" + detailBean.getReadCount());
                text_focus.setText("" + detailBean.getCollectCount());
                text_participate.setText("" + detailBean.getBidCount());
                OrderContentActivity2.order_rb_rob.setText("抢单（" + detailBean.getBidCount() + "）");
            }else {
                text_seen.setText(readCount);
                text_focus.setText(collectCount);
                text_participate.setText(bidCount);
                OrderContentActivity2.order_rb_rob.setText("抢单（" + bidCount + "）");
            }
            // These rules run after the owner and viewer checks, so they override what those
            // checks chose.
            if (whetherOver.equals("1"))
                layout_botton_10.setVisibility(View.VISIBLE);
            // A finished or confirmed cooperation shows group 6 and hides both bid groups,
            // whatever the earlier rules decided.
            if (overCooperation.equals("1") || confimOver.equals("1")) {
                layout_botton_6.setVisibility(View.VISIBLE);
                layout_botton_1.setVisibility(View.GONE);
                layout_botton_4.setVisibility(View.GONE);
            }
            // Has the final say over layout_botton_10: it is hidden only when all nine listed
            // flags are "0". whetherCancleCollection is not part of the test. Example: if only
            // whetherCollection is "1", the group stays visible even if the countdown branch hid
            // it a moment earlier.
            if (whetherCollection.equals("0") && wehterDelete.equals("0") && whetherBid.equals("0") && whetherDeleteCommentray.equals("0") && whetherEditCommentray.equals("0") && whetherAcctptCommentray.equals("0") && whetherOver.equals("0") && overCooperation.equals("0") && confimOver.equals("0"))
                layout_botton_10.setVisibility(View.GONE);
            else
                layout_botton_10.setVisibility(View.VISIBLE);
            // On the first render, the scroll to the top and the end of the wait are posted to the
            // handler. They run after the current message finishes and the new content is bound.
            // Later renders end the wait at once.
            if (firstLoad){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollViewExtend.smoothScrollTo(0, 0);
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else
                        StartActivity.close = true;
                }
            });
        }else {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else
                    StartActivity.close = true;
            }
            firstLoad=false;
        }
    /**
     * Sets up the Universal Image Loader singleton with reduced thread priority, LIFO task order,
     * MD5 disk-cache file names and a single cached size per image in memory. The two adapters in
     * this class load their images through Glide.
     */
    public void initImageLoader()
    {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(getActivity())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Sizes the list to show every row without scrolling of its own. Each row is built and
     * measured with measure(0, 0), which passes an UNSPECIFIED spec of size 0. The heights are
     * summed and one divider height per row is added. Example: three rows of 200 px with a 2 px
     * divider give 606 px.
     */
    private void setPullLvHeight(Adapter adapter, MyListView pull)
    {
        int totalHeight = 0;
        int len = adapter.getCount();
        for (int i = 0; i < len; i++)
        {
            View listItem = adapter.getView(i, null, pull);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = pull.getLayoutParams();
        params.height = totalHeight + pull.getDividerHeight() * (pull.getCount());
        pull.setLayoutParams(params);
    }
    /**
     * Request code 1 is used by both launches of the bid page. When that page returns result code
     * 1, only the flags and counts are re-fetched. Any other pair is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1)
        {
            StartActivity.close=false;
            showProgress.showProgress(OrderContentActivity2.orderContentActivity2);
            getButton();
        }
    }

    /**
     * ListView下的图片适配器
     */
    class PicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listviewArray.size();
        }
        @Override
        public Object getItem(int i) {
            return listviewArray.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        /**
         * Inflates a new row for every position without reusing the recycled view. Video paths
         * show the play marker; their image is loaded from the same path with ".mp4" swapped for
         * ".jpg".
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup)
        {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View v = inflater.inflate(R.layout.big_pic_layout, null);
            ImageView bigpic = (ImageView) v.findViewById(R.id.bigpic);
            ImageView isVideo=(ImageView)v.findViewById(R.id.isVideo);
            if (listviewArray.get(position).contains(".mp4"))
                isVideo.setVisibility(View.VISIBLE);
            else
                isVideo.setVisibility(View.GONE);
            if (listviewArray.get(position).contains(".gif")){
                // Builds a thumbnail path for a .gif by inserting "-thumb" before the extension.
                // Example: "img/a.gif" becomes Urls.url + "img/a-thumb.gif". The split is at the
                // last dot.
                String[] str_temp2 =listviewArray.get(position).replace(".mp4",".jpg").split("\\.(?=[^.]*$)");
                String strUrl2=Urls.url+str_temp2[0]+"-thumb."+str_temp2[1];
                Glide
                        .with(getActivity())
                        .load(strUrl2)
                        .placeholder(R.mipmap.default_img)
                        .into(bigpic);
            }else {
                // Non-gif paths, videos included, load Urls.url plus the path with ".mp4" replaced
                // by ".jpg".
                Glide
                        .with(getActivity())
                        .load(Urls.url+listviewArray.get(position).replace(".mp4",".jpg"))
                        .placeholder(R.mipmap.default_img)
                        .into(bigpic);
            }
            return v;
        }

    }
    /**
     * gridview下的图片适配器
     */
    class SmallImgAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return gridviewArray.size();
        }

        @Override
        public Object getItem(int i)
        {
            return gridviewArray.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        /**
         * Uses the same thumbnail rule as PicAdapter for .gif paths. Other paths load Urls.url
         * plus the path unchanged, since message 0 fills the grid only from image paths.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View v = inflater.inflate(R.layout.small_img_layout, null);
            ImageView smallpic = (ImageView) v.findViewById(R.id.smallpic);
            if (gridviewArray.get(i).contains(".gif")){
                String[] str_temp2 =gridviewArray.get(i).replace(".mp4",".jpg").split("\\.(?=[^.]*$)");
                String strUrl2=Urls.url+str_temp2[0]+"-thumb."+str_temp2[1];
                Glide
                        .with(getActivity())
                        .load(strUrl2)
                        .placeholder(R.mipmap.default_img)
                        .into(smallpic);
            }else {
                Glide
                        .with(getActivity())
                        .load(Urls.url+gridviewArray.get(i))
                        .placeholder(R.mipmap.default_img)
                        .into(smallpic);
            }
            return v;
        }

    }
    /**
     * One listener class serves the bottom bar and the share panel, dispatching on the tapped
     * view's id. As an OnMultiClickListener subclass, it receives taps through onMultiClick.
     */
    class MyClickListener extends OnMultiClickListener {
        @Override
        public void onMultiClick(View v) {

            Intent intent = new Intent(getActivity(), SearchActivity2.class);
            Bundle bun = new Bundle();
            switch (v.getId()) {
                //举报订单
                case R.id.layout_warning:
                    // Flags are null until message 0 has run, so a tap before the first load does
                    // nothing. A deletable order or an accepted bid blocks reporting with a toast.
                    // Otherwise ProsecutionActivity receives the business type and the order id.
                    if (wehterDelete == null) {
                        break;
                    }
                    if (wehterDelete.equals("1")||whetherAcctptCommentray.equals("1"))
                        Toast.makeText(getActivity(),"您不能举报自己的需求",Toast.LENGTH_SHORT).show();
                    else {
                        Intent intent6 = new Intent(getActivity(), ProsecutionActivity.class);
                        intent6.putExtra("businessType", businessType);
                        intent6.putExtra("businessID", "" + detailBean.getId());
                        startActivity(intent6);
                    }
                    break;
                //点击分享弹窗背景
                case R.id.layout_botton_fx:
                    // Each share target below, like this background, only hides the panel and
                    // resets yes_top. No share request is made in this class.
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top = 0;
                    break;
                //分享弹窗里面的按钮点击事件
                case R.id.layout_bot_fx_wx:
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
                //分享按钮点击事件
                case R.id.text_yes_top:
                    // yes_top mirrors the share panel. 0 means hidden and 1 means shown, and
                    // tapping the panel background or a share target resets it to 0.
                    if (yes_top == 0)
                    {
                        layout_botton_fx.setVisibility(View.VISIBLE);
                        yes_top = 1;
                    }
                    else
                    {
                        layout_botton_fx.setVisibility(View.GONE);
                        yes_top = 0;
                    }
                    break;
                case R.id.layout_bot_l_fqdd:
                    // The abandon button asks for confirmation through shouDialog, while the
                    // delete button further down starts netDeleteDemand straight away.
                    shouDialog();
                    break;
                //抢单前查询认证状态
                case R.id.layout_bot_r_wyqd:
                    // Bidding first fetches the viewer's certification through networkTask.
                    // Message 8 then decides between opening the bid page and showing a
                    // certification prompt.
                    StartActivity.close=false;
                    showProgress.showProgress(getActivity());
                    new Thread(networkTask).start();
                    break;
                //收藏订单
                case R.id.layout_bot_l_sc:
                    // The flag is null until message 0 arrives, so an early tap is ignored. "0"
                    // starts netAddSubscription, answered as message 3; any other value starts
                    // netDeleteSubscription, answered as message 2. Both re-fetch the flags on
                    // success.
                    if (whetherCancleCollection == null) {
                        break;
                    }
                    if (whetherCancleCollection.equals("0")) {
                        showProgress.showProgress(getActivity());
                        new Thread(netAddSubscription).start();
                    } else {
                        showProgress.showProgress(getActivity());
                        new Thread(netDeleteSubscription).start();
                    }
                    break;
                //编辑已提交的抢单
                case R.id.layout_bot_r_cxbj:
                    // Editing an existing bid first loads the bid list through qiangdan, which
                    // opens the bid page with the first entry.
                    StartActivity.close=false;
                    showProgress.showProgress(getActivity());
                    new Thread(qiangdan).start();
                    break;
                //收藏订单
                case R.id.layout_bot_l_xcly:
                    // Same subscribe or unsubscribe toggle as the collection button above.
                    if (whetherCancleCollection == null) {
                        break;
                    }
                    if (whetherCancleCollection.equals("0")) {
                        showProgress.showProgress(getActivity());
                        new Thread(netAddSubscription).start();
                    }
                    else {
                        showProgress.showProgress(getActivity());
                        new Thread(netDeleteSubscription).start();
                    }
                    break;
                //确认终止合作
                case R.id.layout_bot_l_qrzz:
                    // Type 1 sends demandStatus "N" and type 2 sends "Y", both through
                    // netDemandConfirmCompletion after the dialog is confirmed.
                    shouTermination(1);
                    break;
                //结束合作
                case R.id.layout_bot_r_jshz:
                    shouTermination(2);
                    break;
                case R.id.layout_bot_l_scdd:
                    // Starts netDeleteDemand with no confirmation dialog. A "200" reply closes the
                    // activity held in OrderContentActivity2's static field.
                    showProgress.showProgress(getActivity());
                    new Thread(netDeleteDemand).start();

                    break;
                case R.id.layout_bot_r_wcdd:
                    showProgress.showProgress(getActivity());
                    // A "200" reply from netOverManufactureById shows a fixed toast and closes the
                    // activity held in OrderContentActivity2's static field.
                    new Thread(netOverManufactureById).start();
                    break;
            }
        }
    }
    /**
     * Confirmation before abandoning the order. Cancel only dismisses. Confirm dismisses, shows
     * the wait indicator and starts netDeleteDemand.
     */
    private void shouDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_deleting_message, null);
        dialog.setContentView(view);
        TextView text_no = (TextView) view.findViewById(R.id.text_no);
        TextView text_yes = (TextView) view.findViewById(R.id.text_yes);
        TextView text_title = (TextView) view.findViewById(R.id.text_title);
        text_title.setText("您是否要放弃此条订单？");
        text_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        text_yes.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                dialog.dismiss();
                showProgress.showProgress(getActivity());
                new Thread(netDeleteDemand).start();
            }
        });
        dialog.show();
    }
    /**
     * The dialog cannot be dismissed by the back key or an outside tap, so it closes only through
     * its two buttons. type selects the title. On confirm it also sets the demandStatus written
     * just before netDemandConfirmCompletion starts, so the worker thread reads the value just
     * chosen.
     */
    private void shouTermination(final int type) {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_termination, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView text_title = (TextView) view.findViewById(R.id.text_title);
        TextView text_no = (TextView) view.findViewById(R.id.text_no);
        TextView text_yes = (TextView) view.findViewById(R.id.text_yes);
        if (type == 1)
            text_title.setText("您确定要终止合作么");
        else
            text_title.setText("您确认成交吗？");
        text_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        text_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showProgress.showProgress(getActivity());
                if (type == 1) {
                    demandStatus = "N";
                    new Thread(netDemandConfirmCompletion).start();
                } else {
                    demandStatus = "Y";
                    new Thread(netDemandConfirmCompletion).start();
                }
            }
        });
        dialog.show();
    }
    /*
    根据id获取订单详情
     */
    Runnable netGetServiceDetailById = new Runnable() {
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("sID", mID)
                    .build();
            Request request = new Request.Builder().url(Urls.getServiceDetailById)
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
                    Log.e(TAG, ("需求订单详情：" + responseData));
                    JSONObject jsonObject = new JSONObject(responseData);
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
                    JSONArray jsonArray1 = jsonObject.getJSONArray("tagList");
                    JSONArray jsonArray2 = jsonObject.getJSONArray("imageList");
                    JSONArray jsonArray3 = jsonObject.getJSONArray("videoList");
                    // Both lists are cleared before refilling, so a repeated fetch does not append
                    // duplicates.
                    imageListArray.clear();
                    videoListArray.clear();
                    for (int j = 0; j < jsonArray2.length(); j++) {
                        JSONObject jsonObject1 = jsonArray2.getJSONObject(j);
                        imageListArray.add(jsonObject1.getString("urn"));
                    }
                    for (int j = 0; j < jsonArray3.length(); j++) {
                        JSONObject jsonObject1 = jsonArray3.getJSONObject(j);
                        videoListArray.add(jsonObject1.getString("urn"));
                    }
                    // Gson maps serviceDetailVO onto the detail bean and the tagList and imageList
                    // arrays onto bean lists. The TypeToken subclasses keep the generic element
                    // type of each list.
                    Gson gson = new Gson();
                    JSONObject jsonObject2 = jsonObject.getJSONObject("serviceDetailVO");
                    String nickName = jsonObject2.getString("nickName");
                    XqOrderDetailsBean.ServiceDetailVOBean detailBean = new XqOrderDetailsBean.ServiceDetailVOBean();
                    detailBean = gson.fromJson(jsonObject2.toString(), new TypeToken<XqOrderDetailsBean.ServiceDetailVOBean>() {
                    }.getType());
                    ArrayList<XqOrderDetailsBean.TagListBean> tagListBean = new ArrayList<>();
                    tagListBean = gson.fromJson(jsonArray1.toString(), new TypeToken<ArrayList<XqOrderDetailsBean.TagListBean>>() {
                    }.getType());
                    ArrayList<XqOrderDetailsBean.ImageListBean> imageListBean = new ArrayList<>();
                    imageListBean = gson.fromJson(jsonArray2.toString(), new TypeToken<ArrayList<XqOrderDetailsBean.ImageListBean>>() {
                    }.getType());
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
                    data.putString("overCooperation", overCooperation);
                    data.putString("confimOver", confimOver);
                    Log.e(TAG, "detailBean:" + detailBean);
                    Log.e(TAG, "tagListBean:" + tagListBean);
                    Log.e(TAG, "imageListBean:" + imageListBean);
                    // putSerializable accepts only Serializable values, so the detail bean type
                    // implements Serializable; ArrayList already does.
                    data.putSerializable("detailBean", detailBean);
                    data.putSerializable("tagListBean", tagListBean);
                    data.putSerializable("imageListBean", imageListBean);

                    msg.setData(data);
                    Log.e(TAG, "哈哈哈");
                    msg.what = 0;
                    handler.sendMessage(msg);

                }
            } catch (IOException e) {
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                    StartActivity.close=true;
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                    StartActivity.close=true;
                e.printStackTrace();

            }
        }
    };
    /*
        取消关注
         */
    Runnable netDeleteSubscription = new Runnable() {
        public void run() {
            String uuid = UUID.randomUUID().toString();
            Log.e(TAG, "saId=" + MainActivity.saId);
            Log.e(TAG, "businessID=" +businessID);
            Log.e(TAG, "businessType=" +businessType);
            Log.e(TAG, "subID=" + subID);
            Log.e(TAG, "uuid=" + uuid);
            Log.e(TAG, "sign=" + EncryptionHelper.getStringSHA512(uuid+MainActivity.token));
            Log.e(TAG, "saId=" + MainActivity.saId);
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("businessID", businessID)
                    .add("businessType", businessType)
                    .add("subID", subID)
                    .build();
            Request request = new Request.Builder().url(Urls.deleteSubscription)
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
                    Log.e(TAG, "取消关注：" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    String res = jsonObject.optString("res");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("retCode", retCode);
                    data.putString("res", res);
                    msg.setData(data);
                    msg.what = 2;
                    handler.sendMessage(msg);

                }
            } catch (IOException e) {
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                    StartActivity.close=true;
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                    StartActivity.close=true;
                e.printStackTrace();

            }
        }
    };
    /*
        关注订单
         */
    Runnable netAddSubscription = new Runnable() {
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("businessID", businessID)
                    .add("businessType", businessType)
                    .build();
            Request request = new Request.Builder().url(Urls.addSubscription)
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
                    Log.e(TAG, "关注：" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    String res = jsonObject.optString("res");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("retCode", retCode);
                    data.putString("res", res);
                    msg.setData(data);
                    msg.what = 3;
                    handler.sendMessage(msg);

                }
            } catch (IOException e) {
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                    StartActivity.close=true;
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                    StartActivity.close=true;
                e.printStackTrace();
            }
        }
    };
    /**
     * Abandons or deletes the order, sending businessID as demandId and businessType as
     * demandType. retMessage is passed on so message 4 can show the server's own text.
     */
    Runnable netDeleteDemand = new Runnable() {
        public void run() {
            String uuid = UUID.randomUUID().toString();
            Log.e(TAG, "hhh=said=" + MainActivity.saId);
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("demandId", businessID)
                    .add("demandType", businessType)
                    .add("saId", MainActivity.saId)
                    .build();
            Request request = new Request.Builder().url(Urls.deleteDemand)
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
                    Log.e(TAG, "放弃订单：" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    String retMessage = jsonObject.getString("retMessage");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("retCode", retCode);
                    data.putString("retMessage", retMessage);
                    msg.setData(data);
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                    StartActivity.close=true;
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                    StartActivity.close=true;
                e.printStackTrace();
            }
        }
    };
    /**
     * Ends the order. The reply's subID is read with optString and passed along, but message 6
     * shows a fixed toast and does not use it.
     */
    Runnable netOverManufactureById = new Runnable() {
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("businessType", businessType)
                    .add("saId", MainActivity.saId)
                    .add("businessID", businessID)
                    .build();
            Request request = new Request.Builder().url(Urls.overManufactureById)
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
                    Log.e(TAG, "订单结束：" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    String retMessage = jsonObject.getString("retMessage");
                    String subID = jsonObject.optString("subID");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("retCode", retCode);
                    data.putString("retMessage", retMessage);
                    data.putString("subID", subID);
                    msg.setData(data);
                    msg.what = 6;
                    handler.sendMessage(msg);

                }
            } catch (IOException e) {
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                    StartActivity.close=true;
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                    StartActivity.close=true;
                e.printStackTrace();
            }
        }
    };

    /**
     * Set on the main thread by shouTermination immediately before netDemandConfirmCompletion
     * starts: "N" for type 1 and "Y" for type 2.
     */
    private String demandStatus = "";
    /*
        结束合作与确认终止
     */
    Runnable netDemandConfirmCompletion = new Runnable() {
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("demandType", businessType)
                    .add("saId_A", ""+detailBean.getSaId())
                    .add("saId_B", MainActivity.saId)
                    .add("demandId", businessID)
                    .add("demandStatus", "" + demandStatus)
                    .build();
            Request request = new Request.Builder().url(Urls.demandConfirmCompletion)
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
                    Log.e(TAG, "结束合作与确认终止：" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    String retMessage = jsonObject.getString("retMessage");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("retCode", retCode);
                    data.putString("retMessage", retMessage);
                    msg.setData(data);
                    msg.what = 7;
                    handler.sendMessage(msg);

                }
            } catch (IOException e) {
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                    StartActivity.close=true;
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                    StartActivity.close=true;
                e.printStackTrace();
            }

        }
    };
    //实名认证请求
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .build();
            Request request = new Request.Builder().url(Urls.getPersonalCenter)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                else {
                    String responseData = response.body().string();
                    Log.i(TAG, responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("retCode", retCode);
                    if (retCode.equals("200")) {
                        String suIsCertified = jsonObject.getString("suIsCertified");
                        String buIsCertified = jsonObject.getString("sabIsCertified");
                        data.putString("suIsCertified", suIsCertified);
                        data.putString("buIsCertified", buIsCertified);
                    }
                    msg.what = 8;
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }catch (IOException e){
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                    StartActivity.close=true;
                e.printStackTrace();
            }catch (JSONException e){
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                    StartActivity.close=true;
                e.printStackTrace();
            }
        }
    };

    //抢单列表接口
    Runnable qiangdan = new Runnable() {
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("correlationId", mID)
                    .add("correlationTypeId", "4")
                    .add("beginId", "0")
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512 (uuid+MainActivity.token))
                    .build();
            Request request = new Request.Builder().url(Urls.getInfoCommentary)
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
                    Log.i("yudan","抢单列表=="+responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    String infoCommentaryCount = jsonObject.getString("infoCommentaryCount");
                    if(retCode.equals("200")){
                        JSONArray jsonArray = jsonObject.getJSONArray("getInfoCommentaryVOList");
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        Intent intent3 = new Intent(getActivity(), MyGrabSingleActivity.class);
                        intent3.putExtra("source", "2");
                        intent3.putExtra("businessType", "4");
                        intent3.putExtra("mID",mID);
                        intent3.putExtra("id",jsonObject1.getString("commentaryId"));
                        intent3.putExtra("text",""+jsonObject1.getString("commentaryText"));
                        intent3.putExtra("ownerSaId",""+detailBean.getSaId());
                        // Launched from this worker thread. The wait started before this task is
                        // ended on every path.
                        startActivityForResult(intent3, 1);
                        if (DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else
                            StartActivity.close=true;
                    } else {
                        if (DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else
                            StartActivity.close=true;
                    }
                }
            } catch (IOException e) {
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                    StartActivity.close=true;
                Log.i("yudan","抢单列表=="+e.toString());
                e.printStackTrace();
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                    StartActivity.close=true;
                e.printStackTrace();
            }
        }
    };
    /**
     * onResume and onPause report page sessions to the analytics agent with the host activity, and
     * the two calls stay paired.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }
    /**
     * Public hook for the host activity. It refreshes flags and counts the same way the
     * later-visibility and activity-result paths do.
     */
    public void RefreshUi() {
        StartActivity.close=false;
        showProgress.showProgress(getActivity());
        getButton();
    }
    /**
     * new Handler() binds to the Looper of the thread that creates the fragment, which must be the
     * main thread because handleMessage updates views. The Runnables post here instead of touching
     * views themselves. Codes: 0 full detail, 1 subID, 2 unsubscribe, 3 subscribe, 4 delete, 6 end
     * order, 7 completion, 8 certification, 9 flag refresh.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            Log.e(TAG, "哈哈哈" + message.what);
            Bundle data;
            String retCode,retMessage,res;
            // Shared reply pattern: "200" means success, "9999" shows a system-error toast, and
            // "8888" starts LoginActivity in a cleared task with a status extra. Any other code
            // does nothing beyond ending the wait.
            switch (message.what)
            {
                case 1:
                    if (DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else
                        StartActivity.close=true;
                    data = message.getData();
                    retCode = data.getString("retCode");
                    subID=data.getString("subID");
                    if (retCode.equals("200")) {

                        InitSubID();
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                case 2:
                    if (DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else
                        StartActivity.close=true;
                    data = message.getData();
                    retCode = data.getString("retCode");
                    res = data.getString("res");
                    // Only "200" with res "true" triggers a refresh. The wait is reopened right
                    // after being closed above, because the Init run by message 9 closes it again.
                    if (retCode.equals("200")) {
                        if (res.equals("true")) {
                            StartActivity.close=false;
                            showProgress.showProgress(OrderContentActivity2.orderContentActivity2);
                            getButton();
                        }
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                case 3:
                    if (DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else
                        StartActivity.close=true;
                    data = message.getData();
                    retCode = data.getString("retCode");
                    res = data.getString("res");
                    if (retCode.equals("200")) {
                        if (res.equals("true")) {
                            StartActivity.close=false;
                            showProgress.showProgress(OrderContentActivity2.orderContentActivity2);
                            getButton();
                        }
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                case 4:
                    if (DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else
                        StartActivity.close=true;
                    data = message.getData();
                    retCode = data.getString("retCode");
                    retMessage = data.getString("retMessage");
                    if (retCode.equals("200")) {
                        Toast.makeText(getActivity(), retMessage, Toast.LENGTH_SHORT).show();
                        // Finishes the activity held in OrderContentActivity2's static field after
                        // showing the server's message.
                        OrderContentActivity2.orderContentActivity2.finish();
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                case 6:
                    if (DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else
                        StartActivity.close=true;
                    data = message.getData();
                    retCode = data.getString("retCode");
                    retMessage = data.getString("retMessage");
                    if (retCode.equals("200")) {
                        Toast.makeText(getActivity(), "订单已结束", Toast.LENGTH_SHORT).show();
                        OrderContentActivity2.orderContentActivity2.finish();
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                case 7:
                    if (DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else
                        StartActivity.close=true;
                    data = message.getData();
                    retCode = data.getString("retCode");
                    retMessage = data.getString("retMessage");
                    if (retCode.equals("200")) {
                        StartActivity.close=false;
                        showProgress.showProgress(getActivity());
                        getButton();
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        Toast.makeText(getActivity(), "token不正确", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 8:
                    if (DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else
                        StartActivity.close=true;
                    data = message.getData();
                    retCode = data.getString("retCode");
                    // Launch rules for bidding. For the first tested orientation, only business
                    // certification "2" opens the bid page; otherwise GoCertificationDialog type 1
                    // appears. For the two personal orientations, either certification equal to
                    // "2" opens it; otherwise dialog type 2 appears. Any other orientation opens
                    // the bid page with no check. The page runs with source "1" and request code
                    // 1, so onActivityResult can refresh.
                    if (retCode.equals("200")) {
                        suIsCertified = data.getString("suIsCertified");
                        buIsCertified = data.getString("buIsCertified");
                        if (strPrompt.equals("企业")){
                            if (buIsCertified!=null&&buIsCertified.equals("2")){
                                Intent intent1 = new Intent(getActivity(), MyGrabSingleActivity.class);
                                intent1.putExtra("source", "1");
                                intent1.putExtra("businessType", businessType);
                                intent1.putExtra("mID",mID);
                                Log.e(TAG,"ownerSaId="+detailBean.getSaId());
                                intent1.putExtra("ownerSaId",""+detailBean.getSaId());
                                startActivityForResult(intent1, 1);
                            }else {
                                GoCertificationDialog goCertificationDialog=new GoCertificationDialog(getActivity(),R.style.dialog,1);
                                goCertificationDialog.show();
                            }
                        }else if (strPrompt.equals("认证个人")||strPrompt.equals("个人")){
                            if (suIsCertified!=null&&suIsCertified.equals("2")){
                                Intent intent1 = new Intent(getActivity(), MyGrabSingleActivity.class);
                                intent1.putExtra("source", "1");
                                intent1.putExtra("businessType", businessType);
                                intent1.putExtra("mID",mID);
                                Log.e(TAG,"ownerSaId="+detailBean.getSaId());
                                intent1.putExtra("ownerSaId",""+detailBean.getSaId());
                                startActivityForResult(intent1, 1);
                            }else if (buIsCertified!=null&&buIsCertified.equals("2")){
                                Intent intent1 = new Intent(getActivity(), MyGrabSingleActivity.class);
                                intent1.putExtra("source", "1");
                                intent1.putExtra("businessType", businessType);
                                intent1.putExtra("mID",mID);
                                Log.e(TAG,"ownerSaId="+detailBean.getSaId());
                                intent1.putExtra("ownerSaId",""+detailBean.getSaId());
                                startActivityForResult(intent1, 1);
                            }else {
                                GoCertificationDialog goCertificationDialog=new GoCertificationDialog(getActivity(),R.style.dialog,2);
                                goCertificationDialog.show();
                            }
                        }else{
                            Intent intent1 = new Intent(getActivity(), MyGrabSingleActivity.class);
                            intent1.putExtra("source", "1");
                            intent1.putExtra("businessType", businessType);
                            intent1.putExtra("mID",mID);
                            Log.e(TAG,"ownerSaId="+detailBean.getSaId());
                            intent1.putExtra("ownerSaId",""+detailBean.getSaId());
                            startActivityForResult(intent1, 1);
                        }

                    } else if (retCode.equals("9999")) {
                        Toast.makeText(MyApplication.getContextObject(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                // Only the flags change here. detailBean, tags and media keep the values from
                // message 0, so this case must never arrive before message 0 has been handled.
                case 9:
                    data = message.getData();
                    retCode = data.getString("retCode");
                    if (!retCode.equals("200")) {
                        if (DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else
                            StartActivity.close=true;
                    }
                    if (retCode.equals("200")) {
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

                        Init();

                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {

                        Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                // The lists must be split and the adapters attached before Init runs, and every
                // flag plus detailBean must be assigned first, because Init dereferences all of
                // them. On "200" this case leaves ending the wait to Init, which does it at its end.
                case 0:
                    data = message.getData();
                    retCode = data.getString("retCode");
                    if (!retCode.equals("200")) {
                        if (DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else
                            StartActivity.close=true;
                    }
                    if (retCode.equals("200")) {
                        String url;
                        imageList.clear();
                        listviewArray.clear();
                        gridviewArray.clear();
                        // imageList keeps every image in server order with Urls.url prefixed,
                        // which is what the item-click index arithmetic in initViews relies on.
                        for (int i = 0; i < imageListArray.size(); i++) {
                            url = Urls.url + imageListArray.get(i);
                            imageList.add(url);
                        }
                        // With more than 3 videos, every video goes to the list and every image to
                        // the grid. Otherwise, with more than 3 items in total, the list takes all
                        // videos plus the first 4 - v images, so it holds exactly 4, and the rest
                        // go to the grid. With 3 or fewer items, everything sits in the list.
                        // Example: 1 video and 5 images give num 3, list v, i0, i1, i2 and grid
                        // i3, i4.
                        if (videoListArray.size() > 3) {
                            listviewArray.addAll(videoListArray);
                            gridviewArray.addAll(imageListArray);

                        } else if ((imageListArray.size() + videoListArray.size()) > 3) {
                            listviewArray.addAll(videoListArray);
                            // Reaching this branch means there are at most 3 videos and more than
                            // 3 items in total. So there are at least 4 - v images, and get(j)
                            // stays in range.
                            int num = 4 - videoListArray.size();
                            for (int j = 0; j < num; j++) {
                                listviewArray.add(imageListArray.get(j));
                            }
                            for (int j = num; j < imageListArray.size(); j++) {
                                gridviewArray.add(imageListArray.get(j));
                            }
                        } else {
                            listviewArray.addAll(videoListArray);
                            listviewArray.addAll(imageListArray);
                        }
                        // Fresh adapters are created each time message 0 runs. They read
                        // listviewArray and gridviewArray directly rather than copies.
                        picAdapter = new PicAdapter();
                        listview.setAdapter(picAdapter);
                        smallImgAdapter = new SmallImgAdapter();
                        gridview_2.setAdapter(smallImgAdapter);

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
                        // The casts from getSerializable match the types netGetServiceDetailById
                        // put into the Bundle.
                        detailBean = (XqOrderDetailsBean.ServiceDetailVOBean) data.getSerializable("detailBean");
                        tagListBean = new ArrayList<>();
                        tagListBean = (ArrayList<XqOrderDetailsBean.TagListBean>) data.getSerializable("tagListBean");
                        imageListBean = new ArrayList<>();
                        imageListBean = (ArrayList<XqOrderDetailsBean.ImageListBean>) data.getSerializable("imageListBean");
                        Init();
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {

                        Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
            }
        }
    };
}
