/*
 * React Native calls the two factory methods when it builds the bridge. Each call here creates a
 * fresh ActivityStarterModule bound to that context.
 */
package com.sec.android.app.esd.proxy;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers the "ActivityStarter" bridge module with React Native; it adds no views.
 */
public class ActivityStarterReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new list on every call, holding the one module.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new ActivityStarterModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An immutable empty list, because the package supplies no native views.
        return Collections.emptyList();
    }
}
