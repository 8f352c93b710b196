/*
 * Builds a ReactApplicationContext around the Robolectric application and resumes it with a
 * started activity. It then picks UShareModule out of the package's modules and calls registerApp,
 * getUmengOID, countEvent and aliPay, giving each its own printing promise. A shared latch,
 * counted down on every resolve or reject, lets the test wait for all four answers.
 */
package com.dorvodor.react_native_share;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Does React Native's part and no more, then prints what each promise got. Run it with
 * mvn -q test -Dtest=UShareExample
 */
@RunWith(RobolectricTestRunner.class)
public class UShareExample {
    /**
     * Each call gets its own promise, which labels the output with the call name and counts the
     * shared latch down once per settle.
     */
    private static Promise printing(String call, CountDownLatch done) {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                System.out.println(call + " resolved: " + value);
                done.countDown();
            }

            @Override
            public void reject(String code, String message) {
                System.out.println(call + " rejected: " + code + " " + message);
                done.countDown();
            }
        };
    }

    @Test
    public void run() throws InterruptedException {
        ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // Sets the current activity that the module can read through getCurrentActivity.
        reactContext.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        UShareModule module = null;
        for (NativeModule candidate : new USharePackage().createNativeModules(reactContext)) {
            // Matching by name leaves module null if no module reports that name, and the first
            // call below would then throw.
            if (candidate.getName().equals("UShareModule")) {
                module = (UShareModule) candidate;
            }
        }

        WritableMap keys = Arguments.createMap();
        keys.putString("um_appkey", "5a2152cb1fd1ba6c7a63fbdd");
        keys.putString("wx_appid", "wx0123456789abcdef");
        WritableMap event = Arguments.createMap();
        event.putString("eventid", "purchase");
        event.putString("attr", "{\"item\":\"book\",\"price\":\"12\"}");
        WritableMap order = Arguments.createMap();
        order.putString("order", "out_trade_no=T1&total_fee=0.01");

        // The count is four, one per call. The calls are issued one after another without waiting,
        // so a later call does not wait for registerApp's answer.
        CountDownLatch done = new CountDownLatch(4);
        module.registerApp(keys, printing("registerApp", done));
        module.getUmengOID(printing("getUmengOID", done));
        module.countEvent(event, printing("countEvent", done));
        module.aliPay(order, printing("aliPay", done));
        // The boolean from await is ignored, so after ten seconds the test ends, and passes, even
        // if some promise never settled.
        done.await(10, TimeUnit.SECONDS);
    }
}
