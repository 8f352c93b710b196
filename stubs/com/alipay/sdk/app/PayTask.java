/* Stand-in for Alipay's SDK (a billing service that cannot be had here): only what this module calls. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Every order ends unpaid: resultStatus "6001", the user cancelled. */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Fixed 6001 answer here, whereas Alipay's real payV2 runs the payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "6001");
        answer.put("result", "");
        answer.put("memo", "user cancelled");
        return answer;
    }
}
