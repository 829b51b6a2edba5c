/*
 * Connects a Google API client in onStart and asks for high-accuracy updates once connected. It
 * removes them and disconnects in onStop. Each fix overwrites mLastLocation, which
 * getMyLastLocation returns, refreshing it first from the fused provider when connected.
 */
package com.syrivan.skitudelibrary;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * A fragment that follows the user's position while it is started: it connects to the location
 * services, requests updates, passes each fix to onLocationChanged and keeps the last one.
 */
public class LocationFragment extends BratadexFragment implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance; connecting is left to onStart so updates run only
        // while the fragment is started.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Updates are requested only after onConnected, so a client that never connected has
        // nothing to remove.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Seeds the cached fix right away, so a caller need not wait for the first update.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        LocationRequest request = new LocationRequest();
        // Updates about every 2 s and no faster than every 1 s.
        request.setInterval(2000);
        request.setFastestInterval(1000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
    }

    /**
     * @return the last known position, or null before the first fix
     */
    public Location getMyLastLocation() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Location last = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // A null from the provider keeps the cached fix instead of erasing it.
            if (last != null) mLastLocation = last;
        }
        return mLastLocation;
    }
}
