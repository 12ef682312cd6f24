/*
 * Activity that hosts ProfileMainHelper. It builds the helper once in onCreate, asks it to refresh
 * on later resumes, and passes it every activity result. The helper gets this activity and an
 * ActivityHandler bound to it.
 */
package com.sec.android.app.esd.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.samsungmall.R;
import com.sec.android.app.esd.utils.common.ActivityHandler;
import com.sec.android.app.esd.utils.common.ESDBaseActivity;

/**
 * The settings list: the profile panel (greeting, picture, sign in, edit profile) over the menu
 * rows that ProfileMainHelper fills. Login and edit results come back here and go to the helper.
 */
public class SettingMainScreen extends ESDBaseActivity {

    private ProfileMainHelper profileHelper;
    /**
     * True until the first onResume, which comes right after onCreate and needs no refresh.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main_screen);
        findViewById(R.id.settings_backkey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        profileHelper = new ProfileMainHelper(this, new ActivityHandler(this));
        profileHelper.onCreateProfile();
    }

    /**
     * After a return to this screen the rows are refreshed (wishlist count) and the panel is
     * rebuilt if the login state changed meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreateProfile, which has just built the list, so only later
        // returns refresh it.
        if (!firstResume) {
            profileHelper.refreshProfileListData();
        }
        firstResume = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, so the helper sees every result, whatever its request code.
        profileHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The helper's LOGIN_SUCCESSFULL needs nothing more here: the panel refreshes itself.
     */
    @Override
    public void handleMessage(Message msg) {
    }
}
