/*
 * Gates first use of the app behind two agreement checkboxes and a phone-state and camera
 * permission request. onCreate underlines the terms and privacy links, which open OutLinkActivity
 * through openOutLink, and wires the checkboxes so Next is enabled only while both are ticked. The
 * first Next tap requests the permissions; the result either records the first launch as done and
 * starts SplashScreen, opens PermissionDeniedActivity, or closes the app with a toast. Later taps
 * skip the request and go straight to SplashScreen. onResume closes the screen once the first
 * launch has been recorded, and otherwise re-enables Next from the boxes' current state.
 */
package com.sec.android.app.esd.ftu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.samsungmall.R;
import com.sec.android.app.esd.checkout.OutLinkActivity;
import com.sec.android.app.esd.homepage.SplashScreen;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.PermissionUtils;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

/**
 * prompts user to accept the terms and condition and Tos of use
 */
public class UserAgreementActivity extends AppCompatActivity {

    private TextView nextButton;
    /**
     * Both flags start true, and onResume sets them from the current state of the two boxes
     * before deciding whether to enable Next.
     */
    private  boolean termsChecked =true;
    private  boolean tosChecked =true ;
    /**
     * False until the first Next tap; after that, taps skip the permission request and record the
     * first launch directly.
     */
    private  boolean nextPressed ;
    private Activity activity ;

    @Override
    protected void onResume() {
        AnalyticsLogger.logScreen(getApplicationContext(),"USER_AGREEMENT");
        super.onResume();
        // After the flag was cleared by a grant or a second Next tap, coming back here just closes
        // the screen.
        if (!new FirstLaunchPrefs(this).isFirstTimeLaunch()) {
            finish();
        }
        else {
            // Reads the boxes' live state rather than trusting the flags; this branch only enables
            // Next and leaves its text color and arrow as they are.
            termsChecked = ((CheckBox) findViewById(R.id.tc_agree)).isChecked();
            tosChecked = ((CheckBox) findViewById(R.id.tos_agree)).isChecked();
            // Check whether user have agreed terms and condition or not.
            // If yes then enable the next button.
            if (termsChecked && tosChecked) {
                nextButton.setEnabled(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        nextPressed = false;
        super.onDestroy();
    }

    /**
     * method to open the terms or privacy outlink.
     */
    public void openOutLink(String type){

        Intent intent;
         intent = new Intent(UserAgreementActivity.this, OutLinkActivity.class);
        // On click of TC open TC page.
        if (type.equalsIgnoreCase("TERMS_CONDITIONS")) {
            AnalyticsLogger.logEvent(getApplicationContext(),
                    "TERMS_CONDITIONS","USER_AGREEMENT");
            intent.putExtra("pcp_outlink_type",
                    "outlink_about");
            String url = ShopperDelightUtility.getMicrositeUrl("terms_conditions");
            if (url != null) {
                intent.putExtra("terms_conditions", url);
            }
        }else if (type.equalsIgnoreCase("PRIVACY_POLICY")){
            intent.putExtra("pcp_outlink_type",
                    "outlink_about_policy");
            AnalyticsLogger.logEvent(getApplicationContext(),
                    "PRIVACY_POLICY","USER_AGREEMENT");
            String url = ShopperDelightUtility.getMicrositeUrl("privacy_policy");
            if (url != null) {
                intent.putExtra("privacy_policy", url);
            }
        }

        // The analytics event has already been logged when offline; only the activity start is
        // replaced by a toast.
        if(!ShopperDelightUtility.isNetworkConnected()) {
            ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again),
                    Toast.LENGTH_SHORT);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_aggreement);

        TextView tC = (TextView)findViewById(R.id.terms_conditions);
        // OR-ing the flag keeps the view's existing paint flags while adding the underline.
        tC.setPaintFlags(tC.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        tC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOutLink("TERMS_CONDITIONS");
            }
        });

        TextView privacyPolicy = (TextView)findViewById(R.id.privacy_conditions);
        privacyPolicy.setPaintFlags(privacyPolicy.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOutLink("PRIVACY_POLICY");
            }
        });

        nextButton = (TextView)findViewById(R.id.termsbtn_next);
        // Kept so the anonymous click listener below can pass the activity, since this inside it
        // refers to the listener.
        activity = this;

        // On Click of the next permission will popup for ftu.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next is disabled on every tap so it cannot fire twice. It comes back when a box
                // is re-ticked or when onResume finds both boxes ticked, for instance when the
                // activity resumes after the permission prompt.
                nextButton.setEnabled(false);
                AnalyticsLogger.logEvent(getApplicationContext(),
                        "FTU_TERMS_CONDITIONS_NEXT","USER_AGREEMENT");
                if (!nextPressed){
                    nextPressed = true;
                    // The answer is acted on in onRequestPermissionsResult only under
                    // PermissionUtils.REQUEST_READPHONE_STATE_AND_CAMERA.
                    PermissionUtils.requestPhoneStateAndCameraPermissions(activity);
                }else {
                    // This path clears the first-launch flag without looking at any permission
                    // result, so onResume would finish this screen on return.
                    new FirstLaunchPrefs(UserAgreementActivity.this).setFirstTimeLaunch(false);
                    Intent launchIntent = new Intent(UserAgreementActivity.this, SplashScreen.class);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(launchIntent);
                }
            }
        });

        // Check whether user have checked the terms and condition check box.
        // If then enable the next button of user agreement page and proceed further.
        final CheckBox termsAgree = findViewById(R.id.tc_agree);
        termsAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticking terms enables Next only if terms of use is already ticked; for example,
                // ticking terms first leaves Next disabled until the second box is ticked.
                // Unticking either box always disables Next and switches to the disabled color and
                // arrow.
                if (termsAgree.isChecked()) {
                    termsChecked = true;
                    if (tosChecked && termsChecked) {
                        nextButton.setEnabled(true);
                        nextButton.setTextColor(-651877083);
                        nextButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.tw_ic_arrow_next,0);
                    }
                } else {
                    termsChecked = false;
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(1009067301);
                    nextButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.tw_ic_arrow_next_disable,0);
                }
            }
        });

        // Checks whether the user have checked the terms of use checkBox or not.
        // If yes then enable the next button.
        final CheckBox tosAgree = findViewById(R.id.tos_agree);
        tosAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the terms handler with the roles swapped; the enabled and disabled
                // colors and arrows must stay the same as there.
                if (tosAgree.isChecked()) {
                    tosChecked = true;
                    if (tosChecked && termsChecked) {
                        if(termsChecked) {
                            nextButton.setEnabled(true);
                            nextButton.setTextColor(-651877083);
                            nextButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.tw_ic_arrow_next,0);
                        }
                    }
                } else {
                    tosChecked = false;
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(1009067301);
                    nextButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.tw_ic_arrow_next_disable,0);
                }
            }
        });
    }

    /**
     * Get presented with the permission Popup and perform action according to the user interaction.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Other request codes go to the superclass.
        if (requestCode == PermissionUtils.REQUEST_READPHONE_STATE_AND_CAMERA) {
            AnalyticsLogger.logPermissionResult(PermissionUtils.REQUEST_READPHONE_STATE_AND_CAMERA, getApplicationContext(),"USER_AGREEMENT");
            // Only the first entry of grantResults decides the outcome; an empty array, as when
            // the request is interrupted, falls through to the denied branches.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new FirstLaunchPrefs(UserAgreementActivity.this).setFirstTimeLaunch(false);
                Intent launchIntent = new Intent(UserAgreementActivity.this,SplashScreen.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(launchIntent);
            }else if (!PermissionUtils.shouldShowPhoneStateRationale(this)){
                startActivity(new Intent(this,PermissionDeniedActivity.class));
            }else {
                ShopperDelightUtility.showToast(getString(R.string.peemissions_denied_close_app),
                        Toast.LENGTH_SHORT);
                finishAffinity();
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
