package com.syrivan.skitudelibrary.BackgroundTasks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Tells the application, through a local broadcast, that a database has been refreshed.
 */
public class BroadcastNotifier {

    public static final String BROADCAST_ACTION = "com.syrivan.skitudelibrary.BackgroundTasks.BroadcastNotifier";
    public static final String EXTENDED_DATA_STATUS = "dataBaseName";

    private final Context context;

    /**
     * The context is only kept here: a service builds this before it is attached.
     */
    public BroadcastNotifier(Context context) {
        this.context = context;
    }

    public void broadcastIntentWithState(String dataBaseName) {
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(EXTENDED_DATA_STATUS, dataBaseName);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
