/*
 * Keeps one shared handle on a prebuilt SQLite contacts database, copying it out of the app assets
 * the first time, then answers contact lookups and writes against it. getInstance builds the
 * single helper. Its constructor either opens the file already in the app database folder or
 * copies the asset there and opens it. Every query method goes through getMyDataBase, which
 * reopens the handle when it is null, and runs its read or write inside its own transaction on
 * that shared handle. The SQL for the pending check, inserts, updates and deletes comes from
 * QueryHelper.
 */
package com.syrivan.skitudelibrary.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syrivan.skitudelibrary.Helpers.QueryHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelperBratadexFF extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper, so onUpgrade only runs when the superclass itself opens the
     * file, which here happens only in the getReadableDatabase fallback of openDataBase.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Filled in by the constructor; checkDataBase, copyDataBase and openDataBase all build the
     * file path from it, so they need the constructor to have run first.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "bratadex_ff";
    private final String TAG = "FF";
    private SQLiteDatabase myDataBase;
    private static DataBaseHelperBratadexFF BratadexFFInstance;

    /**
     * Synchronized so two threads cannot both build a helper; keeping the application context
     * stops the instance from holding the caller's activity.
     */
    public static synchronized DataBaseHelperBratadexFF getInstance(Context context) {
        if (BratadexFFInstance == null)
            BratadexFFInstance = new DataBaseHelperBratadexFF(context.getApplicationContext());
        return BratadexFFInstance;
    }

    /**
     * Constructor. Uses the passed context to access the application assets and resources.
     *
     * @param context
     */
    private DataBaseHelperBratadexFF(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        // Takes the folder of the platform database path and adds a trailing slash, so DB_PATH +
        // DB_NAME gives the full file path.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        Log.i(TAG, "constructor");

        // If the copy fails, the IOException is only printed and myDataBase stays null, so the
        // next getMyDataBase call tries openDataBase again.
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

        // Only the file's presence is tested, not its contents or schema version, so an existing
        // file is never replaced by the asset.
        File db = new File(DB_PATH + DB_NAME);
        return  db.exists();
    }

    /**
     * Copies your own database to the system and then opens it.
     */
    private void createDataBase(Context c) throws IOException {

        Log.i(TAG, "createDataBase");
        // The copy must finish before opening, so the opened handle sees the tables shipped in the
        // asset.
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
        // Bytes are moved in 1024-byte chunks until read reports the end of the asset with -1.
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
            // Opens read-write, creates the file if it is absent, and skips the localized collator
            // setup.
            myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLException e) {
            e.printStackTrace();
            // Falls back to the superclass handle, which is the only path here on which onCreate
            // or onUpgrade can run.
            myDataBase = this.getReadableDatabase();
        }
    }

    /**
     * Lazily reopens when no handle is held; synchronized on the instance, like close.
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

        Log.i(TAG, "close");

        // Both this class's own handle and the superclass's handle are closed.
        if (myDataBase != null)
            myDataBase.close();

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only logs; the tables come from the copied asset, not from SQL run here.
        Log.i(TAG, "oncerate version = " + db.getVersion());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.i(TAG, "onUpgrade!!! Oldverion: " + oldVersion + " newversion: " + newVersion);

        // Only version 1 is handled: moving from 1 to 2 adds three TEXT columns to contacts, and
        // any failure, such as a column that already exists, is printed and skipped.
        switch (oldVersion) {
            case 1:
                try {
                    db.setVersion(2);
                    db.execSQL("ALTER TABLE contacts ADD COLUMN lat TEXT;");
                    db.execSQL("ALTER TABLE contacts ADD COLUMN lon TEXT;");
                    db.execSQL("ALTER TABLE contacts ADD COLUMN location_timestamp TEXT;");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:

                break;
        }

    }

    // Function to check if user is on contacts table (confirmed)
    public boolean isUserMyContact(String username) {
        boolean isMyContact = false;

        final SQLiteDatabase sqldb;
        sqldb = getMyDataBase();

        final String SQL_STATEMENT = "SELECT * FROM contacts WHERE contactusername = ?";

        try {
            Cursor myCursorExistent = null;
            // The transaction wraps a single read, so the lookup sees a consistent view of
            // contacts.
            sqldb.beginTransaction();
            myCursorExistent = sqldb.rawQuery(SQL_STATEMENT, new String[]{username});
            // Any matching row counts, so one or several rows for the same username both give
            // true.
            int count = myCursorExistent.getCount();
            if (count > 0) {
                isMyContact = true;
            }
            myCursorExistent.close();
            sqldb.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // If an exception skipped setTransactionSuccessful, ending the transaction rolls it
            // back.
            sqldb.endTransaction();
        }

        Log.i("Nav", "isMycontacts: " + isMyContact);

        return isMyContact;
    }
    /**
     * Works as an upsert: the pending-users query decides the path, so no match (count 0) inserts
     * a new row and one or more matches run the update. The check and the write share one
     * transaction.
     */
    public void insertContactToDB(String currentimage, String contactToConfirm, String username,
                                  String profileimage, String personalmessage, int status,
                                  double lat, double lon, double timestamp) {
        final SQLiteDatabase sqldb;
        sqldb = getMyDataBase();

        Cursor countcursor;

        try {
            sqldb.beginTransaction();
            String SQL_STATEMENT = QueryHelper.getPendingUsersQuery(username,contactToConfirm);

             countcursor = sqldb.rawQuery(SQL_STATEMENT, null);
            int count = countcursor.getCount();
            Log.i("FF", "Count: " + count);
            if ( count == 0 ) {
                sqldb.execSQL(QueryHelper.InsertContactToDBQuery(currentimage,contactToConfirm,username,profileimage,personalmessage,status, lat,lon,timestamp));
            } else {
                sqldb.execSQL(QueryHelper.UpdateContactsQuery(currentimage, contactToConfirm, username, profileimage, personalmessage, status, lat, lon, timestamp));
            }
            countcursor.close();
            sqldb.setTransactionSuccessful();
        }finally {
            if (sqldb.inTransaction()){
                sqldb.endTransaction();
            }
        }
    }

    /**
     * Removes every row selected by QueryHelper's delete query in one transaction; failures reach
     * the caller after rollback.
     */
    public void deleteAllContacts() {
        final SQLiteDatabase sqldb;
        sqldb = getMyDataBase();
        try {
            sqldb.beginTransaction();
            sqldb.execSQL(QueryHelper.DeleteAllContactsQuery());
            sqldb.setTransactionSuccessful();
        } finally {
            if (sqldb.inTransaction()) {
                sqldb.endTransaction();
            }
        }
    }


    /**
     * Deletes the rows QueryHelper selects for this contact and username pair, in one transaction.
     */
    public void deleteContactFromDB(String contactToDelete, String username ) {
        final SQLiteDatabase sqldb;
        sqldb = getMyDataBase();
        try {
            sqldb.beginTransaction();
            sqldb.execSQL(QueryHelper.DeleteContactFromDBQuery( contactToDelete, username));
            sqldb.setTransactionSuccessful();
        } finally {
            if (sqldb.inTransaction()) {
                sqldb.endTransaction();
            }
        }
    }

    // Returns the stored avatar of the contact, or an empty string
    public String getAvatarFromDB(String username) {
        // Stays empty when no row matches.
        String currentimage = "";
        Cursor contactscursor;
        final SQLiteDatabase sqldb;
        sqldb = getMyDataBase();
        try {
            sqldb.beginTransaction();
            String SQL_STATEMENT1 = QueryHelper.getAvatarFromDBQuery( username);

            contactscursor = sqldb.rawQuery(SQL_STATEMENT1, null);
            // If several rows match, the last row's currentimage is the one returned.
            while (contactscursor.moveToNext()) {
                currentimage = contactscursor.getString(contactscursor.getColumnIndex("currentimage"));
            }

            contactscursor.close();
        } finally {
            if (sqldb.inTransaction()) {
                sqldb.endTransaction();
            }
        }
        return currentimage;
    }
}
