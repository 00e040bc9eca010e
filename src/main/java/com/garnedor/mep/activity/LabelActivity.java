/*
 * Lets the user pick up to ten tags, combining popular server tags (stored by position) with
 * free-text custom tags. onCreate copies the confirmed choice from LabelRecyclerAdapter into the
 * static working lists, redraws the custom tags and starts networkTask2. That task loads the
 * popular tags into the parallel lists labels and Ids and signals the handler. The handler draws
 * those tags, marks the chosen ones and wires up custom-tag entry. Confirming copies the working
 * lists back to the adapter and rebuilds checkId; back discards the edits. Popular tags are shown
 * only when correlationTypeId is "3".
 */
package com.garnedor.mep.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.LabelRecyclerAdapter;
import com.garnedor.mep.adapter.LabelRecyclerAdapter2;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.WrapLinearLayout;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelActivity extends AppCompatActivity implements View.OnLayoutChangeListener {

    private LabelRecyclerAdapter adapter;
    private LabelRecyclerAdapter2 adapter3;
    private WrapLinearLayout labels_list, wrapLinearLayout;
    private ImageView back;
    private View activityRootView;
    private int screenHeight = 0; //屏幕高度
    private int keyHeight = 0;   //软件盘弹起后所占高度阀值
    private AutoLinearLayout ll_label, ll_keyboard;
    private EditText edit_label;
    private TextView add_label, text;
    private TextView sure, title;
    private InputMethodManager imm;
    /**
     * True while the custom-tag input row is open; onLayoutChange resets that row only when this
     * is set.
     */
    private boolean ifAddLable = false;
    /**
     * Server ids of the chosen popular tags, rebuilt on confirm and kept static so they outlive
     * this screen.
     */
    public static List<String> checkId = new ArrayList<>();
    /**
     * Popular tag names; the entry at each index pairs with the id at the same index in Ids. Both
     * lists are filled by networkTask2 on its worker thread.
     */
    private List<String> labels = new ArrayList<>();
    private List<String> Ids = new ArrayList<>();
    /**
     * Custom tag names, kept in the same order as their views in wrapLinearLayout so that a list
     * index is also a child index.
     */
    public static List<String> linshiLabel2 = new ArrayList<>();
    /**
     * Positions of the chosen popular tags in labels; each position is also the view id given to
     * that tag's TextView.
     */
    public static List<Integer> linshiLabel = new ArrayList<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 is handled; it is the message networkTask2 sends.
            switch (msg.what) {
                case 0: {
                    String retCode = msg.getData().getString("retCode");
                    if (retCode.equals("200")) {
                        // Each popular tag gets its list index as view id through setId(i); that
                        // id is what linshiLabel stores and compares.
                        for (int i = 0; i < labels.size(); i++) {
                            View view = getLayoutInflater().inflate(R.layout.label_list_layout, null);
                            TextView label = (TextView) view.findViewById(R.id.label);
                            ImageView close_label = (ImageView) view.findViewById(R.id.close_label);
                            // Popular tags cannot be removed, only toggled, so their close icon
                            // stays hidden.
                            close_label.setVisibility(View.INVISIBLE);
                            label.setText(labels.get(i));
                            labels_list.addView(view);
                            label.setId(i);
                            boolean contain = false;
                            // Pre-selects tags chosen earlier; for example, with linshiLabel [1,
                            // 4], tags 1 and 4 start with the selected colour and background.
                            for (int j = 0; j < linshiLabel.size(); j++) {
                                if (linshiLabel.get(j) == label.getId()) {
                                    contain = true;
                                    break;
                                }
                            }
                            if (contain) {
                                label.setTextColor(getResources().getColor(R.color.text_white));
                                label.setBackgroundResource(R.drawable.label_drawble2);
                            }
                            label.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Looks up the membership again at click time, since the list
                                    // changes after the view is built.
                                    boolean contain = false;
                                    for (int j = 0; j < linshiLabel.size(); j++) {
                                        if (linshiLabel.get(j) == label.getId()) {
                                            contain = true;
                                            break;
                                        }
                                    }
                                    if (contain) {
                                        label.setTextColor(getResources().getColor(R.color.text_gray));
                                        label.setBackgroundResource(R.drawable.label_drawable);
                                        // Boxing to Integer makes List.remove(Object) remove this
                                        // value and not the element at that index; with
                                        // linshiLabel [5], remove(5) as an int would throw
                                        // IndexOutOfBoundsException.
                                        Integer o = label.getId();
                                        linshiLabel.remove(o);
                                    } else {
                                        // The cap counts both kinds; for example, 7 popular plus 3
                                        // custom tags make 10, so a further pick only shows the
                                        // toast.
                                        if (linshiLabel.size() + linshiLabel2.size() < 10) {
                                            linshiLabel.add(label.getId());
                                            label.setTextColor(getResources().getColor(R.color.text_white));
                                            label.setBackgroundResource(R.drawable.label_drawble2);
                                        } else {
                                            Toast.makeText(getApplicationContext(), "您只能选择十个标签", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                        }

                        // The custom-tag entry is wired only after a successful load; each tap on
                        // ll_label opens the input row and replaces the add_label listener.
                        ll_label.setOnClickListener(new OnMultiClickListener() {
                            @Override
                            public void onMultiClick(View v) {
                                ll_keyboard.setVisibility(View.VISIBLE);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                ifAddLable = true;
                                edit_label.requestFocus();

                                add_label.setOnClickListener(new OnMultiClickListener() {
                                    @Override
                                    public void onMultiClick(View v) {
                                        ifAddLable = true;
                                        // Checks run in order: empty text, more than 15
                                        // characters, the ten-tag cap, then a duplicate of a
                                        // popular name or of an existing custom name.
                                        if (edit_label.getText().toString().trim().equals("")) {
                                            Toast.makeText(getApplicationContext(), "内容为空", Toast.LENGTH_SHORT).show();
                                        } else if (edit_label.getText().toString().trim().length() > 15) {
                                            Toast.makeText(getApplicationContext(), "不能大于15字", Toast.LENGTH_SHORT).show();
                                        } else {
                                            if (linshiLabel.size() + linshiLabel2.size() < 10) {
                                                boolean isExisted = false;
                                                for (int i = 0; i < labels.size(); i++) {
                                                    if (edit_label.getText().toString().trim().equals(labels.get(i))) {
                                                        isExisted = true;
                                                        break;
                                                    }
                                                }
                                                if (isExisted == false) {
                                                    for (int i = 0; i < linshiLabel2.size(); i++) {
                                                        if (edit_label.getText().toString().trim().equals(linshiLabel2.get(i))) {
                                                            isExisted = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (isExisted) {
                                                    Toast.makeText(getApplicationContext(), "您添加的标签已存在", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    View view = getLayoutInflater().inflate(R.layout.label_list_layout, null);
                                                    TextView label = (TextView) view.findViewById(R.id.label);
                                                    label.setTextColor(getResources().getColor(R.color.text_white));
                                                    label.setBackgroundResource(R.drawable.label_drawble2);
                                                    ImageView close_label = (ImageView) view.findViewById(R.id.close_label);
                                                    // The name is appended here and the view is appended
                                                    // to wrapLinearLayout below, which keeps both in the
                                                    // same order.
                                                    linshiLabel2.add(edit_label.getText().toString().trim());
                                                    label.setText(edit_label.getText().toString().trim());
                                                    close_label.setOnClickListener(new OnMultiClickListener() {
                                                        @Override
                                                        public void onMultiClick(View v) {
                                                            // Finds the name's index in linshiLabel2 and removes
                                                            // the child at that index. For example, with custom
                                                            // tags ["a","b","c"], closing "b" removes child 1
                                                            // and the entry "b".
                                                            for (int i = 0; i < linshiLabel2.size(); i++) {
                                                                if (linshiLabel2.get(i).equals(label.getText().toString())) {
                                                                    wrapLinearLayout.removeViewAt(i);
                                                                    linshiLabel2.remove(label.getText().toString());
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    });
                                                    // Closes the row and the keyboard and clears the
                                                    // text before the new tag view is added.
                                                    ll_keyboard.setVisibility(View.GONE);
                                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                                    edit_label.setText("");
                                                    edit_label.clearFocus();
                                                    wrapLinearLayout.addView(view);
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "您只能选择十个标签", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                            }
                        });

                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        // "8888" sends the user to login with the back stack cleared.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.label_dialog);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The working lists are static and keep values from any earlier instance, so they are
        // cleared before the confirmed choice is copied in.
        linshiLabel.clear();
        linshiLabel2.clear();
        // Copies, not the adapter lists themselves, are edited, so leaving through back changes
        // nothing.
        linshiLabel.addAll(LabelRecyclerAdapter.checkedPosition);
        linshiLabel2.addAll(LabelRecyclerAdapter.checkedLabels2);
        initView();
        // The caller must pass correlationTypeId, because it is read here and in initView and
        // networkTask2 without a null check.
        if (!getIntent().getStringExtra("correlationTypeId").equals("3")) {
            title.setText("标签");
        }
        // Redraws the confirmed custom tags in list order, so view index i matches linshiLabel2
        // index i, as the close handler requires.
        for (int i = 0; i < linshiLabel2.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.label_list_layout, null);
            TextView label = (TextView) view.findViewById(R.id.label);
            label.setTextColor(getResources().getColor(R.color.text_white));
            label.setBackgroundResource(R.drawable.label_drawble2);
            ImageView close_label = (ImageView) view.findViewById(R.id.close_label);
            label.setText(linshiLabel2.get(i));

            close_label.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    for (int i = 0; i < linshiLabel2.size(); i++) {
                        if (linshiLabel2.get(i).equals(label.getText().toString())) {
                            wrapLinearLayout.removeViewAt(i);
                            linshiLabel2.remove(label.getText().toString());
                            break;
                        }
                    }
                }
            });
            wrapLinearLayout.addView(view);
        }
        // The popular tags load in the background; until the handler runs, only the custom tags
        // are shown.
        new Thread(networkTask2).start();
    }


    private void initView() {
        text = (TextView) findViewById(R.id.text);
        title = (TextView) findViewById(R.id.title);
        activityRootView = findViewById(R.id.root_layout);
        wrapLinearLayout = (WrapLinearLayout) findViewById(R.id.wrapLinearLayout);
        labels_list = (WrapLinearLayout) findViewById(R.id.labels_list);
        // For any type other than "3", the popular-tag list and its label are hidden.
        if (!getIntent().getStringExtra("correlationTypeId").equals("3")) {
            labels_list.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
        }
        ll_label = (AutoLinearLayout) findViewById(R.id.ll_label);
        ll_keyboard = (AutoLinearLayout) findViewById(R.id.ll_keyboard);
        edit_label = (EditText) findViewById(R.id.edit_label);
        add_label = (TextView) findViewById(R.id.add_label);
        back = (ImageView) findViewById(R.id.back);
        sure = (TextView) findViewById(R.id.sure);
        // Finishes without copying the working lists back, so the edits are dropped.
        back.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });
        sure.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Writes the working selection back into the adapter's shared lists.
                LabelRecyclerAdapter.checkedPosition.clear();
                LabelRecyclerAdapter.checkedPosition.addAll(linshiLabel);
                LabelRecyclerAdapter.checkedLabels2.clear();
                LabelRecyclerAdapter.checkedLabels2.addAll(linshiLabel2);
                // Each chosen index maps through Ids; for example, index 2 becomes Ids.get(2).
                // Before the tags load (or when their request failed) Ids cannot map them; the
                // indices are then still the ones confirmed last time, so checkId keeps its ids.
                if (LabelRecyclerAdapter.checkedPosition.isEmpty()
                        || Collections.max(LabelRecyclerAdapter.checkedPosition) < Ids.size()) {
                    checkId.clear();
                    for (int i = 0; i < LabelRecyclerAdapter.checkedPosition.size(); i++) {
                        checkId.add(Ids.get(LabelRecyclerAdapter.checkedPosition.get(i)));
                    }
                }
                // Result code 8 tells the caller that the selection was confirmed.
                setResult(8);
                finish();
            }
        });
    }


    Runnable networkTask2 = new Runnable() {
        @Override
        public void run() {
            // Cleared on the worker thread before each fetch, so a repeated load does not
            // duplicate entries.
            labels.clear();
            Ids.clear();
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("correlationTypeId", getIntent().getStringExtra("correlationTypeId"))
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
                Log.i("yudan", "标签==" + responseData);
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");
                // The lists are filled only on "200"; other codes are still forwarded so the
                // handler can react.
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
                Message msG = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                msG.setData(data);
                // Matches case 0 in the handler.
                msG.what = 0;
                handler.sendMessage(msG);
            } catch (IOException e) {
                Log.i("yudan", "标签==" + e.toString());
                e.printStackTrace();
            } catch (JSONException e) {
                Log.i("yudan", "标签==" + e.toString());
                e.printStackTrace();
            }
        }
    };

    /**
     * Watches the root layout's bottom edge for keyboard changes; zero values are skipped, as they
     * occur before the first layout.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Layout shrank by more than keyHeight: keyboard shown, nothing to do
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight) && ifAddLable == true) {
            // Keyboard hidden while adding a label: reset the input row
            ifAddLable = false;
            edit_label.clearFocus();
            edit_label.setText("");
            ll_keyboard.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume so that the root layout's size changes reach onLayoutChange while
        // the screen is visible.
        activityRootView.addOnLayoutChangeListener(this);
    }
}
