/*
 * Posts one group member enter-or-leave record to the server on a background thread. The
 * constructor stores three form values, and findGroup sends them with MainActivity.saId, a fresh
 * UUID and a SHA-512 signature of that UUID followed by MainActivity.token. The call returns at
 * once. The response body or any failure is only logged, so the caller gets no result back.
 */
package com.garnedor.mep.singleClass;

import android.util.Log;

import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.MainActivity;

import java.io.IOException;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AddMemberToNormalGroup {
    private String neteaseGroupId;
    private String enterOrLeave;
    private String effectSaId;
    public AddMemberToNormalGroup (
            String neteaseGroupId,
            String enterOrLeave,
            String effectSaId){
        this.neteaseGroupId = neteaseGroupId;
        this.enterOrLeave = enterOrLeave;
        this.effectSaId = effectSaId;

    }
    public void findGroup(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The same fresh UUID is sent as "uuid" and is the start of the hashed text for
                // "sign", so the two fields always match.
                String uuid = UUID.randomUUID().toString();
                RequestBody requestBody = new FormBody.Builder()
                        .add("neteaseGroupId",neteaseGroupId)
                        .add("enterOrLeave",enterOrLeave)
                        .add("effectSaId",effectSaId)
                        .add("saId",MainActivity.saId)
                        .add("uuid",uuid)
                        .add("sign",EncryptionHelper.getStringSHA512(uuid+ MainActivity.token))
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.addAccessToGroupRecord)
                        .header("Content-Type","application/x-www-form-urlencoded")
                        .post(requestBody)
                        .build();

                try {
                    // execute() blocks until the server answers, which is why the request runs on
                    // its own thread.
                    Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                    // A non-2xx status closes the response and becomes an IOException, so it is
                    // logged the same way as a network failure.
                    if (!response.isSuccessful()){
                        response.close();
                        throw new IOException("Unexpected code"+response);
                    } else {
                        String responseData = response.body().string();
                        Log.i("yudan","添加群的成员进出记录"+responseData);
                    }
                } catch (IOException e){
                    Log.i("yudan","添加群的成员进出记录"+e.toString());
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
