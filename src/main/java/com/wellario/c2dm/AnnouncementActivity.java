package com.wellario.c2dm;

import android.os.Bundle;
import android.widget.TextView;

import com.wellario.seattleclouds.R;
import com.wellario.seattleclouds.SCActivity;

/**
 * Shows the whole text of a push message, opened from its notification.
 */
public class AnnouncementActivity extends SCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcement);

		TextView text = (TextView) findViewById(R.id.announcement_text);
		text.setText(getIntent().getStringExtra("message"));
	}
}
