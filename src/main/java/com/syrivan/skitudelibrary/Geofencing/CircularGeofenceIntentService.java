/*
 * Reacts to geofence transition intents: on an enter event it matches each triggering geofence's
 * request id against the "id" of the area JSON objects in Globalvariables.getGeofenceList() and
 * passes each match to notifyOnce. notifyOnce is shared with PoligonGeofenceIntentService. It
 * checks and records in DataBaseHelperPoisNotification whether the area's resort and message group
 * were already notified. Then it posts a notification that opens the main activity.
 */
package com.syrivan.skitudelibrary.Geofencing;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperPoisNotification;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.R;

import org.json.JSONObject;

/**
 * Receives the transitions of the resort's circular geofences and posts the notification of each
 * POI area entered.
 */
public class CircularGeofenceIntentService extends IntentService {

    /**
     * Notification channel id, used both to create the channel and to build each notification.
     */
    private static final String CHANNEL = "pois";

    public CircularGeofenceIntentService() {
        super("CircularGeofenceIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // Errors and every transition other than enter (exit, dwell) post nothing.
        if (event.hasError() || event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER) return;
        for (Geofence geofence : event.getTriggeringGeofences()) {
            for (JSONObject area : Globalvariables.getGeofenceList()) {
                // An area matches when its "id" equals the geofence's request id; several list
                // entries with the same id would each be passed on.
                if (geofence.getRequestId().equals(area.optString("id"))) notifyOnce(this, area);
            }
        }
    }

    /**
     * Posts the area's message, unless a message of the same group of the resort was already
     * posted.
     */
    static void notifyOnce(Context context, JSONObject area) {
        DataBaseHelperPoisNotification shown = DataBaseHelperPoisNotification.getInstance(context);
        String idResort = area.optString("idResort");
        String group = area.optString("message_group");
        // A stored row for this resort and message group suppresses the message, so entering a
        // second area of the same group posts nothing.
        if (shown.getNotificationInDB(idResort, group) != null) return;
        // The row is written before posting, with the time in seconds, so later entries of the
        // group stop at the check above.
        shown.insertGeofenceToDB(area.optInt("idResort"), area.optInt("idPoi"), System.currentTimeMillis() / 1000, group);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; on older versions the channel id passed to the
        // builder is not needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.LAB_POI), NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = new Intent();
        open.setClassName(context, Globalvariables.getMainActivityName());
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses a
        // running main activity by removing those above it.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The POI id is the notification id, so a new message for the same POI replaces the shown
        // one.
        manager.notify(area.optInt("idPoi"), new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(area.optString("message"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
