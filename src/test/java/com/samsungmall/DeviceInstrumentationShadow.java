/*
 * Refuses any bind whose intent action is the advertising-id service's start action by returning
 * false before ShadowInstrumentation sees it. Every other bind passes through to the parent shadow
 * unchanged.
 */
package com.samsungmall;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.concurrent.Executor;

/**
 * Part of the device stand-in (registered in robolectric.properties): the presented phone's Play
 * services have no advertising-id service, so binding to it fails at once, as it does on such a
 * device. Robolectric would otherwise accept the bind and never connect, and the Facebook SDK's
 * install ping would wait on it forever, one blocked thread per start of the app.
 */
@Implements(Instrumentation.class)
public class DeviceInstrumentationShadow extends ShadowInstrumentation {

    private static final String AD_ID_SERVICE = "com.google.android.gms.ads.identifier.service.START";

    /**
     * Both overloads carry the same guard, since a caller may bind through either signature. The
     * && short-circuits, so a refused bind never reaches super and no connection is recorded. A
     * null action compares unequal, so intents with no action still bind.
     */
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        return !AD_ID_SERVICE.equals(intent.getAction()) && super.bindService(intent, connection, flags);
    }

    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        return !AD_ID_SERVICE.equals(intent.getAction()) && super.bindService(intent, flags, executor, connection);
    }
}
