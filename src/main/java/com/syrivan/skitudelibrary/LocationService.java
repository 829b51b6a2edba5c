/*
 * Runs a Google API client for the whole life of the service. onCreate connects it, onConnected
 * asks for updates with the subclass's interval, fastest interval and priority, and onDestroy
 * removes them and disconnects. Subclasses receive each fix through
 * LocationListener.onLocationChanged and must call super.onCreate before relying on updates.
 */
package com.syrivan.skitudelibrary;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * A started service that follows the user's position: from its creation to its end it gets a
 * fix every interval (in milliseconds) in onLocationChanged, as the subclass asks.
 */
public abstract class LocationService extends Service implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private final long interval;
    private final long fastestInterval;
    private final int priority;
    private GoogleApiClient googleApiClient;

    /**
     * Intervals are in milliseconds and priority is a LocationRequest priority constant; the
     * values are fixed for the service's lifetime.
     */
    protected LocationService(long interval, long fastestInterval, int priority) {
        this.interval = interval;
        this.fastestInterval = fastestInterval;
        this.priority = priority;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Updates do not start here: they start in onConnected, once the connection succeeds.
        googleApiClient.connect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding: the service is used only as a started service.
        return null;
    }

    @Override
    public void onDestroy() {
        // Only a connected client has updates to remove; disconnecting after removal stops the
        // callbacks before the service ends.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        LocationRequest request = new LocationRequest();
        request.setInterval(interval);
        request.setFastestInterval(fastestInterval);
        request.setPriority(priority);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }
}
