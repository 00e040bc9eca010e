/*
 * Fills a list of repeat entries (RepeatListBean) for the order-details screen and handles two
 * server actions on a row. Each row shows a portrait, a name and certification icons chosen from
 * two certification flags, and taps on these open profile or identity screens. Tapping layout_left
 * opens a price dialog; confirming wraps the chosen value in JSON and posts it to
 * Urls.selectByTypeAndID on a worker thread. Tapping image_2 opens a confirm dialog and posts the
 * row id to Urls.deleteBidManufactureById. Both runnables read fields set on the UI thread just
 * before their thread starts (jsonArrayId, listBean), and report back through the shared handler
 * with what 0 or 5.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.XqOrderDetailsBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.IdentityActivity;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.OrderDetailsActivity2;
import com.garnedor.mep.activity.PersonalIntroduceActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.customView.GivingDialog2;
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
 * Adapter whose rows are RepeatListBean items; besides binding views it owns the dialogs, network
 * runnables and result handler for the select and delete actions.
 */
public class OrderRepeatAdapter2 extends BaseAdapter {
    private String TAG = "OrderRepeatAdapter";
    /**
     * Kept as OrderDetailsActivity2 rather than a plain Context so the delete result can call
     * RefreshUi on it.
     */
    private OrderDetailsActivity2 mContext;
    /**
     * The caller's list reference is stored as is; getCount and getItem read it directly.
     */
    private ArrayList<XqOrderDetailsBean.RepeatListBean> list;
    private ArrayList<String> record=new ArrayList<>();
    private Dialog dialog;
    /**
     * Only the value 1 makes layout_left visible in ViewContext; any other value leaves its
     * visibility untouched.
     */
    private int respectively=0;
    private String url="";//订单图片地址
    private String title="";//订单标题
    private String describe="";//订单描述
    private String address="";//订单地点
    /**
     * Sent as businessType in both the selection request and the delete request.
     */
    private String adType="";//商品类型
    /**
     * Read only by the delete request.
     */
    private String mID = "";//订单ID
    /**
     * Read only by the selection request.
     */
    private String businessID ="";//订单商家ID
    /**
     * cid of the row whose delete icon was tapped last, as a string; the delete confirm dialog
     * turns it into the JSON key.
     */
    private String id="";
    /**
     * Rebuilt before each request as an array holding one object that maps an id to a value, e.g.
     * [{"57":"300"}]; the runnables send its toString as a form field.
     */
    private JSONArray jsonArrayId;

    /**
     * Row last passed to the price dialog; the selection runnable takes selectSaId from it, so it
     * must be set before that thread starts.
     */
    private XqOrderDetailsBean.RepeatListBean listBean;

    /**
     * Copies all order values into fields; mContext and list are assigned twice with the same
     * values.
     */
    public OrderRepeatAdapter2(OrderDetailsActivity2 context, ArrayList<XqOrderDetailsBean.RepeatListBean> ordeList,int respectively,String url,String title,String describe,String address,String adType,String mID,String businessID) {
        super();
        this.mContext = context;
        this.list = ordeList;
        this.respectively=respectively;
        this.mContext = context;
        this.list = ordeList;
        this.url = url;
        this.title=title;
        this.describe=describe;
        this.address=address;
        this.adType=adType;
        this.mID=mID;
        this.businessID=businessID;
    }

    /**
     * Returns the adapter's own list instance, so changes made through it affect this adapter.
     */
    public ArrayList<String> getRecord(){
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

    /**
     * Every row reports id 0, so callers must identify rows by position or getItem, not by id.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * ViewHolder pattern: a new row is inflated and its views looked up once, then cached in the
     * tag; recycled rows reuse the holder. ViewContext runs on every call, so listeners are
     * reattached to the bean at the current position.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            // Inflated with a null parent, so layout params from the row XML root are not applied
            // by a parent.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_order_repeat, null);
            viewHolder = new ViewHolder();
            viewHolder.layout =view.findViewById(R.id.layout);
            viewHolder.image_certification= view.findViewById(R.id.image_certification);
            viewHolder.image_certification2=view.findViewById(R.id.image_certification2);
            viewHolder.image_certification3=view.findViewById(R.id.image_certification3);
            viewHolder.image_portrait=view.findViewById(R.id.image_portrait);
            viewHolder.image_1=view.findViewById(R.id.image_1);
            viewHolder.image_2=view.findViewById(R.id.image_2);
            viewHolder.text_1=view.findViewById(R.id.text_1);
            viewHolder.text_2=view.findViewById(R.id.text_2);
            viewHolder.text_3=view.findViewById(R.id.text_3);
            viewHolder.text_4=view.findViewById(R.id.text_4);
            viewHolder.text_5=view.findViewById(R.id.text_5);
            viewHolder.layout_left=view.findViewById(R.id.layout_left);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        ViewHolder holder = viewHolder;
        ViewContext(holder,list.get(position),position);
        return view;
    }

    /**
     * Caches the row's view lookups so recycled rows skip findViewById.
     */
    private class ViewHolder {
        LinearLayout layout;
        ImageView image_certification;
        ImageView image_certification2;
        ImageView image_certification3;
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

    /**
     * Binds one row: loads the portrait, sets click targets, picks name text and icons from the
     * two certification flags, and wires the select and delete actions to this row's bean.
     */
    private void ViewContext(final ViewHolder holder, final XqOrderDetailsBean.RepeatListBean listBean, final int position){
        //绘制界面
        SortAdapter.showCircleImage(mContext, Urls.url+listBean.getUrn(),holder.image_portrait);
        // Portrait, text_1 and text_5 all open the same profile screen with source "0" and this
        // row's saId.
        holder.image_portrait.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent =new Intent(mContext, PersonalIntroduceActivity.class);
                intent.putExtra("source","0");
                intent.putExtra("saId",""+listBean.getSaId());
                mContext.startActivity(intent);
            }
        });
        // Each certification icon opens IdentityActivity with its own Identity value:
        // image_certification2 sends "2", image_certification3 sends "1", image_certification
        // sends "3".
        holder.image_certification2.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent =new Intent(mContext, IdentityActivity.class);
                intent.putExtra("Identity","2");
                mContext.startActivity(intent);
            }
        });
        holder.image_certification3.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent =new Intent(mContext, IdentityActivity.class);
                intent.putExtra("Identity","1");
                mContext.startActivity(intent);
            }
        });
        holder.image_certification.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent =new Intent(mContext, IdentityActivity.class);
                intent.putExtra("Identity","3");
                mContext.startActivity(intent);
            }
        });


        // Visibility is set only to VISIBLE here; nothing in this method hides layout_left again.
        if (respectively==1){
            holder.layout_left.setVisibility(View.VISIBLE);
        }

        holder.text_1.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent =new Intent(mContext, PersonalIntroduceActivity.class);
                intent.putExtra("source","0");
                intent.putExtra("saId",""+listBean.getSaId());
                mContext.startActivity(intent);
            }
        });

        holder.text_5.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent =new Intent(mContext, PersonalIntroduceActivity.class);
                intent.putExtra("source","0");
                intent.putExtra("saId",""+listBean.getSaId());
                mContext.startActivity(intent);
            }
        });

        // Three cases by flags, where 2 means certified. Example: uIsCertified=2 and
        // buIsCertified=1 fails the first two tests, goes to the last branch, shows only
        // image_certification3 and sets text_1 to suName.
        if (listBean.getUIsCertified()==2 && listBean.getBuIsCertified()==2){//查看为双认证显示双认证图标
            holder.image_certification.setVisibility(View.GONE);
            holder.image_certification2.setVisibility(View.VISIBLE);
            holder.image_certification3.setVisibility(View.VISIBLE);
            holder.text_5.setText(""+listBean.getBuName());
            holder.text_1.setText(""+listBean.getSuName());
        }else if (listBean.getBuIsCertified()!=2 && listBean.getUIsCertified()!=2){//查看为双未认证显示未认识图标
            holder.image_certification.setVisibility(View.VISIBLE);
            holder.image_certification2.setVisibility(View.GONE);
            holder.image_certification3.setVisibility(View.GONE);
            holder.text_5.setText("");
            // phoneNum must be non-null and at least four characters long, or substring throws;
            // e.g. "12345678901" is shown as "1234567****".
            String phoneNum=listBean.getPhoneNum();
            String s = phoneNum.substring(0, phoneNum.length() - 4);
            holder.text_1.setText(s+"****");
        }else {//查看处为单认证（个人或者商家）
            // All icons are hidden first so a recycled row keeps none from its last bean; in this
            // branch exactly one flag is 2, so exactly one of the two ifs below runs.
            holder.image_certification.setVisibility(View.GONE);
            holder.image_certification2.setVisibility(View.GONE);
            holder.image_certification3.setVisibility(View.GONE);
            holder.text_5.setText("");
            if (listBean.getBuIsCertified()==2){//商家认证
                holder.image_certification2.setVisibility(View.VISIBLE);
                holder.text_5.setText(""+listBean.getBuName());
                // With only business certification, text_1 shows personName while text_5 shows the
                // business name.
                holder.text_1.setText(""+listBean.getPersonName());
            }
            if (listBean.getUIsCertified()==2){//个人认证
                holder.image_certification3.setVisibility(View.VISIBLE);
                holder.text_1.setText(""+listBean.getSuName());
            }
        }

        // String concatenation turns a null commentary into the text "null".
        holder.text_2.setText(""+listBean.getCommentaryText());
        holder.text_3.setText(listBean.getUpdateDate());
        // Hidden on every bind; shown while the price dialog is open and hidden again when it is
        // cancelled.
        holder.image_1.setVisibility(View.GONE);
        // Opens the price dialog for this row, passing image_1 so the cancel button can hide it.
        holder.layout_left.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                holder.image_1.setVisibility(View.VISIBLE);
                shouDialog(holder.image_1,listBean);
            }
        });
        //删除抢单
        holder.image_2.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Stores this row's cid in the shared id field before the confirm dialog reads it.
                id=""+listBean.getCid();
                shouDialog();
            }
        });

        // text_4 is hidden when the row's saId equals the signed-in user's MainActivity.saId.
        if (MainActivity.saId.equals(""+listBean.getSaId())){//判断是否是本人
            holder.text_4.setVisibility(View.GONE);
        }else {
            holder.text_4.setVisibility(View.VISIBLE);
        }

        holder.text_4.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {

            }
        });
    }

    /**
     * Builds the price dialog for one bean. The bean is stored in the listBean field for the
     * selection runnable, and the dialog in the dialog field so the handler can dismiss it on
     * success. Touching outside does not close it, so only the two buttons do.
     */
    private void shouDialog(final ImageView imageView, final XqOrderDetailsBean.RepeatListBean listBean){
        this.listBean=listBean;
        final  ArrayList<XqOrderDetailsBean.RepeatListBean> dialogList=new ArrayList<>();
        dialogList.add(listBean);
        dialog = new Dialog(mContext, R.style.dialog);
        View view = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.dialog_price, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        TextView text_no = (TextView) view.findViewById(R.id.text_cancel);
        TextView text_yes = (TextView) view.findViewById(R.id.text_yes);
        // PriceAcapter2 gets a one-item list holding just this bean; its getStr supplies the
        // entered value.
        final PriceAcapter2 priceAcapter = new PriceAcapter2(mContext, dialogList);
        ListView list_price = (ListView) view.findViewById(R.id.list_price);
        list_price.setAdapter(priceAcapter);
        //取消
        text_no.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                imageView.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        //确定
        text_yes.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {

                // When getStr returns null nothing happens and the dialog stays open. Only
                // strings[0] is sent: cid 57 with first value "300" gives [{"57":"300"}].
                if (priceAcapter.getStr()!=null){
                    String[] strings=priceAcapter.getStr();
                    Log.e(TAG, "strings="+strings.toString());
                    jsonArrayId=new JSONArray();
                    try{
                        JSONObject jsonObject=new JSONObject();
                        jsonObject.put(listBean.getCid()+"",strings[0]+"");
                        jsonArrayId.put(jsonObject);
                    }catch (JSONException e){

                    }

                    // The progress display starts before the worker thread, whose result paths all
                    // run the close step.
                    showProgress.showProgress(mContext);
                    new Thread(netSelectByTypeAndID).start();
                }
            }
        });
        
        dialog.show();
    }

    /**
     * Posts the selection on a worker thread. A fresh uuid is sent with sign, which is
     * EncryptionHelper.getStringSHA512 over the uuid followed by MainActivity.token.
     */
    Runnable netSelectByTypeAndID=new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            Log.e(TAG, "saId="+MainActivity.saId);
            Log.e(TAG, "businessID="+businessID);
            Log.e(TAG, "businessType="+adType);
            Log.e(TAG, "commIDS="+jsonArrayId.toString());
            Log.e(TAG, "selectSaId="+listBean.getSaId());
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("businessID", businessID)
                    .add("businessType", adType)
                    .add("commIDS", jsonArrayId.toString())
                    .add("selectSaId", listBean.getSaId()+"")
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.selectByTypeAndID)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                // execute blocks, which is why this runs on a worker thread rather than in the
                // click handler.
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // On a non-2xx reply the close step runs (finish DialogActivity.dialogActivity
                // with no animation if it exists, otherwise set StartActivity.close), the response
                // is closed, and the thrown IOException lands in the catch below, so the handler
                // gets no message.
                if (!response.isSuccessful()) {
                    if (DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0,0);
                    }else {
                        StartActivity.close=true;
                    }
                    response.close();
                    throw new IOException("Unexpected code" + response);

                }
                // getString throws if retCode or retMessage is missing. That case ends in the
                // JSONException branch, and no message is sent to the handler. A missing res is
                // read as "".
                String responseData = response.body().string();
                Log.e(TAG, "采纳意见："+ responseData);
                JSONObject json = new JSONObject(responseData);
                String retCode = json.getString("retCode");
                String retMessage = json.getString("retMessage");
                String res = json.optString("res");
                // Sent with what 0 so handleMessage treats it as a selection result; it runs on
                // the thread the handler is bound to, not on this worker.
                Message msg=new Message();
                Bundle bundle=new Bundle();
                bundle.putString("retCode",retCode);
                bundle.putString("retMessage",retMessage);
                bundle.putString("res",res);
                msg.setData(bundle);
                msg.what=0;
                handler.sendMessage(msg);
            } catch (IOException e) {
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close=true;
                }
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close=true;
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the adapter
     * and handles messages there. what 0 is the selection result and what 5 is the delete result;
     * both run the close step first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0,0);
                    }else {
                        StartActivity.close=true;
                    }
                    Bundle bundle = msg.getData();
                    String retCode = bundle.getString("retCode");
                    String retMessage = bundle.getString("retMessage");
                    String res = bundle.getString("res");
                    // On 200 the price dialog closes only if res is "true"; res is never null here
                    // because the runnable uses optString. Codes other than 200, 9999 and 8888 get
                    // no action beyond the close step.
                    if (retCode.equals("200")) {
                        if (res.equals("true")) {
                            dialog.dismiss();
                            Log.e(TAG, "成功=" + retMessage);
                            // This local dialog hides the dialog field, which was dismissed on the
                            // line above.
                            final GivingDialog2 dialog = new GivingDialog2(mContext, R.style.dialog,retMessage);
                            dialog.show();
                        }
                    } else if(retCode.equals("9999")){
                        Toast.makeText(mContext, "系统异常", Toast.LENGTH_SHORT).show();
                    } else if(retCode.equals("8888")){
                        // Code 8888 opens LoginActivity in a cleared new task, with status
                        // "diaoxian" as an extra.
                        Intent intent=new Intent(mContext, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        mContext.startActivity(intent);
                    }
                    break;
                case 5:
                    if (DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0,0);
                    }else {
                        StartActivity.close=true;
                    }
                    Bundle bundle1 = msg.getData();
                    String retCode1 = bundle1.getString("retCode");
                    String retMessage1 = bundle1.getString("retMessage");
                    // On 200 with res "true" the activity's RefreshUi runs so the list can reload
                    // after the delete.
                    if (retCode1.equals("200")) {
                        String res1 = bundle1.getString("res");
                        if (res1.equals("true")) {
                            Log.e(TAG, "删除抢单成功");
                            Toast.makeText(mContext.getApplicationContext(), "成功删除抢单", Toast.LENGTH_SHORT).show();
                            mContext.RefreshUi();
                        }
                    } else if(retCode1.equals("9999")){
                        Toast.makeText(mContext.getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if(retCode1.equals("8888")){
                        Intent intent=new Intent(mContext.getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        mContext.startActivity(intent);
                    }
                    break;
            }
        }
    };


    /**
     * Asks for confirmation before deleting the row whose cid is in id. This dialog is a local
     * variable, unlike the price dialog, so the handler never touches it.
     */
    private void shouDialog(){
        Dialog dialog = new Dialog(mContext, R.style.dialog);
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
                // The dialog closes before the request, so a failed delete leaves only the
                // progress display to close.
                dialog.dismiss();
                jsonArrayId=new JSONArray();
                JSONObject jsonObject=new JSONObject();
                try {
                    // Delete payload maps the stored id to a fixed "1", e.g. id "57" gives
                    // [{"57":"1"}].
                    jsonObject.put(id+"","1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArrayId.put(jsonObject);
                showProgress.showProgress(mContext);
                new Thread(netDeleteBidManufactureById).start();
            }
        });
        dialog.show();
    }

    /**
     * Posts the delete with the same uuid and sign scheme as the selection request, sending the
     * JSON array as id together with businessType, saId and mID.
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
                // Unlike the selection runnable, a non-2xx reply runs no close step here; the
                // thrown IOException reaches the catch below, which runs it.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e(TAG, "删除抢单：" + responseData);
                JSONObject json = new JSONObject(responseData);
                String retCode = json.getString("retCode");
                String retMessage = json.getString("retMessage");
                // optString returns "" for a missing res, so the handler's equals test stays safe;
                // a missing retCode or retMessage throws and ends in the JSONException branch.
                String res = json.optString("res");
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retCode);
                bundle.putString("retMessage", retMessage);
                bundle.putString("res", res);
                msg.setData(bundle);
                // what 5 routes this reply to the delete branch of handleMessage.
                msg.what = 5;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close=true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close=true;
                }
            }
        }
    };
}
