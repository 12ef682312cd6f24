/*
 * Tests the gallery under Robolectric with a fake media store. photo writes real JPEG files to
 * storage and adds matching rows to MediaRows, and setUp clears those rows and registers the
 * provider under the media authority before each test. Tests launch GalleryMainActivity and lay
 * out its RecyclerViews by hand so that child rows exist. They check both tabs, the header
 * buttons, the storage prompt, PhotoPreviewActivity, ProfileCropScreen's cropper and the reload
 * after a media change. A bookmark is both a copy under .ESD on storage and a row in the image
 * bookmark table, so tests check each.
 */
package com.sec.android.app.esd.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import com.sec.android.app.esd.gallery.cropper.CropImageView;
import com.sec.android.app.esd.profile.ProfileCropScreen;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.wishlist.WishListDataBean;
import com.sec.android.app.esd.wishlist.model.CartItem;
import android.widget.TextView;

import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.sec.android.app.esd.camera.CamSupport;
import com.sec.android.app.esd.database.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The gallery's two tabs, its header, the photo screen and the bookmark files and rows. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {

    /** The media store: rows of (_id, bucket_id, bucket_display_name, _data, datetaken, orientation). */
    public static class MediaRows extends ContentProvider {
        /**
         * Static and shared by every query, so setUp clears it between tests. Each row follows the
         * column order named above.
         */
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "bucket_id", "bucket_display_name", "_data", "datetaken", "orientation"});
            List<Object[]> rows = new ArrayList<>(ROWS);
            rows.sort((a, b) -> Long.compare((Long) b[4], (Long) a[4])); // datetaken DESC, as asked
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are accepted and do nothing, so the gallery can only read rows the tests add.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        CamSupport.device();
        MediaRows.ROWS.clear();
        // Registers a new provider under the media authority, so the gallery's media queries reach
        // MediaRows.
        Robolectric.buildContentProvider(MediaRows.class).create("media");
    }

    @After
    public void tearDown() {
        AppHarness.endAll();
    }

    /** A photo file on the storage and its media store row. */
    private static File photo(File file, int bucket, String album, long taken) throws Exception {
        // Writes a 32x24 JPEG, then adds a row whose _id is its position in ROWS plus one (the
        // third photo gets 3) with orientation 0.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), CamSupport.jpeg(32, 24));
        MediaRows.ROWS.add(new Object[]{MediaRows.ROWS.size() + 1, bucket, album, file.getPath(), taken, 0});
        return file;
    }

    private static GalleryMainActivity launchGallery() throws Exception {
        // As ActivityStarterModule.navigateToGallery and the profile's gallery row start it.
        return (GalleryMainActivity) AppHarness.launch(new Intent(AppHarness.app(), GalleryMainActivity.class));
    }

    /**
     * Finds the first fragment of the given type in the activity's manager, failing the test with
     * the type's simple name when there is none.
     */
    private static <T extends Fragment> T fragment(GalleryMainActivity gallery, Class<T> type) {
        for (Fragment f : gallery.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Robolectric does not lay out views by itself. The list is measured and laid out at exactly
     * 480x2000 so that it creates the child rows getChildAt reads.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void allPicturesTabListsAlbumsCameraFirstWithDateSectionsAndOpensAPhoto() throws Exception {
        CamSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Three photos: two taken now and a minute before, and one in January 2020.
        long now = System.currentTimeMillis();
        Calendar old = Calendar.getInstance();
        old.set(2020, Calendar.JANUARY, 5, 12, 0);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        photo(CamSupport.storage("Pictures/Shots/s1.jpg"), 7, "Shots", now);
        photo(new File(dcim, "Camera/c1.jpg"), 3, "Camera", now - 60_000);
        photo(new File(dcim, "Camera/c2.jpg"), 3, "Camera", old.getTimeInMillis());
        // A row whose file is never written. Shots still counts 1 below, so rows without a file
        // are left out.
        MediaRows.ROWS.add(new Object[]{9, 7, "Shots", CamSupport.storage("Pictures/Shots/gone.jpg").getPath(), now, 0});

        GalleryMainActivity gallery = launchGallery();
        TabLayout tabs = gallery.findViewById(R.id.gallery_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Bookmarks", tabs.getTabAt(0).getText().toString());
        assertEquals("All pictures", tabs.getTabAt(1).getText().toString());
        // All pictures, at index 1, is the page shown first.
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.gallery_main_pager)).getCurrentItem());

        RecyclerView albums = gallery.findViewById(R.id.grid_view);
        CamSupport.await(() -> albums.getAdapter() != null);
        laidOut(albums);
        // Two albums. Camera counts its two photos, is listed first and is selected, even though
        // Shots holds the newest photo. Only Camera shows the folder icon.
        assertEquals(2, albums.getAdapter().getItemCount());
        View camera = albums.getChildAt(0);
        assertEquals("Camera", text(camera, R.id.album_name));
        assertEquals("2", text(camera, R.id.album_count));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.media_folder_icon).getVisibility());
        assertTrue(camera.isSelected());
        assertEquals("Shots", text(albums.getChildAt(1), R.id.album_name));
        assertEquals("1", text(albums.getChildAt(1), R.id.album_count));
        assertEquals(View.GONE, albums.getChildAt(1).findViewById(R.id.media_folder_icon).getVisibility());

        RecyclerView photos = laidOut((RecyclerView) gallery.findViewById(R.id.gallery_subRecyclerView));
        // Four items for Camera, newest first: a date header and one photo for each of the two
        // dates.
        assertEquals(4, photos.getAdapter().getItemCount());
        // Headers in the current year read like 5, January. Other years add the year, as in 5,
        // January 2020.
        assertEquals(new SimpleDateFormat("d, MMMM").format(now - 60_000), text(photos.getChildAt(0), R.id.gallery_item_dateTv));
        assertEquals(new SimpleDateFormat("d, MMMM yyyy").format(old.getTime()), text(photos.getChildAt(2), R.id.gallery_item_dateTv));
        GridLayoutManager grid = (GridLayoutManager) photos.getLayoutManager();
        assertEquals(3, grid.getSpanCount());
        // Headers span all three columns; photos take one.
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(2));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(3));

        // Clicking the older photo, the fourth item, opens the preview for result with album index
        // 0 and photo index 1 within that album.
        photos.getChildAt(3).performClick();
        ShadowActivity.IntentForResult open = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(PhotoPreviewActivity.class.getName(), open.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, because a request started from a support fragment
        // carries the fragment's index in the upper bits.
        assertEquals(200, open.requestCode & 0xffff);
        assertEquals(0, open.intent.getIntExtra("Key_FolderID", -1));
        assertEquals(1, open.intent.getIntExtra("Key_ID", -1));

        // Picking Shots leaves one header and one photo, and moves the selection to that album's
        // row.
        albums.getChildAt(1).performClick();
        laidOut(photos);
        assertEquals(2, photos.getAdapter().getItemCount());
        assertTrue(laidOut(albums).getChildAt(1).isSelected());
    }

    @Test
    public void noPicturesShowsTheEmptyPanelWhoseButtonOpensTheCamera() throws Exception {
        CamSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryMainActivity gallery = launchGallery();
        View page = fragment(gallery, GalleryFragment.class).getView();
        // The panel appears once loading ends, so wait for it; by then the progress bar is gone.
        CamSupport.await(() -> page.findViewById(R.id.no_content_layout).getVisibility() == View.VISIBLE);
        assertEquals(gallery.getString(R.string.no_picture_heading), text(page, R.id.no_content_heading));
        assertEquals(gallery.getString(R.string.no_picture_desc), text(page, R.id.no_content_desc));
        assertEquals(View.GONE, page.findViewById(R.id.gallery_progressBar).getVisibility());

        // The empty panel's button opens the camera screen and closes the gallery.
        page.findViewById(R.id.no_content_button).performClick();
        assertEquals("com.sec.android.app.esd.camera.ViewFinderActivity", AppHarness.nextStarted(gallery).getComponent().getClassName());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void headerBadgeCartSearchAndBack() throws Exception {
        CamSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two items in the application's held wish list data make the badge read 2.
        ArrayList<CartItem> items = new ArrayList<>();
        items.add(new CartItem());
        items.add(new CartItem());
        WishListDataBean held = new WishListDataBean();
        held.setItems(items);
        ((ShoppersDelightApplication) AppHarness.app()).setWishListData(held);
        GalleryMainActivity gallery = launchGallery();
        TextView badge = gallery.findViewById(R.id.cart_count_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        gallery.findViewById(R.id.main_gallery_cart).performClick();
        assertEquals("com.sec.android.app.esd.wishlist.WishListScreen", AppHarness.nextStarted(gallery).getComponent().getClassName());
        gallery.findViewById(R.id.main_gallery_search).performClick();
        assertEquals("com.sec.android.app.esd.textsearch.TextSearchScreen", AppHarness.nextStarted(gallery).getComponent().getClassName());
        // Offline, the cart button shows a toast and starts nothing.
        CamSupport.offline();
        gallery.findViewById(R.id.main_gallery_cart).performClick();
        assertEquals(gallery.getString(R.string.no_internet_try_again), CamSupport.toast());
        assertNull(AppHarness.nextStarted(gallery));
        gallery.findViewById(R.id.main_gallery_backkey).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void storageAskedOnOpenGrantBuildsTheTabsRefusalOpensTheDeniedScreen() throws Exception {
        // Granted at the prompt: the tabs come then.
        GalleryMainActivity granted = launchGallery();
        assertEquals(2, ((TabLayout) granted.findViewById(R.id.gallery_tab_layout)).getTabCount());
        View page = fragment(granted, GalleryFragment.class).getView();
        CamSupport.await(() -> page.findViewById(R.id.no_content_layout).getVisibility() == View.VISIBLE);

        // With storage denied, the gallery asks with code 102 and builds no tabs before the
        // answer. A refusal opens PermissionDeniedActivity with FROM=GALLERY and finishes the
        // gallery.
        shadowOf(AppHarness.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryMainActivity refused = Robolectric.buildActivity(GalleryMainActivity.class,
                new Intent(AppHarness.app(), GalleryMainActivity.class)).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        assertEquals(102, asked.requestCode);
        assertEquals(0, ((TabLayout) refused.findViewById(R.id.gallery_tab_layout)).getTabCount());
        refused.onRequestPermissionsResult(102, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent denied = AppHarness.nextStarted(refused);
        assertEquals("com.sec.android.app.esd.ftu.PermissionDeniedActivity", denied.getComponent().getClassName());
        assertEquals("GALLERY", denied.getStringExtra("FROM"));
        assertTrue(refused.isFinishing());
    }

    @Test
    public void bookmarksTabShowsKeptPicturesSearchesOneAndLongPressRemovesOne() throws Exception {
        CamSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both photos are bookmarked by copying them into the app's .ESD folder with keys 1000 and
        // 2000. Each copy reports true.
        File a = photo(CamSupport.storage("Pictures/Shots/a.jpg"), 7, "Shots", 2000);
        File b = photo(CamSupport.storage("Pictures/Shots/b.jpg"), 7, "Shots", 1000);
        GalleryFileUtility files = new GalleryFileUtility();
        assertTrue(files.copyFileToEsdFolder(a.getPath(), 1000L));
        assertTrue(files.copyFileToEsdFolder(b.getPath(), 2000L));
        GalleryMainActivity gallery = launchGallery();
        ((TabLayout) gallery.findViewById(R.id.gallery_tab_layout)).getTabAt(0).select();
        View page = fragment(gallery, WishlistFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.wishlist_recycler_view);
        CamSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, page.findViewById(R.id.no_content_layout).getVisibility());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        laidOut(list);

        // Tapping a bookmark starts the search screen for result with code 100, tagged GALLERY. It
        // passes the path of the bookmark's copy under .ESD, which matches a byte for byte.
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult search = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals("com.sec.android.app.esd.searchresultspage.SearchResultsActivity", search.intent.getComponent().getClassName());
        assertEquals(100, search.requestCode & 0xffff);
        assertEquals("GALLERY", search.intent.getStringExtra("esd.intent.action.LAUNCHED_FROM"));
        String shown = search.intent.getStringExtra("ESD_SEARCH");
        assertTrue(shown, shown.startsWith(CamSupport.storage(".ESD/").getPath()));
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(shown).toPath()));

        // A long press asks before removing. Confirming deletes the copy and its row and leaves
        // the original picture in place.
        list.getChildAt(0).performLongClick();
        AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gallery.getString(R.string.remove_bookmark_title), shadowOf(remove).getTitle().toString());
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CamSupport.await(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(new File(shown).exists());
        assertEquals(1, DatabaseManager.getInstance().getImageBookmarkHelper().getAllBookmarkedLists().size());
        assertTrue(a.exists());
    }

    @Test
    public void noBookmarksShowsThePanelClearsStrayCopiesAndItsButtonGoesToAllPictures() throws Exception {
        CamSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file in .ESD with no bookmark row, which opening the empty Bookmarks tab removes.
        File stray = CamSupport.storage(".ESD/123.png");
        stray.getParentFile().mkdirs();
        Files.write(stray.toPath(), CamSupport.jpeg(8, 8));
        GalleryMainActivity gallery = launchGallery();
        ((TabLayout) gallery.findViewById(R.id.gallery_tab_layout)).getTabAt(0).select();
        View page = fragment(gallery, WishlistFragment.class).getView();
        CamSupport.await(() -> page.findViewById(R.id.no_content_layout).getVisibility() == View.VISIBLE);
        assertEquals(gallery.getString(R.string.no_bookmark_heading), text(page, R.id.no_content_heading));
        assertEquals(gallery.getString(R.string.no_bookmark_desc), text(page, R.id.no_content_desc));
        assertFalse("a copy with no bookmark row is removed", stray.exists());

        // The empty Bookmarks button switches the pager to All pictures at index 1.
        page.findViewById(R.id.no_content_button).performClick();
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.gallery_main_pager)).getCurrentItem());
    }

    @Test
    public void photoScreenBookmarksSearchesUnbookmarksAndDeletesTheAppsOwnPicture() throws Exception {
        CamSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This picture, in the app's own folder, is the newest, so its album comes first and its
        // photo is child 1, after the date header.
        File mine = photo(CamSupport.storage("Pictures/ExampleMall/IMG_ESD_1.jpg"), 5, "ExampleMall", 3000);
        photo(CamSupport.storage("Pictures/Shots/other.jpg"), 7, "Shots", 2000);
        GalleryMainActivity gallery = launchGallery();
        RecyclerView photos = gallery.findViewById(R.id.gallery_subRecyclerView);
        CamSupport.await(() -> photos.getAdapter() != null);
        laidOut(photos).getChildAt(1).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // Robolectric only records the started intent, so the preview is launched from it here.
        PhotoPreviewActivity preview = (PhotoPreviewActivity) AppHarness.launch(open);
        TextView bookmark = preview.findViewById(R.id.preview_bookmark);
        assertEquals(preview.getString(R.string.add_bookmark), bookmark.getText().toString());
        // Delete is offered for this picture. The last check shows it hidden for a picture from
        // another album.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_delete).getVisibility());

        bookmark.performClick();
        assertEquals(preview.getString(R.string.image_added_to_bookmarks), CamSupport.toast());
        assertEquals(preview.getString(R.string.remove_bookmark), bookmark.getText().toString());
        List<BookmarkedInfoModel> rows = DatabaseManager.getInstance().getImageBookmarkHelper().getAllBookmarkedLists();
        assertEquals(mine.getPath(), rows.get(0).getGalleryPath());
        File copy = CamSupport.storage(".ESD/" + rows.get(0).getFileName() + ".png");
        assertTrue(copy.exists());

        // Search passes the original path, not the copy, and asks the next screen to offer a
        // bookmark dialog.
        preview.findViewById(R.id.preview_search).performClick();
        Intent search = AppHarness.nextStarted(preview);
        assertEquals(mine.getPath(), search.getStringExtra("gallery_src_file"));
        assertTrue(search.getBooleanExtra("isToShowBookmarkDialog", false));

        // A second tap removes both the copy and the row.
        bookmark.performClick();
        assertEquals(preview.getString(R.string.bookmark_removed), CamSupport.toast());
        assertFalse(copy.exists());
        assertTrue(DatabaseManager.getInstance().getImageBookmarkHelper().getAllBookmarkedLists().isEmpty());

        // Delete removes the original file and answers RESULT_OK, the answer the gallery reloads
        // on.
        preview.findViewById(R.id.preview_delete).performClick();
        assertFalse(mine.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());
        // The gallery reloads on that answer: the emptied album is gone.
        shadowOf(gallery).receiveResult(open, Activity.RESULT_OK, null);
        RecyclerView albums = gallery.findViewById(R.id.grid_view);
        CamSupport.await(() -> albums.getAdapter().getItemCount() == 1);
        assertEquals("Shots", text(laidOut(albums).getChildAt(0), R.id.album_name));

        // A picture from another app can't be deleted here.
        PhotoPreviewActivity other = (PhotoPreviewActivity) AppHarness.launch(new Intent(open).putExtra("Key_FolderID", 0).putExtra("Key_ID", 0));
        assertEquals(View.GONE, other.findViewById(R.id.preview_delete).getVisibility());
    }

    @Test
    public void cropperShowsASquareOverThePictureDragShrinksItAndDoneReturnsIt() throws Exception {
        CamSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = CamSupport.storage("Pictures/Shots/face.jpg");
        picture.getParentFile().mkdirs();
        // A 400x300 picture, wider than tall.
        Files.write(picture.toPath(), CamSupport.jpeg(400, 300));
        // As the profile screen starts it with the picked picture.
        Activity crop = AppHarness.launch(new Intent(AppHarness.app(), ProfileCropScreen.class)
                .putExtra("UriFilePath", Uri.fromFile(picture)));
        CropImageView view = crop.findViewById(R.id.profile_crop_image);
        // Waits for the decoded bitmap, then lays the view out at 480x480 and draws it once before
        // any crop is read.
        CamSupport.await(() -> view.getDrawable() instanceof BitmapDrawable);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 480);
        view.draw(new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)));
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The bitmap is fitted into 480x480. For 400x300 the scale is min(1.2, 1.6) = 1.2, and the
        // first square is 80% of the shorter side on screen: 0.8 * 300 * 1.2 = 288 px, which crops
        // back to 240 bitmap pixels.
        float scale = Math.min(480f / shown.getWidth(), 480f / shown.getHeight());
        float side = 0.8f * Math.min(shown.getWidth(), shown.getHeight()) * scale;
        Bitmap whole = view.getCroppedImage();
        assertEquals(whole.getWidth(), whole.getHeight());
        assertEquals(Math.round(side / scale), whole.getWidth(), 1);

        // Drag the top-left corner 50 px right and 30 px down: the square keeps the larger cut.
        float left = 240 - side / 2;
        // The square is centred at 240,240, so for side 288 its corner sits at 96,96.
        float top = 240 - side / 2;
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left, top, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, left + 50, top + 30, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, left + 50, top + 30, 0));
        Bitmap cut = view.getCroppedImage();
        assertEquals(cut.getWidth(), cut.getHeight());
        // The side shrinks by the larger move, 50: 288 - 50 = 238 px on screen, about 198 bitmap
        // pixels at scale 1.2, with one pixel allowed for rounding.
        assertEquals(Math.round((side - 50) / scale), cut.getWidth(), 1);

        // Save returns the cut scaled to 200x200 in the data extra and finishes the screen.
        crop.findViewById(R.id.addressActionBar_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap returned = shadowOf(crop).getResultIntent().getParcelableExtra("data");
        assertEquals(200, returned.getWidth());
        assertEquals(200, returned.getHeight());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void aPictureAddedWhileOpenShowsWhenAllPicturesIsSelectedAgain() throws Exception {
        CamSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photo(CamSupport.storage("Pictures/Shots/a.jpg"), 7, "Shots", 2000);
        GalleryMainActivity gallery = launchGallery();
        RecyclerView albums = gallery.findViewById(R.id.grid_view);
        CamSupport.await(() -> albums.getAdapter() != null && albums.getAdapter().getItemCount() == 1);

        // A newer picture appears while the gallery is open, and the media URI is notified. The
        // album list shows it after All pictures is selected again by switching tabs away and
        // back.
        photo(CamSupport.storage("Pictures/ExampleMall/IMG_ESD_2.jpg"), 5, "ExampleMall", 3000);
        gallery.getContentResolver().notifyChange(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        AppHarness.idle(50);
        TabLayout tabs = gallery.findViewById(R.id.gallery_tab_layout);
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        CamSupport.await(() -> albums.getAdapter().getItemCount() == 2);
        // The new album comes first because it holds the newest photo.
        assertEquals("ExampleMall", text(laidOut(albums).getChildAt(0), R.id.album_name));
    }
}
