// Stand-in for the Facebook SDK (an ad/analytics SDK that needs a Facebook app id and the network): app events go nowhere.
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
