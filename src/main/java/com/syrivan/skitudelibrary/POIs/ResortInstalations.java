package com.syrivan.skitudelibrary.POIs;

import com.syrivan.skitudelibrary.BratadexFragment;

/**
 * Waiting for issue 6: stands in for the installations of a tab so that the start path runs; that issue replaces it.
 */
public class ResortInstalations extends BratadexFragment {
}
