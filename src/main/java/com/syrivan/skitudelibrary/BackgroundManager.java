/*
 * Counts the app's started activities to tell listeners when the app moves between foreground and
 * background. get builds the single instance on first use and registers it for the application's
 * lifecycle callbacks. Counting therefore begins only then, and activities started earlier are
 * never seen. Listeners are called in the order they registered.
 */
package com.syrivan.skitudelibrary;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities and tells its listeners when the app comes to the foreground (the
 * first activity starts) or goes to the background (the last one stops).
 */
public class BackgroundManager implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static BackgroundManager instance;
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Activities between onStart and onStop: going from 0 to 1 means foreground, and going from 1
     * to 0 means background.
     */
    private int startedActivities;

    public static synchronized BackgroundManager get() {
        if (instance == null) {
            instance = new BackgroundManager();
            BratadexApplication.getInstance().registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void registerListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment tests the old value, so only the step from 0 to 1 fires. Looping over a
        // copy lets a listener register another listener during the callback without a
        // ConcurrentModificationException.
        if (startedActivities++ == 0)
            for (Listener listener : new ArrayList<>(listeners)) listener.onBecameForeground();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when a stop arrives for an activity whose
        // start was never counted. Only the step from 1 to 0 fires.
        if (startedActivities > 0 && --startedActivities == 0)
            for (Listener listener : new ArrayList<>(listeners)) listener.onBecameBackground();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
