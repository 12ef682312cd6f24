/*
 * Verifies a mobile number with a one-time code, then signs the user into an account and registers
 * the device. requestOtp starts the SMS Retriever and then registerMobile sends the number. A
 * broadcast with action OTP_RECEIVED fills the code field, and the submit button's current label
 * decides whether a tap verifies the code or requests a new one. A verify response of 900 calls
 * startSamsungLogin, onActivityResult handles request codes 100 and 500, and the access token from
 * a successful 500 drives registerDevice. attemptsLeft, otpFailed and progressDialog are shared by
 * all steps; abandoning ends with result 2000, success with -1.
 */
package com.sec.android.app.esd.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.samsungmall.R;
import com.sec.android.app.esd.aegis.AegisInitializer;
import com.sec.android.app.esd.ftu.FirstLaunchPrefs;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.LoadingDialog;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.common.NetworkChecks;
import com.sec.android.clm.sdk.ClmApiMain;

public class ProfileOTPScreen extends AppCompatActivity {
    private TextView mobileText = null;
    private Button submitButton = null;
    private EditText otpField;
    /**
     * True when launched with the ISFROMEDIT extra; then the skip button is hidden and running out
     * of attempts closes the screen with result 2000.
     */
    private boolean fromEdit = false;
    private ProfileUtility samsungAccount = null;
    /**
     * Set only from the access_token extra of a request-code-500 result; registerDevice refuses to
     * run while it is null.
     */
    private String accessToken;
    /**
     * Becomes true after the first verify response of 1000 and is never reset; it makes
     * decrementAttempts show the error state and lets an emptied field relabel the button
     * request_again.
     */
    private boolean otpFailed = false;
    /**
     * Counts down once per registerMobile response and once per rejected code, stopping at zero;
     * at zero every request path shows an error toast instead of sending.
     */
    private int attemptsLeft = 10;
    /**
     * Replaced by each step that opens a loading dialog, so dismissProgress always acts on the
     * most recent one.
     */
    private LoadingDialog progressDialog = null;
    /**
     * Kept in a field, unlike the other clients, because its own handler calls login on it when a
     * 500 message arrives.
     */
    private ProfileApiClient registrationRequest = null;


    @Override
    protected void onResume() {
        super.onResume();
        // Running this check in onResume repeats it on every return to the foreground, not only at
        // launch; the screen closes whenever NetworkChecks.isMobileNetwork returns false.
        if (!NetworkChecks.isMobileNetwork(this)) {
            finish();
        } else
            AnalyticsLogger.logScreen(getApplicationContext(), "OTP_SCREEN");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_otp);

        samsungAccount = new ProfileUtility(ProfileOTPScreen.this);
        // Registered before any request is made so a code broadcast is caught from the start;
        // onDestroy undoes this.
        registerOtpReceiver();
        fromEdit = getIntent().getBooleanExtra("ISFROMEDIT", false);
        mobileText = findViewById(R.id.otp_mobile_et);
        otpField = findViewById(R.id.otp_et);
        otpField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit restores the normal text color that decrementAttempts replaces with the
                // error color.
                otpField.setTextColor(Color.parseColor("#252525"));
                // The button label is the state the submit handler reads: non-blank text selects
                // confirm, while a blank field switches to request_again only after a failure,
                // otherwise the previous label stays.
                if (otpField.getText().toString().trim().length() > 0)
                    submitButton.setText(getString(R.string.confirm));
                else {
                    if (otpFailed)
                        submitButton.setText(getString(R.string.request_again));
                }
            }


            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        findViewById(R.id.otp_getOTP_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate as the request_again branch of the submit button and as
                // registerMobile: with no attempts left nothing is sent, and in edit mode the
                // screen also closes with result 2000.
                if (attemptsLeft == 0) {
                    if (fromEdit) {
                        ShopperDelightUtility.showToast(view.getContext().getString(R.string.edit_error_msg_verfication), Toast.LENGTH_SHORT);
                        ProfileOTPScreen.this.setResult(2000);

                        ProfileOTPScreen.this.finish();
                    }
                    ShopperDelightUtility.showToast(view.getContext().getString(R.string.error_msg_verfication), Toast.LENGTH_SHORT);
                } else {
                    String mobile = getIntent().getStringExtra("MobileNo").trim();
                    requestOtp(mobile);
                }


            }
        });

        String s = getIntent().getStringExtra("MobileNo").trim();
        // Assumes at least ten characters and splits the first ten into five and five, e.g.
        // 0123456789 is shown as +91-01234-56789 with the digits underlined.
        String resultString = s.substring(0, 5) + "-" + s.substring(5, 10);
        String text = "<font color='#545454'>+91-</font><u><font color='#252525'>" + resultString + "</font></u>";

        // Html.fromHtml with a flags argument exists from API level 24; older releases use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mobileText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            mobileText.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
        }


        submitButton = findViewById(R.id.otp_submit_btn);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dispatch compares the label with the localized strings, so confirm verifies the
                // typed code and request_again asks for a new one; any other label does nothing.
                if (submitButton.getText().equals(getString(R.string.confirm))) {
                    AnalyticsLogger.logEvent(getApplicationContext(), "CONFIRM_OTP_EVENT", "OTP_SCREEN");
                    verifyOtp();
                } else if (submitButton.getText().equals(getString(R.string.request_again))) {
                    if (attemptsLeft == 0) {
                        if (fromEdit) {
                            ShopperDelightUtility.showToast(view.getContext().getString(R.string.edit_error_msg_verfication), Toast.LENGTH_SHORT);
                            ProfileOTPScreen.this.setResult(2000);
                            ProfileOTPScreen.this.finish();
                        }
                        ShopperDelightUtility.showToast(view.getContext().getString(R.string.error_msg_verfication), Toast.LENGTH_SHORT);
                    } else {
                        AnalyticsLogger.logEvent(getApplicationContext(), "REQUESTAGAIN_OTP_EVENT", "OTP_SCREEN");
                        String mobile = getIntent().getStringExtra("MobileNo").trim();
                        requestOtp(mobile);
                    }


                }

            }
        });
        findViewById(R.id.mobile_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without setting a result, unlike the back key and skip, which both report
                // 2000.
                finish();
            }
        });
        findViewById(R.id.otp_page_title_backkey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileOTPScreen.this.setResult(2000);
                finish();

            }


        });

        findViewById(R.id.skip_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(getApplicationContext(), "REQUEST_OTP_SKIP_EVENT", "OTP_SCREEN");
                setResult(2000);
                finish();
            }
        });

        // INVISIBLE rather than GONE keeps the skip button's space in the layout while preventing
        // skipping in edit mode.
        if (fromEdit)
            findViewById(R.id.skip_login).setVisibility(View.INVISIBLE);

    }

    /**
     * Fades the view from fully transparent to opaque over one second.
     */
    private void fadeIn(View v) {
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(1000);
        v.startAnimation(alphaAnim);
    }


    /**! Method to start Samsung Login with Samsung Account in Device */
    private void startSamsungLogin(Context context, String s) {
        // The dialog opened here stays up through the account steps and registerDevice and is
        // closed by their failure paths or on completion.
        progressDialog = new LoadingDialog(this);
        progressDialog.show(getString(R.string.load_samsung_account), false);
        // Without an existing account, the add-account action must resolve to an installed
        // activity; if nothing handles it, the flow ends with a failure toast and result 2000.
        if (!ProfileUtility.hasSamsungAccount()) {
            Intent addAccountIntent = new Intent("com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT");
            if (addAccountIntent.resolveActivity(context.getPackageManager()) != null) {
                samsungAccount.addSamsungAccount();
            } else {
                dismissProgress();
                ShopperDelightUtility.showToast(context.getString(R.string.samsung_login_failed), Toast.LENGTH_SHORT);
                setResult(2000);
                ProfileOTPScreen.this.finish();
            }
        } else {
            samsungAccount.requestAccessToken();
        }

    }


    private void requestOtp(String mobile) {
        // Start listening for the verification SMS before requesting it
        Task<Void> task = SmsRetriever.getClient(ProfileOTPScreen.this).startSmsRetriever();
        // Success and failure both go on to registerMobile, so a device where the retriever cannot
        // start still gets a code; it just has to be typed.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {

            public void onSuccess(Void aVoid) {
                Log.v("ProfileOTPScreen", "SmsRetrievalResult status: Success");
                registerMobile(mobile);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(@NonNull Exception e) {
                Log.v("ProfileOTPScreen", "SmsRetrievalResult status: failure " + e);
                registerMobile(mobile);
            }
        });
    }

    private void registerMobile(String mobile) {
        if (!ShopperDelightUtility.isNetworkConnected())
            ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
        else {
            if (attemptsLeft == 0) {
                if (fromEdit) {
                    ShopperDelightUtility.showToast(getString(R.string.edit_error_msg_verfication), Toast.LENGTH_SHORT);
                    setResult(2000);
                    finish();
                }
                ShopperDelightUtility.showToast(getString(R.string.error_msg_verfication), Toast.LENGTH_SHORT);
            } else {
                progressDialog = new LoadingDialog(this);
                progressDialog.show(getString(R.string.load_register_mobile), true);
                progressDialog.setCancelable(false);
                // The handler binds to the calling thread, which for Task listeners is the main
                // thread, so handleMessage can update views.
                ProfileApiClient client = new ProfileApiClient(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        dismissProgress();
                        // Every response, whatever its code, uses one attempt, so ten requests
                        // exhaust the counter even if no code is ever rejected; the error text
                        // appears only once otpFailed is set.
                        decrementAttempts();
                        switch (msg.what) {

                            case 800:
                                RestError error = (RestError) msg.obj;
                                ShopperDelightUtility.showErrorDialog(error, getString(R.string.all_internal_erroos), getString(R.string.pdp_default_error_title), ProfileOTPScreen.this);
                                break;
                            default:
                                break;

                        }
                    }
                });
                client.initApi();
                ProfileDeviceData data = new ProfileDeviceData();
                data.setMobile_number(mobile);
                // Only the mobile number is set on the payload; the reply arrives in the handler
                // above.
                client.sendMobileNoForOtp(data);
            }
        }
    }


    private void verifyOtp() {
        if (!ShopperDelightUtility.isNetworkConnected()) {
            ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
        } else {
            // Reads the same view that otpField holds.
            String otp = ((EditText) findViewById(R.id.otp_et)).getText().toString().trim();
            if (otp.isEmpty()) {
                ShopperDelightUtility.showToast(getString(R.string.enter_valid_otp), Toast.LENGTH_SHORT);
            } else {
                progressDialog = new LoadingDialog(this);
                progressDialog.show(getString(R.string.load_register_mobile), true);
                progressDialog.setCancelable(false);

                ProfileApiClient client = new ProfileApiClient(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (!isFinishing()) { // Ignore responses once the screen is closing
                            dismissProgress();
                            switch (msg.what) {

                                case 900:
                                    AnalyticsLogger.logEventWithType(getApplicationContext(), "REGISTRATION_COMPLETE", "Normal");

                                    startSamsungLogin(ProfileOTPScreen.this, "com.osp.app.signin");

                                    break;
                                case 1000:
                                    // Set before decrementAttempts so that call shows the
                                    // remaining-attempts message and relabels the button
                                    // request_again.
                                    otpFailed = true;
                                    RestError error = (RestError) msg.obj;
                                    ShopperDelightUtility.showErrorDialog(error, getString(R.string.all_internal_erroos), getString(R.string.error_otp_title), ProfileOTPScreen.this);
                                    decrementAttempts();
                                    break;
                            }
                        }
                    }
                });
                client.initApi();
                ProfileDeviceData data = new ProfileDeviceData();
                data.setOtp(otp);
                client.sendOtp(data);
            }
        }

    }


    private void decrementAttempts() {
        // The guard keeps the counter at zero rather than letting it go negative.
        if (attemptsLeft > 0)
            attemptsLeft--;
        if (otpFailed) {
            (findViewById(R.id.code_expires_tv)).setVisibility(View.GONE);
            TextView errorMsg = findViewById(R.id.getOTP_errormsg_tv);
            String attemptText = getString(R.string.attempts_left);
            // One or zero attempts use the singular string: with 3 left the text is
            // invalid_verification + "3" + attempts_left, with 1 it is invalid_verification + "1"
            // + attempt_left.
            if (attemptsLeft <= 1)
                attemptText = getString(R.string.attempt_left);
            errorMsg.setText(getString(R.string.invalid_verification) + attemptsLeft + attemptText);
            otpField.setTextColor(Color.parseColor("#dd2c00"));
            errorMsg.setVisibility(View.VISIBLE);
            (findViewById(R.id.getOTP_LL)).setVisibility(View.GONE);
            // Keeps request_again until the user types again, which onTextChanged turns back into
            // confirm.
            submitButton.setText(getString(R.string.request_again));
        }
    }

    /**
     * Logs in with accessToken, fetching a device id first when none is stored; the 500 message
     * from that fetch then triggers the login on the same client.
     */
    private void registerDevice() {
        if (!ShopperDelightUtility.isNetworkConnected()) {
            ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
        } else if (accessToken == null) {
            ShopperDelightUtility.showToast(getString(R.string.no_access_token_samsung), Toast.LENGTH_SHORT);
        } else {
            registrationRequest = new ProfileApiClient(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // The dialog is left showing here because a login request follows on the
                        // same client.
                        case 500:
                            registrationRequest.login(accessToken);
                            break;
                        case 1100:
                            // Stores the token, account name and ruid hash, passes the hash to
                            // ClmApiMain and, when enabled, AegisInitializer, marks the user
                            // logged in and finishes with RESULT_OK (-1).
                            ProfileDeviceData deviceData = (ProfileDeviceData) msg.obj;
                            ShopperDelightUtility.showToast(getString(R.string.mobile_registered), Toast.LENGTH_LONG);
                            new FirstLaunchPrefs(ProfileOTPScreen.this).setFirstTimeLaunch(false);
                            AppPreferences pref = new AppPreferences();
                            pref.setAccessToken(accessToken);
                            ProfileUtility.storeAccountName();
                            AppPreferences appPreferences = new AppPreferences();
                            appPreferences.setRuid(deviceData.getRuid_hash());
                            ClmApiMain.setEnRolledUserId(deviceData.getRuid_hash());
                            if (ShopperDelightUtility.isAegisEnabled())
                                AegisInitializer.setEnrolledUserId(deviceData.getRuid_hash());
                            new AppPreferences().setLoggedIn(true);
                            ProfileOTPScreen.this.setResult(-1);
                            dismissProgress();
                            ProfileOTPScreen.this.finish();
                            break;
                        case 1200:
                            dismissProgress();
                            ShopperDelightUtility.showToast(getString(R.string.samsung_login_failed), Toast.LENGTH_SHORT);
                            break;
                        case 600:
                            dismissProgress();
                            break;
                    }
                }
            });
            registrationRequest.initApi();
            String deviceId = new AppPreferences().getDeviceIdFromServer();
            // An empty stored id counts as missing and leads to a fresh getDeviceId.
            if (deviceId != null && !deviceId.isEmpty()) {
                registrationRequest.login(accessToken);
            } else {
                registrationRequest.getDeviceId();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The null check and reset make a repeated call skip unregisterReceiver, which throws for
        // a receiver that is no longer registered.
        if (otpReceiver != null) {
            unregisterReceiver(otpReceiver);
            otpReceiver = null;
        }
        // Dismissing here keeps the dialog's window from outliving the activity.
        dismissProgress();
        super.onDestroy();

    }


    BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context c, Intent i) {
            // Broadcasts without an OTP extra are ignored.
            String otp = i.getStringExtra("OTP");
            if (otp != null) {
                showOtp(otp);
            }
        }
    };


    private void registerOtpReceiver() {
        registerReceiver(otpReceiver, new IntentFilter("OTP_RECEIVED"));
    }


    void showOtp(String otp) {
        EditText t = findViewById(R.id.otp_et);
        // setText fires onTextChanged, which relabels the button confirm, so the user only has to
        // tap it.
        t.setText(otp);
        fadeIn(t);
    }

    void dismissProgress() {
        // Only a showing dialog is dismissed and released; one that exists but is hidden keeps its
        // reference.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismissDialog();
            progressDialog = null;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ProfileOTPScreen", "Request Code is" + requestCode);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    // The token request runs one second later on the main thread; any other result
                    // closes the dialog left open by startSamsungLogin.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            samsungAccount.requestAccessToken();
                        }
                    }, 1000);

                    AnalyticsLogger.logEvent(getApplicationContext(), "SAMSUNG_ACCOUNT_CREATED/LOGIN", "SAMSUNG_ACCOUNT_LOGIN_SCREEN");
                } else {
                    dismissProgress();
                }
                break;
            case 500:
                if (resultCode == RESULT_OK) {
                    AnalyticsLogger.logEvent(getApplicationContext(), "LOGIN_SUCCESS", "OTP_SCREEN");
                    // A RESULT_OK here hands the token straight to registerDevice, which keeps the
                    // dialog open until its handler finishes.
                    accessToken = data.getStringExtra("access_token");
                    registerDevice();


                } else {
                    dismissProgress();
                }
                break;
            default:
                break;
        }
    }


}
