/*
 * Application subclass that exposes a map manager field for the map screens and the last known
 * position scaled by a million. GPS is tried first and the network provider is the fallback. getx
 * and gety each query the providers again, so the two values may come from different fixes.
 */
package com.data;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * The application: holds the map manager shared by the map screens and gives the last known
 * position in degrees * 1E6 (0 when there is no fix).
 */
public class Mymap extends Application {
	public BMapManager mBMapMan = null;

	private Location getLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (l == null)
			l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return l;
	}

	public double getx() {
		Location l = getLocation();
		return l == null ? 0 : l.getLatitude() * 1E6;
	}

	public double gety() {
		Location l = getLocation();
		return l == null ? 0 : l.getLongitude() * 1E6;
	}

	public static class MyGeneralListener implements MKGeneralListener {
	}
}
