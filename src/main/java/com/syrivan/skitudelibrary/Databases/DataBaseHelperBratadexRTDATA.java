/*
 * Keeps one SQLite file per launcher id holding resort real-time data, and turns its key/value and
 * list tables into global settings or model lists for the app. getInstance hands out one shared
 * helper. The constructor and getMyDataBase open the file lazily through openDataBase, and every
 * reader gets its handle from getMyDataBase. unzipDB replaces the file by streaming a zip from a
 * mirror into the database folder, closing the open handle before it overwrites an existing file,
 * and then reopens it. Most data methods are synchronized on the helper, so those readers and the
 * unzip step run one at a time on a shared instance.
 */
package com.syrivan.skitudelibrary.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Menu.MainResortMenu;
import com.syrivan.skitudelibrary.Meteo.MeteoItem;
import com.syrivan.skitudelibrary.POIs.ItemPOI;
import com.syrivan.skitudelibrary.Promos.PromosItem;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexApplication;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Webcams.WebcamItem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.sql.Date;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Serves as both the open helper and a DatabaseErrorHandler. onCreate and onCorruption have empty
 * bodies and onUpgrade only logs, so no table is created or migrated by this class.
 */
public class DataBaseHelperBratadexRTDATA extends SQLiteOpenHelper implements DatabaseErrorHandler {

    /* Variables globales */
    private static DataBaseHelperBratadexRTDATA RTDATAInstance = null; // Database object for application
    /**
     * Handle set by openDataBase. unzipDB closes it before overwriting an existing file and
     * replaces it when it reopens at the end.
     */
    private SQLiteDatabase myDataBase;
    /**
     * Folder of the database file, with a trailing slash so entry names can be appended directly.
     * The constructor sets it before its first openDataBase call.
     */
    private String DB_PATH = "";
    private String TAG = "RTDATA";
    /**
     * True only while unzipDB runs. It is cleared both after a full extraction and in the catch
     * block, and read through isDownloading().
     */
    private boolean isDownloading = false;

    //Metodo constructor
    public DataBaseHelperBratadexRTDATA(Context context) {
        // File name and version 1 for the open helper. openDataBase and checkDataBaseExists
        // rebuild the same name, so all three must use the same launcher id.
        super(context, "RTDATA_" + Globalvariables.getidLauncher() + ".db", null, 1);
        // Takes the parent directory of the platform's database path for this file name and adds a
        // slash, so DB_PATH + name points at the same file the helper uses.
        DB_PATH = context
                .getDatabasePath("RTDATA_" + Globalvariables.getidLauncher() + ".db")
                .getParent() + "/";
        // DB_PATH must already be set here. Because openDataBase passes CREATE_IF_NECESSARY, an
        // empty file is created when none exists yet.
        openDataBase();
    }

    /* Returns a Database instance */
    public static synchronized DataBaseHelperBratadexRTDATA getInstance(Context context) {

        // Lazily builds the shared helper, using the first caller's Context for the paths. unzipDB
        // clears this field, so the first call after a finished download builds a fresh helper.
        if (RTDATAInstance == null) {
            RTDATAInstance = new DataBaseHelperBratadexRTDATA(context);
        }
        return RTDATAInstance;
    }

    /* Metode que retorna la referencia a la base de dades. */
    private synchronized SQLiteDatabase getMyDataBase() {
        // Returns the cached handle, and calls openDataBase only when none has been opened yet.
        if (myDataBase != null) {
            return myDataBase;
        } else {
            openDataBase();
            return myDataBase;
        }
    }

    /* Metode comprova si existeix una taula consultada al RTDATA */
    public synchronized boolean existTableInRTDATA(String taula) {
        // Checks sqlite_master with the name bound as a parameter. type='table' excludes views and
        // indexes. Any exception leaves the result false.
        boolean db = false;
        String SQL_STATEMENT = "SELECT name FROM sqlite_master WHERE type='table'" +
                " AND name=?";
        SQLiteDatabase sqlDB = getMyDataBase();

        try {
            // Iniciar transacció
            sqlDB.beginTransaction();

            // String.valueOf turns a null name into the text "null", which is then looked up like
            // any other name.
            Cursor myCursorExistent = sqlDB.rawQuery(SQL_STATEMENT, new String[]{String.valueOf(taula)});
            try {
                // Any returned row means the table exists. The count is all that is used, so the
                // cursor is never moved.
                if (myCursorExistent.getCount() > 0) {
                    db = true;
                }

                // Indicar que la transacció s'ha executat correctament
                sqlDB.setTransactionSuccessful();
            } finally {
                // The inner finally closes the cursor even when getCount throws, before the outer
                // finally ends the transaction.
                if (myCursorExistent != null && !myCursorExistent.isClosed()) {
                    myCursorExistent.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Always ends the transaction, whether or not it was marked successful. That is
            // harmless here because the block only reads.
            sqlDB.endTransaction();
        }

        //Retornar resultat
        return db;
    }

    /* Metode que devuelve true si hay datos en la tabla */
    public synchronized boolean existDataInTable(String taula) {
        // Obtenir referencia a la BBDD
        SQLiteDatabase sqlDB = getMyDataBase();
        //Query
        Cursor cursor = sqlDB.rawQuery("SELECT * FROM " + taula, null);

        // The table name is concatenated into the SQL because SQLite cannot bind identifiers. A
        // missing table makes rawQuery throw, and there is no catch, so the exception reaches the
        // caller.
        if (cursor != null) {
            // Returns true as soon as one row exists. For an empty table the cursor is closed and
            // the method falls through to false.
            if (cursor.getCount() > 0) {
                return true;
            } else {
                cursor.close();
            }
        }
        return false;
    }

    /* Método que chequea si una tabla tiene una comlumna especificada */
    public synchronized boolean existColumnInTable(String inTable, String columnToCheck) {
        // Stays false unless the column is found. It is also the value returned when the query
        // fails, for example when the table is missing.
        boolean result = false;

        //Obtener referencia a la BBDD
        SQLiteDatabase sqlDB = getMyDataBase();

        Cursor mCursor = null;
        try {

            // Query with no rows, just to get the column names from the cursor
            mCursor = sqlDB.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);
            // LIMIT 0 yields no rows, but the cursor still lists every column of the table. An
            // index of -1 therefore means the column is absent.
            int columnIndex = mCursor.getColumnIndex(columnToCheck);
            if (columnIndex != -1) {
                result = true;
            }

        } catch (Exception ex) {
            // A missing table throws inside rawQuery, and the result is false. The finally block
            // still closes any cursor that was opened.
            return result;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return result;
    }

    /* Metode que obre la base de dades */
    public synchronized void openDataBase() {
        // Opens the file read-write and creates it if needed. NO_LOCALIZED_COLLATORS skips setting
        // up the localized collator for this file.
        Log.i(TAG, "openDataBase");
        try {
            // On SQLException it falls back to the helper's getReadableDatabase, which opens the
            // same name given to super and runs onCreate or onUpgrade as needed.
            myDataBase = SQLiteDatabase.openDatabase(DB_PATH + "RTDATA_" + Globalvariables.getidLauncher() + ".db", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLException e) {
            e.printStackTrace();
            myDataBase = this.getReadableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only logs the two versions; no migration is done here.
        Log.i(TAG, "onUpgrade!!! Oldverion: " + oldVersion + " newversion: " + newVersion);

    }

    /* Metode que descomprimeix una base de dades a partir de un archiu zip desde el mirror
     * que correspongui */
    public synchronized void unzipDB(Context context) {
        // Downloads this app's zip and writes each entry into DB_PATH. An entry whose file already
        // exists is staged in a temp file; the open handle is then closed and the temp is copied
        // over it. A new entry is written straight to its path. The first exception stops the
        // whole run, and it is only logged.
        try {

            // Raised before any network work, so isDownloading() reports true for the whole
            // extraction.
            isDownloading = true;
            /** Selecció del mirror on es connectara a descarregar */
            String mirror = "https://data.resortapp.example/rtdata/db/RTDATA_";

            // The mirror host depends on the app's legal_name string. Two pairs of names select
            // other hosts, and every other name keeps the default.
            if (context.getString(R.string.legal_name).equals("Chile Esquí") || context.getString(R.string.legal_name).equals("Valle Nevado")) {
                mirror = "https://appdata.andesresorts.example/rtdata/db/RTDATA_";
            } else if (context.getString(R.string.legal_name).equals("Ski Australia") || context.getString(R.string.legal_name).equals("Ski New Zealand")) {
                mirror = "https://dataoceania.resortapp.example/rtdata/db/RTDATA_";
            }
            URL finalUrl;


            /** Assignem el id de descarrega segons el launcher */
            if (Globalvariables.getIdRTDATA() != null && !Globalvariables.getIdRTDATA().equals("")) {

                //En el cas que el idRTDATA estigui especificat seguir el caracteristic de ID
                finalUrl = new URL(mirror + Globalvariables.getIdRTDATA() + ".db.zip");
            }
            //En el cas contrari enviar l'ID original de cada aplicació
            else {

                //Url a descarrar en cas de no tenir un id de RTDATA
                finalUrl = new URL(mirror + Globalvariables.getidLauncher() + ".db.zip");
            }

            // Conexio amb el fitxer
            URLConnection urlConnection = finalUrl.openConnection();

            //Obtenir tamany
            int fileSize = urlConnection.getContentLength();
            // The progress maximum is fixed at 1000 whatever the download size. The content length
            // is only logged, and it is -1 when the server does not send one.
            Globalvariables.setProgressBarMax(1000);
            Log.i("RTDATA", "urlConnection.getContentLength():" + fileSize);
            // Obte l'input stream
            ZipInputStream zipInputStream = new ZipInputStream(urlConnection.getInputStream());
            ZipEntry zipEntry;

            // recorrer les entrades del fitxer zip
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {

                // Reset for each entry, so the speed computed below covers only that entry's
                // bytes.
                int totalBytesRead = 0;
                Log.i("RTDATA", "Extracting: " + zipEntry.getName() + "...");

                // Si no exiteix crear el directorio
                File innerDirectory = new File(DB_PATH);
                // mkdirs returns false and changes nothing when the folder already exists, so
                // calling it for every entry is harmless.
                innerDirectory.mkdirs();

                // Congiurar els streams
                String innerFileName = DB_PATH + zipEntry.getName();
                File innerFile = new File(innerFileName);

                // Entry names are joined onto DB_PATH, so a name containing ../ could resolve
                // outside the folder. Such an entry is skipped, and closeEntry moves the stream to
                // the next one.
                if (!isInsideDirectory(innerDirectory, innerFile)) {
                    Log.w("RTDATA", "Skipping entry outside database folder: " + zipEntry.getName());
                    zipInputStream.closeEntry();
                    continue;
                }

                // An existing file may be the currently open database. Its new bytes therefore go
                // to a temp file first, and replace the file only after the handle is closed.
                if (innerFile.exists()) {

                    Log.i("RTDATA", "The Entry already exits!");
                    File tempFile = new File(DB_PATH + "temp");
                    Log.i("RTDATA", "The Entry is a file..");
                    // The staging file is always DB_PATH + "temp", so each existing entry reuses
                    // it and overwrites whatever it held.
                    FileOutputStream outputStream = new FileOutputStream(tempFile.getPath());

                    // Configurar buffer de passada de informacio
                    BufferedOutputStream bufferedOutputStream =
                            new BufferedOutputStream(outputStream, 2048);
                    long startTime = System.currentTimeMillis();

                    //Buffer temporal del fitxer
                    byte buffer[] = new byte[2048];
                    int count;

                    // read returns -1 at the end of the current entry, not the whole zip, so this
                    // loop copies exactly one entry.
                    while ((count = zipInputStream.read(buffer, 0, 2048)) != -1) {
                        bufferedOutputStream.write(buffer, 0, count);

                        totalBytesRead += count;
                    }

                    // The elapsed time covers reading from the network stream plus the buffered
                    // local writes for this entry.
                    long elapsedTime = (System.currentTimeMillis() - startTime);
                    // Integer division: 150000 bytes gives 146 KB.
                    long fileSizeKb = (totalBytesRead / 1024);

                    // Example: 146 KB over 2000 ms is 146 / 2.0 = 73.0 per second, which is above
                    // 60 and counts as GOOD. An elapsed time of 0 divides by 0.0: any bytes give
                    // Infinity, which counts as GOOD, and 0 KB gives NaN, which counts as BAD.
                    float speed = (float) (fileSizeKb / (elapsedTime / 1000.0));
                    Log.i("DATABASETEST", "Velocitat de descarrega RTDATA:" + speed + "Kbps");

                    if (speed > 60.0) {
                        Globalvariables.setConnectionQuality(Globalvariables.ConnectionQuality.GOOD);
                    } else {
                        Globalvariables.setConnectionQuality(Globalvariables.ConnectionQuality.BAD);
                    }

                    //Tanquem el fitxer descarregat
                    bufferedOutputStream.flush();
                    // The stream must be flushed and closed before copy reads the temp file, or
                    // bytes still in the 2048-byte buffer would be missing.
                    bufferedOutputStream.close();

                    //Tancar la connexio i copiar la nova database a la existent
                    if (myDataBase != null) myDataBase.close();
                    // The handle was closed on the previous line. copy writes the temp bytes over
                    // innerFile and then deletes the temp.
                    copy(innerFile, tempFile);

                } else if (!zipEntry.isDirectory()) {

                    // Nothing exists at this path yet, so the entry is written directly without
                    // staging.
                    Log.i("RTDATA", "The Entry is a file..");
                    // Configurar els streams
                    FileOutputStream outputStream = new FileOutputStream(innerFileName);

                    // Configurar buffer de passada de informacio
                    BufferedOutputStream bufferedOutputStream =
                            new BufferedOutputStream(outputStream, 2048);
                    long startTime = System.currentTimeMillis();

                    //Buffer temporal del fitxer
                    byte buffer[] = new byte[2048];
                    int count;

                    while ((count = zipInputStream.read(buffer, 0, 2048)) != -1) {
                        bufferedOutputStream.write(buffer, 0, count);
                        totalBytesRead += count;
                    }

                    long elapsedTime = (System.currentTimeMillis() - startTime);
                    long fileSizeKb = (totalBytesRead / 1024);

                    float speed = (float) (fileSizeKb / (elapsedTime / 1000.0));
                    Log.i("DATABASETEST", "Velocitat de descarrega RTDATA:" + speed + "Kbps");

                    // Same 60 threshold as the staged branch. Each extracted entry overwrites the
                    // quality, so the last entry decides the final value.
                    if (speed > 60.0) {
                        Globalvariables.setConnectionQuality(Globalvariables.ConnectionQuality.GOOD);
                    } else {
                        Globalvariables.setConnectionQuality(Globalvariables.ConnectionQuality.BAD);
                    }

                    //Tanquem el fitxer descarregat
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();

                } else {

                    // A directory entry becomes a folder under DB_PATH.
                    Log.i("RTDATA", "The Entry is a directory..");
                    // The entry is a directory, so create it.
                    innerFile.mkdirs();
                }
                // Tancar l'entrada
                zipInputStream.closeEntry();

            }
            //Tanquem la descarrega
            zipInputStream.close();

            isDownloading = false;
            // Clearing the static field makes the next getInstance build a new helper. This
            // instance also reopens its own handle on the new file just below.
            RTDATAInstance = null;
            //Actualitzar base de dades
            openDataBase();

        } catch (Exception e) {
            // Any failure, including a network error partway through an entry, only clears the
            // flag and logs. The caller receives no signal.
            isDownloading = false;
            e.printStackTrace();
        }
    }

    /* Comprova que el fitxer quedi dins del directori indicat */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        // Compares canonical paths, which resolve .. and symbolic links. The separator is added so
        // a sibling folder such as databases2 cannot match the prefix databases. Example: base
        // /x/db/ and entry ../other.db resolve to /x/other.db, which does not start with /x/db/,
        // so the entry is rejected.
        String base = directory.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Empty. The constructor passes null as the error handler to super, so this method is not
     * registered there.
     */
    @Override
    public void onCorruption(SQLiteDatabase dbObj) {

    }

    /* Check if databse is already created */
    public boolean checkDataBaseExists(Context context) {
        // Checks only that the file exists, not its content. openDataBase creates an empty file
        // when one is missing, so after the constructor has run this normally returns true, even
        // before any download.
        File dbFile = context
                .getDatabasePath("RTDATA_" + Globalvariables.getidLauncher() + ".db");
        return dbFile.exists();
    }

    // Copia el archivo una base de datos sqlite a otro espeficicado por parametro
    public synchronized void copy(File dataBase, File tempDataBase) throws IOException {

        // Opening the output stream truncates dataBase to zero length before any reading starts,
        // so the temp file must already be complete.
        Log.i(TAG, "Start coping..");
        FileOutputStream dataBaseStream = new FileOutputStream(dataBase);

        FileInputStream tempDataBaseoutStream = new FileInputStream(tempDataBase);

        FileChannel inChannel = tempDataBaseoutStream.getChannel();
        FileChannel outChannel = dataBaseStream.getChannel();
        // Copies from position 0 of the temp channel, for the temp's full size, into the
        // destination channel.
        inChannel.transferTo(0, inChannel.size(), outChannel);
        dataBaseStream.close();
        tempDataBaseoutStream.close();

        // Eliminar temporal
        try {
            // File.delete reports failure by returning false rather than by throwing, so this
            // catch only covers runtime errors.
            tempDataBase.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "File copyed..");
    }

    /**
     * Not synchronized, so it can be polled while unzipDB holds the helper's lock.
     */
    public boolean isDownloading() {
        return isDownloading;
    }

    /* Metode que recupera les Urls especifiques que necessitarà l'aplicació */
    public synchronized void getResortUrls(Context context) {
        /** Obrir connexio */
        SQLiteDatabase sqldb = getMyDataBase();

        // Runs the key/value query that QueryHelper builds for this context, and passes each known
        // key's value to its Globalvariables setter. Unknown keys are ignored.
        try {
            //Encetar query
            sqldb.beginTransaction();

            // With no rows, the URL globals below are not reset and keep their earlier values.
            Cursor cursor = sqldb.rawQuery(QueryHelper.getAppUrls(context), null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Seven URLs are reset to empty first, so a key missing from this data set does
                // not keep a value from an earlier call. Other setters used in the switch, such as
                // setDescriptionUrl or setEventsUrl, are not reset, and keep their previous value
                // when their key is absent.
                Globalvariables.setShopUrl("");
                Globalvariables.setYoutubePlaylist("");
                Globalvariables.setWebUrl("");
                Globalvariables.setForfaitsUrl("");
                Globalvariables.setMapa3DUrl("");
                Globalvariables.setAgendaLink("");
                Globalvariables.setRoadsStateUrl("");


                do {
                    // Several keys feed the same setter: two keys set the shop URL, two set the
                    // web URL, and all mapa3d variants plus 3dmap_link set the 3D map URL. When
                    // more than one is present, the row read last wins. A null key throws inside
                    // the switch and is caught, keeping the values set so far.
                    switch (cursor.getString(cursor.getColumnIndex("key"))) {
                        case "booking_link":
                            Globalvariables.setShopUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "youtube_grandvalira":
                            Globalvariables.setYoutubePlaylist(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "sierranevada_youtube":
                            Globalvariables.setYoutubePlaylist(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "web_link":
                            Globalvariables.setWebUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "web_grandvalira":
                            Globalvariables.setWebUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "forfait_link":
                            Globalvariables.setForfaitsUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "mapa3d":
                        case "mapa3d_grandvalira":
                        case "mapa3d_lamolina":
                        case "mapa3d_espot":
                        case "mapa3d_portaine":
                        case "mapa3d_vallter":
                        case "mapa3d_valldenuria":
                        case "mapa3d_campofelice":
                        case "3dmap_link":
                            Globalvariables.setMapa3DUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "agenda_link":
                            Globalvariables.setAgendaLink(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "description_link":
                            Globalvariables.setDescriptionUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "fanatics_grandvalira":
                            Globalvariables.setFanaticsUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "fanatics_pdf_grandvalira":
                            Globalvariables.setFanaticsPdfUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "events_grandvalira":
                            Globalvariables.setEventsUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "sierranevada_tienda":
                            Globalvariables.setShopUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "sierranevada_campeonato":
                            Globalvariables.setWorldCupUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "slalom4motion_home":
                            Globalvariables.setSlalomHomeUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "slalom4motion_access":
                            Globalvariables.setSlalomAccesUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "valldenuria_horaris_cremallera":
                            Globalvariables.setHorarisCremalleraUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                        case "alto_campoo_estado_carreteras":
                            Globalvariables.setRoadsStateUrl(cursor.getString(cursor.getColumnIndex("value")));
                            break;
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();

            //Indicar que s'ha encetat correctament la query
            sqldb.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //Finalitzar transacció
            if (sqldb.inTransaction()) {
                // Checked with inTransaction because if beginTransaction itself threw, there would
                // be no transaction to end.
                sqldb.endTransaction();
            }
        }
    }

    public synchronized void getResortMetadata() {
        /** Obrir connexio */
        SQLiteDatabase sqldb = getMyDataBase();

        // Reads the metadata key/value rows. timestamp is stored as a parsed long, while the two
        // *_updated keys hold Unix seconds and are formatted as dates.
        try {
            //Encetar query
            sqldb.beginTransaction();

            Cursor cursor = sqldb.rawQuery(QueryHelper.getAppMetadata(), null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    switch (cursor.getString(cursor.getColumnIndex("key"))) {


                        case "timestamp":
                            // Long.valueOf throws on a null or non-numeric value. The catch then
                            // skips the remaining rows, and the transaction ends without being
                            // marked successful.
                            Globalvariables.setLastRtdataUpdate(Long.valueOf(cursor.getString(cursor.getColumnIndex("value"))));
                            break;
                        case "snow_conditions_updated":
                            // Seconds are multiplied by 1000 to get the milliseconds Date expects;
                            // for example, 3600 becomes 3600000 ms. java.sql.Date extends
                            // java.util.Date, so the formatter accepts it.
                            Date date = new Date(cursor.getLong(cursor.getColumnIndex("value")) * 1000L);
                            Globalvariables.setSnowConditionsUpdated(DateAndTimeHelper.
                                    getFormattedDate(date,0,BratadexApplication.getInstance()));
                            break;
                        case "weather_updated":
                            Date weatherData = new Date(cursor.getLong(cursor.getColumnIndex("value")) * 1000L);
                            Globalvariables.setWeatherDateUpdated(DateAndTimeHelper.
                                    getFormattedDate(weatherData,0,BratadexApplication.getInstance()));
                            break;
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();

            //Indicar que s'ha encetat correctament la query
            sqldb.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //Finalitzar transacció
            if (sqldb.inTransaction()) {
                sqldb.endTransaction();
            }
        }
    }

    /* Metode que retorna un array amb els indicadors de cada una de les capses visibles de l'activity Bratadex. */
    public synchronized ArrayList<Integer> getResortItemsArray() {
        /** Obrir connexio */
        SQLiteDatabase sqldb = getMyDataBase();
        // Declaracions
        ArrayList<Integer> listItem = new ArrayList<>();

        // Walks the same metadata rows as getResortMetadata. For each show_* key whose value
        // parses as true, it appends a MainResortMenu id. The list follows the query's row order,
        // not the order of the cases.
        try {
            //Encetar query
            sqldb.beginTransaction();

            Cursor cursor = sqldb.rawQuery(QueryHelper.getAppMetadata(), null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    // Any key that is not a show_* flag, such as timestamp, matches no case and
                    // adds nothing.
                    switch (cursor.getString(cursor.getColumnIndex("key"))) {

                        case "show_forfaits":
                            // Boolean.parseBoolean is true only for "true", in any case. Values
                            // such as "1", "yes" or null give false, so the item is left out.
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.FORFAITS_ID);
                            break;
                        case "show_snow_report":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.RESORT_CONDITIONS_ID);
                            break;
                        case "show_facilities":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.INSTALATIONS_ID);
                            break;
                        case "show_meteo":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.METEO_ID);
                            break;
                        case "show_webcams":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.WEBCAMS_ID);
                            break;
                        case "show_social_feeds":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.SOCIAL_NETWORKS_ID);
                            break;
                        case "show_events":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.EVENTS_ID);
                            break;
                        case "show_external_events":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.EXTERNAL_EVENTS_ID);
                            break;
                        case "show_slope_map":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.PAPER_MAP_ID);
                            break;
                        case "show_interactive_map":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.POIS_ID);
                            break;
                        case "show_promos":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.PROMOS_ID);
                            break;
                        case "show_shop":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.SHOP_ID);
                            break;
                        case "show_services":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.SERVICES_ID);
                            break;
                        case "show_routes":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.ROUTES_ID);
                            break;
                        case "show_virtual_races":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.VIRTUAL_RACES_ID);
                            break;
                        case "show_timeline":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.TIMELINE_ID);
                            break;
                        case "show_rankings":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.LEADERBOARDS_ID);
                            break;
                        case "show_3D_map":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.MAP_3D_ID);
                            break;
                        case "show_how_to_get":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.HOW_TO_GET_ID);
                            break;
                        case "show_videos":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.VIDEOS_ID);
                            break;
                        case"show_web":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.WEB_ID);
                            break;
                        case"show_description":
                            if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value"))))
                                listItem.add(MainResortMenu.DESCRIPTION_ID);
                            break;
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();

            //Indicar que s'ha encetat correctament la query
            sqldb.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //Finalitzar transacció
            if (sqldb.inTransaction()) {
                sqldb.endTransaction();
            }
        }


        // After an exception, the ids gathered before it are still returned. A show_* key repeated
        // with true adds its id twice.
        return listItem;
    }

    /* Metode que retorna la informació de la meteo de la taula zonas_nieve */
    public synchronized MeteoItem obtenirDadesMeteoGV() {
        // Returned empty when zonas_nieve does not exist. Otherwise it is filled from the first
        // row only.
        MeteoItem meteoItem = new MeteoItem();

        if (existTableInRTDATA("zonas_nieve")) {
            /** Obrir connexio */
            SQLiteDatabase sqldb = getMyDataBase();

            try {
                //Encetar query
                sqldb.beginTransaction();

                Cursor cursorgv = sqldb.rawQuery("SELECT * FROM zonas_nieve", null);
                // On an empty table, moveToFirst leaves the cursor off any row and the reads below
                // throw. With no catch here, the exception reaches the caller after the finally
                // ends the transaction.
                cursorgv.moveToFirst();

                meteoItem.setMinTemp(cursorgv.getString(cursorgv.getColumnIndex("min_temp")));
                meteoItem.setMaxTemp(cursorgv.getString(cursorgv.getColumnIndex("max_temp")));
                // The .png suffix is stripped from the meteo value, so icon.png becomes icon.
                meteoItem.setProviderImage(cursorgv.getString(cursorgv.getColumnIndex("meteo")).replace(".png", ""));
                meteoItem.setWindSpeed(cursorgv.getString(cursorgv.getColumnIndex("viento")));


                //Indicar que s'ha encetat correctament la query
                sqldb.setTransactionSuccessful();

            } finally {
                //Finalitzar transacció
                if (sqldb.inTransaction()) {
                    sqldb.endTransaction();
                }
            }
        }
        return meteoItem;
    }

    /* Metode que retorna la informació meteo de la taula Weather */
    public synchronized ArrayList<MeteoItem> getResortMeteo(int numWeatherItems, Context context) {
        // Picks the Weather row whose date is closest to now, then walks forward from it
        // collecting at most numWeatherItems forecasts. Each forecast is formatted in metric or
        // imperial units according to Utils.isModeImperial.
        ArrayList<MeteoItem> meteoList = new ArrayList<>();

        //Obrir connexio
        SQLiteDatabase sqldb = getMyDataBase();

        //query
        String SQL_STATEMENT = "SELECT * FROM Weather WHERE Resort_idResort = " + Globalvariables.getidLauncher();
        try {
            //Encetar query
            sqldb.beginTransaction();

            Cursor cursor = sqldb.rawQuery(SQL_STATEMENT, null);
            // Current time in Unix seconds, matching the date column.
            long timestampActual = System.currentTimeMillis() / 1000;

            //Obtaindre dades millor candidatura desde la data actual.
            int indexMesProper = -1;
            long distanciaMesProper = Long.MAX_VALUE;
            long distancia = distanciaMesProper;

            // First pass. The cursor starts before the first row, so i is the position of the row
            // just moved to. Example: rows dated now-3600, now+600 and now+7200 give distances
            // 3600, 600 and 7200, so index 1 is chosen.
            for (int i = 0; cursor.moveToNext(); i++) {
                int date = cursor.getInt(cursor.getColumnIndex("date"));
                distancia = Math.abs(date - timestampActual);
                if (distancia < distanciaMesProper) {
                    indexMesProper = i;
                    distanciaMesProper = distancia;
                }
            }

            // distancia stays Long.MAX_VALUE only when the loop saw no rows. An empty result
            // therefore skips straight to closing the cursor.
            if (distancia < Long.MAX_VALUE) {
                cursor.moveToPosition(indexMesProper);
                int d = cursor.getInt(cursor.getColumnIndex("date"));
                String tod = cursor.getString(cursor.getColumnIndex("tod"));
                boolean jumpToMorning=false;
                // If the nearest row is an 'after' slot already in the past, or a 'night' slot,
                // jumpToMorning makes the walk skip rows until the next 'morn' row. Otherwise the
                // nearest row itself becomes the first item.
                if((tod.equals("after") && timestampActual>d) || tod.equals("night") ){
                    jumpToMorning=true;
                }
                // The do/while checks the count only after handling a row. So with numWeatherItems
                // 0, one item can still be added when the nearest row is accepted.
                int weatherItemCount = 0;
                do {
                    tod = cursor.getString(cursor.getColumnIndex("tod"));


                    // After the first accepted row, jumpToMorning is set, so later rows are taken
                    // only when tod is 'morn'. Example: the nearest row is 'after' in the future,
                    // so it is taken. The following 'night' and 'after' rows are skipped, and each
                    // 'morn' row is added until the count reaches the limit.
                    if ((!jumpToMorning || tod.equals("morn"))) {
                        weatherItemCount++;
                        jumpToMorning=true;

                        long date = cursor.getLong(cursor.getColumnIndex("date"));
                        String minTemp = cursor.getString(cursor.getColumnIndex("minTemp"));
                        String windChill = cursor.getString(cursor.getColumnIndex("windChill"));
                        String windSpeed = cursor.getString(cursor.getColumnIndex("windSpeed"));
                        String maxTemp = cursor.getString(cursor.getColumnIndex("maxTemp"));
                        String freezingLevel = cursor.getString(cursor.getColumnIndex("freezingLevel"));
                        String weatherSymbol = cursor.getString(cursor.getColumnIndex("weatherSymbol"));
                        String windDirection = cursor.getString(cursor.getColumnIndex("windDirection"));
                        String providerUrl = cursor.getString(cursor.getColumnIndex("provider_url"));
                        String providerImage = cursor.getString(cursor.getColumnIndex("provider_image_2"));

                        // The date column holds seconds, so it is scaled by 1000 into
                        // milliseconds.
                        java.util.Date updated = new java.util.Date(date * 1000L);
                        String updatedData = DateAndTimeHelper.
                                getFormattedDate(updated, 0, context);


                        // Temperatures are converted through UnitConverter. Wind goes from km/h to
                        // mph (times 0.6214) and freezing level from metres to feet (times
                        // 3.2808). Each is rounded to one decimal with rint, then to a whole
                        // number by adding 0.5 and truncating. Example: 25 km/h gives 15.535, then
                        // 15.5, then 16 mph; 1500 m gives 4921.2, then 4921 ft. An empty or null
                        // value throws here, and the catch returns the items built so far.
                        if (Utils.isModeImperial(context)) {
                            minTemp = UnitConverter.celsius2farenheit(Double.valueOf(minTemp));
                            maxTemp = UnitConverter.celsius2farenheit(Double.valueOf(maxTemp));
                            windChill = UnitConverter.celsius2farenheit(Double.valueOf(windChill));
                            double windSpeedDouble = Double.valueOf(windSpeed) * 0.6214;
                            windSpeedDouble = Math.rint(windSpeedDouble * 10.0) / 10.0;
                            windSpeed = ((int) (windSpeedDouble + 0.5)) + " mph";


                            double freezingLevelDouble = Double.valueOf(freezingLevel) * 3.2808;
                            freezingLevelDouble = Math.rint(freezingLevelDouble * 10.0) / 10.0;
                            freezingLevel = ((int) (freezingLevelDouble + 0.5)) + " ft";

                        } else {

                            // The pattern #.# keeps at most one decimal, drops a trailing zero and
                            // uses the default locale's separator: -2.46 becomes -2.5 and 3.0
                            // becomes 3. Empty or null fields become "-".
                            DecimalFormat DF = new DecimalFormat("#.#");

                            if (minTemp != null && !minTemp.isEmpty()) {
                                minTemp = DF.format(Double.valueOf(minTemp)) + " ºC";
                            } else {
                                minTemp = "-";
                            }

                            if (maxTemp != null && !maxTemp.isEmpty()) {
                                maxTemp = DF.format(Double.valueOf(maxTemp)) + " ºC";
                            } else {
                                maxTemp = "-";
                            }

                            if (windChill != null && !windChill.isEmpty()) {
                                windChill = DF.format(Double.valueOf(windChill)) + " ºC";
                            } else {
                                windChill = "-";
                            }

                            if (windSpeed != null && !windSpeed.isEmpty()) {
                                // Adding 0.5 before the int cast rounds half up for positive
                                // values: 12.5 gives 13 and 12.4 gives 12.
                                windSpeed = ((int) (Double.valueOf(windSpeed) + 0.5)) + " km/h";
                            } else {
                                windSpeed = "-";
                            }

                            if (freezingLevel != null && !freezingLevel.isEmpty()) {
                                freezingLevel = ((int) (Double.valueOf(freezingLevel) + 0.5)) + " m";
                            } else {
                                freezingLevel = "-";
                            }
                        }
                        // getIdentifier returns 0 when no drawable has that name, so an unknown
                        // symbol gives resource id 0 instead of an error. The symbol loses its
                        // .png suffix and the wind direction is lower-cased to match drawable
                        // names.
                        int weatherSymbolRes = context.getResources()
                                .getIdentifier(weatherSymbol.replace(".png", ""), "drawable", context.getPackageName());
                        int windDirectionRes = context.getResources().
                                getIdentifier(windDirection.toLowerCase(), "drawable", context.getPackageName());


                        MeteoItem meteoItem = new MeteoItem(updatedData, minTemp, windChill, windSpeed, maxTemp, freezingLevel,
                                windDirectionRes, weatherSymbolRes, providerUrl, providerImage);

                        meteoList.add(meteoItem);

                    }

                } while (cursor.moveToNext() && weatherItemCount < numWeatherItems);
            }


            cursor.close();

            //Indicar que s'ha encetat correctament la query
            sqldb.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //Finalitzar transacció
            if (sqldb.inTransaction()) {
                sqldb.endTransaction();
            }
        }

        return meteoList;
    }

    //Webcams
    /* Metode que retorna els models de Webacms dels resorts */
    public synchronized ArrayList<WebcamItem> getResortWebcams(String query, Context context) {


        // Runs the caller's SQL exactly as given, without a transaction. Each row is read for
        // name, url, image_url_clear and type, and optionally updated.
        ArrayList<WebcamItem> webcamArray = new ArrayList<>();

        /**  Obrir connexio */
        SQLiteDatabase sqldb = getMyDataBase();

        try {
            Cursor cursor = sqldb.rawQuery(query, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();


                do {

                    WebcamItem webcamItem = new WebcamItem();
                    webcamItem.setName(cursor.getString(cursor.getColumnIndex("name")));
                    webcamItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    webcamItem.setImage_url(cursor.getString(cursor.getColumnIndex("image_url_clear")));

                    //Establir data de webcam
                    int updatedIndex = cursor.getColumnIndex("updated");
                    // updated holds Unix seconds. If the formatter returns "-", the text is
                    // blanked. Otherwise its first letter is upper-cased, so "abc" becomes "Abc".
                    if (updatedIndex != -1) {
                        long updated = cursor.getLong(updatedIndex);
                        java.util.Date updatedDate = new java.util.Date(updated * 1000L);
                        String updatedDateString = DateAndTimeHelper.getFormattedDate(updatedDate, 0, context);
                        if (updatedDateString.equals("-")) {
                            updatedDateString = "";
                        }
                        if (!updatedDateString.isEmpty()) {
                            updatedDateString = updatedDateString.substring(0, 1).toUpperCase() + updatedDateString.substring(1);
                        }
                        webcamItem.setUpdated(updatedDateString);
                    }

                    //Establir tipus de webcam
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    // A null type becomes an empty string, so later code can compare it without a
                    // null check.
                    if (type != null) {

                        webcamItem.setType(type);
                    } else {
                        webcamItem.setType("");
                    }
                    //Afegir a la llista en model
                    webcamArray.add(webcamItem);


                }
                while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            // Any failure, such as a missing column, returns the webcams built before it.
            e.printStackTrace();
        }

        return webcamArray;
    }

    /* Metode que comprova si les instalacions obertes tenen estat espearat, parcial o les 2 coses*/
    public synchronized int getResortInstalationsMetadata() {

        //Representació del estat de les pistes
        final int NO_SPECIAL_STATUS = 0;
        // Returns a code: 0 for neither status, 1 for partial only, 2 for expected only and 3 for
        // both. The flags come from the show_partial and show_expected rows of
        // ResortSlopesMetadata; if a key repeats, its last row wins.
        final int PARTIAL_STATUS = 1;
        final int EXPECTED_STATUS = 2;
        final int MULTI_STATUS = 3;

        boolean existPartialStatus = false;
        boolean existExpectedStatus = false;

        // When the metadata table is missing, 0 is returned without opening a transaction.
        if (existTableInRTDATA("ResortSlopesMetadata")) {
            /** Obrir connexio */
            SQLiteDatabase sqldb = getMyDataBase();

            //Query
            String query = "SELECT * FROM ResortSlopesMetadata WHERE value NOT null ";

            try {
                //Encetar query
                sqldb.beginTransaction();

                Cursor cursor = sqldb.rawQuery(query, null);

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    do {
                        switch (cursor.getString(cursor.getColumnIndex("key"))) {

                            case "show_partial":
                                existPartialStatus = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")));
                                break;
                            case "show_expected":
                                existExpectedStatus = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")));
                                break;
                        }
                    } while (cursor.moveToNext());
                }

                cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Ending without setTransactionSuccessful rolls the transaction back. That changes
                // nothing here, because the block only reads.
                sqldb.endTransaction();
            }

            //Retornar resultats
            if (existExpectedStatus && existPartialStatus) {
                return MULTI_STATUS;
            } else if (existPartialStatus) {
                return PARTIAL_STATUS;
            } else if (existExpectedStatus) {
                return EXPECTED_STATUS;
            }
        }
        //Retornar resultat
        return NO_SPECIAL_STATUS;
    }

    /* Metode que retorna la llista de les instalacions del resort */
    public synchronized ArrayList<ItemPOI> getResortInstalations(String query, String type) {

        // Runs the caller's query and builds one ItemPOI per row. type is copied onto every item
        // and also decides the extra column read: difficulty for slope or slopes, and lift_type
        // for lift or lifts when that column exists.
        ArrayList<ItemPOI> instalationsArrayList = new ArrayList<>();

        /**  Obrir connexio */
        SQLiteDatabase myDataBase = getMyDataBase();
        // The local myDataBase declared above shadows the field of the same name. Only the local
        // handle is used in this method.
        try {
            //Executar query
            Cursor cursor = myDataBase.rawQuery(query, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    ItemPOI instalation = new ItemPOI();
                    instalation.setName(cursor.getString(cursor.getColumnIndex("name")));

                    instalation.setState(cursor.getInt(cursor.getColumnIndex("state")));

                    //Establir tipus
                    instalation.setType(type);

                    // A null type throws at equals. That is caught, and the items built so far are
                    // returned.
                    if (type.equals("slope") || type.equals("slopes")) {
                        instalation.setDifficulty(cursor.getString(cursor.getColumnIndex("difficulty")));
                    } else if (type.equals("lift") || type.equals("lifts")) {
                        //Establir tipus dinstalació de remuntador(silete/cadiera/arrossek/etc)
                        if (cursor.getColumnIndex("lift_type") != -1) {
                            instalation.setLift_type(cursor.getString(cursor.getColumnIndex("lift_type")));
                        }
                    }

                    //Establir zona de pista si disposa.
                    if (cursor.getColumnIndex("zonas_pistas") != -1) {
                        // When the zonas_pistas column exists, a null value becomes an empty zone.
                        // When the column is absent, setZone is not called.
                        if (cursor.getString(cursor.getColumnIndex("zonas_pistas")) != null)
                            instalation.setZone(cursor.getString(cursor.getColumnIndex("zonas_pistas")));
                        else {
                            instalation.setZone("");
                        }
                    }

                    //Afegir a la llista
                    instalationsArrayList.add(instalation);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {

            e.printStackTrace();
        }

        //Retornar resultat de la base de dades
        return instalationsArrayList;
    }


    /* Metode que comprova si les pistes poseseix zones */
    public synchronized boolean existInstalationsZones() {
        /** Variables */
        boolean existZones = false;

        // The guard tests for a table named zone; the count itself reads the zone column of
        // ResortSlopes. Any matching row gives true, and a query error is caught and gives false.
        if (existTableInRTDATA("zone")) {
            /**  Obrir connexio */
            SQLiteDatabase sqldb = getMyDataBase();
            //Query
            String query = "SELECT zone FROM ResortSlopes WHERE zone NOT NULL";

            try {

                //Executar query
                Cursor cursor = sqldb.rawQuery(query, null);

                if (cursor.getCount() > 0) {
                    existZones = true;
                }

                cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //Retornar resultat de la base de dades
        return existZones;
    }

    /* Obtenir les promos */
    public synchronized ArrayList<PromosItem> getpromos(Context context) {
        // Works in two phases. First it builds every promos row for the language from
        // Utils.getLang, each with an empty establishment name. Then it looks up each promo's
        // id_shop in shops and copies in its nombre. The second phase reuses the handle from the
        // start and runs one short transaction per promo.
        ArrayList<PromosItem> promosArray = new ArrayList<>();
        // Obtenir referencia a la BBDD
        SQLiteDatabase sqldb = getMyDataBase();

        //query
        String query = "SELECT * FROM promos where language = ?";

        try {
            // Iniciar transacció
            sqldb.beginTransaction();

            //Query
            Cursor myCursorPromos = sqldb.rawQuery(query, new String[]{String.valueOf(Utils.getLang(context))});

            // When no promo exists for this language, the list stays empty and the shop lookup
            // phase is skipped entirely.
            if (myCursorPromos.getCount() > 0) {
                myCursorPromos.moveToFirst();
                do {
                    PromosItem promositem = new PromosItem();

                    promositem.setId(myCursorPromos.getString(myCursorPromos.getColumnIndex("_id")));
                    promositem.setId_shop(myCursorPromos.getString(myCursorPromos.getColumnIndex("id_shop")));
                    promositem.setTitulo(myCursorPromos.getString(myCursorPromos.getColumnIndex("titulo")));
                    promositem.setSlogan(myCursorPromos.getString(myCursorPromos.getColumnIndex("slogan")));
                    promositem.setDescripcion(myCursorPromos.getString(myCursorPromos.getColumnIndex("descripcion")));
                    promositem.setCondiciones(myCursorPromos.getString(myCursorPromos.getColumnIndex("condiciones")));
                    promositem.setFechainicio(myCursorPromos.getString(myCursorPromos.getColumnIndex("fechainicio")));
                    promositem.setFechafinal(myCursorPromos.getString(myCursorPromos.getColumnIndex("fechafinal")));
                    promositem.setFoto(myCursorPromos.getString(myCursorPromos.getColumnIndex("foto")));
                    promositem.setFoto2(myCursorPromos.getString(myCursorPromos.getColumnIndex("foto2")));
                    promositem.setUrl(myCursorPromos.getString(myCursorPromos.getColumnIndex("url")));
                    promositem.setPrecio(myCursorPromos.getString(myCursorPromos.getColumnIndex("precio")));
                    promositem.setDescuento(myCursorPromos.getString(myCursorPromos.getColumnIndex("precio_descuento")));
                    promositem.setTipo(myCursorPromos.getString(myCursorPromos.getColumnIndex("tipo")));
                    promositem.setStatus(myCursorPromos.getString(myCursorPromos.getColumnIndex("status")));
                    promositem.setUrl_coupon(myCursorPromos.getString(myCursorPromos.getColumnIndex("url_coupon")));

                    //Nom del establiment buit per incialitzar i posteriorment pero omplir
                    promositem.setNomEstabliment("");

                    promosArray.add(promositem);
                } while (myCursorPromos.moveToNext());
            }

            myCursorPromos.close();

            //Indicar que la transacció s'ha executat correctament
            sqldb.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Guarded so that a failed beginTransaction does not lead to an unmatched
            // endTransaction.
            if (sqldb.inTransaction()) {
                sqldb.endTransaction();
            }
        }
        //Refinar nom establiment
        if (!promosArray.isEmpty()) {

            // A promo with no matching shop row keeps the empty name from the first phase. A
            // failed lookup is logged, and the loop goes on to the next promo.
            for (int i = 0; i < promosArray.size(); i++) {
                String SQL_STATEMENT = "select * from shops where _id = ?";

                sqldb.beginTransaction();
                try {
                    Cursor myCursorExistent = sqldb.rawQuery(SQL_STATEMENT, new String[]{String.valueOf(promosArray.get(i).getId_shop())});

                    if (myCursorExistent.getCount() > 0) {
                        myCursorExistent.moveToFirst();
                        // Only the first matching shop row is used if several share the same _id.
                        promosArray.get(i).setNomEstabliment(myCursorExistent.getString(myCursorExistent.getColumnIndex("nombre")));

                    }
                    myCursorExistent.close();
                    //Indicar que la transacció s'ha executat correctament
                    sqldb.setTransactionSuccessful();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    sqldb.endTransaction();
                }
            }
        }

        return promosArray;
    }

    /* Retorna la referencia i l'estat de cada instalacio de ResortSlopes */
    public Map<Integer, Integer> getOpenInstallationsFromCursor() {

        /** Variables */
        Map<Integer, Integer> openInstallationsReferences = new HashMap<>();
        // Obtenir referencia a la BBDD
        SQLiteDatabase sqldb = getMyDataBase();
        //query
        String query = "SELECT reference, state FROM ResortSlopes";

        // Maps each ResortSlopes reference to its state. Unlike most readers here, it is not
        // synchronized. Any query error is caught and returns an empty map.
        try {
            // Executar la query i optenim el nostre resultat
            Cursor cursor = sqldb.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Reads are skipped when the cursor reports no reference column, which leaves the
                // map empty.
                if (cursor.getColumnIndex("reference") != -1) {
                    do {
                        int reference = cursor.getInt(cursor.getColumnIndex("reference"));
                        int openingState = cursor.getInt(cursor.getColumnIndex("state"));

                        // A repeated reference keeps the state of the last row read. For example,
                        // rows (5,1) and then (5,0) give {5=0}.
                        openInstallationsReferences.put(reference, openingState);

                    } while (cursor.moveToNext());
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return openInstallationsReferences;
    }
}
