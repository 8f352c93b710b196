/* Stand-in for the Umeng share SDK (a share and sign-in service that cannot be had here): only what this module and its tests call. */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * share() hands the content to the platform's app with ACTION_SEND: the title as EXTRA_SUBJECT,
 * the text as EXTRA_TEXT, the image as EXTRA_STREAM and the target URL as EXTRA_TARGET_URL.
 * open() shows the display list in a dialog.
 */
public class ShareAction {
    public static final String EXTRA_TARGET_URL = "target_url";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private UMImage image;
    private String text;
    private String title;
    private String targetUrl;
    private SHARE_MEDIA[] displayList;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener boardListener) {
        this.boardListener = boardListener;
        return this;
    }

    public void share() {
        if (!UMShareAPI.get(activity).isInstall(activity, platform)) {
            callback.onError(platform, new IllegalStateException(platform + " app is not installed"));
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(platform.getPackageName()).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text)
                .putExtra(Intent.EXTRA_STREAM, image.toUri())
                .putExtra(EXTRA_TARGET_URL, targetUrl));
        // Reported as a success as soon as the app is started, whereas the SDK waits for the
        // platform's answer.
        callback.onResult(platform);
    }

    public void open() {
        final SHARE_MEDIA[] platforms = displayList;
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].toString();
        }
        // Entries are the enum names and SnsPlatform is empty, whereas the SDK's board shows each
        // platform's icon and label.
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> boardListener.onclick(new SnsPlatform(), platforms[which]))
                .show();
    }
}
