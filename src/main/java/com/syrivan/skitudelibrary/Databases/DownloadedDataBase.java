package com.syrivan.skitudelibrary.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syrivan.skitudelibrary.Utils.HTTPFunctions;

import java.io.File;

/**
 * A database that comes whole from the app's server: its tables are the downloaded ones, and each
 * download replaces it.
 */
public abstract class DownloadedDataBase extends SQLiteOpenHelper {

    private final String tag;
    private final File dbFile;

    DownloadedDataBase(Context context, String name, String tag) {
        super(context, name, null, 1);
        this.tag = tag;
        dbFile = context.getDatabasePath(name);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables come with the downloaded database.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    protected synchronized SQLiteDatabase getMyDataBase() {
        return getWritableDatabase();
    }

    protected synchronized boolean existTable(String table) {
        Cursor cursor = getMyDataBase().rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /* Descarrega la base de dades del servidor i substitueix l'actual; si falla es queda l'actual */
    protected synchronized boolean replaceWithDownload(String url) {
        File download = new File(dbFile.getPath() + ".download");
        if (!HTTPFunctions.makeGetUrlRequestUnzipFile(url, download)) return false;
        close();
        if (download.renameTo(dbFile)) return true;
        Log.i(tag, "Could not replace " + dbFile);
        return false;
    }
}
