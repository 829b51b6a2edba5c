// Stand-in for Google Analytics (an analytics service, not reachable here): accepts hits and drops them.
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {
    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
