package com.syrivan.skitudelibrary.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelperBratadexTrackTypes extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 2;

    private static String DB_PATH = "";
    private static String DB_NAME = "bratadex_track_types";
    private final String TAG = "DataBaseTrackTypes";
    private SQLiteDatabase myDataBase;
    private static DataBaseHelperBratadexTrackTypes TrackTypesInstance;

    public static synchronized DataBaseHelperBratadexTrackTypes getInstance(Context context) {
        if (TrackTypesInstance == null)
            TrackTypesInstance = new DataBaseHelperBratadexTrackTypes(context.getApplicationContext());
        return TrackTypesInstance;
    }

    /**
     * Constructor. Uses the passed context to access the application assets and resources.
     *
     * @param context
     */
    private DataBaseHelperBratadexTrackTypes(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        Log.i(TAG, "constructor");

        if (checkDataBase()) {
            openDataBase();
        } else {
            try {
                this.createDataBase(context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        Log.i(TAG, "checkDataBase");

        File db = new File(DB_PATH + DB_NAME);
        return db.exists();
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    private void createDataBase(Context c) throws IOException {

        Log.i(TAG, "createDataBase");
        this.openDataBase();
        this.copyDataBase(c);
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     */
    private void copyDataBase(Context c) throws IOException {

        Log.i(TAG, "copyDataBase");
        //Open your local db as the input stream
        InputStream myInput = c.getAssets().open(DB_NAME);
        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the inputfile to the outputfile
        Log.i(TAG, "Copying the tracking database to " + outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public void openDataBase() {
        Log.i(TAG, "openDataBase");
        //Open the database
        String myPath = DB_PATH + DB_NAME;

        try {
            myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLException e) {
            e.printStackTrace();
            // if openDatabase fails, fall back to getReadableDatabase
            myDataBase = this.getReadableDatabase();
        }
    }

    private synchronized SQLiteDatabase getMyDataBase() {
        if (myDataBase != null) {
            return myDataBase;
        } else {
            openDataBase();
            return myDataBase;
        }
    }

    @Override
    public synchronized void close() {

        Log.i(TAG, "close");

        if (myDataBase != null)
            myDataBase.close();

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("TrackTypes", "onCreate (bratadex DataBaseHelperBratadexTrackTypes): The current tracking db version, acording to version is " + db.getVersion());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
    }

    public String getLayoutType(String trackType) {
        final SQLiteDatabase sqldb;
        sqldb = getMyDataBase();


        final String SQL_STATEMENT = "SELECT * FROM track_types WHERE name = ?";

        String layoutType = "";

        Cursor cursor;
        try {
            sqldb.beginTransaction();
            cursor = sqldb.rawQuery(SQL_STATEMENT, new String[]{trackType});

            int count = cursor.getCount();

            if (count > 0) {
                cursor.moveToFirst();
                do {
                    layoutType = cursor.getString(cursor.getColumnIndex("layout"));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
            sqldb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqldb.inTransaction()) {
                sqldb.endTransaction();
            }
        }
        return layoutType;
    }


}
