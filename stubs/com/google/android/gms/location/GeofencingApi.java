// Stand-in for Google Play services location (needs the Play services app): keeps the watched geofences and answers success.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingApi {
    private final List<Geofence> geofences = new ArrayList<>();
    private PendingIntent pendingIntent;

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
        geofences.addAll(request.getGeofences());
        pendingIntent = intent;
        return new PendingResult<>(new Status(0));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent intent) {
        geofences.clear();
        pendingIntent = null;
        return new PendingResult<>(new Status(0));
    }
}
