/*
 * Static entry point for host apps. init builds the shared Analytics object and attaches a
 * MoEngage payload builder to it, and the other calls forward to that object. The forwarding calls
 * return early, or return false, until init has run while Utility's tools flag is on, so
 * Utility.setClmToolEnabled(true) must come before init. All state lives in three static fields
 * that only init assigns.
 */
package com.sec.android.clm.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.sec.android.clm.sdk.moengage.MoEngage;

import java.util.HashMap;

/*
This is a public wrapper class which provides all the functionality for other apps.
 */
public class ClmApiMain {
    /**
     * Set only in the enabled branch of init, so it stays false if init ran while the flag was
     * off.
     */
    private static boolean sIsInitialized = false;
    private static Analytics sAnalytics;
    private static Context sAppContext;

    /*
    This method should be called in Application class.
    Most other functions in this class do nothing if this function is not called first.
     */
    public static void init(Context context, String OEMId, String appId, int mode) {
        // With the flag off, init leaves every field null and later calls do nothing.
        if (Utility.isCLMToolsApiEnabled()) {
            sIsInitialized = true;

            sAppContext = context;

            sAnalytics = Analytics.getInstance(context, OEMId, appId);

            sAnalytics.setEventPayloadStructure(new MoEngage(context, sAnalytics));
        }
    }

    /**
     * Like the other calls, this does nothing before init, when sAppContext and sAnalytics
     * are null.
     */
    public static void uploadCachedEvents() {
        if (!sIsInitialized || sAnalytics == null) return;

        // On API 23 and above the upload is handed to JobScheduler, which runs it once a network
        // is available; older releases call Analytics directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Utility.scheduleJob(sAppContext);
        } else {
            sAnalytics.uploadCachedEvents(null, null);

        }
    }

    public static void setUniqueId(String webId) {
        if (!sIsInitialized || sAnalytics == null) return;
        sAnalytics.setUniqueId(webId);
    }


    public static void setLazyUserId(String GUID) {
        if (!sIsInitialized || sAnalytics == null) return;
        sAnalytics.setLazyUserId(GUID);
    }

    public static void setEnRolledUserId(String enrolledUserId) {
        if (!sIsInitialized || sAnalytics == null) return;
        sAnalytics.setEnRolledUserId(enrolledUserId);
    }

    public static void setCustomUserId(String customUserId) {
        if (!sIsInitialized || sAnalytics == null) return;
        sAnalytics.setCustomUserId(customUserId);
    }

    /**
     * Analytics keeps the entry point statically, but the call is still gated on init like the
     * others.
     */
    public static void setEntryPoint(String appId) {
        if (!sIsInitialized || sAnalytics == null) return;
        Analytics.setEntryPoint(appId);
    }

    public static boolean sendDeviceToken(String token) {
        // The network check comes first. It returns false for the null context present before
        // init, so this returns false instead of crashing. true means the token was passed on, not
        // that it reached a server.
        if (Utility.isNetworkConnected(sAppContext) && sIsInitialized && sAnalytics != null) {
            sAnalytics.sendDeviceToken(token);
        } else {
            return false;
        }
        return true;
    }

    public static void setFirstName(String firstName) {
        if (!sIsInitialized || sAnalytics == null) return;
        sAnalytics.setFirstName(firstName);
    }

    public static void setSectionName(String sectionName) {
        if (!sIsInitialized || sAnalytics == null) return;
        Analytics.setSectionName(sectionName);
    }

    public static void sendEvent(String eventName) {
        if (!sIsInitialized || sAnalytics == null) return;
        sAnalytics.sendEvent(eventName);
    }

    public static void sendEvent(String eventName, HashMap<String, String> eventData) {
        if (!sIsInitialized || sAnalytics == null) return;
        sAnalytics.sendEvent(eventName, eventData);
    }

    public static void sendEventOfNotification(Context context, String eventName, Bundle intent) {
        if (!sIsInitialized || sAnalytics == null) return;
        sAnalytics.sendEventOfNotification(context, eventName, intent);
    }

    public static boolean isNotificationFromMoEngage(Bundle intent) {
        // A static check on the bundle alone, so it works even before init.
        return MoEngage.isNotificationFromMoEngage(intent);
    }

    public static boolean handlePushNotification(Context context, Bundle intent, NotificationCompat.Builder builder, int notificationId) {
        if (!sIsInitialized || sAnalytics == null) return false;
        // The delegate's own result is discarded; true only says the bundle was forwarded.
        sAnalytics.handlePushNotification(context, intent, builder, notificationId);
        return true;
    }

    public static void clearData() {
        if (!sIsInitialized || sAnalytics == null) return;
        sAnalytics.clearData();
    }

    public static boolean isIsInitialized() {
        return sIsInitialized;
    }
}
