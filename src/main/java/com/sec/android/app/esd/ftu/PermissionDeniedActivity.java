/*
 * Shows a single dialog listing the missing permissions as titled system icons, then waits. The
 * answer either opens app settings for a result or closes the screen, and coming back from
 * settings closes it too. No layout is set; the dialog is its whole UI.
 */
package com.sec.android.app.esd.ftu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;

import com.samsungmall.R;
import com.sec.android.app.esd.textsearch.DialogHelper;
import com.sec.android.app.esd.utils.PermissionUtils;

import java.util.ArrayList;

/**
 * Shown when a permission was refused for good. The "FROM" extra tells which screen gave up and
 * so which permissions are missing: VIEWFINDER and CAMERA need camera and storage, GALLERY
 * storage, LOGIN contacts; without it the phone permission is missing. SETTINGS opens the app's
 * settings page; either answer closes this screen.
 */
public class PermissionDeniedActivity extends Activity {

    /**
     * Request code used only to recognise the return from the settings page in onActivityResult.
     */
    private static final int SETTINGS_REQUEST = 108;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null or unknown FROM falls through to the phone permission branch. The string literals
        // sit on the left of equals, so a null extra does not throw.
        String from = getIntent().getStringExtra("FROM");
        ArrayList<TitleIcon> permissions = new ArrayList<>();
        if ("VIEWFINDER".equals(from) || "CAMERA".equals(from)) {
            permissions.add(new TitleIcon(getString(R.string.permission_camera),
                    ContextCompat.getDrawable(this, android.R.drawable.ic_menu_camera)));
            permissions.add(new TitleIcon(getString(R.string.permission_storage),
                    ContextCompat.getDrawable(this, android.R.drawable.ic_menu_gallery)));
        } else if ("GALLERY".equals(from)) {
            permissions.add(new TitleIcon(getString(R.string.permission_storage),
                    ContextCompat.getDrawable(this, android.R.drawable.ic_menu_gallery)));
        } else if ("LOGIN".equals(from)) {
            permissions.add(new TitleIcon(getString(R.string.permission_contacts),
                    ContextCompat.getDrawable(this, android.R.drawable.ic_menu_myplaces)));
        } else {
            permissions.add(new TitleIcon(getString(R.string.permission_phone),
                    ContextCompat.getDrawable(this, android.R.drawable.ic_menu_call)));
        }
        // The listener gets a Message. Only BUTTON_POSITIVE opens settings, and every other what
        // value, such as a cancel, finishes the activity.
        new DialogHelper(this).showPermissionDeniedDialog(getString(R.string.cancel),
                getString(R.string.settings), permissions, new DialogHelper.AlertDialogListener() {
                    @Override
                    public void calledOnAlertDialogResponse(Message message) {
                        if (message.what == DialogInterface.BUTTON_POSITIVE) {
                            PermissionUtils.openAppSettings(PermissionDeniedActivity.this, SETTINGS_REQUEST);
                        } else {
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes whatever resultCode the settings page returns, without checking whether the
        // permission was granted, so the screen never stays open after the user comes back.
        if (requestCode == SETTINGS_REQUEST) {
            finish();
        }
    }
}
