// Stand-in for React Native's DefaultHardwareBackBtnHandler (React Native is not served).
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
