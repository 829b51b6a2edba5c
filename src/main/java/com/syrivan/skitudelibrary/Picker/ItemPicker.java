package com.syrivan.skitudelibrary.Picker;

/**
 * A row of the picker lists (a country): its id, title, subtitle and avatar drawable.
 */
public class ItemPicker {

    private int id;
    public String title;
    public String subtitle;
    private int resAvatar;

    public ItemPicker(int id, String title, String subtitle, int resAvatar) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.resAvatar = resAvatar;
    }

    public int getId() {
        return id;
    }

    public int getResAvatar() {
        return resAvatar;
    }
}
