/*
 * Keeps one process-wide ORMLite SQLite helper for the EventBean table that EventMgr reads and
 * writes. getInstance(Context) has to run before the no-argument getInstance returns anything. The
 * DAO lookup takes the same class lock as instance creation. Fresh installs build the schema in
 * onCreate, and existing installs go through onUpgrade when DATABASE_VERSION rises.
 */
package com.sec.android.clm.sdk;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

class AppDatabase extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "AppDatabase.db";
    /**
     * Raising this number makes existing installs run onUpgrade the next time the database is
     * opened.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * helper.
     */
    private static volatile  AppDatabase instance;
    private Context appContext;

    private AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context;
    }

    public static AppDatabase getInstance(Context context) {

        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // Only an application context is stored, so the singleton never holds on to an
                    // Activity.
                    if (context instanceof Application) {
                        instance = new AppDatabase(context);
                    } else {
                        instance = new AppDatabase(context.getApplicationContext());

                    }

                }
            }
        }
        return instance;
    }

    //may return null
    public static AppDatabase getInstance() {
        return instance;
    }

    /**
     * Returns null when ORMLite fails to build the DAO, so callers must cope with null, as the try
     * blocks in EventMgr do.
     */
    public Dao<EventBean, String> getEvenBeanDao() {
        Dao<EventBean, String> dao = null;
        try {
            synchronized (AppDatabase.class) {
                dao = AppDatabase.getInstance(appContext).getDao(EventBean.class);
                return dao;
            }
        } catch (SQLException e) {
            return dao;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, EventBean.class);

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // A failed drop is only logged so that the table creation below still runs;
            // createTableIfNotExists keeps an existing EventBean table and its rows.
            database.execSQL("Drop table `f`");
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, EventBean.class);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
