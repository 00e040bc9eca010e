/*
 * Binds one list row for each repeat entry of an order, showing an avatar, a name or masked phone,
 * certification badges, text and a date, and opens other screens when those views are tapped. Two
 * row actions open dialogs whose confirm buttons post a signed form request on a background
 * thread: one sends the row's comment id with a value picked in a nested list to
 * Urls.selectByTypeAndID, and the other sends a comment id to Urls.deleteBidManufactureById. Each
 * dialog first writes its inputs into shared fields (listBean, jsonArrayId, id, dialog) and then
 * starts a Runnable that reads them. The Runnable packs retCode, retMessage and res into a message
 * for the handler, which acts on message code 0 or 5. Every request carries a fresh UUID, a sign
 * derived from that UUID and MainActivity.token, and MainActivity.saId.
 */
package com.garnedor.mep.adapter;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.ZzOrderDetailsBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.IdentityActivity;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.PersonalIntroduceActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.customView.GivingDialog;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.fragment.OrderContentFragment;
import com.garnedor.mep.sideBar.sidebarView.SortAdapter;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.singleClass.TimeUtil;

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
 * Fields past the row list are shared by all rows, so each dialog click overwrites them and the
 * request thread later reads whatever the latest click stored.
 */
public class OrderRepeatAdapter extends BaseAdapter {
    private String TAG = "OrderRepeatAdapter";
    private Context mContext;
    /**
     * The backing rows are read directly by getCount, getItem and getView, so edits made to this
     * list show only after the owner notifies the adapter.
     */
    private ArrayList<ZzOrderDetailsBean.RepeatListBean> list;
    /**
     * Holds the row of the most recent price dialog; netSelectByTypeAndID reads its saId as
     * selectSaId, so it must be set before that thread starts.
     */
    private ZzOrderDetailsBean.RepeatListBean listBean;
    /**
     * getRecord returns this same list instance, not a copy.
     */
    private ArrayList<String> record = new ArrayList<>();
    //自定义Dialog
    private Dialog dialog;
    /**
     * A value of 1 makes layout_left visible in every bound row, and any other value leaves the
     * inflated default; it is fixed at construction, so recycled rows stay consistent.
     */
    private int respectively = 0;
    private String url = "";
    private String title = "";
    private String describe = "";
    private String address = "";
    /**
     * Sent as businessType by both requests.
     */
    private String adType = "";
    /**
     * Sent only by the delete request, as mID.
     */
    private String mID = "";
    /**
     * Sent only by the select request, as businessID.
     */
    private String businessID = "";
    /**
     * Comment id, as text, of the row whose delete icon was tapped last; the delete confirm button
     * reads it.
     */
    private String id = "";
    /**
     * A one-element JSON array that is rebuilt just before each request thread starts and is
     * serialized by that thread: the select dialog maps the row's cid to the first picked string,
     * and the delete dialog maps id to "1".
     */
    private JSONArray jsonArrayId;

    public OrderRepeatAdapter(Context mContext, ArrayList<ZzOrderDetailsBean.RepeatListBean> list, int respectively
            , String url, String title, String describe, String address, String adType, String mID, String businessID) {
        this.mContext = mContext;
        this.list = list;
        this.url = url;
        this.title = title;
        this.describe = describe;
        this.address = address;
        this.adType = adType;
        this.mID = mID;
        this.businessID = businessID;
        this.respectively = respectively;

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
        // Every row reports id 0, so rows cannot be told apart by item id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are looked up only when a new row view is inflated; a recycled convertView
        // carries its ViewHolder in its tag, so findViewById runs once for each row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate((R.layout.item_order_repeat), null);
            viewHolder = new ViewHolder();
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            viewHolder.image_certification = (ImageView) convertView.findViewById(R.id.image_certification);
            viewHolder.image_certification2 = (ImageView) convertView.findViewById(R.id.image_certification2);
            viewHolder.image_certification3 = (ImageView) convertView.findViewById(R.id.image_certification3);
            viewHolder.image_portrait = (ImageView) convertView.findViewById(R.id.image_portrait);
            viewHolder.image_1 = (ImageView) convertView.findViewById(R.id.image_1);
            viewHolder.image_2 = (ImageView) convertView.findViewById(R.id.image_2);
            viewHolder.text_1 = (TextView) convertView.findViewById(R.id.text_1);
            viewHolder.text_2 = (TextView) convertView.findViewById(R.id.text_2);
            viewHolder.text_3 = (TextView) convertView.findViewById(R.id.text_3);
            viewHolder.text_4 = (TextView) convertView.findViewById(R.id.text_4);
            viewHolder.text_5 = (TextView) convertView.findViewById(R.id.text_5);
            viewHolder.layout_left = (RelativeLayout) convertView.findViewById(R.id.layout_left);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder holder = viewHolder;
        // All row state, listeners included, is set again on every bind, because a recycled view
        // still holds the previous row's listeners and visibility.
        ViewContext(holder, list.get(position), position);

        return convertView;
    }

    /**
     * Listeners created here capture this row's bean, so a tap acts on the row shown when the view
     * was last bound.
     */
    private void ViewContext(final ViewHolder holder, final ZzOrderDetailsBean.RepeatListBean listBean, int position) {
        // The avatar URL is Urls.url followed by the row's urn.
        SortAdapter.showCircleImage(mContext, Urls.url + listBean.getUrn(), holder.image_portrait);
        // The avatar, text_1 and text_5 all open the same profile screen with source "0" and this
        // row's saId converted to a string.
        holder.image_portrait.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(mContext, PersonalIntroduceActivity.class);
                intent.putExtra("source", "0");
                intent.putExtra("saId", listBean.getSaId() + "");
                mContext.startActivity(intent);
            }
        });
        // Each badge opens IdentityActivity with its own Identity extra: image_certification2
        // sends "2", image_certification3 sends "1", and image_certification sends "3".
        holder.image_certification2.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(mContext, IdentityActivity.class);
                intent.putExtra("Identity", "2");
                mContext.startActivity(intent);
            }
        });
        holder.image_certification3.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(mContext, IdentityActivity.class);
                intent.putExtra("Identity", "1");//个人
                mContext.startActivity(intent);
            }
        });
        holder.image_certification.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(mContext, IdentityActivity.class);
                intent.putExtra("Identity", "3");
                mContext.startActivity(intent);
            }
        });
        if (respectively == 1) {
            holder.layout_left.setVisibility(View.VISIBLE);
        }
        holder.text_1.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(mContext, PersonalIntroduceActivity.class);
                intent.putExtra("source", "0");
                intent.putExtra("saId", listBean.getSaId() + "");
                mContext.startActivity(intent);
            }
        });
        holder.text_5.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(mContext, PersonalIntroduceActivity.class);
                intent.putExtra("source", "0");
                intent.putExtra("saId", listBean.getSaId() + "");
                mContext.startActivity(intent);
            }
        });
        // Three cases by the two certification flags, where 2 counts as certified: both flags
        // certified shows badges 2 and 3 with both names; neither shows only the first badge and a
        // masked phone; exactly one shows only that side's badge.
        if (listBean.getUIsCertified() == 2 && listBean.getBuIsCertified() == 2) {
            holder.image_certification.setVisibility(View.GONE);
            holder.image_certification2.setVisibility(View.VISIBLE);
            holder.image_certification3.setVisibility(View.VISIBLE);
            holder.text_5.setText(listBean.getBuName() + "");
            holder.text_1.setText(listBean.getSuName() + "");
        } else if (listBean.getBuIsCertified() != 2 && listBean.getUIsCertified() != 2) {
            holder.image_certification.setVisibility(View.VISIBLE);
            holder.image_certification2.setVisibility(View.GONE);
            holder.image_certification3.setVisibility(View.GONE);
            holder.text_5.setText("");
            // Keeps all but the last four characters and appends four asterisks, so 12345678901
            // shows as 1234567****; the number needs at least four characters, or substring
            // throws.
            String str = listBean.getPhoneNum();
            String str2 = str.substring(0, str.length() - 4);
            holder.text_1.setText(str2 + "****");
        } else {
            // Exactly one flag is 2 here, so at most one of the two blocks below runs; the badges
            // and text_5 are cleared first because the view may come from a row in another case.
            holder.image_certification.setVisibility(View.GONE);
            holder.image_certification2.setVisibility(View.GONE);
            holder.image_certification3.setVisibility(View.GONE);
            holder.text_5.setText("");
            // When only the Bu flag is certified, text_1 shows the person name instead of the Su
            // name.
            if (listBean.getBuIsCertified() == 2) {
                holder.image_certification2.setVisibility(View.VISIBLE);
                holder.text_5.setText(listBean.getBuName() + "");
                holder.text_1.setText(listBean.getPersonName() + "");
            }
            if (listBean.getUIsCertified() == 2) {
                holder.image_certification3.setVisibility(View.VISIBLE);
                holder.text_1.setText(listBean.getSuName() + "");
            }
        }

        holder.text_2.setText(listBean.getCommentaryText() + "");
        TimeUtil timeUtil = new TimeUtil();
        holder.text_3.setText(timeUtil.getDateToString(listBean.getUpdateDate()) + "");
        // image_1 is hidden on every bind so that a recycled row does not keep the mark from
        // another row; it becomes visible while that row's price dialog is open, and the cancel
        // button hides it again.
        holder.image_1.setVisibility(View.GONE);
        holder.layout_left.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                holder.image_1.setVisibility(View.VISIBLE);
                shouDialog(holder.image_1, listBean);
            }
        });
        holder.image_2.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The row's cid is stored before the confirm dialog opens, because the dialog's
                // yes button reads the shared id field rather than this bean.
                id = listBean.getCid() + "";
                shouDialog();
            }
        });
        // text_4 is hidden on rows whose saId string equals the signed-in MainActivity.saId, which
        // must not be null for equals to be called.
        if (MainActivity.saId.equals(listBean.getSaId() + "")) {
            holder.text_4.setVisibility(View.GONE);
        } else {
            holder.text_4.setVisibility(View.VISIBLE);
        }
        holder.text_4.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {

            }
        });
    }

    private void shouDialog(final ImageView imageView, final ZzOrderDetailsBean.RepeatListBean listBean) {
        // The row and the dialog are kept in fields because netSelectByTypeAndID reads the row and
        // the handler dismisses the dialog later, after this method has returned.
        this.listBean = listBean;
        // The nested PriceAcapter lists only this one row.
        ArrayList<ZzOrderDetailsBean.RepeatListBean> list = new ArrayList<>();
        list.add(listBean);
        dialog = new Dialog(mContext, R.style.dialog);
        View view = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.dialog_price, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        TextView text_no = (TextView) view.findViewById(R.id.text_cancel);
        TextView text_yes = (TextView) view.findViewById(R.id.text_yes);
        final PriceAcapter priceAcapter = new PriceAcapter(mContext, list);
        ListView list_price = (ListView) view.findViewById(R.id.list_price);
        list_price.setAdapter(priceAcapter);
        // Cancel hides the row's mark and closes the dialog without sending a request.
        text_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        text_yes.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // While getStr() returns null, yes does nothing and the dialog stays open; with
                // cid 57 and a first string of "300", commIDS becomes [{"57":"300"}].
                if (priceAcapter.getStr() != null) {
                    String[] strings = priceAcapter.getStr();
                    Log.e(TAG, "strings=" + strings.toString());
                    jsonArrayId = new JSONArray();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(listBean.getCid() + "", strings[0] + "");
                        jsonArrayId.put(jsonObject);
                    } catch (JSONException e) {
                    }
                    // The progress is shown before the thread starts; the worker's catch blocks
                    // and case 0 of the handler close it.
                    showProgress.showProgress(mContext);//提示框
                    new Thread(netSelectByTypeAndID).start();
                }

            }
        });
        dialog.show();
    }

    /**
     * Runs on its own thread because OkHttp's execute() blocks until the response arrives; it
     * reads businessID, adType, jsonArrayId and listBean as the dialog left them.
     */
    Runnable netSelectByTypeAndID = new Runnable() {
        @Override
        public void run() {
            // A new UUID is made for each request, and sign is EncryptionHelper.getStringSHA512
            // applied to that UUID joined with MainActivity.token.
            String uuid = UUID.randomUUID().toString();
            Log.e(TAG, "saId=" + MainActivity.saId);
            Log.e(TAG, "businessID=" + businessID);
            Log.e(TAG, "businessType=" + adType);
            Log.e(TAG, "commIDS=" + jsonArrayId.toString());
            Log.e(TAG, "selectSaId=" + listBean.getSaId());
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("businessID", businessID)
                    .add("businessType", adType)
                    .add("commIDS", jsonArrayId.toString())
                    .add("selectSaId", listBean.getSaId() + "")
                    .build();

            Request request = new Request.Builder()
                    .url(Urls.selectByTypeAndID)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status closes the progress, closes the response and throws, landing in
                // the IOException catch below; neither catch sends a handler message, so the price
                // dialog stays open.
                if (!response.isSuccessful()) {
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e(TAG, "采纳意见：" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                // getString throws JSONException when retCode or retMessage is missing. That path
                // only closes the progress and sends no message. A missing res is read as "".
                String retcode = jsonObject.getString("retCode");//状态码,200成功,9999服务端异常,
                String retmessage = jsonObject.getString("retMessage");//成功或者失败的说明
                String res = jsonObject.optString("res");//true/false
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retcode);
                bundle.putString("retMessage", retmessage);
                bundle.putString("res", res);
                message.setData(bundle);
                // Code 0 selects the select-result branch in handler.
                message.what = 0;
                handler.sendMessage(message);
            } catch (IOException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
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
    };


    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * adapter, so dialogs, toasts and activity starts run there instead of on the request threads;
     * both codes close the progress first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    Bundle bundle = msg.getData();
                    String retcode = bundle.getString("retCode");
                    String retmessage = bundle.getString("retMessage");
                    String res = bundle.getString("res");
                    // On 200 the price dialog closes and the server message is shown only when res
                    // is "true"; any other res leaves the dialog open. Codes other than 200, 9999
                    // and 8888 only close the progress.
                    if (retcode.equals("200")) {
                        if (res.equals("true")) {
                            dialog.dismiss();
                            Log.e(TAG, "成功=" + retmessage);
                            Dialog mDialog = new GivingDialog(mContext, R.style.dialog,
                                    retmessage);
                            mDialog.show();

                        }
                    } else if (retcode.equals("9999")) {
                        //提示;
                        Toast.makeText(mContext, "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retcode.equals("8888")) {
                        // Code 8888 opens LoginActivity in a new, cleared task with status
                        // "diaoxian".
                        Intent intent = new Intent(mContext, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        mContext.startActivity(intent);

                    }
                    break;

                // Code 5 comes from netDeleteBidManufactureById and is handled the same way, but a
                // successful result shows a toast instead of a dialog.
                case 5:
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    Bundle bundl = msg.getData();
                    String retCod = bundl.getString("retCode");
                    String retMessag = bundl.getString("retMessage");
                    if (retCod.equals("200")) {
                        String result = bundl.getString("res");
                        if (result.equals("true")) {
                            Log.e(TAG, "删除抢单成功");
                            //提示;
                            Toast.makeText(mContext.getApplicationContext(), "成功删除抢单", Toast.LENGTH_SHORT).show();
                            // A new OrderContentFragment instance is created here to call
                            // RefreshUi.
                            OrderContentFragment ocf = new OrderContentFragment();
                            ocf.RefreshUi();
                        }

                    } else if (retCod.equals("9999")) {
                        //提示;
                        Toast.makeText(mContext.getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCod.equals("8888")) {
                        Intent intent = new Intent(mContext.getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        mContext.startActivity(intent);

                    }
                    break;

                default:
                    break;
            }
        }
    };


    //弹出删除抢单消息
    private void shouDialog() {
        // A local dialog is used here, so the field that the price dialog and handler case 0 use
        // is left unchanged.
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        View view = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.dialog_deleting_message, null);
        dialog.setContentView(view);
        TextView text_no = (TextView) view.findViewById(R.id.text_no);
        TextView text_yes = (TextView) view.findViewById(R.id.text_yes);
        text_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        text_yes.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The dialog is dismissed before the request starts; the result comes back only as
                // a toast or a login redirect.
                dialog.dismiss();
                jsonArrayId = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    // With id "57" the array becomes [{"57":"1"}]; it is sent as the id field.
                    jsonObject.put(id + "", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArrayId.put(jsonObject);
                showProgress.showProgress(mContext);//提示框
                new Thread(netDeleteBidManufactureById).start();
            }
        });
        dialog.show();
    }

    /**
     * Sends the delete request off the main thread, reading jsonArrayId, adType, mID and
     * MainActivity.saId as they are when the thread runs.
     */
    Runnable netDeleteBidManufactureById = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("id", jsonArrayId.toString())
                    .add("businessType", adType)
                    .add("saId", MainActivity.saId)
                    .add("mID", mID)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.deleteBidManufactureById)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status closes the response and throws into the IOException catch,
                // which closes the progress without telling the user.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e(TAG, "删除抢单：" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                // getString throws JSONException when retCode or retMessage is missing, which
                // closes the progress and sends no message; a missing res is read as "".
                String retCode = jsonObject.getString("retCode");//状态码,200成功,9999服务端异常,
                String retMessage = jsonObject.getString("retMessage");//成功或者失败的说明
                String res = jsonObject.optString("res");//true/false
                //定义消息对象
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retCode);
                bundle.putString("retMessage", retMessage);
                bundle.putString("res", res);
                message.setData(bundle);//msg利用Bundle携带数据
                // Code 5 selects the delete branch in handler.
                message.what = 5;
                handler.sendMessage(message);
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
     * Adpter中的缓存机制中ViewHodler类
     */
    private class ViewHolder {
        /**
         * The holder caches a row's child views, is stored in the row view's tag and is reused
         * each time getView receives that view back.
         */
        LinearLayout layout;
        ImageView image_certification, image_certification2, image_certification3//认知标志
                , image_portrait //人员头像
                , image_1, image_2;
        TextView text_1, text_2, text_3, text_4, text_5;
        RelativeLayout layout_left;
    }

}
