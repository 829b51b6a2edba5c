/*
 * On broadcast, it starts NavigatorService with an intent carrying the extra order "stop", then
 * posts NotificationStop(0) on the default EventBus for its subscribers.
 */
package com.syrivan.skitudelibrary.Navigator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public class StopNavigatorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {


        Log.i("Navigator", "OnReceive called");
        Intent svc = new Intent(context, NavigatorService.class);
        svc.putExtra("order","stop");
        context.startService(svc);

        EventBus.getDefault().post(new NavigatorEvents.NotificationStop(0));

    }

}
