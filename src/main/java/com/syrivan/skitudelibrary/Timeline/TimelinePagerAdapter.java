/*
 * Supplies the pages of a fragment pager. Each page is a new Timeline fragment whose arguments
 * pick the "others", "friends" or "own" feed, with profile view off.
 */
package com.syrivan.skitudelibrary.Timeline;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

/**
 * This pager adapter shows the next timeline types: others, friends and own.
 */

public class TimelinePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page total returned by getCount. getItem builds pages only for positions 0 to 2.
     */
    int mNumOfTabs;

    public TimelinePagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        Timeline timeline = null;

        // Maps the position to the "type" argument: 0 gives "others", 1 gives "friends" and 2
        // gives "own". Each call creates a fresh fragment and bundle.
        switch (position) {
            case 0:
                bundle.putString("type", "others");
                bundle.putBoolean("isProfileView", false);
                timeline = new Timeline();
                timeline.setArguments(bundle);
                return timeline;
            case 1:
                bundle.putString("type", "friends");
                bundle.putBoolean("isProfileView", false);
                timeline = new Timeline();
                timeline.setArguments(bundle);
                return timeline;
            case 2:
                bundle.putString("type", "own");
                bundle.putBoolean("isProfileView", false);
                timeline = new Timeline();
                timeline.setArguments(bundle);
                return timeline;
        }
        // Reached only for positions outside 0 to 2, where timeline is still null.
        return timeline;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }


}
