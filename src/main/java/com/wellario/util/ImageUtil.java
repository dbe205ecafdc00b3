package com.wellario.util;

import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellario.seattleclouds.App;

/**
 * Pictures read at a given size: the bundled app's images by name, or files by path.
 */
public class ImageUtil {

	/**
	 * The bundled app's image of that name, scaled to width x height; null when it can't be read.
	 */
	public static Bitmap getScaledBitmapResource(String name, int width, int height, boolean filter) {
		InputStream stream = App.getResourceStream(name);
		if (stream == null) {
			return null;
		}
		try {
			return scale(BitmapFactory.decodeStream(stream), width, height, filter);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The image file at that path, scaled to width x height; null when it can't be read.
	 */
	public static Bitmap getScaledExternalBitmap(String path, int width, int height, boolean filter) {
		return scale(BitmapFactory.decodeFile(path), width, height, filter);
	}

	private static Bitmap scale(Bitmap bitmap, int width, int height, boolean filter) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}
}
