/*
 * Gathers device and user attributes and sends them as one USER_ATTRIBUTES event. The constructor
 * creates the location and advertising-id fetchers with this object as their listener. Each
 * fetcher callback, success or failure, calls sendIfReady. When both fetchers have reported,
 * DeviceInfoCollector fills the shared UserAttributesBean on a background thread. Coordinates and
 * the ad id are saved to PrefsStore as they arrive. onAttributesCollected then converts the bean
 * into a map and enqueues it.
 */
package com.sec.aegis.tracker;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.sec.aegis.beans.UserAttributesBean;
import com.sec.aegis.constants.Defaults;
import com.sec.aegis.database.PrefsStore;
import com.sec.aegis.payload.LogDispatcher;
import com.sec.aegis.utils.AegisLog;
import com.sec.aegis.utils.buffer.AdvertisingIdFetcher;
import com.sec.aegis.utils.buffer.CollectorListener;
import com.sec.aegis.utils.buffer.DeviceInfoCollector;
import com.sec.aegis.utils.buffer.LocationFetcher;

import java.util.HashMap;

/**
 * This class contains the necessary code to get the user details from the device using a LocationFetcher.
 */

public class UserAttributesTracker implements CollectorListener {

    // Static variables
    private static Context appContext;
    /**
     * Built once by getInstance.
     */
    private static UserAttributesTracker instance;
    private static final String tag = UserAttributesTracker.class.getSimpleName();

    private LogDispatcher eventReporter = null;
    /**
     * Number of fetcher callbacks received so far; it is never reset.
     */
    int readyCount = 0;

    private UserAttributesBean userAttributes;

    private DeviceInfoCollector uploader;
    private LocationFetcher deviceDetailsFetcher;
    private AdvertisingIdFetcher adIdFetcher;

    private UserAttributesTracker(Context aContext) {
        eventReporter = LogDispatcher.getInstance(aContext);
        userAttributes= UserAttributesBean.getInstance();
        uploader=DeviceInfoCollector.getInstance(aContext,this);
        if(deviceDetailsFetcher == null) deviceDetailsFetcher = new LocationFetcher(aContext, this);
        if(adIdFetcher == null) adIdFetcher = new AdvertisingIdFetcher(aContext, this);
        AegisLog.debug(tag, "UserAttributes Created Successfully");
    }

    /**
     * Returns Object of UserAttributesTracker Class (type: singleton)
     **/
    public synchronized static UserAttributesTracker getInstance(Context aContext) {
        // appContext is replaced on every call even though the instance is built once; the
        // callbacks use the latest context for PrefsStore.
        appContext = aContext;
        if (instance == null)
            instance = new UserAttributesTracker(aContext);
        return instance;
    }

    /**
     * User Location Callback
     *
     * @on Success
     * @Param aLocation is the location of the user.
     */
    @Override
    public void onLocationReceived(Location aLocation) {
        AegisLog.debug(tag, "onLocationReceivedSuccess");

        (PrefsStore.getInstance(appContext)).setDeviceLongitude(Double.toString(aLocation.getLongitude()));
        (PrefsStore.getInstance(appContext)).setDeviceLatitude(Double.toString(aLocation.getLatitude()));

        // Success and failure both count toward readiness, so a missing location does not block
        // the upload.
        sendIfReady();
    }

    /**
     * User Location Callback
     *
     * @on Failure
     */
    @Override
    public void onLocationUnavailable() {
        AegisLog.debug(tag, "onLocationReceivedFailure");

        sendIfReady();
    }

    @Override
    public void onAdvertisingIdReceived(String googleAdId) {
        AegisLog.debug(tag, "onGoogleIDAdSuccess");
        (PrefsStore.getInstance(appContext)).setGoogleAdid(googleAdId);

        sendIfReady();
    }

    @Override
    public void onAdvertisingIdError() {
        AegisLog.debug(tag, "onGoogleAdIDFailure");

        sendIfReady();
    }

    @Override
    public void onAttributesCollected() {
        AegisLog.debug(tag, "onReceiveDeviceDetails");
        // Called back by the collector that was given this object as its listener, after it has
        // filled the bean.
        sendUserAttributes();
    }

    //Acts as a Synchronizer because the adIdFetcher and deviceDetailsFetcher are async
    private void sendIfReady() {
        readyCount++;
        // Exactly 2 rather than at least 2, so the fill runs only once; for example, location
        // unavailable (1) then ad id received (2) starts it, and any further callback does
        // nothing.
        if(readyCount == 2) {
            // Runs the fill off the calling thread, since the callbacks may arrive on the main
            // thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    uploader.fillUserAttributes(userAttributes);
                }
            });
        }
    }

    private void sendUserAttributes() {
        AegisLog.debug(tag, "Sending User Attributes");
        // Same key list shape as the lifecycle events: apiKey, "SDK", source.
        String[] keyList = {Defaults.apiKey, "SDK", Defaults.DEFAULT_SOURCE};

        Gson userAttributesGson = new Gson();
        HashMap<String, String> userAttributesMap = new HashMap<String, String>();
        // Serializing the bean to JSON and parsing it back as a map turns each serialized field
        // into a key; the empty map created above is only used for its class.
        userAttributesMap = userAttributesGson.fromJson(userAttributesGson.toJson(userAttributes), userAttributesMap.getClass());

        eventReporter.enqueue("USER_ATTRIBUTES", keyList, userAttributesMap);
    }
}
