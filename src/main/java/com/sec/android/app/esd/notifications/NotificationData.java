/*
 * ORMLite entity for one notification. It holds the date, a generated id, the payload as a
 * serialized map, and the read and Runestone flags that NotificationDBHelper queries by column
 * name.
 */
package com.sec.android.app.esd.notifications;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.HashMap;

@DatabaseTable(tableName="NotificationData")
public class NotificationData {

    /**
     * Stored as epoch milliseconds in a long column.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date notificationdate;
    /**
     * allowGeneratedIdInsert lets a row be created with an id already set instead of always taking
     * a generated one.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int id;
    /**
     * The whole map is stored as one serialized Java value, so its entries cannot be queried
     * individually.
     */
    @DatabaseField(dataType =  DataType.SERIALIZABLE)
    private HashMap<String,String> notificationHashMap=null;
    // boolean value to track notification is read or not
    @DatabaseField(columnName = FIELD_NAME_READ)
    private boolean isNotificationRead;
    // boolean value to track whether notification came from Runestone
    @DatabaseField(columnName = FIELD_NAME_RUNESTONE)
    private boolean isRunestone;


    /**
     * These constants must equal the column names. The two flags take their columnName from them.
     * FIELD_NAME_DATE matches the date column only because that field keeps its default column
     * name, which is the field name.
     */
    public static final String FIELD_NAME_READ = "isNotificationRead";
    public static final String FIELD_NAME_RUNESTONE = "isRunestone";
    public static final String FIELD_NAME_DATE = "notificationdate";
    public HashMap<String, String> getNotificationHashMap() {
        return notificationHashMap;
    }

    public void setNotificationHashMap(HashMap<String, String> notificationHashMap) {
        this.notificationHashMap = notificationHashMap;
    }
    public Date getNotificationdate() {
        return notificationdate;
    }

    public void setNotificationdate(Date notificationdate) {
        this.notificationdate = notificationdate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isNotificationRead() {
        return isNotificationRead;
    }

    public void setNotificationRead(boolean notificationRead) {
        isNotificationRead = notificationRead;
    }

    public boolean isRunestone() {
        return isRunestone;
    }

    public void setRunestone(boolean runestone) {
        isRunestone = runestone;
    }
}
