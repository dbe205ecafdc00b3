/*
 * Reads an RSS feed with SAX and gives its items (title, link, description, date) as JSON:
 * {"items": [{"title": .., "link": .., "description": .., "pubDate": ..}, ..]}.
 */
package com.wellario.module.rsspro;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssHandler extends DefaultHandler {

	private static final int TIMEOUT_MILLIS = 10000;

	private JSONArray items;
	/**
	 * The item being read, or null outside an item; endElement ignores every element while it is
	 * null, so the channel's own title and link are not collected.
	 */
	private JSONObject item;
	/**
	 * Cleared at each start tag and appended to by characters, which SAX may call several times
	 * for one run of text.
	 */
	private StringBuilder text = new StringBuilder();

	public JSONObject getLatestArticlesInJsonFormat(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are 10 seconds, so a stalled server makes the call throw instead of
		// blocking.
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		InputStream in = connection.getInputStream();
		try {
			items = new JSONArray();
			SAXParserFactory.newInstance().newSAXParser().parse(in, this);
		} finally {
			// The stream and the connection are closed even when the parse throws.
			in.close();
			connection.disconnect();
		}
		JSONObject feed = new JSONObject();
		feed.put("items", items);
		return feed;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("item")) {
			item = new JSONObject();
		}
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (item == null) {
			return;
		}
		try {
			if (qName.equals("item")) {
				items.put(item);
				item = null;
			} else if (qName.equals("title") || qName.equals("link") || qName.equals("description")
					|| qName.equals("pubDate")) {
				// The text is trimmed of surrounding whitespace; a field repeated in one item
				// keeps only its last value, as put replaces the earlier one.
				item.put(qName, text.toString().trim());
			}
		} catch (JSONException e) {
			// Wrapped so the JSON failure can leave a SAX callback, which may only throw
			// SAXException.
			throw new SAXException(e);
		}
	}
}
