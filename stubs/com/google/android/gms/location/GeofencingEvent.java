// Stand-in for Google Play services location (needs the Play services app): a geofence transition read from its intent (extras "transition" and "geofence_ids").
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    private final int transition;
    private final List<Geofence> geofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra("transition", -1);
        String[] ids = intent.getStringArrayExtra("geofence_ids");
        if (ids != null)
            for (String id : ids) geofences.add(new Geofence.Builder().setRequestId(id).build());
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return transition == -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }
}
