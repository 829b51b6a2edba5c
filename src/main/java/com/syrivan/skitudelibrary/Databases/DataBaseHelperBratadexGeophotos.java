/*
 * Keeps one shared handle on a prebuilt geophotos SQLite database copied from the app assets on
 * first use, records photos and videos taken on the device, and passes the rows still to be sent
 * on for upload. Opening follows the same path as the other helpers: getInstance, then either open
 * the existing file or copy the asset and open it, with getMyDataBase reopening a null handle. The
 * rows chosen by QueryHelper.getNullUrlGeophotosQuery feed two consumers. getNotSynchroGeophotos
 * turns them into local TimelineItems, and uploadGeophotosInCue queues each one in UploadQueue.
 * updateGeophotoUrl later writes a url back by id. The public data methods are synchronized, so
 * they do not overlap on this instance.
 */
package com.syrivan.skitudelibrary.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Timeline.TimelineItem;
import com.syrivan.skitudelibrary.Utils.UploadQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DataBaseHelperBratadexGeophotos extends SQLiteOpenHelper {
    /**
     * These strings are stored on each TimelineItem through setType to tell videos from photos.
     */
    private static final String TYPE_FOTO = "foto";
    private static final String TYPE_VIDEO = "video";

    /**
     * Passed to SQLiteOpenHelper, so onUpgrade walks the schema forward only when the superclass
     * opens the file, that is, in the getReadableDatabase fallback of openDataBase.
     */
    private static final int DATABASE_VERSION = 5;
    private final String TAG = "Photos";
    private static String DB_PATH = "";
    private static String DB_NAME = "bratadex_geophoto";

    private SQLiteDatabase myDataBase;
    private static DataBaseHelperBratadexGeophotos BratadexGeophotosInstance;

    /**
     * Synchronized lazy singleton; the application context keeps the instance from holding an
     * activity.
     */
    public static synchronized DataBaseHelperBratadexGeophotos getInstance(Context context) {
        if (BratadexGeophotosInstance == null)
            BratadexGeophotosInstance = new DataBaseHelperBratadexGeophotos(context.getApplicationContext());
        return BratadexGeophotosInstance;
    }

    /**
     * Constructor. Uses the passed context to access the application assets and resources.
     *
     * @param context
     */
    private DataBaseHelperBratadexGeophotos(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        // Builds the folder path with a trailing slash so DB_PATH + DB_NAME is the database file.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        Log.i(TAG, "constructor");

        // A failed asset copy is only printed, leaving myDataBase null until getMyDataBase retries
        // openDataBase.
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
     * Reports whether sqlite_master lists a table with exactly this name.
     */
    public boolean existTableInBratadexGeophotosDatabase(String taula, Context context) {
        final SQLiteDatabase sqldb;
        boolean db = false;

        sqldb = getMyDataBase();

        // The name is bound as a parameter, so quotes in it cannot change the statement.
        final String SQL_STATEMENT = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";

        try {
            sqldb.beginTransaction();

            //Aixo ha de donar un cursor nomes amb el nom de les taules
            Cursor myCursorExistent;
            myCursorExistent = sqldb.rawQuery(SQL_STATEMENT, new String[]{taula});

            int count = myCursorExistent.getCount();
            // A match gives true; zero rows, or an exception caught below, gives false.
            if (count > 0) {
                db = true;
            }
            sqldb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqldb.endTransaction();
        }

        return db;
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        Log.i(TAG, "checkDataBase");

        // Tests only whether the file exists, so an existing file is never replaced by a newer
        // asset.
        File db = new File(DB_PATH + DB_NAME);
        return db.exists();
    }

    /**
     * Copies your own database to the system and then opens it.
     */
    private void createDataBase(Context c) throws IOException {

        Log.i(TAG, "createDataBase");
        // The copy has to finish before opening, so the handle sees the asset's tables.
        this.copyDataBase(c);
        this.openDataBase();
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
        // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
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
            // Opens read-write, creates the file when missing, and skips the localized collator
            // setup.
            myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLException e) {
            e.printStackTrace();
            // if openDatabase fails, fall back to getReadableDatabase
            myDataBase = this.getReadableDatabase();
        }
    }

    /**
     * Returns the held handle, or opens one when it is null; shares the instance lock with the
     * synchronized data methods.
     */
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
        // Closes this class's handle and then the superclass's handle.
        Log.i(TAG, "close");

        if (myDataBase != null)
            myDataBase.close();

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only logs; the tables come from the copied asset.
        Log.i(TAG, "onCreate (bratadex geophotos): getVersion is " + db.getVersion());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {

        Log.i(TAG, "onUpgrade (bratadex geophotos): The db needs upgrading. The current version is " + oldVersion + ". It will be upgraded to " + currentVersion);

        // The steps are chained ifs, and each one raises oldVersion, so one call runs every later
        // step. For example, a file at version 2 gets isVideo, then challenge_id, then timestamp
        // and time.
        if (oldVersion == 1) {
            //URL added
            db.execSQL("ALTER TABLE geophotos ADD COLUMN url TEXT;");

            oldVersion = 2;
            db.setVersion(DATABASE_VERSION);
        }

        if (oldVersion == 2) {
            db.execSQL("ALTER TABLE geophotos ADD COLUMN isVideo TEXT;");

            oldVersion = 3;
            db.setVersion(DATABASE_VERSION);
        }

        if (oldVersion == 3) {
            db.execSQL("ALTER TABLE geophotos ADD COLUMN challenge_id INTEGER;");
            oldVersion = 4;
            db.setVersion(oldVersion);
        }

        // This last step adds the timestamp and time columns that getNotSynchroGeophotos and
        // uploadGeophotosInCue read.
        if (oldVersion == 4) {
            db.execSQL("ALTER TABLE geophotos ADD COLUMN timestamp INTEGER;");
            db.execSQL("ALTER TABLE geophotos ADD COLUMN time TEXT;");
            db.setVersion(DATABASE_VERSION);

            Log.i(TAG, "onUpgrade (bratadex geophotos): Columns added");
        }
    }

    /**
     * Builds the items from the query rows and stamps each one with the given username rather than
     * a value from the row. It returns an empty list when no rows match or when an error is
     * caught.
     */
    public synchronized ArrayList<TimelineItem> getNotSynchroGeophotos(String username) {
        final SQLiteDatabase sqldb;
        sqldb = getMyDataBase();

        final String SQL_STATEMENT = QueryHelper.getNullUrlGeophotosQuery();

        final ArrayList<TimelineItem> localPhotos = new ArrayList<TimelineItem>();

        try {
            sqldb.beginTransaction();

            Cursor cursor = sqldb.rawQuery(SQL_STATEMENT, null);

            int count = cursor.getCount();

            if (count > 0) {
                // Moving to the first row after checking count > 0 means the do-while body always
                // starts on a valid row.
                cursor.moveToFirst();
                do {
                    TimelineItem i = new TimelineItem();
                    i.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    i.setImageUri(Uri.parse(cursor.getString(cursor.getColumnIndex("path"))));
                    i.setLayout("vertical");
                    i.setUserName(username);

                    double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    i.setLat(lat);
                    // Longitude is stored in a column named "long".
                    double lon = cursor.getDouble(cursor.getColumnIndex("long"));
                    i.setLon(lon);
                    // The timestamp column is read as an int.
                    i.setTimestamp(cursor.getInt(cursor.getColumnIndex("timestamp")));
                    i.setActivityName(cursor.getString(cursor.getColumnIndex("name")));
                    i.setIsLocal(true);
                    // Any non-null isVideo value marks a video. Even an empty string gives
                    // "video", and only SQL NULL gives "foto".
                    if(cursor.getString(cursor.getColumnIndex("isVideo")) != null){
                        i.setType(TYPE_VIDEO);
                    } else {
                        i.setType(TYPE_FOTO);
                    }
                    localPhotos.add(i);
                }
                while (cursor.moveToNext());
            }
            sqldb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqldb.inTransaction()) {
                sqldb.endTransaction();
            }
        }
        return localPhotos;
    }

    /**
     * Walks each row from the query, copies its columns into a string map, and queues one "photo"
     * operation per row. Nothing in the table is changed here.
     */
    public synchronized void uploadGeophotosInCue(Context context) {
        final SQLiteDatabase sqldb;
        sqldb = getMyDataBase();

        try {
            sqldb.beginTransaction();

            final String SQL_STATEMENT = QueryHelper.getNullUrlGeophotosQuery();

            Cursor myCursor = sqldb.rawQuery(SQL_STATEMENT, null);

            int count = myCursor.getCount();

            if (count > 0) {
                myCursor.moveToFirst();

                // isAfterLast ends the loop once moveToNext has passed the last row.
                while (!myCursor.isAfterLast()) {

                    String lat;
                    String lon;
                    String idtrack;
                    String date;
                    String id_resort;
                    String path;
                    String timestamp = "";
                    String name;
                    String time = "";
                    int challenge_id;
                    // timestamp and time are read only when the query returns those columns;
                    // otherwise they stay "" and are left out of the map.
                    if (myCursor.getColumnIndex("timestamp") != -1)
                        timestamp = myCursor.getString(myCursor.getColumnIndex("timestamp"));
                    if (myCursor.getColumnIndex("time") != -1)
                        time = myCursor.getString(myCursor.getColumnIndex("time"));
                    lat = myCursor.getString(myCursor.getColumnIndex("lat"));
                    lon = myCursor.getString(myCursor.getColumnIndex("long"));
                    idtrack = myCursor.getString(myCursor.getColumnIndex("id_track"));
                    date = myCursor.getString(myCursor.getColumnIndex("date"));
                    id_resort = myCursor.getString(myCursor.getColumnIndex("id_resort"));
                    path = myCursor.getString(myCursor.getColumnIndex("path"));
                    name = myCursor.getString(myCursor.getColumnIndex("name"));
                    // A challenge_id of 0 is treated as absent and not sent.
                    challenge_id = myCursor.getInt(myCursor.getColumnIndex("challenge_id"));
                    HashMap<String, String> photoData = new HashMap<String, String>();

                    photoData.put("id_resort", id_resort);
                    photoData.put("date", date);
                    photoData.put("path", path);
                    photoData.put("name", name);
                    photoData.put("id_track", idtrack);
                    photoData.put("lat", lat);
                    photoData.put("long", lon);
                    // The row's timestamp is sent under the key "app_timestamp", and only when it
                    // is non-empty.
                    if (timestamp != null && !timestamp.isEmpty()) photoData.put("app_timestamp", timestamp);
                    if (time != null && !time.isEmpty()) photoData.put("time", time);
                    if (challenge_id != 0)
                        photoData.put("challenge_id", String.valueOf(challenge_id));

                    Log.i("Tram", "Upload File " + myCursor.getPosition());
                    // The raw timestamp string is also passed on directly, and it can be "" when
                    // the column is absent.
                    UploadQueue.getInstance().addOperation(context, "photo", photoData, timestamp);

                    myCursor.moveToNext();
                }
            }
            sqldb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqldb.inTransaction()) {
                sqldb.endTransaction();
            }
        }
    }

    /**
     * Writes the url onto the row with the given id in one transaction; failures reach the caller
     * after rollback.
     */
    public synchronized void updateGeophotoUrl(String url_new, String id) {
        final SQLiteDatabase sqldb;
        sqldb = getMyDataBase();
        try {
            sqldb.beginTransaction();
            sqldb.execSQL(QueryHelper.UpdateUrlGeophotoWithId(url_new, id));
            sqldb.setTransactionSuccessful();
        } finally {
            if (sqldb.inTransaction()) {
                sqldb.endTransaction();
            }
        }
    }

    /**
     * Inserts one photo row. Failures are logged and swallowed, so callers get no signal that the
     * insert failed.
     */
    public synchronized void executeInsertQuery(long idPhoto, String namePhoto, String date, String time, long timestamp, int
            id_track, double lat, double lon, String path, String thumbnail, Context context) {
        final SQLiteDatabase sqldb;
        sqldb = getMyDataBase();
        try {
            sqldb.beginTransaction();
            sqldb.execSQL(QueryHelper.InsertImageIntoGeophotosDB(idPhoto, namePhoto, date, time, timestamp, id_track, lat, lon, path, thumbnail));
            sqldb.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("Tram","Insert query fail: " + e);
            e.printStackTrace();
        } finally {
            if (sqldb.inTransaction()) {
                sqldb.endTransaction();
            }
        }
    }

    /**
     * beginTransaction runs before the try. Unlike the photo insert, failures here reach the
     * caller after endTransaction rolls back.
     */
    public synchronized void executeInsertVideoQuery(long idVideo, String nameVideo, String date, String time, long timestamp, double lat, double lon, String path, Context context){
        final SQLiteDatabase sqldb = getMyDataBase();
        sqldb.beginTransaction();
        try {
            sqldb.execSQL(QueryHelper.InsertVideoIntoGeophotosDB(idVideo, nameVideo, date, time, timestamp, lat, lon, path));
            sqldb.setTransactionSuccessful();
        } finally {
            sqldb.endTransaction();
        }
    }
}
