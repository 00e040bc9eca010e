/*
 * Shows the user's push-message records in a paged pull-to-refresh list and opens the screen each
 * record points to. networkTask runs on a plain background thread and posts a signed form for the
 * current pageNum. It appends the parsed records to linShilist and passes the server retCode to
 * handler on the main thread, which copies linShilist into messageItemList and shows it. onRefresh
 * goes back to page 1 and empties the buffer, while onLoadMore moves to the next page and keeps
 * the earlier pages. Tapping a record first reports it as read through yiDu and handler2, then
 * routes by its correlation type.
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
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.messageRecyclerItem;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.messageRecyclerAdapter;
import com.garnedor.mep.letterView.SessionHelper;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.xlistview.XListView;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nimlib.sdk.team.model.Team;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TongZhiActivity extends AppCompatActivity implements com.garnedor.mep.xlistview.XListView.IXListViewListener {
    private TextView title;
    private ImageView back;
    private com.garnedor.mep.xlistview.XListView message_recyclerview;
    private messageRecyclerAdapter adapter;
    private messageRecyclerItem item;
    /**
     * True only until the first pull; handler uses it to build the adapter on the first load and,
     * after that, also to stop the refresh and load-more indicators.
     */
    public boolean load = true;
    /**
     * One-based page sent as pageIndex; onLoadMore increments it before the request and handler
     * steps it back when the reply is not 200, e.g. a failed page 3 returns to 2, so the next
     * load-more asks for 3 again.
     */
    private int pageNum = 1;
    private int showType = 0;
    /**
     * Static flag set when a type 6 or 7 record is tapped, just before this screen finishes.
     */
    public static boolean toMineFragment = false;
    /**
     * Backing list of the adapter; it is changed only by the two main-thread handlers.
     */
    private List<messageRecyclerItem> messageItemList = new ArrayList<messageRecyclerItem>();
    /**
     * Holds every record fetched since the last refresh; it is written by the network thread and
     * read on the main thread, which is why it is a synchronized wrapper, and it is copied whole
     * into messageItemList on success.
     */
    private List<messageRecyclerItem> linShilist = Collections.synchronizedList(new ArrayList<messageRecyclerItem>());
    /**
     * Created on the main thread during activity construction, so handleMessage runs there and may
     * touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String retCode = msg.getData().getString("retCode");
            // Undoes the page advance of a failed load-more; page 1 is never decremented.
            if (!retCode.equals("200") && pageNum > 1) pageNum--;
            if (retCode.equals("200")) {
                // First load: a new adapter is set because none exists yet, and no pull indicator
                // is running that needs stopping.
                if (load) {
                    messageItemList.clear();
                    messageItemList.addAll(linShilist);
                    adapter = new messageRecyclerAdapter(messageItemList);
                    message_recyclerview.setAdapter(adapter);
                    message_recyclerview.setPullRefreshEnable(true);
                    message_recyclerview.setPullLoadEnable(true);
                } else {
                    // Refresh or load-more: the whole buffer replaces the list, so after a
                    // load-more the new page appears below the earlier pages.
                    messageItemList.clear();
                    messageItemList.addAll(linShilist);
                    if (adapter == null) {
                        adapter = new messageRecyclerAdapter(messageItemList);
                        message_recyclerview.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    message_recyclerview.stopRefresh();
                    message_recyclerview.stopLoadMore();
                    message_recyclerview.setPullRefreshEnable(true);
                    message_recyclerview.setPullLoadEnable(true);
                }
            } else if (retCode.equals("9999")) {
                if (!load) {
                    message_recyclerview.stopRefresh();
                    message_recyclerview.stopLoadMore();
                    message_recyclerview.setPullRefreshEnable(true);
                    message_recyclerview.setPullLoadEnable(true);
                }
                Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
            }else if(retCode.equals("45000")){
                if (!load) {
                    message_recyclerview.stopRefresh();
                    message_recyclerview.stopLoadMore();
                    message_recyclerview.setPullRefreshEnable(true);
                    message_recyclerview.setPullLoadEnable(true);
                }
                Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
            }
            else if (retCode.equals("8888")) {
                if (!load) {
                    message_recyclerview.stopRefresh();
                    message_recyclerview.stopLoadMore();
                    message_recyclerview.setPullRefreshEnable(true);
                    message_recyclerview.setPullLoadEnable(true);
                }
                Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("status", "diaoxian");
                startActivity(intent);
            }else if(retCode.equals("44000")){
                if (!load) {
                    message_recyclerview.stopRefresh();
                    message_recyclerview.stopLoadMore();
                    message_recyclerview.setPullRefreshEnable(true);
                    message_recyclerview.setPullLoadEnable(true);
                }
                Toast.makeText(getApplicationContext(), "暂无更多数据", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tong_zhi);
        initView();
        // The first page is fetched while load is still true.
        new Thread(networkTask).start();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        showType = 0;
        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, this);
        message_recyclerview = (com.garnedor.mep.xlistview.XListView) this.findViewById(R.id.message_recyclerview);
        message_recyclerview.setXListViewListener(this);
        message_recyclerview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List position 0 is not a record, so each record is read at position - 1; the
                // read report runs on its own thread, apart from the navigation below.
                yiDu(position - 1, messageItemList.get(position - 1).getId());
                String correaionTypeId = messageItemList.get(position - 1).getCorrelationTypeId();
                Intent intent = new Intent();
                // Types 3, 4 and 5 open different detail screens, each passing the correlated id
                // under its own key plus the record's pageIndex; a record of any other type is
                // only marked read.
                if (correaionTypeId.equals("3")) {
                    intent.putExtra("mID", messageItemList.get(position - 1).getCorrelationId());
                    intent.setClass(getApplicationContext(), OrderContentActivity.class);
                    intent.putExtra("pageIndex", messageItemList.get(position - 1).getPageIndex());
                    startActivity(intent);
                } else if (correaionTypeId.equals("4")) {
                    intent.putExtra("sID", messageItemList.get(position - 1).getCorrelationId());
                    intent.setClass(getApplicationContext(), OrderContentActivity2.class);
                    intent.putExtra("pageIndex", messageItemList.get(position - 1).getPageIndex());
                    startActivity(intent);
                } else if (correaionTypeId.equals("5")) {
                    intent.putExtra("businessType", correaionTypeId);
                    intent.putExtra("adID", messageItemList.get(position - 1).getCorrelationId());
                    intent.setClass(getApplicationContext(), OrderContentActivity3.class);
                    intent.putExtra("pageIndex", messageItemList.get(position - 1).getPageIndex());
                    startActivity(intent);
                }else if(correaionTypeId.equals("6")||correaionTypeId.equals("7")){
                    // Types 6 and 7 close this screen and raise the static flag instead of opening
                    // another screen.
                    finish();
                    toMineFragment=true;
                }
                else if (correaionTypeId.equals("8")) {
                    // Type 8 opens the team chat only if the cached team exists and the user is
                    // still a member; a team missing from the cache is treated the same as one the
                    // user has left.
                    Team team = TeamDataCache.getInstance().getTeamById(messageItemList.get(position - 1).getCorrelationId());
                    if (team != null && team.isMyTeam())//是否还在群中
                        SessionHelper.startShareTeamSession(TongZhiActivity.this, messageItemList.get(position - 1).getCorrelationId());
                    else
                        Toast.makeText(getApplicationContext(), "您已不在群中", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull refresh stays off until handler gets a reply, so a second refresh cannot start
        // during this one.
        message_recyclerview.setPullRefreshEnable(false);
        load = false;
        // Refresh starts again from page 1 and empties the buffer before the request, so the reply
        // replaces the list instead of extending it.
        pageNum = 1;
        linShilist.clear();
        new Thread(networkTask).start();
    }

    @Override
    public void onLoadMore() {
        message_recyclerview.setPullRefreshEnable(false);
        load = false;
        // Moves to the next page; the buffer keeps the earlier pages, so the reply is added to
        // them.
        pageNum++;
        new Thread(networkTask).start();
    }

    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            // Each request gets a fresh uuid, and sign is the SHA-512 of that uuid followed by the
            // session token, so each request carries a different signature; pageNum is read here,
            // at run time on this thread.
            RequestBody formBody = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("pageIndex", "" + pageNum)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("showType", "" + showType)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getPushMessageRecord)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx HTTP status is handled like an I/O failure: it is logged, and
                // handler gets retCode 9999.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code" + response);
                }
                // OkHttp reads the body once, and string() also closes it.
                String responseData = response.body().string();
                 Log.i("yudan", "小助手:" + responseData);
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    jsonObject.getString("retMessage");
                    // Only a 200 reply carries records; any other retCode goes straight to handler
                    // with the buffer unchanged.
                    if (retCode.equals("200")) {
                        JSONArray pushMessageList = jsonObject.getJSONArray("pushMessageList");
                        // A missing field in any entry throws JSONException and retCode 9999 is
                        // sent, but entries added before it stay in linShilist.
                        for (int i = 0; i < pushMessageList.length(); i++) {
                            JSONObject jsonObject1 = pushMessageList.getJSONObject(i);
                            String msgHeader = jsonObject1.getString("msgHeader");
                            String msgDetail = jsonObject1.getString("msgDetail");
                            String insertDate = jsonObject1.getString("insertDate");
                            String correlationTypeId = jsonObject1.getString("correlationTypeId");
                            String pageIndex = jsonObject1.getString("pageIndex");
                            String correlationId = jsonObject1.getString("correlationId");
                            String readFlag = jsonObject1.getString("readFlag");
                            String id = jsonObject1.getString("id");
                            // item is a shared field used as a scratch reference; each record
                            // still gets a new object before it is added.
                            item = new messageRecyclerItem(insertDate, msgHeader, msgDetail);
                            item.setCorrelationTypeId(correlationTypeId);
                            item.setPageIndex(pageIndex);
                            item.setCorrelationId(correlationId);
                            item.setReadFlag(readFlag);
                            item.setId(id);
                            linShilist.add(item);
                        }
                    }
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putString("retCode", retCode);
                    message.setData(data);
                    // The buffer is already filled when this is sent, so handler copies a complete
                    // page.
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    Log.i("yudan", "小助手:" + e.toString());
                    e.printStackTrace();
                    sendFailure();
                }
            } catch (IOException e) {
                Log.i("yudan", "小助手:" + e.toString());
                e.printStackTrace();
                sendFailure();
            }
        }
    };

    /**
     * Reports a local failure with the same 9999 code the server uses, so handler treats both the
     * same way.
     */
    private void sendFailure() {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString("retCode", "9999");
        message.setData(data);
        handler.sendMessage(message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Umeng analytics page session starts here and closes in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * position is the record's index in messageItemList when it was tapped and comes back to
     * handler2 as arg1; id identifies the message on the server.
     */
    private void yiDu(final int position, final String id) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        String uuid = UUID.randomUUID().toString();
                        // Sends readFlag Y for the message, signed the same way as the list
                        // request.
                        RequestBody formBody = new FormBody.Builder()
                                .add("messageId", id)
                                .add("saId", MainActivity.saId)
                                .add("uuid", uuid)
                                .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                                .add("readFlag", "Y")
                                .build();
                        Request request = new Request.Builder()
                                .url(Urls.updatePushMessage)
                                .header("Content-Type", "application/x-www-form-urlencoded")
                                .post(formBody)
                                .build();
                        try {
                            Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                            // A failed HTTP status, like the JSON errors below, is only logged; no
                            // message reaches handler2, so the record keeps its unread state in
                            // the list.
                            if (!response.isSuccessful()) {
                                response.body().close();
                                throw new IOException("Unexpected code" + response);
                            }
                            String responseData = response.body().string();
                             Log.i("yudan", "置为已读:" + responseData);
                            try {
                                JSONObject jsonObject = new JSONObject(responseData);
                                String retCode = jsonObject.getString("retCode");
                                Message message = new Message();
                                Bundle data = new Bundle();
                                data.putString("retCode", retCode);
                                message.setData(data);
                                // The tapped index travels in arg1, so handler2 updates that slot
                                // of messageItemList.
                                message.arg1 = position;
                                handler2.sendMessage(message);
                            } catch (JSONException e) {
                                Log.i("yudan", "置为已读:" + e.toString());
                                e.printStackTrace();
                            }
                        } catch (IOException e) {
                            Log.i("yudan", "置为已读:" + e.toString());
                            e.printStackTrace();
                        }
                    }
                }
        ).start();
    }

    /**
     * Also created on the main thread; it handles only the mark-read replies.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String retCode = msg.getData().getString("retCode");
            if (retCode.equals("200")) {
                // On success the record at the tapped index gets readFlag 1 and the list redraws;
                // other codes leave the record unchanged.
                messageItemList.get(msg.arg1).setReadFlag("1");
                adapter.notifyDataSetChanged();
            } else if (retCode.equals("9999")) {
                Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("8888")) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("status", "diaoxian");
                startActivity(intent);
            }
        }
    };
}
