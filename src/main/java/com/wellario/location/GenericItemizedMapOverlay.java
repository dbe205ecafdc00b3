package com.wellario.location;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Items are stored with their own type so subclasses can read them back without casting, while the
 * base class only sees them as OverlayItem.
 */
public class GenericItemizedMapOverlay<Item extends OverlayItem> extends ItemizedOverlay<OverlayItem> {
	protected List<Item> mItems = new ArrayList<Item>();
	
	public GenericItemizedMapOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}
	
	@Override
	protected Item createItem(int i) {
		return mItems.get(i);
	}

	@Override
	public int size() {
		return mItems.size();
	}
	
	/**
	 * Each call repopulates the whole overlay, so adding n items one by one costs n full passes
	 * over the list.
	 */
	public void addOverlayItem(Item item) {		
		mItems.add(item);
		populate(); //see populate() implementation in the base class: it calls createItem multiple times and draws all markers on the map
	}
	
}
