/*
 * Shows a help page in a web view. A background thread picks a device-specific page on the help
 * server, checks whether it can be reached, and falls back to a bundled asset page if not. It then
 * hands the chosen URL back to the UI thread to load.
 */
package com.wellario.seattleclouds.scapp;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.wellario.seattleclouds.App;
import com.wellario.seattleclouds.R;
import com.wellario.seattleclouds.SCActivity;
import com.wellario.util.DeviceUtil;
import com.wellario.util.HTTPUtil;

public class SCHomeActivity extends SCActivity {
	 private WebView mWebView;
	 private String mPageUrl;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		mWebView = (WebView) findViewById(R.id.aboutWebView);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setPadding(0,0,0,0);
		
		// Caching is turned off and any cached content is cleared, so each visit fetches the
		// current help page.
		mWebView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE);
		mWebView.clearCache(true);
        
        if (Integer.parseInt(Build.VERSION.SDK) > 7) {
        	mWebView.getSettings().setUseWideViewPort(true);
        }

        mWebView.getSettings().setLoadWithOverviewMode(true);

		// Use the online help page when reachable, otherwise the bundled one
		Thread thread = new Thread(new Runnable() {
        	public void run() {
        		String appFolderName = "android";
    			if(DeviceUtil.isKindleFire())
        			appFolderName = "kindle";
        		
        		// On a Kindle Fire the page name ends in devicehelpkindle.html, and elsewhere in
        		// devicehelpandroid.html. The reachability check runs on this background thread
        		// rather than on the UI thread.
        		mPageUrl = "http://" + App.serverHostName + "/devicehelp" + appFolderName + ".html";
        		if(!HTTPUtil.isUrlAccessible(mPageUrl))
        			mPageUrl = "file:///android_asset/SC/About.html"; 
        		
        		// WebView calls are made on the UI thread, so the load is posted there. mPageUrl
        		// is written by this thread before posting.
        		runOnUiThread(new Runnable() {
    	            
    	            public void run() {
    	            	mWebView.loadUrl(mPageUrl);
    	            }
    	        });
        	}
    	});
		
		thread.start();          
	}
}
