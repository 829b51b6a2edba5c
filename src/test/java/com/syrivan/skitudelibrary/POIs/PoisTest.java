/*
 * Drives the resort menu of the main screen under Robolectric to check two screens: the
 * points-of-interest map and list at grid position 9, and the installations screen at position 3.
 * Each test reaches its screen through open, which clicks a grid cell and returns whatever
 * fragment then fills the main container. Work posted to the main looper runs only when idle
 * advances its clock, so every UI step is followed by an idle.
 */
package com.syrivan.skitudelibrary.POIs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bratadex.PortePuymorens.CoorpMainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.TestApp;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoisTest {

    /**
     * As a class rule, the resource is set up once before the first test of the class and torn
     * down after the last.
     */
    @ClassRule
    public static final ExternalResource SERVER = TestApp.server();

    @After
    public void reset() throws Exception {
        TestApp.reset();
    }

    private static void idle() {
        // Advances the shadow main looper by one second and runs every task that falls due in that
        // time, such as fragment transactions and delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static Fragment open(CoorpMainActivity main, int position) {
        RecyclerView grid = main.findViewById(R.id.my_recycler_view);
        // Scrolling first makes the grid lay out the cell, since findViewHolderForAdapterPosition
        // gives null for a position with no bound view.
        grid.scrollToPosition(position);
        idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        // The click replaces the main container's fragment, so the fragment found there after
        // idling is the screen the cell opens.
        return main.getFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void theInteractiveMapShowsTheResortAndItsListOpensDetails() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        PoisFragment pois = (PoisFragment) open(main, 9);
        Field mapField = PoisFragment.class.getDeclaredField("map");
        mapField.setAccessible(true);
        // The map fills later, so this polls until the private field is set and holds at least
        // five markers and four polylines; an access failure counts as not ready yet.
        TestApp.waitFor(() -> {
            try {
                GoogleMap loaded = (GoogleMap) mapField.get(pois);
                return loaded != null && loaded.getMarkers().size() >= 5 && loaded.getPolylines().size() >= 4;
            } catch (IllegalAccessException e) {
                return false;
            }
        });
        GoogleMap map = (GoogleMap) mapField.get(pois);
        assertTrue("markers " + map.getMarkers().size(), map.getMarkers().size() >= 5);
        assertTrue("lines " + map.getPolylines().size(), map.getPolylines().size() >= 4);

        // the list tab, and a search from the action bar
        ((TabHost) pois.getView().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        ListView list = pois.getView().findViewById(R.id.listViewPois);
        // This is the unfiltered count, and it must exceed one so the one-item result below shows
        // the filter at work.
        int all = list.getAdapter().getCount();
        assertTrue(all > 1);
        Menu menu = ((Toolbar) main.findViewById(com.bratadex.PortePuymorens.R.id.app_bar)).getMenu();
        SearchView search = null;
        // The search box is found by type among the toolbar's menu items, not by id.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getActionView() instanceof SearchView) search = (SearchView) menu.getItem(i).getActionView();
        // Passing false sets the text without submitting, so the list must filter as the text
        // changes; the lower-case query still matches "First aid".
        search.setQuery("first", false);
        assertEquals(1, list.getAdapter().getCount());
        ItemPOI firstAid = (ItemPOI) list.getAdapter().getItem(0);
        assertEquals("First aid", firstAid.getName());

        // With a null view, the click only runs the list's item-click listener for position 0.
        list.performItemClick(null, 0, 0);
        idle();
        Fragment details = main.getFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(details instanceof POIDetails);
        assertEquals("First aid", ((TextView) details.getView().findViewById(R.id.poi_name)).getText().toString());
    }

    @Test
    public void theSlopesItemShowsEachSlopesState() {
        CoorpMainActivity main = TestApp.mainScreen();
        Fragment instalations = open(main, 3);
        assertTrue(instalations instanceof Instalations);
        ViewPager pager = instalations.getView().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        View page = pager.getChildAt(0);
        TextView first = page.findViewById(R.id.name_entry);
        assertTrue(first.getText().length() > 0);
    }

    @Test
    public void distancesAreMeasuredFromTheUserAndLeftOutWithoutAPosition() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        PoisFragment pois = (PoisFragment) open(main, 9);
        // Before any fix reaches the location manager, no user position is known and the distance
        // is an empty string.
        assertEquals("", pois.distanceWork(42.5519, 1.8331));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(42.5520);
        here.setLongitude(1.8330);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idle();
        // The first point is 0.0001 degrees away on each axis and reads in whole metres; the
        // second, over a kilometre away, reads in kilometres with two decimals.
        assertEquals("13 m", pois.distanceWork(42.5519, 1.8331));
        assertEquals("1.26 km", pois.distanceWork(42.5580, 1.8200));
    }
}
