/*
 * Drives the on-slope navigator: the navigator home reached through the bottom bar's action sheet,
 * choosing a destination among slopes and lifts, route finding by priority and opening state, and
 * NavigatorService guidance until it stops. Route endpoints pass through static Globalvariables
 * fields, the same state the screens use, so reset puts those fields back as well as calling
 * TestApp.reset. Robolectric does not run started services by itself, so startedService picks up
 * the intent the app started and delivers it to a service controller. steps then reads each
 * direction's name and state from the navigator list.
 */
package com.syrivan.skitudelibrary.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.bratadex.PortePuymorens.CoorpMainActivity;
import com.syrivan.skitudelibrary.BratadexApplication;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Menu.ActionMenu;
import com.syrivan.skitudelibrary.POIs.ItemPOI;
import com.syrivan.skitudelibrary.POIs.PoisFragment;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.TestApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

    @ClassRule
    public static final ExternalResource SERVER = TestApp.server();

    // the graph's top station of the chair lift, its base, and the top of the T-bar
    private static final double[] TOP = {42.5580, 1.8200}, BASE = {42.5520, 1.8330}, TBAR_TOP = {42.5560, 1.8260};

    @After
    public void reset() throws Exception {
        // Globalvariables is static and outlives each test, so every navigator field the tests set
        // is reset here to zero, empty or false.
        Globalvariables.setLatorigen(0);
        Globalvariables.setLonorigen(0);
        Globalvariables.setLatdesti(0);
        Globalvariables.setLondesti(0);
        Globalvariables.setNameOrigen("");
        Globalvariables.setNameDesti("");
        Globalvariables.setIsNavigatorDemo(false);
        Globalvariables.setNavigatorDisclamerSeen(false);
        Globalvariables.setEstatNavegacio(0);
        TestApp.reset();
    }

    private static Fragment shown(CoorpMainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The navigator home, opened from the action sheet, with its disclaimer accepted. */
    private static PreNavigator preNavigator(CoorpMainActivity main) {
        ((AHBottomNavigation) main.findViewById(com.bratadex.PortePuymorens.R.id.bottomBar)).setCurrentItem(1);
        TestApp.idle(500);
        // ActionMenu lives in the support fragment manager and shows a dialog; its navigator entry
        // is clicked from that dialog.
        ActionMenu actions = (ActionMenu) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ActionMenu).findFirst().get();
        actions.getDialog().findViewById(R.id.layout_navigator).performClick();
        TestApp.idle(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The latest dialog is the disclaimer, and accepting it lets the container show
        // PreNavigator.
        TestApp.idle(100);
        return (PreNavigator) shown(main);
    }

    /**
     * Skips started intents aimed at other services until one targets NavigatorService. On the
     * first call it builds and creates the service; on later calls it gives the new intent to the
     * same controller, so a stop reaches the running instance. startCommand runs with flags 0 and
     * start id 1, then the looper is idled.
     */
    private static ServiceController<NavigatorService> startedService(String order, ServiceController<NavigatorService> service) {
        Intent started;
        do started = shadowOf(BratadexApplication.getInstance()).getNextStartedService();
        while (!NavigatorService.class.getName().equals(started.getComponent().getClassName()));
        // The order extra separates start from stop, so asserting it confirms the intent picked is
        // the one this step expects.
        assertEquals(order, started.getStringExtra("order"));
        if (service == null) service = Robolectric.buildService(NavigatorService.class, started).create();
        else service.withIntent(started);
        service.startCommand(0, 1);
        TestApp.idle(300);
        return service;
    }

    private static List<String> steps(CoorpMainActivity main) {
        ListAdapter adapter = ((ListView) shown(main).getView().findViewById(R.id.list_directions)).getAdapter();
        List<String> steps = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Direction step = (Direction) adapter.getItem(i);
            // Each entry becomes name:state, for example Le Puymorens:2, so a route's progress can
            // be compared as one list.
            steps.add(step.name + ":" + step.state);
        }
        return steps;
    }

    @Test
    public void theNavigatorGuidesAlongTheRouteUntilStopped() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        PreNavigator home = preNavigator(main);
        assertTrue(Globalvariables.isNavigatorDisclamerSeen());
        // the points as Destination stores them
        Globalvariables.setLatorigen(TOP[0]);
        Globalvariables.setLonorigen(TOP[1]);
        Globalvariables.setNameOrigen("Col");
        Globalvariables.setLatdesti(BASE[0]);
        Globalvariables.setLondesti(BASE[1]);
        Globalvariables.setNameDesti("Base");
        // The GPS provider is enabled so the navigator can receive the simulated location later
        // on.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        home.getView().findViewById(R.id.button_calcular_ruta).performClick();
        TestApp.idle(500);
        assertTrue(shown(main) instanceof Navigator);
        ServiceController<NavigatorService> service = startedService("start", null);

        // La Forêt is the shortest way down, but it is closed
        assertEquals(Arrays.asList("Le Puymorens:2", "Les Bouleaux:1"), steps(main));

        // on Les Bouleaux, the first step is passed
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.5540);
        fix.setLongitude(1.8295);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        TestApp.idle(1100);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestApp.idle(300);
        assertEquals(Arrays.asList("Le Puymorens:0", "Les Bouleaux:2"), steps(main));

        // the stop action of the ongoing notification
        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1002);
        // The ongoing notification is fetched by id 1002. Sending its first action's PendingIntent
        // starts the service again with order stop, which startedService hands to the same
        // controller.
        notification.actions[0].actionIntent.send();
        TestApp.idle(300);
        startedService("stop", service);
        // The service must stop itself, and the screen must fall back to PreNavigator.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shown(main) instanceof PreNavigator);
    }

    private static int position(ListView list, String name) {
        // Returns the first adapter index whose POI name matches exactly; if no POI matches, the
        // test fails with an AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(((ItemPOI) list.getAdapter().getItem(i)).getName())) return i;
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void theDestinationIsChosenAmongTheOpenSlopesAndLifts() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        preNavigator(main).getView().findViewById(R.id.button_desti).performClick();
        TestApp.idle(300);
        shown(main).getView().findViewById(R.id.button_slopeslifts).performClick();
        TestApp.idle(300);
        PoisFragment pois = (PoisFragment) shown(main);
        ListView list = pois.getView().findViewById(R.id.listViewPois);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // a closed slope is not offered while the opening state is considered
        list.performItemClick(null, position(list, "La Forêt"), 0);
        TestApp.idle(300);
        // Clicking the closed slope leaves the list showing, while clicking an open one moves on
        // to a screen with the end button.
        assertTrue(shown(main) instanceof PoisFragment);
        list.performItemClick(null, position(list, "Le Puymorens"), 0);
        TestApp.idle(300);
        shown(main).getView().findViewById(R.id.button_navigator_end).performClick();
        TestApp.idle(500);
        // The chosen name is stored in Globalvariables and also shown on the navigator home's
        // destination button.
        assertEquals("Le Puymorens", Globalvariables.getNamedesti());
        assertEquals("Le Puymorens", ((TextView) shown(main).getView().findViewById(R.id.button_desti)).getText().toString());
    }

    private static List<String> route(Context context, double[] from, double[] to, String priority, boolean considerOpeningState) {
        // priority is distance, time or difficulty in these tests, and considerOpeningState
        // decides whether closed slopes and lifts may be used.
        List<EdgePoi> edges = NavigatorService.findRoute(context, from[0], from[1], to[0], to[1], priority, considerOpeningState);
        List<String> names = new ArrayList<>();
        for (EdgePoi edge : edges) names.add(edge.name);
        return names;
    }

    @Test
    public void theRouteFollowsThePriorityAndTheOpeningState() {
        Context context = TestApp.mainScreen();
        assertEquals(Arrays.asList("La Forêt"), route(context, TOP, BASE, "distance", false));
        assertEquals(Arrays.asList("La Forêt"), route(context, TOP, BASE, "time", false));
        // the advanced slope is avoided when the least difficult route is asked for, open or not
        assertEquals(Arrays.asList("Le Puymorens", "Les Bouleaux"), route(context, TOP, BASE, "difficulty", false));
        // the closed T-bar is ridden only when the opening state is not considered
        assertEquals(Arrays.asList("Téléski des Bouleaux"), route(context, BASE, TBAR_TOP, "distance", false));
        assertEquals(Arrays.asList("Télésiège du Col", "Le Puymorens"), route(context, BASE, TBAR_TOP, "distance", true));
    }

    @Test
    public void withNoOpenWayUpTheRouteIsNotFound() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        // RTDATA is edited directly on disk: setting state 0 on reference 201 leaves no open way
        // up, so findRoute must return null.
        SQLiteDatabase rtdata = SQLiteDatabase.openDatabase(main.getDatabasePath("RTDATA_58.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        rtdata.execSQL("UPDATE ResortSlopes SET state = 0 WHERE reference = 201");
        rtdata.close();
        assertNull(NavigatorService.findRoute(main, BASE[0], BASE[1], TOP[0], TOP[1], "distance", true));

        // the example goes from the chair lift's base to its top
        preNavigator(main).getView().findViewById(R.id.button_example).performClick();
        TestApp.idle(500);
        ServiceController<NavigatorService> service = startedService("start", null);
        // With no route, the latest dialog must carry the route-not-found message, and the service
        // must have stopped itself.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.LAB_ROUTE_NOT_FOUND), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
