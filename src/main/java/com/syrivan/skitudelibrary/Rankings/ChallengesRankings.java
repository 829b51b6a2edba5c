/*
 * Shows the standings of one challenge loaded from the server. onCreate reads the username and
 * challenge id from the arguments, and onCreateView inflates the view once and calls
 * getChallengeranking, which POSTs in the background and hands the JSON to setRankingsList.
 * Without "categories", "rankings" is an object holding a "ranking" array and a "me" object. With
 * categories, it is an array of per-category objects, and a spinner picks one.
 * getRankingsListWithCategory selects the list and sets the shared field me, the user's own entry
 * given to the adapter; categoryKeys maps spinner positions to category codes.
 */
package com.syrivan.skitudelibrary.Rankings;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperStrings;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Timeline.Timeline;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengesRankings extends BratadexFragment {
    private View view;
    private static final String urlStandings = "https://data.company.example/getStandings.php";
    String username = "";
    String challengeId;
    /**
     * Localized strings keyed by category code, filled in setSpinnerCategories to label the
     * spinner entries.
     */
    public HashMap<String, String> strings = new HashMap<>();
    RecyclerView rankingsRecyclerView;
    /**
     * Raw category codes in spinner order, so a spinner position is also an index here.
     */
    ArrayList<String> categoryKeys;
    /**
     * Holds the last non-null server response.
     */
    JSONObject standingsResult = null;

    NewRankingsAdapter rankingsAdapter;
    /**
     * The user's own entry for the current category; each call to getRankingsListWithCategory that
     * finds a list overwrites it.
     */
    JSONObject me = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // If either argument is missing, doInBackground skips the request and returns null.
        username = bundle.getString("username");
        challengeId = bundle.getString("challengeId");
        categoryKeys = new ArrayList<String>();

        sendScreenNameToAnalytics(bundle.getString("screenName"), challengeId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetches only once per fragment instance, so returning from a profile shows the loaded
        // list without a new request.
        if (view == null) {
            view = inflater.inflate(R.layout.challenges_rankings, container, false);

            rankingsRecyclerView = (RecyclerView) view.findViewById(R.id.my_recyclerview);
            rankingsRecyclerView.setHasFixedSize(true);
            rankingsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

            getChallengeranking();
        }

        // Hides the bar when the legal name equals this fixed string; checked on every
        // onCreateView.
        if(Globalvariables.getLegalName().equals("Bratadex")) {
            LinearLayout barBratadex = (LinearLayout) view.findViewById(R.id.bar_bratadex);
            barBratadex.setVisibility(View.GONE);
        }
        activity.setTitle(getString(R.string.LAB_CHALLENGES_STANDINGS));
        return view;
    }

    public void getChallengeranking() {
        if (Utils.isInternetActive(activity)) {
            new AsyncTask<Integer, Integer, JSONObject>() {

                @Override
                protected void onPreExecute() {
                    view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                }

                @Override
                protected JSONObject doInBackground(Integer... values) {
                    JSONObject rankingsArray = null;
                    // With no username or challenge id, null is returned and onPostExecute leaves
                    // the progress bar showing.
                    if (username != null && challengeId != null) {
                        // NO_WRAP keeps the Base64 text on one line; for example "ana" becomes
                        // "YW5h".
                        String base64username = Base64.encodeToString(username.getBytes(), Base64.NO_WRAP);
                        ContentValues params = new ContentValues();
                        params.put("challenge_id", challengeId);
                        params.put("username", base64username);
                        rankingsArray = HTTPFunctions.makePostUrlRequestJsonObject(urlStandings,
                                params, activity);
                    }
                    return rankingsArray;
                }

                @Override
                protected void onPostExecute(JSONObject rankingsArray) {
                    // A null response leaves the spinner showing with no list. A response that
                    // arrives after the fragment is inactive is stored but not drawn.
                    if (rankingsArray != null) {
                        standingsResult = rankingsArray;
                        if (isFragmentActive) {
                            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                            setRankingsList(standingsResult);
                        }
                    }
                }
            }.execute();
        } else {
            //show a placeholder to inform there's no internet connection
            TextView placeholderText = (TextView) view.findViewById(R.id.placeholder_text);
            placeholderText.setVisibility(View.VISIBLE);
            placeholderText.setText(R.string.LAB_PLACEHOLDER_NO_INTERNET);
        }
    }

    public void setRankingsList(JSONObject response) {
        ArrayList<JSONObject> filteredRankingList = new ArrayList<>();

        if (response != null) {
            String type = response.optString("type");
            // Both forms are read because "rankings" is an object without categories and an array
            // with them; the opt call for the other form returns null.
            JSONObject list = response.optJSONObject("rankings");
            JSONArray listArray = response.optJSONArray("rankings");
            JSONArray categories = response.optJSONArray("categories");

            String valueType1 = response.optString("value1_type", "");
            String valueType2 = response.optString("value2_type", "");

            // Defaults to 1 when the server sends no "showorder"; the value is passed on to the
            // adapter.
            int showOrder = response.optInt("showorder", 1);

            Log.i("Rankings", "list not null: ");

            // The spinner is only set up when the response has categories.
            if (categories != null) {
                setSpinnerCategories(categories, list, listArray);
            }
            // Position 0 shows the first category, matching the spinner's initial selection. This
            // call must come before the adapter is built, because it sets me.
            JSONArray rankingsList = getRankingsListWithCategory(list, listArray, categories, 0);

            for (int j = 0; j < rankingsList.length(); j++) {
                filteredRankingList.add(rankingsList.optJSONObject(j));
            }
            Log.i("Rankings", "Llista: " + filteredRankingList);

            rankingsAdapter = new NewRankingsAdapter(activity, filteredRankingList, username,
                    valueType1, valueType2, showOrder, me);
            rankingsRecyclerView.setAdapter(rankingsAdapter);

            NewRankingsAdapter.OnItemClickListener onItemClickListener = new NewRankingsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // The tapped row's username opens that user's profile timeline, added to the
                    // back stack so back returns to the standings.
                    String username = rankingsAdapter.getRankingsObject(position).optString("username");
                    if (username != null) {
                        Bundle bundleTimeLineRemoteProfile = new Bundle();
                        bundleTimeLineRemoteProfile.putBoolean("isProfileView", true);
                        bundleTimeLineRemoteProfile.putString("username", username);
                        Timeline fragmentTimeline = new Timeline();
                        fragmentTimeline.setArguments(bundleTimeLineRemoteProfile);
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.main_container, fragmentTimeline, "fragmentTimelineProfile");
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            };
            rankingsAdapter.setOnItemClickListener(onItemClickListener);
        }
    }

    public void setSpinnerCategories(final JSONArray categories, final JSONObject list, final JSONArray listArray) {
        // Loads the localized string map used to turn category codes into spinner labels.
        strings = DataBaseHelperStrings.getInstance(context).getBratadexStrings(context, strings);
        ArrayList<String> llistaCategory = new ArrayList<>();
        try {
            for (int i = 0; i < categories.length(); i++) {
                // categoryKeys and llistaCategory are filled in step, so spinner position i shows
                // the label for categoryKeys[i].
                categoryKeys.add(categories.getString(i));//Keep original category coding
                llistaCategory.add(strings.get(categories.getString(i)));//add category with language specific name
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //create dynamic category spinner to filter list
        view.findViewById(R.id.spinner_container).setVisibility(View.VISIBLE);
        TextView textCategory = (TextView) view.findViewById(R.id.text_category);
        textCategory.setText("Category: ");// TODO: translation
        Spinner spinnerCategories = (Spinner) view.findViewById(R.id.spinner_category);
        ArrayAdapter<String> adapterCategories = new ArrayAdapter<>(activity,
                android.R.layout.simple_list_item_1, llistaCategory);
        spinnerCategories.setAdapter(adapterCategories);
        // The spinner also reports its initial selection after layout; by then setRankingsList has
        // assigned rankingsAdapter, which this listener relies on.
        spinnerCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                rankingsAdapter.clear();
                JSONArray rankingsList = getRankingsListWithCategory(list, listArray, categories, pos);
                // the own box follows the category too
                rankingsAdapter.me = me;
                for (int j = 0; j < rankingsList.length(); j++) {
                    rankingsAdapter.addItem(rankingsList.optJSONObject(j));
                }
                rankingsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Without categories, this returns the object's "ranking" array and "me". With categories, it
     * scans listArray for the entry whose "category" equals categoryKeys[position]; for categories
     * ["m", "f"] and position 1 it picks the "f" entry, and the last match wins. If nothing
     * matches, it returns null and leaves me unchanged.
     */
    public JSONArray getRankingsListWithCategory(JSONObject list, JSONArray listArray, JSONArray categories, int position) {
        JSONArray rankingsList = null;
        if (categories == null) {
            //challenge does not have categories !!!
            //No category: ranking object, me object
            //yes category: ranking array, me array
            rankingsList = list.optJSONArray("ranking");
            me = list.optJSONObject("me");
        } else {
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject currentCategory = listArray.optJSONObject(i);
                if (currentCategory.optString("category").equals(categoryKeys.get(position))) {//get spinner position
                    rankingsList = currentCategory.optJSONArray("ranking");
                    me = currentCategory.optJSONObject("me");
                }
            }
        }
        return rankingsList;
    }
}
