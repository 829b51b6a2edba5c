/*
 * Keeps only id, latitude and longitude; the constructor discards type and ref_id.
 */
package com.syrivan.skitudelibrary.Navigator;

public class VertexPoi {

	int id;
	double lat;
	double lon;

	public VertexPoi(int id, String type, int ref_id, double latitude, double longitude) {

		this.id = id;
		this.lat = latitude;
		this.lon = longitude;
	}

}
