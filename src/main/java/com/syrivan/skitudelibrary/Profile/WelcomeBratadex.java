package com.syrivan.skitudelibrary.Profile;

import com.syrivan.skitudelibrary.BratadexFragment;

/**
 * Waiting for issue 12: stands in for the log-in screen so that the start path runs; that issue replaces it.
 */
public class WelcomeBratadex extends BratadexFragment {
}
