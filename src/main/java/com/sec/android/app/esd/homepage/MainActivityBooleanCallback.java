/*
 * Adapts an RxJava Consumer to MainActivity, holding the activity and application so each emitted
 * value is passed on with them.
 */
package com.sec.android.app.esd.homepage;

import io.reactivex.functions.Consumer;

import com.sec.android.app.esd.utils.ShoppersDelightApplication;

final class MainActivityBooleanCallback implements Consumer {
  private final MainActivity activity;
  private final ShoppersDelightApplication application;

  private MainActivityBooleanCallback(MainActivity activity, ShoppersDelightApplication application) {
    this.activity = activity;
    this.application = application;
  }

  /**
   * Returns the plain Consumer type, so callers never see this class.
   */
  public static Consumer create(MainActivity activity, ShoppersDelightApplication application) {
    return new MainActivityBooleanCallback(activity, application);
  }

  @Override
  public void accept(Object o) throws Exception {
    // Each value is cast to Boolean, so a non-Boolean emission throws ClassCastException.
    MainActivity.access$3200(activity, application, (Boolean) o);
  }
}
