/*
 * Runs the screen for publishing a listing: the user picks images or videos, enters a title and
 * description, picks a region, expected delivery date, audience and labels, then submits. Picked
 * paths are kept in the shared Bimp.drr list. GridAdapter.loading decodes each entry at or past
 * Bimp.max into Bimp.bmp and starts upLoadImage for it. Upload progress and server replies come
 * back as messages to handler2 on the main thread, which records per-slot state in the static
 * PublishOrderActivity arrays and the returned URLs in PublishOrderActivity.fileArray. The submit
 * listener orders those URLs, validates the form and runs networkTask; handler2 then turns its
 * result code into a success dialog, a toast or a jump to LoginActivity.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.TimePickerDialog;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.FlowLayoutManager;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.singleClass.SpaceItemDecoration;
import com.garnedor.mep.uploadImage.Bimp;
import com.garnedor.mep.uploadImage.FileUtils;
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
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishPurchaseActivity extends AppCompatActivity implements TimePickerDialog.TimePickerDialogInterface {


    /**
     * Request code handled by the first case of onActivityResult, where a successful result
     * appends path to Bimp.drr while the list holds fewer than 10 entries.
     */
    private static final int TAKE_PICTURE = 0x000000;
    private ImageView back;
    private EditText edit_title;
    private EditText description;
    private TextView location;
    private TextView edit_expiration_date;
    private TextView text_qb;
    private TextView text_qy;
    private TextView text_gr;
    private TimePickerDialog mTimePickerDialog;
    /**
     * Last date confirmed in the picker, built by positiveListener as year, two-digit month and
     * two-digit day joined by dashes.
     */
    private String date = "";
    private TextView btn_publish;
    private EditText shouhuo;
    private TextView text_loc;
    private TextView yixuan;
    private TextView rl_list;
    private ImageView shuoming;
    private TextView publish_btn;
    private MyGridView gallary;
    private GridAdapter adapter2;
    /**
     * Rebuilt from fileArray on every submit tap and sent as the ImageUrl JSON array, so its order
     * must match the order of the grid cells.
     */
    private List<String> imageUrlArray = new ArrayList<>();
    private Gson gson;
    /**
     * Cleared and refilled from LabelActivity.checkId on every submit tap, then sent as the tagId
     * JSON array.
     */
    private List<String> tagId = new ArrayList<>();
    private List<String> customLabel = new ArrayList<>();
    private String infoMstIndustryId = "";
    private String customIndustry = "";
    private RecyclerView labels_list;
    private RecyclerView labels_list2;
    private String City1 = "";
    private String City2 = "";
    private String CityId1 = "";
    private String CityId2 = "";
    private String includingMaterial = "";
    private String includingTax = "";
    private String includingFreightage = "";
    /**
     * Holds one of three fixed audience values, switched by the text_qb, text_qy and text_gr
     * buttons and sent unchanged in the publish form.
     */
    private String audienceOrientation = "";
    private List<ProgressBar> bars = new ArrayList<>();
    private TextView add_label;
    private AutoLinearLayout ll_keyboard;
    private AutoLinearLayout ll_label;
    private EditText edit_label;
    private LabelRecyclerAdapter adapter;
    private LabelRecyclerAdapter2 adapter3;
    /**
     * Appended to Bimp.drr when the TAKE_PICTURE request returns RESULT_OK.
     */
    private String path = "";
    /**
     * Tag names from networkTask2, parallel to Ids: the name and id at the same index describe the
     * same tag. Also used to reject a custom label that repeats a fetched one.
     */
    private List<String> labels = new ArrayList<>();
    private List<String> Ids = new ArrayList<>();
    private InputMethodManager imm;
    private View activityRootView;
    private int screenHeight = 0;// screen height
    private int keyHeight = 0; // soft keyboard height threshold
    /**
     * Replaced by a new single-pair map on every successful upload reply and appended to
     * fileArray, so each element added here holds one key and one URL.
     */
    private Map<String, String> fileMap;
    private boolean ifAddLable = false;
    /**
     * Orders fileArray keys by numeric value rather than as text, so "9" sorts before "10"; plain
     * string order would put "10" first. A key that is not a decimal integer throws
     * NumberFormatException.
     */
    private final Comparator<String> keyOrder = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            // Integer.valueOf boxes both sides; compareTo then gives negative, zero or positive in
            // numeric order.
            return Integer.valueOf(lhs).compareTo(Integer.valueOf(rhs));
        }
    };


    /**
     * Main-thread handler that all background work reports to. what 1 is an upload error, 2 an
     * upload reply, 3 an upload progress tick, 4 a per-cell progress redraw, 5 a plain grid
     * refresh, 6 the publish reply and 7 the popular-tag reply. Upload messages carry the slot
     * index in arg2, except message 4, which carries it in arg1.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by the upload callback when the reply is not successful; it only shows a
                // toast, and the retry is scheduled separately.
                case 1:
                    Toast.makeText(PublishPurchaseActivity.this, "\u7cfb\u7edf\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // obj holds the raw body string placed there by sendMessage.
                    String responseData = msg.obj.toString();
                    Log.i("yudan", "\u4e0a\u4f20\u56fe\u7247==" + responseData);
                    try {
                        JSONObject object = new JSONObject(responseData);
                        String retCode = object.getString("retCode");
                        if (retCode.equals("200")) {
                            // Marking the slot with 200 lets message 4 hide its progress bar and
                            // move isUpload for that slot to the finished state 2.
                            PublishOrderActivity.imageResults[msg.arg2] = 200;
                            JSONArray filePath = object.getJSONArray("filePath");
                            fileMap = new HashMap<>();
                            // The key is the slot index plus the current PhotoActivity.i, written
                            // as a decimal string. With uploads in slots 0, 1 and 2 and no
                            // deletion yet the keys are "0", "1" and "2". After one deletion i is
                            // 1, so the next upload, in slot 2, gets key "3". Keys therefore keep
                            // rising in grid order, and only the first entry of filePath is kept.
                            fileMap.put(msg.arg2 + com.garnedor.mep.uploadImage.PhotoActivity.i + "", (String) filePath.get(0));
                            PublishOrderActivity.fileArray.add(fileMap);
                        } else if (retCode.equals("9999")) {
                            Toast.makeText(getApplicationContext(), "\u7cfb\u7edf\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                        } else if (retCode.equals("8888")) {
                            // NEW_TASK together with CLEAR_TASK drops every activity in the task,
                            // so LoginActivity becomes its only screen. The same jump is used for
                            // code 8888 in messages 6 and 7.
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("status", "diaoxian");
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 3:
                    // arg1 is the percentage computed in the progress callback of upLoadImage,
                    // already cut to an int by sendMessage.
                    int progress = msg.arg1;
                    int index = msg.arg2;
                    // State 1 means the upload is running; getView reacts to it by sending message
                    // 4 with the cell's progress bar.
                    PublishOrderActivity.isUpload[msg.arg2] = 1;
                    PublishOrderActivity.longProgress[msg.arg2] = msg.arg1;
                    // Redrawing the grid is what pushes the new percentage into the bar, through
                    // getView and message 4.
                    adapter2.notifyDataSetChanged();
                    break;
                case 4:
                    // obj is the ProgressBar of the cell being drawn, and arg1 is its slot index.
                    ProgressBar progressbar = (ProgressBar) msg.obj;
                    progressbar.setProgress((int) PublishOrderActivity.longProgress[msg.arg1]);
                    // Only the server reply, not 100 percent sent, ends the upload: the bar is
                    // hidden and the slot moves to state 2 once message 2 has stored code 200.
                    if (PublishOrderActivity.imageResults[msg.arg1] == 200) {
                        progressbar.setVisibility(View.GONE);
                        PublishOrderActivity.isUpload[msg.arg1] = 2;
                    }
                    // If any slot has sent all bytes but has no reply yet, a refresh is scheduled
                    // 500 ms later. That refresh calls getView, which sends message 4 again, so
                    // the grid polls until every such slot reaches state 2. Only one refresh is
                    // scheduled per pass because of the break.
                    for (int i = 0; i < PublishOrderActivity.isUpload.length; i++) {
                        if (PublishOrderActivity.isUpload[i] != 2 && PublishOrderActivity.longProgress[i] == 100) {
                            // The delay runs on a new thread so the main thread is not blocked;
                            // message 5 then refreshes the grid on the main thread.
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
                    break;
                // Delayed refresh from the polling in message 4.
                case 5:
                    adapter2.notifyDataSetChanged();
                    break;
                // Publish reply from networkTask; the result code is in the data bundle rather
                // than in obj.
                case 6:
                    Bundle data = msg.getData();
                    String retCode = data.getString("retCode");
                    // Code 200 opens the success dialog, whose OK button finishes this activity;
                    // 9999, 8888 and 4005 each get their own reaction, and any other code only
                    // closes the progress screen.
                    if (retCode.equals("200")) {
                        showSuccessDialog();
                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "\u7cfb\u7edf\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    } else if (retCode.equals("4005")) {
                        Toast.makeText(getApplicationContext(), "\u671f\u671b\u6536\u8d27\u65e5\u671f\u4e0d\u53ef\u4ee5\u8d85\u8fc790\u5929", Toast.LENGTH_SHORT).show();
                    }

                    // Runs for every result code. The activity referenced by
                    // DialogActivity.dialogActivity is finished without a transition when it
                    // exists; otherwise StartActivity.close is raised. The submit listener lowers
                    // that flag before the request starts, and networkTask's catch blocks do the
                    // same closing on failure.
                    if(DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else {
                        StartActivity.close=true;
                    }
                    break;
                // Popular-tag reply from networkTask2; labels and Ids are already filled when this
                // arrives.
                case 7:
                    Bundle data2 = msg.getData();
                    String retCode2 = data2.getString("retCode");
                    if (retCode2.equals("200")) {
                        // The adapter shares the labels list itself, so a later networkTask2 run,
                        // which clears and refills it, changes what this adapter shows.
                        adapter = new LabelRecyclerAdapter(PublishPurchaseActivity.this, labels);
                        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
                        labels_list.addItemDecoration(new SpaceItemDecoration(10));
                        labels_list.setLayoutManager(flowLayoutManager);
                        labels_list.setHasFixedSize(true);
                        labels_list.setAdapter(adapter);

                        // A tap on the label row opens the soft keyboard and the input row, then
                        // wires add_label. Because the wiring happens inside this tap, the add
                        // button does nothing until the row has been tapped once.
                        ll_label.setOnClickListener(new OnMultiClickListener() {
                            @Override
                            public void onMultiClick(View v) {
                                // toggleSoftInput shows the keyboard when hidden and hides it when
                                // shown, so the same call both opens it here and closes it after
                                // an add.
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                ll_keyboard.setVisibility(View.VISIBLE);
                                ifAddLable = true;
                                ll_keyboard.requestFocus();


                                add_label.setOnClickListener(new OnMultiClickListener() {
                                    @Override
                                    public void onMultiClick(View v) {
                                        // The trimmed text must be non-empty and at most 15
                                        // characters; each case ends with a toast and leaves the
                                        // input open.
                                        if (edit_label.getText().toString().trim().equals("")) {
                                            Toast.makeText(getApplicationContext(), "\u5185\u5bb9\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
                                        } else if (edit_label.getText().toString().trim().length() > 15) {
                                            Toast.makeText(getApplicationContext(), "\u4e0d\u80fd\u5927\u4e8e15\u5b57", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Checked popular labels and custom labels together
                                            // are capped at 10, so a new custom label is taken
                                            // only while the sum is 9 or less.
                                            if (LabelRecyclerAdapter.checkedLabels.size() + LabelRecyclerAdapter.checkedLabels2.size() < 10) {
                                                boolean isExisted = false;
                                                // Only the fetched popular names in labels are
                                                // compared; a repeat of a custom label already in
                                                // checkedLabels2 is not caught here.
                                                for (int i = 0; i < labels.size(); i++) {
                                                    if (edit_label.getText().toString().trim().equals(labels.get(i))) {
                                                        isExisted = true;
                                                        break;
                                                    }
                                                }
                                                if (isExisted) {
                                                    Toast.makeText(getApplicationContext(), "\u60a8\u6dfb\u52a0\u7684\u6807\u7b7e\u5df2\u5b58\u5728", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // Custom labels live in the static checkedLabels2
                                                    // list, which networkTask sends as customLabel and
                                                    // onActivityResult counts for the selected total.
                                                    LabelRecyclerAdapter.checkedLabels2.add(edit_label.getText().toString().trim());
                                                    // The second list gets a new adapter over
                                                    // checkedLabels2 on each add, instead of a change
                                                    // notice on an existing one.
                                                    adapter3 = new LabelRecyclerAdapter2(PublishPurchaseActivity.this, LabelRecyclerAdapter.checkedLabels2);
                                                    FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
                                                    labels_list2.addItemDecoration(new SpaceItemDecoration(10));
                                                    labels_list2.setLayoutManager(flowLayoutManager);
                                                    labels_list2.setHasFixedSize(true);
                                                    labels_list2.setAdapter(adapter3);

                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "\u60a8\u53ea\u80fd\u9009\u62e9\u5341\u4e2a\u6807\u7b7e", Toast.LENGTH_SHORT).show();
                                            }
                                            // Runs after every add attempt that got past the empty
                                            // and length checks, including a duplicate or the
                                            // limit, so the keyboard and input row close and the
                                            // field is emptied.
                                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            ll_keyboard.setVisibility(View.GONE);
                                            edit_label.setText("");

                                        }
                                    }
                                });
                            }
                        });
                    } else if (retCode2.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "\u7cfb\u7edf\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                    } else if (retCode2.equals("8888")) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before Init and initView, since both look up views by id.
        setContentView(R.layout.activity_publish_purchase);
        // reset the shared image state
        Bimp.bmp.clear();
        // Bimp.drr and Bimp.max are cleared before Init because Init calls adapter2.update, whose
        // loader reads both right away.
        Bimp.drr.clear();
        Bimp.max = 0;
        // Resetting the counter makes upload keys equal plain slot numbers again for this screen.
        com.garnedor.mep.uploadImage.PhotoActivity.i = 0;
        // Replacing the VM policy with one built from an empty builder turns off every VM check,
        // including the file URI exposure check that API 24 turns on by default.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // The label selections are static and survive between screens, so they are emptied here
        // and again in onDestroy.
        LabelRecyclerAdapter.checkedLabels.clear();
        LabelRecyclerAdapter.checkedLabels2.clear();
        LabelRecyclerAdapter.checkedPosition.clear();
        // Any URLs left in fileArray by an earlier screen would otherwise be sent with this
        // publish and break the image count check on submit.
        PublishOrderActivity.fileArray.clear();

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        activityRootView = findViewById(R.id.root_layout);
        // keyHeight is a third of the screen height, for example 640 for a 1920-pixel display.
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 3;

        // Init runs first so adapter2 exists before onRestart can call it; initView must run
        // before the hints below because it assigns description and edit_title.
        Init();
        initView();

        // The hint is four escaped characters, a space and an asterisk, six characters in all, so
        // the span from 5 to 6 colors only the asterisk red.
        String str = "\u63cf\u8ff0\u4e00\u4e0b *";
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        style.setSpan(new ForegroundColorSpan(Color.RED), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        description.setHint(style);

        // Here five escaped characters come before the space, so the asterisk sits at index 6 and
        // the span 6 to 7 colors only it.
        String str2 = "\u8bf7\u8f93\u5165\u6807\u9898 *";
        SpannableStringBuilder style2 = new SpannableStringBuilder(str2);
        style2.setSpan(new ForegroundColorSpan(Color.RED), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        edit_title.setHint(style2);

    }

    /**
     * Sets up the image picker grid.
     */
    public void Init() {

        gallary = (MyGridView) findViewById(R.id.gallary);
        gallary.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter2 = new GridAdapter(this);
        adapter2.update();
        gallary.setAdapter(adapter2);
        gallary.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The grid has one more cell than decoded items; the cell at index Bimp.bmp.size()
                // is the add cell and opens the source picker.
                if (position == Bimp.bmp.size()) {
                    new PopupWindows(PublishPurchaseActivity.this, gallary);
                } else {
                    // Any other cell opens PhotoActivity for that index with the current isUpload
                    // array, so the preview can see which slots are still uploading.
                    Intent intent = new Intent(PublishPurchaseActivity.this,
                            com.garnedor.mep.uploadImage.PhotoActivity.class);
                    intent.putExtra("ID", position);
                    intent.putExtra("index", "0");
                    intent.putExtra("isUpload", PublishOrderActivity.isUpload);
                    startActivityForResult(intent, 1);
                }
            }
        });

    }


    /**
     * Looks up the form views and wires their listeners; it also sets the default audience, so a
     * publish without touching the audience buttons sends that value.
     */
    private void initView() {
        shouhuo = (EditText) findViewById(R.id.shouhuo);
        text_loc = (TextView) findViewById(R.id.text_loc);
        shuoming = (ImageView) findViewById(R.id.shuoming);
        shuoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help dialog is a static helper of PublishOrderActivity that takes this
                // activity as its context.
                PublishOrderActivity.showShuomingDialog(PublishPurchaseActivity.this);
            }
        });
        yixuan = (TextView) findViewById(R.id.yixuan);
        rl_list = (TextView) findViewById(R.id.rl_list);
        // The label row opens LabelActivity with request code 8; its result updates the selected
        // count text.
        rl_list.setOnClickListener(onClickListener);
        back = (ImageView) findViewById(R.id.back);
        // The back arrow asks for confirmation through giveUP, just like the system back key.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                giveUP();
            }
        });
        // This activity is passed as the TimePickerDialogInterface, so a confirmed date comes back
        // through positiveListener.
        mTimePickerDialog = new TimePickerDialog(this);
        edit_title = (EditText) findViewById(R.id.edit_title);
        description = (EditText) findViewById(R.id.description);
        location = (TextView) findViewById(R.id.location);
        edit_expiration_date = (TextView) findViewById(R.id.edit_expiration_date);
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
        // Both publish buttons share the submit listener, and OnMultiClickListener handles their
        // taps.
        publish_btn.setOnClickListener(onMultiClickListener);
        btn_publish.setOnClickListener(onMultiClickListener);
        // RegionActivity returns the chosen cities through request code 5.
        location.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RegionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("source", "\u53d1\u5e03");
                intent.putExtras(bundle);
                startActivityForResult(intent, 5);
            }
        });
        // target audience, enterprises by default
        audienceOrientation = "\u4f01\u4e1a";
        // Each of the three audience buttons sets audienceOrientation, highlights itself and
        // resets the other two, so exactly one looks selected.
        text_qb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audienceOrientation = "\u672a\u8ba4\u8bc1";
                text_qb.setTextColor(getResources().getColor(R.color.text_white));
                text_qb.setBackgroundResource(R.drawable.label_drawble2);
                text_qy.setTextColor(getResources().getColor(R.color.text_gray));
                text_qy.setBackgroundResource(R.mipmap.sy23);
                text_gr.setTextColor(getResources().getColor(R.color.text_gray));
                text_gr.setBackgroundResource(R.mipmap.sy23);
            }
        });
        text_qy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audienceOrientation = "\u4f01\u4e1a";
                text_qy.setTextColor(getResources().getColor(R.color.text_white));
                text_qy.setBackgroundResource(R.drawable.label_drawble2);
                text_gr.setTextColor(getResources().getColor(R.color.text_gray));
                text_gr.setBackgroundResource(R.mipmap.sy23);
                text_qb.setTextColor(getResources().getColor(R.color.text_gray));
                text_qb.setBackgroundResource(R.mipmap.sy23);
            }
        });
        text_gr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audienceOrientation = "\u8ba4\u8bc1\u4e2a\u4eba";
                text_gr.setTextColor(getResources().getColor(R.color.text_white));
                text_gr.setBackgroundResource(R.drawable.label_drawble2);
                text_qy.setTextColor(getResources().getColor(R.color.text_gray));
                text_qy.setBackgroundResource(R.mipmap.sy23);
                text_qb.setTextColor(getResources().getColor(R.color.text_gray));
                text_qb.setBackgroundResource(R.mipmap.sy23);
            }
        });

    }

    @Override
    protected void onRestart() {
        // update is called before super so the loader picks up entries added to Bimp.drr while
        // another activity was in front, starting from Bimp.max.
        adapter2.update();
        super.onRestart();
    }

    /**
     * Grid over the shared Bimp lists: index i of Bimp.drr holds the path and index i of Bimp.bmp
     * the decoded bitmap, and the final cell is the add button. It also runs the background loader
     * that decodes and uploads new entries.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private boolean shape;
        /**
         * loading holds this lock for its whole loop, so two update calls from one adapter never
         * walk Bimp.max at the same time.
         */
        private final Object loadLock = new Object();
        /**
         * Created on the main thread while the activity is built, so messages sent from the loader
         * thread run here and can touch views.
         */
        Handler handler = new Handler() {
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

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Starts a loader pass; the grid is refreshed when the pass ends, even when there was
         * nothing new.
         */
        public void update() {
            loading();
        }

        public int getCount() {

            // Decoded items plus one add cell, so an empty list still shows one cell.
            return (Bimp.bmp.size() + 1);
        }

        public Object getItem(int arg0) {

            return null;
        }

        public long getItemId(int arg0) {

            return 0;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder holder;
            // Marks which entries are not videos; a video entry starts with the isVideo prefix.
            // For entries video, image, image only positions 1 and 2 are marked.
            String[] isZhutu = new String[Bimp.drr.size()];
            for (int i = 0; i < isZhutu.length; i++) {
                isZhutu[i] = "no";
            }
            for (int i = 0; i < Bimp.drr.size(); i++) {
                if (!Bimp.drr.get(i).startsWith("isVideo")) {
                    isZhutu[i] = "yes";
                }
            }
            // Cells are recycled, so each branch below resets every child's visibility instead of
            // relying on the inflated defaults.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                holder.zhutu = (TextView) convertView.findViewById(R.id.zhutu);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                holder.isVideo = (ImageView) convertView.findViewById(R.id.isVideo);
                holder.progress_bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            // The add cell hides every overlay, since a recycled view may come from an item cell.
            if (position == Bimp.bmp.size()) {
                Glide.with(getApplicationContext()).load(R.mipmap.icon_addpic_unfocused).into(holder.image);
                holder.isVideo.setVisibility(View.GONE);
                holder.zhutu.setVisibility(View.GONE);
                holder.progress_bar.setVisibility(View.GONE);
                holder.delete.setVisibility(View.GONE);
                // With 10 items the add cell sits at position 10 and its image is hidden, so no
                // add button is shown.
                if (position == 10) {
                    holder.image.setVisibility(View.GONE);
                    holder.isVideo.setVisibility(View.GONE);
                    holder.progress_bar.setVisibility(View.GONE);
                }
            } else {
                // The image is made visible again further down, because a recycled view may have
                // been the hidden add cell.
                holder.delete.setVisibility(View.VISIBLE);
                // the first non-video item is marked as the main image
                for (int i = 0; i < isZhutu.length; i++) {
                    if (isZhutu[i].equals("yes")) {
                        if (position == i) {
                            holder.zhutu.setVisibility(View.VISIBLE);
                        } else {
                            holder.zhutu.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
                // While a slot is uploading, message 4 copies its stored percentage into this
                // cell's bar.
                if (PublishOrderActivity.isUpload[position] == 1) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = holder.progress_bar;
                    message.arg1 = position;
                    handler2.sendMessage(message);
                    holder.progress_bar.setVisibility(View.VISIBLE);
                }
                // Deleting is refused while any slot from 0 to Bimp.drr.size() minus 1 is not in
                // the finished state 2, whether it is still uploading or was never started.
                holder.delete.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        boolean keyiShanchu = true;
                        for (int i = 0; i < Bimp.drr.size(); i++) {
                            if (PublishOrderActivity.isUpload[i] != 2) {
                                keyiShanchu = false;
                                break;
                            }
                        }

                        if (keyiShanchu) {
                            // Deleting the last item resets all shared state, including the saved
                            // files removed by FileUtils.deleteDir, and update then finds nothing
                            // to load.
                            if (Bimp.drr.size() == 1) {
                                PublishOrderActivity.isUpload[0] = 0;
                                PublishOrderActivity.longProgress[0] = 0;
                                Bimp.bmp.clear();
                                Bimp.drr.clear();
                                Bimp.max = 0;
                                com.garnedor.mep.uploadImage.PhotoActivity.i = 0;
                                PublishOrderActivity.fileArray.clear();
                                FileUtils.deleteDir();
                                adapter2.update();
                            } else {
                                // An item whose bitmap slot is null is not removed by this branch.
                                if (Bimp.bmp.get(position) != null) {
                                    // Slot state is shifted left from the deleted position and the
                                    // last slot is zeroed; states 2, 2, 2, 0 with position 1
                                    // deleted become 2, 2, 0, 0.
                                    for (int i = position; i < PublishOrderActivity.isUpload.length; i++) {
                                        if (i == PublishOrderActivity.isUpload.length - 1) {
                                            PublishOrderActivity.isUpload[i] = 0;
                                            PublishOrderActivity.longProgress[i] = 0;
                                        } else {
                                            PublishOrderActivity.isUpload[i] = PublishOrderActivity.isUpload[i + 1];
                                            PublishOrderActivity.longProgress[i] = PublishOrderActivity.longProgress[i + 1];
                                        }
                                    }
                                    // Raising the counter makes later upload keys larger than any
                                    // existing key, keeping the key order equal to the grid order;
                                    // see the key rule in message 2.
                                    com.garnedor.mep.uploadImage.PhotoActivity.i++;
                                    Bimp.drr.remove(position);
                                    Bimp.bmp.remove(position);
                                    List<Map<String, String>> imageUrlArray2 = new ArrayList<>();
                                    imageUrlArray2.clear();
                                    // fileArray is sorted by numeric key into one-pair maps so
                                    // that index position matches the grid index. With keys 0, 1
                                    // and 2 and position 1 deleted, the map holding key 1 is
                                    // picked.
                                    Map<String, String> treeMap = new TreeMap<String, String>(keyOrder);
                                    for (int i = 0; i < PublishOrderActivity.fileArray.size(); i++) {
                                        Map<String, String> map = PublishOrderActivity.fileArray.get(i);
                                        Set<String> keySet = map.keySet();
                                        Iterator it = keySet.iterator();
                                        while (it.hasNext()) {
                                            int key = Integer.parseInt(it.next().toString());
                                            treeMap.put(key + "", PublishOrderActivity.fileArray.get(i).get(key + ""));
                                        }
                                    }
                                    Set<String> keySet = treeMap.keySet();
                                    Iterator<String> iter = keySet.iterator();
                                    while (iter.hasNext()) {
                                        String key = iter.next();
                                        Map<String, String> linshiMap = new HashMap<>();
                                        linshiMap.clear();
                                        linshiMap.put(key + "", treeMap.get(key));
                                        imageUrlArray2.add(linshiMap);
                                    }
                                    // List.remove with a map removes the first element equal to
                                    // it, and map equality compares contents, so the matching
                                    // one-pair map is dropped from fileArray.
                                    PublishOrderActivity.fileArray.remove(imageUrlArray2.get(position));
                                    // Lowering Bimp.max keeps it equal to the number of loaded
                                    // entries, so the next loader pass does not skip or repeat an
                                    // entry.
                                    Bimp.max--;
                                    adapter2.update();
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "\u6b63\u5728\u4e0a\u4f20,\u4e0d\u80fd\u5220\u9664", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Loaded entries are drawn from the local path; an entry with a null bitmap is
                // loaded as a path relative to Urls.url.
                if (Bimp.bmp.get(position) != null) {
                    // For a video entry the path has the form isVideo, thumbnail path, isVideo,
                    // video path. Splitting on isVideo gives an empty first element, so index 1 is
                    // the thumbnail drawn here.
                    if (Bimp.drr.get(position).startsWith("isVideo")) {
                        holder.isVideo.setVisibility(View.VISIBLE);
                        holder.image.setVisibility(View.VISIBLE);
                        // Disk caching is off, so a file replaced under the same path is read
                        // again.
                        Glide.with(getApplicationContext()).load(Bimp.drr.get(position).split("isVideo")[1]).placeholder(R.mipmap.personal_head_big).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.image);
                    } else {
                        holder.isVideo.setVisibility(View.GONE);
                        holder.image.setVisibility(View.VISIBLE);
                        Glide.with(getApplicationContext()).load(Bimp.drr.get(position)).placeholder(R.mipmap.personal_head_big).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.image);
                    }
                } else {
                    Glide.with(getApplicationContext()).load(Urls.url + Bimp.drr.get(position)).placeholder(R.mipmap.personal_head_big).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.mipmap.personal_head).into(holder.image);
                }
            }
            return convertView;
        }

        public class ViewHolder {
            private ImageView image;
            private TextView zhutu;
            private ImageView delete;
            private ImageView isVideo;
            private ProgressBar progress_bar;
        }

        /**
         * Walks Bimp.drr from Bimp.max to its end on a background thread. Each readable entry is
         * decoded into Bimp.bmp, uploaded and saved, and then Bimp.max moves forward. An entry
         * that cannot be used is removed, which leaves Bimp.max on the next one. When Bimp.max
         * equals the list size a refresh is sent and the thread ends.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    synchronized (loadLock) {
                    while (true) {
                        // Stop condition: every entry has either been loaded or removed.
                        if (Bimp.max == Bimp.drr.size()) {
                            Message message = new Message();
                            message.what = 100;
                            handler.sendMessage(message);
                            break;
                        } else {
                            try {
                                File f = null;
                                // Bimp.max is both the loop cursor and the upload slot index
                                // passed to upLoadImage.
                                String path = Bimp.drr.get(Bimp.max);
                                Bitmap bm;
                                File bitFile = null;
                                // For a video the bitmap comes from the thumbnail, split element
                                // 1, and the uploaded file is the video, split element 2; for an
                                // image both are the path itself.
                                if (path.startsWith("isVideo")) {
                                    bm = Bimp.revitionImageSize(path.split("isVideo")[1]);
                                    bitFile = new File(path.split("isVideo")[1]);
                                } else {
                                    bm = Bimp.revitionImageSize(path);
                                }
                                if (path.startsWith("isVideo")) {
                                    f = new File(path.split("isVideo")[2]);
                                } else {
                                    f = new File(path);
                                }
                                // A missing file is reported and removed in the else branch below.
                                if (f.exists()) {
                                    FileInputStream fis = null;
                                    try {
                                        // Opening the stream makes an unreadable file fail into
                                        // the catch block before anything is added.
                                        fis = new FileInputStream(f);
                                        // The bitmap is added before the upload starts, so the
                                        // catch block can tell from Bimp.bmp.size() whether this
                                        // entry already went in.
                                        Bimp.bmp.add(bm);
                                        // A video sends its thumbnail as a second part; an image
                                        // sends one part.
                                        if (bitFile != null && bitFile.exists()) {
                                            upLoadImage(Bimp.max, f.getName(), f, bitFile);
                                        } else {
                                            upLoadImage(Bimp.max, f.getName(), f, null);
                                        }
                                        // The saved name is the text between the last slash and
                                        // the last dot of the full entry string; for
                                        // "/a/b/pic.jpg" it is "pic". A string without a dot
                                        // throws here, after the bitmap was added and the upload
                                        // started.
                                        String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                                        FileUtils.saveBitmap(bm, "" + newStr);
                                        // Moving the cursor only after a full success keeps a
                                        // failing entry at the same index for the catch block.
                                        Bimp.max += 1;
                                        Message message = new Message();
                                        message.what = 100;
                                        handler.sendMessage(message);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // If the bitmap was already added, the entry is kept and
                                        // the cursor moves past it; otherwise the entry is removed
                                        // and the cursor stays, now pointing at the next entry.
                                        if (Bimp.bmp.size() > Bimp.max) {
                                            Bimp.max += 1;
                                        } else {
                                            Bimp.drr.remove(Bimp.max);
                                        }
                                    } finally {
                                        if (fis != null) {
                                            try {
                                                fis.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    // 提示交给主线程（此线程没有 Looper），并跳过这个不存在的文件，循环才能前进
                                    handler.post(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "\u6b64\u56fe\u7247\u6216\u89c6\u9891\u4e0d\u5b58\u5728", Toast.LENGTH_SHORT).show(); } });
                                    // Removing the entry without moving Bimp.max lets the loop
                                    // continue with the next path.
                                    Bimp.drr.remove(Bimp.max);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A decode failure also drops the entry, so the loop cannot stop
                                // on one bad path.
                                Bimp.drr.remove(Bimp.max);
                            }
                        }
                    }
                    }
                }
            }).start();
        }
    }


    /**
     * Bottom sheet with camera, gallery and cancel buttons. Creating an instance shows it at once
     * over the given parent, so the caller in Init keeps no reference.
     */
    public class PopupWindows extends PopupWindow {


        public PopupWindows(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A background drawable is set so outside touches and the back key can dismiss the
            // focusable window.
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
                    // The recorder needs camera and both storage permissions. When any is missing
                    // all three are requested with code 1, and onRequestPermissionsResult calls
                    // photo once they are granted.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED) {
                        photo();
                    } else {
                        ActivityCompat.requestPermissions(PublishPurchaseActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The gallery picker needs read access only; code 3 opens it again from
                    // onRequestPermissionsResult after the grant.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(PublishPurchaseActivity.this, TestPicActivity.class);
                        intent.putExtra("position", "1");
                        startActivity(intent);
                    } else {
                        ActivityCompat.requestPermissions(PublishPurchaseActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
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

    // open the photo/video recorder
    public void photo() {
        // The flag is reset and then set if any entry is a video, so the recorder sees the state
        // of the current list rather than an older one.
        CaptureButton.yinCang = false;
        for (int i = 0; i < Bimp.drr.size(); i++) {
            if (Bimp.drr.get(i).startsWith("isVideo")) {
                CaptureButton.yinCang = true;
            }
        }
        Intent intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 from the preview and the two picker paths reach this activity only through
        // onRestart reloading, so only codes 0, 5 and 8 are handled here.
        switch (requestCode) {
            case TAKE_PICTURE:
                if (resultCode == RESULT_OK) {
                    List<Integer> counts = new ArrayList<>();
                    counts.clear();
                    for (int i = 0; i < Bimp.drr.size(); i++) {
                        if (Bimp.drr.get(i).startsWith("isVideo")) {
                            counts.add(i);
                        }
                    }
                    // At most 10 entries are kept, matching the add cell disappearing at position
                    // 10.
                    if (Bimp.drr.size() < 10) {
                        Bimp.drr.add(path);
                    }
                }
                break;
            case 5:
                // RegionActivity reports a choice with result code 1; any other result leaves the
                // city fields unchanged.
                if (resultCode == 1) {
                    City1 = data.getStringExtra("City1");
                    City2 = data.getStringExtra("City2");
                    CityId1 = data.getStringExtra("CityId1");
                    CityId2 = data.getStringExtra("CityId2");
                    String city = "";
                    // The second-level city is shown when present, else the first; submit still
                    // requires both ids.
                    if (City2.equals("")) {
                        city = City1;
                    } else {
                        city = City2;
                    }
                    text_loc.setText(city);
                }
                break;
            case 8:
                if (resultCode == 8) {
                    Log.i("yudan", LabelRecyclerAdapter.checkedPosition.size() + LabelRecyclerAdapter.checkedLabels2.size() + "\u4e2a");
                    // The shown count is the checked popular tags plus the custom labels.
                    yixuan.setText("\u5df2\u9009" + (LabelRecyclerAdapter.checkedPosition.size() + LabelRecyclerAdapter.checkedLabels2.size()) + "\u4e2a");
                }

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // All three grants are required, and the length check guards against an empty result
            // array when the request is cancelled.
            if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                photo();
            } else {
                // permission denied
                Toast.makeText(getApplicationContext(), "\u6743\u9650\u88ab\u62d2\u7edd", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, TestPicActivity.class);
                intent.putExtra("position", "1");
                startActivity(intent);
            } else {
                // permission denied
                Toast.makeText(getApplicationContext(), "\u6743\u9650\u88ab\u62d2\u7edd", Toast.LENGTH_SHORT).show();
            }
        }
        // super is called last so the default handling still runs for every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Submit handler. It builds the ordered URL list from fileArray, then checks the fields in a
     * fixed order: title, description, region, date, date range, upload completion, at least one
     * item and at least one image. The first failing check shows its toast and nothing is sent; if
     * all pass, the progress screen opens and networkTask runs on a new thread.
     */
    OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // Both lists are cleared first, so repeated taps never send URLs or tags twice.
            tagId.clear();
            for (int i = 0; i < PublishOrderActivity.fileArray.size(); i++) {
                Log.i("yudan", "fileArray==" + PublishOrderActivity.fileArray.get(i));
            }
            // Stays true only if every entry is a video, which blocks the publish.
            boolean b = true;
            imageUrlArray.clear();
            // order the uploaded image urls by their index keys
            Map<String, String> treeMap = new TreeMap<String, String>(keyOrder);
            for (int i = 0; i < PublishOrderActivity.fileArray.size(); i++) {
                Map<String, String> map = PublishOrderActivity.fileArray.get(i);
                Set<String> keySet = map.keySet();
                Iterator it = keySet.iterator();
                while (it.hasNext()) {

                    // Keys are parsed and written back as decimal strings, so the TreeMap holds
                    // exactly the keys stored by message 2. For fileArray holding keys 3, 0 and 2
                    // the URLs come out in key order 0, 2, 3.
                    int key = Integer.parseInt(it.next().toString());
                    treeMap.put(key + "", PublishOrderActivity.fileArray.get(i).get(key + ""));
                }
            }
            Set<String> keySet = treeMap.keySet();
            Iterator<String> iter = keySet.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                imageUrlArray.add(treeMap.get(key));

            }
            Log.i("yudan", "imageUrlArray==" + imageUrlArray.size() + "\u4e2a" + imageUrlArray.toString());
            // gson is kept in a field because networkTask uses it to write imageUrlArray.
            gson = new Gson();
            tagId.addAll(LabelActivity.checkId);
            // Title and description must each be at least 6 characters after trimming.
            if (edit_title.getText().toString().trim().length() < 6) {
                Toast.makeText(getApplicationContext(), "\u6807\u9898\u5185\u5bb9\u7684\u957f\u5ea6\u4e3a6~15\u4e2a\u5b57", Toast.LENGTH_SHORT).show();
            } else if (description.getText().toString().trim().length() < 6) {
                Toast.makeText(getApplicationContext(), "\u63cf\u8ff0\u5185\u5bb9\u7684\u957f\u5ea6\u4e3a6~500\u4e2a\u5b57", Toast.LENGTH_SHORT).show();
            } else if (CityId1.equals("") || CityId2.equals("")) {
                Toast.makeText(getApplicationContext(), "\u8bf7\u9009\u62e9\u53d1\u5e03\u533a\u57df", Toast.LENGTH_SHORT).show();
            } else if (edit_expiration_date.getText().toString().trim().equals("")) {
                Toast.makeText(getApplicationContext(), "\u8bf7\u9009\u62e9\u671f\u671b\u4ea4\u4ed8\u65e5\u671f", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The parsed date is compared with the current time in milliseconds; a parse
                    // failure is only logged and nothing is sent.
                    String time = SetTopActivity.dayToStamp(edit_expiration_date.getText().toString().trim());
                    if (Long.parseLong(time) < System.currentTimeMillis()) {
                        Toast.makeText(getApplicationContext(), "\u671f\u671b\u6536\u8d27\u65e5\u671f\u4e0d\u53ef\u4ee5\u662f\u4ee5\u5f80\u6216\u8005\u4eca\u5929", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.i("yudan", "" + ((Long.parseLong(time) - System.currentTimeMillis()) / 1000 / 60 / 60 / 24) + "");
                        // Whole days are counted by integer division, so 90.5 days ahead counts as
                        // 90 and passes, while 91.2 counts as 91 and is refused.
                        if (((Long.parseLong(time) - System.currentTimeMillis()) / 1000 / 60 / 60 / 24) > 90) {
                            Toast.makeText(getApplicationContext(), "\u671f\u671b\u6536\u8d27\u65e5\u671f\u4e0d\u53ef\u4ee5\u8d85\u8fc790\u5929", Toast.LENGTH_SHORT).show();
                        } else if (imageUrlArray.size() != Bimp.drr.size() && Bimp.drr.size() > 0) {
                            Toast.makeText(getApplicationContext(), "\u56fe\u7247\u6b63\u5728\u4e0a\u4f20", Toast.LENGTH_SHORT).show();
                        } else {
                            if (Bimp.drr.size() == 0) {
                                Toast.makeText(getApplicationContext(), "\u6700\u5c11\u6dfb\u52a0\u4e00\u5f20\u4e3b\u56fe", Toast.LENGTH_SHORT).show();
                            } else {
                                // at least one item must be an image rather than a video
                                for (int i = 0; i < Bimp.drr.size(); i++) {
                                    if (Bimp.drr.get(i).startsWith("isVideo")) {
                                    } else {
                                        b = false;
                                        break;
                                    }
                                }
                                if (b) {
                                    Toast.makeText(getApplicationContext(), "\u6700\u5c11\u6dfb\u52a0\u4e00\u5f20\u4e3b\u56fe", Toast.LENGTH_SHORT).show();
                                } else {
                                    showProgress.showProgress(PublishPurchaseActivity.this);
                                    // The flag is lowered before the request so the close logic in
                                    // message 6 or in networkTask's catch blocks can be told apart
                                    // from a stale value.
                                    StartActivity.close=false;
                                    new Thread(networkTask).start();
                                }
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
     * Sends the publish form with a blocking call, so it must run off the main thread. The result
     * code goes to handler2 as message 6; a bad HTTP status, a network error or an unreadable
     * reply only closes the progress screen, with no toast.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // A fresh uuid per request is combined with MainActivity.token to form the sign field.
            String uuid = UUID.randomUUID().toString();
            // areaId1, sysMmenuId and acceptPushMsg are fixed values. The two area ids come from
            // the region screen, and the images, tags and custom labels are sent as JSON arrays of
            // strings.
            RequestBody requestBody = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("subject", edit_title.getText().toString().trim())
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("introduction", description.getText().toString().trim())
                    .add("areaId1", "1")
                    .add("areaId2", CityId1)
                    .add("areaId3", CityId2)
                    .add("expectDeliveryDate", edit_expiration_date.getText().toString())
                    .add("audienceOrientation", audienceOrientation)
                    .add("sysMmenuId", "4")
                    .add("infoMstIndustryId", infoMstIndustryId)
                    .add("customIndustry", customIndustry)
                    .add("ImageUrl", gson.toJson(imageUrlArray))
                    .add("tagId", new Gson().toJson(tagId))
                    .add("customLabel", new Gson().toJson(LabelRecyclerAdapter.checkedLabels2))
                    .add("acceptPushMsg", "1")
                    .add("address", shouhuo.getText().toString().trim())
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.addService_v2)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status closes the body and is turned into an IOException so that it
                // takes the same catch path as a network failure.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("yudan", "\u53d1\u5e03\u8ba2\u5355==" + responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                // A reply without retCode throws JSONException and also ends in the close path.
                String retCode = jsonObject.getString("retCode");
                Message msg = new Message();
                msg.what = 6;
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                msg.setData(data);
                handler2.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                // Same closing step as in message 6, done here because no message is sent on
                // failure.
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else {
                    StartActivity.close=true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else {
                    StartActivity.close=true;
                }
            }


        }
    };
    /**
     * Fetches the popular tag list into labels and Ids and reports the retCode as message 7
     * whatever its value. Network and parse errors are only logged, so the label row stays
     * unwired.
     */
    Runnable networkTask2 = new Runnable() {
        @Override
        public void run() {
            // Clearing first keeps a repeated fetch from doubling the lists.
            labels.clear();
            Ids.clear();
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getPopularTags)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("yudan", "\u6807\u7b7e==" + responseData);
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");
                // Only a 200 reply fills the lists; for other codes message 7 gets empty lists.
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
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                msg.setData(data);
                msg.what = 7;
                handler2.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the label picker; the extra correlationTypeId is fixed, and request code 8 brings back
     * the selection count.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), LabelActivity.class);
            intent.putExtra("position", "0");
            intent.putExtra("correlationTypeId", "4");
            startActivityForResult(intent, 8);
        }
    };


    /**
     * Called by TimePickerDialog when a date is confirmed. Month and day are padded to two digits,
     * so month 3 and day 7 become "03" and "07", giving the form the submit check parses.
     */
    @Override
    public void positiveListener() {
        String month;
        String day;
        if (mTimePickerDialog.getMonth() < 10) {
            month = "0" + mTimePickerDialog.getMonth();
        } else {
            month = mTimePickerDialog.getMonth() + "";
        }
        if (mTimePickerDialog.getDay() < 10) {
            day = "0" + mTimePickerDialog.getDay();
        } else {
            day = mTimePickerDialog.getDay() + "";
        }

        date = mTimePickerDialog.getYear() + "-" + month + "-" + day;
        edit_expiration_date.setText(date);
    }

    /**
     * Cancelling the picker leaves the previous date in place.
     */
    @Override
    public void negativeListener() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics agent is told about resume here and pause in onPause, so each visible
        // period is paired.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Uploads one slot on a new thread using the shared client with a 60-second read timeout.
     * Progress arrives as message 3, the reply body as message 2 and a failed reply as message 1.
     * A network failure or a non-2xx reply retries the same slot from the main thread 3 seconds
     * later, as long as the activity is not finishing.
     */
    private void upLoadImage(final int index, final String fileName, final File file, final File file2) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uuid = UUID.randomUUID().toString();
                // Both parts are sent as raw octet streams, whatever the file type.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                RequestBody requestBody2 = null;
                if (file2 != null && file2.exists()) {
                    requestBody2 = RequestBody.create(MediaType.parse("application/octet-stream"), file2);
                }
                // The first part's field and file names are the file name with ".png" turned into
                // ".jpg", so "a.png" is sent as "a.jpg".
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart(fileName.replace(".png", ".jpg"), fileName.replace(".png", ".jpg"), requestBody);
                if (file2 != null && file2.exists()) {
                    builder.addFormDataPart(file2.getName(), file2.getName(), requestBody2);
                }
                final RequestBody multipartBody = builder.build();
                // wraps the body to report upload progress
                CmlRequestBody fileBody3 = new CmlRequestBody(multipartBody) {
                    @Override
                    public void loading(long current, long total, boolean done) {
                        // Percent sent is current times 100 divided by total, so 300 of 1200 bytes
                        // gives 25. A zero total gives 0, which avoids a division by zero, and
                        // completion always reports 100.
                        if (!done) {
                            sendMessage(index, 3, total > 0 ? current * 100 / total : 0, total, "");
                        } else {
                            sendMessage(index, 3, 100, total, "");
                        }
                    }
                };
                Request.Builder builder2 = new Request.Builder()
                        .url(Urls.uploadFiles)
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .post(fileBody3);
                // newBuilder keeps the shared client's connection pool and dispatcher and only
                // lengthens the read timeout; enqueue runs the call asynchronously, so callbacks
                // arrive off the main thread and report through handler2.
                NetWorkRequest.getOkHttpClient()
                        .newBuilder()
                        .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                        .build()
                        .newCall(builder2.build())
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // On failure the whole upload starts again on a new thread with
                                // the same slot and files 3 seconds later, unless the screen is
                                // closed by then. There is no retry limit.
                                handler2.postDelayed(new Runnable() { public void run() { if (!isFinishing()) upLoadImage(index, fileName, file, file2); } }, 3000);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // A non-2xx response or a missing body is reported as message 1,
                                // which shows the generic error toast, and the upload is restarted
                                // as in onFailure.
                                if (response.isSuccessful() && response != null && response.body() != null) {
                                    sendMessage(index, 2, 0, 0, response.body().string());
                                } else {
                                    sendMessage(index, 1, 0, 0, "");
                                    response.close();
                                    handler2.postDelayed(new Runnable() { public void run() { if (!isFinishing()) upLoadImage(index, fileName, file, file2); } }, 3000);
                                }
                            }
                        });
            }
        }).start();
    }


    /**
     * Packs an upload event: the value into arg1, the slot into arg2 and the text into obj. total
     * is not packed, and the cast to int is safe because the value is a 0 to 100 percentage or
     * zero.
     */
    private void sendMessage(int index, int what, long current, long total, String msg) {
        // obtain reuses a pooled Message instead of allocating one for each progress tick.
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = (int) current;
        message.arg2 = index;
        message.obj = msg;
        handler2.sendMessage(message);
    }


    /**
     * Success dialog that cannot be dismissed by back or outside touch, so its OK button, which
     * also finishes this activity, is the only way out.
     */
    private void showSuccessDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.personal_verify_dialog2, null);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView text1 = contentView.findViewById(R.id.text1);
        text1.setText("\u60a8\u53d1\u5e03\u7684\u91c7\u8d2d\u548c\u9700\u6c42\u8ba2\u5355");
        TextView ok = contentView.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }


    /**
     * The static label selections are cleared so the next screen that uses LabelRecyclerAdapter
     * starts empty.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LabelRecyclerAdapter.checkedLabels.clear();
        LabelRecyclerAdapter.checkedLabels2.clear();
        LabelRecyclerAdapter.checkedPosition.clear();
    }

    /**
     * Confirmation before leaving: cancel only closes the dialog, while confirm finishes the
     * activity without closing the dialog first.
     */
    private void giveUP() {
        final Dialog dialog = new Dialog(PublishPurchaseActivity.this, R.style.dialog);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.clear_profile, null);
        dialog.setContentView(view);
        TextView title_name = view.findViewById(R.id.title);
        title_name.setText("\u786e\u5b9a\u8981\u653e\u5f03\u53d1\u5e03\u5417?");
        TextView cancel = view.findViewById(R.id.cancel);
        TextView sure = view.findViewById(R.id.sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Back is routed through the same confirmation instead of closing the screen at once.
     */
    @Override
    public void onBackPressed() {
        giveUP();
    }
}
