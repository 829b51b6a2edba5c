/*
 * Drives the routes screen through the main activity under Robolectric. routes() opens the list
 * from the main grid, and names() reads what the list's adapter holds. Each test then acts on
 * whatever fragment the fragment manager shows in main_container. The class rule keeps the
 * ResortServer running for the whole class, and reset() clears the app's singletons after each
 * test. Every wait goes through TestApp.idle, so loader results are on screen before an assertion
 * reads them.
 */
package com.syrivan.skitudelibrary.Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.preference.CheckBoxPreference;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratadex.PortePuymorens.CoorpMainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.TestApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    @ClassRule
    public static final ExternalResource SERVER = TestApp.server();

    @After
    public void reset() throws Exception {
        // The database helpers and other singletons are static, and without this the next test's
        // Application would reuse this test's data.
        TestApp.reset();
    }

    private static RoutesList routes(CoorpMainActivity main) {
        RecyclerView grid = main.findViewById(R.id.my_recycler_view);
        // Position 10 of the main grid is the item that opens the routes list. Scrolling first
        // makes the RecyclerView lay that position out, because findViewHolderForAdapterPosition
        // gives null for a position with no bound holder.
        grid.scrollToPosition(10);
        TestApp.idle(500);
        grid.findViewHolderForAdapterPosition(10).itemView.performClick();
        TestApp.idle(1500);
        return (RoutesList) main.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private static List<String> names(RoutesList list) {
        RecyclerView cards = list.getView().findViewById(R.id.my_recycler_view);
        List<String> names = new ArrayList<>();
        // Reads the adapter's own routeList by index, so the names come back in card order.
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++)
            names.add(((RoutessAdapter) cards.getAdapter()).routeList.get(i).getName());
        return names;
    }

    @Test
    public void theRoutesItemListsTheRoutesAndTheFilterNarrowsThem() {
        CoorpMainActivity main = TestApp.mainScreen();
        RoutesList list = routes(main);
        assertEquals(4, names(list).size());

        assertTrue(shadowOf(main).clickMenuItem(R.id.routes_filter));
        TestApp.idle(500);
        // The filter menu item replaces the list with a preference fragment. Unchecking the two
        // boxes writes the preferences that the list applies when it is shown again.
        RoutesFilter filter = (RoutesFilter) main.getFragmentManager().findFragmentById(R.id.main_container);
        ((CheckBoxPreference) filter.findPreference("walking")).setChecked(false);
        ((CheckBoxPreference) filter.findPreference("undefinedDifficulty")).setChecked(false);
        // Back, as a device does it for a fragment of the back stack (Robolectric's Back only
        // finishes the activity)
        main.getFragmentManager().popBackStack();
        TestApp.idle(1500);
        // the two walks and the run with no difficulty are gone
        List<String> left = names((RoutesList) main.getFragmentManager().findFragmentById(R.id.main_container));
        assertEquals(1, left.size());
        assertEquals("Carol valley ride", left.get(0));
    }

    @Test
    public void aCardOpensTheRouteWithItsLineAndDescription() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        RoutesList list = routes(main);
        RecyclerView cards = list.getView().findViewById(R.id.my_recycler_view);
        // The card is found by its name, because the adapter decides the position at which the
        // route sits.
        int ride = names(list).indexOf("Carol valley ride");
        cards.findViewHolderForAdapterPosition(ride).itemView.performClick();
        TestApp.idle(2000);
        Fragment detail = main.getFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(detail instanceof RouteDetail);
        assertEquals("Carol valley ride", ((TextView) detail.getView().findViewById(R.id.challengeTextView)).getText().toString());
        // googleMap is private in RouteDetail, so it is read by reflection to inspect what the
        // detail drew.
        Field mapField = RouteDetail.class.getDeclaredField("googleMap");
        mapField.setAccessible(true);
        GoogleMap map = (GoogleMap) mapField.get(detail);
        // one line through the route's 3 nodes, drawn as 2 stretches of 2 points
        assertEquals(1, map.getPolylines().size());
        assertEquals(4, map.getPolylines().get(0).getPoints().size());
        // the start and end markers sit at the line's two ends
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertEquals(line.get(0), map.getMarkers().get(0).getPosition());
        assertEquals(line.get(3), map.getMarkers().get(1).getPosition());
        assertEquals(2, map.getMarkers().size());
        // the layers button turns the satellite view into the plain map
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        detail.getView().findViewById(R.id.buttonLayers).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        WebView description = detail.getView().findViewById(R.id.webView);
        // The description reaches the WebView through loadData, which the Robolectric shadow
        // records, so the HTML can be searched for the route's text.
        assertTrue(shadowOf(description).getLastLoadData().data.contains("frozen lake"));
    }
}
