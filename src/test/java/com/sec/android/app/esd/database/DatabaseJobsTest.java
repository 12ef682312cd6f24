/*
 * Exercises DatabaseManager's helpers. Profile, category and config each keep a single row, image
 * bookmarks are looked up by file name and by gallery path, and recent views are capped. The
 * upgrade test writes rows, stamps the file as version 8 and drops the singleton. It then
 * reinitialises DatabaseManager, so reopening the file upgrades it to version 9, and checks which
 * tables kept their rows.
 */
package com.sec.android.app.esd.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.samsungmall.AppHarness;
import com.sec.android.app.esd.camera.CamSupport;
import com.sec.android.app.esd.category.CategoryData;
import com.sec.android.app.esd.gallery.BookmarkedInfoModel;
import com.sec.android.app.esd.homepage.ConfigData;
import com.sec.android.app.esd.notifications.NotificationData;
import com.sec.android.app.esd.profile.ProfileData;
import com.sec.android.app.esd.wishlist.model.CartItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

/** ESD.sqlite (version 9) and the helpers the other parts keep their rows through. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseJobsTest {

    /**
     * Singleton obtained after CamSupport.device(); every helper used below comes from it.
     */
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        CamSupport.device();
        db = DatabaseManager.getInstance();
    }

    private static BookmarkedInfoModel bookmark(String name, String path) {
        BookmarkedInfoModel row = new BookmarkedInfoModel();
        row.setFileName(name);
        row.setGalleryPath(path);
        return row;
    }

    private static ProfileData profile(String name) {
        ProfileData p = new ProfileData();
        p.setFirstname(name);
        return p;
    }

    /**
     * A recent item whose mpid is m plus its id, so 5 gives m5. Eviction can then be checked by
     * mpid.
     */
    private static CartItem recent(String id) {
        CartItem item = new CartItem();
        item.setDb_id(id);
        item.setMpid("m" + id);
        return item;
    }

    @Test
    public void helpersKeepOneProfileCategoryAndConfigBookmarksByNameAndTwelveRecents() {
        // A second addProfile replaces the first: one row remains, holding the later name.
        db.getProfileDBHelper().addProfile(profile("Asha"));
        db.getProfileDBHelper().addProfile(profile("Ravi"));
        assertEquals(1, db.getProfileDBHelper().getProfile().size());
        assertEquals("Ravi", db.getProfileDBHelper().getProfile().get(0).getFirstname());
        db.getCategoryDBHelper().addCategory(new CategoryData());
        db.getCategoryDBHelper().addCategory(new CategoryData());
        assertEquals(1, db.getCategoryDBHelper().getCategory().size());
        db.getConfigDBHelper().addConfig(new ConfigData());
        db.getConfigDBHelper().addConfig(new ConfigData());
        assertEquals(1, db.getConfigDBHelper().getConfig().size());

        ImageBookmarkHelper bookmarks = db.getImageBookmarkHelper();
        bookmarks.addBookmark(bookmark("1000", "/sdcard/DCIM/a.jpg"));
        bookmarks.addBookmark(bookmark("2000", "/sdcard/DCIM/b.jpg"));
        assertEquals(2, bookmarks.getAllBookmarkedLists().size());
        assertTrue(bookmarks.isImageBookmarked("1000"));
        assertTrue(bookmarks.isImageBookmarkedFromGalleryPath("/sdcard/DCIM/b.jpg"));
        assertEquals("2000", bookmarks.getBookmarkedFileNameFromGalleryPath("/sdcard/DCIM/b.jpg"));
        // An unknown gallery path yields an empty string, not null.
        assertEquals("", bookmarks.getBookmarkedFileNameFromGalleryPath("/sdcard/DCIM/none.jpg"));
        bookmarks.deleteBookmark("1000");
        assertFalse(bookmarks.isImageBookmarked("1000"));
        assertEquals(1, bookmarks.getAllBookmarkedLists().size());

        RecentViewHelper recents = db.getRecentDBHelper();
        // Eleven distinct items stay under the cap, so no item is returned for eviction yet.
        for (int i = 1; i <= 11; i++) {
            recents.addRecentViewData(recent(String.valueOf(i)));
        }
        assertNull(recents.isMaxDataLimitReachedGetItem());
        // Re-adding id 5 keeps the count at 11.
        recents.addRecentViewData(recent("5"));
        assertEquals("viewing one again stores it once", 11, recents.getAllRecentViewData().size());
        // The twelfth distinct item reaches the cap, and the earliest item added, m1, is the one
        // returned.
        recents.addRecentViewData(recent("12"));
        assertEquals("m1", recents.isMaxDataLimitReachedGetItem().getMpid());
        // True when rows were removed; false on an already empty table.
        assertTrue(recents.deleteAllRecentViewData());
        assertFalse(recents.deleteAllRecentViewData());
    }

    @Test
    public void upgradeFromVersion8KeepsBookmarksProfileAndNotificationsAndDropsTheRest() throws Exception {
        db.getImageBookmarkHelper().addBookmark(bookmark("1000", "/sdcard/DCIM/a.jpg"));
        db.getProfileDBHelper().addProfile(profile("Asha"));
        NotificationData note = new NotificationData();
        // notificationdate is set by reflection before the row is created through the helper's
        // notification DAO.
        ReflectionHelpers.setField(note, "notificationdate", new Date());
        DatabaseHelper helper = ReflectionHelpers.getField(db, "helper");
        helper.getNotificationDao().create(note);
        db.getCategoryDBHelper().addCategory(new CategoryData());
        db.getConfigDBHelper().addConfig(new ConfigData());
        db.getRecentDBHelper().addRecentViewData(recent("1"));
        // Stamps the open file as version 8 and closes the helper, so the next open sees an older
        // file.
        helper.getWritableDatabase().setVersion(8);
        helper.close();

        // The next start of the app opens the version-8 file.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        DatabaseManager.init(AppHarness.app());
        DatabaseManager upgraded = DatabaseManager.getInstance();
        assertEquals(1, upgraded.getImageBookmarkHelper().getAllBookmarkedLists().size());
        assertEquals("Asha", upgraded.getProfileDBHelper().getProfile().get(0).getFirstname());
        DatabaseHelper reopened = ReflectionHelpers.getField(upgraded, "helper");
        assertEquals(1, reopened.getNotificationDao().countOf());
        assertEquals(0, upgraded.getCategoryDBHelper().getCategory().size());
        assertEquals(0, upgraded.getConfigDBHelper().getConfig().size());
        assertEquals(0, upgraded.getRecentDBHelper().getAllRecentViewData().size());
        // The reopened file now reports version 9.
        assertEquals(9, reopened.getReadableDatabase().getVersion());
    }
}
