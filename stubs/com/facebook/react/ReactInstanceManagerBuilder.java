// Stand-in for React Native's ReactInstanceManagerBuilder (React Native is not served): keeps the
// application, the packages, the first lifecycle state and the name of the bundle that would run.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
    private final List<ReactPackage> packages = new ArrayList<>();
    private Application application;
    private LifecycleState initialLifecycleState;
    private String jsBundle;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    /**
     * The path is dropped, as is the developer-support flag below, so the built manager never
     * loads from a packager, whereas React Native's builder keeps both for development loading.
     */
    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        packages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState initialLifecycleState) {
        this.initialLifecycleState = initialLifecycleState;
        return this;
    }

    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        jsBundle = jsBundleFile;
        return this;
    }

    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        jsBundle = "assets://" + bundleAssetName;
        return this;
    }

    public ReactInstanceManager build() {
        // Checks nothing, so an application, bundle or lifecycle state that was never set reaches
        // the manager as null, whereas React Native's build() refuses a missing application and a
        // build with neither a bundle nor a main module path.
        return new ReactInstanceManager(application, packages, initialLifecycleState, jsBundle);
    }
}
