package com.syrivan.skitudelibrary.POIs;

/**
 * A node of a slope, lift or route line: the line's id, its position and its order in the line.
 */
public class ItemPisteNode {

    private int idPiste;
    private double lat;
    private double lon;
    private int nodeOrder;

    public ItemPisteNode() {
    }

    public ItemPisteNode(int idPiste, double lat, double lon, int nodeOrder) {
        this.idPiste = idPiste;
        this.lat = lat;
        this.lon = lon;
        this.nodeOrder = nodeOrder;
    }

    public int getIdPiste() {
        return idPiste;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
