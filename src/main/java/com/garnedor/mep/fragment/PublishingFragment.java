/*
 * Shows the user's in-progress published orders in a pull-to-refresh XListView, paged by a time
 * cursor. Every list load runs networkTask on a new thread. It posts a signed form to the
 * ongoing-list URL, appends the parsed items to linShilist and posts a what=0 message. The
 * main-thread handler then copies linShilist into publishItemList, the adapter's data, and resets
 * the pull controls. beginTime is the shared cursor: a fresh load sets it to the current time and
 * every list result replaces it, while the load flag picks between building a new adapter and
 * updating the existing one. Long-pressing an item offers a refresh request, reported through
 * what=1, or a jump to SetTopActivity.
 */
package com.garnedor.mep.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.publishItem;
import com.garnedor.mep.MyApplication;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.OrderContentActivity;
import com.garnedor.mep.activity.OrderContentActivity2;
import com.garnedor.mep.activity.OrderContentActivity3;
import com.garnedor.mep.activity.SetTopActivity;
import com.garnedor.mep.activity.StartActivity;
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
 * 发布进行中
 */
public class PublishingFragment extends android.support.v4.app.Fragment implements XListView.IXListViewListener {

    public XListView publish_list;
    public TextView num;
    public TextView view2;
    public ImageView view1;
    /**
     * Empty-state layout: shown when a result leaves no orders, and hidden on a successful pull or
     * before an onStart reload.
     */
    private AutoLinearLayout ll;

    /**
     * Cleared by the first what=0 result; until then onStart starts no load, because onCreateView
     * already has one running.
     */
    private boolean firstLoad = true;// 第一次加载
    /**
     * Raised before each list thread starts and cleared in the handler, so onStart skips its
     * reload while a request runs.
     */
    private boolean loading = false;// a list request is in flight
    /**
     * True for full loads (onCreateView, onStart), which build a new adapter. onRefresh and
     * onLoadMore set it false so the handler updates the existing adapter and stops the spinners.
     * It stays false after a pull until the next onStart.
     */
    public boolean load = true;// 加载标记
    /**
     * Sent as the beginTime form field. A what=0 result carrying no items sets it to null, which
     * onLoadMore treats as no more data; postListError keeps the current value.
     */
    public String beginTime;// 开始时间
    private publishAdapter adapter;
    private List<publishItem> publishItemList = new ArrayList<>();// 适配器数据源
    /**
     * Filled on the worker thread and kept across load-more pages; fresh loads clear it first. On
     * 200, and on a pull's 3200, the handler replaces publishItemList with a copy of it.
     */
    private List<publishItem> linShilist = new ArrayList<>();// 临时加载的数据源
    /**
     * Written only by networkTask while parsing; each parsed entry gets a new instance that is
     * added to linShilist.
     */
    private publishItem item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 发布进行
        View v = inflater.inflate(R.layout.publishing_layout, null);
        ll = (AutoLinearLayout) v.findViewById(R.id.ll);
        num = (TextView) v.findViewById(R.id.num);
        view2 = (TextView) v.findViewById(R.id.view2);
        view1 = (ImageView) v.findViewById(R.id.view1);
        publish_list = (XListView) v.findViewById(R.id.publish_list);
        publish_list.setXListViewListener(this);
        // Pulls stay off until the first result arrives and the handler turns them on.
        publish_list.setPullRefreshEnable(false);
        publish_list.setPullLoadEnable(false);
        publish_list.setOnItemClickListener(onItemClickListener);
        publish_list.setOnItemLongClickListener(onItemLongClickListener);

        beginTime = MineFragment.stampToDate("" + System.currentTimeMillis());// 初始化时间下拉刷新数据
        // Raised before the thread starts; onStart, which runs after this, skips its own load
        // because firstLoad is still true.
        loading = true;
        new Thread(networkTask).start();
        return v;
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment. All UI changes for both kinds of request happen here.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = null;
            String retCode = null;
            // what 0 is a list result from networkTask or postListError; what 1 is a flush result.
            switch (msg.what) {
                case 0:
                    b = msg.getData();
                    retCode = b.getString("retCode");
                    String day = b.getString("day");
                    // Overwritten on every list result. A 200 page whose last item has insertDate
                    // X makes X, formatted by stampToDate, the next load-more cursor. A 3200
                    // result sets it to null.
                    beginTime = b.getString("beginTime");
                    firstLoad = false;
                    loading = false;
                    if (retCode.equals("200")) {
                        // day is the running total; for example, 20 items shown plus 10 loaded
                        // more reads 共30个进行中订单.
                        num.setText("共" + day + "个进行中订单");
                        // A full load swaps in a new adapter over publishItemList; a pull reuses
                        // the adapter built by the last full load.
                        if (load) {
                            publishItemList.clear();
                            publishItemList.addAll(linShilist);
                            adapter = new publishAdapter(getActivity(), "publish", publishItemList);
                            publish_list.setAdapter(adapter);
                            publish_list.setPullRefreshEnable(true);
                            publish_list.setPullLoadEnable(true);
                        } else {
                            // On a pull, linShilist holds every page fetched since the last clear.
                            // Replacing publishItemList with it, rather than appending, keeps
                            // items from showing twice.
                            publishItemList.clear();
                            publishItemList.addAll(linShilist);
                            adapter.notifyDataSetChanged();
                            ll.setVisibility(View.GONE);
                            publish_list.stopRefresh();
                            publish_list.stopLoadMore();
                            publish_list.setPullRefreshEnable(true);
                            publish_list.setPullLoadEnable(true);
                        }
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(MyApplication.getContextObject(), "系统异常", Toast.LENGTH_SHORT).show();
                        // A failed request stops the spinners and re-enables pulls once a list is
                        // shown. A failed first load leaves the list as it is.
                        if (adapter != null) {
                            publish_list.stopRefresh();
                            publish_list.stopLoadMore();
                            publish_list.setPullRefreshEnable(true);
                            publish_list.setPullLoadEnable(true);
                        }
                    } else if(retCode.equals("3200")){
                        if (load) {
                            // ll is shown when 3200 leaves the list empty; onStart hides it
                            // again before reloading. Pulls come back if a list was shown.
                            ll.setVisibility(View.VISIBLE);
                            publish_list.setPullRefreshEnable(adapter != null);
                            publish_list.setPullLoadEnable(adapter != null);
                        }else{
                            // A refresh cleared linShilist, so the list empties, while a load-more
                            // keeps the earlier pages; ll appears only if nothing remains.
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
                    }else if (retCode.equals("8888")) {// 用户掉线
                        // Only a pull has spinners to stop; a full load just goes to the login
                        // screen.
                        if (!load) {
                            publish_list.stopRefresh();
                            publish_list.stopLoadMore();
                            publish_list.setPullRefreshEnable(true);
                            publish_list.setPullLoadEnable(true);
                        }
                        // NEW_TASK with CLEAR_TASK starts LoginActivity as the only activity of a
                        // new task, with status "diaoxian" as an extra.
                        Intent intent1 = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent1.putExtra("status", "diaoxian");
                        startActivity(intent1);
                    }
                    break;

                case 1:
                    b = msg.getData();
                    retCode = b.getString("retCode");
                    // Flush results only show a toast or open login; codes not listed here give no
                    // feedback.
                    if (retCode.equals("200")) {
                        Toast.makeText(MyApplication.getContextObject(), "刷新成功", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(MyApplication.getContextObject(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("201")) {
                        Toast.makeText(MyApplication.getContextObject(), "刷新超过三次", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {// 用户掉线
                        Intent intent2 = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent2.putExtra("status", "diaoxian");
                        startActivity(intent2);
                    } else if (retCode.equals("202")) {
                        Toast.makeText(MyApplication.getContextObject(), "您的订单能刷新三次，今日已刷新一次", Toast.LENGTH_SHORT).show();
                    }

                    break;

            }
        }
    };

    /**
     * ListView条目的点击事件
     */
    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions count XListView header rows, so the header count is subtracted to index
            // publishItemList; with one header, position 1 is item 0.
            String str = publishItemList.get(position - publish_list.getHeaderViewsCount()).getType();
            Intent intent = new Intent();
            intent.putExtra("AreaName", "" + publishItemList.get(position - publish_list.getHeaderViewsCount()).getAreaName());
            // Any type other than 3 or 4 falls through to OrderContentActivity3, which also
            // receives the type itself as businessType.
            if (str.equals("3")) {
                intent.putExtra("mID", "" + publishItemList.get(position - publish_list.getHeaderViewsCount()).getId());
                intent.setClass(getActivity(), OrderContentActivity.class);
            } else if (str.equals("4")) {
                intent.putExtra("sID", "" + publishItemList.get(position - publish_list.getHeaderViewsCount()).getId());
                intent.setClass(getActivity(), OrderContentActivity2.class);
            } else {
                intent.putExtra("businessType", publishItemList.get(position - publish_list.getHeaderViewsCount()).getType());
                intent.putExtra("adID", "" + publishItemList.get(position - publish_list.getHeaderViewsCount()).getId());
                intent.setClass(getActivity(), OrderContentActivity3.class);
            }
            startActivity(intent);
        }
    };

    /**
     * ListView条目的长按事件：刷新或置顶
     */
    public AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // index and p are fixed when the dialog opens, so the option chosen later applies to
            // the long-pressed row.
            final int index = position - publish_list.getHeaderViewsCount();
            final publishItem p = publishItemList.get(index);
            new android.support.v7.app.AlertDialog.Builder(getActivity()).setItems(new String[]{"刷新", "置顶"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choice 0 is the first label and sends the refresh request; the other choice
                    // opens SetTopActivity with the item's area, menu and correlation fields.
                    if (which == 0) {
                        flush(index);
                    } else {
                        Intent intent = new Intent(getActivity(), SetTopActivity.class);
                        intent.putExtra("areaId2", p.getAreaId2());
                        intent.putExtra("areaId3", p.getAreaId3());
                        intent.putExtra("menuID", p.getSysMenuId());
                        intent.putExtra("areaName2", p.getLocation());
                        intent.putExtra("areaName3", p.getAreaName());
                        intent.putExtra("correlationTypeId", p.getType());
                        intent.putExtra("correlationId", p.getId());
                        startActivity(intent);
                    }
                }
            }).show();
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            return true;
        }
    };

    /*
    * 联网请求
    */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            String retCode = null;
            String retMessage = null;
            String day = null;
            String newTime = null;
            JSONArray releaseListVOList = null;
            // A fresh uuid per request; sign is computed from uuid followed by MainActivity.token,
            // so the token itself is not a form field.
            String uuid = UUID.randomUUID().toString();
            // 创建一个FormBody.Builder
            RequestBody requestBody = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("beginTime", beginTime)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            // 创建一个请求对象
            Request request = new Request.Builder()
                    .url(Urls.getReleaseOngoingList)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                // 发送请求获取响应
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx response is turned into an IOException and, like a JSON error, is
                // posted as a 9999 result.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                } else {
                    // 获得返回数据
                    String responseData = response.body().string();
                    Log.i("yudan", "我的发布进行中==" + responseData);
                    JSONObject jb = new JSONObject(responseData);
                    // getString throws JSONException when a key is missing, and the catch below
                    // turns that into a 9999 result.
                    retCode = jb.getString("retCode");
                    retMessage = jb.getString("retMessage");
                    if (retCode.equals("200")) {
                        releaseListVOList = jb.getJSONArray("releaseListVOList");
                        // day counts the items already fetched plus this response, and stays null
                        // when retCode is not 200.
                        day = (linShilist.size() + releaseListVOList.length()) + "";
                        // Each entry needs every key read below; one missing key ends the page's
                        // parsing through JSONException.
                        for (int i = 0; i < releaseListVOList.length(); i++) {
                            JSONObject jb2 = releaseListVOList.getJSONObject(i);
                            String status = jb2.getString("statusName");
                            // The location text joins areaName2 and areaName3 with a hyphen, so
                            // names A and B give A-B. areaName3 alone is kept as AreaName for the
                            // detail screen.
                            item = new publishItem(jb2.getString("subject"), jb2.getString("areaName2") + "-" + jb2.getString("areaName3"), jb2.getString("name"), status);
                            item.setType(jb2.getString("correlationTypeId"));
                            item.setId(jb2.getString("correlationId"));
                            item.setCountNum(jb2.getString("countNum"));
                            item.setStatusId(jb2.getString("statusId"));
                            item.setSysMenuId(jb2.getString("sysMenuId"));
                            item.setAreaName(jb2.getString("areaName3"));
                            item.setAreaId2(jb2.getString("areaId2"));
                            item.setAreaId3(jb2.getString("areaId3"));
                            linShilist.add(item);
                            // 最后一条的发布时间作为下次加载的开始时间
                            newTime = MineFragment.stampToDate(jb2.getString("insertDate"));
                        }
                    }
                    // Message对象（看具体需求，可以不要）
                    Message msg = new Message();
                    // 解析后需要传递给主线程的数据
                    Bundle data = new Bundle();
                    // day stays null unless retCode is 200, and newTime stays null unless that 200
                    // list had items; the handler takes these as they are.
                    data.putString("day", day);
                    data.putString("retCode", retCode);
                    data.putString("beginTime", newTime);
                    // 携带数据
                    msg.setData(data);
                    // what 0 sends the result to the list branch of the handler.
                    msg.what = 0;
                    // 发送消息
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
                postListError();
            } catch (JSONException e) {
                e.printStackTrace();
                postListError();
            }

        }
    };

    /**
     * Posts a 9999 list result so the handler ends a failed load.
     */
    private void postListError() {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("retCode", "9999");
        // Passing the current cursor means that after a failure a later load-more asks again from
        // the same point.
        data.putString("beginTime", beginTime);
        msg.setData(data);
        msg.what = 0;
        handler.sendMessage(msg);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Both pulls stay off until the handler answers, so a second list request cannot start
        // from the UI meanwhile.
        publish_list.setPullRefreshEnable(false);
        publish_list.setPullLoadEnable(false);
        load = false;
        // Restarts the cursor at the current time and clears linShilist, so the reloaded first
        // page replaces the list rather than extending it.
        beginTime = MineFragment.stampToDate("" + System.currentTimeMillis());
        linShilist.clear();
        loading = true;
        new Thread(networkTask).start();
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        publish_list.setPullRefreshEnable(false);
        publish_list.setPullLoadEnable(false);
        load = false;
        // A null cursor means the last result had no items, so no request is sent and the pull
        // controls come back at once.
        if (beginTime == null) {
            Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
            publish_list.stopLoadMore();
            publish_list.setPullRefreshEnable(true);
            publish_list.setPullLoadEnable(true);
        } else {
            // linShilist is not cleared here, so the new page is appended after those already
            // shown and the handler copies the grown list.
            loading = true;
            new Thread(networkTask).start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped on the first start and while a list request is in flight. Otherwise each return
        // to the fragment reloads from the current time and builds a new adapter.
        if (!firstLoad && !loading) {
            ll.setVisibility(View.GONE);
            publish_list.setPullRefreshEnable(false);
            publish_list.setPullLoadEnable(false);
            beginTime = MineFragment.stampToDate("" + System.currentTimeMillis());
            load = true;
            linShilist.clear();// 因为没用新的集合加载，所以这里刷新的时候会重复，手动清空
            loading = true;
            new Thread(networkTask).start();
        }
    }

    /**
     * 刷新
     */
    public void flush(final int position) {
        // Sends the refresh request for the item at position on a new thread, and posts the
        // server's retCode as a what=1 message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uuid = UUID.randomUUID().toString();
                // 创建一个FormBody.Builder
                RequestBody requestBody = new FormBody.Builder()
                        .add("saId", MainActivity.saId)
                        .add("Type", publishItemList.get(position).getType())
                        .add("id", publishItemList.get(position).getId())
                        .add("uuid", uuid)
                        .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                        .build();
                // 创建一个请求对象
                Request request = new Request.Builder()
                        .url(Urls.refreshStick)
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .post(requestBody)
                        .build();
                try {
                    // 发送请求获取响应
                    Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code" + response);
                    } else {
                        // 获得返回数据
                        String responseData = response.body().string();
                        JSONObject jb = new JSONObject(responseData);
                        String retCode = jb.getString("retCode");
                        String retMessage = jb.getString("retMessage");
                        // Message对象（看具体需求，可以不要）
                        Message msg = new Message();
                        // 解析后需要传递给主线程的数据
                        Bundle data = new Bundle();
                        data.putString("retCode", retCode);
                        // 携带数据
                        msg.setData(data);
                        msg.what = 1;
                        // 发送消息
                        handler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    // A failure posts no message, so no toast appears.
                    // DialogActivity.dialogActivity, if set, is finished with no transition
                    // animation; otherwise StartActivity.close is set.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    e.printStackTrace();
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
        }).start();
    }
}
