/*
 * Collects the second page of a demand form (location, address, offer deadline, expected date,
 * audience and up to six labels) and posts it as either a new demand or an update to an existing
 * one. onCreate reads the intent extras; when source is "4" it loads the existing demand, its tags
 * and its gallery, and initView then pre-fills the views from them. The publish click checks the
 * fields and dates and builds the label strings; a worker thread then turns each image path into
 * the comma-joined picture string and starts netAddDemand or netUpdateDemand. Those Runnables post
 * synchronously through OkHttp and hand retCode and retMessage to handler, which shows the outcome
 * on the main thread. A progress state shared through StartActivity.close and
 * DialogActivity.dialogActivity is opened before the work starts and closed when a result arrives.
 */
package com.garnedor.mep.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.OrderEchoBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.LabelRecyclerAdapter;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.TimePickerDialog;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.fragment.MineFragment;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.singleClass.TimeUtil;
import com.garnedor.mep.uploadImage.Bimp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishDetails2Activity extends AppCompatActivity implements TimePickerDialog.TimePickerDialogInterface {
    private String TAG = "PublishDetails2Activity";
    private TimePickerDialog mTimePickerDialog;
    private RecyclerView labels_list;
    private LabelRecyclerAdapter adapter;
    /**
     * Label names shown in the label list. initView hands this same list to LabelRecyclerAdapter,
     * the plus button appends to it and notifies the adapter, and the publish click joins it into
     * labels.
     */
    private List<String> items = new ArrayList();
    private List<String> delTagIds = new ArrayList();
    /**
     * Receives each label added through the plus button, alongside items.
     */
    private List<String> strLabel = new ArrayList<>();
    private TextView edit_location;
    private TextView edit_expiration_date;
    private TextView edit_expected_date;
    private EditText edit_expiration_date2;
    private EditText edit_labels;
    private TextView plus_label;
    private TextView btn_publish;
    private TextView newx;
    private TextView text_qb;
    private TextView text_gr;
    private TextView text_qy;
    /**
     * Last date built by positiveListener, always zero-padded as year-MM-dd.
     */
    private String date = "";//时间
    /**
     * Whole days from the offer deadline to the expected date, stored as text; it is recomputed
     * after each date pick.
     */
    private String countDay;//相差天数
    /**
     * Audience value sent as audienceOrientation. The three audience buttons set it to one of 全部,
     * 个人 or 企业, and it starts as 企业.
     */
    private String str_szqx = "企业";
    /**
     * Chooses which field the date picker writes: true means the offer-deadline field, false means
     * the expected-date field.
     */
    private boolean flag = true;
    /**
     * Request demandType after normalisation in onCreate: only "3" and "4" are kept, and every
     * other value becomes "5".
     */
    private String demandType;
    /**
     * Raw demandType extra, kept unchanged and sent as menuId.
     */
    private String demandType2;
    /**
     * All current labels joined with commas, sent as label for a new demand.
     */
    private String labels = "";//标签
    /**
     * Only the labels that do not match an original tag name, sent as label for an update.
     */
    private String labels2 = "";//标签
    /**
     * Ids of original tags whose names appear in adapter.getItems2(), sent as delTagIds.
     */
    private String labels3 = "";//标签
    /**
     * City1, City2 and their ids come back from RegionActivity; CityId1 and CityId2 are sent as
     * areaId2 and areaId3.
     */
    private String City1 = "";//地区
    private String CityId1 = "";
    private String City2 = "";//地区
    private String CityId2 = "";
    /**
     * Name shown in edit_location: City2 when it is non-empty, otherwise City1.
     */
    private String city = "";
    private String source = "";
    /**
     * Address text sent as place, read from edit_expiration_date2 just before each request.
     */
    private String expiration_date2 = "";
    /**
     * Existing demand being edited; it is only loaded when source is "4".
     */
    private OrderEchoBean.ObjectBean objectBean;
    /**
     * Comma-joined image entries, each prefixed with "jpg:". It is written on the encoding thread
     * and read by the network Runnable that this thread starts afterwards.
     */
    private String picture="";


    /**
     * Reads the intent extras that decide between a new demand and editing one, prepares edit-mode
     * data, then builds the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_details2);
        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // source "4" means an existing demand is being edited; any other value publishes a new
        // one.
        source = getIntent().getStringExtra("source");
        demandType = getIntent().getStringExtra("demandType");
        demandType2 =getIntent().getStringExtra("demandType");
        TextView title=(TextView)findViewById(R.id.title);
        if(demandType.equals("4")){
            title.setText("发布需求");
        }
        // The empty branch keeps "3" and "4" as they are. For example, an extra of "7" becomes
        // demandType "5", while demandType2 still sends "7" as menuId.
        if (demandType.equals("3")||demandType.equals("4")){
        }else {
            demandType="5";
        }
        TextView text_xq=(TextView)findViewById(R.id.text_xq);
        TextView textView2=(TextView)findViewById(R.id.textView2);
        // Edit mode: the demand, its tags (loaded twice, into two lists) and its gallery arrive as
        // serializable extras from the previous page.
        if (source.equals("4")) {
            objectBean = new OrderEchoBean.ObjectBean();
            objectBean = (OrderEchoBean.ObjectBean) getIntent().getSerializableExtra("objectBean");
            tagListBean = new ArrayList<>();
            tagListBean = (ArrayList<OrderEchoBean.TagBean>) getIntent().getSerializableExtra("tagListBean");
            tagListBean2 = new ArrayList<>();
            tagListBean2 = (ArrayList<OrderEchoBean.TagBean>) getIntent().getSerializableExtra("tagListBean");
            galleryListBean=new ArrayList<>();
            galleryListBean=(ArrayList<OrderEchoBean.GalleryBean>)getIntent().getSerializableExtra("galleryListBean");
            // Indices, as strings, of gallery images the user removed on the previous page.
            deletePosition=getIntent().getStringArrayExtra("deletePosition");
            // Starts from the demand's stored area ids, so an update keeps the region unless
            // RegionActivity returns a new one.
            CityId1 =objectBean.getAreaId2()+"";
            CityId2 =objectBean.getAreaId3()+"";
            if(deletePosition==null||deletePosition.equals("")||deletePosition.equals("null")){
                delGalleryIds="";
            }else {
                // Each removed index is matched against the gallery positions, and the ids are
                // joined. For example, deletePosition {"0"," 2"} with gallery ids 11, 12, 13 gives
                // "11" and then ",13", so the result is "11,13"; trim lets " 2" match position 2.
                for (int a=0;a<deletePosition.length;a++){
                    for (int b=0;b<galleryListBean.size();b++){
                        if (deletePosition[a].trim().equals(b+"")){
                            if (a==0){
                                delGalleryIds= galleryListBean.get(b).getId()+"";
                            }else {
                                delGalleryIds+=","+galleryListBean.get(b).getId();
                            }
                        }
                    }
                }
                Log.e(TAG,"删除图片="+delGalleryIds);
            }
        }
        // Must run after the edit-mode loading, because initView reads objectBean and tagListBean
        // to pre-fill the views.
        initView();

    }
    /**
     * Original tags, used only to fill items in initView.
     */
    private ArrayList<OrderEchoBean.TagBean> tagListBean;
    /**
     * Copy of the same extra, read at publish time to tell original labels from new ones and to
     * look up tag ids.
     */
    private ArrayList<OrderEchoBean.TagBean> tagListBean2;
    /**
     * Existing images of the demand; deletePosition entries are positions in this list.
     */
    private ArrayList<OrderEchoBean.GalleryBean> galleryListBean;
    /**
     * Looks up the views, wires the listeners, and in edit mode copies the stored demand into the
     * fields and the label list.
     */
    private void initView() {
        // Passing this as the interface makes positiveListener and negativeListener receive the
        // picker's button callbacks.
        mTimePickerDialog = new TimePickerDialog(this);
        btn_publish = (TextView) findViewById(R.id.btn_publish);
        newx = (TextView) findViewById(R.id.newx);
        edit_location = (TextView) findViewById(R.id.edit_location);
        edit_location.setOnClickListener(new MyClickListener());
        edit_expiration_date = (TextView) findViewById(R.id.edit_expiration_date);
        edit_expiration_date.setOnClickListener(new MyClickListener());
        edit_expected_date = (TextView) findViewById(R.id.edit_expected_date);
        edit_expected_date.setOnClickListener(new MyClickListener());
        edit_labels = (EditText) findViewById(R.id.edit_labels);
        edit_expiration_date2=(EditText)findViewById(R.id.edit_expiration_date2);
        plus_label = (TextView) findViewById(R.id.plus_label);
        labels_list = (RecyclerView) findViewById(R.id.labels_list);
        // The adapter gets the items list itself, so later additions to items show after
        // notifyDataSetChanged.
        adapter = new LabelRecyclerAdapter(this, items);
        labels_list.setLayoutManager(new com.garnedor.mep.singleClass.FlowLayoutManager());
        labels_list.setAdapter(adapter);
        // The plus button adds labels; btn_publish and newx share the publish handler
        // onClickListener2.
        plus_label.setOnClickListener(onClickListener);
        btn_publish.setOnClickListener(onClickListener2);
        newx.setOnClickListener(onClickListener2);
        text_qb = (TextView) findViewById(R.id.text_qb);
        text_qb.setOnClickListener(new MyClickListener());
        text_gr = (TextView) findViewById(R.id.text_gr);
        text_gr.setOnClickListener(new MyClickListener());
        text_qy = (TextView) findViewById(R.id.text_qy);
        text_qy.setOnClickListener(new MyClickListener());
        // Edit mode pre-fill: area name from the extra, address, and both dates formatted from the
        // stored values by TimeUtil.getDateToString3.
        if (source.equals("4")){
            edit_location.setText(getIntent().getStringExtra("areaName"));
            // A null address becomes the text "null" here; netUpdateDemand turns that text back
            // into an empty place.
            edit_expiration_date2.setText(objectBean.getAddress()+"");
            edit_expiration_date.setText(new TimeUtil().getDateToString3(objectBean.getDueDate())+"");
            // For demandType "3" the second date comes from the expected delivery date; otherwise
            // it comes from the expected completion date.
            if (demandType.equals("3")){
                edit_expected_date.setText(new TimeUtil().getDateToString3(objectBean.getExpectDeliveryDate())+"");
            }else {
                edit_expected_date.setText(new TimeUtil().getDateToString3(objectBean.getExpectCompleteDate())+"");
            }
            // Highlights the stored audience the same way the audience buttons do, with sy04 and
            // red text for the chosen one and sy23 and gray for the others; an unknown value
            // leaves str_szqx at 企业.
            if (objectBean.getAudienceOrientation().toString().equals("全部")) {
                str_szqx = "全部";
                text_qb.setBackgroundResource(R.mipmap.sy04);
                text_qb.setTextColor(getResources().getColor(R.color.text_red));
                text_gr.setBackgroundResource(R.mipmap.sy23);
                text_gr.setTextColor(getResources().getColor(R.color.text_gray1));
                text_qy.setBackgroundResource(R.mipmap.sy23);
                text_qy.setTextColor(getResources().getColor(R.color.text_gray1));
            }else if (objectBean.getAudienceOrientation().toString().equals("个人")){
                str_szqx = "个人";
                text_qb.setBackgroundResource(R.mipmap.sy23);
                text_qb.setTextColor(getResources().getColor(R.color.text_gray1));
                text_gr.setBackgroundResource(R.mipmap.sy04);
                text_gr.setTextColor(getResources().getColor(R.color.text_red));
                text_qy.setBackgroundResource(R.mipmap.sy23);
                text_qy.setTextColor(getResources().getColor(R.color.text_gray1));
            }else if (objectBean.getAudienceOrientation().toString().equals("企业")){
                str_szqx = "企业";
                text_qb.setBackgroundResource(R.mipmap.sy23);
                text_qb.setTextColor(getResources().getColor(R.color.text_gray1));
                text_gr.setBackgroundResource(R.mipmap.sy23);
                text_gr.setTextColor(getResources().getColor(R.color.text_gray1));
                text_qy.setBackgroundResource(R.mipmap.sy04);
                text_qy.setTextColor(getResources().getColor(R.color.text_red));
            }
            // Loads the original tag names into the label list before the adapter first draws it.
            for (int a=0;a<tagListBean.size();a++){
                items.add(tagListBean.get(a).getTagName().toString()+"");
            }
        }
    }

    /**
     * Called when the date picker is confirmed. It builds a padded date, writes it into the field
     * chosen by flag, then recomputes countDay from both fields.
     */
    @Override
    public void positiveListener() {
        String month;
        // Pads to two digits. For example, month 3 and day 7 become "03" and "07", so the date
        // reads year-03-07, which is the pattern dayToStamp parses.
        if (mTimePickerDialog.getMonth() < 10) {
            month = "0" + mTimePickerDialog.getMonth();
        } else {
            month = mTimePickerDialog.getMonth() + "";
        }
        String day;
        if (mTimePickerDialog.getDay() < 10) {
            day = "0" + mTimePickerDialog.getDay();
        } else {
            day = mTimePickerDialog.getDay() + "";
        }
        date = mTimePickerDialog.getYear() + "-" + month + "-" + day;
        if (flag) {
            edit_expiration_date.setText(date);
        } else {
            edit_expected_date.setText(date);
        }
        //期望成交日期-截止日期=countday
        try {
            long from = Long.parseLong(dayToStamp(edit_expected_date.getText().toString()));
            long to = Long.parseLong(dayToStamp(edit_expiration_date.getText().toString()));
            // Milliseconds divided by 86,400,000. For example, an expected date five days after
            // the deadline gives 432,000,000 / 86,400,000 = 5.
            countDay = (from - to) / (1000 * 60 * 60 * 24L) + "";
            Integer.parseInt(countDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancelling the picker leaves both date fields and countDay unchanged.
     */
    @Override
    public void negativeListener() {
    }

    /**
     * Parses a yyyy-MM-dd string at midnight in the device's default time zone and returns the
     * epoch milliseconds as decimal text. It throws ParseException when the text does not start
     * with that pattern, including on an empty string.
     */
    public static String dayToStamp(String time) throws ParseException {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = simpleDateFormat.parse(time);
        long ts = date.getTime();
        res = String.valueOf(ts);
        return res;
    }



    /**
     * Adds the trimmed text of edit_labels as a new label. It allows at most six labels, ignores
     * empty input, rejects exact duplicates, and clears the input in every case.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With exactly six labels the input is cleared and the limit toast is shown. With more
            // than six, which can happen when edit mode loads more stored tags, the inner size
            // check fails and the input is cleared with no toast.
            if (items.size() != 6) {
                String label = edit_labels.getText().toString().trim();
                boolean b = true;
                if (!(label.equals(""))) {
                    if (items.size() < 6) {
                        // The duplicate check is exact and case-sensitive; for example, "Steel"
                        // and "steel" are both accepted.
                        for (int a = 0; a < items.size(); a++) {
                            if (label.equals(items.get(a))) {
                                b = false;
                            }
                        }
                        if (b) {
                            items.add(label);
                            strLabel.add(label);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getApplicationContext(), "请勿添加重复标签", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                edit_labels.setText("");
            } else {
                edit_labels.setText("");
                Toast.makeText(getApplicationContext(), "最多只能添加6条标签", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private String delGalleryIds="";
    private String[] deletePosition;

    /**
     * Publish handler: validates the form, builds the label strings, then starts the background
     * encode-and-upload chain for either an update (source "4") or a new demand.
     */
    View.OnClickListener onClickListener2 =new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            Log.i("yudan","点击");
            // Joins the labels with commas. For example, ["a","b"] gives "a,b". With no labels the
            // loop does not run and labels keeps its earlier value, so the check below also tests
            // items.size().
            for (int i = 0; i < items.size(); i++) {
                if (i == 0) {
                    labels = items.get(i) + "";
                } else {
                    labels = labels + "," + items.get(i);
                }
            }
            // Location, both dates and at least one label are all required; otherwise only the
            // "fill in everything" toast is shown.
            if (!(edit_location.getText().toString().equals("")) && !(edit_expiration_date.getText().toString().equals("")) && !(edit_expected_date.getText().toString().equals("")) && !(labels.toString().equals("")) && (items.size() != 0)) {
                TimeUtil timeUtil = new TimeUtil();
                String time = timeUtil.getBjTime2();
                String time1 = "" + edit_expiration_date.getText().toString();
                TimeUtil timeUtil2 = new TimeUtil();
                // First check: the current time from getBjTime2 against the deadline. A false
                // result brings the toast that the deadline must be after today.
                boolean bool = timeUtil2.compareTwoTime("" + time, "" + time1);
                TimeUtil timeUtil3 = new TimeUtil();
                // Second check: the deadline against the expected date. A false result brings the
                // toast that the expected date must be after the deadline.
                boolean bool2 = timeUtil3.compareTwoTime("" + time1, "" + edit_expected_date.getText().toString());
                if (bool && bool2) {
                    if (source.equals("4")) {
                        // Collects the positions in the adapter's list whose names equal an
                        // original tag name; the remaining entries are labels added on this page.
                        List<String> itenList = adapter.getItems();
                        List<Integer> item = new ArrayList<>();
                        Log.e(TAG, "itenList=" + itenList.size());
                        for (int a = 0; a < itenList.size(); a++) {
                            for (int b = 0; b < tagListBean2.size(); b++) {
                                if (itenList.get(a).toString().equals(tagListBean2.get(b).getTagName().toString())) {
                                    item.add(a);
                                }
                            }
                        }
                        // 添加进 temp 数组
                        int temp[] = new int[item.size()];
                        for (int a = 0; a < item.size(); a++) {
                            temp[a] = item.get(a);
                        }
                        //排序
                        for (int i = 0; i < temp.length; i++) {
                            for (int j = i + 1; j < temp.length; j++) {
                                if (temp[i] < temp[j]) {
                                    int t = temp[i];
                                    temp[i] = temp[j];
                                    temp[j] = t;
                                }
                            }
                        }
                        Log.e(TAG, "temp=" + temp.length);
                        Log.e(TAG, "itenList=" + itenList.size());
                        for (int a = 0; a < temp.length; a++) {
                            Log.e(TAG, "A=" + a);
                            Log.e(TAG, "temp=" + temp[a]);
                        }
                        for (int a = 0; a < temp.length; a++) {
                            Log.e(TAG, "tempA=" + temp[a]);
                            // temp[a] is an int, so this is List.remove(int) and removes by
                            // position, not by value.
                            itenList.remove(temp[a]);
                        }
                        Log.e(TAG, "删除后itenList=" + itenList.size());
                        // The remaining new labels are trimmed and joined into labels2. With none
                        // left, labels2 keeps its earlier value.
                        for (int a = 0; a < itenList.size(); a++) {
                            if (a == 0) {
                                labels2 = "" + itenList.get(a).trim().toString();
                            } else {
                                labels2 = labels2 + "," + itenList.get(a).trim().toString();
                            }
                        }
                        // Every entry of adapter.getItems2() that equals an original tag name adds
                        // that tag's id. For example, tags {id 8 "old", id 9 "old2"} and getItems2
                        // ["old2"] give labels3 "9". It is reset first so repeated publishes do
                        // not accumulate ids.
                        List<String> itenList2 = adapter.getItems2();
                        labels3 = "";
                        for (int a = 0; a < itenList2.size(); a++) {
                            for (int b = 0; b < tagListBean2.size(); b++) {
                                if (itenList2.get(a).toString().equals(tagListBean2.get(b).getTagName().toString())) {
                                    if (labels3.equals("")) {
                                        labels3 = "" + tagListBean2.get(b).getId();
                                    } else {
                                        labels3 = labels3 + "," + tagListBean2.get(b).getId();
                                    }
                                }
                            }
                        }
                        // Opens the shared progress state; the handler, the catch blocks and
                        // showSuccessDialog close it again.
                        StartActivity.close = false;
                        showProgress.showProgress(PublishDetails2Activity.this);
                        // The path extra holds a bracketed list text. Removing "[", "]" and spaces
                        // and splitting on commas turns, for example, "[/a.jpg, /b.jpg]" into the
                        // two paths /a.jpg and /b.jpg.
                        String path1 = (String) getIntent().getSerializableExtra("path");
                        String pic=path1.replace("[","");
                        String pic1=pic.replace("]","");
                        String pictures=pic1.replace(" ","");
                        final String[] temps=pictures.split(",");
                        // Encoding runs off the main thread. The network Runnable is started from
                        // this thread only after the loop, so picture is complete before it is
                        // read.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Waits 500 ms before encoding; an interrupt during this wait
                                    // skips both the encoding and the request.
                                    Thread.sleep(500);
                                    for (int i=0;i<temps.length;i++){
                                        Log.i("yudan","temps=="+temps[i]);
                                        File file = new File(temps[i]);
                                        try {
                                            // available() on a freshly opened file stream serves
                                            // as the file size in bytes. A missing file is logged
                                            // and skipped, and the loop continues with the next
                                            // path.
                                            FileInputStream fi = new FileInputStream(file);
                                            int size = fi.available();
                                            fi.close();
                                            // Files over 500,000 bytes are decoded and resized by
                                            // Bimp.revitionImageSize and re-encoded at quality 80;
                                            // smaller files go through
                                            // CompanyVerifyActivity.getImageStr unchanged. Either
                                            // way the entries join as "jpg:x,jpg:y".
                                            if (size > 500000) {
                                                Log.e(TAG, "大于2000000");
                                                Bitmap bit = Bimp.revitionImageSize(temps[i]);
                                                if (i == 0) {
                                                    picture = "jpg:" + MineFragment.bitmapToBase64(bit, 80);
                                                } else {
                                                    picture = picture + ",jpg:" + MineFragment.bitmapToBase64(bit, 80);
                                                }
                                                // Releases the resized bitmap's pixel memory once
                                                // its string has been appended.
                                                bit.recycle();
                                            } else {
                                                Log.e(TAG, "小于2000000");
                                                if (i == 0) {
                                                    picture = "jpg:" + CompanyVerifyActivity.getImageStr(temps[i]);
                                                } else {
                                                    picture = picture + ",jpg:" + CompanyVerifyActivity.getImageStr(temps[i]);
                                                }
                                            }
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    new Thread(netUpdateDemand).start();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        // New-demand path: same progress handling and encoding, but the images
                        // come from Bimp's static lists and the request goes to netAddDemand.
                        StartActivity.close = false;
                        showProgress.showProgress(PublishDetails2Activity.this);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    // The count comes from Bimp.bmp but the paths from Bimp.drr,
                                    // so drr needs at least as many entries as bmp.
                                    for (int i=0;i<Bimp.bmp.size();i++){
                                        File file = new File(Bimp.drr.get(i));
                                        try {
                                            FileInputStream fi = new FileInputStream(file);
                                            int size = fi.available();
                                            fi.close();
                                            if (size > 500000) {
                                                Log.e(TAG, "大于2000000");
                                                Bitmap bit = Bimp.revitionImageSize(Bimp.drr.get(i));
                                                if (i == 0) {
                                                    picture = "jpg:" + MineFragment.bitmapToBase64(bit, 80);
                                                } else {
                                                    picture = picture + ",jpg:" + MineFragment.bitmapToBase64(bit, 80);
                                                }
                                            } else {
                                                if (i == 0) {
                                                    picture = "jpg:" + CompanyVerifyActivity.getImageStr(Bimp.drr.get(i));
                                                } else {
                                                    picture = picture + ",jpg:" + CompanyVerifyActivity.getImageStr(Bimp.drr.get(i));
                                                }
                                            }
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    new Thread(netAddDemand).start();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                } else {
                    if (!bool) {
                        Toast.makeText(getApplicationContext(), "截止日期必须大于今天", Toast.LENGTH_SHORT).show();
                    }
                    if (!bool2) {
                        Toast.makeText(getApplicationContext(), "期望完成日期必须大于截止日期", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "请填写完整发布资料", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Created on the main thread during construction, so it runs messages from the network threads
     * there. what 0 carries the add result and what 1 carries the update result, each with retCode
     * and retMessage in the data bundle.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Closes the progress state before any retCode is handled: it finishes the
                    // dialog activity without an animation if one exists, otherwise it sets
                    // StartActivity.close to true.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    Bundle b = msg.getData();
                    String retCode = b.getString("retCode");
                    String retMessage = b.getString("retMessage");
                    // 200 shows the success dialog, 4005 shows the server message, 9999 shows a
                    // generic system error, and 8888 sends the user to login. Any other code only
                    // closes the progress state.
                    if (retCode.equals("200")) {
                        showSuccessDialog();
                        Toast.makeText(getApplicationContext(), "发布订单成功", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("4005")) {
                        Toast.makeText(getApplicationContext(), retMessage + "", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        // NEW_TASK with CLEAR_TASK removes every activity in the task before
                        // LoginActivity starts, and the status extra "diaoxian" tells the login
                        // screen why it was opened.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                case 1:
                    Bundle b2 = msg.getData();
                    String retCode2 = b2.getString("retCode");
                    String retMessage2 = b2.getString("retMessage");
                    // On 200 the progress state is closed inside showSuccessDialog, which is why
                    // only the other branches close it here.
                    if (retCode2.equals("200")) {
                        showSuccessDialog();
                        Toast.makeText(getApplicationContext(), "修改订单成功", Toast.LENGTH_SHORT).show();
                    } else if (retCode2.equals("4005")) {
                        if (DialogActivity.dialogActivity != null) {
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        } else {
                            StartActivity.close = true;
                        }
                        Toast.makeText(getApplicationContext(), retMessage2 + "", Toast.LENGTH_SHORT).show();
                    } else if (retCode2.equals("9999")) {
                        if (DialogActivity.dialogActivity != null) {
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        } else {
                            StartActivity.close = true;
                        }
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode2.equals("8888")) {
                        if (DialogActivity.dialogActivity != null) {
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        } else {
                            StartActivity.close = true;
                        }
                        Intent intent2 = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent2.putExtra("status", "diaoxian");
                        startActivity(intent2);
                    } else {
                        if (DialogActivity.dialogActivity != null) {
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        } else {
                            StartActivity.close = true;
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Sends a new demand: reads the form state on a worker thread, posts it as a form, and passes
     * retCode and retMessage to handler as what 0.
     */
    Runnable netAddDemand = new Runnable() {
        public void run() {
            Log.e(TAG, "saId=" + MainActivity.saId);
            Log.e(TAG, "demandType=" + demandType);
            Log.e(TAG, "title=" + getIntent().getStringExtra("title"));
            Log.e(TAG, "describe=" + getIntent().getStringExtra("describe"));
            Log.e(TAG, "material=" + getIntent().getStringExtra("material"));
            Log.e(TAG, "num=" + getIntent().getStringExtra("num"));
            Log.e(TAG, "unit=" + getIntent().getStringExtra("unit"));
            Log.e(TAG, "place=" + city);
            Log.e(TAG, "offerendTime=" + edit_expiration_date.getText().toString());
            Log.e(TAG, "expectReceiveTime=" + edit_expected_date.getText().toString());
            Log.e(TAG, "audienceOrientation=" + str_szqx);
            Log.e(TAG, "label=" + labels);
            Log.e(TAG, "areaId2=" + CityId1);
            Log.e(TAG, "areaId3=" + CityId2);
            Log.e(TAG, "menuId=" + demandType);
            // Copies the address field into expiration_date2 before it is sent as place.
            if (edit_expiration_date2.getText() != null && !edit_expiration_date2.getText().equals("null")) {
                expiration_date2 = "" + edit_expiration_date2.getText();
            } else {
                expiration_date2 = "";
            }
            Log.e(TAG, "expiration_date2=" + expiration_date2);
            // A fresh UUID per request; sign is EncryptionHelper.getStringSHA512 over that UUID
            // followed by MainActivity.token.
            String uuid = UUID.randomUUID().toString();
            // Appending "" turns an absent extra (null) into the text "null", so
            // FormBody.Builder.add never receives a null value.
            RequestBody body = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("demandType", demandType + "")
                    .add("title", getIntent().getStringExtra("title") + "")
                    .add("describe", getIntent().getStringExtra("describe") + "")
                    .add("material", getIntent().getStringExtra("material") + "")
                    .add("num", getIntent().getStringExtra("num") + "")
                    .add("unit", getIntent().getStringExtra("unit") + "")
                    .add("place", expiration_date2 + "")//,地址
                    .add("offerendTime", edit_expiration_date.getText().toString() + "")//,截止日期
                    .add("expectReceiveTime", edit_expected_date.getText().toString() + "")//,期望日期
                    .add("audienceOrientation", str_szqx + "")//,有企业，个人，全部
                    .add("label", labels + "")//,标签
                    .add("areaId1", "1")
                    .add("areaId2", CityId1 + "")
                    .add("areaId3", CityId2 + "")
                    .add("menuId", demandType2 + "")
                    .add("galleryCorrelationIds", "")
                    .add("mepCoin", "")
                    .add("imageList", picture + "")
                    .build();
            // Posts to Urls.addDemand2 with a form-encoded body.
            Request request = new Request.Builder()
                    .url(Urls.addDemand2)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(body)
                    .build();
            try {
                // execute() blocks, which is why this Runnable runs on its own thread rather than
                // on the main thread.
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx response is closed and turned into an IOException, so it goes through
                // the same catch as a network failure.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e(TAG, "发布订单：" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                // getString throws JSONException when a key is missing, and the second catch below
                // handles that.
                String retCode = jsonObject.getString("retCode");
                String retMessage = jsonObject.getString("retMessage");
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("retCode", retCode);
                b.putString("retMessage", retMessage);
                msg.setData(b);
                msg.what = 0;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "失败：" + e);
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
     * Sends an update of the existing demand with objectBean's id. Only the new labels, the tag
     * ids to remove, the gallery ids to remove and the newly chosen images are posted; the result
     * goes to handler as what 1.
     */
    Runnable netUpdateDemand = new Runnable() {
        public void run() {
            Log.e(TAG, "picture="+picture);
            Log.e(TAG, "saId=" + MainActivity.saId);
            Log.e(TAG, "demandType=" + demandType);
            Log.e(TAG, "title=" + getIntent().getStringExtra("title"));
            Log.e(TAG, "describe=" + getIntent().getStringExtra("describe"));
            Log.e(TAG, "material=" + getIntent().getStringExtra("material"));
            Log.e(TAG, "num=" + getIntent().getStringExtra("num"));
            Log.e(TAG, "unit=" + getIntent().getStringExtra("unit"));
            Log.e(TAG, "place=" + edit_expiration_date2.getText());
            Log.e(TAG, "offerendTime=" + edit_expiration_date.getText().toString());
            Log.e(TAG, "expectReceiveTime=" + edit_expected_date.getText().toString());
            Log.e(TAG, "audienceOrientation=" + str_szqx);
            Log.e(TAG, "label=" + labels);
            Log.e(TAG, "areaId2=" + CityId1);
            Log.e(TAG, "areaId3=" + CityId2);
            Log.e(TAG, "menuId=" + demandType);
            // Text that reads "null", such as a null address pre-filled by initView, is sent as an
            // empty place.
            if (edit_expiration_date2.getText()!=null&&!edit_expiration_date2.getText().toString().equals("null")){
                expiration_date2=""+edit_expiration_date2.getText();
            }else {
                expiration_date2="";
            }
            String uuid = UUID.randomUUID().toString();
            // label carries labels2 (new labels only), delTagIds carries labels3 and delGalleryIds
            // carries the removed images, so tags and images already stored are not sent again.
            RequestBody body = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("demandType", demandType + "")
                    .add("demandId", objectBean.getId()+"")
                    .add("title", getIntent().getStringExtra("title")+"")
                    .add("material", getIntent().getStringExtra("material")+"")
                    .add("num", getIntent().getStringExtra("num")+"")
                    .add("describe", getIntent().getStringExtra("describe")+"")
                    .add("unit", getIntent().getStringExtra("unit")+"")
                    .add("place", expiration_date2+"")//,地址
                    .add("offerendTime", edit_expiration_date.getText().toString()+"")//,截止日期
                    .add("audienceOrientation", str_szqx+"")//,有企业，个人，全部
                    .add("expectReceiveTime", edit_expected_date.getText().toString()+"")//,期望日期
                    .add("areaId1", "1")
                    .add("areaId2", CityId1+"")
                    .add("areaId3", CityId2+"")
                    .add("menuId", demandType2+"")
                    .add("label", labels2 + "")//,标签
                    .add("delTagIds", labels3 + "")//,标签
                    .add("delGalleryIds", delGalleryIds + "")//,图片
                    .add("imageList",picture+"")//图片
                    .add("galleryCorrelationIds", "")
                    .build();
            // Posts to Urls.updateDemand; the response handling matches netAddDemand except that
            // the message uses what 1.
            Request request = new Request.Builder()
                    .url(Urls.updateDemand)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(body)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e(TAG, "修改订单：" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode = jsonObject.getString("retCode");
                String retMessage = jsonObject.getString("retMessage");
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("retCode", retCode);
                b.putString("retMessage", retMessage);
                msg.setData(b);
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
     * Shared listener for the location field, both date fields and the three audience buttons,
     * dispatched by view id.
     */
    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_location:
                    Log.e(TAG, "111111111111111");
                    Intent intent = new Intent(PublishDetails2Activity.this, RegionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "发布");
                    intent.putExtras(bundle);
                    // Request code 5 is the one onActivityResult checks for the region result.
                    startActivityForResult(intent, 5);
                    break;
                case R.id.edit_expiration_date:
                    Log.e(TAG, "点击点击点击");
                    // flag tells positiveListener to write into the deadline field; the
                    // expected-date case below clears it.
                    flag = true;
                    mTimePickerDialog.showDatePickerDialog();
                    break;
                case R.id.edit_expected_date:
                    flag = false;
                    mTimePickerDialog.showDatePickerDialog();
                    break;
                // Each audience button sets str_szqx and highlights itself with sy04 and red text
                // while the other two get sy23 and gray.
                case R.id.text_gr:
                    Log.e(TAG, "个人");
                    str_szqx = "个人";
                    text_qb.setBackgroundResource(R.mipmap.sy23);
                    text_qb.setTextColor(getResources().getColor(R.color.text_gray1));
                    text_gr.setBackgroundResource(R.mipmap.sy04);
                    text_gr.setTextColor(getResources().getColor(R.color.text_red));
                    text_qy.setBackgroundResource(R.mipmap.sy23);
                    text_qy.setTextColor(getResources().getColor(R.color.text_gray1));
                    break;
                case R.id.text_qy:
                    Log.e(TAG, "企业");
                    str_szqx = "企业";
                    text_qb.setBackgroundResource(R.mipmap.sy23);
                    text_qb.setTextColor(getResources().getColor(R.color.text_gray1));
                    text_gr.setBackgroundResource(R.mipmap.sy23);
                    text_gr.setTextColor(getResources().getColor(R.color.text_gray1));
                    text_qy.setBackgroundResource(R.mipmap.sy04);
                    text_qy.setTextColor(getResources().getColor(R.color.text_red));
                    break;
                case R.id.text_qb:
                    Log.e(TAG, "全部");
                    str_szqx = "全部";
                    text_qb.setBackgroundResource(R.mipmap.sy04);
                    text_qb.setTextColor(getResources().getColor(R.color.text_red));
                    text_gr.setBackgroundResource(R.mipmap.sy23);
                    text_gr.setTextColor(getResources().getColor(R.color.text_gray1));
                    text_qy.setBackgroundResource(R.mipmap.sy23);
                    text_qy.setTextColor(getResources().getColor(R.color.text_gray1));
                    break;

            }
        }
    }

    /**
     * Reads the region chosen in RegionActivity: names for display and ids for the request's
     * areaId2 and areaId3.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 5 with result code 1 carries a region; any other result leaves the location
        // unchanged.
        if (requestCode == 5 && resultCode == 1) {
            City1 = data.getStringExtra("City1");
            City2 = data.getStringExtra("City2");

            CityId1 = data.getStringExtra("CityId1");
            CityId2 = data.getStringExtra("CityId2");

            // Shows the finer level when present. For example, City1 "A" with City2 "" shows "A",
            // and City2 "B" shows "B".
            if (City2.equals("")) {
                city = City1;
            } else {
                city = City2;
            }
            edit_location.setText(city);
        }
    }

    /**
     * Shows the success dialog after a 200 result and closes the progress state.
     */
    private void showSuccessDialog() {
        final Dialog dialog = new Dialog(PublishDetails2Activity.this, R.style.dialog);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.personal_verify_dialog2, null);
        dialog.setContentView(view);
        // The dialog can only be dismissed with its ok button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Finishes the previous form page through its static instance and then this page,
                // returning past both steps of the form.
                PublishDetailsActivity.publishDetailsActivity.finish();
                finish();
            }
        });
        dialog.show();
        if (DialogActivity.dialogActivity != null) {
            DialogActivity.dialogActivity.finish();
            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
        } else {
            StartActivity.close = true;
        }
    }

    /**
     * Reports this page's resume to the Umeng analytics agent, paired with onPause below.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Reports the pause that closes the analytics session opened in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
