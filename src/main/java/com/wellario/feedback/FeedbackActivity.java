package com.wellario.feedback;

import android.content.Intent;
import android.os.Bundle;

import com.wellario.seattleclouds.Page;
import com.wellario.seattleclouds.SCActivity;
import com.wellario.util.AsyncTaskListener;

/**
 * Opens a "locations" page: parses the page's locations XML (the "sourcexml" extra, a bundled
 * resource's name or a URL) and then opens the list of the locations, with their distances in
 * miles unless the "resultDistanceInMiles" extra is "false".
 */
public class FeedbackActivity extends SCActivity {
	public static final String PAGE_ID = "pageId";
	public static final String SOURCE_XML = "sourcexml";
	public static final String DISTANCE_IN_MILES = "resultDistanceInMiles";

	Page thisPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisPage = new Page(getIntent().getStringExtra(PAGE_ID), "locations");
		thisPage.setProperty(SOURCE_XML, getIntent().getStringExtra(SOURCE_XML));

		// A page shown on a tab has no window of its own for the progress dialog: its parent's is used.
		ParseLocationsAsyncTask task = new ParseLocationsAsyncTask(this, getParent() != null ? getParent() : this);
		task.setAsyncTaskListener(new AsyncTaskListener() {
			@Override
			public void asyncTaskFinished(Object result) {
				Intent intent = new Intent(FeedbackActivity.this, LocationsListActivity.class);
				intent.putParcelableArrayListExtra("locationsList", thisPage.locationsArray);
				intent.putExtra(DISTANCE_IN_MILES, !"false".equals(getIntent().getStringExtra(DISTANCE_IN_MILES)));
				startActivity(intent);
			}
		});
		task.execute();
	}
}
