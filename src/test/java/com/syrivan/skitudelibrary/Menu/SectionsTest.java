/*
 * Opens resort sections from the main screen's grid and checks what each one shows: the snow
 * report, weather, videos, webcams (including offline), the downloaded slope plan and the SOS
 * screen. open scrolls the grid so the cell's view holder exists, clicks it, idles long enough for
 * the section to replace the main container's content, and returns that fragment. Each test casts
 * the result to the fragment type it expects at that grid position.
 */
package com.syrivan.skitudelibrary.Menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratadex.PortePuymorens.CoorpMainActivity;
import com.syrivan.skitudelibrary.Meteo.Meteo;
import com.syrivan.skitudelibrary.Meteo.MeteoAdapter;
import com.syrivan.skitudelibrary.Meteo.MeteoItem;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.ResortsConditions.ResortConditions;
import com.syrivan.skitudelibrary.Sos;
import com.syrivan.skitudelibrary.TestApp;
import com.syrivan.skitudelibrary.Videos.VideosGallery_launcher;
import com.syrivan.skitudelibrary.Webcams.WebcamsList;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    @ClassRule
    public static final ExternalResource SERVER = TestApp.server();

    @After
    public void reset() throws Exception {
        TestApp.reset();
    }

    private static Fragment open(CoorpMainActivity main, int position) {
        RecyclerView grid = main.findViewById(R.id.my_recycler_view);
        // RecyclerView only binds holders near the visible area, so without the scroll
        // findViewHolderForAdapterPosition could return null for far cells such as 16.
        grid.scrollToPosition(position);
        TestApp.idle(500);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestApp.idle(1500);
        return main.getFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void theSnowReportShowsEveryValueIncludingALastUnpairedOne() {
        CoorpMainActivity main = TestApp.mainScreen();
        ResortConditions conditions = (ResortConditions) open(main, 2);
        LinearLayout rows = conditions.getView().findViewById(R.id.conditions_container);
        // title, pair, full-width row, pair, list row, and the last single value on its own
        assertEquals(6, rows.getChildCount());
        // Index 5 is the sixth row; its first label and value views hold the unpaired value.
        assertEquals("Lifts open", ((TextView) rows.getChildAt(5).findViewById(R.id.text1_1)).getText().toString());
        assertEquals("2/3", ((TextView) rows.getChildAt(5).findViewById(R.id.text1_2)).getText().toString());
    }

    @Test
    public void theWeatherAndTheVideosShowTheResortsRows() {
        CoorpMainActivity main = TestApp.mainScreen();
        Meteo meteo = (Meteo) open(main, 4);
        ListView forecast = meteo.getView().findViewById(R.id.meteo_listview);
        assertTrue(forecast.getAdapter().getCount() >= 3);
        // with no forecast rows, the provider row alone is shown, and a tap on it has no link to open
        MeteoAdapter empty = new MeteoAdapter(main, R.layout.list_item_meteo, new ArrayList<MeteoItem>());
        // Nothing is asserted here: the click only has to complete without throwing.
        empty.getView(0, null, forecast).performClick();
        // Going back returns to the grid so the next open can find it.
        main.onBackPressed();
        TestApp.idle(500);
        VideosGallery_launcher videos = (VideosGallery_launcher) open(main, 16);
        ListView gallery = videos.getView().findViewById(R.id.list_webcams);
        assertEquals(2, gallery.getAdapter().getCount());
        // a photo's row, reused for the video, loses the photo button
        View row = gallery.getAdapter().getView(1, null, gallery);
        assertNotNull(row.findViewById(R.id.playButton).getBackground());
        // Passing row as convertView makes the adapter rebind the same view for position 0, so the
        // background set for position 1 must be cleared explicitly.
        gallery.getAdapter().getView(0, row, gallery);
        assertNull(row.findViewById(R.id.playButton).getBackground());
    }

    @Test
    public void aWebcamOpensInACustomTabAndOfflineTheWebcamsWait() {
        CoorpMainActivity main = TestApp.mainScreen();
        WebcamsList webcams = (WebcamsList) open(main, 5);
        ListView list = webcams.getView().findViewById(R.id.list_webcams);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The custom tab is started as an activity, and its data is the first webcam's link.
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.resortapp.example/porte-puymorens/webcams/col", tab.getDataString());

        main.onBackPressed();
        TestApp.idle(500);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline. Opening cell 5 must then
        // leave the resort menu in place and show the no-internet toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(open(main, 5) instanceof com.bratadex.PortePuymorens.ResortMenu);
        assertEquals(main.getString(R.string.ERR_NO_INTERNET), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSlopePlanIsDownloadedIntoTheAppFolder() {
        CoorpMainActivity main = TestApp.mainScreen();
        open(main, 8);
        // The expected path is relative to the app's files directory.
        File plan = new File(main.getFilesDir(), "58/slope_plan_58.png");
        // The download finishes asynchronously, so the loop alternates idling the looper with
        // short real sleeps, up to 100 rounds of about 150 ms each, before the final check.
        for (int i = 0; i < 100 && !plan.exists(); i++) {
            TestApp.idle(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
        }
        assertTrue(plan.exists());
    }

    @Test
    public void sosShowsThePositionAndDialsTheEmergencyNumber() {
        CoorpMainActivity main = TestApp.mainScreen();
        // The SOS section is placed in the container directly with the tag fragmentSos, instead of
        // being opened from the grid.
        main.getFragmentManager().beginTransaction().replace(R.id.main_container, new Sos(), "fragmentSos").commit();
        TestApp.idle(500);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(42.5520);
        here.setLongitude(1.8330);
        here.setTime(System.currentTimeMillis());
        // Simulating a GPS location delivers it to the location listeners, and the latitude text
        // is expected to update from it.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        TestApp.idle(500);
        Sos sos = (Sos) main.getFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(((TextView) sos.getView().findViewById(R.id.textView_coords_lat)).getText().toString().startsWith("42"));
        // just west of Greenwich the degrees are 0 and the sign stays
        Location west = new Location(here);
        west.setLongitude(-0.5);
        // The second location is two seconds newer than the first by both the wall clock and
        // elapsed realtime.
        west.setTime(here.getTime() + 2000);
        west.setElapsedRealtimeNanos(here.getElapsedRealtimeNanos() + 2000000000L);
        TestApp.idle(1100);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(west);
        TestApp.idle(500);
        // Half a degree is 30 minutes and 0 seconds. The minus sign must survive even though the
        // whole degrees are 0.
        assertEquals("-0° 30' 0''", ((TextView) sos.getView().findViewById(R.id.textView_coords_long)).getText().toString());
        sos.getView().findViewById(R.id.button_callSos).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        // The SOS button opens the dialer with ACTION_DIAL rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0033 0400000000", dial.getDataString());
    }
}
