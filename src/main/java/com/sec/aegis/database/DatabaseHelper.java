package com.sec.aegis.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.beans.PayloadBean;
import com.sec.aegis.utils.AegisLog;

import java.sql.SQLException;
import java.util.List;

/**
 * This class is used for handling the database object
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String LOG_TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Process-wide singleton. It keeps the context from the first getInstance call, and later
     * calls ignore their context argument.
     */
    private static DatabaseHelper instance = null;

    private RuntimeExceptionDao<PayloadBean.Payload, Integer> payloadDao;

    /**
     * Private constructor for handling the singleton class of DatabaseHelper
     * @param context application context
     */
    private DatabaseHelper(Context context) {
        // The database file name and schema version. Raising the version runs onUpgrade, which
        // does nothing, so existing tables keep their old layout.
        super(context, "aegis-sdk.db", null, 1);
    }

    /**
     * Get an instance of databaseHelper for performing database operations
     * @param context application context
     * @return instance of DatabaseHelper
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if(instance==null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * This runs only when the database file does not exist yet. Both the payload table and the
     * config table are created here.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, PayloadBean.Payload.class);
            TableUtils.createTable(connectionSource, GetConfigBean.class);
        } catch (SQLException e) {
            AegisLog.logException(e);
            // The error is rethrown unchecked, so opening the database fails instead of returning
            // a helper without its tables.
            throw new RuntimeException(e);
        }
    }

    /**
     * Left empty, so a version change keeps every existing row and column as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    /**
     * This method is used to get an instance of DAO for performing database operations
     * @return instance of DAO
     */
    private RuntimeExceptionDao<PayloadBean.Payload, Integer> getDao() {
        // The DAO is created on first use and reused by every later call.
        if (payloadDao == null) {
            payloadDao = getRuntimeExceptionDao(PayloadBean.Payload.class);
        }
        return payloadDao;
    }

    /**
     * This method is used for inserting the Payload object into the database
     * @param payload object which need to be inserted into the database
     */
    public void insert(PayloadBean.Payload payload) {
        RuntimeExceptionDao<PayloadBean.Payload, Integer> dao = getDao();
        dao.create(payload);
    }

    /**
     * This method is used for getting a count of all the payload objects from the database
     * @return count of objects in the database
     */
    public int count() {
        RuntimeExceptionDao<PayloadBean.Payload, Integer> dao = getDao();
        QueryBuilder<PayloadBean.Payload, Integer> queryBuilder = dao.queryBuilder();
        try {
            // Count mode turns the query into a SELECT COUNT, so no rows are loaded. On
            // SQLException this returns 0, which looks the same as an empty table.
            queryBuilder.setCountOf(true);
            PreparedQuery<PayloadBean.Payload> payloadPreparedQuery = queryBuilder.prepare();
            return (int) dao.countOf(payloadPreparedQuery);
        } catch (SQLException e) {
            AegisLog.logException(e);
            return 0;
        }
    }

    /**
     * This method is used to find the list of all the unique LogTime of payloads from the database
     * @return list of all payloads with distinct logTime
     */
    public List<PayloadBean.Payload> getDistinctLogTimes() {
        RuntimeExceptionDao<PayloadBean.Payload, Integer> dao = getDao();
        QueryBuilder<PayloadBean.Payload, Integer> builder = dao.queryBuilder();
        List<PayloadBean.Payload> payloadList = null;
        try {
            // Only logTime is selected, so the returned Payload objects carry just that field.
            // Rows with no logTime still add one entry with a null logTime. Returns null if the
            // query fails.
            builder.distinct().selectColumns("logTime");
            PreparedQuery<PayloadBean.Payload> preparedQuery = builder.prepare();
            payloadList = dao.query(preparedQuery);
        } catch (SQLException e) {
            AegisLog.logException(e);
        }
        return payloadList;
    }

    /**
     * This method is used to update the logTime value of all the payload objects
     * whose id lies between the given start and end id
     * @param startId first payload id
     * @param endId last payload id
     * @param currentLogTime value to which logTime need to be set
     */
    public void updateLogTimeRange(Integer startId, Integer endId, Long currentLogTime){
        RuntimeExceptionDao<PayloadBean.Payload, Integer> dao = getDao();
        UpdateBuilder<PayloadBean.Payload, Integer> updateBuilder = dao.updateBuilder();
        // Issues one UPDATE per id, inclusive at both ends. For example, startId 5 and endId 7
        // gives three updates. Ids with no row change nothing. If startId is greater than endId,
        // nothing runs. Both Integer arguments are unboxed, so null throws.
        for(int i = startId; i <= endId; i++) {
            try {
                updateBuilder.where().eq("id", i);
                updateBuilder.updateColumnValue("logTime", currentLogTime);
                updateBuilder.update();
            } catch (SQLException e) {
                // A failed id is logged and the loop moves on to the next one, so a range can end
                // up partly updated.
                AegisLog.logException(e);
            }
        }
    }

    /**
     * This method is used to get the list of all the payload objects with the given logTime
     * @param logTime time value of all the required payload objects
     * @return list of payload objects
     */
    public List<PayloadBean.Payload> findByLogTime(Long logTime) {
        RuntimeExceptionDao<PayloadBean.Payload, Integer> dao = getDao();
        QueryBuilder<PayloadBean.Payload, Integer> builder = dao.queryBuilder();
        List<PayloadBean.Payload> payloadList = null;
        try {
            // Returns null on failure and an empty list when no row matches.
            PreparedQuery<PayloadBean.Payload> preparedQuery = builder.where().eq("logTime", logTime).prepare();
            payloadList = dao.query(preparedQuery);
        } catch (SQLException e) {
            AegisLog.logException(e);
        }
        return payloadList;
    }

    /**
     * This method is used to get the list of all the payload objects without logTime
     * @return list of payload objects
     */
    public List<PayloadBean.Payload> findWithoutLogTime() {
        RuntimeExceptionDao<PayloadBean.Payload, Integer> dao = getDao();
        QueryBuilder<PayloadBean.Payload, Integer> builder = dao.queryBuilder();
        List<PayloadBean.Payload> payloadList = null;
        try {
            // Selects rows that are not yet stamped with a logTime, that is, rows not yet assigned
            // to a batch.
            PreparedQuery<PayloadBean.Payload> preparedQuery = builder.where().isNull("logTime").prepare();
            payloadList = dao.query(preparedQuery);
        } catch (SQLException e) {
            AegisLog.logException(e);
        }
        return payloadList;
    }

    /**
     * This method is used to delete all the payload objects with a given logTime
     * @param logTime logTime of the payload which need to be deleted
     * @return number of payloads that are deleted
     */
    public int deleteByLogTime(Long logTime) {
        int count = 0;
        try {
            RuntimeExceptionDao<PayloadBean.Payload, Integer> dao = getDao();
            QueryBuilder<PayloadBean.Payload, Integer> builder = dao.queryBuilder();
            // The count is taken before the delete, so the return value is the number of rows that
            // matched. If the delete then fails, that count is still returned.
            builder.setCountOf(true);
            builder.where().eq("logTime", logTime);
            count = (int) dao.countOf(builder.prepare());

            DeleteBuilder<PayloadBean.Payload, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("logTime", logTime);
            deleteBuilder.delete();
        } catch (SQLException e) {
            AegisLog.logException(e);
            AegisLog.debug(LOG_TAG, "deletePayloadByLogTime() " + e.getMessage());
        }
        return count;
    }
}
