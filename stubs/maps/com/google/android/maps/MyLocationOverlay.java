/*
 * Stand-in for Google's Maps v1 API (com.google.android.maps), a map renderer and Google service that
 * cannot be had. It holds only what the app's map screens call and draws no map.
 */
package com.google.android.maps;

import android.content.Context;

/**
 * The user's own position on the map. No position is tracked here; the switches are only kept.
 */
public class MyLocationOverlay extends Overlay {
	private final Context context;
	private final MapView mapView;
	private boolean compass;
	private boolean myLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
	}

	public void enableCompass() {
		compass = true;
	}

	public void disableCompass() {
		compass = false;
	}

	public void enableMyLocation() {
		myLocation = true;
	}

	public void disableMyLocation() {
		myLocation = false;
	}
}
