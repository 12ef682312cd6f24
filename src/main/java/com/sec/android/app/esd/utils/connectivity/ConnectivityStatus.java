/*
 * Holds one flag shared by all threads; volatile makes a write on one thread visible to reads on
 * any other.
 */
package com.sec.android.app.esd.utils.connectivity;

/**
 * Process-wide online flag, set by the home screen's connectivity observer.
 */
public class ConnectivityStatus {

    private static volatile boolean connected;

    public static void setConnected(boolean isConnected) {
        connected = isConnected;
    }
}
