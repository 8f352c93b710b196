/* Stand-in for the WeChat SDK (a sign-in and billing service that cannot be had here): only what this module and its tests call. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Sign-in: WeChat answers with a code and echoes state. */
public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /**
     * The SDK's Resp also has url, lang and country, absent here.
     */
    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
