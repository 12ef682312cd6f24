package com.sec.android.app.esd.homepage;

import c.a.d.d_2;

import com.sec.android.app.esd.utils.ShoppersDelightApplication;

final class MainActivityBooleanCallback implements d_2 {
  private final MainActivity activity;
  private final ShoppersDelightApplication application;

  private MainActivityBooleanCallback(MainActivity activity, ShoppersDelightApplication application) {
    this.activity = activity;
    this.application = application;
  }

  public static d_2 create(MainActivity activity, ShoppersDelightApplication application) {
    return new MainActivityBooleanCallback(activity, application);
  }

  @Override
  public void a(Object o) throws Exception {
    MainActivity.access$3200(activity, application, (Boolean) o);
  }
}
