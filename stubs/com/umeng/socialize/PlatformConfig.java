/* Stand-in for the Umeng share SDK (a share and sign-in service that cannot be had here): only what this module and its tests call. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps each platform's app id and secret. */
public class PlatformConfig {
    /**
     * Keys are only stored: no call here reads them, whereas the SDK's sign-in and share use them.
     */
    static final Map<SHARE_MEDIA, String[]> keys = new ConcurrentHashMap<>();

    public static void setWeixin(String appId, String secret) {
        keep(appId, secret, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    public static void setSinaWeibo(String appKey, String secret) {
        keep(appKey, secret, SHARE_MEDIA.SINA);
    }

    public static void setQQZone(String appId, String appKey) {
        keep(appId, appKey, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
    }

    private static void keep(String id, String secret, SHARE_MEDIA... platforms) {
        for (SHARE_MEDIA platform : platforms) {
            keys.put(platform, new String[] {id, secret});
        }
    }
}
