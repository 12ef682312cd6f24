/*
 * Static access to one private preferences file used across the app; the class holds no state of
 * its own.
 */
package com.sec.android.app.esd.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {


    /**
     * All keys share the private "shoppersdelight" file. The application context must already be
     * set.
     */
    public static SharedPreferences getPreferences(){
        // Looked up on every call; the platform returns the same cached object for the same file
        // name.
        return ShoppersDelightApplication.getAppContext().getSharedPreferences("shoppersdelight",
                Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value){
        // A null value removes the key, as SharedPreferences.Editor.putString does.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        // apply() writes to disk asynchronously, but the value can be read back at once.
        editor.apply();
    }

}
