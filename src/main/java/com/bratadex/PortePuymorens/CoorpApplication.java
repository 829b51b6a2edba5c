/*
 * Sets up app-wide configuration when the process starts. It first registers four welcome slides
 * with the shared library state, then runs the base application start-up. After that it writes
 * three fixed preference values, replacing whatever was stored before.
 */
package com.bratadex.PortePuymorens;

import android.content.SharedPreferences;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.BratadexApplication;
import com.syrivan.skitudelibrary.WelcomeCoorp.CoorpWelcomeItem;

import java.util.ArrayList;

/**
 * Builds the configuration of the application:
 * - welcome slides
 * - contact numbers
 *
 */
public class CoorpApplication extends BratadexApplication {

    @Override
    public void onCreate() {

        // Each slide is built from a title string, a subtitle string, an image and a layout. Only
        // the first slide uses the intro layout.
        ArrayList<CoorpWelcomeItem> welcomeSlides = new ArrayList<>();
        welcomeSlides.add(new CoorpWelcomeItem(R.string.WELCOME_MY_BRATADEX_TITLE1, R.string.WELCOME_BRATADEX_SUBTITLE1, R.drawable.welcome_resource_slide1, R.layout.welcome_slide_layout_intro));
        welcomeSlides.add(new CoorpWelcomeItem(R.string.WELCOME_MY_BRATADEX_TITLE2, R.string.WELCOME_MY_BRATADEX_SUBTITLE2, R.drawable.welcome_resource_slide2, R.layout.welcome_slide_layout));
        welcomeSlides.add(new CoorpWelcomeItem(R.string.WELCOME_MY_BRATADEX_TITLE4, R.string.WELCOME_MY_BRATADEX_SUBTITLE4, R.drawable.welcome_resource_slide3, R.layout.welcome_slide_layout));
        welcomeSlides.add(new CoorpWelcomeItem(R.string.WELCOME_BRATADEX_TITLE5, R.string.WELCOME_BRATADEX_SUBTITLE5, R.drawable.welcome_resource_slide4,R.layout.welcome_slide_layout));

        // The slides are stored before super.onCreate() runs, so they are already in place during
        // the base class's start-up.
        Globalvariables.setWelcomeSlides(welcomeSlides);

        super.onCreate();

        // These values are written on every launch, so any earlier values for these keys are
        // overwritten. apply() saves them asynchronously.
        SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor();
        // Geofencing is switched off on each start.
        editor.putBoolean("geofencing", false);
        editor.putString("sosNumber", "0033 0400000000");
        editor.putString("infoNumber", "0033 0400000000");
        editor.apply();
    }
}
