/*
 * Shows a fixed vertical list of two service entries, each built from one name and one image.
 * Tapping the first or second entry opens InfoActivity with the tapped position as a string extra.
 * Resume and pause are also reported to the Umeng analytics agent.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.garnedor.mep.Bean.mineRecyclerItem;
import com.garnedor.mep.R;
import com.garnedor.mep.adapter.mineRecyclerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ServiceListActivity extends AppCompatActivity {
private RecyclerView recycler_view;
    private mineRecyclerItem item;
    /**
     * 存放名字和图片资源ID
     */
    private List<mineRecyclerItem> recyclerItemList = new ArrayList<>();

    /**
     * names and imgs are parallel arrays: the entry at index i pairs names[i] with imgs[i]. The
     * loop runs over names.length, so imgs must have at least as many elements.
     */
    private String[] names = {
            "推广服务介绍", "脉点介绍"
    };
    private int[] imgs = {
		   R.mipmap.personal2,R.mipmap.personal1
    };
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        initView();

    }

    private void initView( ) {
        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, this);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        for(int i=0;i<names.length;i++){
            item=new mineRecyclerItem(names[i],imgs[i]);
            recyclerItemList.add(item);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(ServiceListActivity.this.getApplicationContext());
        recycler_view.setLayoutManager(layoutManager);
        // 设置固定大小
        recycler_view.setHasFixedSize(true);
        // The adapter gets the same list that initView filled, so every entry already exists
        // before the first layout.
        mineRecyclerAdapter adapter = new mineRecyclerAdapter(recyclerItemList, "service");
        //设置监听事件
        recycler_view.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
    }
    mineRecyclerAdapter.OnItemClickListener itemClickListener = new mineRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int pos) {
            Intent intent = new Intent(getApplicationContext(),InfoActivity.class);
            // Position 0 sends "0" and position 1 sends "1" as strings; any other position would
            // start InfoActivity with no "position" extra.
            if(pos==0){
                intent.putExtra("position", "0");
            }else if(pos==1){
                intent.putExtra("position", "1");
            }
            startActivity(intent);
        }

    };
    public void onResume() {
        super.onResume();
        // onResume and onPause go to the analytics agent in pairs so that it can measure how long
        // this screen is shown.
        MobclickAgent.onResume(ServiceListActivity.this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(ServiceListActivity.this);
    }
    
}
