package com.sec.android.app.esd.utils.common;

import android.os.Message;
import android.support.v7.app.AppCompatActivity;

/**
 * when we create new activity which needs to listen for handler, we should extend this
 */

public abstract class ESDBaseActivity extends AppCompatActivity {
    /**
     * Called by ActivityHandler on the thread of its Looper, and only while the activity is still
     * reachable.
     */
    public abstract void handleMessage(Message msg);
}
