package com.syrivan.skitudelibrary;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs apart from the TabHost and finds the tab strip
 * through the activity, so a TabHost that a fragment sets up in onCreateView, before its view is
 * attached, has no tab strip. This shadow leaves the TabHost to its own code, as on a device (set
 * for every test in robolectric.properties).
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {

    /** Leaves the tabs' specs to their own code too. */
    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }
}
