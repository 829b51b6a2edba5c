/*
 * Logs in or registers with the same four form fields. Both buttons call send with a different
 * endpoint. send reads the trimmed fields on the main thread and posts them in an AsyncTask. Back
 * on the main thread it either shows an error or stores the account and replaces this screen with
 * a Timeline in profile mode. The view field is shared between onCreateView, field and the task's
 * result handler.
 */
package com.syrivan.skitudelibrary.Profile;

import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Timeline.Timeline;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;

import org.json.JSONObject;

/**
 * Logging in, or registering, with the app's account. On success the account (username,
 * sessionid, pass, fullname) is stored and the user's profile opens in the login's place.
 */
public class WelcomeBratadex extends BratadexFragment {

    /**
     * Kept so that field and the background task's result handler can reach the form;
     * onPostExecute returns early when it is null.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.welcome_bratadex, container, false);
        activity.setTitle(R.string.LAB_MYSKITUDE);
        view.findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("https://data.resortapp.example/users/login.php");
            }
        });
        view.findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("https://data.resortapp.example/users/register.php");
            }
        });
        return view;
    }

    /**
     * The value is trimmed, so a field holding only spaces is sent as an empty string.
     */
    private String field(int id) {
        return ((EditText) view.findViewById(id)).getText().toString().trim();
    }

    /**
     * The inputs are copied into finals before the task starts, because the background thread must
     * not read views. Login and register both post all four fields, including fullname and email.
     */
    private void send(final String url) {
        final String username = field(R.id.edit_username);
        final String password = field(R.id.edit_password);
        final String fullname = field(R.id.edit_fullname);
        final String email = field(R.id.edit_email);
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                ContentValues values = new ContentValues();
                values.put("username", username);
                values.put("password", password);
                values.put("fullname", fullname);
                values.put("email", email);
                // A null answer is treated below as having no connection.
                return HTTPFunctions.makePostUrlRequestJsonObject(url, values, activity);
            }

            @Override
            protected void onPostExecute(JSONObject answer) {
                if (view == null) return;
                TextView error = (TextView) view.findViewById(R.id.login_error);
                // Success needs "result" to equal exactly "success". A missing key gives
                // optString's empty string, which counts as a failure.
                if (answer == null || !"success".equals(answer.optString("result"))) {
                    // A null answer shows the no-internet message; any other non-success shows the
                    // login-failed message.
                    error.setText(answer == null ? R.string.ERR_NO_INTERNET : R.string.LAB_LOGIN_FAILED);
                    error.setVisibility(View.VISIBLE);
                    return;
                }
                // Stores the typed username and password, and the server's sessionid, which is
                // empty if the answer lacks it. The full name comes from the server and falls back
                // to the typed value. commit writes synchronously before the profile opens.
                SharedPreferencesHelper.getInstance(activity).getEditor().putString("username", username)
                        .putString("sessionid", answer.optString("sessionid")).putString("pass", password)
                        .putString("fullname", answer.optString("fullname", fullname)).commit();
                Bundle bundle = new Bundle();
                // isProfileView makes the Timeline open as the user's profile.
                bundle.putBoolean("isProfileView", true);
                Timeline profile = new Timeline();
                profile.setArguments(bundle);
                // When the back stack is empty the replace is not added to it, so Back from the
                // profile does not return to the login form.
                FragmentTransaction show = mainFM.beginTransaction();
                if (mainFM.getBackStackEntryCount() > 0) {
                    // opened on top of another screen (a challenge's Join): the profile takes the
                    // login's place there, so Back returns to that screen alone
                    mainFM.popBackStack();
                    show.addToBackStack(null);
                }
                // The tag lets other code find this profile screen in the fragment manager.
                show.replace(R.id.main_container, profile, "fragmentTimelineProfile").commit();
            }
        }.execute();
    }
}
