package com.sec.android.app.esd.Reviews;

import static com.sec.android.app.esd.textsearch.TxtSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.sec.android.app.esd.textsearch.TextSearchScreen;
import com.sec.android.app.esd.wishlist.WishListScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {

    @Before
    public void setUp() throws Exception {
        returningUser();
    }

    @After
    public void tearDown() {
        AppHarness.endAll();
    }

    /** The intent the product page's review row starts. */
    private static Intent review(String id) {
        // Builds the same extras the product page sets; x-did comes back as a request header, as
        // asserted below.
        return new Intent(AppHarness.app(), ReviewActivity.class).putExtra("review_id", id).putExtra("x-did", "did-1")
                .putExtra("product_log", "buyzone").putExtra("engine", "stub").putExtra("pid", "m1");
    }

    private static int stars(ImageView star) {
        // Compares the resource each star's drawable was created from, so enabled and disabled
        // stars are told apart by resource id rather than by pixels.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void reviewShowsItsWriterDateStarsAndText() throws Exception {
        // The request log is marked first, so that only this page's requests are read.
        int since = mark();
        Activity page = AppHarness.launch(review("r2"));
        await(() -> texts(page).contains("Vikram"));
        String shown = texts(page);
        assertTrue(shown, shown.contains("21 Oct, 2026"));
        assertTrue(shown, shown.contains("Good camera, a little heavy."));
        // Star 4 lit and star 5 disabled means a four-star rating is shown.
        assertEquals(R.drawable.tw_ic_rating_mtrl, stars((ImageView) page.findViewById(R.id.star4)));
        assertEquals(R.drawable.tw_ic_rating_disable_mtrl, stars((ImageView) page.findViewById(R.id.star5)));
        JsonObject asked = requests(since, "review").get(0);
        assertEquals("r2", asked.getAsJsonObject("query").get("review_id").getAsString());
        assertEquals("did-1", asked.getAsJsonObject("headers").get("x-did").getAsString());

        page.findViewById(R.id.review_search).performClick();
        assertEquals(TextSearchScreen.class.getName(), screen(AppHarness.nextStarted(page)));
        page.findViewById(R.id.review_cart).performClick();
        assertEquals(WishListScreen.class.getName(), screen(AppHarness.nextStarted(page)));
    }

    @Test
    public void reviewTheServerCantGiveClosesThePage() throws Exception {
        Activity page = AppHarness.launch(review("r404"));
        // The page is expected to finish by itself once the server's reply for r404 comes back.
        await(page::isFinishing);
        assertEquals(View.GONE, page.findViewById(R.id.review_user_view).getVisibility());
    }
}
