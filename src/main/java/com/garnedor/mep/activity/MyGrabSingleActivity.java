/*
 * Collects the text of a grab (抢单) or a message (留言) for the item named by the mID extra and posts
 * it to the server. When source is "1" it is a new submission, and a cost lookup runs first. Any
 * other source value, with "2" also loading the old text and id, sends the text as an edit. Each
 * network call is a Runnable on its own thread that builds a signed form POST. It passes the
 * parsed reply to the main-thread handler as a Message whose what value picks the branch: 0 for
 * the cost lookup, 1 for a new submission, 2 for an edit. Fields such as context, coinValue and
 * remaining are shared between the UI thread and these runnables.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGrabSingleActivity extends AppCompatActivity {
    private String isAnonymous="1";//是否匿名:0不匿名,1匿名，默认1
    private TextView text_release, text_yes_top;
    private EditText edit_content;
    private ImageView image_fin;
    private String TAG = "MyGrabSingleActivity";
    /**
     * Cost from the lookup, starting at "0". A new submission sends it as countBIZ, so the server
     * receives "0" if the lookup failed or has not replied yet.
     */
    private String coinValue = "0";
    private String mID;
    /**
     * Text copied from the edit box at click time; the runnables read it on their worker threads
     * when building the form.
     */
    private String context;
    /**
     * source comes from the intent: "1" starts a cost lookup and routes clicks to a new
     * submission, and any other value routes clicks to the edit request.
     */
    private String source, res;
    /**
     * Holds the businessType extra: "3" or "4" selects grab wording, any other value selects
     * message wording, and the value is sent to the server with each request.
     */
    private String menuID;
    /**
     * Prefilled box content; stays "" unless source is "2".
     */
    private String text = "";
    private String ownerSaId = "";
    /**
     * Entry id for edits; only the update request sends it.
     */
    private String id = "";
    private int remaining = 0;//是否可以继续操作
    private Switch niming_switch;

    /**
     * Built on the main thread with the no-argument constructor, so it binds to that thread's
     * looper and every branch runs on the UI thread; the worker threads only post Messages here
     * and never touch views themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Each branch first dismisses the progress: a live
                    // DialogActivity.dialogActivity is finished without animation, otherwise
                    // StartActivity.close is set to true, the same flag that is lowered before the
                    // progress is shown.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    Bundle bundle = msg.getData();
                    String retCode = bundle.getString("retCode");
                    // coinValue is taken from the reply whatever the retCode, so a later new
                    // submission sends exactly this value as countBIZ.
                    coinValue = bundle.getString("coinValue");
                    String retMessage = bundle.getString("retMessage");
                    // Code 200 needs no further action, since the stored coinValue is all the cost
                    // lookup supplies.
                    if (retCode.equals("200")) {


                    } else if (retCode.equals("5200")) {
                        // With remaining at 1, both submit buttons refuse a new submission locally
                        // instead of calling the server, for as long as this screen stays open.
                        remaining = 1;
                        Toast.makeText(getApplicationContext(), "" + retMessage, Toast.LENGTH_SHORT).show();

                    } else if (retCode.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        /*调登录接口*/
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The flags start the login screen in a fresh task, clearing any existing
                        // task that would hold it.
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    break;
                case 1://抢单
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    Bundle bundle1 = msg.getData();
                    String retCode1 = bundle1.getString("retCode");
                    String retMessage1 = bundle1.getString("retMessage");
                    res = bundle1.getString("res");
                    // On 200 the caller receives result code 1 with an empty Intent before this
                    // screen closes; the toast wording follows menuID the same way the title does.
                    if (retCode1.equals("200")) {
                        Intent intent = new Intent();
                        setResult(1, intent);
                        if (menuID.equals("3") || menuID.equals("4")) {
                            Toast.makeText(getApplicationContext(), "已成功抢单", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "已成功留言", Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    } else if (retCode1.equals("4007")) {
                        Toast.makeText(getApplicationContext(), "" + retMessage1, Toast.LENGTH_SHORT).show();

                    } else if (retCode1.equals("4008")) {
                        Toast.makeText(getApplicationContext(), "" + retMessage1, Toast.LENGTH_SHORT).show();
                    } else if (retCode1.equals("4009")) {
                        Toast.makeText(getApplicationContext(), "" + retMessage1, Toast.LENGTH_SHORT).show();
                    } else if (retCode1.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode1.equals("8888")) {
                        /*调登录接口*/
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    } else if (retCode1.equals("5000")) {
                        if (menuID.equals("3") || menuID.equals("4")) {
                            Toast.makeText(getApplicationContext(), "您已经抢过单了", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "您已经留过言了", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 2://编辑留言
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    Bundle bundle2 = msg.getData();
                    String retCode2 = bundle2.getString("retCode");
                    res = bundle2.getString("res");
                    // An edit succeeds only when retCode is "200" and res is the exact string
                    // "true". For example, a reply of retCode "200" with res missing arrives as ""
                    // and shows the retry toast.
                    if (retCode2.equals("200")) {
                        if (res.equals("true")) {

                            Intent intent = new Intent();
                            setResult(1, intent);
                            Toast.makeText(getApplicationContext(), "编辑成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "编辑失败请重试", Toast.LENGTH_SHORT).show();
                        }
                    } else if (retCode2.equals("9999")) {
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode2.equals("8888")) {
                        /*调登录接口*/
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
        // The extras are read before initViews, which uses menuID and text; source and menuID are
        // compared directly, so the starting intent has to supply both source and businessType.
        setContentView(R.layout.activity_my_qd);
        Intent intent = getIntent();
        mID = intent.getStringExtra("mID");
        Log.e(TAG, "mID=" + mID);
        source = intent.getStringExtra("source");
        Log.e(TAG, "source=" + source);
        menuID = intent.getStringExtra("businessType");
        Log.e(TAG, "businessType=" + menuID);
        ownerSaId = intent.getStringExtra("ownerSaId");
        Log.e(TAG, "ownerSaId222=" + ownerSaId);
        // Only edits carry prior text and the entry id; for a new submission both stay "", so the
        // box starts empty.
        if (source.equals("2")) {
            text = intent.getStringExtra("text");
            id = intent.getStringExtra("id");
        }
        initViews();
        if (source.equals("1")) {// 先查抢单/留言要花的脉点，余额不足时 remaining=1
            // The flag is lowered before the progress is shown, and the lookup runs on a worker
            // thread because its execute() call blocks.
            StartActivity.close = false;
            showProgress.showProgress(MyGrabSingleActivity.this);
            new Thread(netGetCommentaryCoinValue).start();
        }
    }

    private void initViews() {
        niming_switch = (Switch) findViewById(R.id.niming_switch);

        image_fin = (ImageView) findViewById(R.id.image_fin);
        image_fin.setOnClickListener(new MyClickListener());
        text_release = (TextView) findViewById(R.id.text_release);
        text_release.setOnClickListener(new MyClickListener());
        text_yes_top = (TextView) findViewById(R.id.text_yes_top);
        text_yes_top.setOnClickListener(new MyClickListener());
        edit_content = (EditText) findViewById(R.id.content);
        // Grab types keep the layout's own title and hint; every other type switches them to
        // message wording.
        if (menuID.equals("3") || menuID.equals("4")) {

        } else {
            TextView text_title = (TextView) findViewById(R.id.text_title);
            text_title.setText("留言");
            edit_content.setHint("请输入留言内容");
        }
        edit_content.setText(text);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking; each onResume call here is paired with the MobclickAgent.onPause
        // call below, so the analytics see when this screen is in front.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A separate instance is attached to each of the three clickable views, and clicks arrive
     * through onMultiClick.
     */
    class MyClickListener extends OnMultiClickListener {

        @Override
        public void onMultiClick(View v) {

            switch (v.getId()) {
                case R.id.image_fin:
                    finish();
                    break;
                case R.id.text_yes_top://发布抢单
                    // Prefixing "" always yields a non-null string, so the test below in effect
                    // rejects only an empty box or the literal text "null".
                    context = "" + edit_content.getText().toString();
                    if (context != null && !context.equals("") && !context.equals("null")) {
                        StartActivity.close = false;
                        showProgress.showProgress(MyGrabSingleActivity.this);
                        // A new submission checks remaining first; an edit goes straight to the
                        // update request with no balance check.
                        if (source.equals("1")) {
                            if (remaining == 1) {
                                StartActivity.close = true;// 本地拒绝，关掉刚打开的加载条
                                Toast.makeText(getApplicationContext(), "您的余额不足请前往个人中心充值", Toast.LENGTH_SHORT).show();
                            } else {
                                new Thread(netBidManufactureById).start();
                            }
                        } else {
                            new Thread(netUpdateBidManufactureById).start();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "请填写您的抢单内容", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.text_release://留言发布
                    // Repeats the steps of the top submit button: the same validation, the same
                    // balance gate and the same choice of request.
                    context = "" + edit_content.getText().toString();
                    if (context != null && !context.equals("") && !context.equals("null")) {
                        StartActivity.close = false;
                        showProgress.showProgress(MyGrabSingleActivity.this);
                        if (source.equals("1")) {
                            if (remaining == 1) {
                                StartActivity.close = true;// 本地拒绝，关掉刚打开的加载条
                                Toast.makeText(getApplicationContext(), "您的余额不足请前往个人中心充值", Toast.LENGTH_SHORT).show();
                            } else {
                                Log.i("yudan", "抢单");
                                new Thread(netBidManufactureById).start();
                            }
                        } else {
                            new Thread(netUpdateBidManufactureById).start();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "请填写您的抢单内容", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /*留言需要花费的脉点*/
    Runnable netGetCommentaryCoinValue = new Runnable() {
        @Override
        public void run() {
            // Every request makes a fresh random UUID and signs it with
            // EncryptionHelper.getStringSHA512 over the UUID joined to MainActivity.token, so the
            // sign differs on each call.
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("menuID", menuID)
                    .add("saId", MainActivity.saId)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getCommentaryCoinValue)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                // execute() blocks this worker thread until the reply arrives; a non-2xx status
                // closes the response and is rethrown as IOException so the catch below handles it
                // like a network error.
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    Log.e(TAG, "需要花费脉点：" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    String retMessage = jsonObject.getString("retMessage");
                    // This local coinValue shadows the field, which changes only when the handler
                    // reads the bundle on the main thread.
                    String coinValue = jsonObject.getString("coinValue");
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("retCode", retCode);
                    bundle.putString("retMessage", retMessage);
                    bundle.putString("coinValue", coinValue);
                    msg.setData(bundle);
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
            } catch (IOException e) {
                // On failure only the progress is dismissed and no message is sent, so coinValue
                // stays "0" and remaining stays 0. A reply missing any of the three keys also ends
                // up in the JSON catch, because getString throws.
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
    /*抢单*/
    Runnable netBidManufactureById = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            // The anonymity flag is read from the switch each time a request is built: checked
            // sends "1" and unchecked sends "0", so the field's default is always overwritten.
            if (niming_switch.isChecked()) {
                isAnonymous="1";
            }else {
                isAnonymous="0";
            }
            // A new submission sends the looked-up cost as countBIZ together with the owner.
            // Prefixing "" turns a missing ownerSaId extra into the text "null" rather than a null
            // value.
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("mID", mID)
                    .add("context", context)
                    .add("businessType", menuID)
                    .add("countBIZ", coinValue)
                    .add("ownerSaId", "" + ownerSaId)
                    .add("isAnonymous",isAnonymous)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.bidManufactureById)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    Log.e(TAG, "发布抢单：" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    // Only retCode and retMessage are forwarded. getString throws JSONException
                    // when either key is missing, which sends control to the catch below.
                    String retMessage = jsonObject.getString("retMessage");
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("retCode", retCode);
                    bundle.putString("retMessage", retMessage);
                    msg.setData(bundle);
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
            } catch (IOException e) {
                // Failures close the progress but show no toast, and the entered text stays in the
                // box for another try.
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
    /*重新编辑接口*/
    Runnable netUpdateBidManufactureById = new Runnable() {
        // Edits the entry named by id and returns retCode and res to the handler as message 2.
        // Unlike a new submission it sends no countBIZ or ownerSaId, although both are logged
        // above.
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            Log.e("SAID", "saId=" + MainActivity.saId);
            Log.e("SAID", "mID=" + mID);
            Log.e("SAID", "context=" + context);
            Log.e("SAID", "menuID=" + menuID);
            Log.e("SAID", "coinValue=" + coinValue);
            Log.e("SAID", "ownerSaId=" + ownerSaId);
            if (niming_switch.isChecked()) {
                isAnonymous="1";
            }else {
                isAnonymous="0";
            }
            // The anonymity choice can be changed on edit, because the switch is read again here
            // rather than taken from the earlier submission.
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId)
                    .add("mID", mID)
                    .add("context", context)
                    .add("businessType", menuID)
                    .add("id", "" + id)
                    .add("isAnonymous",isAnonymous) //是否匿名

                    .build();
            Request request = new Request.Builder()
                    .url(Urls.updateBidManufactureById)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    Log.e(TAG, "重新编辑抢单：" + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    String retCode = jsonObject.getString("retCode");
                    // An error reply may leave res out; optString then gives "".
                    String res = jsonObject.optString("res");
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("retCode", retCode);
                    bundle.putString("res", res);
                    msg.setData(bundle);
                    msg.what = 2;
                    handler.sendMessage(msg);
                } else {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
            } catch (IOException e) {
                // As with the other requests, a failure only closes the progress, and the user
                // sees no error message.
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
}
