/*
 * Keeps one instance of the resorts SQLite file, downloading it again only when the server's
 * version text is newer than the one the caller passes in. Lookups by id copy a resort's name,
 * position and avatar into preferences, global values or timeline items. getCountries builds
 * country pickers with resort counts. getAllResorts fills the cached list that getResorts returns,
 * and a successful download empties that list.
 */
package com.syrivan.skitudelibrary.Databases;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Picker.ItemPicker;
import com.syrivan.skitudelibrary.Picker.ResortProper;
import com.syrivan.skitudelibrary.Picker.ResortProperComparator;
import com.syrivan.skitudelibrary.Timeline.TimelineItem;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The resorts of every country (Resorts_data) and the countries, downloaded from the server when
 * it has a newer version.
 */
public class DataBaseHelperBratadexData extends DownloadedDataBase {

    private static final String DB_NAME = "BratadexData.db";
    private static final String DB_URL = "https://data.resortapp.example/bratadexdata/db/BratadexData.db.zip";
    private static final String VERSION_URL = "https://data.resortapp.example/bratadexdata/version.php";
    private static DataBaseHelperBratadexData BratadexDataInstance;
    /**
     * The application context from getInstance, used for the version request and for storing the
     * version after a download.
     */
    private final Context context;
    /**
     * Filled by getAllResorts and emptied after each successful download.
     */
    private ArrayList<ResortProper> resorts = new ArrayList<>();

    private DataBaseHelperBratadexData(Context context) {
        super(context, DB_NAME, "BratadexData");
        this.context = context;
    }

    public static synchronized DataBaseHelperBratadexData getInstance(Context context) {
        if (BratadexDataInstance == null)
            BratadexDataInstance = new DataBaseHelperBratadexData(context.getApplicationContext());
        return BratadexDataInstance;
    }

    public synchronized boolean existTableInBratadexData(String taula) {
        return existTable(taula);
    }

    /**
     * Downloads the resorts database when the server's version is newer than currentVersion (or
     * there is none yet), and stores the new version in "resorts_db_version".
     */
    public synchronized void downloadAndUnzipDataBase(String currentVersion) {
        // A null answer leaves the current file and stored version untouched.
        String serverVersion = HTTPFunctions.makePostUrlRequest(VERSION_URL, null, context);
        if (serverVersion == null) return;
        // Trimmed so whitespace or a trailing newline in the reply does not break number parsing.
        serverVersion = serverVersion.trim();
        // With no Resorts_data table the file is downloaded whatever the versions say. Otherwise
        // only a newer server version triggers a download.
        if (existTableInBratadexData("Resorts_data") && !isNewer(serverVersion, currentVersion)) return;
        // The version is stored only after a successful replacement, so a failed download keeps
        // the old version stored.
        if (replaceWithDownload(DB_URL)) {
            resorts = new ArrayList<>();
            SharedPreferencesHelper.getInstance(context).getEditor().putString("resorts_db_version", serverVersion).apply();
        }
    }

    /* "1.10" is newer than "1.9"; a text that is no version is never newer */
    static boolean isNewer(String version, String than) {
        String[] a = version.split("\\.");
        String[] b = than.split("\\.");
        try {
            // Compares part by part, treating missing parts as 0. For example, "1.10" against
            // "1.9" compares 10 with 9 and returns true, while "2.0" against "2" ties to the end
            // and returns false.
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int x = i < a.length ? Integer.parseInt(a[i]) : 0;
                int y = i < b.length ? Integer.parseInt(b[i]) : 0;
                if (x != y) return x > y;
            }
        } catch (NumberFormatException e) {
            // A part that is not a whole number in either text gives false, so an empty current
            // version is never older.
            return false;
        }
        return false;
    }

    /**
     * Stores the position of the current resort as "resortLat" / "resortLng", and its name as "nameResort".
     */
    public synchronized void getResortCoordinates(Context context) {
        if (!existTableInBratadexData("Resorts_data")) return;
        Cursor cursor = getMyDataBase().rawQuery("SELECT lat, lng, name FROM Resorts_data WHERE _id = ?",
                new String[]{String.valueOf(Globalvariables.getidLauncher())});
        if (cursor.moveToFirst()) {
            // commit writes synchronously, so the values are on disk when the method returns. When
            // no row matches, nothing is written.
            SharedPreferencesHelper.getInstance(context).getEditor()
                    .putString("resortLat", String.valueOf(cursor.getDouble(0)))
                    .putString("resortLng", String.valueOf(cursor.getDouble(1)))
                    .putString("nameResort", cursor.getString(2)).commit();
        }
        cursor.close();
    }

    /**
     * Gives the timeline item its resort's name and country, from its resort id.
     */
    public synchronized void setResortOf(TimelineItem item) {
        if (!existTableInBratadexData("Resorts_data")) return;
        Cursor cursor = getMyDataBase().rawQuery("SELECT name, country FROM Resorts_data WHERE _id = ?",
                new String[]{String.valueOf(item.getResort_id())});
        if (cursor.moveToFirst()) {
            // When no row matches, the item keeps its earlier name and country.
            item.setResortName(cursor.getString(0));
            item.setCountry(cursor.getString(1));
        }
        cursor.close();
    }

    /**
     * Makes the resort the current one: its id, name, avatar and position.
     */
    public synchronized void getResortwithId(int idResort, Context context) {
        if (!existTableInBratadexData("Resorts_data")) return;
        Cursor cursor = getMyDataBase().rawQuery("SELECT * FROM Resorts_data WHERE _id = ?", new String[]{String.valueOf(idResort)});
        // An unknown id changes nothing, in the global values or in the preferences.
        if (cursor.moveToFirst()) {
            String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
            // Updates both the in-memory globals and the stored preferences.
            Globalvariables.setidLauncher(idResort);
            Globalvariables.setAvatarResort_url(avatar);
            SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(context).getEditor();
            editor.putInt("idLauncher", idResort);
            editor.putString("nameResort", cursor.getString(cursor.getColumnIndex("name")));
            editor.putString("resortAvatarUrl", avatar);
            editor.putString("resortLat", String.valueOf(cursor.getDouble(cursor.getColumnIndex("lat"))));
            editor.putString("resortLng", String.valueOf(cursor.getDouble(cursor.getColumnIndex("lng"))));
            editor.commit();
        }
        cursor.close();
    }

    /**
     * @return the countries that have resorts open in the season, with their number of resorts
     */
    public synchronized ArrayList<ItemPicker> getCountries(String seasonMode, Activity activity) {
        ArrayList<ItemPicker> countries = new ArrayList<>();
        if (!existTableInBratadexData("countries")) return countries;
        // Counts, for each country, its resorts whose timeofyear is the season, "always" or NULL.
        // The inner join leaves out countries with no such resort.
        Cursor cursor = getMyDataBase().rawQuery("SELECT c._id, c.name, c.flag, COUNT(r._id) FROM countries c JOIN Resorts_data r ON r.country_id = c._id"
                + " WHERE r.timeofyear IN (?, 'always') OR r.timeofyear IS NULL GROUP BY c._id ORDER BY c.name", new String[]{seasonMode});
        while (cursor.moveToNext()) {
            // The flag column holds a drawable name; getIdentifier returns 0 when no drawable has
            // that name.
            int flag = activity.getResources().getIdentifier(cursor.getString(2), "drawable", activity.getPackageName());
            countries.add(new ItemPicker(cursor.getInt(0), cursor.getString(1),
                    cursor.getInt(3) + " " + activity.getString(com.syrivan.skitudelibrary.R.string.LAB_RESORTS).toLowerCase(), flag));
        }
        cursor.close();
        return countries;
    }

    /**
     * @return the resorts loaded by getAllResorts
     */
    public ArrayList<ResortProper> getResorts() {
        return resorts;
    }

    /**
     * Loads every resort, with its distance from the location when there is one, nearest first.
     */
    public synchronized void getAllResorts(Location location, Activity activity) {
        ArrayList<ResortProper> all = new ArrayList<>();
        if (existTableInBratadexData("Resorts_data")) {
            Cursor cursor = getMyDataBase().rawQuery("SELECT * FROM Resorts_data ORDER BY name", null);
            while (cursor.moveToNext()) {
                double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                // Without a location every distance is Integer.MAX_VALUE. Otherwise the distance
                // is capped at Integer.MAX_VALUE before the int cast.
                int distance = location == null ? Integer.MAX_VALUE
                        : (int) Math.min(Integer.MAX_VALUE, Utils.distanceBetween(location.getLatitude(), location.getLongitude(), lat, lng));
                all.add(new ResortProper(activity, cursor.getInt(cursor.getColumnIndex("_id")), name, distance, lat, lng,
                        cursor.getString(cursor.getColumnIndex("avatar")), cursor.getString(cursor.getColumnIndex("country")),
                        Utils.removeDiacriticalMarks(name)));
            }
            cursor.close();
        }
        // Collections.sort is stable, so resorts that the comparator ties keep the name order from
        // the query.
        Collections.sort(all, new ResortProperComparator());
        // The cached list is swapped only once it is complete, so getResorts, which is not
        // synchronized, never sees a half-filled list. A missing table leaves it empty.
        resorts = all;
    }

    /**
     * @return the ids of this app's resorts (id_resorts_array of the launcher config, else the
     * app's own resort)
     */
    public ArrayList<Integer> getIdsArray() {
        ArrayList<Integer> ids = new ArrayList<>();
        // Splits the ids on commas and skips blank parts, so " 12, ,34" gives [12, 34]. A part
        // that is not a number throws NumberFormatException.
        for (String id : Globalvariables.getIdResortsArray().split(",")) {
            if (!id.trim().isEmpty()) ids.add(Integer.valueOf(id.trim()));
        }
        // With no ids listed, the list holds only the launcher's resort.
        if (ids.isEmpty()) ids.add(Globalvariables.getidLauncher());
        return ids;
    }
}
