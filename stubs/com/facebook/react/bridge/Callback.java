// Stand-in for React Native's Callback (React Native is not served): the caller that stands in
// for JavaScript passes its own.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
