/*
 * Hands incoming GCM broadcasts to the intent service whose fully qualified class name is returned
 * here.
 */
package com.syrivan.skitudelibrary;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class BratadexPushBroadcastReceiver extends GCMBroadcastReceiver {

    @Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.syrivan.skitudelibrary.GCMIntentService";
	}
}
