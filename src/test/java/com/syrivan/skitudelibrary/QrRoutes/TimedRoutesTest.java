/*
 * Exercises timed routes from the resort menu to the finish. One test opens a route from a
 * challenge's detail and times it between a start and an end QR code. Another finishes a route by
 * entering GPS areas, and a third uses the timed-routes scanner reached from the bottom bar. Route
 * state lives in static flags of RouteMapGlobalvariables, which the tests read and clear after
 * each test. scanOnRoute opens the scanner from the route screen; startedRoute adds the countdown
 * and then runs the tracking service by hand from the intent the app started; deliver feeds it
 * spaced GPS fixes.
 */
package com.syrivan.skitudelibrary.QrRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bratadex.PortePuymorens.CoorpMainActivity;
import com.syrivan.skitudelibrary.BratadexApplication;
import com.syrivan.skitudelibrary.Challenges.ChallengeDetail;
import com.syrivan.skitudelibrary.Challenges.Challenges;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Menu.ActionMenu;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.RouteMap;
import com.syrivan.skitudelibrary.Routes.RouteMapGlobalvariables;
import com.syrivan.skitudelibrary.Routes.RouteTrackingService;
import com.syrivan.skitudelibrary.TestApp;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

@RunWith(RobolectricTestRunner.class)
public class TimedRoutesTest {

    @ClassRule
    public static final ExternalResource SERVER = TestApp.server();

    @After
    public void reset() throws Exception {
        // The route flags are static, so they are cleared here before the app reset to keep one
        // test's route from carrying into the next.
        RouteMapGlobalvariables.setServiceRunning(false);
        RouteMapGlobalvariables.setRouteFinished(false);
        RouteMapGlobalvariables.setCountdownEnabled(false);
        RouteMapGlobalvariables.setGeofenceArray(null);
        TestApp.reset();
    }

    private static Fragment shown(CoorpMainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Opens the QR scanner from the route screen and scans the code. */
    private static void scanOnRoute(CoorpMainActivity main, String code) {
        // The scanner takes over the main container, and its root view is the scanner view that
        // receives the code.
        shown(main).getView().findViewById(R.id.button_scan_qr).performClick();
        TestApp.idle(300);
        ((ZBarScannerView) shown(main).getView()).scan(code);
        TestApp.idle(300);
    }

    /** The route screen after the start code and the countdown, with the route's service running. */
    private static ServiceController<RouteTrackingService> startedRoute(CoorpMainActivity main) {
        scanOnRoute(main, "QR-ROUTE-35-START");
        assertTrue(shown(main) instanceof RouteMap);
        // Three and a half seconds of looper time let the countdown after the start code run out
        // before the service is looked for.
        TestApp.idle(3500);
        Intent started;
        // Started services are drained until the tracking service is reached, skipping any others.
        do started = shadowOf(BratadexApplication.getInstance()).getNextStartedService();
        while (!RouteTrackingService.class.getName().equals(started.getComponent().getClassName()));
        assertEquals("start", started.getStringExtra("order"));
        // The service is built from the app's own intent and given one start command with flags 0
        // and start id 1; the returned controller lets a test reach the live service.
        return Robolectric.buildService(RouteTrackingService.class, started).create().startCommand(0, 1);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null means the latest dialog is missing or already closed, so it stands for "no message
        // shown".
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    private static void deliver(LocationManager gps, double lat, double lon, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Altitude and a five-metre accuracy are set too, and elapsed realtime is taken in
        // nanoseconds from the same milliseconds as the time.
        fix.setAltitude(1900);
        fix.setAccuracy(5);
        fix.setTime(time);
        fix.setElapsedRealtimeNanos(time * 1000000L);
        // A little over a second of looper time passes before each fix so the fixes are spaced
        // apart, and the short idle after it lets the listeners handle the fix.
        TestApp.idle(1100);
        shadowOf(gps).simulateLocation(fix);
        TestApp.idle(100);
    }

    @Test
    public void aTimedRouteOpensFromItsDetailAndIsTimedFromTheStartCodeToTheEndCode() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        // the resort menu's timed routes, the route's card, its detail's Start
        RecyclerView grid = main.findViewById(R.id.my_recycler_view);
        // Cell 11 of the resort menu holds the timed routes.
        grid.scrollToPosition(11);
        TestApp.idle(500);
        grid.findViewHolderForAdapterPosition(11).itemView.performClick();
        // The list loads after the fragment shows, so the wait needs exactly one route and its
        // card laid out before the card is clicked.
        TestApp.waitFor(() -> shown(main) instanceof Challenges
                && ((RecyclerView) shown(main).getView().findViewById(R.id.my_recyclerview)).getAdapter().getItemCount() == 1
                && ((RecyclerView) shown(main).getView().findViewById(R.id.my_recyclerview)).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) shown(main).getView().findViewById(R.id.my_recyclerview)).findViewHolderForAdapterPosition(0).itemView.performClick();
        TestApp.idle(500);
        shown(main).getView().findViewById(R.id.button_start_route).performClick();
        TestApp.idle(500);
        RouteMap route = (RouteMap) shown(main);
        assertEquals("Col timed route", ((TextView) route.getView().findViewById(R.id.text_route_name)).getText().toString());
        // The route carries two areas to watch.
        assertEquals(2, RouteMapGlobalvariables.getGeofenceArray().size());

        // the end code of a route not started yet finishes nothing, and another code is not valid
        scanOnRoute(main, "QR-ROUTE-35-END");
        assertTrue(shown(main) instanceof RouteMap);
        // Scanning the end code before any start keeps the route screen and shows no dialog.
        assertEquals(null, dialogMessage());
        scanOnRoute(main, "QR-ROUTE-502");
        // A code that opens a challenge from the hub scanner is refused on the route screen.
        assertEquals(main.getString(R.string.LAB_INVALID_QR), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // Popping the back stack leaves the scanner, so the route screen is showing when
        // startedRoute clicks its scan button.
        main.getFragmentManager().popBackStack();
        TestApp.idle(300);

        startedRoute(main);
        assertTrue(RouteMapGlobalvariables.isServiceRunning());
        // Once the route is running, the scan button asks for the end code.
        assertEquals(main.getString(R.string.LAB_SCAN_END_QR), ((TextView) shown(main).getView().findViewById(R.id.button_scan_qr)).getText().toString());

        scanOnRoute(main, "QR-ROUTE-35-END");
        assertTrue(shown(main) instanceof RouteMap);
        // The end code stops the tracking service, which shows up in the app's queue of stopped
        // services.
        assertEquals(RouteTrackingService.class.getName(), shadowOf(BratadexApplication.getInstance()).getNextStoppedService().getComponent().getClassName());
        assertFalse(RouteMapGlobalvariables.isServiceRunning());
        assertEquals(main.getString(R.string.LAB_ROUTE_FINISHED), dialogMessage());
    }

    @Test
    public void enteringAnAreaShowsItsMessageAndTheEndAreaFinishesTheRoute() {
        CoorpMainActivity main = TestApp.mainScreen("skimoRoute");
        ServiceController<RouteTrackingService> service = startedRoute(main);
        LocationManager gps = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        long t = System.currentTimeMillis();
        deliver(gps, 42.5520, 1.8330, t);
        // The first fix falls in no area with a message.
        assertEquals(null, dialogMessage());
        deliver(gps, 42.5550, 1.8265, t + 60000);
        // One minute later the fix lies in the middle area, and that area's message is shown in a
        // dialog.
        assertEquals("Halfway: the steep part starts here. Keep your pace.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // each area speaks once
        deliver(gps, 42.5551, 1.8266, t + 70000);
        assertEquals(null, dialogMessage());

        // Two fixes ten seconds apart inside the end area come before the checks; the service must
        // then have stopped itself, cleared the running flag and shown the finish message.
        deliver(gps, 42.5580, 1.8200, t + 180000);
        deliver(gps, 42.5581, 1.8201, t + 190000);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(RouteMapGlobalvariables.isServiceRunning());
        assertEquals(main.getString(R.string.LAB_ROUTE_FINISHED), dialogMessage());
    }

    @Test
    public void theTimedRoutesScannerOpensAChallengeByItsCodeAndRefusesAnUnknownOne() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        ((com.aurelhubert.ahbottomnavigation.AHBottomNavigation) main.findViewById(com.bratadex.PortePuymorens.R.id.bottomBar)).setCurrentItem(1);
        TestApp.idle(500);
        // The action menu is a support dialog fragment, so it is found among the support fragment
        // manager's fragments, not in the main container.
        ActionMenu actions = (ActionMenu) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ActionMenu).findFirst().get();
        actions.getDialog().findViewById(R.id.layout_timed_routes).performClick();
        TestApp.idle(500);
        QrScanRoutes hub = (QrScanRoutes) shown(main);
        // The scanner is a child fragment of the hub, and its view is the scanner view that codes
        // are fed to.
        ZBarScannerView camera = (ZBarScannerView) hub.getChildFragmentManager().findFragmentById(R.id.qr_scanner).getView();

        camera.scan("QR-UNKNOWN");
        assertEquals(main.getString(R.string.LAB_INVALID_QR), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // Just over two seconds pass after the invalid-code dialog closes, before the next scan.
        TestApp.idle(2100);
        // the scanner opens the challenge also for a user who has joined no challenge yet
        SharedPreferencesHelper.getInstance(main).getEditor().putString("username", "marta").commit();
        camera.scan("QR-ROUTE-502");
        TestApp.waitFor(() -> shown(main) instanceof ChallengeDetail);
        TestApp.idle(500);
        assertEquals("Col timed route", ((TextView) shown(main).getView().findViewById(R.id.title_value)).getText().toString());
        // The code's challenge is found through a single request for the challenge list, as
        // counted by TestApp.running().
        assertEquals(1, TestApp.running().requests("/challenges/listChallenges.php"));
    }
}
