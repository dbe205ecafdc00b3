/*
 * Carries one location's name, coordinates, type, image, target and description between screens as
 * a Parcelable. writeToParcel writes the seven fields, and the private constructor, called through
 * CREATOR, reads them back in the same order.
 */
package com.wellario.feedback;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A location read from the locations XML, passed between the list and the map screens.
 */
public class LocationModel implements Parcelable {

	public String locationName;
	public double latitude;
	public double longitude;
	public String locationType;
	public String locationImage;
	public String locationTarget;
	public String locationDescription;

	public LocationModel() {
	}

	/**
	 * Reads must follow writeToParcel's order exactly; a field added to one and not the other
	 * shifts every later read and garbles the model.
	 */
	private LocationModel(Parcel in) {
		locationName = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		locationType = in.readString();
		locationImage = in.readString();
		locationTarget = in.readString();
		locationDescription = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(locationName);
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeString(locationType);
		out.writeString(locationImage);
		out.writeString(locationTarget);
		out.writeString(locationDescription);
	}

	@Override
	public int describeContents() {
		// Only strings and doubles are written, so there are no special contents to flag.
		return 0;
	}

	public static final Parcelable.Creator<LocationModel> CREATOR = new Parcelable.Creator<LocationModel>() {
		public LocationModel createFromParcel(Parcel in) {
			return new LocationModel(in);
		}

		public LocationModel[] newArray(int size) {
			return new LocationModel[size];
		}
	};
}
