/*
 * Holds one set of statistics figures parsed from a JSONObject, together with a caller-given type
 * string. The constructor reads each field under its own key constant in a separate try block, so
 * a missing or wrongly typed key sets only that field to a default and parsing carries on. Resort
 * id defaults to 0, season and activity type to an empty string, and every count, time, distance,
 * speed, height, ascent and descent value to -1. The getters and setters then read and overwrite
 * these fields with no checks, so callers must treat -1 as a value that was not present.
 */
package com.syrivan.skitudelibrary.Statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsItem {
	
	/**
	 * Public key names for the JSON data. The constructor reads only the keys from RESORT_ID
	 * through DISTANCE_DESCENT_TOTAL.
	 */
	public static String USERNAME = "username";
	public static String USER_ID = "user_id";
	public static String AVATAR = "avatar";
	
	public static String BRATADEX_STATISTICS = "bratadex_statistics";
	public static String APP_STATISTICS = "app_statistics";

	public static String RESORT_ID = "resort_id";
	public static String SEASON_ID = "season_id";
	public static String ACTIVITY_TYPE_ID = "activity_type_id";
	public static String DAYS_DIFFERENT = "days_different";
	public static String TRACKS_DIFFERENT = "tracks_different";
	public static String TIME_TOTAL = "time_total";
	public static String TIME_MEAN = "time_mean";
	public static String DISTANCE_TOTAL = "distance_total";
	public static String DISTANCE_MEAN = "distance_mean";
	public static String SPEED_MAX = "speed_max";
	public static String SPEED_MEAN = "speed_mean";
	public static String HEIGHT_MAX = "height_max";
	public static String HEIGHT_MIN = "height_min";
	public static String ASCENT_TOTAL = "ascent_total";
	public static String ASCENT_MEAN = "ascent_mean";
	public static String DESCENT_TOTAL = "descent_total";
	public static String DESCENT_MEAN = "descent_mean";
	public static String DISTANCE_ASCENT_TOTAL = "distance_ascent_total";
	public static String DISTANCE_DESCENT_TOTAL = "distance_descent_total";
	
	private String statisticsType; 			//Bratadex or App statistics type.
	private int resortId;
	/**
	 * The empty-string initializer is overwritten by the constructor in both the success and the
	 * failure path.
	 */
	private String seasonId = "";
	private String activityType;
	/**
	 * Whole-number statistics; each one stays -1 when its key is absent or is not numeric.
	 */
	private int daysDifferent;
	private int tracksDifferent;
	private int timeTotal;
	private int timeMean;
	/**
	 * Decimal statistics; each one becomes -1.0 when its key is absent or is not numeric.
	 */
	private double distanceTotal;
	private double distanceMean;
	private double speedMax;
	private double speedMean;
	private int heightMax;
	private int heightMin;
	private int ascentTotal;
	private int ascentMean;
	private int descentTotal;
	private int descentMean;
	private int distanceAscentTotal;
	private int distanceDescentTotal;
	
	/**
	 * Nothing here throws to the caller, because every JSONException is caught and printed. A JSON
	 * object with no recognised keys therefore still produces an item whose values are all
	 * defaults.
	 */
	public StatisticsItem(JSONObject statsObject, String statisticsType){
		this.statisticsType = statisticsType;
		
		try{
			// getInt accepts a number or a numeric string and truncates fractions, so a stored
			// 12.7 gives 12. A missing key leaves the resort id at 0 rather than -1.
			this.resortId = statsObject.getInt(RESORT_ID);
		} catch (JSONException e){
			this.resortId = 0;
			e.printStackTrace();
		}
		
		try{
			// getString turns a non-string value into text, so a numeric season id such as 5 is
			// stored as "5".
			this.seasonId = statsObject.getString(SEASON_ID);
		} catch (JSONException e){
			this.seasonId = "";
			e.printStackTrace();
		}
		
		try{
			this.activityType = statsObject.getString(ACTIVITY_TYPE_ID);
		} catch (JSONException e){
			this.activityType = "";
			e.printStackTrace();
		}
		
		try{
			// From here on, each failed read sets -1, so a real -1 in the data cannot be told
			// apart from a missing key.
			this.daysDifferent = statsObject.getInt(DAYS_DIFFERENT);
		} catch (JSONException e){
			this.daysDifferent = -1;
			e.printStackTrace();
		}
		
		try{
			this.tracksDifferent = statsObject.getInt(TRACKS_DIFFERENT);
		} catch (JSONException e){
			this.tracksDifferent = -1;
			e.printStackTrace();
		}
		
		try{
			this.timeTotal = statsObject.getInt(TIME_TOTAL);
		} catch (JSONException e){
			this.timeTotal = -1;
			e.printStackTrace();
		}
		
		try{
			this.timeMean = statsObject.getInt(TIME_MEAN);
		} catch (JSONException e){
			this.timeMean = -1;
			e.printStackTrace();
		}
		
		try{
			// getDouble keeps fractional parts, unlike the getInt reads, so a distance of 3.25
			// stays 3.25.
			this.distanceTotal = statsObject.getDouble(DISTANCE_TOTAL);
		} catch (JSONException e){
			this.distanceTotal = -1;
			e.printStackTrace();
		}
		
		try{
			this.distanceMean = statsObject.getDouble(DISTANCE_MEAN);
		} catch (JSONException e){
			this.distanceMean = -1;
			e.printStackTrace();
		}
		
		try{
			this.speedMax = statsObject.getDouble(SPEED_MAX);
		} catch (JSONException e){
			this.speedMax = -1;
			e.printStackTrace();
		}
		
		try{
			this.speedMean = statsObject.getDouble(SPEED_MEAN);
		} catch (JSONException e){
			this.speedMean = -1;
			e.printStackTrace();
		}
		
		try{
			// Heights are read with getInt, so any fractional part in the JSON is dropped.
			this.heightMax = statsObject.getInt(HEIGHT_MAX);
		} catch (JSONException e){
			this.heightMax = -1;
			e.printStackTrace();
		}
		
		try{
			this.heightMin = statsObject.getInt(HEIGHT_MIN);
		} catch (JSONException e){
			this.heightMin = -1;
			e.printStackTrace();
		}
		
		try{
			this.ascentTotal = statsObject.getInt(ASCENT_TOTAL);
		} catch (JSONException e){
			this.ascentTotal = -1;
			e.printStackTrace();
		}
		
		try{
			this.ascentMean = statsObject.getInt(ASCENT_MEAN);
		} catch (JSONException e){
			this.ascentMean = -1;
			e.printStackTrace();
		}
		
		try{
			this.descentTotal = statsObject.getInt(DESCENT_TOTAL);
		} catch (JSONException e){
			this.descentTotal = -1;
			e.printStackTrace();
		}
		
		try{
			this.descentMean = statsObject.getInt(DESCENT_MEAN);
		} catch (JSONException e){
			this.descentMean = -1;
			e.printStackTrace();
		}
		
		try{
			// The ascent and descent distances are read as ints, unlike the distance total and
			// mean, which are read as doubles.
			this.distanceAscentTotal = statsObject.getInt(DISTANCE_ASCENT_TOTAL);
		} catch (JSONException e){
			this.distanceAscentTotal = -1;
			e.printStackTrace();
		}
		
		try{
			this.distanceDescentTotal = statsObject.getInt(DISTANCE_DESCENT_TOTAL);
		} catch (JSONException e){
			this.distanceDescentTotal = -1;
			e.printStackTrace();
		}
	}

	/**
	 * Returns the type string exactly as given to the constructor; the JSON data never sets it.
	 */
	public String getStatisticsType() {
		return statisticsType;
	}

	public void setStatisticsType(String statisticsType) {
		this.statisticsType = statisticsType;
	}

	public int getResortId() {
		return resortId;
	}

	public void setResortId(int resortId) {
		this.resortId = resortId;
	}

	public String getSeasonId() {
		return seasonId;
	}

	public void setSeasonId(String seasonId) {
		this.seasonId = seasonId;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	/**
	 * Returns -1 if the days key was missing or not numeric when the item was built.
	 */
	public int getDaysDifferent() {
		return daysDifferent;
	}

	public void setDaysDifferent(int daysDifferent) {
		this.daysDifferent = daysDifferent;
	}

	public int getTracksDifferent() {
		return tracksDifferent;
	}

	public void setTracksDifferent(int tracksDifferent) {
		this.tracksDifferent = tracksDifferent;
	}

	public int getTimeTotal() {
		return timeTotal;
	}

	public void setTimeTotal(int timeTotal) {
		this.timeTotal = timeTotal;
	}

	public int getTimeMean() {
		return timeMean;
	}

	public void setTimeMean(int timeMean) {
		this.timeMean = timeMean;
	}

	public double getDistanceTotal() {
		return distanceTotal;
	}

	/**
	 * Setters store the value as given, so a caller can also write -1 or any other value.
	 */
	public void setDistanceTotal(double distanceTotal) {
		this.distanceTotal = distanceTotal;
	}

	public double getDistanceMean() {
		return distanceMean;
	}

	public void setDistanceMean(double distanceMean) {
		this.distanceMean = distanceMean;
	}

	public double getSpeedMax() {
		return speedMax;
	}

	public void setSpeedMax(double speedMax) {
		this.speedMax = speedMax;
	}

	public double getSpeedMean() {
		return speedMean;
	}

	public void setSpeedMean(double speedMean) {
		this.speedMean = speedMean;
	}

	public int getHeightMax() {
		return heightMax;
	}

	public void setHeightMax(int heightMax) {
		this.heightMax = heightMax;
	}

	public int getHeightMin() {
		return heightMin;
	}

	public void setHeightMin(int heightMin) {
		this.heightMin = heightMin;
	}

	public int getAscentTotal() {
		return ascentTotal;
	}

	public void setAscentTotal(int ascentTotal) {
		this.ascentTotal = ascentTotal;
	}

	public int getAscentMean() {
		return ascentMean;
	}

	public void setAscentMean(int ascentMean) {
		this.ascentMean = ascentMean;
	}

	public int getDescentTotal() {
		return descentTotal;
	}

	public void setDescentTotal(int descentTotal) {
		this.descentTotal = descentTotal;
	}

	public int getDescentMean() {
		return descentMean;
	}

	public void setDescentMean(int descentMean) {
		this.descentMean = descentMean;
	}

	public int getDistanceAscentTotal() {
		return distanceAscentTotal;
	}

	public void setDistanceAscentTotal(int distanceAscentTotal) {
		this.distanceAscentTotal = distanceAscentTotal;
	}

	/**
	 * Returns -1 when the key was missing, as all the counters and totals do.
	 */
	public int getDistanceDescentTotal() {
		return distanceDescentTotal;
	}

	/**
	 * The last setter, like the others, replaces the value with no check against the parsed data.
	 */
	public void setDistanceDescentTotal(int distanceDescentTotal) {
		this.distanceDescentTotal = distanceDescentTotal;
	}
}
