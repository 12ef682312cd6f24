// Stand-in for Facebook Audience Network's Ad (the Audience Network 5.1.0 AAR cannot run under
// Robolectric: its class files fail verification and it binds an ad service that isn't there).
package com.facebook.ads;

public interface Ad {
    void loadAd();

    boolean isAdInvalidated();

    void destroy();

    String getPlacementId();
}
