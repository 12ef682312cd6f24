/*
 * Drives the first-run agreement, the first-launch flag kept by FirstLaunchPrefs, the app's
 * CustomDialog for a date error and PermissionDeniedActivity. setUp prepares the device and sets
 * the flag to true, as on a new install. The flag stays true while permissions are refused and
 * turns false once they are granted. While it is true, other entry screens send the user to
 * SplashScreen. Permission answers come from Robolectric's grant state or are fed to
 * onRequestPermissionsResult by hand, and started intents are read with AppHarness.nextStarted.
 */
package com.sec.android.app.esd.ftu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.sec.android.app.esd.camera.CamSupport;
import com.sec.android.app.esd.camera.ViewFinderActivity;
import com.sec.android.app.esd.utils.DateErrorDialogHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The agreement, the first-launch flag, the app's own dialog and the permission-denied screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchJobsTest {

    @Before
    public void setUp() throws Exception {
        CamSupport.device();
        new FirstLaunchPrefs(AppHarness.app()).setFirstTimeLaunch(true);
    }

    @After
    public void tearDown() {
        AppHarness.endAll();
    }

    /**
     * setup() takes the activity through create, start and resume before any test touches its
     * views.
     */
    private static UserAgreementActivity agreement() {
        // As SplashScreen starts it on first launch; no prompt is answered yet.
        return Robolectric.buildActivity(UserAgreementActivity.class,
                new Intent(AppHarness.app(), UserAgreementActivity.class)).setup().get();
    }

    /**
     * Text of the TextView with the given id inside the dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void agreeingAndGrantingClearsTheFlagAndGoesBackToSplash() throws Exception {
        UserAgreementActivity ua = agreement();
        TextView next = ua.findViewById(R.id.termsbtn_next);
        CheckBox terms = ua.findViewById(R.id.tc_agree);
        terms.performClick();
        assertFalse("Next waits for both boxes", next.isEnabled());
        terms.performClick();
        assertTrue(next.isEnabled());

        // Next asks for READ_PHONE_STATE with request code 107, and the flag stays true until the
        // answer arrives.
        next.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(ua).getLastRequestedPermission();
        assertEquals(107, asked.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        assertTrue(new FirstLaunchPrefs(ua).isFirstTimeLaunch());
        // Once the granted answer is handled, the flag is false and SplashScreen starts with
        // exactly CLEAR_TOP and CLEAR_TASK.
        AppHarness.settle(ua, 50);

        assertFalse(new FirstLaunchPrefs(AppHarness.app()).isFirstTimeLaunch());
        Intent splash = AppHarness.nextStarted(ua);
        assertEquals("com.sec.android.app.esd.homepage.SplashScreen", splash.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
    }

    @Test
    public void aBoxUntickedBeforeTheScreenIsRecreatedKeepsNextOff() throws Exception {
        // The controller is kept, not just the activity, so the same screen can be recreated.
        org.robolectric.android.controller.ActivityController<UserAgreementActivity> screen =
                Robolectric.buildActivity(UserAgreementActivity.class, new Intent(AppHarness.app(), UserAgreementActivity.class)).setup();
        ((CheckBox) screen.get().findViewById(R.id.tos_agree)).performClick();
        // After recreation the tos box comes back unticked, and Next stays disabled to match.
        screen.recreate();
        assertFalse(((CheckBox) screen.get().findViewById(R.id.tos_agree)).isChecked());
        assertFalse("Next waits for both boxes", screen.get().findViewById(R.id.termsbtn_next).isEnabled());
    }

    @Test
    public void refusalsEitherCloseTheAppOrOpenTheDeniedScreenAndASecondNextGoesOn() throws Exception {
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
        // With a rationale due for the phone permission, refusing both closes the app with a toast
        // and leaves the first-launch flag set.
        shadowOf(AppHarness.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        UserAgreementActivity again = agreement();
        again.findViewById(R.id.termsbtn_next).performClick();
        // Robolectric does not deliver the prompt's answer, so the refusal is passed in by hand
        // with code 107.
        again.onRequestPermissionsResult(107, asked, refused);
        assertEquals(again.getString(R.string.peemissions_denied_close_app), CamSupport.toast());
        assertTrue(again.isFinishing());
        assertTrue(new FirstLaunchPrefs(AppHarness.app()).isFirstTimeLaunch());

        // With no rationale, the same refusal opens the denied screen instead, and the agreement
        // stays open.
        shadowOf(AppHarness.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        org.robolectric.android.controller.ActivityController<UserAgreementActivity> never =
                Robolectric.buildActivity(UserAgreementActivity.class, new Intent(AppHarness.app(), UserAgreementActivity.class)).setup();
        UserAgreementActivity ua = never.get();
        ua.findViewById(R.id.termsbtn_next).performClick();
        ua.onRequestPermissionsResult(107, asked, refused);
        assertEquals(PermissionDeniedActivity.class.getName(), AppHarness.nextStarted(ua).getComponent().getClassName());
        assertFalse(ua.isFinishing());
        // Pausing and resuming stands for coming back from the denied screen. A second Next then
        // clears the flag and starts SplashScreen.
        never.pause().resume();
        ua.findViewById(R.id.termsbtn_next).performClick();
        assertFalse(new FirstLaunchPrefs(AppHarness.app()).isFirstTimeLaunch());
        assertEquals("com.sec.android.app.esd.homepage.SplashScreen", AppHarness.nextStarted(ua).getComponent().getClassName());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheOutLinkPageOnlyOnline() throws Exception {
        UserAgreementActivity ua = agreement();
        ua.findViewById(R.id.terms_conditions).performClick();
        Intent terms = AppHarness.nextStarted(ua);
        assertEquals("com.sec.android.app.esd.checkout.OutLinkActivity", terms.getComponent().getClassName());
        assertEquals("outlink_about", terms.getStringExtra("pcp_outlink_type"));
        ua.findViewById(R.id.privacy_conditions).performClick();
        assertEquals("outlink_about_policy", AppHarness.nextStarted(ua).getStringExtra("pcp_outlink_type"));

        // Offline, the link starts nothing and shows the no-internet toast instead.
        CamSupport.offline();
        ua.findViewById(R.id.terms_conditions).performClick();
        assertNull(AppHarness.nextStarted(ua));
        assertEquals(ua.getString(R.string.no_internet_try_again), CamSupport.toast());
    }

    @Test
    public void firstLaunchFlagSendsEntriesToSplashAndClosesTheAgreementOnceCleared() throws Exception {
        // Opened while the flag is true, ViewFinderActivity starts SplashScreen with CLEAR_TASK
        // set and finishes itself.
        ViewFinderActivity vf = Robolectric.buildActivity(ViewFinderActivity.class,
                new Intent(AppHarness.app(), ViewFinderActivity.class)).setup().get();
        Intent splash = AppHarness.nextStarted(vf);
        assertEquals("com.sec.android.app.esd.homepage.SplashScreen", splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(vf.isFinishing());

        // With the flag cleared, the agreement finishes as soon as it is set up.
        new FirstLaunchPrefs(AppHarness.app()).setFirstTimeLaunch(false);
        assertTrue(agreement().isFinishing());
    }

    @Test
    public void dateErrorDialogShowsTheAppsDialogAndClosesTheApp() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DateErrorDialogHelper.showDateError(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog);
        assertTrue(dialog.isShowing());
        // The title is found under com.facebook.R.id.title rather than the app's own R.
        assertEquals("Shopping Mall - Incorrect date and time", text(dialog, com.facebook.R.id.title));
        assertEquals(screen.getString(R.string.date_error_body), text(dialog, R.id.body));
        assertEquals(View.GONE, dialog.findViewById(R.id.body_second).getVisibility());
        assertEquals(screen.getString(R.string.ok), text(dialog, R.id.button_no));
        // Back cannot cancel the dialog. Its OK button dismisses it and finishes the host
        // activity.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.button_no).performClick();
        AppHarness.idle(0);
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void permissionDeniedScreenListsWhatIsMissingAndOpensTheAppSettings() throws Exception {
        // FROM=VIEWFINDER lists camera and storage but not phone. With no FROM extra, the phone
        // permission is listed.
        PermissionDeniedActivity camera = (PermissionDeniedActivity) AppHarness.launch(
                new Intent(AppHarness.app(), PermissionDeniedActivity.class).putExtra("FROM", "VIEWFINDER"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = AppHarness.texts(dialog.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(camera.getString(R.string.permission_camera)));
        assertTrue(shown.toString(), shown.contains(camera.getString(R.string.permission_storage)));
        assertFalse(shown.contains(camera.getString(R.string.permission_phone)));
        // Yes opens this package's details settings for result with code 108. Coming back with
        // RESULT_CANCELED finishes the screen.
        dialog.findViewById(R.id.button_yes).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + camera.getPackageName(), settings.intent.getDataString());
        assertEquals(108, settings.requestCode);
        shadowOf(camera).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());

        PermissionDeniedActivity phone = (PermissionDeniedActivity) AppHarness.launch(
                new Intent(AppHarness.app(), PermissionDeniedActivity.class));
        Dialog phoneDialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.texts(phoneDialog.getWindow().getDecorView()).contains(phone.getString(R.string.permission_phone)));
        // No finishes the screen at once.
        phoneDialog.findViewById(R.id.button_no).performClick();
        assertTrue(phone.isFinishing());
    }
}
