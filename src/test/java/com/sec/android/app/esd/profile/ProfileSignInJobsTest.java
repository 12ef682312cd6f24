/*
 * Robolectric tests drive the app's phone-number, OTP and account sign-in screens and its account
 * token refresh against the local HTTP server that AppHarness starts for each test. Static helpers
 * build the device state a test needs: an account with GET_ACCOUNTS granted and an activity that
 * resolves the token request, preferences as a past login leaves them, or no active network. Tests
 * launch an activity, click its views, then run the main looper through waitFor or nextForResult
 * until the outcome appears. They check the intents started for a result, toasts, stored
 * preferences and the OTPs that ShopStub recorded. SmsRetriever is shadowed so that retrieval
 * starts at once, and SMS messages arrive as broadcasts.
 */
package com.sec.android.app.esd.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.samsungmall.stub.ShopStub;
import com.sec.android.app.esd.homepage.ConfigData;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Phone number, OTP and account sign-in, the OTP SMS, token refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProfileSignInJobsTest.PlayServicesSmsRetriever.class,
        instrumentedPackages = "com.google.android.gms.auth.api.phone")
public class ProfileSignInJobsTest {

    /**
     * otpSmsFillsTheOtpScreen expects the OTP screen to show this ten-digit number as
     * +91-98765-43210. The other tests that request or look up an OTP use their own 900000000N
     * numbers.
     */
    static final String MOBILE = "9876543210";
    /**
     * addAccount uses the same string as both the account type and the package of the activity
     * that answers token requests.
     */
    static final String ACCOUNT_TYPE = "com.osp.app.signin";

    /** The device's Play services: the SMS Retriever starts at once (it can't bind to Play services here). */
    @Implements(SmsRetriever.class)
    public static class PlayServicesSmsRetriever {
        @Implementation
        protected static SmsRetrieverClient getClient(Activity activity) {
            // The client is built on the application context, and only startSmsRetriever is
            // overridden.
            return new SmsRetrieverClient(activity.getApplicationContext()) {
                @Override
                public Task<Void> startSmsRetriever() {
                    // Tasks.forResult gives a task that has already succeeded, so the listeners
                    // the OTP screen adds can run without waiting for Play services.
                    return Tasks.forResult(null);
                }
            };
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server runs before any screen is launched; each test that needs an account, a login
        // or no network adds it itself after this.
        AppHarness.startServer();
        AppHarness.presentDevice();
    }

    @After
    public void tearDown() {
        AppHarness.endAll();
    }

    /** A Samsung account on the device, and GET_ACCOUNTS granted. */
    static Account addAccount() {
        // The permission is granted before the account is added, so the app is allowed to list
        // accounts when it looks for this one.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Account account = new Account("user@example.com", ACCOUNT_TYPE);
        shadowOf(AccountManager.get(AppHarness.app())).addAccount(account);
        // The sign-in module that holds the account also answers its token requests.
        ResolveInfo module = new ResolveInfo();
        module.activityInfo = new ActivityInfo();
        module.activityInfo.packageName = "com.osp.app.signin";
        module.activityInfo.name = "com.osp.app.signin.TokenActivity";
        // With this ResolveInfo the REQUEST_ACCESSTOKEN intent resolves, so the OTP screen can
        // start it for a result. That request uses code 500 in otpThenSamsungAccountSignsIn;
        // withoutAccountAppOtpScreenReportsLoginFailed skips addAccount and ends with the
        // login-failed toast.
        shadowOf(AppHarness.app().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN"), module);
        return account;
    }

    /** Signed in as a previous login leaves it. */
    static void signIn(String token) {
        Account account = addAccount();
        AppPreferences prefs = new AppPreferences();
        // The stored account name matches the account that addAccount just added, so both
        // token-refresh tests start from a login that refers to an existing account.
        prefs.setAccountName(account.name);
        prefs.setLoggedIn(true);
        prefs.setAccessToken(token);
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) AppHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes getActiveNetworkInfo return null, and the phone screen then
        // shows the no_internet_try_again toast without sending a request.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds; fails after the harness's budget. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        AppHarness.await(condition);
    }

    /** The next activity started for a result (permission prompts skipped), waiting at most the harness's budget. */
    static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        // The deadline is fixed once, so the time spent skipping permission prompts also counts
        // against the budget.
        long end = System.currentTimeMillis() + AppHarness.BUDGET_MILLIS;
        do {
            // Reading the next started activity removes it from the shadow's queue, so a
            // permission prompt read here is dropped and the loop reads the entry after it.
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && !android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                return next;
            }
            // The looper is idled only when the queue is empty; after a skipped prompt the loop
            // reads the queue again at once. The method returns null once the deadline passes.
            if (next == null) {
                AppHarness.idle(20);
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // The result is null when no toast has been shown, so a test's assertEquals against an
        // expected string fails instead of throwing.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    private static Activity otpScreen(String mobile) throws Exception {
        // "MobileNo" is the extra that carries the number into the OTP screen, and the phone
        // screen sends the same key back in its result.
        Intent intent = new Intent(AppHarness.app(), ProfileOTPScreen.class).putExtra("MobileNo", mobile);
        return AppHarness.launch(intent);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void phoneNumberRequestsOtpAndOpensOtpScreen() throws Exception {
        Activity phone = AppHarness.launch(new Intent(AppHarness.app(), ProfilePhoneNoScreen.class));
        ((EditText) phone.findViewById(R.id.otp_mobile_et)).setText(MOBILE);
        // Ten digits enable the submit button, while phoneScreenRefusesMalformedNumberAndOffline
        // shows that five digits leave it disabled.
        assertTrue(phone.findViewById(R.id.otp_submit_btn).isEnabled());
        phone.findViewById(R.id.otp_submit_btn).performClick();
        ShadowActivity.IntentForResult next = nextForResult(phone);

        assertNotNull("the stand-in sent an OTP", ShopStub.otp(MOBILE));
        // The test expects the device id to be fetched before the OTP request, because no id is
        // stored at the start.
        assertNotNull("a device id was fetched first", new AppPreferences().getDeviceIdFromServer());
        assertEquals("no error shown on the way", 0, ShadowToast.shownToastCount());
        assertEquals(ProfileOTPScreen.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(100, next.requestCode);
        assertEquals(MOBILE, next.intent.getStringExtra("MobileNo"));

        // Returning RESULT_OK to request 100 makes the phone screen finish with RESULT_OK and pass
        // the number back, which the next three asserts check.
        shadowOf(phone).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(phone.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        assertEquals(MOBILE, shadowOf(phone).getResultIntent().getStringExtra("MobileNo"));
    }

    /** A checkout's phone screen destroyed (rotated) while its OTP request is out: the reply opens nothing and closes the dialog. */
    @Test
    public void phoneScreenDestroyedWhileItsOtpRequestIsOutOpensNothing() throws Exception {
        ((ShoppersDelightApplication) AppHarness.app()).setConfigData(new Gson().fromJson("{}", ConfigData.class));
        // The empty ConfigData and the kept device id put both values in place before the checkout
        // phone screen is created.
        new AppPreferences().setDeviceIdFromServer("luid-kept");
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // buildActivity is used instead of AppHarness.launch so the test keeps the controller and
        // can take the screen through its lifecycle down to destroy.
        ActivityController<ProfilePhoneNoScreen> controller = Robolectric.buildActivity(ProfilePhoneNoScreen.class,
                new Intent().putExtra("Checkout_sessionData", "{\"screen_name\":\"PCP\",\"session_id\":\"s-1\"}")).setup();
        Activity phone = controller.get();
        ((EditText) phone.findViewById(R.id.otp_mobile_et)).setText("9000000007");
        phone.findViewById(R.id.otp_submit_btn).performClick();
        // Running one main-looper task at a time stops as soon as the progress dialog exists,
        // which is while the OTP request is out and before its reply is handled.
        while (ShadowDialog.getLatestDialog() == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Pause, stop and destroy are the steps a rotation takes the old activity through.
        controller.pause().stop().destroy();

        waitFor(() -> ShopStub.otp("9000000007") != null);
        // The server recording the OTP only shows that the request arrived, so awaitQuiet also
        // lets the reply reach the destroyed screen before the asserts run.
        AppHarness.awaitQuiet();
        assertNull(shadowOf(phone).getNextStartedActivityForResult());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void phoneScreenRefusesMalformedNumberAndOffline() throws Exception {
        Activity phone = AppHarness.launch(new Intent(AppHarness.app(), ProfilePhoneNoScreen.class));
        EditText number = phone.findViewById(R.id.otp_mobile_et);
        number.setText("98765");
        assertFalse(phone.findViewById(R.id.otp_submit_btn).isEnabled());
        // Ten characters that include letters are clicked, and the test expects the
        // please_enter_mobile toast rather than a request.
        number.setText("98765abcde");
        phone.findViewById(R.id.otp_submit_btn).performClick();
        AppHarness.idle(200);
        assertEquals(phone.getString(R.string.please_enter_mobile), toast());

        offline();
        number.setText("9000000001");
        phone.findViewById(R.id.otp_submit_btn).performClick();
        AppHarness.idle(300);
        assertEquals(phone.getString(R.string.no_internet_try_again), toast());
        // After the offline click, the server holds no OTP for this number, so nothing was sent.
        assertNull("no OTP request went out", ShopStub.otp("9000000001"));
    }

    @Test
    public void otpSmsFillsTheOtpScreen() throws Exception {
        Activity otp = otpScreen(MOBILE);
        assertEquals("+91-98765-43210", text(otp, R.id.otp_mobile_et));
        // This SMS names the app and holds a six-digit code, and that code is expected to fill
        // otp_et.
        sms("Your " + otp.getString(R.string.app_name) + " code is 481516. Do not share.");
        assertEquals("481516", text(otp, R.id.otp_et));

        // The second SMS carries a code but does not name the app, so the field must keep the
        // earlier 481516.
        sms("Your bank code is 999999");
        assertEquals("an SMS that does not name the app is ignored", "481516", text(otp, R.id.otp_et));
    }

    private static void sms(String message) {
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        Bundle extras = new Bundle();
        // A SUCCESS status and the message text are the two extras the retriever's
        // SMS_RETRIEVED_ACTION broadcast carries.
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        sms.putExtras(extras);
        AppHarness.app().sendBroadcast(sms);
        // The short idle lets the receiver the OTP screen registered handle the broadcast before
        // the caller reads the field.
        AppHarness.idle(100);
    }

    @Test
    public void otpThenSamsungAccountSignsIn() throws Exception {
        Account account = addAccount();
        Activity otp = otpScreen("9000000002");
        // Tapping otp_getOTP_tv requests an OTP from the server, and the test then takes the real
        // code from ShopStub.
        otp.findViewById(R.id.otp_getOTP_tv).performClick();
        waitFor(() -> ShopStub.otp("9000000002") != null);
        String code = ShopStub.otp("9000000002");
        assertNotNull(code);
        ((EditText) otp.findViewById(R.id.otp_et)).setText(code);
        // Once a code is entered, the submit button reads confirm.
        assertEquals(otp.getString(R.string.confirm), text(otp, R.id.otp_submit_btn));
        otp.findViewById(R.id.otp_submit_btn).performClick();

        ShadowActivity.IntentForResult token = nextForResult(otp);
        assertEquals("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN", token.intent.getAction());
        assertEquals(500, token.requestCode);
        // The token activity's reply carries the access_token extra, and the screen then finishes
        // and stores the login in preferences.
        shadowOf(otp).receiveResult(token.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "token-1"));
        waitFor(otp::isFinishing);

        assertEquals(otp.getString(R.string.mobile_registered), toast());
        assertTrue(otp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        AppPreferences prefs = new AppPreferences();
        assertTrue(prefs.isLoggedIn());
        assertEquals("token-1", prefs.getAccessToken());
        assertEquals(account.name, prefs.getAccountName());
        // Only the "ruid-" prefix is checked, because the rest of the value comes from the
        // server's reply.
        assertTrue(prefs.getRuid().startsWith("ruid-"));
    }

    @Test
    public void wrongOtpShowsAttemptsLeft() throws Exception {
        Activity otp = otpScreen("9000000003");
        ((EditText) otp.findViewById(R.id.otp_et)).setText("000000");
        otp.findViewById(R.id.otp_submit_btn).performClick();
        // The button text changes only after the server's reply is handled, so the test waits on
        // it before reading the error message.
        waitFor(() -> text(otp, R.id.otp_submit_btn).equals(otp.getString(R.string.request_again)));
        // For this wrong code the expected message comes back with 9 attempts left.
        assertEquals("Invalid verification code. 9 attempts left", text(otp, R.id.getOTP_errormsg_tv));
        assertEquals(otp.getString(R.string.request_again), text(otp, R.id.otp_submit_btn));
        assertFalse(otp.isFinishing());
    }

    @Test
    public void withoutAccountAppOtpScreenReportsLoginFailed() throws Exception {
        Activity otp = otpScreen("9000000004");
        otp.findViewById(R.id.otp_getOTP_tv).performClick();
        waitFor(() -> ShopStub.otp("9000000004") != null);
        ((EditText) otp.findViewById(R.id.otp_et)).setText(ShopStub.otp("9000000004"));
        otp.findViewById(R.id.otp_submit_btn).performClick();
        waitFor(otp::isFinishing);
        assertEquals(otp.getString(R.string.samsung_login_failed), toast());
        assertTrue(otp.isFinishing());
        // Without an account the screen finishes with result code 2000, the same code the skip
        // link returns in otpScreenSkipReturns2000AndClosesWithoutSim.
        assertEquals(2000, shadowOf(otp).getResultCode());
        assertFalse(new AppPreferences().isLoggedIn());
    }

    @Test
    public void otpScreenSkipReturns2000AndClosesWithoutSim() throws Exception {
        Activity otp = otpScreen("9000000005");
        otp.findViewById(R.id.skip_login).performClick();
        assertTrue(otp.isFinishing());
        assertEquals(2000, shadowOf(otp).getResultCode());

        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) AppHarness.app().getSystemService(Context.TELEPHONY_SERVICE);
        // With the SIM absent, the next OTP screen is expected to finish as soon as it is
        // launched.
        shadowOf(tm).setSimState(android.telephony.TelephonyManager.SIM_STATE_ABSENT);
        assertTrue("no mobile network: the OTP can't arrive", otpScreen("9000000006").isFinishing());
    }

    @Test
    public void tokenRefreshWithNoAccountKeepsTheSignIn() {
        signIn("old-token");
        // The number of bound connections is counted first, so the assert below checks that
        // connect added exactly one binding.
        int bound = shadowOf(AppHarness.app()).getBoundServiceConnections().size();
        new SamsungAccountConnection(AppHarness.app()).connect();
        AppHarness.idle(200);
        assertEquals(bound + 1, shadowOf(AppHarness.app()).getBoundServiceConnections().size());
        AppPreferences prefs = new AppPreferences();
        assertTrue(prefs.isLoggedIn());
        // With no service registered for the bind, the refresh leaves both the logged-in flag and
        // the old token in place.
        assertEquals("old-token", prefs.getAccessToken());
    }

    @Test
    public void tokenRefreshRefusedSignsOut() {
        signIn("old-token");
        Intent service = new Intent("com.msc.action.samsungaccount.REQUEST_SERVICE")
                .setComponent(new ComponentName("com.osp.app.signin", "com.msc.sa.service.RequestService"));
        // Registering Refusing for the REQUEST_SERVICE intent and component makes it the service
        // that connect binds to.
        shadowOf(AppHarness.app()).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(), new Refusing());
        new SamsungAccountConnection(AppHarness.app()).connect();
        AppHarness.idle(200);
        AppPreferences prefs = new AppPreferences();
        assertFalse(prefs.isLoggedIn());
        assertNull(prefs.getAccessToken());
        assertEquals("Token expired Please Login to continue ...", toast());
    }

    /** An account service that refuses the expired token (SAC_0402). */
    static class Refusing extends com.e.a.a.b_2.NoAccount {
        /**
         * The four-argument a stores this callback, and the three-argument a reports through it,
         * so that call must come first.
         */
        private com.e.a.a.a_2 callback;

        @Override
        public synchronized String a(String clientId, String clientSecret, String packageName, com.e.a.a.a_2 callback) {
            this.callback = callback;
            // The callback is kept before delegating, and super's return value is passed back
            // unchanged.
            return super.a(clientId, clientSecret, packageName, callback);
        }

        @Override
        public boolean a(int apiID, String requestId, Bundle data) throws RemoteException {
            // Every request is answered at once, before returning true, with a false result that
            // carries error_code SAC_0402 and the message "Token expired".
            Bundle result = new Bundle();
            result.putString("error_code", "SAC_0402");
            result.putString("error_message", "Token expired");
            callback.a(apiID, false, result);
            return true;
        }
    }
}
