// Stand-in for React Native's ReactContext (React Native is not served; no JavaScript runs here).
// It holds the native modules the ReactInstanceManager stand-in made, lets a run call their
// @ReactMethod methods as JavaScript would (callMethod), and keeps every event emitted to
// JavaScript (getEmittedEvents).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private final List<Map.Entry<String, Object>> emittedEvents = Collections.synchronizedList(new ArrayList<Map.Entry<String, Object>>());
    private final DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter = new DeviceEventManagerModule.RCTDeviceEventEmitter() {
        @Override
        public void emit(String eventName, Object data) {
            emittedEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, data));
        }
    };
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.isInstance(eventEmitter) ? jsInterface.cast(eventEmitter) : null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void addNativeModules(List<NativeModule> modules) {
        nativeModules.addAll(modules);
    }

    public List<NativeModule> getNativeModules() {
        return nativeModules;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : nativeModules) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    /** Events emitted to JavaScript, in order: name and data. */
    public List<Map.Entry<String, Object>> getEmittedEvents() {
        return emittedEvents;
    }

    /** Calls the @ReactMethod of the module with that name, as JavaScript would. */
    public void callMethod(String moduleName, String methodName, Object... args) {
        for (NativeModule module : nativeModules) {
            if (!module.getName().equals(moduleName)) {
                continue;
            }
            for (Method method : module.getClass().getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(module, args);
                        return;
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName);
    }
}
