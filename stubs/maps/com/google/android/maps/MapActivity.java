/*
 * Stand-in for Google's Maps v1 API (com.google.android.maps), a map renderer and Google service that
 * cannot be had. It holds only what the app's map screens call and draws no map.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();

	protected boolean isLocationDisplayed() {
		return false;
	}
}
