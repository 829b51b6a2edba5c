package com.syrivan.skitudelibrary.Timeline;

import com.syrivan.skitudelibrary.BratadexFragment;

/**
 * Waiting for issue 12: stands in for the user's timeline so that the start path runs; that issue replaces it.
 */
public class Timeline extends BratadexFragment {

    public void actualitzarAvatar() {
    }
}
