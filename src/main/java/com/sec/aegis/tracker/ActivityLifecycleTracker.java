/*
 * Turns application lifecycle callbacks into queued analytics events. Each activity and fragment
 * transition is enqueued on LogDispatcher, using the screen list's display name when it maps the
 * class name. The first resume after construction, or after a UI_HIDDEN trim, counts as a
 * foreground. A foreground starts a new session if the time spent in the background went past the
 * configured timeout, then stops the payload send timer. A UI_HIDDEN trim records when the app
 * went to the background and starts that timer. The callbacks share sessionStarted and
 * backgroundedAt, and they fire only after getInstance has built the instance, because the
 * constructor registers them.
 */
package com.sec.aegis.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.sec.aegis.beans.AppTrackerBean;
import com.sec.aegis.beans.AppTrackerBean.ScreenName;
import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.constants.Defaults;
import com.sec.aegis.payload.ConfigController;
import com.sec.aegis.payload.LogDispatcher;
import com.sec.aegis.utils.AegisLog;
import com.sec.aegis.utils.AppTrackerProvider;
import com.sec.aegis.utils.NetworkUtils;
import com.sec.aegis.utils.service.PayloadSendScheduler;

import java.util.HashMap;
import java.util.List;

/**
 * Registers itself with the application to track activity and fragment lifecycle events
 * and the app moving between foreground and background.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Lazily created by getInstance; one tracker per process.
     */
    private static ActivityLifecycleTracker instance = null;
    private static final String logTag = ActivityLifecycleTracker.class.getSimpleName();
    private LogDispatcher eventReporter = null;
    private Context context = null;
    /**
     * Epoch millis of the last UI_HIDDEN trim, or 0 when no background time is pending;
     * onAppForegrounded skips the timeout check at 0.
     */
    private Long backgroundedAt = 0L;

    private AppTrackerBean appTracker;
    ConfigController configStore;
    /**
     * Read once in the constructor; onAppForegrounded takes the session timeout from this object.
     */
    GetConfigBean config;
    /**
     * True from the first resume until the next UI_HIDDEN trim, so later resumes in the same
     * visible period do not repeat the foreground handling.
     */
    boolean sessionStarted = false;

    private ActivityLifecycleTracker(Context context) {
        this.context = context;
        this.configStore = ConfigController.getInstance(context);
        config = configStore.getConfig();
        // The cast lets callers pass either the Application itself or any context belonging to it.
        Application application = context instanceof Application ? (Application) context : (Application) context.getApplicationContext();
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);

            application.registerComponentCallbacks(this);
        }
        eventReporter = LogDispatcher.getInstance(context);
        // A session is opened at construction, so the first foreground (backgroundedAt still 0)
        // opens no second one.
        NetworkUtils.startNewSession(context);
        // May be null; both event builders check before reading the screen list.
        appTracker = AppTrackerProvider.getAppTracker();
        AegisLog.debug(logTag, "ActivityLifeCycle has been Initialized");
    }

    /*
     * Returns Object of ActivityLifeCycle Class (type: singleton)
     */
    public static synchronized ActivityLifecycleTracker getInstance(Context mContext) {
        // Synchronized so concurrent first calls build and register only one tracker; the context
        // passed on later calls is ignored.
        if (instance == null) {
            instance = new ActivityLifecycleTracker(mContext);
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity anActivity, Bundle aSavedInstanceState) {
        String activityName = anActivity.getComponentName().getClassName();
        AegisLog.debug(logTag, activityName + "  onActivityCreated");
        trackActivityEvent("ACTIVITY_CREATE", activityName);
        // Done on create, so every FragmentActivity gets its own fragment listener; other activity
        // types report no fragment events.
        registerFragmentCallbacks(anActivity);
    }

    @Override
    public void onActivityStarted(Activity anActivity) {
        String activityName = anActivity.getComponentName().getClassName();
        AegisLog.debug(logTag, activityName + "  onActivityStarted");
        trackActivityEvent("ACTIVITY_START", activityName);
    }

    @Override
    public void onActivityResumed(Activity anActivity) {
        String activityName = anActivity.getComponentName().getClassName();
        AegisLog.debug(logTag, activityName + "  onActivityResumed");
        trackActivityEvent("ACTIVITY_RESUME", activityName);
        // Only the first resume since construction or since the last UI_HIDDEN trim triggers
        // onAppForegrounded.
        if(!sessionStarted) {
            sessionStarted = true;
            onAppForegrounded();
        }
    }

    @Override
    public void onActivityPaused(Activity anActivity) {
        String activityName = anActivity.getComponentName().getClassName();
        AegisLog.debug(logTag, activityName + "  onActivityPaused");
        trackActivityEvent("ACTIVITY_PAUSE", activityName);
    }

    @Override
    public void onActivityStopped(Activity anActivity) {
        String activityName = anActivity.getComponentName().getClassName();
        AegisLog.debug(logTag, activityName + "  onActivityStopped");
        trackActivityEvent("ACTIVITY_STOP", activityName);
    }

    @Override
    public void onActivitySaveInstanceState(Activity anActivity, Bundle aOutState) {}

    @Override
    public void onActivityDestroyed(Activity anActivity) {
        String activityName = anActivity.getComponentName().getClassName();
        AegisLog.debug(logTag, activityName + "  onActivityDestroyed");
        trackActivityEvent("ACTIVITY_DESTROY", activityName);
    }

    private void registerFragmentCallbacks(Activity anActivity) {
        // Captured as final so every fragment event from this listener names the hosting
        // activity's class.
        final String className = anActivity.getComponentName().getClassName();
        if(anActivity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) anActivity).getSupportFragmentManager();
            // The true flag asks FragmentManager to report child fragments nested inside fragments
            // as well.
            fm.registerFragmentLifecycleCallbacks(
                    new FragmentManager.FragmentLifecycleCallbacks() {
                        @Override
                        public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle fBundle) {
                            AegisLog.debug(logTag, " " + f.getClass().getName() + "  onFragmentCreated");
                            trackFragmentEvent("FRAGMENT_CREATE", className, f.getClass().getName());
                        }

                        @Override
                        public void onFragmentAttached(FragmentManager fm, Fragment f, Context fContext) {
                            AegisLog.debug(logTag, " " + f.getClass().getName() + "  onFragmentAttached");
                            trackFragmentEvent("FRAGMENT_ATTACH", className, f.getClass().getName());
                        }

                        @Override
                        public void onFragmentResumed(FragmentManager fm, Fragment f) {
                            AegisLog.debug(logTag, " " + f.getClass().getName() + "  onFragmentResumed");
                            trackFragmentEvent("FRAGMENT_RESUME", className, f.getClass().getName());
                        }

                        @Override
                        public void onFragmentPaused(FragmentManager fm, Fragment f) {
                            AegisLog.debug(logTag, " " + f.getClass().getName() + "  onFragmentPaused");
                            trackFragmentEvent("FRAGMENT_PAUSE", className, f.getClass().getName());
                        }

                        @Override
                        public void onFragmentStopped(FragmentManager fm, Fragment f) {
                            AegisLog.debug(logTag, " " + f.getClass().getName() + "  onFragmentStopped");
                            trackFragmentEvent("FRAGMENT_STOP", className, f.getClass().getName());
                        }

                        @Override
                        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                            AegisLog.debug(logTag, " " + f.getClass().getName() + "  onFragmentDestroyed");
                            trackFragmentEvent("FRAGMENT_DESTROY", className, f.getClass().getName());
                        }

                        @Override
                        public void onFragmentDetached(FragmentManager fm, Fragment f) {
                            AegisLog.debug(logTag, " " + f.getClass().getName() + "  onFragmentDetached");
                            trackFragmentEvent("FRAGMENT_DETACH", className, f.getClass().getName());
                        }
                    }, true);
        }
    }

    /**
     * Puts VIEW as the display name of the first ScreenName whose activityName equals the class
     * name, otherwise the raw class name; for example an entry mapping com.app.MainActivity to
     * "Home" gives VIEW "Home".
     */
    private void trackActivityEvent(final String type, final String name) {
        // Rebuilt per event so the current values of the mutable Defaults statics are sent, in the
        // order apiKey, "SDK", source.
        String[] keyList = {Defaults.apiKey, "SDK", Defaults.DEFAULT_SOURCE};
        HashMap<String, String> payloadMap = new HashMap<String, String>();
        List<ScreenName> screenNames = null;

        if(appTracker != null)
            screenNames = appTracker.getScreenList();

        if(screenNames != null)
            for (ScreenName screen_name : screenNames)
                if (screen_name != null && screen_name.getActivityName().equals(name)) {
                    payloadMap.put("VIEW", screen_name.getName());
                    eventReporter.enqueue(type, keyList, payloadMap);
                    return;
                }

        payloadMap.put("VIEW", name);
        eventReporter.enqueue(type, keyList, payloadMap);

    }

    /**
     * Resolves the activity and fragment names independently against the same screen list and
     * enqueues one event with both.
     */
    private void trackFragmentEvent(final String type, final String activityName, final String fragmentName) {
        String[] keyList = {Defaults.apiKey, "SDK", Defaults.DEFAULT_SOURCE};
        HashMap<String, String> payloadMap = new HashMap<String, String>();
        List<ScreenName> screenNames = null;

        if(appTracker != null)
            screenNames = appTracker.getScreenList();

        if(screenNames != null) {
            // Start from the raw class names so whichever side has no matching entry keeps its
            // class name.
            String activity_name = activityName;
            String fragment_name = fragmentName;

            for (ScreenName screen_name : screenNames)
                if (screen_name != null && screen_name.getActivityName().equals(activityName)) {
                    activity_name = screen_name.getName();
                    break;
                }

            // Fragment classes are also matched against getActivityName, so a screen entry for a
            // fragment stores the fragment class name in that field; with only
            // "MainActivity"→"Home" listed, ACTIVITY_NAME is "Home" and FRAGMENT_NAME stays the
            // raw fragment class.
            for (ScreenName screen_name : screenNames)
                if (screen_name != null && screen_name.getActivityName().equals(fragmentName)) {
                    fragment_name = screen_name.getName();
                    break;
                }

            payloadMap.put("ACTIVITY_NAME", activity_name);
            payloadMap.put("FRAGMENT_NAME", fragment_name);
            eventReporter.enqueue(type, keyList, payloadMap);
            return;
        }

        // With no screen list, both raw class names are sent.
        payloadMap.put("ACTIVITY_NAME", activityName);
        payloadMap.put("FRAGMENT_NAME", fragmentName);
        eventReporter.enqueue(type, keyList, payloadMap);

    }

    /*
    * Level TRIM_MEMORY_UI_HIDDEN signals that the application's UI is no longer visible,
    * which is treated as the app moving to the background.
    * */

    @Override
    public void onTrimMemory(int level) {
        // Tells the app is out of focus
        if(level == TRIM_MEMORY_UI_HIDDEN) {
            // Only TRIM_MEMORY_UI_HIDDEN is handled, and other trim levels are ignored; clearing
            // the flag makes the next resume count as a return to the foreground.
            sessionStarted = false;
            onAppBackgrounded();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration aNewConfig) {}

    @Override
    public void onLowMemory() {}

    private void onAppBackgrounded() {
        // Setting the time when the screen went to background
        // So we can calculate the time interval later
        AegisLog.debug(logTag, "onAppBackgrounded Called");
        // Consumed and reset to 0 by onAppForegrounded.
        backgroundedAt = System.currentTimeMillis();

        //Start SendPayload Timer.
        PayloadSendScheduler.startSendPayloadTimer(context);
    }

    /**
     * Stops the payload send timer on every call, even when no background timestamp was recorded.
     */
    private void onAppForegrounded() {
        // Need to check how much time we were in background
        AegisLog.debug(logTag, "onAppForegrounded Called");
        // Zero here means no UI_HIDDEN trim since the last foreground, for example the first
        // resume after startup, so the session timeout check is skipped.
        if(backgroundedAt != 0L) {
            Long now = System.currentTimeMillis();
            final Long timeInBackground = now - backgroundedAt;
            // Reset so a later foreground without a new background trim skips the timeout check.
            backgroundedAt = 0L;

            // Session timeout is configured in minutes
            int session_timeout = (Integer.parseInt(config.getSdk().getSessionTimeout())) * 60 * 1000;

            // The timeout is configured in minutes: "30" becomes 30*60*1000 = 1,800,000 ms, so
            // 2,000,000 ms in the background opens a new session and 1,000,000 ms keeps the
            // current one.
            if (timeInBackground > session_timeout) {
                // Start a new session
                AegisLog.debug(logTag, "Creating new SessionID, Application was in background for: " + timeInBackground + " which is more than session timeout: " + session_timeout);
                NetworkUtils.startNewSession(context);
            }
        }

        //Stop SendPayload Timer.
        PayloadSendScheduler.stopSendPayloadTimer();
    }

}
