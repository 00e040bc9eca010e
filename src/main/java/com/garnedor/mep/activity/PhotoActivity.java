/*
 * Lets the user change the avatar by picking a gallery image or taking a photo, uploading it and
 * returning the new image address. Both choices end in onActivityResult, which settles the file in
 * path, previews it, shows a progress dialog and starts networkTask on a background thread.
 * networkTask sends the file as a multipart form and passes retCode, plus pictureID on success, to
 * handler on the main thread. handler closes the progress, then reopens the existing personal info
 * screen with pictureID or shows an error. path is the state shared by the camera launch, the
 * result handling and the upload, and it is saved across recreation.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.uploadImage.TestPicActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头像：显示当前头像（extra "url"），从相册选择或拍照后上传到 Urls.uploadFiles，
 * 再把返回的图片地址作为 pictureID 通过 onNewIntent 交回个人信息界面
 */
public class PhotoActivity extends AppCompatActivity {

    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int PICK_IMAGE = 1;
    private static final int TAKE_PICTURE = 2;
    private ImageView back, head_image;
    private TextView album, camera;
    /**
     * For the camera, this is set before launch because the camera writes to that file and returns
     * no path; it is kept in the saved state in case the activity is recreated while the camera is
     * open.
     */
    private String path;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is closed without animation if it exists; otherwise
            // StartActivity.close is set true, reversing the false set just before the upload
            // started.
            if (DialogActivity.dialogActivity != null) {
                DialogActivity.dialogActivity.finish();
                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
            } else {
                StartActivity.close = true;
            }
            Bundle data = msg.getData();
            String retCode = data.getString("retCode");
            if (retCode.equals("200")) {
                // 个人信息界面已在栈中，SINGLE_TOP|CLEAR_TOP 让它在 onNewIntent 收到 pictureID
                Intent intent = new Intent(PhotoActivity.this, PersonalInfoNewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("pictureID", data.getString("pictureID"));
                startActivity(intent);
                finish();
            } else if (retCode.equals("9999")) {
                Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("8888")) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("status", "diaoxian");
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "头像上传失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so a camera result that arrives after recreation still
        // finds its file.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        setContentView(R.layout.activity_photo_head);
        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, this);
        head_image = (ImageView) findViewById(R.id.head_image);
        // The placeholder is shown until the current avatar loads.
        Glide.with(this).load(getIntent().getStringExtra("url")).placeholder(R.mipmap.personal_head_big).into(head_image);
        album = (TextView) findViewById(R.id.album);
        album.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        camera = (TextView) findViewById(R.id.camera);
        camera.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                File dir = new File(Environment.getExternalStorageDirectory() + "/myimage/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // A millisecond timestamp name gives each capture its own file in the myimage
                // folder.
                File file = new File(dir, System.currentTimeMillis() + ".jpg");
                path = file.getPath();
                // The camera app gets a FileProvider content URI rather than a file path; the
                // authority must match the provider declared for the app.
                Uri imageUri = FileProvider.getUriForFile(PhotoActivity.this, "com.garnedor.mep.fileprovider", file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Lets the camera app write the photo into that URI.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, TAKE_PICTURE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel nothing is uploaded, although an earlier camera path stays in the field.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A gallery result is a content URI, which is turned into a file path here.
        if (requestCode == PICK_IMAGE && data != null && data.getData() != null) {
            path = TestPicActivity.getImagePath(this, data.getData());
        }
        // The camera branch ignores data and relies on the path set before launch; the existence
        // check skips the upload when the camera wrote nothing or the gallery path couldn't be
        // resolved.
        if ((requestCode == PICK_IMAGE || requestCode == TAKE_PICTURE) && path != null && new File(path).exists()) {
            Glide.with(this).load(path).into(head_image);
            StartActivity.close = false;
            showProgress.showProgress(this);
            new Thread(networkTask).start();
        }
    }

    //上传头像图片
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            File file = new File(path);
            // Only the name changes, for example a.png is sent as a.jpg; the bytes are uploaded
            // unchanged as octet-stream under that name.
            String fileName = file.getName().replace(".png", ".jpg");
            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(fileName, fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.uploadFiles)
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status becomes an IOException so it ends in the upload-failed toast.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("yudan", "上传头像==" + responseData);
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode", retCode);
                // On success the first entry of filePath becomes pictureID.
                if (retCode.equals("200")) {
                    JSONArray filePath = object.getJSONArray("filePath");
                    data.putString("pictureID", filePath.getString(0));
                }
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (IOException e) {
                // On a failure the progress is closed here, then the fail code is sent, which
                // handler shows as an upload failure.
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
                sendUploadFailure();
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
                sendUploadFailure();
            }
        }
    };

    /**
     * Sends the local fail code, which matches none of the server codes and so reaches the final
     * branch of handler.
     */
    private void sendUploadFailure() {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("retCode", "fail");
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path across recreation; onCreate reads it back.
        outState.putString("path", path);
    }

    /**
     * Umeng session tracking, paired with onPause.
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
}
