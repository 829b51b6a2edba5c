package com.syrivan.skitudelibrary.Geofencing;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * An area of a timed route, as a polygon: its type (e.g. "racearea"), the message spoken on
 * entering it, whether it is the route's end area, and whether it still reacts.
 */
public class PoligonGeofence {

    private String type;
    private String description;
    private ArrayList<LatLng> mLatLngArray;
    private boolean routeEndArea;
    private boolean active = true;

    public PoligonGeofence(String type, String description, ArrayList<LatLng> latLngArray, boolean routeEndArea) {
        this.type = type;
        this.description = description;
        this.mLatLngArray = latLngArray;
        this.routeEndArea = routeEndArea;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<LatLng> getmLatLngArray() {
        return mLatLngArray;
    }

    public boolean isRouteEndArea() {
        return routeEndArea;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
