/*
 * Collects user, device, app and SDK attributes that Gson writes into an analytics payload under
 * upper-case keys. Values enter only through setters, and with no getters the fields leave the
 * object through serialization. getInstance hands out one lazily created shared instance, but the
 * implicit public constructor still exists. PayloadBean.Get extends this class, so each Get
 * carries its own separate set of these fields.
 */
package com.sec.aegis.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * This class will hold all the Aegis User attributes for Analytics Payload.
 *
 * A shared instance is available from getInstance().
 */
public class UserAttributesBean implements Serializable
{
    @SerializedName("AEGIS_ID")
    private String aegisId;
    
    @SerializedName("FCM_TOKEN")
    private String fcmToken;
    
    @SerializedName("USER_ID")
    private String userId;
    
    @SerializedName("REG_USER_ID")
    private String regUserId;
    
    @SerializedName("SAMSUNG_ACCOUNT_ID")
    private String samsungAccountId;
    
    /**
     * Two separate keys; each is sent only when its setter received a non-null value.
     */
    @SerializedName("DEVICE_IMEI_1")
    private String deviceImei1;

    @SerializedName("DEVICE_IMEI_2")
    private String deviceImei2;
    
    @SerializedName("BRAND_NAME")
    private String brandName;
    
    @SerializedName("MODEL_NUMBER")
    private String modelNumber;
    
    @SerializedName("DEVICE_OS_VERSION")
    private String deviceOsVersion;
    
    @SerializedName("DEVICE_OS_API_VERSION")
    private String deviceOsApiVersion;
    
    @SerializedName("APP_VERSION_NAME")
    private String appVersionName;
    
    @SerializedName("APP_VERSION_CODE")
    private String appVersionCode;
    
    @SerializedName("SDK_VERSION_NAME")
    private String sdkVersionName;
    
    @SerializedName("SDK_VERSION_CODE")
    private String sdkVersionCode;
    
    /**
     * A boxed Double, so an unset coordinate stays null and Gson omits LATITUDE instead of sending
     * 0.0.
     */
    @SerializedName("LATITUDE")
    private Double latitude;
    
    @SerializedName("LONGITUDE")
    private Double longitude;
    
    /**
     * Long rather than long for the same reason: an unset launch time is left out of the JSON.
     */
    @SerializedName("APP_FIRST_LAUNCH_TIME")
    private Long appFirstLaunchTime;
    
    @SerializedName("APP_LAST_LAUNCH_TIME")
    private Long appLastLaunchTime;
    
    @SerializedName("NETWORK_PROVIDER")
    private String networkProvider;
    
    @SerializedName("APP_INSTALL_TYPE")
    private String appInstallType;
    
    @SerializedName("APP_INSTALL_REFERRER")
    private String appInstallReferrer;
    
    @SerializedName("DEVICE_BUILD_VERSION")
    private String deviceBuildVersion;
    
    @SerializedName("DEVICE_NETWORK_TYPE")
    private String deviceNetworkType;
    
    @SerializedName("DEVICE_MCC")
    private String deviceMcc;
    
    @SerializedName("DEVICE_MNC")
    private String deviceMnc;
    
    /**
     * Serialized as a JSON array of strings. setInstalledApps keeps the caller's own list, so
     * later changes to that list appear in the next serialization.
     */
    @SerializedName("INSTALLED_APPS")
    private List<String> installedApps;
    
    @SerializedName("SCREEN_RESOLUTION")
    private String screenResolution;
    
    @SerializedName("DEVICE_RAM")
    private String deviceRam;
    
    @SerializedName("GAID")
    private String gaid;

    /**
     * This field is static, so Gson output and Java serialization of any instance leave it out,
     * and it lives as long as the loaded class.
     */
    private static UserAttributesBean instance;
    
    //Static method to create instance of Singleton class.
    //Created only when first needed.
    public static synchronized UserAttributesBean getInstance()
    {
        // The synchronized method makes the null check and the creation atomic, so concurrent
        // first calls still get one instance. The setters are not synchronized, so concurrent
        // writers to that instance need their own coordination.
        if (instance == null)
            instance = new UserAttributesBean();

        return instance;
    } //End getInstance().

    /**
     * Setters overwrite without checks, so on the shared instance the last write wins for every
     * reader of that instance.
     */
    public void setAegisId(String aegisId) {
        this.aegisId = aegisId;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRegUserId(String regUserId) {
        this.regUserId = regUserId;
    }

    public void setSamsungAccountId(String samsungAccountId) {
        this.samsungAccountId = samsungAccountId;
    }

    public void setDeviceImei1(String deviceImei1) {
        this.deviceImei1 = deviceImei1;
    }

    public void setDeviceImei2(String deviceImei2) {
        this.deviceImei2 = deviceImei2;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    public void setDeviceOsApiVersion(String deviceOsApiVersion) {
        this.deviceOsApiVersion = deviceOsApiVersion;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setSdkVersionName(String sdkVersionName) {
        this.sdkVersionName = sdkVersionName;
    }

    public void setSdkVersionCode(String sdkVersionCode) {
        this.sdkVersionCode = sdkVersionCode;
    }

    /**
     * Accepts null, which clears the value and removes LATITUDE from the output.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Stores whatever number the caller passes; no unit or range is checked here.
     */
    public void setAppFirstLaunchTime(Long appFirstLaunchTime) {
        this.appFirstLaunchTime = appFirstLaunchTime;
    }

    public void setAppLastLaunchTime(Long appLastLaunchTime) {
        this.appLastLaunchTime = appLastLaunchTime;
    }

    public void setNetworkProvider(String networkProvider) {
        this.networkProvider = networkProvider;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution=screenResolution;
    }

    public void setDeviceRam(String deviceRam) {
        this.deviceRam=deviceRam;
    }

    public void setGaid(String gaid) {
        this.gaid=gaid;
    }

    public void setAppInstallType(String appInstallType) {
        this.appInstallType = appInstallType;
    }

    public void setAppInstallReferrer(String appInstallReferrer) {
        this.appInstallReferrer = appInstallReferrer;
    }

    public void setDeviceBuildVersion(String deviceBuildVersion) {
        this.deviceBuildVersion = deviceBuildVersion;
    }

    public void setDeviceNetworkType(String deviceNetworkType) {
        this.deviceNetworkType = deviceNetworkType;
    }

    public void setDeviceMcc(String deviceMcc) {
        this.deviceMcc = deviceMcc;
    }

    public void setDeviceMnc(String deviceMnc) {
        this.deviceMnc = deviceMnc;
    }

    /**
     * Assigns the reference directly; passing null drops INSTALLED_APPS from the JSON.
     */
    public void setInstalledApps(List<String> installedApps) {
        this.installedApps = installedApps;
    }
} //End class UserAttributesBean.
