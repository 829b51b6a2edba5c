/*
 * Lets the user choose a navigation endpoint by browsing slopes and lifts, browsing services, or
 * taking the current position. The fromorigen and fromdesti arguments decide whether the current
 * position fills the origin or the destination in Globalvariables. After that the screen pops
 * itself off the back stack. Each browse button replaces the main container with a
 * points-of-interest list and records the change on the back stack. That list is either the
 * fragment class named by the customPoisFragment argument or the default PoisFragment. Location
 * updates keep lat and lon current.
 */
package com.syrivan.skitudelibrary.Navigator;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.LocationFragment;
import com.syrivan.skitudelibrary.POIs.PoisFragment;
import com.syrivan.skitudelibrary.R;

public class Destination extends LocationFragment {

	private View view;
	
	//Current location
	private double lat = 0.0;
	/**
	 * 0.0 until the first location update or a press of the current-position button overwrites
	 * them.
	 */
	private double lon = 0.0;
		
	/**
	 * Taken from the arguments, where 1 means the caller is choosing that endpoint; a missing key
	 * reads as 0.
	 */
	private int fromorigen = 0;
	private int fromdesti = 0;

	/**
	 * Fully qualified class name of a replacement list fragment; null or empty selects
	 * PoisFragment instead.
	 */
	private String fragmentCustom;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// A new view is inflated on every call, so the three listeners below are attached to fresh
		// buttons each time.
		view = inflater.inflate(R.layout.destination, container, false);

		Bundle bundle = this.getArguments();
        if (bundle != null) {
        	fromorigen = bundle.getInt("fromorigen");
        	fromdesti = bundle.getInt("fromdesti");
            try {
                fragmentCustom = bundle.getString("customPoisFragment");
            } catch (Exception e){
                e.printStackTrace();
            }
        }
						
		Button button_slopeslifts = (Button)view.findViewById(R.id.button_slopeslifts);
		button_slopeslifts.setOnClickListener(new View.OnClickListener() {
	    	@Override
	        public void onClick(View v) {
	    		
	    		Bundle args = new Bundle();
				args.putBoolean("filterPois", false); //Hide PoiList
				args.putBoolean("filterShops", false); //Hide ShopList
				args.putBoolean("filterSlopesLifts", true); //Show PoiSlopesList

	        	args.putInt("position", 1); //Initialice the default tab
	        	args.putInt("selectedTab", 1); //Initialice the SlopesLifts tab

	    		// The custom class is built by name through Fragment.instantiate and gets the same
	    		// arguments, but setAccessingFromNavigator is only called on the default
	    		// PoisFragment.
	    		if(fragmentCustom!=null && !fragmentCustom.isEmpty()) {
                    Fragment fragmentPoisFragment = Fragment.instantiate(getActivity().getApplicationContext(), fragmentCustom);
                    fragmentPoisFragment.setArguments(args);
                    FragmentTransaction ft = mainFM.beginTransaction();
                    ft.replace(R.id.main_container, fragmentPoisFragment, "fragmentPoisFragment");
                    // Recorded on the back stack, so pressing back returns to this chooser.
                    ft.addToBackStack(null);
                    ft.commit();
                } else {
                    PoisFragment fragmentPoisFragment = new PoisFragment();
                    fragmentPoisFragment.setArguments(args);
                    fragmentPoisFragment.setAccessingFromNavigator(true);
                    FragmentTransaction ft = mainFM.beginTransaction();
                    ft.replace(R.id.main_container, fragmentPoisFragment, "fragmentPoisFragment");
                    ft.addToBackStack(null);
                    ft.commit();
                }
	        }
		});

		Button button_services = (Button)view.findViewById(R.id.button_services);
		button_services.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
	        	
	        	Bundle args = new Bundle();
				// Unlike the slopes button, this bundle carries no filterShops value.
				args.putBoolean("filterPois", true); //Show PoiList
				args.putBoolean("filterSlopesLifts", false); //Hide PoiSlopesList

	        	args.putInt("position", 1); //Initialice the default tab
	        	args.putInt("selectedTab", 1);

		    	if(fragmentCustom!=null && !fragmentCustom.isEmpty()) {
                    Fragment fragmentPoisFragment = Fragment.instantiate(getActivity().getApplicationContext(), fragmentCustom);
                    fragmentPoisFragment.setArguments(args);
                    FragmentTransaction ft = mainFM.beginTransaction();
                    // This list is tagged fragmentPOIList, while the slopes list is tagged
                    // fragmentPoisFragment.
                    ft.replace(R.id.main_container, fragmentPoisFragment, "fragmentPOIList");
                    ft.addToBackStack(null);
                    ft.commit();
                }else {
                    PoisFragment fragmentPoisFragment = new PoisFragment();
                    fragmentPoisFragment.setArguments(args);
                    fragmentPoisFragment.setAccessingFromNavigator(true);
                    FragmentTransaction ft = mainFM.beginTransaction();
                    ft.replace(R.id.main_container, fragmentPoisFragment, "fragmentPOIList");
                    ft.addToBackStack(null);
                    ft.commit();
                }
	        }
		});	
		
		Button button_myposition = (Button)view.findViewById(R.id.button_actualposition);
		button_myposition.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {			
							
				// The latest position; without any yet nothing is stored and the screen stays.
				Location here = getMyLastLocation();
				if (here == null) return;
				lat = here.getLatitude();
				lon = here.getLongitude();
				// The origin takes priority: when both flags are 1 only the origin is written, and
				// when neither is, nothing is written but the screen still closes.
				if(fromorigen==1) {
					Globalvariables.setNameOrigen(getString(R.string.BUT_NAVIGATOR_CURRENT_LOCATION));
					Globalvariables.setLatorigen(lat);
					Globalvariables.setLonorigen(lon);
				} else if(fromdesti==1) {
					Globalvariables.setNameDesti(getString(R.string.BUT_NAVIGATOR_CURRENT_LOCATION));
					Globalvariables.setLatdesti(lat);
					Globalvariables.setLondesti(lon);
				}
				
				// Closes this chooser by popping the back stack; the chosen point remains in
				// Globalvariables.
				mainFM.popBackStack(); 
	        }
		});
		
		return view;
	}
		
	/**
	 * Lets the base class handle the fix first, then records it; the button itself reads
	 * getMyLastLocation rather than these fields.
	 */
	@Override
    public void onLocationChanged(Location location) {
    	super.onLocationChanged(location);
    	lat = location.getLatitude();
		lon = location.getLongitude();
    }
}
