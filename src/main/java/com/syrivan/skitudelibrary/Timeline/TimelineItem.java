/*
 * Holds one timeline row, a track or a geophoto either from the server or stored locally, as plain
 * fields with getters and setters. String fields start as "" so a getter returns "" rather than
 * null when nothing was set. Timeline fills it from server JSON; the adapter reads it for display
 * and for opening a track's detail.
 */
package com.syrivan.skitudelibrary.Timeline;

import android.net.Uri;
import android.view.View;

/**
 * An entry of a user's timeline: a track or a geophoto, local or from the server, with its user,
 * resort, place, values and time (seconds).
 */
public class TimelineItem {

    /**
     * Server or local id, used as the track id when a track row is opened.
     */
    private int id;
    /**
     * Kind of entry; Timeline opens a detail only when this equals "track".
     */
    private String type = "";
    /**
     * "vertical" when the entry has a thumbnail, "" otherwise; getLayoutVisivility turns this into
     * the picture area's visibility.
     */
    private String layout = "";
    /**
     * Marks entries stored on the device, such as photos not yet uploaded, rather than entries
     * from the server.
     */
    private boolean isLocal;
    private Uri imageUri;
    private String activityName = "";
    private String activityThumbnail = "";
    private String userName = "";
    private String resortName = "";
    private int resort_id;
    private String city = "";
    private String country = "";
    private double lat;
    private double lon;
    private long timestamp;
    /**
     * Distance and time below hold text that is already formatted for display, not raw numbers.
     */
    private String distance = "";
    private String time = "";
    /**
     * Activity kind of a track, passed on as the detail's "type" argument.
     */
    private String trackType = "";
    /**
     * Where a server track is fetched from when its detail opens.
     */
    private String url = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    /** Rows without a layout (a track with no picture) hide the picture area. */
    public int getLayoutVisivility() {
        // Null and "" both hide the area. For example, a server entry with an empty "thumbnail"
        // gets layout "", so this returns GONE.
        return layout == null || layout.isEmpty() ? View.GONE : View.VISIBLE;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityThumbnail() {
        return activityThumbnail;
    }

    public void setActivityThumbnail(String activityThumbnail) {
        this.activityThumbnail = activityThumbnail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getResortName() {
        return resortName;
    }

    public void setResortName(String resortName) {
        this.resortName = resortName;
    }

    public int getResort_id() {
        return resort_id;
    }

    public void setResort_id(int resort_id) {
        this.resort_id = resort_id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTrackType() {
        return trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
