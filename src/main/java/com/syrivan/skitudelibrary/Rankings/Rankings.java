package com.syrivan.skitudelibrary.Rankings;

import com.syrivan.skitudelibrary.BratadexFragment;

/**
 * Waiting for issue 11: stands in for the resort's rankings so that the start path runs; that issue replaces it.
 */
public class Rankings extends BratadexFragment {
}
