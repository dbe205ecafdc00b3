/*
 * Adapts a list of locations to list rows. The constructor takes the newest last-known fix among
 * the enabled providers, once. getView fills each row's name and, when that fix exists, the
 * straight-line distance to the location in miles or kilometres, formatted by string resources.
 */
package com.wellario.feedback;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellario.seattleclouds.R;

import java.util.List;

/**
 * Shows each location's name and its distance from the device's last known location, in miles or
 * kilometres; without a known location the distance is left empty.
 */
public class LocationsListAdapter extends ArrayAdapter<LocationModel> {
	private static final double METERS_PER_MILE = 1609.344;

	private final boolean inMiles;
	private final Location myLocation;

	public LocationsListAdapter(Context context, List<LocationModel> locations, boolean inMiles) {
		super(context, R.layout.locations_list_row, locations);
		this.inMiles = inMiles;
		this.myLocation = getLastKnownLocation(context);
	}

	/** The newest of the providers' last known locations. */
	private static Location getLastKnownLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// Only enabled providers are asked; of their non-null fixes the one with the largest time
		// wins, and null is returned when none has one.
		for (String provider : lm.getProviders(true)) {
			Location location = lm.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime()))
				best = location;
		}
		return best;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, so both text views are set every time; the distance is set to
		// "" without a fix so the old row's text is cleared.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.locations_list_row, parent, false);
		LocationModel location = getItem(position);
		((TextView) row.findViewById(R.id.location_name)).setText(location.locationName);

		String distance = "";
		if (myLocation != null) {
			float[] meters = new float[1];
			// distanceBetween writes metres into meters[0]; 3218.688 m becomes 2 miles or 3.218688
			// km before formatting.
			Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(),
					location.latitude, location.longitude, meters);
			distance = inMiles
					? getContext().getString(R.string.distance_miles, meters[0] / METERS_PER_MILE)
					: getContext().getString(R.string.distance_kilometres, meters[0] / 1000);
		}
		((TextView) row.findViewById(R.id.location_distance)).setText(distance);
		return row;
	}
}
