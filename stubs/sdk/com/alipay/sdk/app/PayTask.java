// Stand-in for the Alipay SDK's PayTask (billing): real payment needs the Alipay app or Alipay's servers and a merchant account, which can't be had here, so every payment ends unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Blocks like the real call, then answers as if the user left the Alipay screen without
     * paying: resultStatus "6001" (user cancelled), an empty result and a memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
