/*
 * Shows a list of challenges read from the local `bratadex_challenges` table and then marks or
 * filters them using a remote challenge-list service. `onCreate` reads the filter arguments.
 * `onCreateView` builds a parameterised SQL query and starts a cursor loader. `onLoadFinished`
 * copies each row into the adapter, then `configureAndShowChallenges` makes the network calls on a
 * background thread and refreshes the list on the UI thread. The fields `userChallengeIds`,
 * `queryArgs` and `challengesCharged` carry state between these steps. Tapping a row opens a
 * detail fragment, whose result comes back through `onActivityResult`.
 */
package com.syrivan.skitudelibrary.Challenges;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.commonsware.cwac.loaderex.SQLiteCursorLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Challenges extends BratadexFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader id; `onCreateLoader` and `onLoadFinished` act only on this id.
     */
    private final int CHALLENGES_ID = 2;

    protected View view;

	ChallengesAdapter challengesAdapter;
	private String scope;
	private String idResort;
	private String idResortsArrayString;
    private String username;
    private boolean showOnlyUser;
    private String title;
    private String types;
    RecyclerView rv;
    /**
     * Request code given with `setTargetFragment`; `onActivityResult` ignores any other code.
     */
    private final int ONBACKSTACKRETURNCODE=18;
    /**
     * Set on each row tap so the matching item can be refreshed when the detail screen reports
     * back.
     */
    int selectedPosition=0;

    private static final String STATE_NOT_STARTED = "notstarted";
    private static final String STATE_OPEN = "open";
    private static final String STATE_CLOSED = "closed";
    private boolean barBratadex = true;
    /**
     * Parenthesised, comma-separated challenge ids such as "(4,7)", built by the web-service
     * methods; `buildQuery` reads it only when `showOnlyUser` is set.
     */
    private String userChallengeIds="";
    /**
     * Becomes true after the first background refresh; `onLoadFinished` then skips the cursor, so
     * a later delivery does not add the same rows to the adapter twice.
     */
    private boolean challengesCharged = false;
    /**
     * Bind values for the `?` placeholders, refilled by `buildQuery` in the same order the
     * placeholders are appended.
     */
    private final ArrayList<String> queryArgs = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before the base `onCreate` runs so the inherited flag is already in place there.
		checkConnectionQuality = true;
		super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        scope = bundle.getString("scope");
        idResort = bundle.getString("idResort");
        // A resort id array becomes an SQL list such as "(3,5)", or "" when it is absent or empty.
        idResortsArrayString = formatResortIdArray(bundle.getStringArray("idResortsArray"));
        showOnlyUser = bundle.getBoolean("showOnlyUser",false);
        barBratadex = bundle.getBoolean("barBratadex");
        title = bundle.getString("title");
        types = bundle.getString("types");
        // When no username argument is given, the username stored in preferences is used, with ""
        // as the last fallback.
        username = bundle.getString("username",SharedPreferencesHelper.getInstance(context).getString("username",""));
        // Normalised to "" so `buildQuery` only has to test for an empty string.
        if(types==null){
            types="";
        }

        sendScreenNameToAnalytics(bundle.getString("screenName"));
	}

    @Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
        if (view == null) {
            DataBaseHelperAppData bratadexAppData = DataBaseHelperAppData.getInstance(activity);
            // Without the challenges table there is nothing to query, so a placeholder layout is
            // shown instead.
            boolean tableExists = bratadexAppData.existTableInAppData("bratadex_challenges");

            if (tableExists) {

                view = inflater.inflate(R.layout.challenges, container, false);

                // For one specific legal name, the bar is hidden.
                if (Globalvariables.getLegalName().equals("Snowtrail")) {
                    LinearLayout bar_bratadex = (LinearLayout) view.findViewById(R.id.bar_bratadex);
                    bar_bratadex.setVisibility(View.GONE);
                }

                // The adapter starts empty; rows are added later in `onLoadFinished`.
                ArrayList<ChallengeItem> challengesList = new ArrayList<>();
                rv = (RecyclerView) view.findViewById(R.id.my_recyclerview);
                rv.setHasFixedSize(true);
                rv.setLayoutManager(new LinearLayoutManager(activity));
                challengesAdapter = new ChallengesAdapter(activity, this, challengesList, mainFM);

                ChallengesAdapter.OnItemClickListener onItemClickListener = new ChallengesAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        Bundle bundle = new Bundle();
                        bundle.putString("username", username);
                        selectedPosition = position;
                        ChallengeDetail challengeDetailFragment = new ChallengeDetail();
                        // The target fragment and request code let the detail screen report back
                        // through `onActivityResult`.
                        challengeDetailFragment.setTargetFragment(Challenges.this, ONBACKSTACKRETURNCODE);
                        challengeDetailFragment.setChallenge(challengesAdapter.getItemAtPosition(position));
                        challengeDetailFragment.setArguments(bundle);
                        FragmentTransaction ft = mainFM.beginTransaction();
                        ft.replace(R.id.main_container, challengeDetailFragment);
                        // Adding to the back stack lets Back return to this list, which is why the
                        // cached view is kept.
                        ft.addToBackStack(null);
                        ft.commit();

                    }
                };

                challengesAdapter.setOnItemClickListener(onItemClickListener);
                rv.setAdapter(challengesAdapter);

                // `buildQuery` also refills `queryArgs`, so the array must be taken after this
                // call.
                String query = buildQuery(Utils.getLang(activity));
                Bundle bu = new Bundle();
                bu.putString("query", query);
                bu.putStringArray("queryArgs", queryArgs.toArray(new String[0]));
                // `restartLoader` replaces any existing loader with this id, so the query just
                // built is the one that runs.
                getLoaderManager().restartLoader(CHALLENGES_ID, bu, this);

            } else {
                view = inflater.inflate(R.layout.placeholder, container, false);
                TextView placeholderText = (TextView) view.findViewById(R.id.placeholder_text);
                placeholderText.setText(getString(R.string.LAB_PLACEHOLDER_NO_CHALLENGES));
            }
        }
        if(title != null && !title.isEmpty())
            activity.setTitle(title);
        else
            activity.setTitle(R.string.LAB_CHALLENGES);
		return view;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		DataBaseHelperAppData bratadexAppData = DataBaseHelperAppData.getInstance(activity);
		// For any id other than `CHALLENGES_ID`, the loader is built with an empty statement and
		// null arguments.
		String sqlStatement = "";
        String[] selectionArgs = null;
        SQLiteCursorLoader loader = null;
        switch (id) {
        case CHALLENGES_ID:
            sqlStatement = args.getString("query");
            selectionArgs = args.getStringArray("queryArgs");
		break;

        }
        loader = new SQLiteCursorLoader(activity, bratadexAppData, sqlStatement, selectionArgs);
        return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case CHALLENGES_ID:
            // Rows are copied only until the first refresh completes; see `challengesCharged`.
            if(!challengesCharged){
                // The cursor starts before the first row, so `moveToNext` visits each row once;
                // every column is looked up by name.
                while (cursor.moveToNext()) {
                    int id, id_resort;
                    String title, startdate, enddate, type, photo, thumbnail, status, shortdescription, sponsor, prize, place;
                    String description, participants, activity_challenge, sponsor_link, language;
                    boolean sponsored, haveRankings;
                    id = cursor.getInt(cursor.getColumnIndex("id"));
                    id_resort = cursor.getInt(cursor.getColumnIndex("id_resort"));
                    title = cursor.getString(cursor.getColumnIndex("title"));
                    startdate = cursor.getString(cursor.getColumnIndex("startdate"));
                    enddate = cursor.getString(cursor.getColumnIndex("enddate"));
                    type = cursor.getString(cursor.getColumnIndex("type"));
                    photo = cursor.getString(cursor.getColumnIndex("photo"));
                    thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
                    status = cursor.getString(cursor.getColumnIndex("status"));
                    shortdescription = cursor.getString(cursor.getColumnIndex("shortdescription"));
                    sponsor = cursor.getString(cursor.getColumnIndex("sponsor"));
                    prize = cursor.getString(cursor.getColumnIndex("prize"));
                    place = cursor.getString(cursor.getColumnIndex("place"));
                    description = cursor.getString(cursor.getColumnIndex("description"));
                    participants = cursor.getString(cursor.getColumnIndex("participants"));
                    language = cursor.getString(cursor.getColumnIndex("language"));
                    activity_challenge = "";
                    sponsored = false;
                    sponsor_link = "";
                    // A null `activity` column is kept as "" rather than null.
                    if(cursor.getString(cursor.getColumnIndex("activity")) != null)
                        activity_challenge = cursor.getString(cursor.getColumnIndex("activity"));
                    // If reading the sponsor columns throws `IllegalStateException`, `sponsored`
                    // stays false and `sponsor_link` stays "".
                    try {
                        if(cursor.getString(cursor.getColumnIndex("sponsored")).equals("1"))
                            sponsored = true;
                        sponsor_link = cursor.getString(cursor.getColumnIndex("sponsor_link"));
                    }catch(IllegalStateException e){

                    }
                    // Only a `publish_result` of exactly 1 marks the challenge as having rankings.
                    int publish_result = cursor.getInt(cursor.getColumnIndex("publish_result"));
                    haveRankings = false;
                    if (publish_result == 1)
                        haveRankings = true;


                    ChallengeItem ch = new ChallengeItem(id, id_resort, title, startdate, enddate, type, photo, thumbnail, status, shortdescription, sponsor, prize, place,
                            description, participants, language, haveRankings);
                    ch.setActivity(activity_challenge);
                    ch.setSponsored(sponsored);
                    ch.setSponsorLink(sponsor_link);
                    challengesAdapter.addItem(ch);
                    Log.i("tram", "Item added: " + ch.getTitle());

                }

                // The network step starts only after every row is in the adapter, because it marks
                // and filters those items.
                configureAndShowChallenges();
            }

			break;

		}
	}

    private void configureAndShowChallenges() {
        new AsyncTask<Integer, Integer, Void>() {
            // The progress bar is found when the task is created, on the UI thread, before
            // `onPreExecute` shows it.
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBarChallenges);

            protected void onPreExecute(){
                progressBar.setVisibility(View.VISIBLE);
            }

            protected Void doInBackground(Integer... p) {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                // The web calls are skipped when the username is empty or the activity is gone,
                // but `onPostExecute` still runs and refreshes the list.
                if (activity != null && !username.isEmpty()){
                    // When showing only a user's challenges, ids are fetched and then filtered;
                    // otherwise the joined status is only marked on the full list.
                    if (showOnlyUser) {
                        getUserChallengesFromWS(username);
                    } else {
                        getChallengesFromWS(username);
                    }
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                // The three status calls run in the fixed order open, not started, closed. Only
                // after that are the adapter refreshed and `challengesCharged` set.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    challengesAdapter.getChallengesByStatus(STATE_OPEN);
                    challengesAdapter.getChallengesByStatus(STATE_NOT_STARTED);
                    challengesAdapter.getChallengesByStatus(STATE_CLOSED);
                    challengesAdapter.refreshChallengeData();
                    challengesAdapter.notifyDataSetChanged();
                    challengesCharged = true;
                }
            }
        }.execute();

    }


    /**
     * Posts the username and, for each returned id, marks that challenge as joined in the adapter.
     * It also builds `userChallengeIds`; for example, ids 4 and 7 give "(4,7)". An empty or failed
     * response leaves the previous value in place. A `JSONException` ends the loop at the bad
     * entry, and the ids processed before it are kept.
     */
    private void getChallengesFromWS(String username) {
        ContentValues params = new ContentValues();
        params.put("username", username);
        String url = "https://data.challenges-host.example/challenges/listChallenges.php?";

        JSONObject jsonUserChallenges = HTTPFunctions.makePostUrlRequestJsonObject(url, params, activity);
        if(jsonUserChallenges != null){
            JSONArray userChallenges = null;
            try {
                userChallenges = jsonUserChallenges.getJSONArray("challenge");

                if(userChallenges.length() > 0){
                    for(int i=0; i < userChallenges.length(); i++){
                        JSONObject challenge = userChallenges.getJSONObject(i);
                        String id = challenge.getString("id");
                        challengesAdapter.setUserJoinedStatus(Integer.parseInt(id));
                        if(i == 0)
                            userChallengeIds = id;
                        else if(i < userChallenges.length())
                            userChallengeIds +=  "," + id;
                    }

                    // Parentheses make the value usable directly after `id in` in `buildQuery`.
                    userChallengeIds = "(" + userChallengeIds + ")";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Collects the viewed user's challenge ids into a list and into `userChallengeIds`, without
     * marking any joined status. `getMyChallengesFromWS` is called afterwards in every case, with
     * an empty list if the request or parsing fails.
     */
    private void getUserChallengesFromWS(String username) {
        ContentValues params = new ContentValues();
        params.put("username", username);
        String url = "http://data.challenges-host.example/challenges/listChallenges.php?";

        JSONObject jsonUserChallenges = HTTPFunctions.makePostUrlRequestJsonObject(url, params, activity);
        JSONArray userChallenges;
        ArrayList<String> userChallengesIdsArray = new ArrayList<>();
        if(jsonUserChallenges != null){
            try {
                userChallenges = jsonUserChallenges.getJSONArray("challenge");

                if(userChallenges.length() > 0){
                    for(int i=0; i < userChallenges.length(); i++){
                        JSONObject challenge = userChallenges.getJSONObject(i);
                        String id = challenge.getString("id");
                        userChallengesIdsArray.add(id);
                        if(i == 0)
                            userChallengeIds = id;
                        else if(i < userChallenges.length())
                            userChallengeIds +=  "," + id;
                    }
                    userChallengeIds = "(" + userChallengeIds + ")";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        getMyChallengesFromWS(userChallengesIdsArray);
    }

    /**
     * Makes a second request, this time for the username stored in preferences, and marks those
     * challenges as joined. It then filters the adapter. If the viewed user is the stored user,
     * the filter uses the joined marks; otherwise it uses the viewed user's ids passed in.
     */
    private void getMyChallengesFromWS(ArrayList<String> userChallengesIdsArray) {
        // set user challenge joined status before filter
        ContentValues params = new ContentValues();
        params.put("username", SharedPreferencesHelper.getInstance(context).getString("username",""));
        String url = "http://data.challenges-host.example/challenges/listChallenges.php?";
        JSONObject jsonUserChallenges = HTTPFunctions.makePostUrlRequestJsonObject(url, params, activity);
        JSONArray userChallenges;
        if(jsonUserChallenges != null){
            try {
                userChallenges = jsonUserChallenges.getJSONArray("challenge");

                if(userChallenges.length() > 0){
                    for(int i=0; i < userChallenges.length(); i++){
                        JSONObject challenge = userChallenges.getJSONObject(i);
                        String id = challenge.getString("id");
                        challengesAdapter.setUserJoinedStatus(Integer.parseInt(id));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if(SharedPreferencesHelper.getInstance(context).getString("username","").equals(username))
            challengesAdapter.filterByMyUserJoinStatus();
        else
            challengesAdapter.filterByUserJoinStatus(userChallengesIdsArray);

    }


    /**
     * Builds the list query with `?` placeholders for the language, scope and single resort id.
     * For example, lang "en", no scope, types "" and idResort "12" give "… WHERE language = ? AND
     * type != 'skimo' AND (id_resort = ? OR id_resort = '' OR id_resort IS NULL ) GROUP BY id
     * ORDER BY internal_order ASC" with args ["en","12"].
     */
    private String buildQuery(String lang){
		String query = "SELECT * FROM bratadex_challenges WHERE language = ?";
        queryArgs.clear();
        queryArgs.add(lang);
        String where = "";
        if (scope != null && !scope.isEmpty()){
            // A skimo scope is turned into a type filter. The `scope` field is cleared, so the
            // code below treats the query as unscoped and includes global challenges.
            if (scope.equals("skimo") || scope.equals("'skimo'")) {
                types = "'skimo'";
                scope = "";
            } else {
                where += " AND scope = ?";
                queryArgs.add(scope);
            }
        }

        // `types` is inserted into the SQL as given, so it must already be a quoted list such as
        // "'skimo'"; with no types, skimo challenges are excluded.
        if (types != null && !types.isEmpty()) {
            where += " AND type IN (" + types + ")";
        }else{
            where += " AND type != 'skimo'";
        }
        //Globals challenges
        String globals = "";
        // Without a scope, challenges with an empty or null `id_resort` are included next to the
        // chosen resorts.
        if(scope == null || scope.isEmpty()){
            globals = " OR id_resort = '' OR id_resort IS NULL ";
        }
        // A resort id array takes precedence over a single resort id, and its list is inlined
        // rather than bound.
        if (idResortsArrayString != null && !idResortsArrayString.isEmpty()){
            where += " AND (id_resort in " + idResortsArrayString + globals + ")";
        } else if(idResort != null && !idResort.isEmpty()){
            where += " AND (id_resort = ?" + globals + ")";
            queryArgs.add(idResort);
        }
        // With season checking on, challenges of the opposite season are excluded; the stored mode
        // defaults to "winter".
        if(Globalvariables.getCheckSeason()==1){
            String seasonMode = SharedPreferencesHelper.getInstance(context).getString("seasonMode","winter");
            if(seasonMode.equals("summer")){
                where += " AND timeofyear != 'winter'";
            }else{
                where += " AND timeofyear != 'summer'";
            }
        }
        if(showOnlyUser && !userChallengeIds.isEmpty()){
            where += " AND id in " + userChallengeIds;
        }

        query += where;
        // `GROUP BY id` keeps one row per challenge id, and rows are ordered by `internal_order`.
        query += " GROUP BY id ORDER BY internal_order ASC ";
		return query;
	}
	
    /**
     * Nothing needs releasing here, since each row's values were already copied into
     * `ChallengeItem` objects.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    
    /**
     * The joined string loses one trailing comma, if present, and is then wrapped in parentheses;
     * for example, "3,5," becomes "(3,5)". Null or empty input returns "".
     */
    private String formatResortIdArray(String[] idResortArray){
    	String resIdResort = "";
    	
    	if(idResortArray != null && idResortArray.length != 0){
    		resIdResort = Utils.stringArrayToString(idResortArray);
    		if(resIdResort != null && !resIdResort.isEmpty()){
    			if (resIdResort.endsWith(","))
    				resIdResort = resIdResort.substring(0, resIdResort.length() - 1);
    			resIdResort =  "(" + resIdResort + ")";
    		}
        	
        }
    	return resIdResort;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a `RESULT_OK` reply carrying the extra "Result" equal to "OK" refreshes the list:
        // first the tapped row, then the whole data set.
        if(requestCode==ONBACKSTACKRETURNCODE) {
            if (resultCode == Activity.RESULT_OK && data!=null){
                String value = data.getStringExtra("Result");

                if(value!=null && value.equals("OK")) {
                    Log.i("tram", "message received");
                    if (challengesAdapter != null) {
                        challengesAdapter.notifyItemChanged(selectedPosition);
                        challengesAdapter.notifyDataSetChanged();
                    }
                }
            }

        }
    }
}
