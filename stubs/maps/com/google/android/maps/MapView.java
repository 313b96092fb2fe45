/*
 * Stand-in for Google's Maps v1 API (com.google.android.maps), a map renderer and Google service that
 * cannot be had. It holds only what the app's map screens call and draws no map.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain view that keeps the controller (centre and zoom) and the overlays. Overlays are kept, never
 * drawn.
 */
public class MapView extends View {
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private boolean builtInZoomControls;
	private boolean satellite;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void setSatellite(boolean on) {
		satellite = on;
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return controller.center();
	}

	public int getZoomLevel() {
		return controller.zoom();
	}
}
