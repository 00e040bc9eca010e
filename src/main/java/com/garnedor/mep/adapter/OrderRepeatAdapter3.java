/*
 * Shows a list of RepeatListBean entries in OrderDetailsActivity3 and lets the user delete one
 * entry. getView inflates or reuses a row, and ViewContext fills it: it picks names and
 * certification icons from two certification flags and wires taps to profile and identity screens.
 * Tapping image_2 stores the row's cid in the id field and opens a confirmation dialog. Confirming
 * wraps that id in jsonArrayId, shows progress and starts a thread that runs
 * netDeleteBidManufactureById. That runnable posts a signed form and passes the reply fields to
 * handler as message 5, which closes the waiting screen and refreshes the activity on success.
 */
package com.garnedor.mep.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.GgOrderDetailsBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.IdentityActivity;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.OrderDetailsActivity3;
import com.garnedor.mep.activity.PersonalIntroduceActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.sideBar.sidebarView.SortAdapter;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;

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

/**
 * Adapter over a caller-supplied list that it keeps by reference, so getCount and getItem always
 * reflect the list's current contents. The owning activity is typed as OrderDetailsActivity3
 * rather than a plain Context because the delete handler calls its RefreshUi method.
 */
public class OrderRepeatAdapter3 extends BaseAdapter {
     private String TAG="OrderRepeatAdapter";

    /**
     * Handed out by getRecord as the live list, not a copy, so callers that change it change the
     * adapter's list.
     */
    private ArrayList<String> record = new ArrayList<String>();
    private OrderDetailsActivity3 mContext;
    private ArrayList<GgOrderDetailsBean.RepeatListBean> list;

    /**
     * Only the value 1 has an effect: ViewContext makes layout_left visible when it is set.
     */
    private int respectively = 0;//1 是自己发布
    private String url = "";   //当是竞单 是详情的图片
    private String title = "";   //当是竞单 是详情的标题
    private String describe = "";   //当是竞单 是详情的型号
    private String address = "";   //当是竞单 是详情的类型

    private String adType = "";//广告类型
    private String mID = "";//供求ID
    private String businessID = "";//商家ID

    /**
     * Stores the row list, the respectively flag and eight strings. Of those strings, only adType
     * and mID are later read, as form fields of the delete request.
     */
    public OrderRepeatAdapter3(OrderDetailsActivity3 context, ArrayList<GgOrderDetailsBean.RepeatListBean> ordeList, int respectively, String url, String title, String describe, String address
            , String adType, String mID, String businessID) {
        mContext = context;
        list = ordeList;
        this.respectively = respectively;
        mContext = context;
        list = ordeList;
        this.url = url;
        this.title = title;
        this.describe = describe;
        this.address = address;

        this.adType = adType;
        this.mID = mID;
        this.businessID = businessID;//商家ID
    }

    public ArrayList<String> getRecord() {
        return record;
    }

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
        return 0;
    }

    /**
     * Uses the standard holder pattern. A new row is inflated once and its child views are cached
     * in a ViewHolder stored as the view's tag, and a recycled view reuses that tag. Either way,
     * every bind goes through ViewContext.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_order_repeat, null);
            viewHolder = new ViewHolder();
            viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
            viewHolder.image_certification = (ImageView) view.findViewById(R.id.image_certification); // 认证会员
            viewHolder.image_certification2 = (ImageView) view.findViewById(R.id.image_certification2); // 认证商家
            viewHolder.image_certification3 = (ImageView) view.findViewById(R.id.image_certification3); // 认证用户
            viewHolder.image_portrait = (ImageView) view.findViewById(R.id.image_portrait);
            viewHolder.image_1 = (ImageView) view.findViewById(R.id.image_1);
            viewHolder.image_2 = (ImageView) view.findViewById(R.id.image_2);
            viewHolder.text_1 = (TextView) view.findViewById(R.id.text_1);
            viewHolder.text_2 = (TextView) view.findViewById(R.id.text_2);
            viewHolder.text_3 = (TextView) view.findViewById(R.id.text_3);
            viewHolder.text_4 = (TextView) view.findViewById(R.id.text_4);
            viewHolder.text_5 = (TextView) view.findViewById(R.id.text_5);
            viewHolder.layout_left = (RelativeLayout) view.findViewById(R.id.layout_left);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final ViewHolder fViewHolder = viewHolder;
        // Binding runs on every call, fresh or recycled, so each visibility and text that
        // ViewContext sets overwrites whatever the previous row left behind.
        ViewContext(fViewHolder, list.get(position), position);

        return view;
    }

    /**
     * Fills one row from listBean and attaches new click listeners on every bind. Because the
     * listeners capture this bean, a recycled view always acts on the row it currently shows.
     */
    private void ViewContext(final ViewHolder fViewHolder, final GgOrderDetailsBean.RepeatListBean listBean, int position) {
        Log.e(TAG, "进来了");
        // The avatar address is Urls.url followed by the bean's urn.
        SortAdapter.showCircleImage(mContext, Urls.url + listBean.getUrn(), fViewHolder.image_portrait);//加载圆形图片
        // The avatar, text_1 and text_5 all open PersonalIntroduceActivity with source "0" and
        // this row's saId as a string.
        fViewHolder.image_portrait.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(mContext, PersonalIntroduceActivity.class);
                intent.putExtra("source", "0");
                intent.putExtra("saId", listBean.getSaId() + "");
                mContext.startActivity(intent);
            }
        });

        // The three certification icons open IdentityActivity with Identity "2", "1" and "3" for
        // image_certification2, image_certification3 and image_certification respectively.
        fViewHolder.image_certification2.setOnClickListener(new OnMultiClickListener() {    // 认证商家
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(mContext, IdentityActivity.class);
                intent.putExtra("Identity", "2");
                mContext.startActivity(intent);
            }
        });
        fViewHolder.image_certification3.setOnClickListener(new OnMultiClickListener() {   // 认证用户
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(mContext, IdentityActivity.class);
                intent.putExtra("Identity", "1");
                mContext.startActivity(intent);
            }
        });
        fViewHolder.image_certification.setOnClickListener(new OnMultiClickListener() {  // 认证会员
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(mContext, IdentityActivity.class);
                intent.putExtra("Identity", "3");
                mContext.startActivity(intent);
            }
        });


        /**
         * respectively 是否是自己发布的
         */
        if (respectively == 1) {
            // Nothing here sets layout_left back to hidden, so its visibility comes from the
            // layout's default or from an earlier bind of the reused view.
            fViewHolder.layout_left.setVisibility(View.VISIBLE);
        }
        fViewHolder.text_1.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(mContext, PersonalIntroduceActivity.class);
                intent.putExtra("source", "0");
                intent.putExtra("saId", listBean.getSaId() + "");
                mContext.startActivity(intent);
            }
        });
        fViewHolder.text_5.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(mContext, PersonalIntroduceActivity.class);
                intent.putExtra("source", "0");
                intent.putExtra("saId", listBean.getSaId() + "");
                mContext.startActivity(intent);
            }
        });
        // Per the field comments, a flag value of 2 means certified. Both flags at 2 shows the
        // merchant and user icons, with the merchant name in text_5 and suName in text_1.
        if (listBean.getUIsCertified() == 2 && listBean.getBuIsCertified() == 2) {//既认证商家又认证用户
            fViewHolder.image_certification.setVisibility(View.GONE);
            fViewHolder.image_certification2.setVisibility(View.VISIBLE);
            fViewHolder.image_certification3.setVisibility(View.VISIBLE);
            fViewHolder.text_5.setText(listBean.getBuName() + "");
            fViewHolder.text_1.setText(listBean.getSuName() + "");

        } else if (listBean.getBuIsCertified() != 2 && listBean.getUIsCertified() != 2) {//都没认证
            fViewHolder.image_certification.setVisibility(View.VISIBLE);
            fViewHolder.image_certification2.setVisibility(View.GONE);
            fViewHolder.image_certification3.setVisibility(View.GONE);
            fViewHolder.text_5.setText("");
            String str = listBean.getPhoneNum();
            String str2 = str.substring(0, str.length() - 4);
            fViewHolder.text_1.setText(str2 + "****");
        } else {//认证商家或者是认证用户
            fViewHolder.image_certification.setVisibility(View.GONE);
            fViewHolder.image_certification2.setVisibility(View.GONE);
            fViewHolder.image_certification3.setVisibility(View.GONE);
            fViewHolder.text_5.setText("");
            // Merchant-only case: text_5 gets the merchant name and text_1 gets personName.
            if (listBean.getBuIsCertified() == 2) {
                fViewHolder.image_certification2.setVisibility(View.VISIBLE);
                fViewHolder.text_5.setText(listBean.getBuName() + "");
                fViewHolder.text_1.setText(listBean.getPersonName() + "");
            }
            // User-only case: text_1 gets suName, and text_5 stays empty from the reset above.
            if (listBean.getUIsCertified() == 2) {
                fViewHolder.image_certification3.setVisibility(View.VISIBLE);
                fViewHolder.text_1.setText(listBean.getSuName() + "");
            }
        }

        fViewHolder.text_2.setText(listBean.getCommentaryText() + "");
        fViewHolder.text_3.setText(listBean.getUpdateDate());
        fViewHolder.layout_left.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
            }
        });
        // Deleting goes through shared fields. This click records the row's cid in id, and the
        // dialog's confirm button reads it later. Only the most recently tapped row's id is kept.
        fViewHolder.image_2.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                id = listBean.getCid() + "";
                shouDialog();
            }
        });
        // text_4 is hidden when the row's saId matches the logged-in user's MainActivity.saId, and
        // shown for everyone else's rows.
        if (MainActivity.saId.equals(listBean.getSaId() + "")) {
            fViewHolder.text_4.setVisibility(View.GONE);
        } else {
            fViewHolder.text_4.setVisibility(View.VISIBLE);
        }
        fViewHolder.text_4.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
            }
        });
    }

    /**
     * Both fields are set on the UI thread before the worker thread starts, and read by
     * netDeleteBidManufactureById. id holds the cid as text; jsonArrayId holds the JSON array that
     * is sent.
     */
    private String id = "";
    private JSONArray jsonArrayId;

    /**
     * Builds a confirmation dialog from dialog_deleting_message. "No" only dismisses it, and "yes"
     * dismisses it and starts the deletion.
     */
    private void shouDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        View view = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.dialog_deleting_message, null);
        dialog.setContentView(view);
        TextView text_no = (TextView) view.findViewById(R.id.text_no);
        TextView text_yes = (TextView) view.findViewById(R.id.text_yes);
        TextView text_title = (TextView) view.findViewById(R.id.text_title);
        text_title.setText("您是否要删除此条留言？");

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

                // The request field "id" is a JSON array holding one object that maps the id to
                // "1". For example, cid 57 becomes [{"57":"1"}]. If id were empty, the key would
                // be the empty string.
                jsonArrayId = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("" + id, "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArrayId.put(jsonObject);
                // Progress is shown before the thread starts. Every exit of the runnable closes
                // DialogActivity.dialogActivity or, when none is held, sets StartActivity.close
                // instead.
                showProgress.showProgress(mContext);
                new Thread(netDeleteBidManufactureById).start();
            }
        });

        dialog.show();
    }

    /**
     * 删除抢单留言
     */
    Runnable netDeleteBidManufactureById = new Runnable() {
        @Override
        public void run() {
            // A fresh random uuid goes with each request. sign is the result of
            // EncryptionHelper.getStringSHA512 on the uuid followed by MainActivity.token, so both
            // values change together on every call.
            String uuid = UUID.randomUUID().toString();
            // The form carries the shared uuid and sign fields plus the JSON id array, adType as
            // businessType, the current user's saId and mID.
            RequestBody requestBody = new FormBody.Builder()
                    /**公用的*/
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    /**公用的*/
                    .add("id", jsonArrayId.toString())
                    .add("businessType", adType)
                    .add("saId", MainActivity.saId)
                    .add("mID", mID)
                    .build();

            // The call runs synchronously through execute(), which is why this runnable runs on
            // its own thread and not on the UI thread.
            Request request = new Request.Builder()
                    .url(Urls.deleteBidManufactureById)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status closes the response and is rethrown as an IOException, so it
                // ends in the same catch block as a network failure.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e(TAG, "删除抢单：" + responseData);
                JSONObject json = new JSONObject(responseData);
                // getString throws JSONException if retCode or retMessage is missing. That takes
                // the same closing path as a network failure. A missing res is read as "".
                String retCode = json.getString("retCode");
                String retMessage = json.getString("retMessage");
                String res = json.optString("res");   //true成功删除

                // The three reply fields travel in a Bundle because the Toast, the activity start
                // and RefreshUi must run on the handler's thread, not on this worker thread.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retCode);
                bundle.putString("retMessage", retMessage);
                bundle.putString("res", res);

                msg.setData(bundle);
                msg.what = 5;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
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
     * The Handler is created with the no-argument constructor, so it delivers messages on the
     * Looper of the thread that built the adapter. Only what == 5 is handled.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    // Closing runs first for every reply code, so the waiting screen goes away
                    // even when no toast follows.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    Bundle bundle = msg.getData();
                    String retCode = bundle.getString("retCode");
                    String retMessage = bundle.getString("retMessage");
                    // retCode cannot be null here, because getString succeeded in the runnable. A
                    // 200 reply acts only when res is the string "true"; any other res does
                    // nothing further.
                    if (retCode.equals("200")) {
                        String res = bundle.getString("res");
                        // res comes from optString, so a missing field arrives as "" and simply
                        // fails this comparison.
                        if (res.equals("true")) {
                            Log.e(TAG, "删除抢单成功");
                            Toast.makeText(mContext.getApplicationContext(), "成功删除抢单", Toast.LENGTH_SHORT).show();
                            mContext.RefreshUi();
                        }
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(mContext.getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        // Code 8888 sends the user to LoginActivity in a new task that clears the
                        // existing one, with status "diaoxian". Codes other than 200, 9999 and
                        // 8888 only close the waiting screen.
                        Intent intent = new Intent(mContext.getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        mContext.startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Caches each row's child views so that findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        LinearLayout layout;
        ImageView image_certification;      // 认证会员
        ImageView image_certification2;    // 认证商家
        ImageView image_certification3;    // 认证用户
        ImageView image_portrait;
        ImageView image_1;
        ImageView image_2;
        TextView text_1;
        TextView text_2;
        TextView text_3;
        TextView text_4;
        TextView text_5;
        RelativeLayout layout_left;
    }
}
