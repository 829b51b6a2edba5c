/*
 * The same conditions screen, for a second set of conditions, which also tells the server about
 * the acceptance and lets the user log out. Accepting stores the id under
 * "usageConditionsBratadexId" and clears the global flag. It then starts a background thread that
 * posts the username and conditions id, and it closes the screen without waiting for the reply.
 * Logging out sends a logout request in an AsyncTask when online, and always clears the stored
 * credentials. It then opens a welcome or main activity chosen by the app's legal name and loaded
 * by class name, and finishes the task's activities.
 */
package com.syrivan.skitudelibrary.UsageConditions;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexActivity;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.Utils;

public class UsageConditionsBratadexActivity extends BratadexActivity {

    private ProgressDialog dialogCarrega;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usage_conditions_bratadex);

        //Registrem l'Activity a Analytics
        sendScreenNameToAnalytics("Bratadex Profile - Register usage policy Bratadex");

        View acceptButton = findViewById(R.id.accept_conditions_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final String usageConditions = Globalvariables.getBratadexUsageConditionsId();

                //Es guarda la versió correcta de les condicions a les SharedPreferences. Ja no es tindran que mostrar mes.
                SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor();
                editor.putString("usageConditionsBratadexId", usageConditions);
                editor.apply();
                Globalvariables.setMustShowBratadexUsageConditions(false);

                //Tambe feim el POST per informar a la DB
                (new Thread(new Runnable() {

                    @Override
                    public void run() {

                        String url = "https://data.example/setAcceptedUsageConditions.php";

                        ContentValues params = new ContentValues();
                        // The username is read from preferences when the thread runs, and an empty
                        // string is sent if none is stored.
                        params.put("username", SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username",""));
                        params.put("id_conditions", Globalvariables.getBratadexUsageConditionsId());
                        HTTPFunctions.makePostUrlRequestJsonObject(url, params, getApplicationContext());

                    }
                })
                ).start();

                finish();
            }
        });



        View logoutButton = findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logoutUser();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadWebView();
    }

    private void loadWebView(){

        WebView webview = (WebView) findViewById(R.id.webView);

        String lang = Utils.getLang(getApplicationContext());
        String urlAppConditions = String.format(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("usageConditionsBratadexURL", ""), lang);

        if (Utils.isInternetActive(getApplicationContext())) {

            webview.loadUrl(urlAppConditions);

            // A new loading dialog is created on each call, under the tag "tag", and is dismissed
            // once the page finishes loading.
            dialogCarrega = new ProgressDialog();
            dialogCarrega.show(getFragmentManager(), "tag");

            webview.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    if(dialogCarrega.isVisible()) {
                        dialogCarrega.dismissAllowingStateLoss();
                    }
                }
            });

        }
        else {
            webview.loadData(getString(R.string.GUA_INTERNET_REQUIRED), "text/html; charset=UTF-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        //Return not allowed
    }

    public void logoutUser(){

        // The server logout is only tried when a connection is available; the local credentials
        // below are cleared in every case.
        if (Utils.isInternetActive(UsageConditionsBratadexActivity.this)){

            new AsyncTask<Integer, Integer, String>(){

                String sessionId, mUsername, packageName;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // onPreExecute runs on the calling thread before execute returns, so the
                    // session id and username are read before the lines below clear them.
                    sessionId = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("sessionid", "");
                    mUsername = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "");

                    packageName = UsageConditionsBratadexActivity.this.getPackageName();
                }

                @Override
                protected String doInBackground(Integer... params) {

                    // Raises the priority of the pool thread running this request.
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                    ContentValues values = new ContentValues();
                    values.put("username", mUsername);
                    values.put("sessionid", sessionId);
                    values.put("AppId", packageName);

                    String url =  "https://data.example/users/logoutUser.php";
                    // The response string reaches onPostExecute, which does nothing with it.
                    return HTTPFunctions.makePostUrlRequest(url, values, getApplicationContext());
                }
                @Override
                protected void onPostExecute(String json) {

                }

            }.execute();
        }


        SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor();
        // Putting null for a String key removes that entry from the preferences.
        editor.putString("username", null);
        editor.putString("sessionid", null);
        editor.putString("pass", null);
        editor.putString("fullname", null);

        // commit writes right away, so the credentials are already gone when the next activity
        // reads the preferences.
        editor.commit();


        //Accions segons la App que s'use
        if (Globalvariables.getLegalName().equals("Bratadex")){

            //Accions per a Bratadex-
            Class c = null;
            try {
                c = Class.forName("com.syrivan.Bratadex.Welcome.WelcomeActivityBratadex");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Intent newActivityIntent = new Intent(UsageConditionsBratadexActivity.this, c);
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of the
            // target in the task instead of stacking a new copy on top.
            newActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newActivityIntent);

        }else if (Globalvariables.getLegalName().equals("Grandvalira")){


            //Accions per a Grandvalira
            Class c = null;
            try {
                c = Class.forName("com.grandvalira.Grandvalira.Welcome.GVWelcomeActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Intent newActivityIntent = new Intent(UsageConditionsBratadexActivity.this, c);
            newActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newActivityIntent);

        }else {


            //Altres activitats
            Class c = null;
            try {
                c = Class.forName(Globalvariables.getMainActivityName());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Intent newActivityIntent = new Intent(UsageConditionsBratadexActivity.this, c);
            newActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newActivityIntent);
        }

        // Finishes this activity and the activities below it in the task that share its affinity,
        // so back cannot return to the logged-in screens.
        UsageConditionsBratadexActivity.this.finishAffinity();
    }

}
