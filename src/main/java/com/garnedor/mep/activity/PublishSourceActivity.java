/*
 * Lets the user compose and publish a resource post: a title, a description, a contact number, a
 * region, tags, a main grid of pictures and videos, and up to nine extra groups that each pair one
 * picture with its own text. Each picked file is decoded on a worker thread and uploaded at once
 * as a multipart request. Progress and server replies come back as handler2 messages, which fill
 * static state arrays that the two adapters read to draw progress bars. Publishing checks the
 * form, checks that every picked file has a returned server path, then posts the form with those
 * paths as JSON. State is shared through static fields of this class and of Bimp, Bimp2,
 * PhotoActivity, PhotoActivity2, PublishOrderActivity and LabelRecyclerAdapter; onCreate clears
 * the picked-file lists, counters, group paths and returned-path lists.
 */
package com.garnedor.mep.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cjt2325.cameralibrary.CaptureButton;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.LabelRecyclerAdapter;
import com.garnedor.mep.adapter.LabelRecyclerAdapter2;
import com.garnedor.mep.customView.CmlRequestBody;
import com.garnedor.mep.customView.MyGridView;
import com.garnedor.mep.customView.MyListView;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.FlowLayoutManager;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.singleClass.SpaceItemDecoration;
import com.garnedor.mep.uploadImage.Bimp;
import com.garnedor.mep.uploadImage.Bimp2;
import com.garnedor.mep.uploadImage.FileUtils;
import com.garnedor.mep.uploadImage.PhotoActivity;
import com.garnedor.mep.uploadImage.PhotoActivity2;
import com.garnedor.mep.uploadImage.TestPicActivity;
import com.google.gson.Gson;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main-grid slots keep their upload state in PublishOrderActivity.isUpload, longProgress,
 * imageResults and fileArray. Group slots use this class's isUpload2, longProgress2, imageResults2
 * and fileArray2, indexed by group position.
 */
public class PublishSourceActivity extends AppCompatActivity {

    /**
     * Rebuilt on each publish tap. Element 0 lists the main-grid server paths in key order. Each
     * later element is a one-item list holding one group's path, in group order.
     */
    private List<List<String>> imageUrlArray = new ArrayList<>();
    /**
     * Index k holds group k's text. The TextWatcher in GroupAdapter.getView keeps it current, and
     * deleting a group shifts the later entries down by one.
     */
    private String[] des = new String[9];//九份用户对视频和图片添加的文字描述
    /**
     * Set to 1 by message 13 while bytes are being sent, and to 2 by message 14 once imageResults2
     * holds 200. Any slot at 1 blocks both group delete paths. The array is also passed as an
     * extra to PhotoActivity2.
     */
    public static int[] isUpload2 = new int[9];//用来存放九张产品对应的上传状态值 0未上传，1正在上传,2上传完成
    /**
     * Percent sent, 0 to 100, written by message 13. A value of 100 on a slot that is not yet 2
     * means all bytes went out and the reply is still pending.
     */
    public static long[] longProgress2 = new long[9];//用来存放九张产品 上传时进度值
    /**
     * Message 12 sets 200 here when the group upload reply is successful. Message 14 reads it to
     * hide the bar.
     */
    public static int[] imageResults2 = new int[9];//用来存放每张产品 上传后的返回值
    /**
     * Filled by networkTask2 in step with Ids, so labels.get(i) and Ids.get(i) describe the same
     * tag.
     */
    private List<String> labels = new ArrayList<>();//存放接口返回的标签
    private List<String> Ids = new ArrayList<>();//存放接口返回的标签对应的id
    /**
     * Cleared and refilled from LabelActivity.checkId on each publish tap, then sent as the tagId
     * JSON array.
     */
    private List<String> tagId = new ArrayList<>();//存放选择的标签对应的id
    private List<String> customLabel = new ArrayList<>();
    private EditText edit_label;//自定义标签输入
    private EditText edit_title;//标题输入
    private EditText description;//描述输入
    private EditText edit_phone;//联系方式
    private TextView btn_publish;//底部发布按钮
    private TextView yixuan;//底部已选多少个标签
    private TextView huafei;//底部花费脉点数或余额不足
    private TextView label;//底部标签添加
    private TextView location;//底部添加位置
    private TextView text_loc;//顶部显示位置
    private TextView publish_btn;//顶部发布按钮
    /**
     * City2 stays empty when only the first region level was picked. In that case text_loc shows
     * City1.
     */
    private String City1 = "", City2 = "";//顶部显示城市
    /**
     * Publishing is refused unless both ids are non-empty. They are sent as areaId2 and areaId3.
     */
    private String CityId1 = "", CityId2 = "";//城市对应的id
    private GroupAdapter groupAdapter;
    private MyListView group;//添加的一组描述、图片列表
    private ListView ll_group;//已有一组描述、图片列表的容器
    private AutoLinearLayout add_group;//添加一组描述、图片按钮
    //软件盘
    private AutoLinearLayout ll_keyboard;//软件盘
    private TextView add_label;//添加按钮
    private InputMethodManager imm;
    private AutoLinearLayout ll_label;
    private RecyclerView labels_list;
    private RecyclerView labels_list2;
    private LabelRecyclerAdapter adapter;
    private LabelRecyclerAdapter2 adapter3;

    /**
     * Replaced by coinValue when the cost query answers 200 (message 10). It is sent unchanged as
     * the mepCoin form field.
     */
    private String mepCoin = "0";//发布广告需要的脉点数量

    //图片上传
    private Map<String, String> fileMap;
    private GridView gallary;
    /**
     * Entry k is the picked path for group k, null while the group has no picture. Video entries
     * keep their "isVideo" marked form. onCreate resets all nine entries to null.
     */
    public static String[] paths = new String[9];//每组图文 的文件路径记录
    /**
     * Each successful group upload adds a one-entry map whose key is the group index as text. List
     * order is the order replies arrived, so readers sort by key before use.
     */
    public static List<Map<String, String>> fileArray2 = new ArrayList<>();//记录上传图片后 服务器返回的信息及顺序
    private GridAdapter adapter2;

    private ImageView back;
    private List<View> views = new ArrayList<>();
    /**
     * Appended to Bimp.drr when a TAKE_PICTURE result arrives with RESULT_OK.
     */
    private String path = "";
    private static final int TAKE_PICTURE = 0;
    /**
     * Compares keys as integers, so "9" sorts before "10", where plain string order would put "10"
     * first. A key that is not a whole number makes Integer.valueOf throw NumberFormatException;
     * every key built in this class comes from an int.
     */
    private static final Comparator<String> NUMERIC_KEYS = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            return Integer.valueOf(a).compareTo(Integer.valueOf(b));
        }
    };
    private List<String> descriptions = new ArrayList<>();
    /**
     * Set when a group's big picture is tapped. GroupAdapter.loading then writes paths[selected]
     * and uploads with this index, so the next file picked goes to that group.
     */
    public static int selected = 0;//记录点击的是哪个组图文

    //键盘弹起
    private View activityRootView;
    private int screenHeight = 0; //屏幕高度
    /**
     * onCreate sets this to one third of the screen height.
     */
    private int keyHeight = 0; //软件盘弹起后所占高度阀值
    /**
     * Set to true when the custom-tag input panel is opened from the tag area.
     */
    private boolean ifAddLable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cost query below starts right after the layout is set, and its reply is shown
        // through message 10.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_source);
        //获取发布需要花费的脉点数量
        new Thread(netGetRealeaseCoinByID).start();

        // These arrays are static, so they outlive a previous instance of this screen. Zeroing
        // them stops leftover state 1 from blocking deletes or drawing stale progress bars.
        for (int i = 0; i < isUpload2.length; i++) {
            isUpload2[i] = 0;
        }

        for (int i = 0; i < longProgress2.length; i++) {
            longProgress2[i] = 0;
        }

        // Pick counters and the shared picked-file lists of both the main grid (Bimp) and the
        // groups (Bimp2) are emptied, so loading starts from index 0 with nothing loaded.
        PhotoActivity.i = 0;
        PhotoActivity2.i = 0;
        Bimp2.bmp.clear();
        Bimp2.drr.clear();
        Bimp2.max = 0;
        Bimp.bmp.clear();
        Bimp.drr.clear();
        Bimp.max = 0;

        for (int i = 0; i < paths.length; i++) {
            paths[i] = null;
        }
        //打开相机
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // Tag choices are static in LabelRecyclerAdapter. They are cleared here and again in
        // onDestroy, so an earlier session's picks are not counted.
        LabelRecyclerAdapter.checkedLabels.clear();
        LabelRecyclerAdapter.checkedLabels2.clear();
        LabelRecyclerAdapter.checkedPosition.clear();

        // Main-grid upload results from an earlier session are dropped so the publish-time count
        // check starts from zero.
        PublishOrderActivity.fileArray.clear();

        fileArray2.clear();

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        activityRootView = findViewById(R.id.root_layout);

        //获取屏幕的高度
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        //阀值设置为屏幕高度的1/3
        keyHeight = screenHeight / 3;

        // Init builds the main grid adapter and starts its loading thread. initView then wires the
        // other controls and creates groupAdapter. onRestart uses both adapters.
        Init();
        initView();

        // The hint is 6 characters long and the star is at index 5, so span 5 to 6 colours only
        // the star.
        String htmlStr = "描述一下 *";// 红色的*
        SpannableStringBuilder builder = new SpannableStringBuilder(htmlStr);// 需要一个支持可编辑内容的对象

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);// 颜色
        builder.setSpan(colorSpan, 5, 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色的起止
        description.setHint(builder);

        // Here the star sits at index 6 of a 7-character hint, so the span runs from 6 to 7.
        String htmlStr2 = "请输入标题 *";// 红色的*
        SpannableStringBuilder builder2 = new SpannableStringBuilder(htmlStr2);// 需要一个支持可编辑内容的对象

        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.RED);// 颜色
        builder2.setSpan(colorSpan2, 6, 7,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色的起止
        edit_title.setHint(builder2);
    }

    private void initView() {
        text_loc = (TextView) findViewById(R.id.text_loc);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giveUP();
            }
        });

        publish_btn = (TextView) findViewById(R.id.publish_btn);
        btn_publish = (TextView) findViewById(R.id.btn_publish);
        // The top and bottom publish buttons share one listener, so both run the same checks and
        // request.
        publish_btn.setOnClickListener(onMultiClickListener);

        btn_publish.setOnClickListener(onMultiClickListener);

        huafei = (TextView) findViewById(R.id.huafei);
        edit_phone = (EditText) findViewById(R.id.edit_phone);

        edit_title = findViewById(R.id.edit_title);
        description = (EditText) findViewById(R.id.description);
        yixuan = (TextView) findViewById(R.id.yixuan);

        label = (TextView) findViewById(R.id.label);
        label.setOnClickListener(onClickListener);
        location = (TextView) findViewById(R.id.location);
        // Opens the region picker with request code 5. onActivityResult reads the chosen cities
        // only when the result code is 1.
        location.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RegionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("source", "发布");
                intent.putExtras(bundle);
                startActivityForResult(intent, 5);
            }
        });
        group = (MyListView) findViewById(R.id.group);
        ll_group = (ListView) findViewById(R.id.ll_group);
        add_group = (AutoLinearLayout) findViewById(R.id.add_group);

        groupAdapter = new GroupAdapter();

        group.setAdapter(groupAdapter);

        // Rules for adding a group. The first group needs at least one non-video entry in the main
        // grid and a description longer than 5 characters; for example, "abcdef" (6 characters)
        // passes. Each later group needs the previous group to have a picture.
        add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This inflated view only counts a group inside views. GroupAdapter.getView
                // inflates its own row and never uses the stored view.
                View view = getLayoutInflater().inflate(R.layout.group_list_layout, null);
                if (views.size() == 0) {
                    boolean flag = false;
                    for (int i = 0; i < Bimp.drr.size(); i++) {
                        if (!Bimp.drr.get(i).startsWith("isVideo")) {
                            flag = true;
                            break;
                        }
                    }
                    if (flag && description.getText().toString().length() > 5) {
                        views.add(view);
                        groupAdapter.update();
                    } else {
                        Toast.makeText(getApplicationContext(), "请先输入至少6字描述描述以及一张主图", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //取上一个图文组的图片
                    View view1 = views.get(views.size() - 1);
                    // With two groups, views.size() - 1 is 1, so the check is on the second
                    // group's path.
                    if (paths[views.size() - 1] == null) {
                        Toast.makeText(getApplicationContext(), "请先插入一个图片", Toast.LENGTH_SHORT).show();
                    } else {
                        views.add(view);
                        groupAdapter.update();
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // The grant order follows the request: camera, write storage, then read storage. All
            // three are required. Request code 1 comes from the main popup and continues with
            // photo().
            if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                photo();
            } else {
                Toast.makeText(getApplicationContext(), "权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 3) {
            // Code 3 comes from the group popup and asks for the same three permissions in the
            // same order. When all are granted it continues with photo2().
            if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                photo2();
            } else {
                Toast.makeText(getApplicationContext(), "权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2) {
            // Code 2 (main grid) and code 4 (group) ask only for read storage. Both open
            // TestPicActivity, with "position" set to "1" for the main grid and "2" for a group.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, TestPicActivity.class);
                intent.putExtra("position", "1");
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, TestPicActivity.class);
                intent.putExtra("position", "2");
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //拍照
    public void photo() {
        // The flag is set to true when Bimp.drr already holds an entry starting with "isVideo",
        // and to false otherwise. RecordVideoActivity is started without waiting for a result.
        CaptureButton.yinCang = false;
        for (int i = 0; i < Bimp.drr.size(); i++) {
            if (Bimp.drr.get(i).startsWith("isVideo")) {
                CaptureButton.yinCang = true;
            }
        }
        Intent intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
        startActivity(intent);
    }

    //拍照
    public void photo2() {
        // For groups the flag is set to true before recording, and extra "position" is "source".
        // Request code 1 has no case in onActivityResult here.
        CaptureButton.yinCang = true;
        Intent intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
        intent.putExtra("position", "source");
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onRestart() {
        // Returning from the picker or camera screens can leave new entries in Bimp.drr or
        // Bimp2.drr. update() starts a loading thread that decodes and uploads them from index max
        // onward, then refreshes the list.
        adapter2.update();
        groupAdapter.update();
        super.onRestart();
    }

    /**
     * Bottom sheet for the main grid with camera, gallery and cancel buttons. Constructing it
     * shows it immediately.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {

            View view = View
                    .inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            // PopupWindow needs a background drawable on older platform versions before outside
            // touches and Back can dismiss it.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    //申请相机权限
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        photo();
                    } else {
                        ActivityCompat.requestPermissions(PublishSourceActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //申请读写权限
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(PublishSourceActivity.this, TestPicActivity.class);
                        intent.putExtra("position", "1");
                        startActivity(intent);
                    } else {
                        ActivityCompat.requestPermissions(PublishSourceActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }

    /**
     * Main-grid adapter. It shows one cell per decoded bitmap in Bimp.bmp plus a trailing add
     * tile, and reads upload state from PublishOrderActivity's static arrays.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private boolean shape;
        /**
         * Held by each loading thread for its whole run, so two update() calls in a row cannot
         * process the same Bimp.max index at once.
         */
        private final Object loadLock = new Object();

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Does not notify the grid directly. The loading thread posts message 100, and the handler
         * then calls notifyDataSetChanged on the main thread.
         */
        public void update() {
            loading();
        }

        public int getCount() {
            // The count follows decoded bitmaps, not picked paths, so an entry still loading has
            // no cell yet. Three loaded bitmaps give four cells, the fourth being the add tile.
            return (Bimp.bmp.size() + 1);
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        private int selectedPosition = -1;

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Each non-video entry is marked "yes". The loop further down badges only the first
            // "yes" position as the main picture; for drr = [video, image, image], only cell 1
            // gets the badge.
            String[] isZhutu = new String[Bimp.drr.size()];
            for (int i = 0; i < isZhutu.length; i++) {
                isZhutu[i] = "no";
            }
            for (int j = 0; j < Bimp.drr.size(); j++) {
                if (!Bimp.drr.get(j).startsWith("isVideo")) {
                    isZhutu[j] = "yes";
                }
            }

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                holder.zhutu = (TextView) convertView.findViewById(R.id.zhutu);
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                holder.isVideo = (ImageView) convertView.findViewById(R.id.isVideo);
                holder.progress_bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cell after the last bitmap is the add tile, so its badge, bar and delete icon
            // are hidden.
            if (position == Bimp.bmp.size()) {
                Glide.with(getApplicationContext())
                        .load(R.mipmap.icon_addpic_unfocused)
                        .into(holder.image);
                holder.isVideo.setVisibility(View.GONE);
                holder.zhutu.setVisibility(View.GONE);
                holder.progress_bar.setVisibility(View.GONE);
                holder.delete.setVisibility(View.GONE);
                // With ten loaded bitmaps the add tile sits at position 10 and its image is hidden
                // too, which caps the main grid at ten cells.
                if (position == 10) {
                    holder.image.setVisibility(View.GONE);
                    holder.isVideo.setVisibility(View.GONE);
                    holder.progress_bar.setVisibility(View.GONE);
                }
            } else {
                holder.delete.setVisibility(View.VISIBLE);
                for (int p = 0; p < isZhutu.length; p++) {
                    if (isZhutu[p].equals("yes")) {
                        if (position == p) {
                            holder.zhutu.setVisibility(View.VISIBLE);
                        } else {
                            holder.zhutu.setVisibility(View.GONE);
                        }
                        // The loop stops at the first "yes" entry, so cells after it keep whatever
                        // badge visibility the recycled view had, unless it was set earlier.
                        break;
                    }
                }
                // While this slot is sending, message 4 carries its progress bar so the handler
                // can set the bar from longProgress and keep polling until the reply arrives.
                if (PublishOrderActivity.isUpload[position] == 1) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = holder.progress_bar;
                    message.arg1 = position;
                    handler2.sendMessage(message);
                    holder.progress_bar.setVisibility(View.VISIBLE);
                }
                holder.delete.setOnClickListener(new OnMultiClickListener() {
                    public void onMultiClick(View v) {
                        boolean keyiShanchu = true;
                        // Deleting any cell is refused while any main-grid slot is in state 1
                        // (sending).
                        for (int i = 0; i < Bimp.drr.size(); i++) {
                            if (PublishOrderActivity.isUpload[i] == 1) {
                                keyiShanchu = false;
                                break;
                            }
                        }
                        if (keyiShanchu) {
                            // Removing the last entry resets every main-grid counter and list, and
                            // asks FileUtils to delete its directory.
                            if (Bimp.drr.size() == 1) {
                                PublishOrderActivity.isUpload[0] = 0;
                                PublishOrderActivity.longProgress[0] = 0;
                                Bimp.bmp.clear();
                                Bimp.drr.clear();
                                Bimp.max = 0;

                                PhotoActivity.i = 0;
                                PublishOrderActivity.fileArray.clear();

                                FileUtils.deleteDir();
                                adapter2.update();
                            } else {
                                if (Bimp.bmp.get(position) != null) {

                                    // State entries after the deleted slot move left by one and
                                    // the last slot is zeroed. For example, isUpload [2,2,2,0,...]
                                    // with position 1 deleted becomes [2,2,0,...].
                                    for (int p = position; p < PublishOrderActivity.isUpload.length; p++) {
                                        if (p == PublishOrderActivity.isUpload.length - 1) {
                                            PublishOrderActivity.isUpload[p] = 0;
                                            PublishOrderActivity.longProgress[p] = 0;
                                        } else {
                                            PublishOrderActivity.isUpload[p] = PublishOrderActivity.isUpload[p + 1];
                                            PublishOrderActivity.longProgress[p] = PublishOrderActivity.longProgress[p + 1];
                                        }
                                    }
                                    // PhotoActivity.i is added to the slot index when message 2
                                    // builds the result key. Raising it here changes the keys that
                                    // later uploads will get.
                                    PhotoActivity.i++;
                                    Bimp.drr.remove(position);
                                    Bimp.bmp.remove(position);
                                    List<Map<String, String>> imageUrlArray2 = new ArrayList<>();
                                    imageUrlArray2.clear();
                                    // The returned paths are sorted by numeric key into fresh
                                    // one-entry maps, so index "position" in this list picks the
                                    // position-th result in key order.
                                    Map<String, String> treeMap = new TreeMap<String, String>(NUMERIC_KEYS);
                                    for (int i = 0; i < PublishOrderActivity.fileArray.size(); i++) {
                                        Map<String, String> map = PublishOrderActivity.fileArray.get(i);
                                        Set<String> keySet = map.keySet();
                                        for (Iterator it = keySet.iterator(); it.hasNext(); ) {
                                            int key = Integer.parseInt(it.next().toString());
                                            treeMap.put(key + "", PublishOrderActivity.fileArray.get(i).get(key + ""));
                                        }
                                    }
                                    Set<String> keySet = treeMap.keySet();
                                    for (Iterator iter = keySet.iterator(); iter.hasNext(); ) {
                                        String key = (String) iter.next();
                                        Map<String, String> linshiMap = new HashMap<String, String>();
                                        linshiMap.clear();
                                        linshiMap.put(key + "", treeMap.get(key));
                                        imageUrlArray2.add(linshiMap);
                                    }
                                    // List.remove(Object) compares maps by their entries, so the
                                    // freshly built map removes the equal entry from fileArray.
                                    // This relies on position being within the number of results;
                                    // with fewer results get throws IndexOutOfBoundsException.
                                    PublishOrderActivity.fileArray.remove(imageUrlArray2.get(position));
                                    // One loaded entry is gone, so max drops with drr.size() and
                                    // stays equal to it; the loading thread started by update()
                                    // then finds nothing to do and posts 100.
                                    Bimp.max--;
                                    adapter2.update();
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "正在上传,不能删除", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                if (Bimp.bmp.get(position) != null) {
                    // A video entry has the form "isVideo<thumbnail>isVideo<video>". For
                    // "isVideo/a/t.jpgisVideo/a/v.mp4", split gives ["", "/a/t.jpg", "/a/v.mp4"],
                    // so index 1 is the thumbnail drawn here.
                    if (Bimp.drr.get(position).startsWith("isVideo")) {//当是视频的时候，显示第一帧且相应布局可见
                        holder.isVideo.setVisibility(View.VISIBLE);
                        holder.image.setVisibility(View.VISIBLE);
                        Glide.with(getApplicationContext())
                                .load(Bimp.drr.get(position).split("isVideo")[1])
                                .placeholder(R.mipmap.personal_head_big)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder.image);
                    } else {
                        holder.isVideo.setVisibility(View.GONE);
                        holder.image.setVisibility(View.VISIBLE);
                        Glide.with(getApplicationContext())
                                .load(Bimp.drr.get(position))
                                .placeholder(R.mipmap.personal_head_big)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder.image);
                    }
                } else {
                    // A null bitmap means the entry is loaded as a path relative to Urls.url
                    // rather than as a local file.
                    Glide.with(getApplicationContext())
                            .load(Urls.url + Bimp.drr.get(position))
                            .placeholder(R.mipmap.personal_head_big)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.mipmap.personal_head)//图片加载出来前，显示的图片
                            .into(holder.image);

                }
            }
            return convertView;
        }

        /**
         * Worker loop. It takes the first unloaded entry at Bimp.max, decodes it, checks the file
         * exists, stores the bitmap, starts its upload with index max, and then advances max. It
         * repeats until max equals drr.size(), then posts 100.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    synchronized (loadLock) {
                    while (true) {
                        if (Bimp.max == Bimp.drr.size()) {
                            Message message = new Message();
                            message.what = 100;
                            handler.sendMessage(message);
                            break;
                        } else {
                            try {
                                String path = Bimp.drr.get(Bimp.max);
                                File bitFile = null;
                                Bitmap bm;
                                if (path.startsWith("isVideo")) {
                                    bm = Bimp.revitionImageSize(path.split("isVideo")[1]);
                                    bitFile = new File(path.split("isVideo")[1]);
                                } else {
                                    bm = Bimp.revitionImageSize(path);
                                }
                                File f;
                                if (path.startsWith("isVideo")) {
                                    // For a video, the file uploaded is the part after the second
                                    // marker; the thumbnail (bitFile) is sent along with it when
                                    // it exists.
                                    f = new File(path.split("isVideo")[2]);
                                } else {
                                    f = new File(path);
                                }
                                if (f.exists()) {
                                    try {
                                        // Opening and closing a stream confirms the file can be
                                        // read. A failure here is caught by the inner catch, which
                                        // does not advance max.
                                        FileInputStream fis = new FileInputStream(f);
                                        fis.close();
                                        Bimp.bmp.add(bm);
                                        if (bitFile != null && bitFile.exists()) {
                                            // The upload is started before max is incremented, so
                                            // it carries this entry's slot index; for the first
                                            // entry, index is 0.
                                            upLoadImage(1, Bimp.max, f.getName(), f, bitFile);
                                        } else {
                                            upLoadImage(1, Bimp.max, f.getName(), f, null);
                                        }
                                        Bimp.max += 1;
                                        // The saved copy is named after the last path segment
                                        // without its extension. "/sd/a.jpg" gives "a", and the
                                        // video form above gives "v" because the last "/" and "."
                                        // lie in the video part.
                                        String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                                        FileUtils.saveBitmap(bm, "" + newStr);
                                        Message message = new Message();
                                        message.what = 100;
                                        handler.sendMessage(message);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // The toast goes to the main thread (this one has no looper), and
                                    // the missing file is dropped so the loop moves on.
                                    handler.post(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "此图片或视频不存在", Toast.LENGTH_SHORT).show(); } });
                                    // Removing the entry at max shifts the next one into this
                                    // index, so the loop retries the same index with new data.
                                    Bimp.drr.remove(Bimp.max);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                Bimp.drr.remove(Bimp.max);
                            }
                        }
                    }
                    }
                }
            }).start();
        }

        public class ViewHolder {
            ProgressBar progress_bar;
            TextView zhutu;
            ImageView image;
            ImageView delete;
            ImageView isVideo;
        }

        /**
         * Created while the adapter is constructed on the main thread, so it is bound to the main
         * looper and notifyDataSetChanged runs there.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        adapter2.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @SuppressLint("HandlerLeak")
    public class GroupAdapter extends BaseAdapter {
        private final Object loadLock = new Object();

        public void update() {
            loading();
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object getItem(int i) {
            return views.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ResourceType")
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Nine groups fill the nine-slot arrays, so the add button is hidden at that count.
            if (views.size() == 9) {
                add_group.setVisibility(View.GONE);
            } else {
                add_group.setVisibility(View.VISIBLE);
            }
            // A new row is inflated on every call and the convertView is ignored. Because of this,
            // each TextWatcher is attached to a fresh EditText only once.
            View view1 = getLayoutInflater().inflate(R.layout.group_list_layout, null);
            final ProgressBar progress_bar = (ProgressBar) view1.findViewById(R.id.progress_bar);
            final EditText description = (EditText) view1.findViewById(R.id.description);
            if (des[position] != null) {
                description.setText(des[position]);
            }
            description.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Text is stored trimmed, and that stored value is what networkTask sends for
                    // this group.
                    des[position] = description.getText().toString().trim();
                }
            });
            ImageView close_label = (ImageView) view1.findViewById(R.id.close_label);
            ImageView bigpic = (ImageView) view1.findViewById(R.id.bigpic);
            final ImageView isVideo = (ImageView) view1.findViewById(R.id.isVideo);
            final ImageView delete = (ImageView) view1.findViewById(R.id.delete);
            // Removes the whole group, picture and text, after a confirmation dialog.
            close_label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialog = new Dialog(PublishSourceActivity.this, R.style.dialog);
                    View view1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.clear_profile, null);
                    dialog.setContentView(view1);
                    TextView title = (TextView) view1.findViewById(R.id.title);
                    title.setText("确认删除此组图文吗");
                    TextView cancel = (TextView) view1.findViewById(R.id.cancel);
                    TextView sure = (TextView) view1.findViewById(R.id.sure);
                    sure.setText("删除");
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    sure.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View view) {
                            dialog.dismiss();
                            boolean keyiShanchu = true;
                            // Removal is refused while any group slot up to Bimp2.drr.size() is in
                            // state 1.
                            if (isUpload2 != null) {
                                for (int i = 0; i < Bimp2.drr.size(); i++) {
                                    if (isUpload2[i] == 1) {
                                        keyiShanchu = false;
                                        break;
                                    }
                                }
                            }
                            if (keyiShanchu) {

                                for (int k = 0; k < Bimp2.drr.size(); k++) {
                                    // Only a Bimp2 entry equal to this group's path triggers the
                                    // state shift and result cleanup. A group without a picture
                                    // skips straight to the text and path shift below.
                                    if (Bimp2.drr.get(k).equals(paths[position])) {
                                        for (int p = position; p < isUpload2.length; p++) {
                                            if (p == isUpload2.length - 1) {
                                                isUpload2[p] = 0;
                                                longProgress2[p] = 0;
                                                imageResults2[p] = 0;
                                            } else {
                                                isUpload2[p] = isUpload2[p + 1];
                                                longProgress2[p] = longProgress2[p + 1];
                                                imageResults2[p] = imageResults2[p + 1];
                                            }
                                        }
                                        if (paths[position] != null) {
                                            Bimp2.drr.remove(k);
                                            Bimp2.bmp.remove(k);
                                            // No comparator is given, so keys sort as strings.
                                            // This matches numeric order because group keys range
                                            // from 0 to 8.
                                            Map<String, String> treeMap = new TreeMap<String, String>();
                                            for (int i = 0; i < fileArray2.size(); i++) {
                                                Map<String, String> map = fileArray2.get(i);
                                                Set<String> keySet = map.keySet();
                                                for (Iterator it = keySet.iterator(); it.hasNext(); ) {
                                                    int key = Integer.parseInt(it.next().toString());
                                                    treeMap.put(key + "", fileArray2.get(i).get(key + ""));
                                                }
                                            }
                                            Set<String> keySet = treeMap.keySet();
                                            // Results are rebuilt without this group's key and
                                            // renumbered from 0. With keys 0, 1 and 2, deleting
                                            // group 1 leaves "0" for the old 0 and "1" for the old
                                            // 2, matching the shifted paths.
                                            int m = 0;
                                            fileArray2.clear();
                                            for (Iterator iter = keySet.iterator(); iter.hasNext(); ) {
                                                String key = (String) iter.next();
                                                if (Integer.parseInt(key) != position) {
                                                    Map<String, String> map2 = new HashMap<String, String>();
                                                    map2.put(m + "", treeMap.get(key));
                                                    fileArray2.add(map2);
                                                    m++;
                                                }
                                            }
                                            PhotoActivity2.i++;
                                            Bimp2.max--;
                                        }
                                        groupAdapter.update();
                                        break;
                                    }
                                }


                                // Text and paths after the deleted group move down one place and
                                // the last used slot is cleared. With three groups, deleting group
                                // 0 gives des[0]=old des[1], des[1]=old des[2], des[2]=null.
                                for (int k = position; k < des.length; k++) {
                                    if (k < views.size() - 1) {
                                        des[k] = des[k + 1];
                                        paths[k] = paths[k + 1];
                                    } else if (k == views.size() - 1) {
                                        des[k] = null;
                                        paths[k] = null;
                                    }
                                }
                                // Removing from views after the shift keeps views, des and paths
                                // aligned by index.
                                views.remove(position);
                                groupAdapter.update();
                            } else {
                                Toast.makeText(getApplicationContext(), "正在上传,不能删除", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.show();
                }
            });
            bigpic.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    // selected is set first so a file picked through the popup is loaded into this
                    // group. An empty group opens the picker; a filled one opens PhotoActivity2
                    // with the group index as a String.
                    selected = position;
                    if (paths[position] == null) {
                        new PopupWindows2(PublishSourceActivity.this, group);
                    } else {
                        Intent intent = new Intent(PublishSourceActivity.this, PhotoActivity2.class);
                        intent.putExtra("ID", position + "");
                        intent.putExtra("isUpload2", isUpload2);
                        startActivityForResult(intent, 1);
                    }
                }
            });

            //大图显示

            if (paths[position] != null) {
                // A video path keeps the "isVideo" marked form, so split index 1 is its thumbnail.
                if (paths[position].startsWith("isVideo")) {
                    Glide.with(getApplicationContext())
                            .load(paths[position].split("isVideo")[1])
                            .into(bigpic);
                    isVideo.setVisibility(View.VISIBLE);
                } else {
                    Glide.with(getApplicationContext())
                            .load(paths[position])//图片资源,可以是资源id，资源路径，资源uri...
                            .into(bigpic);//最终展示的ImageView对象
                }
                delete.setVisibility(View.VISIBLE);
            } else if (paths[position] == null) {
                delete.setVisibility(View.GONE);
                Glide.with(getApplicationContext())
                        .load(R.mipmap.icon_addpic_unfocused)//图片资源,可以是资源id，资源路径，资源uri...
                        .into(bigpic);//最终展示的ImageView对象
            }
            // A sending slot posts message 14 with its bar, which polls in the same way as message
            // 4 in the main grid.
            if (isUpload2 != null && isUpload2[position] == 1) {
                Message message = new Message();
                message.what = 14;
                message.obj = progress_bar;
                message.arg1 = position;
                handler2.sendMessage(message);
                progress_bar.setVisibility(View.VISIBLE);
            }
            // Removes only the group's picture and keeps its text. Unlike the close button, it
            // clears this slot in place without shifting later slots.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean keyiShanchu = true;
                    for (int i = 0; i < Bimp2.drr.size(); i++) {
                        if (isUpload2[i] == 1) {
                            Log.i("yudan", i + "不能删除");
                            keyiShanchu = false;
                            break;
                        }
                    }
                    if (keyiShanchu) {
                        // When the last group picture is removed, all group state arrays are
                        // zeroed, Bimp2 is emptied and FileUtils is asked to delete its directory.
                        if (Bimp2.drr.size() == 1) {
                            for (int k = 0; k < isUpload2.length; k++) {
                                isUpload2[k] = 0;
                            }
                            for (int k = 0; k < longProgress2.length; k++) {
                                longProgress2[k] = 0;
                            }
                            for (int k = 0; k < imageResults2.length; k++) {
                                imageResults2[k] = 0;
                            }
                            paths[position] = null;
                            Bimp2.bmp.clear();
                            Bimp2.drr.clear();
                            Bimp2.max = 0;

                            PhotoActivity2.i = 0;
                            fileArray2.clear();

                            FileUtils.deleteDir();
                            groupAdapter.update();
                        } else {
                            for (int k = 0; k < Bimp2.drr.size(); k++) {
                                if (Bimp2.drr.get(k).equals(paths[position])) {
                                    isUpload2[position] = 0;
                                    longProgress2[position] = 0;
                                    imageResults2[position] = 0;

                                    Bimp2.drr.remove(k);
                                    Bimp2.bmp.remove(k);
                                    Map<String, String> treeMap = new TreeMap<>();
                                    for (int i = 0; i < fileArray2.size(); i++) {
                                        Map<String, String> map = fileArray2.get(i);
                                        Set<String> keySet = map.keySet();
                                        for (Iterator it = keySet.iterator(); it.hasNext(); ) {
                                            int key = Integer.parseInt(it.next().toString());
                                            treeMap.put(key + "", fileArray2.get(i).get(key + ""));
                                        }
                                    }
                                    Set<String> keySet = treeMap.keySet();
                                    // Builds a one-entry map equal to this group's stored result.
                                    // fileArray2.remove matches it by content; if the group has no
                                    // result, the empty map matches nothing and the list is
                                    // unchanged.
                                    Map<String, String> linshiMap = new HashMap<String, String>();
                                    linshiMap.clear();
                                    for (Iterator iter = keySet.iterator(); iter.hasNext(); ) {
                                        String key = (String) iter.next();
                                        if (Integer.parseInt(key) == position) {
                                            linshiMap.put(key + "", treeMap.get(key));
                                            break;
                                        }
                                    }
                                    fileArray2.remove(linshiMap);
                                    PhotoActivity2.i++;
                                    Bimp2.max--;
                                    paths[position] = null;
                                    groupAdapter.update();
                                    break;
                                }
                            }

                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "正在上传,不能删除", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return view1;
        }

        /**
         * Same loop as the main grid. It writes paths[selected] before decoding, uploads with
         * index selected, and on a missing or unreadable file drops the entry and clears
         * paths[selected]; it posts 0 to handler3 when done.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    synchronized (loadLock) {
                    while (true) {
                        if (Bimp2.max == Bimp2.drr.size()) {
                            Message message = new Message();
                            message.what = 0;
                            handler3.sendMessage(message);
                            break;
                        } else {
                            try {
                                String path = Bimp2.drr.get(Bimp2.max);
                                File bitFile = null;
                                // Written before decoding so the row shows the new path as soon as
                                // it refreshes.
                                paths[selected] = path;
                                Bitmap bm;
                                if (path.startsWith("isVideo")) {
                                    bm = Bimp.revitionImageSize(path.split("isVideo")[1]);
                                    bitFile = new File(path.split("isVideo")[1]);
                                } else {
                                    bm = Bimp.revitionImageSize(path);
                                }
                                File f;
                                if (path.startsWith("isVideo")) {
                                    f = new File(path.split("isVideo")[2]);
                                } else {
                                    f = new File(path);
                                }
                                if (f.exists()) {
                                    try {
                                        FileInputStream fis = new FileInputStream(f);
                                        fis.close();
                                        Bimp2.bmp.add(bm);
                                        if (bitFile != null && bitFile.exists()) {
                                            upLoadImage(2, selected, f.getName(), f, bitFile);
                                        } else {
                                            upLoadImage(2, selected, f.getName(), f, null);
                                        }
                                        Bimp2.max += 1;
                                        String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                                        FileUtils.saveBitmap(bm, "" + newStr);
                                        Message message = new Message();
                                        message.what = 0;
                                        handler3.sendMessage(message);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // As in the main grid: toast on the main thread, and the
                                    // missing file is dropped so the loop moves on.
                                    handler3.post(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "此图片或视频不存在", Toast.LENGTH_SHORT).show(); } });
                                    Bimp2.drr.remove(Bimp2.max);
                                    paths[selected] = null;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                Bimp2.drr.remove(Bimp2.max);
                                paths[selected] = null;
                            }
                        }
                    }
                    }
                }
            }).start();
        }

        /**
         * Bound to the main looper because the adapter is built in initView on the main thread.
         * Message 0 refreshes the group list.
         */
        Handler handler3 = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        groupAdapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

    }

    /**
     * Same bottom sheet as PopupWindows but for groups. It uses request codes 3 and 4 and opens
     * the gallery with "position" set to "2".
     */
    public class PopupWindows2 extends PopupWindow {

        public PopupWindows2(Context mContext, View parent) {

            View view = View
                    .inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        photo2();
                    } else {
                        ActivityCompat.requestPermissions(PublishSourceActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                    }
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(PublishSourceActivity.this, TestPicActivity.class);
                        intent.putExtra("position", "2");
                        startActivity(intent);
                    } else {
                        ActivityCompat.requestPermissions(PublishSourceActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
                    }
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // At most 10 entries are kept, and a capture beyond that is dropped.
                if (resultCode == RESULT_OK) {
                    List<Integer> counts = new ArrayList<>();
                    counts.clear();
                    for (int i = 0; i < Bimp.drr.size(); i++) {
                        if (Bimp.drr.get(i).startsWith("isVideo")) {
                            counts.add(i);
                        }
                    }
                    if (Bimp.drr.size() < 10) {
                        Bimp.drr.add(path);
                    }
                }
                break;
            // Region result. If City2 is empty, the label shows City1.
            case 5:
                if (resultCode == 1) {
                    City1 = data.getStringExtra("City1");
                    City2 = data.getStringExtra("City2");
                    CityId1 = data.getStringExtra("CityId1");
                    CityId2 = data.getStringExtra("CityId2");
                    String city = "";
                    if (City2.equals("")) {
                        city = City1;
                    } else {
                        city = City2;
                    }
                    text_loc.setText(city);
                }
                break;
            // The shown count adds chosen popular tags to custom tags; for example, 2 and 1 give
            // "已选3个". The publish check compares this text with "已选0个". The case falls through
            // into default, which only breaks.
            case 8:
                if (resultCode == 8) {
                    Log.i("yudan", LabelRecyclerAdapter.checkedPosition.size() + LabelRecyclerAdapter.checkedLabels2.size() + "个");
                    yixuan.setText("已选" + (LabelRecyclerAdapter.checkedPosition.size() + LabelRecyclerAdapter.checkedLabels2.size()) + "个");
                }
            default:
                break;

        }
    }

    OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @SuppressLint("WrongConstant")
        @Override
        public void onMultiClick(View v) {
            // Runs the publish checks. Each tap first rebuilds tagId and imageUrlArray from the
            // current upload results, then tests the form in a fixed order and stops at the first
            // failure with a toast.
            tagId.clear();
            boolean flag = false;
            imageUrlArray.clear();
            List<String> stringList = new ArrayList<>();//主图的图片数组
            stringList.clear();
            Map<String, String> treeMap = new TreeMap<String, String>(NUMERIC_KEYS);
            // Maps in PublishOrderActivity.fileArray arrive in upload-finish order. Merging them
            // into a TreeMap puts the returned paths in key order before they are sent. Keys
            // compare as numbers: "2" sorts before "10".
            for (int i = 0; i < PublishOrderActivity.fileArray.size(); i++) {
                Map<String, String> map = PublishOrderActivity.fileArray.get(i);
                Set<String> keySet = map.keySet();
                for (Iterator it = keySet.iterator(); it.hasNext(); ) {
                    int key = Integer.parseInt(it.next().toString());
                    treeMap.put(key + "", PublishOrderActivity.fileArray.get(i).get(key + ""));
                }
            }
            Set<String> keySet = treeMap.keySet();
            for (Iterator iter = keySet.iterator(); iter.hasNext(); ) {
                String key = (String) iter.next();
                stringList.add(treeMap.get(key));
            }
            // Element 0 is added even when empty, which the count check below relies on.
            imageUrlArray.add(stringList);//第一组为主图
            List<String> stringList2 = new ArrayList<>();
            stringList2.clear();
            if (fileArray2.size() > 0) {
                // No comparator is needed here because group keys stay between 0 and 8.
                Map<String, String> treeMap2 = new TreeMap<String, String>();
                for (int i = 0; i < fileArray2.size(); i++) {
                    Map<String, String> map = fileArray2.get(i);
                    Set<String> keySet2 = map.keySet();
                    for (Iterator it = keySet2.iterator(); it.hasNext(); ) {
                        int key = Integer.parseInt(it.next().toString());
                        treeMap2.put(key + "", fileArray2.get(i).get(key + ""));
                    }
                }
                Set<String> keySet2 = treeMap2.keySet();
                for (Iterator iter = keySet2.iterator(); iter.hasNext(); ) {
                    String key = (String) iter.next();
                    stringList2.add(treeMap2.get(key));
                }
                for (int i = 0; i < stringList2.size(); i++) {
                    // Each group path gets its own one-item list, so group k ends up at
                    // imageUrlArray index k + 1.
                    List<String> linshi = new ArrayList<>();
                    linshi.add(stringList2.get(i));
                    imageUrlArray.add(linshi);
                }
            }
            Log.i("yudan", new Gson().toJson(fileArray2));
            Log.i("yudan", "imageUrlArray==" + imageUrlArray.size() + "个" + new Gson().toJson(imageUrlArray));
            tagId.addAll(LabelActivity.checkId);
            if (edit_title.getText().toString().trim().length() < 6) {
                Toast.makeText(getApplicationContext(), "标题内容的长度为6~15个字", Toast.LENGTH_SHORT).show();
            } else if (description.getText().toString().trim().length() < 6) {
                Toast.makeText(getApplicationContext(), "描述内容的长度为6~500个字", Toast.LENGTH_SHORT).show();
            } else if (CityId1.equals("") || CityId2.equals("")) {
                Toast.makeText(getApplicationContext(), "请选择发布区域", Toast.LENGTH_SHORT).show();
            } else if (imageUrlArray.size() - 1 + imageUrlArray.get(0).size() != Bimp.drr.size() + Bimp2.drr.size() && Bimp.drr.size() + Bimp2.drr.size() > 0) {
                Log.i("yudan", (imageUrlArray.size() - 1 + imageUrlArray.get(0).size()) + "");
                Log.i("yudan", (Bimp.drr.size() + Bimp2.drr.size()) + "");
                Log.i("yudan", Bimp.drr.toString());
                Log.i("yudan", Bimp2.drr.toString());
                Toast.makeText(getApplicationContext(), "图片正在上传", Toast.LENGTH_SHORT).show();
            } else if (Bimp.drr.size() == 0) {
                Toast.makeText(getApplicationContext(), "最少添加一张主图", Toast.LENGTH_SHORT).show();
            } else if (views.size() != fileArray2.size()) {
                Toast.makeText(getApplicationContext(), "请上传图片", Toast.LENGTH_SHORT).show();
            } else {
                for (int i = 0; i < Bimp.drr.size(); i++) {
                    // The main grid needs at least one non-video entry.
                    if (!Bimp.drr.get(i).startsWith("isVideo")) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    // An empty contact number is allowed. Lengths 1 to 10 are rejected, so "12345"
                    // fails and an 11-character number passes.
                    if (edit_phone.getText().toString().trim().length() > 0 && edit_phone.getText().toString().trim().length() < 11) {
                        Toast.makeText(getApplicationContext(), "请输入正确的联系方式", Toast.LENGTH_SHORT).show();
                    } else if (yixuan.getText().toString().equals("已选0个")) {

                        Toast.makeText(getApplicationContext(), "请选择标签", Toast.LENGTH_SHORT).show();
                    } else {
                        // StartActivity.close is cleared before the request. networkTask's error
                        // paths and message 6 either finish DialogActivity.dialogActivity or set
                        // close back to true.
                        showProgress.showProgress(PublishSourceActivity.this);
                        StartActivity.close = false;
                        new Thread(networkTask).start();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "最少添加一张主图", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // Each request signs a fresh UUID. sign is the SHA-512 of that UUID followed by
            // MainActivity.token, as in the other requests here.
            String uuid = UUID.randomUUID().toString();
            List<String> dess = new ArrayList<>();
            dess.clear();
            // The introduction list starts with the main description, followed by one string per
            // group; a group with no text sends "".
            dess.add(description.getText().toString().trim());
            for (int i = 0; i < views.size(); i++) {
                if (des[i] == null) {
                    dess.add("");
                } else {
                    dess.add(des[i]);
                }
            }
            RequestBody formbody = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("subject", edit_title.getText().toString().trim())
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("introduction", new Gson().toJson(dess))
                    .add("areaId1", "1")
                    .add("areaId2", CityId1)
                    .add("areaId3", CityId2)
                    .add("sysMmenuId", getIntent().getStringExtra("sysMmenuId"))
                    .add("contactNum", edit_phone.getText().toString().trim())
                    .add("imageUrl", new Gson().toJson(imageUrlArray))
                    .add("tagId", new Gson().toJson(tagId))
                    .add("customLabel", new Gson().toJson(LabelRecyclerAdapter.checkedLabels2))
                    .add("acceptPushMsg", "1")
                    .add("mepCoin", mepCoin)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.addAD_v2)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(formbody)
                    .build();
            try {
                // execute() blocks, which is why this Runnable is run on its own thread. A
                // non-success status is turned into an IOException and handled in the catch below.
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                } else {
                    String responseData = response.body().string();
                    Log.i("yudan", "发布订单==" + responseData);
                    JSONObject object = new JSONObject(responseData);
                    String retCode = object.getString("retCode");
                    // Only retCode is passed on. Message 6 picks the dialog or toast on the main
                    // thread.
                    Message msg = new Message();
                    msg.what = 6;
                    Bundle bundle = new Bundle();
                    bundle.putString("retCode", retCode);
                    msg.setData(bundle);
                    handler2.sendMessage(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("yudan", e.toString());
                // On any request or parse failure the progress screen is closed, using the same
                // branch as message 6.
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

    View.OnClickListener onClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // Opens LabelActivity with request code 8. Its result updates the "已选" count in
            // onActivityResult.
            Intent intent1 = new Intent(getApplicationContext(), LabelActivity.class);
            intent1.putExtra("position", "0");
            intent1.putExtra("correlationTypeId", "5");
            startActivityForResult(intent1, 8);

        }
    };

    public void Init() {

        gallary = (MyGridView) findViewById(R.id.gallary);
        // A colour of 0 is fully transparent, so tapping a cell shows no selector highlight.
        gallary.setSelector(new ColorDrawable(0));
        adapter2 = new GridAdapter(this);
        // update() starts the loading thread before the adapter is attached. The grid is refreshed
        // later by message 100.
        adapter2.update();
        gallary.setAdapter(adapter2);
        gallary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the trailing add tile opens the popup. Any other cell opens
                // PhotoActivity with an int ID, index "0" and the main-grid state array.
                if (position == Bimp.bmp.size()) {
                    new PopupWindows(PublishSourceActivity.this, gallary);
                } else {
                    Intent intent = new Intent(PublishSourceActivity.this, PhotoActivity.class);
                    intent.putExtra("ID", position);
                    intent.putExtra("index", "0");
                    intent.putExtra("isUpload", PublishOrderActivity.isUpload);
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    Runnable networkTask2 = new Runnable() {
        @Override
        public void run() {
            // Fetches popular tags. On retCode 200 it fills labels and Ids in step, then forwards
            // retCode as message 7 whatever its value.
            labels.clear();
            Ids.clear();
            String uuid = UUID.randomUUID().toString();
            RequestBody formbody = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getPopularTags)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(formbody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                } else {
                    String responseData = response.body().string();
                    Log.i("yudan", "标签==" + responseData);
                    JSONObject object = new JSONObject(responseData);
                    String retCode = object.getString("retCode");
                    if (retCode.equals("200")) {
                        JSONArray srvAdviceTagList = object.getJSONArray("srvAdviceTagList");
                        for (int i = 0; i < srvAdviceTagList.length(); i++) {
                            JSONObject jsonObject = srvAdviceTagList.getJSONObject(i);
                            String info_mst_tag_id = jsonObject.getString("id");
                            String tag_name = jsonObject.getString("tagName");
                            labels.add(tag_name);
                            Ids.add(info_mst_tag_id);
                        }

                    }
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("retCode", retCode);
                    msg.setData(bundle);
                    msg.what = 7;
                    handler2.sendMessage(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Uploads one file, plus an optional thumbnail, for slot index. where is 1 for the main grid
     * and 2 for a group, which picks the message codes used. The call is enqueued, so replies
     * arrive on an OkHttp thread and are handed to handler2.
     */
    private void upLoadImage(final int where, final int index, final String fileName, final File file, final File file2) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uuid = UUID.randomUUID().toString();
                // Both parts are sent with the generic octet-stream type.
                RequestBody requestBody_pic = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                RequestBody requestBody_pic2 = null;
                if (file2 != null && file2.exists()) {
                    requestBody_pic2 = RequestBody.create(MediaType.parse("application/octet-stream"), file2);
                }
                // The part name and file name swap ".png" for ".jpg"; "a.png" is sent as "a.jpg",
                // while other names are unchanged.
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart(fileName.replace(".png", ".jpg"), fileName.replace(".png", ".jpg"), requestBody_pic);

                if (file2 != null && file2.exists()) {
                    builder.addFormDataPart(file2.getName(), file2.getName(), requestBody_pic2);
                }

                final RequestBody requestBody = builder.build();

                final Request.Builder request = new Request.Builder()
                        .url(Urls.uploadFiles)
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .post(new CmlRequestBody(requestBody) {
                            @Override
                            public void loading(long current, long total, boolean done) {
                                // where 1 is the main grid and where 2 a picture group. They
                                // report through message codes 3/2/1 and 13/12/11. While sending,
                                // progress carries the percent sent. Once done it is forced
                                // to 100, which cases 4 and 14 read as sent and waiting for the
                                // reply.
                                if (where == 1) {
                                    if (!done) {
                                        // Percent uses long arithmetic: 512 of 2048 bytes gives
                                        // 25. A total of zero gives 0 instead of dividing by zero.
                                        sendMessage(index, 3, total > 0 ? current * 100 / total : 0, total, "");
                                    } else {
                                        sendMessage(index, 3, 100, total, "");
                                    }
                                } else if (where == 2) {
                                    if (!done) {
                                        sendMessage(index, 13, total > 0 ? current * 100 / total : 0, total, "");
                                    } else {
                                        sendMessage(index, 13, 100, total, "");
                                    }
                                }
                            }
                        });
                // A client derived from the shared one, with a 600000 ms (10 minute) read timeout
                // so a slow reply to a large upload is not cut off.
                OkHttpClient okHttpClient = NetWorkRequest.getOkHttpClient().newBuilder().readTimeout(600000, TimeUnit.MILLISECONDS).build();
                okHttpClient.newCall(request.build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (where == 2) {
                            Log.i("yudan", "第" + where + "组" + e.toString());
                        } else {
                            Log.i("yudan", "第" + index + "张" + e.toString());
                        }
                        // A network failure restarts the same upload on a new thread 3 seconds
                        // later, unless the screen is closed by then. There is no limit on attempts.
                        handler2.postDelayed(new Runnable() { public void run() { if (!isFinishing()) upLoadImage(where, index, fileName, file, file2); } }, 3000);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A non-success status reports code 1 or 11, which shows a generic error,
                        // and restarts the upload the same way as onFailure.
                        if (!response.isSuccessful() || response == null || response.body() == null) {
                            if (where == 1) {
                                sendMessage(index, 1, 0, 0, "");
                            } else if (where == 2) {
                                sendMessage(index, 11, 0, 0, "");
                            }
                            response.close();
                            handler2.postDelayed(new Runnable() { public void run() { if (!isFinishing()) upLoadImage(where, index, fileName, file, file2); } }, 3000);
                        } else {
                            if (where == 1) {
                                // The body is read on the callback thread and passed as the
                                // message object, then parsed as JSON by message 2 or 12.
                                sendMessage(index, 2, 0, 0, response.body().string());
                            } else if (where == 2) {
                                sendMessage(index, 12, 0, 0, response.body().string());
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Packs an upload event for handler2. The code goes in what, the percent in arg1 (cast to int,
     * 0 to 100), the slot in arg2 and the body text in obj. Message.obtain takes a message from
     * the platform pool.
     */
    private void sendMessage(int index, int code, long progress, long total, String message) {
        Message msg = Message.obtain();
        msg.what = code;
        msg.arg1 = (int) progress;//当前进度
        msg.arg2 = index;
        msg.obj = message;
        handler2.sendMessage(msg);
    }

    //添加图文组
    public void showAddPic() {
        try {
            // Reads the Bimp2 entry at Bimp.max, decodes it, keeps its bitmap and a saved copy,
            // and advances Bimp2.max. No upload is started here.
            String path = Bimp2.drr.get(Bimp.max);
            Bitmap bm;
            if (path.startsWith("isVideo")) {
                bm = Bimp2.revitionImageSize(path.split("isVideo")[1]);
                File file = new File(path.split("isVideo")[1]);
            } else {
                bm = Bimp2.revitionImageSize(path);
            }
            File f;
            if (path.startsWith("isVideo")) {
                f = new File(path.split("isVideo")[2]);
            } else {
                f = new File(path);
            }
            if (f.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(f);
                    Bimp2.bmp.add(bm);
                    String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                    FileUtils.saveBitmap(bm, "" + newStr);

                    Bimp2.max += 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The toast is shown directly, so this method must be called on the main thread.
                Toast.makeText(getApplicationContext(), "此图片或视频不存在", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the activity on the main thread, so every case runs there. Codes: 0 and 15
     * refresh groups; 1 and 11 show an error; 2 and 12 parse upload replies; 3 and 13 record
     * progress; 4 and 14 draw bars; 5 refreshes the grid; 6 is the publish reply; 7 the tag list;
     * 10 the cost.
     */
    private Handler handler2 = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            String responseData;
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    groupAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    Toast.makeText(PublishSourceActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    responseData = msg.obj.toString();
                    Log.i("yudan", "上传图片==" + msg.arg2 + responseData);//arg2==上传的是第几张
                    try {
                        JSONObject object = new JSONObject(responseData);
                        String retCode = object.getString("retCode");
                        if (retCode.equals("200")) {
                            // Message 4 reads this 200 on its next poll to hide the bar and mark
                            // the slot done (2).
                            PublishOrderActivity.imageResults[msg.arg2] = 200;
                            JSONArray filePath = object.getJSONArray("filePath");
                            fileMap = new HashMap<String, String>();
                            //记录每张图片对应的位置和上传返回的路径
                            fileMap.put(msg.arg2 + PhotoActivity.i + "", (String) filePath.get(0));
                            PublishOrderActivity.fileArray.add(fileMap);
                        } else if (retCode.equals("9999")) {
                            Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                        } else if (retCode.equals("8888")) {
                            // Code 8888 sends the user to LoginActivity in a cleared task, with
                            // status "diaoxian".
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("status", "diaoxian");
                            startActivity(intent);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;

                case 3:
                    //bimp中的最大值赋给了arg2
                    int progress = msg.arg1;
                    int b = msg.arg2;
                    // Any progress event puts the slot into state 1, which shows its bar and
                    // blocks deletes.
                    PublishOrderActivity.isUpload[msg.arg2] = 1;
                    PublishOrderActivity.longProgress[msg.arg2] = msg.arg1;
                    adapter2.notifyDataSetChanged();
                    break;
                case 4:
                    // Sets the bar from the stored percent. If the reply was 200, it hides the bar
                    // and marks the slot 2.
                    ProgressBar progress_bar = (ProgressBar) msg.obj;
                    progress_bar.setProgress((int) PublishOrderActivity.longProgress[msg.arg1]);
                    if (PublishOrderActivity.imageResults[msg.arg1] == 200) {
                        progress_bar.setVisibility(View.GONE);
                        PublishOrderActivity.isUpload[msg.arg1] = 2;
                    }
                    // If any unfinished slot has reached 100 (sent, reply pending), a redraw is
                    // scheduled 500 ms later. The redraw calls getView, which posts 4 again for
                    // state-1 slots, so polling continues until the reply lands. The break starts
                    // at most one delay thread per message.
                    for (int i = 0; i < PublishOrderActivity.isUpload.length; i++) {
                        if (PublishOrderActivity.isUpload[i] != 2) {
                            if (PublishOrderActivity.longProgress[i] == 100) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(500);
                                            Message message = new Message();
                                            message.what = 5;
                                            handler2.sendMessage(message);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                                break;
                            }
                        }
                    }
                    break;
                case 5:
                    adapter2.notifyDataSetChanged();
                    break;

                case 6:

                    Bundle bundle = msg.getData();
                    String retCode6 = bundle.getString("retCode");
                    // Whatever the code, the progress screen is closed after the reply is handled.
                    if (retCode6.equals("200")) {
                        showSuccessDialog();
                    } else if (retCode6.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode6.equals("8888")) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    } else if (retCode6.equals("4005")) {
                        Toast.makeText(getApplicationContext(), "详情字数限制6~500字", Toast.LENGTH_SHORT).show();
                    } else if (retCode6.equals("4006")) {
                        Toast.makeText(getApplicationContext(), "您的脉点余额不足", Toast.LENGTH_SHORT).show();
                    }
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    break;

                case 7:

                    Bundle bundle7 = msg.getData();
                    String retCode7 = bundle7.getString("retCode");
                    if (retCode7.equals("200")) {
                        // Builds the popular-tag list. Tapping the tag area opens the input panel
                        // and sets the add button's handler.
                        adapter = new LabelRecyclerAdapter(PublishSourceActivity.this, labels);
                        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
                        labels_list.addItemDecoration(new SpaceItemDecoration(10));
                        labels_list.setLayoutManager(flowLayoutManager);
                        labels_list.setHasFixedSize(true);
                        labels_list.setAdapter(adapter);
                        ll_label.setOnClickListener(new OnMultiClickListener() {
                            @Override
                            public void onMultiClick(View v) {
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                ll_keyboard.setVisibility(View.VISIBLE);
                                ifAddLable = true;
                                ll_keyboard.requestFocus();
                                add_label.setOnClickListener(new OnMultiClickListener() {
                                    @Override
                                    public void onMultiClick(View v) {

                                        //如果edit_label不为空
                                        if (edit_label.getText().toString().trim().equals("")) {
                                            Toast.makeText(getApplicationContext(), "内容为空", Toast.LENGTH_SHORT).show();
                                        } else if (edit_label.getText().toString().trim().length() > 15) {
                                            Toast.makeText(getApplicationContext(), "不能大于15字", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Allowed while chosen popular tags plus custom tags
                                            // number under 10; 9 allows one more, 10 refuses.
                                            if (LabelRecyclerAdapter.checkedLabels.size() + LabelRecyclerAdapter.checkedLabels2.size() < 10) {
                                                //遍历集合，判断edit_label是否已存在标签中
                                                boolean isExisted = false;
                                                for (int i = 0; i < labels.size(); i++) {
                                                    // A custom tag equal to a popular tag name is
                                                    // refused. Duplicates among custom tags are not
                                                    // checked here.
                                                    if (edit_label.getText().toString().trim().equals(labels.get(i))) {
                                                        isExisted = true;
                                                        break;
                                                    }
                                                }
                                                if (isExisted) {
                                                    Toast.makeText(getApplicationContext(), "您添加的标签已存在", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    LabelRecyclerAdapter.checkedLabels2.add(edit_label.getText().toString().trim());
                                                    adapter3 = new LabelRecyclerAdapter2(PublishSourceActivity.this, LabelRecyclerAdapter.checkedLabels2);
                                                    FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
                                                    labels_list2.addItemDecoration(new SpaceItemDecoration(10));
                                                    labels_list2.setLayoutManager(flowLayoutManager);
                                                    labels_list2.setHasFixedSize(true);
                                                    labels_list2.setAdapter(adapter3);
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "您只能选择十个标签", Toast.LENGTH_SHORT).show();
                                            }
                                            // After any non-empty tag of allowed length, whether
                                            // added or refused, the panel is hidden and the input
                                            // is cleared.
                                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            ll_keyboard.setVisibility(View.GONE);

                                            edit_label.setText("");

                                        }
                                    }
                                });
                            }
                        });
                    } else if (retCode7.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode7.equals("8888")) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;

                case 10:
                    Bundle bundle10 = msg.getData();
                    String retCode10 = bundle10.getString("retCode");
                    if (retCode10.equals("200")) {
                        mepCoin = bundle10.getString("coinValue");
                        huafei.setText("需要" + mepCoin + "脉点");
                    } else if (retCode10.equals("5200")) {
                        huafei.setText("您的脉点余额不足");
                    } else if (retCode10.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode10.equals("8888")) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;

                case 11:
                    Toast.makeText(PublishSourceActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    responseData = msg.obj.toString();
                    Log.i("yudan", "上传图片==" + msg.arg2 + responseData);//arg2==上传的是第几组
                    try {
                        JSONObject object = new JSONObject(responseData);
                        String retCode = object.getString("retCode");
                        if (retCode.equals("200")) {
                            imageResults2[msg.arg2] = 200;
                            JSONArray filePath = object.getJSONArray("filePath");
                            fileMap = new HashMap<String, String>();
                            //记录每张图片对应的位置和上传返回的路径
                            fileMap.put(msg.arg2 + "", (String) filePath.get(0));
                            fileArray2.add(fileMap);
                        } else if (retCode.equals("9999")) {
                            Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                        } else if (retCode.equals("8888")) {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("status", "diaoxian");
                            startActivity(intent);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 13:
                    int progress2 = msg.arg1;
                    int b2 = msg.arg2;
                    // Same as message 3, for group slots.
                    isUpload2[msg.arg2] = 1;
                    longProgress2[msg.arg2] = msg.arg1;
                    groupAdapter.notifyDataSetChanged();
                    break;
                case 14:

                    // Same polling as message 4, using the group arrays and redrawing through
                    // message 15.
                    ProgressBar progress_bar2 = (ProgressBar) msg.obj;
                    progress_bar2.setProgress((int) longProgress2[msg.arg1]);
                    if (imageResults2[msg.arg1] == 200) {
                        progress_bar2.setVisibility(View.GONE);
                        isUpload2[msg.arg1] = 2;
                    }
                    for (int i = 0; i < isUpload2.length; i++) {
                        if (isUpload2[i] != 2) {
                            if (longProgress2[i] == 100) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(500);
                                            Message message = new Message();
                                            message.what = 15;
                                            handler2.sendMessage(message);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                                break;
                            }
                        }
                    }
                    break;
                case 15:
                    groupAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    Runnable netGetRealeaseCoinByID = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody formBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("menuID", getIntent().getStringExtra("sysMmenuId"))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getRealeaseCoinByID)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                } else {
                    String responseData = response.body().string();
                    Log.e("yudan", "查询发布需要花费脉点：" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    // coinValue is read before retCode is checked. If it is missing, getString
                    // throws JSONException, the catch closes the progress screen, and no message
                    // 10 is sent.
                    String coinValue = jsonObject.getString("coinValue");

                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("retCode", retCode);
                    bundle.putString("coinValue", coinValue);
                    msg.setData(bundle);
                    msg.what = 10;
                    handler2.sendMessage(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("yudan", "失败：" + e);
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

    /**
     * Non-cancellable success dialog. OK finishes this screen and
     * IndustryActivity.industryActivity.
     */
    private void showSuccessDialog() {
        final Dialog dialog1 = new Dialog(PublishSourceActivity.this, R.style.dialog);
        View view1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.personal_verify_dialog2, null);
        dialog1.setContentView(view1);
        dialog1.setCancelable(false);
        dialog1.setCanceledOnTouchOutside(false);
        TextView ok = (TextView) view1.findViewById(R.id.ok);
        TextView text1 = (TextView) view1.findViewById(R.id.text1);
        text1.setText("您发布的产业资源");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
                PublishSourceActivity.this.finish();
                IndustryActivity.industryActivity.finish();
            }
        });
        dialog1.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static tag selections so the next screen that uses them starts empty.
        LabelRecyclerAdapter.checkedLabels.clear();
        LabelRecyclerAdapter.checkedLabels2.clear();
        LabelRecyclerAdapter.checkedPosition.clear();
    }

    /**
     * Asks for confirmation before leaving. Confirming finishes the screen; cancelling only closes
     * the dialog.
     */
    private void giveUP() {

        final Dialog dialog = new Dialog(PublishSourceActivity.this, R.style.dialog);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.clear_profile, null);
        dialog.setContentView(view);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("确定要放弃发布吗?");
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView sure = (TextView) view.findViewById(R.id.sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                PublishSourceActivity.this.finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation instead of closing the screen directly.
        giveUP();
    }
}
