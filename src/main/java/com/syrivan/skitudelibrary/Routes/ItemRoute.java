/*
 * Holds one route's values as text, set once by the constructor with no checks or conversions. id,
 * name and type are also public fields.
 */
package com.syrivan.skitudelibrary.Routes;

/**
 * A route of the resort as its list shows it; all values are texts.
 */
public class ItemRoute {

    public String id;
    private String ref;
    public String name;
    private String difficulty;
    private String time;
    public String type;
    private String tempsEnHores;
    private String length;

    /**
     * Arguments are stored in the same order as the fields, and any of them may be null.
     */
    public ItemRoute(String id, String ref, String name, String difficulty, String time, String type, String tempsEnHores, String length) {
        this.id = id;
        this.ref = ref;
        this.name = name;
        this.difficulty = difficulty;
        this.time = time;
        this.type = type;
        this.tempsEnHores = tempsEnHores;
        this.length = length;
    }

    public String getId() {
        return id;
    }

    public String getRef() {
        return ref;
    }

    public String getName() {
        return name;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getType() {
        return type;
    }

    /**
     * Returned exactly as stored; no unit conversion happens here.
     */
    public String getTempsEnHores() {
        return tempsEnHores;
    }

    public String getLength() {
        return length;
    }
}
