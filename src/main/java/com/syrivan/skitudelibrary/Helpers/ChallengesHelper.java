package com.syrivan.skitudelibrary.Helpers;

import android.app.FragmentManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.syrivan.skitudelibrary.Challenges.ChallengeItem;
import com.syrivan.skitudelibrary.Challenges.Challenges;
import com.syrivan.skitudelibrary.R;

/**
 * Messages shown after the user joins or leaves a challenge.
 */
public class ChallengesHelper {

    /**
     * Tells the user that they now take part in the challenge (joined) or no longer do.
     */
    public static void showSimpleJoinMessage(FragmentManager fm, Context context, ChallengeItem challenge, boolean joined) {
        new AlertDialog.Builder(context)
                .setTitle(challenge.getTitle())
                .setMessage(joined ? R.string.MSG_CHALLENGE_JOINED : R.string.MSG_CHALLENGE_LEFT)
                .setPositiveButton(R.string.LAB_OK, null)
                .show();
    }

    /**
     * The same message, shown from the challenges list.
     */
    public static void showJoinMessage(Challenges fragment, FragmentManager fm, Context context, ChallengeItem challenge, boolean joined) {
        showSimpleJoinMessage(fm, context, challenge, joined);
    }
}
