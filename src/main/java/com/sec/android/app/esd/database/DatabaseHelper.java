/*
 * Opens the app's SQLite database through OrmLite and owns one lazily created DAO per stored model
 * class. onCreate builds all six tables on first open, and onUpgrade rebuilds some of them
 * whenever the version rises. The helper classes in this package reach their tables through the
 * getters here, each of which caches its DAO after the first successful lookup.
 */
package com.sec.android.app.esd.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sec.android.app.esd.category.CategoryData;
import com.sec.android.app.esd.gallery.BookmarkedInfoModel;
import com.sec.android.app.esd.homepage.ConfigData;
import com.sec.android.app.esd.notifications.NotificationData;
import com.sec.android.app.esd.profile.ProfileData;
import com.sec.android.app.esd.wishlist.model.CartItem;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this number makes the next open call onUpgrade with the stored version and the new
     * one.
     */
    private static final int DATABASE_VERSION = 9;
    private static final String DATABASE_NAME = "ESD.sqlite";
    private static final String TAG = "DatabaseHelper";

    private Dao<BookmarkedInfoModel, Integer> wishListItemDao = null;
    private Dao<ProfileData, Integer> profileItemDao = null;
    private Dao<CategoryData, Integer> categoryDao = null;
    private Dao<ConfigData, Integer> configDao = null;
    private Dao<NotificationData, Integer> notificationDao = null;
    /**
     * Unlike the other DAOs, this one is keyed by a String id.
     */
    private Dao<CartItem, String> recentViewDao = null;

    public DatabaseHelper(Context context) {
        // A null cursor factory selects the default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database has no schema yet. An android SQLException is rethrown as a
     * RuntimeException, but a java.sql.SQLException is only printed, which leaves the tables after
     * the failing one uncreated.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try
        {
            TableUtils.createTable(connectionSource, BookmarkedInfoModel.class);
            TableUtils.createTable(connectionSource, ProfileData.class);
            TableUtils.createTable(connectionSource, CategoryData.class);
            TableUtils.createTable(connectionSource, ConfigData.class);
            TableUtils.createTable(connectionSource, NotificationData.class);
            TableUtils.createTable(connectionSource, CartItem.class);
        }
        catch (SQLException e){
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same steps run for any version jump, since neither version argument is read. Category,
     * config and recent-view tables are dropped and recreated, losing their rows. The notification
     * table is only created if missing, so its rows stay. The bookmark and profile tables are left
     * untouched, so changes to those model classes are not applied here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int prevDBVersion, int newDBVersion){
        try{
            Log.d(TAG, "DB onUpgrade");
            // Passing true ignores the error raised if the table does not exist yet.
            TableUtils.dropTable(connectionSource, CategoryData.class, true);
            TableUtils.createTable(connectionSource, CategoryData.class);
            TableUtils.dropTable(connectionSource, ConfigData.class, true);
            TableUtils.createTable(connectionSource, ConfigData.class);
            TableUtils.createTableIfNotExists(connectionSource, NotificationData.class);
            TableUtils.dropTable(connectionSource, CartItem.class, true);
            // The drop above has just removed the table, so this recreates it.
            TableUtils.createTableIfNotExists(connectionSource, CartItem.class);
            Log.e(DatabaseHelper.class.getName(), "DB updated");
        }catch (SQLException e){
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the DAO up once and caches it. If the lookup fails, the field stays null, the failure
     * is logged, null is returned, and the next call tries again. Every getter below follows the
     * same pattern.
     */
    public Dao<BookmarkedInfoModel, Integer> getWishListItemDao() {
        if (null == wishListItemDao) {
            try {
                wishListItemDao = getDao(BookmarkedInfoModel.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        if(wishListItemDao == null){
            Log.d(TAG, "DB BookmarkedInfoModel not created");
        }
        return wishListItemDao;
    }

    public Dao<ProfileData, Integer> getProfileItemDao() {
        if (null == profileItemDao) {
            try {
                profileItemDao = getDao(ProfileData.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        if(profileItemDao == null){
            Log.d(TAG, "DB ProfileData not created");
        }
        return profileItemDao;
    }


    public Dao<CategoryData, Integer> getCategoryItemDao() {
        if (null == categoryDao) {
            try {
                categoryDao = getDao(CategoryData.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        if(categoryDao == null){
            Log.d(TAG, "DB CategoryData not created");
        }
        return categoryDao;
    }


    public Dao<ConfigData, Integer> getConfigDao(){
        if (null == configDao) {
            try {
                configDao = getDao(ConfigData.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        if(configDao == null){
            Log.d(TAG, "DB ConfigData not created");
        }
        return configDao;
    }

    public  Dao<NotificationData, Integer> getNotificationDao(){
        if(null==notificationDao){
            try {
                notificationDao=getDao(NotificationData.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        if(notificationDao==null){
            Log.d(TAG, "DB NotificationData not created");
        }
        return notificationDao;
    }

    public Dao<CartItem, String> getRecentViewDao() {
        if (recentViewDao == null) {
            try {
                recentViewDao = getDao(CartItem.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        if (recentViewDao == null) {
            Log.d(TAG, "DB CartItem not created");
        }
        return recentViewDao;
    }
}
