package com.wellario.seattleclouds;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

/**
 * Loads the bundled app's configuration into App.appConfig, then opens the app's tabs.
 */
public class AppStarterActivity extends Activity {

	private static final String TAG = "AppStarterActivity";
	public static final String CONFIG_FILE = "config.xml";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.appConfig = loadConfig();

		Intent intent = new Intent(this, MyAppTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Reads the app's configuration: the tabs' number, whether sync is offered, the props
	 * (such as tab1text and tab1icon) and the pages with their types and properties. Returns
	 * null when it can't be read.
	 */
	private MyAppConfig loadConfig() {
		try {
			InputStream stream = App.getResourceStreamWithExceptions(CONFIG_FILE);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(stream, "UTF-8");

				MyAppConfig config = new MyAppConfig();
				Map<String, Page> pages = new HashMap<String, Page>();
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					String tag = parser.getName();
					if (tag.equals("app")) {
						config.setTabsNumber(Integer.parseInt(parser.getAttributeValue(null, "tabs")));
						App.syncEnabled = "true".equals(parser.getAttributeValue(null, "sync"));
					} else if (tag.equals("prop")) {
						config.getProps().put(parser.getAttributeValue(null, "name"),
								parser.getAttributeValue(null, "value"));
					} else if (tag.equals("page")) {
						Page page = new Page(parser.getAttributeValue(null, "id"),
								parser.getAttributeValue(null, "type"));
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							page.setProperty(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						pages.put(page.getId(), page);
					}
				}
				config.setPages(pages);
				return config;
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "loadConfig: " + e, e);
			return null;
		}
	}
}
