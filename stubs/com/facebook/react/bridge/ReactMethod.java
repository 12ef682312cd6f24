// Stand-in for React Native's @ReactMethod (React Native is not served): marks the module methods
// that JavaScript may call; ReactContext.callMethod finds them by this mark.
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
