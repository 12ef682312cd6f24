// Stand-in for React Native's ViewManager (React Native is not served). No JavaScript runs here,
// so no native view is ever created through one.
package com.facebook.react.uimanager;

public abstract class ViewManager {
    public abstract String getName();
}
