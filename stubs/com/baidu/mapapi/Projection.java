// Stand-in for the Baidu map SDK's Projection (old API): linear around the map's centre,
// 256 * 2^zoom pixels for 360 degrees.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private MapView mv;

	Projection(MapView mv) {
		this.mv = mv;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		// Linear in latitude, unlike the SDK's Mercator projection.
		double scale = 256.0 * (1 << mv.zoom) / 360E6;
		out.x = mv.getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - mv.center.getLongitudeE6()) * scale);
		out.y = mv.getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - mv.center.getLatitudeE6()) * scale);
		return out;
	}
}
