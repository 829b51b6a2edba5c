/*
 * Holds route-tracking state in static fields shared across the whole process, which any class can
 * read and write through plain getters and setters with no synchronization or checks. The flags
 * start false, routeId starts 0, and the geofence list and last audio value stay null until they
 * are set.
 */
package com.syrivan.skitudelibrary.Routes;

import com.syrivan.skitudelibrary.Geofencing.PoligonGeofence;

import java.util.ArrayList;

public class RouteMapGlobalvariables {

	/**
	 * Stored by reference: setGeofenceArray keeps the caller's list, so later changes to that list
	 * are seen by every caller of getGeofenceArray.
	 */
	private static ArrayList<PoligonGeofence> geofenceArray;
	private static String lastAudioPlayed;
	private static boolean endedWithGeofence = false;
	private static boolean countdownEnabled = false;
	private static boolean serviceRunning = false;
	private static boolean routeFinished = false;
	private static int routeId = 0;

	public static ArrayList<PoligonGeofence> getGeofenceArray() {
		return geofenceArray;
	}

	public static void setGeofenceArray(ArrayList<PoligonGeofence> array) {
		RouteMapGlobalvariables.geofenceArray = array;
	}

	public static String getLastAudioPlayed() {
		return lastAudioPlayed;
	}

	public static void setLastAudioPlayed(String lastAudioPlayed) {
		RouteMapGlobalvariables.lastAudioPlayed = lastAudioPlayed;
	}

	public static boolean isEndedWithGeofence() {
		return endedWithGeofence;
	}

	public static void setEndedWithGeofence(boolean endedWithGeofence) {
		RouteMapGlobalvariables.endedWithGeofence = endedWithGeofence;
	}

	public static boolean isServiceRunning() {
		return serviceRunning;
	}

	public static void setServiceRunning(boolean serviceRunning) {
		RouteMapGlobalvariables.serviceRunning = serviceRunning;
	}

	public static boolean isCountdownEnabled() {
		return countdownEnabled;
	}

	public static void setCountdownEnabled(boolean countdownEnabled) {
		RouteMapGlobalvariables.countdownEnabled = countdownEnabled;
	}

	public static boolean isRouteFinished() {
		return routeFinished;
	}

	public static void setRouteFinished(boolean routeFinished) {
		RouteMapGlobalvariables.routeFinished = routeFinished;
	}

	public static int getRouteId() {
		return routeId;
	}

	public static void setRouteId(int routeId) {
		RouteMapGlobalvariables.routeId = routeId;
	}

}
