// Stand-in for MPAndroidChart (a chart renderer, not served): the chart legend's setting.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
