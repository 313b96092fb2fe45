/*
 * Stand-in for Google's Maps v1 API (com.google.android.maps), a map renderer and Google service that
 * cannot be had. It holds only what the app's map screens call and draws no map.
 */
package com.google.android.maps;

/**
 * Keeps the centre and zoom the screens set.
 */
public class MapController {
	private volatile GeoPoint center;
	private volatile int zoom;

	MapController() {
	}

	public void setZoom(int level) {
		zoom = level;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	GeoPoint center() {
		return center;
	}

	int zoom() {
		return zoom;
	}
}
