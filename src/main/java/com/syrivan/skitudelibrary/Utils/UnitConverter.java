package com.syrivan.skitudelibrary.Utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Class containing methods to convert between different units.
 */
public class UnitConverter {
	
	/** 
	 * Converts meters to miles (when more than 1 km) or yards (when less than 1km), for measuring distances.
	 * @param distanceInMetres the distance in meters to be converted to miles of yards.
	 * @return the distance in miles, when the original distance is more than 1 km, or the distance in yards, when it's less than 1 km.
	 */	
	public static String metricToImperialDistance(double distanceInMetres){
		String result = "";
		int distanceInMetresInt = 0;
		String distanciatext = "";
		
		// Exactly 1000.0 matches neither branch and returns an empty string.
		if(distanceInMetres > 1000.0) {
			/*
			 * Metric to Imperial for mi
			 */
			double mi = distanceInMetres/ 1000.00;
			// Example: 2500 m is 2.5 km, then 1.5535 mi, rounded to 1.6, then to the whole number
			// 2, giving "2 miles".
			mi = mi * 0.6214;
			mi = Math.rint(mi*10)/10;
			distanceInMetresInt = (int) (mi + 0.5);

			distanciatext = String.valueOf(distanceInMetresInt);

			result = distanciatext + " miles";
		} else if(distanceInMetres < 1000.0){
			/*
			 * Metric to Imperial for yd
			 */
			double yards = distanceInMetres*1.0936;
			// Example: 500 m is 546.8 yd, and adding 0.5 before the cast gives 547 yards.
			yards = Math.rint(yards*10)/10;
			distanceInMetresInt = (int) (yards + 0.5);

			distanciatext = String.valueOf(distanceInMetresInt);

			result = distanciatext + " yards";

		}
		
		return result;
	}
	
	/** 
	 * Converts meters to meters (when less than 1 km)  or kilometers (when more than 1km), for measuring distances.
	 * @param distanceInMetres the distance in meters to be converted to kilometers.
	 * @return the distance in meters when original distance is less than 1 km or converted to km when distance is more than 1 km.
	 */	
	public static String getMetersAndKilometersFromDistance(double distanceInMetres){
		
		String result = "";
		
		if(distanceInMetres > 1000.0){
			
			// At least two fraction digits are shown: 2000 m gives "2.00 km" and 1234.567 m gives
			// "1.23 km". The decimal separator follows the default locale.
			DecimalFormat formater = new DecimalFormat("#.##");
			formater.setRoundingMode(RoundingMode.HALF_UP);
			formater.setMinimumFractionDigits(2);
			
			result = formater.format(distanceInMetres / 1000.0) + " km";
			
		} else if(distanceInMetres < 1000.0){

			// Convert meters to meters
	
			double meters = (Math.rint(distanceInMetres*10)/10);
			// The cast truncates: 12.7 m gives "12 m", and 999.96 m first rounds to 1000.0, giving
			// "1000 m".
			int distanceInMetresInt = (int) meters;
			
			String distanciatext = String.valueOf(distanceInMetresInt);

			result = distanciatext + " m";

		}
		
		return result;
	}
	
	/** 
	 * This function forces converting meters to meters.
	 * @param distanceInMetres the distance in meters to be converted to meters.
	 * @return the distance in meters.
	 */	
	public static String getDistanceInMetres(double distanceInMetres){
		
		final int distanceInMetresInt;
		final String distanciatext;
			
		double miles = distanceInMetres;
		miles = Math.rint(miles*10)/10;

		// Example: 12.7 stays 12.7, adding 0.5 gives 13.2, and the cast gives "13 m".
		distanceInMetresInt = (int) (miles + 0.5);

		distanciatext = String.valueOf(distanceInMetresInt);
		
		return distanciatext + " m";

	}
	
	/** 
	 * Converts speed in meters per second to speed in kilometers per hour.
	 * @param speedInMeters the speed in meters per second.
	 * @return the speed in kilometers per hour.
	 */	
	public static String getSpeedInKmPerHour(double speedInMeters) {
		
		String result = "";
		
		double coef = 3.6;
	
		DecimalFormat df = new DecimalFormat("#.##");
		df.setMinimumFractionDigits(2);
		// Example: 5 m/s times 3.6 gives "18.00 km/h". DecimalFormat rounds HALF_EVEN by default.
		result = df.format(speedInMeters * coef) + " km/h";
		
		return result;
	}
	
	/** 
	 * Converts temperature in Celcius to temperature in Farenheits.
	 * @param temperature the temperature in Celsius.
	 * @return the temperature in Farenheits.
	 */	
	public static String celsius2farenheit(double temperature) {
		
		String result = "";
		
		temperature = temperature * 1.8;
		temperature = temperature + 32;
		
		// Example: 20 °C gives 68.0, adding 0.5 gives 68.5, and the cast gives "68 ºF".
		temperature = temperature + 0.5;
		int temperature_farenheit = (int) temperature;
		result = temperature_farenheit + " \u00baF";
				
		return result;
	}
}
