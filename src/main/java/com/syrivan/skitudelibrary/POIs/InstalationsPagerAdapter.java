/*
 * Supplies the pager in Instalations with one ResortInstalations fragment per tab. The fragment's
 * type and query come from the key-to-query map built alongside the tabs.
 */
package com.syrivan.skitudelibrary.POIs;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class InstalationsPagerAdapter extends FragmentStatePagerAdapter
{
    // Variables
    private int mNumOfTabs;
    private HashMap<String, String> instalations;

    public InstalationsPagerAdapter(FragmentManager fm, int numOfTabs, HashMap<String, String> instalations)
    {
        super(fm);
        this.mNumOfTabs = numOfTabs;
        this.instalations = instalations;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Position n is the n-th tab that Instalations added, in the order it added them.
        String type = new ArrayList<>(instalations.keySet()).get(position);
        String query = instalations.get(type);

        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("query", query);
        ResortInstalations resortInstalations = new ResortInstalations();
        resortInstalations.setArguments(bundle);

        return resortInstalations;
    }

    @Override
    public int getCount()
    {
        // Must not exceed the map size, or getItem's list lookup goes out of range.
        return mNumOfTabs;
    }
}
