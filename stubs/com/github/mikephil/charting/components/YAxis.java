// Stand-in for MPAndroidChart (a chart renderer, not served): the y axis setting.
package com.github.mikephil.charting.components;

public class YAxis {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
