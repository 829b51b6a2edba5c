/*
 * Wraps one private SharedPreferences file behind a lazily created process-wide instance. The
 * getters return the stored value or the given default. Writes go through getEditor or getSP.
 */
package com.syrivan.skitudelibrary.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences file (account, resort, push and sync state), apart from the default
 * preferences that hold the user's settings.
 */
public class SharedPreferencesHelper {

    private static final String PREFERENCES_NAME = "bratadex_preferences";
    private static SharedPreferencesHelper instance;
    private final SharedPreferences sp;

    private SharedPreferencesHelper(Context context) {
        sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesHelper getInstance(Context context) {
        // The instance keeps the application context, so a caller passing an activity does not tie
        // it to that activity.
        if (instance == null)
            instance = new SharedPreferencesHelper(context.getApplicationContext());
        return instance;
    }

    public SharedPreferences getSP() {
        return sp;
    }

    public SharedPreferences.Editor getEditor() {
        // Every call returns a fresh editor; its changes stay unsaved until apply or commit is
        // called on that same editor.
        return sp.edit();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }
}
