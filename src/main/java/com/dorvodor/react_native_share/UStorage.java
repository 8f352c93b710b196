/*
 * Holds one eagerly built singleton whose state lives as long as the process: a key-to-promise map
 * with at most one pending promise per key, and the app keys from the most recent setAppKeys call.
 * Nothing here clears the state between uses, so it carries over from one module instance to the
 * next.
 */
package com.dorvodor.react_native_share;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide store shared by UShareModule and the WeChat entry activities: the app keys given to
 * registerApp and the promises parked until an asynchronous result arrives. Callers run on the
 * JS, UI and worker threads, so every access is synchronized.
 */
public class UStorage {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final UStorage instance = new UStorage();

    private final Map<String, Promise> promises = new HashMap<>();
    /**
     * Null until setAppKeys is first called.
     */
    private ReadableMap appKeys;

    public static UStorage getInstance() {
        return instance;
    }

    public synchronized Promise getPromise(String key) {
        return promises.get(key);
    }

    /** A null promise clears the slot. */
    public synchronized void updatePromise(String key, Promise promise) {
        if (promise == null) {
            promises.remove(key);
        } else {
            // put replaces any promise already parked under the key, and the replaced one can no
            // longer be reached through this store.
            promises.put(key, promise);
        }
    }

    public synchronized ReadableMap getAppKeys() {
        return appKeys;
    }

    public synchronized void setAppKeys(ReadableMap appKeys) {
        this.appKeys = appKeys;
    }
}
