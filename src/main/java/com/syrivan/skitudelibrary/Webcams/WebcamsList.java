/*
 * Shows a list of webcams in a fragment, read from the real-time database through a query chosen
 * by optional type filters and the saved season mode. onCreate reads the title and type filter
 * from the fragment arguments. onCreateView builds the list once and keeps it in a field, so later
 * calls reuse the same view and only set the activity title again. Tapping a row opens the
 * webcam's URL in a Custom Tab, or shows an unavailable message when it has no URL.
 */
package com.syrivan.skitudelibrary.Webcams;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;

import java.util.List;

public class WebcamsList extends BratadexFragment {

    /**
     * Argument keys; onCreate reads both of them back from the arguments bundle.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_TYPES = "types";
    private String title = "";
    private String[] types;
    /**
     * Cached root view, so the layout is inflated and the database queried only the first time
     * onCreateView runs for this instance.
     */
    private View view;

    /**
     * Puts only the title into the arguments, so types stays null and onCreateView lists webcams
     * without a type filter.
     */
    public static WebcamsList newInstance(String title) {
        WebcamsList fragment = new WebcamsList();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    public WebcamsList() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before calling super.onCreate so the flag is already in place when the base class's
        // onCreate runs.
        checkConnectionQuality = true;
        super.onCreate(savedInstanceState);
        sendScreenNameToAnalytics("Real Time - Webcams");
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            types = getArguments().getStringArray(ARG_TYPES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.webcams_list, container, false);

            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                // In landscape the action bar is hidden so the list gets the full height; any
                // other orientation shows it again.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
            }

            String query;

            // A null or empty type array takes the unfiltered query below.
            if (types != null && types.length != 0) {
                StringBuilder buff = new StringBuilder();
                // Wraps each type in single quotes followed by a comma, for example
                // {"hd","static"} gives 'hd','static', and then ('hd','static') once the comma is
                // trimmed and brackets are added.
                for (int i = 0; i < types.length; i++) {
                    buff.append("'").append(types[i]).append("'");
                    buff.append(",");
                }
                String typesString = buff.toString();
                // The loop always leaves one trailing comma, because types holds at least one
                // entry here.
                if (typesString.endsWith(","))
                    typesString = typesString.substring(0, typesString.length() - 1);

                typesString = "(" + typesString + ")";

                // The season comes from the seasonMode preference and falls back to "winter" when
                // it is not saved.
                query = QueryHelper.getWebcamsWithTypeQuery(typesString, SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"));
            } else {
                query = QueryHelper.getListWebcams(SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"));
            }

            DataBaseHelperBratadexRTDATA mDBHelperRTDATA = DataBaseHelperBratadexRTDATA.getInstance(context);
            List<WebcamItem> webcamArray = mDBHelperRTDATA.getResortWebcams(query, context);

            ListView llistaWebcams = (ListView) view.findViewById(R.id.list_webcams);

            // With no rows the adapter is set to null, so the list stays blank and gets no click
            // handling.
            if (!webcamArray.isEmpty()) {

                llistaWebcams.setFastScrollEnabled(true);

                // The adapter takes an array, so the list is copied into one of the same size.
                WebcamsListAdapter webcamsListAdapter = new WebcamsListAdapter(getActivity(), R.layout.list_item_webcams, webcamArray.toArray(new WebcamItem[webcamArray.size()]));
                llistaWebcams.setAdapter(webcamsListAdapter);

                llistaWebcams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                        // Scrollable webcams first show a hint toast telling the user to slide the
                        // image.
                        if("scrollable".equals(((WebcamItem)parent.getItemAtPosition(position)).getType())){
                            for(int i = 0; i < 2; i++){
                                Toast.makeText(getActivity(),getString(R.string.LAB_MSG_SLIDE_WEBCAM), Toast.LENGTH_LONG).show();
                            }
                        }

                        // Nomès carreguem el fitxer en les webcams amb fitxer
                        if(((WebcamItem)parent.getItemAtPosition(position)).getUrl() != null && !((WebcamItem)parent.getItemAtPosition(position)).getUrl().isEmpty()) {

                            // The Custom Tab uses the app's primary colour for its toolbar, has a
                            // share menu item and slides in and out like the app's screens.
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(ContextCompat.getColor(activity,R.color.primary_color));
                            builder.addDefaultShareMenuItem();
                            builder.setStartAnimations(activity,R.anim.slide_in_right,R.anim.slide_out_left);
                            builder.setExitAnimations(activity,R.anim.slide_in_left,R.anim.slide_out_right);

                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(activity, Uri.parse(((WebcamItem)parent.getItemAtPosition(position)).getUrl()));
                        } else {
                            // Si no hi ha fitxer indiquem que no exisitex mitjançant un missatge
                            Toast.makeText(getActivity(), getString(R.string.SN_UNVAILABLE), Toast.LENGTH_LONG).show();
                        }
                    }
                });

            } else {
                llistaWebcams.setAdapter(null);
            }
        }

        // Runs on every call, including when the cached view is returned, so the title is set
        // again whenever the view is recreated.
        activity.setTitle(title);

        return view;
    }

}
