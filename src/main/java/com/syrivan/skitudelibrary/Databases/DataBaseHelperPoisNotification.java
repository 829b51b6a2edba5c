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

import org.json.JSONObject;

public class DataBaseHelperPoisNotification extends SQLiteOpenHelper
{
    private final String TAG = "HelperPoisNotification";

    private static DataBaseHelperPoisNotification poisNotificationInstance;

    //The path of the DataBase on the user device.
    private static String DB_PATH = "";

    // Name of the database file on the assets folder
    private static String DB_NAME = "bratadex_pois_notification";

    //The SQLiteDataBase.
    private SQLiteDatabase myDataBase;

    private static final int DATABASE_VERSION = 1;

    //Singlenton
    public static synchronized DataBaseHelperPoisNotification getInstance(Context context)
    {
        //Use the application context because we are outside of any activity.
        if (poisNotificationInstance == null) {
            poisNotificationInstance = new DataBaseHelperPoisNotification(context.getApplicationContext());
        }
        return poisNotificationInstance;
    }

    private DataBaseHelperPoisNotification(Context context)
    {
        super(context, DB_NAME, null, DATABASE_VERSION);
        DB_PATH =  context.getDatabasePath(DB_NAME).getParent()+"/";
        Log.i(TAG, "constructor");
        if (checkDataBase()) {
            //Open the database
            openDataBase();
        }else {
            try {
                //By calling this method an empty database will be created into the default system path of your application so we are gonna be able to overwrite that database with our database.
                createDataBase(context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("ONUPGRADE", "onUpgrade!!! Oldverion: "+oldVersion+" newversion: "+newVersion);
    }

    public boolean existTableInPoisNotificationDB(String taula)
    {
        boolean db = false;
        SQLiteDatabase sqldb = getMyDataBase();
        String SQL_STATEMENT ="SELECT name FROM sqlite_master WHERE type='table' AND name=?";

        sqldb.beginTransaction();
        try{

            Cursor myCursorExistent = sqldb.rawQuery(SQL_STATEMENT, new String[]{String.valueOf(taula)});
            if(myCursorExistent.getCount() > 0)
            {
                db = true;
            }
            myCursorExistent.close(); //Prevent memory leaks.
            sqldb.setTransactionSuccessful();
        } catch(Exception ex){
            ex.printStackTrace();
        } finally {
            sqldb.endTransaction();
        }
        return db;
    }




    private boolean checkDataBase()
    {
        Log.i(TAG, "checkDataBase");
        //Return true if the database exist
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    //Creates a empty database on the system and rewrites it with your own database.
    private void createDataBase(Context context) throws IOException
    {
        Log.i(TAG, "createDataBase");
        //Create and open the data base
        openDataBase();
        //Copy the database from assests
        copyDataBase(context);


    }


    private void copyDataBase(Context context)throws IOException
    {
        Log.i(TAG, "copyDataBase");
        //Open your local db as the input stream
        // Open your local database from the installation folder. this is where the app packaged and installed on your device.
        InputStream myInput = context.getAssets().open(DB_NAME);
        // Path of the databse on the device. DB_PATH points to the application package databse folder. DB_NAME is the name of the db we are looking for.
        String outFileName = DB_PATH + DB_NAME;
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        Log.i(TAG, "Copying the tracking database to " + outFileName);
        //transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0)
        {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public void openDataBase()
    {
        Log.i(TAG, "openDataBase");
        //To open database in readable, writable and create mode.
        try {
            myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLException e) {
            e.printStackTrace();
            myDataBase = getReadableDatabase();
        }
    }

    private synchronized SQLiteDatabase getMyDataBase() {
        if(myDataBase == null)
            openDataBase();
        return myDataBase;
    }




    @Override
    public synchronized void close()
    {
        Log.i(TAG, "close");

        if(myDataBase != null)
        {
            myDataBase.close();
        }

        super.close();
    }

    public synchronized void insertGeofenceToDB(int idResort, int idPoi, long timestamp, String message_group) {
        if(existTableInPoisNotificationDB("notificationPois"))
        {
            String query = "REPLACE INTO notificationPois (idResort, idPoi, timestamp, message_group) VALUES (" + idResort + ", " + idPoi + ", '" + timestamp + '\'' +","+ "?)";
            SQLiteDatabase sqldb = getMyDataBase();
            sqldb.beginTransaction();
            try{
                sqldb.execSQL(query, new Object[]{String.valueOf(message_group)});
                sqldb.setTransactionSuccessful();
            } catch(Exception ex){
                ex.printStackTrace();
            } finally {
                if(sqldb.inTransaction()) sqldb.endTransaction();
            }
        }
    }

    public synchronized JSONObject getNotificationInDB(String idResort, String messageGroup) {
        JSONObject notification = null;
        String query = "SELECT * FROM notificationPois WHERE idResort = ? AND message_group = ?";
        SQLiteDatabase sqldb = getMyDataBase();
        try {
            sqldb.beginTransaction();
            Cursor cursor = sqldb.rawQuery(query, new String[]{String.valueOf(idResort), String.valueOf(messageGroup)});
            Log.i("Geofencing", "cursor.getCount(): "+cursor.getCount());
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                JSONObject notificationData = new JSONObject();
                if (cursor.getString(cursor.getColumnIndex("idResort")) != null) {
                    notificationData.put("idResort", cursor.getString(cursor.getColumnIndex("idResort")));
                }
                if (cursor.getString(cursor.getColumnIndex("idPoi")) != null) {
                    notificationData.put("idPoi", cursor.getString(cursor.getColumnIndex("idPoi")));
                }
                if (cursor.getString(cursor.getColumnIndex("timestamp")) != null) {
                    notificationData.put("timestamp", cursor.getString(cursor.getColumnIndex("timestamp")));
                }
                if (cursor.getString(cursor.getColumnIndex("message_group")) != null) {
                    notificationData.put("message_group", cursor.getString(cursor.getColumnIndex("message_group")));
                }
                Log.i("Geofencing", "Notification: "+notificationData.toString());
                notification = notificationData;
            } else {
                cursor.close(); //Prevent memory leaks.
            }
            sqldb.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            sqldb.endTransaction();
        }
        return notification;
    }
}
