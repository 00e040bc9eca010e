/*
 * Shows expense records in a pull-to-refresh XListView, seeded from the Bill passed in the
 * fragment arguments, and fetches older records from the server on load-more. onRefresh rebuilds
 * list from the same argument data without any network call. onLoadMore starts networkTask, which
 * asks for records after the last item's id and fills linShilist, and handler then appends that
 * buffer on the UI thread and resets the list's refresh and load states. list and linShilist are
 * shared between the worker thread and the handler.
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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutcomeFragment extends Fragment implements XListView.IXListViewListener{
	private XListView bill_list;
	private BillListAdapter adapter;
	/**
	 * Rows shown by the adapter; the id of its last element is the cursor sent as lastid.
	 */
	private List<BillItem> list = new ArrayList<>();
	/**
	 * Staging buffer filled by the worker and appended by the handler on 200; cleared at the start
	 * of each request.
	 */
	private List<BillItem> linShilist = new ArrayList<>();
	private Bill bill;
	private BillItem item;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_income, container, false);
		bill_list = (XListView) view.findViewById(R.id.bill_list);
		bill_list.setXListViewListener(this);
		//获取主界面传过来的数据
		bill = (Bill) getArguments().getSerializable("paylist");

		// Each entry is copied into a new BillItem, so list can be cleared and extended without
		// changing the Bill's own list.
		for (int i=0;i<bill.getList().size();i++){
			item = new BillItem(bill.getList().get(i).getName(),bill.getList().get(i).getDate(),bill.getList().get(i).getNum(),bill.getList().get(i).getId());
			list.add(item);
		}
		adapter = new BillListAdapter(list);
		bill_list.setAdapter(adapter);
		bill_list.setPullRefreshEnable(true);
		bill_list.setPullLoadEnable(true);
		return view;
	}

	@Override
	public void onRefresh() {
		// Drops any records added by load-more and restores only the entries from the arguments.
		list.clear();
		for (int i=0;i<bill.getList().size();i++){
			item = new BillItem(bill.getList().get(i).getName(),bill.getList().get(i).getDate(),bill.getList().get(i).getNum(),bill.getList().get(i).getId());
			list.add(item);
		}
		adapter.notifyDataSetChanged();
		bill_list.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// networkTask reads the last element of list, so an empty list only stops the footer
		// spinner.
		if (list.size() > 0) {
			// Pull-to-refresh is turned off so onRefresh cannot clear list while the request is in
			// flight; the handler turns it back on.
			bill_list.setPullRefreshEnable(false);
			new Thread(networkTask).start();
		} else {
			bill_list.stopLoadMore();
		}
	}

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String retCode = msg.getData().getString("retCode");
			// Each handled code stops both spinners and re-enables both pulls; only 200 also
			// appends the fetched rows.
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
				Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("status", "diaoxian");
				startActivity(intent);
			}
		}
	};
	Runnable networkTask=new Runnable() {
		@Override
		public void run() {
			linShilist.clear();
			//获取随机数
			String uuid = UUID.randomUUID().toString();
			// A GET request with every parameter in the query string, e.g. a last item id of 57
			// gives lastid=57, signed as SHA-512 of uuid plus token.
			String url = Urls.paymentAccount+"?saId="+ MainActivity.saId+"&lastid="+list.get(list.size()-1).getId()+"&uuid="+
					uuid+"&sign="+
					EncryptionHelper.getStringSHA512(uuid + MainActivity.token);
			Request request = new Request.Builder()
					.url(url)
					.header("Content-Type", "application/x-www-form-urlencoded")
					.build();
			try {
				Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("Unexpected code" + response);
				}
				String responseData = response.body().string();
				Log.i("devlog","支出记录=="+responseData);
				JSONObject object = new JSONObject(responseData);
				String retCode = object.getString("retCode");
				// getString throws if retMessage is absent, which sends 9999 even when retCode was
				// read.
				String retMessage = object.getString("retMessage");
				//获取支出记录
				JSONArray paymentList = object.optJSONArray("paymentList");
				for(int i=0;paymentList != null && i<paymentList.length();i++){
					JSONObject jsonObject = paymentList.getJSONObject(i);
					String name = jsonObject.getString("tDescription");
					// insertDate is formatted as yyyy.MM.dd, and the amount gets a "- " prefix,
					// e.g. "12.50" becomes "- 12.50".
					item = new BillItem(name, IncomeFragment.formatData("yyyy.MM.dd", Long.parseLong(jsonObject.getString("insertDate"))),
							"- " + jsonObject.getString("occurAccount"),jsonObject.getString("id"));
					linShilist.add(item);
				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("retCode",retCode);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				sendRetCode("9999");
			} catch (JSONException e) {
				e.printStackTrace();
				sendRetCode("9999");
			}
		}
	};

	/**
	 * Posts a bare code to handler; the worker uses it with 9999 for network and parse failures.
	 */
	private void sendRetCode(String retCode) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("retCode", retCode);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
