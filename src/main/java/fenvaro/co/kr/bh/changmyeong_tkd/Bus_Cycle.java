/*
 * Keeps map markers in a list for ItemizedOverlay, which reads them back by index through size and
 * createItem.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Vehicle markers on the map screens. The constructor and addOverlay create no views.
 */
public class Bus_Cycle extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public Bus_Cycle(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate must follow each add so the overlay re-reads size and createItem; without it
		// the new marker is not picked up.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

}
