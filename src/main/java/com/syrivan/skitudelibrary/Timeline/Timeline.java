/*
 * Shows a paged timeline of tracks and photos fetched from the server, either as one user's
 * profile or as a general, friends' or own feed. onCreateView sets up the header, the RecyclerView
 * and its TracksListAdapter, then calls load for page 0. Each answer's items are appended to the
 * adapter, followed by a null row when the server reports more. The scroll listener calls load
 * again once that null row is the last visible item, and the loading flag keeps only one request
 * running at a time. Profile views also fetch statistics into a separate list, and both async
 * callbacks return early once onDestroyView has cleared view.
 */
package com.syrivan.skitudelibrary.Timeline;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.BratadexActivity;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexGeophotos;
import com.syrivan.skitudelibrary.FamilyAndFriends.FamilyAndFriends_Search;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Profile.ProfileSettingsFilter;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Statistics.StatisticsAdapter;
import com.syrivan.skitudelibrary.Statistics.StatisticsItem;
import com.syrivan.skitudelibrary.Statistics.StatisticsViewItem;
import com.syrivan.skitudelibrary.TrackingActivities.OfflineTrackDetail;
import com.syrivan.skitudelibrary.TrackingActivities.TracksListAdapter;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * A timeline of tracks and photos. As a profile ("isProfileView") it shows one user's ("username",
 * the logged-in user by default) with their avatar and statistics, and for the logged-in user the
 * photos not uploaded yet and the profile settings, for another user the add-contact button unless
 * "shouldRemoveAddContactButton"; otherwise the timeline of "type" (others,
 * friends or own) and, with "specificResort", of the current resort only. More loads at the end.
 */
public class Timeline extends BratadexFragment {

    /**
     * Root of the inflated layout; it is null before onCreateView and after onDestroyView, which
     * is how late async callbacks know to do nothing.
     */
    private View view;
    /**
     * User whose timeline is shown; sent with every timeline and statistics request and used in
     * the avatar file name.
     */
    private String username;
    /**
     * True when the shown user is the logged-in one; it decides the avatar and settings buttons
     * and whether unsynchronised photos are listed.
     */
    private boolean ownProfile;
    private TracksListAdapter adapter;
    /**
     * Next page to request; it starts at 0 and goes up by one after each answer that is not null.
     */
    private int page;
    /**
     * Set while a page request is running, so scrolling cannot start a second request for the same
     * page.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.timeline, container, false);
        // An empty Bundle stands in for missing arguments, so every lookup below falls back to its
        // default. For example, no arguments gives the "others" feed, not a profile, with the
        // default title.
        final Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        // With no stored name this is "", and with no "username" argument the shown user is then
        // "" too, which counts as the own profile.
        String me = SharedPreferencesHelper.getInstance(activity).getString("username", "");
        username = arguments.getString("username", me);
        ownProfile = username.equals(me);
        boolean profile = arguments.getBoolean("isProfileView", false);
        // A profile is titled with the user's name, any other timeline with the "title" argument
        // or the default label.
        activity.setTitle(profile ? username : arguments.getString("title", getString(R.string.LAB_TITLE_TIMELINE)));
        view.findViewById(R.id.profile_header).setVisibility(profile ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.user_name)).setText(username);
        // Changing the avatar and opening the profile settings only make sense on the logged-in
        // user's own profile.
        view.findViewById(R.id.button_avatar).setVisibility(profile && ownProfile ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.button_profile_settings).setVisibility(profile && ownProfile ? View.VISIBLE : View.GONE);
        // The add-contact button appears only on another user's profile, and the caller can still
        // hide it with "shouldRemoveAddContactButton".
        view.findViewById(R.id.button_add_contact).setVisibility(profile && !ownProfile
                && !arguments.getBoolean("shouldRemoveAddContactButton", false) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.button_add_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FamilyAndFriends_Search.addContact(activity, username);
            }
        });
        view.findViewById(R.id.button_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BratadexActivity) activity).changeProfilePicture();
            }
        });
        view.findViewById(R.id.button_profile_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainFM.beginTransaction().replace(R.id.main_container, new ProfileSettingsFilter(), "fragmentProfileSettings").addToBackStack(null).commit();
            }
        });
        // Runs after view is set, since actualitzarAvatar does nothing while view is null.
        actualitzarAvatar();

        // Local photos not yet uploaded go in first, so they stay above every server item that
        // load appends later.
        ArrayList<TimelineItem> items = new ArrayList<>();
        if (profile && ownProfile)
            items.addAll(DataBaseHelperBratadexGeophotos.getInstance(activity).getNotSynchroGeophotos(username));
        RecyclerView list = (RecyclerView) view.findViewById(R.id.timeline_list);
        final LinearLayoutManager layout = new LinearLayoutManager(activity);
        list.setLayoutManager(layout);
        adapter = new TracksListAdapter(activity, mainFM, items, activity.getResources().getDisplayMetrics().widthPixels, username,
                PreferenceManager.getDefaultSharedPreferences(activity));
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new TracksListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A null item is the load-more row, and only "track" items open a detail, so taps
                // on photos or on that row are ignored.
                TimelineItem item = adapter.getItemAtPosition(position);
                if (item == null || !item.getType().equals("track")) return;
                Bundle bundle = new Bundle();
                bundle.putLong("IDTRACK", item.getId());
                // The track comes from the server, so the detail is told it is not local and given
                // the item's url to load it from.
                bundle.putBoolean("isTrackLocal", false);
                bundle.putString("url", item.getUrl());
                bundle.putString("type", item.getTrackType());
                bundle.putString("username", item.getUserName());
                OfflineTrackDetail detail = new OfflineTrackDetail();
                detail.setArguments(bundle);
                mainFM.beginTransaction().replace(R.id.main_container, detail, "fragmentTrackDetail").addToBackStack(null).commit();
            }
        });
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page only when no request is running, the list ends with the null
                // load-more row, and that row is the last visible position. For example, with 11
                // items where item 10 is null, scrolling until position 10 shows calls load once.
                if (!loading && adapter.getItemCount() > 0 && adapter.getItemAtPosition(adapter.getItemCount() - 1) == null
                        && layout.findLastVisibleItemPosition() == adapter.getItemCount() - 1)
                    load(profile ? "own" : arguments.getString("type", "others"), arguments.getBoolean("specificResort", false));
            }
        });
        // Statistics are fetched only for profiles; on a profile the timeline type is forced to
        // "own", whatever the "type" argument says.
        if (profile) loadStatistics();
        load(profile ? "own" : arguments.getString("type", "others"), arguments.getBoolean("specificResort", false));
        return view;
    }

    /** Shows the user's avatar, as downloaded or changed into the app folder. */
    public void actualitzarAvatar() {
        // May be called from outside, for example after the avatar changes, so it is a no-op when
        // the view is gone.
        if (view == null) return;
        // The avatar is looked up as avatar_<username>.jpg in the app folder, and the default tab
        // icon is shown when that file is missing.
        File avatar = new File(Utils.getUbicacio(activity) + "/avatar_" + username + ".jpg");
        ImageView image = (ImageView) view.findViewById(R.id.user_avatar);
        if (avatar.exists()) image.setImageURI(Uri.fromFile(avatar));
        else image.setImageResource(R.drawable.icon_tab_my_bratadex);
    }

    /** Loads the next page of the timeline from the server, replacing the load-more row. */
    private void load(final String type, final boolean specificResort) {
        // Cleared in onPostExecute whether or not the request succeeded, so a failed page can be
        // retried by scrolling again.
        loading = true;
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                ContentValues values = new ContentValues();
                values.put("username", username);
                values.put("type", type);
                values.put("page", String.valueOf(page));
                // With "specificResort", the current resort id is sent so the server can narrow
                // the feed to it.
                if (specificResort) values.put("resort_id", String.valueOf(Globalvariables.getidLauncher()));
                return HTTPFunctions.makePostUrlRequestJsonObject("https://data.resortapp.example/users/getTimeline.php", values, activity);
            }

            @Override
            protected void onPostExecute(JSONObject answer) {
                loading = false;
                // On a failed request page is not increased and the load-more row stays, so the
                // same page is asked for again next time.
                if (view == null || answer == null) return;
                // Removes the trailing null load-more row before the new items are appended, so it
                // never ends up in the middle of the list.
                if (adapter.getItemCount() > 0 && adapter.getItemAtPosition(adapter.getItemCount() - 1) == null)
                    adapter.removeItem(adapter.getItemCount() - 1);
                JSONArray items = answer.optJSONArray("items");
                // A missing "items" array adds nothing, but page still goes up and the "more" flag
                // is still honoured.
                for (int i = 0; items != null && i < items.length(); i++) adapter.addItem(item(items.optJSONObject(i)));
                // A null row marks that more pages exist; the scroll listener and the click
                // handler both rely on this marker.
                if (answer.optBoolean("more")) adapter.addItem(null);
                page++;
                // Items were added without per-item notifications, so the whole list is refreshed
                // once here.
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Builds a TimelineItem from one server entry; missing keys become "" or 0 through the opt
     * getters.
     */
    private TimelineItem item(JSONObject json) {
        TimelineItem item = new TimelineItem();
        item.setId(json.optInt("id"));
        item.setType(json.optString("type"));
        item.setUserName(json.optString("username"));
        item.setTimestamp(json.optLong("timestamp"));
        item.setActivityName(json.optString("name"));
        item.setActivityThumbnail(json.optString("thumbnail"));
        // An entry with a thumbnail gets the "vertical" layout; one without gets "", which
        // TimelineItem turns into a hidden picture area.
        item.setLayout(json.optString("thumbnail").isEmpty() ? "" : "vertical");
        item.setTrackType(json.optString("track_type"));
        item.setUrl(json.optString("url"));
        item.setResort_id(json.optInt("resort_id"));
        DataBaseHelperBratadexData.getInstance(activity).setResortOf(item);
        // Distance and duration are formatted only when the server sends them, otherwise the item
        // keeps its "" defaults.
        if (!json.optString("distance").isEmpty())
            item.setDistance(UnitConverter.getMetersAndKilometersFromDistance(json.optDouble("distance")));
        if (!json.optString("duration").isEmpty())
            item.setTime(DateAndTimeHelper.getLongTime(json.optLong("duration")));
        return item;
    }

    private void loadStatistics() {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                ContentValues values = new ContentValues();
                values.put("username", username);
                return HTTPFunctions.makePostUrlRequestJsonObject("https://data.resortapp.example/users/getStatistics.php", values, activity);
            }

            @Override
            protected void onPostExecute(JSONObject answer) {
                // Nothing is shown when the request fails or the answer lacks the statistics
                // object.
                if (view == null || answer == null || answer.optJSONObject(StatisticsItem.BRATADEX_STATISTICS) == null) return;
                StatisticsItem stats = new StatisticsItem(answer.optJSONObject(StatisticsItem.BRATADEX_STATISTICS), StatisticsItem.BRATADEX_STATISTICS);
                ArrayList<StatisticsViewItem> rows = new ArrayList<>();
                rows.add(new StatisticsViewItem(R.string.LAB_TRACKS, R.drawable.icon_bar_ski, String.valueOf(stats.getTracksDifferent())));
                rows.add(new StatisticsViewItem(R.string.LAB_DIES, R.drawable.icon_time, String.valueOf(stats.getDaysDifferent())));
                rows.add(new StatisticsViewItem(R.string.LAB_DISTANCE, R.drawable.icon_distance, UnitConverter.getMetersAndKilometersFromDistance(stats.getDistanceTotal())));
                // The total time is multiplied by 1000 before it is formatted.
                rows.add(new StatisticsViewItem(R.string.LAB_DURATION, R.drawable.icon_time, DateAndTimeHelper.getLongTime(stats.getTimeTotal() * 1000L)));
                ((ListView) view.findViewById(R.id.list_statistics)).setAdapter(new StatisticsAdapter(activity, R.layout.list_item_statistics, rows));
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing view here is what makes the pending load and loadStatistics callbacks return
        // without touching the destroyed layout.
        view = null;
    }
}
