/*
 * Tests the notifications inbox, the rows behind it in NotificationDBHelper, and the unread count
 * read from JavaScript. setUp and tearDown empty the shared store so that every count starts from
 * zero. receive writes rows straight into the store, and the screens are then launched and laid
 * out over those rows. row turns a shown title into its list item so a click lands on the whole
 * entry. unreadForJavaScript launches MainActivity and reads getUnreadNotification through the
 * React bridge, so each test checks both what the inbox shows and what the count becomes after
 * clicks or leaving.
 */
package com.sec.android.app.esd.notifications;

import static com.sec.android.app.esd.textsearch.TxtSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.react.bridge.Callback;
import com.samsungmall.AppHarness;
import com.samsungmall.R;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.utils.JobSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsJobsTest {

    /**
     * Taken from the DatabaseManager singleton, so its rows persist between tests unless deleted.
     */
    private NotificationDBHelper store;

    @Before
    public void setUp() throws Exception {
        returningUser();
        store = DatabaseManager.getInstance().getNotificationDBHelper();
        // Clears leftovers so totals such as 32 rows or 30 unread reflect only this test's
        // messages.
        store.deleteNotifications(store.getNotifications());
    }

    @After
    public void tearDown() {
        AppHarness.endAll();
        store.deleteNotifications(store.getNotifications());
    }

    /** Saves a message as PushMsgService does: over the oldest one when the list is full. */
    private void receive(String title, String webUrl, long minutesAgo, boolean runestone) {
        HashMap<String, String> data = new HashMap<>();
        data.put("gcm_title", title);
        data.put("gcm_alert", title + " details");
        if (webUrl != null) {
            data.put("gcm_webUrl", webUrl);
        }
        NotificationData row = new NotificationData();
        row.setNotificationHashMap(data);
        // The row's date is minutesAgo before now; for example, 30 * 60 is 1800 minutes, or 30
        // hours back, which the inbox is expected to show as "Yesterday", while 10 shows "10
        // mins".
        row.setNotificationdate(new Date(System.currentTimeMillis() - minutesAgo * 60_000));
        row.setRunestone(runestone);
        // When an oldest row of the same kind is returned, the new message overwrites it in place,
        // so the row count of that kind stops growing; the storage test depends on this.
        NotificationData oldest = store.getOldestNotification(runestone);
        if (oldest != null) {
            store.updateNotification(oldest, row);
        } else {
            store.insert(row);
        }
    }

    private static View row(View list, String title) {
        View view = find(list, title);
        // find yields the inner view holding the title, so this climbs parents until the direct
        // child of the list, which is the item that receives performClick.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static int unreadForJavaScript() throws Exception {
        Activity home = AppHarness.launch(new Intent(AppHarness.app(), MainActivity.class));
        List<Object> got = new ArrayList<>();
        // The callback keeps only its first argument, and get(0) below assumes it ran before
        // callMethod returned; otherwise get(0) throws.
        JobSupport.react(home).callMethod("ActivityStarter", "getUnreadNotification", (Callback) a -> got.add(a[0]));
        return (Integer) got.get(0);
    }

    @Test
    public void inboxListsNewestFirstAndOpensALinkMarkingItRead() throws Exception {
        receive("Sale on TVs", "esd://products?q=tv", 30 * 60, false);
        receive("Price drop", null, 10, false);
        Activity inbox = AppHarness.launch(new Intent(AppHarness.app(), NotificationsScreen.class));
        layout(inbox);
        View list = inbox.findViewById(R.id.notificationscreen_listrv);
        // Each row contributes its title, its "details" alert and its age, newest row first.
        assertEquals("[Price drop, Price drop details, 10 mins, Sale on TVs, Sale on TVs details, Yesterday]",
                AppHarness.texts(list).toString());
        assertEquals(View.GONE, inbox.findViewById(R.id.no_notification).getVisibility());

        // A message without a link does nothing; one with a link opens it.
        row(list, "Price drop").performClick();
        // Nothing is started because this message was saved without gcm_webUrl.
        assertNull(AppHarness.nextStarted(inbox));
        row(list, "Sale on TVs").performClick();
        Intent open = AppHarness.nextStarted(inbox);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("esd://products?q=tv", open.getDataString());
        assertTrue(open.getBooleanExtra("NOTISCREEN", false));
        assertEquals("Sale on TVs", open.getStringExtra("gcm_title"));
        // Only the opened message was marked read; the linkless one clicked before it is still
        // unread, leaving 1.
        assertEquals(1, unreadForJavaScript());
        // A link no app on the device opens.
        receive("Old offer", "mailto:nobody", 5, false);
        Activity again = AppHarness.launch(new Intent(AppHarness.app(), NotificationsScreen.class));
        layout(again);
        row(again.findViewById(R.id.notificationscreen_listrv), "Old offer").performClick();
        assertNull(AppHarness.nextStarted(again));
        // The failed open still leaves the screen and shows the error_notification toast instead.
        assertEquals(again.getString(R.string.error_notification), JobSupport.toast());

        // Leaving marks the rest read.
        inbox.findViewById(R.id.notificationscreen_backkey).performClick();
        assertTrue(inbox.isFinishing());
        // 0 means every stored row is read, including the one saved after this first inbox was
        // created.
        assertEquals(0, unreadForJavaScript());
    }

    @Test
    public void emptyInboxSaysSo() throws Exception {
        Activity inbox = AppHarness.launch(new Intent(AppHarness.app(), NotificationsScreen.class));
        // With an empty store, the placeholder shows and the list is hidden.
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.no_notification).getVisibility());
        assertEquals(View.GONE, inbox.findViewById(R.id.notificationscreen_listrv).getVisibility());
    }

    @Test
    public void storeKeepsThirtyMessagesAndTwoDelayedOnes() throws Exception {
        // 31 normal messages go in oldest first (m0 at 31 minutes ago), so the 31st overwrites m0;
        // 3 delayed ones go in the same way, and r2 replaces r0, giving 30 + 2 = 32 rows.
        for (int i = 0; i < 31; i++) {
            receive("m" + i, "esd://home", 31 - i, false);
        }
        for (int i = 0; i < 3; i++) {
            receive("r" + i, "esd://home", 3 - i, true);
        }
        List<String> titles = new ArrayList<>();
        for (NotificationData row : store.getNotifications()) {
            titles.add(row.getNotificationHashMap().get("gcm_title"));
        }
        assertEquals(32, titles.size());
        assertFalse(titles.contains("m0"));
        assertTrue(titles.contains("m30"));
        assertFalse(titles.contains("r0"));
        assertTrue(titles.contains("r1") && titles.contains("r2"));
        // Away from home the delayed ones are neither shown nor counted.
        assertEquals(30, unreadForJavaScript());
        Activity inbox = AppHarness.launch(new Intent(AppHarness.app(), NotificationsScreen.class));
        assertEquals(30, ((android.support.v7.widget.RecyclerView) inbox.findViewById(R.id.notificationscreen_listrv)).getAdapter().getItemCount());
        // Going back marks the 30 shown rows read, but the 2 delayed rows stay unread.
        inbox.onBackPressed();
        assertEquals(0, unreadForJavaScript());
        assertEquals(2, store.getUnreadRunestones().size());
    }
}
