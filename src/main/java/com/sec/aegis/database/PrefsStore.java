/*
 * Keeps the SDK's persistent settings as string, long and boolean entries in one private
 * SharedPreferences file, behind a lazily created process-wide singleton. Each setter opens an
 * editor, puts one value under a fixed key and commits it with apply, while each getter reads the
 * same key and falls back to a default when the key was never written. The config bean is stored
 * as a JSON string via Gson and rebuilt into a GetConfigBean on read. Creating the instance also
 * removes one other key from the file.
 */
package com.sec.aegis.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sec.aegis.beans.GetConfigBean;

public class PrefsStore {

    /**
     * Every entry shares this one file name, and the key strings are part of what is stored on the
     * device, so renaming a key makes values saved under the old name unreachable through these
     * methods.
     */
    private final String prefsName = "aegis_sdk_prefs";
    private final String fcmTokenKeyName = "aegis_fcm_token";
    private final String lazyUserIdKeyName = "aegis_lazy_user_id";
    private final String registeredUserIdKeyName = "aegis_registered_user_id";
    private final String accountIdKeyName = "aegis_samsung_account_id";
    private final String appPushTypeKeyName = "aegis_app_push_type";
    private final String uniqueIdKeyName = "aegis_unique_id";
    private final String hostNameKeyName = "aegis_host_name";
    private final String remoteAddressKeyName = "aegis_remote_address";
    private final String enableStagingKeyName = "aegis_enable_staging";
    private final String firstAppLaunchedTimeKeyName = "aegis_first_app_launched_time";
    private final String lastAppLaunchedTimeKeyName = "aegis_last_app_launched_time";
    private final String appReferrerKeyName = "aegis_app_referrer";
    private final String sessionIdKeyName = "aegis_session_id";
    private final String deviceLongitudeKeyName = "aegis_device_longitude";
    private final String deviceLatitudeKeyName = "aegis_device_latitude";
    private final String googleAdidKeyName = "aegis_google_adid";
    private final String firstLaunchKeyName = "aegis_first_launch";
    private final String configDataKeyName = "aegis_getconfig_data";
    private final String trackerIdKeyName = "aegis_tracker_id";
    private final String pfTokenKeyName = "aegis_pf_token";
    private final String encryptionKeyKeyName = "aegis_encryption_key";

    private SharedPreferences prefs;

    private static PrefsStore instance;

    /**
     * MODE_PRIVATE limits the file to this app, and the same file object backs every read and
     * write through the singleton.
     */
    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // Runs once per process, when the singleton is first built, and deletes the key
        // aegis_is_first_launch, which differs from the aegis_first_launch key read by
        // isFirstLaunch and written by setFirstLaunch.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("aegis_is_first_launch");
        editor.apply();
    }

    /**
     * The synchronized method lets only one thread build the instance. The context from the first
     * call is the one used, and contexts passed later are ignored.
     */
    public static synchronized PrefsStore getInstance(Context ctx) {
        if(instance == null) {
            instance = new PrefsStore(ctx);
        }
        return instance;
    }

    /*
        Setters
     */
    public void setFcmToken(String fcmToken){
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getter called right after sees the new value even before the write is on disk.
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(fcmTokenKeyName, fcmToken);
        prefsEditor.apply();
    }

    public void setLazyUserId(String lazyUserId){
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(lazyUserIdKeyName, lazyUserId);
        prefsEditor.apply();
    }

    public void setRegisteredUserId(String registeredUserId){
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(registeredUserIdKeyName, registeredUserId);
        prefsEditor.apply();
    }

    public void setSamsungAccountId(String accountId){
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(accountIdKeyName, accountId);
        prefsEditor.apply();
    }

    /**
     * Stored as a long. When nothing was ever written, getFirstAppLaunchedTime returns 1, not 0.
     */
    public void setFirstAppLaunchedTime(long firstAppLaunchedTime){
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong(firstAppLaunchedTimeKeyName, firstAppLaunchedTime);
        prefsEditor.apply();
    }

    public void setLastAppLaunchedTime(long lastAppLaunchedTime){
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong(lastAppLaunchedTimeKeyName, lastAppLaunchedTime);
        prefsEditor.apply();
    }

    public void setUniqueId(String uniqueId){
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(uniqueIdKeyName, uniqueId);
        prefsEditor.apply();
    }

    public void setHostName(String hostName){
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(hostNameKeyName, hostName);
        prefsEditor.apply();
    }

    public void setRemoteAddress(String remoteAddress){
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(remoteAddressKeyName, remoteAddress);
        prefsEditor.apply();
    }

    /**
     * Until this is called, isEnableStaging returns true.
     */
    public void setEnableStaging(boolean enableStaging){
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(enableStagingKeyName, enableStaging);
        prefsEditor.apply();
    }

    public void setAppReferrer(String referrer){
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(appReferrerKeyName, referrer);
        prefsEditor.apply();
    }

    public void setSessionId(String sessionId){
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(sessionIdKeyName, sessionId);
        prefsEditor.apply();
    }

    public void setDeviceLatitude(String deviceLatitude){
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(deviceLatitudeKeyName, deviceLatitude);
        prefsEditor.apply();
    }

    public void setDeviceLongitude(String deviceLongitude){
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(deviceLongitudeKeyName, deviceLongitude);
        prefsEditor.apply();
    }

    public void setGoogleAdid(String googleAdid){
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(googleAdidKeyName, googleAdid);
        prefsEditor.apply();
    }

    public void setFirstLaunch(boolean isFirstLaunch){
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(firstLaunchKeyName, isFirstLaunch);
        prefsEditor.apply();
    }

    /**
     * A new Gson instance turns the whole bean into JSON. The entire object is replaced on each
     * call, not merged with the stored one.
     */
    public void setConfigData(GetConfigBean getConfigBean){
        Gson gson = new Gson();
        String data = gson.toJson(getConfigBean);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(configDataKeyName, data);
        prefsEditor.apply();
    }

    public void setTrackerId(String trackerId){
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(trackerIdKeyName, trackerId);
        prefsEditor.apply();
    }

    public void setPfToken(String pfToken){
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(pfTokenKeyName, pfToken);
        prefsEditor.apply();
    }

    public void setEncryptionKey(String key){
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(encryptionKeyKeyName, key);
        prefsEditor.apply();
    }

    /*
        Getters
     */
    public String getFcmToken(){
        // Every String getter returns an empty string when its key is absent, so callers test for
        // emptiness rather than null.
        return prefs.getString(fcmTokenKeyName, "");
    }

    public String getLazyUserId(){
        return prefs.getString(lazyUserIdKeyName, "");
    }

    public String getRegisteredUserId(){
        return prefs.getString(registeredUserIdKeyName, "");
    }

    /**
     * Reads the key that setSamsungAccountId writes, even though the two method names differ.
     */
    public String getAccountId(){
        return prefs.getString(accountIdKeyName, "");
    }

    /**
     * In this class no setter writes this key, so the result here is the empty-string default
     * unless something else puts a value into the same file.
     */
    public String getAppPushType(){
        return prefs.getString(appPushTypeKeyName, "");
    }

    public long getFirstAppLaunchedTime(){
        // The default of 1 means a stored value of 1 cannot be told apart from a time that was
        // never set.
        return prefs.getLong(firstAppLaunchedTimeKeyName, 1);
    }

    public String getUniqueId(){
        return prefs.getString(uniqueIdKeyName, "");
    }

    public String getHostName(){
        return prefs.getString(hostNameKeyName, "");
    }

    public String getRemoteAddress(){
        return prefs.getString(remoteAddressKeyName, "");
    }

    /**
     * Defaults to true, so staging counts as enabled until setEnableStaging(false) is stored.
     */
    public boolean isEnableStaging(){
        return prefs.getBoolean(enableStagingKeyName, true);
    }

    public String getAppReferrer(){
        return prefs.getString(appReferrerKeyName, "");
    }

    public String getSessionId(){
        return prefs.getString(sessionIdKeyName, "");
    }

    public String getDeviceLatitude(){
        return prefs.getString(deviceLatitudeKeyName, "");
    }

    public String getDeviceLongitude(){
        return prefs.getString(deviceLongitudeKeyName, "");
    }

    public String getGoogleAdid(){
        return prefs.getString(googleAdidKeyName, "");
    }

    /**
     * Returns true until setFirstLaunch(false) has been stored. The key removed in the constructor
     * has no effect on it.
     */
    public boolean isFirstLaunch(){
        return prefs.getBoolean(firstLaunchKeyName, true);
    }

    /**
     * The result can be null. For example, setConfigData(null) stores the text "null", and Gson
     * turns that back into null, so callers must check before they use the bean.
     */
    public GetConfigBean getConfigData(){
        GetConfigBean getConfigBean = null;

        Gson gson = new Gson();
        String data = prefs.getString(configDataKeyName, "");
        // A fresh GetConfigBean is built on each call, so changes to the returned object are not
        // stored until it is passed to setConfigData again.
        getConfigBean = gson.fromJson(data, GetConfigBean.class);

        return getConfigBean;
    }

    public String getTrackerId(){
        return prefs.getString(trackerIdKeyName, "");
    }

    public String getPfToken(){
        return prefs.getString(pfTokenKeyName, "");
    }

    /**
     * Returns the stored value as it was saved, or an empty string when none exists.
     */
    public String getEncryptionKey(){
        return prefs.getString(encryptionKeyKeyName, "");
    }

}
