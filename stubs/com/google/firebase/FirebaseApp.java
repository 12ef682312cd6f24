// Stand-in for Firebase's FirebaseApp (firebase-common with these APIs is not served): keeps the
// application context. Like the real one, which starts itself through a content provider, it
// starts on first use without initializeApp.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

/**
 * No FirebaseOptions are read, so initializeApp never returns null here, unlike Firebase's, which
 * returns null when the app's resources hold none.
 */
public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        return instance != null ? instance : initializeApp(ActivityThread.currentApplication());
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
