/*
 * Collects analytics events from the app and uploads them in batches to a server, using request
 * formats supplied by a NetworkPayloadRequest. The one instance created by getInstance registers
 * lifecycle callbacks, so activity create, start and stop become events, and sendEvent adds custom
 * ones. Each event gets the shared static dimensions (entry point, section, user type, user ids)
 * as attributes and is handed to EventMgr. When the app goes to the background, uploadCachedEvents
 * merges stored and in-memory events, posts them 100 at a time, and queues the unsent ones again.
 * sendEvent records nothing, and uploads fail, until setEventPayloadStructure has set a request
 * builder.
 */
package com.sec.android.clm.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobParameters;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.table.TableUtils;
import com.sec.android.clm.sdk.logger.AppLogger;
import com.sec.android.clm.sdk.moengage.CLMJobService;
import com.sec.android.clm.sdk.moengage.MoEngage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Analytics {


    /**
     * Events per upload request; with 250 events the loop sends the ranges 0-100, 100-200 and
     * 200-250.
     */
    private static final int MAX_BATCH_EVENTS_SIZE = 100;
    public static final int MAX_CACHED_EVENTS_SIZE = 2000;
    /**
     * Dimension defaults: getEntryPoint restores DEFAULT, and every event builder uses HOME when
     * the section is set empty or null.
     */
    private static String sEntryPoint = "DEFAULT";
    private static String sSectionName = "HOME";
    /**
     * User dimensions are static, so a value set through any reference applies to all later events
     * until it is changed; empty ones are left out of event attributes.
     */
    private static String sEnrolledUserId;
    private static String sLazyId;
    private static String sUserId;
    /**
     * Builds the HTTP requests, judges responses and handles pushes; while it is null, the methods
     * that check it do nothing.
     */
    private NetworkPayloadRequest mNetworkPayloadRequest;
    private static String sUserType;
    private static String sUserGroup;
    private static Analytics analytics = null;
    private static Context appContext = null;
    private static EventMgr eventMgr;
    /**
     * Reset to 0 after a successful batch upload, by clearData and by onLowMemory.
     */
    public static int sCurrentEventsCount = 0;

    /**
     * Volatile so that a flag written by the upload thread is read fresh by the thread that next
     * calls uploadCachedEvents.
     */
    private static volatile boolean isUploadEventsProgress = false;



    /**
     * The callbacks are registered at once, so the cast to Application relies on getInstance
     * passing the application context.
     */
    private Analytics(Context appContext, String userType, String userGroup) {

        Analytics.appContext = appContext;
        eventMgr = EventMgr.getInstance(appContext);
        ActivityLifecycleCallback.register((Application) appContext, this);
        sUserType = userType;
        sUserGroup = userGroup;
    }


    /**
     * This is method to initiate Analytics SDK
     *
     * @param ctx       Application Context
     * @param userType  Type of User
     * @param userGroup Group of User
     * @return the Analytics instance
     */
    public static Analytics getInstance(Context ctx, String userType, String userGroup) {
        // Later calls return the first instance and ignore their userType and userGroup. A context
        // that is not an Application is replaced by its application context.
        if (analytics == null) {
            synchronized (Analytics.class) {
                if (ctx instanceof Application) {
                    analytics = new Analytics(ctx, userType, userGroup);
                } else {
                    analytics = new Analytics(ctx.getApplicationContext(), userType, userGroup);
                }
            }
        }
        return analytics;
    }


    /**
     * Returns null until getInstance has run.
     */
    public static Analytics getAnalyticsObj() {
        return analytics;
    }

    /**
     * This method is used to configure NetworkPayloadRequest instance to send Payload data to Network server
     */
    public void setEventPayloadStructure(NetworkPayloadRequest requestInstance) {

        this.mNetworkPayloadRequest = requestInstance;
    }

    /***
     * This method is used to send the device token to the server
     */
    public void sendDeviceToken(final String deviceToken) {

        // The token is stored in DeviceInfo at once, while the network call runs on a new thread
        // so the caller is not blocked.
        DeviceInfo.setPushToken(deviceToken);
        AppLogger.d("[CLM v4] ANALYTICS", "uploadDeviceToken() deviceToken= " + (TextUtils.isEmpty(deviceToken) ? "empty" : "<set>"));

        new Thread() {

            @Override
            public void run() {
                super.run();

                try {
                    // If setEventPayloadStructure has not been called, the NullPointerException is
                    // caught and logged below; a null request means nothing is sent.
                    Request request = mNetworkPayloadRequest.getRequestForDeviceToken(appContext, deviceToken);
                    if (request != null) {
                        OkHttpClient okHttpClient = new OkHttpClient();
                        Response response = okHttpClient.newCall(request).execute();

                        AppLogger.d("[CLM v4] ANALYTICS", "uploadDeviceToken() response.isSuccessful()= " + response.isSuccessful());

                        // The body is read and judged even for a failed HTTP status, but the token
                        // is saved only when both checks pass and the builder is a MoEngage.
                        boolean isSuccessfulWork = mNetworkPayloadRequest.onResponseReceived(response.body().string());

                        //If the response is successful and isSuccessfulWork true then only add this entry
                        if (response.isSuccessful() && isSuccessfulWork &&
                                (mNetworkPayloadRequest instanceof MoEngage)) {
                            Utility.setPreference(appContext, "TOKEN_IN_MOENGAGE_SERVER", deviceToken);
                        }
                    }
                } catch (Exception e) {

                    AppLogger.d("[CLM v4] ANALYTICS", "uploadDeviceToken() Exception =" + e.getMessage());
                }
            }
        }.start();
    }





    /**
     * This method is used send Event with Attributes
     *
     * @param eventName Event Name
     */
    public void sendEvent(String eventName, HashMap<String, String> attributes) {

        // An event is recorded only when the builder is a MoEngage and attributes is non-null. The
        // caller's map gets the dimension entries in place, replacing any keys with the same
        // names.
        if (TextUtils.isEmpty(eventName)) return;
        AppLogger.d("[CLM v4] ANALYTICS", "Event name = " + eventName);


        if (mNetworkPayloadRequest instanceof MoEngage && attributes != null) {

            AppLogger.d("[CLM v4] ANALYTICS", "Attributes = " + attributes.toString());

            attributes.put("EntryPoint", getEntryPoint());

            if (eventName.equals("EVENT_ACTION_USER_ATTRIBUTE")) {
                // UserGroup is added only for the user-attribute event, even when it is null.
                attributes.put("UserGroup", sUserGroup);
            }

            if (!TextUtils.isEmpty(sUserType))
                attributes.put("UserType", sUserType);


            if (TextUtils.isEmpty(sSectionName)) {
                attributes.put("Section", "HOME");
            } else {
                attributes.put("Section", sSectionName);
            }

            if (!TextUtils.isEmpty(sUserId))
                attributes.put("CustomUserId", sUserId);

            if (!TextUtils.isEmpty(sLazyId))
                attributes.put("lazyUserId", sLazyId);

            if (!TextUtils.isEmpty(sEnrolledUserId))
                attributes.put("enRolledUserId", sEnrolledUserId);

            // The timestamp marks when the event was recorded, not when it is uploaded.
            EventBean eventBean = new EventBean(System.currentTimeMillis(), eventName, attributes);
            eventMgr.addEvent(eventBean);
        }
    }


    /**
     * This method is used send Event without Attributes
     *
     * @param eventName Event Name
     */
    public void sendEvent(String eventName) {

        // Adds the same dimensions as the other sendEvent, but into a fresh map, so there is no
        // caller map to change.
        if (TextUtils.isEmpty(eventName)) return;

        if (mNetworkPayloadRequest instanceof MoEngage) {

            AppLogger.d("[CLM v4] ANALYTICS", "Event name = " + eventName);

            HashMap<String, String> attributes = new HashMap<>();
            attributes.put("EntryPoint", getEntryPoint());

            if (eventName.equals("EVENT_ACTION_USER_ATTRIBUTE")) {
                attributes.put("UserGroup", sUserGroup);
            }

            if (!TextUtils.isEmpty(sUserType))
                attributes.put("UserType", sUserType);


            if (TextUtils.isEmpty(sSectionName)) {
                attributes.put("Section", "HOME");
            } else {
                attributes.put("Section", sSectionName);
            }

            if (!TextUtils.isEmpty(sUserId))
                attributes.put("CustomUserId", sUserId);

            if (!TextUtils.isEmpty(sLazyId))
                attributes.put("lazyUserId", sLazyId);

            if (!TextUtils.isEmpty(sEnrolledUserId))
                attributes.put("enRolledUserId", sEnrolledUserId);

            EventBean eventBean = new EventBean(System.currentTimeMillis(), eventName, attributes);
            eventMgr.addEvent(eventBean);
        }
    }




    /***
     * This method is used to send event batch of MAX_BATCH_EVENTS_SIZE after application in background state.
     */
    public void uploadCachedEvents(final CLMJobService clmJobService, final JobParameters jobParameters) throws
            NullPointerException {
        Log.i("[CLM v4] ANALYTICS", "uploadCachedEvents()");

        // Returns without starting a thread while an earlier upload has the flag set.
        if(isUploadEventsProgress) return;

        new Thread() {

            @Override
            public void run() {
                super.run();

                // In-memory events not yet confirmed by the server; they are queued again afterwards.
                List<EventBean> unsentInMemory = new ArrayList<>();

                try {


                    this.setName("CLM upload Event Thread");
                    // Cleared in finally, so neither a failed upload nor an exception blocks later
                    // uploads.
                    isUploadEventsProgress = true;

                    // Connect and write time out after 30 seconds; the read timeout is OkHttp's
                    // default.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build();

                    // Stored events are merged with events still held in memory. The in-memory
                    // list is cleared now, so events added later go into a new cache. Events are
                    // added from several threads, so the list is read and cleared under
                    // EventMgr's lock.
                    List<EventBean> allEventList = eventMgr.getAllEvent();
                    synchronized (eventMgr) {
                        List<EventBean> cachedEventsInMemoery = eventMgr.getCachedEventBeanList();
                        for(EventBean event : cachedEventsInMemoery){

                            allEventList.add(event);
                        }
                        unsentInMemory.addAll(cachedEventsInMemoery);
                        eventMgr.clearCachedEventList();
                    }

                    List<EventBean> eventList;

                    // Worked example with 250 events: lastIndex starts at 100; the batches 0-100
                    // and 100-200 leave startIndex 200 and lastIndex 250; the batch 200-250 sets
                    // startIndex to 250, which ends the loop. With 0 events the loop never runs.
                    int totalEvents = allEventList.size();
                    AppLogger.d("[CLM v4] ANALYTICS", "uploadCachedEvents- totalEvents =" + totalEvents);
                    int startIndex = 0;
                    int lastIndex = MAX_BATCH_EVENTS_SIZE > totalEvents ? totalEvents : MAX_BATCH_EVENTS_SIZE;

                    int count = 0;
                    while (totalEvents > 0 && lastIndex <= totalEvents && startIndex < totalEvents) {

                        AppLogger.d("[CLM v4] ANALYTICS", "uploadCachedEvents- startIndex =" + startIndex + ", lastIndex = " + lastIndex + " totalEvents =" + totalEvents);
                        // With fewer than 100 events in all, the else branch sends them in one
                        // batch, for example 50 events as 0-50.
                        if (totalEvents >= MAX_BATCH_EVENTS_SIZE) {

                            eventList = allEventList.subList(startIndex, lastIndex);
                            startIndex = lastIndex;
                            ++count;
                            lastIndex = (totalEvents >= ((startIndex + MAX_BATCH_EVENTS_SIZE)) ?
                                    ((startIndex + MAX_BATCH_EVENTS_SIZE)) : totalEvents);
                        } else {

                            eventList = allEventList.subList(startIndex, lastIndex);
                            // Pushing lastIndex past totalEvents ends the loop after this one
                            // batch.
                            lastIndex = totalEvents + 1;


                        }

                        // A null request sends nothing, so the batch stays stored and its
                        // in-memory events are queued again.
                        Request request = mNetworkPayloadRequest.getRequestOfEventsData(appContext, eventList);
                        if (request != null) {

                            Response response = client.newCall(request).execute();
                            AppLogger.d("[CLM v4] ANALYTICS", "uploadCachedEvents() response.isSuccessful() =" + response.isSuccessful());
                            // the body is only read when the response is successful
                            if (response.isSuccessful() && mNetworkPayloadRequest.onResponseReceived(response.body().string())) {
                                AppLogger.d("[CLM v4] ANALYTICS", "uploadCachedEvents() Succussuflly uploaded events data to CLM Server");
                                // Only this batch goes to removeAllStoredEvents and is removed
                                // from unsentInMemory, so a later failure re-adds just the events
                                // not yet sent.
                                eventMgr.removeAllStoredEvents(eventList);
                                unsentInMemory.removeAll(eventList);
                                sCurrentEventsCount = 0;

                            } else {
                                // Stops at the first failed batch, leaving it and every later
                                // batch for the next upload.
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLogger.d("[CLM v4] ANALYTICS", "uploadCachedEvents() Exception= " + e.getMessage());
                    e.printStackTrace();
                }
                finally {
                    // Runs even after an exception, so events taken out of memory go back to
                    // EventMgr and are not lost.
                    for (EventBean event : unsentInMemory) {
                        eventMgr.addEvent(event);
                    }
                    isUploadEventsProgress = false;
                }

                // Only a scheduled job passes a service and parameters; jobFinished with false
                // tells the scheduler not to reschedule it.
                if (clmJobService != null && jobParameters != null) {
                    AppLogger.d("[CLM v4] ANALYTICS", "calling clmJobService.jobFinished() API");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        clmJobService.jobFinished(jobParameters, false);
                    }
                }
                AppLogger.d("[CLM v4] ANALYTICS", "uploadCachedEvents() finished uploading events");
            }
        }.

                start();

    }


    /***
     * This method is called when an activity is paused.
     * This method is used to save CLM Event in database to avoid Event loss
     */
    public void activityPaused() {
        AppLogger.d("[CLM v4] ANALYTICS", "activityPaused() Saving inmemory cached events to DB.");
        eventMgr.onPauseState();
    }


    /**
     * Does nothing if getInstance has not yet created the EventMgr.
     */
    public void clearData() {

        AppLogger.d("[CLM v4] ANALYTICS", "clearData()");
        if (eventMgr != null) {
            eventMgr.clearData();
            sCurrentEventsCount = 0;
        }
    }


    public void activityCreated(Activity activity) {
        // For example, package app.pkg with local class ui.Main gives app.pkg.ui.Main.
        String activityName = activity.getPackageName() + "." + activity.getLocalClassName();
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("ACTIVITY_NAME", activityName);
        attributes.put("EntryPoint", getEntryPoint());

        // UserType is added here only when non-empty, whereas start and stop events always include
        // it, even when null.
        if (!TextUtils.isEmpty(sUserType))
            attributes.put("UserType", sUserType);


        if (TextUtils.isEmpty(sSectionName)) {
            attributes.put("Section", "HOME");
        } else {
            attributes.put("Section", sSectionName);
        }

        if (!TextUtils.isEmpty(sUserId))
            attributes.put("CustomUserId", sUserId);

        if (!TextUtils.isEmpty(sLazyId))
            attributes.put("lazyUserId", sLazyId);

        if (!TextUtils.isEmpty(sEnrolledUserId))
            attributes.put("enRolledUserId", sEnrolledUserId);


        EventBean eventBean = new EventBean(System.currentTimeMillis(), "EVENT_ACTION_ACTIVITY_CREATE",
                attributes);
        eventMgr.addEvent(eventBean);


    }

    public void activityStarted(Activity activity) {
        String activityName = activity.getPackageName() + "." + activity.getLocalClassName();
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("ACTIVITY_NAME", activityName);
        attributes.put("EntryPoint", getEntryPoint());
        // Put even when sUserType is null or empty.
        attributes.put("UserType", sUserType);

        if (TextUtils.isEmpty(sSectionName)) {
            attributes.put("Section", "HOME");
        } else {
            attributes.put("Section", sSectionName);
        }

        if (!TextUtils.isEmpty(sUserId))
            attributes.put("CustomUserId", sUserId);

        if (!TextUtils.isEmpty(sLazyId))
            attributes.put("lazyUserId", sLazyId);

        if (!TextUtils.isEmpty(sEnrolledUserId))
            attributes.put("enRolledUserId", sEnrolledUserId);


        EventBean eventBean = new EventBean(System.currentTimeMillis(), "EVENT_ACTION_ACTIVITY_START",
                attributes);
        eventMgr.addEvent(eventBean);
    }

    public void activityStopped(Activity activity) {

        String activityName = activity.getPackageName() + "." + activity.getLocalClassName();
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("ACTIVITY_NAME", activityName);
        attributes.put("EntryPoint", getEntryPoint());
        attributes.put("UserType", sUserType);

        if (TextUtils.isEmpty(sSectionName)) {
            attributes.put("Section", "HOME");
        } else {
            attributes.put("Section", sSectionName);
        }

        if (!TextUtils.isEmpty(sUserId))
            attributes.put("CustomUserId", sUserId);

        if (!TextUtils.isEmpty(sLazyId))
            attributes.put("lazyUserId", sLazyId);

        if (!TextUtils.isEmpty(sEnrolledUserId))
            attributes.put("enRolledUserId", sEnrolledUserId);


        EventBean eventBean = new EventBean(System.currentTimeMillis(), "EVENT_ACTION_ACTIVITY_STOP",
                attributes);
        eventMgr.addEvent(eventBean);
    }

    /**
     * Returns false when no builder is set, and otherwise whatever the builder returns.
     */
    public boolean handlePushNotification(Context context, Bundle bundle, NotificationCompat.Builder mBuilder, int notificationId) {

        if (mNetworkPayloadRequest != null) {
            return mNetworkPayloadRequest.handlePushNotification(context, bundle, mBuilder, notificationId);
        }
        return false;
    }

    public void sendEventOfNotification(Context context, String eventName, Bundle bundle) {

        if (mNetworkPayloadRequest != null) {

            mNetworkPayloadRequest.sendEventOfNotification(context, eventName, bundle);
        }

    }


    /**
     * Empties the stored EventBean table on a background thread; events held in memory by EventMgr
     * stay where they are.
     */
    public void onLowMemory() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                this.setName("CLM onLowMemory clearing eventData Thread");
                try {

                    TableUtils.clearTable(AppDatabase.getInstance().getConnectionSource(), EventBean.class);
                    sCurrentEventsCount = 0;
                } catch (Exception e) {
                    AppLogger.d("[CLM v4] ANALYTICS", "Analytics:: onLowMemory() " + e.getMessage());
                }

            }
        }.

                start();

    }


    /**
     * Has no effect until setEventPayloadStructure has set a builder.
     */
    public void setUniqueId(String uniqueid) {

        if (mNetworkPayloadRequest != null) {

            mNetworkPayloadRequest.setUniqueId(appContext, uniqueid);
        }
    }

    public void setFirstName(String name) {
        if (mNetworkPayloadRequest != null) {

            mNetworkPayloadRequest.setFirstName(appContext, name);
        }
    }


        /**
     * This method is used to set value of entry point dimension
     */
    public static void setEntryPoint(String entryPoint) {
        sEntryPoint = entryPoint;

    }

    /**
     * A null or empty entry point is reset to DEFAULT, and that value is kept for later calls.
     */
    public static String getEntryPoint() {

        if (TextUtils.isEmpty(sEntryPoint)) {
            sEntryPoint = "DEFAULT";
        }

        return sEntryPoint;
    }

    /**
     * This method is used to set the section name dimension
     */
    public static void setSectionName(String sectionName) {
        // A null or empty name makes later events use the Section HOME.
        sSectionName = sectionName;
    }

    /***
     * This Method allows the client an option to send lazyUserId
     */
    public void setLazyUserId(String userId) {
        sLazyId = userId;
    }

    /***
     * This Method allows the client an option to send enRolledUserId
     */
    public void setEnRolledUserId(String enRoledUserId) {
        sEnrolledUserId = enRoledUserId;
    }

    /**
     * This method is used to set customUserId attribute
     */
    public void setCustomUserId(String userid) {
        sUserId = userid;
    }


}
