/* Stand-in for the WeChat SDK (a sign-in and billing service that cannot be had here): only what this module and its tests call. */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Plays the WeChat app. Whether WeChat is installed, and its API level (its version code), come
 * from the com.tencent.mm package on the device. sendReq answers by starting the caller's
 * .wxapi.WXPayEntryActivity (pay) or .wxapi.WXEntryActivity (others) with the answer in the
 * intent; handleIntent turns that intent back into the response. The answer is "user cancelled"
 * unless a test sets another with setAnswer.
 */
public class StandInWXAPI implements IWXAPI {
    public static final String WX_PACKAGE = "com.tencent.mm";
    public static final int MIN_API_LEVEL = 0x22000000;
    private static final String EXTRA_PAY = "wx_stand_in_pay";
    private static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
    private static final String EXTRA_ERR_STR = "wx_stand_in_err_str";
    private static final String EXTRA_CODE = "wx_stand_in_code";
    private static final String EXTRA_STATE = "wx_stand_in_state";

    private static volatile int answerErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    private static volatile String answerErrStr = "user cancelled";
    private static volatile String answerCode;

    private final Context context;

    StandInWXAPI(Context context) {
        this.context = context;
    }

    /** For tests only: how WeChat answers the next requests. */
    public static void setAnswer(int errCode, String errStr, String authCode) {
        answerErrCode = errCode;
        answerErrStr = errStr;
        answerCode = authCode;
    }

    @Override
    public boolean registerApp(String appId) {
        // Nothing is registered with WeChat as the SDK does; only a null appId fails.
        return appId != null;
    }

    @Override
    public boolean isWXAppInstalled() {
        return getWXAppSupportAPI() > 0;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return getWXAppSupportAPI() >= MIN_API_LEVEL;
    }

    @Override
    public int getWXAppSupportAPI() {
        try {
            return (int) context.getPackageManager().getPackageInfo(WX_PACKAGE, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public boolean openWXApp() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(WX_PACKAGE);
        if (launch == null) {
            return false;
        }
        try {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!isWXAppInstalled()) {
            return false;
        }
        boolean pay = req instanceof PayReq;
        String caller = context.getPackageName();
        Intent answer = new Intent()
                .setClassName(caller, caller + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_PAY, pay)
                .putExtra(EXTRA_ERR_CODE, answerErrCode)
                .putExtra(EXTRA_ERR_STR, answerErrStr);
        if (req instanceof SendAuth.Req) {
            answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            if (answerErrCode == BaseResp.ErrCode.ERR_OK) {
                answer.putExtra(EXTRA_CODE, answerCode);
            }
        }
        context.startActivity(answer);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResp resp;
        // Any request other than pay comes back as a SendAuth.Resp, whereas the SDK answers each
        // request type with its own response class.
        if (intent.getBooleanExtra(EXTRA_PAY, false)) {
            resp = new PayResp();
        } else {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            auth.state = intent.getStringExtra(EXTRA_STATE);
            resp = auth;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        // Every answer goes to onResp and onReq is never called, whereas the SDK also calls onReq
        // for requests that WeChat starts.
        handler.onResp(resp);
        return true;
    }
}
