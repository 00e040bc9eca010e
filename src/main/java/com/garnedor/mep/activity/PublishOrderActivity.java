/*
 * Runs a form for publishing an order: text fields, a region, an expected delivery date, an
 * audience choice, three price options, labels and a grid of up to ten pictures or videos, which
 * are then posted as one form request. Media paths live in the static lists of Bimp;
 * GridAdapter.loading walks the entries past Bimp.max on a background thread, builds a bitmap for
 * each and starts upLoadImage with the entry's index as its slot. Upload progress and server
 * replies come back as messages to handler2. handler2 writes the static per-slot arrays isUpload,
 * longProgress and imageResults, and appends each returned file path to fileArray under a numeric
 * key. The publish listener validates the form, sorts fileArray by key into imageUrlArray and runs
 * networkTask on a new thread, whose result returns to handler2 as message 6. Because these static
 * lists outlive any one instance, onCreate clears them before the grid is built.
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
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cjt2325.cameralibrary.CaptureButton;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.LabelRecyclerAdapter;
import com.garnedor.mep.customView.CmlRequestBody;
import com.garnedor.mep.customView.MyGridView;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.TimePickerDialog;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.uploadImage.Bimp;
import com.garnedor.mep.uploadImage.FileUtils;
import com.garnedor.mep.uploadImage.PhotoActivity;
import com.garnedor.mep.uploadImage.TestPicActivity;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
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
 * Implements the TimePickerDialog callbacks so the date dialog can hand the chosen date back
 * through positiveListener.
 */
public class PublishOrderActivity extends AppCompatActivity implements TimePickerDialog.TimePickerDialogInterface{
    /**
     * Request code 0, handled in onActivityResult, where a successful result appends path to
     * Bimp.drr while it holds fewer than ten entries.
     */
    private static final int TAKE_PICTURE = 0x000000;
    private ImageView back;
    private EditText edit_title,description,edit_texture,edit_account,edit_unit,shouhuo,edit_label;
    /**
     * yixuan shows the number of chosen labels after LabelActivity returns, and text_loc shows the
     * chosen city name.
     */
    private TextView location,edit_expiration_date,text_qb,text_qy,text_gr,text_loc,yixuan,rl_list;
    private TimePickerDialog mTimePickerDialog;
    /**
     * Holds the last picked date as year-MM-dd, with month and day zero-padded by
     * positiveListener.
     */
    private String date = "";
    private TextView add_label,publish_btn,btn_publish;
    private RadioGroup rg1,rg2,rg3;
    private MyGridView gallary;
    private GridAdapter adapter2;
    /**
     * Rebuilt from fileArray on every publish tap in ascending key order and sent as a JSON array
     * under ImageUrl; its size is compared with Bimp.drr to tell whether every entry has finished
     * uploading.
     */
    private List<String> imageUrlArray = new ArrayList<String>();
    /**
     * Cleared and refilled from LabelActivity.checkId on each publish tap, then sent as JSON under
     * tagId.
     */
    private List<String> tagId = new ArrayList<>();
    private String infoMstIndustryId = "";
    private String customIndustry = "";
    private AutoLinearLayout ll_keyboard;
    /**
     * City1 and City2 are display names and CityId1 and CityId2 the ids returned by the region
     * screen; publishing requires both ids to be non-empty and sends them as areaId2 and areaId3.
     */
    private String City1 = "";
    private String City2 = "";
    private String CityId1 = "";
    private String CityId2 = "";
    /**
     * One single-entry map per accepted upload, keyed by the slot index plus PhotoActivity.i and
     * holding the first path the server returned. Entries are appended in the order replies
     * arrive, not in slot order, so readers sort them by numeric key.
     */
    public static List<Map<String,String>> fileArray = new ArrayList<>();
    private Map<String,String> fileMap;
    /**
     * Per-slot upload state shared by the grid and handler2, with ten slots to match the grid's
     * limit; imageResults holds 200 once the server has accepted that slot's file.
     */
    public static int[] imageResults = new int[]{0,0,0,0,0,0,0,0,0,0};
    /**
     * 0 while nothing has been reported for the slot, 1 once progress messages arrive, 2 once the
     * accepted result has been seen and the progress bar hidden; deleting requires every filled
     * slot to be at 2.
     */
    public static int[] isUpload = new int[]{0,0,0,0,0,0,0,0,0,0};
    /**
     * Upload progress per slot in percent, 0 to 100, written from message 3.
     */
    public static long[] longProgress = new long[]{0,0,0,0,0,0,0,0,0,0};
    private Gson gson;
    /**
     * These stay "-1" until the matching radio group is checked: rg1 writes "1" or "2", while rg2
     * and rg3 write "1" or "0".
     */
    private String includingMaterial = "-1";
    private String includingTax = "-1";
    private String includingFreightage = "-1";
    /**
     * Given a default in initView and replaced by whichever of the three audience tabs is tapped;
     * sent unchanged as audienceOrientation.
     */
    private String audienceOrientation = "";
    private  List<ProgressBar> bars = new ArrayList<>();
    private ImageView shuoming;
    private String path = "";
    /**
     * Orders numeric strings by value. Integer.valueOf throws NumberFormatException for a key that
     * is not a decimal int, so every key put into a TreeMap using this comparator must be numeric;
     * the fileArray keys are built from ints.
     */
    private static final Comparator<String> NUMERIC_KEYS = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            return Integer.valueOf(a).compareTo(Integer.valueOf(b));
        }
    };

    /**
     * Static state is reset before Init, so the adapter's first loading pass starts with Bimp.max
     * and Bimp.drr.size() both at zero, finds nothing to decode and only refreshes the grid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_order);
        // Clears the picture lists and counters left by an earlier visit, since they are static
        // and outlive the previous instance.
        PhotoActivity.i = 0;
        Bimp.bmp.clear();
        Bimp.drr.clear();
        Bimp.max = 0;
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // The label choices and fileArray are static as well; the label counts drive the yixuan
        // text and the publish check.
        LabelRecyclerAdapter.checkedLabels.clear();
        LabelRecyclerAdapter.checkedLabels2.clear();
        LabelRecyclerAdapter.checkedPosition.clear();
        fileArray.clear();
        Init();
        initView();
        String text = "描述一下 *";
        SpannableStringBuilder style=new SpannableStringBuilder(text);
        // Offsets 5 to 6 cover the sixth character, the asterisk after the space, so only that
        // character turns red; the title hint below uses 6 to 7 for the same reason. Changing
        // either hint text means recomputing its offsets.
        style.setSpan(new ForegroundColorSpan(Color.RED),5,6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        description.setHint(style);
        String text1 = "请输入标题 *";
        SpannableStringBuilder style1=new SpannableStringBuilder(text1);
        style1.setSpan(new ForegroundColorSpan(Color.RED),6,7,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        edit_title.setHint(style1);
    }
    /**
     * Binds the media grid. Its last cell is the add cell, since getCount returns one more than
     * Bimp.bmp.size().
     */
    public void Init() {
        gallary = (MyGridView) findViewById(R.id.gallary);
        gallary.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter2 = new GridAdapter(this);
        adapter2.update();
        gallary.setAdapter(adapter2);
        gallary.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
                // Tapping the add cell opens the camera or gallery popup, and any other cell opens
                // PhotoActivity for that position. Request code 1 is ignored in onActivityResult,
                // and the grid is refreshed by onRestart instead.
                if (position == Bimp.bmp.size()) {
                    new PopupWindows(PublishOrderActivity.this, gallary);
                } else {
                    Intent intent = new Intent(PublishOrderActivity.this,PhotoActivity.class);
                    intent.putExtra("ID", position);
                    intent.putExtra("index","0");
                    startActivityForResult(intent,1);
                }
            }
        });
    }
    /**
     * Looks up the form views and wires their listeners. The radio groups and audience tabs only
     * write fields that networkTask reads later; nothing is sent until publish.
     */
    private void initView() {
        edit_unit = (EditText) findViewById(R.id.edit_unit);
        shouhuo = (EditText) findViewById(R.id.shouhuo);
        text_loc = (TextView) findViewById(R.id.text_loc);
        shuoming = (ImageView) findViewById(R.id.shuoming);
        shuoming.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                showShuomingDialog(PublishOrderActivity.this);
            }
        });
        yixuan = (TextView) findViewById(R.id.yixuan);
        rl_list = (TextView) findViewById(R.id.rl_list);
        rl_list.setOnClickListener(onClickListener);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                giveUP();
            }
        });
        // The dialog reports back through positiveListener and negativeListener of this activity.
        mTimePickerDialog = new TimePickerDialog(this);
        rg1 = (RadioGroup) findViewById(R.id.rg1);
        rg2 = (RadioGroup) findViewById(R.id.rg2);
        rg3 = (RadioGroup) findViewById(R.id.rg3);
        edit_title = (EditText) findViewById(R.id.edit_title);
        description = (EditText) findViewById(R.id.description);
        edit_texture = (EditText) findViewById(R.id.edit_texture);
        edit_account = (EditText) findViewById(R.id.edit_account);
        location = (TextView) findViewById(R.id.location);
        edit_expiration_date = (TextView) findViewById(R.id.edit_expiration_date);
        // Opens the date picker; the choice arrives in positiveListener.
        edit_expiration_date.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                mTimePickerDialog.showDatePickerDialog();
            }
        });
        text_qb = (TextView) findViewById(R.id.text_qb);
        text_qy = (TextView) findViewById(R.id.text_qy);
        text_gr = (TextView) findViewById(R.id.text_gr);
        btn_publish = (TextView) findViewById(R.id.btn_publish);
        publish_btn = (TextView) findViewById(R.id.publish_btn);
        publish_btn.setOnClickListener(onMultiClickListener);
        btn_publish.setOnClickListener(onMultiClickListener);
        // Opens RegionActivity with a source extra; onActivityResult reads the cities for request
        // 5 when the result code is 1.
        location.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RegionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("source","发布");
                intent.putExtras(bundle);
                startActivityForResult(intent,5);
            }
        });
        // Ids other than the two listed leave the field unchanged, so a field keeps its last
        // written value.
        rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId){
                    case R.id.rb1_rg1:
                        includingMaterial = "1";
                        break;
                    case R.id.rb2_rg1:
                        includingMaterial = "2";
                        break;
                }
            }
        });
        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId){
                    case R.id.rb1_rg2:
                        includingTax = "1";
                        break;
                    case R.id.rb2_rg2:
                        includingTax ="0";
                        break;
                }
            }
        });
        rg3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId){
                    case R.id.rb1_rg3:
                        includingFreightage = "1";
                        break;
                    case R.id.rb2_rg3:
                        includingFreightage ="0";
                        break;
                }
            }
        });
        // Default audience before any tab is tapped; it is the same value that the text_qy tab
        // writes.
        audienceOrientation = "企业";
        // Each tab handler sets its own value, highlights itself and greys the other two, so one
        // tab looks selected at a time.
        text_qb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                audienceOrientation = "未认证";
                text_qb.setTextColor(getResources().getColor(R.color.text_white));
                text_qb.setBackgroundResource(R.drawable.label_drawble2);
                text_qy.setTextColor(getResources().getColor(R.color.text_gray));
                text_qy.setBackgroundResource(R.mipmap.sy23);
                text_gr.setTextColor(getResources().getColor(R.color.text_gray));
                text_gr.setBackgroundResource(R.mipmap.sy23);
            }
        });
        text_qy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                audienceOrientation = "企业";
                text_qy.setTextColor(getResources().getColor(R.color.text_white));
                text_qy.setBackgroundResource(R.drawable.label_drawble2);
                text_gr.setTextColor(getResources().getColor(R.color.text_gray));
                text_gr.setBackgroundResource(R.mipmap.sy23);
                text_qb.setTextColor(getResources().getColor(R.color.text_gray));
                text_qb.setBackgroundResource(R.mipmap.sy23);
            }
        });
        text_gr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                audienceOrientation = "认证个人";
                text_gr.setTextColor(getResources().getColor(R.color.text_white));
                text_gr.setBackgroundResource(R.drawable.label_drawble2);
                text_qy.setTextColor(getResources().getColor(R.color.text_gray));
                text_qy.setBackgroundResource(R.mipmap.sy23);
                text_qb.setTextColor(getResources().getColor(R.color.text_gray));
                text_qb.setBackgroundResource(R.mipmap.sy23);
            }
        });
    }
    /**
     * Static, so any screen can show the same dialog with its own Context; the close icon
     * dismisses it.
     */
    public static void showShuomingDialog(Context context){
        final Dialog dialog = new Dialog(context,R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.shuoming_dialog, null);
        dialog.setContentView(view);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Opens the label picker with request 8; onActivityResult updates the yixuan count when it
     * returns result 8.
     */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(),LabelActivity.class);
            intent.putExtra("position","0");
            intent.putExtra("correlationTypeId","3");
            startActivityForResult(intent,8);
        }
    };
    /**
     * When the screen comes back from another one, update starts a loading pass that decodes and
     * uploads any entries added to Bimp.drr past Bimp.max, then refreshes the grid.
     */
    @Override
    protected void onRestart() {
        adapter2.update();
        super.onRestart();
    }
    /**
     * CaptureButton.yinCang is a static flag set before the recording screen starts: true when any
     * current entry is a video, false otherwise.
     */
    public void photo(){
        CaptureButton.yinCang = false;
        for (int i = 0;i<Bimp.drr.size();i++){
            if (Bimp.drr.get(i).startsWith("isVideo")){
                CaptureButton.yinCang = true;
            }
        }
        Intent intent = new Intent(getApplicationContext(),RecordVideoActivity.class);
        startActivity(intent);
    }
    /**
     * Shows itself from its constructor at the bottom of the given parent, so callers create it
     * and keep no reference; each button dismisses it.
     */
    public class PopupWindows extends PopupWindow {
        public PopupWindows(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_2));
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            // A non-null background lets touches outside the window and the back key dismiss the
            // popup on older platform versions.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            Button bt1 = (Button) view .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The camera path needs the camera, write storage and read storage permissions
                    // together. If any is missing, all three are requested with code 1, and
                    // onRequestPermissionsResult calls photo once all three are granted.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED
                   && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
                   && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                    photo();
                    }else {
                        ActivityCompat.requestPermissions(PublishOrderActivity.this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},1);
                    }
                    dismiss();
                }
            });
            bt2.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The gallery needs read storage only; the request uses code 3, which opens
                    // TestPicActivity when granted.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                        Intent intent = new Intent(PublishOrderActivity.this,TestPicActivity.class);
                        intent.putExtra("position","1");
                        startActivity(intent);
                    }else {
                        ActivityCompat.requestPermissions(PublishOrderActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},3);
                    }
                    dismiss();
                }
            });
            bt3.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
    /**
     * Feeds the grid from Bimp.bmp and Bimp.drr, read at the same position, and runs the
     * decode-and-upload pass in loading. Its handler takes the Looper of the thread that builds
     * the adapter, which is the main thread in Init, so message 100 from the loading thread
     * refreshes the grid on the main thread.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private boolean shape;
        private final Object loadLock = new Object();
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        adapter2.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        public boolean isShape() {
            return shape;
        }
        public void setShape(boolean shape) {
            this.shape = shape;
        }
        private int selectedPosition = -1;
        private LayoutInflater inflater;
        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
        public void update() {
            loading();
        }
        /**
         * One extra cell for the add button after the media items; with ten items that cell is
         * bound at position 10 and hidden.
         */
        public int getCount() {
            return (Bimp.bmp.size() + 1);
        }
        /**
         * The grid reads Bimp directly by position, so items and ids are not used.
         */
        public Object getItem(int arg0) {
            return null;
        }
        public long getItemId(int arg0) {
            return 0;
        }
        public int getSelectedPosition() {  return selectedPosition;  }
        public void setSelectedPosition(int position) { selectedPosition = position;  }
        public View getView(final int position, View convertView,ViewGroup parent) {
            // Built on every bind: "no" for video entries and "yes" for the rest, indexed like
            // Bimp.drr. For entries [video, photo, photo] it is [no, yes, yes], so the tag shows
            // at position 1.
            String[] isZhutu = new String[Bimp.drr.size()];
            for (int i1 = 0;i1<isZhutu.length;i1++){
                isZhutu[i1] = "no";
            }
            for (int i = 0;i<Bimp.drr.size();i++) {
                if (!Bimp.drr.get(i).startsWith("isVideo")) {
                    isZhutu[i] = "yes";
                }
            }
            final ViewHolder holder;
            // Standard view recycling: the holder caches the child lookups on the reused view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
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
            // The add cell shows the add icon with the other overlays hidden. At position 10, when
            // ten items fill the grid, its image is hidden too, so no more can be added from here.
            if (position ==Bimp.bmp.size()) {
                Glide.with(getApplicationContext())
                        .load(R.mipmap.icon_addpic_unfocused)
                        .into(holder.image);
                holder.isVideo.setVisibility(View.GONE);
                holder.zhutu.setVisibility(View.GONE);
                holder.progress_bar.setVisibility(View.GONE);
                holder.delete.setVisibility(View.GONE);
                if (position == 10) {
                    holder.image.setVisibility(View.GONE);
                    holder.isVideo.setVisibility(View.GONE);
                    holder.progress_bar.setVisibility(View.GONE);
                }
            } else {
                holder.delete.setVisibility(View.VISIBLE);
                // Only the first non-video item is marked as the main image
                for (int j = 0;j<isZhutu.length;j++){
                    if (isZhutu[j].equals("yes")) {
                        if (position == j) {
                            holder.zhutu.setVisibility(View.VISIBLE);
                        } else {
                            holder.zhutu.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
                Log.i("yudan","position=="+position);
                for (int i = 0;i<isUpload.length;i++){
                    Log.i("yudan","isUpload=="+isUpload[i]);
                }
                // For a slot that is uploading, message 4 sends this cell's progress bar and
                // position to handler2, which updates the bar on the main thread from longProgress
                // and hides it once the slot is accepted.
                if (isUpload[position]==1){
                    Message message = new Message();
                    message.what = 4;
                    message.obj = holder.progress_bar;
                    message.arg1 = position;
                    handler2.sendMessage(message);
                    holder.progress_bar.setVisibility(View.VISIBLE);
                }
                // Bound on each bind and capturing this cell's position.
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting is only allowed once every upload has finished
                        boolean keyiShanchu = true;
                        // Checks slots 0 to Bimp.drr.size() - 1; a single slot not at 2 blocks the
                        // delete and shows a toast instead.
                        for (int i=0;i<Bimp.drr.size();i++){
                            if (isUpload[i] != 2){
                                keyiShanchu = false;
                                break;
                            }
                        }
                        if (keyiShanchu) {
                            // Removing the last remaining entry resets slot 0, the Bimp lists,
                            // PhotoActivity.i and fileArray, and clears the FileUtils directory
                            // before refreshing.
                            if (Bimp.drr.size() == 1){
                                imageResults[0] = 0;
                                isUpload[0] = 0;
                                longProgress[0] = 0;
                                Bimp.bmp.clear();
                                Bimp.drr.clear();
                                Bimp.max = 0;
                                PhotoActivity.i = 0;
                                fileArray.clear();
                                FileUtils.deleteDir();
                                adapter2.update();
                            }else if (Bimp.bmp.get(position) != null) {
                                // PhotoActivity.i is added to the slot index when handler2 keys
                                // later upload results, so after a delete, the next accepted
                                // upload in slot s gets key s plus the raised value.
                                PhotoActivity.i = PhotoActivity.i + 1;
                                // Shifts the three slot arrays left from the removed position and
                                // zeroes the last slot. Deleting position 1 with states [2, 2, 2,
                                // 0, ...] gives [2, 2, 0, 0, ...], so slot states stay aligned
                                // with the shortened Bimp lists.
                                for (int j = position; j < isUpload.length; j++) {
                                    if (j == isUpload.length - 1) {
                                        isUpload[j] = 0;
                                        longProgress[j] = 0;
                                        imageResults[j] = 0;
                                    } else {
                                        isUpload[j] = isUpload[j + 1];
                                        longProgress[j] = longProgress[j + 1];
                                        imageResults[j] = imageResults[j + 1];
                                    }
                                }
                                Bimp.drr.remove(position);
                                Bimp.bmp.remove(position);
                                List<Map<String, String>> imageUrlArray2 = new ArrayList<>();
                                imageUrlArray2.clear();
                                // Keys are strings, so the TreeMap compares them as numbers: "2"
                                // comes before "10".
                                Map<String, String> treeMap = new TreeMap<>(NUMERIC_KEYS);
                                // Copies every single-entry map of fileArray into one sorted map,
                                // then back into single-entry maps in key order. With fileArray
                                // keys arriving as "0", "2", "1", the rebuilt list is [{0}, {1},
                                // {2}], and position 1 picks {1}.
                                for (int j = 0; j < fileArray.size(); j++) {
                                    Map<String, String> map = fileArray.get(j);
                                    Set<String> keySet = map.keySet();
                                    Iterator<String> it = keySet.iterator();
                                    while (it.hasNext()) {
                                        int key = Integer.parseInt(it.next().toString());
                                        treeMap.put(key + "", fileArray.get(j).get(key + ""));
                                    }
                                }
                                Set<String> keySet = treeMap.keySet();
                                Iterator<String> iter = keySet.iterator();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    Map<String, String> linshiMap = new HashMap<>();
                                    linshiMap.clear();
                                    linshiMap.put(key, treeMap.get(key));
                                    imageUrlArray2.add(linshiMap);
                                }
                                // List.remove(Object) uses equals, and two maps with the same
                                // entries are equal, so this removes the fileArray map whose key
                                // and value match the chosen copy.
                                fileArray.remove(imageUrlArray2.get(position));
                                // Bimp.max drops with the removed entry, so it still equals
                                // Bimp.drr.size(), and the loading pass started next only
                                // refreshes the grid.
                                Bimp.max = Bimp.max - 1;
                                adapter2.update();
                            }
                        }else {
                            Toast.makeText(getApplicationContext(),"正在上传,不能删除",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // A non-null bitmap means a local entry: videos show their thumbnail with the
                // video icon, and pictures load from their own path. For a null entry in Bimp.bmp,
                // the path is loaded from Urls.url plus the Bimp.drr text.
                if (Bimp.bmp.get(position) != null) {
                    if (Bimp.drr.get(position).startsWith("isVideo")){
                        holder.isVideo.setVisibility(View.VISIBLE);
                        holder.image.setVisibility(View.VISIBLE);
                        // For "isVideo<thumb>isVideo<video>", split gives ["", thumb, video], so
                        // index 1 is the thumbnail. DiskCacheStrategy.NONE keeps Glide from
                        // writing these files to its disk cache.
                        Glide.with(getApplicationContext())
                                .load(Bimp.drr.get(position).split("isVideo")[1])
                                .placeholder(R.mipmap.personal_head_big)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder.image);
                    }else {
                        holder.isVideo.setVisibility(View.GONE);
                        holder.image.setVisibility(View.VISIBLE);
                        Glide.with(getApplicationContext())
                                .load(Bimp.drr.get(position))
                                .placeholder(R.mipmap.personal_head_big)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder.image);
                    }
                }else {
                    Glide.with(getApplicationContext())
                            .load(Urls.url + Bimp.drr.get(position))
                            .placeholder(R.mipmap.personal_head_big)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.mipmap.personal_head)
                            .into(holder.image);
                }
            }
            return convertView;
        }
        public class ViewHolder {
            private ImageView image,delete,isVideo;
            private TextView zhutu;
            private ProgressBar progress_bar;
        }
        /**
         * Each call starts a thread, and the lock lets only one pass run at a time; a later thread
         * waits, then finds Bimp.max already caught up and just sends a refresh. A pass handles
         * the entry at index Bimp.max until Bimp.max equals Bimp.drr.size(), so entries already
         * handled are skipped and each entry's index becomes its upload slot.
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
                                // The entry to handle is at index Bimp.max: a handled entry
                                // advances Bimp.max, and a dropped one is removed from Bimp.drr so
                                // the next entry slides into that index.
                                String path = Bimp.drr.get(Bimp.max);
                                Bitmap bm = null;
                                File bitFile = null;
                                // Video entries have the form "isVideo<thumbnail>isVideo<video file>"
                                if (path.startsWith("isVideo")){
                                    // For a video, the bitmap comes from the thumbnail part, and
                                    // that thumbnail file becomes the second upload part.
                                    bm = Bimp.revitionImageSize(path.split("isVideo")[1]);
                                    bitFile = new File(path.split("isVideo")[1]);
                                }else {
                                    bm = Bimp.revitionImageSize(path);
                                }
                                File f;
                                // The uploaded file is the video part for videos and the path
                                // itself for pictures; whether that file exists decides if the
                                // entry is kept.
                                if (path.startsWith("isVideo")){
                                    f = new File(path.split("isVideo")[2]);
                                }else {
                                    f = new File(path);
                                }
                                if (f.exists()) {
                                    try {
                                        // Opening and closing a stream checks that the file can be
                                        // read; if that throws, the bitmap, upload and counter
                                        // steps below are skipped.
                                        FileInputStream inputStream = new FileInputStream(f);
                                        inputStream.close();
                                        // The bitmap is added before Bimp.max advances, keeping
                                        // Bimp.bmp aligned with Bimp.drr by index, and the upload
                                        // slot is the index before the increment.
                                        Bimp.bmp.add(bm);
                                        if (bitFile != null && bitFile.exists()){
                                            upLoadImage(Bimp.max, f.getName(), f, bitFile);
                                        }else {
                                            upLoadImage(Bimp.max, f.getName(), f, null);
                                        }
                                        Bimp.max += 1;
                                        // Saves the bitmap under the text between the last "/" and
                                        // the last "." of the entry, so "/a/b/pic1.jpg" gives
                                        // "pic1", and a video entry ending in "/x/v.mp4" gives
                                        // "v".
                                        String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                                        FileUtils.saveBitmap(bm, "" + newStr);
                                        Message message = new Message();
                                        message.what = 100;
                                        handler.sendMessage(message);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    // 提示交给主线程（此线程没有 Looper），并跳过这个不存在的文件，循环才能前进
                                    handler.post(new Runnable() { public void run() { Toast.makeText(getApplicationContext(),"此图片或视频不存在",Toast.LENGTH_SHORT).show(); } });
                                    Bimp.drr.remove(Bimp.max);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A decode failure drops the entry as well, so the loop can reach
                                // the next one.
                                Bimp.drr.remove(Bimp.max);
                            }
                        }
                    }
                    }
                }
            }).start();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Returning from PhotoActivity needs no work here; onRestart refreshes the grid.
            case 1:
                break;
            case TAKE_PICTURE:
                if (resultCode == RESULT_OK){
                    List<Integer> counts = new ArrayList<>();
                    counts.clear();
                    for (int i = 0;i<Bimp.drr.size();i++){
                        if (Bimp.drr.get(i).startsWith("isVideo")){
                            counts.add(i);
                        }
                    }
                    // Bimp.drr is kept to at most ten entries here, matching the ten upload slots.
                    if (Bimp.drr.size() < 10) {
                        Bimp.drr.add(path);
                    }
                }
                break;
            // The region screen returns result code 1. The city label shows City2 when it is
            // non-empty and City1 otherwise.
            case 5:
                if (resultCode == 1) {
                    City1 = data.getStringExtra("City1");
                    City2 = data.getStringExtra("City2");
                    CityId1 = data.getStringExtra("CityId1");
                    CityId2 = data.getStringExtra("CityId2");
                    String city;
                    if (City2.equals("")) {
                        city = City1;
                    } else {
                        city = City2;
                    }
                    text_loc.setText(city);
                }
                break;
            case 8:
                if (resultCode == 8){
                    Log.i("yudan", LabelRecyclerAdapter.checkedPosition.size()+ LabelRecyclerAdapter.checkedLabels2.size()+"个");
                    // The shown count is the selected label positions plus the custom labels. The
                    // publish check compares this text with the zero-count string, so its format
                    // matters there.
                    yixuan.setText("已选"+ (LabelRecyclerAdapter.checkedPosition.size() + LabelRecyclerAdapter.checkedLabels2.size()) +"个");
                }
                break;
        }
    }
    /**
     * Request 1 comes from the camera button and needs all three results granted, in the order
     * requested; request 3 comes from the gallery button and needs its single result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                photo();
            } else {
                Toast.makeText(getApplicationContext(), "权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }else  if (requestCode == 3){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                Intent intent = new Intent(PublishOrderActivity.this,TestPicActivity.class);
                intent.putExtra("position","1");
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Zero-pads month and day to two digits, so month 3 and day 7 give "03" and "07"; publish
     * parses this text with SetTopActivity.dayToStamp.
     */
    @Override
    public void positiveListener() {
        String month;
        if (mTimePickerDialog.getMonth()<10){
            month = "0"+mTimePickerDialog.getMonth();
        }else {
            month = ""+mTimePickerDialog.getMonth();
        }
        String day;
        if (mTimePickerDialog.getDay()<10){
            day = "0"+mTimePickerDialog.getDay();
        }else {
            day = ""+mTimePickerDialog.getDay();
        }
        date = mTimePickerDialog.getYear() + "-" + month + "-" + day ;
        edit_expiration_date.setText(date);
    }
    /**
     * Cancelling the picker leaves the date and its label as they were.
     */
    @Override
    public void negativeListener() {
    }
    /**
     * Pairs MobclickAgent.onResume here with MobclickAgent.onPause in onPause for Umeng's page
     * session tracking.
     */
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
    // 1: upload failed, 2: upload response, 3: upload progress, 4: refresh a progress bar,
    // 5: refresh the grid, 6: publish response
    private Handler handler2 =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // handler2 is created on the main thread along with the activity, so upload and
            // publish threads post here to touch views and the slot arrays.
            switch (msg.what) {
                // Upload reply for slot arg2. Only retCode 200 marks the slot as accepted and adds
                // its first returned path to fileArray; 8888 sends the user to LoginActivity in a
                // fresh task, and other codes leave the slot unaccepted.
                case 2:
                    String responseData = msg.obj.toString();
                    Log.i("yudan",msg.arg2+"上传图片=="+ responseData);
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        String retCode = jsonObject.getString("retCode");
                        if (retCode.equals("200") ){
                            imageResults[msg.arg2] = 200;
                            JSONArray filePath = jsonObject.getJSONArray("filePath");
                            fileMap = new HashMap<>();
                            // The key is the slot index plus PhotoActivity.i, turned into a
                            // string; slot 2 with PhotoActivity.i at 0 gives "2".
                            fileMap.put(msg.arg2+PhotoActivity.i+"",(String)filePath.get(0));
                            fileArray.add(fileMap);
                            Log.i("yudan",fileArray.toString()+"");
                        }else if (retCode.equals("9999")) {
                            Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                        }else if (retCode.equals("8888")) {
                            Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("status","diaoxian");
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    Toast.makeText(PublishOrderActivity.this,"系统异常",Toast.LENGTH_SHORT).show();
                    break;
                // Marks the slot as uploading and stores the percent. Refreshing the grid makes
                // getView send message 4 for each uploading cell, which moves its bar.
                case 3:
                    // arg1 is the upload progress in percent, or 100 once done.
                    int progress = msg.arg1;
                    int position = msg.arg2;
                    isUpload[msg.arg2] = 1;
                    longProgress[msg.arg2] = msg.arg1;
                    adapter2.notifyDataSetChanged();
                    break;
                // Shows the slot's percent on the cell's bar; once message 2 has set imageResults
                // to 200, the bar is hidden and the slot moves to 2.
                case 4:
                    final ProgressBar bar = (ProgressBar)msg.obj;
                    bar.setProgress((int)longProgress[msg.arg1]);
                    if (imageResults[msg.arg1] == 200){
                        bar.setVisibility(View.GONE);
                        isUpload[msg.arg1] = 2;
                    }
                    // A slot at 100 percent but not yet at 2 is waiting for its reply. A refresh
                    // is scheduled 500 ms later through message 5, which rebinds the grid and
                    // sends message 4 again, so cells keep polling until the reply marks them
                    // accepted. The break starts at most one timer per message.
                    for (int i = 0;i<Bimp.drr.size();i++){
                        if (isUpload[i] != 2){
                            if (longProgress[i] == 100){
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
                // Publish result from networkTask: 200 shows the success dialog, 4005 shows the
                // same toast as the local 90-day check, and 8888 goes to login. Whatever the code,
                // DialogActivity.dialogActivity is then finished without a transition if set;
                // otherwise StartActivity.close is set to true.
                case 6:
                    Bundle bundle = msg.getData();
                    String retCode = bundle.getString("retCode");
                    if (retCode.equals("200")){
                        showSuccessDialog();
                    }else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if (retCode.equals("8888")) {
                        Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }else if (retCode.equals("4005")){
                        Toast.makeText(getApplicationContext(),"期望收货日期不可以超过90天",Toast.LENGTH_SHORT).show();
                    }
                    if (DialogActivity.dialogActivity != null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0,0);
                    }else {
                        StartActivity.close = true;
                    }
                    break;
            }
        }
    };
    /**
     * Uploads one slot's file on a new thread, with the thumbnail as a second part for videos.
     * Progress goes to handler2 as message 3 and the reply as message 2, and failures schedule the
     * same call again.
     */
    private void upLoadImage(final int index, final String fileName, final File file,final File file2) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uuid = UUID.randomUUID().toString();
                OkHttpClient client;
                final RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                RequestBody fileBody2 = null;
                if (file2 != null && file2.exists()){
                    fileBody2 = RequestBody.create(MediaType.parse("application/octet-stream"), file2);
                }
                MultipartBody.Builder builder = null;
                if (file2 != null && file2.exists()) {
                    // Both the form field name and the file name of the main part are the file's
                    // name with ".png" replaced by ".jpg"; the thumbnail part uses its own name
                    // for both.
                    builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart(fileName.replace(".png", ".jpg"), fileName.replace(".png", ".jpg"), fileBody)
                            .addFormDataPart(file2.getName(), file2.getName(), fileBody2);
                }else {
                    builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart(fileName.replace(".png", ".jpg"), fileName.replace(".png", ".jpg"), fileBody);
                }
                RequestBody requestBody = builder.build();
                Request.Builder request = new Request.Builder()
                        .url(Urls.uploadFiles)
                        .header("Content-Type","application/x-www-form-urlencoded")
                        .post(new CmlRequestBody(requestBody) {
                            @Override
                            public void loading(long current, long total, boolean done) {
                                if (!done) {
                                    // Progress in percent from bytes written: 5,000 of 20,000
                                    // bytes gives 25. A total of 0 gives 0 instead of dividing by
                                    // zero, and the done call reports 100.
                                    sendMessage(index,3,total > 0 ? current * 100 / total : 0,total,"");
                                } else {
                                    sendMessage(index,3,100,total,"");
                                }
                            }
                        });
                // A client derived from the shared one, keeping its settings but with a 60-second
                // read timeout.
                client = NetWorkRequest.getOkHttpClient().newBuilder()
                        .readTimeout(60000, TimeUnit.MILLISECONDS)
                        .build();

                client.newCall(request.build()).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i("yudan","第"+index+"张"+e.toString());
                        // A transport failure restarts the whole upload with the same slot and
                        // files 3 seconds later, unless the screen is closed by then. HTTP error
                        // codes post message 1 and restart it the same way.
                        handler2.postDelayed(new Runnable() { public void run() { if (!isFinishing()) upLoadImage(index,fileName,file,file2); } }, 3000);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A 2xx reply with a body goes to message 2, where the JSON retCode
                        // decides the outcome.
                        if (response.isSuccessful() && response != null && response.body() != null) {
                            sendMessage(index,2,0,0,response.body().string());
                        } else {
                            sendMessage(index,1,0,0,"");
                            response.close();
                            handler2.postDelayed(new Runnable() { public void run() { if (!isFinishing()) upLoadImage(index,fileName,file,file2); } }, 3000);
                        }
                    }
                });
            }
        }).start();
    }
    /**
     * Packs the percent into arg1, the slot into arg2 and the text into obj, the fields handler2
     * reads for messages 1 to 3.
     */
    private void sendMessage(int index,int what,long current,long total,String msg) {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = (int) current;
        message.arg2 = index;
        message.obj = msg;
        handler2.sendMessage(message);
    }
    /**
     * Publish handler. It first rebuilds imageUrlArray and tagId, then checks the form in order
     * and stops at the first failure with a toast: title and description at least 6 trimmed
     * characters each, quantity filled, both region ids set, and a date chosen and in range.
     */
    OnMultiClickListener onMultiClickListener = new OnMultiClickListener(){
        @Override
        public void onMultiClick(View v) {
            tagId.clear();
            for (int i = 0;i<fileArray.size();i++){
                Log.i("yudan","fileArray=="+ fileArray.get(i));
            }
            Log.i("yudan","Bimp=="+Bimp.drr.size());
            imageUrlArray.clear();
            // Collect the uploaded image URLs ordered by their keys
            Map<String,String> treeMap = new TreeMap<String, String>(NUMERIC_KEYS);
            for (int i = 0; i < fileArray.size(); i++){
                Map<String, String> map = fileArray.get(i);
                Set<String> keySet = map.keySet();
                Iterator<String> it = keySet.iterator();
                while(it.hasNext()){
                    int key = Integer.parseInt(it.next().toString());
                    treeMap.put(key + "", fileArray.get(i).get(key + ""));
                }
            }
            Set<String> keySet = treeMap.keySet();
            Iterator<String> iter = keySet.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                imageUrlArray.add(treeMap.get(key));
            }
            Log.i("yudan","imageUrlArray=="+imageUrlArray.size()+"个"+imageUrlArray.toString());
            // gson is assigned before networkTask starts, and networkTask reads it for the
            // ImageUrl field.
            gson = new Gson();
            // LabelActivity.checkId is a static list shared with the label screen; copying it here
            // fixes the ids sent by this tap.
            tagId.addAll(LabelActivity.checkId);
            if (edit_title.getText().toString().trim().length() < 6){
                Toast.makeText(getApplicationContext(),"标题内容的长度为6~15个字",Toast.LENGTH_SHORT).show();
            }else if (description.getText().toString().trim().length() < 6){
                Toast.makeText(getApplicationContext(),"描述内容的长度为6~500个字",Toast.LENGTH_SHORT).show();
            }else if (edit_account.getText().toString().trim().equals("")){
                Toast.makeText(getApplicationContext(),"请填写数量",Toast.LENGTH_SHORT).show();
            }else if (CityId1.equals("") || CityId2.equals("")){
                Toast.makeText(getApplicationContext(),"请选择发布区域",Toast.LENGTH_SHORT).show();
            }else if (edit_expiration_date.getText().toString().trim().equals("")){
                Toast.makeText(getApplicationContext(),"请选择期望收货日期",Toast.LENGTH_SHORT).show();
            }else {
                try {
                    // dayToStamp turns the chosen date text into a stamp string that is compared
                    // with System.currentTimeMillis; a ParseException is only logged, so the tap
                    // then does nothing visible.
                    String s = SetTopActivity.dayToStamp(edit_expiration_date.getText().toString().trim());
                    if (Long.parseLong(s) < System.currentTimeMillis()){
                        Toast.makeText(getApplicationContext(),"期望收货日期不可以是以往或者今天",Toast.LENGTH_SHORT).show();
                    }else {
                        Log.i("yudan",""+(Long.parseLong(s)-System.currentTimeMillis())/1000/60/60/24);
                        // Whole days come from integer division: a date 90 days and 20 hours ahead
                        // counts as 90 and passes, while 91 days ahead is rejected.
                        if ((Long.parseLong(s)-System.currentTimeMillis())/1000/60/60/24 > 90){
                            Toast.makeText(getApplicationContext(),"期望收货日期不可以超过90天",Toast.LENGTH_SHORT).show();
                        }else {
                // Passes when every entry has an uploaded URL or there are no entries; the empty
                // case still ends in the same toast as a list with no pictures.
                if (imageUrlArray.size() == Bimp.drr.size() || Bimp.drr.size() == 0) {
                    boolean isVideos = false;
                    // At least one entry must be a picture; a list of videos alone is refused.
                    if (Bimp.drr.size() != 0){
                        for (int i=0;i<Bimp.drr.size();i++) {
                            if (!Bimp.drr.get(i).startsWith("isVideo")) {
                                isVideos = true;
                                break;
                            }
                        }
                        if (isVideos){
                            // The label check reads the yixuan text, so it relies on the exact
                            // zero-count string written in onActivityResult.
                            if (yixuan.getText().toString().equals("已选0个")){
                                Toast.makeText(getApplicationContext(),"请选择工艺标签",Toast.LENGTH_SHORT).show();
                            }else {
                                // Shows the progress indicator, clears StartActivity.close and
                                // runs networkTask on a new thread; message 6 or the catch blocks
                                // in networkTask then run the closing step.
                                showProgress.showProgress(PublishOrderActivity.this);
                                StartActivity.close = false;
                                new Thread(networkTask).start();
                            }
                        }else {
                            Toast.makeText(getApplicationContext(),"最少添加一张主图", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(getApplicationContext(),"最少添加一张主图", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),"图片正在上传",Toast.LENGTH_SHORT).show();
                }
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * The dialog is not cancelable by back or an outside touch, so it closes only through OK,
     * which also finishes this screen.
     */
    private void showSuccessDialog() {
        final Dialog dialog = new Dialog(this,R.style.dialog);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.personal_verify_dialog2,null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PublishOrderActivity.this.finish();
            }
        });
        dialog.show();
    }
    /**
     * Builds the order form from the current field values and posts it synchronously on its own
     * thread. The sign field is EncryptionHelper.getStringSHA512 of the fresh uuid followed by
     * MainActivity.token, and the lists are sent as JSON strings.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("saId",MainActivity.saId)
                    .add("subject",edit_title.getText().toString().trim())
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("introduction",description.getText().toString().trim())
                    .add("material",edit_texture.getText().toString().trim())
                    .add("quantity",edit_account.getText().toString().trim())
                    .add("areaId1","1")
                    .add("areaId2",CityId1)
                    .add("areaId3",CityId2)
                    .add("expectDeliveryDate",edit_expiration_date.getText().toString())
                    .add("audienceOrientation",audienceOrientation)
                    .add("sysMmenuId","3")
                    .add("includingMaterial",includingMaterial)
                    .add("includingTax",includingTax)
                    .add("includingFreightage",includingFreightage)
                    .add("infoMstIndustryId",infoMstIndustryId)
                    .add("customIndustry",customIndustry)
                    .add("ImageUrl",gson.toJson(imageUrlArray))
                    .add("tagId",new Gson().toJson(tagId))
                    .add("customLabel",new Gson().toJson(LabelRecyclerAdapter.checkedLabels2))
                    .add("acceptPushMsg","1")
                    .add("unit",edit_unit.getText().toString().trim())
                    .add("address",shouhuo.getText().toString().trim())
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.addManufacture_v2)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx reply throws into the IOException branch below, which runs the same
                // DialogActivity and StartActivity.close step as message 6 but shows no message.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                } else {
                    String responseData = response.body().string();
                    Log.i("yudan", "发布订单==" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    // The retCode crosses to the main thread in a Bundle as message 6.
                    Message msg = new Message();
                    msg.what = 6;
                    Bundle bundle = new Bundle();
                    bundle.putString("retCode", retCode);
                    msg.setData(bundle);
                    handler2.sendMessage(msg);
                }
            } catch (IOException e) {
                Log.i("yudan", "发布订单==" + e.toString());
                e.printStackTrace();
                // Same closing step as message 6, run here for transport and JSON failures.
                if (DialogActivity.dialogActivity != null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close = true;
                }
            } catch (JSONException e) {
                Log.i("yudan", "发布订单==" + e.toString());
                e.printStackTrace();
                if (DialogActivity.dialogActivity != null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }else {
                    StartActivity.close = true;
                }
            }
        }
    };
    /**
     * The label selections are cleared again on exit, so the next use of the label picker starts
     * empty; Bimp and fileArray are left for the next onCreate to clear.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LabelRecyclerAdapter.checkedLabels.clear();
        LabelRecyclerAdapter.checkedLabels2.clear();
        LabelRecyclerAdapter.checkedPosition.clear();
    }
    /**
     * Asks before leaving: cancel dismisses the dialog, and confirm finishes the screen.
     */
    private void giveUP() {
        final Dialog dialog = new Dialog(this,R.style.dialog);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.clear_profile,null);
        dialog.setContentView(view);
        TextView title;
        TextView cancel;
        TextView sure;
        title = (TextView) view.findViewById(R.id.title);
        title.setText("确定要放弃发布吗?");
        cancel = (TextView) view.findViewById(R.id.cancel);
        sure = (TextView) view.findViewById(R.id.sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                PublishOrderActivity.this.finish();
            }
        });
        dialog.show();
    }
    /**
     * Back goes through the same confirmation and does not call super, so pressing back alone does
     * not close the screen.
     */
    public void onBackPressed() {
        giveUP();
    }

}
