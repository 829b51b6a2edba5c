/*
 * Tests login, the timeline, profile settings, photo upload and logout through the main activity,
 * against the ResortServer that the class rule runs. profileTab() selects the bottom bar's fourth
 * item, which shows the welcome fragment, and logIn() fills in its form and presses login.
 * martasProfile() combines the two and waits until a Timeline fragment replaces the welcome one.
 * timeline() and tracks() read the timeline's adapter: only items of type "track" count, in
 * adapter order. The tests call server.query and server.requests to check that the app's requests
 * reached the server, and they wait with TestApp.waitFor because logins and uploads run off the
 * main thread.
 */
package com.syrivan.skitudelibrary.Timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.bratadex.PortePuymorens.CoorpMainActivity;
import com.syrivan.skitudelibrary.BratadexApplication;
import com.syrivan.skitudelibrary.Helpers.PhotoHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Profile.WelcomeBratadex;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.TestApp;
import com.syrivan.skitudelibrary.UsageConditions.UsageConditionsBratadexActivity;
import com.syrivan.skitudelibrary.TrackingActivities.TracksListAdapter;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

import com.google.android.gms.maps.GoogleMap;
import com.syrivan.skitudelibrary.TrackingActivities.OfflineTrackDetail;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.ResortServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @ClassRule
    public static final ExternalResource SERVER = TestApp.server();

    @After
    public void reset() throws Exception {
        TestApp.reset();
    }

    private static WelcomeBratadex profileTab(CoorpMainActivity main) {
        ((AHBottomNavigation) main.findViewById(com.bratadex.PortePuymorens.R.id.bottomBar)).setCurrentItem(3);
        TestApp.idle(500);
        return (WelcomeBratadex) main.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void logIn(WelcomeBratadex welcome, String username, String password) {
        ((EditText) welcome.getView().findViewById(R.id.edit_username)).setText(username);
        ((EditText) welcome.getView().findViewById(R.id.edit_password)).setText(password);
        welcome.getView().findViewById(R.id.button_login).performClick();
    }

    /** The main screen, with marta logged in from the profile tab and her profile showing. */
    private static CoorpMainActivity martasProfile() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        logIn(profileTab(main), "marta", "neu2027");
        // waitFor returns without failing after 20 s, so a login that never completes shows up as
        // a failed cast in a later helper, not here.
        TestApp.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_container) instanceof Timeline);
        return main;
    }

    private static TracksListAdapter timeline(CoorpMainActivity main) {
        Timeline timeline = (Timeline) main.getFragmentManager().findFragmentById(R.id.main_container);
        return (TracksListAdapter) ((RecyclerView) timeline.getView().findViewById(R.id.timeline_list)).getAdapter();
    }

    private static java.util.List<String> tracks(TracksListAdapter timeline) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < timeline.getItemCount(); i++)
            if (timeline.getItemAtPosition(i) != null && "track".equals(timeline.getItemAtPosition(i).getType()))
                names.add(timeline.getItemAtPosition(i).getActivityName());
        return names;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the app host's, which decodes the avatar
    public void aUserLogsInAndSeesTheirTimelineAndStatistics() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        // an avatar from an earlier start
        File avatar = new File(Utils.getUbicacio(main) + "/avatar_marta.jpg");
        // The avatar is written before login into the folder the app uses for avatars, so the
        // profile finds a picture already on disk. An 8 by 8 bitmap is enough to be decoded.
        avatar.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        logIn(profileTab(main), "marta", "neu2027");
        TestApp.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_container) instanceof Timeline
                && tracks(timeline(main)).size() == 2);
        assertEquals("marta", SharedPreferencesHelper.getInstance(main).getString("username", ""));
        assertEquals("Marta Puig", SharedPreferencesHelper.getInstance(main).getString("fullname", ""));
        // her two tracks, newest first
        assertEquals(java.util.Arrays.asList("Afternoon", "Morning runs"), tracks(timeline(main)));
        ListView statistics = main.getFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(R.id.list_statistics);
        // The statistics adapter is set asynchronously. Row 0 is built directly through getView
        // because a ListView in a test is not laid out.
        TestApp.waitFor(() -> statistics.getAdapter() != null);
        View tracks = statistics.getAdapter().getView(0, null, statistics);
        assertEquals("2", ((TextView) tracks.findViewById(R.id.stat_value)).getText().toString());

        // a track card opens the track, its points read from the server's KML
        RecyclerView list = main.getFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(R.id.timeline_list);
        int morning = 0;
        while (timeline(main).getItemAtPosition(morning) == null || !"Morning runs".equals(timeline(main).getItemAtPosition(morning).getActivityName())) morning++;
        // Scrolling binds a view holder for that position, so the resort name and the click below
        // have a view to act on.
        list.scrollToPosition(morning);
        TestApp.idle(100);
        // the card names the track's resort
        assertEquals("Porté-Puymorens", ((TextView) list.findViewHolderForAdapterPosition(morning).itemView.findViewById(R.id.resort_name)).getText().toString());
        list.findViewHolderForAdapterPosition(morning).itemView.performClick();
        TestApp.idle(500);
        OfflineTrackDetail detail = (OfflineTrackDetail) main.getFragmentManager().findFragmentById(R.id.main_container);
        java.lang.reflect.Field mapField = OfflineTrackDetail.class.getDeclaredField("googleMap");
        mapField.setAccessible(true);
        GoogleMap map = (GoogleMap) mapField.get(detail);
        TestApp.waitFor(() -> !map.getPolylines().isEmpty());
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        // The second point's latitude comes from the KML that the server returned for the track,
        // which shows the line was read from it and not from local data.
        assertEquals(42.552, map.getPolylines().get(0).getPoints().get(1).latitude, 1e-9);
    }

    @Test
    public void aProfileSettingChosenByTheUserSurvivesTheNextStart() throws Exception {
        // Starting the server again only returns the instance the class rule already runs, so the
        // test can query its tables.
        ResortServer server = TestApp.running();
        CoorpMainActivity main = martasProfile();
        main.getFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(R.id.button_profile_settings).performClick();
        TestApp.idle(500);
        ListView settings = main.getFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(android.R.id.list);
        // share my position: off
        settings.performItemClick(settings.getAdapter().getView(0, null, settings), 0, 0);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        assertFalse(preferences.getBoolean("profile_settings_privacy_share_position", true));
        TestApp.waitFor(() -> {
            try {
                // The setting is also sent to the server. The loop polls until exactly one stored
                // row for that user has the value 0.
                return server.query("SELECT value FROM profile_settings WHERE username = 'marta' AND value = 0").size() == 1;
            } catch (Exception e) {
                return false;
            }
        });

        // the next start synchronizes the profile settings with the server's
        int synchronizations = server.requests("/users/getProfileSettings.php");
        ((BratadexApplication) main.getApplication()).startSynchroTaskwithCode(0);
        TestApp.waitFor(() -> server.requests("/users/getProfileSettings.php") > synchronizations);
        // The request count rises before the response has been applied, so the sleep and idle let
        // the synchronization finish before the preference is read.
        Thread.sleep(500);
        TestApp.idle(100);
        // If the server had not kept the choice, the synchronization would have put the default
        // back.
        assertFalse(preferences.getBoolean("profile_settings_privacy_share_position", true));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStoresNothing() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        WelcomeBratadex welcome = profileTab(main);
        logIn(welcome, "marta", "wrong");
        TextView error = welcome.getView().findViewById(R.id.login_error);
        TestApp.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // The failed login shows only the error text; the empty username and sessionid below prove
        // nothing was saved.
        assertEquals(main.getString(R.string.LAB_LOGIN_FAILED), error.getText().toString());
        assertEquals("", SharedPreferencesHelper.getInstance(main).getString("username", ""));
        assertEquals("", SharedPreferencesHelper.getInstance(main).getString("sessionid", ""));
    }

    @Test
    public void aPhotoFromTheActionSheetGoesToTheTimelineAndTheServerAndLogoutForgetsTheUser() throws Exception {
        ResortServer server = TestApp.running();
        CoorpMainActivity main = martasProfile();

        // a camera app is there, and takes the picture the app asked for
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Camera";
        // Registers an activity for the capture intent, so that the app finds a camera to start.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        main.obrirCamara();
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The bytes are written to the temp file the app asked the camera to fill. receiveResult
        // with RESULT_OK then runs the app's handling as if the camera had returned.
        try (FileOutputStream photo = new FileOutputStream(PhotoHelper.getTempFile(main))) {
            photo.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        TestApp.idle(1500);
        TestApp.waitFor(() -> {
            try {
                return !server.query("SELECT 1 FROM uploads WHERE kind = 'uploadGeophoto' AND username = 'marta'").isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        // Exactly one upload row is expected, so a photo sent twice also fails the test.
        assertEquals(1, server.query("SELECT COUNT(*) AS n FROM uploads WHERE kind = 'uploadGeophoto' AND username = 'marta'").get(0).get("n"));
        Bundle profile = new Bundle();
        profile.putBoolean("isProfileView", true);
        Timeline again = new Timeline();
        again.setArguments(profile);
        // A fresh profile-view Timeline makes the list load again, now including the uploaded
        // photo as well as the two tracks.
        main.getFragmentManager().beginTransaction().replace(R.id.main_container, again).commit();
        TestApp.waitFor(() -> timeline(main).getItemCount() >= 3);
        // The photo is the newest entry, so it comes first in the timeline.
        assertEquals("foto", timeline(main).getItemAtPosition(0).getType());

        Intent conditions = new Intent(main, UsageConditionsBratadexActivity.class);
        UsageConditionsBratadexActivity terms = Robolectric.buildActivity(UsageConditionsBratadexActivity.class, conditions).setup().get();
        // Logout lives in the usage-conditions activity. It clears the stored username and
        // password and closes the activity.
        terms.findViewById(R.id.logout_button).performClick();
        assertEquals("", SharedPreferencesHelper.getInstance(main).getString("username", ""));
        assertEquals("", SharedPreferencesHelper.getInstance(main).getString("pass", ""));
        assertTrue(terms.isFinishing());
    }
}
