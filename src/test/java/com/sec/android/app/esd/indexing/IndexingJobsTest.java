/*
 * Checks that the app's on-device search index follows the shop's ondevice_indexes feed across
 * repeated runs of AppIndexingUpdateService. setUp starts the server, presents the device and
 * empties the Firebase index. tearDown ends everything and switches the feed's status back to ON,
 * so an OFF set by one test never reaches the next. Each call to runJob drives the service once
 * and waits for its stored results. Tests chain these runs, and each run depends on the timestamp
 * and removed flag the previous run left in AppPreferences.
 */
package com.sec.android.app.esd.indexing;

import static org.junit.Assert.*;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.samsungmall.AppHarness;
import com.samsungmall.stub.ShopStub;
import com.sec.android.app.esd.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The on-device index kept in step with the shop's ondevice_indexes feed. */
@RunWith(RobolectricTestRunner.class)
public class IndexingJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        AppHarness.presentDevice();
        // Emptying the index here means the size assertions (14 pages) count only what this test's
        // own runs indexed.
        FirebaseAppIndex.getInstance().removeAll();
    }

    @After
    public void tearDown() {
        AppHarness.endAll();
        // ShopStub's status outlives a test, and switchedOffClearsTheIndexEachTime ends with it
        // OFF.
        ShopStub.setIndexingStatus("ON");
    }

    /** The job the system runs for the enqueued work: the service handles it. */
    private static void runJob() {
        // Builds and creates the service with Robolectric and hands it an empty intent, the same
        // work the pending job would run.
        AppIndexingUpdateService service = Robolectric.buildService(AppIndexingUpdateService.class).create().get();
        service.onHandleWork(new Intent());
        // Both values are read after onHandleWork returns, and the wait below ends once either
        // stored value differs from this reading.
        long ts = new AppPreferences().getLastIndexingTimestamp();
        boolean removed = new AppPreferences().isAllIndexesRemoved();
        AppHarness.within(() -> new AppPreferences().getLastIndexingTimestamp() != ts
                || new AppPreferences().isAllIndexesRemoved() != removed);
    }

    /**
     * Keyed by page URL with the xref query attached, as the lookup in the first test shows.
     */
    private static Map<String, Indexable> index() {
        return FirebaseAppIndex.getInstance().getIndex();
    }

    // The index-update broadcast enqueues the job; the job indexes the shop's pages with
    // their names and keywords, tagged xref=esdappindexing, and keeps the feed's timestamp.
    @Test
    public void updateBroadcastIndexesTheShopPages() {
        // setPackage limits the broadcast to this app's own receivers.
        AppHarness.app().sendBroadcast(new Intent(FirebaseAppIndex.ACTION_UPDATE_INDEX).setPackage(AppHarness.app().getPackageName()));
        // Gives the receiver time to run and enqueue its work before the scheduler is read.
        AppHarness.idle(100);
        List<JobInfo> jobs = ((JobScheduler) AppHarness.app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(658, jobs.get(0).getId());
        assertEquals(AppIndexingUpdateService.class.getName(), jobs.get(0).getService().getClassName());

        runJob();
        // The page base is the API URL without its version path, so "X/api/v1.0/" becomes "X/" and
        // page keys are "X/stub/page/…".
        String base = System.getProperty("esd.api.url").replace("api/v1.0/", "");
        Indexable phone = index().get(base + "stub/page/m1?xref=esdappindexing");
        // On failure, the message lists every indexed key.
        assertNotNull(index().keySet().toString(), phone);
        assertEquals(14, index().size());
        assertEquals("Galaxy Nova 5G Smartphone", phone.getProperties().get("name"));
        assertEquals("Samsung,Mobiles", phone.getProperties().get("keywords"));
        assertEquals(base + "stub/img/m1.png", phone.getProperties().get("image"));
        long ts = new AppPreferences().getLastIndexingTimestamp();
        assertTrue(ts > 0);

        // The next run asks only for what changed since then: nothing; the index stays.
        runJob();
        assertEquals(14, index().size());
        // Keeps the last ondevice_indexes call the server received, which is the one made by the
        // second run.
        com.google.gson.JsonElement last = null;
        for (com.google.gson.JsonElement e : ShopStub.received("api"))
            if (e.getAsJsonObject().get("path").getAsString().equals("ondevice_indexes")) last = e;
        // The second run sends the stored timestamp as its ts query, so only later changes are
        // fetched.
        assertEquals(String.valueOf(ts), last.getAsJsonObject().getAsJsonObject("query").get("ts").getAsString());
    }

    // Rule: switching indexing off clears the index once; switched on and off again, it
    // clears the newly indexed pages too.
    @Test
    public void switchedOffClearsTheIndexEachTime() {
        runJob();
        assertEquals(14, index().size());
        ShopStub.setIndexingStatus("OFF");
        runJob();
        assertTrue(index().isEmpty());
        // With the timestamp reset to 0, the next ON run asks for everything again, which is why
        // the index is back to 14 pages below.
        assertEquals(0, new AppPreferences().getLastIndexingTimestamp());

        ShopStub.setIndexingStatus("ON");
        runJob();
        assertEquals(14, index().size());
        ShopStub.setIndexingStatus("OFF");
        runJob();
        assertTrue(index().keySet().toString(), index().isEmpty());
    }
}
