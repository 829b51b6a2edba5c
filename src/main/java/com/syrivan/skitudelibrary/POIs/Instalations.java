/*
 * Shows a resort's installations as swipeable tabs, one tab per non-empty query passed in the
 * fragment arguments. onCreateView reads the queries, then adds a tab and records its key and
 * query in a LinkedHashMap in the same order. It hands that map to InstalationsPagerAdapter, which
 * builds one ResortInstalations page per tab. Two listeners keep the selected tab and the pager
 * page in step. While attached, the action bar elevation is set to 0, and onDetach puts it back to
 * 4.
 */
package com.syrivan.skitudelibrary.POIs;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class Instalations extends BratadexFragment
{
    /**
     * Each query comes from the argument of the same name; an empty string means that tab is not
     * shown.
     */
    private String slopesQuery = "";
    private String liftsQuery = "";
    private String linksQuery = "";
    private String activitiesQuery = "";
    private String bikeparkQuery = "";

    /**
     * When true, the lifts tab comes before the slopes tab; links, activities and bikepark always
     * follow those two.
     */
    private boolean reverseOrder = false;

    /**
     * Cached across onCreateView calls, so a later call returns the same hierarchy instead of
     * inflating again and adding the tabs twice.
     */
    private View view;


    @Override
    public void onAttach(Activity activity)
    {
        // The elevation change only runs on API 21 and later, and only when a support action bar
        // exists.
        super.onAttach(activity);

        // Set no elevation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            if (((AppCompatActivity) activity).getSupportActionBar() != null)
                ((AppCompatActivity) activity).getSupportActionBar().setElevation(0);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Set elevation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            if (((AppCompatActivity) activity).getSupportActionBar() != null)
                ((AppCompatActivity) activity).getSupportActionBar().setElevation(4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        Log.i("Lifecycle", "onCreateView: ");
        // if the fragment was just created (first) or destroyed, recreate it, if not ... don't!
        if (view == null)
        {
            Log.i("Lifecycle", "onCreateView view==null ");
            // attachToRoot is false because the returned view is attached to the container by the
            // fragment machinery.
            view = inflater.inflate(R.layout.fragment_multi_tabs, container, false);

            Bundle arguments = getArguments();
            if (arguments != null)
            {
                // A missing "title" gives an empty title, and each missing query stays empty, so
                // its tab is skipped.
                getActivity().setTitle(arguments.getString("title",""));
                slopesQuery = arguments.getString("slopes", "");
                liftsQuery = arguments.getString("lifts", "");
                linksQuery = arguments.getString("links", "");
                activitiesQuery = arguments.getString("activities", "");
                bikeparkQuery = arguments.getString("bikepark", "");
                reverseOrder = arguments.getBoolean("reverseOrder", false);
            }
            else
            {
                // With no arguments every query stays empty, so no tabs are added and the pager
                // gets zero pages.
                getActivity().setTitle(R.string.LAB_SLOPES);
            }

            // Maps each tab key to its query, in tab order. Only keys whose query is non-empty are present.
            final HashMap<String, String> instalations = new LinkedHashMap<>();

            // Add tabs
            final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

            // Only slopes and lifts are swapped. For example, with both set and reverseOrder true,
            // the tabs read Lifts, Slopes and the map keys are "lifts", "slopes".
            if (!reverseOrder)
            {
                if (!slopesQuery.isEmpty())
                {
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.SN_bt_slopes)));
                    instalations.put("slopes", slopesQuery);
                }
                if (!liftsQuery.isEmpty())
                {
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.LAB_LIFTS)));
                    instalations.put("lifts", liftsQuery);
                }
            }
            else
            {
                if (!liftsQuery.isEmpty())
                {
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.LAB_LIFTS)));
                    instalations.put("lifts", liftsQuery);
                }
                if (!slopesQuery.isEmpty())
                {
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.SN_bt_slopes)));
                    instalations.put("slopes", slopesQuery);
                }
            }

            if (!linksQuery.isEmpty())
            {
                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.LAB_LINKS)));
                instalations.put("links", linksQuery);
            }

            if (!activitiesQuery.isEmpty())
            {
                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.LAB_ACTIVITIES)));
                instalations.put("activities", activitiesQuery);
            }

            if (!bikeparkQuery.isEmpty())
            {
                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.LAB_BIKEPARK)));
                instalations.put("bikepark", bikeparkQuery);
            }

            // Adjust tabs
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            // Prepare adapter
            final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
            // The tab count matches the map size because every addTab above is paired with one put
            // under a distinct key. The pager adapter relies on this to map page n to key n.
            final PagerAdapter adapter = new InstalationsPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount(), instalations);
            viewPager.setAdapter(adapter);
            // Swiping the pager moves the tab indicator, and the tab listener below moves the
            // pager when a tab is tapped. Together they keep both sides in step.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            // Add selection listener
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
            {
                @Override
                public void onTabSelected(TabLayout.Tab tab)
                {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab)
                {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab)
                {
                }
            });
        }

        // Returns the cached view on later calls, with its tabs and adapter already set up.
        return view;
    }
}
