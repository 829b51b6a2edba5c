/*
 * Lists the challenges with published rankings in the app's locale, read from the app-data
 * database if the challenges table exists. The query can be narrowed to one resort by arguments.
 * Ids and titles go into two parallel lists; titles feed the adapter, and the tapped position
 * picks the id for the standings screen.
 */
package com.syrivan.skitudelibrary.Rankings;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.R;

import java.util.ArrayList;

/**
 * The leaderboards: the challenges that publish rankings (only the resort's own with
 * "filterWithResortId" and "idResort"), each opening its standings for "username".
 */
public class Rankings extends BratadexFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rankings, container, false);
        activity.setTitle(R.string.LAB_LEADERBOARDS);
        // Arguments are read without a null check, so callers must always set them.
        final Bundle arguments = getArguments();
        final ArrayList<String> ids = new ArrayList<>();
        final ArrayList<String> titles = new ArrayList<>();
        DataBaseHelperAppData appData = DataBaseHelperAppData.getInstance(activity);
        // When the table is absent both lists stay empty and only the placeholder shows.
        if (appData.existTableInAppData("bratadex_challenges")) {
            boolean ofResort = arguments.getBoolean("filterWithResortId", false);
            // The second parameter switches the resort filter: with "0", the test '0' = '0' is
            // true and every resort matches. For example, filterWithResortId true and idResort
            // "12" binds (locale, "1", "12") and keeps only id_resort 12. A missing idResort
            // becomes the text "null". DISTINCT drops repeated id and title pairs.
            Cursor cursor = appData.getReadableDatabase().rawQuery("SELECT DISTINCT id, title FROM bratadex_challenges WHERE publish_result = 1"
                            + " AND language = ? AND (? = '0' OR id_resort = ?) ORDER BY title",
                    new String[]{getString(R.string.locale), ofResort ? "1" : "0", String.valueOf(arguments.getString("idResort"))});
            while (cursor.moveToNext()) {
                // ids and titles are filled in step, so the same index refers to the same
                // challenge.
                ids.add(cursor.getString(0));
                titles.add(cursor.getString(1));
            }
            cursor.close();
        }
        ListView list = (ListView) view.findViewById(R.id.list_rankings);
        // The title is written into the name_contact text view of each row layout.
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.list_item_addcontact_ff, R.id.name_contact, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bundle bundle = new Bundle();
                // Passes on the username given in this screen's arguments, which may be null.
                bundle.putString("username", arguments.getString("username"));
                bundle.putString("challengeId", ids.get(position));
                bundle.putString("screenName", "Gamification - Leaderboards");
                ChallengesRankings standings = new ChallengesRankings();
                standings.setArguments(bundle);
                // Added to the back stack so Back returns to this list.
                mainFM.beginTransaction().replace(R.id.main_container, standings, "fragmentChallengesRankings").addToBackStack(null).commit();
            }
        });
        view.findViewById(R.id.placeholder_text).setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }
}
