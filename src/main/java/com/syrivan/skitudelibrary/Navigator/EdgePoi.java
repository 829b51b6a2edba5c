/*
 * Describes one edge of a route graph between two nodes. The nodes are identified by n1_id and
 * n2_id and placed by their coordinates. The edge also carries its type, subtype, name, two
 * duration fields, a reference id and a distance. Both constructors copy every argument into
 * public fields. The shorter one leaves isCustom false, and the longer one sets it.
 */
package com.syrivan.skitudelibrary.Navigator;

public class EdgePoi {

    public int id;
    public String type;
    public String subtype;
    public String name;
    /**
     * Node ids at the two ends; n1lat/n1lon and n2lat/n2lon give the matching positions.
     */
    public int n1_id;
    public int n2_id;
    /**
     * duration and durationsec are separate inputs, and neither is computed from the other here.
     */
    public int duration;
    public int durationsec;
    public long ref_id;
    public double n1lat;
    public double n1lon;
    public double n2lat;
    public double n2lon;
    public double distance;
    /**
     * Stays at the Java default of false when the first constructor is used.
     */
    public boolean isCustom;

    public EdgePoi(int id, String type, String subtype, String name, int n1_id, int n2_id, int duration, 
    		int durationsec, long ref_id, double n1lat, double n1lon, double n2lat, double n2lon, double distance){
        this.id = id;
        this.type = type;
        this.subtype = subtype;
        this.name = name;
        this.n1_id = n1_id;
        this.n2_id = n2_id;
        this.duration = duration;
        this.durationsec = durationsec;
        this.ref_id = ref_id;
        this.n1lat = n1lat;
        this.n1lon = n1lon;
        this.n2lat = n2lat;
        this.n2lon = n2lon;
        this.distance = distance;
    }

    /**
     * Same as the first constructor, plus the isCustom flag.
     */
    public EdgePoi(int id, String type, String subtype, String name, int n1_id, int n2_id, int duration,
                   int durationsec, long ref_id, double n1lat, double n1lon, double n2lat, double n2lon, double distance, boolean isCustom){
        this.id = id;
        this.type = type;
        this.subtype = subtype;
        this.name = name;
        this.n1_id = n1_id;
        this.n2_id = n2_id;
        this.duration = duration;
        this.durationsec = durationsec;
        this.ref_id = ref_id;
        this.n1lat = n1lat;
        this.n1lon = n1lon;
        this.n2lat = n2lat;
        this.n2lon = n2lon;
        this.distance = distance;
        this.isCustom = isCustom;
    }
}
