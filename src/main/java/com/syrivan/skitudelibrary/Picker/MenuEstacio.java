/*
 * Builds the resort menu grid. It takes the screen title from the stored "nameResort" preference
 * and asks the real-time database for the section ids the resort offers. It then walks the fixed
 * SECTIONS table and keeps only the offered rows, so the grid always follows table order. The
 * resulting items list is shared by the inline adapter, which binds a title and icon per position,
 * and by the click listener, which hands the tapped item to the inherited openSection.
 */
package com.syrivan.skitudelibrary.Picker;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.ItemClickSupport;
import com.syrivan.skitudelibrary.Menu.MainResortMenu;
import com.syrivan.skitudelibrary.Menu.ResortMenuItem;
import com.syrivan.skitudelibrary.R;

import java.util.ArrayList;

/**
 * The menu of a resort picked in the picker or the timeline: a grid of the sections its real-time
 * data offers, each opening as in the app's own resort menu.
 */
public class MenuEstacio extends MainResortMenu {

    /** Section id, icon and title, in grid order. */
    private static final int[][] SECTIONS = {
            {FORFAITS_ID, R.drawable.icon_home_forfets, R.string.LAB_FORFAITS},
            {RESORT_CONDITIONS_ID, R.drawable.icon_home_snow_forecast, R.string.LAB_SNOW_NEWSLETTER},
            {INSTALATIONS_ID, R.drawable.icon_home_slopes_state, R.string.LAB_SLOPES},
            {METEO_ID, R.drawable.icon_home_meteo, R.string.LAB_WEATHER},
            {WEBCAMS_ID, R.drawable.icon_home_webcams, R.string.LAB_WEBCAMS},
            {SOCIAL_NETWORKS_ID, R.drawable.icon_home_social_media, R.string.LAB_SOCIALNETWORKS},
            {EVENTS_ID, R.drawable.icon_home_agenda, R.string.LAB_EVENTOS},
            {EXTERNAL_EVENTS_ID, R.drawable.icon_home_agenda, R.string.LAB_EVENTOS},
            {PAPER_MAP_ID, R.drawable.icon_home_map, R.string.LAB_PAPERMAP},
            {POIS_ID, R.drawable.icon_home_pois, R.string.LAB_INTERACTIVE_MAP},
            {ROUTES_ID, R.drawable.icon_home_routes, R.string.LAB_RUTES},
            {VIRTUAL_RACES_ID, R.drawable.icon_home_timedroute, R.string.LAB_RUTES_CRONOMETRADES_SHORT},
            {TIMELINE_ID, R.drawable.icon_home_timeline, R.string.LAB_TITLE_TIMELINE},
            {LEADERBOARDS_ID, R.drawable.icon_home_rankings, R.string.LAB_LEADERBOARDS},
            {MAP_3D_ID, R.drawable.icon_home_3_d, R.string.LAB_3DMAP},
            {HOW_TO_GET_ID, R.drawable.icon_home_how_to_get, R.string.LAB_GET_DIRECTIONS},
            {VIDEOS_ID, R.drawable.icon_home_videos, R.string.LAB_VIDEOS},
            {WEB_ID, R.drawable.icon_home_web, R.string.LAB_RESORT_WEB},
            {DESCRIPTION_ID, R.drawable.icon_home_info, 0}};

    /**
     * Outlives the view and is refilled on each onCreateView. The adapter and the click listener
     * both index it by grid position, so it must hold exactly the rows shown.
     */
    private final ArrayList<ResortMenuItem> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.resort_menu, container, false);
        // An empty string is used when no name is stored. The same value also becomes the title of
        // any row whose string resource column is 0.
        String resortName = SharedPreferencesHelper.getInstance(activity).getString("nameResort", "");
        activity.setTitle(resortName);
        DataBaseHelperBratadexRTDATA rtdata = DataBaseHelperBratadexRTDATA.getInstance(activity);
        // getResortMetadata and getResortUrls are called before the offered ids are read, and
        // nothing they return is kept here.
        rtdata.getResortMetadata();
        rtdata.getResortUrls(activity);
        ArrayList<Integer> offered = rtdata.getResortItemsArray();
        // The field survives view recreation, for example when coming back from the back stack.
        // Without clearing it, every rebuild would append a second copy of each section.
        items.clear();
        // The loop is over SECTIONS, not over the offered list, so display order is the table's.
        // For example, offered [METEO_ID, FORFAITS_ID] shows the passes first and the weather
        // second. The int id is autoboxed, so contains compares Integer values by equality.
        for (int[] section : SECTIONS) {
            // A title column of 0 means the row has no string resource, and the resort name is
            // used instead. Only the DESCRIPTION_ID row does this.
            if (offered.contains(section[0]))
                items.add(new ResortMenuItem(section[0], section[1], section[2] != 0 ? getString(section[2]) : resortName));
        }
        RecyclerView grid = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        // Two columns: the items fill the grid row by row.
        grid.setLayoutManager(new GridLayoutManager(activity, 2));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated cell.
                // Nothing is cached, and each bind looks up the title and image views again.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.resort_menu_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(items.get(position).getTitle());
                ((ImageView) holder.itemView.findViewById(R.id.image)).setImageResource(items.get(position).getImageResource());
            }

            @Override
            public int getItemCount() {
                // The count follows items, which is filled before the adapter is set.
                return items.size();
            }
        });
        // Positions reported by ItemClickSupport line up with items because the adapter is built
        // from the same list.
        ItemClickSupport.addTo(grid).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                openSection(items.get(position));
            }
        });
        return view;
    }
}
