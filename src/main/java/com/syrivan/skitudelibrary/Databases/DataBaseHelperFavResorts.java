package com.syrivan.skitudelibrary.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DataBaseHelperFavResorts extends SQLiteOpenHelper {
    private final String TAG = "HelperFavResorts";

    private static DataBaseHelperFavResorts favResortsInstance;

    //The path of the DataBase on the user device.
    private static String DB_PATH = "";

    // Name of the database file on the assets folder
    private static String DB_NAME = "fav_resorts";

    //The SQLiteDataBase.
    private SQLiteDatabase myDataBase;

    //Singlenton
    public static synchronized DataBaseHelperFavResorts getInstance(Context context)
    {
        //Use the application context because we are outside of any activity.
        if (favResortsInstance == null) {
            favResortsInstance = new DataBaseHelperFavResorts(context.getApplicationContext());
        }
        return favResortsInstance;
    }

    private DataBaseHelperFavResorts(Context context)
    {
        super(context, DB_NAME, null, 1);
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


    public boolean existTableInFavResortsDB(String taula)
    {
        boolean db = false;
        SQLiteDatabase sqldb = getMyDataBase();
        String SQL_STATEMENT ="SELECT name FROM sqlite_master WHERE type='table' AND name=?";
        try{
            sqldb.beginTransaction();
            Cursor myCursorExistent = sqldb.rawQuery(SQL_STATEMENT, new String[]{String.valueOf(taula)});
            if(myCursorExistent.getCount() > 0)
            {
                db = true;
            }
            myCursorExistent.close();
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


    private void copyDataBase(Context context) throws IOException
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




    /**
     * FAVOURITES
     */

    //get if favourite resort in username
    public synchronized boolean isfavorite(long id_estacio_global, String username, Context context){
        SQLiteDatabase sqldb = getMyDataBase();
        boolean favorite;
        try{
            sqldb.beginTransaction();
            Cursor cursor = sqldb.rawQuery(QueryHelper.getIsFavouriteResortQuery(id_estacio_global, username), null);
            cursor.moveToFirst();
            if(cursor.getCount() > 0)
                favorite = true;
            else
                favorite = false;
            cursor.close();
            sqldb.setTransactionSuccessful();
        } finally {
            if(sqldb.inTransaction()) sqldb.endTransaction();
        }
        return favorite;
    }

    //sync favorites with database
    public synchronized void favoritesSync(Context context) {
        final SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context);
        String username = sharedPreferencesHelper.getString("username", "");
        String sessionid = sharedPreferencesHelper.getString("sessionid", "");
        if(!username.isEmpty() && !sessionid.isEmpty()){
            String favs = "";
            SQLiteDatabase sqldb = getMyDataBase();
            try{
                sqldb.beginTransaction();
                String SQL_STATEMENT = QueryHelper.getFavouritesIdQuery(username);
                Cursor myCursorFavs = sqldb.rawQuery(SQL_STATEMENT, null);
                ArrayList<String> favs_a = new ArrayList<>();
                while(myCursorFavs.moveToNext()) {
                    String id_fav = myCursorFavs.getString(myCursorFavs.getColumnIndex("_id"));
                    favs_a.add(id_fav);
                }
                favs = favs_a.toString();
                myCursorFavs.close();
                sqldb.setTransactionSuccessful();
            } finally {
                if(sqldb.inTransaction()) sqldb.endTransaction();
            }
            ContentValues params = new ContentValues();
            params.put("username", username);
            params.put("sessionid", sessionid);
            params.put("favorites", favs);
            HTTPFunctions.makePostUrlRequest("https://data.resorts-app.example/users/updateFavorites.php", params, context);
        }
    }

    public synchronized void setFavorite(boolean afegir, long id_estacio_global, String username, Context c) {
        SQLiteDatabase sqldb = getMyDataBase();
        try{
            sqldb.beginTransaction();
            if(afegir)
                sqldb.execSQL(QueryHelper.getInsertFavouriteResortQuery(id_estacio_global, username));
            else if(!afegir){
                sqldb.execSQL(QueryHelper.getDeleteFavouriteResortQuery(id_estacio_global, username));
            }
            sqldb.setTransactionSuccessful();
        } finally {
            if(sqldb.inTransaction()) sqldb.endTransaction();
        }
    }
}
