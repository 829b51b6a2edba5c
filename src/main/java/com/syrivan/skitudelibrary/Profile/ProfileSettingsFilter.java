package com.syrivan.skitudelibrary.Profile;

import android.app.FragmentManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.R;

/**
 * The user's profile settings ("profile_settings_*" of the default preferences, which the server
 * keeps too, and is sent each change): who sees the user's position.
 */
public class ProfileSettingsFilter extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.profile_settings);
        getActivity().setTitle(R.string.LAB_PROFILE_SETTINGS);
        findPreference("profile_settings_privacy_share_position").setOnPreferenceChangeListener(ProfileHelper.sendsChangesToServer(getActivity()));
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
