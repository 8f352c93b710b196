/* Stand-in for the React Native bridge (the host program, which cannot run on a JVM): only what this module, its example and its tests call. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
