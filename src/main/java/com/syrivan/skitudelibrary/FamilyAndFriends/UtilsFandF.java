/*
 * Static helpers that send the caller's username and sessionid to the contacts service and, when
 * the result is "success", mirror the change into the local contact database through
 * DataBaseHelperBratadexFF. getWaitingContacts, deleteContact, updateContactsDB and updateLocation
 * make the request on the calling thread, while confirmContact makes it inside an AsyncTask. Each
 * helper that checks the response reads result into a string that starts empty, so a missing field
 * counts as failure and changes nothing locally.
 */
package com.syrivan.skitudelibrary.FamilyAndFriends;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilsFandF extends Activity {

    /**
     * Shared list reused by getWaitingContacts: each call clears and refills it and returns this
     * same instance, so a list returned earlier changes as well.
     */
    static ArrayList<String> WaitingContactsList    = new ArrayList<String>();
    static ArrayList<String> ContactsList           = new ArrayList<String>();


    public static ArrayList<String> getWaitingContacts(String username, String sessionid, Context context) throws JSONException {
        WaitingContactsList.clear();
        ContentValues params = new ContentValues();
        params.put("username", username);
        params.put("sessionid", sessionid);

        JSONObject jsonWC = HTTPFunctions.makePostUrlRequestJsonObject("https://data.contacts-service.example/ff/getWaitingContacts.php?", params, context);

        Log.i("FF", "jsonWC: " + jsonWC);


        if (jsonWC != null){
            // Starts empty so that a missing result field is treated as a failure instead of
            // ending the method.
            String response = "";
            try {
                response = jsonWC.getString("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (response.equals("success")) {
                JSONArray wContacts = null;
                try {
                    wContacts = jsonWC.getJSONArray("contacts");
                    for (int i = 0; i < wContacts.length(); i++) {
                        try {
                            // toString turns each element into text whatever its JSON type; an
                            // element that fails is skipped and the rest are still added.
                            String name = wContacts.get(i).toString();
                            WaitingContactsList.add(name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Empty when the response is null, is not "success", or lacks contacts.
        return WaitingContactsList;
    }


    public static void confirmContact(String username, String sessionid, String unamecontactconfirm, Context context){
        // Returns true in every case, so the outcome is never reported to the caller.
        new AsyncTask<Integer, Integer, Boolean>(){
            @Override
            protected Boolean doInBackground(Integer... params) {
                if (context != null) {
                    ContentValues parametres = new ContentValues();
                    parametres.put("username", username);
                    parametres.put("sessionid", sessionid);
                    parametres.put("unamecontactconfirm", unamecontactconfirm);
                    JSONObject jsonAC = HTTPFunctions.makePostUrlRequestJsonObject("https://data.contacts-service.example/ff/confirmContact.php?", parametres, context);

                    if (jsonAC != null) {
                        String response = "";
                        try {
                            response = jsonAC.getString("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (response.equals("success")) {
                            // Only the contact name and owner are known here, so avatar, status
                            // and position are stored as empty or zero; a run of updateContactsDB
                            // rewrites the table with server values.
                            DataBaseHelperBratadexFF.getInstance(context).insertContactToDB("", unamecontactconfirm, username, "", "", 0, 0.0, 0.0, 0.0);
                        }
                    }
                }
                return true;
            }
        }.execute();
    }


    public static void deleteContact(String username, String sessionid, String unamecontact, Context context){

        // Allow the network request on the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The relaxed policy stays set on the calling thread after this method returns.
        StrictMode.setThreadPolicy(policy);

        ContentValues params = new ContentValues();
        params.put("username", username);
        params.put("sessionid", sessionid);
        params.put("unamecontact", unamecontact);

        JSONObject jsonDC = HTTPFunctions.makePostUrlRequestJsonObject("https://data.contacts-service.example/ff/deleteContact.php?", params, context);

        if (jsonDC != null){
            String response = "";
            try {
                response = jsonDC.getString("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (response.equals("success")) {
                Log.i("FF", "jsonDC ---SUCCESS---");

                // The local row, keyed by contact name and owner username, is removed only after
                // the server reports success.
                DataBaseHelperBratadexFF.getInstance(context).deleteContactFromDB(unamecontact, username);
            }
        }
    }


    /**
     * Replaces the local contact table with the server list, when the server sends one, and returns
     * the raw response, or null when there is none.
     */
    public static JSONObject updateContactsDB(String username, String sessionid, Context context) throws JSONException {

        ContentValues params = new ContentValues();
        params.put("username", username);
        params.put("sessionid", sessionid);

        JSONObject jsonUCL = HTTPFunctions.makePostUrlRequestJsonObject("https://data.contacts-service.example/ff/getContactsWithPositionIncludeOffline.php?", params, context);

        if (jsonUCL != null) {

            String response = "";
            try {
                response = jsonUCL.getString("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (response.equals("success")) {
                JSONArray UContacts = null;

                try {
                    UContacts = jsonUCL.getJSONArray("contacts");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Without the list the local contacts stay as they are.
                    return jsonUCL;
                }

                //Delete List Contacts
                DataBaseHelperBratadexFF.getInstance(context).deleteAllContacts();
                for (int i = 0; i < UContacts.length(); i++) {
                    // A missing field or non-object element throws out of the method partway
                    // through, leaving only the rows inserted so far.
                    JSONObject ObjectContact    = (JSONObject) UContacts.get(i);
                    String avatarUrl            = ObjectContact.getString("avatarurl");
                    String username_contact     = ObjectContact.getString("username");
                    String timestamp            = ObjectContact.getString("timestamp");
                    double timestampDouble;
                    // getString gives the text "null" for a JSON null, so blank and "null"
                    // timestamps both become 0; non-numeric text throws NumberFormatException.
                    if (timestamp != null && !timestamp.equals("null") && !timestamp.isEmpty()) timestampDouble = Double.parseDouble(timestamp); else timestampDouble = 0;
                    String lat                  = ObjectContact.getString("lat");
                    double latDouble;
                    if (!lat.isEmpty() && !lat.equals("null") && lat != null) latDouble = Double.parseDouble(lat); else latDouble = 0;
                    String lon                  = ObjectContact.getString("lon");
                    double lonDouble;
                    if (!lon.isEmpty() && !lon.equals("null") && lon != null) lonDouble = Double.parseDouble(lon);else lonDouble = 0;

                    int statusint;
                    // Status depends on latitude alone: lat "41.5" gives status 1, while lat
                    // "null" gives status 0 and latitude 0.
                    if (latDouble == 0) statusint = 0;
                    else statusint = 1;

                    //Add Contacts to DataBase
                    DataBaseHelperBratadexFF.getInstance(context).insertContactToDB(avatarUrl, username_contact, username, avatarUrl,"", statusint, latDouble, lonDouble, timestampDouble);
                }
            }
        }
        return jsonUCL;
    }


    public static void updateLocation(String username, String sessionid, double lat, double lon, Context context) throws JSONException {
        // Whole seconds, truncated: 12345678 ms becomes "12345".
        String timestamp = String.valueOf(System.currentTimeMillis()/1000);

        ContentValues params = new ContentValues();
        params.put("username", username);
        params.put("sessionid", sessionid);
        params.put("timestamp", timestamp);
        params.put("newlat", String.valueOf(lat));
        params.put("newlon", String.valueOf(lon));


        // The response is not inspected, so the log line below runs whether or not the server
        // accepted the update.
        HTTPFunctions.makePostUrlRequestJsonObject("https://data.contacts-service.example/ff/updateLocation.php?", params, context);
        Log.i("F&F", "Updated Location");
    }
}
