/* Stand-in for the Umeng share SDK (a share and sign-in service that cannot be had here): only what this module and its tests call. */
package com.umeng.socialize.media;

import android.content.Context;
import android.net.Uri;

/** An image given by its URL or path. */
public class UMImage {
    private final String image;

    /**
     * String images only; the SDK also takes File and Bitmap.
     */
    public UMImage(Context context, String image) {
        this.image = image;
    }

    public Uri toUri() {
        return image == null ? null : Uri.parse(image);
    }
}
