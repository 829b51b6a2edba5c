package com.syrivan.skitudelibrary.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.HashMap;

/**
 * Texts that come with the data rather than with the app (snow report labels, ranking
 * categories), per language. Downloaded from the server.
 */
public class DataBaseHelperStrings extends DownloadedDataBase {

    private static final String DB_NAME = "Strings.db";
    private static final String DB_URL = "https://data.resortapp.example/strings/db/Strings.db.zip";
    private static DataBaseHelperStrings StringsInstance;

    private DataBaseHelperStrings(Context context) {
        super(context, DB_NAME, "Strings");
    }

    public static synchronized DataBaseHelperStrings getInstance(Context context) {
        if (StringsInstance == null)
            StringsInstance = new DataBaseHelperStrings(context.getApplicationContext());
        return StringsInstance;
    }

    /* Descarrega la base de dades del servidor i substitueix l'actual */
    public synchronized void unzipDB() {
        replaceWithDownload(DB_URL);
    }

    /**
     * Puts every text of the app's language into the map (key to text), making the map when it
     * is null.
     */
    public synchronized HashMap<String, String> getBratadexStrings(Context context, HashMap<String, String> strings) {
        if (strings == null) strings = new HashMap<>();
        if (!existTable("bratadex_strings")) return strings;
        SQLiteDatabase db = getMyDataBase();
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
