/*
 * Runs a scheduled job on API 21 and above. When the job starts, it initializes the SDK if that
 * has not happened yet. It then passes itself and the job parameters to Analytics to upload cached
 * events.
 */
package com.sec.android.clm.sdk.moengage;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.sec.android.clm.sdk.Analytics;
import com.sec.android.clm.sdk.ClmApiMain;
import com.sec.android.clm.sdk.logger.AppLogger;

@TargetApi(21)
public class CLMJobService extends JobService {
  @Override
  public boolean onStartJob(JobParameters params) {
    AppLogger.d("[CLM v4] ANALYTICS","CLMJobService - onStartJob");

    try {
      // When the job starts before the SDK is set up, init runs with empty strings and zero, so
      // the upload call always follows an initialization.
      if (!ClmApiMain.isIsInitialized()){
        ClmApiMain.init(getApplicationContext(), "", "", 0);
      }
      Analytics.getAnalyticsObj().uploadCachedEvents(this, params);
    } catch (Exception e) {
      AppLogger.printStacktrace (e);
    }

    // True tells the system the job is still running after this method returns, even when an
    // exception was caught above.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    AppLogger.d("[CLM v4] ANALYTICS","CLMJobService - onStopJob");
    // True asks the system to reschedule the job after it is stopped.
    return true;
  }
}
