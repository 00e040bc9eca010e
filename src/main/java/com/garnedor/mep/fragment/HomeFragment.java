/*
 * Shows a home screen that locates the user, maps that place to server area IDs, and then shows
 * one paged list: hot items, orders, demand posts or ads by type. Startup is a chain of handler
 * messages. A location result posts message 9, which fetches the region tree (message 2), which
 * asks whether the activity banner is on (message 8), which loads the list the arguments chose.
 * Each request runs on a new thread and posts its parsed reply to the handler, which updates the
 * views. The fields adType, beginID, loadMode and the area IDs decide each query and how its reply
 * is merged.
 */
package com.garnedor.mep.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.BannerBean;
import com.garnedor.mep.Bean.GgMenuBean;
import com.garnedor.mep.Bean.HomeGgListBean;
import com.garnedor.mep.Bean.HomeRmListBean;
import com.garnedor.mep.Bean.HomeXqListBean;
import com.garnedor.mep.Bean.HomeZzListBean;
import com.garnedor.mep.Bean.RegionBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.AdviceActivity;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.OldHomeActivity;
import com.garnedor.mep.activity.RegionActivity;
import com.garnedor.mep.activity.SearchActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.adapter.HomeGgListAdapter;
import com.garnedor.mep.adapter.HomeRmListAdapter;
import com.garnedor.mep.adapter.HomeXqListAdapter;
import com.garnedor.mep.adapter.HomeZzListAdapter;
import com.garnedor.mep.customView.AutoPlayManager;
import com.garnedor.mep.customView.LoginDialog;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.QdDialog;
import com.garnedor.mep.customView.ScrollViewExtend;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.LocationUtils;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
 * All screen state lives in instance fields that the UI thread writes and the request threads
 * read. The Runnables read adType, beginID, area1, area2, area3 and city4 when they run, not when
 * they are created, so those fields must be set before the thread is started.
 */
public class HomeFragment extends Fragment {

    private TextView text_region;
    private TextView text_search;
    private TextView textRm;
    private TextView textDd;
    private TextView textXq;
    private TextView textZs;
    private TextView text_gg_1;
    private TextView text_gg_2;
    private TextView text_gg_3;
    private TextView text_gg_4;
    private TextView text_gg_5;
    private TextView text_gg_6;
    private TextView text_gg_7;
    private TextView text_gg_8;
    private TextView text_gg_9;
    private TextView text_gg_10;
    private ImageView image_gb;//关闭

    private ScrollViewExtend scrollViewExtend;

    private ListView list_home;

    /**
     * Holds the latest hot-list reply and backs the hot adapter directly. The hot list is always
     * replaced and never appended.
     */
    private ArrayList<HomeRmListBean.ListBean> listRmBeanHome;
    private ArrayList<HomeRmListBean.ListBean> listRmBeanHome2;
    /**
     * listZzBeanHome holds only the page just received from the server. listZzBeanHome2 is the
     * running list that backs homeZzListAdapter, and each page is copied into it.
     */
    private ArrayList<HomeZzListBean.ListBean> listZzBeanHome;
    private ArrayList<HomeZzListBean.ListBean> listZzBeanHome2;
    /**
     * Same split for the demand list: the last page received, then the running list that backs
     * homeXqListAdapter.
     */
    private ArrayList<HomeXqListBean.ListBean> listXqBeanHome;
    private ArrayList<HomeXqListBean.ListBean> listXqBeanHome2;
    /**
     * Same split for the ad lists: the last page received, then the running list that backs
     * homeGgListAdapter.
     */
    private ArrayList<HomeGgListBean.ListBean> listGgBeanHome;
    private ArrayList<HomeGgListBean.ListBean> listGgBeanHome2;
    /**
     * Each adapter is rebuilt on a refresh and kept on an append. While one is still null, the
     * handler takes the refresh path even when loadMode is 1, so the first page always builds an
     * adapter.
     */
    private HomeRmListAdapter homeRmListAdapter;
    private HomeXqListAdapter homeXqListAdapter;
    private HomeZzListAdapter homeZzListAdapter;
    private HomeGgListAdapter  homeGgListAdapter;

    private boolean firstLoad=true;
    private String TAG="HomeFragment";
    /**
     * Holds the geocoded locality with its last character removed, or the name returned by the
     * region picker. Message 2 compares it against the city names in the region tree.
     */
    private String city="";//城市(区)
    /**
     * Holds the geocoded province with its last character removed. An empty value makes message 2
     * fall back to the fixed default area instead of searching the tree.
     */
    private String city3="";//省份
    /**
     * Set to 1 when the picker returns a city and to 0 when it returns only a province. While it
     * is 0, the list requests send an empty area3.
     */
    private int city4=0;//判断城市用哪个
    /**
     * Overwritten from the systemDate of every list reply and handed to each adapter when it is
     * built.
     */
    private String systemDate="";//系统时间
    private ImageView back;//返回键
    private int identify=1;
    /**
     * Message 2 overwrites this with the first region entry's area ID while it scans provinces.
     */
    private String area1="1";//国家ID
    private String area2="";//省ID
    private String area3="";//市ID
    /**
     * Read from the "data" preferences in onCreateView. A stored true starts the location chain;
     * false skips straight to message 9 with no city.
     */
    private boolean flag;//是否可以定位
    private String city1="";//省
    private String city2="";//城市（区）
    private AutoPlayManager mAutoPlayManager;//轮播图
    private List<String> urlList;
    private ViewPager viewPager;//分类导航
    private LinearLayout mLinearLayout;//导航小圆点
    private List<ImageView> mDots;
    /**
     * Only the size of this list is read in this class, by initDots and the page listener. That
     * size fixes how many dots are built.
     */
    private ArrayList<Fragment> fragments;
    private FragmentManager fragmentManager;
    /**
     * Each tab click makes exactly one of the four markers visible: red1 for hot, red2 for orders,
     * red3 for demand, red4 for the ad listings.
     */
    private ImageView red1;//公告小红点
    private ImageView red2;//公告小红点
    private ImageView red3;//公告小红点
    private ImageView red4;//公告小红点
    private RelativeLayout layout_region;
    /**
     * Reset to 0 before each refresh and incremented after each page of orders, demand or ads is
     * shown, so a load-more asks for the next page. For example, after the first page is shown it
     * is 1.
     */
    private int beginID=0;//调用查询的哪一页
    /**
     * Values 5 to 14 all select ad listings. Each is sent as adType to the ad-list endpoint and
     * also handed to HomeGgListAdapter. Any value other than 2, 3 or 4 is treated as an ad type by
     * initTop, initBot and onActivityResult.
     */
    private int adType=2;//调用查询的哪一个信息类型//2=热门，3=打单，4=需求
    /**
     * Messages 5, 6 and 7 read this to choose between replacing the list and appending to it.
     */
    private int loadMode=0;//查询动作：0=刷新，1=加载
    private RelativeLayout layout_search;
    /**
     * Made visible only when message 8 reports res "true". Tapping it opens QdDialog with area3.
     */
    private RelativeLayout layout_hd;//活动以及弹窗的ID
    /**
     * Region tree returned by netGetRegion. Only element 0 is walked, as a country whose province
     * list holds city lists. The whole tree is also passed to RegionActivity.
     */
    private ArrayList<RegionBean.ListBean> listCityBean;//城市列表
    private ArrayList<BannerBean.ListBean> listBeanBanner;//轮播图

    private ArrayList<GgMenuBean.ListBean> GgMenuList;
    private LinearLayout layout_02;
    private ArrayList<GgMenuBean.ListBean> GgMenuList2;

    /**
     * The root view is kept across onCreateView calls, so the inflated layout and its loaded lists
     * survive when the fragment's view is recreated.
     */
    View view;
    /**
     * 弹出签到对话框
     *
     * @param context
     */
    public static void QianDao(Context context,String cityId) {
        // Builds a QdDialog for the given area ID and shows it at once. The caller passes area3,
        // which is still empty until a city ID has been resolved.
        Dialog dialog = new QdDialog(context, R.style.dialog,cityId);
        dialog.show();
    }

    /**
     * On the first call this inflates the layout, wires the views, reads the arguments and starts
     * the location chain. On later calls it returns the cached view and only ends the loading
     * indicator. Arguments must be set and must hold "type" as a numeric string, or parsing it
     * throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every load first lowers StartActivity.close and shows the progress screen. The matching
        // end step later either finishes DialogActivity.dialogActivity or, if that activity does
        // not exist, raises StartActivity.close again.
        StartActivity.close=false;
        showProgress.showProgress(getActivity());
        if(view !=null){
            // A View can have only one parent, so the cached root must be removed from its
            // previous container before it is returned. Otherwise the framework throws
            // IllegalStateException when it adds the view again.
            ViewGroup p=(ViewGroup)view.getParent();
            if(p !=null){
                p.removeView(view);
            }
            // Returning the cached view starts no request, so the loading indicator shown just
            // above is ended right here.
            if(DialogActivity.dialogActivity!=null){
                DialogActivity.dialogActivity.finish();
                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
            }else{
                StartActivity.close=true;
            }
        }else{
            view =inflater.inflate(R.layout.home_layout, container, false);
            initView();
            Bundle bundle=getArguments();
            // This value seeds adType, which message 8 later uses to decide which list loads
            // first.
            adType=Integer.parseInt(bundle.getString("type"));
            // Type 3 leaves every marker and layout_02 at their layout defaults. Type 4 marks the
            // demand tab and hides the ad-type strip. Any other type, including 2, marks the ad
            // tab and shows layout_02.
            if(adType==3){

            }else if(adType==4){
                red1.setVisibility(View.INVISIBLE);
                red2.setVisibility(View.INVISIBLE);
                red3.setVisibility(View.VISIBLE);
                red4.setVisibility(View.INVISIBLE);
                layout_02.setVisibility(View.GONE);
            }else{
                red1.setVisibility(View.INVISIBLE);
                red2.setVisibility(View.INVISIBLE);
                red3.setVisibility(View.INVISIBLE);
                red4.setVisibility(View.VISIBLE);
                layout_02.setVisibility(View.VISIBLE);
            }
            Log.e(TAG,"1");
            // flag comes from stored preferences, not from a live permission check, so the
            // location chain runs only when a saved true is present.
            SharedPreferences sp2  = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
            flag=sp2.getBoolean("flag", false);
            if(flag){
                Log.e(TAG,"2");
                // Tries the best provider first, then the network provider, then GPS. Whichever
                // step succeeds posts message 9 itself.
                getBestLocation();
            }else{
                Log.e(TAG,"3");
                // With no location, message 9 is posted with an empty City. The same region and
                // list loading still runs and falls back to the default area.
                Message msg=new Message();
                Bundle data = new Bundle();
                data.putString("City","");
                msg.setData(data);
                msg.what=9;
                handler.sendMessage(msg);
            }
            // initFragment must run before initDots, because initDots loops over fragments.size().
            // initView must also have run, so that mLinearLayout is set.
            initFragment();
            initDots();
        }
        return view;
    }

    /**
     * 初始化fragment
     */
    private void initFragment(){
        // The list is rebuilt on each call. Only its size is read elsewhere in this class, and
        // with two entries it yields two page dots.
        fragments=null;
        fragments=new ArrayList<Fragment>();
        InformationDisplayFragment fragment0 = new InformationDisplayFragment();
        InformationDisplay2Fragment fragment1 = new InformationDisplay2Fragment();
        fragments.add(fragment0);
        fragments.add(fragment1);
        fragmentManager=null;
        fragmentManager=getActivity().getSupportFragmentManager();
    }

    /**
     * 初始化小红点
     */
    private void initDots() {
        // Creates one grey 35×35 px dot for each entry in fragments and appends it to
        // mLinearLayout. Calling this a second time would add another set of dots to the same
        // container.
        mDots = new ArrayList<ImageView>();
        for (int i = 0; i < fragments.size(); i++) {
            //初始化小红点
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(35, 35));
            imageView.setPadding(5, 5, 5, 5);
            imageView.setImageResource(R.mipmap.bullet_grey);
            mDots.add(imageView);
            mLinearLayout.addView(imageView);
        }
        // Index 0 exists only because fragments is never empty here; with an empty list this get
        // would throw.
        mDots.get(0).setImageResource(R.mipmap.page_indicator_focused);
    }

    /**
     * Finds every view in the root layout and gives each clickable view its own MyClickListener
     * instance; all of them share one switch on the view ID. This must run before any method that
     * touches these fields.
     */
    private void initView(){
        red1= (ImageView) view.findViewById(R.id.red1);
        red2= (ImageView) view.findViewById(R.id.red2);
        red3= (ImageView) view.findViewById(R.id.red3);
        red4= (ImageView) view.findViewById(R.id.red4);

        back=(ImageView)view.findViewById(R.id.back);
        AdviceActivity.finishActivity(back,OldHomeActivity.oldHomeActivity);

        // The running lists start out empty. The handler still routes the first reply of each type
        // to the refresh path, because the adapters are null until then.
        listZzBeanHome2=new ArrayList<HomeZzListBean.ListBean>();
        listXqBeanHome2=new ArrayList<HomeXqListBean.ListBean>();
        listGgBeanHome2=new ArrayList<>();
        layout_region=(RelativeLayout)view.findViewById(R.id.layout_region);
        layout_region.setOnClickListener(new MyClickListener());

        text_region=(TextView)view.findViewById(R.id.text_region);
        text_search=(TextView)view.findViewById(R.id.text_search);
        textRm=(TextView)view.findViewById(R.id.text_rm);
        textDd=(TextView)view.findViewById(R.id.text_dd);
        textXq=(TextView)view.findViewById(R.id.text_xq);
        textZs=(TextView)view.findViewById(R.id.text_zs);
        layout_02=(LinearLayout)view.findViewById(R.id.layout_02);
        textRm.setOnClickListener(new MyClickListener());
        textDd.setOnClickListener(new MyClickListener());
        textXq.setOnClickListener(new MyClickListener());
        textZs.setOnClickListener(new MyClickListener());

        layout_hd=(RelativeLayout)view.findViewById(R.id.layout_hd);
        layout_hd.setOnClickListener(new MyClickListener());
        image_gb=(ImageView)view.findViewById(R.id.image_gb);
        image_gb.setOnClickListener(new MyClickListener());

        layout_search=(RelativeLayout)view.findViewById(R.id.layout_search);
        layout_search.setOnClickListener(new MyClickListener());

        mLinearLayout = (LinearLayout)view.findViewById(R.id.layout_parent_yd);

        // setPullLvHeight later sizes list_home to the full height of all its rows, so scrolling
        // is done by scrollViewExtend rather than by the ListView.
        list_home=(ListView)view.findViewById(R.id.list_home);
        scrollViewExtend=(ScrollViewExtend)view.findViewById(R.id.scrollViewExtend);
        // Pull-to-refresh and load-more are both detected here when the finger lifts, rather than
        // by a separate widget. Returning false at the end lets the ScrollView still receive the
        // event and scroll.
        scrollViewExtend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int sY1=(int)event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // sY is the lift position in the ScrollView's own coordinates, so height -
                        // sY is the distance from the finger to the bottom edge of the view.
                        int sY=(int)event.getY();
                        int scrollY = scrollViewExtend.getScrollY();//滑动到顶部的距离
                        int height = scrollViewExtend.getHeight();//控件高度
                        int scrollViewMeasuredHeight = scrollViewExtend.getChildAt(0).getMeasuredHeight();
                        // At the top, a lift within 200 px of the bottom edge starts a refresh.
                        // For example, height 1600 and sY 1450 gives 150, which refreshes; sY 1300
                        // gives 300, which only logs.
                        if(scrollY==0){//滑动到顶部
                            if(height-sY>200){
                                scrollViewExtend.requestDisallowInterceptTouchEvent(false);//解决scrollview和listview的滑动冲突(子类优先)
                                Log.e(TAG,"刷新>200");
                                // This break leaves the whole switch, so the bottom-of-content
                                // check below is skipped for this gesture.
                                break;
                            }else {
                                scrollViewExtend.requestDisallowInterceptTouchEvent(true);
                                initTop();
                            }
                        }else {
                            scrollViewExtend.requestDisallowInterceptTouchEvent(false);
                        }
                        // The end is reached when the visible bottom equals the child's measured
                        // height. For example, scrollY 2400 plus height 1600 equals a 4000 px
                        // child and starts a load-more. Because the test is exact equality, a
                        // scroll that stops one pixel short does not load.
                        if((scrollY+height)==scrollViewMeasuredHeight){//滑动到低部
                            initBot();
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 监听事件
     */
    class MyClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.layout_region:
                    if(MainActivity.saId.equals("-1")){
                        Dialog dialog = new LoginDialog(getActivity(), R.style.dialog);
                        dialog.show();
                    }else{
                        // RegionActivity receives the whole region tree plus a source string and
                        // is started with request code 1. onActivityResult reads the picked names
                        // and IDs back from its result.
                        Intent intent=new Intent(getActivity(),RegionActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("listCityBean",listCityBean);
                        bundle.putString("city","");
                        bundle.putString("source","首页");
                        intent.putExtras(bundle);
                        startActivityForResult(intent,1);
                    }
                    break;
                case R.id.layout_search://搜索
                    if(MainActivity.saId.equals("-1")){
                        Dialog dialog = new LoginDialog(getActivity(), R.style.dialog);
                        dialog.show();
                    }else{
                        // Search receives the three current area IDs and adType as a string, so
                        // its query is scoped like the list on screen.
                        Intent intent2 = new Intent(getActivity(), SearchActivity.class);
                        Bundle bun = new Bundle();
                        bun.putString("areaID1",area1);
                        bun.putString("areaID2",area2);
                        bun.putString("areaID3",area3);
                        bun.putString("type",""+adType);
                        intent2.putExtras(bun);
                        startActivity(intent2);
                    }
                    break;
                // Each tab sets beginID and loadMode before calling start(), because the new
                // thread reads them when it runs. The hot, order and demand tabs hide layout_02,
                // since only ad types use that strip.
                case R.id.text_rm://热门信息
                    StartActivity.close=false;
                    showProgress.showProgress(getActivity());
                    red1.setVisibility(View.VISIBLE);
                    red2.setVisibility(View.INVISIBLE);
                    red3.setVisibility(View.INVISIBLE);
                    red4.setVisibility(View.INVISIBLE);
                    layout_02.setVisibility(View.GONE);
                    adType=2;
                    beginID=0;
                    loadMode=0;
                    new Thread(netGetHotIndexList).start();
                    break;
                case R.id.text_dd://打单
                    StartActivity.close=false;
                    showProgress.showProgress(getActivity());
                    red1.setVisibility(View.INVISIBLE);
                    red2.setVisibility(View.VISIBLE);
                    red3.setVisibility(View.INVISIBLE);
                    red4.setVisibility(View.INVISIBLE);
                    layout_02.setVisibility(View.GONE);
                    adType=3;
                    beginID=0;
                    loadMode=0;
                    new Thread(netGetZzList).start();
                    break;
                case R.id.text_xq://需求
                    StartActivity.close=false;
                    showProgress.showProgress(getActivity());
                    red1.setVisibility(View.INVISIBLE);
                    red2.setVisibility(View.INVISIBLE);
                    red3.setVisibility(View.VISIBLE);
                    red4.setVisibility(View.INVISIBLE);
                    layout_02.setVisibility(View.GONE);
                    adType=4;
                    beginID=0;
                    loadMode=0;
                    new Thread(netGetXqList).start();
                    break;
                // This tab selects adType 5, the same value the tenth strip tile uses, and shows
                // layout_02 so the other ad types can be chosen.
                case R.id.text_zs://招商
                    StartActivity.close=false;
                    showProgress.showProgress(getActivity());
                    red1.setVisibility(View.INVISIBLE);
                    red2.setVisibility(View.INVISIBLE);
                    red3.setVisibility(View.INVISIBLE);
                    red4.setVisibility(View.VISIBLE);
                    layout_02.setVisibility(View.VISIBLE);
                    adType=5;
                    beginID=0;
                    loadMode=0;
                    new Thread(netGetGgList).start();
                    break;
                case R.id.layout_hd://活动
                    if(MainActivity.saId.equals("-1")){
                        Dialog dialog = new LoginDialog(getActivity(), R.style.dialog);
                        dialog.show();
                    }else{
                        // area3 holds the city ID from the region match or from the picker; it is
                        // empty while only a province is known.
                        QianDao(getActivity(),area3);
                    }
                    break;
                case R.id.image_gb://活动关闭
                    // Hides the banner for this view only. It is shown again if message 8 is
                    // handled again and reports res "true".
                    layout_hd.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 刷新
     */
    private void initTop() {
        // Refresh returns to page 0 in replace mode and re-runs the request for the current
        // adType. Any adType other than 2, 3 or 4 is treated as an ad listing.
        Log.e(TAG,"刷新");
        loadMode=0;
        beginID=0;
        if(adType==2){
            StartActivity.close=false;
            showProgress.showProgress(getActivity());
            new Thread(netGetHotIndexList).start();
        }
        else if(adType==3){
            StartActivity.close=false;
            showProgress.showProgress(getActivity());
            new Thread(netGetZzList).start();
        }else if(adType==4){
            StartActivity.close=false;
            showProgress.showProgress(getActivity());
            new Thread(netGetXqList).start();
        }else {
            StartActivity.close=false;
            showProgress.showProgress(getActivity());
            new Thread(netGetGgList).start();
        }
    }

    /**
     * 加载
     */
    private void initBot() {
        // Load-more keeps beginID, which the last display already advanced, and switches to append
        // mode. The hot list is not paged, so for adType 2 this only shows the end-of-list toast.
        Log.e(TAG,"加载");
        loadMode=1;
        if(adType==2){
            Toast.makeText(getActivity().getApplicationContext(), "已经全部加载完毕", Toast.LENGTH_SHORT).show();
        }
        else if(adType==3){
            StartActivity.close=false;
            showProgress.showProgress(getActivity());
            new Thread(netGetZzList).start();
        }else if(adType==4){
            StartActivity.close=false;
            showProgress.showProgress(getActivity());
            new Thread(netGetXqList).start();
        }else {
            StartActivity.close=false;
            showProgress.showProgress(getActivity());
            new Thread(netGetGgList).start();
        }
    }

    private void initRmList(){
        // Builds a new adapter directly over the received list, sizes the ListView, scrolls to the
        // top, and ends the loading indicator itself, since message 4 does not. beginID is not
        // advanced because the hot list is never paged.
        homeRmListAdapter =null;
        homeRmListAdapter=new HomeRmListAdapter(getActivity(),listRmBeanHome,systemDate);
        list_home.setAdapter(homeRmListAdapter);
        setPullLvHeight(homeRmListAdapter, list_home);
        scrollViewExtend.fullScroll (View.FOCUS_UP);//改变滚动条的位置
        if(DialogActivity.dialogActivity!=null){
            DialogActivity.dialogActivity.finish();
            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
        }else{
            StartActivity.close=true;
        }
    }

    private void initZzList(){
        // Replace step: copies the page into a new running list, dropping any earlier pages, then
        // advances beginID. For example, a first page of 10 rows leaves 10 rows and beginID 1. The
        // view then scrolls back to the top.
        listZzBeanHome2=new ArrayList<HomeZzListBean.ListBean>();
        for (int a=0;a<listZzBeanHome.size();a++){
            listZzBeanHome2.add(listZzBeanHome.get(a));
        }
        beginID++;
        Log.e(TAG,"beginID="+beginID);
        homeZzListAdapter=null;
        homeZzListAdapter=new HomeZzListAdapter(getActivity(),listZzBeanHome2,systemDate);
        list_home.setAdapter(homeZzListAdapter);
        setPullLvHeight(homeZzListAdapter, list_home);
        scrollViewExtend.fullScroll (View.FOCUS_UP);//改变滚动条的位置
    }

    private void initZzList2(){
        // Append step: adds the page to the list behind the existing adapter and advances beginID.
        // For example, 10 rows plus a 10-row page with beginID 1 gives 20 rows and beginID 2.
        // Re-measuring keeps the ListView tall enough for the new rows. Unlike initZzList, the
        // scroll position is not reset.
        for (int a=0;a<listZzBeanHome.size();a++){
            listZzBeanHome2.add(listZzBeanHome.get(a));
        }
        beginID++;
        Log.e(TAG,"beginID="+beginID);
        homeZzListAdapter.notifyDataSetChanged();
        list_home.setAdapter(homeZzListAdapter);
        setPullLvHeight(homeZzListAdapter, list_home);
    }

    private void initXqList(){
        // Same replace step as initZzList, applied to the demand list and its adapter.
        listXqBeanHome2=new ArrayList<HomeXqListBean.ListBean>();
        for (int a=0;a<listXqBeanHome.size();a++){
            listXqBeanHome2.add(listXqBeanHome.get(a));
        }
        beginID++;
        homeXqListAdapter=null;
        homeXqListAdapter=new HomeXqListAdapter(getActivity(),listXqBeanHome2,systemDate);
        list_home.setAdapter(homeXqListAdapter);
        setPullLvHeight(homeXqListAdapter, list_home);
        scrollViewExtend.fullScroll (View.FOCUS_UP);//改变滚动条的位置
    }

    private void initXqList2(){
        // Same append step as initZzList2, applied to the demand list.
        for (int a=0;a<listXqBeanHome.size();a++){
            listXqBeanHome2.add(listXqBeanHome.get(a));
        }
        beginID++;
        homeXqListAdapter.notifyDataSetChanged();
        list_home.setAdapter(homeXqListAdapter);
        setPullLvHeight(homeXqListAdapter, list_home);
    }

    private void initGgList(){
        Log.e(TAG,"Gg-1");
        // Same replace step for the ad list. The adapter also receives the current adType as a
        // string.
        listGgBeanHome2=new ArrayList<>();
        for (int a=0;a<listGgBeanHome.size();a++){
            listGgBeanHome2.add(listGgBeanHome.get(a));
        }
        beginID++;
        homeGgListAdapter=null;
        homeGgListAdapter=new HomeGgListAdapter(getActivity(),listGgBeanHome2,adType+"",systemDate);
        list_home.setAdapter(homeGgListAdapter);
        setPullLvHeight(homeGgListAdapter, list_home);
        scrollViewExtend.fullScroll (View.FOCUS_UP);//改变滚动条的位置
    }

    private void initGgList2(){
        Log.e(TAG,"Gg-2");
        // Same append step for the ad list. The adapter keeps the adType string it was built with.
        for (int a=0;a<listGgBeanHome.size();a++){
            listGgBeanHome2.add(listGgBeanHome.get(a));
        }
        beginID++;
        homeGgListAdapter.notifyDataSetChanged();
        list_home.setAdapter(homeGgListAdapter);
        setPullLvHeight(homeGgListAdapter, list_home);
    }

    /**
     * 自适应ListView
     * @param myAdapter
     */
    private void setPullLvHeight(Adapter myAdapter, ListView mPullLv) {
        // Sizes the ListView so every row shows at once. Each row is created without a recycled
        // view, measured with an unspecified spec (0, 0), and the heights are summed; then one
        // divider height per row is added. For example, three 120 px rows and a 2 px divider give
        // 360 + 6 = 366 px. Every row is inflated on each call, so the cost grows with the length
        // of the list.
        int totalHeight = 0;
        int len = myAdapter.getCount();
        //item为linearlayout时，调用此方法
        for (int i = 0; i < len; i++) {
            View listItem = myAdapter.getView(i, null, mPullLv);
            listItem.measure(0, 0);// 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = mPullLv.getLayoutParams();
        params.height = totalHeight
                + (mPullLv.getDividerHeight() * (mPullLv.getCount()));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        mPullLv.setLayoutParams(params);
    }

    //轮播图
    private void InitBanner(){
        // Copies each banner's URN into urlList from listBeanBanner, which message 0 must fill
        // first. The URI list is local to this method and only its size is logged.
        Log.e(TAG, "初始化轮播");
        urlList = null;
        urlList=new ArrayList<String>();
        List<String> urlList2 = new ArrayList<String>();
        for (int a=0;a<listBeanBanner.size();a++){
            urlList.add(listBeanBanner.get(a).getUrn().toString());
            urlList2.add(listBeanBanner.get(a).getUri().toString());
        }
        Log.e(TAG, "初始化轮播+urlList="+urlList.size());
        Log.e(TAG, "初始化轮播+urlList2="+urlList2.size());
    }

    //申请权限
    private void initPermission() {
        // On API 23 and above, flag becomes true only if both location permissions are already
        // granted; otherwise a request with code 1 is made and the answer arrives in
        // onRequestPermissionsResult. Below API 23, permissions are granted at install time, so
        // flag is set directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检测是否有定位权限
            int checkCallPhonePermission = ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            int checkCallPhonePermission2 = ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED &&
                    checkCallPhonePermission2 == PackageManager.PERMISSION_GRANTED) {
                //有权限，调起定位功能
                flag=true;
            } else {
                //没有权限，需要申请权限
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }else{
            flag=true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches initPermission. flag becomes true only if at least two results
        // came back and the first two are both granted, so a denial or an empty result array
        // clears it. The new value is not written back to preferences.
        if (requestCode == 1) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED&&grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                flag=true;
            }else {
                flag=false;
            }
        }
    }

    /**
     * GPS定位
     */
    public void getGPSLocation() {
        // Last step of the location chain. A cached GPS fix is used at once; otherwise a GPS
        // listener is registered. intGps is a one-element array because the anonymous listener can
        // only capture effectively final locals, and it records whether the listener has already
        // posted message 9.
        Log.e(TAG,"采用GPS");
        final int[] intGps = {0};
        Log.e(TAG, "gps 1");
        final Location[] gps = {LocationUtils.getGPSLocation(getActivity())};
        if (gps[0] == null) {
            Log.e(TAG, "gps 2");
            LocationUtils.addLocationListener(getActivity(), LocationManager.GPS_PROVIDER,
                    new LocationUtils.ILocationListener() {
                        @Override
                        public void onSuccessLocation(Location location) {
                            Log.e(TAG, "gps 4");
                            if (location != null) {
                                // Only the first fix posts message 9. LocationUtils asks for a
                                // single fix, so no later one arrives.
                                if (intGps[0] ==0){
                                    intGps[0]=1;
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("City", getCityFromLocation(location.getLatitude(), location.getLongitude()));
                                    bundle.putString("Latitude", location.getLatitude()+"");
                                    bundle.putString("Longitude", location.getLongitude()+"");
                                    Log.e(TAG, "gps onSuccessLocation location:  lat==" + location.getLatitude() + "     lng==" + location.getLongitude());
                                    message.setData(bundle);
                                    message.what = 9;
                                    handler.sendMessage(message);
                                }else {
                                    Log.e(TAG, "可以关闭GPS");
                                }
                            } else {
                                Log.e(TAG, "gps location is null");

                            }
                        }
                    });
            Log.e(TAG, "0000");
            // Unless the listener already set intGps[0] during addLocationListener, this posts
            // message 9 with an empty City at once. Region and list loading then start without
            // waiting for a fix.
            if (intGps[0]==0){
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("City", "");
                message.setData(bundle);
                message.what = 9;
                handler.sendMessage(message);
            }
        } else {
            Log.e(TAG, "gps 3");
            Message message = new Message();
            Bundle bundle = new Bundle();
            // Latitude and longitude travel as strings, so message 9 can store them in preferences
            // unchanged.
            bundle.putString("City", getCityFromLocation(gps[0].getLatitude(), gps[0].getLongitude()));
            bundle.putString("Latitude", gps[0].getLatitude()+"");
            bundle.putString("Longitude", gps[0].getLongitude()+"");
            message.setData(bundle);
            message.what = 9;
            handler.sendMessage(message);
            Log.e(TAG, "gps location: lat==" + gps[0].getLatitude() + "  lng==" + gps[0].getLongitude());
        }
    }

    /**
     * 网络定位
     */
    private void getNetworkLocation() {
        // Middle step of the chain: uses the last network fix if there is one, and otherwise falls
        // through to getGPSLocation. Like the other steps, it reverse-geocodes on the calling
        // thread before posting message 9.
        Log.e(TAG,"采用网络");
        Location net = LocationUtils.getNetWorkLocation(getActivity());
        if (net == null) {
            Log.e(TAG, "net location is null");
            getGPSLocation();
        } else {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("City", getCityFromLocation(net.getLatitude(), net.getLongitude()));
            bundle.putString("Latitude", net.getLatitude()+"");
            bundle.putString("Longitude", net.getLongitude()+"");
            message.setData(bundle);
            message.what = 9;
            handler.sendMessage(message);
            Log.e(TAG, "network location: lat==" + net.getLatitude() + "  lng==" + net.getLongitude());
        }
    }

    /**
     * 获取最好的定位方式
     */
    private void getBestLocation() {
        // First step of the chain: asks LocationUtils for a fix from the provider that matches
        // these low-power, low-accuracy, no-altitude criteria. A null result falls through to
        // getNetworkLocation.
        Criteria c = new Criteria();
        c.setPowerRequirement(Criteria.POWER_LOW);
        c.setAltitudeRequired(false);
        c.setBearingAccuracy(Criteria.ACCURACY_MEDIUM);
        c.setAccuracy(Criteria.ACCURACY_LOW);
        Location best = LocationUtils.getBestLocation(getActivity(), c);
        if (best == null) {
            Log.e(TAG, " best location is null");
            getNetworkLocation();
        } else {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("City", getCityFromLocation(best.getLatitude(), best.getLongitude()));
            bundle.putString("Latitude", best.getLatitude()+"");
            bundle.putString("Longitude", best.getLongitude()+"");
            message.setData(bundle);
            message.what = 9;
            handler.sendMessage(message);
            Log.e(TAG, "best location: lat==" + best.getLatitude() + " lng==" + best.getLongitude());
        }
    }

    /**
     * 逆地理编译
     */
    private String getCityFromLocation(double latitude, double longitude) {
        // Returns the first Geocoder result as admin area, a hyphen, then locality; for example
        // "AbcP" and "DefC" give "AbcP-DefC". Returns null when there is no result or the lookup
        // throws IOException. Message 9 relies on that hyphen to split the two parts.
        // Geocoder.getFromLocation blocks until it answers, and here it runs on the caller's
        // thread.
        Geocoder gc = new Geocoder(getActivity());
        try {
            List<Address> locationList = gc.getFromLocation(latitude, longitude, 1);
            if (locationList != null && locationList.size() != 0) {
                Address address = locationList.get(0);
                Log.e(TAG,"省份："+address.getAdminArea());
                return address.getAdminArea()+"-"+address.getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     *初始化分类导航
     */
    private void InitViewPager(){
        // Builds the ad-type strip: a one-page ViewPager holding fragment_home_navigation1, whose
        // ten tiles each pick an ad adType. It is called from message 8, so the text_gg fields
        // exist only after that message, and method1 to method10 must not run before it.
        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        int screenWidth  = display.getWidth();
        int screenHeight = display.getHeight();
        Log.e(TAG, "screenWidth = " + screenWidth);
        Log.e(TAG, "screenHeight = " + screenHeight);
        final List<View> list = new ArrayList<>();
        final View view0 = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_navigation1,
                null);//选项1产生
        list.add(view0);
        viewPager = (ViewPager) this.view.findViewById(R.id.pager_navigation);
        // The adapter uses each page view as its own key object, so isViewFromObject is an
        // identity test and destroyItem removes that same view.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(list.get(position));
                return list.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(list.get(position));
            }
        });
        viewPager.setOnPageChangeListener(new SwitchPageChangeListener());

        LinearLayout layout_gg_1=(LinearLayout)view0.findViewById(R.id.layout_gg_1);
        LinearLayout layout_gg_2=(LinearLayout)view0.findViewById(R.id.layout_gg_2);
        LinearLayout layout_gg_3=(LinearLayout)view0.findViewById(R.id.layout_gg_3);
        LinearLayout layout_gg_4=(LinearLayout)view0.findViewById(R.id.layout_gg_4);
        LinearLayout layout_gg_5=(LinearLayout)view0.findViewById(R.id.layout_gg_5);
        LinearLayout layout_gg_6=(LinearLayout)view0.findViewById(R.id.layout_gg_6);
        LinearLayout layout_gg_7=(LinearLayout)view0.findViewById(R.id.layout_gg_7);
        LinearLayout layout_gg_8=(LinearLayout)view0.findViewById(R.id.layout_gg_8);
        LinearLayout layout_gg_9=(LinearLayout)view0.findViewById(R.id.layout_gg_9);
        LinearLayout layout_gg_10=(LinearLayout)view0.findViewById(R.id.layout_gg_10);

        text_gg_1=(TextView) view0.findViewById(R.id.text_gg_1);
        text_gg_2=(TextView) view0.findViewById(R.id.text_gg_2);
        text_gg_3=(TextView) view0.findViewById(R.id.text_gg_3);
        text_gg_4=(TextView) view0.findViewById(R.id.text_gg_4);
        text_gg_5=(TextView) view0.findViewById(R.id.text_gg_5);
        text_gg_6=(TextView) view0.findViewById(R.id.text_gg_6);
        text_gg_7=(TextView) view0.findViewById(R.id.text_gg_7);
        text_gg_8=(TextView) view0.findViewById(R.id.text_gg_8);
        text_gg_9=(TextView) view0.findViewById(R.id.text_gg_9);
        text_gg_10=(TextView) view0.findViewById(R.id.text_gg_10);

        // Tiles map to adType as follows: 1→6, 2→7, 3→10, 4→8, 5→9, 6→11, 7→13, 8→12, 9→14, 10→5.
        // Tiles 1 to 8 and tile 10 call method1 to method8 and method10; tile 9 does the same
        // steps inline.
        layout_gg_1.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                method1();
            }
        });

        layout_gg_2.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                method2();
            }
        });

        layout_gg_3.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                method3();
            }
        });

        layout_gg_4.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                method4();
            }
        });

        layout_gg_5.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                method5();
            }
        });

        layout_gg_6.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                method6();
            }
        });

        layout_gg_7.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                method7();
            }
        });

        layout_gg_8.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                method8();
            }
        });

        layout_gg_9.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Same highlight-and-load steps as the methodN group, written inline here for
                // adType 14. Message 8 has no position that selects this tile.
                text_gg_1.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
                text_gg_2.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
                text_gg_3.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
                text_gg_4.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
                text_gg_5.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
                text_gg_6.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
                text_gg_7.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
                text_gg_8.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
                text_gg_9.setTextColor(getActivity().getResources().getColor(R.color.text_red));
                text_gg_10.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
                adType=14;
                beginID=0;
                loadMode=0;
                StartActivity.close=false;
                showProgress.showProgress(getActivity());
                new Thread(netGetGgList).start();
            }
        });

        layout_gg_10.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                method10();
            }
        });

    }

    /**
     * Marks tile 1 red and the rest grey, then starts an ad-list refresh from page 0 for adType 6.
     * Message 8 calls this for position 0. Every method in this group follows the same pattern and
     * needs InitViewPager to have run.
     */
    public void method1(){
        text_gg_1.setTextColor(getActivity().getResources().getColor(R.color.text_red));
        text_gg_2.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_3.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_4.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_5.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_6.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_7.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_8.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_9.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_10.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        adType=6;
        beginID=0;
        loadMode=0;
        StartActivity.close=false;
        showProgress.showProgress(getActivity());
        new Thread(netGetGgList).start();
    }

    /**
     * Tile 2, for adType 7. Message 8 calls this for position 1.
     */
    public void method2(){
        text_gg_1.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_2.setTextColor(getActivity().getResources().getColor(R.color.text_red));
        text_gg_3.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_4.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_5.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_6.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_7.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_8.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_9.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_10.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        adType=7;
        beginID=0;
        loadMode=0;
        StartActivity.close=false;
        showProgress.showProgress(getActivity());
        new Thread(netGetGgList).start();
    }

    /**
     * Tile 3, for adType 10. Message 8 calls this for position 2.
     */
    public void method3(){
        text_gg_1.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_2.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_3.setTextColor(getActivity().getResources().getColor(R.color.text_red));
        text_gg_4.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_5.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_6.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_7.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_8.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_9.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_10.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        adType=10;
        beginID=0;
        loadMode=0;
        StartActivity.close=false;
        showProgress.showProgress(getActivity());
        new Thread(netGetGgList).start();
    }

    /**
     * Tile 4, for adType 8. Message 8 calls this for position 3.
     */
    public void method4(){
        text_gg_1.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_2.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_3.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_4.setTextColor(getActivity().getResources().getColor(R.color.text_red));
        text_gg_5.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_6.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_7.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_8.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_9.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_10.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        adType=8;
        beginID=0;
        loadMode=0;
        StartActivity.close=false;
        showProgress.showProgress(getActivity());
        new Thread(netGetGgList).start();
    }

    /**
     * Tile 5, for adType 9. Message 8 calls this for position 4.
     */
    public void method5(){
        text_gg_1.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_2.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_3.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_4.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_5.setTextColor(getActivity().getResources().getColor(R.color.text_red));
        text_gg_6.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_7.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_8.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_9.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_10.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        adType=9;
        beginID=0;
        loadMode=0;
        StartActivity.close=false;
        showProgress.showProgress(getActivity());
        new Thread(netGetGgList).start();
    }

    /**
     * Tile 6, for adType 11. Message 8 calls this for position 7, not 5.
     */
    public void method6(){
        text_gg_1.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_2.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_3.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_4.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_5.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_6.setTextColor(getActivity().getResources().getColor(R.color.text_red));
        text_gg_7.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_8.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_9.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_10.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        adType=11;
        beginID=0;
        loadMode=0;
        StartActivity.close=false;
        showProgress.showProgress(getActivity());
        new Thread(netGetGgList).start();
    }

    /**
     * Tile 7, for adType 13. Message 8 calls this for position 6.
     */
    public void method7(){
        text_gg_1.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_2.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_3.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_4.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_5.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_6.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_7.setTextColor(getActivity().getResources().getColor(R.color.text_red));
        text_gg_8.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_9.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_10.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        adType=13;
        beginID=0;
        loadMode=0;
        StartActivity.close=false;
        showProgress.showProgress(getActivity());
        new Thread(netGetGgList).start();
    }

    /**
     * Tile 8, for adType 12. Message 8 calls this for position 5.
     */
    public void method8(){
        text_gg_1.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_2.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_3.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_4.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_5.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_6.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_7.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_8.setTextColor(getActivity().getResources().getColor(R.color.text_red));
        text_gg_9.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_10.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        adType=12;
        beginID=0;
        loadMode=0;
        StartActivity.close=false;
        showProgress.showProgress(getActivity());
        new Thread(netGetGgList).start();
    }

    /**
     * Tile 10, for adType 5, the same type the text_zs tab selects. Message 8 calls this for
     * position -1.
     */
    public void method10(){
        text_gg_1.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_2.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_3.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_4.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_5.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_6.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_7.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_8.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_9.setTextColor(getActivity().getResources().getColor(R.color.text_gray2));
        text_gg_10.setTextColor(getActivity().getResources().getColor(R.color.text_red));
        adType=5;
        beginID=0;
        loadMode=0;
        StartActivity.close=false;
        showProgress.showProgress(getActivity());
        new Thread(netGetGgList).start();
    }

    /**
     * For the region picker result (request 1, result 1): an empty City2 means only a province was
     * picked, so the province name is shown and city4 becomes 0. Otherwise the city name is shown
     * and city4 becomes 1. The current list is then reloaded from page 0. Other result codes for
     * request 1 change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1&&resultCode==1){//城市开启
            // The extras City1, City2, CityId1 and CityId2 must all be present; a missing City2
            // would make the equals check below throw.
            city1=data.getStringExtra("City1");
            city2=data.getStringExtra("City2");
            area2=data.getStringExtra("CityId1");
            area3=data.getStringExtra("CityId2");
            if (city2.equals("")){
                city=city1;
                city4=0;
            }else {
                city=city2;
                city4=1;
            }
            text_region.setText(city);
            StartActivity.close=false;
            showProgress.showProgress(getActivity());
            beginID=0;
            loadMode=0;
            if(adType==2){
                new Thread(netGetHotIndexList).start();
            }else if(adType==3){
                new Thread(netGetZzList).start();
            }else if(adType==4){
                new Thread(netGetXqList).start();
            }else{
                new Thread(netGetGgList).start();
            }
        }
        // For request code 2, result 1 reloads the order list and result 2 reloads the demand
        // list, each with the loading indicator shown.
        if(requestCode == 2) {
            if(resultCode == 1) {
                StartActivity.close=false;
                showProgress.showProgress(getActivity());
                new Thread(netGetZzList).start();
            }
            if(resultCode == 2) {
                StartActivity.close=false;
                showProgress.showProgress(getActivity());
                new Thread(netGetXqList).start();
            }
        }
    }

    /**
     * 导航ViewPager页面改变的监听器
     */
    class SwitchPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            for (int i = 0; i < fragments.size(); i++) {
                mDots.get(i).setImageResource(R.mipmap.bullet_grey);
            }
        }
    }

    /**
     * Created as a field, so it binds to the looper of the thread that constructs the fragment.
     * All view updates from the request threads go through it. Message codes: 0 banner, 2 region
     * tree, 4 hot list, 5 orders, 6 demand, 7 ad list, 8 activity flag, 9 location result.
     */
    private Handler handler = new Handler() {
        // These are kept as handler fields and shared between cases 0, 2 and 8; each case
        // overwrites them before reading them.
        String retCode;
        String retCode0;
        String res;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies can arrive after the fragment has left its activity. Dropping them here
            // keeps the Toasts, intents and preference reads below from using a null activity.
            if(getActivity()==null){
                return;
            }
            switch (msg.what) {
                case 0://轮播图
                    Log.e(TAG,"哇哈哈");
                    Bundle data0 = msg.getData();
                    retCode0 = data0.getString("retCode0");
                    // Every case reads the server's retCode. "200" applies the data. "9999" ends
                    // the loading indicator and shows a system-error toast. "8888" ends it and
                    // restarts at LoginActivity in a cleared task. Any other code changes nothing.
                    if (retCode0.equals("200")) {
                        listBeanBanner=null;
                        listBeanBanner=new ArrayList<BannerBean.ListBean>();
                        // The deserialized banner list replaces the field before InitBanner reads
                        // it.
                        listBeanBanner = (ArrayList<BannerBean.ListBean>) data0.getSerializable("listBean0");
                        InitBanner();
                    } else if (retCode0.equals("9999")) {//系统异常
                        if(DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else{
                            StartActivity.close=true;
                        }
                        Toast.makeText(getActivity().getApplicationContext(), "系统异常", Toast.LENGTH_SHORT)
                                .show();
                    } else if (retCode0.equals("8888")) {//token过期
                        if(DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else{
                            StartActivity.close=true;
                        }
                        // FLAG_ACTIVITY_NEW_TASK together with FLAG_ACTIVITY_CLEAR_TASK removes
                        // every activity in the task, so Back cannot return to this screen after
                        // the token-expired redirect.
                        Intent intent = new Intent(getActivity(), LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    break;
                case 2://网络获取城市列表
                    Bundle data = msg.getData();
                    retCode = data.getString("retCode");
                    if (retCode.equals("200")) {
                        listCityBean=new ArrayList<RegionBean.ListBean>();
                        listCityBean = (ArrayList<RegionBean.ListBean>) data.getSerializable("listBean");
                        // With a located province, each province in the first region entry is
                        // checked. A name equal to city3 sets area2 and shows that province.
                        // Otherwise that province's cities are compared with city; a match sets
                        // area2 from the city's parent, sets area3 from the city, and still shows
                        // the province name. listCityBean must hold at least one entry here.
                        if(!city3.equals("")){
                            for (int a=0;a<listCityBean.get(0).getProvinceAreaList().size();a++){
                                area1=listCityBean.get(0).getAreaID();
                                if (city3.equals(listCityBean.get(0).getProvinceAreaList().get(a).getAreaName())){
                                    area2=listCityBean.get(0).getProvinceAreaList().get(a).getAreaID();
                                    Log.e(TAG,"省="+listCityBean.get(0).getProvinceAreaList().get(a).getAreaName());
                                    text_region.setText(""+listCityBean.get(0).getProvinceAreaList().get(a).getAreaName());
                                }else {
                                    for (int b=0;b<listCityBean.get(0).getProvinceAreaList().get(a).getCityAreaList().size();b++){
                                        if (city.equals(listCityBean.get(0).getProvinceAreaList().get(a).getCityAreaList().get(b).getAreaName())){
                                            area2=listCityBean.get(0).getProvinceAreaList().get(a).getCityAreaList().get(b).getParentAreaID();
                                            area3=listCityBean.get(0).getProvinceAreaList().get(a).getCityAreaList().get(b).getAreaID();
                                            Log.e(TAG,"省2="+listCityBean.get(0).getProvinceAreaList().get(a).getAreaName());
                                            text_region.setText(""+listCityBean.get(0).getProvinceAreaList().get(a).getAreaName());
                                        }
                                    }
                                }
                            }
                        }else{
                            // With no located province, a fixed default city name and province ID
                            // are used, and area3 keeps whatever value it had.
                            city="北京";
                            area2="19";
                            text_region.setText(""+city);
                        }
                        // Region resolution is done, so the activity check runs next. It sends
                        // area3 as it stands, while the list requests send area3 only when city4
                        // is 1; city4 is never changed by this automatic match.
                        new Thread(netWetherBegin).start();
                    } else if (retCode.equals("9999")) {//系统异常
                        if(DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else{
                            StartActivity.close=true;
                        }
                        Toast.makeText(getActivity().getApplicationContext(), "系统异常", Toast.LENGTH_SHORT)
                                .show();
                    } else if (retCode.equals("8888")) {//token过期
                        if(DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else{
                            StartActivity.close=true;
                        }
                        Intent intent = new Intent(getActivity(), LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    break;
                case 4://与服务器交互(热门信息列表)
                    Bundle data4 = msg.getData();
                    // The hot-list and order replies store their code under "retCode1", while the
                    // demand and ad replies use "retCode". Each case must read the key its
                    // Runnable wrote.
                    String retCode4 = data4.getString("retCode1");
                    // systemDate is read before retCode is checked, so even an error reply
                    // replaces it.
                    systemDate=data4.getString("systemDate");
                    if (retCode4.equals("200")) {
                        listRmBeanHome=new ArrayList<HomeRmListBean.ListBean>();
                        listRmBeanHome =  (ArrayList<HomeRmListBean.ListBean>)data4.getSerializable("listRmBeanHome");
                        Log.e(TAG,"listRmBeanHome="+listRmBeanHome);
                        initRmList();
                    }else if (retCode4.equals("9999")) {//系统异常
                        if(DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else{
                            StartActivity.close=true;
                        }
                        Toast.makeText(getActivity().getApplicationContext(), "系统异常", Toast.LENGTH_SHORT)
                                .show();
                    } else if (retCode4.equals("8888")) {//token过期
                        if(DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else{
                            StartActivity.close=true;
                        }
                        Intent intent = new Intent(getActivity(), LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    break;
                case 5://与服务器交互(外协订单列表)
                    Bundle data5 = msg.getData();
                    String retCode5 = data5.getString("retCode1");
                    systemDate=data5.getString("systemDate");
                    if (retCode5.equals("200")) {
                        listZzBeanHome=new ArrayList<HomeZzListBean.ListBean>();
                        listZzBeanHome =  (ArrayList<HomeZzListBean.ListBean>)data5.getSerializable("listZzBeanHome");
                        Log.e(TAG,"实例化后的listZzBeanHome="+listZzBeanHome);

                        // loadMode 0 replaces the list and 1 appends to it, unless no list has been
                        // built yet. On an append, an empty
                        // page only shows the toast and beginID is not advanced, so the next
                        // load-more asks for the same page again.
                        if(loadMode==0||homeZzListAdapter==null){
                            initZzList();
                        }else {
                            if (listZzBeanHome.size()==0){
                                Toast.makeText(getActivity().getApplicationContext(), "已经全部加载完毕", Toast.LENGTH_SHORT)
                                        .show();
                            }else{
                                initZzList2();
                            }
                        }
                        // The loading indicator is ended after both a replace and an append,
                        // including the empty-page toast case.
                        if(DialogActivity.dialogActivity!=null){//关闭加载对话框
                            Log.i("yudan","非空");
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else{
                            Log.i("yudan","空空空");
                            StartActivity.close=true;
                        }
                    } else if (retCode5.equals("9999")) {//系统异常
                        if(DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else{
                            StartActivity.close=true;
                        }
                        Toast.makeText(getActivity().getApplicationContext(), "系统异常", Toast.LENGTH_SHORT)
                                .show();
                    } else if (retCode5.equals("8888")) {//token过期
                        if(DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else{
                            StartActivity.close=true;
                        }
                        Intent intent = new Intent(getActivity(), LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    break;
                case 6://与服务器交互(获取需求列表)
                    Bundle data6 = msg.getData();
                    String retCode6 = data6.getString("retCode");
                    systemDate=data6.getString("systemDate");
                    if (retCode6.equals("200")) {
                        listXqBeanHome=new ArrayList<HomeXqListBean.ListBean>();
                        listXqBeanHome =  (ArrayList<HomeXqListBean.ListBean>)data6.getSerializable("listXqBeanHome");

                        // Same replace-or-append rule as case 5: append only in mode 1 with an
                        // existing adapter, and an empty page only shows the toast without
                        // advancing beginID.
                        if(loadMode==0||homeXqListAdapter==null){
                            initXqList();
                        }else {
                            if (listXqBeanHome.size()==0){
                                Toast.makeText(getActivity().getApplicationContext(), "已经全部加载完毕", Toast.LENGTH_SHORT)
                                        .show();
                            }else{
                                initXqList2();
                            }
                        }
                        if(DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else{
                            StartActivity.close=true;
                        }
                    } else if (retCode6.equals("9999")) {//系统异常
                        if(DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else{
                            StartActivity.close=true;
                        }
                        Toast.makeText(getActivity().getApplicationContext(), "系统异常", Toast.LENGTH_SHORT)
                                .show();
                    } else if (retCode6.equals("8888")) {//token过期
                        if(DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else{
                            StartActivity.close=true;
                        }
                        Intent intent = new Intent(getActivity(), LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    break;
                case 7://与服务器交互(获取广告列表)
                    Log.e(TAG,"成功7");
                    Bundle data7 = msg.getData();
                    String retCode7 = data7.getString("retCode");
                    systemDate=data7.getString("systemDate");
                    if (retCode7.equals("200")) {
                        listGgBeanHome=new ArrayList<HomeGgListBean.ListBean>();
                        listGgBeanHome =  (ArrayList<HomeGgListBean.ListBean>)data7.getSerializable("listGgBeanHome");
                        Log.e(TAG,"广告成功");
                        // Same replace-or-append rule as cases 5 and 6, applied to whichever ad
                        // type is current.
                        if(loadMode==0||homeGgListAdapter==null){
                            initGgList();
                        }else {
                            if (listGgBeanHome.size()==0){
                                Toast.makeText(getActivity().getApplicationContext(), "已经全部加载完毕", Toast.LENGTH_SHORT)
                                        .show();
                            }else{
                                initGgList2();
                            }
                        }
                        if(DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else{
                            StartActivity.close=true;
                        }
                    } else if (retCode7.equals("9999")) {//系统异常
                        if(DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else{
                            StartActivity.close=true;
                        }
                        Toast.makeText(getActivity().getApplicationContext(), "系统异常", Toast.LENGTH_SHORT)
                                .show();
                    } else if (retCode7.equals("8888")) {//token过期
                        if(DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else{
                            StartActivity.close=true;
                        }
                        Intent intent = new Intent(getActivity(), LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    break;
                case 8://是否开启活动
                    Bundle data8 = msg.getData();
                    retCode = data8.getString("retCode");
                    res = data8.getString("res");
                    // res comes from optString, so a reply without it yields an empty string and
                    // hides the banner.
                    if (retCode.equals("200")) {
                        if (res.equals("true")){
                            layout_hd.setVisibility(View.VISIBLE);
                        }else {
                            layout_hd.setVisibility(View.GONE);
                        }
                        // The strip is built here, before any ad type is loaded, because method1
                        // to method10 write to its text views.
                        InitViewPager();
                        if(adType==3){
                            new Thread(netGetZzList).start();
                        }else if(adType==4){
                            new Thread(netGetXqList).start();
                        }else {
                            // For any type other than 3 or 4, including 2, the starting tile comes
                            // from the int argument "position": 0 to 4 map to tiles 1 to 5, 5 to
                            // tile 8, 6 to tile 7, 7 to tile 6, and -1 to tile 10. Any other value
                            // loads nothing. A missing "position" reads as 0.
                            Bundle bundle = getArguments();
                            switch (bundle.getInt("position")) {
                                case 0:
                                    method1();
                                    break;
                                case 1:
                                    method2();
                                    break;
                                case 2:
                                    method3();
                                    break;
                                case 3:
                                    method4();
                                    break;
                                case 4:
                                    method5();
                                    break;
                                case 5:
                                    method8();
                                    break;
                                case 6:
                                    method7();
                                    break;
                                case 7:
                                    method6();
                                    break;
                                case -1:
                                    method10();
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (retCode.equals("9999")) {//系统异常
                        if(DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else{
                            StartActivity.close=true;
                        }
                        Toast.makeText(getActivity().getApplicationContext(), "系统异常", Toast.LENGTH_SHORT)
                                .show();
                    } else if (retCode.equals("8888")) {//token过期
                        if(DialogActivity.dialogActivity!=null){
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        }else{
                            StartActivity.close=true;
                        }
                        Intent intent = new Intent(getActivity(), LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    break;
                case 9:
                    Bundle data2 = msg.getData();
                    String str=data2.getString("City");
                    Log.e(TAG,"City="+str);
                    // The location is used only when City is non-empty and is not the text "null".
                    // Otherwise city and city3 are cleared, so message 2 falls back to the default
                    // area.
                    if (str!=null&&!str.equals("")&&!str.equals("null")){
                        String latitude=data2.getString("Latitude");
                        String longitude=data2.getString("Longitude");
                        SharedPreferences sp2  = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp2.edit();//获取编辑器
                        // The coordinates are stored as strings in the "data" preferences; commit
                        // writes synchronously on this thread.
                        editor.putString("latitude", latitude+"");
                        editor.putString("longitude",longitude+"");
                        editor.commit();//提交修改

                        // The geocoded text is split at the hyphen and the last character of each
                        // half is dropped before matching. For example, "AbcP-DefC" gives city3
                        // "Abc" and city "Def". Each half must have at least one character, or
                        // substring throws.
                        String [] temp=str.split("-");
                        city3=temp[0].substring(0,temp[0].length()-1);
                        Log.e(TAG, "city3=" + city3);
                        city=temp[1].substring(0,temp[1].length()-1);
                        Log.e(TAG, "city=" + city);
                    }else{
                        Log.e(TAG,"str = null");
                        city="";
                        city3="";
                    }
                    // The region tree is fetched next whether or not a location was found; its
                    // reply continues the startup chain in message 2.
                    new Thread(netGetRegion).start();
                    break;
                default:
                    break;
            }
        }
    };

    //获取轮播图列表(与服务器交互)
    Runnable netGetBanner=new Runnable(){
        @Override
        public void run() {
            Log.e(TAG,"area2="+area2);
            Log.e(TAG,"area3="+area3);
            // The banner request sends one area: the city ID when city4 is nonzero, otherwise the
            // province ID.
            String area="";
            if(city4!=0){
                area=area3;
            }else{
                area=area2;
            }
            // Every request carries a fresh random uuid and a sign computed by
            // EncryptionHelper.getStringSHA512 over the uuid followed by MainActivity.token, so
            // the sign differs on every call.
            String uuid = UUID.randomUUID().toString();//生成随机字符串
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("userToken",MainActivity.token)
                    .add("saId", MainActivity.saId)
                    .add("area",area)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getBannerList)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status closes the response and is rethrown as an IOException, so it
                // takes the same failure path as a network error.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData =response.body().string();
                Log.e(TAG,"轮播图："+responseData);
                // A missing retCode or list key throws JSONException. That path also ends the
                // loading indicator and posts no message.
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode =jsonObject.getString("retCode");
                Gson gson=new Gson();//新建Gson对象
                JSONArray jsonArray=jsonObject.getJSONArray("list");
                ArrayList<BannerBean.ListBean> listBean=new ArrayList<BannerBean.ListBean>();
                listBean = gson.fromJson(jsonArray.toString(),
                        new TypeToken<ArrayList<BannerBean.ListBean>>(){}.getType());
                Message msg=new Message();
                Bundle data = new Bundle();
                data.putString("retCode0",retCode);
                Log.e(TAG,"listBean0:"+listBean);
                data.putSerializable("listBean0",listBean);
                msg.setData(data);
                msg.what=0;
                handler.sendMessage(msg);
            } catch (IOException e) {
                // Failures post nothing to the handler; they only end the loading indicator, so
                // the screen keeps the list it already showed.
                e.printStackTrace();
                Log.e(TAG,"失败："+e);
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }catch (JSONException e){//当无数据返回时
                e.printStackTrace();
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }
        }
    };

    //网络获取热门信息列表(与服务器交互)
    Runnable netGetHotIndexList=new Runnable(){
        @Override
        public void run() {
            // The query uses beginID, the area IDs and city4 as they are when this thread runs, so
            // the values set just before start() are the ones sent.
            String uuid = UUID.randomUUID().toString();//生成随机字符串
            Log.e(TAG,"uuid="+uuid);
            Log.e(TAG,"sign="+EncryptionHelper.getStringSHA512(uuid+MainActivity.token));
            Log.e(TAG,"saId="+MainActivity.saId);
            Log.e(TAG,"area1="+area1);
            Log.e(TAG,"area2="+area2);
            Log.e(TAG,"area3="+area3);
            Log.e(TAG,"beginID="+beginID);
            // area3 is filled only when city4 is nonzero. Otherwise the field is still sent, but
            // empty, beside area1 and area2.
            String area="";
            if(city4!=0){
                area=area3;
            }
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId",MainActivity.saId)
                    .add("area1",area1)
                    .add("area2",area2)
                    .add("area3",area)
                    .add("beginID",""+beginID)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getHotIndexList)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData =response.body().string();
                Log.e(TAG,"热门订单列表："+responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode =jsonObject.getString("retCode");
                // systemDate is required in the reply; a missing key throws JSONException, just as
                // a missing list does.
                String systemDate=jsonObject.getString("systemDate");
                Gson gson=new Gson();//新建Gson对象
                JSONArray jsonArray=jsonObject.getJSONArray("list");
                ArrayList<HomeRmListBean.ListBean> listBean=new ArrayList<HomeRmListBean.ListBean>();
                listBean = gson.fromJson(jsonArray.toString(),
                        new TypeToken<ArrayList<HomeRmListBean.ListBean>>(){}.getType());
                Message msg=new Message();
                Bundle data2 = new Bundle();
                data2.putString("retCode1",retCode);
                data2.putString("systemDate",systemDate);
                data2.putSerializable("listRmBeanHome",listBean);
                msg.setData(data2);
                msg.what=4;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG,"失败："+e);
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }catch (JSONException e){//当无数据返回时
                e.printStackTrace();
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }
        }
    };

    //网络获取外协订单列表(与服务器交互)
    Runnable netGetZzList=new Runnable(){

        @Override
        public void run() {
            // Same signed form as the hot list, posted to the manufacture-list endpoint; beginID
            // picks the page.
            String uuid = UUID.randomUUID().toString();//生成随机字符串
            String area="";
            if(city4!=0){
                area=area3;
            }
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId",MainActivity.saId)
                    .add("area1",area1)
                    .add("area2",area2)
                    .add("area3",area)
                    .add("beginID",""+beginID)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getManufactureList)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData =response.body().string();
                Log.e(TAG,"外协订单列表："+responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode =jsonObject.getString("retCode");
                String systemDate=jsonObject.getString("systemDate");
                Gson gson=new Gson();//新建Gson对象
                JSONArray jsonArray=jsonObject.getJSONArray("list");
                ArrayList<HomeZzListBean.ListBean> listBean=new ArrayList<HomeZzListBean.ListBean>();
                listBean = gson.fromJson(jsonArray.toString(),
                        new TypeToken<ArrayList<HomeZzListBean.ListBean>>(){}.getType());
                Message msg=new Message();
                Bundle data = new Bundle();
                // Stored under "retCode1" to match the key message 5 reads.
                data.putString("retCode1",retCode);
                data.putString("systemDate",systemDate);
                Log.e(TAG,"listZzBeanHome:"+listBean);
                data.putSerializable("listZzBeanHome",listBean);
                msg.setData(data);
                msg.what=5;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG,"外协订单列表失败："+e);
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }catch (JSONException e){//当无数据返回时
                e.printStackTrace();
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }
        }
    };

    //网络获取需求列表(与服务器交互)
    Runnable netGetXqList=new Runnable(){

        @Override
        public void run() {
            // Same request shape, posted to the service-list endpoint. The reply code is stored
            // under "retCode", which message 6 reads.
            String uuid = UUID.randomUUID().toString();//生成随机字符串
            String area="";
            if(city4!=0){
                area=area3;
            }
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId",MainActivity.saId)
                    .add("area1",area1)
                    .add("area2",area2)
                    .add("area3",area)
                    .add("beginID",""+beginID)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getServiceList)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData =response.body().string();
                Log.e(TAG,"需求列表："+responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode =jsonObject.getString("retCode");
                String systemDate=jsonObject.getString("systemDate");
                Gson gson=new Gson();//新建Gson对象
                JSONArray jsonArray=jsonObject.getJSONArray("list");
                ArrayList<HomeXqListBean.ListBean> listBean=new ArrayList<HomeXqListBean.ListBean>();
                listBean = gson.fromJson(jsonArray.toString(),
                        new TypeToken<ArrayList<HomeXqListBean.ListBean>>(){}.getType());
                Message msg=new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                data.putString("systemDate",systemDate);
                Log.e(TAG,"listXqBeanHome:"+listBean);
                data.putSerializable("listXqBeanHome",listBean);
                msg.setData(data);
                msg.what=6;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG,"失败："+e);
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }catch (JSONException e){//当无数据返回时
                e.printStackTrace();
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }
        }
    };

    //网络获取广告列表(与服务器交互)
    Runnable netGetGgList=new Runnable(){
        @Override
        public void run() {
            // The only list request that also sends adType, so one endpoint serves every ad value
            // from 5 to 14. adType is read when the body is built, so the value current at that
            // moment is the one queried.
            String uuid = UUID.randomUUID().toString();//生成随机字符串
            String area="";
            if(city4!=0){
                area=area3;
            }
            Log.e(TAG,"adType："+adType);
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId",MainActivity.saId)
                    .add("adType",""+adType)
                    .add("area1",area1)
                    .add("area2",area2)
                    .add("area3",area)
                    .add("beginID",""+beginID)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getAdListByType)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData =response.body().string();
                Log.e(TAG,"广告列表："+responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode =jsonObject.getString("retCode");
                String systemDate=jsonObject.getString("systemDate");
                Gson gson=new Gson();//新建Gson对象
                JSONArray jsonArray=jsonObject.getJSONArray("list");
                ArrayList<HomeGgListBean.ListBean> listBean=new ArrayList<HomeGgListBean.ListBean>();
                listBean = gson.fromJson(jsonArray.toString(),
                        new TypeToken<ArrayList<HomeGgListBean.ListBean>>(){}.getType());
                Message msg=new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                data.putString("systemDate",systemDate);
                Log.e(TAG,"listGgBeanHome:"+listBean);
                data.putSerializable("listGgBeanHome",listBean);
                msg.setData(data);
                msg.what=7;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG,"失败："+e);
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }catch (JSONException e){//当无数据返回时
                e.printStackTrace();
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }
        }
    };

    //网络获取城市列表(与服务器交互)
    Runnable netGetRegion=new Runnable(){
        @Override
        public void run() {
            // Sends only the signed identity fields. The whole region tree comes back in one reply
            // and is posted as message 2.
            String uuid = UUID.randomUUID().toString();//生成随机字符串
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId",MainActivity.saId)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getAreaList)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData =response.body().string();
                Log.e(TAG,"地址："+responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode =jsonObject.getString("retCode");
                Gson gson=new Gson();//新建Gson对象
                JSONArray jsonArray=jsonObject.getJSONArray("list");
                ArrayList<RegionBean.ListBean> listBean=new ArrayList<RegionBean.ListBean>();
                listBean = gson.fromJson(jsonArray.toString(),
                        new TypeToken<ArrayList<RegionBean.ListBean>>(){}.getType());
                Message msg=new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                Log.e(TAG,"listBean:"+listBean);
                data.putSerializable("listBean",listBean);
                msg.setData(data);
                msg.what=2;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG,"失败："+e);
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }catch (JSONException e){//当无数据返回时
                e.printStackTrace();
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }
        }
    };

    //判断是否开启活动(与服务器交互)
    Runnable netWetherBegin=new Runnable(){
        @Override
        public void run() {
            // Sends all three area IDs as they stand, regardless of city4.
            String uuid = UUID.randomUUID().toString();//生成随机字符串
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("area1",area1)
                    .add("area2",area2)
                    .add("area3",area3)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.wetherBegin)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData =response.body().string();
                Log.e(TAG,"活动是否开启："+responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode =jsonObject.getString("retCode");
                // res is read with optString, so retCode is the only key this reply must contain.
                String res =jsonObject.optString("res");
                Message msg=new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                data.putString("res",res);
                msg.setData(data);
                msg.what=8;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG,"失败："+e);
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }catch (JSONException e){//当无数据返回时
                e.printStackTrace();
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }
        }
    };

    //查询菜单列表(与服务器交互)
    Runnable netGetMenuList=new Runnable(){
        @Override
        public void run() {
            // Fetches the ad menu list with only the signed identity fields and posts the parsed
            // GgMenuBean list under "listBean" with the reply's retCode.
            String uuid = UUID.randomUUID().toString();//生成随机字符串
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getMenuList)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData =response.body().string();
                Log.e(TAG,"查询菜单列表："+responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode =jsonObject.getString("retCode");
                Gson gson=new Gson();//新建Gson对象
                JSONArray jsonArray=jsonObject.getJSONArray("list");
                ArrayList<GgMenuBean.ListBean> listBean=new ArrayList<GgMenuBean.ListBean>();
                listBean = gson.fromJson(jsonArray.toString(),
                        new TypeToken<ArrayList<GgMenuBean.ListBean>>(){}.getType());
                Message msg=new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                Log.e(TAG,"listBean:"+listBean);
                data.putSerializable("listBean",listBean);
                msg.setData(data);
                msg.what=10;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG,"失败："+e);
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }catch (JSONException e){//当无数据返回时
                e.printStackTrace();
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }
        }
    };
}
