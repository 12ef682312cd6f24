/*
 * Keeps one first-launch flag in a private shared preferences file, read and written through a
 * single editor created in the constructor.
 */
package com.sec.android.app.esd.ftu;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * used to store FirstTimeLaunch in shared preferences and accordingly used the info.
 */

public class FirstLaunchPrefs {

    private Context context;
    private int mode = Context.MODE_PRIVATE;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public FirstLaunchPrefs(Context context){
        this.context = context;
        this.preferences = this.context.getSharedPreferences("snow-intro-slider", mode);
        this.editor = preferences.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTimeLaunch){
        editor.putBoolean("IsFirstTimeLaunch", isFirstTimeLaunch);
        // apply() writes to disk asynchronously, while later reads see the new value at once.
        editor.apply();
    }

    public boolean isFirstTimeLaunch(){
        // A missing key reads as true, so a fresh install counts as a first launch.
        return preferences.getBoolean("IsFirstTimeLaunch", true);
    }
}
