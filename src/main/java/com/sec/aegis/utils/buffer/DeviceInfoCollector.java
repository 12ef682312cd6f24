/*
 * Builds the attribute data sent with tracking. fillPayload stamps one batch header with times,
 * versions and a session id, then both it and fillUserAttributes run fill, which copies each
 * device or stored value into the bean only where its config flag is on. A single shared instance
 * holds the context and the listener. fillUserAttributes ends by calling onAttributesCollected, so
 * the listener learns the bean is ready. Every fill also writes the launch times back to
 * PrefsStore.
 */
package com.sec.aegis.utils.buffer;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.beans.PayloadBean;
import com.sec.aegis.beans.UserAttributesBean;
import com.sec.aegis.database.PrefsStore;
import com.sec.aegis.payload.ConfigController;
import com.sec.aegis.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fills the batch header of a payload and the user attributes bean from the device and PrefsStore.
 * Each attribute is sent only while its "1"/"0" flag in the remote config is "1": the "event"
 * flags for a payload header, the "device" flags for the USER_ATTRIBUTES event.
 * The header carries the batch log time in DEVICE_TS; the server echoes it as log_time.
 */
public class DeviceInfoCollector {

    /**
     * Process-wide singleton, created by the first getInstance and kept afterwards; its context is
     * the one from that first call, and later contexts are ignored.
     */
    private static DeviceInfoCollector instance;
    private Context context;
    /**
     * Set by any getInstance call with a non-null listener. fillUserAttributes calls it without a
     * null check, so some caller must have set it first.
     */
    private CollectorListener listener;

    private DeviceInfoCollector(Context context) {
        this.context = context;
    }

    /**
     * A null listener keeps the one given before, so the tracker's callback is not lost when the
     * payload builder asks first.
     */
    public static synchronized DeviceInfoCollector getInstance(Context context, CollectorListener listener) {
        if (instance == null)
            instance = new DeviceInfoCollector(context);
        if (listener != null)
            instance.listener = listener;
        return instance;
    }

    public void fillPayload(PayloadBean payload, long logTime) {
        PrefsStore prefs = PrefsStore.getInstance(context);
        // Formatted in the device's default time zone, while DEVICE_TS below keeps the same
        // instant as raw epoch millis.
        payload.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(logTime)));
        payload.setAppVersionName(NetworkUtils.getAppVersionName(context));
        payload.setAppVersionCode(Integer.toString(NetworkUtils.getAppVersionCode(context)));
        payload.setSdkVersionName(NetworkUtils.getSdkVersion());
        payload.setSdkVersionCode(NetworkUtils.getRevision());
        payload.setUserAgent(NetworkUtils.getUserAgent());
        // Unlike the date, this is the clock at fill time, not logTime, so the two differ for a
        // batch logged earlier.
        payload.setWebServerTime(Long.toString(System.currentTimeMillis()));
        payload.setSessionId(NetworkUtils.getStoredId(context));

        PayloadBean.Get get = new PayloadBean.Get();
        TimeZone timeZone = TimeZone.getDefault();
        get.setAppPackage(context.getPackageName());
        get.setDeviceTs(Long.toString(logTime));
        get.setDeviceTz(timeZone.getID());
        // Offset in minutes at logTime, so daylight saving at that instant counts; for example an
        // offset of 19800000 ms gives 19800000 / 60000 = 330.
        get.setDeviceTzOffset(Integer.toString(timeZone.getOffset(logTime) / 60000));
        get.setDeviceOsName("Android");
        get.setDevicePushType(prefs.getAppPushType());
        GetConfigBean config = ConfigController.getInstance(context).getConfig();
        // Get goes through the same fill as user attributes, using the "event" flags. With no
        // config or no event section, a default-constructed EventAttributes supplies the flags.
        fill(get, config != null && config.getEvent() != null ? config.getEvent() : new GetConfigBean.EventAttributes());
        payload.setGetRequest(get);
    }

    public void fillUserAttributes(UserAttributesBean attributes) {
        GetConfigBean config = ConfigController.getInstance(context).getConfig();
        // Same fallback as fillPayload but with the "device" flags, and the listener is told only
        // after fill returns.
        fill(attributes, config != null && config.getDevice() != null ? config.getDevice() : new GetConfigBean.UserAttributes());
        listener.onAttributesCollected();
    }

    private void fill(UserAttributesBean bean, Object flagBean) {
        // Gson turns the flag bean into a JSON object, so the keys on() looks up are the
        // serialized names of its fields. Fields left null are dropped under Gson's default
        // settings and so read as off.
        JsonObject flags = new Gson().toJsonTree(flagBean).getAsJsonObject();
        PrefsStore prefs = PrefsStore.getInstance(context);
        long now = System.currentTimeMillis();
        // Only a stored value of exactly 1 is replaced with now; any other stored value is kept as
        // the first launch time.
        if (prefs.getFirstAppLaunchedTime() == 1)
            prefs.setFirstAppLaunchedTime(now);
        // Written on every fill, so each payload header, as well as each user attributes event,
        // moves the last launch time to now.
        prefs.setLastAppLaunchedTime(now);

        if (on(flags, "Device ID")) bean.setAegisId(NetworkUtils.getAndroidId(context));
        if (on(flags, "FCM Token")) bean.setFcmToken(prefs.getFcmToken());
        if (on(flags, "Lazy User ID")) bean.setUserId(prefs.getLazyUserId());
        if (on(flags, "Registered User ID")) bean.setRegUserId(prefs.getRegisteredUserId());
        if (on(flags, "Samsung Account ID")) bean.setSamsungAccountId(prefs.getAccountId());
        // Both SIM slots, 0 and 1, are read under the one flag.
        if (on(flags, "IMEI")) {
            bean.setDeviceImei1(NetworkUtils.getDeviceId(context, 0));
            bean.setDeviceImei2(NetworkUtils.getDeviceId(context, 1));
        }
        if (on(flags, "Device Brand Name")) bean.setBrandName(NetworkUtils.getManufacturer());
        if (on(flags, "Device model number")) bean.setModelNumber(NetworkUtils.getDeviceModel());
        if (on(flags, "OS Version & OS API Version")) {
            bean.setDeviceOsVersion(NetworkUtils.getOsVersion());
            bean.setDeviceOsApiVersion(Integer.toString(NetworkUtils.getSdkInt()));
        }
        if (on(flags, "App Version and Version Code")) {
            bean.setAppVersionName(NetworkUtils.getAppVersionName(context));
            bean.setAppVersionCode(Integer.toString(NetworkUtils.getAppVersionCode(context)));
        }
        if (on(flags, "SDK Version and Version Code")) {
            bean.setSdkVersionName(NetworkUtils.getSdkVersion());
            bean.setSdkVersionCode(NetworkUtils.getRevision());
        }
        // Latitude and longitude are parsed from stored strings and set only when a latitude is
        // stored; the longitude is read as if it were stored with it.
        if (on(flags, "Location") && !TextUtils.isEmpty(prefs.getDeviceLatitude())) {
            bean.setLatitude(Double.valueOf(prefs.getDeviceLatitude()));
            bean.setLongitude(Double.valueOf(prefs.getDeviceLongitude()));
        }
        if (on(flags, "First App launched time")) bean.setAppFirstLaunchTime(prefs.getFirstAppLaunchedTime());
        // Uses now, the same value just written as the last launch time, rather than reading it
        // back.
        if (on(flags, "Last app launched time")) bean.setAppLastLaunchTime(now);
        if (on(flags, "Network provider name")) {
            bean.setNetworkProvider(NetworkUtils.getNetworkOperatorName2(context));
            bean.setDeviceMcc(NetworkUtils.getMccCode(context));
            bean.setDeviceMnc(NetworkUtils.getMncCode(context));
        }
        if (on(flags, "Device Screen Resolution")) bean.setScreenResolution(NetworkUtils.getScreenResolution(context));
        if (on(flags, "Device RAM")) bean.setDeviceRam(NetworkUtils.getTotalMemory(context));
        if (on(flags, "Google Ad ID")) bean.setGaid(prefs.getGoogleAdid());
        if (on(flags, "App install type")) bean.setAppInstallType(String.valueOf(NetworkUtils.getInstallSource(context)));
        if (on(flags, "App install referrer")) bean.setAppInstallReferrer(prefs.getAppReferrer());
        if (on(flags, "Device Build Version")) bean.setDeviceBuildVersion(NetworkUtils.getBuildFingerprint());
        if (on(flags, "Installed Apps in device")) bean.setInstalledApps(NetworkUtils.getLaunchableApps(context));
        // Not behind any flag: the network type is always set.
        bean.setDeviceNetworkType(NetworkUtils.getNetworkType(context));
    }

    private static boolean on(JsonObject flags, String key) {
        // True only for a present key whose value reads as the string "1"; an integer 1 also reads
        // as "1", while "0", "true" or a missing key give false.
        return flags.has(key) && "1".equals(flags.get(key).getAsString());
    }
}
