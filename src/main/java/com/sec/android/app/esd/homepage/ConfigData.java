/*
 * Holds the remote app configuration: Gson reads it from JSON keys set by @SerializedName, and
 * ORMLite stores it as one database row. Most fields use DataType.SERIALIZABLE, which stores them
 * as Java-serialized bytes, so every nested type implements Serializable and lists use
 * SerializableList. Getters return the stored reference itself, so a caller that changes a
 * returned list changes this object as well.
 */
package com.sec.android.app.esd.homepage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.sec.android.app.esd.category.SerializableList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ConfigData declares no constructor, so the default no-args constructor runs when Gson builds it
 * and the field initializers below apply to keys missing from the JSON.
 */
public class ConfigData {
    /**
     * version and licenseURL set explicit column names, unlike the serializable fields below.
     */
    @Expose
    @SerializedName("version")
    @DatabaseField(columnName = "version")
    private String version;

    @Expose
    @SerializedName("license_url")
    @DatabaseField(columnName = "licenseURL")
    private String licenseURL;

    @Expose
    @SerializedName("js_parser")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> JSParser;

    @Expose
    @SerializedName("js_parser_ua")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> JSParserUA;

    @Expose
    @SerializedName("js_fragments")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SerializableList<JsFragment> js_fragments;

    @Expose
    @SerializedName("change_log")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ChangeLog change_log;

    @Expose
    @SerializedName("store_link")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SerializableList<StoreLink> storelinks;

    @Expose
    @SerializedName("force_js_parsers")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SerializableList<String> forceJsParserList;

    @Expose
    @SerializedName("srp_ad_pos")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Integer> adPosList;

    @Expose
    @SerializedName("srp_ad_source_id")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> adSourceIdList;

    @Expose
    @SerializedName("microsites")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SerializableList<Microsite> microsites;

    /**
     * The explicit null initializer has the same effect as the default value; a missing "stores"
     * key leaves the field null.
     */
    @Expose
    @SerializedName("stores")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SerializableList<Store> stores = null;

    /**
     * The JSON key is "pubkeys"; each element is read through PubKey's own mapping.
     */
    @Expose
    @SerializedName("pubkeys")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<PubKey> pubKeyses;

    @Expose
    @SerializedName("sms")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SerializableList<Object> sms = null;

    @Expose
    @SerializedName("app_versions")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SerializableList<AppVersion> appVersionList = null;

    @Expose
    @SerializedName("camera_icon_animation")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private CameraIconAnimation cameraIconAnimation;

    /**
     * The false default holds only when the key is missing; since the type is a boxed Boolean, the
     * setter and an explicit JSON null can both leave it null.
     */
    @Expose
    @SerializedName("aegis_enabled")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Boolean aegisEnable = false;

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * The returned list is the field itself, with no copy made.
     */
    public ArrayList<PubKey> getPubKeyses() {
        return pubKeyses;
    }

    public void setPubKeyses(ArrayList<PubKey> pubKeyeses) {
        this.pubKeyses = pubKeyeses;
    }

    public SerializableList<Microsite> getMicrosites() {
        return microsites;
    }

    public void setMicrosites(SerializableList<Microsite> microsites) {
        this.microsites = microsites;
    }

    public SerializableList<JsFragment> getJs_fragments() {
        return js_fragments;
    }

    public void setJs_fragments(SerializableList<JsFragment> js_fragments) {
        this.js_fragments = js_fragments;
    }

    public ChangeLog getChangeLog() {
        return change_log;
    }

    public void setChangeLog(ChangeLog change_log) {
        this.change_log = change_log;
    }

    public ArrayList<Integer> getAdPosList() {
        return adPosList;
    }

    public void setAdPosList(ArrayList<Integer> adPosList) {
        this.adPosList = adPosList;
    }

    public ArrayList<String> getAdSourceIdList() {
        return adSourceIdList;
    }

    public void setAdSourceIdList(ArrayList<String> adSourceIdList) {
        this.adSourceIdList = adSourceIdList;
    }

    public SerializableList<StoreLink> getStoreLinks() {
        return storelinks;
    }

    public void setStoreLinks(SerializableList<StoreLink> storelinks) {
        this.storelinks = storelinks;
    }

    public HashMap<String, String> getJSParserUA() {
        return JSParserUA;
    }

    public void setJSParserUA(HashMap<String, String> JSParserUA) {
        this.JSParserUA = JSParserUA;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLicenseURL() {
        return licenseURL;
    }

    public void setLicenseURL(String licenseURL) {
        this.licenseURL = licenseURL;
    }

    public HashMap<String, String> getJSParser() {
        return JSParser;
    }

    public void setJSParser(HashMap<String, String> JSParser) {
        this.JSParser = JSParser;
    }

    public SerializableList<String> getForceJsParserList() {
        return forceJsParserList;
    }

    public void setForceJsParserList(SerializableList<String> forceJsParserList) {
        this.forceJsParserList = forceJsParserList;
    }

    public SerializableList<Store> getStores() {
        return stores;
    }

    public void setStores(SerializableList<Store> stores) {
        this.stores = stores;
    }

    public SerializableList<Object> getSms() {
        return sms;
    }

    public void setSms(SerializableList<Object> sms) {
        this.sms = sms;
    }

    /**
     * The nested types have explicit no-args constructors so that Gson can create them before
     * filling their fields.
     */
    public static class Store implements Serializable {
        @Expose
        @SerializedName("store_id")
        private String storeId;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("logo")
        private String logo;
        @Expose
        @SerializedName("banner")
        private String banner;

        /**
         * No args constructor for use in serialization
         */
        public Store() {
        }

        public String getStoreId() {
            return storeId;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public String getBanner() {
            return banner;
        }

    }

    public static class Microsite implements Serializable {

        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("url")
        private String url;

        /**
         * No args constructor for use in serialization
         */
        public Microsite() {
        }


        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

    }

    public static class JsFragment implements Serializable {

        @Expose
        @SerializedName("url")
        private String url;

        /**
         * No args constructor for use in serialization
         */
        public JsFragment() {
        }


        public String getUrl() {
            return url;
        }

    }

    /**
     * store_id here appears to match Store's store_id, which pairs a link with a store entry.
     */
    public static class StoreLink implements Serializable {

        @Expose
        @SerializedName("link_type")
        private String linkType;
        @Expose
        @SerializedName("store_id")
        private String storeId;

        /**
         * No args constructor for use in serialization
         */
        public StoreLink() {
        }


        public String getLinkType() {
            return linkType;
        }

        public String getStoreId() {
            return storeId;
        }

    }

    public static class ChangeItem implements Serializable {

        @Expose
        @SerializedName("text")
        private String text;

        /**
         * No args constructor for use in serialization
         */
        public ChangeItem() {
        }


        public String getText() {
            return text;
        }

    }

    public static class ChangeLog implements Serializable {

        @Expose
        @SerializedName("message")
        private String message;
        @Expose
        @SerializedName("heading")
        private String heading;
        @Expose
        @SerializedName("changes")
        private ArrayList<ChangeItem> changes;

        /**
         * No args constructor for use in serialization
         */
        public ChangeLog() {
        }


        public String getMessage() {
            return message;
        }

        public String getHeading() {
            return heading;
        }

        public ArrayList<ChangeItem> getChanges() {
            return changes;
        }

    }

    /**
     * The JSON key for the key list is "text", not "keys".
     */
    public static class PubKey implements Serializable {

        @Expose
        @SerializedName("text")
        private SerializableList<String> keys;

        /**
         * No args constructor for use in serialization
         */
        public PubKey() {
        }


        public SerializableList<String> getKeys() {
            return keys;
        }

    }

    /**
     * These defaults apply when a key is absent: platform becomes a single space and the three
     * ints become 0.
     */
    public static class AppVersion implements Serializable {

        @Expose
        @SerializedName("platform")
        private String platform = " ";
        @Expose
        @SerializedName("build_version")
        private int buildVersion = 0;
        @Expose
        @SerializedName("min")
        private int min = 0;
        @Expose
        @SerializedName("max")
        private int max = 0;

        /**
         * No args constructor for use in serialization
         */
        public AppVersion() {
        }


        public String getPlatform() {
            return platform;
        }

        public int getBuildVersion() {
            return buildVersion;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }

    }

    public SerializableList<AppVersion> getAppVersionList() {
        return appVersionList;
    }

    public void setAppVersionList(SerializableList<AppVersion> appVersionList) {
        this.appVersionList = appVersionList;
    }

    public CameraIconAnimation getCameraIconAnimation() {
        return cameraIconAnimation;
    }

    public void setCameraIconAnimation(CameraIconAnimation cameraIconAnimation) {
        this.cameraIconAnimation = cameraIconAnimation;
    }

    public static class CameraIconAnimation implements Serializable{

        /**
         * CameraIconParam declares no fields, so serializing it records nothing but its type.
         */
        public static class CameraIconParam implements Serializable {

        }

        private CameraIconParam param;

        public CameraIconParam getParam() {
            return param;
        }

        public void setParam(CameraIconParam param) {
            this.param = param;
        }

    }

    /**
     * The result is unboxed by any caller that tests it directly, which throws if the stored value
     * is null.
     */
    public Boolean isAegisEnabled() {
        return aegisEnable;
    }

    public void setAegisEnable(Boolean aegisEnable) {
        this.aegisEnable = aegisEnable;
    }
}
