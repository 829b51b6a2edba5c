package com.syrivan.skitudelibrary.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.io.File;
import java.util.HashMap;

/**
 * Texts that come with the data rather than with the app (snow report labels, ranking
 * categories), per language. Downloaded from the server.
 */
public class DataBaseHelperStrings extends SQLiteOpenHelper {

    private static final String DB_NAME = "Strings.db";
    private static final String DB_URL = "https://data.resortapp.example/strings/db/Strings.db.zip";
    private static final String TAG = "Strings";
    private static DataBaseHelperStrings StringsInstance;
    private final File dbFile;

    private DataBaseHelperStrings(Context context) {
        super(context, DB_NAME, null, 1);
        dbFile = context.getDatabasePath(DB_NAME);
    }

    public static synchronized DataBaseHelperStrings getInstance(Context context) {
        if (StringsInstance == null)
            StringsInstance = new DataBaseHelperStrings(context.getApplicationContext());
        return StringsInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables come with the downloaded database.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /* Descarrega la base de dades del servidor i substitueix l'actual; si falla es queda l'actual */
    public synchronized void unzipDB() {
        File download = new File(dbFile.getPath() + ".download");
        if (HTTPFunctions.makeGetUrlRequestUnzipFile(DB_URL, download)) {
            close();
            if (!download.renameTo(dbFile)) Log.i(TAG, "Could not replace " + dbFile);
        }
    }

    /**
     * Puts every text of the app's language into the map (key to text), making the map when it
     * is null.
     */
    public synchronized HashMap<String, String> getBratadexStrings(Context context, HashMap<String, String> strings) {
        if (strings == null) strings = new HashMap<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor table = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='bratadex_strings'", null);
        boolean exists = table.getCount() > 0;
        table.close();
        if (!exists) return strings;
        String lang = Utils.getLang(context);
        Cursor cursor = db.rawQuery(QueryHelper.getBratadexStringsQuery(), null);
        while (cursor.moveToNext()) {
            if (lang.equals(cursor.getString(cursor.getColumnIndex("lang"))))
                strings.put(cursor.getString(cursor.getColumnIndex("key")), cursor.getString(cursor.getColumnIndex("value")));
        }
        cursor.close();
        return strings;
    }
}
