/*
 * Runs TextSearchScreen under Robolectric. A keyword can be typed, picked from server suggestions,
 * tapped as a trending chip or history entry, or spoken, and the screen also leads to the camera
 * and to categories. Each test opens the screen through TxtSupport, acts on it, and checks the
 * intent it starts (usually SearchResultsActivity with the keyword, the type "Keyword" and the
 * results as JSON), the recent-search preference, toasts and dialogs, or the "products" requests
 * recorded since mark(). A broken server and offline mode are always switched back in finally, so
 * later tests start with a working connection.
 */
package com.sec.android.app.esd.textsearch;

import static com.sec.android.app.esd.textsearch.TxtSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.sec.android.app.esd.camera.ViewFinderActivity;
import com.sec.android.app.esd.category.CategoryFullScreen;
import com.sec.android.app.esd.category.CategorySecondScreen;
import com.sec.android.app.esd.searchresultspage.SearchResultsActivity;
import com.sec.android.app.esd.searchresultspage.SearchResultsData;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.JobSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextSearchJobsTest {

    @Before
    public void setUp() throws Exception {
        returningUser();
    }

    @After
    public void tearDown() {
        AppHarness.endAll();
    }

    private static Activity open() throws Exception {
        return TxtSupport.open(new Intent(AppHarness.app(), TextSearchScreen.class));
    }

    private static AutoCompleteTextView field(Activity screen) {
        return (AutoCompleteTextView) screen.findViewById(R.id.searchView);
    }

    /** Types the keyword and presses the keyboard's Search key. */
    private static void search(Activity screen, String keyword) {
        // Setting the text alone does not search. The IME action that follows does.
        field(screen).setText(keyword);
        field(screen).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Waits for the results screen that the search opens. */
    private static Intent results(Activity screen) {
        // The screen starts SearchResultsActivity only after the server answers, so next() waits
        // for it. Any other started screen fails the assertion.
        Intent next = next(screen);
        assertEquals(SearchResultsActivity.class.getName(), screen(next));
        return next;
    }

    private static List<String> dropDown(Activity screen) {
        ListAdapter adapter = field(screen).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built through the adapter with a throwaway FrameLayout parent. Its texts
            // become one string such as "[galaxy buds]", and a null adapter gives an empty list.
            View row = adapter.getView(i, null, new FrameLayout(screen));
            rows.add(AppHarness.texts(row).toString());
        }
        return rows;
    }

    @Test
    public void typingSuggestsAndSearchOpensTheResults() throws Exception {
        // With the history cleared, the first dropdown row must be a server suggestion.
        new AppPreferences().clearRecentSearch();
        Activity screen = open();
        field(screen).setText("gal");
        await(() -> dropDown(screen).size() > 0);
        assertTrue(dropDown(screen).toString(), dropDown(screen).get(0).contains("galaxy nova 5g smartphone"));
        assertTrue(field(screen).isPopupShowing());

        int since = mark();
        search(screen, "galaxy");
        // The typed keyword is shown in typedsearch_rv as soon as the search starts.
        assertEquals("galaxy", ((TextView) screen.findViewById(R.id.typedsearch_rv)).getText().toString());
        Intent srp = results(screen);
        assertEquals("galaxy", srp.getStringExtra("esd.intent.action.SEARCH_KEYWORD"));
        assertEquals("Keyword", srp.getStringExtra("esd.intent.action.SEARCH_TYPE"));
        SearchResultsData data = new Gson().fromJson(srp.getStringExtra(SearchResultsData.class.getName()), SearchResultsData.class);
        assertEquals("m1", data.getData().get(0).getMpid());
        assertNotNull(srp.getStringExtra("x-did"));
        // The dominant category's facets come from a second request and are merged in.
        List<JsonObject> asked = requests(since, "products");
        // Two products requests are expected, in order: the search and then the facet request for
        // its dominant category.
        assertEquals(2, asked.size());
        assertEquals("galaxy", asked.get(0).getAsJsonObject("query").get("q").getAsString());
        assertEquals("results.cat_facets_values", asked.get(1).getAsJsonObject("query").get("select").getAsString());
        assertEquals("el-mob", asked.get(1).getAsJsonObject("body").get("facet_by_cat").getAsString());
        assertFalse(data.getFilterData().getCatFacetsValues().isEmpty());
        // A search with results goes into the history; one without opens the results all the same but is not kept.
        assertEquals("galaxy", new AppPreferences().getRecentSearch());
        Activity again = open();
        // A keyword that matches nothing on the server.
        search(again, "qqqqqqq");
        assertTrue(new Gson().fromJson(results(again).getStringExtra(SearchResultsData.class.getName()), SearchResultsData.class).getData().isEmpty());
        assertEquals("galaxy", new AppPreferences().getRecentSearch());
    }

    @Test
    public void pickingASuggestionSearchesIt() throws Exception {
        // One history entry, so it becomes the last row of the dropdown.
        new AppPreferences().setRecentSearch("galaxy buds");
        Activity screen = open();
        field(screen).setText("gal");
        // More than one row is awaited, so both the server suggestions and the history row have
        // arrived.
        await(() -> dropDown(screen).size() > 1);
        List<String> rows = dropDown(screen);
        // Server suggestions first, then the history under its heading.
        int nova = rows.indexOf("[galaxy nova 5g smartphone]");
        assertTrue(rows.toString(), nova >= 0);
        // The last row holds the recent-searches heading and its single entry.
        assertEquals("[" + screen.getString(R.string.recent_searches) + ", galaxy buds]", rows.get(rows.size() - 1));
        // The typed prefix is highlighted.
        View row = field(screen).getAdapter().getView(nova, null, new FrameLayout(screen));
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.tvSuggestionText)).getText();
        // Characters 0 to 3 are the typed "gal", and the first span over them carries the
        // menu_selector color.
        ForegroundColorSpan[] spans = text.getSpans(0, 3, ForegroundColorSpan.class);
        assertEquals(screen.getResources().getColor(R.color.menu_selector), spans[0].getForegroundColor());

        // The item click listener is called directly, with a null parent and with the row and its
        // position.
        field(screen).getOnItemClickListener().onItemClick(null, row, nova, nova);
        assertEquals("galaxy nova 5g smartphone", results(screen).getStringExtra("esd.intent.action.SEARCH_KEYWORD"));
    }

    @Test
    public void trendingKeywordsShowAsChipsThatSearch() throws Exception {
        // The server's trending list holds what was searched.
        Activity first = open();
        // Searching "kettle" first gives the server a trending list for the next screen to show.
        search(first, "kettle");
        results(first);
        Activity screen = open();
        android.view.ViewGroup chips = (android.view.ViewGroup) screen.findViewById(R.id.flowLayout);
        assertTrue(texts(screen), chips.getChildCount() > 0);
        TextView chip = (TextView) chips.getChildAt(0);
        String trend = chip.getText().toString();
        // Tapping a chip puts its text in the field and searches it.
        chip.performClick();
        assertEquals(trend, field(screen).getText().toString());
        assertEquals(trend, results(screen).getStringExtra("esd.intent.action.SEARCH_KEYWORD"));

        // No trending list: the section goes.
        brokenServer(true);
        try {
            Activity without = open();
            // The section disappears only after the failed trending request, so its visibility is
            // polled.
            await(() -> without.findViewById(R.id.trending_search_LL).getVisibility() == View.GONE);
        } finally {
            brokenServer(false);
        }
    }

    @Test
    public void recentSearchesCanBeSearchedRemovedAndCleared() throws Exception {
        // The history is stored as one string joined by '>', in the order the list shows it.
        new AppPreferences().setRecentSearch("tv>shirt>kettle");
        Activity screen = open();
        View recent = screen.findViewById(R.id.recent_history_rv);
        assertEquals("[tv, shirt, kettle]", AppHarness.texts(recent).toString());

        ((View) find(recent, "shirt").getParent()).findViewById(R.id.delete_recentsearch).performClick();
        // The remaining entries keep their order.
        assertEquals("tv>kettle", new AppPreferences().getRecentSearch());

        // Delete all asks first; Cancel keeps the history.
        tap(screen, "Delete all");
        assertTrue(JobSupport.dialogTexts().toString(), JobSupport.dialogTexts().contains(screen.getString(R.string.search_history)));
        // Cancel closes the confirmation dialog and leaves the history untouched.
        JobSupport.tapDialog(screen.getString(R.string.cancel));
        assertEquals("tv>kettle", new AppPreferences().getRecentSearch());
        tap(screen, "Delete all");
        JobSupport.tapDialog(screen.getString(R.string.delete_all));
        // Confirming deletes the whole preference and hides the recent section.
        assertNull(new AppPreferences().getRecentSearch());
        assertEquals(View.GONE, screen.findViewById(R.id.recent_search_LL).getVisibility());

        new AppPreferences().setRecentSearch("tv");
        Activity again = open();
        find(again.findViewById(R.id.recent_history_rv), "tv").performClick();
        assertEquals("tv", results(again).getStringExtra("esd.intent.action.SEARCH_KEYWORD"));
    }

    @Test
    public void voiceSearchesTheSpokenWordsOrSaysItCant() throws Exception {
        Activity screen = open();
        screen.findViewById(R.id.voicesearchbutton).performClick();
        Intent asked = AppHarness.nextStarted(screen);
        // The voice button asks for speech input through a RecognizerIntent. The result is then
        // fed back as if a recognizer had heard "running shoes".
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        ArrayList<String> heard = new ArrayList<>();
        heard.add("running shoes");
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        // The clock is moved on 300 before the test waits for the results screen.
        advance(300);
        assertEquals("running shoes", results(screen).getStringExtra("esd.intent.action.SEARCH_KEYWORD"));

        // A device without a speech recognizer.
        shadowOf(AppHarness.app()).checkActivities(true);
        Activity plain = open();
        plain.findViewById(R.id.voicesearchbutton).performClick();
        assertEquals(plain.getString(R.string.voice_func_not_supported), JobSupport.toast());
    }

    @Test
    public void cameraButtonOpensTheCamera() throws Exception {
        Activity screen = open();
        screen.findViewById(R.id.camerabutton).performClick();
        assertEquals(ViewFinderActivity.class.getName(), screen(AppHarness.nextStarted(screen)));
    }

    @Test
    public void categoriesSectionOpensACategoryOrTheFullList() throws Exception {
        storeCategories();
        Activity screen = TxtSupport.open(new Intent(AppHarness.app(), TextSearchScreen.class).putExtra("notificationID", "n7"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.category_LL).getVisibility());
        // The categories section shows the stored categories in stored order.
        assertEquals("[Electronics, Fashion, Home]", AppHarness.texts(screen.findViewById(R.id.category_browse_rv)).toString());

        tap(screen, "Fashion");
        Intent second = AppHarness.nextStarted(screen);
        assertEquals(CategorySecondScreen.class.getName(), screen(second));
        // MainPosition is the index of the tapped category: Electronics 0, Fashion 1, Home 2. The
        // notification id from the screen's own intent is passed along.
        assertEquals(1, second.getIntExtra("MainPosition", -1));
        assertEquals("n7", second.getStringExtra("notificationID"));

        screen.findViewById(R.id.textsearch_categoryMore_btn).performClick();
        assertEquals(CategoryFullScreen.class.getName(), screen(AppHarness.nextStarted(screen)));
    }

    @Test
    public void searchesThatFailTellWhyAndGiveTheFieldBack() throws Exception {
        Activity screen = open();
        // Nothing typed.
        int since = mark();
        search(screen, "   ");
        assertEquals(screen.getString(R.string.type_searching), JobSupport.toast());
        // Blank input starts no screen.
        assertNull(AppHarness.nextStarted(screen));
        // More than 64 characters.
        field(screen).setText(new String(new char[70]).replace('\0', 'a'));
        assertEquals(64, field(screen).getText().length());
        assertEquals(screen.getString(R.string.erroe_email_length), JobSupport.toast());

        // The server answers with an error.
        brokenServer(true);
        try {
            Activity failing = open();
            search(failing, "tv");
            // The error toast names the path of the failed request, and the test waits for that
            // text.
            await(() -> String.valueOf(JobSupport.toast()).contains("none/products"));
            // After the failure the progress bar is hidden and the field is enabled again, so the
            // user can retype.
            assertEquals(View.GONE, failing.findViewById(R.id.textsearch_progressBar).getVisibility());
            assertTrue(field(failing).isEnabled());
        } finally {
            brokenServer(false);
        }

        // Offline.
        offline();
        try {
            Activity cut = open();
            search(cut, "tv");
            // Offline, the no_internet dialog appears and no results screen is started.
            await(() -> JobSupport.dialogTexts().contains(cut.getString(R.string.no_internet)));
            assertNull(AppHarness.nextStarted(cut));
        } finally {
            online();
        }
        // Blank input sent nothing; the others never reached the shop API.
        assertTrue(requests(since, "products").isEmpty());
    }
}
