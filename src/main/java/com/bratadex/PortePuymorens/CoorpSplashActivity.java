/*
 * Shows a full-screen splash layout and, after 2000 ms, decides which screens to open. On a first
 * run it opens the welcome flow. Otherwise it opens the main activity, passing on any launch
 * extras. Usage-condition screens are started afterwards, depending on the global flags and on
 * whether a username is stored. The splash then finishes itself.
 */
package com.bratadex.PortePuymorens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.BratadexActivity;
import com.syrivan.skitudelibrary.UsageConditions.UsageConditionsActivity;
import com.syrivan.skitudelibrary.UsageConditions.UsageConditionsBratadexActivity;
import com.syrivan.skitudelibrary.WelcomeCoorp.CoorpWelcomeActivity;

/**
 * Splashscreen shown when opening launcher
 *
 */
public class CoorpSplashActivity extends BratadexActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set. That is why these two calls run
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen_launcher);

        /* New Handler to start the next screen
         * and close this Splash-Screen after two seconds.*/
        Handler handler = new Handler();
        // The delay is 2000 ms, and everything in run() happens on the main thread once it ends.
        handler.postDelayed(new Runnable(){
            @Override
            public void run()
            {
                Bundle extras =  getIntent().getExtras();
                // The flag defaults to true, so when nothing has been stored yet the welcome
                // screen opens. Extras are passed on only to the main activity.
                if (SharedPreferencesHelper.getInstance(getApplicationContext()).getBoolean("first_time_run", true)) {
                    Intent intent = new Intent(CoorpSplashActivity.this, CoorpWelcomeActivity.class);
                    startActivity(intent);
                }else {/* Create an Intent that will start the Main-Activity. */
                    Intent mainIntent = new Intent(CoorpSplashActivity.this, CoorpMainActivity.class);
                    if (extras != null)
                        mainIntent.putExtras(extras);
                    startActivity(mainIntent);
                }

                // These screens are started after the welcome or main screen, so they open on top
                // of it.
                if (Globalvariables.isMustShowAppUsageConditions()) {
                    /* Create an Intent that will show the app usage conditions. */
                    Intent mainIntent = new Intent(CoorpSplashActivity.this, UsageConditionsActivity.class);
                    startActivity(mainIntent);
                }

                // show bratadex rules if logged in
                if (SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "").isEmpty() == false) {
                    if (Globalvariables.isMustShowBratadexUsageConditions()) {
                        /* Create an Intent that will show the Bratadex usage conditions. */
                        Intent mainIntent = new Intent(CoorpSplashActivity.this, UsageConditionsBratadexActivity.class);
                        startActivity(mainIntent);
                    }
                }
                // Finishing the splash removes it from the task, so pressing back does not return
                // to it.
                CoorpSplashActivity.this.finish();
            }

        }, 2000);
    }
}
