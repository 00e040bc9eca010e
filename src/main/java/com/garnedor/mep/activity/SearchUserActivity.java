/*
 * Lets the user look up another user by phone number and open that user's profile when they are
 * not already a friend. The search button is shown only while the input box has text. Clicking it
 * rejects the user's own number, otherwise it runs networkTask on a new thread. networkTask posts
 * a signed form request and hands the parsed JSON fields to handler in a Message bundle. handler
 * runs on the main thread and turns the returned code into navigation, a toast or the "not found"
 * prompt.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.AddItem;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.AddContactAdapter;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for both buttons and its own text watcher for the input
 * box.
 */
public class SearchUserActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {
    private String TAG = SearchUserActivity.class.getName();
    private EditText edit_find;
    private Button sreach;//查找
    private Intent intent;
    private TextView cancel;
    private AddItem item;
    private TextView tvPrompt;//提示搜索不到该用户
    private ArrayList<AddItem> arrayList = new ArrayList<>();
    private AddContactAdapter adapter;
    /**
     * These three statics are written by networkTask on the worker thread. The handler takes
     * nickName, urn and the selected id from the message bundle.
     */
    private static String nickName;
    private static String selectId;
    private static String urn;
    /**
     * Filled by handler from the message bundle when a search succeeds, then passed as extras to
     * UserInfoActivity.
     */
    private String searchId;
    private String icon;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        cancel = (TextView) findViewById(R.id.cancel_find);
        cancel.setOnClickListener(this);
        tvPrompt = (TextView) findViewById(R.id.tv_prompt);
        edit_find = (EditText) findViewById(R.id.edit_find);
        sreach = (Button) findViewById(R.id.btn_find);
        // The button starts hidden; onTextChanged shows it once the box holds at least one
        // character.
        sreach.setVisibility(View.GONE);
        sreach.setOnClickListener(this);
        edit_find.addTextChangedListener(this);
        adapter = new AddContactAdapter(SearchUserActivity.this, arrayList);
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_find:
                finish();
                break;
            case R.id.btn_find:
                //并非找到了就可以跳到个人信息页面的,搜索也是需要网络的
                Log.i("lisiqi", "第二次点击,手机号==" + edit_find.getText().toString().trim());
                // The trimmed input is compared with MainActivity.phoneNum, so searching for your
                // own number shows a toast and sends no request.
                if (edit_find.getText().toString().trim().equals(MainActivity.phoneNum)) {//搜索自己的手机号
                    Toast.makeText(SearchUserActivity.this, R.string.failed_add_friend, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    //开启线程执行请求网络操作
                    new Thread(networkTask).start();
                }
                break;
        }
    }

    /**
     * Created while the activity is constructed, so with the no-argument constructor it binds to
     * the main thread's looper and can touch views that the worker thread cannot.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String retCode = data.getString("retCode");
            String retMessage = data.getString("retMessage");
            Log.i("lisiqi", "状态码" + retCode);
            // Codes other than the four listed match no case and do nothing.
            switch (retCode) {
                case "200":
                    String f = data.getString("flag");
                    // The server sends flag as a string, so only the exact text "true" counts as a
                    // match.
                    if (f.equals("true")) {//查到了
                        searchId = data.getString("selectId");
                        name = data.getString("nickName");
                        icon = data.getString("urn");
                        //获取服务
                        FriendService fs = NIMClient.getService(FriendService.class);
                        // The friend check uses the account id returned by the server
                        // (selectedSaId), not the phone number that was typed.
                        boolean ismyfriend = fs.isMyFriend(searchId);
                        if (!ismyfriend) {
                            Intent intent = new Intent(getApplicationContext(), UserInfoActivity.class);
                            // "userId" is set to "no" on this path; the search number is re-read
                            // from the box, which the user may have edited since the request.
                            intent.putExtra("searchNumber", edit_find.getText().toString().trim());
                            intent.putExtra("nickName", name);
                            intent.putExtra("selectId", searchId);
                            intent.putExtra("urn", icon);
                            intent.putExtra("userId", "no");
                            startActivity(intent);
                        } else {
                            Toast.makeText(SearchUserActivity.this, "该用户已经是你的好友!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Hides the button and shows the prompt; the next edit to the box hides
                        // the prompt again in onTextChanged.
                        sreach.setVisibility(View.GONE);
                        tvPrompt.setVisibility(View.VISIBLE);
                    }
                    break;
                case "8888":
                    // CLEAR_TASK together with NEW_TASK removes every activity in the task, so the
                    // login screen is left alone on the back stack.
                    Intent login = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    login.putExtra("status", "diaoxian");
                    startActivity(login);
                    break;
                case "9999":
                    Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    break;
                case "":
                    break;
            }


        }
    };

    /**
     * Runs on a worker thread because execute() below blocks on network I/O, which Android does
     * not allow on the main thread.
     */
    Runnable networkTask = new Runnable() {


        @Override
        public void run() {
            // A fresh random uuid goes with each request, and sign is the SHA-512 of that uuid
            // joined to MainActivity.token, so the signature changes every time.
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid", uuid)
                    .add("saId", MainActivity.saId)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("phoneNum", edit_find.getText().toString().trim())
                    .build();
            final Request request = new Request.Builder()
                    .url(Urls.AddFriendsByPhone)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                // A synchronous call: the thread waits here until the response arrives or an
                // IOException is thrown.
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                //处理响应体
                if (response.isSuccessful()) {
                    //取出响应体内容(JSON字符串)
                    String content = response.body().string();
                    Log.i("yudan", "手机号找人==" + content);

                    // getString throws JSONException if any of the five keys is missing, and then
                    // no message is sent.
                    JSONObject jsonObject = new JSONObject(content);
                    String retCode = jsonObject.getString("retCode");
                    nickName = jsonObject.getString("nickName");
                    selectId = jsonObject.getString("selectedSaId");
                    urn = jsonObject.getString("urn");
                    String flag = jsonObject.getString("flag");
                    // Only string copies go into the bundle, which handler reads back by the same
                    // keys.
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putString("retCode", retCode);
                    data.putString("nickName", nickName);
                    data.putString("selectId", selectId);
                    data.putString("urn", urn);
                    data.putString("flag", flag);
                    message.setData(data);
                    handler.sendMessage(message);

                } else {
                    // The response is closed before the throw; the IOException is caught a few
                    // lines down in the same method.
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }


            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private void start() {
        final Intent intent = new Intent(this, UserInfoActivity.class);
        intent.putExtra("searchNumber", edit_find.getText().toString().trim());
        startActivity(intent);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Non-empty text shows the button; empty text hides it. The prompt is hidden in both
        // cases, so a "not found" notice never outlives an edit.
        if (!TextUtils.isEmpty(s)) {//如果有字符，那么就显示该按钮
            if (sreach != null) {
                sreach.setVisibility(View.VISIBLE);
                tvPrompt.setVisibility(View.GONE);
            }
        } else {
            if (sreach != null) {
                sreach.setVisibility(View.GONE);
                tvPrompt.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
