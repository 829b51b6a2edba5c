package com.syrivan.skitudelibrary.Menu;

/**
 * One item of the resort menu grid: the section id that opens it, its icon and its title.
 */
public class ResortMenuItem {

    private int id;
    private int imageResource;
    private String title;

    public ResortMenuItem(int id, int imageResource, String title) {
        this.id = id;
        this.imageResource = imageResource;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getTitle() {
        return title;
    }
}
