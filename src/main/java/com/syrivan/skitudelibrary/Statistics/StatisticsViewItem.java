package com.syrivan.skitudelibrary.Statistics;

/**
 * One row of the statistics list: the name and icon resources and the value text.
 */
public class StatisticsViewItem {

    private int nameResId;
    private int iconResId;
    private String value;

    public StatisticsViewItem(int nameResId, int iconResId, String value) {
        this.nameResId = nameResId;
        this.iconResId = iconResId;
        this.value = value;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getValue() {
        return value;
    }
}
