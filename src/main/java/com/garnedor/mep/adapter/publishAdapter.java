/*
 * Lists published items in one of two modes chosen by the name string: "robSuccess" rows hide the
 * location and show an unhandled marker, while "focusInfo" rows carry a follow toggle. A click on
 * the toggle records the row's id, type and position in shared fields, shows a progress dialog and
 * starts a worker thread that posts a signed form to the add or delete subscription URL. The
 * worker turns the JSON reply into a Message for the main-thread handler. The handler closes the
 * dialog, updates the per-row follow state on success, shows a toast or sends the user to login,
 * and then redraws the list.
 */
package com.garnedor.mep.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.publishItem;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;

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

public class publishAdapter extends BaseAdapter {
    private List<publishItem> publishItemArrayList = new ArrayList<>();

    private Context context;
    /**
     * Mode selector compared in getView; any value other than "robSuccess" or "focusInfo" gets
     * neither mode's changes.
     */
    private String name;

    public publishAdapter(Context context, String name, List<publishItem> publishItemArrayList) {
        this.publishItemArrayList = publishItemArrayList;
        this.name = name;
        this.context = context;

    }

    public int getCount() {
        return publishItemArrayList == null ? 0 : publishItemArrayList.size();
    }

    public Object getItem(int position) {
        return publishItemArrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Position of the most recently clicked row. The handler writes the reply into ifFocus at this
     * index, so a second click before the first reply arrives redirects that reply to the newer
     * row.
     */
    private int index;
    /**
     * Follow state per row, 1 for followed and 0 for not followed, sized to the list and built
     * lazily in focusInfo mode.
     */
    private int ifFocus[];
    /**
     * Written on the main thread by a click and read by the worker thread when it builds the
     * request form.
     */
    private String businessID = "", businessType = "";
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the adapter, so
     * building the adapter on the main thread is what lets this code touch views and show toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // In both cases a retCode other than 200, 9999 or 8888 matches no branch: the dialog
            // is not closed and only the redraw below runs.
            switch (msg.what) {
                // Reply to a delete-subscription request, coming either from the server or from
                // sendFailure.
                case 2:
                    Bundle bundle2 = msg.getData();
                    String retCode_2 = bundle2.getString("retCode");
                    String res = bundle2.getString("res");
                    // Only retCode "200" with res "true" flips the row state. "200" with any other
                    // res closes the progress dialog and leaves the state as it is.
                    if (retCode_2.equals("200")) {
                        // Finishes the progress dialog activity without a transition if it is
                        // showing; otherwise sets StartActivity.close, the flag the click cleared
                        // before showing progress.
                        if (DialogActivity.dialogActivity != null) {
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        } else {
                            StartActivity.close = true;
                        }
                        if (res.equals("true")) {
                            ifFocus[index] = 0;
                            Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
                        }
                    } else if (retCode_2.equals("9999")) {

                        if (DialogActivity.dialogActivity != null) {
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        } else {
                            StartActivity.close = true;
                        }
                        Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode_2.equals("8888")) {

                        if (DialogActivity.dialogActivity != null) {
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        } else {
                            StartActivity.close = true;
                        }
                        Intent intent = new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        context.startActivity(intent);
                    }
                    break;
                // Reply to an add-subscription request, handled like case 2 except that success
                // sets the row's state to 1.
                case 3:
                    Bundle bundle3 = msg.getData();
                    String retCode_3 = bundle3.getString("retCode");
                    String res_add = bundle3.getString("res");
                    if (retCode_3.equals("200")) {
                        if (DialogActivity.dialogActivity != null) {
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        } else {
                            StartActivity.close = true;
                        }
                        if (res_add.equals("true")) {
                            ifFocus[index] = 1;
                            Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
                        }
                    } else if (retCode_3.equals("9999")) {

                        if (DialogActivity.dialogActivity != null) {
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        } else {
                            StartActivity.close = true;
                        }
                        Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode_3.equals("8888")) {

                        if (DialogActivity.dialogActivity != null) {
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                        } else {
                            StartActivity.close = true;
                        }
                        Intent intent = new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        context.startActivity(intent);
                    }
                    break;

            }
            // Redraws the icons from ifFocus, undoing the click-time switch when the state did
            // not change.
            notifyDataSetChanged();
        }
    };

    /**
     * Inflates a fresh row on each call and ignores convertView, so each row's icon and listener
     * come only from the current data and ifFocus.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.mypublish_listlayout, null);
        final ImageView focus = (ImageView) view.findViewById(R.id.focus);
        TextView not_deal = (TextView) view.findViewById(R.id.not_deal);
        final ImageView location_img = (ImageView) view.findViewById(R.id.location_img);
        ImageView label = (ImageView) view.findViewById(R.id.label);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView location = (TextView) view.findViewById(R.id.location);
        TextView unit = (TextView) view.findViewById(R.id.unit);
        TextView view1 = (TextView) view.findViewById(R.id.text1);
        TextView left_time = (TextView) view.findViewById(R.id.left_time);
        title.setText(publishItemArrayList.get(position).getTitle());
        location.setText(publishItemArrayList.get(position).getLocation());
        unit.setText(publishItemArrayList.get(position).getUnit());
        left_time.setText(publishItemArrayList.get(position).getLeft_time());
        String type = publishItemArrayList.get(position).getType();
        // Types 3, 4 and 5 each get their own label image; any other type keeps the layout's
        // default.
        if (type.equals("3"))
            label.setImageResource(R.mipmap.sy43);
        else if (type.equals("4"))
            label.setImageResource(R.mipmap.sy44);
        else if (type.equals("5"))
            label.setImageResource(R.mipmap.sy45);
        if (name.equals("robSuccess")) {
            //隐藏定位，显示未处理
            location.setVisibility(View.INVISIBLE);
            location_img.setVisibility(View.INVISIBLE);
            not_deal.setVisibility(View.VISIBLE);
        } else if (name.equals("focusInfo")) {
            //显示关注按钮
            if (ifFocus == null || ifFocus.length != publishItemArrayList.size()) {
            ifFocus = new int[publishItemArrayList.size()];
            for (int i = 0; i < ifFocus.length; i++) {
                ifFocus[i] = 1;
            }
            }
            focus.setImageResource(ifFocus[position] == 1 ? R.mipmap.focus : R.mipmap.cancel_focus);
            focus.setVisibility(View.VISIBLE);
            focus.setOnClickListener(new OnMultiClickListener() {

                public void onMultiClick(View v) {
                    Log.i("yudan", "点击了第" + position + "个");
                    // Copies this row's id and type into fields because the Runnables take no
                    // arguments and read those fields when they run.
                    businessID = publishItemArrayList.get(position).getId();
                    businessType = publishItemArrayList.get(position).getType();
                    index = position;
                    // A state of 1 sends a delete request and 0 sends an add request. The icon
                    // switches at once, and the handler's redraw later sets it back from ifFocus
                    // if the request did not change the state.
                    if (ifFocus[position] == 1) {
                        focus.setImageResource(R.mipmap.cancel_focus);
                        StartActivity.close = false;
                        showProgress.showProgress(context);
                        // The request runs on its own thread because OkHttp's execute blocks, and
                        // Android forbids network calls on the main thread.
                        new Thread(netDeleteSubscription).start();
                    } else if (ifFocus[position] == 0) {
                        focus.setImageResource(R.mipmap.focus);
                        StartActivity.close = false;
                        showProgress.showProgress(context);
                        new Thread(netAddSubscription).start();
                    }
                }
            });
        }
        return view;

    }

    /**
     * Posts the delete request synchronously and reports back as message 2. The form carries a
     * fresh UUID, a sign made by passing that UUID joined with MainActivity.token through
     * EncryptionHelper.getStringSHA512, MainActivity.saId, and the recorded business id and type.
     */
    Runnable netDeleteSubscription = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody body = new FormBody.Builder().add("uuid", uuid).add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId).add("businessID", businessID).add("businessType", businessType)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.deleteSubscription)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(body)
                    .build();
            try {
                Response response_robSuccess = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status closes the response and becomes an IOException, so it takes the
                // same failure path as a dropped connection.
                if (!response_robSuccess.isSuccessful()) {
                    response_robSuccess.close();
                    throw new IOException("Unexpected code" + response_robSuccess);
                }
                // string() reads the whole body and closes the response.
                String responseData = response_robSuccess.body().string();
                Log.i("yudan", "取消关注==" + responseData);
                JSONObject jsonObjects = new JSONObject(responseData);
                // A missing retCode raises JSONException (an error reply may leave res out). Both
                // failure paths close the dialog and answer 9999, with no change to the follow state.
                String retCodes = jsonObjects.getString("retCode");
                String res = jsonObjects.optString("res");

                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retCodes);
                bundle.putString("res", res);
                msg.setData(bundle);
                msg.what = 2;
                // Hands the result to the handler's thread; res is "" rather than null when the
                // reply has no res field, because optString defaults to an empty string.
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                // Posts retCode 9999 under what 2, so the handler shows the system-error toast and
                // redraws, which restores the icon.
                sendFailure(2);
            } catch (JSONException e) {
                e.printStackTrace();
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                sendFailure(2);
            }

        }
    };
    /**
     * Sends the same form as netDeleteSubscription to Urls.addSubscription; replies and failures
     * arrive as message 3.
     */
    Runnable netAddSubscription = new Runnable() {
        @Override
        public void run() {
            String uuid = UUID.randomUUID().toString();
            RequestBody body = new FormBody.Builder().add("uuid", uuid).add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId).add("businessID", businessID).add("businessType", businessType)
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.addSubscription)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(body)
                    .build();
            try {
                Response response_robSuccess = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response_robSuccess.isSuccessful()) {
                    response_robSuccess.close();
                    throw new IOException("Unexpected code" + response_robSuccess);
                }
                String responseData = response_robSuccess.body().string();
                Log.i("yudan", "关注==" + responseData);
                JSONObject jsonObjects = new JSONObject(responseData);
                // A missing retCode throws JSONException and ends in sendFailure(3), while a
                // missing res becomes "".
                String retCodes = jsonObjects.getString("retCode");
                String res = jsonObjects.optString("res");

                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retCodes);
                bundle.putString("res", res);
                msg.setData(bundle);
                msg.what = 3;
                handler.sendMessage(msg);

            } catch (IOException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                // The failure reaches the 9999 branch of case 3, which shows the error toast and
                // redraws from the unchanged state.
                sendFailure(3);
                e.printStackTrace();
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                sendFailure(3);
                e.printStackTrace();
            }

        }
    };

    /**
     * Builds a failure reply carrying only retCode 9999; the 9999 branches never read res, so its
     * absence is not noticed.
     */
    private void sendFailure(int what) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("retCode", "9999");
        msg.setData(bundle);
        msg.what = what;
        handler.sendMessage(msg);
    }

}
