/*
 * Collects the region, address and labels for an industry-resource post, turns the chosen local
 * images into base64 text on a worker thread, and then posts either a new resource or an update,
 * depending on whether source is "4". onCreate fills the screen. In edit mode it also preloads the
 * existing tags and area ids, and it builds the comma-joined ids of gallery images removed in the
 * previous step. The publish click writes labels, and its worker thread writes picture; the
 * netAddDemand or netUpdateDemand runnable reads both fields, so they must be filled before either
 * runnable starts. send posts the form and passes the reply's retCode to handler, which runs on
 * the main thread and shows the success dialog or an error.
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
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.fragment.MineFragment;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.FlowLayoutManager;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.singleClass.SpaceItemDecoration;
import com.garnedor.mep.uploadImage.Bimp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布产业资源的第二步（PublishDetailsActivity 之后）：地区、地址、标签，显示本次发布花费的脉点，
 * 然后发布（Urls.addDemand2，demandType "5"，menuId 为资源类别）。
 * source "4" 时修改已发布的资源（Urls.updateDemand），原有数据由 objectBean、tagListBean、
 * galleryListBean、areaName、deletePosition、path 带来。
 */
public class PublishDetails3Activity extends AppCompatActivity {
    private String TAG = "PublishDetails3Activity";
    private RecyclerView labels_list;
    private LabelRecyclerAdapter adapter;
    /**
     * Every label shown in the list, covering both tags preloaded in edit mode and labels added
     * here. The adapter is built over this list and is notified after each change.
     */
    private List<String> items = new ArrayList<>();
    /**
     * 本界面新加的标签（修改时只把它们作为新标签提交）
     */
    private List<String> strLabel = new ArrayList<>();
    private TextView edit_location;
    private EditText edit_address;
    private EditText edit_labels;
    private TextView plus_label;
    private TextView btn_publish;
    private TextView text_coin;
    /**
     * Intent extra; "4" switches the screen to editing an existing resource (objectBean) instead
     * of creating one.
     */
    private String source = "";
    /**
     * Intent extra, sent as menuId; the form's own demandType field is always "5".
     */
    private String demandType = "";
    /**
     * Intent extra, shown in text_coin and sent as mepCoin by the add request only.
     */
    private String coinValue = "";
    /**
     * Comma-joined labels, rebuilt on each publish click from items or strLabel.
     */
    private String labels = "";
    /**
     * CityId1 and CityId2 are sent as areaId2 and areaId3. In edit mode they start from
     * objectBean, and a RegionActivity reply replaces them.
     */
    private String CityId1 = "";
    private String CityId2 = "";
    /**
     * Comma-joined "jpg:"-prefixed base64 images, rebuilt on the worker thread for each publish.
     */
    private String picture = "";
    /**
     * Comma-joined ids of existing gallery images removed in the previous step; only the update
     * request sends it.
     */
    private String delGalleryIds = "";
    private OrderEchoBean.ObjectBean objectBean;
    private ArrayList<OrderEchoBean.TagBean> tagListBean;
    private ArrayList<OrderEchoBean.GalleryBean> galleryListBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_details3);
        ImageView back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, this);
        source = getIntent().getStringExtra("source");
        demandType = getIntent().getStringExtra("demandType");
        coinValue = getIntent().getStringExtra("coinValue");
        edit_location = (TextView) findViewById(R.id.edit_location);
        edit_address = (EditText) findViewById(R.id.edit_address);
        edit_labels = (EditText) findViewById(R.id.edit_labels);
        plus_label = (TextView) findViewById(R.id.plus_label);
        btn_publish = (TextView) findViewById(R.id.btn_publish);
        text_coin = (TextView) findViewById(R.id.text_coin);
        labels_list = (RecyclerView) findViewById(R.id.labels_list);
        labels_list.setLayoutManager(new FlowLayoutManager());
        labels_list.addItemDecoration(new SpaceItemDecoration(10));
        adapter = new LabelRecyclerAdapter(this, items);
        labels_list.setAdapter(adapter);
        // The cost line appears only when a non-empty coinValue was passed; otherwise the view is
        // removed from the layout.
        if (coinValue != null && !coinValue.equals("")) {
            text_coin.setText("本次发布将花费" + coinValue + "脉点");
        } else {
            text_coin.setVisibility(View.GONE);
        }
        if (source.equals("4")) {
            objectBean = (OrderEchoBean.ObjectBean) getIntent().getSerializableExtra("objectBean");
            tagListBean = (ArrayList<OrderEchoBean.TagBean>) getIntent().getSerializableExtra("tagListBean");
            galleryListBean = (ArrayList<OrderEchoBean.GalleryBean>) getIntent().getSerializableExtra("galleryListBean");
            // Starting from the stored area ids lets an edit keep the old area when the user never
            // opens the region picker.
            CityId1 = objectBean.getAreaId2() + "";
            CityId2 = objectBean.getAreaId3() + "";
            edit_location.setText(getIntent().getStringExtra("areaName"));
            if (objectBean.getAddress() != null) {
                edit_address.setText(objectBean.getAddress() + "");
            }
            // Preloaded tags go into items only, not strLabel. They count toward the six-label
            // limit and the duplicate check, but they are not resent on update.
            for (int a = 0; a < tagListBean.size(); a++) {
                items.add(tagListBean.get(a).getTagName() + "");
            }
            adapter.notifyDataSetChanged();
            // deletePosition 是在上一步删除的原有图片的位置，换成图片的 id
            String[] deletePosition = getIntent().getStringArrayExtra("deletePosition");
            // Positions are matched to list indexes by string comparison after trimming. For
            // example, deletePosition {"0", " 2"} over gallery ids 11, 12, 13 gives "11,13". A
            // position with no matching index adds nothing.
            if (deletePosition != null) {
                for (int a = 0; a < deletePosition.length; a++) {
                    for (int b = 0; b < galleryListBean.size(); b++) {
                        if (deletePosition[a].trim().equals(b + "")) {
                            if (delGalleryIds.equals("")) {
                                delGalleryIds = galleryListBean.get(b).getId() + "";
                            } else {
                                delGalleryIds += "," + galleryListBean.get(b).getId();
                            }
                        }
                    }
                }
            }
        }
        // Opens the region picker with request code 5 and source "发布"; onActivityResult reads its
        // reply.
        edit_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishDetails3Activity.this, RegionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("source", "发布");
                intent.putExtras(bundle);
                startActivityForResult(intent, 5);
            }
        });
        plus_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is cleared before any check, so an empty, duplicate or over-limit
                // label is discarded, not left for editing.
                String label = edit_labels.getText().toString().trim();
                edit_labels.setText("");
                if (label.equals("")) {
                    return;
                }
                // The limit counts preloaded tags too, so an edit that already has six tags cannot
                // add any.
                if (items.size() >= 6) {
                    Toast.makeText(getApplicationContext(), "最多只能添加6条标签", Toast.LENGTH_SHORT).show();
                } else if (items.contains(label)) {
                    Toast.makeText(getApplicationContext(), "请勿添加重复标签", Toast.LENGTH_SHORT).show();
                } else {
                    items.add(label);
                    strLabel.add(label);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        btn_publish.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // A location and at least one label are required; the address may be left empty.
            if (edit_location.getText().toString().equals("") || items.size() == 0) {
                Toast.makeText(getApplicationContext(), "请填写完整发布资料", Toast.LENGTH_SHORT).show();
                return;
            }
            // 新发布提交全部标签，修改只提交本界面新加的标签
            List<String> send = source.equals("4") ? strLabel : items;
            // For example, send ["a", "b"] gives "a,b". In edit mode with no new labels, labels
            // stays "".
            labels = "";
            for (int i = 0; i < send.size(); i++) {
                if (i == 0) {
                    labels = send.get(i);
                } else {
                    labels = labels + "," + send.get(i);
                }
            }
            // 要上传的本地图片：修改时是上一步新加的图片（extra path，形如 "[/a.jpg, /b.jpg]"），新发布时是 Bimp.drr
            final List<String> paths = new ArrayList<>();
            if (source.equals("4")) {
                // The extra has a list's printed form: for example, "[/a.jpg, /b.jpg]" loses its
                // brackets and spaces and splits into "/a.jpg" and "/b.jpg". "[]" becomes "",
                // which adds no paths.
                String path = ((String) getIntent().getSerializableExtra("path")).replace("[", "").replace("]", "").replace(" ", "");
                if (!path.equals("")) {
                    for (String p : path.split(",")) {
                        paths.add(p);
                    }
                }
            } else {
                // Only indexes present in both Bimp.bmp and Bimp.drr are taken, so the count is
                // the smaller of the two sizes.
                for (int i = 0; i < Bimp.bmp.size() && i < Bimp.drr.size(); i++) {
                    paths.add(Bimp.drr.get(i));
                }
            }
            // Resets StartActivity.close before showProgress.showProgress. The result paths later
            // close it by finishing DialogActivity.dialogActivity or, when that is null, by
            // setting the flag back to true.
            StartActivity.close = false;
            showProgress.showProgress(PublishDetails3Activity.this);
            // File reading and base64 encoding run off the main thread. When they finish, this
            // thread starts a second thread for the blocking request.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    picture = "";
                    // An image whose file cannot be opened or read is skipped by continue, so
                    // picture may hold fewer entries than paths.
                    for (int i = 0; i < paths.size(); i++) {
                        String image;
                        try {
                            FileInputStream fi = new FileInputStream(new File(paths.get(i)));
                            try {
                                // 大于500K的图片先压缩
                                if (fi.available() > 500000) {
                                    Bitmap bit = Bimp.revitionImageSize(paths.get(i));
                                    image = "jpg:" + MineFragment.bitmapToBase64(bit, 80);
                                } else {
                                    image = "jpg:" + CompanyVerifyActivity.getImageStr(paths.get(i));
                                }
                            } finally {
                                fi.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        }
                        // For example, two images give "jpg:<A>,jpg:<B>"; no readable image leaves
                        // picture as "".
                        picture = picture.equals("") ? image : picture + "," + image;
                    }
                    if (source.equals("4")) {
                        new Thread(netUpdateDemand).start();
                    } else {
                        new Thread(netAddDemand).start();
                    }
                }
            }).start();
        }
    };

    /**
     * Created on the main thread without a Looper, so handleMessage runs on the main thread. That
     * lets the worker threads report results that touch views. On "200" the progress is closed
     * inside showSuccessDialog; every other code closes it here first.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            String retCode = b.getString("retCode");
            String retMessage = b.getString("retMessage");
            if (retCode.equals("200")) {
                showSuccessDialog();
                // msg.what is 0 when the message comes from netAddDemand and 1 when it comes from
                // netUpdateDemand, which selects the toast text.
                Toast.makeText(getApplicationContext(), msg.what == 0 ? "发布资源成功" : "修改资源成功", Toast.LENGTH_SHORT).show();
                return;
            }
            if (DialogActivity.dialogActivity != null) {
                DialogActivity.dialogActivity.finish();
                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
            } else {
                StartActivity.close = true;
            }
            if (retCode.equals("9999")) {
                Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("8888")) {
                // On "8888" the user is sent to LoginActivity with status "diaoxian". The new task
                // replaces the whole back stack.
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("status", "diaoxian");
                startActivity(intent);
            } else {
                // 4005 等：脉点不足、资料不合格由后台说明
                Toast.makeText(getApplicationContext(), retMessage + "", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Posts a new resource. The fields entered in the earlier step come from this activity's
     * intent extras. Each request uses a fresh uuid and signs it with SHA-512 of uuid followed by
     * MainActivity.token. areaId1 is always "1".
     */
    Runnable netAddDemand = new Runnable() {
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody body = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("demandType", "5")
                    .add("title", getIntent().getStringExtra("title") + "")
                    .add("describe", getIntent().getStringExtra("describe") + "")
                    .add("material", getIntent().getStringExtra("material") + "")
                    .add("num", getIntent().getStringExtra("num") + "")
                    .add("unit", getIntent().getStringExtra("unit") + "")
                    .add("place", edit_address.getText().toString().trim())//地址
                    .add("offerendTime", "")
                    .add("expectReceiveTime", "")
                    .add("audienceOrientation", "全部")
                    .add("label", labels)
                    .add("areaId1", "1")
                    .add("areaId2", CityId1)
                    .add("areaId3", CityId2)
                    .add("menuId", demandType + "")
                    .add("galleryCorrelationIds", "")
                    .add("mepCoin", coinValue + "")
                    .add("imageList", picture)
                    .build();
            send(body, Urls.addDemand2, 0);
        }
    };

    /**
     * Differs from the add request in a few ways: it adds demandId from objectBean, delGalleryIds
     * and an empty delTagIds, and it omits mepCoin. labels here holds only the labels newly added
     * on this screen.
     */
    Runnable netUpdateDemand = new Runnable() {
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody body = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("demandType", "5")
                    .add("demandId", objectBean.getId() + "")
                    .add("title", getIntent().getStringExtra("title") + "")
                    .add("material", getIntent().getStringExtra("material") + "")
                    .add("num", getIntent().getStringExtra("num") + "")
                    .add("describe", getIntent().getStringExtra("describe") + "")
                    .add("unit", getIntent().getStringExtra("unit") + "")
                    .add("place", edit_address.getText().toString().trim())
                    .add("offerendTime", "")
                    .add("audienceOrientation", "全部")
                    .add("expectReceiveTime", "")
                    .add("areaId1", "1")
                    .add("areaId2", CityId1)
                    .add("areaId3", CityId2)
                    .add("menuId", demandType + "")
                    .add("label", labels)
                    .add("delTagIds", "")
                    .add("delGalleryIds", delGalleryIds)
                    .add("imageList", picture)
                    .add("galleryCorrelationIds", "")
                    .build();
            send(body, Urls.updateDemand, 1);
        }
    };

    /**
     * 提交并把 retCode、retMessage 交给 handler（what 0 发布，1 修改）
     */
    private void send(RequestBody body, String url, int what) {
        // Blocks on execute, so it must only run on a worker thread, as both runnables do.
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .post(body)
                .build();
        try {
            Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
            // A non-2xx status is turned into an IOException, so it takes the same failure path as
            // a network error.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code" + response);
            }
            String responseData = response.body().string();
            Log.e(TAG, "发布资源：" + responseData);
            // The reply must contain retCode and retMessage; a missing key or non-JSON body throws
            // JSONException, which also ends in sendFailure.
            JSONObject jsonObject = new JSONObject(responseData);
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("retCode", jsonObject.getString("retCode"));
            b.putString("retMessage", jsonObject.getString("retMessage"));
            msg.setData(b);
            msg.what = what;
            handler.sendMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
            // The progress is closed here, and handler closes it again when it receives the "9999"
            // sent by sendFailure.
            if (DialogActivity.dialogActivity != null) {
                DialogActivity.dialogActivity.finish();
                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
            } else {
                StartActivity.close = true;
            }
            sendFailure(what);
        } catch (JSONException e) {
            e.printStackTrace();
            if (DialogActivity.dialogActivity != null) {
                DialogActivity.dialogActivity.finish();
                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
            } else {
                StartActivity.close = true;
            }
            sendFailure(what);
        }
    }

    /**
     * Sends only retCode "9999", with no retMessage. handler's "9999" branch does not read
     * retMessage.
     */
    private void sendFailure(int what) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("retCode", "9999");
        msg.setData(b);
        msg.what = what;
        handler.sendMessage(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the region picker's reply; RegionActivity returns result code 1 when the
        // user confirms. An empty City2 means only a province was chosen, so the province name is
        // shown instead.
        if (requestCode == 5 && resultCode == 1) {
            String City1 = data.getStringExtra("City1");
            String City2 = data.getStringExtra("City2");
            CityId1 = data.getStringExtra("CityId1");
            CityId2 = data.getStringExtra("CityId2");
            edit_location.setText(City2.equals("") ? City1 : City2);
        }
    }

    /**
     * 发布成功：确定后关闭上一步和本界面
     */
    private void showSuccessDialog() {
        // The dialog cannot be cancelled by back or an outside touch, so only ok dismisses it.
        // Pressing ok closes both the previous step, if its instance is still set, and this
        // screen.
        final Dialog dialog = new Dialog(PublishDetails3Activity.this, R.style.dialog);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.personal_verify_dialog2, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (PublishDetailsActivity.publishDetailsActivity != null) {
                    PublishDetailsActivity.publishDetailsActivity.finish();
                }
                finish();
            }
        });
        dialog.show();
        // The progress is closed after the dialog is shown, which is why the success branch of
        // handler does not close it itself.
        if (DialogActivity.dialogActivity != null) {
            DialogActivity.dialogActivity.finish();
            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
        } else {
            StartActivity.close = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so Umeng analytics can time this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
