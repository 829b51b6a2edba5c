/*
 * Holds one resort's data for the picker lists: id, name, distance, location, avatar URL, country
 * and several condition strings. It extends TextView, so every instance needs a Context. Each
 * constructor fills a different subset of fields. A field that a constructor leaves out stays
 * null, or 0 for the coordinates, until a setter assigns it. The adapters read name, distance,
 * avatar and country, and ResortProperComparator orders instances by distance.
 */
package com.syrivan.skitudelibrary.Picker;

import android.content.Context;
import android.widget.TextView;

public class ResortProper extends TextView {
    /**
     * Resort id, returned by the overridden getId.
     */
    protected int id;
    protected String name;
    /**
     * The adapters show Integer.MAX_VALUE as "-", and the comparator places such resorts after
     * every other distance.
     */
    protected int distance;
    /**
     * Set only by the nine-argument constructor or setNoAccentName.
     */
    protected String noAccentName;

    protected String urlAvatar;
    protected String country;

    /**
     * Condition values are kept as the strings given, with no parsing or validation.
     */
    protected String open;
    protected String snow_type;
    protected String percent_skiable;
    protected String gruixneu;

    protected String percent_lifts;

    /**
     * Coordinates stay 0 when the constructor used does not take them.
     */
    protected double lat;
    protected double lon;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * Minimal constructor: avatar, country, coordinates and condition fields stay unset.
     */
    public ResortProper(Context c, int id, String name, int distance) {
        super(c);
        this.id = id;
        this.name = name;
        this.distance = distance;
    }

    public ResortProper(Context c, int id, String name, int distance, double lat, double lon, String avatar, String country) {
        super(c);
        this.id = id;
        this.name = name;
        this.distance = distance;
        this.urlAvatar = avatar;
        this.lat = lat;
        this.lon = lon;
        this.country = country;
    }

    public ResortProper(Context c, int id, String name, int distance, double lat, double lon, String avatar, String country, String noAccentName) {
        super(c);
        this.id = id;
        this.name = name;
        this.distance = distance;
        this.urlAvatar = avatar;
        this.lat = lat;
        this.lon = lon;
        this.country = country;
        this.noAccentName = noAccentName;
    }

    /**
     * Sets the open value and coordinates, but not avatar or country.
     */
    public ResortProper(Context c, int id, String name, int distance, String open, double lat, double lon) {
        super(c);
        this.id = id;
        this.name = name;
        this.distance = distance;
        this.open = open;
        this.lat = lat;
        this.lon = lon;
    }

    public ResortProper(Context c, int id, String name, int distance, String open,
                        String snow_type, String percent_skiable) {
        super(c);
        this.id = id;
        this.name = name;
        this.distance = distance;
        this.open = open;
        this.snow_type = snow_type;
        this.percent_skiable = percent_skiable;
    }

    /**
     * Superset of the previous constructor, adding gruixneu and percent_lifts; coordinates stay 0.
     */
    public ResortProper(Context c, int id, String name, int distance, String open,
                        String snow_type, String percent_skiable,
                        String gruixneu, String percent_lifts) {
        super(c);
        this.id = id;
        this.name = name;
        this.distance = distance;
        this.open = open;
        this.snow_type = snow_type;
        this.percent_skiable = percent_skiable;
        this.gruixneu = gruixneu;
        this.percent_lifts = percent_lifts;
    }

    /**
     * Reads this class's own id field rather than the view id kept by TextView, so it returns the
     * resort id passed to a constructor or setId.
     */
    @Override
    public int getId() {
        return id;
    }

    /**
     * Writes only the resort id field and does not call the TextView setter.
     */
    @Override
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getSnow_type() {
        return snow_type;
    }

    public void setSnow_type(String snow_type) {
        this.snow_type = snow_type;
    }

    public String getPercent_skiable() {
        return percent_skiable;
    }

    public void setPercent_skiable(String percent_skiable) {
        this.percent_skiable = percent_skiable;
    }

    public String getGruixneu() {
        return gruixneu;
    }

    public void setGruixneu(String gruixneu) {
        this.gruixneu = gruixneu;
    }

    public String getPercent_lifts() {
        return percent_lifts;
    }

    public void setPercent_lifts(String percent_lifts) {
        this.percent_lifts = percent_lifts;
    }

    public String getUrlAvatar() {
        return urlAvatar;
    }

    public void setUrlAvatar(String urlAvatar) {
        this.urlAvatar = urlAvatar;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Yields the name followed by the country in parentheses, e.g. "Name (Country)"; with no
     * country set the parentheses contain "null".
     */
    @Override
    public String toString() {
        return name + " (" + country + ")";
    }

    public String getNoAccentName() {
        return noAccentName;
    }

    public void setNoAccentName(String noAccentName) {
        this.noAccentName = noAccentName;
    }
}
