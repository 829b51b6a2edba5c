/*
 * Builds the filter screen for the route list. It loads the base layout from XML and then adds a
 * pre-checked checkbox to the activity or difficulty category for each value flagged in the
 * arguments. The flags come from the Bundle that RoutesList builds from the values it saw while
 * loading. So only types and difficulties that actually occur in the list get a box. Each checkbox
 * key equals a key RoutesList reads from the default SharedPreferences. A CheckBoxPreference
 * persists its state under its key by default, so unticking a box hides the matching routes the
 * next time the list loads.
 */
package com.syrivan.skitudelibrary.Routes;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrivan.skitudelibrary.R;

public class RoutesFilter extends PreferenceFragment {

    /**
     * These flags show which activity types and difficulties exist in the caller's list, and only
     * flagged values get a checkbox. They are copied from the arguments in onCreate.
     */
    boolean walkingEnabled;
    boolean cyclingEnabled;
    boolean MtbEnabled;
    boolean runningEnabled;
    boolean lowEnabled;
    boolean MediumEnabled;
    boolean HardEnabled;
    boolean VeryHardEnabled;
    boolean undefinedDifficultyEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments, because the bundle is used without a null
        // check. A key missing from the bundle reads as false and so adds no checkbox.
        Bundle bundle = this.getArguments();

        walkingEnabled = bundle.getBoolean("walkingEnabled");
        cyclingEnabled = bundle.getBoolean("cyclingEnabled");
        MtbEnabled = bundle.getBoolean("MtbEnabled");
        runningEnabled = bundle.getBoolean("runningEnabled");

        lowEnabled = bundle.getBoolean("lowEnabled");
        MediumEnabled = bundle.getBoolean("MediumEnabled");
        HardEnabled = bundle.getBoolean("HardEnabled");
        VeryHardEnabled = bundle.getBoolean("VeryHardEnabled");
        undefinedDifficultyEnabled = bundle.getBoolean("undefinedDifficultyEnabled");

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.routes_filter);
        // addPreferencesFromResource must run first, because the categories looked up below are
        // defined in routes_filter.
        PreferenceScreen prefs = this.getPreferenceScreen();

        // The activity checkboxes are appended to this XML-defined category, so the key must exist
        // in routes_filter.
        PreferenceCategory acctPrefCat = (PreferenceCategory)findPreference("pref_key_activity_settings");

        if(MtbEnabled){
            // Uses the preference screen's context so the new checkbox matches the rest of the
            // screen.
            CheckBoxPreference chk = new CheckBoxPreference(prefs.getContext());
            // "btt" is both the Route type value and the SharedPreferences key that RoutesList
            // filters on.
            chk.setKey("btt");
            chk.setTitle(getString(R.string.TRACK_TYPE_BTT));
            chk.setIcon(R.drawable.icon_bar_btt);
            // Starts ticked, matching the all-true defaults that RoutesList writes when it is
            // created.
            chk.setChecked(true);
            acctPrefCat.addPreference(chk);
        }

        if(walkingEnabled){
            CheckBoxPreference chk = new CheckBoxPreference(prefs.getContext());
            chk.setKey("walking");
            chk.setTitle(getString(R.string.TRACK_TYPE_WALKING));
            chk.setIcon(R.drawable.icon_bar_walking);
            chk.setChecked(true);
            acctPrefCat.addPreference(chk);
        }

        if(cyclingEnabled){
            CheckBoxPreference chk = new CheckBoxPreference(prefs.getContext());
            chk.setKey("cycling");
            chk.setTitle(getString(R.string.TRACK_TYPE_CYCLING));
            chk.setIcon(R.drawable.icon_bar_cycling);
            chk.setChecked(true);
            acctPrefCat.addPreference(chk);
        }

        if(runningEnabled){
            CheckBoxPreference chk = new CheckBoxPreference(prefs.getContext());
            chk.setKey("running");
            chk.setTitle(getString(R.string.TRACK_TYPE_RUNNING));
            chk.setIcon(R.drawable.icon_bar_running);
            chk.setChecked(true);
            acctPrefCat.addPreference(chk);
        }


        // The difficulty checkboxes go into this second XML-defined category.
        PreferenceCategory diffPrefCat = (PreferenceCategory)findPreference("pref_key_difficulty_settings");

        if(lowEnabled) {
            CheckBoxPreference chk = new CheckBoxPreference(prefs.getContext());
            // The "low" key also covers "low-medium" routes, because RoutesList folds that grade
            // into "low" before it checks the preference.
            chk.setKey("low");
            chk.setTitle(getString(R.string.LAB_DIFFICULTY_BAIXA));
            chk.setChecked(true);
            chk.setIcon(R.drawable.icon_difficulty_green);
            diffPrefCat.addPreference(chk);
        }

        if(MediumEnabled){
            CheckBoxPreference chk = new CheckBoxPreference(prefs.getContext());
            // The "medium" key also covers "medium-hard" routes, which RoutesList folds into
            // "medium".
            chk.setKey("medium");
            chk.setTitle(getString(R.string.LAB_DIFFICULTY_MITJANA));
            chk.setChecked(true);
            chk.setIcon(R.drawable.icon_difficulty_blue);
            diffPrefCat.addPreference(chk);
        }

        if(HardEnabled){
            CheckBoxPreference chk = new CheckBoxPreference(prefs.getContext());
            chk.setKey("hard");
            chk.setTitle(getString(R.string.LAB_DIFFICULTY_ALTA));
            chk.setChecked(true);
            chk.setIcon(R.drawable.icon_difficulty_red);
            diffPrefCat.addPreference(chk);
        }

        if(VeryHardEnabled){
            CheckBoxPreference chk = new CheckBoxPreference(prefs.getContext());
            // The key contains a space so that it equals the difficulty string stored for routes
            // and read back by RoutesList.
            chk.setKey("very hard");
            chk.setTitle(getString(R.string.LAB_DIFFICULTY_MOLT_ALTA));
            chk.setChecked(true);
            chk.setIcon(R.drawable.icon_difficulty_black);
            diffPrefCat.addPreference(chk);
        }

        if(undefinedDifficultyEnabled){
            CheckBoxPreference chk = new CheckBoxPreference(prefs.getContext());
            // Covers routes whose difficulty is missing or is none of the recognised grades.
            chk.setKey("undefinedDifficulty");
            chk.setTitle(getString(R.string.LAB_UNDEFINED));
            chk.setChecked(true);
            chk.setIcon(R.drawable.icon_difficulty_undefined);
            diffPrefCat.addPreference(chk);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Gives the inflated preference list an opaque white background.
        v.setBackgroundColor(Color.WHITE);

        return v;
    }
}
