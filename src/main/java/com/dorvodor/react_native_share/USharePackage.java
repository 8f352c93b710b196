/*
 * Gives React Native exactly one native module, a UShareModule bound to the given context, and no
 * view managers. Each call to createNativeModules builds a fresh module with its own state, which
 * is how the tests get a second, unregistered instance.
 */
package com.dorvodor.react_native_share;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The package a React Native app lists in getPackages(); it creates UShareModule, which JS then
 * reaches as NativeModules.UShareModule.
 */
public class USharePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // singletonList is immutable, so a caller cannot add modules to the returned list.
        return Collections.<NativeModule>singletonList(new UShareModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
