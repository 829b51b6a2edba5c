/*
 * Shows the resort picker as a fragment with a tab strip and a ViewPager of two pages, one by
 * country and one by proximity. On the first view creation it checks the resort database. If it is
 * empty, resorts load on a background task behind a blocking progress dialog, and the tabs are
 * built when that finishes. Otherwise getAllResorts runs on the main thread and the tabs are built
 * at once. The inflated view is kept in a field, so the tabs are built once per fragment instance.
 * The action bar elevation is 0 while the fragment is attached and goes back to 4 on detach.
 */
package com.syrivan.skitudelibrary.Picker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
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

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexApplication;
import com.syrivan.skitudelibrary.BratadexFragment;

import org.json.JSONObject;

public class PickerTabs extends BratadexFragment {

    /**
     * Inflated layout, kept across onCreateView calls; loadPickerTabs looks up the tab strip and
     * pager in it, so it must be set before that method runs.
     */
    private View view;

    public PickerTabs() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Elevation is changed only on API 21 and above; the cast requires the host to be an
        // AppCompatActivity, and the null check covers hosts without a support action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if ((((AppCompatActivity) activity).getSupportActionBar()) != null)
                (((AppCompatActivity) activity).getSupportActionBar()).setElevation(0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Restores elevation 4 on the same API levels where onAttach cleared it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if ((((AppCompatActivity) activity).getSupportActionBar()) != null)
                (((AppCompatActivity) activity).getSupportActionBar()).setElevation(4);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.i("Lifecycle", "onCreateView: ");

        // Only the first call inflates and loads data; later calls return the same view, so tabs
        // and listeners are not added twice.
        if (view == null) {
            Log.i("Lifecycle", "onCreateView view==null ");
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_multi_tabs, container, false);

            DataBaseHelperBratadexData bratadexDataHelper = DataBaseHelperBratadexData.getInstance(activity);
            // A null or empty resort list means the database has no data yet, so loading goes to a
            // worker thread and tab building waits for it; otherwise getAllResorts runs here with
            // the last known location before the tabs are built.
            if (bratadexDataHelper.getResorts() == null || bratadexDataHelper.getResorts().isEmpty()) {
                //no hay datos
                loadResortsAsync();
            } else {
                //hay datos
                bratadexDataHelper.getAllResorts(BratadexApplication.getInstance().getMyLastLocation(), activity);
                loadPickerTabs();
            }
        }

        // The title follows the seasonMode preference, which defaults to winter, and any other
        // stored value selects the destinations title; it is set on every call, not only the
        // first.
        if (SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("winter"))
            activity.setTitle(R.string.LAB_RESORTS);
        else {
            activity.setTitle(R.string.LAB_DESTINATIONS);
        }

        return view;
    }


    /**
     * Adds exactly two tabs, so the pager adapter below is created with a count of 2; the second
     * label depends on the same seasonMode preference as the title.
     */
    public void loadPickerTabs() {
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.LAB_COUNTRIES)));

        String nearTitle = "";
        if (SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("winter"))
            nearTitle = getString(R.string.labProximitySelection);
        else
            nearTitle = getString(R.string.LAB_NEAR_DESTINATIONS);
        tabLayout.addTab(tabLayout.newTab().setText(nearTitle));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        // Built from the tab count so the number of pages matches the tabs, using the child
        // fragment manager of this fragment.
        final PagerAdapter adapter = new PickerPagerAdapter
                (getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Listeners run both ways: swiping the pager selects the matching tab, and selecting a tab
        // moves the pager to that position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Loads resorts on a worker thread; the returned JSONObject is always null and only signals
     * completion to onPostExecute.
     */
    public void loadResortsAsync() {

        new AsyncTask<Integer, Integer, JSONObject>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(res.getString(R.string.LAB_LOADING_RESORTS));
                // Not cancelable, so the dialog stays until the load finishes.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected JSONObject doInBackground(Integer... unused) {

                DataBaseHelperBratadexData bratadexDataHelper = DataBaseHelperBratadexData.getInstance(activity);
                // Runs off the main thread, using the application's last known location.
                bratadexDataHelper.getAllResorts(BratadexApplication.getInstance().getMyLastLocation(), activity);

                return null;
            }

            @Override
            protected void onPostExecute(JSONObject response) {


                // The dialog is dismissed while its activity has its window; the tabs are built
                // only while isFragmentActive holds.
                if (!activity.isDestroyed()) progressDialog.dismiss();
                if (isFragmentActive) {
                    // view is already set here, because onCreateView inflates it before starting
                    // this task.
                    loadPickerTabs();
                }

            }
        }.execute();
    }


}
