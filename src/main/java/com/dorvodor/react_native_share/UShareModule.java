/*
 * Bridges JavaScript to Umeng sharing, login and analytics, the WeChat API and Alipay payments as
 * a React Native module. registerApp must run first: it stores the key map that getAppKeys reads,
 * creates the IWXAPI instance and configures the SDKs, and the WeChat, login, share and platform
 * queries reject with code -1 until it has. Asynchronous calls park their Promise in UStorage's
 * shared instance under "sharePromise", "authPromise" or "payPromise". A listener field or worker
 * thread later fetches it by that name, resolves it once and clears the slot. Calls that need the
 * UI are posted to the current Activity's UI thread, while payment signing and Alipay run on new
 * threads because they block.
 */
package com.dorvodor.react_native_share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Registered in the constructor as both an activity and a lifecycle listener, so activity results
 * reach UMShareAPI and resume/pause reach MobclickAgent.
 */
public class UShareModule extends ReactContextBaseJavaModule implements ActivityEventListener,LifecycleEventListener {


    /**
     * Created once in pluginInitialize; it stays null before then, which is why every method that
     * uses it checks bInitialized first.
     */
    private IWXAPI api = null;
    /**
     * Set by registerApp; getAppKeys dereferences it, so any path reaching getAppKeys needs
     * registerApp to have run.
     */
    private ReadableMap mAppKeys;
    private static String TAG = "UShareModule";
    /**
     * Reassigned to the current Activity by most entry points, so it only holds the Activity seen
     * by the latest call.
     */
    private Context mContext;

    /**
     * Filled once by pluginInitialize from getRealChannelID and passed to the analytics
     * configuration.
     */
    String channelid = null;

    ReactApplicationContext reactContext;
    /**
     * Starts false in the constructor and flips to true the first time pluginInitialize runs. A
     * later registerApp therefore replaces the key map but does not reconfigure the SDKs.
     */
    private Boolean bInitialized;

    /**
     * Each callback resolves, and never rejects, the pending share promise with retcode 1 for
     * success or 0 for error and cancel, plus the platform name. JavaScript must therefore inspect
     * retcode rather than rely on rejection.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            WritableMap jr  = Arguments.createMap();
            jr.putInt("retcode",1);
            jr.putString("plat",platform.toString());
            jr.putNull("retval");

            // No share is pending here, or an earlier callback already consumed it; the result is
            // only logged and dropped.
            Promise sharePromise = UStorage.getInstance().getPromise("sharePromise");
            if(sharePromise==null){
                Log.d(TAG,"Share promise invalid !");
            }else{
                sharePromise.resolve(jr);
                // Clearing the slot makes the next share start clean and turns any duplicate
                // callback into a log line.
                UStorage.getInstance().updatePromise("sharePromise",null);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            WritableMap jr  = Arguments.createMap();
            jr.putInt("retcode",0);
            jr.putString("plat",platform.toString());
            // retval is a fixed failure message with the throwable's message appended.
            jr.putString("retval","分享失败了"+t.getMessage());
            Promise sharePromise = UStorage.getInstance().getPromise("sharePromise");
            if(sharePromise==null){
                Log.d(TAG,"Share promise invalid !");
            }else{
                sharePromise.resolve(jr);
                UStorage.getInstance().updatePromise("sharePromise",null);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            WritableMap jr  = Arguments.createMap();
            jr.putInt("retcode",0);
            jr.putString("plat",platform.toString());
            jr.putString("retval","分享取消了");

            Promise sharePromise = UStorage.getInstance().getPromise("sharePromise");
            if(sharePromise==null){
                Log.d(TAG,"Share promise invalid !");
            }else{
                sharePromise.resolve(jr);
                UStorage.getInstance().updatePromise("sharePromise",null);
            }
        }
    };

    /**
     * Resolves the pending auth promise with selected profile fields on success. On failure or
     * cancel it resolves with an error key of "error" or "cancel" instead of rejecting.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            WritableMap jr = Arguments.createMap();

            // Keys absent from the SDK's map come back as null from Map.get and are stored as null
            // values. icon_url is read from the "avatar_hd" entry.
            jr.putString("uid",data.get("uid"));
            jr.putString("name",data.get("name"));
            jr.putString("icon_url",data.get("avatar_hd"));
            jr.putString("gender",data.get("gender"));
            jr.putString("access_token",data.get("access_token"));
            jr.putString("refresh_token",data.get("refresh_token"));

            Promise authPromise= UStorage.getInstance().getPromise("authPromise");
            if(authPromise==null){
                Log.d(TAG,"Auth promise invalid !");
            }else{
                authPromise.resolve(jr);
                UStorage.getInstance().updatePromise("authPromise",null);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            WritableMap jr = Arguments.createMap();
            jr.putString("error","error");
            Promise authPromise= UStorage.getInstance().getPromise("authPromise");
            if(authPromise==null){
                Log.d(TAG,"Auth promise invalid !");
            }else{
                authPromise.resolve(jr);
                UStorage.getInstance().updatePromise("authPromise",null);
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            WritableMap jr = Arguments.createMap();
            jr.putString("error","cancel");
            Promise authPromise= UStorage.getInstance().getPromise("authPromise");
            if(authPromise==null){
                Log.d(TAG,"Auth promise invalid !");
            }else{
                authPromise.resolve(jr);
                UStorage.getInstance().updatePromise("authPromise",null);
            }
        }
    };

    /**
     * Registering both listeners here lets this module see activity results and host resume/pause
     * from creation on, before registerApp is called.
     */
    public UShareModule(ReactApplicationContext reactContext) {
        super(reactContext);

        reactContext.addLifecycleEventListener(this);
        reactContext.addActivityEventListener(this);

        this.reactContext = reactContext;
        bInitialized = false;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Passes the result to the UMShareAPI obtained for the current Activity rather than the
     * activity argument.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        UMShareAPI.get( getCurrentActivity() ).onActivityResult( requestCode, resultCode, intent);
    }

    /**
     * Resume and pause are reported for the current Activity, giving the analytics SDK its session
     * boundaries.
     */
    @Override
    public void onHostResume() {
        MobclickAgent.onResume(getCurrentActivity());
    }

    @Override
    public void onHostPause() {
        MobclickAgent.onPause(getCurrentActivity());
    }

    @Override
    public void onHostDestroy() {

    }

    /**
     * Builds a JSON string {"mac":…, "device_id":…}. device_id falls back from the telephony
     * device id, to the Wi-Fi MAC, to ANDROID_ID, moving on whenever the previous value is null or
     * empty (TextUtils.isEmpty covers both). For example, a null device id and an empty MAC yield
     * ANDROID_ID. Any exception, such as a missing permission or a null system service, is printed
     * and the method returns null.
     */
    private String getDeviceInfo(Context context) {
        try{
            JSONObject json = new JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = tm.getDeviceId();


            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager)context.getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            // The MAC is recorded as "mac" before it is reused as a device_id fallback, so both
            // keys can hold the same value.
            json.put("mac", mac);

            if( TextUtils.isEmpty(device_id) ){
                device_id = mac;
            }

            if( TextUtils.isEmpty(device_id) ){
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;



    }

    // The channel id is taken from a "META-INF/channel_<id>" entry in the APK
    private String getRealChannelID() {



        // Opens the installed APK at sourceDir as a zip and takes the first entry whose name
        // starts with "META-INF/channel". The id is whatever follows the first underscore:
        // "META-INF/channel_ab_1" splits to a first part of 16 characters, so substring(17) gives
        // "ab_1".
        String sourceDir  = "";

        // Needs a current Activity, only to reach the ApplicationInfo.
        mContext = getCurrentActivity();
        ApplicationInfo appinfo = mContext.getApplicationInfo();
        sourceDir = appinfo.sourceDir;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/channel")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // The zip is closed in finally, so it is released whether the scan finds an entry,
            // finds none or fails.
            if(zipfile!=null){
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // With no matching entry ret is "" and split gives one element. A name without an
        // underscore also gives one element, and both cases fall back to "100000".
        String[] split = ret.split("_");
        if (split != null && split.length >= 2) {
            return ret.substring(split[0].length() + 1);

        }else{
            return "100000";
        }
    }
    /**
     * Runs its body only once per module. Order matters: the IWXAPI is built with "wx_appid", the
     * device JSON is logged, UMShareAPI is touched for the Activity, then the channel id is read
     * before analytics starts with "um_appkey", and last the WeChat, Weibo and QQ keys go to
     * PlatformConfig. Missing keys reach these calls as null through getAppKeys.
     */
    private void pluginInitialize() {
        if(!bInitialized){
            bInitialized= true;
            // Uses the application's base context rather than the Activity.
            this.api= WXAPIFactory.createWXAPI(this.getReactApplicationContext().getBaseContext(),this.getAppKeys("wx_appid"),true);

            mContext = getCurrentActivity();
            String umeng_token = getDeviceInfo(mContext);
            Log.d("umeng",String.valueOf(umeng_token));
            UMShareAPI.get(mContext);

            Config.DEBUG=true;
            // The Weibo redirect URL comes from the "sina_redirect" key.
            Config.REDIRECT_URL = this.getAppKeys("sina_redirect");

            channelid = getRealChannelID();

            MobclickAgent.startWithConfigure(
                    new MobclickAgent.UMAnalyticsConfig(mContext, this.getAppKeys("um_appkey"), channelid));
            MobclickAgent.setDebugMode(true);

            PlatformConfig.setWeixin(this.getAppKeys("wx_appid"),this.getAppKeys("wx_secret"));
            PlatformConfig.setSinaWeibo(this.getAppKeys("wb_appid"),this.getAppKeys("wb_secret"));
            PlatformConfig.setQQZone(this.getAppKeys("qq_appid"),this.getAppKeys("qq_secret"));
        }

    }



    @Override
    public String getName() {
        return "UShareModule";
    }


    /**
     * Stores the keys locally and in UStorage before initializing, because pluginInitialize reads
     * them through getAppKeys. It always resolves true, including on repeat calls that skip
     * initialization.
     */
    @ReactMethod
    public void registerApp(ReadableMap appKeys, Promise promise){
        mAppKeys = appKeys;
        UStorage.getInstance().setAppKeys(this.mAppKeys);
        this.pluginInitialize();
        promise.resolve(true);
    }


    /**
     * Resolves with the JSON string from getDeviceInfo, which is null if collection threw.
     */
    @ReactMethod
    public void getUmengOID(Promise promise){
        if(!bInitialized){
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        mContext = getCurrentActivity();
        String umeng_token = getDeviceInfo(mContext);

        Log.d("umeng",String.valueOf(umeng_token));
        promise.resolve(umeng_token);
    }
    /**
     * Sends an analytics event without checking registerApp. "attr", when present and not the
     * literal text "null", must be a JSON object string. Its keys are trimmed and kept in parse
     * order by the LinkedHashMap, so '{" a ":1}' becomes {a=1}. A parse failure is logged and no
     * event is sent, yet the promise still resolves with retcode 0 in every case.
     */
    @ReactMethod
    public void countEvent(ReadableMap recv,Promise promise)
    {

        String eventId = recv.getString("eventid");
        String attrString = recv.getString("attr");
        if(attrString!=null&&!"null".equals(attrString)){
            try {
                JSONObject jr = new JSONObject(attrString);

                HashMap m = new LinkedHashMap<>();

                Iterator<String> keyStr = jr.keys();
                while(keyStr.hasNext()){
                    String key = keyStr.next();

                    // Values go in exactly as JSONObject.get returns them, so nested objects or
                    // arrays stay as JSONObject/JSONArray values.
                    m.put(key.trim(),jr.get(key));
                }
                MobclickAgent.onEvent(getCurrentActivity(), eventId,m);
            } catch (JSONException e) {
                Log.d(TAG,"Can't convert attrString to HashMap when countEvent"+eventId+":"+e.getMessage());
            }
        }else{
            MobclickAgent.onEvent(getCurrentActivity(), eventId);
        }

        WritableMap jr = Arguments.createMap();
        jr.putInt("retcode",0);
        jr.putNull("retval");
        promise.resolve(jr);
    }

    /**
     * Resolves the boolean reported by the IWXAPI built during initialization.
     */
    @ReactMethod
    public void isWXAppInstalled(Promise promise)
    {
        if(!bInitialized){
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        promise.resolve(this.api.isWXAppInstalled());
    }

    /**
     * Maps "wxsession", "wxtimeline", "qq", "qzone" and "sina" (case-insensitively) to SDK
     * platforms and asks UMShareAPI whether each is installed, on the UI thread. Any other name
     * skips the check and reports true. Unlike other calls, retcode is a boolean here.
     */
    @ReactMethod
    public void isPlatInstalled(ReadableMap recv,Promise promise)
    {
        if(!bInitialized){
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        mContext = getCurrentActivity();
        final String plat = recv.getString("plat");

        Runnable runnable = new Runnable() {
            public void run() {

                Activity ctx = getCurrentActivity();
                UMShareAPI umapi = UMShareAPI.get(ctx);

                boolean ret = true;
                if(plat.equalsIgnoreCase("wxsession"))
                {
                    ret = umapi.isInstall(ctx,SHARE_MEDIA.WEIXIN);
                }
                else if(plat.equalsIgnoreCase("wxtimeline"))
                {
                    ret = umapi.isInstall(ctx,SHARE_MEDIA.WEIXIN_CIRCLE);
                }else if(plat.equalsIgnoreCase("qq"))
                {
                    ret = umapi.isInstall(ctx,SHARE_MEDIA.QQ);
                }else if(plat.equalsIgnoreCase("qzone"))
                {
                    ret = umapi.isInstall(ctx,SHARE_MEDIA.QZONE);
                }else if(plat.equalsIgnoreCase("sina"))
                {
                    ret = umapi.isInstall(ctx,SHARE_MEDIA.SINA);
                }
                WritableMap jr = Arguments.createMap();
                jr.putBoolean("retcode",ret);
                jr.putString("plat",plat);
                jr.putNull("retval");
                promise.resolve(jr);
            }
        };

        // The promise is resolved later from the UI thread, not before this method returns.
        getCurrentActivity().runOnUiThread(runnable);
    }

    @ReactMethod
    public void getApiVersion(Promise promise)
    {
        if(!bInitialized){
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        // Resolves the integer API level reported by the WeChat app through IWXAPI.
        promise.resolve(this.api.getWXAppSupportAPI());
    }

    @ReactMethod
    public void openWXApp(Promise promise)
    {
        if(!bInitialized){
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        // Resolves whatever boolean IWXAPI.openWXApp returns.
        promise.resolve(this.api.openWXApp());
    }

    @ReactMethod
    public void isWXAppSupportApi(Promise promise)
    {
        if(!bInitialized){
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        promise.resolve(this.api.isWXAppSupportAPI());
    }

    /**
     * Synchronized on the module, so the store-promise-then-post sequence of the login and share
     * methods cannot interleave. A still-pending auth promise is replaced after a log, so only the
     * latest caller can be resolved by umAuthListener.
     */
    @ReactMethod
    public synchronized  void wbLogin(final Promise promise)
    {
        if(!bInitialized){
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        mContext = getCurrentActivity();

        Promise authPromise= UStorage.getInstance().getPromise("authPromise");
        if(authPromise!=null)
            Log.e(TAG,"Try new auth action after an auth action!");
        UStorage.getInstance().updatePromise("authPromise",promise);
        Runnable runnable = new Runnable() {
            public void run() {
                UMShareAPI mShareAPI = UMShareAPI.get( getCurrentActivity() );
                // The platform profile request reports back through umAuthListener, which resolves
                // the promise stored above.
                mShareAPI.getPlatformInfo(getCurrentActivity(), SHARE_MEDIA.SINA, umAuthListener);
            }
        };
        getCurrentActivity().runOnUiThread(runnable);


    }


    /**
     * Same flow as wbLogin, targeting QQ instead of Weibo.
     */
    @ReactMethod
    public synchronized  void qqLogin(final Promise promise)
    {
        if(!bInitialized){
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        mContext = getCurrentActivity();
        Promise authPromise= UStorage.getInstance().getPromise("authPromise");
        if(authPromise!=null)
            Log.e(TAG,"Try new auth action after an auth action!");
        UStorage.getInstance().updatePromise("authPromise",promise);

        Runnable runnable = new Runnable() {
            public void run() {
                UMShareAPI mShareAPI = UMShareAPI.get( getCurrentActivity() );
                mShareAPI.getPlatformInfo(getCurrentActivity(), SHARE_MEDIA.QQ, umAuthListener);
            }
        };

        getCurrentActivity().runOnUiThread(runnable);
    }

    /**
     * Stores the auth promise like the other logins, but sends the request straight through a new
     * IWXAPI rather than UMShareAPI, so umAuthListener is not involved and the promise remains in
     * UStorage under "authPromise".
     */
    @ReactMethod
    public synchronized  void wxLogin(Promise promise)
    {
        if(!bInitialized){
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        mContext = getCurrentActivity();
        Promise authPromise= UStorage.getInstance().getPromise("authPromise");
        if(authPromise!=null)
            Log.e(TAG,"Try new auth action after an auth action!");
        UStorage.getInstance().updatePromise("authPromise",promise);

        final IWXAPI wxapi = WXAPIFactory.createWXAPI(mContext, null);

        SendAuth.Req req = new SendAuth.Req();
        req.scope= "snsapi_userinfo";
        req.state = "com_sampleapp.invest";
        // The new IWXAPI is created without an app id, so it is registered with "wx_appid" before
        // sendReq.
        wxapi.registerApp(this.getAppKeys("wx_appid"));
        wxapi.sendReq(req);
    }

    /**
     * Shares title, message, image and URL. Known platform names pick one target. Any other value
     * leaves sm null and opens a share board limited to five platforms, whose chosen platform is
     * shared with every field.
     */
    @ReactMethod
    public synchronized  void share(ReadableMap recv,Promise promise)
    {

        if(!bInitialized){
            promise.reject("-1", "Call registerApp first!");
            return;
        }
        final String plat = recv.getString("plat");
        final String title=recv.getString("title");
        final String message = recv.getString("message");
        final String imagestr = recv.getString("img");
        final String urlstr = recv.getString("url");

        mContext = getCurrentActivity();
        Promise sharePromise = UStorage.getInstance().getPromise("sharePromise");
        // A pending share promise is replaced after a log, so only the newest share gets resolved
        // by umShareListener.
        if(sharePromise!=null)
            Log.e(TAG,"Try new share action when last not ended!");
        UStorage.getInstance().updatePromise("sharePromise",promise);

        SHARE_MEDIA plattype = null;
        if(plat.equalsIgnoreCase("wxsession"))
        {
            plattype = SHARE_MEDIA.WEIXIN;
        }
        else if(plat.equalsIgnoreCase("wxtimeline"))
        {
            plattype = SHARE_MEDIA.WEIXIN_CIRCLE;
        }else if(plat.equalsIgnoreCase("qq"))
        {
            plattype = SHARE_MEDIA.QQ;
        }else if(plat.equalsIgnoreCase("qzone"))
        {
            plattype = SHARE_MEDIA.QZONE;
        }else if(plat.equalsIgnoreCase("sina"))
        {
            plattype = SHARE_MEDIA.SINA;
        }

        final SHARE_MEDIA sm = plattype;
        // Only a direct Sina share gets the URL appended to the text: message "Hi" with url "U"
        // becomes "Hi U". Board shares compute msg with sm null, so picking Sina there sends the
        // bare message plus title and target URL.
        final String msg  = (sm==SHARE_MEDIA.SINA)?(message+" "+urlstr):message;


        Runnable runnable = new Runnable() {
            public void run() {
                ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        new ShareAction(getCurrentActivity()).setPlatform(share_media)
                                .setCallback(umShareListener)
                                .withMedia(new UMImage( getCurrentActivity(),imagestr))
                                .withText( msg )
                                .withTitle(title)
                                .withTargetUrl(urlstr)

                                .share();
                    }
                };


                if(sm==null){
                    Log.d(TAG,"no share media set, open share board!");

                    new ShareAction(getCurrentActivity()).setDisplayList(
                            SHARE_MEDIA.SINA,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setShareboardclickCallback(shareBoardlistener).open();
                }else{

                    Log.d(TAG,"share to "+sm.toString());
                    // Direct Sina shares carry only image and text; other platforms also get the
                    // title and target URL.
                    if(plat.equalsIgnoreCase("sina")){
                        new ShareAction(getCurrentActivity()).setPlatform(sm)
                                .setCallback(umShareListener)
                                .withMedia(new UMImage(getCurrentActivity(),imagestr))
                                .withText( msg )

                                .share();
                    }else{
                        new ShareAction(getCurrentActivity()).setPlatform(sm)
                                .setCallback(umShareListener)
                                .withMedia(new UMImage(getCurrentActivity(),imagestr))
                                .withText( msg )
                                .withTitle(title)
                                .withTargetUrl(urlstr)
                                .share();
                    }
                }
            }
        };
        getCurrentActivity().runOnUiThread(runnable);


    }


    /**
     * Returns the MD5 of buffer as 32 lowercase hex characters, two per byte with the high nibble
     * first, or null if hashing throws.
     */
    public static final String getMessageDigest(byte[] buffer) {
        char hexDigits[] = { //用来将字节转换成 16 进制表示的字符
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                'e', 'f' };
        String resultString = null;
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(buffer);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            // 移位 输出字符串
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // >>> binds tighter than &, and the mask drops the sign bits a negative byte
                // brings into the int. For 0xA3 (-93), the int 0xFFFFFFA3 >>> 4 is 0x0FFFFFFA,
                // masked to 0xA, giving 'a', then 0x3 gives '3'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            resultString = new String(str);
        } catch (Exception e) {
        }
        return resultString;
    }

    /**
     * Hashes 16 SecureRandom bytes, so the nonce is always a 32-character hex string unless
     * hashing fails.
     */
    private String genNonceStr() {
        SecureRandom random = new SecureRandom();
        byte[] seed = new byte[16];
        random.nextBytes(seed);
        return getMessageDigest(seed);
    }

    /**
     * Whole seconds since the epoch; the millisecond part is truncated.
     */
    private long genTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Asks the app server to sign the payment. The body is {session, payChannel, props}, where
     * props holds params by name in list order, plus type "3" when channel is "1". It posts to
     * "url_api" + "getSign" and returns retval.sign from the reply. An empty or unparsable reply,
     * or a missing field, yields "".
     */
    public String  genAppSign(List<NameValuePair> params,String channel,String session) {
        String ret = "";

        JSONObject sm = new JSONObject();


        JSONStringer vm = new JSONStringer();

        try {
            sm.put("session",session);
            sm.put("payChannel",channel);

            if(channel.equals("1")){
                sm.put("type", "3");
            }

            vm.object();

            for (int i = 0; i < params.size(); i++) {


                vm.key(params.get(i).getName()).value(params.get(i).getValue());
            }
            vm.endObject();
            sm.put("props",new JSONObject(vm.toString()));


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A blocking network call made on the caller's thread, which is why wxPay runs it on a new
        // thread.
        String strResult = httppost( getCurrentActivity(),this.getAppKeys("url_api") + "getSign",sm);

        try
        {
            ret = (new JSONObject(strResult)).getJSONObject("retval").getString("sign");
        } catch (JSONException e)
        {
            e.printStackTrace();
            ret  = "" ;
        }
        return ret;
    }
    /**
     * Posts params as UTF-8 JSON and returns the body with its lines joined without separators.
     * Any IOException, including HttpURLConnection's exception on an error status when the input
     * stream is read, is printed and "" is returned. The connection is disconnected in finally on
     * both paths.
     */
    public static String httppost(Context ctx,final String strUrl,final JSONObject params){
        HttpURLConnection conn = null;
        String result = "";
        try {
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type","application/json");
            conn.setRequestProperty("Accept","application/json");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.connect();

            DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
            printout.write(params.toString().getBytes("UTF-8"));
            printout.flush();
            printout.close();


            InputStream in = new BufferedInputStream(conn.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder strBuilder = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null) {
                strBuilder.append(line);
            }
            result = strBuilder.toString();
            in.close();
            return result;

        } catch (IOException ie ) {
            ie.printStackTrace();

        } finally {
            if (conn != null) {

                conn.disconnect();

            }
        }
        return "";
    }



    /**
     * Stores the pay promise, then builds and signs a PayReq on a new thread because genAppSign
     * waits on the network. Unlike the login and share calls, it does not check bInitialized, and
     * nothing here resolves the promise.
     */
    @ReactMethod
    public synchronized void wxPay(ReadableMap recv,Promise promise){
        final IWXAPI msgApi= WXAPIFactory.createWXAPI(getCurrentActivity(), null);
        final String prepay_id = recv.getString("prepay_id");
        final String hy_session = recv.getString("session");

        Promise payPromise = UStorage.getInstance().getPromise("payPromise");

        if(payPromise!=null)
            Log.e(TAG,"Try new pay action after a pay action!");
        UStorage.getInstance().updatePromise("payPromise",promise);

        Runnable runnable = new Runnable() {
            public void run() {
                PayReq req = new PayReq();
                req.appId=getAppKeys("wx_appid");
                req.partnerId=getAppKeys("wx_partnerid");
                req.prepayId=prepay_id;
                req.packageValue = "Sign=WXPay";
                req.nonceStr= genNonceStr();
                req.timeStamp= String.valueOf(genTimeStamp());

                // Parameters are listed in alphabetical key order and become the props sent to the
                // signing server.
                List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                signParams.add(new BasicNameValuePair("appid", req.appId));
                signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
                signParams.add(new BasicNameValuePair("package", req.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

                //签名由app server生成
                req.sign = genAppSign(signParams,"1",hy_session);
                Log.e("orion","sign:"+req.sign);
                // This IWXAPI is also created without an app id, so it is registered before
                // sendReq.
                msgApi.registerApp(getAppKeys("wx_appid"));
                msgApi.sendReq(req);

            }
        };
        new Thread(runnable).start();
    }



    /**
     * Replaces any pay promise without logging and runs the blocking payV2 call on a new thread.
     * The result map is wrapped in PayResult, and the promise is resolved and cleared only if it
     * is still stored when the call returns.
     */
    @ReactMethod
    public synchronized  void aliPay(ReadableMap recv,Promise promise){

        final String orderInfo = recv.getString("order");

        UStorage.getInstance().updatePromise("payPromise",promise);

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getCurrentActivity());
                Map<String, String> result = alipay.payV2(orderInfo,true);


                PayResult payResult = new PayResult(result);
                final String resultInfo = payResult.getResult();
                final String resultStatus = payResult.getResultStatus();
                final int nResultStatus  = Integer.parseInt(resultStatus);

                WritableMap jo = Arguments.createMap();
                jo.putString("plat","alipay");
                jo.putString("resultStatus", resultStatus);
                jo.putString("result", resultInfo);
                jo.putString("memo",payResult.getMemo());
                // errCode is resultStatus parsed to an int, alongside the original string.
                jo.putInt("errCode",nResultStatus);


                Promise payPromise = UStorage.getInstance().getPromise("payPromise");
                if(payPromise!=null)
                {
                    payPromise.resolve(jo);
                    UStorage.getInstance().updatePromise("payPromise",null);
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Returns null for any key absent from the registered map.
     */
    private String getAppKeys(String strKey){
        return this.mAppKeys.hasKey(strKey)?this.mAppKeys.getString(strKey):null;
    }

    /**
     * Builds the Alipay fields as name/value pairs in alphabetical key order. Without
     * "notify_url", the callback becomes "url_api" + "notifyAliPayment"; for example "A/" becomes
     * "A/notifyAliPayment". The order timeout is fixed at "30m".
     */
    private List<NameValuePair> getAlipaySignParams(String tradeNo,String subject,String body,String price){
        String ali_notify_url = this.getAppKeys("notify_url");
        if(ali_notify_url==null){
            ali_notify_url = this.getAppKeys("url_api")+"notifyAliPayment";
        }

        String ali_partner = this.getAppKeys("ali_partner");
        String ali_seller = this.getAppKeys("ali_seller");


        List<NameValuePair> signParams = new LinkedList<NameValuePair>();

        signParams.add(new BasicNameValuePair("_input_charset", "utf-8"));
        signParams.add(new BasicNameValuePair("body", body));
        signParams.add(new BasicNameValuePair("it_b_pay", "30m"));
        signParams.add(new BasicNameValuePair("notify_url", ali_notify_url));
        signParams.add(new BasicNameValuePair("out_trade_no", tradeNo));
        signParams.add(new BasicNameValuePair("partner", ali_partner));
        signParams.add(new BasicNameValuePair("payment_type", "1"));
        signParams.add(new BasicNameValuePair("seller_id", ali_seller));
        signParams.add(new BasicNameValuePair("service", "mobile.securitypay.pay"));
        signParams.add(new BasicNameValuePair("subject", subject));
        signParams.add(new BasicNameValuePair("total_fee", price));


        return signParams;
    }
    /**
     * Encodes the same fields, in the same order and with the same notify-URL fallback, as
     * key="value" pairs joined by '&'. A tradeNo of "T1" appears as &out_trade_no="T1".
     */
    private String getAlipayOrderInfo(String tradeNo,String subject,String body,String price) {

        String ali_notify_url = this.getAppKeys("notify_url");
        if(ali_notify_url==null){
            ali_notify_url = this.getAppKeys("url_api")+"notifyAliPayment";
        }

        String ali_partner = this.getAppKeys("ali_partner");
        String ali_seller = this.getAppKeys("ali_seller");




        String orderInfo = "";

        // The first pair has no leading '&'; every later pair adds one.
        orderInfo+="_input_charset=\"utf-8\"";

        orderInfo+="&body=\""+ body+"\"";

        orderInfo+= "&it_b_pay=\"30m\"";

        orderInfo += "&notify_url=\"" + ali_notify_url+"\"";

        orderInfo += "&out_trade_no=\"" +tradeNo + "\"";

        orderInfo += "&partner=\"" +  ali_partner+ "\"";
        orderInfo+="&payment_type=\"1\"";

        orderInfo += "&seller_id=\"" + ali_seller + "\"";
        orderInfo+="&service=\"mobile.securitypay.pay\"";


        orderInfo+="&subject=\""+ subject+"\"";
        orderInfo+="&total_fee=\""+ price+"\"";


        return orderInfo;
    }




}
