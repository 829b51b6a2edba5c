/*
 * Shows a portrait-locked screen that embeds a QR scanner child fragment and offers two text
 * links, one to a list of skimo challenges and one to a tutorial page. The inflated view is kept
 * in a field, so building the view again (for example after coming back from the back stack)
 * reuses it instead of adding a second scanner or sending the screen name again. Both links
 * replace the main container and add the change to the back stack, so pressing back returns here.
 */
package com.syrivan.skitudelibrary.QrRoutes;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Challenges.Challenges;
import com.syrivan.skitudelibrary.Page.Page;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;

public class QrScanRoutes extends BratadexFragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates the layout, adds the scanner child, sends analytics and
        // wires the listeners; later calls return the cached view, which keeps R.id.qr_scanner
        // from getting a second scanner fragment.
        if (view == null) {
            view = inflater.inflate(R.layout.qr_scan_routes, container, false);
            sendScreenNameToAnalytics("Gamification - Timed Route QR Scan");
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The child fragment manager ties the scanner's lifecycle to this fragment; the
            // scanner handles scan results and navigation itself.
            getChildFragmentManager().beginTransaction().add(R.id.qr_scanner, new QrScannerRoutes()).commit();

            TextView textRoutesList = (TextView) view.findViewById(R.id.textView_routes);
            textRoutesList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRoutesList();
                }
            });

            TextView textMoreInfo = (TextView) view.findViewById(R.id.textView_more_info);
            textMoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMoreInfo();
                }
            });
        }
        // The title is set outside the guard so it is restored every time the view is returned,
        // such as after coming back from a page that set its own title.
        getActivity().setTitle(getText(R.string.CATMINI_LAB_MENU_SCANQR));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The Page fragment gets its title, content reference key and database name through arguments;
     * it is tagged "fragmentMoreInfo" and put on the back stack so back returns to the scanner.
     */
    public void openMoreInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("title",  getString(R.string.LAB_RUTES_CRONOMETRADES));
        bundle.putString("reference", "timed_routes_tutorial");
        bundle.putString("database", "appData");

        Page fragmentMoreInfo = new Page();
        fragmentMoreInfo.setArguments(bundle);
        FragmentTransaction ft = mainFM.beginTransaction();
        ft.replace(R.id.main_container, fragmentMoreInfo, "fragmentMoreInfo");
        ft.addToBackStack(null);
        ft.commit();
    }

    public void openRoutesList() {
        Bundle challengeBundle = new Bundle();
        challengeBundle.putString("title", getString(R.string.LAB_RUTES_CRONOMETRADES));
        challengeBundle.putString("userName", "");
        // The single quotes are part of the value and are passed to Challenges unchanged.
        challengeBundle.putString("types", "'skimo'"); //Show only skimo challenges
        Challenges fragmentChallenges = new Challenges();
        fragmentChallenges.setArguments(challengeBundle);
        // Same replace-and-back-stack pattern as openMoreInfo, but it goes through the manager
        // this fragment is attached to.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_container, fragmentChallenges, "fragmentChallenges");
        ft.addToBackStack(null);
        ft.commit();
    }


}
