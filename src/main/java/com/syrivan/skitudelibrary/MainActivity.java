/*
 * The activity runs start-up work, shows push messages, handles back presses and handles pending
 * contact requests. A fresh launch records the display density and registers the activity for
 * application callbacks. It then attaches the headless UpdateContactsTask fragment if none exists
 * yet, loads app data flags and fetches the avatar when no avatar URL is known. Each resume with
 * connectivity either fetches the one push flagged by "newMessage" or the list of unread pushes.
 * Every push becomes an AlertDialog chosen by its type, and notifications are cleared afterwards.
 * The contacts task's results become confirm/reject dialogs, and picker callbacks refresh the
 * options menu.
 */
package com.syrivan.skitudelibrary;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.syrivan.skitudelibrary.BackgroundTasks.PushObject;
import com.syrivan.skitudelibrary.BackgroundTasks.UpdateContactsTask;
import com.syrivan.skitudelibrary.Challenges.ChallengeDetail;
import com.syrivan.skitudelibrary.Challenges.ChallengeItem;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.FamilyAndFriends.UtilsFandF;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Profile.ProfileSettingsFilter;
import com.syrivan.skitudelibrary.Picker.PickerCountries;
import com.syrivan.skitudelibrary.Picker.PickerEstacions;
import com.syrivan.skitudelibrary.Picker.PickerFavs;
import com.syrivan.skitudelibrary.Picker.PickerNearResorts;
import com.syrivan.skitudelibrary.Promos.PromosList;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host activity for the fragments placed in R.id.main_container, and receiver of the callbacks
 * from the contacts task, the application and the four resort pickers.
 */
public class MainActivity extends BratadexActivity implements UpdateContactsTask.UpdateContactsTaskCallbacks, BratadexApplication.ApplicationLifecycleCallbacks,
        PickerCountries.OnResortSearchedListener, PickerEstacions.OnResortSelectedListener, PickerFavs.OnFavResortSelectedListener,
        PickerNearResorts.OnNearResortSelectedListener {

    /**
     * Tag of the headless contacts-update fragment, used both to add it and to look it up, so a
     * second copy is not attached.
     */
    private static final String TAG_UPDATECONTACTS_TASK_FRAGMENT = "fragmentUpdateContactsTask";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first, so the density string in Globalvariables is set before any later start-up
        // step or fragment reads it.
        setDeviceDensity();

        // Registers this instance for application lifecycle callbacks such as onAppDBDownloaded;
        // onDestroy removes it again.
        BratadexApplication.getInstance().setApplicationCallbacks(this);

        // The one-time start-up steps run only on a fresh launch, not when the activity is
        // recreated with saved state.
        if(savedInstanceState== null){

            FragmentManager fm = getFragmentManager();

            // A lookup by tag guards against adding a second UpdateContactsTask fragment when one
            // is already in the FragmentManager.
            UpdateContactsTask mUpdateContactsFragment = (UpdateContactsTask) fm.findFragmentByTag(TAG_UPDATECONTACTS_TASK_FRAGMENT);

            if(mUpdateContactsFragment ==null) {

                UpdateContactsTask newUpdateContactsFragment = new UpdateContactsTask();
                // Added without a container, so the fragment has no view; its results arrive
                // through the UpdateContactsTaskCallbacks methods below.
                fm.beginTransaction().add(newUpdateContactsFragment, TAG_UPDATECONTACTS_TASK_FRAGMENT).commit();

            }

            checkAppVersion();

            DataBaseHelperAppData bratadexAppData = DataBaseHelperAppData.getInstance(getApplicationContext());


            bratadexAppData.getAppFlags(getApplicationContext());

            // The avatar is fetched only when Globalvariables holds an empty avatar URL.
            if(Globalvariables.getFacebookAvatarUrl().isEmpty()){
                downloadAvatarFromServer();
            }

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the application callback only if it still points at this instance, so destroying
        // an older activity does not unregister a newer one that has since registered itself.
        if (BratadexApplication.getInstance().applicationLifecycleCallbacks == this)
            BratadexApplication.getInstance().setApplicationCallbacks(null);

    }

    @Override
    public void onBackPressed()
    {
            // Each fragment type below gets the first chance to handle Back through
            // customOnBackPressed; when it returns false the default behaviour (popping the back
            // stack or finishing) runs. An empty container gives null, which fails every
            // instanceof test and reaches the final else.
            FragmentManager manager = getFragmentManager();
            if(manager.findFragmentById(R.id.main_container) instanceof BratadexFragment) {
                BratadexFragment fragment = (BratadexFragment) manager.findFragmentById(R.id.main_container);
                if (!fragment.customOnBackPressed())
                    super.onBackPressed();
            }else if(manager.findFragmentById(R.id.main_container) instanceof ProfileSettingsFilter) {
                ProfileSettingsFilter fragment = (ProfileSettingsFilter) manager.findFragmentById(R.id.main_container);
                if (!fragment.customOnBackPressed())
                    super.onBackPressed();
            }else if(manager.findFragmentById(R.id.main_container) instanceof Settings) {
                Settings fragment = (Settings) manager.findFragmentById(R.id.main_container);
                if (!fragment.customOnBackPressed())
                    super.onBackPressed();
            }else if(manager.findFragmentById(R.id.main_container) instanceof AppInfo) {
                AppInfo fragment = (AppInfo) manager.findFragmentById(R.id.main_container);
                if (!fragment.customOnBackPressed())
                    super.onBackPressed();
            }else {
                super.onBackPressed();
            }


    }

    /**
     * Maps the screen density to one of three asset-folder names, "hdpi", "xhdpi" or "xxhdpi",
     * stored in Globalvariables. LOW, MEDIUM and HIGH (120, 160, 240 dpi) all map to "hdpi", XHIGH
     * (320) maps to "xhdpi", and XXHIGH and XXXHIGH (480, 640) map to "xxhdpi".
     */
    protected void setDeviceDensity(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        switch(metrics.densityDpi){
            case DisplayMetrics.DENSITY_LOW: Globalvariables.setDeviceDensity("hdpi"); break;
            case DisplayMetrics.DENSITY_MEDIUM: Globalvariables.setDeviceDensity("hdpi"); break;
            case DisplayMetrics.DENSITY_HIGH: Globalvariables.setDeviceDensity("hdpi"); break;
            case DisplayMetrics.DENSITY_XHIGH: Globalvariables.setDeviceDensity("xhdpi"); break;
            case DisplayMetrics.DENSITY_XXHIGH: Globalvariables.setDeviceDensity("xxhdpi"); break;
            case DisplayMetrics.DENSITY_XXXHIGH: Globalvariables.setDeviceDensity("xxhdpi"); break;
            // Densities without a case fall back on a threshold: 420 dpi is at least 300 and gets
            // "xhdpi", while 213 or 280 dpi gets "hdpi".
            default : if (metrics.densityDpi >= 300){ Globalvariables.setDeviceDensity("xhdpi"); }else {Globalvariables.setDeviceDensity("hdpi");}
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Push messages are fetched only with an active connection; offline, a resume does nothing
        // here.
        if (Utils.isInternetActive(getApplicationContext())) {

            // getPushFromID returns true when the "newMessage" flag was set and it has started its
            // own request. That request falls back to getPushMessages itself when it finds
            // nothing, so the unread list is fetched here only when the flag was not set.
            if (!getPushFromID()) {

                getPushMessages();

            }

        }

    }

    @Override
    public void onAppDBDownloaded() {

        // Called through the application callbacks once the app database has been downloaded.
        checkForceUpdate();

    }

    /**
     * Asks the server for the avatar location of the stored username, then downloads that location
     * to "/avatar_<username>.jpg" under ubicacio, all on a background thread. Nothing runs without
     * connectivity.
     */
    public void downloadAvatarFromServer()
    {

        if (Utils.isInternetActive(getApplicationContext())) {

            new AsyncTask<Integer, Integer, String>()
            {

                @Override
                protected void onPreExecute()
                {

                }

                @Override
                protected String doInBackground(Integer... params)
                {
                    ContentValues VParams = new ContentValues();
                    // A missing username is sent as an empty string.
                    VParams.put("username", SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", ""));

                    String serverAvatarLocation = HTTPFunctions.makePostUrlRequest("http://data.resortapp.example/users/getUserAvatar.php", VParams, getApplicationContext());

                    //download avatar
                    HTTPFunctions.makeGetUrlRequestWriteFile(serverAvatarLocation, "/avatar_" + SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "") + ".jpg", ubicacio);

                    return serverAvatarLocation;

                }

                @Override
                protected void onPostExecute(String result)
                {

                }

            }.execute();

        }

    }

    /**
     * Handles a push the app was opened from. The "newMessage" flag is cleared before the request
     * starts, so a later resume does not fetch the same push again. The method returns true
     * whenever the flag was set, whatever the network result.
     */
    protected boolean getPushFromID() {

        boolean pushFromIDisTrue = false;

        if(SharedPreferencesHelper.getInstance(getApplicationContext()).getBoolean("newMessage", false)){
            SharedPreferences.Editor prefEditor = SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor();

            prefEditor.putBoolean("newMessage", false);

            // apply writes the cleared flag asynchronously; the in-memory preferences already read
            // false right away.
            prefEditor.apply();

            new AsyncTask<Integer, Integer, JSONArray>()
            {

                @Override
                protected JSONArray doInBackground(Integer... params)
                {

                    // An empty idPush is left out of the request, which is then sent without the
                    // idpush field.
                    String idpush = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("idPush", "");

                    ContentValues VParams = new ContentValues();

                    VParams.put("device_token", SharedPreferencesHelper.getInstance(getApplicationContext()).getString("registration_id", ""));
                    VParams.put("app_id", getPackageName());
                    // The resort id from Globalvariables is sent only with this request, not with
                    // the unread-messages request.
                    VParams.put("resort_id", String.valueOf(Globalvariables.getidLauncher()));
                    VParams.put("device_platform", "Android");
                    if (!idpush.isEmpty()) {
                        Log.i("PushAndroid", "GetPushFromID: " + idpush);
                        VParams.put("idpush", idpush);
                    }

                    // Starts as an empty array, so when the request throws, onPostExecute sees
                    // length 0 and falls back to the unread-messages fetch. A null returned by the
                    // request instead makes onPostExecute show nothing.
                    JSONArray bratadexPush = new JSONArray();

                    try
                    {
                        bratadexPush = HTTPFunctions.makePostUrlRequestJsonArray("https://data.resortapp.example/push/getPushFromID.php?", VParams, getApplicationContext());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    return bratadexPush;

                }

                @Override
                protected void onPostExecute(JSONArray bratadexPush)
                {

                        super.onPostExecute(bratadexPush);

                        // Dialogs are built only if the task was not cancelled and the activity is
                        // still alive, because they need a live activity window.
                        if ((!isCancelled()) && (isActivityAlive))
                        {

                            if (bratadexPush != null)
                            {
                                if (bratadexPush.length() > 0)
                                {

                                    // A push that fails to read is logged and skipped, and the
                                    // remaining pushes are still shown.
                                    for (int i = 0; i < bratadexPush.length(); i++)
                                    {

                                        try
                                        {

                                            showPushMessage(bratadexPush.getJSONObject(i));

                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();

                                        }

                                    }

                                    // Once the pushes are shown as dialogs, the matching
                                    // status-bar notifications are removed.
                                    clearNotifications();

                                }
                                else
                                {

                                    //If there aren't any push message to read
                                    //Show unread messages and clear notifications
                                    getPushMessages();

                                }

                            }

                        }


                }

            }.execute();

            pushFromIDisTrue = true;

        }

        return pushFromIDisTrue;

    }

    /**
     * Fetches all unread pushes for this device token and package and shows each one. Unlike
     * getPushFromID, it sends neither a resort id nor a push id.
     */
    private void getPushMessages()
    {

        new AsyncTask<Integer, Integer, JSONArray>()
        {

            String username;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected JSONArray doInBackground(Integer... params)

            {

                username = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "");

                ContentValues VParams = new ContentValues();

                VParams.put("device_token", SharedPreferencesHelper.getInstance(getApplicationContext()).getString("registration_id", ""));
                VParams.put("app_id", getPackageName());
                VParams.put("device_platform", "Android");

                JSONArray bratadexPush = new JSONArray();

                try
                {
                    bratadexPush = HTTPFunctions.makePostUrlRequestJsonArray("http://data.resortapp.example/push/getUnreadPushMessages.php?", VParams, getApplicationContext());

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                return bratadexPush;

            }

            @Override
            protected void onPostExecute(JSONArray bratadexPush)
            {
                super.onPostExecute(bratadexPush);

                if ((!isCancelled()) && (isActivityAlive))
                {

                    // On an empty array the loop does not run, but notifications are still
                    // cleared. Only a null result skips clearing.
                    if(bratadexPush != null){

                        for (int i = 0; i < bratadexPush.length(); i++) {

                            try
                            {

                               showPushMessage(bratadexPush.getJSONObject(i));

                            }
                            catch (Exception e)
                            {

                                e.printStackTrace();

                            }


                        }

                        clearNotifications();
                    }

                }

            }

        }.execute();

    }

    /**
     * Expects the push JSON to hold element.option (the type), title, aps.alert.body and url. If
     * any of these is missing, getString throws, the catch at the end logs it, and no dialog
     * appears. The type chooses one of three dialog shapes: challenge, promo, or a plain message
     * with an optional link.
     */
    public void showPushMessage(JSONObject bratadexPush){

        try {

            final PushObject pushObject = new PushObject();

            pushObject.setType(bratadexPush.getJSONObject("element").getString("option"));

            pushObject.setTitle(bratadexPush.getString("title"));
            pushObject.setMessage(bratadexPush.getJSONObject("aps").getJSONObject("alert").getString("body"));

            pushObject.setUrl(bratadexPush.getString("url"));

            // The push id is made of the digits found in the "element" object
            String idPushO = bratadexPush.getJSONObject("element").toString().replaceAll("\\D+","");

            pushObject.setIdPush(idPushO);

            // The type always comes from getString, so it is never null and equals can be called
            // on it.
            if (pushObject.getType().equals("challenge")) {

                AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
                adb.setTitle(pushObject.getTitle());
                adb.setPositiveButton(getString(R.string.LAB_GOTO_CHALLENGE), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        DataBaseHelperAppData bratadexAppData = DataBaseHelperAppData.getInstance(getApplicationContext());

                        // The challenge is looked up only if the local app-data database has the
                        // bratadex_challenges table; otherwise the button closes the dialog and
                        // does nothing else.
                        if (bratadexAppData.existTableInAppData("bratadex_challenges")) {

                            // The digits taken from the element become the challenge id; for the
                            // example above, 42 is passed to getPushChallenge with the current
                            // language.
                            int challengeId = Integer.parseInt(pushObject.getIdPush());
                            String lang = Utils.getLang(getApplicationContext());
                            ChallengeItem pushChallenge = bratadexAppData.getPushChallenge(challengeId, lang);

                            // No local challenge for that id means no detail screen opens.
                            if (pushChallenge != null) {

                                final int id = pushChallenge.getId();

                                // Goes through the server join check before the detail fragment is
                                // shown.
                                openChallengeDetailWithId(id, pushChallenge);

                            }

                        }

                    }
                });

                adb.setNeutralButton(getString(R.string.LAB_OK), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                adb.setMessage(pushObject.getMessage());
                adb.show();

            } else if(pushObject.getType().equals("promo")) {

                AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
                adb.setTitle(pushObject.getTitle());
                adb.setPositiveButton(getString(R.string.ALERT_BUTTON_VIEW_PUSH), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The promo list replaces the current fragment and is put on the back
                        // stack, so Back returns to the previous screen.
                        PromosList fragmentPromos = new PromosList();

                        FragmentManager fm;
                        fm = getFragmentManager();

                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.main_container, fragmentPromos, "fragmentPromos");
                        ft.addToBackStack(null);
                        ft.commit();

                    }
                });

                adb.setNeutralButton(getString(R.string.ALERT_BUTTON_CLOSE_PUSH), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                adb.setMessage(pushObject.getMessage());
                adb.show();

            } else {


                // Any other type shows the message text, with a View button only when the push
                // carries a URL.
                final String url = pushObject.getUrl();

                TextView dialogmessage = new TextView(this);
                SpannableString s = new SpannableString(pushObject.getMessage());
                // Turns web addresses, e-mail addresses, phone numbers and map addresses in the
                // text into links. LinkMovementMethod below makes them clickable inside the
                // dialog.
                Linkify.addLinks(s, Linkify.ALL);
                dialogmessage.setText(s);
                dialogmessage.setMovementMethod(LinkMovementMethod.getInstance());
                // Padding values are raw pixels, so the inset looks different on screens of
                // different density.
                dialogmessage.setPadding(30, 10, 10, 10);

                AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
                adb.setTitle(pushObject.getTitle());

                // The URL comes from getString and so is never null; an empty string gives the
                // single OK button.
                if (!url.equals("")) {

                    adb.setPositiveButton(getString(R.string.ALERT_BUTTON_VIEW_PUSH), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            // ACTION_VIEW with the parsed URL lets the system pick an app able to
                            // open it, usually a browser.
                            Intent ibrowser = new Intent(Intent.ACTION_VIEW);
                            ibrowser.setData(Uri.parse(url));
                            startActivity(ibrowser);

                        }

                    });

                    adb.setNegativeButton(getString(R.string.ALERT_BUTTON_CLOSE_PUSH), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });


                } else{

                    adb.setNeutralButton(getString(R.string.LAB_OK), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }

                // The linkified TextView replaces setMessage, because a plain dialog message would
                // not respond to link taps.
                adb.setView(dialogmessage);
                adb.show();

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();

        }

    }

    protected void clearNotifications(){

        try
        {

            // cancelAll removes every notification this app has posted, not only push ones.
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();


        }

        catch (RuntimeException r){

            // A RuntimeException from the notification service is logged, so clearing never breaks
            // the push flow.
            Log.i("PushAndroid", "RuntimeException:  " + r);
        }

    }


    @Override
    public void onPreExecuteUpdateContacts() {

    }

    @Override
    public void onCancelledUpdateContacts() {

    }

    /**
     * Builds one dialog per waiting name, all shown at once and stacked on screen. Confirm calls
     * UtilsFandF.confirmContact, Reject calls UtilsFandF.deleteContact, and each is followed by an
     * acknowledgement dialog. A null list shows nothing.
     */
    @Override
    public void onPostExecuteUpdateContacts(ArrayList<String> contactsWaitingList) {

        if (contactsWaitingList != null) {

            for (int i=0; i < contactsWaitingList.size(); i++) {

                // Kept final so both button listeners act on the name of their own dialog.
                final String name = contactsWaitingList.get(i);

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(name)
                        .setTitle(getString(R.string.FF_CONFIRMUSER))

                        .setPositiveButton(R.string.ff_WC_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                String username = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "");
                                String sessionid = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("sessionid", "");

                                // The stored username and session id identify the current user to
                                // the contact call; missing values are passed as empty strings.
                                UtilsFandF.confirmContact(username, sessionid, name, getApplicationContext());

                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setMessage(R.string.FFMW_MSGCONFIRMOK)
                                        .setTitle(getString(R.string.ALERT_OK))

                                        .setPositiveButton(R.string.ff_WC_OK, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });

                                // The acknowledgement follows the confirm call directly; no result
                                // of the call is checked before it is shown.
                                builder.show();

                            }
                        })
                        .setNegativeButton(R.string.ff_WC_REJECT, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                String username = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "");
                                String sessionid = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("sessionid", "");

                                UtilsFandF.deleteContact(username, sessionid, name, getApplicationContext());

                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setMessage(R.string.FFMW_MSGREJECTOK)
                                        .setTitle(getString(R.string.ALERT_OK))

                                        .setPositiveButton(R.string.ff_WC_OK, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });

                                builder.show();

                            }
                        });

                builder.show();

            }

        }

    }

    /**
     * Checks on a background thread whether the user has joined the challenge with this id, stores
     * the answer on the challenge item, then shows ChallengeDetail in the main container on the
     * main thread.
     */
    protected void openChallengeDetailWithId(final int id, final ChallengeItem challenge){

        new AsyncTask<Integer, Integer, Boolean>()
        {

            @Override
            protected void onPreExecute()
            {

            }

            @Override
            protected Boolean doInBackground(Integer... params)
            {
                // Raises the priority of the worker thread so the join check finishes sooner.
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                return isUserJoined(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", ""), id, getApplicationContext());

            }

            @Override
            protected void onPostExecute(Boolean isUserJoined)
            {
                super.onPostExecute(isUserJoined);

                // The fragment transaction runs only while the activity is alive, so it is not
                // committed after the activity has gone.
                if (isActivityAlive)
                {
                    challenge.setUserJoined(isUserJoined);

                    ChallengeDetail challengeDetailFragment = new ChallengeDetail();

                    challengeDetailFragment.setChallenge(challenge);

                    FragmentManager fm;
                    fm = getFragmentManager();

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.main_container, challengeDetailFragment);
                    // On the back stack, so Back returns from the detail to the screen that showed
                    // the push.
                    ft.addToBackStack(null);
                    ft.commit();

                }

            }

        }.execute();

    }

    /**
     * Posts the username, reads the "challenge" array from the reply, and returns true if any
     * entry's id equals idChallenge. For example, ids "3" and "7" with idChallenge 7 give true. A
     * null reply gives false. A JSONException keeps whatever had been found before it.
     */
    private boolean isUserJoined(String username, int idChallenge, Context context){

        boolean isUserJoined = false;

        ContentValues VParams = new ContentValues();

        VParams.put("username", username);

        JSONObject jsonUserChallenges = HTTPFunctions.makePostUrlRequestJsonObject("http://data.resortapp.example/challenges/listChallenges.php?", VParams, context);

        if (jsonUserChallenges != null)
        {

            try
            {

                JSONArray userChallenges = jsonUserChallenges.getJSONArray("challenge");

                if (userChallenges.length() > 0)
                {

                    for (int i = 0; i < userChallenges.length(); i++)
                    {

                        String id = userChallenges.getJSONObject(i).getString("id");

                        if (idChallenge == Integer.parseInt(id))
                        {

                            isUserJoined = true;

                        }

                    }

                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        return isUserJoined;

    }


    /* A resort was picked in the picker: its menu is open, and the options menu follows it. */
    @Override
    public void onResortSearched() {
        // invalidateOptionsMenu makes the framework rebuild the options menu, so menu items can
        // follow the newly chosen resort.
        invalidateOptionsMenu();
    }

    /**
     * Picking from the resort list, the favourites or the nearby resorts triggers the same menu
     * rebuild as a search.
     */
    @Override
    public void onResortSelected() {
        invalidateOptionsMenu();
    }

    @Override
    public void onFavResortSelected() {
        invalidateOptionsMenu();
    }

    @Override
    public void onNearResortSelected() {
        invalidateOptionsMenu();
    }
}
