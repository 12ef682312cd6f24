/*
 * Process-wide holder of one DatabaseHelper and the six table helpers built over it, so all of
 * them share the same database. init must run before getInstance is used.
 */
package com.sec.android.app.esd.database;

import android.content.Context;

import com.sec.android.app.esd.notifications.NotificationDBHelper;

public class DatabaseManager {

    private static DatabaseManager instance;

    private ImageBookmarkHelper mImageHelper;
    private ProfileDBHelper mProfileHelper;
    private CategoryDBHelper mCategoryHelper;
    private ConfigDBHelper mConfigHelper;
    private NotificationDBHelper mNotificationDBHelper;
    private RecentViewHelper mRecentViewHelper;

    private DatabaseHelper helper;

    /**
     * Only the first call creates the instance; later calls are ignored, even when they pass
     * another context.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
    }

    /**
     * Not synchronized, and returns null until init has run, so callers such as the broadcast
     * receiver depend on init having happened first.
     */
    public static DatabaseManager getInstance() {
        return instance;
    }

    private DatabaseManager(Context context) {
        helper = new DatabaseHelper(context);
        mImageHelper = new ImageBookmarkHelper(helper);
        mProfileHelper = new ProfileDBHelper(helper);
        mCategoryHelper = new CategoryDBHelper(helper);
        mConfigHelper=new ConfigDBHelper(helper);
        mNotificationDBHelper=new NotificationDBHelper(helper);
        mRecentViewHelper = new RecentViewHelper(helper);
    }

    public ImageBookmarkHelper getImageBookmarkHelper() {
        return mImageHelper;
    }

    public ProfileDBHelper getProfileDBHelper() {
        return mProfileHelper;
    }

    public CategoryDBHelper getCategoryDBHelper() {
        return mCategoryHelper;
    }

    public ConfigDBHelper getConfigDBHelper() {
        return mConfigHelper;
    }

    public NotificationDBHelper getNotificationDBHelper(){
        return mNotificationDBHelper;
    }
    public RecentViewHelper getRecentDBHelper() {
        return mRecentViewHelper;
    }
}
