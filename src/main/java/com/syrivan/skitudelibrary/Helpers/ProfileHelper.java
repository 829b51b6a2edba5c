package com.syrivan.skitudelibrary.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The user's profile: the network queue it uses, and the profile settings kept on the server: the
 * settings screens send each change there, and the start fetches them.
 */
public class ProfileHelper {

    private static final String TAG = "ProfileHelper";

    public static void setupVolley(Context context) {
        VolleyHelper.init(context);
    }

    /**
     * Fetches the user's profile settings (privacy and sharing choices, "profile_settings_*") and
     * stores them in the default preferences, where the settings screens and the position sharing
     * read them. Runs in the background.
     */
    public static void syncronizeProfileSettings(String username, final SharedPreferences defaultPreferences) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        VolleyRequestHelper request = new VolleyRequestHelper(Request.Method.POST,
                "https://data.resortapp.example/users/getProfileSettings.php", params,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject settings = ((JSONObject) response).optJSONObject("settings");
                        if (settings == null) return;
                        SharedPreferences.Editor editor = defaultPreferences.edit();
                        Iterator<String> keys = settings.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            editor.putBoolean(key, settings.optBoolean(key));
                        }
                        editor.apply();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, "Profile settings not synchronized: " + error);
                    }
                });
        VolleyHelper.getInstance().getRequestQueue().add(request);
    }

    /**
     * For a settings screen's "profile_settings_*" preference: sends each change of the logged-in
     * user's choice to the server, so that the next start's synchronization keeps it.
     */
    public static Preference.OnPreferenceChangeListener sendsChangesToServer(final Context context) {
        return new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                String username = SharedPreferencesHelper.getInstance(context).getString("username", "");
                if (username.isEmpty()) return true;
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("sessionid", SharedPreferencesHelper.getInstance(context).getString("sessionid", ""));
                params.put("key", preference.getKey());
                params.put("value", String.valueOf(value));
                VolleyHelper.getInstance().getRequestQueue().add(new VolleyRequestHelper(Request.Method.POST,
                        "https://data.resortapp.example/users/setProfileSettings.php", params,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                Log.i(TAG, "Profile setting sent: " + response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.i(TAG, "Profile setting not sent: " + error);
                            }
                        }));
                return true;
            }
        };
    }
}
