package com.syrivan.skitudelibrary;

import android.app.FragmentManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.UserDatabaseExport.UserDatabaseExport;

/**
 * The app's settings, kept in the default preferences: units (UnitatsMesura), POI notifications
 * (pref_geofencing) and position sharing (profile_settings_privacy_share_position); it also sends
 * the app's databases by mail and opens the app's information.
 */
public class Settings extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        getActivity().setTitle(R.string.LAB_SETTINGS);
        findPreference("profile_settings_privacy_share_position").setOnPreferenceChangeListener(ProfileHelper.sendsChangesToServer(getActivity()));
        findPreference("pref_send_databases").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UserDatabaseExport.getDatabases(getActivity());
                return true;
            }
        });
        findPreference("pref_app_info").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getFragmentManager().beginTransaction().replace(R.id.main_container, new AppInfo(), "fragmentAppInfo")
                        .addToBackStack(null).commit();
                return true;
            }
        });
    }

    /**
     * Back goes to the previous screen.
     *
     * @return false when there is none, so the activity handles Back
     */
    public boolean customOnBackPressed() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() == 0) return false;
        fm.popBackStack();
        return true;
    }
}
