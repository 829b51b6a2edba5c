/*
 * Stores the tracks recorded on the device and derives their statistics. Tracks, subtracks and
 * points are linked by the track id. analizeLocalTracksAndUpdateIfNeeded finishes tracks that were
 * never marked saved: it calls updateTrackValues to compute each track's totals from its points,
 * then either marks the track saved or deletes it when it has no points. uploadTracks writes each
 * selected track's points to a KML file in the cache directory and queues it with the track's
 * values. A single shared instance opened on the application context is used throughout.
 */
package com.syrivan.skitudelibrary.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import com.syrivan.skitudelibrary.TrackingTypes.Point;
import com.syrivan.skitudelibrary.Utils.UploadQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * The user's recorded tracks: tracks (with their values), subtracks (the stretches between
 * pauses) and points.
 */
public class DataBaseHelperBratadexTracking extends SQLiteOpenHelper {

    private static final String DB_NAME = "bratadex_tracking";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs; onCreate has to
     * produce the same schema as a full upgrade.
     */
    private static final int DATABASE_VERSION = 9;
    private static final String TAG = "Tracking";
    private static DataBaseHelperBratadexTracking TrackingInstance;

    /**
     * Statistics columns filled by updateTrackValues: distances are in metres, speeds in metres
     * per second, and duration is in milliseconds. status is 'saved' once the track is finished.
     */
    private static final String CREATE_TRACKS = "CREATE TABLE tracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date TEXT,"
            + " time TEXT, timestamp INTEGER, duration INTEGER, distance REAL, max_speed REAL, mean_speed REAL, height_diff REAL,"
            + " height_diff_pos REAL, height_diff_neg REAL, mean_incline_ascend REAL, mean_incline_descend REAL, distance_pos REAL,"
            + " distance_neg REAL, description TEXT, type TEXT, url TEXT, status TEXT)";
    private static final String CREATE_SUBTRACKS = "CREATE TABLE subtracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, track INTEGER, isAscend INTEGER)";

    private DataBaseHelperBratadexTracking(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DataBaseHelperBratadexTracking getInstance(Context context) {
        if (TrackingInstance == null)
            TrackingInstance = new DataBaseHelperBratadexTracking(context.getApplicationContext());
        return TrackingInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database gets the base tables and then the 8-to-9 statements, so it matches one
        // upgraded from an older version.
        db.execSQL(CREATE_TRACKS);
        db.execSQL(CREATE_SUBTRACKS);
        db.execSQL(Point.Points.CREATE_STATEMENT);
        for (String statement : Point.Points.UPGRADE_STATEMENT_8_TO_9) db.execSQL(statement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps add up: a version-1 database runs both groups, while versions 2 to 8 run only
        // the 8-to-9 group.
        if (oldVersion < 2)
            for (String statement : Point.Points.UPGRADE_STATEMENT_1_TO_2) db.execSQL(statement);
        if (oldVersion < 9)
            for (String statement : Point.Points.UPGRADE_STATEMENT_8_TO_9) db.execSQL(statement);
    }

    public synchronized SQLiteDatabase getMyDataBase() {
        // SQLiteOpenHelper keeps the open database, so repeated calls return the same connection.
        return getWritableDatabase();
    }

    /**
     * Deletes the track with its subtracks and points.
     */
    public synchronized void deleteCurrentTrack(long id) {
        String[] args = {String.valueOf(id)};
        SQLiteDatabase db = getMyDataBase();
        // The points and subtracks carry the track id, so they are removed before the track row
        // they refer to.
        db.delete("points", "track = ?", args);
        db.delete("subtracks", "track = ?", args);
        db.delete("tracks", "_id = ?", args);
    }

    /**
     * Finishes the tracks left unsaved (the app stopped while recording), except the one being
     * recorded: a track with points gets its values and is saved, an empty one is deleted.
     */
    public synchronized void analizeLocalTracksAndUpdateIfNeeded(long currentTrackId) {
        // Picks tracks whose status is null or anything other than 'saved', except the one still
        // recording, which must not be finished or deleted.
        Cursor cursor = getMyDataBase().rawQuery("SELECT _id FROM tracks WHERE (status IS NULL OR status != 'saved') AND _id != ?",
                new String[]{String.valueOf(currentTrackId)});
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            // A false result means the track has no points, so it is deleted instead of saved.
            if (updateTrackValues(id)) {
                ContentValues saved = new ContentValues();
                saved.put("status", "saved");
                getMyDataBase().update("tracks", saved, "_id = ?", new String[]{String.valueOf(id)});
            } else {
                deleteCurrentTrack(id);
            }
        }
        cursor.close();
    }

    /**
     * Works the track's values out of its points: duration and distance (summed within each
     * subtrack, so pauses count for neither), top and mean speed, ascent and descent.
     *
     * @return false when the track has no points
     */
    public synchronized boolean updateTrackValues(long trackId) {
        // The points are ordered by time, with _id breaking ties, so each step runs between
        // consecutive fixes.
        Cursor cursor = getMyDataBase().rawQuery("SELECT lat, lng, time, speed, altitude, subtrack FROM points WHERE track = ? ORDER BY time, _id",
                new String[]{String.valueOf(trackId)});
        // Returns early so a track with no points keeps its old values and the caller can delete
        // it.
        if (cursor.getCount() == 0) {
            cursor.close();
            return false;
        }
        long duration = 0;
        double distance = 0, maxSpeed = 0, ascent = 0, descent = 0, distanceUp = 0, distanceDown = 0;
        Location previous = null;
        // -1 means no subtrack yet, so the first point only becomes the previous point.
        long previousSubtrack = -1;
        while (cursor.moveToNext()) {
            Location point = new Location("track");
            point.setLatitude(cursor.getDouble(0));
            point.setLongitude(cursor.getDouble(1));
            point.setTime(cursor.getLong(2));
            point.setAltitude(cursor.getDouble(4));
            // The top speed is the largest stored speed over all points, pauses included, and is
            // not derived from distances.
            maxSpeed = Math.max(maxSpeed, cursor.getDouble(3));
            long subtrack = cursor.getLong(5);
            // A step is counted only between two points of the same subtrack, so the gap across a
            // pause adds no distance or time.
            if (previous != null && subtrack == previousSubtrack) {
                double step = previous.distanceTo(point);
                double climb = point.getAltitude() - previous.getAltitude();
                duration += point.getTime() - previous.getTime();
                distance += step;
                if (climb > 0) {
                    ascent += climb;
                    distanceUp += step;
                } else {
                    descent -= climb;
                    distanceDown += step;
                }
            }
            previous = point;
            previousSubtrack = subtrack;
        }
        cursor.close();
        ContentValues values = new ContentValues();
        values.put("duration", duration);
        values.put("distance", distance);
        values.put("max_speed", maxSpeed);
        // Point times are in milliseconds, so this is metres per second. Example: 1200 m over
        // 240000 ms gives 5.0. With zero duration the result is 0, not a division by zero.
        values.put("mean_speed", duration > 0 ? distance / (duration / 1000.0) : 0);
        // The net height change: with 300 m of ascent and 450 m of descent it is -150.
        values.put("height_diff", ascent - descent);
        values.put("height_diff_pos", ascent);
        values.put("height_diff_neg", descent);
        values.put("distance_pos", distanceUp);
        values.put("distance_neg", distanceDown);
        // The incline is a percentage of the distance covered while climbing. Example: 50 m of
        // ascent over 500 m of uphill steps gives 10. It is 0 when there was no uphill step.
        values.put("mean_incline_ascend", distanceUp > 0 ? 100 * ascent / distanceUp : 0);
        values.put("mean_incline_descend", distanceDown > 0 ? 100 * descent / distanceDown : 0);
        getMyDataBase().update("tracks", values, "_id = ?", new String[]{String.valueOf(trackId)});
        return true;
    }

    /**
     * Queues the upload of the tracks selected by whereClause, each with its points as a KML file.
     */
    public synchronized void uploadTracks(Context context, String whereClause) {
        // whereClause is appended as it is after the table name, so it must be a complete clause
        // beginning with WHERE, or empty to select every track.
        Cursor tracks = getMyDataBase().rawQuery("SELECT * FROM tracks " + whereClause, null);
        while (tracks.moveToNext()) {
            String id = tracks.getString(tracks.getColumnIndex("_id"));
            // One file per track id in the cache directory; uploading the same track again
            // overwrites it.
            File kml = new File(context.getCacheDir(), "track_" + id + ".kml");
            try {
                writeKml(id, kml);
            } catch (IOException e) {
                Log.i(TAG, "Track " + id + " not written: " + e);
                // A track whose KML can't be written is left out of the queue, and the others go
                // on.
                continue;
            }
            HashMap<String, String> data = new HashMap<>();
            data.put("path", kml.getAbsolutePath());
            data.put("id_track", id);
            for (String column : new String[]{"name", "date", "time", "type", "duration", "distance", "max_speed", "mean_speed",
                    "height_diff_pos", "height_diff_neg"}) {
                data.put(column, tracks.getString(tracks.getColumnIndex(column)));
            }
            // Every value is passed as a string, along with the track's timestamp column as the
            // operation's last argument.
            UploadQueue.getInstance().addOperation(context, "track", data, tracks.getString(tracks.getColumnIndex("timestamp")));
        }
        tracks.close();
    }

    private void writeKml(String trackId, File file) throws IOException {
        // The whole document is built in memory before anything is written to the file.
        StringBuilder kml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Folder>");
        Cursor points = getMyDataBase().rawQuery("SELECT lat, lng, altitude, time, speed, pause FROM points WHERE track = ? ORDER BY time, _id",
                new String[]{trackId});
        while (points.moveToNext()) {
            // The coordinates follow KML order, longitude then latitude then altitude. when holds
            // the raw millisecond time.
            kml.append("<Placemark><when>").append(points.getLong(3)).append("</when><coordinates>").append(points.getDouble(1))
                    .append(',').append(points.getDouble(0)).append(',').append(points.getDouble(2)).append("</coordinates><speed>")
                    .append(points.getDouble(4)).append("</speed><pause>").append(points.getInt(5)).append("</pause></Placemark>");
        }
        points.close();
        kml.append("</Folder></Document></kml>");
        FileOutputStream out = new FileOutputStream(file);
        out.write(kml.toString().getBytes("UTF-8"));
        out.close();
    }
}
