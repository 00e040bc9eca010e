/*
 * Shows the user's coin-set packages and current balance. initView wires the views and starts a
 * background thread that fetches the balance and the sets, fills the shared list field, and posts
 * retCode and two display values to a main-thread Handler. Only when retCode is "200" does the
 * handler show the values and attach a grid adapter over that same list. Tapping a grid cell then
 * reads the list by position and passes that set's price, id and name, plus the two shown values,
 * to PayActivity. The list is written on the worker thread before the message is sent and is read
 * on the main thread after it arrives.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.coinSetsItem;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.MepBeanGridAdapter;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.sideBar.sidebarView.SortAdapter;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.tencent.mm.opensdk.utils.Log;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *脉点套餐界面
 */
public class MepBeanActivity extends AppCompatActivity {

    private ImageView back;
    private ImageView head;
    private TextView name;
    private TextView ll;
    private GridView bean_grid;
    private TextView num;
    private TextView num_outtime;
    private TextView see_more;

    /**
     * networkTask fills this and handleMessage binds it to the grid. It is only appended to and
     * never cleared.
     */
    private List<coinSetsItem> list =new ArrayList<>();
    /**
     * Holder for the coinSetsItem being built inside the parsing loop; each iteration replaces it
     * after the previous one has been added to list.
     */
    private coinSetsItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mep_bean);

        initView();
    }

    private void initView() {
        head = (ImageView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        back = (ImageView)findViewById(R.id.back);
        AdviceActivity.finishActivity(back,this);
        ll = (TextView) findViewById(R.id.ll);
        see_more = (TextView) findViewById(R.id.see_more);
        num_outtime = (TextView) findViewById(R.id.num_outtime);
        num = (TextView) findViewById(R.id.num);
        bean_grid = (GridView) findViewById(R.id.bean_grid);
        bean_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), PayActivity.class);
                intent.putExtra("price",list.get(position).getPrice());
                intent.putExtra("coinSetId",list.get(position).getCoinSetId());
                intent.putExtra("title",list.get(position).getName());
                intent.putExtra("num1",num.getText().toString().trim());
                intent.putExtra("num2",num_outtime.getText().toString().trim());
                startActivity(intent);
            }
        });

        //开启线程，在其中访问网络
        new Thread(networkTask).start();

        //跳转到订单界面
        ll.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BillActivity.class);
                startActivity(intent);
            }
        });

        //跳转到服务列表界面
        see_more.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ServiceListActivity.class);
                startActivity(intent);
            }
        });

        //展示头像和昵称
        SortAdapter.showCircleImage(getApplicationContext(), Urls.url+getSharedPreferences("data", MODE_PRIVATE).getString("urn",""), head);
        name.setText(getSharedPreferences("data", MODE_PRIVATE).getString("name",""));

    }

    // 创建一个Handler实例
    private Handler handler = new Handler() {
        // @param msg 用于接收传递过来的的Message对象
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // 此处可以更新UI
            Bundle b = msg.getData();
            // The only sender is networkTask's success path, so all three keys are present. A
            // retCode other than 200, 9999 or 8888 changes nothing on screen.
            String retCode = b.getString("retCode");
            String maxMepBean = b.getString("maxMepBean");
            String nextMonth = b.getString("nextMonth");

            if(retCode.equals("200")){
                num.setText(maxMepBean);
                num_outtime.setText(nextMonth);
                bean_grid.setAdapter(new MepBeanGridAdapter(list));
            }else if(retCode.equals("9999")){
                Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
            }else if(retCode.equals("8888")){
                // CLEAR_TASK with NEW_TASK removes every activity in the task before LoginActivity
                // starts, so this screen cannot be returned to.
                Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("status","diaoxian");
                startActivity(intent);
            }
        }
    };

    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
                // 在这里进行 http request.网络请求相关操作

                String uuid = UUID.randomUUID().toString();

                //获取url
                String myMepBean = Urls.myMepBean + "?saId="+MainActivity.saId+"&uuid="+uuid+"&sign="+EncryptionHelper.getStringSHA512(uuid+MainActivity.token);

                // Plain GET with everything in the query string. sign is the SHA-512 of the fresh
                // uuid concatenated with MainActivity.token.
                Request request = new Request.Builder()
                        .url(myMepBean)
                        .header("Content-Type","application/x-www-form-urlencoded")
                        .build();
                try{
                    Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                    // A non-2xx status closes the body and becomes an IOException, so it ends up
                    // in the same catch as a network failure.
                    if (!response.isSuccessful()){
                        response.body().close();
                        throw  new IOException("Unexpected code"+response);
                    }

                    String responseData = response.body().string();

                    Log.i("yudan","脉点套餐:"+responseData);

                    // getString and getJSONArray throw JSONException when a key is missing, so all
                    // five keys must be in the response or no message is posted.
                    JSONObject object = new JSONObject(responseData);

                    String retCode =object.getString("retCode");
                    String retMessage = object.getString("retMessage");
                    String maxMepBean = object.getString("maxMepBean");
                    String nextMonth = object.getString("nextMonth");
                    JSONArray redBagSend = object.getJSONArray("coinSets");

                    if(redBagSend!=null){
                        for(int i = 0;i<redBagSend.length();i++){

                            JSONObject send = redBagSend.getJSONObject(i);
                            // price is read as an int and turned into text, for example 30 becomes
                            // "30". description, coinCount and price go to the constructor, and id
                            // is set separately.
                            item = new coinSetsItem(send.getString("description"),send.getString("coinCount"),send.getInt("price")+"");
                            item.setCoinSetId(send.getString("id"));
                            list.add(item);
                        }
                    }

                    Message msg = new Message();
                    Bundle b = new Bundle();// 存放数据
                    b.putString("retCode", retCode);
                    b.putString("maxMepBean", maxMepBean);
                    b.putString("nextMonth", nextMonth);
                    msg.setData(b);

                    handler.sendMessage(msg);

                }catch (IOException e) {
                    // On either failure no message reaches the handler, so the balance views keep
                    // their layout text. Instead, an open DialogActivity instance is finished
                    // without animation, or else StartActivity.close is set.
                    if (DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0,0);
                    }else {
                        StartActivity.close=true;
                    }
                    e.printStackTrace();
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
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics agent records this activity's resume
        // and pause.
        MobclickAgent.onResume(this);
    }

    /**
     * 页面关闭
     *
     **/
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
