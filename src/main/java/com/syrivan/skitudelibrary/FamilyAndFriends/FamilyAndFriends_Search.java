/*
 * Shows a search field whose every submitted or changed query starts a background POST to the user
 * search endpoint, and lists the usernames that come back; tapping one asks for confirmation and
 * then sends an add-contact request. The layout is inflated once and kept in the view field, so
 * later calls reuse the same view and listeners. Search results pass from the worker thread to the
 * UI thread through searchContactsList: doInBackground replaces it, and onPostExecute either wraps
 * it in a new adapter or clears the adapter. Credentials come from SharedPreferencesHelper under
 * the keys username and sessionid, with empty strings as the default.
 */
package com.syrivan.skitudelibrary.FamilyAndFriends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyAndFriends_Search extends BratadexFragment {

    /**
     * Replaced rather than mutated by each successful search, and read by onPostExecute to build
     * the adapter, so it holds the names of the last successful search; it starts empty.
     */
    private ArrayList<String> searchContactsList = new ArrayList<String>();
    private ListView searchListView;
    /**
     * Cached root view; once it is non-null, onCreateView skips inflation and listener setup and
     * returns it directly.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The null check limits inflation and listener wiring to the first call, so a second
        // onCreateView returns the same view object with its existing listeners.
        if(view == null) {
            view = inflater.inflate(R.layout.familyandfriends_search, container, false);

            sendScreenNameToAnalytics("Bratadex Profile - Contacts Search");

            // Only the "Bratadex" app type hides the sub bar and sets this title.
            if (getString(R.string.app_type).equals("Bratadex")){
                RelativeLayout subbarskitude = (RelativeLayout) view.findViewById(R.id.subbar_bratadex);
                subbarskitude.setVisibility(View.GONE);
                getActivity().setTitle(R.string.LAB_MY_BRATADEX_CONTACTS);
            }

            searchListView = (ListView)view.findViewById(R.id.searchListView);

            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // The adapter holds plain strings, so the item text is the username itself; it
                    // is final so that the dialog's button listener can capture it.
                    final String contactToAdd = parent.getItemAtPosition(position).toString();

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setMessage(getString(R.string.FFSU_ADDCONTACTMESSAGE) + " " + contactToAdd + "?")
                            .setTitle(getString(R.string.FFSU_ADDCONTACTTITLE))
                            .setPositiveButton(R.string.FFSU_ALERTBUTSEND, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Runs only from the positive button; the negative button's
                                    // empty listener just lets the dialog close.
                                    addContact(getActivity(), contactToAdd);
                                }
                            })
                            .setNegativeButton(R.string.FFSU_ALERTBUTCANCEL, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    builder.show();
                }
            });


            final SearchView searchView = (SearchView)view.findViewById(R.id.ff_search_view);
            searchView.setQueryHint(getString(R.string.ff_SearchAddContact));
            searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
            searchView.setIconified(false); // Expand
            // The magnifier icon is found by its framework id name through getIdentifier and
            // hidden here for the initial state; both query callbacks hide it again.
            ImageView magIcon = (ImageView)searchView.findViewById(getResources().getIdentifier("android:id/search_mag_icon", null, null));
            magIcon.setVisibility(View.GONE);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.i("SEARCHFF", "query:" + query);
                    // Each submit starts its own task, and onQueryTextChange starts one per text
                    // change, so several searches may run, and the one whose onPostExecute runs
                    // last decides what the list shows.
                    new searchContactTask().execute(query);
                    ImageView magIcon = (ImageView) searchView.findViewById(getResources().getIdentifier("android:id/search_mag_icon", null, null));
                    magIcon.setVisibility(View.GONE);
                    // Returning false lets SearchView also run its default submit handling.
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.i("SEARCHFF", "newText:" + newText);
                    ImageView magIcon = (ImageView) searchView.findViewById(getResources().getIdentifier("android:id/search_mag_icon", null, null));
                    magIcon.setVisibility(View.GONE);
                    // Every change, including clearing the field to an empty string, sends a
                    // search with exactly that text.
                    new searchContactTask().execute(newText);
                    return false;
                }
            });
        }

        return view;
    }


    /**
     * Sends the add request on a worker thread. The result is "success", the server's "message"
     * when "result" differs, or "error" when there is no response or a field is missing. Another
     * user's profile (Timeline) sends the same request.
     */
    public static void addContact(final Activity activity, final String usernametoadd){
        // The task takes no execute arguments; activity and usernametoadd are captured from the
        // enclosing call.
        new AsyncTask<Integer, Integer, String>(){
            @Override
            protected String doInBackground(Integer... paramsUsername) {
                String username   = SharedPreferencesHelper.getInstance(activity).getString("username",  "");
                String sessionid  = SharedPreferencesHelper.getInstance(activity).getString("sessionid", "");

                ContentValues params = new ContentValues();
                params.put("username", username);
                params.put("sessionid", sessionid);
                params.put("unamecontact", usernametoadd);

                // The POST carries the caller's username and sessionid plus the target in
                // unamecontact; a null return is treated as no response.
                JSONObject jsonAC = HTTPFunctions.makePostUrlRequestJsonObject("https://data.contacts-service.example/ff/addContact.php?",params, activity);

                String result;
                if (jsonAC != null){
                    try {
                        // Both fields are read before comparing, so a success response that lacks
                        // message still throws here and ends as "error".
                        result = jsonAC.getString("result");
                        String message = jsonAC.getString("message");
                        // For example, a response with result "fail" and message "alredycontacts"
                        // returns "alredycontacts", which onPostExecute maps to its own dialog.
                        if (!result.equals("success")) {
                            result = message;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = "error";
                    }

                } else {
                    result = "error";
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Three outcomes: "success" shows the OK dialog, "alredycontacts" shows the
                // already-contacts text, and any other string, such as "error" or an unmapped
                // server message, is shown as-is under the error title.
                if (result != null && result.equals("success")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getString(R.string.FFSU_RESPONSEADDCONTACTMESSAGE_OK))
                            .setTitle(activity.getString(R.string.ALERT_OK))
                            .setPositiveButton(R.string.FFSU_ALERTOKBUTTON, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    builder.show();
                } else if (result != null && result.equals("alredycontacts")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getString(R.string.FFSU_ALERTRESPONSEALREADYCONTACTS))
                            .setTitle(activity.getString(R.string.ALERT_ERR))
                            .setPositiveButton(R.string.FFSU_ALERTOKBUTTON, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(result)
                            .setTitle(activity.getString(R.string.ALERT_ERR))
                            .setPositiveButton(R.string.FFSU_ALERTOKBUTTON, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    builder.show();
                }

            }
        }.execute();

    }


    /**
     * An inner task, so it can read getActivity() and the enclosing fragment's fields and write
     * searchContactsList; its single String argument is the query.
     */
    private class searchContactTask extends AsyncTask<String, Boolean, Boolean> {
        /** The system calls this to perform work in a worker thread and
         * delivers it the parameters given to AsyncTask.execute() */
        protected Boolean doInBackground(String... paramsUsername) {

            Activity activity = getActivity();

            String TAG = "FF";
            // With no attached activity, no request is made and the task returns false.
            if (null != activity) {
                // Preferences are read through the context field, while the request itself is
                // given activity.
                String username = SharedPreferencesHelper.getInstance(context).getString("username", "");
                String sessionid = SharedPreferencesHelper.getInstance(context).getString("sessionid", "");
                // Only the first argument is used; both callers pass exactly one query.
                String usernametosearch = paramsUsername[0];
                ContentValues params = new ContentValues();
                params.put("username", username);
                params.put("sessionid", sessionid);
                params.put("usernamesearch", usernametosearch);

                JSONObject jsonSC = HTTPFunctions.makePostUrlRequestJsonObject("https://data.contacts-service.example/ff/searchUsersbyGroups.php?", params, activity);

                if (jsonSC != null) {
                    try {
                        String result = jsonSC.getString("result");
                        if (result.equals("success")) {
                            JSONArray searchJsonArray = jsonSC.getJSONArray("users");
                            // A new list is filled only on success, so a failed search leaves the
                            // previous names in place, and the shown adapter's list is not changed.
                            ArrayList<String> found = new ArrayList<String>();
                            for (int i = 0; i < searchJsonArray.length(); i++) {
                                String name = searchJsonArray.getString(i);
                                // Empty names are dropped; for example, users ["ann","","bob"]
                                // yields the list [ann, bob].
                                if (!name.isEmpty()) found.add(name);
                            }
                            searchContactsList = found;
                            return true;
                        } else { //SEARCH USER ERROR
                            // A missing message field throws JSONException here, which also ends
                            // in false.
                            String jsonErrorMessage = jsonSC.getString("message");
                            // Known error codes are only logged, and unknown ones pass silently;
                            // every branch returns false.
                            if (jsonErrorMessage.equals("nousername"))
                                Log.i(TAG, "ERROR: nousername");
                            else if (jsonErrorMessage.equals("nosessionid"))
                                Log.i(TAG, "ERROR: nosessionid");
                            else if (jsonErrorMessage.equals("nousernamesearch"))
                                Log.i(TAG, "ERROR: nousernamesearch");
                            else if (jsonErrorMessage.equals("usernamenoexists"))
                                Log.i(TAG, "ERROR: usernamenoexists");
                            return false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
            return false;
        }

        /** The system calls this to perform work on the UI thread and delivers
         * the result from doInBackground() */
        protected void onPostExecute(Boolean resultTask) {
            super.onPostExecute(resultTask);
            // The inherited isFragmentActive flag gates all UI changes, so a result arriving when
            // it is false leaves the list untouched.
            if (isFragmentActive) {
                // An empty list clears the adapter, so no earlier name stays to be tapped. A failed
                // search with earlier names still in the list clears the adapter too.
                if (searchContactsList != null && !searchContactsList.isEmpty()) {
                    if (resultTask) {
                        // getActivity() is checked again because it is read on the UI thread after
                        // the request; if it is null, the previous adapter stays.
                        if(getActivity() != null) {
                            // Each new adapter wraps the list that this search filled.
                            ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
                                    getActivity(), R.layout.list_item_addcontact_ff, R.id.name_contact, searchContactsList);
                            searchListView.setAdapter(listAdapter);
                        }
                    } else {
                        searchListView.setAdapter(null);
                    }
                } else {
                    // Also reached when the very first search fails, since the list starts empty.
                    searchListView.setAdapter(null);
                }
            }
        }
    }


}
