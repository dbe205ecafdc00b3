package com.wellario.seattleclouds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.wellario.feedback.LocationModel;

/**
 * A page of the app's configuration: its id (file name), its type and its other properties.
 */
public class Page {

	private String id;
	private String pagetype;
	private Map<String, String> properties = new HashMap<String, String>();

	/** A locations page's locations, once its XML is parsed. */
	public ArrayList<LocationModel> locationsArray;

	public Page(String id, String pagetype) {
		this.id = id;
		this.pagetype = pagetype;
	}

	public String getId() {
		return id;
	}

	public String getPagetype() {
		return pagetype;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	/** A locations page's XML: a bundled resource's name or a URL. */
	public String getSourcexml() {
		return getProperty("sourcexml");
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}
}
