/*
 * Robolectric tests that drive ViewFinderActivity the way the camera and the user would: shutter
 * and tap capture, offline bookmarking, flash, pinch zoom and tap focus, the wish-list badge and
 * header buttons, permissions, low memory and rotation. Each test starts from CamSupport.device()
 * with camera and storage granted, launches the screen, opens the camera through openPreview, and
 * then hands a JPEG to onPictureTaken itself, playing the camera's part. Results are read from the
 * next started intent, the latest dialog or toast, files under external storage and rows in the
 * bookmark table. tearDown runs after every test, passing or failing, to end what the harness
 * launched.
 */
package com.sec.android.app.esd.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.widget.TextView;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.wishlist.WishListDataBean;
import com.sec.android.app.esd.wishlist.model.CartItem;
import java.util.ArrayList;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.gallery.BookmarkedInfoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The viewfinder, driven as the camera and the user would drive it on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ViewFinderJobsTest {

    @Before
    public void setUp() throws Exception {
        // Granting before launch lets the screen open the camera without asking; the permission
        // test denies both again before its own launches.
        CamSupport.device();
        CamSupport.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppHarness.endAll();
    }

    private static ViewFinderActivity launch(Intent intent) throws Exception {
        // The cast fails if the harness started some other activity.
        return (ViewFinderActivity) AppHarness.launch(intent);
    }

    /**
     * Carries the extras a notification tap gives; the shutter test expects all of them on the
     * search intent except LAUNCHED_FROM, which is dropped.
     */
    private static Intent fromNotification() {
        // As BroadcastLauncher.launchViewFinder builds it for a notification tap.
        return new Intent(AppHarness.app(), ViewFinderActivity.class)
                .putExtra("esd.intent.action.LAUNCHED_FROM", "Notification")
                .putExtra("CALLER_APP", "com.example.caller").putExtra("notificationID", "n-7")
                .putExtra("x-did", "did-1").putExtra("x-ban", "ban-2");
    }

    @Test
    public void shutterSavesThePhotoAndStartsImageSearchWithItsRegion() throws Exception {
        ViewFinderActivity vf = launch(fromNotification());
        Camera camera = CamSupport.openPreview(vf);
        // The button is disabled right after the click, and stays so until the picture is handled;
        // the test then delivers the picture itself with a JPEG of known size.
        vf.findViewById(R.id.captureButton).performClick();
        assertFalse(vf.findViewById(R.id.captureButton).isEnabled());
        byte[] jpeg = CamSupport.jpeg(64, 48);
        CamSupport.preview(vf).onPictureTaken(jpeg, camera);

        // The search screen is waited for rather than read at once, because saving the photo and
        // starting the search follow the callback.
        Intent srp = CamSupport.awaitStarted(vf);
        assertEquals("com.sec.android.app.esd.searchresultspage.SearchResultsActivity", srp.getComponent().getClassName());
        String path = srp.getStringExtra("esd.intent.action.SEARCH_IMAGE_PATH");
        // The photo is written under Pictures/ExampleMall with the IMG_ESD_ prefix, and the next
        // line proves its bytes are the JPEG unchanged.
        assertTrue(path, path.startsWith(CamSupport.storage("Pictures/ExampleMall/IMG_ESD_").getPath()));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(path).toPath()));
        assertEquals("Image", srp.getStringExtra("esd.intent.action.SEARCH_TYPE"));
        assertTrue(srp.getBooleanExtra("is_auto_roi", false));
        assertEquals("did-1", srp.getStringExtra("x-did"));
        assertEquals("n-7", srp.getStringExtra("notificationID"));
        assertEquals("com.example.caller", srp.getStringExtra("CALLER_APP"));
        assertEquals("ban-2", srp.getStringExtra("x-ban"));
        assertNull(srp.getStringExtra("esd.intent.action.LAUNCHED_FROM"));
        // No region found (no smart-crop models here): the whole 64x48 photo less a 4 px border.
        assertEquals(4, srp.getIntExtra("left", -9));
        assertEquals(4, srp.getIntExtra("top", -9));
        assertEquals(60, srp.getIntExtra("right", -9));
        assertEquals(44, srp.getIntExtra("bottom", -9));
        // The camera is released once the search screen has been started.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void tapOnThePreviewCapturesAndAsksResultsForTheCropScreen() throws Exception {
        ViewFinderActivity vf = launch(new Intent(AppHarness.app(), ViewFinderActivity.class));
        Camera camera = CamSupport.openPreview(vf);
        // A tap on the frame rather than the shutter shows preview_image at once, and the later
        // search intent is marked show_roi_screen so results go to the crop screen.
        vf.findViewById(R.id.cameraFrame).performClick();
        assertEquals(View.VISIBLE, vf.findViewById(R.id.preview_image).getVisibility());
        CamSupport.preview(vf).onPictureTaken(CamSupport.jpeg(64, 48), camera);

        Intent srp = CamSupport.awaitStarted(vf);
        assertEquals("show_roi_screen", srp.getStringExtra("esd.intent.action.LAUNCHED_FROM"));
    }

    @Test
    public void offlineCaptureOffersABookmarkAndAddKeepsACopy() throws Exception {
        CamSupport.offline();
        ViewFinderActivity vf = launch(new Intent(AppHarness.app(), ViewFinderActivity.class));
        // Launching offline first shows the no-internet dialog; the test keeps its reference so a
        // later dialog can be told apart from it.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(vf.getString(R.string.no_internet_connection), shadowOf(warning).getTitle().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cart needs the network.
        vf.findViewById(R.id.cart_widget).performClick();
        // The cart is refused offline with a toast rather than a dialog.
        assertEquals(vf.getString(R.string.no_internet_try_again), CamSupport.toast());

        Camera camera = CamSupport.openPreview(vf);
        vf.findViewById(R.id.captureButton).performClick();
        byte[] jpeg = CamSupport.jpeg(64, 48);
        CamSupport.preview(vf).onPictureTaken(jpeg, camera);
        // Waits for a dialog other than the warning: the bookmark offer that replaces the search
        // when there is no network.
        CamSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != warning);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(vf.getString(R.string.add_picture_to_bookmarks), shadowOf(offer).getTitle().toString());
        // The capture is taken as the first file listed in the folder; the test assumes it is the
        // only one.
        String capture = CamSupport.storage("Pictures/ExampleMall").listFiles()[0].getPath();

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The bookmark is written after the click, so the looper is run before the table is read.
        AppHarness.idle(50);
        List<BookmarkedInfoModel> rows = DatabaseManager.getInstance().getImageBookmarkHelper().getAllBookmarkedLists();
        assertEquals(1, rows.size());
        assertEquals(capture, rows.get(0).getGalleryPath());
        // The private copy lives under .ESD named by the row's file name with a .png suffix, yet
        // holds the JPEG bytes unchanged.
        File copy = CamSupport.storage(".ESD/" + rows.get(0).getFileName() + ".png");
        assertArrayEquals(jpeg, Files.readAllBytes(copy.toPath()));
        assertTrue("ADD must not also delete the capture", new File(capture).exists());
        assertEquals(vf.getString(R.string.image_added_to_bookmarks), CamSupport.toast());
        // After adding, no screen is started, the shutter is enabled again and the preview is
        // running, so another photo can be taken.
        assertNull(AppHarness.nextStarted(vf));
        assertTrue(vf.findViewById(R.id.captureButton).isEnabled());
        assertTrue(shadowOf(CamSupport.camera(vf)).isPreviewing());
    }

    @Test
    public void offlineCaptureCancelledIsDeleted() throws Exception {
        CamSupport.offline();
        ViewFinderActivity vf = launch(new Intent(AppHarness.app(), ViewFinderActivity.class));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        Camera camera = CamSupport.openPreview(vf);
        vf.findViewById(R.id.captureButton).performClick();
        CamSupport.preview(vf).onPictureTaken(CamSupport.jpeg(64, 48), camera);
        CamSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != warning);
        File capture = CamSupport.storage("Pictures/ExampleMall").listFiles()[0];

        // The negative button deletes the capture, writes no bookmark row and no .ESD copy, and
        // restarts the preview.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.idle(50);
        assertFalse(capture.exists());
        assertTrue(DatabaseManager.getInstance().getImageBookmarkHelper().getAllBookmarkedLists().isEmpty());
        // Passes whether .ESD was never created or exists empty.
        assertFalse(CamSupport.storage(".ESD").exists() && CamSupport.storage(".ESD").list().length > 0);
        assertTrue(shadowOf(CamSupport.camera(vf)).isPreviewing());
    }

    @Test
    public void flashPinchZoomAndTapFocusDriveTheCamera() throws Exception {
        ViewFinderActivity vf = launch(new Intent(AppHarness.app(), ViewFinderActivity.class));
        Camera camera = CamSupport.openPreview(vf);
        Camera.Parameters params = camera.getParameters();
        // Supported modes and zoom are set on a fetched Parameters and written back with
        // setParameters, since the screen reads them through camera.getParameters().
        shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        shadowOf(params).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        params.set("zoom-supported", "true");
        // Max zoom 4 with zoom starting at 2, so one step down and one step up both stay in range.
        params.set("max-zoom", "4");
        params.setZoom(2);
        camera.setParameters(params);

        View flash = vf.findViewById(R.id.flashButton);
        // Each click toggles between torch and off, and the button's selected state follows the
        // flash mode.
        flash.performClick();
        assertTrue(flash.isSelected());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        flash.performClick();
        assertFalse(flash.isSelected());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        CameraPreview preview = CamSupport.preview(vf);
        // A device sends the second finger's down with its pointer index: pinching in zooms out.
        preview.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300));
        preview.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 250));
        assertEquals(1, camera.getParameters().getZoom());
        preview.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 350));
        assertEquals(2, camera.getParameters().getZoom());

        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        // A single-finger ACTION_UP at (200, 300) after the pinch asks the camera to autofocus.
        preview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 300, 0));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    /** Two fingers the given distance apart. */
    private static MotionEvent pinch(int action, float distance) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Worked: distance 300 puts the fingers at x = 100 and x = 400 on y = 400, so their
            // spacing equals the argument.
            coords[i].x = 100 + i * distance;
            coords[i].y = 400;
        }
        // Two pointers, meta and button state 0, precision 1 by 1, device, edge flags, source and
        // flags all 0.
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void headerShowsTheServerWishListCountAndOpensItsScreens() throws Exception {
        // The device id is set before launch so the screen fetches the wish list of luid-cam,
        // seeded with three items just after.
        new AppPreferences().setDeviceIdFromServer("luid-cam");
        CamSupport.addToServerWishList("luid-cam", "m1");
        CamSupport.addToServerWishList("luid-cam", "m2");
        CamSupport.addToServerWishList("luid-cam", "m3");
        ViewFinderActivity vf = launch(new Intent(AppHarness.app(), ViewFinderActivity.class));
        TextView badge = vf.findViewById(R.id.cart_count_badge);
        // The badge appears only after the fetch finishes; the count is also kept in the
        // application's wish list data, as the next assertion reads it.
        CamSupport.await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());
        assertEquals(3, ShopperDelightUtility.getWishListCount(
                ((ShoppersDelightApplication) AppHarness.app()).getWishListData()));

        vf.findViewById(R.id.cart_widget).performClick();
        Intent cart = AppHarness.nextStarted(vf);
        assertEquals("com.sec.android.app.esd.wishlist.WishListScreen", cart.getComponent().getClassName());
        // The cart is opened with REORDER_TO_FRONT, while home is opened with CLEAR_TASK and
        // finishes the viewfinder.
        assertTrue((cart.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        vf.findViewById(R.id.viewfinder_text_search).performClick();
        assertEquals("com.sec.android.app.esd.textsearch.TextSearchScreen", AppHarness.nextStarted(vf).getComponent().getClassName());
        vf.findViewById(R.id.viewfinder_homebutton).performClick();
        Intent home = AppHarness.nextStarted(vf);
        assertEquals("com.sec.android.app.esd.homepage.MainActivity", home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(vf.isFinishing());
    }

    @Test
    public void aHeldWishListOfMoreThan99ShowsCappedBadgeAndBackFromBixbyJustCloses() throws Exception {
        // 120 empty items are held in the application before launch; the badge shows digit99 plus
        // "+" without any waiting, so the held list is read when the screen starts.
        ArrayList<CartItem> items = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            items.add(new CartItem());
        }
        WishListDataBean held = new WishListDataBean();
        held.setItems(items);
        ((ShoppersDelightApplication) AppHarness.app()).setWishListData(held);
        ViewFinderActivity vf = launch(new Intent(AppHarness.app(), ViewFinderActivity.class)
                .putExtra("esd.intent.action.LAUNCHED_FROM", "BIXBY_GALLERY"));
        TextView badge = vf.findViewById(R.id.cart_count_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(vf.getString(R.string.digit99) + "+", badge.getText().toString());

        // With this LAUNCHED_FROM value the back key only finishes the screen and starts nothing.
        vf.findViewById(R.id.viewfinder_backkey).performClick();
        assertTrue(vf.isFinishing());
        assertNull(AppHarness.nextStarted(vf));
    }

    @Test
    public void withoutPermissionsItAsksAGrantShowsThePreviewARefusalOpensTheDeniedScreen() throws Exception {
        // Both permissions are denied before building; setup() takes the activity through create,
        // start and resume.
        shadowOf(AppHarness.app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granted at the prompt: the preview surface is shown when the screen comes back.
        org.robolectric.android.controller.ActivityController<ViewFinderActivity> granting = Robolectric.buildActivity(
                ViewFinderActivity.class, new Intent(AppHarness.app(), ViewFinderActivity.class)).setup();
        // The preview's first child, its surface, stays hidden while permissions are missing.
        View surface = CamSupport.preview(granting.get()).getChildAt(0);
        assertEquals(View.GONE, surface.getVisibility());
        CamSupport.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is given with request code 104 and the permissions the screen last asked for,
        // both granted.
        granting.get().onRequestPermissionsResult(104, shadowOf(granting.get()).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The surface is shown only when the screen resumes, so pause and resume are run after the
        // answer.
        granting.pause().resume();
        assertEquals(View.VISIBLE, surface.getVisibility());
        assertFalse(granting.get().isFinishing());

        shadowOf(AppHarness.app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewFinderActivity vf = Robolectric.buildActivity(ViewFinderActivity.class,
                new Intent(AppHarness.app(), ViewFinderActivity.class)).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(vf).getLastRequestedPermission();
        assertEquals(104, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // With permissions missing, nothing opens the camera before the user answers.
        assertNull("no camera is opened before the answer", CamSupport.camera(vf));

        vf.onRequestPermissionsResult(104, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A denial starts PermissionDeniedActivity with FROM set to VIEWFINDER and finishes the
        // viewfinder.
        Intent denied = AppHarness.nextStarted(vf);
        assertEquals("com.sec.android.app.esd.ftu.PermissionDeniedActivity", denied.getComponent().getClassName());
        assertEquals("VIEWFINDER", denied.getStringExtra("FROM"));
        assertTrue(vf.isFinishing());
    }

    @Test
    public void lowMemoryAtCaptureWarnsAndCloses() throws Exception {
        ViewFinderActivity vf = launch(new Intent(AppHarness.app(), ViewFinderActivity.class));
        Camera camera = CamSupport.openPreview(vf);
        ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
        low.lowMemory = true;
        // Low memory is reported after the preview opened but before the shutter, so the check
        // happens at capture.
        shadowOf((ActivityManager) vf.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(low);
        vf.findViewById(R.id.captureButton).performClick();
        CamSupport.preview(vf).onPictureTaken(CamSupport.jpeg(64, 48), camera);
        AppHarness.idle(100);
        assertEquals(vf.getString(R.string.low_memory_msg), CamSupport.toast());
        assertTrue(vf.isFinishing());
        // Nothing is written: the Pictures/ExampleMall folder is not even created, and no search
        // starts.
        assertFalse(CamSupport.storage("Pictures/ExampleMall").exists());
        assertNull(AppHarness.nextStarted(vf));
    }

    @Test
    public void turningThePhoneSetsThePhotoRotationAndTheRegionIsTurnedWithIt() throws Exception {
        ViewFinderActivity vf = launch(new Intent(AppHarness.app(), ViewFinderActivity.class));
        Camera camera = CamSupport.openPreview(vf);
        OrientationEventListener sensor = ReflectionHelpers.getField(CamSupport.preview(vf), "orientationListener");
        // Rotation is the angle rounded to 90 plus the camera's 90, modulo 360: 80 gives 90 + 90 =
        // 180, 350 gives 360 + 90 = 90, 270 gives 270 + 90 = 0.
        sensor.onOrientationChanged(80); // rounds to 90, plus the back camera's 90
        assertEquals(180, shadowOf(camera.getParameters()).getRotation());
        sensor.onOrientationChanged(350); // rounds to 360: back to portrait
        assertEquals(90, shadowOf(camera.getParameters()).getRotation());
        sensor.onOrientationChanged(270);
        assertEquals(0, shadowOf(camera.getParameters()).getRotation());

        vf.findViewById(R.id.captureButton).performClick();
        CamSupport.preview(vf).onPictureTaken(CamSupport.jpeg(64, 48), camera);
        Intent srp = CamSupport.awaitStarted(vf);
        // The whole-photo region (4,4)-(60,44) of a photo taken at 0 degrees, turned upright.
        assertEquals(4, srp.getIntExtra("left", -9));
        assertEquals(4, srp.getIntExtra("top", -9));
        assertEquals(44, srp.getIntExtra("right", -9));
        assertEquals(60, srp.getIntExtra("bottom", -9));
    }
}
