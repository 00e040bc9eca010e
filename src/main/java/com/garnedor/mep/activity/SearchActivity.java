/*
 * Runs the search screen: it loads hot tags and saved search history, and runs tag or keyword
 * searches against the server, showing the results in a list. Each request runs on its own
 * background thread, parses the JSON reply and posts a Message to the main-thread handler, with
 * what 0 for hot tags, 1 for a tag search and 2 for a keyword search. The handler keeps the
 * result, then calls Init or initRmList to rebuild the views. State is shared through fields:
 * tagName, sysMenuId and the area ids are set on the UI thread before a worker thread starts and
 * reads them. Search history is a JSON array of up to 10 strings kept in SharedPreferences.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.HomeRmListBean;
import com.garnedor.mep.Bean.SearchBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.HomeRmListAdapter;
import com.garnedor.mep.customView.FlowLayout;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.ScrollViewExtend;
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

public class SearchActivity extends AppCompatActivity {

    /**
     * Log tag used for every Log call in this class.
     */
    private String TAG="SearchActivity";
    private EditText et_search;
    /**
     * Menu id of the last tapped hot tag; the tag search sends it as its "type" form field.
     */
    private String sysMenuId="";
    private ImageView image_fin,image_yes,image_remove,image_refresh;
    private ListView list_record,list_results;
    /**
     * Hot tags from the last what-0 message; Init builds one label per entry and reads the tag
     * name and menu id from it by index.
     */
    private ArrayList<SearchBean.ListBean> listBean;
    /**
     * Results of the last tag or keyword search, passed to HomeRmListAdapter by initRmList.
     */
    private ArrayList<HomeRmListBean.ListBean> listRmBeanHome;
    /**
     * Copied from the launching intent's extras in onCreate. The area ids go into both search
     * requests; type is normalised to "2", "3", "4" or "5" but is only logged.
     */
    private String areaID1="",areaID2="",areaID3="",type="",text="";
    /**
     * Current search term, written before a worker thread starts; it is sent as "tagName" by the
     * tag search and as "title" by the keyword search.
     */
    private String tagName="";
    /**
     * Paging start sent with both searches; nothing in this class changes it, so it stays 0.
     */
    private int beginID=0;
    private HomeRmListAdapter homeRmListAdapter;
    /**
     * Server time from the latest reply; every handler case overwrites it, and initRmList passes
     * it to the result adapter.
     */
    private String systemDate="";
    /**
     * Index of the highlighted hot-tag label. Init resets it to 0, so the first tap restyles label
     * 0 before it highlights the tapped one.
     */
    private int judgeText;
    private LayoutInflater mInflater;
    private FlowLayout mFlowLayout;
    private ScrollViewExtend scrollViewExtend;
    /**
     * In-memory search history, backed by an ArrayAdapter on list_record. The list is replaced
     * when history is reloaded, so its adapter must be rebuilt at the same time.
     */
    private ArrayList<String> listStrRecord;
    /**
     * Filled only when history is saved; loading history uses a local array of the same name
     * instead.
     */
    private JSONArray jsonArrayRecord;
    private LinearLayout layout_1;

    /**
     * Created while the activity is built on the main thread, so handleMessage runs on the UI
     * thread and may touch views. The three cases differ in how they use the bundle the worker
     * threads fill in (keys retCode, systemDate and listBean).
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0://获取标签（热门）
                    // Same step at the start of every case and every worker catch block: if a
                    // DialogActivity instance is held statically it is finished with no transition
                    // animation; otherwise StartActivity.close is set to true.
                    if(DialogActivity.dialogActivity != null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else
                    {
                        StartActivity.close=true;
                    }
                    // retCode is compared with equals, so the worker must always put it in the
                    // bundle; every worker that reaches sendMessage does so.
                    Bundle bun0=msg.getData();
                    String retCode0=bun0.getString("retCode");
                    systemDate=bun0.getString("systemDate");
                    // Only "200" replaces the tag list and rebuilds the labels. "9999" shows a
                    // system-error toast, "8888" sends the user to login, and any other code
                    // leaves the screen as it was.
                    if (retCode0.equals("200")){
                        listBean=new ArrayList<>();
                        listBean=(ArrayList<SearchBean.ListBean>)bun0.getSerializable("listBean");
                        Init();
                        if (listBean.size()==0){
                            Toast.makeText(getApplicationContext(),"暂无数据",Toast.LENGTH_SHORT).show();
                        }
                    }else if (retCode0.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if (retCode0.equals("8888")){
                        Intent intent8888=new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent8888.putExtra("status", "diaoxian");
                        startActivity(intent8888);
                    }
                    break;
                // Tag-search results. The code is the same as case 2 except for the message
                // number.
                case 1:  //搜索
                    if(DialogActivity.dialogActivity != null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else
                    {
                        StartActivity.close=true;
                    }
                    Bundle bun=msg.getData();
                    String retCode=bun.getString("retCode");
                    systemDate=bun.getString("systemDate");
                    // On success the results list replaces layout_1, which holds the tags and
                    // history, until the search box is cleared.
                    if (retCode.equals("200")){
                        list_results.setVisibility(View.VISIBLE);
                        layout_1.setVisibility(View.GONE);
                        listRmBeanHome=new ArrayList<>();
                        listRmBeanHome=(ArrayList<HomeRmListBean.ListBean>)bun.getSerializable("listBean");
                        // Both branches rebuild the list so old results are never left on screen.
                        // An empty or null list only adds the "no data" toast.
                        if (listRmBeanHome!=null&&listRmBeanHome.size()!=0){
                            initRmList();
                        }else {
                            initRmList();
                            Toast.makeText(getApplicationContext(),"暂无数据",Toast.LENGTH_SHORT).show();
                        }
                    }else if (retCode.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if (retCode.equals("8888")){
                        Intent intent8888=new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent8888.putExtra("status", "diaoxian");
                        startActivity(intent8888);
                    }
                    break;
                case 2:  //通过文字搜索
                    if(DialogActivity.dialogActivity != null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else
                    {
                        StartActivity.close=true;
                    }
                    Bundle bun2=msg.getData();
                    String retCode2=bun2.getString("retCode");
                    systemDate=bun2.getString("systemDate");
                    // Keyword-search results, handled exactly like case 1.
                    if (retCode2.equals("200")){
                        list_results.setVisibility(View.VISIBLE);
                        layout_1.setVisibility(View.GONE);
                        listRmBeanHome=new ArrayList<>();
                        listRmBeanHome=(ArrayList<HomeRmListBean.ListBean>)bun2.getSerializable("listBean");
                        if (listRmBeanHome!=null&&listRmBeanHome.size()!=0){
                            initRmList();
                        }else {
                            initRmList();
                            Toast.makeText(getApplicationContext(),"暂无数据",Toast.LENGTH_SHORT).show();
                        }
                    }else if (retCode2.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if (retCode2.equals("8888")){
                        Intent intent8888=new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent8888.putExtra("status", "diaoxian");
                        startActivity(intent8888);
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The launching intent must carry these extras, and type must be non-null because equals
        // is called on it.
        Bundle bun=this.getIntent().getExtras();
        areaID1 = bun.getString("areaID1");
        areaID2 = bun.getString("areaID2");
        areaID3 = bun.getString("areaID3");
        type = bun.getString("type");
        text = bun.getString("text");
        // Any type other than "2", "3" or "4" becomes "5"; for example "1" or "" becomes "5".
        if (type.equals("2")||type.equals("3")||type.equals("4")){
        }else {
            type="5";
        }
        initViews();
        showProgress.showProgress(this);
        // Hot tags are fetched off the main thread because the OkHttp call blocks. Init runs only
        // after the reply arrives as message 0.
        new Thread(netGetHotTagList).start();
    }

    //初始化控件
    private void initViews(){
        // Looks up every view and gives each of the four icons its own MyClickListener; the
        // actions are told apart by view id in onClick.
        scrollViewExtend=(ScrollViewExtend)findViewById(R.id.scrollViewExtend);
        mFlowLayout=(FlowLayout)findViewById(R.id.id_flowlayout);
        mInflater=LayoutInflater.from(this);
        image_fin=(ImageView)findViewById(R.id.image_fin);
        image_fin.setOnClickListener(new MyClickListener());
        image_yes=(ImageView)findViewById(R.id.image_yes);
        image_yes.setOnClickListener(new MyClickListener());
        image_remove=(ImageView)findViewById(R.id.image_remove);
        image_remove.setOnClickListener(new MyClickListener());
        image_refresh=(ImageView)findViewById(R.id.image_refresh);
        image_refresh.setOnClickListener(new MyClickListener());
        et_search=(EditText)findViewById(R.id.et_search);
        list_record=(ListView)findViewById(R.id.list_record);
        list_results=(ListView)findViewById(R.id.list_results);
        layout_1=(LinearLayout)findViewById(R.id.layout_1);
    }

    /**
     * 动态添加 标签
     */
    private void Init()
    {
        // Called for each successful hot-tag reply, so old labels are removed first to avoid
        // duplicates after a refresh.
        mFlowLayout.removeAllViews();
        judgeText=0;
        // Labels are kept in an array so each click handler can restyle both the previously
        // highlighted label (text[judgeText]) and the tapped one.
        final TextView[] text=new TextView[listBean.size()];
        for (int i=0;i<listBean.size();i++) {
            final int index=i;
                text[i]=(TextView)mInflater.inflate(R.layout.search_label_tv, mFlowLayout, false);
                text[i].setText(listBean.get(i).getTagName());
                final String inputStr = text[i].getText().toString();
                // Example: label 1 is highlighted and label 3 is tapped. text[1] goes back to the
                // sy39 background with gray text, text[3] gets sy24 with white text, judgeText
                // becomes 3, and a tag search starts for text[3]'s name and listBean.get(3)'s menu
                // id.
                text[i].setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        text[judgeText].setBackgroundResource(R.mipmap.sy39);
                        text[judgeText].setTextColor(getResources().getColor(R.color.text_gray1));
                        v.setBackgroundResource(R.mipmap.sy24);
                        text[index].setTextColor(getResources().getColor(R.color.text_white));
                        judgeText = index;
                        tagName="" + text[index].getText().toString();
                        et_search.setText(tagName);
                        Log.i("yudan","sysMenuId=="+listBean.get(index).getSysMenuId());
                        // Written on the UI thread before the worker starts, which is where
                        // netQueryInfoByTag reads it as the "type" field.
                        sysMenuId="" + listBean.get(index).getSysMenuId();
                        showProgress.showProgress(SearchActivity.this);
                        new Thread(netQueryInfoByTag).start();
                    }
                });
                // 添加到父View
                mFlowLayout.addView(text[i]);
        }

        //关键字搜索
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Clearing the box in any way hides the results and the remove icon and shows layout_1
            // again; any non-empty text only shows the remove icon.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")){
                    list_results.setVisibility(View.GONE);
                    layout_1.setVisibility(View.VISIBLE);
                    image_remove.setVisibility(View.GONE);
                }else {
                    image_remove.setVisibility(View.VISIBLE);
                }
            }
        });

        //搜索记录
        listStrRecord=new ArrayList<>();
        // History is stored under key "record" in preferences file "zhu" as a JSON array of
        // objects, each with one "strRecord" string. If the key is absent, list_record gets no
        // adapter here.
        SharedPreferences sharedPreferences=getSharedPreferences("zhu",MODE_PRIVATE);
        String strRecord=sharedPreferences.getString("record",null);
        if (strRecord!=null){
        try {
            // If parsing fails partway, the entries read before the error are kept and the rest
            // are skipped.
            JSONArray jsonArrayRecord=new JSONArray(strRecord);
            for (int i=0;i<jsonArrayRecord.length();i++){
                JSONObject jsonObject=(JSONObject)jsonArrayRecord.get(i);
                listStrRecord.add(jsonObject.getString("strRecord"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i=0;i<listStrRecord.size();i++){
            Log.e(TAG,"list"+listStrRecord.get(i).toString());
        }
        // The adapter wraps listStrRecord itself, so later appends made by image_yes appear after
        // notifyDataSetChanged.
        final ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,android.R.id.text1,listStrRecord);
        list_record.setAdapter(myAdapter);
        setPullLvHeight(myAdapter,list_record);
        // Posting queues the scroll behind the current message, so it runs after the new list
        // height set just above is applied, and the screen opens at the top.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollViewExtend.smoothScrollTo(0,0);
            }
        });
        }

        //list点击事件
        list_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

               // Tapping a history entry puts it in the search box and runs a keyword search; it
               // does not add the entry to history again.
               tagName="" + listStrRecord.get(position).toString();
               et_search.setText(tagName);
                    showProgress.showProgress(SearchActivity.this);
                    new Thread(netQueryInfoByTitle).start();
            }
        });


    }

    /**
     * 初始化listview
     */
    private void initRmList(){
        // A new adapter is made for each result set so it picks up the current list and systemDate
        // together.
        homeRmListAdapter=null;
        homeRmListAdapter=new HomeRmListAdapter(this,listRmBeanHome,systemDate);
        list_results.setAdapter(homeRmListAdapter);
        // The list is resized to fit every row, then the outer scroll view jumps back to the top.
        setPullLvHeight(homeRmListAdapter,list_results);
        scrollViewExtend.fullScroll(ScrollViewExtend.FOCUS_UP);
    }

    /**
     * Gives a ListView a fixed height equal to all its rows plus dividers, so every row is laid
     * out at once. Each row is built by the adapter and measured; it works with any Adapter, such
     * as history strings or search results.
     */
    private void setPullLvHeight(Adapter adapter,ListView pull) {
        //pull 是就是你想自适应高度的listview
        int totalHeight = 0;
        //adapter.getCount()返回数据项的数目
        int len=adapter.getCount();
        for (int i = 0,len1 = len; i < len1; i++) {
            View listItem = adapter.getView(i, null, pull);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();
            //统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = pull.getLayoutParams();
        // Example: 3 rows of 120 px with a 2 px divider give 360 + 2 × 3 = 366 px. Divider height
        // is multiplied by the row count, not the row count minus one.
        params.height = totalHeight + (pull.getDividerHeight() * (pull.getCount()));
        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        pull.setLayoutParams(params);
    }

    /**
     * 获取标签（热门）
     */
    Runnable netGetHotTagList= new Runnable(){
        @Override
        public void run() {
            Log.e(TAG,"said="+MainActivity.saId);
            // Each request gets a new random uuid. The sign field is
            // EncryptionHelper.getStringSHA512 of the uuid joined to MainActivity.token, so it
            // changes with every call.
            String uuid = UUID.randomUUID().toString();
            RequestBody formBody = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getHotTagList)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBody)
                    .build();
            try {
                // A blocking call on the worker thread. A non-2xx status closes the response and
                // throws, which leads to the IOException handler below.
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData=response.body().string();
                Log.e(TAG,"获取热门标签："+responseData);
                // retCode, systemDate and list are all read with throwing getters. A reply missing
                // any of them, including an error reply with no list, ends in the JSONException
                // handler, and no message is sent.
                JSONObject jsonObject=new JSONObject(responseData);
                String retCode=jsonObject.getString("retCode");
                String systemDateIndex1=jsonObject.getString("systemDate");
                Gson gson=new Gson();
                JSONArray jsonArray=jsonObject.getJSONArray("list");

                ArrayList<SearchBean.ListBean> listSearchBean=new ArrayList<>();
                // Gson maps the "list" array onto SearchBean.ListBean through a TypeToken, since a
                // generic ArrayList type cannot be passed as a plain class.
                listSearchBean=gson.fromJson(jsonArray.toString(),new TypeToken<ArrayList<SearchBean.ListBean>>(){}.getType());

                Message message=new Message();
                Bundle bundle=new Bundle();
                bundle.putString("retCode",retCode);
                bundle.putString("systemDate",systemDateIndex1);
                bundle.putSerializable("listBean",listSearchBean);
                message.setData(bundle);
                message.what=0;
                // Message 0 carries the result to the main thread, where handleMessage case 0
                // rebuilds the tag labels.
                handler.sendMessage(message);
            } catch (IOException e) {
                // On failure the dismissal step still runs, so the screen is not left waiting, but
                // the current tags and results stay unchanged.
                if(DialogActivity.dialogActivity != null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                {
                    StartActivity.close=true;
                }
                e.printStackTrace();
                Log.e(TAG,"失败："+e);
            } catch (JSONException e) {
                if(DialogActivity.dialogActivity != null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                {
                    StartActivity.close=true;
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * 通过标签搜索
     */
    Runnable netQueryInfoByTag =new Runnable() {
        @Override
        public void run() {
            Log.e(TAG,"said="+MainActivity.saId);
            String uuid = UUID.randomUUID().toString();
            // Sends the tapped tag's name, the three area ids from the intent, the tag's sysMenuId
            // as "type", and beginID, which is 0.
            RequestBody formBody = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("tagName",tagName)
                    .add("areaID1",areaID1)
                    .add("areaID2",areaID2)
                    .add("areaID3",areaID3)
                    .add("type",sysMenuId)
                    .add("beginID",""+beginID)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.queryInfoByTag)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData=response.body().string();
                Log.e(TAG,"通过标签搜索："+responseData);
                JSONObject jsonObject=new JSONObject(responseData);
                String retCode=jsonObject.getString("retCode");
                String systemDateIndex2=jsonObject.getString("systemDate");
                Gson gson=new Gson();
                // Parsed like the hot-tag reply, but into HomeRmListBean items, which is the type
                // initRmList's adapter expects.
                JSONArray jsonArray=jsonObject.getJSONArray("list");
                Message message=new Message();
                Bundle bundle=new Bundle();
                ArrayList<HomeRmListBean.ListBean> listRmBean=new ArrayList<>();
                listRmBean=gson.fromJson(jsonArray.toString(),new TypeToken<ArrayList<HomeRmListBean.ListBean>>(){}.getType());

                bundle.putSerializable("listBean",listRmBean);
                bundle.putString("retCode",retCode);
                bundle.putString("systemDate",systemDateIndex2);
                message.setData(bundle);
                // Handled by case 1, which shows the results list.
                message.what=1;
                handler.sendMessage(message);
            } catch (IOException e) {
                if(DialogActivity.dialogActivity != null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                {
                    StartActivity.close=true;
                }
                e.printStackTrace();
                Log.e(TAG,"失败："+e);
            } catch (JSONException e) {
                if(DialogActivity.dialogActivity != null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                {
                    StartActivity.close=true;
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * 通过关键字搜索文字
     */
    Runnable netQueryInfoByTitle =new Runnable() {
        @Override
        public void run() {
            Log.e(TAG,"said="+MainActivity.saId);
            Log.e(TAG,"type="+type);
            String uuid = UUID.randomUUID().toString();
            // The same request shape as the tag search, but the term is sent as "title" and type
            // is always "2", whatever the intent supplied.
            RequestBody formBody = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("title",tagName)
                    .add("areaID1",areaID1)
                    .add("areaID2",areaID2)
                    .add("areaID3",areaID3)
                    .add("type","2")
                    .add("beginID",""+beginID)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.queryInfoByTitle)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData=response.body().string();
                Log.e(TAG,"通过文字搜索："+responseData);
                JSONObject jsonObject=new JSONObject(responseData);
                String retCode=jsonObject.getString("retCode");
                String systemDateIndex3=jsonObject.getString("systemDate");
                Gson gson=new Gson();
                JSONArray jsonArray=jsonObject.getJSONArray("list");
                Message message=new Message();
                Bundle bundle=new Bundle();
                ArrayList<HomeRmListBean.ListBean> listRmBean=new ArrayList<>();
                listRmBean=gson.fromJson(jsonArray.toString(),new TypeToken<ArrayList<HomeRmListBean.ListBean>>(){}.getType());

                bundle.putSerializable("listBean",listRmBean);
                bundle.putString("retCode",retCode);
                bundle.putString("systemDate",systemDateIndex3);
                message.setData(bundle);
                // Handled by case 2, which treats it the same as a tag-search result.
                message.what=2;
                handler.sendMessage(message);
            } catch (IOException e) {
                if(DialogActivity.dialogActivity != null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                {
                    StartActivity.close=true;
                }
                e.printStackTrace();
                Log.e(TAG,"失败："+e);
            } catch (JSONException e) {
                if(DialogActivity.dialogActivity != null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else
                {
                    StartActivity.close=true;
                }
                e.printStackTrace();
            }
        }
    };

    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatches on view id; ids without a case do nothing.
            switch (v.getId()) {
                case R.id.image_fin:
                    SearchActivity.this.finish();
                    break;
                case R.id.image_yes:
                    // Blank input is ignored, so nothing is saved and no request is sent.
                    if (!("" + et_search.getText().toString()).equals("")){
                        tagName="" + et_search.getText().toString();
                        if (listStrRecord!=null){
                            // History holds at most 10 entries, with the oldest dropped first.
                            // Example: with [a…j] stored, searching k gives [b…k]. Repeated terms
                            // are stored again and not merged.
                            if (listStrRecord.size()==10){
                               listStrRecord.remove(0);
                               listStrRecord.add(""+tagName);
                            }else {
                               listStrRecord.add(""+tagName);
                            }
                        }else {
                            listStrRecord=new ArrayList<>();
                            listStrRecord.add(""+tagName);
                        }
                        // The refresh is skipped when list_record has no ArrayAdapter, which
                        // happens when no history had been saved when Init ran.
                        if (list_record.getAdapter() instanceof ArrayAdapter){
                            ((ArrayAdapter<?>) list_record.getAdapter()).notifyDataSetChanged();
                        }
                        try {
                            // The whole list is written back as a new array, replacing the stored
                            // "record". commit writes it synchronously before the search starts.
                            jsonArrayRecord=new JSONArray();
                            for (int i=0;i<listStrRecord.size();i++){
                                JSONObject jsonObject=new JSONObject();
                                jsonObject.put("strRecord",""+listStrRecord.get(i));
                                jsonArrayRecord.put(jsonObject);
                                Log.e(TAG,"jsonObject="+jsonObject.toString());
                            }
                            SharedPreferences sharedPreferences=getSharedPreferences("zhu", MODE_PRIVATE);
                            SharedPreferences.Editor editor=sharedPreferences.edit();
                            Log.e(TAG,"jsonArrayRecord="+jsonArrayRecord.toString());
                            editor.putString("record",jsonArrayRecord.toString());
                            editor.commit();
                        } catch (JSONException e) {
                        }
                        // The term is saved to history first, then the keyword search runs with
                        // the same tagName.
                        showProgress.showProgress(SearchActivity.this);
                        new Thread(netQueryInfoByTitle).start();
                    }
                    break;
                // Clears the box, shows layout_1 again, and reloads history from preferences into
                // a new list. A new adapter is therefore needed, so list_record shows the current
                // list.
                case R.id.image_remove:
                    et_search.setText("");
                    list_results.setVisibility(View.GONE);
                    layout_1.setVisibility(View.VISIBLE);
                    listStrRecord=new ArrayList<>();
                    SharedPreferences sharedPreferences=getSharedPreferences("zhu",MODE_PRIVATE);
                    String strRecord=sharedPreferences.getString("record",null);
                    // With no saved record, listStrRecord is left empty, but list_record keeps any
                    // adapter it already had.
                    if (strRecord!=null){
                        try {
                            JSONArray jsonArrayRecord=new JSONArray(strRecord);
                            for (int i=0;i<jsonArrayRecord.length();i++){
                                JSONObject jsonObject=(JSONObject)jsonArrayRecord.get(i);
                                listStrRecord.add(jsonObject.getString("strRecord"));
                                Log.e(TAG,"取="+jsonObject.getString("strRecord").toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e(TAG,"listStrRecord="+listStrRecord.size());
                        for (int i=0;i<listStrRecord.size();i++){
                            Log.e(TAG,"list"+listStrRecord.get(i).toString());
                        }
                        final ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(SearchActivity.this, android.R.layout.simple_list_item_1,android.R.id.text1,listStrRecord);
                        list_record.setAdapter(myAdapter);
                        setPullLvHeight(myAdapter,list_record);
                        scrollViewExtend.fullScroll(ScrollViewExtend.FOCUS_UP);
                    }
                    Log.e(TAG,"listStrRecord="+listStrRecord.size());
                    break;
                // Fetches the hot tags again; the reply rebuilds the labels and history through
                // Init.
                case R.id.image_refresh:
                    showProgress.showProgress(SearchActivity.this);
                    new Thread(netGetHotTagList).start();
                    break;
            }
        }
    }


    /**
     * 友盟统计
     */
    @Override
    public void onResume() {
        // Paired with onPause so the Umeng analytics SDK can record when this screen becomes
        // visible and when it stops being visible.
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
