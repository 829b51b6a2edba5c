/*
 * Handles push messages for the app. Each message sets newMessage and idPush in the shared
 * preferences for the main activity to read. It then posts a notification that opens the activity
 * named by the "classopenpush" preference, or the main activity when that preference is not set.
 * The registration and error callbacks only log their ids.
 */
package com.syrivan.skitudelibrary;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;

/**
 * Receives the push messages: it remembers that a message arrived (newMessage) and which one
 * (idPush), so the main activity shows it, and posts a notification that opens the class of
 * "classopenpush".
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String CHANNEL = "push";

    public GCMIntentService() {
        super();
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);
        String idPush = intent.getStringExtra("idpush");
        // A missing idpush is stored as an empty string, and commit writes both values before the
        // notification is posted.
        prefs.getEditor().putBoolean("newMessage", true).putString("idPush", idPush != null ? idPush : "").commit();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on; on older versions the builder's
        // channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = new Intent();
        // The activity comes from the "classopenpush" preference. NEW_TASK is required to start it
        // from a service context, and CLEAR_TOP brings back an instance already in the stack.
        open.setClassName(context, prefs.getString("classopenpush", Globalvariables.getMainActivityName()));
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String title = intent.getStringExtra("title");
        // The same tag and id of 0 are used every time, so a new push replaces the previous
        // notification instead of adding another.
        manager.notify(CHANNEL, 0, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title != null ? title : context.getString(R.string.app_name))
                .setContentText(intent.getStringExtra("message"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.i("PushAndroid", "GCM error: " + errorId);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i("PushAndroid", "Registered: " + registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i("PushAndroid", "Unregistered: " + registrationId);
    }
}
