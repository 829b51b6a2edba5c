/*
 * Checks how a resort gets chosen and what follows from it. A resort can be opened straight from
 * the main activity or picked through the country and resort lists. Both paths end on the resort's
 * menu, whose cell titles menuTitles reads, and both expect resort 59 to be stored as the launcher
 * id with its data written to shared preferences. A third test creates the geofence intent service
 * by hand, moves the simulated GPS position, and counts the notifications posted.
 */
package com.syrivan.skitudelibrary.Picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratadex.PortePuymorens.CoorpMainActivity;
import com.syrivan.skitudelibrary.Geofencing.PoligonGeofenceIntentService;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.TestApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @ClassRule
    public static final ExternalResource SERVER = TestApp.server();

    @After
    public void reset() throws Exception {
        TestApp.reset();
    }

    private static List<String> menuTitles(CoorpMainActivity main) throws Exception {
        // Waits until the resort menu has replaced whatever screen was in the main container, then
        // idles half a second more so its grid can fill.
        TestApp.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_container) instanceof MenuEstacio);
        MenuEstacio menu = (MenuEstacio) main.getFragmentManager().findFragmentById(R.id.main_container);
        TestApp.idle(500);
        RecyclerView grid = menu.getView().findViewById(R.id.my_recycler_view);
        List<String> titles = new ArrayList<>();
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Each position is bound into a newly created holder instead of being read from the
        // laid-out grid, so titles of cells outside the visible area are read too; view type 0 is
        // used for every position.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder cell = adapter.createViewHolder(grid, 0);
            adapter.bindViewHolder(cell, i);
            titles.add(((TextView) cell.itemView.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void aResortOfTheTimelineOpensItsOwnMenu() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        main.loadResortAndOpenMenuResort(59);
        List<String> titles = menuTitles(main);
        assertEquals(59, Globalvariables.getidLauncher());
        assertEquals("Formiguères", SharedPreferencesHelper.getInstance(main).getString("nameResort", ""));
        assertEquals(2, titles.size());
        // This resort's menu holds exactly two cells, one of them the weather item.
        assertTrue(titles.contains(main.getString(R.string.LAB_WEATHER)));
    }

    @Test
    public void thePickerListsCountriesAndResortsAndOpensThePickedOne() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        // The picker is put straight into the main container with a plain replace and no back
        // stack, instead of being reached through the menu.
        main.getFragmentManager().beginTransaction().replace(R.id.main_container, new PickerCountries(), "fragmentPickerCountries").commit();
        TestApp.idle(500);
        PickerCountries countries = (PickerCountries) main.getFragmentManager().findFragmentById(R.id.main_container);
        ListView list = countries.getView().findViewById(R.id.listViewCountries);
        assertEquals(3, list.getAdapter().getCount());
        int france = -1;
        // France's row is located by its title, so the test does not depend on the list order.
        for (int i = 0; i < 3; i++) if ("France".equals(((ItemPicker) list.getAdapter().getItem(i)).title)) france = i;
        list.performItemClick(null, france, 0);
        // The resort list fills after its fragment appears, so the wait also needs the list's
        // adapter to be set.
        TestApp.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_container) instanceof PickerEstacions
                && ((ListView) main.getFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(R.id.myListViewEstacions)).getAdapter() != null);
        ListView resorts = main.getFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(R.id.myListViewEstacions);
        assertEquals(2, resorts.getAdapter().getCount());
        resorts.performItemClick(null, 0, 0); // Formiguères, the first by name
        List<String> titles = menuTitles(main);
        assertEquals(59, Globalvariables.getidLauncher());
        // The picked resort's latitude is stored as a string with three decimals.
        assertEquals("42.617", SharedPreferencesHelper.getInstance(main).getString("resortLat", ""));
        assertEquals(2, titles.size());
    }

    @Test
    public void enteringAPoiAreaPostsItsNotificationOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestApp.mainScreen();
        // Only create is called, so whatever the service watches must be set up by its creation
        // alone.
        Robolectric.buildService(PoligonGeofenceIntentService.class).create();
        TestApp.idle(500);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two fixes land inside the same area, the second 0.0001 degrees further east and one
        // minute later, with six seconds of looper time before each; one notification is expected
        // for both.
        for (int i = 0; i < 2; i++) {
            Location inside = new Location(LocationManager.GPS_PROVIDER);
            inside.setLatitude(42.5531);
            inside.setLongitude(1.8322 + i * 0.0001);
            inside.setTime(System.currentTimeMillis() + i * 60000);
            // Elapsed realtime is set from the same milliseconds as the wall-clock time, converted
            // to nanoseconds, so both clocks on the fix move forward together.
            inside.setElapsedRealtimeNanos((System.currentTimeMillis() + i * 60000) * 1000000L);
            TestApp.idle(6000);
            shadowOf(gps).simulateLocation(inside);
            TestApp.idle(100);
        }
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // The notification's text is the area's own message.
        assertEquals("Sledge area: sledges only, no skis please.",
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
    }
}
