package com.syrivan.skitudelibrary.TrackingActivities;

import com.syrivan.skitudelibrary.BratadexFragment;

/**
 * Waiting for issue 8: stands in for the live tracking screen so that the start path runs; that issue replaces it.
 */
public class Tracker extends BratadexFragment {
}
