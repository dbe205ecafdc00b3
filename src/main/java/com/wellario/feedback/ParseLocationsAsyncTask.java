/*
 * Loads location records from XML in the background and stores them on the feedback page. The
 * source path is read from the page when the task is built. A path with no '/' is opened as a
 * bundled resource and any other path as a URL. A pull parser fills LocationModel objects from
 * child tags and adds each one when its location tag closes. A non-cancelable progress dialog is
 * shown before parsing and dismissed on completion or cancellation; after completion the optional
 * listener is called with null.
 */
package com.wellario.feedback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.view.WindowManager;

import com.wellario.seattleclouds.App;
import com.wellario.util.AsyncTaskListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class ParseLocationsAsyncTask extends AsyncTask<String, Integer, String> {

	final FeedbackActivity feedbackActivity;
	
	private final String fullPath;
	private AsyncTaskListener listener = null;
	private final Activity activity;
	private ProgressDialog dialog;
	
	private static final String TAG = "ParseLocationsAsyncTask";

	public ParseLocationsAsyncTask(FeedbackActivity feedbackActivity, Activity activity) {
		this.feedbackActivity = feedbackActivity;
		this.fullPath = this.feedbackActivity.thisPage.getSourcexml();
		this.activity = activity;
	}

	public void setAsyncTaskListener(AsyncTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		String text = "";
		String name = "";
		// Fields closed before any location tag go to this model, which is never added.
		LocationModel location = new LocationModel();
		// The list is replaced at the start of each run, so earlier results are dropped even if
		// this parse fails part way.
		feedbackActivity.thisPage.locationsArray = new ArrayList<LocationModel>();

		boolean done = false;
		int eventType;
		InputStream in = null;

		try {
			XmlPullParser xpp = Xml.newPullParser();

			if(fullPath.indexOf("/") == -1) {
				in = App.getResourceStreamWithExceptions(fullPath);
				xpp.setInput(in, null);
			} else {
				URL url = new URL(fullPath);
				in = url.openStream();
				xpp.setInput(in, null);
			}

			eventType = xpp.getEventType();
			// Stops at the end of the stream or when a document end tag has been seen, whichever
			// comes first.
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = xpp.getName();
					if (name.equalsIgnoreCase("location")) {
						// Child tags are applied to this object.
						location = new LocationModel();
					}
					break;
				case XmlPullParser.TEXT:
					// Only the latest text event is kept. Each end tag uses it, so an element with
					// no text of its own takes whatever text came before it.
					text = xpp.getText();
					break;
				case XmlPullParser.END_TAG:
					name = xpp.getName();
					// Tag names match without regard to case.
					if (name.equalsIgnoreCase("location")) {
						feedbackActivity.thisPage.locationsArray.add(location);
					} else if (name.equalsIgnoreCase("name")) {
						location.locationName = text.trim();
					} else if (name.equalsIgnoreCase("latitude")) {
						// A missing or malformed number becomes 0 instead of ending the parse.
						double thisLatitude = 0;
						try {
							thisLatitude = Double.parseDouble(text.trim());
						} catch (NumberFormatException e) {
						}
						location.latitude = thisLatitude;
					} else if (name.equalsIgnoreCase("longitude")) {
						double thisLongitude = 0;
						try {
							thisLongitude = Double.parseDouble(text.trim());
						} catch (NumberFormatException e) {
						}
						location.longitude = thisLongitude;
					} else if (name.equalsIgnoreCase("type")) {
						location.locationType = text.trim();
					} else if (name.equalsIgnoreCase("imageUrl")) {
						location.locationImage = text.trim();
					} else if (name.equalsIgnoreCase("target")) {
						location.locationTarget = text.trim();
					} else if (name.equalsIgnoreCase("description")) {
						location.locationDescription = text.trim();
					} else if (name.equalsIgnoreCase("document")) {
						done = true;
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}

		} catch (XmlPullParserException e) {
			// Parse and I/O failures are only logged; locations added before the failure stay in
			// the list.
			Log.e(TAG, "doFindLocationParsing: " + e, e);
		} 
		catch (FileNotFoundException e) {
			Log.e(TAG, "doFindLocationParsing: " + e, e);
		}
		catch (IOException e) {
			Log.e(TAG, "doFindLocationParsing: " + e, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// The task returns ok even after a logged failure, so the result cannot tell success from
		// failure.
		return "ok";
	}

	@Override
	protected void onPreExecute() {
		this.dialog = new ProgressDialog(this.activity);
		this.dialog.setMessage("Searching...");
		this.dialog.setCancelable(false);
		// Without dim-behind the screen is not darkened.
		this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.dialog.show();

		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		this.dialog.dismiss();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The dialog is dismissed before the listener runs, and both happen on the UI thread after
		// doInBackground has filled the list.
		this.dialog.dismiss();

		if (this.listener != null) {
			this.listener.asyncTaskFinished(null);
		}
	}
}
