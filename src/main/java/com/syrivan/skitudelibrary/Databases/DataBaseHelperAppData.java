/*
 * Gives single-instance access to the shared app-data SQLite file. unzipDB replaces the file from
 * the server. The readers turn rows into global values, preferences, challenges and banners. The
 * public methods that touch the file are synchronized on the instance, so a refresh and a query
 * never overlap. The metadata and challenge readers check that their table exists and return empty
 * or null results when it is missing.
 */
package com.syrivan.skitudelibrary.Databases;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.syrivan.skitudelibrary.BannerWidget.BannerItem;
import com.syrivan.skitudelibrary.Challenges.ChallengeItem;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's data shared by every resort: challenges, pages, urls, banners and the app metadata
 * (usage conditions, app versions, service ids and feature flags). Downloaded from the server.
 */
public class DataBaseHelperAppData extends DownloadedDataBase {

    private static final String DB_NAME = "AppData.db";
    private static final String DB_URL = "https://data.resortapp.example/appdata/db/AppData.db.zip";
    /**
     * Built from the application context, so the instance never holds an activity.
     */
    private static DataBaseHelperAppData AppDataInstance;
    /**
     * True while unzipDB runs. isDownloading is not synchronized, so it can be polled while the
     * download holds the lock.
     */
    private boolean isDownloading = false;

    private DataBaseHelperAppData(Context context) {
        super(context, DB_NAME, "AppData");
    }

    public static synchronized DataBaseHelperAppData getInstance(Context context) {
        if (AppDataInstance == null)
            AppDataInstance = new DataBaseHelperAppData(context.getApplicationContext());
        return AppDataInstance;
    }

    /* Metode comprova si existeix una taula a l'AppData */
    public synchronized boolean existTableInAppData(String taula) {
        return existTable(taula);
    }

    /* Descarrega la base de dades del servidor i substitueix l'actual */
    public synchronized void unzipDB(Context context) {
        isDownloading = true;
        replaceWithDownload(DB_URL);
        isDownloading = false;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * Reads the app metadata: the usage conditions (which must be shown again when their id
     * differs from the accepted one), the app versions and the ids of the app's services.
     */
    public synchronized void getMetadataInfo(Context context) {
        HashMap<String, String> metadata = readMetadata();
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);
        SharedPreferences.Editor editor = prefs.getEditor();
        // Pairs of metadata key and preference key. Only keys present in the metadata overwrite a
        // preference, so a missing key keeps the stored value rather than clearing it.
        String[][] keys = {{"usage_conditions_app_url", "usageConditionsAppURL"}, {"usage_conditions_bratadex_url", "usageConditionsBratadexURL"},
                {"minVersion_android", "minVersion_android"}, {"currentVersion_android", "currentVersion_android"},
                {"linkGooglePlay", "linkGooglePlay"}, {"id_google_analytics", "id_google_analytics"}, {"id_push_android", "id_push_android"}};
        for (String[] key : keys)
            if (metadata.containsKey(key[0])) editor.putString(key[1], metadata.get(key[0]));
        editor.apply();

        // A missing id becomes "" through value.
        String appConditionsId = value(metadata, "usage_conditions_app_id");
        String bratadexConditionsId = value(metadata, "usage_conditions_bratadex_id");
        Globalvariables.setAppUsageConditionsId(appConditionsId);
        Globalvariables.setBratadexUsageConditionsId(bratadexConditionsId);
        // The conditions must be shown when the server gives an id that differs from the stored
        // accepted one. For example, server "7" with stored "6" shows them, and a server id of ""
        // never does.
        Globalvariables.setMustShowAppUsageConditions(!appConditionsId.isEmpty()
                && !appConditionsId.equals(prefs.getString("usageConditionsAppId", "")));
        Globalvariables.setMustShowBratadexUsageConditions(!bratadexConditionsId.isEmpty()
                && !bratadexConditionsId.equals(prefs.getString("usageConditionsBratadexId", "")));
    }

    /**
     * Reads the app's feature flags: virtual races, promotions on login and active challenges.
     */
    public synchronized void getAppFlags(Context context) {
        HashMap<String, String> metadata = readMetadata();
        // parseBoolean is true only for "true" in any letter case. Any other text, a missing key
        // included, gives false.
        Globalvariables.setHasVirtualRaces(Boolean.parseBoolean(value(metadata, "has_virtual_races")));
        Globalvariables.setOpenPromosOnLogin(Boolean.parseBoolean(value(metadata, "open_promos_on_login")));
        boolean activeChallenges = false;
        if (existTableInAppData("bratadex_challenges")) {
            Cursor cursor = getMyDataBase().rawQuery(QueryHelper.getCountActiveChallengesQuery(), null);
            // Active only when the count in the query's first column is above zero. Without the
            // table the flag is false.
            activeChallenges = cursor.moveToFirst() && cursor.getInt(0) > 0;
            cursor.close();
        }
        Globalvariables.setExistActiveChallenges(activeChallenges);
    }

    /**
     * @return the challenge in the language, or null when there is none
     */
    public synchronized ChallengeItem getPushChallenge(int id, String lang) {
        // Returns null both when the table is missing and when no row matches.
        if (!existTableInAppData("bratadex_challenges")) return null;
        return readChallenge(getMyDataBase().rawQuery("SELECT * FROM bratadex_challenges WHERE language = ? AND id = ?",
                new String[]{lang, String.valueOf(id)}));
    }

    /**
     * @return the challenge whose QR code was scanned, or null when no challenge has that code
     */
    public synchronized ChallengeItem getQrChallengeItemFromDB(String qrCode, Context context) {
        if (qrCode == null || !existTableInAppData("bratadex_challenges")) return null;
        // The language comes from Utils.getLang, so a code whose challenge exists only in another
        // language finds nothing.
        return readChallenge(getMyDataBase().rawQuery("SELECT * FROM bratadex_challenges WHERE qr_code = ? AND language = ?",
                new String[]{qrCode, Utils.getLang(context)}));
    }

    /**
     * @return the banners in the language for the profile (or for every profile)
     */
    public synchronized ArrayList<BannerItem> getBanners(String lang, String profileKey) {
        ArrayList<BannerItem> banners = new ArrayList<>();
        // Rows with an empty or NULL profile apply to every profile, and position sets the display
        // order.
        Cursor cursor = getMyDataBase().rawQuery("SELECT * FROM banners WHERE language = ? AND (profile = ? OR profile = '' OR profile IS NULL) ORDER BY position",
                new String[]{lang, profileKey});
        while (cursor.moveToNext()) {
            // show_in_app must be exactly 1 for the in-app flag; any other value gives false.
            banners.add(new BannerItem(cursor.getString(cursor.getColumnIndex("image")), cursor.getString(cursor.getColumnIndex("url")),
                    cursor.getInt(cursor.getColumnIndex("show_in_app")) == 1));
        }
        cursor.close();
        return banners;
    }

    /**
     * Loads the whole key/value table into a map. Without the table the map is empty, so callers
     * fall back to their defaults. A repeated key keeps the last row read.
     */
    private HashMap<String, String> readMetadata() {
        HashMap<String, String> metadata = new HashMap<>();
        if (!existTableInAppData("metadata")) return metadata;
        Cursor cursor = getMyDataBase().rawQuery("SELECT key, value FROM metadata", null);
        while (cursor.moveToNext()) metadata.put(cursor.getString(0), cursor.getString(1));
        cursor.close();
        return metadata;
    }

    /**
     * Turns a missing key into "", so callers can use isEmpty or equals without a null check.
     */
    private static String value(HashMap<String, String> metadata, String key) {
        String value = metadata.get(key);
        return value != null ? value : "";
    }

    /**
     * Builds an item from the first row only and closes the cursor in every case, returning null
     * when there is no row.
     */
    private static ChallengeItem readChallenge(Cursor cursor) {
        try {
            if (!cursor.moveToFirst()) return null;
            // A publish_result of 1 becomes haveRankings.
            ChallengeItem challenge = new ChallengeItem(cursor.getInt(cursor.getColumnIndex("id")), cursor.getInt(cursor.getColumnIndex("id_resort")),
                    text(cursor, "title"), text(cursor, "startdate"), text(cursor, "enddate"), text(cursor, "type"), text(cursor, "photo"),
                    text(cursor, "thumbnail"), text(cursor, "status"), text(cursor, "shortdescription"), text(cursor, "sponsor"),
                    text(cursor, "prize"), text(cursor, "place"), text(cursor, "description"), text(cursor, "participants"),
                    text(cursor, "language"), cursor.getInt(cursor.getColumnIndex("publish_result")) == 1);
            challenge.setActivity(text(cursor, "activity"));
            // sponsored is read as text, and only "1" counts as true.
            challenge.setSponsored("1".equals(text(cursor, "sponsored")));
            challenge.setSponsorLink(text(cursor, "sponsor_link"));
            return challenge;
        } finally {
            cursor.close();
        }
    }

    private static String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value != null ? value : "";
    }
}
