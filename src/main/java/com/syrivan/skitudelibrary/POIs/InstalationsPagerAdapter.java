package com.syrivan.skitudelibrary.POIs;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import java.util.HashMap;

/**
 * Builds one ResortInstalations page per tab, passing the page's type and query as arguments.
 */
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
        String type = "";
        String query = "";
        // Positions map to fixed keys: 0 slopes, 1 lifts, 2 links, 3 activities, 4 bikepark. A
        // position above 4 gets an empty type and query. A key absent from the map gives a null
        // query.
        switch (position)
        {
            case 0: query = instalations.get("slopes"); type = "slopes"; break;
            case 1: query = instalations.get("lifts"); type = "lifts"; break;
            case 2: query = instalations.get("links"); type = "links"; break;
            case 3: query = instalations.get("activities"); type = "activities"; break;
            case 4: query = instalations.get("bikepark"); type = "bikepark"; break;
        }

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
        // This is the tab count from the caller, not the map size.
        return mNumOfTabs;
    }
}
