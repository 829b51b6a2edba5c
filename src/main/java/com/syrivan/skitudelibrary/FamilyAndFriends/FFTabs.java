/*
 * Shows the user's family-and-friends contacts in two tabs that share one layout: a list and a
 * map. Each tab toggles the visibility of its view rather than swapping fragments. When the view
 * is created, a background task brings the local contacts database in step with the server for the
 * stored user and session, and then the list is reloaded from that database on the main thread.
 * The map fragment is created only the first time the map tab is chosen, centred on the stored
 * resort position. The action bar search opens the user search screen on the back stack.
 */
package com.syrivan.skitudelibrary.FamilyAndFriends;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Maps.MapDetail;
import com.syrivan.skitudelibrary.R;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The user's contacts (family and friends), kept in step with the server: a list tab and a map
 * tab with their last positions; the action bar's search finds users to add.
 */
public class FFTabs extends BratadexFragment {

    /**
     * Kept so showContacts, which runs after the background update, can reach the list.
     */
    private View view;
    /**
     * The adapter's backing list: showContacts refills it in place and notifies the adapter rather
     * than setting a new adapter.
     */
    private final ArrayList<String> contacts = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fftabs, container, false);
        activity.setTitle(R.string.LAB_MY_BRATADEX_CONTACTS);
        final ListView list = (ListView) view.findViewById(R.id.ff_list);
        // Each contact username fills the name_contact field of a row.
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.list_item_addcontact_ff, R.id.name_contact, contacts));
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tab_layout);
        tabs.addTab(tabs.newTab().setText(R.string.SN_FF_labList));
        tabs.addTab(tabs.newTab().setText(R.string.SN_FF_labMap));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the map tab and position 0 the list.
                boolean map = tab.getPosition() == 1;
                list.setVisibility(map ? View.GONE : View.VISIBLE);
                view.findViewById(R.id.ff_map).setVisibility(map ? View.VISIBLE : View.GONE);
                // The child fragment is added once and reused on later selections, so returning to
                // the map does not reload it.
                if (map && getChildFragmentManager().findFragmentById(R.id.ff_map) == null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("filterFF", true);
                    SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(activity);
                    // Missing prefs fall back to "0", which centres the map on 0,0. A stored value
                    // that isn't a number would throw here.
                    bundle.putDouble("lat", Double.parseDouble(prefs.getString("resortLat", "0")));
                    bundle.putDouble("lon", Double.parseDouble(prefs.getString("resortLng", "0")));
                    MapDetail mapDetail = new MapDetail();
                    mapDetail.setArguments(bundle);
                    getChildFragmentManager().beginTransaction().replace(R.id.ff_map, mapDetail).commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The server update runs off the main thread. A JSON failure is only logged, and the list
        // is still shown from whatever the database holds.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(activity);
                try {
                    UtilsFandF.updateContactsDB(prefs.getString("username", ""), prefs.getString("sessionid", ""), activity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                showContacts();
            }
        }.execute();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.search_option) return super.onOptionsItemSelected(item);
        // The search replaces the whole main container and is put on the back stack, so Back
        // returns to these tabs.
        mainFM.beginTransaction().replace(R.id.main_container, new FamilyAndFriends_Search(), "fragmentFFSearch").addToBackStack(null).commit();
        return true;
    }

    private void showContacts() {
        // Without an inflated view there is no list to update.
        if (view == null) return;
        contacts.clear();
        Cursor cursor = DataBaseHelperBratadexFF.getInstance(activity).getReadableDatabase()
                .rawQuery(QueryHelper.getUserContactsQuery(SharedPreferencesHelper.getInstance(activity).getString("username", "")), null);
        while (cursor.moveToNext()) contacts.add(cursor.getString(cursor.getColumnIndex("contactusername")));
        cursor.close();
        ((ArrayAdapter<?>) ((ListView) view.findViewById(R.id.ff_list)).getAdapter()).notifyDataSetChanged();
    }
}
