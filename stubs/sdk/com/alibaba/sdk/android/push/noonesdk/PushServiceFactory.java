// Stand-in for Aliyun push's PushServiceFactory: the Aliyun push SDK is not served by any registry here and needs Aliyun's push cloud.
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static CloudPushService cloudPushService;

    public static synchronized CloudPushService getCloudPushService() {
        if (cloudPushService == null) {
            cloudPushService = new CloudPushService();
        }
        return cloudPushService;
    }
}
