/*
 * Shows a QR code for one of three kinds of subject, chosen by the launching intent: a person when
 * a "name" extra is present, an order when an "orderId" extra is present, and otherwise a group
 * named by its "groupID" extra. Person and group share the card rl, while orders use the card rl2.
 * Each branch appends a two-letter marker and an id or JSON payload to NewHomeFragment.erweimaNet
 * and encodes the result into a 200 by 200 QR bitmap. The submit button opens a bottom popup whose
 * save action snapshots the visible card into the media store. If write storage permission is
 * missing, it asks for it first and repeats the save from the permission result.
 */
package com.garnedor.mep.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.fragment.NewHomeFragment;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.tencent.mm.opensdk.utils.Log;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class ErWeiMaActivity extends AppCompatActivity {
    private ImageView back;
    private TextView title;
    private ImageView erweima;
    /**
     * Key-value payload serialized with Gson into the person and group codes; each data method
     * replaces it with a new map.
     */
    private Map<String, String> map;
    private TextView submit_btn;
    private TextView text;
    /**
     * Card holding the person or group code; it is both shown and saved whenever the intent has no
     * "orderId" extra.
     */
    private AutoRelativeLayout rl;
    /**
     * Card holding the order code; it is made visible and used for saving only when "orderId" is
     * present.
     */
    private AutoRelativeLayout rl2;
    private ImageView head;
    private TextView name;
    private TextView introduce;
    private ImageView erweima2;
    private ImageView type;
    private TextView orderName;
    private TextView orderNum;
    private TextView loc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_er_wei_ma);
        initView();
    }

    /**
     * Binds every view before choosing a data branch, because the branches write into these
     * fields. The checks run in order, so an intent carrying both "name" and "orderId" is treated
     * as a person.
     */
    private void initView() {
        submit_btn = findViewById(R.id.submit_btn);
        erweima = findViewById(R.id.erweima);
        erweima2 = findViewById(R.id.erweima2);

        rl = findViewById(R.id.rl);
        rl2 = findViewById(R.id.rl2);

        type = findViewById(R.id.type);
        orderName = findViewById(R.id.orderName);
        orderNum = findViewById(R.id.orderNum);
        loc = findViewById(R.id.loc);

        text = findViewById(R.id.text);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        AdviceActivity.finishActivity(back, this);

        head = findViewById(R.id.head);
        name = findViewById(R.id.name);
        introduce = findViewById(R.id.introduce);

        if (getIntent().getStringExtra("name") != null) {//个人
            initData2();
        } else if (getIntent().getStringExtra("orderId") != null) {//订单
            initData3();
        } else {
            initData();//组织
        }

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow();
            }
        });

    }

    /**
     * Builds a new full-screen popup on every call. Setting a background drawable lets the
     * platform dismiss the focusable, outside-touchable popup on an outside tap or Back.
     */
    private void showPopupWindow() {
        final PopupWindow popupwindow = new PopupWindow(this);
        View view = View.inflate(this, R.layout.item_popupwindows, null);

        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_ins));
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        LinearLayout ll_btn1 = (LinearLayout) view.findViewById(R.id.ll_btn1);

        ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_2));

        popupwindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupwindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        BitmapDrawable dw = new BitmapDrawable();
        popupwindow.setBackgroundDrawable(dw);
        popupwindow.setFocusable(true);
        popupwindow.setOutsideTouchable(true);
        popupwindow.setContentView(view);
        // Anchored to the parent of rl only to reach the window; Gravity.BOTTOM with zero offsets
        // pins the content to the bottom edge.
        popupwindow.showAtLocation((View) rl.getParent(), Gravity.BOTTOM, 0, 0);

        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        bt2.setText("保存到相册");
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        // Hides the first button row of the shared popup layout, leaving just the relabelled save
        // button and cancel.
        ll_btn1.setVisibility(View.GONE);
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When granted, the save happens at once. Otherwise it asks under request code 2,
                // and onRequestPermissionsResult performs the same save. The popup is dismissed in
                // both cases.
                int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
                    Bitmap bm;
                    // Uses the same "orderId" test as initView, so the saved image is the card
                    // that is actually visible.
                    if (getIntent().getStringExtra("orderId") != null) {
                        bm = convertViewToBitmap(rl2);
                    } else {
                        bm = convertViewToBitmap(rl);
                    }

                    // Stores the snapshot in the system image collection with no title or
                    // description. The broadcast then asks the media scanner to scan the external
                    // storage root so galleries notice it.
                    MediaStore.Images.Media.insertImage(getContentResolver(), bm, null, null);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                            + Environment.getExternalStorageDirectory())));
                    Toast.makeText(getApplicationContext(), "图片已保存", Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(ErWeiMaActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                }
                popupwindow.dismiss();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupwindow.dismiss();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 2 is the write-storage request from the save button, and only the first result is
        // checked. An empty result array, as from a cancelled dialog, counts as a denial.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Bitmap bm;
                if (getIntent().getStringExtra("orderId") != null) {
                    bm = convertViewToBitmap(rl2);
                } else {
                    bm = convertViewToBitmap(rl);
                }
                MediaStore.Images.Media.insertImage(getContentResolver(), bm, null, null);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                Toast.makeText(getApplicationContext(), "图片已保存", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext().getApplicationContext(), "权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Order mode: type "3" shows an order label, "4" a purchase-and-demand label, and any other
     * value a resource label, each followed by the order id. The code text is erweimaNet + "?SO//"
     * + orderId, so id 123 gives erweimaNet + "?SO//123".
     */
    private void initData3() {
        title.setText("二维码");
        rl.setVisibility(View.INVISIBLE);
        rl2.setVisibility(View.VISIBLE);
        if (getIntent().getStringExtra("type").equals("3")) {
            type.setImageResource(R.mipmap.sy43);
            orderNum.setText("订单号:" + getIntent().getStringExtra("orderId"));
        } else if (getIntent().getStringExtra("type").equals("4")) {
            type.setImageResource(R.mipmap.sy44);
            orderNum.setText("采购和需求单号:" + getIntent().getStringExtra("orderId"));
        } else {
            type.setImageResource(R.mipmap.sy45);
            orderNum.setText("资源单号:" + getIntent().getStringExtra("orderId"));
        }
        orderName.setText(getIntent().getStringExtra("title"));
        loc.setText(getIntent().getStringExtra("loc"));

        String net = NewHomeFragment.erweimaNet +
                "?" + "SO" + "//" + getIntent().getStringExtra("orderId");
        createErweima(net, erweima2);
    }

    /**
     * Person mode: the avatar is Urls.url plus the relative "personUrl" extra, with a placeholder
     * shown until it loads. The code carries JSON with "selfSaid" (MainActivity.saId) and
     * "personUrl" after the "?AF//" marker. Because map is a HashMap, the key order in the JSON is
     * not fixed.
     */
    private void initData2() {
        title.setText("二维码");
        Glide.with(this).load(Urls.url + getIntent().getStringExtra("personUrl"))
                .placeholder(R.mipmap.personal_head_bean).into(head);
        name.setText(getIntent().getStringExtra("name"));
        name.setTextColor(getResources().getColor(R.color.text_light_blue));
        introduce.setVisibility(View.GONE);
        erweima = findViewById(R.id.erweima);
        map = new HashMap<>();
        map.put("selfSaid", MainActivity.saId);
        map.put("personUrl", getIntent().getStringExtra("personUrl"));
        String net = NewHomeFragment.erweimaNet +
                "?" + "AF" + "//" + new Gson().toJson(map);
        createErweima(net, erweima);

    }

    /**
     * Group mode: the team search is asynchronous, so the QR code is built immediately from the
     * "groupID" extra without waiting. The callback later fills the introduction, icon and name.
     * onFailed and onException leave the placeholders in place.
     */
    private void initData() {
        text.setVisibility(View.GONE);
        TeamService teamService = NIMClient.getService(TeamService.class);
        teamService.searchTeam(getIntent().getStringExtra("groupID")).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                // The screen may have been closed while the search ran; Glide refuses a destroyed
                // activity.
                if (isDestroyed()) {
                    return;
                }
                introduce.setText(team.getIntroduce());
                Glide.with(ErWeiMaActivity.this).load(team.getIcon()).placeholder(R.mipmap.personal_head_bean).into(head);
                name.setText(team.getName());
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
        erweima = findViewById(R.id.erweima);
        map = new HashMap<>();
        map.put("groupID", getIntent().getStringExtra("groupID"));
        // For groupID "42" this yields erweimaNet + "?AG//{\"groupID\":\"42\"}".
        String net = NewHomeFragment.erweimaNet +
                "?" + "AG" + "//" + new Gson().toJson(map);
        createErweima(net, erweima);
    }


    /**
     * Encodes the text, compresses the bitmap to PNG at quality 100, and hands the bytes to Glide,
     * which decodes them into the target view. A null bitmap from a failed encode leaves the view
     * unchanged.
     */
    private void createErweima(String net, ImageView imageview) {
        Log.i("yudan", net);
        Bitmap bitmap = encodeAsBitmap(net);
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            Glide.with(this).load(bytes).into(imageview);
        }
    }

    /**
     * 生成二维码bitmap
     */
    public static Bitmap encodeAsBitmap(String content) {
        // Stays null on failure: a WriterException is printed and an IllegalArgumentException is
        // swallowed, so callers must check for null.
        Bitmap bitmap = null;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // The 200 by 200 size is in pixels; the writer scales the QR modules to fit that area.
            BitMatrix result = multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, 200, 200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(result);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException illegalArgumentException) {
        }
        return bitmap;
    }

    //View转换为bitmap
    public Bitmap convertViewToBitmap(View view) {
        // Both specs are UNSPECIFIED with size zero, so the view is measured at its natural size.
        // The returned bitmap is the view's own drawing cache, owned by the view, not a separate
        // copy.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }
}
