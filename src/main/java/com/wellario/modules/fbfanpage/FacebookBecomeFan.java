package com.wellario.modules.fbfanpage;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellario.seattleclouds.SCActivity;

/**
 * Shows the page at the "pageurl" extra so that the user can like it (or read the post it links).
 */
public class FacebookBecomeFan extends SCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);

		String pageurl = getIntent().getStringExtra("pageurl");
		if (pageurl != null && pageurl.length() > 0) {
			webView.loadUrl(pageurl);
		}
	}
}
