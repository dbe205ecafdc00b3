/*
 * Lists locations received through the launching intent and opens them on a map. The button sends
 * the whole list and tapping a row sends just that location. Both go to MultiMapActivity under the
 * same extra key, and only when DeviceUtil reports the maps service available.
 */
package com.wellario.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.wellario.seattleclouds.R;
import com.wellario.seattleclouds.SCListActivity;
import com.wellario.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationsListActivity extends SCListActivity {
	
	private Button	showOnMapBtn;
	private boolean resultDistanceInMiles = true;
	private List<LocationModel> locationsList;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locations_list);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			locationsList = extras.getParcelableArrayList("locationsList");
			// If extras exist but lack this key, Bundle.getBoolean yields false, which replaces
			// the true default.
			resultDistanceInMiles = extras.getBoolean("resultDistanceInMiles");
		}

		// An empty list keeps the adapter and both map actions from working on null.
		if (locationsList == null)
			locationsList = new ArrayList<LocationModel>();

		showOnMapBtn = (Button) findViewById(R.id.show_on_map_button);
		showOnMapBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showOnMapAction();
			}
		});

		setListAdapter(new LocationsListAdapter(this, locationsList,
				resultDistanceInMiles));

		getListView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(
					android.widget.AdapterView<?> parent, View view,
					int idx, long id) {
				// A one-item list is sent so MultiMapActivity reads the same extra as the show-all
				// action. idx indexes locationsList directly, so rows must match list order one to
				// one.
				ArrayList<LocationModel> list = new ArrayList<LocationModel>();
				list.add(locationsList.get(idx));
				if (DeviceUtil.isGoogleMapsAvailable(
						LocationsListActivity.this, true)) {
					// show the chosen point on map
					Intent mapIntent = new Intent(LocationsListActivity.this,
							MultiMapActivity.class);
					mapIntent.putParcelableArrayListExtra("locationsList", list);
					startActivity(mapIntent);
				}
			}
		});
	}

	private void showOnMapAction() {
		if (DeviceUtil.isGoogleMapsAvailable(this, true)) {
			// show all locations on map
			Intent mapIntent = new Intent(this, MultiMapActivity.class);
			// The cast holds because locationsList is an ArrayList, whether it came from the
			// extras or from the fallback.
			mapIntent.putParcelableArrayListExtra("locationsList",
					(ArrayList<? extends Parcelable>) locationsList);
			startActivity(mapIntent);
		}
	}
}
