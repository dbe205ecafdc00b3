/*
 * Shows a map with the device location, keeps two text views showing the map center's latitude and
 * longitude, and keeps an editable field holding an address for that center. A timer task started
 * in onResume and cancelled in onPause polls the map every 500 ms from a background thread. When
 * the center has moved, it reformats the coordinates and starts a reverse-geocoding thread; when
 * following is on, it pans to a changed device fix. Search intents instead forward-geocode the
 * query on a worker thread and move the map there. Two flags, shared by the touch listener, intent
 * handling, the timer and saved state, decide whether the timer refreshes the address and whether
 * the map follows the device.
 */
package com.wellario.location;

import android.app.SearchManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.wellario.seattleclouds.R;
import com.wellario.seattleclouds.SCMapActivity;
import com.wellario.util.DialogUtil;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Map activity showing the current location if available and coordinates of the map center (including current location as 'my location marker').
 * If intent contains ACTION_SEARCH it shows the coordinates of the location given in search query (search query can be in the address format, as well).
 * During the activity lifecycle GPS location provider can provide better (more accurate) location, so that the current address and coordinates are changed.
 * It displays the coordinates in different format (decimal degrees, degrees and minutes, degrees, minutes and seconds), as well.
 * 
 * Coordinate format type is defined by COORDINATE_FORMAT_TYPE extra parameter that can have the following values:
 * COORDINATE_FORMAT_DEGREES, COORDINATE_FORMAT_MINUTES, COORDINATE_FORMAT_SECONDS. 
 *
 */
public class LocationDetectorActivity extends SCMapActivity {
  private static final String TAG = "LocationDetectorActivity";
  	
  /**
   * Values of the COORDINATE_FORMAT_TYPE extra; formatCoordinate treats any other value like
   * COORDINATE_FORMAT_DEGREES.
   */
  public static final int COORDINATE_FORMAT_DEGREES = 0;
  public static final int COORDINATE_FORMAT_MINUTES = 1;
  public static final int COORDINATE_FORMAT_SECONDS = 2;
  
  public static final String COORDINATE_FORMAT_TYPE = "coordinateFormatType";
  
  private MyLocationOverlay myLocationOverlay = null;
  
  private NumberFormat mCoordDegreesFormatter;
  private Geocoder mGeoCoder;
  /**
   * Set false after a geocoder IOException and true after any successful call; while false,
   * lookupAddress shows the plain coordinates in the address field at once.
   */
  private boolean mGeocodingServerAvailable = true;
	
  private TextView mLatTextView;
  private TextView mLonTextView;
  protected EditText mAddressTextField;
  protected MapView mMapView;
  
  private Timer mRefreshTimer;
  /**
   * When true, the timer task reverse-geocodes each new map center into the address field; a touch
   * turns it on, a search turns it off so the searched name is not overwritten.
   */
  private boolean mRefreshAddressForCurrentCoordinatesOnTimer = true;
  /**
   * When true, the first fix and later fixes pan the map to the device; touching the map, a search
   * or a picked start location turns it off.
   */
  protected boolean mMapFollowsMyLocation = true;
    
  private int mCoordinateFormatType = COORDINATE_FORMAT_DEGREES;
  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
  	Log.v(TAG, "onCreate");
  	
    super.onCreate(savedInstanceState);
    setContentView(R.layout.location_detector);

    mGeoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
    
    mCoordDegreesFormatter = NumberFormat.getInstance();
    // Fixed six fraction digits, e.g. 47.6062 is shown as 47.606200, with separators from the
    // default locale.
    mCoordDegreesFormatter.setMaximumFractionDigits(6);
    mCoordDegreesFormatter.setMinimumFractionDigits(6);
    
    
    mMapView = (MapView)findViewById(R.id.mapView);
    
    mLatTextView = (TextView)findViewById(R.id.latitudeTextView);
		mLonTextView = (TextView)findViewById(R.id.longitudeTextView);
		mAddressTextField = (EditText)findViewById(R.id.addressTextField);
	
    // Configure the Map
    mMapView.setBuiltInZoomControls(true);
    
    // Fills the coordinate views before the first timer tick; the format type is still the default
    // here, since handleIntent runs later in this method.
    refreshCoordinates(mMapView.getMapCenter());
    
    List<Overlay> mapOverlays = mMapView.getOverlays();
     
    myLocationOverlay = new MyLocationOverlay(this, mMapView);
    mapOverlays.add(myLocationOverlay);
    
    GestureMapOverlay gestureOverlay = new GestureMapOverlay(this, mMapView);
    mapOverlays.add(gestureOverlay);
    gestureOverlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch hands control back to the user: the address follows the center again and
				// device following stops. Returning false lets the map still handle the gesture.
				mRefreshAddressForCurrentCoordinatesOnTimer = true;
				mMapFollowsMyLocation = false;
				
				return false;
	    }
	  });
    
    //Start a search for the typed address
    mAddressTextField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the search UI prefilled with the current address text; the submitted query
				// comes back through onNewIntent as ACTION_SEARCH.
				startSearch(mAddressTextField.getText().toString(), true, null, false);
			}
    	
    });
    
    
    handleIntent(getIntent());
  }
  
  //onNewIntent is invoked if the activity is started again, e.g. from search (by query)
  @Override
  public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      handleIntent(intent);  
  }

  
  protected void handleIntent(Intent intent) {
  	// Keeps the current format when the intent has no extra, so a later search intent does not
  	// reset it.
  	mCoordinateFormatType = intent.getIntExtra(COORDINATE_FORMAT_TYPE, mCoordinateFormatType); 

    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      // Both flags are cleared before the lookup starts, so the timer neither replaces the found
      // address with a reverse-geocoded one nor pulls the map back to the device.
      mRefreshAddressForCurrentCoordinatesOnTimer = false;
      mMapFollowsMyLocation = false;
      
      String query = intent.getStringExtra(SearchManager.QUERY);
      refreshCoordinatesForLocationName(query);
    }
    else {
    	// Zooms to level 16 on the device once the first fix arrives, but only if the user has not
    	// touched the map or searched by then; the map calls are posted to the UI thread.
    	Runnable onFirstFixRunnable = new Runnable() {
        @Override
        public void run() {
        	if (mMapFollowsMyLocation) {
	          runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	MapController mapController = mMapView.getController();
	            	mapController.setZoom(16);
	              mapController.animateTo(myLocationOverlay.getMyLocation());
	            }
	          });
        	}
        }
    	};
    	
      myLocationOverlay.runOnFirstFix(onFirstFixRunnable);
    }
  }
  
  
  @Override
  protected void onResume() {
    myLocationOverlay.enableMyLocation();
    
    // A new Timer is made on each resume because onPause cancels the previous one, and a cancelled
    // java.util.Timer cannot be scheduled again.
    mRefreshTimer = new Timer();
    mRefreshTimer.schedule(new RefreshMapInfoTimerTask(), 500, 500);
    
    super.onResume();
  }

  @Override
  protected void onPause() {
    myLocationOverlay.disableMyLocation();
    
    mRefreshTimer.cancel();
		mRefreshTimer = null;

		super.onPause();
  }
  
  @Override
	protected void onSaveInstanceState(Bundle outState) {
  	outState.putBoolean("mFollowUserLocation", mMapFollowsMyLocation);
    outState.putBoolean("mRefreshAddressForCurrentCoordinatesOnTimer", mRefreshAddressForCurrentCoordinatesOnTimer);
    super.onSaveInstanceState(outState);
	}

	@Override 
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
  	// Missing keys read as false, so both behaviours stay off if the bundle lacks them.
  	mMapFollowsMyLocation = savedInstanceState.getBoolean("mFollowUserLocation");
    mRefreshAddressForCurrentCoordinatesOnTimer = savedInstanceState.getBoolean("mRefreshAddressForCurrentCoordinatesOnTimer");
  	super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  protected boolean isRouteDisplayed() {
    return false;
  }
  
  protected void refreshCoordinates(double latitude, double longitude) {
  	mLatTextView.setText(formatCoordinate(latitude, mCoordinateFormatType));
  	mLonTextView.setText(formatCoordinate(longitude, mCoordinateFormatType));
  }
  
  protected String formatCoordinate(double coordinate, int coordinateFormatType) {
  	String coordinateString = "";
  	
  	switch (coordinateFormatType) {
    	case COORDINATE_FORMAT_MINUTES:
    		coordinateString = Location.convert(coordinate, Location.FORMAT_MINUTES); // "FORMAT_SECONDS" can be used to return seconds rather than minutes  		
    		coordinateString = setFractionPartDigits(coordinateString, 5);
    		break;
    	case COORDINATE_FORMAT_SECONDS:
    		coordinateString = Location.convert(coordinate, Location.FORMAT_SECONDS);
    		coordinateString = setFractionPartDigits(coordinateString, 2);
    		break;
    	case COORDINATE_FORMAT_DEGREES:
    	default:
    		coordinateString = mCoordDegreesFormatter.format(coordinate); 
    		break;
    }
  	
  	return coordinateString;
  }
  
  /**
   * Forces exactly digitNum digits after the last '.', truncating rather than rounding. With
   * digitNum 5, "47:36.123456" gives "47:36.12345", "47:36.1" gives "47:36.10000", and "47:36"
   * with no point gives "47:36.00000".
   */
  private String setFractionPartDigits(String string, int digitNum) {
  	String integerPart, fractionPart;
  	int lastPointPosition = string.lastIndexOf("."); 
  	
  	if (lastPointPosition == string.length() - 1) {
  		integerPart = string;
  		fractionPart = ""; 
  	}
  	else if (lastPointPosition == -1) {
  		integerPart = string + ".";
  		fractionPart = ""; 
  	}
  	else {
  		integerPart = string.substring(0, lastPointPosition + 1);
  		fractionPart = string.substring(lastPointPosition + 1);
  	}
  	  	
  	if (fractionPart.length() > digitNum) {
  		fractionPart = fractionPart.substring(0, digitNum);
  	}
  	
  	while(fractionPart.length() < digitNum)
  		fractionPart = fractionPart + "0";
  	
  	return integerPart + fractionPart;
  }
  
  
  private void refreshCoordinates(GeoPoint geoPoint) {
  	// GeoPoint stores microdegrees, e.g. 47606200 becomes 47.6062.
  	double latitude = (geoPoint.getLatitudeE6()/1E6d);
  	double longitude = (geoPoint.getLongitudeE6()/1E6d);
  	
  	refreshCoordinates(latitude, longitude);
  }
  
  
  private void refreshCoordinatesForLocationName(final String locationName) {
    // Geocoder calls block on the network, so the lookup runs on its own thread and only UI
    // updates are posted back.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          List<Address> foundAddresses = mGeoCoder.getFromLocationName(locationName, 1); //Search addresses

          mGeocodingServerAvailable = true;
          if (foundAddresses.size() > 0) {
          	final double latitude = foundAddresses.get(0).getLatitude();
          	final double longitude = foundAddresses.get(0).getLongitude();
                          
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
              	// Cleared again here, so even if a touch turned timer refreshing back on while the
              	// lookup ran, the searched name stays in the field.
              	mRefreshAddressForCurrentCoordinatesOnTimer = false;
              	mAddressTextField.setText(locationName);
              	refreshCoordinates(latitude, longitude);
              	
              	//animate to the location
				      	MapController mapController = mMapView.getController();
				      	// Degrees are scaled back to microdegrees, truncating toward zero, e.g.
				      	// 47.6062 gives 47606200.
				      	mapController.animateTo(new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6)));
              }
            });
          }
          else {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
              	DialogUtil.showAlert(LocationDetectorActivity.this, null, "Location not found");
              }
            });
          }
        }
        catch (IOException e) {
        	Log.i(TAG, "refreshCoordinatesForLocationName " + e);
        	
        	runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	DialogUtil.showAlert(LocationDetectorActivity.this, "Could not find location", "Internet connection is not available or some other error occured");
            }
          });
        	
        	// Marks the geocoder unavailable so timer lookups show plain coordinates at once.
        	mGeocodingServerAvailable = false;
        }
      }
    }).start();
    
  }
  
  //Refresh user location or address when the map center is changed
  private class RefreshMapInfoTimerTask extends TimerTask {
    private static final String TAG = "RefreshMapInfoTimerTask";
    
    /**
     * Start values to compare against, so the first tick with a different map center or fix counts
     * as a change.
     */
    private GeoPoint currentCenterPoint = new GeoPoint(-90000000, -180000000); 
    private GeoPoint currentMyLocation = new GeoPoint(-90000000, -180000000);
    
    @Override
    public void run() {
    	// Runs on the Timer thread, not the UI thread, hence every view update below goes through
    	// runOnUiThread.
    	GeoPoint centerPoint = mMapView.getMapCenter();
    	
    	if (mRefreshAddressForCurrentCoordinatesOnTimer) {
	      // A lookup starts only when the center changed since the last tick, so an idle map
	      // triggers no geocoding.
	      if (!centerPoint.equals(currentCenterPoint)) {
	      	currentCenterPoint = centerPoint;
	      	
	        final double latitude = (centerPoint.getLatitudeE6()/1E6d);
					final double longitude = (centerPoint.getLongitudeE6()/1E6d);
					
					//display coordinates regardless of whether the geocoder is available
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	refreshCoordinates(latitude, longitude);	
            }
          });
          
          //display current address (use reverse geocoding if it is possible)
	        lookupAddress(latitude, longitude);
	      }
    	}

      GeoPoint myLocation = myLocationOverlay.getMyLocation();
      
      // Pans only to a non-null fix that differs from the last one followed, so the map is not
      // re-animated every 500 ms to the same point.
      if (mMapFollowsMyLocation && (myLocation != null) && !myLocation.equals(currentMyLocation)) {
		    currentMyLocation = myLocation;
		    final MapController mapController = mMapView.getController();
		    runOnUiThread(new Runnable() {
		      @Override
		      public void run() {
		        mapController.animateTo(myLocation);
		      }
		    });
      }
    }

    private void lookupAddress(final double latitude, final double longitude) {
    	// A copy, since the UI thread formats with the shared formatter at the same time.
    	NumberFormat formatter = (NumberFormat) mCoordDegreesFormatter.clone();
    	// Decimal-degree text, e.g. "47.606200, -122.332100", used whenever no address can be
    	// shown.
    	final String initialAddress = formatter.format(latitude) + ", " + formatter.format(longitude);
    	
      // With the geocoder marked unavailable, the coordinates are shown at once; the lookup below
      // still runs and may replace them.
      if (!mGeocodingServerAvailable) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() 
          {
            mAddressTextField.setText(initialAddress);
          }
        });
      }
      
      //Lookup for address
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            List<Address> foundAddresses = mGeoCoder.getFromLocation(latitude, longitude, 1);
          
            mGeocodingServerAvailable = true;
            
            if (foundAddresses.size() > 0) {
              String geocodedAddress = foundAddresses.get(0).getAddressLine(0);
              
              int maxAddressLineIndex = foundAddresses.get(0).getMaxAddressLineIndex();
              for (int i = 1; i <= maxAddressLineIndex; i++)
                geocodedAddress += ", " + foundAddresses.get(0).getAddressLine(i);
              
              final String result = geocodedAddress;
              runOnUiThread(new Runnable() { 
                @Override
                public void run() {
                  mAddressTextField.setText(result);
                }
              });
            }
            else { //address is not found
            	//2D coordinates are shown (see initial value of initialAddress)
              runOnUiThread(new Runnable() {
                @Override
                public void run() 
                {
                  mAddressTextField.setText(initialAddress);
                }
              });
              
            }
          }
          catch (IOException e) {
            Log.i(TAG, "lookupAddress " + e);
            mGeocodingServerAvailable = false;
            runOnUiThread(new Runnable() {
              @Override
              public void run() 
              {
                mAddressTextField.setText(initialAddress);
              }
            });
          }
        }
      }).start();
    }
  }
  
}
