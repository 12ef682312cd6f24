/*
 * ORMLite row for one analytics event. It holds an id generated on insert, a time, a name, and the
 * attributes flattened into a string array that is stored as one serialized column.
 */
package com.sec.android.clm.sdk;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

/**
 * One cached analytics event, stored in AppDatabase until it is uploaded. The attributes are kept
 * as "key=value" entries.
 */
@DatabaseTable(tableName = "EventBean")
public class EventBean {

    /**
     * Stays 0 until ORMLite inserts the row and writes the generated id back.
     */
    @DatabaseField(generatedId = true, columnName = "eventId")
    private int eventId;

    @DatabaseField(columnName = "eventTime")
    private long eventTime;

    @DatabaseField(columnName = "eventName")
    private String eventName;

    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "eventData")
    private String[] eventData;

    /**
     * ORMLite needs this no-argument constructor to build the rows it reads.
     */
    public EventBean() {
    }

    public EventBean(long eventTime, String eventName, HashMap<String, String> attributes) {
        this.eventTime = eventTime;
        this.eventName = eventName;
        // Sized from the map, so an empty map gives an empty array.
        eventData = new String[attributes.size()];
        int i = 0;
        // Entries follow HashMap's iteration order, which is unspecified. {screen=home} becomes
        // ["screen=home"], and an '=' inside a key or value is kept as it is.
        for (Map.Entry<String, String> entry : attributes.entrySet())
            eventData[i++] = entry.getKey() + "=" + entry.getValue();
    }

    public int getEventId() {
        return eventId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public String getEventName() {
        return eventName;
    }

    public String[] getEventData() {
        return eventData;
    }
}
