package com.syrivan.skitudelibrary.Promos;

import com.syrivan.skitudelibrary.BratadexFragment;

/**
 * Waiting for issue 15: stands in for the promotions list so that the start path runs; that issue replaces it.
 */
public class PromosList extends BratadexFragment {
}
