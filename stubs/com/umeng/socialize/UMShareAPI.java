/* Stand-in for the Umeng share SDK (a share and sign-in service that cannot be had here): only what this module and its tests call. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in through the platform's app: getPlatformInfo starts that app for a result, and the host's
 * onActivityResult, handed on here, finishes it.
 */
public class UMShareAPI {
    public static final int AUTH_REQUEST_CODE = 10103;
    public static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI instance = new UMShareAPI();

    private SHARE_MEDIA pendingPlatform;
    private UMAuthListener pendingListener;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public synchronized void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (!isInstall(activity, platform)) {
            listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException(platform + " app is not installed"));
            return;
        }
        pendingPlatform = platform;
        pendingListener = listener;
        // The platform's app is only launched, whereas the SDK runs that platform's own sign-in
        // and profile request.
        activity.startActivityForResult(new Intent(Intent.ACTION_MAIN).setPackage(platform.getPackageName()), AUTH_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMAuthListener listener;
        SHARE_MEDIA platform;
        synchronized (this) {
            if (requestCode != AUTH_REQUEST_CODE || pendingListener == null) {
                return;
            }
            listener = pendingListener;
            platform = pendingPlatform;
            pendingListener = null;
            pendingPlatform = null;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel(platform, ACTION_GET_PROFILE);
            return;
        }
        // The profile is just the result intent's extras turned to strings, whereas the SDK fills
        // fixed keys such as uid.
        Map<String, String> answer = new HashMap<>();
        if (data != null && data.getExtras() != null) {
            for (String key : data.getExtras().keySet()) {
                answer.put(key, String.valueOf(data.getExtras().get(key)));
            }
        }
        listener.onComplete(platform, ACTION_GET_PROFILE, answer);
    }
}
