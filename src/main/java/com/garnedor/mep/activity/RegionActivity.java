/*
 * Shows the provinces of the first country in a region list, sorted by PinyinComparator2 and
 * displayed through SortAdapter2. It uses the list passed in listCityBean, or, when none is
 * passed, fetches it from Urls.getAreaList on a worker thread and delivers it through handler on
 * the main thread. The sure button reads the chosen province and city back from the adapter and
 * returns them with result code 1.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.RegionBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.singleClass.PinyinComparator2;
import com.garnedor.mep.singleClass.SortAdapter2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 选择地区：省份按拼音排序，点开省份选城市。
 * 首页传来已取到的城市列表 listCityBean，发布页不传，这里再向服务器取。
 * 确定后以 resultCode 1 返回 City1、CityId1（省）和 City2、CityId2（市，只选省时为空串）。
 */
public class RegionActivity extends AppCompatActivity {
    private String TAG = "RegionActivity";
    /**
     * 来源 "首页" 或 "发布"；"发布" 时 SortAdapter2 不提供选整个省份
     */
    public static String type = "";
    private TextView back;
    private TextView text_city;
    private TextView sure;
    private ListView list_region;
    private SortAdapter2 adapter;
    private List<RegionBean.ListBean.ProvinceAreaListBean> provinceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region);
        Bundle bundle = getIntent().getExtras();
        type = bundle.getString("source", "");
        back = (TextView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, RegionActivity.this);
        text_city = (TextView) findViewById(R.id.text_city);
        sure = (TextView) findViewById(R.id.sure);
        list_region = (ListView) findViewById(R.id.list_region);
        // 当前城市
        String city = bundle.getString("city");
        if (city != null && !city.equals("")) {
            text_city.setText("当前城市：" + city);
            text_city.setVisibility(View.VISIBLE);
        } else {
            text_city.setVisibility(View.GONE);
        }
        ArrayList<RegionBean.ListBean> listCityBean = (ArrayList<RegionBean.ListBean>) bundle.getSerializable("listCityBean");
        // An empty or absent list triggers a server fetch, with the progress shown until handler
        // closes it.
        if (listCityBean != null && listCityBean.size() != 0) {
            showList(listCityBean);
        } else {
            StartActivity.close = false;
            showProgress.showProgress(RegionActivity.this);
            new Thread(netGetRegion).start();
        }
        sure.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // adapter stays null until a list has been shown, and an empty getCity1 means no
                // province has been picked yet.
                if (adapter == null || adapter.getCity1().equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择地区", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("City1", adapter.getCity1());
                    intent.putExtra("City2", adapter.getCity2());
                    intent.putExtra("CityId1", adapter.getCityId1());
                    intent.putExtra("CityId2", adapter.getCityId2());
                    // Result code 1 is the value PublishDetails3Activity checks for; the ids
                    // arrive there as CityId1 and CityId2.
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }

    /**
     * 只用第一项（国家）下的省份
     */
    private void showList(ArrayList<RegionBean.ListBean> listCityBean) {
        // The provinces are copied into a new list before sorting, so the bean's own list keeps
        // its order.
        provinceList = new ArrayList<>(listCityBean.get(0).getProvinceAreaList());
        Collections.sort(provinceList, new PinyinComparator2());
        adapter = new SortAdapter2(type, RegionActivity.this, provinceList);
        list_region.setAdapter(adapter);
    }

    /**
     * Carries only retCode "9999"; handler then shows the system-error toast.
     */
    private void sendError() {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("retCode", "9999");
        msg.setData(data);
        handler.sendMessage(msg);
    }

    private void closeProgress() {
        if (DialogActivity.dialogActivity != null) {
            DialogActivity.dialogActivity.finish();
            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
        } else {
            StartActivity.close = true;
        }
    }

    /**
     * Closes the progress on every message before branching. A "200" with an empty list and any
     * code other than "9999" or "8888" leave the screen without a list or a message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProgress();
            Bundle data = msg.getData();
            String retCode = data.getString("retCode");
            if (retCode.equals("200")) {
                ArrayList<RegionBean.ListBean> listBean = (ArrayList<RegionBean.ListBean>) data.getSerializable("listBean");
                if (listBean != null && listBean.size() != 0) {
                    showList(listBean);
                }
            } else if (retCode.equals("9999")) {//系统异常
                Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("8888")) {//token过期
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("status", "diaoxian");
                startActivity(intent);
            }
        }
    };

    //网络获取城市列表(与服务器交互)
    Runnable netGetRegion = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getAreaList)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status becomes an IOException and so ends in sendError.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e(TAG, "地址：" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode = jsonObject.getString("retCode");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                // The list is parsed with Gson only on "200". On other codes the bundle carries
                // retCode alone.
                if (retCode.equals("200")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    ArrayList<RegionBean.ListBean> listBean = new Gson().fromJson(jsonArray.toString(),
                            new TypeToken<ArrayList<RegionBean.ListBean>>() {}.getType());
                    data.putSerializable("listBean", listBean);
                }
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                sendError();
            } catch (JSONException e) {
                e.printStackTrace();
                sendError();
            }
        }
    };
}
