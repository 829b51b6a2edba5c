/*
 * Forces each database helper to be built early by calling its getInstance and discarding the
 * result. Any work a helper does when first created therefore happens at this call, not at the
 * first screen that uses it.
 */
package com.syrivan.skitudelibrary.Helpers;

import android.content.Context;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexGeophotos;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTrackTypes;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperFavResorts;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperPoisNotification;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperStrings;

/**
 * Creates every database helper at start, which copies the databases shipped in the assets and
 * opens the downloaded ones.
 */
public class DatabaseInstantiatorHelper {

    /**
     * Runs eleven getInstance calls in the listed order on the caller's thread, so a slow helper
     * delays the caller.
     */
    public static void createDatabaseInstances(Context context) {
        DataBaseHelperBratadexRTDATA.getInstance(context);
        DataBaseHelperAppData.getInstance(context);
        DataBaseHelperStrings.getInstance(context);
        DataBaseHelperBratadexPois_Dynamic.getInstance(context);
        DataBaseHelperBratadexData.getInstance(context);
        DataBaseHelperBratadexTracking.getInstance(context);
        DataBaseHelperBratadexFF.getInstance(context);
        DataBaseHelperBratadexGeophotos.getInstance(context);
        DataBaseHelperBratadexTrackTypes.getInstance(context);
        DataBaseHelperFavResorts.getInstance(context);
        DataBaseHelperPoisNotification.getInstance(context);
    }
}
