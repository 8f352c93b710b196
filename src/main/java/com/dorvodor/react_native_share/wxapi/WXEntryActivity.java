/*
 * Each time WeChat delivers an intent, through onCreate or onNewIntent, the activity hands it to
 * an IWXAPI built from the stored wx_appid, and that API calls back onResp. onResp builds a result
 * map, resolves the parked promise if there is one, clears its slot and then finishes the
 * activity. A response that arrives with no parked promise is dropped.
 */
package com.dorvodor.react_native_share.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvodor.react_native_share.UStorage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers wxLogin here, and wxPay in the subclass WXPayEntryActivity. The answer settles
 * the promise that UShareModule parked in UStorage: "authPromise" for a login, "payPromise" for a
 * payment.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setAppKeys must have run before WeChat opens this activity, because the app id is read
        // from the stored keys.
        api = WXAPIFactory.createWXAPI(this, UStorage.getInstance().getAppKeys().getString("wx_appid"), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery when the running activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WritableMap jr = Arguments.createMap();
        String key;
        if (resp instanceof PayResp) {
            // The same shape as aliPay's result.
            key = "payPromise";
            jr.putString("plat", "wxpay");
            jr.putInt("errCode", resp.errCode);
            jr.putString("errStr", resp.errStr);
        } else {
            // The same shape as the module's Umeng login results.
            key = "authPromise";
            // Only a successful SendAuth.Resp carries a code and state. Any other non-pay response
            // gives {error: cancel} when errCode is ERR_USER_CANCEL and {error: error} for every
            // other failure.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
                jr.putString("code", ((SendAuth.Resp) resp).code);
                jr.putString("state", ((SendAuth.Resp) resp).state);
            } else {
                jr.putString("error", resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "cancel" : "error");
            }
        }
        Promise promise = UStorage.getInstance().getPromise(key);
        if (promise != null) {
            promise.resolve(jr);
            // Clearing the slot means a second response for the same key finds nothing to resolve.
            UStorage.getInstance().updatePromise(key, null);
        }
        // Runs on every path, including when no promise was waiting.
        finish();
    }
}
