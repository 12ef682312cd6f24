/*
 * Buffers analytics events in memory and moves them into AppDatabase's EventBean table. addEvent
 * keeps events in a list guarded by the instance lock. When the list is full it copies the batch
 * out, empties the list, and inserts the copy on a new thread before asking for an upload.
 * onPauseState flushes the same way but skips the size check and the upload. Both flushes wipe
 * stored rows first once Analytics.sCurrentEventsCount exceeds 2000. Database errors are logged,
 * not thrown.
 */
package com.sec.android.clm.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.TableUtils;
import com.sec.android.clm.sdk.logger.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * EventMgr is a Singleton Class. getInstance() should be used to get Object of EventMgr.
 */


class EventMgr {
    /**
     * Flush threshold: the add that finds this many events cached appends its own event and
     * flushes, so each batch from addEvent holds 31 events.
     */
    private static final int IN_MEMORY_CACHED_EVENT_COUNT = 30;
    private static EventMgr eventMgr;
    /**
     * Static and overwritten by getInstance; addEvent uses it for its network check and for job
     * scheduling.
     */
    private static Context appContext;
    private AppDatabase database;
    /**
     * Touched by the synchronized methods; a flush hands a copy to a worker thread, so new events
     * keep arriving in this emptied list.
     */
    private ArrayList<EventBean> mCachedEventBeanList = new ArrayList<>();

    private EventMgr(Context context) {

        appContext = context;
        database = AppDatabase.getInstance(appContext);

    }

    public static EventMgr getInstance(Context context) {
        // The singleton always keeps the application context, so an Activity passed in is never
        // retained.
        if (eventMgr == null) {
            synchronized (EventMgr.class) {
                if (context instanceof Application) {
                    eventMgr = new EventMgr(context);
                    appContext = context;
                } else {
                    eventMgr = new EventMgr(context.getApplicationContext());
                    appContext = context.getApplicationContext();
                }
            }
        }
        return eventMgr;
    }

    public ArrayList<EventBean> getCachedEventBeanList() {
        // Returns the live list rather than a copy, without taking the lock.
        return mCachedEventBeanList;
    }

    public synchronized void clearCachedEventList() {
        if (!mCachedEventBeanList.isEmpty()) {
            mCachedEventBeanList.clear();
        }
    }

    /**
     * Caches events in memory. Once the cache is full, the cached events are written to the database
     * in a background thread and an upload is triggered.
     */
    public synchronized void addEvent(final EventBean event) {

        // Add events only if there is a valid Network connection present in the device.
        if (Utility.isNetworkConnected(appContext)) {

            // Counts every event accepted while online; offline events are dropped before this
            // point, and the worker threads compare the count with 2000.
            Analytics.sCurrentEventsCount++;

            // Events are batched in memory until the cache limit is reached.

            if (mCachedEventBeanList.size() < IN_MEMORY_CACHED_EVENT_COUNT) {
                try {
                    mCachedEventBeanList.add(event);

                } catch (Exception e) {
                    AppLogger.d(Constants.LOGTAG, "P1 addEvent() Exception= " + e.getMessage());
                    AppLogger.printStacktrace(e);
                }
            } else {
                // The cache already holds 30 events: this one joins them and all 31 are flushed.
                try {
                    mCachedEventBeanList.add(event);

                } catch (Exception e) {
                    AppLogger.d(Constants.LOGTAG, "P2 addEvent() Exception= " + e.getMessage());
                    AppLogger.printStacktrace(e);
                }

                // The copy is made under the lock so the worker thread owns its own list; clearing
                // the shared cache afterwards cannot affect it.
                final ArrayList<EventBean> cachedEventBeanList = new ArrayList<>(mCachedEventBeanList.size());
                try {

                    for (EventBean eventBean : mCachedEventBeanList) {
                        cachedEventBeanList.add(eventBean);
                    }

                } catch (Exception e) {
                    AppLogger.d(Constants.LOGTAG, "P3 addEvent() Exception= " + e.getMessage());
                    AppLogger.printStacktrace(e);
                }

                if (!mCachedEventBeanList.isEmpty()) {
                    mCachedEventBeanList.clear();
                }

                // SQLite disk transaction should take place in different thread than the main Thread.
                new Thread() {
                    public void run() {

                        super.run();
                        setName("CLM add Event Thread");

                        // Above 2000 accepted events, every stored row is deleted and the counter
                        // restarts at 0 before this batch is written, so older unsent rows are
                        // lost.
                        if (Analytics.sCurrentEventsCount > 2000) {
                            removeAllStoredEvents(getAllEvent());
                            Analytics.sCurrentEventsCount = 0;
                        }

                        try {


                            // callBatchTasks groups the inserts into one batch call. Any exception
                            // lands in the catch below, which only logs it, so the batch is not
                            // retried.
                            database.getEvenBeanDao().callBatchTasks(new Callable<Object>() {
                                @Override
                                public Object call() throws Exception {
                                    for (EventBean eventBean : cachedEventBeanList) {
                                        database.getEvenBeanDao().create(eventBean);
                                    }

                                    if (!cachedEventBeanList.isEmpty()) {
                                        cachedEventBeanList.clear();
                                    }

                                    return null;
                                }
                            });

                            // The upload is requested only after the inserts, so the job or the
                            // direct upload sees the new rows.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Utility.scheduleJob(appContext);
                            } else {
                                Analytics.getAnalyticsObj().uploadCachedEvents(null, null);

                            }
                        } catch (Exception e) {

                            AppLogger.d(Constants.LOGTAG, "P4 addEvent() " + e.getMessage());
                        }
                    }
                }.start();

            }
        }
    }


    /**
     * It includes logic to store all the events cached in Application's memory to the SQLite database.
     * Event Data is first copied to a new Temporary ArrayList and then that temporary arraylist in inserted
     * in the thread to be inserted in SQLite database.
     */
    public synchronized void onPauseState() {
        // Unlike addEvent, this flushes whatever is cached, even when offline or empty, and starts
        // no upload.
        final ArrayList<EventBean> cachedEventBeanList = new ArrayList<>(mCachedEventBeanList.size());
        try {

            for (EventBean eventBean : mCachedEventBeanList) {
                cachedEventBeanList.add(eventBean);
            }

            if (!mCachedEventBeanList.isEmpty()) {
                mCachedEventBeanList.clear();
            }

        } catch (Exception e) {
            AppLogger.i(Constants.LOGTAG, "P1 onPauseState() Exception= " + e.getMessage());
            AppLogger.printStacktrace(e);
        }

        // SQLite transaction is done in a separate thread asynchronously.
        new Thread() {
            public void run() {
                super.run();
                setName("CLM onPauseState Event Thread");

                // The same 2000-event purge as addEvent, done before this batch is inserted.
                if (Analytics.sCurrentEventsCount > 2000) {
                    AppLogger.i(Constants.LOGTAG, "P2 onPauseState() removeAllStoredEvents()");
                    removeAllStoredEvents(getAllEvent());
                    Analytics.sCurrentEventsCount = 0;
                }

                try {

                    database.getEvenBeanDao().callBatchTasks(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            for (EventBean eventBean : cachedEventBeanList) {
                                database.getEvenBeanDao().create(eventBean);
                            }

                            if (!cachedEventBeanList.isEmpty()) {
                                cachedEventBeanList.clear();
                            }

                            return null;
                        }
                    });
                } catch (Exception e) {

                    AppLogger.d(Constants.LOGTAG, "P3 onPauseState() " + e.getMessage());
                }
            }
        }.start();
    }


    /**
     * Fetches all the data in the eventbean table.
     *
     * @return all stored events, or null if the query fails
     */
    public List<EventBean> getAllEvent() throws NullPointerException {
        // Stays null when the DAO lookup or the query fails; removeAllStoredEvents accepts that
        // null.
        List<EventBean> eventBeanList = null;
        try {
            eventBeanList = database.getEvenBeanDao().queryForAll();
        } catch (Exception e) {
            AppLogger.d(Constants.LOGTAG, "getAllEvent() " + e.getMessage());
        }
        return eventBeanList;
    }


    /**
     * Removes all events in the given list from the database.
     * Use only in case storing of new events is to be started from scratch.
     */
    public void removeAllStoredEvents(List<EventBean> eventList) {
        try {
            if (eventList != null) {
                // Issues one DELETE per event; removeEventByObject catches its own errors, so one
                // failed row does not stop the rest.
                for (EventBean event : eventList) {
                    removeEventByObject(event);
                }
            }
        } catch (Exception e) {
            AppLogger.d(Constants.LOGTAG, "removeAllStoredEvents() " + e.getMessage());
        }
    }

    /**
     * Resets all the data
     */
    public synchronized void clearData() {
        try {
            // The memory cache is emptied at once under the lock; the table itself is cleared
            // later on a worker thread.
            if (!mCachedEventBeanList.isEmpty()) {
                mCachedEventBeanList.clear();
            }
        } catch (Exception e) {
            AppLogger.d(Constants.LOGTAG, "clearData Exception= " + e.getMessage());
        }

        new Thread() {
            public void run() {
                super.run();
                setName("CLM onLogout clearing eventData Thread");
                try {
                    // Uses the no-argument getInstance, which is set by now because this object's
                    // constructor already created the database.
                    TableUtils.clearTable(AppDatabase.getInstance().getConnectionSource(), EventBean.class);
                } catch (Exception e) {

                    AppLogger.d(Constants.LOGTAG, "EventMgr.java : onLogOut() " + e.getMessage());
                }

            }
        }.start();
    }

    /**
     * Removes data from database with a particular ids.
     */
    public void removeEventById(int id) {
        try {
            // Deletes every row whose eventId equals id; the loop repeats that same delete once
            // for each matching row.
            List<EventBean> eventBeanArrayList = database.getEvenBeanDao().queryForEq("eventId", id);
            for (EventBean data : eventBeanArrayList) {
                DeleteBuilder<EventBean, String> deleteBuilder = database.getEvenBeanDao().deleteBuilder();
                deleteBuilder.where().eq("eventId",
                        data.getEventId());
                deleteBuilder.delete();
            }
        } catch (Exception e) {
            AppLogger.d(Constants.LOGTAG, "removeEventById() " + e.getMessage());
        }
    }

    /**
     * Removes the given event from the database.
     */
    public boolean removeEventByObject(EventBean eventBean) {
        // true means the delete ran without an exception, even if no row matched.
        boolean res = false;
        try {
            DeleteBuilder<EventBean, String> deleteBuilderForON1 = database.getEvenBeanDao().deleteBuilder();
            deleteBuilderForON1.where().eq("eventId",
                    eventBean.getEventId());
            deleteBuilderForON1.delete();

            res = true;
        } catch (Exception e) {
            AppLogger.d(Constants.LOGTAG, "removeEventByObject() " + e.getMessage());
        }
        return res;
    }
}
