/*
 * Shows the app's legal name and its installed version name, and sets the activity title. Back can
 * be routed to customOnBackPressed, so this fragment pops the fragment back stack before the
 * activity handles Back itself.
 */
package com.syrivan.skitudelibrary;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's name and version.
 */
public class AppInfo extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_info, container, false);
        String version;
        // If the package manager cannot find this package, the version label shows "-" instead of
        // failing.
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "-";
        }
        ((TextView) view.findViewById(R.id.app_info_name)).setText(Globalvariables.getLegalName());
        ((TextView) view.findViewById(R.id.app_info_version)).setText(getString(R.string.LAB_VERSION, version));
        getActivity().setTitle(R.string.LAB_APP_INFO);
        return view;
    }

    /**
     * Back goes to the previous screen.
     *
     * @return false when there is none, so the activity handles Back
     */
    public boolean customOnBackPressed() {
        FragmentManager fm = getFragmentManager();
        // With an empty back stack there is nothing to pop, so false hands Back to the caller's
        // default handling.
        if (fm.getBackStackEntryCount() == 0) return false;
        fm.popBackStack();
        return true;
    }
}
