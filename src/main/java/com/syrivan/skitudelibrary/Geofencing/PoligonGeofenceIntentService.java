/*
 * Checks each position fix against the resort's POI polygons and reuses
 * CircularGeofenceIntentService.notifyOnce. That call posts at most one message per resort and
 * message group, however long the user stays inside. The polygons are read once, in onCreate, so
 * areas added later are seen only by a new service instance.
 */
package com.syrivan.skitudelibrary.Geofencing;

import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.LocationService;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Follows the user's position while it runs and posts the notification of each POI area (a
 * polygon of the resort's map) the user enters.
 */
public class PoligonGeofenceIntentService extends LocationService {

    private ArrayList<JSONObject> areas;
    /**
     * Parallel to areas: polygons.get(i) is the outline of areas.get(i), both filled by one
     * getPoiAreas call.
     */
    private ArrayList<ArrayList<LatLng>> polygons;

    public PoligonGeofenceIntentService() {
        // Asks for a fix about every 10 s, at most every 5 s, at balanced power rather than GPS
        // accuracy.
        super(10000, 5000, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        areas = new ArrayList<>();
        polygons = new ArrayList<>();
        DataBaseHelperBratadexPois_Dynamic.getInstance(this).getPoiAreas(areas, polygons);
    }

    @Override
    public void onLocationChanged(Location location) {
        for (int i = 0; i < areas.size(); i++) {
            if (PoligonGeofenceHelper.pointIsInRegion(location.getLatitude(), location.getLongitude(), polygons.get(i)))
                CircularGeofenceIntentService.notifyOnce(this, areas.get(i));
        }
    }
}
