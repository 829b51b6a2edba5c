package com.syrivan.skitudelibrary.Navigator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Waiting for issue 10: stands in for the navigator's service so that the start path runs; that
 * issue replaces it.
 */
public class NavigatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
