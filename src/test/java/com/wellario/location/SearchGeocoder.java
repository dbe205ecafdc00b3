/*
 * Robolectric shadow for Geocoder whose name search replies at once, on the calling thread, with
 * the static addresses list.
 */
package com.wellario.location;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.location.Address;
import android.location.Geocoder;

/** Robolectric's Geocoder answers no name searches: this one answers each with its addresses. */
@Implements(Geocoder.class)
public class SearchGeocoder {
	/**
	 * Static, so one list serves every Geocoder instance and keeps its contents across searches
	 * until it is changed.
	 */
	static List<Address> addresses = new ArrayList<Address>();

	@Implementation
	protected void getFromLocationName(String name, int max, double lowerLeftLatitude, double lowerLeftLongitude,
			double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
		// The name, the max count and the bounding box are ignored, and the listener gets this
		// same list object, so later changes to addresses show in it.
		listener.onGeocode(addresses);
	}
}
