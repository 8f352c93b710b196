/*
 * Drives UShareModule under Robolectric, with the host's side played through
 * ReactApplicationContext's on* calls. Each test builds a fresh context resumed on a real
 * activity, registers keys when it needs them, calls a module method with an Answer and compares
 * the settled value. Platform apps are faked by installing packages into the shadow package
 * manager, WeChat's replies by StandInWXAPI's static canned answer, and the pay sign server by a
 * local PaySignServer. Asynchronous effects are awaited with latches or by polling started
 * activities and logs. UStorage's singleton state is not reset between tests.
 */
package com.dorvodor.react_native_share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.dorvodor.react_native_share.wxapi.WXEntryActivity;
import com.dorvodor.react_native_share.wxapi.WXPayEntryActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.umeng.socialize.ShareAction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import signserver.PaySignServer;

@RunWith(RobolectricTestRunner.class)
public class UShareModuleTest {
    private Application app;
    private Activity activity;
    private ReactApplicationContext reactContext;
    /**
     * Rebuilt for every test by setUp and bound to that test's context.
     */
    private UShareModule module;

    /** A promise as JS holds it: the map it resolved with, or "code message" when rejected. */
    static class Answer implements Promise {
        /**
         * Counted down on every settle. A second resolve or reject overwrites value, while the
         * latch stays at zero.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile Object value;

        @Override
        public void resolve(Object value) {
            // Converting a ReadableMap to a HashMap lets tests compare it with Map.of, because map
            // equality holds across Map implementations.
            this.value = value instanceof ReadableMap ? ((ReadableMap) value).toHashMap() : value;
            done.countDown();
        }

        @Override
        public void reject(String code, String message) {
            // Folding reject into resolve turns a rejection into the string "code message", for
            // example "-1 Call registerApp first!".
            resolve(code + " " + message);
        }

        Object get() throws InterruptedException {
            // Fails the test after ten seconds instead of hanging when a promise is never settled.
            assertTrue("the promise was never settled", done.await(10, TimeUnit.SECONDS));
            return value;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext = new ReactApplicationContext(app);
        // Resuming before the module is built sets the current activity. Any lifecycle listener
        // the module adds afterwards is not called for this resume.
        reactContext.onHostResume(activity);
        module = newModule();
    }

    @After
    public void tearDown() {
        // StandInWXAPI's answer is static and shared by all tests. Setting it back to the cancel
        // answer here keeps one test's ERR_OK from leaking into the next.
        StandInWXAPI.setAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, "user cancelled", null);
    }

    private UShareModule newModule() {
        // get(0) takes the package's only module, and each call builds a new, unregistered
        // UShareModule.
        return (UShareModule) new USharePackage().createNativeModules(reactContext).get(0);
    }

    private static WritableMap map(String... keysAndValues) {
        WritableMap map = Arguments.createMap();
        // Takes keys and values in turns. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Runs one module method with a fresh Answer and blocks until it settles, so tests can read
     * asynchronous methods as plain calls.
     */
    private Object call(Consumer<Promise> method) throws InterruptedException {
        Answer answer = new Answer();
        method.accept(answer);
        return answer.get();
    }

    private void register(UShareModule target, String... extraKeys) throws InterruptedException {
        // wx_appid and wx_partnerid reappear in the signed pay string checked below. extraKeys are
        // put after these, so a repeated key overrides the default.
        WritableMap keys = map("wx_appid", "wx1", "wx_partnerid", "partner1", "um_appkey", "5a2152cb1fd1ba6c7a63fbdd");
        for (int i = 0; i < extraKeys.length; i += 2) {
            keys.putString(extraKeys[i], extraKeys[i + 1]);
        }
        // registerApp must resolve with Boolean true, not with a map.
        assertEquals(true, call(p -> target.registerApp(keys, p)));
    }

    /**
     * Installs the package together with a launcher activity for MAIN/LAUNCHER, so both package
     * lookups and launch-intent queries for it succeed in the shadow package manager.
     */
    private void install(String packageName, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // For WeChat's package this version code is what getApiVersion reports, as the 0x22000101
        // test checks.
        info.setLongVersionCode(versionCode);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }

    /**
     * Polls every 50 ms, up to 200 times (about ten seconds), until the probe gives a non-null
     * value. A probe for a condition therefore returns true or null.
     */
    private static <T> T await(Supplier<T> probe) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            T value = probe.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private Intent nextStarted() throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void registerResolvesTrueAndTakesTheChannelFromTheApk() throws Exception {
        register(module);
        // With no channel entry in the APK, registerApp falls back to channel 100000.
        assertEquals("100000", module.channelid);

        File apk = File.createTempFile("channel", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            // An empty entry named META-INF/channel_a_b yields channel a_b: the text after
            // channel_ becomes the id.
            zip.putNextEntry(new ZipEntry("META-INF/channel_a_b"));
        }
        // Pointing sourceDir at the temp zip makes a module registered after this point read the
        // zip as its APK. The first module has already taken its channel.
        activity.getApplicationInfo().sourceDir = apk.getPath();
        UShareModule second = newModule();
        register(second);
        assertEquals("a_b", second.channelid);
    }

    @Test
    public void guardedCallsRejectBeforeRegisterApp() throws Exception {
        ReadableMap recv = map("plat", "qq", "title", "t", "message", "m", "img", "i", "url", "u");
        for (Consumer<Promise> method : java.util.Arrays.<Consumer<Promise>>asList(module::getUmengOID,
                module::isWXAppInstalled, p -> module.isPlatInstalled(recv, p), module::getApiVersion,
                module::openWXApp, module::isWXAppSupportApi, module::wbLogin, module::qqLogin, module::wxLogin,
                p -> module.share(recv, p))) {
            // A fresh module rejects each of these with code -1 and this message until registerApp
            // has run. countEvent, aliPay and wxPay are not in this list.
            assertEquals("-1 Call registerApp first!", call(method));
        }
    }

    @Test
    public void deviceIdFallsBackFromTheTelephonyIdToTheMac() throws Exception {
        register(module);
        JSONObject info = new JSONObject((String) call(module::getUmengOID));
        // With no telephony device id set, device_id equals the reported mac.
        assertEquals(info.getString("mac"), info.getString("device_id"));

        // Once the shadow TelephonyManager reports a device id, device_id takes that value over
        // the mac.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        info = new JSONObject((String) call(module::getUmengOID));
        assertEquals("356938035643809", info.getString("device_id"));
    }

    @Test
    public void countEventResolvesAndRecordsAttrsWithPaddedKeys() throws Exception {
        register(module);
        // The attr key " item " is padded with spaces, and it still converts, as does the number
        // value 2.
        Object good = call(p -> module.countEvent(map("eventid", "buy", "attr", "{\" item \":\"book\",\"n\":2}"), p));
        Object bad = call(p -> module.countEvent(map("eventid", "buy", "attr", "{not json"), p));
        for (Object answer : new Object[] {good, bad}) {
            // Good and bad attr both answer retcode 0 with a retval, so a parse failure shows only
            // in the log.
            assertEquals(0, ((Map<?, ?>) answer).get("retcode"));
            assertTrue(((Map<?, ?>) answer).containsKey("retval"));
        }
        // Counts UShareModule log lines that start with "Can't convert". Exactly one means the bad
        // JSON was logged and the good JSON was not.
        long unconverted = ShadowLog.getLogsForTag("UShareModule").stream()
                .filter(log -> log.msg.startsWith("Can't convert")).count();
        assertEquals("only the bad attr JSON is left unrecorded", 1, unconverted);
    }

    @Test
    public void hostResumeAndPauseBoundAnalyticsSessions() throws Exception {
        register(module);
        // setUp's resume came before this module was built, so this pause is the first lifecycle
        // call the module can receive. ShadowLog.reset then drops whatever that call logged.
        reactContext.onHostPause();
        ShadowLog.reset();
        reactContext.onHostResume(activity);
        reactContext.onHostPause();
        reactContext.onHostResume(activity);
        // Waits for at least two MobclickAgent lines containing " session". The test polls because
        // these lines are not checked as being present as soon as the calls return.
        await(() -> ShadowLog.getLogsForTag("MobclickAgent").stream()
                .filter(log -> log.msg.contains(" session")).count() >= 2 ? true : null);
        assertFalse(ShadowLog.getLogsForTag("MobclickAgent").stream()
                .anyMatch(log -> log.msg.contains("before onPause")));
    }

    @Test
    public void aliPayResolvesWhatPayResultReads() throws Exception {
        register(module);
        // Given PayTask's fixed cancel map, the answer carries PayResult's three strings, plat
        // alipay, and errCode as the int 6001, matching resultStatus.
        assertEquals(Map.of("plat", "alipay", "resultStatus", "6001", "result", "", "memo", "user cancelled",
                "errCode", 6001), call(p -> module.aliPay(map("order", "out_trade_no=T1"), p)));
    }

    @Test
    public void isPlatInstalledAsksThePackageManager() throws Exception {
        register(module);
        install("com.tencent.mobileqq", 1);
        // Only QQ's package is installed, so qq answers true and sina false. douban answers true
        // with no app installed, and every answer echoes plat.
        for (String[] plat : new String[][] {{"qq", "true"}, {"sina", "false"}, {"douban", "true"}}) {
            Map<?, ?> answer = (Map<?, ?>) call(p -> module.isPlatInstalled(map("plat", plat[0]), p));
            assertEquals(plat[0], Boolean.valueOf(plat[1]), answer.get("retcode"));
            assertEquals(plat[0], answer.get("plat"));
        }
    }

    @Test
    public void shareHandsTheContentToThePlatformsApp() throws Exception {
        register(module);
        install("com.tencent.mobileqq", 1);
        install("com.sina.weibo", 1);
        WritableMap recv = map("plat", "qq", "title", "Hello", "message", "hi", "img", "http://x/a.png", "url", "http://x/");
        // withoutNull drops null-valued entries so the answer can be compared with Map.of, which
        // cannot hold nulls. plat comes back in upper case as QQ.
        assertEquals(Map.of("retcode", 1, "plat", "QQ"), withoutNull(call(p -> module.share(recv, p))));
        // The share is checked through the intent started toward the platform's package and the
        // extras it carries.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("Hello", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("hi", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://x/", sent.getStringExtra(ShareAction.EXTRA_TARGET_URL));
        assertEquals(Uri.parse("http://x/a.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        recv.putString("plat", "sina");
        assertEquals(1, ((Map<?, ?>) call(p -> module.share(recv, p))).get("retcode"));
        sent = shadowOf(app).getNextStartedActivity();
        // For sina, message and url are joined with one space into EXTRA_TEXT, and neither a
        // subject nor a target url extra is sent.
        assertEquals("hi http://x/", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(sent.getStringExtra(ShareAction.EXTRA_TARGET_URL));

        recv.putString("plat", "wxsession");
        Map<?, ?> missing = (Map<?, ?>) call(p -> module.share(recv, p));
        // WeChat's package is not installed, so wxsession fails with retcode 0 and this message.
        assertEquals(0, missing.get("retcode"));
        assertEquals("分享失败了WEIXIN app is not installed", missing.get("retval"));
    }

    private static Map<?, ?> withoutNull(Object answer) {
        ((Map<?, ?>) answer).values().removeIf(value -> value == null);
        // answer was edited in place: removing from values() drops whole entries, which works
        // because Answer keeps a mutable HashMap.
        return (Map<?, ?>) answer;
    }

    @Test
    public void shareBoardListsFivePlatformsAndSharesToThePickedOne() throws Exception {
        register(module);
        install("com.tencent.mobileqq", 1);
        Answer answer = new Answer();
        // An empty plat opens a chooser dialog instead of sharing at once, and the promise settles
        // only after an item is picked.
        module.share(map("plat", "", "title", "t", "message", "m", "img", "i", "url", "u"), answer);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(board).getItems();
        assertEquals("[SINA, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE]", java.util.Arrays.toString(items));
        // The board's order is fixed as asserted above, so index 1 is QQ.
        shadowOf(board).clickOnItem(1);
        assertEquals(Map.of("retcode", 1, "plat", "QQ"), withoutNull(answer.get()));
        assertEquals("t", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void weiboAndQqLoginFinishThroughTheHostsActivityResult() throws Exception {
        register(module);
        install("com.tencent.mobileqq", 1);
        Answer ok = new Answer();
        module.qqLogin(ok);
        // qqLogin starts an activity for result on the host activity. The test then plays the
        // platform by feeding back a result with that same request code through the context.
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // The extras are copied into the answer, with avatar_hd becoming icon_url.
        reactContext.onActivityResult(activity, requestCode, Activity.RESULT_OK, new Intent().putExtra("uid", "u1")
                .putExtra("name", "Ann").putExtra("avatar_hd", "http://x/a.png").putExtra("gender", "f")
                .putExtra("access_token", "at").putExtra("refresh_token", "rt"));
        assertEquals(Map.of("uid", "u1", "name", "Ann", "icon_url", "http://x/a.png", "gender", "f",
                "access_token", "at", "refresh_token", "rt"), ok.get());

        Answer cancelled = new Answer();
        module.qqLogin(cancelled);
        requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // RESULT_CANCELED with null data gives {error: cancel}, the same shape WXEntryActivity
        // uses for a cancelled login.
        reactContext.onActivityResult(activity, requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(Map.of("error", "cancel"), cancelled.get());

        // With no Weibo app installed, wbLogin settles as {error: error} without any activity
        // result.
        assertEquals(Map.of("error", "error"), call(module::wbLogin));
    }

    @Test
    public void weChatStatusComesFromTheInstalledApp() throws Exception {
        register(module);
        // Before WeChat's package exists, the status calls answer false or 0.
        assertEquals(false, call(module::isWXAppInstalled));
        assertEquals(0, call(module::getApiVersion));
        assertEquals(false, call(module::isWXAppSupportApi));
        assertEquals(false, call(module::openWXApp));

        // Installing WX_PACKAGE at version 0x22000101 makes getApiVersion return that code and
        // isWXAppSupportApi return true.
        install(StandInWXAPI.WX_PACKAGE, 0x22000101);
        assertEquals(true, call(module::isWXAppInstalled));
        assertEquals(0x22000101, call(module::getApiVersion));
        assertEquals(true, call(module::isWXAppSupportApi));
        assertEquals(true, call(module::openWXApp));
        // openWXApp also starts an activity in WeChat's package. nextStarted polls in case the
        // start comes after the promise settles.
        assertEquals(StandInWXAPI.WX_PACKAGE, nextStarted().getComponent().getPackageName());
    }

    @Test
    public void weChatLoginIsAnsweredIntoWXEntryActivity() throws Exception {
        register(module);
        install(StandInWXAPI.WX_PACKAGE, 0x22000101);
        Answer cancelled = new Answer();
        module.wxLogin(cancelled);
        // The started intent stands for WeChat's reply. Building WXEntryActivity with it runs
        // onCreate, whose handleIntent answers with StandInWXAPI's canned response.
        Robolectric.buildActivity(WXEntryActivity.class, nextStarted()).create();
        assertEquals(Map.of("error", "cancel"), cancelled.get());

        // ERR_OK with code CODE1 makes the reply a successful SendAuth.Resp, and its state comes
        // back as com_sampleapp.invest.
        StandInWXAPI.setAnswer(BaseResp.ErrCode.ERR_OK, null, "CODE1");
        Answer signedIn = new Answer();
        module.wxLogin(signedIn);
        Robolectric.buildActivity(WXEntryActivity.class, nextStarted()).create();
        assertEquals(Map.of("code", "CODE1", "state", "com_sampleapp.invest"), signedIn.get());
    }

    @Test
    public void weChatPaySendsTheServersSignAndIsAnsweredIntoWXPayEntryActivity() throws Exception {
        install(StandInWXAPI.WX_PACKAGE, 0x22000101);
        // PaySignServer signs with merchant-key and records the last string it signed. Closing it
        // when the try ends makes the second wxPay call below find no server.
        try (PaySignServer server = new PaySignServer("merchant-key")) {
            // url_api gives the module the address from which it asks for the sign.
            register(module, "url_api", server.url());
            Answer paid = new Answer();
            module.wxPay(map("prepay_id", "P1", "session", "S1"), paid);
            Intent answer = nextStarted();
            assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
            // The signed string lists the pay fields in key order, with a 32-hex-digit nonce and a
            // numeric timestamp, then &key= and the merchant key.
            assertTrue(server.lastSigned(), server.lastSigned().matches(
                    "appid=wx1&noncestr=[0-9a-f]{32}&package=Sign=WXPay&partnerid=partner1&prepayid=P1&timestamp=\\d+&key=merchant-key"));
            // The sign logged under tag orion must equal getMessageDigest of those UTF-8 bytes, in
            // upper case.
            String sign = UShareModule.getMessageDigest(server.lastSigned().getBytes("UTF-8")).toUpperCase();
            assertEquals("sign:" + sign, lastLog("orion"));
            // Building WXPayEntryActivity runs the inherited onCreate, and the default cancel
            // answer resolves the pay promise with errCode -2.
            Robolectric.buildActivity(WXPayEntryActivity.class, answer).create();
            assertEquals(Map.of("plat", "wxpay", "errCode", -2, "errStr", "user cancelled"), paid.get());
        }

        // With the server closed, wxPay still starts WXPayEntryActivity and logs an empty sign.
        // Its Answer is never waited for.
        module.wxPay(map("prepay_id", "P2", "session", "S1"), new Answer());
        assertEquals(WXPayEntryActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("an unreachable server gives an empty sign", "sign:", lastLog("orion"));
    }

    private static String lastLog(String tag) {
        // Returns the newest message for the tag. An empty log list throws
        // IndexOutOfBoundsException.
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }
}
