/*
 * Extends the tracking service so that every location update is also tested against polygon
 * geofences shared through RouteMapGlobalvariables. The geofence list is fetched from that shared
 * holder on any update that finds the local copy null or empty, and the shared copy is set to null
 * on destroy. An active geofence that contains the point fires and is then deactivated. A
 * race-area end zone stops tracking and marks the route finished; any other zone speaks its
 * description and broadcasts it for a dialog.
 */
package com.syrivan.skitudelibrary.Routes;

import android.content.Intent;
import android.location.Location;

import com.syrivan.skitudelibrary.Geofencing.PoligonGeofence;
import com.syrivan.skitudelibrary.Geofencing.PoligonGeofenceHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Tracking.TrackingService;

import java.util.ArrayList;

public class RouteTrackingService extends TrackingService {

    /**
     * Local reference to the shared geofence list, filled from RouteMapGlobalvariables on demand
     * rather than at service creation.
     */
    private ArrayList<PoligonGeofence> geofenceArray;

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Global Routes Variables
        RouteMapGlobalvariables.setGeofenceArray(null);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Base tracking handling runs before the geofence checks.
        super.onLocationChanged(location);
        //Reload geofences from global Route Variables if not set yet
        if (geofenceArray == null || geofenceArray.isEmpty()) {
            geofenceArray = RouteMapGlobalvariables.getGeofenceArray();
        }
        //Loop for checking In/Out Geofences happening in current Location
        if (geofenceArray != null && !geofenceArray.isEmpty()) {
            for (int i = 0; i < geofenceArray.size(); i++) {
                PoligonGeofence geofence = geofenceArray.get(i);
                // Inactive geofences are skipped, and setActive(false) below makes each one fire
                // at most once.
                if (geofence.isActive())
                    if (PoligonGeofenceHelper.pointIsInRegion(location.getLatitude(), location.getLongitude(), geofence.getmLatLngArray())) {
                        //Geofence In Action type
                        String type = geofence.getType();
                        // Only a race area flagged as the route end finishes the route; a race
                        // area without that flag goes to the else branch like any other zone.
                        if (type.equals("racearea") && geofence.isRouteEndArea()) {
                            //Global Routes Variables
                            if (!RouteMapGlobalvariables.isRouteFinished()) {
                                stopTrackingForRoutes();
                                RouteMapGlobalvariables.setRouteFinished(true);
                            }
                        } else {
                            //Audio message
                            String message = geofence.getDescription();
                            // Zones without a description stay silent but are still deactivated
                            // below.
                            if (message != null && !message.isEmpty()) {
                                speak(message, "");
                                //Show geofence message
                                showMessageDialog(message);

                            }
                        }
                        // Runs for both branches, so a zone that was entered is never checked
                        // again.
                        geofence.setActive(false);
                    }
            }
        }
    }

    @Override
    public void playStartMessage() {
        // The spoken start message differs when the route is set to end on a geofence.
        if (RouteMapGlobalvariables.isEndedWithGeofence()) {
            speak(getString(R.string.AUDIO_ROUTE_STARTED_GEOFENCE), "");
        } else {
            speak(getString(R.string.AUDIO_ROUTE_STARTED), "");
        }
    }

    /**
     * Sends a broadcast with action "create_dialog" and the text under "dialog_data", for a
     * receiver registered for that action to show.
     */
    private void showMessageDialog(String message) {
        Intent intent = new Intent("create_dialog");
        intent.putExtra("dialog_data", message);
        sendBroadcast(intent);
    }
}
