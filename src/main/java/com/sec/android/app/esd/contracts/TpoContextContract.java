/*
 * Holds the content URIs of the TPO context provider: one base URI and two paths built on it, one
 * for context events and one for the event snapshot.
 */
package com.sec.android.app.esd.contracts;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TpoContextContract {

    /**
     * Both nested URIs are appended to this one, so changing it moves both.
     */
    public static final Uri contentUri = Uri.parse("content://com.samsung.android.rubin.context.tpocontext");

    public static final class TpoEventColumns implements BaseColumns {
        /**
         * Tpo context provider interface
         */
        public static final Uri eventUri = Uri.withAppendedPath(contentUri, "tpo_context_event");

        /**
         * Tpo context snapshot provider interface
         */
        public static final Uri snapshotUri = Uri.withAppendedPath(contentUri, "tpo_context_event/snapshot");
    }
}
