/*
 * Forwards each message to an ESDBaseActivity that is held only weakly, so a queued message never
 * keeps a finished activity from being collected. Once the activity is gone, only the base Handler
 * sees the message.
 */
package com.sec.android.app.esd.utils.common;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * This class which encloses handler message with weak reference.
 */

public class ActivityHandler extends Handler {
    private final WeakReference<ESDBaseActivity> activityRef;

    public ActivityHandler(ESDBaseActivity activity) {
        activityRef = new WeakReference<ESDBaseActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        final ESDBaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.handleMessage(msg);
        }
        super.handleMessage(msg);
    }
}
