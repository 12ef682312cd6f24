/*
 * Reads and writes NotificationData rows through the ORMLite DAO from DatabaseHelper. Rows flagged
 * as Runestone form a separate pool. At home they are converted into regular notifications, and
 * once the regular pool has 30 rows, the row returned by getOldestNotification is deleted for each
 * conversion. SQL errors are logged and turn into null results or no-ops instead of exceptions.
 * Unread counts and marking as read apply to regular rows, except that the unread count also
 * includes Runestone rows when the user is at home.
 */
package com.sec.android.app.esd.notifications;

import android.util.Log;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.sec.android.app.esd.database.DatabaseHelper;
import com.sec.android.app.esd.utils.ErrorLogger;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class NotificationDBHelper {
    private DatabaseHelper databaseHelper;

    public NotificationDBHelper(DatabaseHelper dbHelper) {
        databaseHelper = dbHelper;
    }

    public List<NotificationData> loadNotifications(boolean isHome) {
        List<NotificationData> notificationDataList = null;
        // The at-home path converts every Runestone row before reading, so the list read
        // afterwards includes the converted rows.
        if (isHome) {
            try {
                List<NotificationData> runestoneList = databaseHelper.getNotificationDao().queryBuilder().where().eq(NotificationData.FIELD_NAME_RUNESTONE, true).query();
                if (runestoneList != null && runestoneList.size() > 0) {

                    // move Runestone notifications into the regular list, dropping the oldest one when it is full
                    for (NotificationData notificationData : runestoneList) {
                        // The count is queried again on each pass, so earlier conversions count
                        // toward it. With 30 regular rows and 2 Runestone rows, pass one deletes a
                        // row (29) and converts one (30), and pass two does the same, leaving 30
                        // regular rows.
                        NotificationData notificationOld = getOldestNotification(false);
                        if (notificationOld != null) {
                            NotificationData rsNotificationData = notificationData;
                            rsNotificationData.setRunestone(false);
                            NotificationData oldData = notificationOld;
                            // The delete comes before the update, so the regular pool drops below
                            // its cap before the converted row joins it.
                            delete2(oldData);
                            update2(rsNotificationData);
                        } else {
                            notificationData.setRunestone(false);
                            update2(notificationData);
                        }
                    }
                }
                notificationDataList = databaseHelper.getNotificationDao().queryForAll();
            } catch (SQLException e) {
                ErrorLogger.logException(e);
            }
        } else {
            try {
                // isHome is false here, so only regular rows are returned and Runestone rows stay
                // hidden.
                notificationDataList = databaseHelper.getNotificationDao().queryBuilder().where().eq(NotificationData.FIELD_NAME_RUNESTONE, isHome).query();
            } catch (SQLException e) {
                ErrorLogger.logException(e);
            }
        }
        return notificationDataList;
    }

    /**
     * Returns null on a SQL error and an empty list when no row matches.
     */
    public List<NotificationData> getUnreadRunestones() {
        List<NotificationData> notificationDataList = null;
        try {
            notificationDataList = databaseHelper.getNotificationDao().queryBuilder().where().eq(NotificationData.FIELD_NAME_READ, false).and().eq(NotificationData.FIELD_NAME_RUNESTONE, true).query();
        } catch (SQLException e) {
            ErrorLogger.logException(e);
        }
        return notificationDataList;
    }

    /**
     * Runs the same conversion as the at-home branch of loadNotifications on a list from the
     * caller. Rows are updated by id, so only rows already in the table change.
     */
    public void updateRunestones(List<NotificationData> runestoneList) {
        if (runestoneList != null && runestoneList.size() > 0) {

            for (NotificationData notificationData : runestoneList) {
                NotificationData notificationOld = getOldestNotification(false);
                if (notificationOld != null) {
                    NotificationData oldData = notificationOld;
                    NotificationData rsNotificationData = notificationData;
                    rsNotificationData.setRunestone(false);
                    delete2(oldData);
                    update2(rsNotificationData);
                } else {
                    notificationData.setRunestone(false);
                    update2(notificationData);
                }

            }
        }
    }

    public void insert(NotificationData data) {
        try {
            // create returns the number of rows inserted, which is only logged.
            int cnt = databaseHelper.getNotificationDao().create(data);
            Log.d("NotificationDBHelper", cnt + "");
        } catch (SQLException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Returns the first row the query yields once a pool is full: 2 rows for Runestone, 30 for
     * regular. Below those counts, or on a SQL error, it returns null, which callers treat as room
     * left. The query has no ordering clause.
     */
    public NotificationData getOldestNotification(boolean isRunestone) {
        try {
            if (isRunestone) {
                List<NotificationData> runestoneList = databaseHelper.getNotificationDao().queryBuilder().where().eq(NotificationData.FIELD_NAME_RUNESTONE, true).query();
                if (runestoneList != null && runestoneList.size() >= 2)
                    return runestoneList.get(0);
            } else {
                List<NotificationData> fcmList = databaseHelper.getNotificationDao().queryBuilder().where().eq(NotificationData.FIELD_NAME_RUNESTONE, false).query();
                if (fcmList != null && fcmList.size() >= 30)
                    return fcmList.get(0);
            }
        } catch (SQLException e) {
            ErrorLogger.logException(e);
        }
        return null;
    }

    /**
     * The new row is inserted only when exactly one row was deleted. If oldData matched no row,
     * nothing changes.
     */
    public void updateNotification(NotificationData oldData, NotificationData newData) {
        try {
            int j = databaseHelper.getNotificationDao().delete(oldData);
            if (j == 1) {
                insert(newData);
            }
        } catch (SQLException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Deletes by the row's id; the outcome is only logged.
     */
    public void delete2(NotificationData oldData) {
        try {
            int i = databaseHelper.getNotificationDao().delete(oldData);
            if (i == 1) {
                Log.i("Noti_Delete", "Deleted");
            }
        } catch (SQLException e) {
            ErrorLogger.logException(e);
        }
    }

    public List<NotificationData> getNotifications() {
        try {
            return databaseHelper.getNotificationDao().queryForAll();
        } catch (SQLException e) {
            ErrorLogger.logException(e);
        }
        return null;
    }

    /**
     * Deletes all the given rows in one DAO call.
     */
    public void deleteNotifications(List<NotificationData> dataList) {
        try {
            databaseHelper.getNotificationDao().delete(dataList);
        } catch (SQLException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Writes every field of the row matched by its id.
     */
    public void update2(NotificationData updateData) {
        try {
            databaseHelper.getNotificationDao().update(updateData);
        } catch (SQLException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Matches the stored millisecond value exactly, so only rows with that same instant are
     * returned.
     */
    public List<NotificationData> getNotificationsByDate(Date date) {
        List<NotificationData> notificationDataList = null;
        try {
            notificationDataList = databaseHelper.getNotificationDao().queryBuilder().where().eq(NotificationData.FIELD_NAME_DATE, date).query();
        } catch (SQLException e) {
            ErrorLogger.logException(e);
        }
        return notificationDataList;
    }

    public void markAllRead() {
        try {
            UpdateBuilder<NotificationData, Integer> updateBuilder = databaseHelper.getNotificationDao().updateBuilder();
            // Only unread regular rows are marked read; Runestone rows stay unread.
            updateBuilder.where().eq(NotificationData.FIELD_NAME_READ, false).and().eq(NotificationData.FIELD_NAME_RUNESTONE, false);
            updateBuilder.updateColumnValue(NotificationData.FIELD_NAME_READ, true);
            updateBuilder.update();
        } catch (SQLException e) {
            ErrorLogger.logException(e);
        }
    }

    public int getUnreadCount() {
        int unreadCount = 0;
        List<NotificationData> notificationDataList = null;
        try {
            // At home both pools count, because loading the screen there converts Runestone rows.
            // Away from home only regular rows count.
            if (ShopperDelightUtility.isUserAtHome()) {
                notificationDataList = databaseHelper.getNotificationDao().queryBuilder().where().eq(NotificationData.FIELD_NAME_READ, false).query();
            } else {
                notificationDataList = databaseHelper.getNotificationDao().queryBuilder().where().eq(NotificationData.FIELD_NAME_READ, false).and().eq(NotificationData.FIELD_NAME_RUNESTONE, false).query();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        if (notificationDataList != null) {
            unreadCount = notificationDataList.size();
            // Capped at 30, the same number as the regular pool's limit, so 45 unread rows report
            // 30.
            if (unreadCount > 30) {
                unreadCount = 30;
            }
        }
        return unreadCount;
    }
}
