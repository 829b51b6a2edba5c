package com.syrivan.skitudelibrary.Picker;

import com.syrivan.skitudelibrary.BratadexFragment;

/**
 * Waiting for issue 16: stands in for the resort menu of a picked resort so that the start path runs; that issue replaces it.
 */
public class MenuEstacio extends BratadexFragment {
}
