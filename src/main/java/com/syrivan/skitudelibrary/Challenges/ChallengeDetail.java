package com.syrivan.skitudelibrary.Challenges;

import com.syrivan.skitudelibrary.BratadexFragment;

/**
 * Waiting for issue 11: stands in for the challenge detail so that the start path runs; that issue replaces it.
 */
public class ChallengeDetail extends BratadexFragment {

    public void setChallenge(ChallengeItem challenge) {
    }
}
