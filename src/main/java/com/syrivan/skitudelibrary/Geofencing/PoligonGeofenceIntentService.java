package com.syrivan.skitudelibrary.Geofencing;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Follows the user's position while it runs and posts the notification of each POI area (a
 * polygon of the resort's map) the user enters.
 */
public class PoligonGeofenceIntentService extends Service implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient googleApiClient;
    private ArrayList<JSONObject> areas;
    private ArrayList<ArrayList<LatLng>> polygons;

    @Override
    public void onCreate() {
        super.onCreate();
        areas = new ArrayList<>();
        polygons = new ArrayList<>();
        DataBaseHelperBratadexPois_Dynamic.getInstance(this).getPoiAreas(areas, polygons);
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        LocationRequest request = new LocationRequest();
        request.setInterval(10000);
        request.setFastestInterval(5000);
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onLocationChanged(Location location) {
        for (int i = 0; i < areas.size(); i++) {
            if (PoligonGeofenceHelper.pointIsInRegion(location.getLatitude(), location.getLongitude(), polygons.get(i)))
                CircularGeofenceIntentService.notifyOnce(this, areas.get(i));
        }
    }
}
