package com.wellario.seattleclouds;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * Downloads the app's expansion files from the store, started by ExpansionFilesDownloaderAlarmRecever.
 */
public class ExpansionFilesDownloaderService extends DownloaderService {

	// the app's licence key from the store
	private static final String BASE64_PUBLIC_KEY = "";

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}
}
