package com.syrivan.skitudelibrary;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.rules.ExternalResource;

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

    private static final String[] SINGLETONS = {
            "Databases.DataBaseHelperBratadexRTDATA", "Databases.DataBaseHelperAppData", "Databases.DataBaseHelperStrings",
            "Databases.DataBaseHelperBratadexPois_Dynamic", "Databases.DataBaseHelperBratadexData", "Databases.DataBaseHelperBratadexTracking",
            "Databases.DataBaseHelperBratadexFF", "Databases.DataBaseHelperBratadexGeophotos", "Databases.DataBaseHelperBratadexTrackTypes",
            "Databases.DataBaseHelperFavResorts", "Databases.DataBaseHelperPoisNotification", "Helpers.SharedPreferencesHelper",
            "Helpers.VolleyHelper", "BackgroundManager", "Utils.UploadQueue"};

    /** Forgets every singleton of the app, so the next test's Application makes its own. */
    public static void reset() throws Exception {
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
