package com.wellario.seattleclouds;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an HTML page: the intent's "url", or its "rawHTML".
 */
public class HTMLPageActivity extends SCActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			// A link to a module page of the app opens that module's screen; any other link loads here
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = App.getPageIntent(url, HTMLPageActivity.this, false);
				if (intent.getComponent().getClassName().equals(HTMLPageActivity.class.getName())) {
					return false;
				}
				startActivity(intent);
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);

		Bundle extras = getIntent().getExtras();
		String rawHTML = extras == null ? null : extras.getString("rawHTML");
		if (rawHTML != null) {
			webView.loadDataWithBaseURL(App.getResourceUrl(""), rawHTML, "text/html", "UTF-8", null);
		} else if (extras != null && extras.getString("url") != null) {
			webView.loadUrl(extras.getString("url"));
		}
	}
}
