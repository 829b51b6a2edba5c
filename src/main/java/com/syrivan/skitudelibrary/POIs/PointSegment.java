package com.syrivan.skitudelibrary.POIs;

/**
 * A point, or a vector, in latitude/longitude degrees.
 */
public class PointSegment {

    public double lat;
    public double lon;

    public PointSegment(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
