/*
 * Shows a non-cancelable-by-outside-touch dialog listing repeat entries and sends the user's
 * per-row choices to the server. The dialog fills its ListView from the supplied entries. A
 * confirm tap turns the adapter's per-row strings into a JSON array keyed by each entry's cid,
 * then starts a background thread for the request. That thread posts a signed form and hands
 * retCode, retMessage and res to a Handler, which reacts on the thread that built the dialog. The
 * click path writes jsonArrayId before starting the thread, and the runnable then reads it along
 * with the static MainActivity.saId and token.
 */
package com.garnedor.mep.customView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.ZzOrderDetailsBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.adapter.PriceAcapter;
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

public class PriceDialog extends Dialog {
    private ListView list_price;
    private TextView text_yes, text_cancel;
    private Context context;
    private String TAG = "PriceDialog";
    /**
     * Rows shown by the adapter, in the same order as the strings it returns, so row i pairs with
     * strings[i] when the request body is built.
     */
    private ArrayList<ZzOrderDetailsBean.RepeatListBean> list;
    private PriceAcapter priceAcapter;
    private String businessID;
    private String businessType;
    /**
     * Rebuilt from scratch on every confirm tap and only read afterwards by the background
     * runnable.
     */
    private JSONArray jsonArrayId;
    private int strSize;
    private String selectSaId;

    /**
     * The list must hold at least one entry, because the constructor reads element 0 and an empty
     * list throws IndexOutOfBoundsException.
     */
    public PriceDialog(Context context, int themeResId, ArrayList<ZzOrderDetailsBean.RepeatListBean> list, String businessID, String businessType) {
        super(context, themeResId);
        this.context = context;

        this.list = list;
        this.businessID = businessID;
        this.businessType = businessType;
        // Stored as text, so a first entry with saId 7 gives "7"; this value is sent as
        // selectSaId.
        selectSaId = list.get(0).getSaId() + "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_price);
        // Touches outside the window do not close the dialog; the cancel text or a successful
        // reply does.
        setCanceledOnTouchOutside(false);
        init();
    }

    private void init() {
        text_cancel = (TextView) findViewById(R.id.text_cancel);
        text_cancel.setOnClickListener(new clickListener());
        text_yes = (TextView) findViewById(R.id.text_yes);
        text_yes.setOnClickListener(new clickListener());
        priceAcapter = null;
        priceAcapter = new PriceAcapter(context, list);
        list_price = (ListView) findViewById(R.id.list_price);
        list_price.setAdapter(priceAcapter);

    }

    /**
     * The same class serves both buttons and picks its action from the clicked view's id.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.text_cancel:
                    dismiss();
                    break;
                case R.id.text_yes:
                    // When getStr() returns null the tap does nothing and the dialog stays open.
                    if (priceAcapter.getStr() != null) {
                        String[] strings = priceAcapter.getStr();
                        Log.e(TAG, "strings=" + strings.toString());
                        jsonArrayId = new JSONArray();

                        // Each string becomes a one-key object under its row's cid, e.g. cids 11
                        // and 12 with strings "3" and "5" give [{"11":"3"},{"12":"5"}]; list must
                        // be at least as long as strings.
                        for (int i = 0; i < strings.length; i++) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(list.get(i).getCid() + "", strings[i] + "");
                                jsonArrayId.put(jsonObject);
                            } catch (JSONException e) {
                            }
                        }
                        Log.e(TAG, "jsonArrayId=" + jsonArrayId.toString());
                        showProgress.showProgress(context);
                        // The network call runs off the UI thread; any result reaches the UI only
                        // through handler.
                        new Thread(netSelectByTypeAndID).start();
                    }

                    break;
            }
        }
    }

    Runnable netSelectByTypeAndID = new Runnable() {
        @Override
        public void run() {
            // A fresh uuid per request is both sent and mixed into sign, so each request carries a
            // different signature.
            String uuid = UUID.randomUUID().toString();//动态密钥
            Log.e(TAG, "saId=" + MainActivity.saId);
            Log.e(TAG, "businessID=" + businessID);
            Log.e(TAG, "businessType=" + businessType);
            Log.e(TAG, "commIDS=" + jsonArrayId.toString());
            Log.e(TAG, "selectSaId=" + selectSaId);
            // sign is EncryptionHelper.getStringSHA512 over the uuid followed by
            // MainActivity.token; commIDS carries the JSON array built on the click.
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("businessID", businessID)
                    .add("businessType", businessType)
                    .add("commIDS", jsonArrayId.toString())
                    .add("selectSaId", selectSaId+"")
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.selectByTypeAndID)//发送信息
                    .header("Content-Type", "application/x-www-form-urlencoded")//表头
                    .post(requestBody)//主体
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx reply is closed and rethrown, so it ends in the IOException branch
                // below with no message sent to the handler.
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
                // The body is read as a string before parsing, which consumes the response.
                String responseData = response.body().string();
                Log.e(TAG, "采纳意见：" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                // A missing retCode or retMessage throws JSONException, and then the handler is
                // never called. An error reply may leave res out.
                String retCode = jsonObject.getString("retCode");
                String retMessage = jsonObject.getString("retMessage");
                String res = jsonObject.optString("res");

                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retCode);
                bundle.putString("retMessage", retMessage);
                bundle.putString("res", res);
                msg.setData(bundle);
                // what 0 is the only case the handler acts on.
                msg.what = 0;
                handler.sendMessage(msg);
            } catch (IOException e) {
                // On a network failure no message reaches the handler, so the DialogActivity is
                // finished here, or StartActivity.close is set when none is open.
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
                return;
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
     * Built with the no-argument constructor, it runs handleMessage on the Looper of the thread
     * that created the dialog, so dismiss, Toast and startActivity run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //采纳意见
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }

                    // retCode cannot be null here, because getString threw earlier if the key was
                    // absent; res is an empty string when the reply left it out.
                    Bundle bundle = msg.getData();
                    String retCode = bundle.getString("retCode");
                    String retMessage = bundle.getString("retMessage");
                    String res = bundle.getString("res");

                    // Only "200" together with res "true" closes this dialog and opens a
                    // GivingDialog with the server message; "200" with any other res does nothing
                    // more.
                    if (retCode.equals("200")) {
                        if (res.equals("true")) {
                            dismiss();
                            Log.e(TAG, "成功=" + retMessage);
                            Dialog giving = new GivingDialog(context, R.style.dialog, retMessage);
                            giving.show();
                        }
                    } else if (retCode.equals("9999")) {
                        //系统异常
                        Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK
                        // removes the existing activities so login becomes the only one left.
                        Intent intent = new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The status extra tells LoginActivity why it was opened, here for retCode
                        // "8888".
                        intent.putExtra("status", "diaoxian");
                        context.startActivity(intent);
                    }

                    break;
            }
        }
    };
}
