package com.syrivan.skitudelibrary.Geofencing;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Geometry of polygon areas.
 */
public class PoligonGeofenceHelper {

    /**
     * Ray casting: a point is inside when a ray from it crosses the polygon's edges an odd number
     * of times.
     *
     * @return true when (lat, lon) lies inside the polygon
     */
    public static boolean pointIsInRegion(double lat, double lon, List<LatLng> polygon) {
        if (polygon == null || polygon.size() < 3) return false;
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            if ((a.latitude > lat) != (b.latitude > lat)
                    && lon < (b.longitude - a.longitude) * (lat - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
