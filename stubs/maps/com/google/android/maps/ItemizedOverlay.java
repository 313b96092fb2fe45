/*
 * Stand-in for Google's Maps v1 API (com.google.android.maps), a map renderer and Google service that
 * cannot be had. It holds only what the app's map screens call and draws no map.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of items a subclass supplies through size() and createItem(int); populate() takes
 * them. The constructor must not call them: the subclass's fields are not set yet.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		List<Item> taken = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			taken.add(createItem(i));
		}
		items = taken;
	}

	/**
	 * Sets the bounds so that the bottom centre of the drawable is the point.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int w = balloon.getIntrinsicWidth();
		int h = balloon.getIntrinsicHeight();
		balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		return balloon;
	}

	/** The item populate() took at this position. */
	public final Item getItem(int position) {
		return items.get(position);
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** A tap on the map: a tap on an item's point is a tap on that item (no marker is drawn to hit). */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getPoint().equals(p))
				return onTap(i);
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
