/*
 * Shows the user's bid list, fetched page by page from the server with pull to refresh and load
 * more. networkTask runs on a background thread and posts saId, the beginTime cursor, a uuid and a
 * SHA-512 sign. It parses the reply into linShilist and hands the retCode and next cursor to
 * handler. handler runs on the thread that created the activity, copies linShilist into list and
 * drives the adapter, empty view and pull gestures. The flags load and ifRefresh tell handler
 * whether the reply answers the first load, a refresh or a load more. Pull gestures are disabled
 * while a request is running and re-enabled when the reply arrives.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garnedor.mep.Bean.publishItem;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.publishAdapter;
import com.garnedor.mep.fragment.MineFragment;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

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
 * 我的抢单：我抢过单（出过价）的信息，下拉刷新、上拉加载更多，点击进入信息内容
 */
public class MyRobActivity extends AppCompatActivity implements XListView.IXListViewListener {

    private ImageView back;
    /**
     * 没有数据时显示
     */
    private LinearLayout ll;
    private XListView rob_list;
    private publishAdapter adapter;
    /**
     * Reused for each parsed row on the worker thread; every row added to linShilist is a new
     * object.
     */
    private publishItem item;
    /**
     * 分页游标：第一次为当前时间，之后为上一页最后一条的 insertDate；没有更多数据时为 null
     */
    private String beginTime;
    /**
     * True only between onRefresh and the next reply, so an empty reply to a refresh shows the
     * empty page while an empty load more doesn't.
     */
    private boolean ifRefresh = false;
    private boolean load = true;//第一次加载，还是刷新/加载更多
    private List<publishItem> list = new ArrayList<publishItem>();
    /**
     * Accumulates every page fetched since the last refresh; handler copies all of it into list,
     * so list always holds every loaded page.
     */
    private List<publishItem> linShilist = new ArrayList<publishItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rob);
        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, this);
        ll = (LinearLayout) findViewById(R.id.ll);
        rob_list = (XListView) findViewById(R.id.rob_list);
        rob_list.setXListViewListener(this);
        // Both gestures stay off until a reply enables them, so refresh and load more can't run
        // before the first load finishes.
        rob_list.setPullRefreshEnable(false);
        rob_list.setPullLoadEnable(false);
        rob_list.setOnItemClickListener(onItemClickListener);
        beginTime = MineFragment.stampToDate(System.currentTimeMillis() + "");
        new Thread(networkTask).start();
    }

    @Override
    public void onRefresh() {
        rob_list.setPullRefreshEnable(false);
        // Refresh restarts from the current time and drops the accumulated pages before fetching.
        load = false;
        beginTime = MineFragment.stampToDate(System.currentTimeMillis() + "");
        linShilist.clear();
        ifRefresh = true;
        new Thread(networkTask).start();
    }

    @Override
    public void onLoadMore() {
        load = false;
        // A null cursor means the previous reply carried no rows, so no request is made.
        if (beginTime == null) {
            Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
            rob_list.stopLoadMore();
        } else {
            // Only refresh is disabled here; handler re-enables both gestures on the reply.
            rob_list.setPullRefreshEnable(false);
            new Thread(networkTask).start();
        }
    }

    /**
     * Reports a local IO or JSON failure as code 9999 and resends the current cursor, so the
     * cursor survives a failed request.
     */
    private void sendError() {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("retCode", "9999");
        bundle.putString("beginTime", beginTime);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String retCode = bundle.getString("retCode");
            // The cursor is always replaced by the reply's value; null here makes the next load
            // more stop at the toast.
            beginTime = bundle.getString("beginTime");
            // On the first load no pull was in progress, so only later replies need the pull views
            // stopped.
            if (!load) {
                rob_list.stopRefresh();
                rob_list.stopLoadMore();
            }
            if (retCode.equals("200")) {
                ll.setVisibility(View.GONE);
                list.clear();
                list.addAll(linShilist);
                // The adapter is created only on the first successful load. The later path is safe
                // because gestures are first enabled after that success, so onRefresh and
                // onLoadMore can't run while the adapter is null.
                if (load) {
                    adapter = new publishAdapter(MyRobActivity.this, "rob", list);
                    rob_list.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                rob_list.setPullRefreshEnable(true);
                rob_list.setPullLoadEnable(true);
            } else if (retCode.equals("3200")) {
                // 第一次加载或刷新没有数据时显示空页面
                if (load || ifRefresh) {
                    ll.setVisibility(View.VISIBLE);
                }
                // After a failed first load the gestures stay disabled, so the screen stays on the
                // empty page.
                if (!load) {
                    rob_list.setPullRefreshEnable(true);
                    rob_list.setPullLoadEnable(true);
                }
            } else if (retCode.equals("9999")) {
                if (!load) {
                    rob_list.setPullRefreshEnable(true);
                    rob_list.setPullLoadEnable(true);
                }
                Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("8888")) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("status", "diaoxian");
                startActivity(intent);
            }
            // Cleared after every reply so later empty load more results keep the rows already
            // shown.
            ifRefresh = false;
        }
    };

    /***我的抢单列表*/
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // A fresh uuid is sent with each request, and the sign is SHA-512 of that same uuid
            // followed by MainActivity.token.
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBodyPost = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("beginTime", beginTime)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder().url(Urls.getMyBidList)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBodyPost)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status is turned into an IOException so it follows the same path as
                // network failures and ends as 9999.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("tester", "我的抢单==" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode = jsonObject.getString("retCode");
                // This local shadows the field; it stays null unless the reply is 200 with at
                // least one row.
                String beginTime = null;
                if (retCode.equals("200")) {
                    JSONArray bidList = jsonObject.getJSONArray("bidList");
                    for (int i = 0; i < bidList.length(); i++) {
                        JSONObject jsonObject1 = bidList.getJSONObject(i);
                        // Any missing key throws JSONException and reports the whole page as 9999.
                        item = new publishItem(jsonObject1.getString("subject"), jsonObject1.getString("areaName2") + "-" + jsonObject1.getString("areaName3"), "", jsonObject1.getString("statusName"));
                        item.setType(jsonObject1.getString("correlationTypeId"));
                        item.setId(jsonObject1.getString("correlationId"));
                        item.setStatusId(jsonObject1.getString("statusId"));
                        item.setAreaName(jsonObject1.getString("areaName3"));
                        item.setAreaId2(jsonObject1.getString("areaId2"));
                        item.setAreaId3(jsonObject1.getString("areaId3"));
                        linShilist.add(item);
                        // Each row overwrites the local, so the last row's insertDate becomes the
                        // next cursor; with rows dated A, B, C the next page starts from C.
                        beginTime = MineFragment.stampToDate(jsonObject1.getString("insertDate"));
                    }
                }
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retCode);
                bundle.putString("beginTime", beginTime);
                message.setData(bundle);
                handler.sendMessage(message);
            } catch (IOException e) {
                e.printStackTrace();
                sendError();
            } catch (JSONException e) {
                e.printStackTrace();
                sendError();
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // XListView 的头部也算在 position 里
            publishItem clicked = list.get(position - rob_list.getHeaderViewsCount());
            Intent intent = new Intent();
            // AreaName is sent for every type; the id extra name and target screen depend on the
            // type.
            intent.putExtra("AreaName", "" + clicked.getAreaName());
            // Type 3 opens OrderContentActivity with mID, type 4 opens OrderContentActivity2 with
            // sID, and any other type opens OrderContentActivity3 with businessType and adID.
            if (clicked.getType().equals("3")) {
                intent.putExtra("mID", "" + clicked.getId());
                intent.setClass(MyRobActivity.this, OrderContentActivity.class);
            } else if (clicked.getType().equals("4")) {
                intent.putExtra("sID", "" + clicked.getId());
                intent.setClass(MyRobActivity.this, OrderContentActivity2.class);
            } else {
                intent.putExtra("businessType", clicked.getType());
                intent.putExtra("adID", "" + clicked.getId());
                intent.setClass(MyRobActivity.this, OrderContentActivity3.class);
            }
            startActivity(intent);
        }
    };

    /**
     * Umeng session tracking, paired with onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
