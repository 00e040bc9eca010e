/*
 * Shows the results of a tag search in a list. onCreate reads area IDs, a type and the tag text
 * from the intent extras, then starts netQueryInfoByTag on a worker thread. That runnable posts a
 * form request to Urls.queryInfoByTag and packs the reply into a what=1 Message under the keys
 * "retCode", "listBean" and "systemDate". The handler reads those keys on the thread that created
 * it, closes the progress dialog and binds the list through initRmList. On an IO or JSON failure
 * no message is sent, so the list stays unbound.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.HomeRmListBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.HomeRmListAdapter;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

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

public class SearchActivity2 extends AppCompatActivity {

    private String TAG = "SearchActivity2";
    private LinearLayout layout_fin;
    private HomeRmListAdapter homeRmListAdapter;
    private ListView listView;
    private ArrayList<HomeRmListBean.ListBean> listRmBeanHome;
    /**
     * These default to empty, but onCreate overwrites them with whatever the extras hold, so they
     * may become null if a key is absent.
     */
    private String areaID1 = "";
    private String areaID2 = "";
    private String areaID3 = "";
    private String type = "";
    private String tagName = "";
    /**
     * Sent as the beginID form field; nothing in this class changes it from "0".
     */
    private String beginID = "0";
    private TextView text_top_title;
    /**
     * Written only by the handler on a successful reply and passed to the adapter with the list.
     */
    private String systemDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);
        // The extras must be present, because getExtras() is dereferenced at once.
        Bundle bun = getIntent().getExtras();
        areaID1 = bun.getString("areaID1");
        areaID2 = bun.getString("areaID2");
        areaID3 = bun.getString("areaID3");
        type = bun.getString("type");
        tagName = bun.getString("text");
        // Only "2", "3" and "4" are kept as sent; any other value, such as "1", is replaced by "5"
        // before the title and the request use it.
        if (!type.equals("2") && !type.equals("3") && !type.equals("4")) {
            type = "5";
        }
        initViews();
        // No request is made for empty or missing tag text, so the screen shows only the title and
        // an empty list.
        if (tagName != null && !tagName.equals("")) {
            // The progress dialog is shown before the thread starts, and both outcomes of the
            // runnable close it.
            showProgress.showProgress(this);
            new Thread(netQueryInfoByTag).start();
        }
    }

    private void initViews() {
        layout_fin = (LinearLayout) findViewById(R.id.layout_fin);
        layout_fin.setOnClickListener(new MyClickListener());
        listView = (ListView) findViewById(R.id.listview);
        text_top_title = (TextView) findViewById(R.id.text_top_title);
        // "3" gives the order-details title, "4" the demand-details title, and both "2" and the
        // normalised "5" give the resource-details title.
        if (type.equals("3")) {
            text_top_title.setText("订单详情");
        } else if (type.equals("4")) {
            text_top_title.setText("需求详情");
        } else {
            text_top_title.setText("资源详情");
        }
    }


    /**
     * Builds a new adapter from the current listRmBeanHome and systemDate each time, so both must
     * be set before it is called.
     */
    private void initRmList() {
        homeRmListAdapter = null;
        homeRmListAdapter = new HomeRmListAdapter(this, listRmBeanHome, systemDate);
        listView.setAdapter(homeRmListAdapter);
    }

    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_fin:
                    finish();
                    break;
            }
        }
    }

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

    /**
     * The no-argument Handler binds to the thread that constructs the activity, so handleMessage
     * runs where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Closes the progress dialog if its instance exists; otherwise it raises
                    // StartActivity.close instead.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    Bundle data1 = msg.getData();
                    String retCode1 = data1.getString("retCode");
                    // "200" is success, "9999" shows a system-error toast and "8888" sends the
                    // user to the login screen; any other code is ignored.
                    if (retCode1.equals("200")) {
                        systemDate = data1.getString("systemDate");
                        listRmBeanHome = new ArrayList<>();
                        // Replaces the empty list created just above; it can be null when the
                        // reply's list converted to nothing.
                        listRmBeanHome = (ArrayList<HomeRmListBean.ListBean>) data1.getSerializable("listBean");
                        // Both branches rebuild the adapter, so an empty result also clears any
                        // rows shown earlier, and then the no-data toast appears.
                        if (listRmBeanHome == null || listRmBeanHome.size() == 0) {
                            initRmList();
                            Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                        } else {
                            initRmList();
                        }
                    } else if (retCode1.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode1.equals("8888")) {
                        // CLEAR_TASK together with NEW_TASK drops this task's activities, so the
                        // login screen becomes the only one left.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Runs on a worker thread because execute() below blocks until the reply arrives.
     */
    Runnable netQueryInfoByTag = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "tagName=" + tagName);
            Log.e(TAG, "areaID1=" + areaID1);
            Log.e(TAG, "areaID2=" + areaID2);
            Log.e(TAG, "areaID3=" + areaID3);
            Log.e(TAG, "type=" + type);
            Log.e(TAG, "beginID=" + beginID);
            // A fresh uuid is used for each request, and sign is EncryptionHelper.getStringSHA512
            // applied to that uuid followed by MainActivity.token.
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("tagName", tagName)
                    .add("areaID1", areaID1)
                    .add("areaID2", areaID2)
                    .add("areaID3", areaID3)
                    .add("type", type)
                    .add("beginID", beginID + "")
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.queryInfoByTag)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status closes the response and throws, which lands in the IOException
                // branch below.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e(TAG, "通过标签搜索：" + responseData);
                JSONObject object = new JSONObject(responseData);
                // getString and getJSONArray throw JSONException for a missing key, and "list" is
                // read before retCode is checked. So a reply without a list reaches the JSON
                // catch, and the handler never sees its retCode.
                String retCode = object.getString("retCode");
                // This local shadows the field, which only the handler assigns.
                String systemDate = object.getString("systemDate");
                Gson gson = new Gson();
                JSONArray tagList = object.getJSONArray("list");
                Message msg = new Message();
                Bundle data = new Bundle();
                ArrayList<HomeRmListBean.ListBean> list = new ArrayList<>();
                // The TypeToken keeps the element type, so Gson builds ListBean objects rather
                // than maps.
                ArrayList<HomeRmListBean.ListBean> listBean = gson.fromJson(tagList.toString(), new TypeToken<ArrayList<HomeRmListBean.ListBean>>() {
                }.getType());
                data.putSerializable("listBean", listBean);
                data.putString("retCode", retCode);
                data.putString("systemDate", systemDate);
                msg.setData(data);
                msg.what = 1;
                handler.sendMessage(msg);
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
}
