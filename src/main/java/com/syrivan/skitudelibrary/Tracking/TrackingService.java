package com.syrivan.skitudelibrary.Tracking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.LocationRequest;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.LocationService;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.RouteTrackingService;
import com.syrivan.skitudelibrary.TrackingTypes.Point;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records a track while it runs: every certain location fix is saved as a point of the current
 * track and subtrack, and the track's values are kept up to date. Orders come in the start
 * intent's "order" extra: "start" (with the activity "type"), "pause" and "resume"; stopping the
 * service saves the track. An ongoing notification reopens the main activity.
 */
public class TrackingService extends LocationService {

    private static final String CHANNEL = "tracking";
    private static final int NOTIFICATION_ID = 1001;

    private Speaker speaker;
    private boolean speechReady;
    private boolean startMessageWaiting;
    private long trackId;
    private long subtrackId;
    private boolean paused;
    private Location lastLocation;

    public TrackingService() {
        super(3000, 1000, LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        speaker = new Speaker(this) {
            @Override
            public void onInit(int status) {
                super.onInit(status);
                speechReady = true;
                // a start message asked for before the speech engine was ready is said now
                if (startMessageWaiting) playStartMessage();
                startMessageWaiting = false;
            }
        };
        speaker.allow(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String order = intent != null && intent.getStringExtra("order") != null ? intent.getStringExtra("order") : "start";
        if (order.equals("start") && trackId == 0) {
            startTrack(intent != null && intent.getStringExtra("type") != null ? intent.getStringExtra("type") : "unknown");
            startForeground(NOTIFICATION_ID, notification());
            if (speechReady) playStartMessage();
            else startMessageWaiting = true;
        } else if (order.equals("pause") && !paused && trackId != 0) {
            paused = true;
            if (lastLocation != null) new Point(lastLocation).save(trackId, subtrackId, this, true);
        } else if (order.equals("resume") && paused) {
            paused = false;
            subtrackId = newSubtrack();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        saveTrack();
        speaker.destroy();
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Saves the fix as a point of the current subtrack unless it is uncertain or the track is
     * paused, and updates the track's values.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (trackId == 0 || paused) return;
        Point point = new Point(location);
        if (point.isUncertain()) return;
        point.save(trackId, subtrackId, this, false);
        lastLocation = point;
        DataBaseHelperBratadexTracking.getInstance(this).updateTrackValues(trackId);
    }

    /** Says that tracking has started. */
    public void playStartMessage() {
        speak(getString(R.string.AUDIO_TRACKING_STARTED), "");
    }

    /** Says the words, when speech is ready. */
    public void speak(String words, String utteranceId) {
        speaker.speak(words);
    }

    /** Ends the track at the end of a timed route. */
    public void stopTrackingForRoutes() {
        stopSelf();
    }

    private void startTrack(String type) {
        Date now = new Date();
        ContentValues track = new ContentValues();
        // the name is also the file name of the track's KML and GPX exports
        track.put("name", new SimpleDateFormat("dd-MM-yyyy HH.mm", Locale.US).format(now));
        track.put("date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(now));
        track.put("time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(now));
        track.put("timestamp", now.getTime() / 1000);
        track.put("type", type);
        track.put("status", "recording");
        trackId = DataBaseHelperBratadexTracking.getInstance(this).getMyDataBase().insert("tracks", null, track);
        subtrackId = newSubtrack();
        SharedPreferencesHelper.getInstance(this).getEditor().putLong("currentTrackId", trackId).commit();
    }

    private long newSubtrack() {
        ContentValues subtrack = new ContentValues();
        subtrack.put("track", trackId);
        return DataBaseHelperBratadexTracking.getInstance(this).getMyDataBase().insert("subtracks", null, subtrack);
    }

    private void saveTrack() {
        if (trackId == 0) return;
        DataBaseHelperBratadexTracking tracking = DataBaseHelperBratadexTracking.getInstance(this);
        if (tracking.updateTrackValues(trackId)) {
            ContentValues saved = new ContentValues();
            saved.put("status", "saved");
            tracking.getMyDataBase().update("tracks", saved, "_id = ?", new String[]{String.valueOf(trackId)});
        } else {
            tracking.deleteCurrentTrack(trackId);
        }
        SharedPreferencesHelper.getInstance(this).getEditor().putLong("currentTrackId", 0L).commit();
        trackId = 0;
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.LAB_TRACKER), NotificationManager.IMPORTANCE_LOW));
        Intent open = new Intent();
        open.setClassName(this, Globalvariables.getMainActivityName());
        open.setAction(this instanceof RouteTrackingService ? "skimoRoute" : "tracker");
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.LAB_TRACKING_RUNNING))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
    }
}
