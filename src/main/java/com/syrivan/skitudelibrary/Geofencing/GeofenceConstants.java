package com.syrivan.skitudelibrary.Geofencing;

/**
 * Keys and values shared by the geofencing code.
 */
public final class GeofenceConstants {

    /** Preference that tells whether the resort's geofences are registered. */
    public static final String GEOFENCES_ADDED_KEY = "GEOFENCES_ADDED_KEY";

    private GeofenceConstants() {
    }
}
