/*
 * Loads the finished orders page by page and shows them in a pull-to-refresh XListView with a
 * total count label. A background Runnable posts a signed form to Urls.getReleaseClosedList,
 * parses the rows into linShilist and sends retCode, a running total and the next cursor to the
 * main-thread handler. The handler copies linShilist into publishItemList, then updates the
 * adapter, the count label and the pull controls. beginTime is the paging cursor shared by both
 * threads. load chooses between building a new adapter and notifying the existing one, while
 * firstLoad and requesting decide whether onStart starts a reload. Tapping a row opens one of
 * three detail activities, chosen by the row's type.
 */
package com.garnedor.mep.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.publishItem;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.OrderContentActivity;
import com.garnedor.mep.activity.OrderContentActivity2;
import com.garnedor.mep.activity.OrderContentActivity3;
import com.garnedor.mep.adapter.publishAdapter;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.xlistview.XListView;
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
 * Implements the XListView listener so that pulling down calls onRefresh and pulling up calls
 * onLoadMore; both pulls start disabled and are enabled by the handler.
 */
public class PublishFinishFragment extends Fragment implements XListView.IXListViewListener{

    private AutoLinearLayout ll;
    private XListView publish_list;
    private TextView num;
    private TextView view2;
    private ImageView view1;

    private publishAdapter adapter;
    /**
     * Stays true until the handler sees the first reply, which keeps onStart from starting a
     * second request while onCreateView's request is pending.
     */
    private boolean firstLoad = true;//第一次加载
    private publishItem item;
    /**
     * The adapter's backing list; it is rewritten only in the handler, by replacing its contents
     * with linShilist.
     */
    private List<publishItem> publishItemList = new ArrayList<>();
    /**
     * Rows accumulate here across load-more requests and are cleared only by onRefresh and
     * onStart, so each copy into publishItemList holds every page fetched since the last reset.
     */
    private  List<publishItem> linShilist = new ArrayList<>();//临时的存放网络请求过来的数据
    /**
     * Paging cursor sent as the beginTime form field: the current time for a first page, then the
     * last row's insertDate from the previous reply, or null once a reply brings no rows.
     */
    private  String beginTime;
    /**
     * When true, a 200 reply builds a new adapter and a 3200 reply shows ll; when false, the reply
     * came from a refresh or load-more and is pushed into the existing adapter.
     */
    private boolean load = true;
    /**
     * Set while a request from onRefresh, onLoadMore or onStart is in flight and cleared by the
     * handler, so onStart does not start an overlapping request.
     */
    private boolean requesting = false;
    /**
     * Built with the no-argument constructor, so messages run on the Looper of the thread that
     * creates the fragment; networkTask posts here instead of touching views from its worker
     * thread.
     */
    private  Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String retCode=bundle.getString("retCode");
            String  day= bundle.getString("day");
            // Every message overwrites the cursor. A 200 reply with rows gives the last row's
            // time, any other reply from networkTask gives null, and sendFailure passes the old
            // value back unchanged.
            beginTime = bundle.getString("beginTime");

            // The flags are cleared before the detach check, so a reply that arrives after the
            // fragment has left its activity still lets a later onStart start a new load.
            firstLoad = false;//第一次加载
            requesting = false;
            if (getActivity() == null){
                return;
            }
            if (retCode.equals("200")){
                // day counts the rows already fetched plus this reply's.
                num.setText("共"+day+"个已完成订单");
                // A first load or an onStart reload replaces the adapter; refresh and load-more
                // reuse it and also stop the header and footer animations.
                if (load){
                    publishItemList.clear();
                    publishItemList.addAll(linShilist);
                    adapter = new publishAdapter(getActivity(),"publish",publishItemList);
                    publish_list.setAdapter(adapter);
                    publish_list.setPullRefreshEnable(true);
                    publish_list.setPullLoadEnable(true);
                }else {
                    publishItemList.clear();
                    publishItemList.addAll(linShilist);
                    adapter.notifyDataSetChanged();
                    publish_list.stopRefresh();
                    publish_list.stopLoadMore();
                    publish_list.setPullRefreshEnable(true);
                    publish_list.setPullLoadEnable(true);
                }
            }

            else if (retCode.equals("9999")){
                Toast.makeText(getActivity(),"系统异常",Toast.LENGTH_SHORT).show();
                // Pulling stays off only while no list has been shown.
                if (adapter != null){
                    publish_list.stopRefresh();
                    publish_list.stopLoadMore();
                    publish_list.setPullRefreshEnable(true);
                    publish_list.setPullLoadEnable(true);
            }
            }
            else if (retCode.equals("3200")){
                // On a first load this only shows ll. The list keeps no adapter and pulling stays
                // disabled; a reload of a shown list turns pulling back on.
                if (load){
                    ll.setVisibility(View.VISIBLE);
                    publish_list.setPullRefreshEnable(adapter != null);
                    publish_list.setPullLoadEnable(adapter != null);
                }else {
                    // After a refresh linShilist is empty, so the list empties and ll appears;
                    // after a load-more the earlier rows remain and ll is not shown.
                    publishItemList.clear();
                    publishItemList.addAll(linShilist);
                    adapter.notifyDataSetChanged();
                    if (publishItemList.isEmpty()) {
                        ll.setVisibility(View.VISIBLE);
                    }
                    publish_list.stopRefresh();
                    publish_list.stopLoadMore();
                    publish_list.setPullRefreshEnable(true);
                    publish_list.setPullLoadEnable(true);
                }
            }
            else if (retCode.equals("8888")){
                if (!load){
                    publish_list.stopRefresh();
                    publish_list.stopLoadMore();
                    publish_list.setPullRefreshEnable(true);
                    publish_list.setPullLoadEnable(true);
                }
                // Clearing the task and starting LoginActivity as a new task ends the current
                // screens when the server answers 8888.
                Intent intent = new Intent(getActivity(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("status","diaoxian");
                startActivity(intent);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.publishing_layout,null);
        ll = (AutoLinearLayout) view.findViewById(R.id.ll);
        num = (TextView) view.findViewById(R.id.num);
        view2 = (TextView) view.findViewById(R.id.view2);
        view1 = (ImageView) view.findViewById(R.id.view1);
        publish_list = (XListView) view.findViewById(R.id.publish_list);
        publish_list.setXListViewListener(this);
        publish_list.setPullRefreshEnable(false);
        publish_list.setPullLoadEnable(false);
        // XListView positions include its header views, so the header count is subtracted to index
        // publishItemList; with one header, position 1 maps to row 0.
        publish_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String type ="";
                type = publishItemList.get(position-publish_list.getHeaderViewsCount()).getType();
                Intent intent=new Intent();
                intent.putExtra("AreaName",""+publishItemList.get(position-publish_list.getHeaderViewsCount()).getAreaName());
                // Type 3 opens OrderContentActivity with mID, type 4 opens OrderContentActivity2
                // with sID, and any other type opens OrderContentActivity3 with businessType and
                // adID; every case passes AreaName.
                if (type.equals("3")){
                    intent.putExtra("mID",""+publishItemList.get(position-publish_list.getHeaderViewsCount()).getId());
                    intent.setClass(getActivity(),OrderContentActivity.class);
                }else if (type.equals("4")){
                    intent.putExtra("sID",""+publishItemList.get(position-publish_list.getHeaderViewsCount()).getId());
                    intent.setClass(getActivity(),OrderContentActivity2.class);
                }else {
                    intent.putExtra("businessType",publishItemList.get(position-publish_list.getHeaderViewsCount()).getType());
                    intent.putExtra("adID",""+publishItemList.get(position-publish_list.getHeaderViewsCount()).getId());
                    intent.setClass(getActivity(),OrderContentActivity3.class);
                }
                // Started with request code 1. Coming back here starts the fragment again, and
                // onStart then reloads the list from the first page.
                startActivityForResult(intent,1);


            }});
        // The first request uses the current time as its cursor and runs on a new thread because
        // execute() blocks; the handler later enables pulling.
        beginTime = MineFragment.stampToDate(""+System.currentTimeMillis());
        Thread thread = new Thread(networkTask);
        thread.start();
         return view;
    }

    /**
     * Runs on a worker thread started by onCreateView, onRefresh, onLoadMore or onStart. It sends
     * the handler one message: the parsed reply, or on an IOException or JSONException a 9999
     * failure.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // Each request sends a fresh uuid, and sign is the SHA-512 of that uuid followed by
            // MainActivity.token, so the signature differs on every request.
            String uuid = UUID.randomUUID().toString();
            RequestBody formBody = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("beginTime", beginTime)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getReleaseClosedList)
                    .header("Content-Type", "application/x-www-form-urlencoded")//设置消息头
                    .post(formBody)//传递请求体
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // Non-2xx replies land in the IOException catch, as do network and JSON errors. A
                // failure message is sent then, so the handler still runs and pulling is re-enabled.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData=response.body().string();
                Log.i("mepdev","我的发布已结束=="+responseData);

                JSONObject jsonObject = new JSONObject(responseData);
                String retCode = jsonObject.getString("retCode");
                String retMessage = jsonObject.getString("retMessage");
                String day = null;//列表的长度
                String newTime = null;
                String statusId;
                String status;


                if (retCode.equals("200")){
                    JSONArray jsonArray  = jsonObject.getJSONArray("releaseListVOList");
                    // The total includes earlier pages: with 20 rows already in linShilist and 10
                    // in this reply, day is 30.
                    day = (linShilist.size() + jsonArray.length())+"";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        statusId = jsonObject1.getString("statusId");//发布分类的ID
                        status = jsonObject1.getString("statusName");
                        //存起来给适配器用
                        item = new publishItem(jsonObject1.getString("subject"),jsonObject1.getString("areaName2")+"-"+jsonObject1.getString("areaName3"),jsonObject1.getString("name"),status);
                        item.setType(jsonObject1.getString("correlationTypeId"));
                        item.setId(jsonObject1.getString("correlationId"));
                        item.setCountNum(jsonObject1.getString("countNum"));
                        item.setAreaName(jsonObject1.getString("areaName3"));
                        linShilist.add(item);
                        //拿到最新的时间
                        newTime = MineFragment.stampToDate(jsonObject1.getString("insertDate"));
                    }
                }

                //网络请求完成以后  通知主线程去刷新
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("day",day);
                bundle.putString("retCode",retCode);
                bundle.putString("beginTime",newTime);//得到最新的时间
                msg.setData(bundle);
                handler.sendMessage(msg);

            } catch (IOException e) {
                e.printStackTrace();
                sendFailure();
            } catch (JSONException e) {
                e.printStackTrace();
                sendFailure();
            }


        }
    };

    /**
     * Reports failure as retCode 9999 and passes the current beginTime back, so the handler keeps
     * the cursor and a later load-more can retry the same page.
     */
    private void sendFailure() {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("retCode","9999");
        bundle.putString("beginTime",beginTime);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Restarts paging from now: the cursor is reset and linShilist emptied, while load false makes
     * the handler notify the existing adapter instead of building a new one.
     */
    @Override
    public void onRefresh() {
        publish_list.setPullRefreshEnable(false);
        publish_list.setPullLoadEnable(false);
        load = false;
        requesting = true;
        beginTime=MineFragment.stampToDate(""+System.currentTimeMillis());
        linShilist.clear();
        Thread thread = new Thread(networkTask);
        thread.start();

    }

    /**
     * Keeps linShilist and the cursor, so the next page's rows are appended after the rows already
     * shown; both pulls stay off until the handler answers.
     */
    @Override
    public void onLoadMore() {
        publish_list.setPullRefreshEnable(false);
        publish_list.setPullLoadEnable(false);
        load = false;
        // After a non-200 reply or one without rows, no request is sent; the footer is stopped and
        // the pulls are turned back on.
        if (beginTime==null){
            Toast.makeText(getActivity(),"暂无数据",Toast.LENGTH_SHORT).show();
            publish_list.stopLoadMore();
            publish_list.setPullRefreshEnable(true);
            publish_list.setPullLoadEnable(true);
        }else {
            requesting = true;
            Thread thread = new Thread(networkTask);
            thread.start();
        }
    }


    //每次时重新执行这个方法。
    @Override
    public void onStart() {
        super.onStart();
        // Reloads the first page each time the fragment starts again, once the first reply has
        // arrived and no request is pending; ll is hidden and load set so that the handler builds
        // a fresh adapter.
        if (!firstLoad && !requesting){
            ll.setVisibility(View.GONE);
            publish_list.setPullRefreshEnable(false);
            publish_list.setPullLoadEnable(false);
            beginTime=MineFragment.stampToDate(""+System.currentTimeMillis());
            load = true;
            requesting = true;
            linShilist.clear();
            Thread thread = new Thread(networkTask);
            thread.start();
        }
    }

}
