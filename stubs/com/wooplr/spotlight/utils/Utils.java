// Stand-in for Spotlight (not served): its dp-to-pixel helper.
package com.wooplr.spotlight.utils;

import android.content.res.Resources;

public final class Utils {
    private Utils() {
    }

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
