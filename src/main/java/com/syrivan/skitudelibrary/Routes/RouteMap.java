package com.syrivan.skitudelibrary.Routes;

import com.syrivan.skitudelibrary.BratadexFragment;

/**
 * Waiting for issue 9: stands in for the timed route screen so that the start path runs; that issue replaces it.
 */
public class RouteMap extends BratadexFragment {
}
