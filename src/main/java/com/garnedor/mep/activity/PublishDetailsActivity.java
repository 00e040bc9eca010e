/*
 * Runs the first step of publishing or editing a listing. It shows inputs for title, description,
 * material, quantity, unit or category, plus a picture grid, checks the inputs, and forwards them
 * in a Bundle to PublishDetails2Activity or PublishDetails3Activity. The intent's source and
 * demandType choose the labels, visible fields, checks and target; source "4" first loads an
 * existing listing and fills the form through InitEcho. Three Runnables post signed OkHttp form
 * requests on worker threads and pass parsed results to the main-thread handler by message code.
 * Picture state lives in the static Bimp lists drr, bmp and max: onCreate resets them, InitEcho
 * and onActivityResult add to them, and GridAdapter.loading decodes them.
 */
package com.garnedor.mep.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garnedor.mep.Bean.OrderEchoBean;
import com.garnedor.mep.MyApplication;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.MyGridView2;
import com.garnedor.mep.customView.PublishReturnDialog;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.uploadImage.Bimp;
import com.garnedor.mep.uploadImage.FileUtils;
import com.garnedor.mep.uploadImage.PhotoActivity;
import com.garnedor.mep.uploadImage.TestPicActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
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

//发布详情
public class PublishDetailsActivity extends AppCompatActivity {
    private String TAG = "PublishDetailsActivity";
    /**
     * Set to the current instance in onCreate and not cleared anywhere in this class.
     */
    public static Activity publishDetailsActivity;

    /**
     * Absolute file path of the latest camera shot. photo() sets it before launching the camera,
     * and onActivityResult adds it to Bimp.drr only when the shot returns RESULT_OK.
     */
    private String path = "";

    private MyGridView2 noScrollgridview;
    /**
     * InitEcho replaces it with a fresh instance once remote pictures are added. The grid's resize
     * handler always works on whichever adapter this field holds at that moment.
     */
    private GridAdapter adapter;
    /**
     * Request code for the camera. It must differ from 1, which onActivityResult treats as the
     * picture-preview result.
     */
    private final static int TAKE_PICTURE = 0;

    private ImageView back;
    private EditText edit_title;
    private EditText edit_description;
    private EditText edit_texture;
    private EditText edit_account;
    private EditText edit_unit;
    //图片预览页返回的待删除位置
    private String[] deletePosition;

    /**
     * Mode string from the launching intent: "1", "2" and "3" start a new listing, and "4" edits
     * an existing one loaded by conrrelantionId. It decides the labels in onCreate, field
     * visibility in initView and the route taken in nextBtn.
     */
    private String source = "";
    /**
     * Category id, sent as menuID and forwarded onward. It comes from the intent and is emptied
     * for source "3", so the user must pick a category in the dialog. In edit mode InitEcho
     * replaces it with the loaded sysMenuId unless it is "3" or "4".
     */
    private String demandType = "";
    /**
     * These five fields hold trimmed snapshots of the inputs. nextBtn takes them before
     * validation, and handler case 0 reads them later when it builds the forward Bundle.
     */
    private String title = "";
    private String description = "";
    private String texture = "";
    private String account = "";
    private String unit = "";
    /**
     * Filled by handler case 1 from the personal-center reply. The second flag holds the server's
     * sabIsCertified value.
     */
    private String suIsCertified = "";
    private String buIsCertified = "";
    /**
     * Id of the listing to edit. It is read from the intent only for source "4" and is sent
     * together with demandType to load that listing's details.
     */
    private String conrrelantionId = "";

    /**
     * Local cache paths that nextBtn derives from Bimp.drr, one per picture in the same order,
     * forwarded under the key "list".
     */
    private ArrayList<String> list;

    private TextView text_certification;

    private ImageView plus_label;
    private AutoRelativeLayout layout_classification;
    private TextView edit_title2;
    private TextView text;
    private ImageView image_classification;
    private TextView text_botton2;
    private TextView text_botton3;

    private OrderEchoBean.ObjectBean objectBean;//用户点击广告之后的，广告详情的数据
    private ArrayList<OrderEchoBean.TagBean> tagListBean;//用户点击广告之后的，广告详情的数据
    private ArrayList<OrderEchoBean.GalleryBean> galleryListBean;//用户点击广告之后的，广告详情的数据

    /**
     * Area name from the details reply. Handler case 2 stores it, and edit mode passes it on
     * unchanged.
     */
    private String areaName = "";
    private String picture = "";
    private String coinValue = "";//发布时花费的脉点

    /**
     * InitEcho appends one entry per gallery item, in gallery order.
     */
    public List<String> firstPic = new ArrayList<String>(); // 调接口得到的网络上的原始图片地址

    /**
     * loading() appends each path it decodes. The list is forwarded as its toString, so two paths
     * a and b arrive as the single string "[a, b]".
     */
    public List<String> uploadBitmap = new ArrayList<String>();//本地增加的bitmap的地址

    /**
     * Runs on the main thread, so the network Runnables hand their results here instead of
     * touching views. Codes: 0 carries the publish cost, 1 the certification flags, 2 the listing
     * to edit, and 10000 an Intent in msg.obj, started with the message data as its extras.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reply to netGetRealeaseCoinByID, which nextBtn starts only for source "3". On
                // "200" the form snapshot and the cost go to PublishDetails3Activity. Each handled
                // code also finishes DialogActivity.dialogActivity when it is set, and otherwise
                // sets StartActivity.close.
                case 0:
                    Bundle data = msg.getData();
                    String retCode = data.getString("retCode");
                    // Stored before the code check, so coinValue takes the reply's value even when
                    // the code is not "200".
                    coinValue = data.getString("coinValue");
                    if (retCode.equals("200")) {
                        Intent intent = new Intent(getApplicationContext(), PublishDetails3Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        bundle.putString("describe", description);
                        bundle.putString("material", texture);
                        bundle.putString("coinValue", coinValue);
                        bundle.putString("num", account);
                        bundle.putString("unit", unit);
                        bundle.putString("source", source);
                        bundle.putString("demandType", demandType);
                        bundle.putSerializable("list", list);
                        if (source.equals("4")) {
                            bundle.putSerializable("objectBean", objectBean);
                            bundle.putSerializable("tagListBean", tagListBean);
                            bundle.putSerializable("galleryListBean", galleryListBean);
                            bundle.putSerializable("path", uploadBitmap.toString());
                            bundle.putString("areaName", areaName);
                            bundle.putString("picture", picture);
                            Log.e(TAG, "deletePosition999=" + deletePosition);
                            bundle.putStringArray("deletePosition", deletePosition);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            if (DialogActivity.dialogActivity != null) {
                                DialogActivity.dialogActivity.finish();
                                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                            } else {
                                StartActivity.close = true;
                            }
                        } else {
                            intent.putExtras(bundle);
                            startActivity(intent);
                            if (DialogActivity.dialogActivity != null) {
                                DialogActivity.dialogActivity.finish();
                                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                            } else {
                                StartActivity.close = true;
                            }
                        }

                    } else if (retCode.equals("5200")) {
                        if (DialogActivity.dialogActivity != null) {
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        } else {
                            StartActivity.close = true;
                        }
                        Toast.makeText(getApplicationContext(), "您的脉点余额不足", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("9999")) {
                        if (DialogActivity.dialogActivity != null) {
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        } else {
                            StartActivity.close = true;
                        }
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        if (DialogActivity.dialogActivity != null) {
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        } else {
                            StartActivity.close = true;
                        }
                        Intent intent =new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);                }
                    break;
                // Reply to networkTask. The closing step runs before the code is read, so it
                // happens for every reply code, including codes with no branch below.
                case 1:
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    Bundle data1 = msg.getData();
                    String retCode1 = data1.getString("retCode");
                    if (retCode1.equals("200")) {
                        // Only a "200" reply carries these keys, because networkTask puts them
                        // into the data only in that case.
                        suIsCertified = data1.getString("suIsCertified");
                        buIsCertified = data1.getString("buIsCertified");
                        if (suIsCertified != null && buIsCertified != null) {
                            if (suIsCertified.equals("0") && suIsCertified.equals("0")) {
                                String[] ss = new String[]{"企业认证", "个人认证"};
                            }
                        }

                    } else if (retCode1.equals("9999")) {
                        Toast.makeText(MyApplication.getContextObject(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode1.equals("8888")) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    break;
                // Reply to netGetDemandDetailsById in edit mode. On "200" the beans replace the
                // fields that nextBtn forwards, and InitEcho fills the form and the picture grid
                // from them.
                case 2:
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    Bundle data2 = msg.getData();
                    String retCode2 = data2.getString("retCode");
                    if (retCode2.equals("200")) {
                        objectBean = (OrderEchoBean.ObjectBean) data2.getSerializable("objectBean");
                        tagListBean = new ArrayList<OrderEchoBean.TagBean>();
                        tagListBean = (ArrayList<OrderEchoBean.TagBean>) data2.getSerializable("tagListBean");
                        galleryListBean = new ArrayList<OrderEchoBean.GalleryBean>();
                        galleryListBean = (ArrayList<OrderEchoBean.GalleryBean>) data2.getSerializable("galleryListBean");
                        areaName = data2.getString("areaName");
                        InitEcho();
                    } else if (retCode2.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode2.equals("8888")) {
                        Intent intent =new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    break;
                // Generic launcher. msg.obj must be an Intent, and the message data becomes its
                // extras before it is started.
                case 10000:
                    Bundle newData = msg.getData();
                    Intent newIntent = (Intent) msg.obj;
                    newIntent.putExtras(newData);
                    startActivity(newIntent);
                    break;
            }
        }
    };

    /**
     * Asks the server what publishing costs for the chosen category, sent as menuID, and posts
     * retCode and coinValue to the handler as code 0. It must run on a worker thread because
     * execute() blocks until the reply arrives.
     */
    Runnable netGetRealeaseCoinByID = new Runnable() {
        @Override
        public void run() {
            // A fresh UUID for each request. The sign field is what
            // EncryptionHelper.getStringSHA512 computes over this UUID joined to
            // MainActivity.token, so every request carries its own signature.
            String uuid = UUID.randomUUID().toString();
            Log.e(TAG,"menuID="+demandType);
            RequestBody body = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("menuID", demandType)
                    .build();

            Request request = new Request.Builder()
                    .url(Urls.getRealeaseCoinByID)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(body)
                    .build();

            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status closes the response and turns into an IOException, so it takes
                // the same path as a network failure below.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.e(TAG,"查询发布需要花费脉点："+responseData);
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");
                // getString throws JSONException when coinValue is missing. Such a reply never
                // reaches the handler, and the JSONException branch only does the closing step.
                String coinValue = object.getString("coinValue");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                data.putString("coinValue", coinValue);
                msg.setData(data);
                msg.what = 0;
                handler.sendMessage(msg);
            } catch (IOException e1) {
                e1.printStackTrace();
                Log.e(TAG,"失败："+e1);
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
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
     * Fetches the personal-center record to read the two certification flags and posts the result
     * to the handler as code 1. It is started from the certification label's click in initView.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody body = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getPersonalCenter)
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
                Log.i("devtag", responseData);
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                // Flags are read only from a "200" reply; for any other code the handler receives
                // retCode alone.
                if (retCode.equals("200")) {
                    String suIsCertified = object.getString("suIsCertified");
                    String sabIsCertified = object.getString("sabIsCertified");

                    data.putString("suIsCertified", suIsCertified);
                    // Stored under buIsCertified, the key that handler case 1 reads, even though
                    // the reply field is named sabIsCertified.
                    data.putString("buIsCertified", sabIsCertified);

                }
                msg.what = 1;
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (IOException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * Loads the listing being edited, keyed by demandType as conrrelantionTypeId and by
     * conrrelantionId. It posts the detail object, the tag list, the gallery list and the area
     * name to the handler as code 2.
     */
    Runnable netGetDemandDetailsById = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            Log.e(TAG, "saId=" + MainActivity.saId);
            Log.e(TAG, "uuid=" + uuid);
            Log.e(TAG, "demandType=" + demandType);
            Log.e(TAG, "conrrelantionId=" + conrrelantionId);
            RequestBody body = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("conrrelantionTypeId", demandType)
                    .add("conrrelantionId", conrrelantionId)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getDemandDetailsById)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(body)
                    .build();

            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = "" + response.body().string();
                Log.e(TAG, "responseData=哈哈哈");
                Log.e(TAG, "responseData=" + responseData);
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");
                // Every key here is read before retCode is checked. A reply lacking areaName,
                // object, tag or gallery therefore ends in the JSONException branch, and the
                // handler's non-"200" branches never see that reply.
                String areaName = (object.getString("areaName"));
                JSONObject manufactureDetail = object.getJSONObject("object");
                JSONArray tagList = object.getJSONArray("tag");
                JSONArray galleryList = object.getJSONArray("gallery");
                Gson gson = new Gson();

                OrderEchoBean.ObjectBean objectBean = new OrderEchoBean.ObjectBean();
                // TypeToken keeps the generic type at run time, so Gson can build the typed bean
                // and the typed bean lists from the JSON text.
                objectBean = gson.fromJson(manufactureDetail.toString(), new TypeToken<OrderEchoBean.ObjectBean>() {
                }.getType());
                ArrayList<OrderEchoBean.TagBean> tagListBean = new ArrayList<OrderEchoBean.TagBean>();
                tagListBean = gson.fromJson(tagList.toString(), new TypeToken<ArrayList<OrderEchoBean.TagBean>>() {
                }.getType());
                ArrayList<OrderEchoBean.GalleryBean> galleryListBean = new ArrayList<OrderEchoBean.GalleryBean>();
                galleryListBean = gson.fromJson(galleryList.toString(), new TypeToken<ArrayList<OrderEchoBean.GalleryBean>>() {
                }.getType());
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                data.putString("areaName", areaName);
                data.putSerializable("objectBean", objectBean);
                data.putSerializable("tagListBean", tagListBean);
                data.putSerializable("galleryListBean", galleryListBean);
                msg.what = 2;
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (IOException e5) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e5.printStackTrace();

            } catch (JSONException e5) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e5.printStackTrace();
            }
        }
    };

    /**
     * Sets the grid's height to fit every row, assuming three columns. The row count is the item
     * count divided by three, rounded up; a count of 10 is the exception and is treated as three
     * rows. The height is the sum of that many item heights plus 10 px per item.
     */
    private void setPullLvHeight(GridAdapter adapter, GridView pull) {
        Log.e(TAG, "进入计算高度");
        adapter.notifyDataSetChanged();
        // Never below 1, because getCount always adds the add tile to the picture count.
        int pos = adapter.getCount();
        Log.e(TAG, "pos=" + pos);
        int totalHeight = 0;
        // Ten items means nine pictures plus the add tile, which getView hides at position 9, so
        // only three rows are counted. For example, nine pictures give three measured heights plus
        // 10 * 10.
        if (pos == 10) {
            for (int i = 0, len = 3; i < len; i++) {
                // The first items stand in for the row heights, so every tile is expected to be
                // the same height. measure(0, 0) measures with unspecified specs.
                View listItem = adapter.getView(i, null, pull);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = pull.getLayoutParams();
            params.height = totalHeight + pull.getCount() * 10;
            pull.setLayoutParams(params);
        } else {
            // A multiple of three fills whole rows. For example, a count of 6 gives 2 rows and
            // adds 60.
            if (pos % 3 == 0) {
                int len = pos / 3;
                for (int i = 0; i < len; i++) {
                    View listItem = adapter.getView(i, null, pull);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = pull.getLayoutParams();
                params.height = totalHeight + pull.getCount() * 10;
                pull.setLayoutParams(params);
            } else {
                // Partial last row. A count of 5 gives y 2, p 3 and c 1, so 2 rows plus 50; a
                // count of 1 or 2 gives c 0 and a single row.
                int y = pos % 3;
                int p = pos - y;
                int c = p / 3;
                if (c == 0) {
                    for (int i = 0, len = 1; i < len; i++) {
                        View listItem = adapter.getView(i, null, pull);
                        listItem.measure(0, 0);
                        totalHeight += listItem.getMeasuredHeight();
                    }
                    ViewGroup.LayoutParams params = pull.getLayoutParams();
                    params.height = totalHeight + pull.getCount() * 10;
                    pull.setLayoutParams(params);
                } else {
                    int len = c + 1;
                    for (int i = 0; i < len; i++) {
                        View listItem = adapter.getView(i, null, pull);
                        listItem.measure(0, 0);
                        totalHeight += listItem.getMeasuredHeight();
                    }
                    ViewGroup.LayoutParams params = pull.getLayoutParams();
                    params.height = totalHeight + pull.getCount() * 10;
                    pull.setLayoutParams(params);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Reads source and demandType, sets the labels, resets the shared picture state and builds the
     * views. In edit mode it also starts the details request before Init and initView run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_details);
        publishDetailsActivity = this;
        Log.i("devtag","saId=="+MainActivity.saId);
        ImageView back = findViewById(R.id.back);
        // The back arrow asks for confirmation through PublishReturnDialog. initView later hands
        // the same view to AdviceActivity.finishActivity as well.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new PublishReturnDialog(PublishDetailsActivity.this, R.style.dialog);
                dialog.show();
            }
        });

        // Bimp's lists are static and outlive this screen, so pictures from an earlier visit are
        // dropped here. max is reset to 0 so that loading() starts from the first path.
        Bimp.bmp.clear();
        Bimp.drr.clear();
        Bimp.max = 0;
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // The launching intent must carry extras with source and demandType, and every label below
        // depends on source.
        Bundle bun = getIntent().getExtras();
        source = bun.getString("source");
        demandType = bun.getString("demandType");
        Log.e(TAG, "source=" + source);
        Log.e(TAG, "demandType=" + demandType);
        TextView title = findViewById(R.id.title);
        TextView text_botton = findViewById(R.id.text_botton);
        TextView text_tupian = findViewById(R.id.text_tupian);
        text_botton2 = findViewById(R.id.text_botton2);
        text_botton3 = findViewById(R.id.text_botton3);
        if (source.equals("1")) {
            title.setText("发布订单");
            text_botton.setText("高质量的图片能让供方更快了解您的订单，");
        }
        if (source.equals("2")) {
            title.setText("发布需求");
            text_botton.setText("高质量的图片能让供方更快了解您的需求，");
            text_tupian.setText("图片：");
        }
        // Source "3" starts without a category. demandType is emptied, so nextBtn refuses to
        // continue until the category dialog sets it.
        if (source.equals("3")) {
            demandType = "";
            title.setText("发布资源");
            text_botton.setVisibility(View.INVISIBLE);
            text_tupian.setText("图片：");
            text_botton2.setVisibility(View.INVISIBLE);
            text_botton3.setVisibility(View.INVISIBLE);
        }
        if (source.equals("4")) {
            Log.e(TAG, "source=4");
            // In edit mode, ids "3" and "4" keep their own titles; any other id is treated as a
            // resource and gets the resource labels.
            if (!demandType.equals("3") && !demandType.equals("4")) {
                text_botton.setVisibility(View.INVISIBLE);
                title.setText("发布资源");
                text_tupian.setText("图片：");
                text_botton2.setVisibility(View.INVISIBLE);
                text_botton3.setVisibility(View.INVISIBLE);
            }
            if (demandType.equals("3")) {
                title.setText("发布订单");
            }
            if (demandType.equals("4")) {
                title.setText("发布需求");
                text_tupian.setText("图片：");
            }
            conrrelantionId = bun.getString("conrrelantionId");
            Log.e(TAG, "conrrelantionId=" + conrrelantionId);
            // The form is filled later, by handler case 2. Init and initView below still run
            // first, because that message is handled on this main thread only after onCreate
            // returns, so InitEcho finds the views in place.
            showProgress.showProgress(this);
            new Thread(netGetDemandDetailsById).start();
        }
        Init();
        initView();
    }

    /**
     * Builds the picture grid and its adapter and starts an initial load. A tap on the add tile,
     * at index Bimp.bmp.size(), opens the camera and album popup. A tap on a picture opens
     * PhotoActivity for that index with request code 1, and that result fills deletePosition.
     */
    public void Init() {
        noScrollgridview = (MyGridView2) findViewById(R.id.noScrollgridview);
        // The transparent selector stops a tapped tile from showing the default highlight.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        Log.e(TAG, "此处打印-2");
        // Bimp was just cleared, so drr is empty and max is 0; this load only posts the resize
        // message.
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position == Bimp.bmp.size()) {
                    new PopupWindows(PublishDetailsActivity.this, noScrollgridview);
                } else {
                    Log.e(TAG, "放大");
                    Intent intent = new Intent(PublishDetailsActivity.this, PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    /**
     * Fills the form from the loaded listing, sets the category label by id and puts the remote
     * gallery into the picture grid. It must run after initView, and after handler case 2 has
     * stored objectBean and galleryListBean.
     */
    public void InitEcho() {
        edit_title.setText("" + objectBean.getSubject().toString());
        edit_description.setText("" + objectBean.getIntroduction().toString());
        // For ids other than "3" and "4", the stored menu id becomes demandType, so nextBtn and
        // the forward Bundle use the listing's own category.
        if (!demandType.equals("3") && !demandType.equals("4")){
            demandType = objectBean.getSysMenuId() + "";
        }
        if (demandType.equals("3")) {
            edit_texture.setText("" + objectBean.getMaterial().toString());
            edit_account.setText(objectBean.getQuantity() + "");
            edit_unit.setText("" + objectBean.getUnit().toString());
        } else if (demandType.equals("4")) {
            edit_texture.setText("");
            edit_account.setText("");
            edit_unit.setText("");
        } else if (demandType.equals("5")) {

        } else if (demandType.equals("6")) {
            text.setText("外协厂家");
        } else if (demandType.equals("7")) {
            text.setText("设备买卖");
        } else if (demandType.equals("8")) {
            text.setText("工业耗材");
        } else if (demandType.equals("9")) {
            text.setText("设备备件");
        } else if (demandType.equals("10")) {
            text.setText("维修保养");
        } else if (demandType.equals("11")) {
            text.setText("求职招聘");
        } else if (demandType.equals("12")) {
            text.setText("设计广场");
        } else if (demandType.equals("13")) {
            text.setText("原料市场");
        } else if (demandType.equals("14")) {
            text.setText("其他");
        }

        // Each remote picture goes in as a null bitmap plus its urn path, and max is raised past
        // it, so loading() never decodes it and getView loads it from Urls.url + urn. For example,
        // two gallery items give bmp [null, null], drr [u1, u2], max 2 and three tiles.
        if (galleryListBean.size() != 0) {
            for (int i = 0; i < galleryListBean.size(); i++) {
                Bimp.bmp.add(null);
                Bimp.drr.add(galleryListBean.get(i).getUrn());
                firstPic.add(galleryListBean.get(i).getUrn());
                Log.e(TAG, "ddr=" + Bimp.drr);
                Log.e(TAG, "urn=" + galleryListBean.get(i).getUrn());
                Bimp.max += 1;
            }
            // A new adapter makes the grid rebuild. Its update finds max equal to drr.size() and
            // only posts the resize message.
            adapter = new GridAdapter(this);
            Log.e(TAG, "此处打印-3");
            adapter.update();
            noScrollgridview.setAdapter(adapter);
        }
    }


    /**
     * Handles the next button. It snapshots and validates the inputs and builds the cache-path
     * list. Then it either queries the publish cost (source "3") or forwards directly to step two
     * or step three, depending on source and demandType.
     */
    public void nextBtn(View v) {
        title = "" + edit_title.getText().toString().trim();
        description = "" + edit_description.getText().toString().trim();
        texture = "" + edit_texture.getText().toString().trim();
        account = "" + edit_account.getText().toString().trim();
        unit = "" + edit_unit.getText().toString().trim();
        // Title and description are required and must be at least 6 characters after trimming.
        // Each failed rule shows its own toast, so an empty title shows both the required-field
        // toast and the length toast, while "abcd" shows only the length toast.
        if (title.equals("") || description.equals("") || (title.length() < 6) || (description.length() < 6)) {
            if (title.equals("") || description.equals("")) {
                Toast.makeText(getApplicationContext(), "您有带*的必填项未填", Toast.LENGTH_SHORT).show();
            }
            if (title.length() < 6) {
                Toast.makeText(getApplicationContext(), "标题内容的长度为6-15字", Toast.LENGTH_SHORT).show();
            }
            if (description.length() < 6) {
                Toast.makeText(getApplicationContext(), "描述内容的长度为6-15字", Toast.LENGTH_SHORT).show();

            }
        } else {
            // Example: the drr entry "/x/myimage/shot1.jpg" yields "shot1" and becomes
            // FileUtils.SDPATH + "shot1.JPEG". That base name is the one loading() passes to
            // FileUtils.saveBitmap, and edit-mode urns go through the same cut.
            list = null;
            list = new ArrayList<String>();
            for (int i = 0; i < Bimp.drr.size(); i++) {
                String Str = Bimp.drr.get(i).substring(
                        Bimp.drr.get(i).lastIndexOf("/") + 1,
                        Bimp.drr.get(i).lastIndexOf("."));
                list.add(FileUtils.SDPATH + Str + ".JPEG");
            }
            // Resources need a category and a cost check. Handler case 0 moves on to
            // PublishDetails3Activity only for a "200" reply.
            if (source.equals("3")) {
                if (demandType.equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择发布广告类型", Toast.LENGTH_SHORT).show();
                } else {
                    showProgress.showProgress(this);
                    new Thread(netGetRealeaseCoinByID).start();
                }
            } else if (source.equals("4")) {//编辑订单
                if (!demandType.equals("3") && !demandType.equals("4")) {
                    Log.e(TAG, "修改广告跳转到PublishDetails3Activity");
                    Intent intent = new Intent(getApplicationContext(), PublishDetails3Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("describe", description);
                    bundle.putString("material", texture);
                    bundle.putString("num", account);
                    bundle.putString("unit", unit);
                    bundle.putString("source", source);
                    bundle.putString("demandType", demandType);
                    // coinValue goes onto the Intent itself rather than into the Bundle, and on
                    // this path it holds "" unless an earlier cost reply set it.
                    intent.putExtra("coinValue", coinValue + "");
                    bundle.putSerializable("list", list);
                    if (source.equals("4")) {
                        bundle.putSerializable("objectBean", objectBean);
                        bundle.putSerializable("tagListBean", tagListBean);
                        bundle.putSerializable("galleryListBean", galleryListBean);
                        bundle.putSerializable("path", uploadBitmap.toString());
                        bundle.putString("areaName", areaName);
                        bundle.putString("picture", picture);
                        Log.e(TAG, "deletePosition999=" + deletePosition);
                        bundle.putStringArray("deletePosition", deletePosition);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        if (DialogActivity.dialogActivity != null) {
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        } else {
                            StartActivity.close = true;
                        }
                        Log.i("devtag","2222222222222");
                    } else {
                        Log.i("devtag","33333333333333");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                } else {
                    Log.e(TAG, "修改制造与服务跳转到PublishDetails2Activity");
                    if (demandType.equals("3")) {
                        // Editing an order requires a quantity other than "" or "0" and a
                        // non-empty unit; material stays optional.
                        if (account.equals("0") || account == null || account.equals("") || unit.equals("") || unit == null) {
                            Toast.makeText(getApplicationContext(), "您有带*的必填项未填", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(getApplicationContext(), PublishDetails2Activity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", title);
                            bundle.putString("describe", description);
                            bundle.putString("material", texture);
                            bundle.putString("num", account);
                            bundle.putString("unit", unit);
                            bundle.putString("source", source);
                            bundle.putString("demandType", demandType);
                            bundle.putSerializable("list", list);

                            if (source.equals("4")) {
                                bundle.putSerializable("objectBean", objectBean);
                                bundle.putSerializable("tagListBean", tagListBean);
                                bundle.putSerializable("galleryListBean", galleryListBean);
                                bundle.putSerializable("path", uploadBitmap.toString());
                                bundle.putString("areaName", areaName);
                                bundle.putString("picture", picture);
                                Log.e(TAG, "deletePosition999=" + deletePosition);
                                bundle.putStringArray("deletePosition", deletePosition);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                if (DialogActivity.dialogActivity != null) {
                                    DialogActivity.dialogActivity.finish();
                                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                                } else {
                                    StartActivity.close = true;
                                }
                            } else {
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    } else {
                        Intent intent = new Intent(getApplicationContext(), PublishDetails2Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        bundle.putString("describe", description);
                        bundle.putString("material", texture);
                        bundle.putString("num", account);
                        bundle.putString("unit", unit);
                        bundle.putString("source", source);
                        bundle.putString("demandType", demandType);
                        bundle.putSerializable("list", list);
                        if (source.equals("4")) {
                            bundle.putSerializable("objectBean", objectBean);
                            bundle.putSerializable("tagListBean", tagListBean);
                            bundle.putSerializable("galleryListBean", galleryListBean);
                            bundle.putSerializable("path", uploadBitmap.toString());
                            bundle.putString("areaName", areaName);
                            bundle.putString("picture", picture);
                            Log.e(TAG, "deletePosition999=" + deletePosition);
                            bundle.putStringArray("deletePosition", deletePosition);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            if (DialogActivity.dialogActivity != null) {
                                DialogActivity.dialogActivity.finish();
                                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                            } else {
                                StartActivity.close = true;
                            }
                        } else {
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            } else {
                if (demandType.equals("3")) {
                    Log.e(TAG, "发布订单demandType=" + demandType);
                    // Unlike edit mode, a new order checks only the quantity here; the unit is not
                    // required on this path.
                    if (account.equals("0") || account == null || account.equals("")) {
                        Toast.makeText(getApplicationContext(), "您有带*的必填项未填", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), PublishDetails2Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        bundle.putString("describe", description);
                        bundle.putString("material", texture);
                        bundle.putString("num", account);
                        bundle.putString("unit", unit);
                        bundle.putString("source", source);
                        bundle.putString("demandType", demandType);
                        bundle.putSerializable("list", list);
                        if (source.equals("4")) {
                            bundle.putSerializable("objectBean", objectBean);
                            bundle.putSerializable("tagListBean", tagListBean);
                            bundle.putSerializable("galleryListBean", galleryListBean);
                            bundle.putSerializable("path", uploadBitmap.toString());
                            bundle.putString("areaName", areaName);
                            bundle.putString("picture", picture);
                            Log.e(TAG, "deletePosition999=" + deletePosition);
                            bundle.putStringArray("deletePosition", deletePosition);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            if (DialogActivity.dialogActivity != null) {
                                DialogActivity.dialogActivity.finish();
                                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                            } else {
                                StartActivity.close = true;
                            }
                        } else {
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                } else {
                    // Sources "1" and "2" with any other category go straight to
                    // PublishDetails2Activity without further checks.
                    Intent intent = new Intent(getApplicationContext(), PublishDetails2Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("describe", description);
                    bundle.putString("material", texture);
                    bundle.putString("num", account);
                    bundle.putString("unit", unit);
                    bundle.putString("source", source);
                    Log.e(TAG, "跳转前demandType=" + demandType);
                    bundle.putString("demandType", demandType);
                    bundle.putSerializable("list", list);
                    if (source.equals("4")) {
                        bundle.putSerializable("objectBean", objectBean);
                        bundle.putSerializable("tagListBean", tagListBean);
                        bundle.putSerializable("galleryListBean", galleryListBean);
                        bundle.putSerializable("path", uploadBitmap.toString());
                        bundle.putString("areaName", areaName);
                        bundle.putString("picture", picture);
                        Log.e(TAG, "deletePosition999=" + deletePosition);
                        bundle.putStringArray("deletePosition", deletePosition);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        if (DialogActivity.dialogActivity != null) {
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        } else {
                            StartActivity.close = true;
                        }
                    } else {
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }
                }
            }
        }
    }

    /**
     * Looks up the inputs and chooses which ones show. Source "3" shows the category chooser and
     * the certification label; "1" shows material, quantity and unit; "2" shows neither. Edit mode
     * follows demandType the same way: "3" is like source "1", "4" is like source "2", and other
     * ids are like a resource.
     */
    private void initView() {
        back = findViewById(R.id.back);
        AdviceActivity.finishActivity(back, this);
        edit_title = findViewById(R.id.edit_title);

        text_certification = findViewById(R.id.text_certification);
        // A tap calls showProgress.showProgress and fetches the flags through networkTask; handler
        // case 1 handles the reply.
        text_certification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress.showProgress(PublishDetailsActivity.this);
                new Thread(networkTask).start();
            }
        });

        edit_description = findViewById(R.id.edit_description);

        edit_texture = findViewById(R.id.edit_texture);
        edit_account = findViewById(R.id.edit_account);
        // The phone input type brings up a digit keypad, but phone symbols such as '+' or '-' can
        // still be typed.
        edit_account.setInputType(InputType.TYPE_CLASS_PHONE);
        edit_unit = findViewById(R.id.edit_unit);
        edit_title2 = findViewById(R.id.edit_title2);
        layout_classification = findViewById(R.id.layout_classification);
        text = findViewById(R.id.text);
        if (source.equals("3")) {

        } else {
            text_certification.setVisibility(View.GONE);
        }
        if (source.equals("3")) {
            edit_texture.setVisibility(View.GONE);
            edit_account.setVisibility(View.GONE);
            edit_unit.setVisibility(View.GONE);
            layout_classification.setVisibility(View.VISIBLE);
        } else if (source.equals("1")) {
            edit_texture.setVisibility(View.VISIBLE);
            edit_account.setVisibility(View.VISIBLE);
            edit_unit.setVisibility(View.VISIBLE);
            layout_classification.setVisibility(View.GONE);
        } else if (source.equals("2")) {
            edit_texture.setVisibility(View.GONE);
            edit_account.setVisibility(View.GONE);
            edit_unit.setVisibility(View.GONE);
            layout_classification.setVisibility(View.GONE);
        } else if (demandType.equals("3")) {
            edit_texture.setVisibility(View.VISIBLE);
            edit_account.setVisibility(View.VISIBLE);
            edit_unit.setVisibility(View.VISIBLE);
            layout_classification.setVisibility(View.GONE);
        } else if (demandType.equals("4")) {
            edit_texture.setVisibility(View.GONE);
            edit_account.setVisibility(View.GONE);
            edit_unit.setVisibility(View.GONE);
            layout_classification.setVisibility(View.GONE);
        } else {
            edit_texture.setVisibility(View.GONE);
            edit_account.setVisibility(View.GONE);
            edit_unit.setVisibility(View.GONE);
            layout_classification.setVisibility(View.VISIBLE);
        }

        image_classification = findViewById(R.id.image_classification);
        image_classification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] ss = new String[]{"外协厂家", "设备买卖", "维修保养", "工业耗材", "设备备件", "求职招聘", "原料市场", "设计广场", "其他"};
                // 选择类别：显示名字，demandType 取 InitEcho 里同名类别的 id
                final String[] ids = new String[]{"6", "7", "10", "8", "9", "11", "13", "12", "14"};
                new android.support.v7.app.AlertDialog.Builder(PublishDetailsActivity.this).setItems(ss, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // Example: index 2 shows "维修保养" and sets demandType to "10", which
                        // InitEcho maps back to the same label.
                        text.setText(ss[which]);
                        demandType = ids[which];
                    }
                }).show();
            }
        });
    }

    public String getString(String s) {
        String path = null;
        if (s == null) {
            path = "";
        } else {
            for (int i = s.length() - 1; i > 0; i--) {
                s.charAt(i);
            }
        }
        return path;
    }

    /**
     * On returning to this screen, a new load decodes any Bimp.drr paths past Bimp.max and resizes
     * the grid.
     */
    @Override
    protected void onRestart() {
        Log.e(TAG, "此处打印-1");
        adapter.update();
        super.onRestart();
    }

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private boolean shape;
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

        public void update() {
            loading();
        }

        /**
         * The extra item is the add tile. With nine pictures it is still counted, but getView
         * hides it.
         */
        public int getCount() {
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

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflating against the parent without attaching it gives the tile the grid's
                // layout params.
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.image.setVisibility(View.VISIBLE);
            // Position 9 is the add tile once nine pictures are shown, and hiding it removes the
            // way to add a tenth from the grid.
            if (position == Bimp.bmp.size()) {
                Glide.with(getApplicationContext()).load(R.mipmap.icon_addpic_unfocused).into(holder.image);
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // A non-null bitmap marks a local picture, which is shown from its file path. A
                // null marks a remote picture from InitEcho, loaded from Urls.url plus its urn,
                // with a placeholder shown while it loads.
                if (Bimp.bmp.get(position) != null) {
                    Glide.with(getApplicationContext()).load(Bimp.drr.get(position)).into(holder.image);
                    Log.i("devtag", "path==" + Bimp.drr.get(position));
                } else {
                    Glide.with(getApplicationContext()).load(Urls.url + Bimp.drr.get(position))
                            .placeholder(R.mipmap.personal_head).into(holder.image);
                }
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Created on the thread that builds the adapter, which is the main thread here, so code
         * 100 from the loader runs the resize there. It resizes the outer adapter field, which
         * after InitEcho is the replacement adapter.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        setPullLvHeight(adapter, noScrollgridview);
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Decodes each path in Bimp.drr from index Bimp.max onward. The scaled bitmap is appended
         * to bmp and its path to uploadBitmap, a copy is saved under the file's base name, and max
         * moves on. Code 100 is posted after each picture and once more when max reaches
         * drr.size(). For example, drr [a, b, c] with max 1 decodes b and c and posts three
         * messages.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    // The lock makes loaders started by the same adapter run one at a time, for
                    // example after two onRestart calls in a row. A replacement adapter has its
                    // own lock.
                    synchronized (loadLock) {
                    while (true) {
                        Log.e(TAG, "100");
                        if (Bimp.max == Bimp.drr.size()) {
                            Message message = new Message();
                            message.what = 100;
                            handler.sendMessage(message);
                            break;
                        } else {
                            try {
                                String path = Bimp.drr.get(Bimp.max);
                                System.out.println(path);
                                // Decoding happens here, off the main thread. Either call in this
                                // step may throw IOException, which is handled below.
                                Bitmap bm = Bimp.revitionImageSize(path);
                                uploadBitmap.add(path);
                                Bimp.bmp.add(bm);
                                String newStr = path.substring(
                                        path.lastIndexOf("/") + 1,
                                        path.lastIndexOf("."));
                                FileUtils.saveBitmap(bm, "" + newStr);
                                Bimp.max += 1;
                                Message message = new Message();
                                message.what = 100;
                                handler.sendMessage(message);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A failure still has to move the loop forward. If a bitmap
                                // already sits at this index, max skips past it; otherwise the
                                // failing path is removed so the next one shifts into index max.
                                // Without this, the loop would retry the same path forever.
                                if (Bimp.bmp.size() > Bimp.max) {
                                    Bimp.max += 1;
                                } else {
                                    Bimp.drr.remove(Bimp.max);
                                }
                            }
                        }
                    }
                    }
                }
            }).start();
        }
    }

    /**
     * Full-screen popup at the bottom of the screen with camera, album and cancel buttons. It
     * shows itself from its constructor, so Init only has to create one.
     */
    public class PopupWindows extends PopupWindow {


        public PopupWindows(Context mContext, View parent) {

            View view = View
                    .inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Setting a background drawable is what lets outside touches and the back key dismiss
            // a PopupWindow on older platform versions.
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

                    // The camera only starts when both camera and storage are granted. Otherwise
                    // both are requested, and onRequestPermissionsResult() starts it once both
                    // (code 1) are granted.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        photo();

                    } else {
                        ActivityCompat.requestPermissions(PublishDetailsActivity.this,
                                new String[]{Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                    // The popup closes right away, whether the camera started or a permission
                    // request is pending.
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(PublishDetailsActivity.this,
                            TestPicActivity.class);
                    // The album screen is started with the extra "position" set to "1", and the
                    // popup then closes.
                    intent.putExtra("position", "1");
                    startActivity(intent);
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
     * Starts the camera with an output file in the myimage folder of external storage, named after
     * the current time in milliseconds plus ".jpg". It keeps that path in the path field, because
     * with EXTRA_OUTPUT the camera writes to the file rather than returning the picture in the
     * result.
     */
    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 防止文件夹没创建
        File dirFirstFolder = new File(Environment.getExternalStorageDirectory()
                + "/myimage/");
        if (!dirFirstFolder.exists()) {
            dirFirstFolder.mkdirs(); // 新建文件夹
        }
        File file = new File(Environment.getExternalStorageDirectory()
                + "/myimage/", String.valueOf(System.currentTimeMillis())
                + ".jpg");
        path = file.getPath();
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }



    /**
     * Handles the camera result (TAKE_PICTURE) and the picture-preview result (1); other request
     * codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                Log.e(TAG, "TAKE_PICTURE=" + requestCode);
                // A cancelled shot adds nothing. The picture is only added while fewer than 10
                // paths are listed.
                if (Bimp.drr.size() < 10 && resultCode == RESULT_OK) {
                    Bimp.drr.add(path);
                }
                break;
            case 1:
                // The preview reports deletions with result code 1 and a drrPosition string. "[0,
                // 2]" becomes {"0", " 2"}, keeping the space after the comma. Without that extra,
                // deletePosition keeps its previous value.
                if (resultCode == 1) {
                    if (data.getStringExtra("drrPosition") != null) {
                        deletePosition = data.getStringExtra("drrPosition").replace("[", "").replace("]", "").split(",");
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only request code 1, camera and storage together, starts photo() again, once
                // both are granted.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    photo();
                } else {
                    Toast.makeText(getApplicationContext(), "权限被拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Pairs with onPause, so the analytics agent records the time this screen is in the
     * foreground.
     */
    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
