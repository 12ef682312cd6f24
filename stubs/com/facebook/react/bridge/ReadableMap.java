// Stand-in for React Native's ReadableMap (React Native is not served): a map passed from
// JavaScript; WritableNativeMap holds the values.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    ReadableMapKeySetIterator keySetIterator();

    HashMap<String, Object> toHashMap();
}
