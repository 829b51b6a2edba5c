package com.syrivan.skitudelibrary.FamilyAndFriends;

import com.syrivan.skitudelibrary.BratadexFragment;

/**
 * Waiting for issue 13: stands in for the contacts screen so that the start path runs; that issue replaces it.
 */
public class FFTabs extends BratadexFragment {
}
