/*
 * Wraps an Android Location fix, checks whether it is plausible while it is being built, and
 * writes it as one row of the points table. The constructor copies the location and then runs
 * enhance. Enhance marks the fix uncertain when its latitude or longitude is 0, its accuracy is
 * worse than 20, its accuracy radius covers the distance from the previous point, or the speed
 * implied by that distance and the elapsed time is above 60. It also drops a reported speed above
 * 60 and an altitude that is 150 or more away from the recent average. These checks read static
 * state that all instances share: the last five saved points, a count of uncertain fixes in a row,
 * and the most accurate of those fixes. Only save adds a point to that history, so a fix affects
 * later checks only once it has been saved. Points and PointColumns hold the table and column
 * names and the SQL used to create and upgrade the table.
 */
package com.syrivan.skitudelibrary.TrackingTypes;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.provider.BaseColumns;
import android.util.Log;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;

import java.util.LinkedList;

public class Point extends Location {

	private final static String LOG_TAG = Point.class.getSimpleName();
	/**
	 * Set only during construction by enhance; true means the fix failed a check and was not
	 * swapped for an earlier best fix.
	 */
	protected boolean uncertainPoint = false;
	
	public Point(Location l) {
		super(l);
		enhance();
	}
	
	/**
	 * Writes every location field except bearing, plus the track ids and a pause flag of 1 or 0.
	 * It then adds this point to the shared history, whatever the insert returned.
	 */
	public long save(long idTrack, long idSubTrack, Context context, boolean isPause) {

		DataBaseHelperBratadexTracking trackingDBHelper = DataBaseHelperBratadexTracking.getInstance(context);
		SQLiteDatabase sqldb = trackingDBHelper.getMyDataBase();
		
		ContentValues fieldValues = new ContentValues();
		fieldValues.put(Points.TIME, getTime());
		fieldValues.put(Points.LATITUDE, getLatitude());
		fieldValues.put(Points.LONGITUDE, getLongitude());
		fieldValues.put(Points.SUBTRACK, idSubTrack);
		fieldValues.put(Points.TRACK, idTrack);
		fieldValues.put(Points.SPEED, getSpeed());
		fieldValues.put(Points.ACCURACY, getAccuracy());
		fieldValues.put(Points.ALTITUDE, getAltitude());
		if (isPause){
			fieldValues.put(Points.PAUSE, 1);
			Log.i("Tram", "Pause inserted");

		}else{
			fieldValues.put(Points.PAUSE, 0);

		}


		// SQLiteDatabase.insert returns the new row id, or -1 on error.
		long idPoint = sqldb.insert(Points.TABLE, null, fieldValues);
		
		addPreviousPoint();
		
		return idPoint;
	}
	
	public boolean isUncertain() {
		return uncertainPoint;
	}
	
	private void enhance() {

		// Primer comprovem si el punt es fiable. 
		if (getLatitude() == 0 || getLongitude() == 0) {
			Log.w(LOG_TAG, "Punt incorrecte: la longitud o la latitud es 0");
			uncertainPoint = true;
		}
		
		// Accuracy is a radius in meters, so a fix reported at 35 m fails here; this check is
		// skipped once an earlier check has failed.
		if ( (!uncertainPoint) && (getAccuracy() > 20) ) {
			Log.w(LOG_TAG, String.format("Punt amb incertesa excessiva (%d > %d)", (int)getAccuracy(), 20));
			uncertainPoint = setUncertainPoint();
		}
		
		Point previousPoint = getPreviousPoint();
		
		// If the accuracy radius is larger than the distance moved since the last saved point, the
		// point may not have moved at all. For example, accuracy 15 m with a move of 8 m.
		if ( (!uncertainPoint) && previousPoint != null && (getAccuracy() > previousPoint.distanceTo(this)) ) {
			Log.w(LOG_TAG, "El punt es pot trobar dins de la incertesa del punt anterior");
			uncertainPoint = setUncertainPoint();
		}
		
		// Només si tenim un punt anterior, calculem la velocitat i la comparem.
		// La velocitat es calcula des del punt anterior, sense mirar quina direcció
		// en porta el subtrack.
		if (previousPoint != null) {
			// Speed is in m/s over the elapsed time. Example: 100 m in 1500 ms gives 66.7, which
			// is above 60. Two fixes at the same time give Infinity, or NaN when the distance is
			// also 0.
			float speed = distanceTo(previousPoint) / ( (getTime() - previousPoint.getTime()) / 1000f);			
			if ( (!uncertainPoint) && (speed > 60) ) {
				Log.w(LOG_TAG, "La velocitat " +  speed + " exedeix la permesa");
				uncertainPoint = setUncertainPoint();
				Log.i("UNCERTAIN", "La velocitat " +  speed + " exedeix la permesa");
			}

			// This check uses the speed the provider reported, not the computed one; only that
			// field is removed, and the point is not marked uncertain.
			if ( (!uncertainPoint) && (getSpeed() > 60) ) {
				Log.w(LOG_TAG, "La velocitat " +  speed + " excedeix la permesa. No la tindrem en compte)");
				removeSpeed();
				Log.i("UNCERTAIN", "La velocitat " +  speed + " excedeix la permesa. No la tindrem en compte)");

			}
		}
		
		// Example: recent average altitude 1200, this fix 1400; the difference of 200 is not below
		// 150, so the altitude is dropped but the fix is kept.
		if ((!uncertainPoint) && hasAltitude() && !checkAltitude() ) {
			Log.w(LOG_TAG, "L'altura del punt es massa diferent de les altures dels punts anteriors");
			removeAltitude();
		}

		// A fix that passes every check, or that was replaced by the best earlier fix, ends the
		// run of uncertain fixes.
		if (!uncertainPoint){
			clearUncertainPoint();
		}
		
		Log.i("UNCERTAIN", "uncertainPoint:" + uncertainPoint );

	}
	
	/**
	 * Static, so every Point created in the process reads and changes the same history, streak
	 * count and best uncertain fix.
	 */
	private static Point bestUncertainPoint = null;
	private static LinkedList<Point> previousPoints = new LinkedList<Point>();
	private static int consecutiveUncertainPoints = 0;
	
	/**
	 * For the first three uncertain fixes in a row, this counts each one, keeps the most accurate,
	 * and returns true. On the fourth, this point takes all the fields of that best fix, the
	 * streak is reset, and false is returned so the fix is accepted. Example: accuracies 40, 30
	 * and 50, then a fourth bad fix, which takes the values of the 30 m fix.
	 */
	private boolean setUncertainPoint() {
		boolean badPoint = true;
		
		if (consecutiveUncertainPoints < 3) {
			consecutiveUncertainPoints++;
			// The candidate replaces the current best if there is none, if only the candidate has
			// an accuracy, or if its accuracy value is lower.
			if ( (bestUncertainPoint == null) || (hasAccuracy() && !bestUncertainPoint.hasAccuracy()) || (getAccuracy() < bestUncertainPoint.getAccuracy()) ) {
				bestUncertainPoint = this;
			}
		} else {
			if (bestUncertainPoint != null) { 
				set(bestUncertainPoint); 
				clearUncertainPoint(); 
				badPoint = false;
			}
		}
		return badPoint;
	}
	
	/**
	 * -1 means no saved point has an altitude, so the check passes.
	 */
	private boolean checkAltitude() {
		double avgAltitude = getLastPointsAverageAltitude();
		return (avgAltitude == -1) || (Math.abs(avgAltitude - getAltitude()) < 150);
	}
	
	private void clearUncertainPoint() {
		bestUncertainPoint = null;
		consecutiveUncertainPoints = 0;
	}
	
	/*
	 * Pregutar com compartir aquesta variable entre varies instancies mes facilment
	 */
	public void addPreviousPoint() {
		previousPoints.add(this);
		// The list is capped at five; poll drops the oldest point from the head.
		if (previousPoints.size() > 5) { previousPoints.poll(); }
	}
	
	public static Point getPreviousPoint() {
		// The most recently saved point, or null before any save.
		return previousPoints.size() == 0 ? null : previousPoints.getLast();
	}
	
	/**
	 * Averages only the points in the history that have an altitude; with none, -1 is returned.
	 */
	private double getLastPointsAverageAltitude() {
		double averageHeight = 0.0;
		int elementsWithHeight = 0;
		for (Point p : previousPoints) {
			if (p.hasAltitude()) {
				averageHeight += p.getAltitude();
				elementsWithHeight++;
			}
		}
		if (elementsWithHeight > 0) {
			averageHeight = averageHeight / elementsWithHeight;
		} else {
			averageHeight = -1;
		}
		return averageHeight;
	}
	
	public static final class Points extends PointColumns implements BaseColumns {
		public static final String TABLE = "points";

		/**
		 * The row id column comes from BaseColumns._ID and is declared as an autoincrement primary
		 * key.
		 */
		public static final String CREATE_STATEMENT = "CREATE TABLE " + TABLE + "( " + _ID + " " + _ID_TYPE + ", "
				+ LATITUDE + " " + LATITUDE_TYPE + ", " + LONGITUDE + " " + LONGITUDE_TYPE + ", " + TIME + " "
				+ TIME_TYPE + ", " + SPEED + " " + SPEED_TYPE + ", " + TRACK + " " + TRACK_TYPE + ", " + SUBTRACK + " "
				+ SUBTRACK_TYPE + ", " + ACCURACY + " " + ACCURACY_TYPE + ", " + ALTITUDE + " " + ALTITUDE_TYPE + ", "
				+ BEARING + " " + BEARING_TYPE + ");";

		public static final String[] UPGRADE_STATEMENT_1_TO_2 = { "ALTER TABLE " + TABLE + " ADD COLUMN " + TRACK
				+ " " + TRACK_TYPE + ";" };

		public static final String[] UPGRADE_STATEMENT_8_TO_9 = { "ALTER TABLE " + TABLE + " ADD COLUMN " + PAUSE
				+ " " + PAUSE_TYPE + ";" };

	}

	/**
	 * The SQL type strings are only visible inside this package, while the column names are public
	 * for queries and inserts.
	 */
	public static class PointColumns {
		static final String _ID_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT";
		static final String LATITUDE_TYPE = "REAL NOT NULL";
		static final String LONGITUDE_TYPE = "REAL NOT NULL";
		static final String TIME_TYPE = "INTEGER";
		static final String SPEED_TYPE = "REAL";
		static final String TRACK_TYPE = "NUMERIC";
		static final String SUBTRACK_TYPE = "INTEGER NOT NULL";
		static final String ACCURACY_TYPE = "REAL";
		static final String ALTITUDE_TYPE = "REAL";
		static final String BEARING_TYPE = "REAL";
		static final String PAUSE_TYPE = "INTEGER";

		public static final String LATITUDE = "lat";
		public static final String LONGITUDE = "lng";
		public static final String TIME = "time";
		public static final String SPEED = "speed";
		public static final String TRACK = "track";
		public static final String SUBTRACK = "subtrack";
		public static final String ACCURACY = "accuracy";
		public static final String ALTITUDE = "altitude";
		public static final String BEARING = "bearing";
		public static final String PAUSE = "pause";
	}
}
