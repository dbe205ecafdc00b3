/*
 * Lets the user choose a location on the map and returns it to the caller. It reuses the
 * detector's map, timer and address lookup, adds Done and Cancel buttons, and can start centered
 * on coordinates passed in the intent.
 */
package com.wellario.location;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.wellario.seattleclouds.R;

public class LocationPickerActivity extends LocationDetectorActivity {
	private static final String TAG = LocationPickerActivity.class.getSimpleName();
	
	public static final String ADDRESS = "address";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	
	public static final String ACTION_PICK_LOCATION = "com.wellario.modules.ACTION_PICK_LOCATION";
	
	/**
	 * Out of range for any latitude or longitude, so it marks a coordinate missing from the
	 * intent.
	 */
	public static final double NO_COORDINATE = 1000;
	
	@Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.v(TAG, "onCreate");

    super.onCreate(savedInstanceState);
    
    //Add bottom buttons
    ViewGroup vg = (ViewGroup) findViewById(R.id.top_level_container);
    // Inflated after super.onCreate has set the content view and before initActions, which looks
    // the buttons up.
    LayoutInflater.from(this).inflate(R.layout.location_picker_button_container, vg, true);
    
    initActions();
	}
  
  private void initActions() {
    Button doneButton = (Button) findViewById(R.id.done_button);
    doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is the map center, not the device fix, so the user picks by panning.
				GeoPoint location = mMapView.getMapCenter();
				
				Intent resultIntent = new Intent();
		    resultIntent.putExtra(ADDRESS, mAddressTextField.getText().toString());
		    resultIntent.putExtra(LATITUDE, (location.getLatitudeE6()/1E6d));
		    resultIntent.putExtra(LONGITUDE, (location.getLongitudeE6()/1E6d));
		    setResult(RESULT_OK, resultIntent);
		    
		    finish();
			}
		});
    
    Button cancelButton = (Button) findViewById(R.id.cancel_button);
    cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
		    finish();
			}
		});
  }

  @Override
  protected void handleIntent(Intent intent) {
  	if (ACTION_PICK_LOCATION.equals(intent.getAction())) {
  		double latitude = intent.getDoubleExtra(LATITUDE, NO_COORDINATE);
  		double longitude = intent.getDoubleExtra(LONGITUDE, NO_COORDINATE);
  		
  		// Both coordinates must be present; with only one, the intent is treated as having none.
  		if ((latitude != NO_COORDINATE) && (longitude != NO_COORDINATE)) {
  			mMapFollowsMyLocation = false;
  			super.refreshCoordinates(latitude, longitude);
  			
  			MapController mapController = mMapView.getController();
        mapController.setZoom(16);
        mapController.animateTo(new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6)));
  		}
  	}
  	
  	// Still called for the format extra and the first-fix zoom; since following was turned off
  	// above, a later first fix does not move the map away from the given point.
  	super.handleIntent(intent);	
  }

}
