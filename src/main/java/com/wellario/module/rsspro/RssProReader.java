/*
 * Keeps one shared reader that fetches a feed through RssHandler and caches the last JSON result
 * for getRssContent.
 */
package com.wellario.module.rsspro;

import android.util.Log;

import org.json.JSONObject;

public class RssProReader {
	static RssProReader instance;
	private RssProReader() {}
	private JSONObject feeds = new JSONObject();
	public static synchronized RssProReader getInstance() {
		if(instance==null) {
			instance = new RssProReader();
		}
		return instance;
	}
	public JSONObject parseRssFeed(String feedURL) {
		// Cleared first, so a null URL or a failed fetch leaves null here rather than the previous
		// feed.
		this.feeds = null;
		if(feedURL!=null) {
			try {
				this.feeds = new RssHandler().getLatestArticlesInJsonFormat(feedURL);
			} catch (Exception e) {
				Log.e("RSS ERROR", "Error loading RSS Feed Stream >> " + e.getMessage() + " //" + e.toString());
			}
		}else{
			return this.feeds;
		}
    	return this.feeds;
	}
	public JSONObject getRssContent() {
		return feeds;
	}
	
}
