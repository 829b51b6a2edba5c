/*
 * Builds the resort's home screen as a fragment: a two-column grid of section buttons, optionally
 * topped by a full-width banner carousel. onCreateView inflates the layout once and keeps it in a
 * field, asks the database helpers for the resort's metadata and links, and calls
 * configureResortMenuAdapter. That method reads the banners and the list of enabled section ids,
 * turns them into menu items in a fixed order and hands them to a ResortMenuAdapter. A tap maps
 * the grid position back to its item and passes it to openSection, a pull-to-refresh re-extracts
 * two databases off the main thread, and onDestroy stops the adapter's banner timer.
 */
package com.bratadex.PortePuymorens;

import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syrivan.skitudelibrary.BannerWidget.BannerItem;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.ItemClickSupport;
import com.syrivan.skitudelibrary.Menu.MainResortMenu;
import com.syrivan.skitudelibrary.Menu.ResortMenuItem;
import com.syrivan.skitudelibrary.Settings;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;

public class ResortMenu extends MainResortMenu {

    /**
     * Created in configureResortMenuAdapter. onDestroy uses it to stop the banner timer, and the
     * click listener reads items back from it.
     */
    ResortMenuAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Kept across calls to onCreateView, so the layout and adapter are built once per fragment
     * instance and the same view is returned whenever the fragment is shown again.
     */
    View view;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        int id = item.getItemId();

        // Only the settings action is handled here; every other id goes to the parent class's
        // handler, whose result is returned unchanged.
        switch (id) {
            case R.id.action_app_settings:
                Settings fragmentSettings = new Settings();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Replacing main_container and adding to the back stack lets Back pop Settings and
                // show this menu again; because view is kept, onCreateView then returns the
                // existing layout without rebuilding the grid.
                ft.replace(R.id.main_container, fragmentSettings, "fragmentSettings");
                ft.addToBackStack(null);
                ft.commit();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the items of coorp_app_menu, among them action_app_settings, which
        // onOptionsItemSelected handles.
        inflater.inflate(R.menu.coorp_app_menu, menu);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // First call only; later calls skip straight to clearing the title and return the cached
        // view.
        if (view == null) {
            view = inflater.inflate(R.layout.resort_menu, container, false);

            DataBaseHelperBratadexRTDATA.getInstance(context).getResortMetadata();

            //Get the latest data from the resort
            DataBaseHelperBratadexRTDATA.getInstance(context).getResortUrls(activity);

            // Must come after the inflate above, because configureResortMenuAdapter looks up the
            // RecyclerView inside view.
            configureResortMenuAdapter();

            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // Reload the databases only when connected, otherwise show the no internet message
                    if (Utils.isInternetActive(getActivity())) {
                        // The unzip work runs in doInBackground, off the main thread, and only
                        // onPostExecute touches the spinner, since that callback runs back on the
                        // main thread.
                        AsyncTask<Integer, Integer, Boolean> myTask = new AsyncTask<Integer, Integer, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Integer... params) {

                                // App data is extracted first, then the real-time data; the task
                                // reports true whenever both calls return.
                                DataBaseHelperAppData.getInstance(context).unzipDB(context);
                                DataBaseHelperBratadexRTDATA.getInstance(context).unzipDB(context);
                                return true;
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                // The spinner is stopped only while the view still exists and the
                                // spinner is still showing.
                                if (view != null) {
                                    if (mSwipeRefreshLayout.isRefreshing()) {
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }
                                }

                            }
                        };
                        myTask.execute();
                    } else {
                        // Without a connection no task starts, so the refresh spinner stops here.
                        Toast.makeText(getActivity(), R.string.ERR_NO_INTERNET, Toast.LENGTH_LONG).show();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }

        // Runs on every call, not just the first, so the title is cleared each time this screen is
        // shown again.
        activity.setTitle("");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banners' auto-scroll would otherwise go on repeating after the screen is gone.
        if (adapter != null) adapter.stopAutoScrolling();
    }


    /**
     * Fills resortMenuList and wires the grid for the already inflated view. The activity and
     * context fields it reads are inherited from the parent class, and the adapter it creates
     * replaces any earlier one in the adapter field.
     */
    public void configureResortMenuAdapter() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Raw pixel width. The adapter uses it to make each button a quarter of it tall and the
        // banner 40 percent of it.
        int screenWidth = displaymetrics.widthPixels;

        DataBaseHelperBratadexRTDATA.getInstance(activity).getResortMetadata();

        DataBaseHelperBratadexRTDATA.getInstance(activity).getResortUrls(activity);

        DataBaseHelperBratadexData.getInstance(activity).getResortCoordinates(activity);

        ArrayList<BannerItem> bannerArray = new ArrayList<BannerItem>();

        // When the banners table is missing, bannerArray stays empty. That means no placeholder,
        // no full-width first row and no banner view type. Banners are fetched for the current
        // language and a profile key made of "profile_" plus the launcher id.
        if (DataBaseHelperAppData.getInstance(activity).existTableInAppData("banners"))
            bannerArray = DataBaseHelperAppData.getInstance(activity).getBanners(Utils.getLang(context),"profile_"+Globalvariables.getidLauncher());

        ArrayList<ResortMenuItem> resortMenuList = new ArrayList<ResortMenuItem>();

        // Placeholder with BANNER_ID so that list index 0 lines up with the banner at adapter
        // position 0. The adapter renders that position as the banner, so this title and icon are
        // not drawn.
        if (bannerArray.size() > 0) {
            resortMenuList.add(new ResortMenuItem(BANNER_ID, R.drawable.icon_home_snow_forecast, getString(R.string.LAB_SNOW_NEWSLETTER)));
        }

        // Only membership in this list is checked. The grid order therefore comes from the
        // if-chain below, not from this list's order, and a repeated id still adds just one
        // button.
        ArrayList<Integer> listItemIds = DataBaseHelperBratadexRTDATA.getInstance(context).getResortItemsArray();

        if (listItemIds.contains(FORFAITS_ID))
            resortMenuList.add(new ResortMenuItem(FORFAITS_ID, R.drawable.icon_home_forfets, getString(R.string.LAB_FORFAITS)));
        if (listItemIds.contains(RESORT_CONDITIONS_ID))
            resortMenuList.add(new ResortMenuItem(RESORT_CONDITIONS_ID, R.drawable.icon_home_snow_forecast, getString(R.string.LAB_SNOW_NEWSLETTER)));
        if (listItemIds.contains(INSTALATIONS_ID))
            resortMenuList.add(new ResortMenuItem(INSTALATIONS_ID, R.drawable.icon_home_slopes_state, getString(R.string.LAB_SLOPES)));
        if (listItemIds.contains(METEO_ID))
            resortMenuList.add(new ResortMenuItem(METEO_ID, R.drawable.icon_home_meteo, getString(R.string.LAB_WEATHER)));
        if (listItemIds.contains(WEBCAMS_ID))
            resortMenuList.add(new ResortMenuItem(WEBCAMS_ID, R.drawable.icon_home_webcams, getString(R.string.LAB_WEBCAMS)));
        if (listItemIds.contains(SOCIAL_NETWORKS_ID))
            resortMenuList.add(new ResortMenuItem(SOCIAL_NETWORKS_ID, R.drawable.icon_home_social_media, getString(R.string.LAB_SOCIALNETWORKS)));
        if (listItemIds.contains(EVENTS_ID))
            resortMenuList.add(new ResortMenuItem(EVENTS_ID, R.drawable.icon_home_agenda, getString(R.string.LAB_EVENTOS)));
        // EXTERNAL_EVENTS_ID shares the events icon and label with EVENTS_ID and comes right
        // after it.
        if (listItemIds.contains(EXTERNAL_EVENTS_ID))
            resortMenuList.add(new ResortMenuItem(EXTERNAL_EVENTS_ID, R.drawable.icon_home_agenda, getString(R.string.LAB_EVENTOS)));
        if (listItemIds.contains(PAPER_MAP_ID))
            resortMenuList.add(new ResortMenuItem(PAPER_MAP_ID, R.drawable.icon_home_map, getString(R.string.LAB_PAPERMAP)));
        if (listItemIds.contains(POIS_ID))
            resortMenuList.add(new ResortMenuItem(POIS_ID, R.drawable.icon_home_pois, getString(R.string.LAB_INTERACTIVE_MAP)));
        if (listItemIds.contains(PROMOS_ID))
            resortMenuList.add(new ResortMenuItem(PROMOS_ID, R.drawable.icon_home_promos, getString(R.string.LAB_PROMOTIONS)));
        if (listItemIds.contains(SHOP_ID))
            resortMenuList.add(new ResortMenuItem(SHOP_ID, R.drawable.icon_home_shop, getString(R.string.LAB_SHOP)));
        if (listItemIds.contains(SERVICES_ID))
            resortMenuList.add(new ResortMenuItem(SERVICES_ID, R.drawable.icon_home_establiments, getString(R.string.LAB_SERVICES)));
        if (listItemIds.contains(ROUTES_ID))
            resortMenuList.add(new ResortMenuItem(ROUTES_ID, R.drawable.icon_home_routes, getString(R.string.LAB_RUTES)));
        if (listItemIds.contains(VIRTUAL_RACES_ID))
            resortMenuList.add(new ResortMenuItem(VIRTUAL_RACES_ID, R.drawable.icon_home_timedroute, getString(R.string.LAB_RUTES_CRONOMETRADES_SHORT)));
        if (listItemIds.contains(TIMELINE_ID))
            resortMenuList.add(new ResortMenuItem(TIMELINE_ID, R.drawable.icon_home_timeline, getString(R.string.LAB_TITLE_TIMELINE)));
        if (listItemIds.contains(LEADERBOARDS_ID))
            resortMenuList.add(new ResortMenuItem(LEADERBOARDS_ID, R.drawable.icon_home_rankings, getString(R.string.LAB_LEADERBOARDS)));
        if (listItemIds.contains(MAP_3D_ID))
            resortMenuList.add(new ResortMenuItem(MAP_3D_ID, R.drawable.icon_home_3_d, getString(R.string.LAB_3DMAP)));
        if (listItemIds.contains(HOW_TO_GET_ID))
            resortMenuList.add(new ResortMenuItem(HOW_TO_GET_ID, R.drawable.icon_home_how_to_get, getString(R.string.LAB_GET_DIRECTIONS)));
        if (listItemIds.contains(VIDEOS_ID))
            resortMenuList.add(new ResortMenuItem(VIDEOS_ID, R.drawable.icon_home_videos, getString(R.string.LAB_VIDEOS)));

        if (listItemIds.contains(WEB_ID))
            resortMenuList.add(new ResortMenuItem(WEB_ID, R.drawable.icon_home_web, getString(R.string.LAB_RESORT_WEB)));
        // The description button's label is the saved resort name, or an empty string when none
        // has been stored.
        if (listItemIds.contains(DESCRIPTION_ID))
            resortMenuList.add(new ResortMenuItem(DESCRIPTION_ID, R.drawable.icon_home_info, SharedPreferencesHelper.getInstance(context).getString("nameResort", "")));

        // The adapter keeps this same list and banner array. Its item count is
        // resortMenuList.size(), which is why the banner placeholder has to be in the list.
        adapter = new ResortMenuAdapter(activity, resortMenuList, bannerArray, screenWidth, getFragmentManager());
        RecyclerView menuRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        // Tells the RecyclerView that its own size does not change with the adapter's contents.
        menuRecyclerView.setHasFixedSize(true);

        // use a two-column grid layout manager
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 2);

        // Example with banners and three sections: the list has four entries, position 0 spans
        // both columns, positions 1 and 2 share the second row, and position 3 starts the third.
        // Without banners every position takes one span, so positions 0 and 1 form the first row.
        if (bannerArray.size() > 0) {
            // The banner takes the full width of the first row
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (position == 0) ? 2 : 1;
                }
            });
        }

        menuRecyclerView.setLayoutManager(mLayoutManager);
        menuRecyclerView.setAdapter(adapter);

        // Tap handling is attached to this RecyclerView after the adapter is set.
        ItemClickSupport.addTo(menuRecyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // The position indexes resortMenuList directly. With banners, position 0
                        // resolves to the BANNER_ID placeholder.
                        ResortMenuItem currentItem = adapter.getItemAtPosition(position);
                        // The tapped item goes to the parent class's openSection.
                        openSection(currentItem);
                    }
                }
        );

    }

}
