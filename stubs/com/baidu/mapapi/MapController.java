// Stand-in for the Baidu map SDK's MapController (old API): sets the centre and zoom of its MapView.
package com.baidu.mapapi;

public class MapController {
	private MapView mv;

	MapController(MapView mv) {
		this.mv = mv;
	}

	public int setZoom(int zoom) {
		mv.zoom = zoom;
		mv.postInvalidate();
		return zoom;
	}

	/**
	 * Jumps at once; the SDK animates the move.
	 */
	public void animateTo(GeoPoint point) {
		mv.center = point;
		mv.postInvalidate();
	}
}
