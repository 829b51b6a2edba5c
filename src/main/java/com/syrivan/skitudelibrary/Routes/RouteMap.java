/*
 * Shows the timed route and drives its run state. loadRoute reads the first route with a start QR
 * code from the dynamic POI database, along with its line and race areas. It publishes the areas
 * as geofences to RouteMapGlobalvariables unless a run is active. The run state in
 * RouteMapGlobalvariables is shared with the QR scanner and the tracking service: onResume runs a
 * pending countdown that starts the service. Finish is checked on resume and on every location
 * update. While resumed, "create_dialog" broadcasts appear as dialogs.
 */
package com.syrivan.skitudelibrary.Routes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Geofencing.PoligonGeofence;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.LocationFragment;
import com.syrivan.skitudelibrary.QrRoutes.QrScan;
import com.syrivan.skitudelibrary.R;

import java.util.ArrayList;

/**
 * The timed route screen: the resort's timed route on the map with its areas. The user scans the
 * start QR code, a countdown runs and RouteTrackingService times the route; scanning the end QR
 * code, or reaching the end area, finishes it. The messages of the areas the user enters are shown
 * in a dialog. Arguments: "mustCenterMap" keeps the map on the user.
 */
public class RouteMap extends LocationFragment implements OnMapReadyCallback {

    /**
     * MapView needs its onCreate, onResume, onPause and onDestroy calls forwarded from this
     * fragment.
     */
    private MapView mapView;
    /**
     * Null until onMapReady, which is why onLocationChanged checks it.
     */
    private GoogleMap map;
    private View view;
    /**
     * The start and end QR codes are passed to QrScan when the user taps scan.
     */
    private String startQrCode;
    private String endQrCode;
    /**
     * nodes holds the route line in node order, and areas holds one polygon per race area.
     * loadRoute clears both before filling them.
     */
    private final ArrayList<LatLng> nodes = new ArrayList<>();
    private final ArrayList<ArrayList<LatLng>> areas = new ArrayList<>();

    /**
     * Shows the broadcast's "dialog_data" extra. It is registered only between onResume and
     * onPause, so messages appear only while this screen is visible.
     */
    private final BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMessage(intent.getStringExtra("dialog_data"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.route_map, container, false);
        activity.setTitle(R.string.LAB_RUTES_CRONOMETRADES);
        mapView = (MapView) view.findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        TextView name = (TextView) view.findViewById(R.id.text_route_name);
        Button scan = (Button) view.findViewById(R.id.button_scan_qr);
        // loadRoute returns false when there is no Route table or no route row. The screen then
        // shows a placeholder and hides the scan button.
        if (loadRoute(name)) {
            scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("startQrCode", startQrCode);
                    bundle.putString("endQrCode", endQrCode);
                    QrScan qrScan = new QrScan();
                    qrScan.setArguments(bundle);
                    // The scanner replaces this screen on the back stack, so Back returns here and
                    // onResume runs again.
                    mainFM.beginTransaction().replace(R.id.main_container, qrScan, "fragmentQrScan").addToBackStack(null).commit();
                }
            });
        } else {
            name.setText(R.string.LAB_PLACEHOLDER_NO_ROUTES);
            scan.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Reads the resort's timed route, its line and its areas. The areas become the route's
     * geofences unless a run of the route already uses them.
     */
    private boolean loadRoute(TextView name) {
        DataBaseHelperBratadexPois_Dynamic pois = DataBaseHelperBratadexPois_Dynamic.getInstance(activity);
        // A database without the Route table has no timed route.
        if (!pois.existTableInBratadexPoisDynamic("Route")) return false;
        SQLiteDatabase db = pois.getMyDataBase();
        // Only routes with a start QR code qualify, and the lowest _id is chosen, so one route at
        // most is shown.
        Cursor route = db.rawQuery("SELECT * FROM Route WHERE start_qr NOT NULL ORDER BY _id LIMIT 1", null);
        if (!route.moveToFirst()) {
            route.close();
            return false;
        }
        // The id and texts are read before the cursor is closed.
        int routeId = route.getInt(route.getColumnIndex("_id"));
        nodes.clear();
        areas.clear();
        name.setText(route.getString(route.getColumnIndex("name")));
        startQrCode = route.getString(route.getColumnIndex("start_qr"));
        endQrCode = route.getString(route.getColumnIndex("end_qr"));
        route.close();

        // Ordering by nodeOrder makes the polyline follow the route path.
        Cursor points = db.rawQuery("SELECT lat, lon FROM RouteNode WHERE route_id = ? ORDER BY nodeOrder", new String[]{String.valueOf(routeId)});
        while (points.moveToNext()) nodes.add(new LatLng(points.getDouble(0), points.getDouble(1)));
        points.close();

        ArrayList<PoligonGeofence> geofences = new ArrayList<>();
        boolean endArea = false;
        // Race areas are linked to the route through idPoi holding the route's _id.
        Cursor area = db.rawQuery("SELECT * FROM Area WHERE type = 'racearea' AND idPoi = ?", new String[]{String.valueOf(routeId)});
        while (area.moveToNext()) {
            ArrayList<LatLng> polygon = new ArrayList<>();
            // Each area's outline is read with its own query, built by QueryHelper from the area
            // id.
            Cursor areaNodes = db.rawQuery(QueryHelper.getResortAreaNodesQuery(area.getInt(area.getColumnIndex("_id"))), null);
            while (areaNodes.moveToNext())
                polygon.add(new LatLng(areaNodes.getDouble(areaNodes.getColumnIndex("lat")), areaNodes.getDouble(areaNodes.getColumnIndex("lon"))));
            areaNodes.close();
            // Comparing from the constant side keeps a null message_group from throwing; such an
            // area is not an end area.
            boolean end = "end".equals(area.getString(area.getColumnIndex("message_group")));
            // True if any area is an end area; for example, groups ["start", null, "end"] give
            // true.
            endArea |= end;
            areas.add(polygon);
            geofences.add(new PoligonGeofence("racearea", area.getString(area.getColumnIndex("message")), polygon, end));
        }
        area.close();
        // While the service runs, the globals belong to the current run and are left alone, so
        // reopening this screen mid-run does not replace its geofences.
        if (!RouteMapGlobalvariables.isServiceRunning()) {
            RouteMapGlobalvariables.setRouteId(routeId);
            RouteMapGlobalvariables.setGeofenceArray(geofences);
            RouteMapGlobalvariables.setEndedWithGeofence(endArea);
        }
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMyLocationEnabled(true);
        // Without route nodes nothing is drawn and the camera stays where it is.
        if (nodes.isEmpty()) return;
        map.addPolyline(new PolylineOptions().add(nodes.toArray(new LatLng[0])).width(6).color(getResources().getColor(R.color.bratadex_blau)));
        for (ArrayList<LatLng> polygon : areas)
            map.addPolyline(new PolylineOptions().add(polygon.toArray(new LatLng[0])).add(polygon.get(0)).width(4).color(0xFFD32F2F));
        // Opens on the route's first node at zoom 14.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(nodes.get(0), 14));
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // The flag keeps broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            activity.registerReceiver(dialogReceiver, new IntentFilter("create_dialog"), Context.RECEIVER_NOT_EXPORTED);
        else
            activity.registerReceiver(dialogReceiver, new IntentFilter("create_dialog"));
        // The flag is cleared before the countdown starts, so a later resume does not start it a
        // second time.
        if (RouteMapGlobalvariables.isCountdownEnabled()) {
            RouteMapGlobalvariables.setCountdownEnabled(false);
            startCountdown();
        }
        // Covers a finish that was flagged while this screen was not resumed.
        checkRouteFinished();
        showState();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Matches the registration in onResume.
        activity.unregisterReceiver(dialogReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Follows the user at zoom 15 only when the arguments ask for it.
        if (map != null && getArguments() != null && getArguments().getBoolean("mustCenterMap", false))
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
        // Every location update checks whether the finish flag has been set meanwhile.
        checkRouteFinished();
    }

    /** Counts 3, 2, 1 down on the map, then starts timing the route. */
    private void startCountdown() {
        final TextView countdown = (TextView) view.findViewById(R.id.text_countdown);
        countdown.setVisibility(View.VISIBLE);
        // Runs for 3000 ms with ticks every 1000 ms.
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, because ticks arrive slightly before each whole second: 2990 ms gives
                // (2990 + 999) / 1000 = 3, then 1990 gives 2 and 990 gives 1.
                countdown.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                countdown.setVisibility(View.GONE);
                // A stale finish flag is cleared before the run is marked active.
                // checkRouteFinished needs both flags, so a leftover finish would otherwise end
                // the new run at once.
                RouteMapGlobalvariables.setRouteFinished(false);
                RouteMapGlobalvariables.setServiceRunning(true);
                // Tells RouteTrackingService to start, with type "skimo".
                activity.startService(new Intent(activity, RouteTrackingService.class).putExtra("order", "start").putExtra("type", "skimo"));
                showState();
            }
        }.start();
    }

    /** Ends a run whose end QR code was scanned or whose end area was reached. */
    private void checkRouteFinished() {
        // Acts only when the run is both flagged finished and still running; otherwise nothing
        // changes.
        if (!RouteMapGlobalvariables.isRouteFinished() || !RouteMapGlobalvariables.isServiceRunning()) return;
        activity.stopService(new Intent(activity, RouteTrackingService.class));
        RouteMapGlobalvariables.setServiceRunning(false);
        // Both flags are reset, so the finish message shows once and the next run starts clean.
        RouteMapGlobalvariables.setRouteFinished(false);
        showState();
        showMessage(getString(R.string.LAB_ROUTE_FINISHED));
    }

    /**
     * While a run is active the button asks for the end QR code; otherwise it asks for the start
     * one.
     */
    private void showState() {
        ((Button) view.findViewById(R.id.button_scan_qr)).setText(RouteMapGlobalvariables.isServiceRunning() ? R.string.LAB_SCAN_END_QR : R.string.LAB_SCAN_START_QR);
    }

    private void showMessage(String message) {
        // The broadcast or the timer may arrive after the fragment is detached, and no dialog is
        // shown then.
        if (isAdded())
            new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
