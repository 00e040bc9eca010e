/*
 * Lists the industries a user can publish under and opens PublishSourceActivity for the one
 * tapped. onCreate fetches the full menu list on a worker thread, signing it with UUID plus token
 * and SHA-512 like the other request screens. The worker turns the list array into objects with
 * Gson and passes it with retCode to a main-thread Handler as message 10. On retCode 200 the
 * handler keeps only menus whose parent menu id is 5 and turns each into an IndustryBean. It
 * builds a statusList parallel to list, which the adapter reads to draw one checked row. The
 * progress teardown runs on success and on network or parse failure.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.GgMenuBean;
import com.garnedor.mep.Bean.IndustryBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

public class IndustryActivity extends AppCompatActivity {

    /**
     * Rows shown by IndustryAdapter; items are added only in the 200 branch, so it stays empty
     * until the menu reply arrives.
     */
    private List<IndustryBean> list = new ArrayList<>();
    private ListView listview;
    private ImageView back;
    private  String choosedIndu="";
    /**
     * Holds the running instance, assigned in onCreate.
     */
    public static Activity industryActivity;
    /**
     * Parallel to list: statusList[i] is 1 for the tapped row and 0 otherwise. It is null until
     * the 200 branch sizes it, which is why the adapter is attached only after that.
     */
    private  int[] statusList;
    private IndustryAdapter adapter;
    private View view;
    /**
     * GgMenuList is the full menu reply; GgMenuList2 is its subset under parent menu 5.
     */
    private ArrayList<GgMenuBean.ListBean> GgMenuList;
    private ArrayList<GgMenuBean.ListBean> GgMenuList2;
    private AutoLinearLayout ll;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry);
        industryActivity=this;
        listview = (ListView) findViewById(R.id.listview);
        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, IndustryActivity.this);
        //网络请求获得菜单列表
         new Thread(netGetMenuList).start();
    }

    //查询菜单列表
    Runnable netGetMenuList=new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString(); // 随机生成UUID作为本次请求的标识
            // Same signature scheme as the demand check: the form carries the UUID, SHA-512 of
            // UUID plus MainActivity.token, and saId.
            String sign = uuid + MainActivity.token;
            String hexdigest = EncryptionHelper.getStringSHA512(sign); // 对拼装出的字符串计算SHA512签名
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid) // 第一个参数是key 即服务器接口要求的参数名
                    .add("sign", hexdigest) // 第二个是value 即参数的值
                    .add("saId", MainActivity.saId)
                    .build();
            Request request = new Request.Builder().url(Urls.getMenuList)
                    .header("Content-Type", "application/x-www-form-urlencoded") // 设置HTTP的Header
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // Non-2xx statuses become an IOException so they share the network-failure
                // teardown.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e("devlog2", "查询菜单列表：" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                // A missing retCode throws JSONException, and the handler is then never reached.
                String retCode = jsonObject.getString("retCode");
                Gson gson = new Gson();
                // optJSONArray returns null when "list" is absent, so a reply without it still
                // reaches the retCode branches in the handler with an empty list.
                JSONArray dataJSONArray = jsonObject.optJSONArray("list");
                ArrayList<GgMenuBean.ListBean> listBean= new ArrayList<>();
                if (dataJSONArray != null) {
                    // The TypeToken keeps the generic element type, so Gson builds ListBean
                    // objects rather than maps.
                    listBean=gson.fromJson(dataJSONArray.toString(), new TypeToken<ArrayList<GgMenuBean.ListBean>>(){}.getType());
                }
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retCode);
                Log.e("devlog2","listBean:"+ listBean);
                // Stored as Serializable because the handler reads it back with getSerializable
                // and casts it to an ArrayList of ListBean.
                bundle.putSerializable("listBean", listBean);
                msg.setData(bundle);
                // Code 10 is the only message type handleMessage acts on; other values are
                // ignored.
                msg.what=10;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("devlog2", "失败：" + e);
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

    private  Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                //网络请求
                case 10:
                    Bundle bundle2 = msg.getData();
                    String retCode2 = bundle2.getString("retCode");
                    if (retCode2.equals("200")) {
                       GgMenuList= (ArrayList<GgMenuBean.ListBean>) bundle2.getSerializable("listBean");
                        //获得菜单列表中父节点是5的菜单列表
                        GgMenuList2=new ArrayList<>();
                        // Keeps menus whose parent id is 5 in reply order; for example parent ids
                        // 5, 3, 5 give two industry rows.
                        for(int i=0;i<GgMenuList.size();i++){
                            if(GgMenuList.get(i).getParentMenuId()==5){
                                GgMenuList2.add(GgMenuList.get(i));

                            }
                        }

                        for(int i=0;i<GgMenuList2.size();i++){
                            IndustryBean bean=new IndustryBean();
                            bean.setIndustry(GgMenuList2.get(i).getMenuName());
                            bean.setStatus(0);
                            // The numeric menu id is stored as a string and later sent to
                            // PublishSourceActivity as the sysMmenuId extra.
                            bean.setId(GgMenuList2.get(i).getId()+"");
                            list.add(bean);
                        }

                        // 设置备选项的选中状态的集合
                        statusList = new int [list.size()];
                        //初始化为0
                        for(int i=0;i<list.size();i++){
                            statusList[i]=0;
                        }
                        adapter=new IndustryAdapter();
                        listview.setAdapter(adapter);
                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                // Marks only the tapped row: tapping position 1 of three rows
                                // leaves statusList as 0, 1, 0. The refresh redraws the check
                                // marks before the next screen opens.
                                statusList[position] = 1;
                                for(int i=0;i<list.size();i++){
                                    if(i!=position){
                                        statusList[i]=0;
                                    }
                                }
                                IndustryActivity.this.adapter.notifyDataSetChanged();
                                Intent intent1 = new Intent(getApplicationContext(), PublishSourceActivity.class);
                                intent1.putExtra("sysMmenuId",list.get(position).getId());
                                startActivity(intent1);
                            }
                        });
                        // Progress teardown happens only once the list is ready; replies of 9999
                        // and 8888 skip it.
                        if (DialogActivity.dialogActivity != null) {
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        } else {
                            StartActivity.close = true;
                        }
                    } else if (retCode2.equals("9999")) {
                        Toast.makeText(getApplicationContext().getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode2.equals("8888")) {
                        // Code 8888 restarts LoginActivity in a cleared task with status diaoxian.
                        Intent j = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        j.putExtra("status", "diaoxian");
                        startActivity(j);
                    }
                    break;
            }

        }
    };

    //自定义适配器
    class IndustryAdapter extends BaseAdapter{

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
            // The item id is just the position; the menu id lives in IndustryBean.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh radiobutton row, so the icon always comes from statusList
            // and not from a recycled view.
            View view=getLayoutInflater().inflate(R.layout.radiobutton,null);
            TextView text=(TextView)view.findViewById(R.id.text);
            ImageView image=(ImageView)view.findViewById(R.id.image);
            text.setText(list.get(position).getIndustry());
            Log.i("devlog2","位置"+position+"值"+ statusList[position]);
            // 0 draws the empty box and 1 the red check; statusList holds no other values.
            if(statusList[position] == 0)
            {
                image.setImageResource(R.mipmap.check_box_back);
            }
            else if (statusList[position] == 1)
            {
                image.setImageResource(R.mipmap.rb_red_checked);
            }

            return  view;
        }
    }
}
