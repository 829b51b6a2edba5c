/*
 * Shows a user's favourite resorts and, when one is tapped, makes it the current resort and opens
 * the resort menu. The favourite ids come either from the local favourites database through the
 * FAVS_ID loader or from a POST request to a server. Both paths build the same quoted id list in
 * favouriteIds and then start the RESORT_DATA_ID loader, which reads the matching resort rows and
 * fills the list view. A tap stores the resort's id, coordinates, name and avatar in
 * Globalvariables and shared preferences, runs unzipDB on two database helpers in the background,
 * rebuilds the screen around MenuEstacio and notifies the host activity. The search menu item
 * swaps in a different picker depending on the legal name.
 */
package com.syrivan.skitudelibrary.Picker;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperFavResorts;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Helpers.VolleyHelper;
import com.syrivan.skitudelibrary.Helpers.VolleyRequestHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.commonsware.cwac.loaderex.SQLiteCursorLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PickerFavs extends BratadexFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private View view;
    private static final int FAVS_ID = 1;
    private static final int RESORT_DATA_ID = 2;
    /**
     * Starts empty and grows as 3','7 before being wrapped into '3','7', so it can go straight
     * between the parentheses of an IN clause; both the loader path and the server path append to
     * it.
     */
    private String favouriteIds = "";
    /**
     * Rebuilt by the RESORT_DATA_ID load; the click listener indexes it by list position, so it
     * must stay in the same order as the adapter built from it.
     */
    private ArrayList<ResortProper> resorts;
    /**
     * Arguments captured in onCreate; onCreateView and getFavouriteResorts read the "username"
     * entry from it.
     */
    private Bundle bundle;
    /**
     * Set in onAttach and called only after a tapped resort has been stored and the menu fragment
     * committed.
     */
    OnFavResortSelectedListener mCallback;

    public interface OnFavResortSelectedListener {
        void onFavResortSelected();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host activity that does not implement the listener fails here, at attach time,
            // rather than later on the first resort tap.
            mCallback = (OnFavResortSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bundle = getArguments();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the search_option item from this menu is handled in onOptionsItemSelected; other
        // items go to the superclass.
        inflater.inflate(R.menu.search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if(item.getItemId() == R.id.search_option) {
            // When the legal name is "Bratadex", the tabbed picker opens; any other name opens
            // PickerEstacions restricted to the country in the pais_id resource.
            if(Globalvariables.getLegalName().equals("Bratadex")) {
                PickerTabs fragmentPickerTabs = new PickerTabs();
                mainFM.beginTransaction()
                        .replace(R.id.main_container,fragmentPickerTabs,"fragmentPickerTabs")
                        .addToBackStack(null).commit();
            }

            else {
                Bundle bundle = new Bundle();
                // The pais_id string resource is parsed as an int, so a non-numeric value would
                // throw NumberFormatException here.
                bundle.putInt("paisId",Integer.parseInt(getString(R.string.pais_id)));

                PickerEstacions fragmentPickerEstacions = new PickerEstacions();
                fragmentPickerEstacions.setArguments(bundle);

                FragmentTransaction ft = mainFM.beginTransaction();
                ft.replace(R.id.main_container,fragmentPickerEstacions,"fragmentPickerEstacions");
                // Kept on the back stack, so pressing back returns to this favourites list.
                ft.addToBackStack(null);
                ft.commit();
            }

            result = true;
        }

        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so when the fragment comes back from the back stack the
        // already filled list is reused and neither loading path runs again.
        if(view == null) {
            view = inflater.inflate(R.layout.pickerfavs, container, false);

            // Own favourites come from the local database, other users' from the server
            if(bundle.getString("username").equals(SharedPreferencesHelper.getInstance(context).getString("username",""))) {
                this.getLoaderManager().initLoader(FAVS_ID, null, this);
            }
            else {
                getFavouriteResorts();
            }
        }

        activity.setTitle(R.string.LAB_FAVOURITE_RESORTS);

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null when there is no stored username, when the favorites table is missing, or
        // when the resort data table is missing, and it is returned as is.
        SQLiteCursorLoader loader = null;
        String sqlStatement;

        switch(id) {
            case FAVS_ID:
                DataBaseHelperFavResorts favsDatabase = DataBaseHelperFavResorts.getInstance(getActivity().getApplicationContext());

                String username = SharedPreferencesHelper.getInstance(context).getString("username","");

                if(username != null && !username.isEmpty()) {
                    if(favsDatabase.existTableInFavResortsDB("favorites")) {
                        // onLoadFinished reads the _id column from the rows of this query.
                        sqlStatement = QueryHelper.getFavouritesIdQuery(username);
                        loader = new SQLiteCursorLoader(getActivity(),favsDatabase,sqlStatement,null);
                    }
                }
                break;
            case RESORT_DATA_ID:
                DataBaseHelperBratadexData bratadexDatabase = DataBaseHelperBratadexData.getInstance(getActivity().getApplicationContext());
                if (bratadexDatabase.existTableInBratadexData("Resorts_data")) {
                    // With favouriteIds set to '3','7' the statement becomes SELECT * FROM
                    // Resorts_data WHERE _id in ('3','7'); for other legal names the country_id
                    // condition also limits rows to the pais_id country.
                    if(Globalvariables.getLegalName().equals("Bratadex")) {
                        sqlStatement = "SELECT * FROM Resorts_data WHERE _id in ("+favouriteIds+")";
                    }
                    else {
                        sqlStatement = "SELECT * FROM Resorts_data WHERE _id in ("+favouriteIds+") AND country_id = '"+getString(R.string.pais_id)+"'";
                    }

                    loader = new SQLiteCursorLoader(getActivity(),bratadexDatabase,sqlStatement,null);
                }
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch(loader.getId()) {
            case FAVS_ID:
                // An empty cursor leaves favouriteIds empty, so the second loader is not started
                // and no adapter is set on the list.
                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    String favId;
                    do {
                        favId = cursor.getString(cursor.getColumnIndex("_id"));

                        if(favouriteIds.isEmpty()) {
                            favouriteIds = favId;
                        }
                        else {
                            // With rows 3 and 7 the string goes from 3 to 3','7; the wrap below
                            // then turns it into '3','7'.
                            favouriteIds = favouriteIds + "','" + favId;
                        }

                    } while(cursor.moveToNext());

                    // Quoted, comma-separated list for the SQL IN clause
                    if (!favouriteIds.isEmpty()) {
                        favouriteIds = "'".concat(favouriteIds).concat("'");
                        // initLoader calls onCreateLoader, which reads favouriteIds, so the list
                        // must be complete and quoted before this call.
                        getLoaderManager().initLoader(RESORT_DATA_ID, null, this);
                    }
                }
                break;

            case RESORT_DATA_ID:
                // A fresh list on each load; the adapter and click listener below both use this
                // new instance.
                resorts = new ArrayList<>();

                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    String country, nom_estacio, avatarUrl = null;
                    int resortId, colNum;
                    do {
                        resortId = cursor.getInt(cursor.getColumnIndex("_id"));
                        nom_estacio = cursor.getString(cursor.getColumnIndex("name"));
                        // getColumnIndex returns -1 when the table has no avatar column, in which
                        // case the read is skipped.
                        colNum = cursor.getColumnIndex("avatar");
                        if (colNum != -1) {
                            avatarUrl = cursor.getString(colNum);
                        }
                        country = cursor.getString(cursor.getColumnIndex("country"));

                        ResortProper r = new ResortProper(getActivity(), resortId, nom_estacio, 0);
                        r.setCountry(country);
                        r.setUrlAvatar(avatarUrl);
                        r.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                        r.setLon(cursor.getDouble(cursor.getColumnIndex("lng")));
                        resorts.add(r);
                    } while(cursor.moveToNext());
                }

                // The list view is wired only once resort rows have arrived, so it has no adapter
                // until then.
                ListView myListViewFavs = (ListView) this.view.findViewById(R.id.listViewFavs);
                myListViewFavs.setFastScrollEnabled(true);

                ResortFavsAdapter myAdapterEstacions = new ResortFavsAdapter(getActivity(),resorts);
                myListViewFavs.setAdapter(myAdapterEstacions);
                myListViewFavs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, final int position, long id){

                        // Without a connection, nothing is stored and only an error toast is
                        // shown.
                        if(Utils.isInternetActive(getActivity())){
                            final int idresort = resorts.get(position).getId();

                            Globalvariables.setidLauncher(idresort);
                            Globalvariables.setAvatarResort_url(resorts.get(position).getUrlAvatar());

                            // The selection is kept both in Globalvariables and in shared
                            // preferences; commit writes the preferences synchronously before the
                            // background work starts.
                            SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(context).getEditor();
                            editor.putInt("idLauncher", Globalvariables.getidLauncher());
                            editor.putString("resortLat", String.valueOf(resorts.get(position).getLat()));
                            editor.putString("resortLng", String.valueOf(resorts.get(position).getLon()));
                            editor.putString("nameResort",resorts.get(position).getName());
                            editor.putString("resortAvatarUrl",Globalvariables.getAvatarResort_url());
                            editor.commit();

                            // The progress dialog is shown on the UI thread before the worker
                            // runs, the two unzipDB calls run off the UI thread, and onPostExecute
                            // returns to the UI thread to switch screens.
                            new AsyncTask<Integer, Integer, Boolean>() {
                                ProgressDialog dialogCarrega;

                                @Override
                                protected void onPreExecute() {
                                    dialogCarrega = new ProgressDialog();

                                    dialogCarrega.show(mainFM, "fragment_edit_name");
                                }

                                @Override
                                protected Boolean doInBackground(Integer... params) {
                                    // The application context is used in the worker, not the
                                    // fragment itself.
                                    Context context = activity.getApplicationContext();

                                    DataBaseHelperBratadexRTDATA.getInstance(context).unzipDB(context);

                                    DataBaseHelperBratadexPois_Dynamic.getInstance(context).unzipDB(context);

                                    return true;
                                }

                                protected void onPostExecute(Boolean result) {
                                    // If the fragment is no longer active when the work finishes,
                                    // the toast, screen change and callback are all skipped.
                                    if (isFragmentActive) {
                                        if(dialogCarrega !=null){
                                            dialogCarrega.dismissAllowingStateLoss();
                                        }

                                        Toast.makeText(getActivity(), R.string.MSG_DB_UPDATED, Toast.LENGTH_LONG).show();

                                        // The back stack is cleared first, and the following
                                        // replace is not added to it, so this transaction is not
                                        // undone by back.
                                        clearBackStack();

                                        MenuEstacio fragmentMenuEstacio = new MenuEstacio();
                                        FragmentTransaction ft = mainFM.beginTransaction();
                                        ft.replace(R.id.main_container, fragmentMenuEstacio,"fragmentMenuEstacio");
                                        ft.commit();

                                        // Called last, after the MenuEstacio transaction has been
                                        // committed.
                                        mCallback.onFavResortSelected();
                                    }
                                }
                            }.execute();
                        }
                        else {
                            Toast.makeText(getActivity(), R.string.ERR_NO_INTERNET, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Used when the list belongs to another user: posts the Base64 username and, on a "success"
     * result, parses the comma-separated ids in "message" into favouriteIds before starting the
     * resort data loader.
     */
    public void getFavouriteResorts() {
        RequestQueue requestQueue = VolleyHelper.getInstance().getRequestQueue();

        // Base64.DEFAULT ends the encoded text with a line break, which is sent as part of the
        // usernameb64 value.
        String base64Username = Base64.encodeToString(bundle.getString("username").getBytes(), Base64.DEFAULT);

        Map<String, String> params = new HashMap<>();
        params.put("usernameb64", base64Username);

        VolleyRequestHelper request = new VolleyRequestHelper(Request.Method.POST, "https://data.resortapp.example/users/getFavorites.php",
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response that arrives after the fragment stops being active is ignored.
                if (isFragmentActive) {
                    String result = response.optString("result");

                    if (result.equals("success")) {
                        String message = response.optString("message");

                        if (message != null && !message.isEmpty()) {
                            // The -1 limit keeps trailing empty pieces, so "3,7," gives "3", "7"
                            // and "". An empty or non-numeric piece is skipped.
                            String[] splitMessage = message.split(",", -1);

                            for (int i=0; i<splitMessage.length; i++) {
                                long id;
                                try {
                                    // Parsing as a long rejects any piece with spaces, so "3, 7"
                                    // keeps 3 but skips " 7".
                                    id = Long.parseLong(splitMessage[i]);
                                } catch (NumberFormatException e) {
                                    continue;
                                }
                                if (favouriteIds.isEmpty()) {
                                    favouriteIds = String.valueOf(id);
                                } else {
                                    favouriteIds = favouriteIds + "','" + id;
                                }
                            }

                            if (!favouriteIds.isEmpty()) {
                                favouriteIds = "'".concat(favouriteIds).concat("'");
                                // PickerFavs.this is needed because this code runs inside the
                                // anonymous response listener.
                                getLoaderManager().initLoader(RESORT_DATA_ID, null, PickerFavs.this);
                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only printed, so on failure the list stays without an adapter.
                error.printStackTrace();
            }
        });

        // Each attempt times out after 5000 ms; retry rethrows at once, so the request is sent
        // only once even though the count reports 1.
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 5000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 1;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // No further attempt: the error goes to the error listener.
                throw error;
            }
        };

        request.setRetryPolicy(policy);

        requestQueue.add(request);
    }
}
