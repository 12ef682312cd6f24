/*
 * Models a server configuration response in three sections, sdk, event and device, which Gson
 * fills from JSON keys and ORMLite persists as one GetConfig row. Each section goes into its own
 * column as a Java-serialized blob, which is why the outer class and the three nested classes
 * implement Serializable. Every nested field gets a string default in its initializer, so a
 * section whose keys are missing from the JSON keeps those defaults. A section missing entirely
 * stays null in the outer object. All values, including numeric ones, are strings that callers
 * must parse.
 */
package com.sec.aegis.beans;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sec.aegis.utils.NetworkType;

import java.io.Serializable;

/**
 * POJO class for GetConfig.
 */
@DatabaseTable(tableName = "GetConfig")
public class GetConfigBean implements Serializable
{
    /**
     * Stored with DataType.SERIALIZABLE, so the whole SDKAttributes object becomes one byte
     * column. Adding or removing fields in it changes its default serialVersionUID, and rows
     * written earlier may then fail to deserialize.
     */
    @SerializedName("sdk")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SDKAttributes sdk;
    
    /**
     * The event section, kept like sdk as a serialized blob; it is null until a setter runs or
     * Gson finds an "event" key.
     */
    @SerializedName("event")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private EventAttributes event;
    
    /**
     * The JSON key is "device" but the type is UserAttributes, which repeats EventAttributes' keys
     * and defaults.
     */
    @SerializedName("device")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private UserAttributes device;
    
    /**
     * Returns null when the response had no sdk section and setSdk was never called, so check for
     * null before reading any limit from it.
     */
    public SDKAttributes getSdk()
    {
        return sdk;
    }
    
    /**
     * Replaces the whole section; the stored row changes only on a later ORMLite create or update
     * of this object.
     */
    public void setSdk(SDKAttributes sdk)
    {
        this.sdk = sdk;
    }
    
    //Event Tracker Attributes.
    public EventAttributes getEvent()
    {
        return event;
    }
    
    /**
     * Swaps in a new event section; because the field is one serialized blob, the next save
     * rewrites all of its values together.
     */
    public void setEvent(EventAttributes event)
    {
        this.event = event;
    }
    
    //Device Tracker Attributes.
    public UserAttributes getDevice()
    {
        return device;
    }
    
    /**
     * Replaces the device section as a unit; the nested classes have no setters, so changing one
     * value means replacing the whole object.
     */
    public void setDevice(UserAttributes device)
    {
        this.device = device;
    }
    
    //SDK Tracker Attributes.
    public static class SDKAttributes implements Serializable
    {
        /**
         * Gson builds these objects through their implicit no-arg constructor, so the initializers
         * run and each default survives when its key is absent. The getters expose the fields
         * under different names, for example offlineDBLimit through getMaxDbEntries.
         */
        @SerializedName("offlineDBLimit")
        @DatabaseField
        private String offlineDBLimit = "5000";
        
        /**
         * Read through getBatchSize; it is a string, so a caller gets "50" and must parse it, and
         * a non-numeric server value fails only at that parse.
         */
        @SerializedName("eventLimit")
        @DatabaseField
        private String eventLimit = "50";
        
        /**
         * Returned unchanged by getSessionTimeout; no unit is fixed here, only the string default
         * "30".
         */
        @SerializedName("sessionTimeout")
        @DatabaseField
        private String sessionTimeout = "30";
        
        @SerializedName("onBatteryLow")
        @DatabaseField
        private String onBatteryLow = "10";
        
        /**
         * Exposed as getRepeatIntervalHours, and that getter name is the only place a unit appears
         * for this value.
         */
        @SerializedName("gcmTaskServiceInterval")
        @DatabaseField
        private String gcmTaskServiceInterval = "24";
        
        @SerializedName("waitTimeInPause")
        @DatabaseField
        private String waitTimeInPause = "30";
        
        /**
         * The field, the getter getStopFlag and the JSON key stopSDKInit are all spelled
         * differently. Gson matches only the annotation string, and the key's case must stay
         * exact.
         */
        @SerializedName("stopSDKInit")
        @DatabaseField
        private String stopSdkInit = "0";
        
        /**
         * The default comes from NetworkType.NETWORK_ALWAYS when the object is constructed; the
         * JSON key keeps the capital W in NetWork.
         */
        @SerializedName("NetWorkTypeToSendAnalytics")
        @DatabaseField
        private String netWorkTypeToSendAnalytics = NetworkType.NETWORK_ALWAYS.getValue();
        
        /**
         * Returns the offlineDBLimit string, "5000" unless the JSON supplied another value; the
         * caller must convert it to a number.
         */
        public String getMaxDbEntries()
        {
            return offlineDBLimit;
        }
        
        public String getBatchSize()
        {
            return eventLimit;
        }
        
        public String getSessionTimeout()
        {
            return sessionTimeout;
        }
        
        public String getBatteryThreshold()
        {
            return onBatteryLow;
        }
        
        public String getRepeatIntervalHours()
        {
            return gcmTaskServiceInterval;
        }
        
        public String getTimeoutMinutes()
        {
            return waitTimeInPause;
        }
        
        public String getStopFlag()
        {
            return stopSdkInit;
        }
        
        /**
         * Returns the value NetworkType supplied at construction, unless the JSON key
         * NetWorkTypeToSendAnalytics overrode it.
         */
        public String getNetWorkTypeToSendAnalytics()
        {
            return netWorkTypeToSendAnalytics;
        }
    } //End Static SDKAttributes class.
    
    //Event Tracker Attributes.
    public static class EventAttributes implements Serializable
    {
        @SerializedName("Device model number")
        @DatabaseField
        private String deviceModelNumber = "1";
        
        @SerializedName("App Version and Version Code")
        @DatabaseField
        private String appVersionAndVersionCode = "1";
        
        @SerializedName("Lazy User ID")
        @DatabaseField
        private String lazyUserId = "1";
        
        @SerializedName("Registered User ID")
        @DatabaseField
        private String registeredUserId = "1";
        
        @SerializedName("Samsung Account ID")
        @DatabaseField
        private String samsungAccountId = "1";
        
        /**
         * IMEI defaults to "0", as do the Installed Apps in device and Location keys; every other
         * key here defaults to "1".
         */
        @SerializedName("IMEI")
        @DatabaseField
        private String imei = "0";
        
        @SerializedName("OS Version & OS API Version")
        @DatabaseField
        private String osVersionAndApiVersion = "1";
        
        @SerializedName("First App launched time")
        @DatabaseField
        private String firstAppLaunchedTime = "1";
        
        @SerializedName("Google Ad ID")
        @DatabaseField
        private String googleAdId = "1";
        
        @SerializedName("App install referrer")
        @DatabaseField
        private String appInstallReferrer = "1";
        
        @SerializedName("Installed Apps in device")
        @DatabaseField
        private String installedAppsInDevice = "0";
        
        @SerializedName("Last app launched time")
        @DatabaseField
        private String lastAppLaunchedTime = "1";
        
        @SerializedName("App install type")
        @DatabaseField
        private String appInstallType = "1";
        
        @SerializedName("Device ID")
        @DatabaseField
        private String deviceId = "1";
        
        @SerializedName("SDK Version and Version Code")
        @DatabaseField
        private String sdkVersionAndVersionCode = "1";
        
        @SerializedName("Network provider name")
        @DatabaseField
        private String networkProviderName = "1";
        
        @SerializedName("FCM Token")
        @DatabaseField
        private String fcmToken = "1";
        
        @SerializedName("Device Brand Name")
        @DatabaseField
        private String deviceBrandName = "1";
        
        @SerializedName("Device RAM")
        @DatabaseField
        private String deviceRam = "1";
        
        @SerializedName("Device Screen Resolution")
        @DatabaseField
        private String deviceScreenResolution = "1";
        
        @SerializedName("Location")
        @DatabaseField
        private String location = "0";
        
        @SerializedName("Device Build Version")
        @DatabaseField
        private String deviceBuildVersion = "1";
        
        /**
         * Each getter returns the stored string unchanged and does no parsing or validation; an
         * explicit JSON null for a key arrives as null.
         */
        public String getDeviceModelNumber()
        {
            return deviceModelNumber;
        }
        
        public String getAppVersionAndVersionCode()
        {
            return appVersionAndVersionCode;
        }
        
        public String getLazyUserId()
        {
            return lazyUserId;
        }
        
        public String getImei()
        {
            return imei;
        }
        
        public String getOsVersionAndApiVersion()
        {
            return osVersionAndApiVersion;
        }
        
        public String getFirstAppLaunchedTime()
        {
            return firstAppLaunchedTime;
        }
        
        public String getGoogleAdId()
        {
            return googleAdId;
        }
        
        public String getAppInstallReferrer()
        {
            return appInstallReferrer;
        }
        
        public String getInstalledAppsInDevice()
        {
            return installedAppsInDevice;
        }
        
        public String getLastAppLaunchedTime()
        {
            return lastAppLaunchedTime;
        }
        
        public String getAppInstallType()
        {
            return appInstallType;
        }
        
        public String getDeviceId()
        {
            return deviceId;
        }
        
        public String getSdkVersionAndVersionCode()
        {
            return sdkVersionAndVersionCode;
        }
        
        public String getNetworkProviderName()
        {
            return networkProviderName;
        }
        
        public String getFcmToken()
        {
            return fcmToken;
        }
        
        public String getDeviceBrandName()
        {
            return deviceBrandName;
        }
        
        public String getDeviceRam()
        {
            return deviceRam;
        }
        
        public String getDeviceScreenResolution()
        {
            return deviceScreenResolution;
        }
        
        public String getLocation()
        {
            return location;
        }
        
        public String getDeviceBuildVersion()
        {
            return deviceBuildVersion;
        }
    } //End Static EventAttributes class.
    
    //Device Tracker Attributes.
    public static class UserAttributes implements Serializable
    {
        /**
         * UserAttributes repeats the EventAttributes keys and defaults one for one, so the
         * "device" section is parsed with the same key strings. A key change in one class does not
         * carry over to the other.
         */
        @SerializedName("Device model number")
        @DatabaseField
        private String deviceModelNumber = "1";
        
        @SerializedName("App Version and Version Code")
        @DatabaseField
        private String appVersionAndVersionCode = "1";
        
        @SerializedName("Lazy User ID")
        @DatabaseField
        private String lazyUserId = "1";
        
        @SerializedName("Registered User ID")
        @DatabaseField
        private String registeredUserId = "1";
        
        @SerializedName("Samsung Account ID")
        @DatabaseField
        private String samsungAccountId = "1";
        
        /**
         * As in EventAttributes, IMEI, Installed Apps in device and Location default to "0", and
         * all other keys default to "1".
         */
        @SerializedName("IMEI")
        @DatabaseField
        private String imei = "0";
        
        @SerializedName("OS Version & OS API Version")
        @DatabaseField
        private String osVersionAndApiVersion = "1";
        
        @SerializedName("First App launched time")
        @DatabaseField
        private String firstAppLaunchedTime = "1";
        
        @SerializedName("Google Ad ID")
        @DatabaseField
        private String googleAdId = "1";
        
        @SerializedName("App install referrer")
        @DatabaseField
        private String appInstallReferrer = "1";
        
        @SerializedName("Installed Apps in device")
        @DatabaseField
        private String installedAppsInDevice = "0";
        
        @SerializedName("Last app launched time")
        @DatabaseField
        private String lastAppLaunchedTime = "1";
        
        @SerializedName("App install type")
        @DatabaseField
        private String appInstallType = "1";
        
        @SerializedName("Device ID")
        @DatabaseField
        private String deviceId = "1";
        
        @SerializedName("SDK Version and Version Code")
        @DatabaseField
        private String sdkVersionAndVersionCode = "1";
        
        @SerializedName("Network provider name")
        @DatabaseField
        private String networkProviderName = "1";
        
        @SerializedName("FCM Token")
        @DatabaseField
        private String fcmToken = "1";
        
        @SerializedName("Device Brand Name")
        @DatabaseField
        private String deviceBrandName = "1";
        
        @SerializedName("Device RAM")
        @DatabaseField
        private String deviceRam = "1";
        
        @SerializedName("Device Screen Resolution")
        @DatabaseField
        private String deviceScreenResolution = "1";
        
        @SerializedName("Location")
        @DatabaseField
        private String location = "0";
        
        @SerializedName("Device Build Version")
        @DatabaseField
        private String deviceBuildVersion = "1";
        
        /**
         * These are plain accessors, so when the device section omitted a key, the initializer
         * default reaches the caller unchanged.
         */
        public String getDeviceModelNumber()
        {
            return deviceModelNumber;
        }
        
        public String getAppVersionAndVersionCode()
        {
            return appVersionAndVersionCode;
        }
        
        public String getSamsungAccountId()
        {
            return samsungAccountId;
        }
        
        public String getRegisteredUserId()
        {
            return registeredUserId;
        }
        
        public String getLazyUserId()
        {
            return lazyUserId;
        }
        
        public String getImei()
        {
            return imei;
        }
        
        public String getOsVersionAndApiVersion()
        {
            return osVersionAndApiVersion;
        }
        
        public String getFirstAppLaunchedTime()
        {
            return firstAppLaunchedTime;
        }
        
        public String getGoogleAdId()
        {
            return googleAdId;
        }
        
        public String getAppInstallReferrer()
        {
            return appInstallReferrer;
        }
        
        public String getInstalledAppsInDevice()
        {
            return installedAppsInDevice;
        }
        
        public String getLastAppLaunchedTime()
        {
            return lastAppLaunchedTime;
        }
        
        public String getAppInstallType()
        {
            return appInstallType;
        }
        
        public String getDeviceId()
        {
            return deviceId;
        }
        
        public String getSdkVersionAndVersionCode()
        {
            return sdkVersionAndVersionCode;
        }
        
        public String getNetworkProviderName()
        {
            return networkProviderName;
        }
        
        public String getFcmToken()
        {
            return fcmToken;
        }
        
        public String getDeviceBrandName()
        {
            return deviceBrandName;
        }
        
        public String getDeviceRam()
        {
            return deviceRam;
        }
        
        public String getDeviceScreenResolution()
        {
            return deviceScreenResolution;
        }
        
        public String getLocation()
        {
            return location;
        }
        
        public String getDeviceBuildVersion() {
            return deviceBuildVersion;
        }
    } //End Static UserAttributes class.
} //End Class GetConfigBean.
