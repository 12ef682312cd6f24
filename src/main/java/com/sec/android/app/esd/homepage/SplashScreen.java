/*
 * Picks the first real screen on every launch, starts it, and closes itself at once, so its layout
 * shows only briefly.
 */
package com.sec.android.app.esd.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.samsungmall.R;
import com.sec.android.app.esd.ftu.FirstLaunchPrefs;
import com.sec.android.app.esd.ftu.UserAgreementActivity;
import com.sec.android.app.esd.utils.AppPreferences;

/**
 * The launcher and first-launch gate: while FirstLaunchPrefs says this is the first launch, the
 * user agreement comes first (it clears the flag and comes back here); after that the app goes
 * on to the home screen.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        Intent intent;
        if (new FirstLaunchPrefs(this).isFirstTimeLaunch()) {
            intent = new Intent(this, UserAgreementActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
            // A downloaded React Native bundle is used in place of the built-in one.
            if (new AppPreferences().getBundleName() != null)
                intent.putExtra("ReactBundleName", "index.reactnative.bundle");
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
