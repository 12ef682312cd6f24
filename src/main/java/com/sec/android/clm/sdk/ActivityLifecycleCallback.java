/*
 * Hooks an Analytics instance into the application's activity lifecycle and counts activities that
 * have started but not yet stopped. Create, start, pause and stop callbacks are forwarded to
 * Analytics, which records events or saves them. When the count falls to zero the app is treated
 * as backgrounded and cached events are sent: through a scheduled job on Android 6.0 and above, or
 * by a direct upload below it. Registration happens once per process, so later calls with another
 * Analytics are ignored.
 */
package com.sec.android.clm.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.sec.android.clm.sdk.logger.AppLogger;

class ActivityLifecycleCallback {
    /**
     * Static and checked inside a synchronized static method, so only the first call from any
     * thread adds the callbacks.
     */
    private static boolean registered = false;
    /**
     * For example, opening a second activity brings this to 2, the first stopping brings it to 1,
     * and the background case runs when it reaches 0.
     */
    private static int mActivityCount = 0;

    @TargetApi(14)
    public static synchronized void register(Application application, final Analytics mAnalytics) {
        if (application == null) {
            return;
        }

        //ICE_CREAM_SANDWICH
        if (Build.VERSION.SDK_INT < 14)
            return;

        if (!registered) {
            registered = true;
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    mAnalytics.activityCreated(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    mAnalytics.activityStarted(activity);

                    mActivityCount++;
                    if (mActivityCount >= 1) {
                        AppLogger.i("[CLM v4] ANALYTICS", "Application is in foreground");
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Pausing saves the in-memory events to the database, so they are kept even if
                    // the process ends while in the background.
                    mAnalytics.activityPaused();
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    mAnalytics.activityStopped(activity);

                    mActivityCount--;
                    // Clamped at zero so that a stop with no counted start cannot push the count
                    // negative and delay the next background transition.
                    if (mActivityCount < 0) {
                        mActivityCount = 0;
                    }

                    if (mActivityCount == 0) {
                        AppLogger.i("[CLM v4] ANALYTICS", "Application is in background");

                        //Android 6.0 and above
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Utility.scheduleJob(activity.getApplicationContext());
                        } else {
                            // Without a job, null service and parameters tell uploadCachedEvents
                            // to skip jobFinished.
                            mAnalytics.uploadCachedEvents(null, null);
                        }

                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }
}
