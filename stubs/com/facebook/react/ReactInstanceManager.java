// Stand-in for React Native's ReactInstanceManager (React Native is not served; the JavaScript is
// not part of the tree). It creates the native modules of the packages it was built with and hands
// them out through getCurrentReactContext(); the host lifecycle sets the activity the modules see.
// Back is offered to JavaScript as the "hardwareBackPress" event and, with no JavaScript to take
// it, goes on to the host's default handling.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private final String jsBundle;
    private LifecycleState lifecycleState;
    private ReactApplicationContext currentReactContext;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    ReactInstanceManager(Application application, List<ReactPackage> packages, LifecycleState initialLifecycleState, String jsBundle) {
        this.application = application;
        this.packages = packages;
        this.lifecycleState = initialLifecycleState;
        this.jsBundle = jsBundle;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /** Makes the context and the native modules at once: no bundle is loaded. */
    public void createReactContextInBackground() {
        ReactApplicationContext context = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            context.addNativeModules(reactPackage.createNativeModules(context));
        }
        context.setCurrentActivity(currentActivity);
        for (NativeModule module : context.getNativeModules()) {
            module.initialize();
        }
        currentReactContext = context;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public String getJSBundle() {
        return jsBundle;
    }

    /**
     * Only records the activity, the back handler and the state; LifecycleEventListeners
     * registered on the context get no onHostResume, and pause and destroy below notify none
     * either, whereas React Native calls them.
     */
    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        currentActivity = activity;
        backBtnHandler = defaultBackButtonImpl;
        lifecycleState = LifecycleState.RESUMED;
        if (currentReactContext != null) {
            currentReactContext.setCurrentActivity(activity);
        }
    }

    /**
     * The activity argument is ignored: any pause sets BEFORE_RESUME, even from an activity other
     * than the current one, which React Native checks for.
     */
    public void onHostPause(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            backBtnHandler = null;
            lifecycleState = LifecycleState.BEFORE_CREATE;
            if (currentReactContext != null) {
                currentReactContext.setCurrentActivity(null);
            }
        }
    }

    public void destroy() {
        if (currentReactContext != null) {
            for (NativeModule module : currentReactContext.getNativeModules()) {
                module.onCatalystInstanceDestroy();
            }
            currentReactContext = null;
        }
    }

    public void onBackPressed() {
        if (currentReactContext != null) {
            currentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        }
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    /** Developer support is off (and there is no packager): nothing to show. */
    public void showDevOptionsDialog() {
    }
}
