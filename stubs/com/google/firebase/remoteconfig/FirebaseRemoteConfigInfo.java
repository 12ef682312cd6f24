// Stand-in for Firebase's FirebaseRemoteConfigInfo (firebase-config with this API is not served).
package com.google.firebase.remoteconfig;

/**
 * Holds only the config settings; Firebase's info also reports the last fetch time and status.
 */
public class FirebaseRemoteConfigInfo {
    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
