/*
 * Shows the navigator's route on a Google map and its steps in a list while NavigatorService
 * computes and follows the route. Creating the fragment sends the service the order "start", and
 * the service answers through EventBus. The route and step events are sticky, so they are replayed
 * each time the fragment registers in onStart, and a recreated view shows the latest state. The
 * map and the route line can arrive in either order, so both paths call drawRoute, which draws
 * only once it has both.
 */
package com.syrivan.skitudelibrary.Navigator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.syrivan.skitudelibrary.LocationFragment;
import com.syrivan.skitudelibrary.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * The navigator screen: starts NavigatorService, which computes the route, and shows the route on
 * the map and its steps (passed, current and next) as the service posts them. Stop, here or in the
 * service's notification, ends the guidance and closes the screen.
 */
public class Navigator extends LocationFragment implements OnMapReadyCallback {

    /**
     * Gets onCreate from onCreateView, and resume, pause and destroy from the matching fragment
     * callbacks below, as a MapView requires.
     */
    private MapView mapView;
    private GoogleMap map;
    private ListView listDirections;
    /**
     * Route points from the service as [lat, lon] arrays; null until the route event arrives.
     */
    private JSONArray line;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment instance, not per view, so coming back to this screen from the
        // back stack does not restart the route search.
        getActivity().startService(new Intent(getActivity(), NavigatorService.class).putExtra("order", "start"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigator, container, false);
        activity.setTitle(R.string.LAB_NAVIGATOR);
        listDirections = (ListView) view.findViewById(R.id.list_directions);
        mapView = (MapView) view.findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        view.findViewById(R.id.button_stop_navigator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same broadcast as the notification's stop action, so both ways of
                // stopping end the guidance alike.
                activity.sendBroadcast(new Intent(activity, StopNavigatorReceiver.class));
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering replays the latest sticky UpdateDirectionsList and PrintDirectionsOnMap
        // events on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMyLocationEnabled(true);
        drawRoute();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(NavigatorEvents.UpdateDirectionsList event) {
        // Each update builds a new adapter, and setSelection scrolls the list to the current step.
        listDirections.setAdapter(new Directions_Adapter(activity, R.layout.list_item_direction, event.directionList.toArray(new Direction[0])));
        listDirections.setSelection(event.currentStep);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(NavigatorEvents.PrintDirectionsOnMap event) {
        // optJSONArray gives null when "points" is missing, and drawRoute treats that as no route.
        line = event.directionsObject.optJSONArray("points");
        drawRoute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NavigatorEvents.ShowNotFoundRouteMessage event) {
        // This event is not sticky, so the dialog shows only if the screen is registered when the
        // service posts it.
        new AlertDialog.Builder(activity).setMessage(R.string.LAB_ROUTE_NOT_FOUND).setPositiveButton(android.R.string.ok, null).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NavigatorEvents.NotificationStop event) {
        // isAdded keeps the pop from running after the fragment has left its activity.
        if (isAdded()) popBackStack();
    }

    private void drawRoute() {
        // Returns until both the map and a non-empty line exist, so an empty route from the
        // service draws nothing.
        if (map == null || line == null || line.length() == 0) return;
        PolylineOptions polyline = new PolylineOptions().width(8).color(getResources().getColor(R.color.bratadex_blau));
        // Each point is a [lat, lon] pair; a three-edge route gives four points, joined in order
        // into one line.
        for (int i = 0; i < line.length(); i++)
            polyline.add(new LatLng(line.optJSONArray(i).optDouble(0), line.optJSONArray(i).optDouble(1)));
        map.addPolyline(polyline);
        // Centres on the route's first point, the start of the first edge, at zoom 14.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(line.optJSONArray(0).optDouble(0), line.optJSONArray(0).optDouble(1)), 14));
    }
}
