// Stand-in for the Baidu map SDK's GeoPoint (old API): a point in degrees times 1E6.
package com.baidu.mapapi;

public class GeoPoint {
	private int lat;
	private int lon;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		lat = latitudeE6;
		lon = longitudeE6;
	}

	public int getLatitudeE6() {
		return lat;
	}

	public int getLongitudeE6() {
		return lon;
	}
}
