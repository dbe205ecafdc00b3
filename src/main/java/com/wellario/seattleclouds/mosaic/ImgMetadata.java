package com.wellario.seattleclouds.mosaic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture of a gallery, handed between screens: its file name (a bundled image or an http URL).
 */
public class ImgMetadata implements Parcelable {

	public String filename;

	public ImgMetadata(String filename) {
		this.filename = filename;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filename);
	}

	public static final Parcelable.Creator<ImgMetadata> CREATOR = new Parcelable.Creator<ImgMetadata>() {
		public ImgMetadata createFromParcel(Parcel source) {
			return new ImgMetadata(source.readString());
		}

		public ImgMetadata[] newArray(int size) {
			return new ImgMetadata[size];
		}
	};
}
