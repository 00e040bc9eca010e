/*
 * Shows the bid list for one item, identified by the correlationId argument, and lets the item's
 * publisher adopt or delete bids. Pages come from Urls.getInfoCommentary by page number beginId.
 * refresh restarts at page 0, and onScroll asks for the next page when the last row shows.
 * netGetRobList posts each reply to handler tagged with its page and a generation number, so
 * replies from before a refresh are dropped. Deletion runs netDeleteBidManufactureById and returns
 * through handler with what 5. Both a successful delete and the closing of the adopt dialog call
 * refresh. beginId, generation, loading and deleteId are written by UI callbacks and handler, and
 * read by worker threads.
 */
package com.garnedor.mep.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.RemarkBean;
import com.garnedor.mep.Bean.RobListBean;
import com.garnedor.mep.Bean.ZzOrderDetailsBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.PersonalIntroduceActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.PriceDialog;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.sideBar.sidebarView.SortAdapter;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 外协订单详情页（OrderContentActivity）的抢单列表。参数 correlationId 为信息ID。
 * 列表按页取（beginId 为页号，从 0 开始），滑到底取下一页；每次切到本页从第 0 页重取。
 * 每条抢单可带回复（remarkList），点“回复”展开。
 * 发布人可以在这里采纳抢单（填写成交价格，PriceDialog）和删除抢单。
 */
public class RobOrderListFragment extends Fragment {
    private String TAG = "RobOrderListFragment";
    /**
     * 信息类型：3 外协，4 需求（RobOrderListFragment2），参数里有 businessType 时用参数（RobOrderListFragment3）
     */
    protected String businessType = "3";
    /**
     * Required argument. It is sent as correlationId in list requests and as mID in delete
     * requests.
     */
    private String correlationId = "";
    private View view;
    private ListView list_rob;
    private TextView text_empty;
    /**
     * Only changed inside handler; the adapter reads it directly.
     */
    private ArrayList<RobListBean> list = new ArrayList<>();
    private RobAdapter adapter;
    /**
     * Advanced before a request and rolled back by handler when that request fails, so a failed
     * page is retried on the next scroll.
     */
    private int beginId = 0;//页号
    /**
     * True from the start of a list request until handler accepts its reply. It stops onScroll and
     * setUserVisibleHint from starting a second request.
     */
    private boolean loading = false;
    /**
     * Set when a successful page comes back empty, and cleared only by refresh.
     */
    private boolean noMore = false;
    /**
     * Incremented by refresh. Replies whose generation differs are ignored, so a slow old page
     * cannot mix into a restarted list.
     */
    private int generation = 0;//列表请求的批次，重取时加一
    /**
     * Written on the main thread just before the delete thread starts; that thread reads it while
     * building the request.
     */
    private String deleteId = "";//要删除的抢单ID

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the same view is returned and no request is started. The view is first
        // removed from its old parent, since a View that still has a parent cannot be added again.
        if (view != null) {
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeView(view);
            }
            return view;
        }
        view = inflater.inflate(R.layout.fragment_rob_order_list, container, false);
        Bundle bundle = getArguments();
        // getArguments() must be non-null and carry correlationId.
        correlationId = bundle.getString("correlationId");
        // Only a non-null businessType argument replaces the default or subclass value.
        if (bundle.getString("businessType") != null) {
            businessType = bundle.getString("businessType");
        }
        list_rob = (ListView) view.findViewById(R.id.list_rob);
        text_empty = (TextView) view.findViewById(R.id.text_empty);
        adapter = new RobAdapter();
        list_rob.setAdapter(adapter);
        list_rob.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 最后一条露出时取下一页
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loading && !noMore) {
                    // beginId is raised before the thread starts, and netGetRobList copies it as
                    // its page.
                    beginId++;
                    loading = true;
                    new Thread(netGetRobList).start();
                }
            }
        });
        refresh();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 切到抢单页时重取，显示刚刚抢单或修改后的内容
        if (isVisibleToUser && view != null && !loading) {
            refresh();
        }
    }

    private void refresh() {
        // Raising generation before the thread starts means any reply still in flight from an
        // earlier request is discarded.
        generation++;
        beginId = 0;
        noMore = false;
        loading = true;
        new Thread(netGetRobList).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Delete replies carry no generation, so they are routed away before the stale check.
            if (msg.what == 5) {//删除抢单
                deleted(msg.getData());
                return;
            }
            Bundle data = msg.getData();
            // Stale replies return before loading is cleared, so they cannot unlock paging for the
            // newer request. Example: page 2 is sent with generation 1 and refresh raises the
            // generation to 2, so the page-2 reply is dropped.
            if (data.getInt("generation") != generation) {
                return;
            }
            loading = false;
            String retCode = data.getString("retCode");
            // The rollback runs even when the fragment is detached. Example: if page 3 fails,
            // beginId becomes 2 and the next scroll asks for 3 again.
            if (!retCode.equals("200") && data.getInt("beginId") > 0) {
                beginId = data.getInt("beginId") - 1;
            }
            if (getActivity() == null) {
                return;
            }
            if (retCode.equals("200")) {
                ArrayList<RobListBean> page = (ArrayList<RobListBean>) msg.obj;
                // A page-0 reply replaces the list; later pages are appended.
                if (data.getInt("beginId") == 0) {
                    list.clear();
                }
                if (page.size() == 0) {
                    noMore = true;
                }
                list.addAll(page);
                adapter.notifyDataSetChanged();
                // The empty view shows only when no rows remain after merging.
                text_empty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
            } else if (retCode.equals("9999")) {//系统异常
                Toast.makeText(getActivity().getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("8888")) {//token过期
                // Clears the task and opens LoginActivity with status diaoxian.
                Intent intent = new Intent(getActivity(), LoginActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("status", "diaoxian");
                startActivity(intent);
            }
        }
    };

    //抢单列表(与服务器交互)
    Runnable netGetRobList = new Runnable() {
        @Override
        public void run() {
            // The page and generation are copied at the start, so the reply reports this request's
            // own values even if refresh or onScroll change the fields meanwhile.
            int page = beginId;
            int gen = generation;
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("correlationId", correlationId)
                    .add("correlationTypeId", businessType)
                    .add("beginId", "" + page)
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
                // A non-success HTTP status closes the response and throws, ending in
                // sendListFailed just like a network error.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e(TAG, "抢单列表==" + responseData);
                JSONObject jsonObj = new JSONObject(responseData);
                String retCode = jsonObj.getString("retCode");
                ArrayList<RobListBean> robList = new ArrayList<>();
                if (retCode.equals("200")) {
                    JSONArray jsonArray = jsonObj.getJSONArray("getInfoCommentaryVOList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        RobListBean bean = new RobListBean(getActivity());
                        // commentaryId and commentaryText use getString, so a row missing either
                        // fails the whole page. The other fields use optString and become empty
                        // strings.
                        bean.setCommentaryId(object.getString("commentaryId"));
                        bean.setCommentaryText(object.getString("commentaryText"));
                        bean.setCommentaryStatus(object.optString("commentaryStatus"));
                        bean.setCertificationTypeId(object.optString("certificationTypeId"));
                        bean.setDescribe(object.optString("describe"));
                        bean.setIcInsertDate(object.optString("icInsertDate"));
                        bean.setName(object.optString("name"));
                        bean.setReleaseSaId(object.optString("releaseSaId"));
                        bean.setSaId(object.optString("saId"));
                        bean.setUrn(object.optString("urn"));
                        bean.setDeleted(object.optString("deleted"));
                        bean.setEnabled(object.optString("enabled"));
                        // 回复
                        JSONArray remarkList = object.optJSONArray("remarkList");
                        // A missing remarkList becomes an empty array, so getView can call
                        // length() on it.
                        bean.setJsonArray(remarkList == null ? new JSONArray() : remarkList);
                        robList.add(bean);
                    }
                }
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                data.putInt("beginId", page);
                data.putInt("generation", gen);
                msg.setData(data);
                // Stays empty for any retCode other than 200.
                msg.obj = robList;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                sendListFailed(page, gen);
            } catch (JSONException e) {
                e.printStackTrace();
                sendListFailed(page, gen);
            }
        }
    };

    /**
     * Failure reply with retCode "". It matches none of handler's branches, so nothing is shown,
     * but it still clears loading and rolls beginId back for its generation.
     */
    private void sendListFailed(int page, int gen) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("retCode", "");
        data.putInt("beginId", page);
        data.putInt("generation", gen);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 采纳抢单：为这一条抢单填写成交价格（PriceDialog），对话框关闭后重取列表
     */
    private void adopt(RobListBean bean) {
        // Builds one RepeatListBean by writing cid, saId, suName and commentaryText into JSON and
        // converting it with Gson, then passes a one-element list to PriceDialog. A put that
        // throws leaves that key out.
        JSONObject object = new JSONObject();
        try {
            object.put("cid", bean.getCommentaryId());
            object.put("saId", bean.getSaId());
            object.put("suName", bean.getName());
            object.put("commentaryText", bean.getCommentaryText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<ZzOrderDetailsBean.RepeatListBean> repeatList = new ArrayList<>();
        repeatList.add(new Gson().fromJson(object.toString(), ZzOrderDetailsBean.RepeatListBean.class));
        Dialog dialog = new PriceDialog(getActivity(), R.style.dialog, repeatList, correlationId, businessType);
        // The list is fetched again whenever the dialog closes, whether or not a price was
        // submitted.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                refresh();
            }
        });
        dialog.show();
    }

    //弹出删除抢单消息
    private void shouDialog(final String cid) {
        // Confirmation dialog for deleting bid cid; only the yes button starts the delete.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_deleting_message, null);
        dialog.setContentView(view);
        TextView text_no = (TextView) view.findViewById(R.id.text_no);
        TextView text_yes = (TextView) view.findViewById(R.id.text_yes);
        TextView text_title = (TextView) view.findViewById(R.id.text_title);
        text_title.setText("您是否要删除这条抢单？");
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
                // deleteId must be set before the thread starts, because
                // netDeleteBidManufactureById reads this field instead of taking a parameter.
                deleteId = cid;
                // Starts the progress that deleted() or the failure path later closes.
                StartActivity.close = false;
                showProgress.showProgress(getActivity());
                new Thread(netDeleteBidManufactureById).start();
            }
        });
        dialog.show();
    }

    /**
     * Handles a delete reply. It closes the progress first, even when the fragment is detached,
     * and then acts only while an activity is attached. Only retCode 200 with res "true" refreshes
     * the list; 200 with any other res shows nothing.
     */
    private void deleted(Bundle data) {
        if (DialogActivity.dialogActivity != null) {
            DialogActivity.dialogActivity.finish();
            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
        } else {
            StartActivity.close = true;
        }
        if (getActivity() == null) {
            return;
        }
        String retCode = data.getString("retCode");
        if (retCode.equals("200")) {
            // res comes from optString, so a missing res is "" and leads to no action.
            if (data.getString("res").equals("true")) {
                Toast.makeText(getActivity().getApplicationContext(), "成功删除抢单", Toast.LENGTH_SHORT).show();
                refresh();
            }
        } else if (retCode.equals("9999")) {
            Toast.makeText(getActivity().getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
        } else if (retCode.equals("8888")) {
            Intent intent = new Intent(getActivity(), LoginActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("status", "diaoxian");
            startActivity(intent);
        }
    }

    //删除抢单(与服务器交互)：id 为 [{"抢单ID":"1"}]
    Runnable netDeleteBidManufactureById = new Runnable() {
        @Override
        public void run() {
            // Builds the id parameter as an array holding one object keyed by the bid ID; for
            // example, deleteId "42" gives [{"42":"1"}].
            JSONArray jsonArrayId = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(deleteId, "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArrayId.put(jsonObject);
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("id", jsonArrayId.toString())
                    .add("businessType", businessType)
                    .add("saId", MainActivity.saId)
                    .add("mID", correlationId)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.deleteBidManufactureById)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e(TAG, "删除抢单：" + responseData);
                JSONObject jsonObj = new JSONObject(responseData);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", jsonObj.getString("retCode"));
                data.putString("res", jsonObj.optString("res"));
                msg.setData(data);
                // what 5 sends this reply to deleted() instead of the list branch.
                msg.what = 5;
                handler.sendMessage(msg);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // The toast is posted to handler so it shows on the handler's thread; the progress
                // is closed just below.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity().getApplicationContext(), "删除抢单失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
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
     * 抢单行：头像、名称、认证、公司、内容、时间，有回复时可展开
     */
    class RobAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old state, so every visibility, image and listener below is
            // set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_rob_list, parent, false);
            }
            final RobListBean bean = list.get(position);
            ImageView rob_head = (ImageView) convertView.findViewById(R.id.rob_head);
            TextView rob_name = (TextView) convertView.findViewById(R.id.rob_name);
            ImageView rob_approve = (ImageView) convertView.findViewById(R.id.rob_approve);
            TextView rob_describe = (TextView) convertView.findViewById(R.id.rob_describe);
            TextView rob_text = (TextView) convertView.findViewById(R.id.rob_text);
            TextView rob_time = (TextView) convertView.findViewById(R.id.rob_time);
            TextView rob_remark = (TextView) convertView.findViewById(R.id.rob_remark);
            LinearLayout rob_remark_list = (LinearLayout) convertView.findViewById(R.id.rob_remark_list);
            TextView rob_adopt = (TextView) convertView.findViewById(R.id.rob_adopt);
            TextView rob_delete = (TextView) convertView.findViewById(R.id.rob_delete);

            // The avatar URL is Urls.url followed by the bean's urn.
            SortAdapter.showCircleImage(getActivity(), Urls.url + bean.getUrn(), rob_head);
            rob_name.setText(bean.getName());
            if (bean.getCertificationTypeId().equals("1")) {//个人
                rob_approve.setImageResource(R.mipmap.personal_approve);
            } else if (bean.getCertificationTypeId().equals("2")) {//企业
                rob_approve.setImageResource(R.mipmap.compay_approve);
            } else {//没认证
                rob_approve.setImageResource(R.mipmap.not_verify);
            }
            rob_describe.setText(bean.getDescribe());
            rob_text.setText(bean.getCommentaryText());
            // If MineFragment.stampToDate throws NumberFormatException, the raw icInsertDate text
            // is shown instead.
            try {
                rob_time.setText(MineFragment.stampToDate(bean.getIcInsertDate()));
            } catch (NumberFormatException e) {
                rob_time.setText(bean.getIcInsertDate());
            }
            // Shared by the avatar and the name. It opens PersonalIntroduceActivity for the
            // bidder's saId with source "0".
            OnMultiClickListener toPerson = new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    Intent intent = new Intent(getActivity(), PersonalIntroduceActivity.class);
                    intent.putExtra("source", "0");
                    intent.putExtra("saId", bean.getSaId());
                    startActivity(intent);
                }
            };
            rob_head.setOnClickListener(toPerson);
            rob_name.setOnClickListener(toPerson);

            // 发布人：采纳（还没采纳的）、删除
            boolean owner = MainActivity.saId.equals(bean.getReleaseSaId());
            // A row counts as owned when the current saId equals the item's releaseSaId. Adopt
            // also needs commentaryStatus "0", while delete needs only ownership.
            rob_adopt.setVisibility(owner && bean.getCommentaryStatus().equals("0") ? View.VISIBLE : View.GONE);
            rob_delete.setVisibility(owner ? View.VISIBLE : View.GONE);
            rob_adopt.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    adopt(bean);
                }
            });
            rob_delete.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    shouDialog(bean.getCommentaryId());
                }
            });

            // 回复
            final JSONArray remarks = bean.getJsonArray();
            // Clears remark views left over from the row this convertView showed before.
            rob_remark_list.removeAllViews();
            if (remarks.length() == 0) {
                rob_remark.setVisibility(View.GONE);
                rob_remark_list.setVisibility(View.GONE);
            } else {
                rob_remark.setVisibility(View.VISIBLE);
                // Example: 3 remarks collapsed show 回复（3）, and expanded they show 收起回复（3）.
                rob_remark.setText((bean.getZhankai() == 1 ? "收起回复" : "回复") + "（" + remarks.length() + "）");
                if (bean.getZhankai() == 1) {
                    rob_remark_list.setVisibility(View.VISIBLE);
                    for (int i = 0; i < remarks.length(); i++) {
                        JSONObject object = remarks.optJSONObject(i);
                        RemarkBean remark = new RemarkBean();
                        remark.setName(object.optString("name"));
                        remark.setCommentaryText(object.optString("commentaryText"));
                        TextView textView = new TextView(getActivity());
                        textView.setText(remark.getName() + "：" + remark.getCommentaryText());
                        rob_remark_list.addView(textView);
                    }
                } else {
                    rob_remark_list.setVisibility(View.GONE);
                }
                // The toggle gets a listener only when the row has remarks.
                rob_remark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The expanded state lives on the bean, so it survives scrolling and view
                        // recycling; notifyDataSetChanged redraws the row.
                        bean.setZhankai(bean.getZhankai() == 1 ? 0 : 1);
                        notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }
    }
}
