/*
 * Launches the results page the ways an image search reaches it: camera capture with or without a
 * box, the region screen, gallery or share, and the vision entry. Each test writes a real JPEG to
 * the pictures folder, then reads the requests ShopStub recorded to check the products/hybrid
 * query: roi, auto_roi and image_id. mark holds the request count taken in setUp, so hybrid()
 * returns only the searches this test caused, in order. Further tests cover a filter broadcast
 * after a storage grant, refusing files from the app's own data folder, and the bookmark offer
 * after a failed search.
 */
package com.sec.android.app.esd.searchresultspage;

import static com.sec.android.app.esd.searchresultspage.SrpTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.samsungmall.stub.ShopStub;
import com.sec.android.app.esd.textsearch.TextSearchRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Image search, its gallery/share and vision entries, and the bookmark offer. */
@RunWith(RobolectricTestRunner.class)
public class ImageSearchJobsTest {

    /**
     * Number of api requests ShopStub had recorded before this test; hybrid() starts reading from
     * this index.
     */
    private int mark;

    @After
    public void tearDown() {
        AppHarness.endAll();
    }

    @Before
    public void setUp() throws Exception {
        returningUser(true);
        // Taken after returningUser and before any launch, so only this test's searches come after
        // it.
        mark = ShopStub.received("api").size();
    }

    /** A 400x300 picture where the user keeps pictures. */
    private static File picture(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the pictures folder if it is absent; without it the FileOutputStream below would
        // fail.
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // A single solid colour; the tests check request parameters, not picture content.
        b.eraseColor(Color.rgb(200, 40, 40));
        // The stream closes before returning, so the JPEG is fully written before any activity
        // reads it.
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Image searches the stand-in received since the test started: their query parameters. */
    private List<JsonObject> hybrid() {
        List<JsonObject> out = new ArrayList<>();
        List<JsonElement> all = ShopStub.received("api");
        // Skips requests recorded before mark; a later index in the returned list is a later
        // search.
        for (JsonElement e : all.subList(mark, all.size())) {
            // Keeps only image searches and returns their query objects, which hold roi, auto_roi
            // and image_id.
            if (e.getAsJsonObject().get("path").getAsString().equals("products/hybrid")) {
                out.add(e.getAsJsonObject().getAsJsonObject("query"));
            }
        }
        return out;
    }

    /** The intent ViewFinderActivity builds after a capture. */
    private static Intent cameraIntent(File image, Rect roi) {
        Intent intent = new Intent(AppHarness.app(), SearchResultsActivity.class);
        intent.putExtra("esd.intent.action.SEARCH_IMAGE_PATH", image.getPath());
        intent.putExtra("esd.intent.action.SEARCH_TYPE", "Image");
        // Together with a box of -1 values this marks a capture with no box of its own; see the
        // first test, where auto_roi is sent as true.
        intent.putExtra("is_auto_roi", true);
        Bundle bundle = new Bundle();
        bundle.putInt("left", roi.left);
        bundle.putInt("top", roi.top);
        bundle.putInt("right", roi.right);
        bundle.putInt("bottom", roi.bottom);
        // putExtras copies the bundle's four ints in as top-level extras named left, top, right
        // and bottom.
        intent.putExtras(bundle);
        return intent;
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.searchresults_page_title_results)).getText().toString();
    }

    private static int shown(Activity a) {
        // Counts adapter items, which includes products not yet laid out on screen.
        return ((RecyclerView) a.findViewById(R.id.searchresults_list)).getAdapter().getItemCount();
    }

    // A capture with no box: the server's box is asked for (auto_roi), the results come in the panel under "N RESULTS",
    // the first-launch overlay shows once, and "shop now" searches again with the box the server gave.
    @Test
    public void cameraImageSearchWithServerBox() throws Exception {
        // A box of all -1 values means no box, so the first search asks the server for one.
        Activity a = launch(cameraIntent(picture("cam.jpg"), new Rect(-1, -1, -1, -1)));
        assertTrue(waitFor(() -> a.findViewById(R.id.searchresults_page_title_layout).getVisibility() == View.VISIBLE));
        List<JsonObject> sent = hybrid();
        assertEquals(1, sent.size());
        assertEquals("true", sent.get(0).get("auto_roi").getAsString());
        int n = shown(a);
        assertTrue(n > 0);
        // The title uses the singular only for one result: n=1 gives "1 RESULT", n=3 gives "3
        // RESULTS".
        assertEquals(n + (n == 1 ? " RESULT" : " RESULTS"), title(a));
        // The first-launch overlay is the newest dialog at this point, and it closes on its OK
        // button.
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        overlay.findViewById(R.id.overlay_ok).performClick();
        assertFalse(overlay.isShowing());

        a.findViewById(R.id.srp_shop_now).performClick();
        // Shop now sends a second hybrid search; polling waits until it has been recorded.
        assertTrue(waitFor(() -> hybrid().size() == 2));
        // The second search uses the box from the first response, sent as left,top,right,bottom.
        // Here it is 100,75,300,225, the centre half of the 400x300 picture, with auto_roi now
        // false.
        assertEquals("100,75,300,225", hybrid().get(1).get("roi").getAsString());
        assertEquals("false", hybrid().get(1).get("auto_roi").getAsString());
        assertTrue(waitFor(() -> a.findViewById(R.id.searchresults_page_title_layout).getVisibility() == View.VISIBLE));
    }

    // A launch that must first ask for storage runs once granted, and a filter state broadcast by the
    // filter screen then searches the same image by its id.
    @Test
    public void imageSearchAfterStorageGrantTakesFilters() throws Exception {
        // Overrides setUp's state, so this launch first goes through the storage request.
        returningUser(false);
        File pic = picture("grant.jpg");
        Activity a = launch(cameraIntent(pic, new Rect(20, 30, 220, 230)));
        // A visible results title proves the search ran once access was granted.
        assertTrue(waitFor(() -> a.findViewById(R.id.searchresults_page_title_layout).getVisibility() == View.VISIBLE));
        // The given box goes out unchanged, as left,top,right,bottom: Rect(20, 30, 220, 230)
        // becomes "20,30,220,230".
        assertEquals("20,30,220,230", hybrid().get(0).get("roi").getAsString());

        TextSearchRequest request = new TextSearchRequest();
        request.getGen_filters().put("storeId", Arrays.asList("megamart"));
        SearchFilterState state = new SearchFilterState();
        state.setRequest(request);
        // Builds the broadcast the filter screen sends: this action, with the state as Gson JSON
        // under the SearchFilterState class name key.
        Intent broadcast = new Intent("com.samsungmall.filterApplied.SRP");
        broadcast.putExtra(SearchFilterState.class.getName(), new Gson().toJson(state, SearchFilterState.class));
        LocalBroadcastManager.getInstance(a).sendBroadcast(broadcast);
        // The expected id is "img-" followed by the picture file's byte length. The filtered
        // search must carry it as image_id.
        String imageId = "img-" + pic.length();
        assertTrue(waitFor(() -> hybrid().stream().anyMatch(q -> q.has("image_id") && q.get("image_id").getAsString().equals(imageId))));
        // Once the filtered search is done, no LoadingDialog may still be showing.
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof com.sec.android.app.esd.utils.LoadingDialog && d.isShowing())));
    }

    // A capture that asks for the region screen waits for the user's box: nothing is searched until "shop now".
    @Test
    public void regionScreenSearchesOnShopNow() throws Exception {
        Intent intent = cameraIntent(picture("roi.jpg"), new Rect(40, 50, 240, 250));
        // This value sends the launch to the region screen, where the box waits for the user.
        intent.putExtra("esd.intent.action.LAUNCHED_FROM", "show_roi_screen");
        Activity a = launch(intent);
        assertEquals(View.VISIBLE, a.findViewById(R.id.searchresults_roi_title_layout).getVisibility());
        // Gives the page 300 ms to prove nothing is sent before shop now.
        AppHarness.idle(300);
        assertTrue(hybrid().isEmpty());
        a.findViewById(R.id.srp_shop_now).performClick();
        assertTrue(waitFor(() -> a.findViewById(R.id.searchresults_page_title_layout).getVisibility() == View.VISIBLE));
        // Shop now searches with the launch box as given.
        assertEquals("40,50,240,250", hybrid().get(0).get("roi").getAsString());
    }

    // A picture from the gallery or a share, with its box, is re-encoded and searched as an image search.
    @Test
    public void galleryPictureIsSearched() throws Exception {
        // The shared AsyncTask pool can be taken up by threads the Facebook SDK leaves waiting for an ad-id service
        // that never binds here; the picture is processed on a pool of its own.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
        File pic = picture("shared.jpg");
        Intent intent = new Intent(AppHarness.app(), SearchResultsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("esd.intent.action.LAUNCHED_FROM", "GALLERY");
        intent.putExtra("gallery_src_file", pic.getPath());
        intent.putExtra("ESD_SEARCH", pic.getPath());
        // View box of all zeros; the box that reaches the request comes from the original-image
        // values on the next line.
        intent.putExtra("ROI_VIEW_CONSTANTS", "0,0,0,0");
        // The fractional coordinates arrive as whole numbers in the request: 10.0,20.0,110.5,220.0
        // becomes "10,20,110,220".
        intent.putExtra("ROI_ORG_IMAGE_CONSTANTS", "10.0,20.0,110.5,220.0");
        // The launch handles the picture in the background on the executor set above.
        Activity a = launch(intent);
        // On timeout the failure message lists the texts on screen, which shows where the page
        // stopped.
        assertTrue(texts(a).toString(),
                waitFor(() -> a.findViewById(R.id.searchresults_page_title_layout) != null
                && a.findViewById(R.id.searchresults_page_title_layout).getVisibility() == View.VISIBLE));
        assertEquals("10,20,110,220", hybrid().get(0).get("roi").getAsString());
        assertTrue(shown(a) > 0);
    }

    // A file inside the app's own data folder is refused.
    @Test
    public void galleryRefusesAppDataFile() throws Exception {
        // A copy inside getFilesDir, the app's private folder; REPLACE_EXISTING lets the copy run
        // even if the file is left from an earlier run.
        File own = new File(AppHarness.app().getFilesDir(), "own.jpg");
        java.nio.file.Files.copy(picture("src.jpg").toPath(), own.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent(AppHarness.app(), SearchResultsActivity.class);
        intent.putExtra("esd.intent.action.LAUNCHED_FROM", "GALLERY");
        intent.putExtra("ESD_SEARCH", own.getPath());
        Activity a = launch(intent);
        // The page finishes during launch and sends no search at all.
        assertTrue(a.isFinishing());
        assertTrue(hybrid().isEmpty());
    }

    // The vision entry hands a picture by Uri and its detected boxes; the first box is searched.
    @Test
    public void visionEntrySearchesFirstBox() throws Exception {
        Bundle bundle = new Bundle();
        // The picture comes as a file Uri under preview_buffer, not as a path extra.
        bundle.putParcelable("preview_buffer", Uri.fromFile(picture("vision.jpg")));
        // Two boxes are given; the search below must use the first one only.
        bundle.putParcelableArrayList("roi_rect_list", new ArrayList<>(Arrays.asList(new Rect(5, 6, 150, 160), new Rect(1, 1, 2, 2))));
        Intent intent = new Intent(AppHarness.app(), SearchResultsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("esd.intent.action.LAUNCHED_FROM", "BIXBY20");
        intent.putExtra("bundle", bundle);
        Activity a = launch(intent);
        assertTrue(waitFor(() -> !hybrid().isEmpty()));
        // The first box goes out as "5,6,150,160"; the second, (1,1,2,2), is never sent.
        assertEquals("5,6,150,160", hybrid().get(0).get("roi").getAsString());
    }

    // When the image search fails, the page offers to bookmark the picture; ADD copies it to the bookmarks and closes.
    @Test
    public void failedSearchOffersBookmark() throws Exception {
        // The property is read as the API base and swapped for one under which the image search
        // fails; the previous value is kept to restore later.
        String api = System.getProperty("esd.api.url");
        System.setProperty("esd.api.url", "http://127.0.0.1:9/api/v1.0/");
        try {
            File pic = picture("fail.jpg");
            Activity a = launch(cameraIntent(pic, new Rect(20, 30, 220, 230)));
            // The offer appears only after the search fails, so the test polls for a showing
            // dialog.
            assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(a.getString(R.string.you_can_bookmark_this_picture_connected), shadowOf(offer).getMessage().toString());
            // The positive button is ADD.
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHarness.idle(50);
            assertEquals(a.getString(R.string.image_added_to_bookmarks), lastToast());
            // The bookmark copy lands in the .ESD folder under external storage; listFiles returns
            // null if that folder was never made.
            File[] saved = new File(Environment.getExternalStorageDirectory(), ".ESD").listFiles();
            assertNotNull(saved);
            assertTrue(saved.length > 0);
            assertTrue(a.isFinishing());
            // After bookmarking, the page finishes with RESULT_OK.
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        } finally {
            // Restored in finally, so later tests use the normal API even when an assertion above
            // fails.
            System.setProperty("esd.api.url", api);
        }
    }
}
