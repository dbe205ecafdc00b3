package com.wellario.util;

import java.util.HashMap;
import java.util.Map;

import android.graphics.Bitmap;

/**
 * Bitmaps kept by name while a screen shows them.
 */
public class ImageCache {

	private Map<String, Bitmap> images = new HashMap<String, Bitmap>();

	public Bitmap get(String name) {
		return images.get(name);
	}

	public void put(String name, Bitmap bitmap) {
		images.put(name, bitmap);
	}

	public void clear() {
		images.clear();
	}
}
