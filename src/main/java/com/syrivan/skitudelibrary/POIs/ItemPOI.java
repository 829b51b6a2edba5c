/*
 * Holds one point of interest or installation, filled through setters and read by the list and
 * detail screens. Items compare by name alone, ignoring case, so sorting a list of them orders it
 * alphabetically.
 */
package com.syrivan.skitudelibrary.POIs;

/**
 * A point of interest or an installation (slope, lift, shop, service...) with its details, its
 * opening state (0 closed, 1 open, 2 partial, 3 expected) and its distance from the user.
 * Items sort by name.
 */
public class ItemPOI implements Comparable<ItemPOI> {

    private int id;
    /**
     * Never null: it starts empty and setName turns null into "", which compareTo relies on.
     */
    private String name = "";
    /**
     * Like name, kept non-null by its setter.
     */
    private String type = "";
    private String typeIcon = "";
    /**
     * A drawable resource for the type, which the details screen shows when the item has no
     * picture.
     */
    private int typeResource;
    private String icon = "";
    private double lat;
    private double lon;
    /**
     * -1 until set, a value outside the opening states 0 to 3.
     */
    private int state = -1;
    private String difficulty = "";
    private String lift_type = "";
    private String zone = "";
    private String thumb = "";
    /**
     * The details screen prefers this picture and falls back to thumb.
     */
    private String url_image = "";
    private String url_info = "";
    private String descripcio = "";
    private String telf = "";
    private String direccio = "";
    private String email = "";
    private String web = "";
    private int destacado;
    /**
     * Distance from the user as a whole number; distanceText holds its displayed form.
     */
    private long distance;
    private String distanceText = "";

    @Override
    public int compareTo(ItemPOI other) {
        // Case-insensitive, so "Bosc" and "bosc" compare as 0. Other fields are ignored, so equal
        // names do not mean equal items.
        return name.compareToIgnoreCase(other.name);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name != null ? name : "";
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type != null ? type : "";
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public void setTypeIcon(String typeIcon) {
        // Unlike name and type, this and the other String setters store null as given, so these
        // fields start empty but can become null.
        this.typeIcon = typeIcon;
    }

    public int getTypeResource() {
        return typeResource;
    }

    public void setTypeResource(int typeResource) {
        this.typeResource = typeResource;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getLift_type() {
        return lift_type;
    }

    public void setLift_type(String lift_type) {
        this.lift_type = lift_type;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl_image() {
        return url_image;
    }

    public void setUrl_image(String url_image) {
        this.url_image = url_image;
    }

    public String getUrl_info() {
        return url_info;
    }

    public void setUrl_info(String url_info) {
        this.url_info = url_info;
    }

    public String getDescripcio() {
        return descripcio;
    }

    public void setDescripcio(String descripcio) {
        this.descripcio = descripcio;
    }

    public String getTelf() {
        return telf;
    }

    public void setTelf(String telf) {
        this.telf = telf;
    }

    public String getDireccio() {
        return direccio;
    }

    public void setDireccio(String direccio) {
        this.direccio = direccio;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public int getDestacado() {
        return destacado;
    }

    public void setDestacado(int destacado) {
        this.destacado = destacado;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }
}
