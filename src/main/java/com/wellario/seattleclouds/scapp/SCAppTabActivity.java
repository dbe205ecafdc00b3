package com.wellario.seattleclouds.scapp;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.wellario.seattleclouds.R;

public class SCAppTabActivity extends TabActivity {
	
	private static final String TAG = "SCAppTabActivity";

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        
        try {
            Resources res = getResources(); // Resource object to get Drawables
            TabHost tabHost = getTabHost();  // The activity TabHost
            TabHost.TabSpec spec;  // Reusable TabSpec for each tab
            Intent intent;  // Reusable Intent for each tab

            // Create an Intent to launch an Activity for the tab (to be reused)
            intent = new Intent().setClass(this, SCMyAppsActivity.class);

            // Initialize a TabSpec for each tab and add it to the TabHost
            spec = tabHost.newTabSpec("myAppsTab").setIndicator("MyApps",
                              res.getDrawable(R.drawable.shoebox)).setContent(intent);
            tabHost.addTab(spec);

            // Do the same for the other tabs
            intent = new Intent().setClass(this, SCHomeActivity.class);
            spec = tabHost.newTabSpec("aboutTab").setIndicator("About",
                              res.getDrawable(R.drawable.home))
                          .setContent(intent);
            tabHost.addTab(spec);

        } catch(Exception e) {
        	Log.e(TAG, "onCreate: ", e);
        }
    }
}
