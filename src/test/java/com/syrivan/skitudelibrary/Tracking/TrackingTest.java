/*
 * Tests recording a track with the Tracker fragment and TrackingService, the Point filter for
 * inaccurate fixes, and reopening the tracker during a track. A button click only records a start
 * request. nextServiceIntent() takes that request, and the test runs the service itself through a
 * ServiceController with a new start id for each command. Fixes are fed through the shadow
 * LocationManager by deliver(). The recorded track is checked in the tracking database, in the
 * detail screen, in the exported files and in an upload to the ResortServer. Point keeps static
 * state between fixes, which TestApp.reset clears after each test.
 */
package com.syrivan.skitudelibrary.Tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.bratadex.PortePuymorens.CoorpMainActivity;
import com.syrivan.skitudelibrary.BratadexApplication;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.TestApp;
import com.syrivan.skitudelibrary.TrackingActivities.OfflineTrackDetail;
import com.syrivan.skitudelibrary.TrackingActivities.Tracker;
import com.syrivan.skitudelibrary.TrackingTypes.Point;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.io.File;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import server.ResortServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @ClassRule
    public static final ExternalResource SERVER = TestApp.server();

    @After
    public void reset() throws Exception {
        TestApp.reset();
    }

    /** Hands the fix to the GPS provider, a second after the last one (it passes on at most one a second). */
    private static void deliver(LocationManager gps, Location fix) {
        TestApp.idle(1100);
        // The tracking service receives the fix through its location listener.
        shadowOf(gps).simulateLocation(fix);
        TestApp.idle(10);
    }

    private static Location fix(double lat, double lon, double altitude, long time, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(altitude);
        location.setTime(time);
        // The elapsed-realtime time is set from the same millisecond time, in nanoseconds, so both
        // clocks of the fix agree.
        location.setElapsedRealtimeNanos(time * 1000000L);
        location.setAccuracy(accuracy);
        return location;
    }

    private static Intent nextServiceIntent(Context context) {
        Intent intent;
        // Other services the app starts are skipped, so only the TrackingService intent is
        // returned.
        do intent = shadowOf(BratadexApplication.getInstance()).getNextStartedService();
        while (!TrackingService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    @Test
    public void aTrackIsRecordedSavedShownAndUploaded() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        main.getFragmentManager().beginTransaction().replace(R.id.main_container, new Tracker(), "fragmentTracker").commit();
        TestApp.idle(500);
        Tracker tracker = (Tracker) main.getFragmentManager().findFragmentById(R.id.main_container);

        tracker.getView().findViewById(R.id.button_start).performClick();
        // Robolectric does not run services that the app starts, so the test builds the service
        // from the intent the Start button sent.
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class, nextServiceIntent(main)).create().startCommand(0, 1);
        TestApp.idle(500);
        // the start message is said once the speech engine reports it is ready
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test fires the engine's init callback itself; the start message is spoken only after
        // that.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(java.util.Arrays.asList(main.getString(R.string.AUDIO_TRACKING_STARTED)), speech.getSpokenTextList());
        LocationManager gps = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        long t = System.currentTimeMillis();
        // down the slope: 3 fixes 10 s apart, each about 110 m further and 20 m lower
        for (int i = 0; i < 3; i++) deliver(gps, fix(42.5580 - i * 0.001, 1.8200, 2400 - 20 * i, t + i * 10000, 5));
        TestApp.idle(200);

        tracker.getView().findViewById(R.id.button_pause).performClick();
        // Each button click sends a new intent, and it is delivered as a further command with the
        // next start id (2, then 3).
        service.withIntent(nextServiceIntent(main)).startCommand(0, 2);
        // This fix arrives while the track is paused.
        deliver(gps, fix(42.5500, 1.8300, 2000, t + 60000, 5));
        tracker.getView().findViewById(R.id.button_pause).performClick();
        service.withIntent(nextServiceIntent(main)).startCommand(0, 3);
        for (int i = 0; i < 2; i++) deliver(gps, fix(42.5540 - i * 0.001, 1.8300, 2300 - 20 * i, t + 120000 + i * 10000, 5));
        TestApp.idle(200);

        tracker.getView().findViewById(R.id.button_stop).performClick();
        service.destroy();
        TestApp.idle(1500);

        Cursor track = DataBaseHelperBratadexTracking.getInstance(main).getMyDataBase().rawQuery("SELECT * FROM tracks", null);
        assertTrue(track.moveToFirst());
        assertEquals("saved", track.getString(track.getColumnIndex("status")));
        assertEquals("ski", track.getString(track.getColumnIndex("type")));
        // two stretches of 20 s, the pause not counted; about 2 x 111 + 111 m down
        assertEquals(30000, track.getLong(track.getColumnIndex("duration")));
        assertEquals(333, track.getDouble(track.getColumnIndex("distance")), 5);
        // Drops are counted only while recording: 2400 to 2360 is 40 m before the pause and 2300
        // to 2280 is 20 m after, which makes 60 m. The paused fix at 2000 m is not counted.
        assertEquals(60, track.getDouble(track.getColumnIndex("height_diff_neg")), 0.1);
        long id = track.getLong(track.getColumnIndex("_id"));
        String name = track.getString(track.getColumnIndex("name"));
        track.close();
        Cursor subtracks = DataBaseHelperBratadexTracking.getInstance(main).getMyDataBase()
                .rawQuery("SELECT DISTINCT subtrack FROM points WHERE track = ?", new String[]{String.valueOf(id)});
        // The pause splits the points into two subtracks.
        assertEquals(2, subtracks.getCount());
        subtracks.close();

        OfflineTrackDetail detail = (OfflineTrackDetail) main.getFragmentManager().findFragmentById(R.id.main_container);
        // The detail screen fills in its values asynchronously, so the wait is for the duration
        // text to appear.
        TestApp.waitFor(() -> ((TextView) detail.getView().findViewById(R.id.TextView_duration)).getText().length() > 0);
        assertEquals("0h 0m 30s ", ((TextView) detail.getView().findViewById(R.id.TextView_duration)).getText().toString());

        // both exports leave their file, named after the track
        File folder = new File(Utils.isSdPresent() ? Environment.getExternalStorageDirectory() : main.getFilesDir(), "BratadexTracks");
        // The export menu opens a dialog with one button for each file format. Both buttons are
        // pressed in turn, so both files should exist afterwards.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertTrue(shadowOf(main).clickMenuItem(R.id.menuExport));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            TestApp.idle(500);
        }
        assertTrue(new File(folder, name + ".kml").exists());
        assertTrue(new File(folder, name + ".gpx").exists());

        ResortServer server = TestApp.running();
        String uploads = "SELECT COUNT(*) AS n FROM uploads WHERE kind = 'uploadTrack'";
        // The count before the upload makes the later assertion measure only this upload.
        long before = ((Number) server.query(uploads).get(0).get("n")).longValue();
        BratadexApplication.getInstance().startUploadQueueIfNeeded();
        // Waits for both the upload request and the URL the app stores on the track row after the
        // server replies.
        TestApp.waitFor(() -> server.requests("/tracks/uploadTrack.php") > 0 && urlOf(main, id) != null);
        assertTrue(urlOf(main, id).startsWith("https://data.resortapp.example/uploads/"));
        assertEquals(before + 1, ((Number) server.query(uploads).get(0).get("n")).longValue());
    }

    @Test
    public void theTrackerReopenedDuringATrackShowsTheTracksActivity() {
        Intent snowshoes = new Intent(RuntimeEnvironment.getApplication(), TrackingService.class).putExtra("order", "start").putExtra("type", "snowshoe");
        Robolectric.buildService(TrackingService.class, snowshoes).create().startCommand(0, 1);
        // back through the notification
        CoorpMainActivity main = TestApp.mainScreen("tracker");
        Tracker tracker = (Tracker) main.getFragmentManager().findFragmentById(R.id.main_container);
        assertEquals(main.getString(R.string.TRACK_TYPE_SNOWSHOE), ((TextView) tracker.getView().findViewById(R.id.text_type)).getText().toString());
        // The track type cannot be changed while a track is running.
        assertFalse(tracker.getView().findViewById(R.id.button_track_type).isEnabled());
    }

    private static String urlOf(Context context, long trackId) {
        Cursor cursor = DataBaseHelperBratadexTracking.getInstance(context).getMyDataBase()
                .rawQuery("SELECT url FROM tracks WHERE _id = ?", new String[]{String.valueOf(trackId)});
        String url = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return url;
    }

    @Test
    public void uncertainFixesAreDroppedUntilTheBestOfFourIsTaken() {
        long t = System.currentTimeMillis();
        // A fix at latitude 0 counts as uncertain, even with 5 m accuracy.
        assertTrue(new Point(fix(0, 1.83, 2000, t, 5)).isUncertain());

        Point first = new Point(fix(42.5500, 1.8300, 2000, t, 5));
        assertFalse(first.isUncertain());
        // The first good fix becomes the previous point that later fixes are compared with.
        first.addPreviousPoint();
        // three fixes too inaccurate to trust are dropped...
        assertTrue(new Point(fix(42.5510, 1.8300, 2000, t + 10000, 40)).isUncertain());
        assertTrue(new Point(fix(42.5520, 1.8300, 2000, t + 20000, 25)).isUncertain());
        assertTrue(new Point(fix(42.5530, 1.8300, 2000, t + 30000, 30)).isUncertain());
        // ...and the fourth takes the most accurate of them
        Point fourth = new Point(fix(42.5540, 1.8300, 2000, t + 40000, 35));
        assertFalse(fourth.isUncertain());
        // Of the dropped fixes, with accuracies 40, 25 and 30, the one at 42.5520 had the best (25
        // m), and the fourth fix takes its position.
        assertEquals(42.5520, fourth.getLatitude(), 1e-9);

        // a jump faster than 60 m/s is not a real move
        Point jump = new Point(fix(42.6000, 1.8300, 2000, t + 41000, 5));
        // The jump from 42.5520 to 42.6000 covers about 0.048° of latitude, roughly 5.3 km, in 1
        // s.
        assertTrue(jump.isUncertain());
        // 100 m in 1.9 s is 53 m/s, a real move
        assertFalse(new Point(fix(42.5509, 1.8300, 2000, t + 1900, 5)).isUncertain());
    }
}
