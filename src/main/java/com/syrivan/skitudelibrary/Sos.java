/*
 * Shows the emergency screen: it inflates the SOS layout, sets up buttons that open the dialer
 * with numbers read from shared preferences, and keeps the current coordinates on screen in
 * degrees, minutes and seconds. Location comes through a Google API client that is built in
 * onCreate, connected in onStart and disconnected in onStop. Once the client connects, onConnected
 * builds a high-accuracy request and subscribes this fragment. Each fix then reaches
 * onLocationChanged, which writes it into the two text views. The client must exist before onStart
 * runs, because connect is called without a null check.
 */
package com.syrivan.skitudelibrary;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.DecimalFormat;

/**
 * Fragment que mostra el SOS.
 *
 */
public class Sos extends BratadexFragment implements LocationListener, GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Layout View.
	 */
	protected View view;
	/**
	 * TextViews.
	 */
	protected TextView text_lat, text_long;
	
	/**
	 * Stays null until onConnected calls createLocationRequest, so startLocationUpdates must only
	 * run after that.
	 */
	private LocationRequest mLocationRequest;
	private GoogleApiClient mGoogleApiClient;
    
    /**
     * desmontamos.
     */
    @Override
    public void onDetach(){
    	super.onDetach();
    	// Once these are null, mostraPosicio cannot write to the views; onLocationChanged catches
    	// and prints any exception it raises.
    	text_lat = null;
		text_long = null;
    }

    
    /**
     * Creamos.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        buildGoogleApiClient();
    }
    
    @Override
	public void onStart(){      
        // The outcome arrives later through onConnected or onConnectionFailed, the callbacks
        // registered in buildGoogleApiClient.
        mGoogleApiClient.connect();
        super.onStart();
	}
    
    @Override
	public void onStop() {
		super.onStop();
		// Only a client that has finished connecting is disconnected; a client still connecting,
		// or one that failed, is left as it is.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}
    
    protected synchronized void buildGoogleApiClient() { 
		// Registers this fragment as both the connection and the failure listener, and adds the
		// location API and nothing else.
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
		.addConnectionCallbacks(this)                                                
		.addOnConnectionFailedListener(this)                                                
		.addApi(LocationServices.API)                                                
		.build();                                                
	}

	protected void startLocationUpdates() {
		// If the client is not connected, no updates are requested and the call does nothing.
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);      
		}                                                                   
	}

	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();                                                                     
		// Asks for a fix every 2000 ms and accepts them as often as every 1000 ms.
		mLocationRequest.setInterval(2000);                                                                           
		mLocationRequest.setFastestInterval(1000);                                                                    
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	/**
     * Funció cridada cada cop que es visualitza el fragment.<br>
     * Carregem el layout de la vista del fragment.<br>
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// Kept in a field because setSosButtons looks up its buttons on this view, so it must be
    	// assigned first.
    	view = inflater.inflate(R.layout.sos, container, false);

		text_lat = (TextView)view.findViewById(R.id.textView_coords_lat);
		text_long = (TextView)view.findViewById(R.id.textView_coords_long);
            
        // Set title
        getActivity().setTitle(R.string.LAB_EMERGENCY);
		sendScreenNameToAnalytics("Tools - SOS");
        // Set SOS buttons
        setSosButtons();

        return view;
    }    
    
	/**
	 * Configurem els botons per teclejar el telèfon d'emergència i el d'informació.<br>
	 */
	protected void setSosButtons() {
		Button btnCallSos = (Button)view.findViewById(R.id.button_callSos);
		btnCallSos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					// ACTION_DIAL only fills in the number in the dialer; the user still places
					// the call. An empty preference gives a bare "tel:" URI.
					Intent intent = new Intent(Intent.ACTION_DIAL,
		 	                Uri.parse("tel:" + SharedPreferencesHelper.getInstance(context).getString("sosNumber", "")));
					startActivity(intent);
				} catch (ActivityNotFoundException activityException){
					activityException.printStackTrace();				
					Toast.makeText(getActivity(), R.string.rss_not_available, Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		/** Button Call SOS Info */
		if(Globalvariables.getidLauncher() != 0 && !SharedPreferencesHelper.getInstance(context).getString("infoNumber", "").isEmpty()) {
			// Reached only when the launcher id is nonzero and a non-empty info number is stored;
			// otherwise the button keeps its layout visibility.
			Button btnCallInfo = (Button) view.findViewById(R.id.button_callAtencioClient);
			btnCallInfo.setVisibility(View.VISIBLE);
			btnCallInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + SharedPreferencesHelper.getInstance(context).getString("infoNumber", "")));
						startActivity(intent);
					} catch (ActivityNotFoundException activityException){
						activityException.printStackTrace();
						Toast.makeText(getActivity(), R.string.rss_not_available, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * Obtenim i mostrem la posició actual.
	 */
	protected void mostraPosicio(Location loc) {
		// A null location shows "-" in both fields instead of stale coordinates.
		if (loc != null){
			String strLatitudeS = formatLocationDegreesMinSec(loc.getLatitude());
			String strLongitudeS = formatLocationDegreesMinSec(loc.getLongitude());
			
			text_lat.setText(strLatitudeS);
			text_long.setText(strLongitudeS);	
		}									   
		else{
			text_lat.setText("-");	
			text_long.setText("-");	
		}
		
	}
	
	private String formatLocationDegreesMinSec(double coordinate){
        // Degrees, minutes and seconds come from the absolute value, and the sign is put in front.
        // For example, -2.1234 gives "-2° 7' 24.24''" and -0.5 gives "-0° 30' 0''". Seconds show at
        // most two decimals.
        int mCoordinateDegrees = (int) Math.abs(coordinate);                         //obtenemos los grados
        int mCoordinateMinutes = (int) ((Math.abs(coordinate) * 60) % 60);           //obtenemos los minutos
        double mCoordinateSeconds = (Math.abs(coordinate) * 3600) % 60;              //obtenemos los segundos

        String mSeconds = new DecimalFormat("#.##").format(mCoordinateSeconds);

        return (coordinate < 0 ? "-" : "") + mCoordinateDegrees + "° " + mCoordinateMinutes + "' " + mSeconds + "''";
    }

	@Override
	public void onLocationChanged(Location location) {	
		try {   
			// Any exception from updating the views is printed and kept here, so it never leaves
			// the location callback.
			mostraPosicio(location);
        }catch (Exception e){
              e.printStackTrace();
        }   
    }

	/**
	 * A failed connection is ignored, so the coordinate views keep whatever the layout shows.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// A new request is built on every connection, and onStart reconnects each time the
		// fragment starts.
		createLocationRequest();
        startLocationUpdates(); 		
	}

	@Override
	public void onConnectionSuspended(int cause) {              
		
	}

}
