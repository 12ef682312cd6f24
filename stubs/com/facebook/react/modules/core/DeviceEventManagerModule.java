// Stand-in for React Native's DeviceEventManagerModule (React Native is not served): its
// RCTDeviceEventEmitter is handed out by ReactContext.getJSModule, which keeps what is emitted.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
