/*
 * Runs the database download service under Robolectric against a local resort server, then checks
 * what the app holds afterwards. Each test starts the service through sync, which builds the
 * intent service with an orderId extra, handles the intent on the test thread and then drains the
 * main looper, so work posted back to the application is done before the assertions run. The class
 * rule shares one server across the tests, and the After method hands per-test cleanup to TestApp.
 * The tests cover a startup sync, a second sync that skips some downloads, and a download that
 * fails.
 */
package com.syrivan.skitudelibrary.Databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.TestApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ResortServer;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

    @ClassRule
    public static final ExternalResource SERVER = TestApp.server();

    @After
    public void reset() throws Exception {
        TestApp.reset();
    }

    private static void sync(int orderId) {
        Context app = RuntimeEnvironment.getApplication();
        // handleIntent runs synchronously, so every server request made for this order has already
        // been counted when the method returns.
        Robolectric.buildIntentService(DataBaseDownloaderService.class, new Intent(app, DataBaseDownloaderService.class).putExtra("orderId", orderId))
                .create().handleIntent();
        // Draining the main looper delivers work the service posted back, such as the receiver
        // updates the first test reads from Globalvariables and shared preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startupSyncDownloadsEveryDatabaseAndTheApplicationTakesThemIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        sync(0);

        // RTDATA: the resort menu items of the sample resort
        ArrayList<Integer> items = DataBaseHelperBratadexRTDATA.getInstance(app).getResortItemsArray();
        // assertEquals on two lists also compares order, so the helper must return the ids in
        // exactly this sequence.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 13, 14, 15, 16, 17, 18, 19, 34, 35), items);
        // AppData, through the application's receiver: its usage conditions are now known
        assertEquals("3", Globalvariables.getAppUsageConditionsId());
        assertTrue(Globalvariables.isMustShowAppUsageConditions());
        assertEquals("5.4.0", SharedPreferencesHelper.getInstance(app).getString("currentVersion_android", ""));
        // BratadexData, through the application's receiver: the resort's position and the version
        assertEquals("42.552", SharedPreferencesHelper.getInstance(app).getString("resortLat", ""));
        assertEquals("3.1", SharedPreferencesHelper.getInstance(app).getString("resorts_db_version", ""));
        // Strings and POIs
        assertEquals("Snow quality", DataBaseHelperStrings.getInstance(app).getBratadexStrings(app, null).get("snow_quality"));
        assertTrue(DataBaseHelperBratadexPois_Dynamic.getInstance(app).existTableInBratadexPoisDynamic("Piste"));
    }

    @Test
    public void aRefreshSkipsADatabaseStillDownloadingAndAnUpToDateResortsList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ResortServer server = TestApp.running();
        sync(0);
        // The request counts taken after the first sync are baselines, so only requests caused by
        // the later syncs are measured.
        int appData = server.requests("/appdata/db/AppData.db.zip");
        int rtdata = server.requests("/rtdata/db/RTDATA_58.db.zip");
        int resorts = server.requests("/bratadexdata/db/BratadexData.db.zip");

        // isDownloading is private, so reflection is used to force the AppData helper into its
        // in-progress state. With the flag set, the next sync must leave the AppData archive alone
        // while RTDATA is fetched one more time.
        Field downloading = DataBaseHelperAppData.class.getDeclaredField("isDownloading");
        downloading.setAccessible(true);
        downloading.set(DataBaseHelperAppData.getInstance(app), true);
        sync(1);
        assertEquals(appData, server.requests("/appdata/db/AppData.db.zip"));
        assertEquals(rtdata + 1, server.requests("/rtdata/db/RTDATA_58.db.zip"));

        // The flag is cleared so this sync behaves normally. The resorts archive count must still
        // equal its baseline.
        downloading.set(DataBaseHelperAppData.getInstance(app), false);
        sync(0);
        assertEquals("the resorts database is only fetched when the server has a newer one",
                resorts, server.requests("/bratadexdata/db/BratadexData.db.zip"));
    }

    @Test
    public void aFailedDownloadKeepsThePreviousDatabase() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DataBaseHelperAppData appData = DataBaseHelperAppData.getInstance(app);
        // The first unzipDB runs while the server is up, so a database exists before the server is
        // stopped.
        appData.unzipDB(app);
        assertTrue(appData.existTableInAppData("bratadex_challenges"));

        // With the server down, the second unzipDB must leave the downloading flag cleared and the
        // earlier tables and rows readable. The finally block restarts the server so later tests
        // in the class can still reach it.
        ResortServer.stop();
        try {
            appData.unzipDB(app);
            assertFalse(appData.isDownloading());
            assertTrue(appData.existTableInAppData("bratadex_challenges"));
            // Reading challenge 501 shows that the old rows survived, not just the table.
            assertEquals(501, appData.getPushChallenge(501, "en").getId());
        } finally {
            ResortServer.start();
        }
    }
}
