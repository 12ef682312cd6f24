// Stand-in for Play services' GCM Network Manager task (play-services-gcm, not served).
package com.google.android.gms.gcm;

public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0;

    final String serviceName;
    final String tag;

    Task(String serviceName, String tag) {
        this.serviceName = serviceName;
        this.tag = tag;
    }
}
