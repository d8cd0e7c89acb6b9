/*
 * Hit test whose left and top edges are inclusive and whose right and bottom edges are exclusive,
 * so x equal to left + w misses.
 */
package com.brivevik;

public class TouchPoint {

	// Is (x, y) inside the rect at (left, top) of size w x h.
	public static boolean pointIn(int x, int y, int left, int top, int w, int h) {
		return x >= left && x < left + w && y >= top && y < top + h;
	}
}
