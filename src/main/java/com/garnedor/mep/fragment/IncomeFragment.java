/*
 * Shows an income list that starts from the Bill passed in the "purlist" argument and grows by
 * pulling up. onLoadMore starts networkTask on a worker thread, which requests rows after the last
 * shown id and stages them in linShilist. The handler appends the staged rows or reports an error,
 * then re-enables both pull directions. Pull-down refresh only rebuilds the list from the original
 * Bill, without a request.
 */
package com.garnedor.mep.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garnedor.mep.Bean.Bill;
import com.garnedor.mep.Bean.BillItem;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.adapter.BillListAdapter;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.xlistview.XListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomeFragment extends Fragment implements XListView.IXListViewListener{
    private Bill bill;
    private XListView bill_list;
    private BillListAdapter adapter;
    /**
     * list backs the adapter and is only changed on the handler thread, while linShilist is staged
     * on the worker thread.
     */
    private List<BillItem> list = new ArrayList<>();
    private List<BillItem> linShilist = new ArrayList<>();
    private BillItem item;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_income, container, false);
        bill_list = (XListView) view.findViewById(R.id.bill_list);
        bill_list.setXListViewListener(this);
        // Requires arguments carrying a Bill; each of its items is copied into a new BillItem.
        bill = (Bill) getArguments().getSerializable("purlist");
        for (int i=0;i<bill.getList().size();i++){
            item = new BillItem(bill.getList().get(i).getName(),
                    bill.getList().get(i).getDate(),
                    bill.getList().get(i).getNum(),
                    bill.getList().get(i).getId());
            list.add(item);
        }
        adapter=new BillListAdapter(list);
        bill_list.setAdapter(adapter);
        bill_list.setPullRefreshEnable(true);
        bill_list.setPullLoadEnable(true);
        return view;
    }

    @Override
    public void onRefresh() {

        // Rows added by load-more are dropped, because the list is rebuilt only from the Bill
        // given at creation.
        list.clear();
        for (int i=0;i<bill.getList().size();i++){
            item = new BillItem(bill.getList().get(i).getName(),
                    bill.getList().get(i).getDate(),
                    bill.getList().get(i).getNum(),
                    bill.getList().get(i).getId());
            list.add(item);
        }
        adapter.notifyDataSetChanged();
        bill_list.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // The request needs the last row's id, so an empty list just ends the load-more state.
        if(list.size()>0){
            // Pull-down refresh is disabled while the fetch runs and re-enabled by the handler for
            // the three known codes.
            bill_list.setPullRefreshEnable(false);
            new Thread(networkTask).start();
        }else{
            bill_list.stopLoadMore();
        }
    }

    /**
     * msg.what is never checked, so every message from networkTask or sendRetCode is handled here.
     * Codes other than the three below leave the list and controls as they are.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

                String retCode = msg.getData().getString("retCode");
                if (retCode.equals("200")) {
                    list.addAll(linShilist);
                    adapter.notifyDataSetChanged();
                    bill_list.stopRefresh();
                    bill_list.stopLoadMore();
                    bill_list.setPullRefreshEnable(true);
                    bill_list.setPullLoadEnable(true);
                } else if (retCode.equals("9999")) {
                    bill_list.stopRefresh();
                    bill_list.stopLoadMore();
                    bill_list.setPullRefreshEnable(true);
                    bill_list.setPullLoadEnable(true);
                    Toast.makeText(getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                } else if (retCode.equals("8888")) {
                    bill_list.stopRefresh();
                    bill_list.stopLoadMore();
                    bill_list.setPullRefreshEnable(true);
                    bill_list.setPullLoadEnable(true);
                    Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("status", "diaoxian");
                    startActivity(intent);
                }
        }
    };

    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // 在这里进行 http request.网络请求相关操作
            linShilist.clear();
            String uuid = UUID.randomUUID().toString();

            // GET query with the paging cursor. Example: if the last row's id is "57", lastid=57
            // is sent. The sign is SHA-512 of uuid + token.
            String url = Urls.purchaseAccount + "?saId=" + MainActivity.saId + "&lastid="
                    + list.get(list.size()-1).getId() + "&uuid=" + uuid + "&sign=" + EncryptionHelper
                    .getStringSHA512(uuid + MainActivity.token);
            Request request = new Request.Builder().url(url)
                    .header("Content-Type", "application/x-www-form-urlencoded").build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("devtag", "收入记录==" + responseData);
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");
                object.getString("retMessage");
                // purchaseList is read whatever the retCode is. An error reply without it adds no
                // rows and its retCode still reaches the handler.
                JSONArray purchaseList = object.optJSONArray("purchaseList");
                for (int i = 0; purchaseList != null && i < purchaseList.length(); i++) {
                    JSONObject jsonObject = purchaseList.getJSONObject(i);
                    String correlationId = jsonObject.getString("correlationId");
                    String tDescription = jsonObject.getString("tDescription");
                    // When correlationId is above 20, only the first four characters of the
                    // description are kept. Example: correlationId 25 shortens the text.
                    if (Integer.parseInt(correlationId) > 20) {
                        tDescription = tDescription.substring(0, 4);
                    }
                    // insertDate is treated as epoch milliseconds and shown as yyyy.MM.dd; the
                    // amount gets a "+ " prefix, e.g. 10 becomes "+ 10".
                    item = new BillItem(tDescription, formatData("yyyy.MM.dd", Long.parseLong(jsonObject.getString("insertDate"))),
                            "+ " + jsonObject.getString("occurAccount"), jsonObject.getString("id"));
                    linShilist.add(item);
                }
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                // Network and parse failures are reported as "9999", so the user sees the same
                // toast as for a server error.
                sendRetCode("9999");
            } catch (JSONException e) {
                e.printStackTrace();
                sendRetCode("9999");
            }
        }
    };

    /**
     * Same message shape as in networkTask; what is left at 0, which the handler ignores.
     */
    private void sendRetCode(String retCode) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("retCode", retCode);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 格式化时间戳
     */
    public static String formatData(String dataFormat, long timeStamp) {
        // A zero timestamp yields an empty string rather than the 1970 epoch date.
        if (timeStamp == 0) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
        return sdf.format(new Date(timeStamp));
    }
}
