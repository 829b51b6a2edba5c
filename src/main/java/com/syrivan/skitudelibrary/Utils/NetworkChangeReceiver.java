/*
 * Reacts to connectivity-change broadcasts by asking the application singleton to start its upload
 * queue whenever the connection status is non-zero.
 */
package com.syrivan.skitudelibrary.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrivan.skitudelibrary.BratadexApplication;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The status is read before the action is checked, so it is computed for every broadcast.
        final int status = Connections.getConnectivityStatusString(context);
        // Broadcasts with any other action are ignored.
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            // 0 means no connection
            if (status != 0) {
                BratadexApplication.getInstance().startUploadQueueIfNeeded();
            }
        }
    }
}
