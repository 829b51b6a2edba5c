package com.syrivan.skitudelibrary.Navigator;

import com.syrivan.skitudelibrary.BratadexFragment;

/**
 * Waiting for issue 10: stands in for the navigator screen so that the start path runs; that issue replaces it.
 */
public class Navigator extends BratadexFragment {
}
