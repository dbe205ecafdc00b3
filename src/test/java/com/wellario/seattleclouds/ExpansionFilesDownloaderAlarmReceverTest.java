/*
 * Checks that the expansion file alarm receiver starts the download service from the application
 * context, and that when the context's package can't be found it logs an error instead of throwing
 * or starting the service.
 */
package com.wellario.seattleclouds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFilesDownloaderAlarmReceverTest {

	@Test
	public void alarmStartsDownloadServiceWhenExpansionFileIsMissing() {
		Application app = RuntimeEnvironment.getApplication();
		// The started service is read back from the application's record of started services.
		new ExpansionFilesDownloaderAlarmRecever().onReceive(app, new Intent());

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ExpansionFilesDownloaderService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void missingPackageIsLoggedNotThrown() {
		Application app = RuntimeEnvironment.getApplication();
		// Reports a package name that isn't installed, so the receiver's package lookup fails.
		ContextWrapper missing = new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "com.example.not.installed";
			}
		};
		new ExpansionFilesDownloaderAlarmRecever().onReceive(missing, new Intent());

		// The wrapper passes service starts to the application, so none recorded there means none
		// started; the error is logged under the receiver's class name.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("Error starting dowload service",
				ShadowLog.getLogsForTag("ExpansionFilesDownloaderAlarmRecever").get(0).msg);
	}
}
