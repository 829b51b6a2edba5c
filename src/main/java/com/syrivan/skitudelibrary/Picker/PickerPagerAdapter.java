/*
 * Supplies picker pages to a FragmentStatePagerAdapter: position 0 gets a new PickerCountries and
 * position 1 a new PickerNearResorts, each created when the pager asks for it.
 */
package com.syrivan.skitudelibrary.Picker;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.syrivan.skitudelibrary.BratadexFragment;

public class PickerPagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public PickerPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        BratadexFragment fragment;

        switch (position) {
            case 0:
                fragment = new PickerCountries();
                break;

            case 1:
                fragment = new PickerNearResorts();
                break;

            default:
                fragment = null;
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // The page count is whatever the constructor was given; positions past 1 yield null.
        return mNumOfTabs;
    }
}
