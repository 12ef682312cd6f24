// Stand-in for React Native's Promise (React Native is not served): the caller that stands in for
// JavaScript passes its own.
package com.facebook.react.bridge;

/**
 * Only resolve is declared here; React Native's Promise also has reject methods.
 */
public interface Promise {
    void resolve(Object value);
}
