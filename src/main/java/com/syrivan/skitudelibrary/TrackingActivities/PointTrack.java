/*
 * Holds one recorded point of a saved track: the id of its subtrack, its position, altitude,
 * speed, time, an inclination flag and whether the track was paused there. The boxed fields start
 * at zero or false, so an unset altitude reads as 0 rather than null.
 */
package com.syrivan.skitudelibrary.TrackingActivities;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point of a saved track: its subtrack id, position, altitude, speed, time and whether the
 * track was paused there.
 */
public class PointTrack {

    private int id;
    private LatLng latLng;
    private Float altitude = 0f;
    private Double speed = 0d;
    private Long timestamp = 0L;
    private Boolean inclination = false;
    /**
     * True at a point where the track was paused, so the points on either side belong to different
     * stretches.
     */
    private boolean pause;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public Float getAltitude() {
        return altitude;
    }

    public void setAltitude(Float altitude) {
        this.altitude = altitude;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setInclination(Boolean inclination) {
        this.inclination = inclination;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }
}
