/*
 * Shows the resort weather forecast as a list. The title arrives through the fragment arguments,
 * the forecast rows come from the real-time database helper, and MeteoAdapter binds those rows to
 * a ListView. The inflated view is kept in a field and built only once, so a later onCreateView
 * reuses the same list and last-update banner. Only the activity title is set again on every call.
 */
package com.syrivan.skitudelibrary.Meteo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;

import java.util.ArrayList;

public class Meteo extends BratadexFragment {

	protected View view;

	// the fragment initialization parameters
	protected static final String ARG_TITLE = "title";
	protected String title;

	/**
	 * Puts the title in the argument bundle so it survives re-creation of the fragment; onCreate
	 * reads it back under ARG_TITLE.
	 */
	public static Meteo newInstance(String title) {
		Meteo fragment = new Meteo();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the flag already holds true for anything the base
        // class does in its own onCreate.
        checkOutdatedData = true;
		super.onCreate(savedInstanceState);
        sendScreenNameToAnalytics("Real Time - Weather Forecast");
		if (getArguments() != null) {
			title = getArguments().getString(ARG_TITLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Inflation, the banner and the database read happen only on the first call; later calls
		// return the cached view without re-reading the forecast.
		if (view == null) {
			view = inflater.inflate(R.layout.meteo, container, false);

            TextView updated_data =  view.findViewById(R.id.updated_data);
            LinearLayout updated_data_layout =  view.findViewById(R.id.updated_data_layout);

            // With an empty update date the whole banner layout is hidden rather than showing the
            // label alone.
            if(!Globalvariables.getWeatherDateUpdated().isEmpty()){
                updated_data_layout.setVisibility(View.VISIBLE);
                String updatedDate = getString(R.string.LAB_UPDATED) + " " + Globalvariables.getWeatherDateUpdated();
                updated_data.setText(updatedDate);
            } else {
                updated_data_layout.setVisibility(View.GONE);
            }

			//Call to DDBB and get list of weather
			ArrayList<MeteoItem> meteoList = DataBaseHelperBratadexRTDATA.getInstance(context).getResortMeteo(5, context);

			//Meteo adapter
			MeteoAdapter adapter = new MeteoAdapter(getActivity(), R.layout.list_item_meteo, meteoList);

			//ListView
			ListView meteo_listview = (ListView) view.findViewById(R.id.meteo_listview);
			meteo_listview.setAdapter(adapter);
		}

		// Runs each time the view is requested, cached or not, so the title is set again whenever
		// the fragment is shown.
		activity.setTitle(title);

		return view;
	}

}
