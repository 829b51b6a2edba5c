package com.syrivan.skitudelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.bratadex.PortePuymorens.CoorpMainActivity;
import com.bratadex.PortePuymorens.CoorpSplashActivity;
import com.syrivan.skitudelibrary.Databases.DataBaseDownloaderService;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ResortServer;

/**
 * Test helpers: the app's server stand-in, started for a test class and stopped after it, and a
 * reset of the app's singletons, which outlive the Application that Robolectric makes anew for
 * every test.
 */
public final class TestApp {

    private TestApp() {
    }

    /** A class rule that runs the server stand-in for the class's tests. */
    public static ExternalResource server() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                ResortServer.start();
            }

            @Override
            protected void after() {
                ResortServer.stop();
            }
        };
    }

    public static ResortServer running() throws Exception {
        return ResortServer.start();
    }

    /**
     * A later run of the app: the databases are synchronized, the welcome was seen, and the splash
     * opens the main screen.
     */
    public static CoorpMainActivity mainScreen() {
        return mainScreen(null);
    }

    /** The same, with the main screen launched for an action (as the tracking notification does). */
    public static CoorpMainActivity mainScreen(String action) {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildIntentService(DataBaseDownloaderService.class, new Intent(app, DataBaseDownloaderService.class).putExtra("orderId", 0))
                .create().handleIntent();
        SharedPreferencesHelper.getInstance(app).getEditor().putBoolean("first_time_run", false).commit();
        CoorpSplashActivity splash = Robolectric.buildActivity(CoorpSplashActivity.class).setup().get();
        idle(2100);
        Intent next = shadowOf(splash).getNextStartedActivity().setAction(action);
        CoorpMainActivity main = Robolectric.buildActivity(CoorpMainActivity.class, next).setup().get();
        idle(500);
        return main;
    }

    /** Runs the main looper, and lets background work go on, until the condition holds (at most 20 s). */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(50);
        }
    }

    /**
     * Runs the main looper for the given time, then until the loaders' background queries (the
     * AsyncTask pool) are done and their results delivered (at most 10 s).
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 400; i++) {
            boolean busy = pool.getTaskCount() > pool.getCompletedTaskCount();
            shadowOf(Looper.getMainLooper()).idle();
            if (!busy && pool.getTaskCount() == pool.getCompletedTaskCount()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static final String[] SINGLETONS = {
            "Databases.DataBaseHelperBratadexRTDATA", "Databases.DataBaseHelperAppData", "Databases.DataBaseHelperStrings",
            "Databases.DataBaseHelperBratadexPois_Dynamic", "Databases.DataBaseHelperBratadexData", "Databases.DataBaseHelperBratadexTracking",
            "Databases.DataBaseHelperBratadexFF", "Databases.DataBaseHelperBratadexGeophotos", "Databases.DataBaseHelperBratadexTrackTypes",
            "Databases.DataBaseHelperFavResorts", "Databases.DataBaseHelperPoisNotification", "Helpers.SharedPreferencesHelper",
            "Helpers.VolleyHelper", "BackgroundManager", "Utils.UploadQueue"};

    /** Forgets every singleton of the app, so the next test's Application makes its own. */
    public static void reset() throws Exception {
        for (String name : new String[]{"previousPoints", "bestUncertainPoint", "consecutiveUncertainPoints"}) {
            Field field = Class.forName("com.syrivan.skitudelibrary.TrackingTypes.Point").getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("previousPoints") ? new java.util.LinkedList<>() : name.equals("bestUncertainPoint") ? null : 0);
        }
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName("com.syrivan.skitudelibrary." + name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
