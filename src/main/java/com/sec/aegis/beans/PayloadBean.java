/*
 * Builds the JSON body of an analytics upload from top-level app and SDK version fields, a GET
 * object of device and user attributes, and an EVENTS_INFO list of event records. Events are
 * appended one at a time through addPayload, which also keeps EVENTS_COUNT equal to the list size.
 * The nested Payload also maps to the ORMLite PayLoad table, so one class describes both the
 * stored row and the uploaded event. Response maps the log_time field of a server reply.
 */
package com.sec.aegis.beans;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PayloadBean implements Serializable
{
    @SerializedName("DATE")
    private String date;
    
    @SerializedName("APP_VERSION_NAME")
    private String appVersionName;
    
    @SerializedName("APP_VERSION_CODE")
    private String appVersionCode;
    
    @SerializedName("SDK_VERSION_NAME")
    private String sdkVersionName;
    
    @SerializedName("SDK_VERSION_CODE")
    private String sdkVersionCode;
    
    @SerializedName("SERVICE")
    private String service;
    
    @SerializedName("REMOTE_ADDR")
    private String remoteAddr;
    
    @SerializedName("USER_AGENT")
    private String userAgent;
    
    @SerializedName("WEB_SERVER_TIME")
    private String webServerTime;
    
    @SerializedName("SESSION_ID")
    private String sessionId;
    
    /**
     * This field is package-private, and within this class only addPayload sets it. It equals
     * eventsInfo.size() after each add, and it stays 0, and is sent as 0, while no event has been
     * added.
     */
    @SerializedName("EVENTS_COUNT")
    int eventsCount;
    
    /**
     * Null until the first addPayload call, so Gson leaves EVENTS_INFO out of the JSON for an
     * empty bean rather than sending an empty list.
     */
    @SerializedName("EVENTS_INFO")
    private ArrayList<Payload> eventsInfo;
    
    /**
     * Its type Get also carries every UserAttributesBean field, so the GET object in the JSON
     * includes all the user attribute keys.
     */
    @SerializedName("GET")
    private Get getRequest;
    
    //Constructor.
    public PayloadBean()
    {
    
    }
    
    public void setDate(String date)
    {
        this.date = date;
    }
    
    public void setAppVersionName(String appVersionName)
    {
        this.appVersionName = appVersionName;
    }
    
    public void setAppVersionCode(String appVersionCode)
    {
        this.appVersionCode = appVersionCode;
    }
    
    public void setSdkVersionName(String sdkVersionName)
    {
        this.sdkVersionName = sdkVersionName;
    }
    
    public void setSdkVersionCode(String sdkVersionCode)
    {
        this.sdkVersionCode = sdkVersionCode;
    }
    
    //Keep adding Payload in EventsInfo List.
    public void addPayload(Payload payload)
    {
        // Creating the list lazily means a new bean needs no setup before its first event.
        if(eventsInfo == null)
            eventsInfo = new ArrayList<>();
        
        eventsInfo.add(payload);
        
        // The count is taken from the list rather than incremented, so after three adds it is 3. A
        // null payload is still added and still counted.
        eventsCount = eventsInfo.size();
    }
    
    public void setGetRequest(Get getRequest)
    {
        this.getRequest = getRequest;
    }
    
    public void setService(String service)
    {
        this.service = service;
    }
    
    public void setRemoteAddr(String remoteAddr)
    {
        this.remoteAddr = remoteAddr;
    }
    
    public void setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
    }
    
    public void setWebServerTime(String webServerTime)
    {
        this.webServerTime = webServerTime;
    }
    
    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }
    
    //This is EventsInfo Data Structure for payload request.
    @DatabaseTable(tableName = "PayLoad")
    public static class Payload implements Serializable
    {
        //Log Time. (Not serialized into the payload; stored only in the database).
        @DatabaseField(columnName = "logTime")
        private transient Long logTime;
        
        /**
         * ORMLite assigns this value on insert because generatedId is true. On a new Payload it is
         * null, and Gson then leaves ID out of the JSON.
         */
        @SerializedName("ID")
        @DatabaseField(generatedId = true, columnName = "id")
        private Integer id;
        
        @SerializedName("EVENT_TYPE")
        @DatabaseField(columnName = "mEventType")
        private String eventType;
        
        @SerializedName("ENTRY_POINT")
        @DatabaseField(columnName = "mEntryPoint")
        private String entryPoint;
        
        @SerializedName("EVENT_SECTION")
        @DatabaseField(columnName = "mSection")
        private String eventSection;
        
        @SerializedName("EVENT_ACTION")
        @DatabaseField(columnName = "mEventAction")
        private String eventAction;
        
        @SerializedName("EVENT_G_TIME")
        @DatabaseField(columnName = "mEventGTime")
        private String eventGTime;
        
        //Event attributes as key/value pairs.
        @SerializedName("EVENT_ATTRS")
        @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "mEventAttributes")
        private HashMap<String, String> eventAttributes;
        
        //Constructor.
        public Payload()
        {}
        
        public Integer getId()
        {
            return id;
        }
        
        /**
         * The field is transient, so Java serialization also drops it, and a Payload that has
         * passed through serialized form returns null here.
         */
        public Long getLogTime()
        {
            return logTime;
        }
        
        public void setEventAction(String eventAction)
        {
            this.eventAction = eventAction;
        }
        
        /**
         * The map is held by reference and stored in one column as a Java-serialized blob, so
         * changes made to it after a save reach the row only when it is saved again.
         */
        public void setEventAttributes(HashMap<String, String> eventAttributes)
        {
            this.eventAttributes = eventAttributes;
        }
        
        public void setEventSection(String eventSection)
        {
            this.eventSection = eventSection;
        }
        
        public void setEventType(String eventType)
        {
            this.eventType = eventType;
        }
        
        public void setEntryPoint(String entryPoint)
        {
            this.entryPoint = entryPoint;
        }
        
        public void setEventGTime(String eventGTime)
        {
            this.eventGTime = eventGTime;
        }
    }
    
    /**
     * Get extends UserAttributesBean, so Gson writes the inherited fields alongside these six. A
     * field added here that reuses a serialized name of the superclass makes Gson throw when it
     * builds the adapter. A Get is its own instance and shares no values with
     * UserAttributesBean.getInstance().
     */
    public static class Get extends UserAttributesBean implements Serializable
    {
        @SerializedName("APP_PACKAGE")
        private String appPackage;
        
        @SerializedName("DEVICE_TS")
        private String deviceTs;
        
        @SerializedName("DEVICE_TZ")
        private String deviceTz;
        
        @SerializedName("DEVICE_TZ_OFFSET")
        private String deviceTzOffset;
        
        @SerializedName("DEVICE_OS_NAME")
        private String deviceOsName;
        
        @SerializedName("DEVICE_PUSH_TYPE")
        private String devicePushType;
        
        public Get()
        {
            
        }
        
        public void setAppPackage(String appPackage)
        {
            this.appPackage = appPackage;
        }
        
        public void setDeviceTs(String deviceTs)
        {
            this.deviceTs = deviceTs;
        }
        
        public void setDeviceTz(String deviceTz)
        {
            this.deviceTz = deviceTz;
        }
        
        public void setDeviceTzOffset(String deviceTzOffset)
        {
            this.deviceTzOffset = deviceTzOffset;
        }
        
        public void setDeviceOsName(String deviceOsName)
        {
            this.deviceOsName = deviceOsName;
        }
        
        public void setDevicePushType(String devicePushType)
        {
            this.devicePushType = devicePushType;
        }
    } //End Get static class.
    
    //Analytics Response.
    public static class Response implements Serializable
    {
        /**
         * This value is kept as a string even though Payload.logTime is a Long.
         */
        @SerializedName("log_time")
        private String logTime;
        
        public String getLogTime()
        {
            return logTime;
        }
        
        public static class Detail implements Serializable {}
    } //End Response static class.
} //End PayloadBean class.
